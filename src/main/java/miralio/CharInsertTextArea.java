package miralio;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** <p>
 * A text area that supports character selection via a right
 * click of the mouse.
 * </p> 
 */

public final class CharInsertTextArea extends JTextArea
{
	
	private Document document;
	private UndoTracker undoListener;
	
	/**
	 * Right-click release opens an AccentChooser at the mouse and inserts the chosen character.
	 */
	public CharInsertTextArea()
	{
		super();

		addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				if (CharInsertTextArea.isRightClick(CharInsertTextArea.this,e))
				{
					CharInsertTextArea.handleRightClick(CharInsertTextArea.this,e);
					
				}
			}
		});
		setFont(DisplayFont.getDisplayFont());
		setBackground(DisplayColours.getDisplayColour());
		setForeground(DisplayColour.getFontColour());

		// The selection colour is the per-channel midpoint of background and font colours, e.g.
		// 255 and 0 give 127.
		int v1 = DisplayColours.getDisplayColour().getRed();
		int v2 = DisplayColour.getFontColour().getRed();
		int avg1 = (v1 + v2) / 2;
		        v1 = DisplayColours.getDisplayColour().getGreen();
		        v2 = DisplayColour.getFontColour().getGreen();
		int avg2 = (v1 + v2) / 2;
		        v1 = DisplayColours.getDisplayColour().getBlue();
		        v2 = DisplayColour.getFontColour().getBlue();
		int avg3 = (v1 + v2) / 2;
		setSelectionColor(new Color(avg1,avg2,avg3));

		setCaretColor(DisplayColour.getFontColour());
		setWrapStyleWord(true);
		setLineWrap(true);
		undoListener = new UndoTracker();
		document = getDocument();
		refreshUndoListener();

	}

	static boolean isRightClick(CharInsertTextArea instance,MouseEvent e)
	{
		return CharInsertTextArea.isRightButtonEvent(e);
	}
	
	static void handleRightClick(CharInsertTextArea instance,MouseEvent e)
	{
		instance.insertCharacterAt(e);
	}
	
	private void insertCharacterAt(MouseEvent e)
	{
		Point mousePt = new Point(e.getPoint());
		
		// The copy is converted to screen coordinates for the chooser; e.getPoint() stays in
		// component coordinates for viewToModel.
		SwingUtilities.convertPointToScreen(mousePt,this);

		AccentChooser accent = new AccentChooser(mousePt);
		
		char optionChosen = accent.getSelectedChar();
		
		// A space means no character was chosen, so nothing changes.
		if (optionChosen != ' ')
			try
			{
				int selstart = getSelectionStart();
				int selend = getSelectionEnd();
				// Offset is to insert BEFORE the character at the mouse position.
				int offset = viewToModel(e.getPoint());

				// A click outside the selection inserts at the click point and keeps the selected
				// text. A click inside replaces the selection.
				int selectedchars = 0;

				// Remove text if necessary
				if ((offset < selstart) || (offset > selend))
					// Mouse was clicked outside selected text,
					// insert at the mouse position
					selstart = offset;
				else if ((selectedchars = (selend - selstart)) > 0)
					// Mouse was clicked inside selected text,
					// remove the selected text
					document.remove(selstart, selectedchars);

				// Only insert the text if we have a valid offset
				if (offset >= 0)
				{
					// Place the caret at the insert position before
					// adding the character.
					this.setSelectionStart(selstart);
					// Collapsing the selection first puts the caret at the insert point.
					this.setSelectionEnd(selstart);
					document.insertString(selstart,""+optionChosen,null);
				}

			}
			catch (BadLocationException err)
			{}
		
	}
	
	private static boolean isRightButtonEvent(MouseEvent mouse)
	{
		boolean rightclick = false;
		
		if (mouse != null)
			if ((mouse.getModifiers() & InputEvent.BUTTON3_MASK) ==
				 InputEvent.BUTTON3_MASK)
				rightclick = true;

		
		return rightclick;
	}

	/**
	 * Each setText starts a fresh UndoTracker, so the undo history begins again from the new text.
	 */
	public final void setText(String str)
	{
		super.setText(str);
		refreshUndoListener();
	}

	private void refreshUndoListener()
	{
		// Removal comes first so the previous document stops reporting edits to the old tracker.
		document.removeUndoableEditListener(undoListener);
		document = getDocument();
		undoListener = new UndoTracker();
		document.addUndoableEditListener(undoListener);
		
	}

}

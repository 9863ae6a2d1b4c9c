package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import messages.ErrorDialog;

/**
 * Text file import action.
 */
final class ImportTextAction extends AbstractAction {

	private final WNTextPane editor;

	public ImportTextAction(final WNTextPane anEditor){
		super();
		editor=anEditor;
		this.setEnabled(true);
	}

	public final void actionPerformed(final ActionEvent event){
		//Open a file dialog
		final TextFileImporter fileImporter = new TextFileImporter();
		final String aString = fileImporter.getText();
		// An empty string means there is nothing to insert, and the text is left unchanged.
		if (aString.length() > 0) {
			//Get the text.
			int selectionStart=WNTextPane.getTextPane(editor).getSelectionStart();
			int selectionEnd=WNTextPane.getTextPane(editor).getSelectionEnd();
			try {
				// Selected text is replaced by the imported text.
				if (selectionEnd > selectionStart) {
					//delete existing text
					WNTextPane.getStyledDocument(editor).remove(selectionStart, selectionEnd - selectionStart);
				}
				//prevent problem caused by no text
				if (selectionStart < 0) {
					selectionStart=0;
				}
				// The imported text takes the pane's input attributes, those of the text at the
				// caret without any link, so importing into bold text gives bold text.
				final AttributeSet attCopy =
						WNTextPane.getTextPane(editor).getInputAttributes();
				WNTextPane.getStyledDocument(editor).insertString(selectionStart, aString, attCopy);
			}catch (BadLocationException e) {
				new ErrorDialog("Cannot import text. " + e);
			}
		}
	}

}

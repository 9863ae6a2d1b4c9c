package miralio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoManager;

import icons.IconLoader;
import messages.ErrorDialog;

/**
 * JPanel with a JTextPane in a JScrollPane
 */
public final class WNTextPane extends JPanel {

	/**
	 * Pixel offsets from the invoking button's top-left corner at which the edit and links popups
	 * open; the Y value places them down below the button.
	 */
	static final int POPUP_OFFSET_Y=13;
	static final int POPUP_OFFSET_X=0;
	/**
	 * Key under which the on-screen line spacing is stored, so a rebuilt editor applies it again.
	 */
	private static final String SCREEN_LINESPACE="SCREEN_LINE_SPACING";
	/**
	 * Spacing factors offered by the toolbar; setLineSpacing subtracts 1 from each to get the
	 * extra space per line.
	 */
	private static final float PLAIN_LINESPACE=1;
	private static final float ONE_POINT_FIVE_LINESPACE=1.5f;
	private static final float DOUBLE_LINESPACE=2;

	
	/**
	 * Lower-cased once so that createMenuItem can pick the accelerator modifier by looking for
	 * 'windows' or 'mac'.
	 */
	String osName = System.getProperty("os.name").toLowerCase();

	//undo redo operation instances
	private RedoAction redoAction;
	/**
	 * These are created in createTextStyles, not here, so they stay null until initLayout runs;
	 * createMenuItems, the keymap and the toolbar all need them.
	 */
	private FollowLinkAction followLinkAction;
	private SummaryLinkAction summaryLinkAction;
	private DetailLinkAction detailLinkAction;
	private DeleteLinkAction deleteLinkAction;
	private AccentAction accentAction;
	private WordCountAction wordCountAction;
	/**
	 * The type codes 1 to 6 must match the switch in insertLink and ListItem.typeCode() in
	 * followLink and LinkLabel. The key code becomes the menu-shortcut-plus-digit accelerator.
	 */
	private InsertLinkAction chapterLinkAction=
			new InsertLinkAction(this,"Add Chapter Link", "ChapterSmall.gif",1,KeyEvent.VK_1);
	private InsertLinkAction characterLinkAction=
			new InsertLinkAction(this,"Add Character Link","CharacterSmall.gif",2,KeyEvent.VK_2);
	private InsertLinkAction eventLinkAction=
			new InsertLinkAction(this,"Add Event Link","EventSmall.gif",3,KeyEvent.VK_3);
	private InsertLinkAction locationLinkAction=
			new InsertLinkAction(this,"Add Location Link","LocationSmall.gif",4,KeyEvent.VK_4);
	private InsertLinkAction ideaLinkAction=
			new InsertLinkAction(this,"Add Idea Link","IdeaSmall.gif",5,KeyEvent.VK_5);
	private InsertLinkAction noteLinkAction=
			new InsertLinkAction(this,"Add Note Link","NoteSmall.gif",6,KeyEvent.VK_6);
	/**
	 * Created together with redoAction in createUndoRedoActions; each of the two refreshes the
	 * other after it runs.
	 */
	private UndoAction undoAction;
	private ToolAction boldAction =
			new ToolAction(this,"Bold", "Bold.gif",new StyledEditorKit.BoldAction());
	private ToolAction italicAction =
			new ToolAction(this,"Italic","Italic.gif",new StyledEditorKit.ItalicAction());
	private ToolAction underlineAction =
			new ToolAction(this,"Underline", "Underlined.gif",new StyledEditorKit.UnderlineAction());
	private SelectAllAction selectAllAction =
			new SelectAllAction(this,"Select All","SelectTextSmall.gif");
	private ImportTextAction importTextAction = new ImportTextAction(this);
	private InsertTextAction insertTextAction = new InsertTextAction(this);
	private SpellCheckAction spellCheckAction = new SpellCheckAction(this);
	private ThesaurusAction thesaurusAction = new ThesaurusAction(this);
	private ReadabilityAction readabilityAction = new ReadabilityAction(this);
	private FindAction findAction =
			new FindAction(this, "Find","Search16.gif");
	private ReplaceAction replaceAction =
			new ReplaceAction(this, "Replace","Replace16.gif");

	//UndoManager representing edit history
	private UndoManager undoManager = new UndoManager();
	//Text field
	private DefaultStyledDocument document = new DefaultStyledDocument();
	/**
	 * The pane is built over this document; initLayout later reads document back from the pane,
	 * which gives the same object.
	 */
	private JTextPane textPane = new JTextPane(document);
	private BorderLayout borderLayout = new BorderLayout();
	private JPanel contentPanel = new JPanel(true);
	private JPanel toolbarPanel = new JPanel(true);
	private BorderLayout contentLayout = new BorderLayout();
	private JScrollPane scrollPane = new JScrollPane();
	/**
	 * Map from name to action for the pane's built-in editor actions, filled by loadEditorActions
	 * before createKeymap looks up copy, paste, begin and end.
	 */
	private Hashtable actionsByName;
	private Keymap keymap=null;
	
	private Style characterLinkStyle=null;
	private Style chapterLinkStyle=null;
	private Style eventLinkStyle=null;
	private Style locationLinkStyle=null;
	private Style ideaLinkStyle=null;
	private Style noteLinkStyle=null;
	/**
	 * Styles for each combination of bold, italic and underline, chosen by appendMarkup from its
	 * three flags.
	 */
	private Style boldItalicUnderlineStyle=null;
	private Style boldItalicStyle=null;
	private Style boldUnderlineStyle=null;
	private Style italicUnderlineStyle=null;
	private Style boldStyle=null;
	private Style italicStyle=null;
	private Style underlineStyle=null;

	private JButton boldButton=null;
	private JButton italicButton=null;
	private JButton underlineButton=null;
	private JButton accentButton=null;
	private JButton wordCountButton=null;
	private JButton undoButton=null;
	private JButton redoButton=null;
	/**
	 * Edit and Links are plain buttons whose mouse-press listeners open the matching popups.
	 */
	private JButton editButton=null;
	private JButton linksButton=null;

	//This one listens for edits that can be undone.
	private UndoListener undoListener=null;

	//If the story isn't set then links will be ignored.
	private Story story=null;

	//Context menu
	private JPopupMenu editPopup = new JPopupMenu();
	private JMenuItem spellCheckItem=null;
	private JMenuItem thesaurusItem=null;
	private JMenuItem readabilityItem=null;
	private JMenuItem findItem=null;
	private JMenuItem replaceItem=null;
	private JMenuItem selectAllItem=null;
	private JMenuItem importItem=null;
	private JMenuItem insertTextItem=null;
	private JMenuItem cutItem=null;
	private JMenuItem copyItem=null;
	private JMenuItem pasteItem=null;
	private JMenuItem insertAccentItem=null;
	private JMenuItem wordCountItem=null;
	//Link pop up menu
	private JPopupMenu insertLinksPopup = new JPopupMenu();
	private JMenuItem chapterLinkItem=null;
	private JMenuItem characterLinkItem=null;
	private JMenuItem eventLinkItem=null;
	private JMenuItem locationLinkItem=null;
	private JMenuItem ideaLinkItem=null;
	private JMenuItem noteLinkItem=null;
	//Pop up menu for a link
	private JPopupMenu linkPopup = new JPopupMenu();
	private JMenuItem followLinkItem=null;
	private JMenuItem summaryLinkItem=null;
	private JMenuItem detailLinkItem=null;
	private JMenuItem deleteLinkItem=null;

	private Border border;
	/**
	 * Set through setSelectedLink, which each LinkLabel constructor calls; the follow, summary and
	 * detail actions act on this item.
	 */
	private ListItem selectedLink=null;
	/**
	 * linkId of the label a link action should target, set through setLastLinkId; findLinkOffset
	 * looks for the label carrying it, so deleting and expanding only work while that label is
	 * still in the document.
	 */
	private long lastLinkId=-1;

	//layout of the toolbar
	private FlowLayout flowLayout = new FlowLayout();

	/**
	 * undoListener is created first because it is attached here and later removed and re-added by
	 * setText; initLayout then builds the actions, menus and toolbar before the colours and font
	 * are applied.
	 */
	public WNTextPane() {

		undoListener = new UndoListener(this);

		//show the edit menu on a right click
		textPane.addMouseListener(new PopupMouseAdapter(this));

		//listen for undoable edits
		document.addUndoableEditListener(undoListener);
		//build and show the GUI
		initLayout();
		applyColours();
		applyFont();
    }

	//Screen colours for text
	private void applyColours() {
		textPane.setBackground(DisplayColours.getDisplayColour());
		textPane.setForeground(DisplayColour.getFontColour());
		//sort of similar to the background
		int r=(DisplayColours.getDisplayColour().getRed()+
				DisplayColour.getFontColour().getRed())/2;
		int g=(DisplayColours.getDisplayColour().getGreen()+
				DisplayColour.getFontColour().getGreen())/2;
		int b=(DisplayColours.getDisplayColour().getBlue()+
				DisplayColour.getFontColour().getBlue())/2;
		// Each channel averages background and font colour, so white (255,255,255) behind black
		// text (0,0,0) gives a selection colour of (127,127,127) by integer division.
		textPane.setSelectionColor(new Color(r,g,b));
		//opposite of background
		textPane.setCaretColor(DisplayColour.getFontColour());
	}

	private void applyFont() {
		textPane.setFont(DisplayFont.getDisplayFont());
	}

	/**
	 * A null story makes setText throw and leaves refreshLinkActions doing nothing.
	 */
	public final void setStory(Story story) {
		this.story=story;
	}

	public final Document getDocument() {
		return document;
	}

	// select character to insert
	final void insertAccent() {

		// get accent to insert
		final AccentChooser accentChooser = new AccentChooser(null);
		// A returned space is treated as no choice and changes nothing.
		final char aChar = accentChooser.getSelectedChar();
		if (aChar != ' ') {
			try {
				// if there is a selection then delete selection first
				final int selectionStart = textPane.getSelectionStart();
				final int selectionEnd = textPane.getSelectionEnd();
				final int rangeLength = selectionEnd - selectionStart;
				if (rangeLength > 0) {
					document.remove(selectionStart, rangeLength);
				}
				// After a selection from 3 to 7 is removed, the accent goes in at 3 in place of
				// the selected text; the caret is collapsed there first so the old highlight isn't
				// left showing.
				if (selectionStart >= 0) {
					// this removes the highlighted selection range if there is
					// one
					textPane.setSelectionStart(selectionStart);
					textPane.setSelectionEnd(selectionStart);
					document.insertString(selectionStart,
							"" + aChar, null);
				}
			}catch (BadLocationException e) {
					new ErrorDialog("Cannot add accent " + e);
			}
		}
	}

	//	determine if a mouse event is intended to display the popup
	private static boolean isPopupTrigger(MouseEvent e) {
		// True only when the event's modifiers include the third-button (right) flag; a null event
		// is never treated as a trigger.
		boolean isPopup = false;  //is not a popup trigger
		if (e != null) {  //event exists
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) ==
					InputEvent.BUTTON3_MASK) {
				isPopup = true;  //yes it is a popup trigger
			}
		}
		return isPopup; //not a popup trigger by default
	}

	public final JTextComponent getTextComponent() {
		return textPane;
	}

	public final int getSelectionStart() {
		return textPane.getSelectionStart();
	}

	public final int getSelectionEnd() {
		return textPane.getSelectionEnd();
	}

	private void setSelectionStart(final int selectionStart) {
		textPane.setSelectionStart(selectionStart);
	}

	private void setSelectionEnd(final int selectionEnd) {
		textPane.setSelectionEnd(selectionEnd);
	}

	//Select a certain range of text
	public final void selectRange(final int start,final  int end) {
		// Requests with start after end or end beyond the text are ignored without notice; a
		// negative start passes this test but setCaretPosition rejects it, so the catch logs it
		// and puts the caret back at 0.
		if ((start <= end) && (end <= textPane.getText().length())) {

			try {
				//Reset the caret before selecting
				textPane.setCaretPosition(0);
				textPane.setCaretPosition(start);
				textPane.select(start, end);
				textPane.requestFocusInWindow();
				
			}catch (IllegalArgumentException e) {
				logging.ErrorLog.logError("start=" + start + " End=" + end + " Length=" +
						textPane.getText().length() + " " + e);
				textPane.setCaretPosition(0);
				textPane.requestFocusInWindow();
			}
		}
	}

	//Display the specified text and remove any links elsewhere.
	//The the current selection will be cleared.
	public final void setText(final String aString) {
		if (story == null) {  //story does not exist.
			throw new IllegalArgumentException("Cannot set text for invalid story");
		}else {
			//Text is being reloaded. Don't allow user to undo/redo the reload.
			document.removeUndoableEditListener(undoListener);
			// Discarding the history and then refreshing both actions disables undo and redo and
			// resets their labels for the new text.
			undoManager.discardAllEdits();
			redoAction.updateName();
			undoAction.updateName();
			textPane.setText("");
			// Clearing the input attributes stops text typed after a reload from taking on the
			// formatting that was last at the caret.
			textPane.getInputAttributes().removeAttributes(textPane.getInputAttributes());
			//parse the text so that it displays html style markup for text and
			// pictures for links
			appendMarkup(aString);
			textPane.requestFocusInWindow();
			textPane.setCaretPosition(0);
			// Re-attached last, so every insert made while loading and placing the caret stays out
			// of the undo history.
			document.addUndoableEditListener(undoListener);
		}
	}

	//Parse the stored markup: <B>, <I> and <U> tags set the text style and
	//link tags are replaced by link labels.
	private void appendMarkup(final String aString) {
		// Splitting on "<" makes every token start with a tag name, except any text before the
		// first tag. Empty tokens are skipped by StringTokenizer. Literal "<" in text comes back
		// here as "&lt;" because getText escapes it.
		final StringTokenizer linkFinder = new StringTokenizer(aString, "<");
		String substitutePlainText=null;
		boolean bold=false;
		boolean italic=false;
		boolean underline=false;
		// For 'Hi <B>there</B> you' the tokens are 'Hi ', 'B>there' and '/B> you', inserted as 'Hi
		// ' plain, 'there' bold and ' you' plain; the three flags stay set across tokens until
		// their end tags arrive.
		while (linkFinder.hasMoreTokens()) {
			//get markup
			String markup = linkFinder.nextToken();
			final String oldSep = "\r\n";
			final String newSep = "\n";
			// CRLF becomes LF before insertion, so the document gets one newline for each line
			// break and no stray carriage return.
			markup = WriteItUtils.replaceAllRegex(markup, oldSep, newSep);
			// Tags match in either case, and what follows the tag ('B>' is 2 characters, '/B>' is
			// 3) is the text that gets inserted; any other token goes through processLinkTag,
			// which may insert a link label itself and returns the text to put after it.
			if (markup.startsWith("B>") || markup.startsWith("b>")){
				bold=true;
				substitutePlainText=markup.substring(2);
			//It is an end tag
			}else if (markup.startsWith("/B>") || markup.startsWith("/b>")) {
				bold=false;
				substitutePlainText=markup.substring(3);
			}else if (markup.startsWith("I>") || markup.startsWith("i>")){
				italic=true;
				substitutePlainText=markup.substring(2);
			//It is an end tag
			}else if (markup.startsWith("/I>") || markup.startsWith("/i>")) {
				italic=false;
				substitutePlainText=markup.substring(3);
			}else if (markup.startsWith("U>") || markup.startsWith("u>")){
				underline=true;
				substitutePlainText=markup.substring(2);
			//It is an end tag
			}else if (markup.startsWith("/U>") || markup.startsWith("/u>")) {
				underline=false;
				substitutePlainText=markup.substring(3);
			}else {
				//link
				substitutePlainText=this.processLinkTag(markup);
			}
			// The text is unescaped and given the most specific style whose flags are all on; bold
			// and underline without italic, for example, picks boldUnderlineStyle.
			try {
				if (bold && italic && underline) {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
						substitutePlainText), boldItalicUnderlineStyle);
				}else if (bold && italic) {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
							substitutePlainText), boldItalicStyle);
				}else if (bold && underline) {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
						substitutePlainText), boldUnderlineStyle);
				}else if (italic && underline) {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
							substitutePlainText), italicUnderlineStyle);
				}else if (bold ) {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
							substitutePlainText), boldStyle);
				}else if (italic ) {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
							substitutePlainText), italicStyle);
				}else if (underline ) {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
							substitutePlainText), underlineStyle);
				}else {
					document.insertString(document.getLength(), WriteItUtils.unescapeXml(
							substitutePlainText), null);
				}
			}catch (BadLocationException e) {
				new ErrorDialog("Cannot add text");
			}
		}
	}

	//returns text to display
	private String processLinkTag(final String linkSection) {
		// A closing link tag yields the text after its '> ': getText writes the link's one-space
		// placeholder right after the closing tag, so '/CHAPTER> Then' returns 'Then' and the
		// placeholder isn't doubled, while '/CHAPTER>x' with no space returns nothing. An opening
		// tag such as 'CHAPTER>42' looks up item 42 and returns empty text, and any other token,
		// including plain text before the first tag, comes back unchanged.
		if (story == null) {
			throw new IllegalArgumentException("Cannot add link to invalid story");
		}else {
			ListItem anItem=null;
			String textToDisplay=linkSection;
			int markupPosition=-1;
			if (textToDisplay.startsWith("/CHAPTER>") ||
					textToDisplay.startsWith("/CHARACTER>") ||
					textToDisplay.startsWith("/EVENT>") ||
					textToDisplay.startsWith("/LOCATION>") ||
					textToDisplay.startsWith("/IDEA>") ||
					textToDisplay.startsWith("/NOTE>")) {
				//text element after link
				markupPosition=textToDisplay.indexOf("> ");
				if (markupPosition >= 0) {
					textToDisplay=textToDisplay.substring(markupPosition + 2);
				}else {
					//link without text
					textToDisplay="";
				}
			}else {
				String idMarker=null;
				if (textToDisplay.startsWith("CHAPTER>")) {
					idMarker="CHAPTER>";
				}else if (textToDisplay.startsWith("CHARACTER>")) {
					idMarker="CHARACTER>";
				}else if (textToDisplay.startsWith("EVENT>")) {
					idMarker="EVENT>";
				}else if (textToDisplay.startsWith("LOCATION>")) {
					idMarker="LOCATION>";
				}else if (textToDisplay.startsWith("IDEA>")) {
					idMarker="IDEA>";
				}else if (textToDisplay.startsWith("NOTE>")) {
					idMarker="NOTE>";
				}
				if (idMarker != null) {
					//It starts with an id
					final long key=parseLinkId(textToDisplay);
					// parseLinkId gives 0 for a malformed number; if findItem returns null, no
					// label is inserted and the tag disappears from the display.
					anItem=story.findItem(key);
					textToDisplay="";
				}
			}
			if (anItem != null) {
				//Item exists
				if (anItem.getLinkId() == 0L) {
					// getText only writes links with a non-zero id, so the item is given one here
					// to survive the next save.
					anItem.ensureLinkId();
				}
				final LinkLabel linkLabel = new LinkLabel(this, anItem);
				// Each link gets a style holding its own LinkLabel component and is inserted as a
				// single space, which the component takes the place of on screen.
				final Style linkItemId = document.addStyle("Link", null);
				StyleConstants.setComponent(linkItemId, linkLabel);
				try {
					// Appended at the document end, because appendMarkup builds the text in order.
					document.insertString(document.getLength(), " ", linkItemId);
				}catch (BadLocationException e) {
					new ErrorDialog("Cannot add link to " + anItem.getKey());
				}
			}
			return textToDisplay;
		}
	}

	/**
	 * Reads the digits after the first '>', so 'NOTE>1234' gives 1234; with no '>' the result is
	 * 0, and a non-numeric or empty tail such as 'NOTE>12x' also gives 0 after an error dialog.
	 */
	private static long parseLinkId(final String startMarkerAttributes){
		long key = 0;
		final int closeMarkup=startMarkerAttributes.indexOf(">");
		//must have attributes
		if ((closeMarkup >= 0) && (closeMarkup < startMarkerAttributes.length())) {
			try {
				final String endOfMarkup=startMarkerAttributes.substring(closeMarkup + 1);
				key = Long.parseLong(endOfMarkup);
			}catch (NumberFormatException e) {
				new ErrorDialog("Problem getting ID for link");
			}
		}
		return key;
	}

	//Extract the displayed text in a file-storable format.
	public final String getText() {
		final StringBuffer result = new StringBuffer();
		String attributeString;
		//Get the text and formatting but substitute stored links for the links
		// in the display.
		final Element rootElement = document.getDefaultRootElement();
		for (int i = 0; i < rootElement.getElementCount(); i++ ) {
			// The cast relies on DefaultStyledDocument's root holding paragraph branch elements.
			final AbstractDocument.BranchElement p = (AbstractDocument.BranchElement)
					rootElement.getElement(i);
			for (int j = 0; j < p.getElementCount(); j++ ) {
				final Element leaf = p.getElement(j);
				final AttributeSet as = leaf.getAttributes();
				//Assume any displayed text is the original plain text
				attributeString="";
				final int start = leaf.getStartOffset();
				final int end = leaf.getEndOffset();
				final int length = end - start;
				try {
					//component is a picture representing a link.
					if (leaf.getName().equals("component")) {
						final Enumeration e = as.getAttributeNames();
						while (e.hasMoreElements()) {
							final Object o = as.getAttribute(e.nextElement());
							if (o instanceof LinkLabel) {
								final LinkLabel l = (LinkLabel)o;
								//get the embedded text
								final ListItem aLink=l.link;
								// Items whose id is still 0 are skipped, so such a link is saved
								// as its placeholder space alone.
								if (aLink.getLinkId() != 0L) {
									attributeString=attributeString +
											"<" +
											aLink.typeName() +
											">" +
											aLink.getLinkId() +
											"</" + aLink.typeName() +
											">";
								}
							}
						}
						//Add normal text after the link definition.
						attributeString=attributeString + textPane.getText(start,length);
					}else {
						//findable substitute for less than
						attributeString= attributeString+escapeMarkup(textPane.getText(start, length));
					}
				}catch ( BadLocationException e ) {
					new ErrorDialog("Cannot get text " + e);
				}
				// now text is updated add formatting.
				if ( (attributeString != null) && (length > 0) ) {
					String endBoldItalicSection="";
					if (StyleConstants.isBold( as )) {
						result.append("<B>");
						endBoldItalicSection=endBoldItalicSection+"</B>";
					}
					if (StyleConstants.isItalic( as )) {
						result.append("<I>");
						endBoldItalicSection=endBoldItalicSection+"</I>";
					}
					if (StyleConstants.isUnderline( as )) {
						result.append("<U>");
						endBoldItalicSection=endBoldItalicSection+"</U>";
					}
					//only add text that is not empty
					if (attributeString.length() > 0) {
						result.append(attributeString);
						result.append(endBoldItalicSection);
					}
				}
			}
		}
		//strip off trailing newlines
		String aString=stripTrailingNewlines(result.toString());
		return aString;
	}

	private static String stripTrailingNewlines(final String oldString) {
		// Removes every trailing CR or LF, so 'end\n\n' becomes 'end'; this also drops the newline
		// that the document always holds at its end.
		String newstring=oldString;
		while ((newstring != null) &&
				(newstring.endsWith("\r") ||newstring.endsWith("\n"))) {
			newstring=newstring.substring(0, newstring.length() - 1);
		}
		return newstring;
	}

	private static String escapeMarkup(final String plainText) {
		// Only angle brackets are escaped, '<' first and then '>', so 'a<b>' becomes 'a&lt;b&gt;'.
		String xmlText=plainText;
		xmlText=WriteItUtils.replaceAllRegex(xmlText, "<", "&lt;");
		xmlText=WriteItUtils.replaceAllRegex(xmlText, ">", "&gt;");
		return xmlText;
	}

	//Add the undo/redo manager and methods so that the edit buttons can be
	// enable/disabled.
	private void createUndoRedoActions() {
		// Both start disabled; updateName enables them once the UndoManager has history.
		undoAction = new UndoAction(this);

		redoAction = new RedoAction(this);
	}

	//This needs to be done before the menus are loaded.
	private void createTextStyles() {
		boldItalicUnderlineStyle=document.addStyle("BoldItalicUnderlineStyle", null);
		StyleConstants.setBold(boldItalicUnderlineStyle,true);
		StyleConstants.setItalic(boldItalicUnderlineStyle,true);
		StyleConstants.setUnderline(boldItalicUnderlineStyle,true);
		boldItalicStyle=document.addStyle("BoldItalicStyle", null);
		StyleConstants.setBold(boldItalicStyle,true);
		StyleConstants.setItalic(boldItalicStyle,true);
		boldUnderlineStyle=document.addStyle("BoldUnderline", null);
		StyleConstants.setBold(boldUnderlineStyle,true);
		StyleConstants.setUnderline(boldUnderlineStyle,true);
		italicUnderlineStyle=document.addStyle("ItalicUnderline", null);
		StyleConstants.setItalic(italicUnderlineStyle,true);
		StyleConstants.setUnderline(italicUnderlineStyle,true);
		boldStyle=document.addStyle("Bold", null);
		StyleConstants.setBold(boldStyle,true);
		italicStyle=document.addStyle("Italic", null);
		StyleConstants.setItalic(italicStyle,true);
		underlineStyle=document.addStyle("Underline", null);
		StyleConstants.setUnderline(underlineStyle,true);
		// The link, accent and word-count actions are created here instead of at their
		// declarations; createMenuItems, createKeymap and the toolbar read them, so this method
		// must run before those.
		followLinkAction=new FollowLinkAction(this,"Follow Link");
		summaryLinkAction=new SummaryLinkAction(this,"Convert Link to a Summary");
		detailLinkAction=new DetailLinkAction(this,"Convert Link to Detailed Text");
		deleteLinkAction=new DeleteLinkAction(this,"Delete Link");
		accentAction=new AccentAction(this,"Add Accent");
		wordCountAction=new WordCountAction(this,"Word Count");

	}

	private void createLinkStyles() {
		characterLinkStyle= document.addStyle("Character Link",null);
		StyleConstants.setIcon(characterLinkStyle, IconLoader.loadIcon("CharacterSmall.gif"));
		chapterLinkStyle= document.addStyle("Chapter Link",null);
		StyleConstants.setIcon(chapterLinkStyle, IconLoader.loadIcon("ChapterSmall.gif"));
		eventLinkStyle= document.addStyle("Event Link",null);
		StyleConstants.setIcon(eventLinkStyle, IconLoader.loadIcon("EventSmall.gif"));
		noteLinkStyle= document.addStyle("Note Link",null);
		StyleConstants.setIcon(noteLinkStyle, IconLoader.loadIcon("NoteSmall.gif"));
		locationLinkStyle= document.addStyle("Location Link",null);
		StyleConstants.setIcon(locationLinkStyle, IconLoader.loadIcon("LocationSmall.gif"));
		ideaLinkStyle= document.addStyle("Idea Link",null);
		StyleConstants.setIcon(ideaLinkStyle, IconLoader.loadIcon("IdeaSmall.gif"));
	}

	private void createToolbarButtons() {
		// The Edit and Links buttons get no action; their popups open from mouse listeners
		// attached in initLayout.
		editButton=WriteItUtils.createButton("Edit", null,
				20,16);
		linksButton=WriteItUtils.createButton("Links", null,
				35,16);

	}

	private void createMenuItems() {
		// Each item wraps its action in a ToolAction and shows the key code as an accelerator on
		// Windows and Mac; createKeymap binds keys on the pane separately.
		spellCheckItem=createMenuItem("Spell check", "SpellCheckSmall.gif", spellCheckAction,KeyEvent.VK_L);
		// The thesaurus and readability items exist only for certain AppInfo.getLimit() values;
		// populateEditMenu and createKeymap repeat the same tests, so all three must be changed
		// together or a null item gets added.
		if (AppInfo.getLimit() == 8 || AppInfo.getLimit() == 2) {
			thesaurusItem=createMenuItem("Thesaurus", "ThesaurusSmall.gif",thesaurusAction,KeyEvent.VK_T);
		}
        if (AppInfo.getLimit() == 4 || AppInfo.getLimit() == 8
                || AppInfo.getLimit() == 2) {
			readabilityItem=createMenuItem("Readability", "ReadabilitySmall.gif",readabilityAction,KeyEvent.VK_Q);
		}
		findItem=createMenuItem("Find", "Search16.gif", findAction,KeyEvent.VK_F);
		replaceItem=createMenuItem("Replace", "Replace16.gif", replaceAction,KeyEvent.VK_R);
		chapterLinkItem=createInsertLinkItem(chapterLinkAction);
		characterLinkItem=createInsertLinkItem(characterLinkAction);
		eventLinkItem=createInsertLinkItem(eventLinkAction);
		locationLinkItem=createInsertLinkItem(locationLinkAction);
		ideaLinkItem=createInsertLinkItem(ideaLinkAction);
		noteLinkItem=createInsertLinkItem(noteLinkAction);
		selectAllItem = createMenuItem("Select all", "SelectTextSmall.gif", selectAllAction,KeyEvent.VK_A);
		importItem=createMenuItem("Import file", "ImportTextSmall.gif",importTextAction,KeyEvent.VK_M);
		insertTextItem=createMenuItem("Insert text", "InsertTextSmall.gif",insertTextAction,KeyEvent.VK_G);
		cutItem = createMenuItem("Cut selection to clipboard", "CutSmall.gif",
				new DefaultEditorKit.CutAction(),KeyEvent.VK_X);
		copyItem = createMenuItem("Copy selection to clipboard", "CopySmall.gif",
				new DefaultEditorKit.CopyAction(),KeyEvent.VK_C);
		pasteItem = createMenuItem("Paste from clipboard","PasteSmall.gif",
				new DefaultEditorKit.PasteAction(),KeyEvent.VK_V);
		// The link popup items use their actions directly, with no ToolAction wrapper or
		// accelerator.
		followLinkItem =new JMenuItem(followLinkAction);
		summaryLinkItem =new JMenuItem(summaryLinkAction);
		detailLinkItem =new JMenuItem(detailLinkAction);
		deleteLinkItem =new JMenuItem(deleteLinkAction);
		insertAccentItem=createMenuItem("Insert accent character", "AccentSmall.gif",accentAction,KeyEvent.VK_W);
		wordCountItem=createMenuItem("Get Word Count", "WordCountSmall.gif",wordCountAction,KeyEvent.VK_K);
	}

	private JMenuItem createMenuItem(final String text,
									 final String iconFilename,
									 final Action anAction,
									 final int keyStroke){
		// On other systems the item gets no accelerator; the key code only matters with Ctrl on
		// Windows or META (Command) on Mac.
		final JMenuItem aMenuItem = new JMenuItem(new ToolAction(this,
				text, iconFilename, anAction));
		//change default keyboard shortcut
		if (osName.indexOf("windows") >= 0) {
			aMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyStroke, ActionEvent.CTRL_MASK));
		}else if (osName.indexOf("mac") >= 0) {
			aMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyStroke, ActionEvent.META_MASK));
		}
		return aMenuItem;
	}

	//Add default keyboard shortcut for inserting links
	private static JMenuItem createInsertLinkItem(final InsertLinkAction anAction) {
		// Unlike createMenuItem, the toolkit's menu shortcut mask is used on every system, giving
		// Ctrl+1 to Ctrl+6, or Command on Mac.
		final JMenuItem aMenuItem = new JMenuItem(anAction);
		aMenuItem.setAccelerator(KeyStroke.getKeyStroke(anAction.getKeyCode(),
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		return aMenuItem;
	}

	//Add items to the edit menu.
	private void populateEditMenu(final JPopupMenu editPopup2) {
		editPopup2.add(selectAllItem);
		editPopup2.add(cutItem);
		editPopup2.add(copyItem);
		editPopup2.add(pasteItem);
		editPopup2.add(insertTextItem);
		editPopup2.add(importItem);
		editPopup2.addSeparator();
		editPopup2.add(spellCheckItem);
		editPopup2.add(wordCountItem);
		if (AppInfo.getLimit() == 8 || AppInfo.getLimit() == 2) {
			editPopup2.add(thesaurusItem);
		}
        if (AppInfo.getLimit() == 8 || AppInfo.getLimit() == 4
                || AppInfo.getLimit() == 2) {
			editPopup2.add(readabilityItem);
		}
		editPopup2.addSeparator();
		editPopup2.add(findItem);
		editPopup2.add(replaceItem);
		editPopup2.addSeparator();
		editPopup2.add(insertAccentItem);
	}

	private void populateLinksMenu(final JPopupMenu linksMenu) {
		linksMenu.add(chapterLinkItem);
		linksMenu.add(characterLinkItem);
		linksMenu.add(eventLinkItem);
		linksMenu.add(locationLinkItem);
		linksMenu.add(ideaLinkItem);
		linksMenu.add(noteLinkItem);
	}

	private void populateLinkActionMenu(final JPopupMenu menuPopup) {
		menuPopup.add(followLinkItem);
		menuPopup.add(summaryLinkItem);
		menuPopup.add(detailLinkItem);
		menuPopup.add(deleteLinkItem);
	}

	//Pass list data to the link actions. Must do this before inserting a link.
	private void refreshLinkActions() {
		// Without a story the actions keep their previous lists, which are null before any story
		// has been set.
		if (story != null) {
			characterLinkAction.setLinks(story.getCharacters());
			chapterLinkAction.setLinks( story.getChapters());
			eventLinkAction.setLinks( story.getEvents());
			locationLinkAction.setLinks( story.getLocations());
			ideaLinkAction.setLinks( story.getIdeas());
			noteLinkAction.setLinks( story.getNotes());
		}
	}

	//Build the GUI
    private void initLayout() {
		border= BorderFactory.createLineBorder(UIManager.getColor("Button.darkShadow"),1);
		//Grab the editor actions so that they can be attached to buttons
		loadEditorActions(textPane);

		//texts for undo and redo menu items are generated in these actions
		createUndoRedoActions();
		// The order of these calls matters: menu items need the actions made in createTextStyles,
		// the popups need the items, and createKeymap needs the editor actions that
		// loadEditorActions has just loaded.
		createTextStyles();
		createLinkStyles();
		createToolbarButtons();
		createMenuItems();
		populateEditMenu(editPopup);
		populateLinksMenu(insertLinksPopup);
		populateLinkActionMenu(linkPopup);
		//NB add listeners AFTER creating styles.
		//add keystroke shortcuts
		createKeymap();

		setLayout( borderLayout);
		// Reads document back from the pane; it is the same DefaultStyledDocument passed to the
		// JTextPane constructor.
		document = (DefaultStyledDocument)textPane.getDocument();

		toolbarPanel.setLayout( flowLayout);

		undoButton=WriteItUtils.createButton( "Undo", "Undo last edit",108, 14);
		undoButton.setBorder( null);
		undoButton.setMargin(new Insets(2, 2, 2, 2));
		// setAction sets the button text from the action's name, which updateName keeps in step
		// with the undo history.
		undoButton.setAction( undoAction);
		undoButton.setBorderPainted( false);
		undoButton.setContentAreaFilled( false);
		undoButton.setFocusPainted( false);
		undoButton.setHorizontalAlignment( SwingConstants.TRAILING);
		undoButton.setIcon( IconLoader.loadIcon( "Undo.gif"));

		redoButton=WriteItUtils.createButton("Redo", "Redo last edit",108,14);
		redoButton.setBorder( null);
		redoButton.setMargin(new Insets(2, 2, 2, 2));
		redoButton.setAction( redoAction);
		redoButton.setBorderPainted( false);
		redoButton.setContentAreaFilled( false);
		redoButton.setFocusPainted( false);
		redoButton.setHorizontalAlignment( SwingConstants.LEADING);
		// The undo button shows its icon before its text and the redo button its text before its
		// icon, so the two labels face each other.
		redoButton.setHorizontalTextPosition( SwingConstants.LEADING);
		redoButton.setIcon( IconLoader.loadIcon( "Redo.gif"));


		boldButton=WriteItUtils.createButton("", "",
				16,14);
		boldButton.setAction( boldAction);
		boldButton.setToolTipText("Set text to bold");
		// Cleared after setAction, which copied the action's name into the button text, so the
		// button shows only its icon.
		boldButton.setText( "");
		boldButton.setContentAreaFilled( false);
		boldButton.setFocusPainted( false);
		boldButton.setIcon( IconLoader.loadIcon( "Bold.gif"));

		italicButton=WriteItUtils.createButton("","",
				16,14);
		italicButton.setAction( italicAction);
		italicButton.setToolTipText("Set text to italic");
		italicButton.setText( "");
		italicButton.setContentAreaFilled( false);
		italicButton.setFocusPainted( false);
		italicButton.setIcon( IconLoader.loadIcon( "Italic.gif"));

		underlineButton=WriteItUtils.createButton("","",
				16,14);
		underlineButton.setAction( underlineAction);
		underlineButton.setToolTipText("Set text to underline");
		underlineButton.setText( "");
		underlineButton.setContentAreaFilled( false);
		underlineButton.setFocusPainted( false);
		underlineButton.setIcon( IconLoader.loadIcon( "Underlined.gif"));

		accentButton=WriteItUtils.createButton("","Select an accent",16,14);
		accentButton.setAction( this.accentAction);
		accentButton.setText("");
		accentButton.setContentAreaFilled( false);
		accentButton.setFocusPainted( false);
		accentButton.setIcon( IconLoader.loadIcon( "Accents.gif"));
		accentButton.setToolTipText("Insert an accented character");

		wordCountButton=WriteItUtils.createButton("","Word Count", 16,14);
		wordCountButton.setAction(wordCountAction);
		wordCountButton.setText( "");
		wordCountButton.setContentAreaFilled( false);
		wordCountButton.setFocusPainted( false);
		wordCountButton.setIcon( IconLoader.loadIcon( "WordCountSmall.gif"));
		wordCountButton.setToolTipText("Get word count");

		//listen for events on the popup menu toggle buttons.
		editButton.addMouseListener(new EditMenuMouseListener(this));

		linksButton.addMouseListener(new LinksMenuMouseListener(this));

		contentPanel.setLayout( this.contentLayout);
		scrollPane.setViewportBorder( this.border);

		flowLayout.setAlignment(FlowLayout.LEFT);

		linksButton.setMaximumSize( new Dimension(40, 14));
		linksButton.setMinimumSize( new Dimension(40, 14));
		linksButton.setPreferredSize( new Dimension(40, 14));
		linksButton.setContentAreaFilled( false);
		linksButton.setFocusPainted( false);
		linksButton.setMargin(new Insets(2, 2, 2, 2));
		toolbarPanel.setBorder( null);
		toolbarPanel.setMinimumSize( new Dimension(177, 20));
		toolbarPanel.setPreferredSize( new Dimension(177, 20));
		editButton.setMaximumSize( new Dimension(40, 14));
		editButton.setMinimumSize( new Dimension(40, 14));
		editButton.setPreferredSize( new Dimension(40, 14));
		editButton.setMargin(new Insets(2, 2, 2, 2));
		editButton.setContentAreaFilled( false);
		editButton.setFocusPainted( false);
		this.add( contentPanel, BorderLayout.CENTER);
		contentPanel.add( scrollPane, java.awt.BorderLayout.CENTER);
		scrollPane.getViewport().add( textPane, null);
		this.add( toolbarPanel, BorderLayout.NORTH);
		toolbarPanel.add( editButton, null);
		toolbarPanel.add( linksButton, null);
		toolbarPanel.add( boldButton, null);
		toolbarPanel.add( italicButton, null);
		toolbarPanel.add( underlineButton, null);
		toolbarPanel.add( wordCountButton, null);
		//line spacing buttons for the editor
		JButton lineSingleSpacing=createSpacingButton(PLAIN_LINESPACE, "SingleSpacingSmall.gif",
				"Set single line spacing on-screen");
		// Each spacing button passes its factor of 1, 1.5 or 2 to a LineSpacingListener, which
		// calls StoryWindow's setLineSpacing instead of this pane's directly.
		toolbarPanel.add( lineSingleSpacing, null);
		JButton lineOnePointFiveSpacing=createSpacingButton(ONE_POINT_FIVE_LINESPACE, "OnePointFiveSpacingSmall.gif",
				"Set 1.5 line spacing on-screen");
		toolbarPanel.add( lineOnePointFiveSpacing, null);
		JButton lineDoubleSpacing=createSpacingButton(DOUBLE_LINESPACE, "DoubleSpacingSmall.gif",
				"Set double line spacing on-screen");
		toolbarPanel.add( lineDoubleSpacing, null);

		toolbarPanel.add( this.accentButton, null);
		toolbarPanel.add(undoButton, null);
		toolbarPanel.add( redoButton, null);

		//If there is a spacing setting then apply it.
		float currentSetting=PersistentSettings.getFloat(SCREEN_LINESPACE, PLAIN_LINESPACE);
		// The stored value is read with the single-spacing factor as default, so a first run
		// applies single spacing; a stored value of 0 or less is not applied.
		if (currentSetting > 0) {
			setLineSpacing(currentSetting);
		}
	}

	/**
	 * Builds an icon-only button whose click applies spacingValue through a LineSpacingListener.
	 */
	private JButton createSpacingButton(final float spacingValue,final String iconFile,
                                        final String description) {
		JButton aButton = WriteItUtils.createButton("",
				description, 14,14);
		aButton.setContentAreaFilled( false);
		aButton.setFocusPainted( false);
		aButton.setIcon(IconLoader.loadIcon(iconFile));
		aButton.addActionListener(new LineSpacingListener(this, spacingValue));
		return aButton;
	}

	private Action getEditorAction(final String name) {
		// The lookup key is each action's NAME value, as stored by loadEditorActions.
		return (Action)actionsByName.get(name);
	}

	private void createKeymap() {
		//Platform independent control key modifier - CTRL on Windows/Linux; META on Mac OS.
		int shortcutkeymask=Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		// A new keymap whose parent is the pane's current one, so keys not bound here still reach
		// the default bindings while these entries override them.
		keymap=JTextPane.addKeymap("WNTextPaneKeyBindings",textPane.getKeymap());
		KeyStroke keyMaskA = KeyStroke.getKeyStroke(KeyEvent.VK_A,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskA,selectAllAction);
		KeyStroke keyMaskB = KeyStroke.getKeyStroke(KeyEvent.VK_B,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskB,boldAction);
		Action copy=getEditorAction(DefaultEditorKit.copyAction);
		KeyStroke keyMaskC = KeyStroke.getKeyStroke(KeyEvent.VK_C,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskC,copy);
		KeyStroke keyMaskF = KeyStroke.getKeyStroke(KeyEvent.VK_F,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskF,findAction);
		KeyStroke keyMaskI = KeyStroke.getKeyStroke(KeyEvent.VK_I,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskI,italicAction);
		KeyStroke keyMaskL = KeyStroke.getKeyStroke(KeyEvent.VK_L,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskL,spellCheckAction);
		KeyStroke keyMaskM = KeyStroke.getKeyStroke(KeyEvent.VK_M,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskM,importTextAction);
		KeyStroke keyMaskR = KeyStroke.getKeyStroke(KeyEvent.VK_R,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskR,replaceAction);
        // Q and T are bound only for the same limit values that create the readability and
        // thesaurus menu items.
        if (AppInfo.getLimit() == 8 || AppInfo.getLimit() == 4
                || AppInfo.getLimit() == 2) {
			KeyStroke keyMaskQ = KeyStroke.getKeyStroke(KeyEvent.VK_Q,shortcutkeymask);
			keymap.addActionForKeyStroke(keyMaskQ,readabilityAction);
		}
		if (AppInfo.getLimit() == 8 || AppInfo.getLimit() == 2) {
			KeyStroke keyMaskT = KeyStroke.getKeyStroke(KeyEvent.VK_T,shortcutkeymask);
			keymap.addActionForKeyStroke(keyMaskT,thesaurusAction);
		}
		KeyStroke keyMaskU = KeyStroke.getKeyStroke(KeyEvent.VK_U,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskU,underlineAction);
		Action paste=getEditorAction(DefaultEditorKit.pasteAction);
		KeyStroke keyMaskV = KeyStroke.getKeyStroke(KeyEvent.VK_V,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskV,paste);
		KeyStroke keyMaskW = KeyStroke.getKeyStroke(KeyEvent.VK_W,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskW,this.accentAction );
		KeyStroke keyMaskK = KeyStroke.getKeyStroke(KeyEvent.VK_K,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskK,wordCountAction);
		KeyStroke keyMaskG = KeyStroke.getKeyStroke(KeyEvent.VK_G,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskG,insertTextAction);
		KeyStroke keyMaskY = KeyStroke.getKeyStroke(KeyEvent.VK_Y,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskY,redoAction);
		KeyStroke keyMaskZ = KeyStroke.getKeyStroke(KeyEvent.VK_Z,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMaskZ,undoAction);
		//Taken from defaultEditorKit
		Action docStart =  getEditorAction(DefaultEditorKit.beginAction);
		KeyStroke startOfTextArea = KeyStroke.getKeyStroke(KeyEvent.VK_HOME,shortcutkeymask);
		keymap.addActionForKeyStroke(startOfTextArea, docStart);
		Action docEnd =  getEditorAction(DefaultEditorKit.endAction);
		KeyStroke endOfTextArea = KeyStroke.getKeyStroke(KeyEvent.VK_END,shortcutkeymask);
		keymap.addActionForKeyStroke(endOfTextArea, docEnd);
		//link tags
		KeyStroke keyMask1 = KeyStroke.getKeyStroke(KeyEvent.VK_1,shortcutkeymask);
		// Shortcut plus 1 to 6 inserts the matching link type, using the same key codes as the
		// links menu accelerators.
		keymap.addActionForKeyStroke(keyMask1,chapterLinkAction);
		KeyStroke keyMask2 = KeyStroke.getKeyStroke(KeyEvent.VK_2,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMask2,characterLinkAction);
		KeyStroke keyMask3 = KeyStroke.getKeyStroke(KeyEvent.VK_3,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMask3,eventLinkAction);
		KeyStroke keyMask4 = KeyStroke.getKeyStroke(KeyEvent.VK_4,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMask4,locationLinkAction);
		KeyStroke keyMask5 = KeyStroke.getKeyStroke(KeyEvent.VK_5,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMask5,ideaLinkAction);
		KeyStroke keyMask6 = KeyStroke.getKeyStroke(KeyEvent.VK_6,shortcutkeymask);
		keymap.addActionForKeyStroke(keyMask6,noteLinkAction);
		textPane.setKeymap(keymap);
	}

	public final void setLineSpacing(final float aValue) {
		// The selection is saved here and set again after focusing, so the user's selection
		// survives the change.
		int selectionStart=getSelectionStart();
		int selectionEnd=getSelectionEnd();
		StyledDocument doc = textPane.getStyledDocument();
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		// Swing's line spacing is the extra space as a fraction of the line height, so a factor of
		// 1.5 is stored as 0.5 and 2 as 1.
		float computedSpacingValue=aValue-1;
		StyleConstants.setLineSpacing(attrs, computedSpacingValue);
		// Applied to all paragraphs, not just the selection, and merged (replace false) so other
		// paragraph attributes stay.
		doc.setParagraphAttributes(0, doc.getLength(), attrs, false);

		//Save the set value so it is applied when the editor is built again.
		PersistentSettings.putString(SCREEN_LINESPACE,"" + aValue);
		textPane.requestFocusInWindow();
		setSelectionStart(selectionStart);
		setSelectionEnd(selectionEnd);
	}

	//make a note of the actions that can be performed on the text pane.
	private void loadEditorActions(final JTextComponent textPane) {
		// Keys are the actions' NAME values, such as DefaultEditorKit.copyAction, which
		// createKeymap uses to find copy and paste.
		actionsByName = new Hashtable();
		final Action[] actionsArray = textPane.getActions();
		for (int i = 0; i < actionsArray.length; i++) {
			final Action a = actionsArray[i];
			actionsByName.put(a.getValue(Action.NAME), a);
		}
	}

	private void insertLink(final String aTitle, final int linkType,
			List listData) {
		// StoryWindow's fields are synced to the story before the dialog opens and again after it
		// closes, whether or not a link was chosen.
		StoryWindow anEditor=StoryWindow.getInstance();
		anEditor.syncFieldsToStory();
		final LinkEditorDialog linkSelector = new LinkEditorDialog(aTitle, listData);
		if (linkSelector.isAccepted()) {
			// The chosen index points into listData, which refreshLinkActions filled from the same
			// story lists that characterAt, chapterAt and the others read, so both must come from
			// one story.
			final int selectedlinkIndex = linkSelector.getSelectedIndex();
			if (selectedlinkIndex >= 0) {
				//we have the link need to insert into view.
				try {
					int end = getSelectionEnd();
					final int start = getSelectionStart();
					// The link goes after any selection without removing it: with start 5 and end
					// 9 it is inserted at 9.
					end = end > start ? end : start;

					if (end >= 0) {
						// Add link
						final Style linkItemId = document.addStyle(
								"Link", null);
						ListItem itemToAdd=null;
						// Type codes match the InsertLinkAction fields, 1 for chapter through 6
						// for note.
						switch (linkType ) {
						case 2 : //character
							itemToAdd=story.characterAt(selectedlinkIndex);
							break;
						case 1 : //chapter
							itemToAdd=story.chapterAt(selectedlinkIndex);
							break;
						case 3 : //event
							itemToAdd=story.eventAt(selectedlinkIndex);
							break;
						case 4 : //location
							itemToAdd=story.locationAt(selectedlinkIndex);
							break;
						case 5 : //idea
							itemToAdd=story.ideaAt(selectedlinkIndex);
							break;
						case 6 : //note
							itemToAdd=story.noteAt(selectedlinkIndex);
							break;
						default :
							new ErrorDialog("Trying to add link to unknown item");
							break;
						}
						StyleConstants.setComponent(linkItemId, new LinkLabel(this, itemToAdd));
						// The single space carries the component style, so the LinkLabel is drawn
						// in its place.
						document.insertString(end, " ", linkItemId);
						textPane.requestFocusInWindow();
					}
				}catch (BadLocationException e) {
					new ErrorDialog("Cannot insert link");
				}
			}
		}
		//sync to story again after the dialog
        anEditor=StoryWindow.getInstance();
		anEditor.syncFieldsToStory();
		linkSelector.dispose();
	}

	//Switch to a tab and select the specified item.
	private void followLink(final ListItem anItem) {
		// selectedItemIndex stays 0 for an unknown type code, so no error dialog appears then;
		// each known type selects the item in the story and shows the tab whose number equals its
		// code.
		int selectedItemIndex=0;
		StoryWindow anEditor=StoryWindow.getInstance();
		anEditor.syncFieldsToStory();
		switch (anItem.typeCode()) {
        case 1: //chapter
            selectedItemIndex=Story.indexOf(story.getChapters(),  anItem);
            if (selectedItemIndex >= 0) {
                story.setSelectedChapter((Chapter2)anItem);
                anEditor = StoryWindow.getInstance();
                anEditor.showTab(1);
            }
            break;
        case 2: //character
            selectedItemIndex=Story.indexOf(story.getCharacters(), anItem);
            if (selectedItemIndex >= 0) {
                story.setSelectedCharacter((Character)anItem);
                anEditor = StoryWindow.getInstance();
                anEditor.showTab(2);
            }
            break;
        case 3: //event
            selectedItemIndex=Story.indexOf(story.getEvents(),  anItem);
            if (selectedItemIndex >= 0) {
                story.setSelectedEvent((Event)anItem);
                anEditor = StoryWindow.getInstance();
                anEditor.showTab(3);
            }
            break;
        case 4: //location
            selectedItemIndex=Story.indexOf(story.getLocations(), anItem);
            if (selectedItemIndex >= 0) {
                story.setSelectedLocation((Location)anItem);
                anEditor = StoryWindow.getInstance();
                anEditor.showTab(4);
            }
            break;
        case 5: //idea
            selectedItemIndex=Story.indexOf(story.getIdeas(), anItem);
            if (selectedItemIndex >= 0) {
                story.setSelectedIdea((Idea)anItem);
                anEditor = StoryWindow.getInstance();
                anEditor.showTab(5);
            }
            break;
        case 6: //note
            selectedItemIndex=Story.indexOf(story.getNotes(), anItem);
            if (selectedItemIndex >= 0) {
                story.setSelectedNote((Note)anItem);
                anEditor = StoryWindow.getInstance();
                anEditor.showTab(6);
            }
            break;
        default:
            break;
        }
		// A negative index from Story.indexOf means the item is no longer in its list.
		if (selectedItemIndex < 0) {
			new ErrorDialog("The selected link is no longer valid" + WriteItUtils.lineSeparator +
					"Perhaps the target has been deleted");
		}
	}

	//Attempt to delete the link but check it first
	private void deleteSelectedLink(){
		// findLinkOffset gives -1 when no label carries lastLinkId; remove then throws and the
		// error dialog is shown.
		final int pos=findLinkOffset();
		try {
			// Length 1 removes just the placeholder character that holds the label.
			document.remove(pos, 1);
		}catch (BadLocationException e) {
			new ErrorDialog("Cannot delete link");
		}
	}

	private int findLinkOffset() {
		// Scans leaves in document order and returns the start offset of the first component leaf
		// whose LinkLabel has a linkId equal to lastLinkId, or -1 when none does.
		final Element rootElement = document.getDefaultRootElement();
		boolean found=false;
		for (int i = 0; i < rootElement.getElementCount(); i++ ) {
			final AbstractDocument.BranchElement p = (AbstractDocument.BranchElement)
					rootElement.getElement(i);
			for (int j = 0; j < p.getElementCount(); j++ ) {
				final Element leaf = p.getElement(j);
				final int start = leaf.getStartOffset();
				final int end = leaf.getEndOffset();
				@SuppressWarnings("unused")
                int length = end - start;
				final AttributeSet as = leaf.getAttributes();
				//component is a picture representing a link.
				if (leaf.getName().equals("component")) {
					final Enumeration e = as.getAttributeNames();
					while (e.hasMoreElements()) {
						final Object o = as.getAttribute(e.nextElement());
						if (o instanceof LinkLabel) {
							final LinkLabel l = (LinkLabel)o;
							if (lastLinkId == l.linkId) {
								found=true;
								break;
							}
						}
						if (found) {break;}
					}
					if (found) {
						//remove item from display
						return leaf.getStartOffset();
					}
				}//end of need to process
				if (found) {break;}
			}
			if (found) {break;}
		}
		return -1;
	}

	private void expandLink(final ListItem anItem, final int choice) {
		// Nothing happens when the label isn't found; otherwise the placeholder is removed first
		// and the new text is inserted at the same offset.
		final int pos=findLinkOffset();
		String expandedText="";
		//Get text to display
		if (pos >= 0) {
			try {
				document.remove(pos, 1);
				// Full expansion uses the item's text, and the summary uses typeName() and
				// getKey() joined by a space; either goes through LinkExpander.stripLinkTags and
				// is then wrapped, so a summary reads like '[Text from link::' + type name + ' ' +
				// key + ']'.
				if (choice == SummaryLinkAction.EXPAND_ALL_TEXT_CONSTANT) {
					//Get text to display
					String textToSubstitute=anItem.getText();
					expandedText=LinkExpander.stripLinkTags(textToSubstitute);
				}else if (choice == SummaryLinkAction.EXPAND_SUMMARY_TEXT_CONSTANT) {
					//Get text to display
					String textToSubstitute=anItem.typeName()+" "+anItem.getKey();
					expandedText=LinkExpander.stripLinkTags(textToSubstitute);
				}
				//substitute
				if (expandedText.length() > 0) {
					// An empty result, or a choice matching neither constant, leaves the link
					// deleted with nothing in its place.
					expandedText="[Text from link::"+expandedText+"]";
					document.insertString(pos, expandedText, null);
				}
			}catch (BadLocationException e) {
				new ErrorDialog("Cannot expand link "+e);
			}
		}
	}

	//Allow package classes to call private methods
	static boolean isPopupEventFor(WNTextPane tp, MouseEvent e){
		return isPopupTrigger(e);
	}

	static JTextPane getTextPane(WNTextPane tp){
		return tp.textPane;
	}

	static long setLastLinkId(WNTextPane tp, long aNumber){
		tp.lastLinkId=aNumber;
		return tp.lastLinkId;
	}

	static JMenuItem getFollowLinkItem(WNTextPane tp){
		return tp.followLinkItem;
	}

	static JPopupMenu getLinkPopup(WNTextPane tp){
		return tp.linkPopup;
	}

	static void refreshLinkActionsOf(WNTextPane tp){
		tp.refreshLinkActions();
	}

	/**
	 * The link actions reach insertLink through this wrapper, passing the list their setLinks
	 * received from refreshLinkActions.
	 */
	static void callInsertLink(WNTextPane anEditor,final String aTitle, final int linkType,
			List listData){
		anEditor.insertLink(aTitle, linkType, listData);
	}

	static void callFollowLink(WNTextPane anEditor,final ListItem anItem){
		anEditor.followLink(anItem);
	}

	static void callExpandLink(WNTextPane anEditor,final ListItem anItem,final int choice){
		anEditor.expandLink(anItem, choice);
	}

	static void callDeleteLink(WNTextPane anEditor,final ActionEvent evt){
		anEditor.deleteSelectedLink();
	}

	static RedoAction getRedoAction(WNTextPane anEditor){
		return anEditor.redoAction;
	}

	static DefaultStyledDocument getStyledDocument(WNTextPane anEditor){
		return anEditor.document;
	}

	static JPopupMenu getEditPopup(WNTextPane anEditor){
		return anEditor.editPopup;
	}

	static Story getStory(WNTextPane anEditor){
		return anEditor.story;
	}

	static JButton getEditButton(WNTextPane anEditor){
		return anEditor.editButton;
	}

	static JButton getLinksButton(WNTextPane anEditor){
		return anEditor.linksButton;
	}

	static JPopupMenu getInsertLinksPopup(WNTextPane anEditor){
		return anEditor.insertLinksPopup;
	}

	static UndoManager getUndoManager(WNTextPane anEditor){
		return anEditor.undoManager;
	}

	static UndoAction getUndoAction(WNTextPane anEditor){
		return anEditor.undoAction;
	}

	static ListItem getSelectedLink(WNTextPane anEditor){
		return anEditor.selectedLink;
	}

	static ListItem setSelectedLink(WNTextPane anEditor, ListItem anItem){
		anEditor.selectedLink=anItem;
		return anEditor.selectedLink;
	}
}

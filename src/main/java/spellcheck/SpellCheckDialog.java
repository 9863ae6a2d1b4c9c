/*
 * Shows one misspelled word with its surrounding text and a list of suggestions, and records what
 * the user chose as a numeric code. setMisspelledWord must be called before setContext, because
 * setContext takes the highlight length from the stored word. fillComponents then builds a fresh
 * suggestion list and an HTML context pane from the stored values. Each button, a window close, or
 * a mouse selection in the list stores a code in result and hides the dialog. The caller then
 * reads getResult and, for a change, getReplacementText.
 */
package spellcheck;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import icons.IconLoader;

import logging.ErrorLog;

import miralio.RankedLabel;
import miralio.PersistentDialog;
import miralio.WriteItUtils;

/**
 * A caller sets the word, context and suggestions, calls fillComponents, shows the dialog, then reads
 * getResult once a button or the window close has hidden it.
 */
public final class SpellCheckDialog
      extends PersistentDialog implements ListSelectionListener {

  private BorderLayout contentLayout = new BorderLayout();
  private JPanel topPanel = new JPanel(true);
  private JPanel bottomPanel = new JPanel(true);
  private JButton exitButton = new JButton();
  private JButton ignoreButton = new JButton();
  private JButton ignoreAllButton = new JButton();
  private JButton addButton = new JButton();
  private JButton changeButton = new JButton();
  private JButton changeAllButton = new JButton();
  private BorderLayout topLayout = new BorderLayout();
  private JPanel suggestionPanel = new JPanel(true);
  private JScrollPane editorScroll = new JScrollPane();
  private JEditorPane contextEditor = new JEditorPane();
  // data values
  private String misspelledWord = "";
  private String context = "";
  /**
   * Offset of the misspelled word within the plain context text, not within the HTML built from
   * it; it places both the highlight and the caret.
   */
  private int contextStart = 0;
  /**
   * Held by reference, so the caller's list is read by fillComponents and getFirstSuggestion and
   * is emptied by dispose; its elements must be RankedLabel objects, since every reader casts
   * them.
   */
  private LinkedList suggestions = new LinkedList();
  // 1= ignore; 2= ignore all; 3= add; 4= change; 5= change all; 6= exit
  private int result = -1;
  private JTextField replacementField = new JTextField();
  private JScrollPane listScroll = new JScrollPane();
  private JLabel replacementLabel = new JLabel();
  private TitledBorder alternativesBorder;
  private Border grayBorder;
  private TitledBorder notInDictBorder;
  private JList suggestionList = new JList();
  private FlowLayout bottomLayout = new FlowLayout();
  private JPanel centerPanel = new JPanel(true);
  private BorderLayout centerLayout = new BorderLayout();
  private JPanel westPanel = new JPanel(true);
  private BorderLayout suggestionLayout = new BorderLayout();
  private FlowLayout westLayout = new FlowLayout();

  /** Class constructor.
   */
  public SpellCheckDialog() {
   super("SPELL_CHECK_DIALOG", 800, 600);
    // Widgets are laid out once here; fillComponents later swaps in a new list and a new editor
    // for each word.
    initComponents();
  }

  /** Set the misspelled word
   */
  public final void setMisspelledWord(String word )
  {
    misspelledWord = word;
  }

  /** Set the context window text box
   *  The misspelled word is highlighted with a yellow background.
   */
  public final void setContext(String contextText, int badWordStartPos)
  {
    context = contextText;
    contextStart = badWordStartPos;
    // The highlight is built only when the whole word fits inside the text; badWordStartPos must
    // also not be negative, or substring throws.
    if ((context != null) &&
      (contextText.length() >= badWordStartPos+misspelledWord.length()))
    { // put some color in the context area
      // Example: text "a teh b", offset 2 and word "teh" give "a ", then "teh" on a yellow
      // background, then " b", each part HTML-escaped.
      context =
        "<HTML><FONT face=COURIER size=4>" +escapeHtml(contextText.substring(0, badWordStartPos))+
        "<FONT bgcolor=#FFFF00  size=4>"+escapeHtml(misspelledWord)+"</FONT>"+
        escapeHtml(contextText.substring(badWordStartPos+misspelledWord.length()))+
        "</FONT></HTML>";
    }
    else
    {
      // Null text or a word running past the end shows an empty pane rather than failing in
      // substring.
      context = "";
    }
  }

  /** Replaces characters that have a meaning in HTML with their entities
   */
  private static String escapeHtml(String s)
  {
    // The ampersand is replaced first so that the ampersands inside the later entities for < and >
    // are not escaped a second time.
    s = WriteItUtils.replaceAllRegex(s, "&", "&amp;");
    s = WriteItUtils.replaceAllRegex(s, "<", "&lt;");
    return WriteItUtils.replaceAllRegex(s, ">", "&gt;");
  }

  /** Called when window closing
   */
  protected final void processWindowEvent(WindowEvent e)
  {
    // The base class handles the event first; a close request is then treated exactly like the
    // Exit button, code 6.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      result = 6;
      setVisible(false);
    }
  }

  /**
   * Fills the components from the current word, context and suggestions.
   */
  public final void fillComponents()
  {
    setMisspelledWord(misspelledWord);
    setSuggestions(suggestions);
    // With an empty or null suggestion list the field starts with the misspelled word itself.
    replacementField.setText(getFirstSuggestion());
    // A new JList is built from an array snapshot, so later changes to the LinkedList are not
    // shown until the next call.
    suggestionList = new JList(suggestions.toArray());
    listScroll.getViewport().add(suggestionList);

    // The html content type makes the FONT markup from setContext render as a highlight instead of
    // showing as raw tags.
    contextEditor = new JEditorPane("text/html", context); // programattically set html
    contextEditor.setEditable(false);
    editorScroll.getViewport().remove(contextEditor);
    editorScroll.getViewport().add(contextEditor);
    try
    {
      // An offset beyond the editor's document makes setCaretPosition throw
      // IllegalArgumentException; it is logged below and the dialog still opens.
      contextEditor.select(contextStart, contextStart);
      contextEditor.setCaretPosition(contextStart);
    }
    catch (IllegalArgumentException e)
    {
      ErrorLog.logError("iContextStart="+contextStart+" text length= "+
          contextEditor.getText().length());
    }
    // Removing before adding keeps the dialog registered at most once, so valueChanged runs once
    // per selection event.
    suggestionList.removeListSelectionListener(this);
    suggestionList.addListSelectionListener(this);
  }

  /** Set the suggested alternative words
   */
  public final void setSuggestions(LinkedList alternativeWords)
  {
    suggestions = alternativeWords;
  }

  /** returns the value stored in the result field, which indicates what
   * the user chose in the dialog
   */
  public final int getResult()
  {
    return result;
  }

  /**
   * Constructing all of the components.
   */
  private void initComponents() {
    // Layout: the context pane goes in the north panel, the six buttons in the south panel aligned
    // right in the order Ignore, Ignore All, Add, Change, Change All, Exit, and the suggestion
    // list in the centre with the replacement label and field to its west.
    alternativesBorder = new TitledBorder(
          BorderFactory.createLineBorder(Color.gray, 1), "Alternatives:");
    grayBorder = BorderFactory.createLineBorder(Color.gray, 1);
    notInDictBorder = new TitledBorder(grayBorder, "Word not in dictionary");
    getContentPane().setLayout(contentLayout);
    bottomPanel.setLayout(bottomLayout);
    exitButton.setMaximumSize(new Dimension(80, 29));
    exitButton.setMinimumSize(new Dimension(80, 29));
    exitButton.setPreferredSize(new Dimension(35, 29));
    exitButton.setToolTipText("Exit");
    exitButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
    exitButton.setMargin(new Insets(0, 0, 0, 0));
    // Exit records result 6 through exit.
    exitButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        exit();
      }
    });
    ignoreButton.setMargin(new Insets(0, 0, 0, 0));
    ignoreButton.setText("Ignore");
    ignoreButton.setToolTipText("Ignore word");
    ignoreButton.setPreferredSize(new Dimension(80, 29));
    ignoreButton.setMinimumSize(new Dimension(80, 29));
    ignoreButton.setMaximumSize(new Dimension(80, 29));
    ignoreButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        ignore();
      }
    });
    bottomPanel.setMinimumSize(new Dimension(96, 40));
    bottomPanel.setPreferredSize(new Dimension(96, 40));
    ignoreAllButton.setMaximumSize(new Dimension(80, 29));
    ignoreAllButton.setMinimumSize(new Dimension(80, 29));
    ignoreAllButton.setPreferredSize(new Dimension(80, 29));
    ignoreAllButton.setToolTipText("Ignore all instances of this word");
    ignoreAllButton.setText("Ignore All");
    ignoreAllButton.setMargin(new Insets(0, 0, 0, 0));
    ignoreAllButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        ignoreAll();
      }
    });
    addButton.setMargin(new Insets(0, 0, 0, 0));
    addButton.setText("Add");
    addButton.setToolTipText("Add word to dictionary");
    addButton.setPreferredSize(new Dimension(80, 29));
    addButton.setMinimumSize(new Dimension(80, 29));
    addButton.setMaximumSize(new Dimension(80, 29));
    addButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        addWord();
      }
    });
    changeButton.setToolTipText("Change this word");
    changeButton.setPreferredSize(new Dimension(80, 29));
    changeButton.setMinimumSize(new Dimension(80, 29));
    changeButton.setMaximumSize(new Dimension(80, 29));
    changeButton.setMargin(new Insets(0, 0, 0, 0));
    changeButton.setText("Change");
    changeButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        change();
      }
    });

    changeAllButton.setMaximumSize(new Dimension(80, 29));
    changeAllButton.setMinimumSize(new Dimension(80, 29));
    changeAllButton.setPreferredSize(new Dimension(80, 29));
    changeAllButton.setToolTipText("Change all instances of word");
    changeAllButton.setText("Change All");
    changeAllButton.addActionListener(new java.awt.event.ActionListener() {
      public final void actionPerformed(ActionEvent e)
      {
        changeAll();
      }
    });
    changeAllButton.setMargin(new Insets(0, 0, 0, 0));
    topPanel.setLayout(topLayout);
    suggestionPanel.setMinimumSize(new Dimension(10, 90));
    suggestionPanel.setPreferredSize(new Dimension(10, 120));
    suggestionPanel.setLayout(suggestionLayout);
    contextEditor.setBorder(null);
    contextEditor.setMinimumSize(new Dimension(445, 80));
    contextEditor.setPreferredSize(new Dimension(445, 80));
    contextEditor.setEditable(false);
    contextEditor.setMargin(new Insets(5, 5, 5, 5));
    setTitle("Checking Spelling...");
    replacementField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 27));
    replacementField.setMinimumSize(new Dimension(4, 27));
    replacementField.setOpaque(true);
    replacementField.setPreferredSize(new Dimension(150, 27));
    replacementField.setToolTipText("Type new word here to replace selected word");
    editorScroll.setBorder(notInDictBorder);
    editorScroll.setMinimumSize(new Dimension(31, 80));
    editorScroll.setPreferredSize(new Dimension(455, 90));
    listScroll.setBorder(alternativesBorder);
    listScroll.setPreferredSize(new Dimension(266, 100));
    replacementLabel.setHorizontalAlignment(SwingConstants.LEADING);
    replacementLabel.setText("Replacement word");
    bottomLayout.setAlignment(FlowLayout.RIGHT);
    bottomLayout.setHgap(2);
    centerPanel.setLayout(centerLayout);
    centerPanel.setPreferredSize(new Dimension(472, 100));
    centerLayout.setHgap(10);
    centerLayout.setVgap(10);
    westPanel.setLayout(westLayout);
    westLayout.setAlignment(FlowLayout.LEFT);
    getContentPane().add(topPanel, BorderLayout.NORTH);
    getContentPane().add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(ignoreButton, null);
    bottomPanel.add(ignoreAllButton, null);
    bottomPanel.add(addButton, null);
    bottomPanel.add(changeButton, null);
    bottomPanel.add(changeAllButton, null);
    bottomPanel.add(exitButton, null);
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    topPanel.add(suggestionPanel, BorderLayout.CENTER);
    suggestionPanel.add(editorScroll, BorderLayout.CENTER);
    editorScroll.getViewport().add(contextEditor, null);
    listScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
    centerPanel.add(listScroll, BorderLayout.CENTER);
    centerPanel.add(westPanel, BorderLayout.WEST);
    westPanel.add(replacementLabel, null);
    westPanel.add(replacementField, null);
    listScroll.getViewport().add(suggestionList, null);
  }

  /**  Closes the dialog with the exit result
   */
  public final void exit()
  {
    result = 6; // exit
    setVisible(false);
  }
  /** Ignore user's current selection
   */
  final void ignore()
  {
  result = 1; // ignore
    setVisible(false);
  }
  /** Ignore user's current selection and all it's future minions
   */
  final void ignoreAll()
  {
    result = 2; // ignore all
    setVisible(false);
  }
  /** Add to dictionary
   */
  final void addWord()
  {
    result = 3; // add
    setVisible(false);
  }
  /** Fix user's current selection
   */
  final void change()
  {
    result = 4; // change
    setVisible(false);
  }
  /** Fix user's current selection and all it's future minions
   */
  final void changeAll()
  {
      result = 5; // change all
      setVisible(false);
  }

  /**
   * Check if string is blank
   */
  static boolean isBlank(String s)
  {
    // An empty string counts as blank because the loop never runs; a null string would throw.
    for (int i = 0; i < s.length(); i++)
    {
      if (!Character.isWhitespace(s.charAt(i)))
        return false;
    }
    return true;
  }

  /**
   * Checks the first two characters for a number: the first may be a
   * positive or negative sign, otherwise both must be digits or '.'.
   * Later characters are not checked.
   */
  static boolean isNumeric(String s)
  {
    // Only the first two characters are tested: "-5" and "12abc" return true, "a1" and "+x" return
    // false, and "" and "-" return true because nothing fails the test.
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (i)
      {
        case 0:
          // A leading sign skips the digit test for position 0 only; position 1 is still checked.
          if (c == '-' || c == '+') continue;
          break;
        case 1:
          break;
        default:
          // Positions from 2 onward skip the digit test altogether.
          continue;
      }
      if (!Character.isDigit(c) && c != '.')
        return false;
    }
    return true;
  }

  /* Called when a different item is selected
   */
  public final void valueChanged(ListSelectionEvent e)
  {
    // The field is reset to the first suggestion first, so if the selection has been cleared the
    // field still shows a sensible default.
    updateReplacement();
    // A ClassCastException follows if the list holds anything but RankedLabel objects.
    RankedLabel newSelection = (RankedLabel)suggestionList.getSelectedValue();
    if (newSelection == null)
      return;
    replacementField.setText(newSelection.getLabel());
    // Adjusting events arrive while a mouse press or drag is changing the selection, so clicking a
    // suggestion acts as Change at once; moving with the keyboard only updates the field.
    if (e.getValueIsAdjusting())
    {
      result = 4; // change
      setVisible(false);
    }
  }

  /**  Get the slightly-user-adjusted replacement
   */

  final String getReplacementText()
  {
    // Text typed in the field wins; an empty field falls back to the selected suggestion, and with
    // neither the result is the empty string.
    String s = replacementField.getText();
    if (s.length() <= 0)
    {
      RankedLabel l = (RankedLabel)suggestionList.getSelectedValue();
      if (l != null)
        s = l.getLabel();
    }
    return s;
  }

  // reset the replacement field to the first suggestion

  private void updateReplacement()
  {
    replacementField.setText(getFirstSuggestion());
  }

  /**
   * Return the first suggestion, or the misspelled word if there is none
   */
  private String getFirstSuggestion()
  {
    RankedLabel l;
    // This local shadows the result field, so looking up a suggestion never alters the recorded
    // choice.
    String result = misspelledWord;
    if (suggestions != null && suggestions.size() > 0)
    {
      l = (RankedLabel)suggestions.getFirst();
      if (l != null)
      {
        // A first element that is null leaves the misspelled word as the result; a real label is
        // trimmed before use.
        result = l.getLabel().trim();
      }
    }
    else
    {
      result = misspelledWord;
    }
    return result;
  }

  /**
   * Unravel stuff and make it available for garbage collection
   */
  public final void dispose()
  {
    // After this the dialog cannot be loaded again, since fillComponents needs suggestions.
    WriteItUtils.removeAllSelectionListeners(suggestionList);
    // Each button's listeners are removed before the reference is dropped, so no listener still
    // holds the dialog.
    WriteItUtils.removeAllActionListeners(exitButton);
    exitButton = null;
    WriteItUtils.removeAllActionListeners(ignoreButton);
    ignoreButton = null;
    WriteItUtils.removeAllActionListeners(ignoreAllButton);
    ignoreAllButton = null;
    WriteItUtils.removeAllActionListeners(addButton);
    addButton = null;
    WriteItUtils.removeAllActionListeners(changeButton);
    changeButton = null;
    WriteItUtils.removeAllActionListeners(changeAllButton);
    changeAllButton = null;
    if (suggestions != null)
    {
      // This empties the very list passed to setSuggestions, not a copy, so the caller must not
      // rely on it afterwards.
      suggestions.clear();
      suggestions = null;
    }
    contextEditor = null;

    // The base class is disposed last, after this class has released its own references.
    super.dispose();
  }
}

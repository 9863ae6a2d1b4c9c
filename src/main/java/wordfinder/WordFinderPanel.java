package wordfinder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import miralio.WriteItUtils;

/**
 * A UI to manage the lookup of synonyms and thesaurus entries for the
 * currently selected word.
 *
 */
public final class WordFinderPanel extends FormPanel
{
    private static ButtonDialog dialog = null;
    private static WordFinder wordFinder = WordFinder.getInstance();
    private static DefinitionPane definitionPane = new DefinitionPane();
    private static SearchField input = new SearchField();
    private static MenuBuilder menuBuilder = new MenuBuilder();
    private String oldWord = "";
    private static ComponentSlot oldWordField = null;
    private static ComponentSlot newWordField = null;
    private static boolean replacementRequested = false;
    private static JButton replaceButton = null;
    private static JButton lookupButton = null;

    /**
     * Lookup words of various types from the database.
     *
     * @param initialValue the word selected in the document
     */
    public WordFinderPanel(String initialValue)
    {
	// Reset on every opening, so isReplaceRequested() reports only a Replace click made in this
	// session.
	replacementRequested = false;
	oldWord = initialValue;

	// Only the first instance builds the widgets and is placed in the dialog. Later instances
	// reuse the shared static dialog, field and buttons.
	if (dialog == null)
	{
	    buildUi();
	}

	setOldWord(oldWord);

	if (dialog != null)
	{
	    dialog.setVisible(true);
	}
    }

    /**
     * Did the user click to replace the selected word with the replacement
     * word?
     *
     * @return true if caller should replace a String with the current search
     * result
     */
    public static boolean isReplaceRequested()
    {
	// Returns true only after the Replace button was pressed since the last construction.
	return replacementRequested;
    }

    /**
     * @return the text of the search field
     */
    public static String getSearchText()
    {
	return input.getText();
    }

    private void buildUi()
    {
	wordFinder.addListener(definitionPane);
	wordFinder.addListener(input);
	wordFinder.addListener(menuBuilder);

	setBorder(null);

	if (dialog == null)
	{
	    // The title is the default folder followed by two spaces and "WordFinder".
	    String title = WriteItUtils.defaultFolder + " " + " WordFinder";
	    // No Ok or Cancel buttons. The dialog is closed by Replace or by the window frame.
	    dialog = new ButtonDialog("WORDFINDER_DIALOG", 600, 300, title, "WordFinder", false, false);
	}

	dialog.setContentPane(this);
	JLabel label = new JLabel("Old word='" + oldWord + "'");
	label.setForeground(Color.BLUE);
	oldWordField = new ComponentSlot(label, "", 5);
	newWordField = new ComponentSlot(input, "New word", 30);
	// Enter runs the same lookup as the Lookup button. It uses keyReleased, so the field already
	// holds the typed text.
	newWordField.getComponent().addKeyListener(new KeyListener()
	{
	    public final void keyReleased(KeyEvent e)
	    {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
		    WordFinderPanel.triggerLookup(WordFinderPanel.this);
		}
	    }

	    public final void keyPressed(KeyEvent e)
	    {
	    }

	    public final void keyTyped(KeyEvent e)
	    {
	    }
	});

	replaceButton = new JButton("Replace Old with New");
	replaceButton.setMargin(new Insets(0, 0, 0, 0));
	replaceButton.setMaximumSize(new Dimension(130, 20));
	replaceButton.setMinimumSize(new Dimension(130, 20));
	replaceButton.setPreferredSize(new Dimension(130, 20));

	replaceButton.setToolTipText("Replace the word selected in the original text with the newly selected word");
	replaceButton.addActionListener(new java.awt.event.ActionListener()
	{
	    public final void actionPerformed(ActionEvent e)
	    {
		setReplaceRequested(true);
		// Sets the flag before hiding the dialog, so a caller waiting on the dialog sees the
		// request.
		WordFinderPanel.getDialog().setVisible(false);
	    }
	});

	lookupButton = new JButton("Lookup word");
	lookupButton.setMargin(new Insets(0, 0, 0, 0));
	lookupButton.setMaximumSize(new Dimension(100, 20));
	lookupButton.setMinimumSize(new Dimension(100, 20));
	lookupButton.setPreferredSize(new Dimension(100, 20));
	lookupButton.setToolTipText("Lookup the selected word");
	lookupButton.addActionListener(new java.awt.event.ActionListener()
	{
	    public final void actionPerformed(ActionEvent e)
	    {
		WordFinderPanel.triggerLookup(WordFinderPanel.this);
	    }
	});

	ComponentSlot lookupColumn = new ComponentSlot(lookupButton, "", 2);
	ComponentSlot replaceColumn = new ComponentSlot(replaceButton, "", 2);
	// Top row, left to right: lookup button (2 units), new word field (30), old word label (5),
	// replace button (2).
	addRow(new ComponentSlot[] {lookupColumn, newWordField, oldWordField, replaceColumn});

	JPanel contentPanel = new JPanel(new BorderLayout());
	JScrollPane scrollPane;
	scrollPane = new JScrollPane(definitionPane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	scrollPane.setMinimumSize(new Dimension(50, 50));
	scrollPane.setPreferredSize(new Dimension(500, 300));
	contentPanel.add(scrollPane, BorderLayout.CENTER);
	// Width 100 with span 1 makes the result pane fill a second row below the controls.
	ComponentSlot cslot = new ComponentSlot(contentPanel, "", 100, 1);
	addRow(new ComponentSlot[] {cslot});
	dialog.setJMenuBar(menuBuilder.getMenuBar());
    }

    private void setOldWord(String word)
    {
	JLabel label = (JLabel) (oldWordField.getComponent());
	label.setText("Old word='" + word + "'");
	searchWord(word);
	// With a null or empty word there is nothing to replace, so the label and the Replace button
	// are hidden. The search still runs.
	boolean enabled = (word != null) && (word.length() != 0);
	label.setVisible(enabled);
	replaceButton.setVisible(enabled);
    }

    private void searchWord(String newWord)
    {
	input.setText(newWord);
	searchSelected();
    }

    private void searchSelected()
    {
	String newWord = null;

	// Text selected in the result pane takes priority over the search field text.
	if (definitionPane.getSelectedText() != null)
	{
	    newWord = definitionPane.getSelectedText();
	}
	else
	{
	    newWord = input.getText();
	}

	search(newWord, -1);
    }

    private void search(String word, int wordType)
    {
	// The search runs on the calling thread, so the wait cursor covers its whole duration.
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	updateUI();
	// -1 is the same value the other free-text lookups pass in place of a part-of-speech code.
	wordFinder.lookUp(word, new String[] {"ALL"}, wordType);
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	updateUI();
    }

    /**
     * Search for a word.
     *
     * @param panel the panel whose selection is searched
     */
    static void triggerLookup(WordFinderPanel panel)
    {
	panel.searchSelected();
    }

    /**
     * Did the user click to replace the selected word with the replacement
     * word?
     *
     * @param requested whether a replacement was requested
     * @return the new value
     */
    static boolean setReplaceRequested(boolean requested)
    {
	replacementRequested = requested;
	return replacementRequested;
    }

    static ButtonDialog getDialog()
    {
	return dialog;
    }
}

/*
 * Finds successive occurrences of a typed term in one JTextPane and selects each one in turn. The
 * editable combo supplies the term and two checkboxes choose case and whole-word matching. Find
 * Next runs findNext, which searches the document text from searchOffset onward with a regex that
 * findIndex builds, selects the hit and moves searchOffset past it. searchOffset is the only
 * search state: it grows with each hit, becomes -1 when nothing is left, and goes back to 0
 * whenever a checkbox or the combo fires. Each search writes the checkbox states to
 * PersistentSettings and the term to RecentList.
 */
package search;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

import miralio.MessageDialog;
import miralio.PersistentDialog;
import miralio.PersistentSettings;
import miralio.RecentList;

public final class FindOptionsDialog extends PersistentDialog {

    private BorderLayout borderLayout = new BorderLayout();

    private JPanel centerPanel = new JPanel(true);

    private JPanel optionsPanel = new JPanel(true);

    private FlowLayout flowLayout = new FlowLayout();

    private JButton exitButton = new JButton();

    private JButton findNextButton = new JButton();

    private JCheckBox matchCaseBox = new JCheckBox();

    private JCheckBox wholeWordsBox = new JCheckBox();

    private GridBagLayout gridBagLayout = new GridBagLayout();

    private JLabel findLabel = new JLabel();

    private JLabel replaceLabel = new JLabel();

    /**
     * The combo below copies these entries once, when the field is initialised, so terms that
     * findNext adds later are not put into this combo's list.
     */
    private RecentList searchHistory = new RecentList("FIND_AND_REPLACE_FIND", 9);

    private JComboBox searchCombo = new JComboBox<Object>(searchHistory.getEntries().toArray());

    /**
     * Holds the pane passed to the constructor; findNext does nothing when it is null.
     */
    private JTextPane target = null;

    /**
     * Start of the text still to search: 0 searches from the top, a positive value lies just past
     * the last match, and -1 means the last search found nothing more, which findNext keeps
     * reporting until a reset method sets it back to 0.
     */
    private int searchOffset = 0;

    public FindOptionsDialog(final JTextPane target) {
        super("FIND_OPTIONS", 350, 120);
        this.target = target;
        this.buildUi();
        this.setTitle("Find in this Section");
    }

    /**
     * Returns whatever the editable combo holds, typed or picked; it may be null when nothing is
     * selected, and findNext treats that like an empty term.
     */
    private String getSearchTerm() {
        return (String) this.searchCombo.getSelectedItem();
    }

    /**
     * Puts the term row in the center grid and lays out the checkboxes, Find Next and the exit
     * button right-aligned in the south panel. It restores the saved checkbox states under the
     * same keys that findNext writes.
     */
    private void buildUi() {
        this.getContentPane().setLayout(borderLayout);
        this.optionsPanel.setLayout(flowLayout);
        this.flowLayout.setAlignment(FlowLayout.RIGHT);
        this.exitButton.setMaximumSize(new Dimension(34, 32));
        this.exitButton.setMinimumSize(new Dimension(34, 32));
        this.exitButton.setPreferredSize(new Dimension(34, 32));
        this.exitButton.setIcon(IconLoader.load("Exit24.gif"));
        this.exitButton.setMargin(new Insets(2, 2, 2, 2));
        this.exitButton.setText("");
        this.exitButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent actionEvent) {
                onExit(FindOptionsDialog.this);
            }
        });
        this.findNextButton.setPreferredSize(new Dimension(68, 32));
        this.findNextButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent actionEvent) {
                onFindNext(FindOptionsDialog.this);
            }
        });
        this.findNextButton.setMargin(new Insets(2, 2, 2, 2));
        this.findNextButton.setText("Find Next");
        this.matchCaseBox.setActionCommand("iCheckBox1");
        this.matchCaseBox.setHorizontalTextPosition(SwingConstants.LEADING);
        this.matchCaseBox.setText("Match case");
        // Changing either checkbox or the term restarts the search from the top, since the old
        // offset belongs to a different search; resetSearchOffset only resets searchOffset to 0.
        this.matchCaseBox.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent actionEvent) {
                resetSearchOffset();
            }
        });
        this.matchCaseBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_CASE", false));
        this.wholeWordsBox.setText("Match whole words");
        this.wholeWordsBox.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent actionEvent) {
                restartSearch();
            }
        });
        this.wholeWordsBox.setActionCommand("iCheckBox1");
        this.wholeWordsBox.setHorizontalTextPosition(SwingConstants.LEADING);
        this.wholeWordsBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_WHOLE_WORD", false));
        this.centerPanel.setPreferredSize(new Dimension(10, 70));
        this.centerPanel.setRequestFocusEnabled(true);
        this.centerPanel.setLayout(gridBagLayout);
        this.findLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        this.findLabel.setText("Find what");
        this.findLabel.setVerticalAlignment(SwingConstants.TOP);
        this.findLabel.setVerticalTextPosition(SwingConstants.TOP);
        this.replaceLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        this.replaceLabel.setText("Replace with");
        this.searchCombo.setEditable(true);
        // Fires when a typed term is committed or an entry is picked from the list, so a new term
        // is searched from the top of the document.
        this.searchCombo.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent actionEvent) {
                resetToStart();
            }
        });
        this.optionsPanel.add(this.wholeWordsBox, null);
        this.optionsPanel.add(this.matchCaseBox, null);
        this.optionsPanel.add(this.findNextButton);
        this.getContentPane().add(centerPanel, BorderLayout.CENTER);
        this.getContentPane().add(optionsPanel, BorderLayout.SOUTH);
        this.optionsPanel.add(this.exitButton);
        this.centerPanel.add(this.findLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.centerPanel.add(this.searchCombo, new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 10), 0, 0));
    }

    /**
     * Disposes the dialog and hides it; here only the exit button closes it.
     */
    private void closeWindow() {
        super.dispose();
        this.dispose();
        this.setVisible(false);
    }

    // Returns the start of the first match in the region, or -1.
    private static int findIndex(final String searchRegion, final String searchTerm, final boolean caseSensitive, final boolean matchWholeWord) {
        // Group 2 always holds the quoted term: the whole-word form wraps it in \b groups and the
        // other form in empty groups, so m.start(2) gives the term's start in both cases.
        // Pattern.quote makes characters such as '.' or '*' match literally. Example: region "the
        // cat" with term "cat" and whole word on gives 4, while term "at" gives -1, because 'c'
        // and 'a' are both word characters and no \b falls between them.
        int matchStart = -1;
        String rePattern;
        if (matchWholeWord) {
            rePattern = "(\\b)(" + Pattern.quote(searchTerm) + ")(\\b)";
        } else {
            rePattern = "()(" + Pattern.quote(searchTerm) + ")()";
        }
        Pattern p;
        Matcher m;
        // Compiled on every call, so the current term and checkbox states always apply. With match
        // case off, the pattern is CASE_INSENSITIVE with UNICODE_CASE, so a term in any case
        // still matches.
        if ((m = (p = Pattern.compile(rePattern, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)).matcher(searchRegion)).find()) {
            matchStart = m.start(2);
        }
        return matchStart;
    }

    /**
     * Handles one Find Next click. Example with text "a cat sat", term "at" and offset 0:
     * findIndex returns 3, so 3..5 is selected and the offset becomes 5. The next click searches "
     * sat", gets 2, selects 7..9 and sets the offset to 9. The third click gets -1 and reports
     * that no matches are left.
     */
    private void findNext() {
        final String term = this.getSearchTerm();
        // The checkbox states are saved on every click, even when the term is empty.
        PersistentSettings.putBoolean("FIND_AND_REPLACE_CASE", this.matchCaseBox.isSelected());
        PersistentSettings.putBoolean("FIND_AND_REPLACE_WHOLE_WORD", this.wholeWordsBox.isSelected());
        if (term == null || term.equals("")) {
            new MessageDialog("Need to specify word to replace");
        } else {
            this.searchHistory.addEntry(term);
            if (this.target != null && this.searchOffset >= 0) {
                try {
                    int remainingLength;
                    int matchLength;
                    if (this.target instanceof JTextPane) {
                        final StyledDocument document = this.target.getStyledDocument();
                        // Clamped because the text may have been shortened since the last hit; an
                        // offset past the end would make getText throw BadLocationException.
                        this.searchOffset = Math.min(this.searchOffset, document.getLength());
                        remainingLength = document.getLength() - this.searchOffset;
                        int lookAhead;
                        // Only the text from searchOffset on is searched, so lookAhead is relative
                        // to it and searchOffset + lookAhead is the position in the document.
                        if ((lookAhead = findIndex(document.getText(this.searchOffset, remainingLength), term, this.matchCaseBox.isSelected(), this.wholeWordsBox.isSelected())) >= 0) {
                            matchLength = term.length();
                            // Clearing the selection and caret first drops the previous highlight
                            // before the caret moves to the match and selects it.
                            this.target.select(0, 0);
                            this.target.setCaretPosition(0);
                            this.target.setCaretPosition(this.searchOffset + lookAhead);
                            this.target.select(this.searchOffset + lookAhead, this.searchOffset + lookAhead + matchLength);
                            // Moves past the whole match so that the next search cannot find the
                            // same text again.
                            this.searchOffset += lookAhead + matchLength;
                            this.target.requestFocusInWindow();
                        } else {
                            this.searchOffset = -1;
                        }
                    } else {
                        final Document plain = this.target.getDocument();
                        this.searchOffset = Math.min(this.searchOffset, plain.getLength());
                        remainingLength = plain.getLength() - this.searchOffset;
                        int lookAhead;
                        if ((lookAhead = findIndex(plain.getText(this.searchOffset, remainingLength), term, this.matchCaseBox.isSelected(), this.wholeWordsBox.isSelected())) >= 0) {
                            matchLength = term.length();
                            this.target.select(0, 0);
                            this.target.setCaretPosition(0);
                            this.target.setCaretPosition(this.searchOffset + lookAhead);
                            this.target.select(this.searchOffset + lookAhead, this.searchOffset + lookAhead + matchLength);
                            this.searchOffset += lookAhead + matchLength;
                            this.target.requestFocusInWindow();
                        } else {
                            this.searchOffset = -1;
                        }
                    }
                } catch (BadLocationException badLocationException) {
                    new MessageDialog("Bad location while looking for match " + badLocationException, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // Checked after every click, so once the search is exhausted each further click repeats
        // this message until a reset sets the offset back to 0.
        if (this.searchOffset < 0) {
            new MessageDialog("No more matches");
        }
    }

    /**
     * All three reset methods set searchOffset to 0. The whole-word box calls this one, the
     * match-case box calls resetSearchOffset and the combo calls resetToStart.
     */
    final void restartSearch() {
        this.searchOffset = 0;
    }

    final void resetSearchOffset() {
        this.searchOffset = 0;
    }

    final void resetToStart() {
        this.searchOffset = 0;
    }

    /**
     * Static forwarders that the anonymous button listeners call.
     */
    static void onExit(final FindOptionsDialog dialog) {
        dialog.closeWindow();
    }

    static void onFindNext(final FindOptionsDialog dialog) {
        dialog.findNext();
    }
}

/*
 * Finds and replaces a fixed word in a JTextComponent; callers set up the word, replacement and
 * flags through the setters rather than typing them into the dialog. Changing the word or a flag
 * clears the cached Pattern, so findIndex rebuilds it from the current settings. findNext selects
 * the next match and leaves searchOffset just past it. replaceCurrent swaps that match for the
 * replacement and shifts the offset by the length difference. replaceAll and
 * configureAndReplaceAll loop over these two calls until searchOffset becomes -1.
 */
package search;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;

import miralio.MessageDialog;
import miralio.PersistentDialog;

public final class FindReplaceDialog extends PersistentDialog {

    private JButton findNextButton = new JButton();

    private JButton replaceButton = new JButton();

    private JButton replaceAllButton = new JButton();

    private JPanel buttonPanel = new JPanel(true);

    private BorderLayout borderLayout = new BorderLayout();

    private FlowLayout flowLayout = new FlowLayout();

    private JButton exitButton = new JButton();

    /**
     * Any text component; findNext and replaceCurrent take the styled-document path only when it
     * is a JTextPane.
     */
    private JTextComponent target;

    private String searchWord = "";

    private String replacement = "";

    private boolean matchCase = false;

    private boolean wholeWord = false;

    /**
     * Decides which buttons are added and which title is used; the public constructor that builds
     * a layout always passes true.
     */
    private boolean replaceMode = true;

    /**
     * Cached compiled search; null means findIndex must build it again from the current word and
     * flags.
     */
    private Pattern pattern = null;

    /**
     * Lies just past the last match found; it is 0 before any search and -1 once findNext finds
     * nothing more, and replaceCurrent and both loops test for that -1.
     */
    private int searchOffset = 0;

    /**
     * Builds no layout and leaves target null, so findNext and replaceCurrent do nothing until
     * setTarget is called.
     */
    public FindReplaceDialog() {
    }

    public FindReplaceDialog(final JTextComponent target) {
        this(target, true);
    }

    private FindReplaceDialog(final JTextComponent target, final boolean replaceMode) {
        super(replaceMode ? "REPLACE_WORD_DIALOG" : "FIND_WORD_DIALOG", 300, 80);
        this.replaceMode = replaceMode;
        this.target = target;
        this.buildLayout();
    }

    public final void setTarget(final JTextComponent target) {
        this.target = target;
    }

    /**
     * A separate overload for JTextPane that stores the pane just as the JTextComponent overload
     * does.
     */
    public final void setTarget(final JTextPane target) {
        this.target = target;
    }

    /**
     * A null word leaves the search unchanged and closes the dialog with a message.
     */
    public final void setSearchWord(final String searchWord) {
        if (searchWord != null) {
            this.searchWord = searchWord;
            this.pattern = null;
            this.updateTitle();
        } else {
            this.showMessageAndClose("Cannot replace invalid word");
        }
    }

    public final void setMatchCase(final boolean matchCase) {
        this.matchCase = matchCase;
        this.pattern = null;
    }

    public final void setWholeWord(final boolean wholeWord) {
        this.wholeWord = wholeWord;
        this.pattern = null;
    }

    /**
     * While the search word is empty, both showing and hiding are ignored, so the
     * setVisible(false) in showMessageAndClose has no effect then; the dispose calls there still
     * run.
     */
    public final void setVisible(final boolean visible) {
        if (this.searchWord != null && !"".equals(this.searchWord)) {
            super.setVisible(visible);
        }
    }

    /**
     * Also restarts from the top and selects the first match at once, so a match is highlighted as
     * soon as the replacement is set. With no match, the offset ends at -1.
     */
    public final void setReplacement(final String nextReplacement) {
        this.replacement = nextReplacement != null ? nextReplacement : "";
        this.updateTitle();
        this.searchOffset = 0;
        this.findNext();
    }

    private void updateTitle() {
        this.setTitle(this.replaceMode ? "Replacing '" + this.searchWord + "' with '" + this.replacement + "'" : "Finding '" + this.searchWord + "'");
    }

    private void buildLayout() {
        this.findNextButton.setMaximumSize(new Dimension(62, 26));
        this.findNextButton.setPreferredSize(new Dimension(62, 34));
        this.findNextButton.setMargin(new Insets(2, 2, 2, 2));
        this.findNextButton.setText("Find Next");
        this.findNextButton.addActionListener(new ActionListener() {

            // Once findNext has set the offset to -1, Find Next closes the dialog with a message.
            public void actionPerformed(final ActionEvent actionEvent) {
                findNext();
                if (offsetOf(FindReplaceDialog.this) < 0) {
                    showMessageAndClose("No more matches");
                }
            }
        });
        this.getContentPane().setLayout(this.borderLayout);
        this.replaceButton.setText("Replace");
        this.replaceButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent actionEvent) {
                // Replaces the selected match, then moves on to the next one; when no match is
                // left, the dialog closes.
                replaceCurrent();
                findNext();
                if (offsetOf(FindReplaceDialog.this) < 0) {
                    showMessageAndClose("Finished replacement");
                }
            }
        });
        this.replaceButton.setPreferredSize(new Dimension(56, 34));
        this.replaceButton.setMargin(new Insets(2, 2, 2, 2));
        this.replaceAllButton.setPreferredSize(new Dimension(97, 34));
        this.replaceAllButton.setText("Replace All");
        this.replaceAllButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent actionEvent) {
                // Replace All closes the dialog with a message after the loop, whether or not
                // anything was replaced.
                replaceAll();
                showMessageAndClose("Replace all finished");
            }
        });
        this.buttonPanel.setLayout(this.flowLayout);
        this.flowLayout.setAlignment(FlowLayout.RIGHT);
        this.exitButton.setIcon(IconLoader.load("Exit24.gif"));
        this.exitButton.setMargin(new Insets(2, 2, 2, 2));
        this.exitButton.setSelected(false);
        this.exitButton.setText("");
        this.exitButton.addActionListener(new ActionListener() {

            // closeDialog closes the dialog without a message.
            public void actionPerformed(final ActionEvent actionEvent) {
                closeDialog();
            }
        });
        this.getContentPane().add(this.buttonPanel, BorderLayout.CENTER);
        this.buttonPanel.add(this.findNextButton);
        if (this.replaceMode) {
            this.buttonPanel.add(this.replaceButton);
            this.buttonPanel.add(this.replaceAllButton);
        }
        this.buttonPanel.add(this.exitButton);
    }

    public final void closeDialog() {
        this.showMessageAndClose("");
    }

    public final void showMessageAndClose(final String message) {
        // A null or empty message closes silently, which closeDialog relies on.
        if (message != null && message.length() > 0) {
            new MessageDialog(message);
        }
        super.dispose();
        this.dispose();
        this.setVisible(false);
    }

    // Selects the next match after the current offset; sets the offset to -1 when none is left.
    final void findNext() {
        if (this.target != null && this.searchOffset >= 0) {
            try {
                int remainingLength;
                int matchLength;
                if (this.target instanceof JTextPane) {
                    final StyledDocument document = ((JTextPane) this.target).getStyledDocument();
                    remainingLength = document.getLength() - this.searchOffset;
                    int lookAhead;
                    // Only the text from searchOffset on is searched, so lookAhead is relative to
                    // it and searchOffset + lookAhead is the position in the document.
                    if ((lookAhead = findIndex(document.getText(this.searchOffset, remainingLength), this.searchWord, this.matchCase, this.wholeWord)) < 0) {
                        this.searchOffset = -1;
                        return;
                    }
                    matchLength = this.searchWord.length();
                    // Clearing the selection and caret first drops the previous highlight before
                    // the match is selected.
                    this.target.select(0, 0);
                    this.target.setCaretPosition(0);
                    this.target.setCaretPosition(this.searchOffset + lookAhead);
                    this.target.select(this.searchOffset + lookAhead, this.searchOffset + lookAhead + matchLength);
                    // Moves past the match, so that a following replaceCurrent can find its start
                    // as searchOffset minus the word's length.
                    this.searchOffset += lookAhead + matchLength;
                    this.target.requestFocusInWindow();
                } else {
                    final Document plain = this.target.getDocument();
                    remainingLength = plain.getLength() - this.searchOffset;
                    int lookAhead;
                    if ((lookAhead = findIndex(plain.getText(this.searchOffset, remainingLength), this.searchWord, this.matchCase, this.wholeWord)) >= 0) {
                        matchLength = this.searchWord.length();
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

    // Returns the start of the first match in the region, or -1; the pattern is reused until the search settings change.
    private int findIndex(final String searchRegion, final String searchTerm, final boolean caseSensitive, final boolean matchWholeWord) {
        // The cache is built from the arguments, but callers pass the fields whose setters null
        // the cache, so the cached pattern stays in step with those fields.
        int matchStart = -1;
        if (pattern == null) {
            String regex;
            if (matchWholeWord) {
                regex = "(\\b)(" + Pattern.quote(searchTerm) + ")(\\b)";
            } else {
                regex = "()(" + Pattern.quote(searchTerm) + ")()";
            }
            pattern = Pattern.compile(regex, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
        Matcher matcher;
        if ((matcher = pattern.matcher(searchRegion)).find()) {
            // Group 2 is the quoted term in both regex forms, because the empty or \b groups keep
            // the numbering the same.
            matchStart = matcher.start(2);
        }
        return matchStart;
    }

    /**
     * Expects searchOffset to sit just past a match that findNext left, so searchOffset -
     * searchLength is the start of the match. Example: "cat" found at 4..7 leaves the offset at 7.
     * Replacing it with "lion" removes 4..7 and inserts at 4, and an adjustment of +1 moves the
     * offset to 8, just past the inserted word, so the replacement is never searched again.
     * Returns true whenever the target is set and the offset is not negative.
     */
    public final boolean replaceCurrent() {
        boolean bSuccess = false;
        if (this.target != null && this.searchOffset >= 0) {
            bSuccess = true;
            final int searchLength = this.searchWord.length();
            final int adjustment = this.replacement.length() - this.searchWord.length();
            if (this.target instanceof JTextPane) {
                final StyledDocument document = ((JTextPane) this.target).getStyledDocument();
                try {
                    // Looked up before the removal, so the inserted text takes the attributes of
                    // the match itself, not those of a link that follows it.
                    final Element run = document.getCharacterElement(this.searchOffset - searchLength);
                    document.remove(this.searchOffset - searchLength, searchLength);
                    document.insertString(this.searchOffset - searchLength, this.replacement, run.getAttributes());
                } catch (BadLocationException e) {
                    new MessageDialog("Bad location while replacing word " + e, "Error", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                final Document plain = this.target.getDocument();
                try {
                    plain.remove(this.searchOffset - searchLength, searchLength);
                    // A plain document gets the replacement without attributes.
                    plain.insertString(this.searchOffset - searchLength, this.replacement, null);
                } catch (BadLocationException e) {
                    new MessageDialog("Bad location while replacing word " + e, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            this.searchOffset += adjustment;
        }
        return bSuccess;
    }

    /**
     * Starts from the top. After the last match, findNext sets -1, so the following replaceCurrent
     * does nothing because it checks for a negative offset, and the loop ends.
     */
    final void replaceAll() {
        this.searchOffset = 0;
        while (this.searchOffset >= 0) {
            this.findNext();
            this.replaceCurrent();
        }
    }

    /**
     * Applies all the settings, then counts each replaceCurrent that returns true. setReplacement
     * already runs one findNext, but the offset is reset to 0 afterwards, so the loop scans the
     * whole document again. Example: "a cat sat" with "at" replaced by "og" gives 2.
     */
    final int configureAndReplaceAll(final boolean caseMatches, final boolean onlyWholeWords, final String term, final String replacement) {
        int nTimes = 0;
        this.setMatchCase(caseMatches);
        this.setWholeWord(onlyWholeWords);
        this.setSearchWord(term);
        this.setReplacement(replacement);
        this.searchOffset = 0;
        while (this.searchOffset >= 0) {
            this.findNext();
            if (this.replaceCurrent()) {
                nTimes++;
            }
        }
        return nTimes;
    }

    /**
     * Static accessor that lets the button listeners read the offset.
     */
    static int offsetOf(final FindReplaceDialog dialog) {
        return dialog.searchOffset;
    }
}

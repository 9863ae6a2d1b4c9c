/*
 * Looks up the selected text in a word finder and, if the user asks for a replacement, puts the
 * chosen word in place of the selection. A null selection searches for an empty string, and long
 * selections are cut to their first word before the lookup.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import wordfinder.WordFinderPanel;

/**
 * Looks up the selected word in the thesaurus.
 */
final class ThesaurusAction extends AbstractAction {

    private final WNTextPane editor;

    public ThesaurusAction(final WNTextPane anEditor){
        super();
        editor=anEditor;
        this.setEnabled(true);
    }

    public final void actionPerformed(final ActionEvent event){
        String textToCheck=WNTextPane.getTextPane(editor).getSelectedText();
        if (textToCheck == null) {
            textToCheck="";
        }else {
            // Over 25 characters only the part before the first space is kept, so 'running quickly
            // across the field' becomes 'running'; a long text with no space is searched whole.
            if (textToCheck.length() > 25) {
                //get first word there is no point in searching long
                //phrases.
                int posSpace=textToCheck.indexOf(" ");
                if (posSpace >= 0) {
                    textToCheck=textToCheck.substring(0,posSpace);
                }
            }
        }
        @SuppressWarnings("UnusedAssignment")
        WordFinderPanel formDialog
                = new WordFinderPanel(textToCheck.trim());
        boolean userSelectedOption=formDialog.isReplaceRequested();
        if (userSelectedOption) {
            //Replace the selected text with the search text.
            String wordToInsert=formDialog.getSearchText();
            int selectionStart=WNTextPane.getTextPane(editor).getSelectionStart();
            // replaceSelection inserts at the caret when nothing is selected.
            if (selectionStart >= 0) {
                WNTextPane.getTextPane(editor).replaceSelection(wordToInsert);
            }
        }
    }
}

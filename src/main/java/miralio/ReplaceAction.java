package miralio;

import icons.IconLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import search.FindReplaceDialog;
import search.ReplaceOptionsDialog;

/**
 * Search and replace.
 * Calls the non-modal dialog for the search and replace operation.
 */
@SuppressWarnings("WeakerAccess")
final class ReplaceAction extends AbstractAction {

	@SuppressWarnings("FieldCanBeLocal")
    private final WNTextPane editor;

	public ReplaceAction(final WNTextPane anEditor,
		final String name, final String icon) {
		super(name, IconLoader.loadIcon(icon));
		editor =anEditor;
		this.setEnabled(true);
	}

	public final void actionPerformed(final ActionEvent event) {
		//Get search text
		@SuppressWarnings("resource")
        final ReplaceOptionsDialog replaceOptions = new ReplaceOptionsDialog();
		replaceOptions.setVisible(true);
		// Nothing happens unless the options dialog was confirmed. Here getReplaceText supplies the
		// replacement text and getFindText the text to search for.
		if (replaceOptions.isConfirmed()) {
			boolean matchCase=replaceOptions.isMatchCase();
			boolean wholeWord=replaceOptions.isWholeWord();
			String replaceString=replaceOptions.getReplaceText();
			String searchString=replaceOptions.getFindText();
			//Open a find/replace dialog
            final FindReplaceDialog findReplaceDialog = new FindReplaceDialog(WNTextPane.getTextPane(editor));
			findReplaceDialog.setMatchCase(matchCase);
			findReplaceDialog.setWholeWord(wholeWord);
			findReplaceDialog.setSearchWord(searchString);
			findReplaceDialog.setReplacement(replaceString);
			findReplaceDialog.setVisible(true);
			findReplaceDialog.closeDialog();
		}
		// The options dialog is disposed on both paths, after its values have been copied.
		replaceOptions.dispose();
	}
}

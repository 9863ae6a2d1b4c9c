package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import readability.WordCountDialog;

/**
 * Utility action.
 * Creates a word count window for the selected text or the whole text.
 */
@SuppressWarnings("WeakerAccess")
final class WordCountAction extends AbstractAction {

	@SuppressWarnings("FieldCanBeLocal")
    private final WNTextPane editor;

	public WordCountAction(final WNTextPane anEditor,
					  final String name) {
		super(name);
		editor= anEditor;
	}

	public final void actionPerformed(final ActionEvent event) {
		//WordCount methods
		updateWordCount();
	}

	private void updateWordCount() {
		// The selection is read before the dialog opens so it can be put back after the dialog has
		// taken focus.
		int selectionStart=WNTextPane.getTextPane(editor).getSelectionStart();
		int selectionEnd=WNTextPane.getTextPane(editor).getSelectionEnd();
		// Counts only the selected text when there is a selection, otherwise the whole text; the
		// boolean tells the dialog which case applies.
		if (selectionStart != selectionEnd) {
			//Use selected text and pass in a flag
			@SuppressWarnings("UnusedAssignment")
            WordCountDialog aWordCountDialog
					= new WordCountDialog("Word Count", WNTextPane.getTextPane(editor).getSelectedText(),true);
		}else {
			@SuppressWarnings("UnusedAssignment")
            WordCountDialog aWordCountDialog
					= new WordCountDialog("Word Count", WNTextPane.getTextPane(editor).getText(),false);
		}
		//Put the focus back and restore the selection
		WNTextPane.getTextPane(editor).requestFocusInWindow();
		WNTextPane.getTextPane(editor).setSelectionStart(selectionStart);
		WNTextPane.getTextPane(editor).setSelectionEnd(selectionEnd);
	}
}

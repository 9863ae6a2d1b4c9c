/*
 * Opens a readability dialog for the selected text, or for the whole pane when nothing is
 * selected, and the title says which. With no selection getSelectedText gives null, so the title
 * becomes 'Readability For Text' and the full text is checked.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import readability.ReadabilityDialog;

/**
 * Shows readability for the selected text or the whole text.
 */
@SuppressWarnings("WeakerAccess")
final class ReadabilityAction extends AbstractAction {

	@SuppressWarnings("FieldCanBeLocal")
    private final WNTextPane editor;

	public ReadabilityAction(final WNTextPane anEditor){
		super();
		editor=anEditor;
		this.setEnabled(true);
	}

	public final void actionPerformed(final ActionEvent event){
		String title="Readability For Selected text";
		String textToCheck=WNTextPane.getTextPane(editor).getSelectedText();
		if (textToCheck == null || textToCheck.length() <= 0) {
			title="Readability For Text";
			textToCheck=WNTextPane.getTextPane(editor).getText();
		}
		@SuppressWarnings("UnusedAssignment")
        ReadabilityDialog aFleschDialog = new ReadabilityDialog(title, textToCheck);
	}
}

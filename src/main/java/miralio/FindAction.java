/*
 * Action behind the Find menu item and the find shortcut: it builds a search dialog over the
 * editor's text pane, shows it, and then disposes it when setVisible returns.
 */
package miralio;

import icons.IconLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import search.FindOptionsDialog;

/**
 * Search dialog.
 * Calls the non-modal dialog for the search operation.
 */
@SuppressWarnings("WeakerAccess")
final class FindAction extends AbstractAction {

	@SuppressWarnings("FieldCanBeLocal")
    private final WNTextPane editor;

	public FindAction(final WNTextPane anEditor,
		final String name, final String icon) {
		super(name, IconLoader.loadIcon(icon));
		editor =anEditor;
		this.setEnabled(true);
	}

	public final void actionPerformed(final ActionEvent event) {
		//Open a find dialog
		final FindOptionsDialog findDialog = new FindOptionsDialog(WNTextPane.getTextPane(editor));
        findDialog.setVisible(true);
        findDialog.dispose();
	}
}

/*
 * Focuses the editor's text pane and selects from offset 0 to the end of its text, so Select all
 * behaves the same from the edit menu and from the shortcut.
 */
package miralio;

import icons.IconLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Select all text.
 */
final class SelectAllAction extends AbstractAction {

	private final WNTextPane editor;

	public SelectAllAction(final WNTextPane anEditor,
							final String aName, final String icon) {
		super(aName, IconLoader.loadIcon(icon));
		this.editor =anEditor;
		this.setEnabled(true);
	}

	public final void actionPerformed(final ActionEvent event) {

		WNTextPane.getTextPane(editor).requestFocusInWindow();
		WNTextPane.getTextPane(editor).setSelectionStart(0);
		WNTextPane.getTextPane(editor).setSelectionEnd(WNTextPane.getTextPane(editor).getText().length());
	}

}

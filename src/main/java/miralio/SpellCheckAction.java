/*
 * Starts a spell checker titled 'Check Spelling' on the editor's text pane; building the
 * SpellChecker is all the action does.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import spellcheck.SpellChecker;

/**
 * Spell-check the text.
 */
@SuppressWarnings("WeakerAccess")
final class SpellCheckAction extends AbstractAction {

	@SuppressWarnings("FieldCanBeLocal")
    private final WNTextPane editor;

	public SpellCheckAction(final WNTextPane anEditor){
		super();
		editor=anEditor;
		this.setEnabled(true);
	}

	/**
	 * Opens the spell checker on the text pane.
	 */
	public final void actionPerformed(final ActionEvent anEvent) {
		@SuppressWarnings("UnusedAssignment")
        SpellChecker aChecker
		= new SpellChecker(WNTextPane.getTextPane(editor),"Check Spelling");
	}
}

/*
 * Redoes the last undone edit through the editor's shared UndoManager and reports a failure in an
 * error dialog. Afterwards both this action and the undo action refresh, because a redo changes
 * what each of them can do.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotRedoException;

import messages.ErrorDialog;

/**
 * Redo action.
 * Performs a redo operation and updates the redo button label.
 */
final class RedoAction extends AbstractAction {

	private final WNTextPane editor;

	RedoAction(final WNTextPane anEditor) {
		super("Redo");
		editor=anEditor;
		setEnabled(false);
	}

	public final void actionPerformed(final ActionEvent e) {
		try {
			WNTextPane.getUndoManager(editor).redo();
		}catch (CannotRedoException ex) {
			new ErrorDialog("Unable to redo: " + ex);
		}
		updateName();
		WNTextPane.getUndoAction(editor).updateName();
	}

	//Updates the redo button
	protected final void updateName() {
		// While a redo exists the action is enabled and named with the manager's redo presentation
		// name; otherwise it is disabled and reset to plain Redo, the same state the constructor
		// sets.
		if (WNTextPane.getUndoManager(editor).canRedo()) {
			setEnabled(true);
			putValue(Action.NAME, WNTextPane.getUndoManager(editor).getRedoPresentationName());
		}else {
			setEnabled(false);
			putValue(Action.NAME, "Redo");
		}
	}
}

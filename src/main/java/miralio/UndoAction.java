package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotUndoException;

import messages.ErrorDialog;

/**
 * Undo action.
 * Performs an undo operation and updates the undo button label.
 */
final class UndoAction extends AbstractAction {

	private final WNTextPane editor;

	UndoAction(final WNTextPane anEditor) {
		super("Undo");
		editor=anEditor;
		// Starts disabled and stays so until updateName finds something to undo.
		setEnabled(false);
	}

	public final void actionPerformed(final ActionEvent e) {
		try {
			WNTextPane.getUndoManager(editor).undo();
		}catch (CannotUndoException ex) {
			new ErrorDialog("Unable to undo: " + ex);
		}
		// A failed undo is reported, but both names are still refreshed, because undoing also
		// changes what can be redone.
		updateName();
		WNTextPane.getRedoAction(editor).updateName();
	}

	//override implementation of name and update button states
	protected final void updateName() {
		if (WNTextPane.getUndoManager(editor).canUndo()) {
			setEnabled(true);
			putValue(Action.NAME, WNTextPane.getUndoManager(editor).getUndoPresentationName());
		}else {
			setEnabled(false);
			putValue(Action.NAME, "Undo");
		}
	}
}

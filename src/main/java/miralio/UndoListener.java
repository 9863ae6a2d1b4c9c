/*
 * Receives each undoable edit from the document, adds it to the editor's UndoManager, then
 * refreshes both undo and redo actions, since adding an edit also drops any pending redo.
 */
package miralio;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * Records undoable edits and refreshes the undo and redo actions.
 */
final class UndoListener implements UndoableEditListener {

	private final WNTextPane editor;

	UndoListener(final WNTextPane anEditor) {
		editor=anEditor;
	}

	public final void undoableEditHappened(final UndoableEditEvent e) {
		WNTextPane.getUndoManager(editor).addEdit(e.getEdit());
		WNTextPane.getUndoAction(editor).updateName();
		WNTextPane.getRedoAction(editor).updateName();
	}
}

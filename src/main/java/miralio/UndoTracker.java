/*
 * Undo listener that counts each UndoableEditEvent it receives and appends the event's edit to its
 * own Swing UndoManager. It only gets events once it is added as an UndoableEditListener to a
 * source.
 */
package miralio;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public final class UndoTracker implements UndoableEditListener
{
  private int editCount;
  private UndoManager undoManager = null;

  public UndoTracker()
  {
    undoManager = new UndoManager();
    editCount = 0;
  }

  /**
   * Process Undoable Edits
   * @param undoableEditEvent UndoableEditEvent
   */
  public final void undoableEditHappened(UndoableEditEvent undoableEditEvent)
  {
    ++this.editCount;
    this.undoManager.addEdit(undoableEditEvent.getEdit());
  }
}

/*
 * Routes a button's action to the cancel method of the given EditRecordDialog, which closes it
 * without storing any edits.
 */
package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for dialog
 * 
 */
final class CancelListener implements ActionListener
{
  private EditRecordDialog dialog = null;

  CancelListener(EditRecordDialog adialog)
  {
    dialog = adialog;
  }


  public final void actionPerformed(ActionEvent e)
  {
    dialog.cancel();
  }
}

/*
 * Forwards any action event from the component it listens to into the link dialog's cancel method,
 * ignoring the event itself.
 */
package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegate implements ActionListener {
  private LinkEditorDialog handler;

  ActionDelegate(LinkEditorDialog handler) {
    this.handler = handler;
  }

  public final void actionPerformed(final ActionEvent event) {
    handler.cancel();
  }
}

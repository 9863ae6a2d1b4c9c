package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes every action event on to the editor's cancel; the event itself is not used.
 */
final class ForwardingActionListener2 implements ActionListener {
  private RelationshipEditor listener;
  
  ForwardingActionListener2(RelationshipEditor listener) {
    this.listener = listener;
  }
  
  public final void actionPerformed(ActionEvent e) {
    this.listener.cancel();
  }
}

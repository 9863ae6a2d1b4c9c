/*
 * Forwards every mouse click it receives to the LinkEditorDialog given at construction, through
 * that dialog's onItemClicked.
 */
package miralio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ForwardingMouseListener extends MouseAdapter
{
  private LinkEditorDialog target = null;
  ForwardingMouseListener(LinkEditorDialog target) { this.target = target; }
  public final void mouseClicked(MouseEvent e) { target.onItemClicked(e); }
}

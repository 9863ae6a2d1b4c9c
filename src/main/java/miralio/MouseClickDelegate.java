/*
 * Routes each mouse click on the listened component to the idea dialog's onListClicked, passing
 * the event unchanged.
 */
package miralio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseClickDelegate extends MouseAdapter {
  private IdeaEditorDialog handler;

  MouseClickDelegate(IdeaEditorDialog handler) {
    this.handler = handler;
  }

  public final void mouseClicked(final MouseEvent event) {
    handler.onListClicked(event);
  }
}

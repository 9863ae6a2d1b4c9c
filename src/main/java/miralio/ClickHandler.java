package miralio;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Reloads the owner's section when clicked.
 */
final class ClickHandler extends MouseAdapter {
  /**
   * Creates a new ClickHandler object.
   *
   * @param owner editor to reload
   */
  ClickHandler(IdeaSectionEditor owner) {
    this.owner = owner;
  }

  private IdeaSectionEditor owner;

  /**
   * Any click, single or double, reloads the owner's section.
   */
  public final void mouseClicked(MouseEvent ex) {
    owner.reloadSection();
  }
}

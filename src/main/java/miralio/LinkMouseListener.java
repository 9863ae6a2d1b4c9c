/*
 * Handles clicks on a link label by recording the label's link on its editor and opening the
 * editor's link popup; every other mouse event is ignored.
 */
package miralio;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class LinkMouseListener implements MouseListener {

  private final LinkLabel owner;

  LinkMouseListener(LinkLabel _owner, WNTextPane editor) {
    owner = _owner;
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
    // The selected link, link id and follow item's text are all set before the popup shows, so its
    // items act on this label's link.
    WNTextPane ed = LinkLabel.getEditor(owner);
    WNTextPane.setSelectedLink(ed, owner.link);
    WNTextPane.setLastLinkId(ed, owner.linkId);
    WNTextPane.getFollowLinkItem(ed).setText("Goto link '" + owner.link.getKey() + "'");
    // The popup's x is the click point shifted right by the label's width, which places it past
    // the label's right edge.
    WNTextPane.getLinkPopup(ed).show(owner.self, e.getX() + owner.self.getWidth(), e.getY());
  }
}

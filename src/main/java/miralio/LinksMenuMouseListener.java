/*
 * Opens the editor's insert-links popup under the Links toolbar button when the mouse is pressed
 * on it, at the same offsets as the edit menu; the other callbacks do nothing.
 */
package miralio;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Links menu.
 */
final class LinksMenuMouseListener implements MouseListener {

	private final WNTextPane editor;

	LinksMenuMouseListener(final WNTextPane anEditor) {
		super();
		editor =anEditor;
	}
	public final void mouseClicked(MouseEvent e) {
	}
	public final void mousePressed(MouseEvent e) {

		WNTextPane.getInsertLinksPopup(editor).show(WNTextPane.getLinksButton(editor),
				WNTextPane.POPUP_OFFSET_X,WNTextPane.POPUP_OFFSET_Y);
	}
	public final void mouseReleased(MouseEvent e) {
	}
	public final void mouseEntered(MouseEvent e) {
	}
	public final void mouseExited(MouseEvent e) {
	}
}

/*
 * Opens the editor's edit popup under the Edit toolbar button as soon as the mouse is pressed on
 * it; the other mouse callbacks are left empty because only the press opens the menu.
 */
package miralio;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Edit menu.
 */
final class EditMenuMouseListener implements MouseListener {

	private final WNTextPane editor;
	EditMenuMouseListener(final WNTextPane anEditor) {
		super();
		editor =anEditor;
	}
	public final void mouseClicked(MouseEvent e) {
	}
	public final void mousePressed(MouseEvent e) {

		WNTextPane.getEditPopup(editor).show(WNTextPane.getEditButton(editor),
				WNTextPane.POPUP_OFFSET_X,WNTextPane.POPUP_OFFSET_Y);
	}
	public final void mouseReleased(MouseEvent e) {
	}
	public final void mouseEntered(MouseEvent e) {
	}
	public final void mouseExited(MouseEvent e) {
	}
}

/*
 * Listens on the text pane and, when a mouse release carries the right-button flag, shows the edit
 * popup at the pointer's position in pane coordinates; other releases are ignored.
 */
package miralio;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Adapts mouse events for editor pop ups.
 */
final class PopupMouseAdapter extends MouseAdapter {

    private final WNTextPane editor;

    PopupMouseAdapter(final WNTextPane anEditor) {
        super();
        this.editor = anEditor;
    }

    public final void mouseReleased(final MouseEvent event) {
        if (WNTextPane.isPopupEventFor(editor, event)) {
            final Point point = new Point(event.getPoint());
            //show the correct popup
            WNTextPane.getEditPopup(editor).show(
                    WNTextPane.getTextPane(editor), point.x, point.y);
        }
    }
}

package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Switches to the tab that the link is associated with.
 */
final class FollowLinkAction extends AbstractAction {

    private final WNTextPane editor;
    public FollowLinkAction(final WNTextPane anEditor,final String aName) {
        super(aName);
        editor=anEditor;
    }

    public final void actionPerformed(final ActionEvent evt) {
        // Goes to the tab holding the selected link's item. The text is left unchanged.
        WNTextPane.callFollowLink(editor,WNTextPane.getSelectedLink(editor));
    }

}

package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Removes the link from the display.
 */
final class DeleteLinkAction extends AbstractAction {

    private final WNTextPane editor;
    public DeleteLinkAction(final WNTextPane anEditor,final String aName) {
        super(aName);
        editor=anEditor;
    }

    /**
     * Deletes the label whose id matches the editor's lastLinkId, wherever the caret is.
     */
    public final void actionPerformed(final ActionEvent evt) {
        //find the object in the text and remove it.
        WNTextPane.callDeleteLink(editor,evt);
    }

}

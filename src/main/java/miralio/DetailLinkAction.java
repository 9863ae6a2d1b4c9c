package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Detailed text for the link pop up.
 */
final class DetailLinkAction extends AbstractAction {

    private final WNTextPane editor;

    public DetailLinkAction(final WNTextPane anEditor,final String aName) {
        super(aName);
        editor=anEditor;
    }

    /**
     * Replaces the selected link with its item's full text in brackets.
     */
    public final void actionPerformed(final ActionEvent evt) {
        //replace the link with its full text
        WNTextPane.callExpandLink(editor,WNTextPane.getSelectedLink(editor),SummaryLinkAction.EXPAND_ALL_TEXT_CONSTANT);
    }
}

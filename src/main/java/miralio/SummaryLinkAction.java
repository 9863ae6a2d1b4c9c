package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Summary text for the link pop up.
 */
final class SummaryLinkAction extends AbstractAction {

    /**
     * Choice codes for expandLink: 1 inserts the item's full text, 2 its type name and key. Any
     * other value removes the link without inserting anything.
     */
    static final int EXPAND_ALL_TEXT_CONSTANT=1;
    static final int EXPAND_SUMMARY_TEXT_CONSTANT=2;
    private final WNTextPane editor;
    public SummaryLinkAction(final WNTextPane anEditor,final String aName) {
        super(aName);
        editor=anEditor;
    }

    public final void actionPerformed(final ActionEvent evt) {
        //replace the link with its summary text
        WNTextPane.callExpandLink(editor,WNTextPane.getSelectedLink(editor),EXPAND_SUMMARY_TEXT_CONSTANT);
    }

}

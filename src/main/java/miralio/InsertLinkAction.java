/*
 * Action for one link type, 1 to 6, that opens the editor's link chooser. The editor pushes the
 * candidate item list into it, and the stored key code becomes the item's shortcut in the links
 * menu.
 */
package miralio;

import icons.IconLoader;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Inserts a link of one item type at the caret.
 */
final class InsertLinkAction extends AbstractAction {

    private String label="";
    private List links= null;
    private int linkType;
    private int keyCode;

    private final WNTextPane editor;

    public InsertLinkAction(final WNTextPane anEditor,
                            final String aName, final String iconName, final int aType,
                            final int aKeyCode) {
        super(aName,IconLoader.loadIcon(iconName));
        this.editor=anEditor;
        this.setEnabled(true);
        keyCode=aKeyCode;
        label= aName;
        linkType=aType;
    }

    final int getKeyCode()  {
        return keyCode;
    }

    final void setLinks(final List newLinks){
        links = newLinks;
    }

    @SuppressWarnings("unchecked")
    public final void actionPerformed(final ActionEvent event) {
        // Refreshing first reloads the story's current lists into this and the other link actions,
        // so links matches the story's items whenever a story is set.
        WNTextPane.refreshLinkActionsOf(editor);
        WNTextPane.callInsertLink(editor,label, linkType,links );
    }
}

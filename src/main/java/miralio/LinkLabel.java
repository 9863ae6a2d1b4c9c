/*
 * Builds the small icon label that the editor embeds in its document as a component standing for
 * one linked story item. The item's type code picks the icon and tooltip, the preferred size is
 * fixed to the icon, and a mouse listener built with the label and editor handles its mouse
 * events. The editor's getText reads the link field to write the link back as markup, and its
 * findLinkOffset compares linkId to locate this label.
 */
package miralio;

import icons.IconLoader;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Uses a JLabel to represent a link using custom icons.
 */
@SuppressWarnings("WeakerAccess")
final class LinkLabel extends JLabel {

    ListItem link=null;
    LinkLabel self=this;
    /**
     * Random for each label, so two labels for the same item still differ when the editor searches
     * for the one last used.
     */
    final long linkId = Math.abs(WriteItUtils.randomLong());
    private final WNTextPane editor;

    LinkLabel (WNTextPane anEditor,
            final ListItem anItem) {
        super();
        this.editor=anEditor;
        // Side effect: building a label makes its item the editor's selected link, replacing
        // whatever was selected before.
        WNTextPane.setSelectedLink(anEditor,anItem);
        this.link=anItem;
        // Codes must agree with the switches in the editor's insertLink and followLink; any other
        // code gets a help icon and no tooltip.
        switch (link.typeCode()) {
        case 1 : //chapter
            this.setIcon(IconLoader.loadIcon("ChapterSmall.gif"));
            this.setToolTipText(link.getKey());
            break;
        case 2 : //character
            this.setIcon(IconLoader.loadIcon("CharacterSmall.gif"));
            this.setToolTipText(((Character)link).getNickname());
            break;
        case 3 : //event
            this.setIcon(IconLoader.loadIcon("EventSmall.gif"));
            this.setToolTipText(link.getKey());
            break;
        case 4 : //location
            this.setIcon(IconLoader.loadIcon("LocationSmall.gif"));
            this.setToolTipText(link.getKey());
            break;
        case 5 : //idea
            this.setIcon(IconLoader.loadIcon("IdeaSmall.gif"));
            this.setToolTipText(link.getKey());
            break;
        case 6 : //note
            this.setIcon(IconLoader.loadIcon("NoteSmall.gif"));
            this.setToolTipText(link.getKey());
            break;
        default :
            this.setIcon(IconLoader.loadIcon("Help24.gif"));
            break;
        }
        this.setText("");
        this.setPreferredSize(new Dimension(this.getIcon().getIconWidth(),
                this.getIcon().getIconHeight()));
        //This puts the icon centrally
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setVerticalAlignment(SwingConstants.CENTER);
        this.setAlignmentY(6);
        //This does what it says.
        this.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.addMouseListener(new LinkMouseListener(this,anEditor));
    }

    static WNTextPane getEditor(LinkLabel la){
        return la.editor;
    }
}

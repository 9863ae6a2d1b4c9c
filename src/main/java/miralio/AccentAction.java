/*
 * Menu, key and toolbar action that hands insertion of an accented character to the editor's
 * insertAccent, which asks for the character and replaces any selection.
 */
package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Insert an accent.
 */
@SuppressWarnings("WeakerAccess")
final class AccentAction extends AbstractAction {

    @SuppressWarnings("FieldCanBeLocal")
    private final WNTextPane editor;
    public AccentAction(final WNTextPane anEditor,final String name) {
        super(name);
        this.editor=anEditor;
    }

    public final void actionPerformed(final ActionEvent event) {
        editor.insertAccent() ;
    }
}

package miralio;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens a dialog to get text to insert at the current position in the text.
 */
final class InsertTextAction extends AbstractAction {

	private final WNTextPane editor;

	public InsertTextAction(final WNTextPane anEditor){
		super();
		editor=anEditor;
		this.setEnabled(true);
	}

	public final void actionPerformed(final ActionEvent event){
		// Nothing happens without a story. The dialog receives the pane itself as the place to
		// insert text.
		if (WNTextPane.getStory(editor) != null) {
			@SuppressWarnings("unused")
			InsertTextDialog textEditor = new InsertTextDialog(WNTextPane.getStory(editor), "Get text to insert",
					WNTextPane.getTextPane(editor));
		}
	}

}

package miralio;

import icons.IconLoader;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Wraps another action with its own name and icon.
 * Keeps the text pane focused before and after the wrapped action so the
 * user can press buttons without clicking elsewhere each time.
 */
@SuppressWarnings("WeakerAccess")
final class ToolAction extends AbstractAction {

	private Action wrappedAction = null;
	@SuppressWarnings("FieldCanBeLocal")
    private final WNTextPane editor;

	public ToolAction(final WNTextPane anEditor,
			final String aName, final String icon, final Action anAction) {
		super(aName, IconLoader.loadIcon(icon));
		editor =anEditor;
		wrappedAction = anAction;
		this.setEnabled(true);
	}

	/**
	 * Focus is requested before and after the wrapped action.
	 */
	public final void actionPerformed(final ActionEvent event) {

		// When the source is a button, StyledEditorKit actions act on the text component that last
		// had focus. Focusing first makes Bold and the others apply to this pane.
		WNTextPane.getTextPane(editor).requestFocusInWindow();
		wrappedAction.actionPerformed(event);
		WNTextPane.getTextPane(editor).requestFocusInWindow();
	}
}

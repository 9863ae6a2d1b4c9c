package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Set the line spacing.
 * The spacingValue has to be a float to allow for fractional line spacing
 * such as 1.5
 */
@SuppressWarnings("WeakerAccess")
final class LineSpacingListener implements ActionListener {

	private final float spacing;
	LineSpacingListener(final WNTextPane anEditor, final float aValue) {
		super();
		this.spacing = aValue;
	}

	public final void actionPerformed(final ActionEvent e) {
		// The spacing goes through StoryWindow.getInstance(), not through the editor passed in.
		// Limit 1 gets the shorter message.
		StoryWindow.getInstance().setLineSpacing(spacing);
		if (AppInfo.getLimit() == 1) {
			new MessageDialog("This sets the line spacing on-screen.");
		}else {
			new MessageDialog("This sets the line spacing on-screen. To change the line spacing when " +
					"this is exported as RTF you need "+ WriteItUtils.lineSeparator +
					"to set the line spacing using the 'Line Spacing' tab of the 'Export RTF' dialog");
		}
	}
}

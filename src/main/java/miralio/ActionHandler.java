/*
 * Forwards every action event it receives to the target editor dialog's accept method, ignoring
 * the event's details.
 */
package miralio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionHandler implements ActionListener
{
	private LinkEditorDialog target;

	ActionHandler(LinkEditorDialog target)
	{
		this.target = target;
	}

	public final void actionPerformed(ActionEvent e)
	{
		this.target.accept();
	}
}

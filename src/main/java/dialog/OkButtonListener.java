/*
 * Passes OK button clicks to the dialog, which hides itself only when its value is in range.
 */
package dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener	
{	
	private IntegerInputDialog dialog;		

	OkButtonListener( IntegerInputDialog dialog )
	{
		this.dialog = dialog;
	}

	public final void actionPerformed( ActionEvent e )
	{
		dialog.closeIfInRange();
	}
	}

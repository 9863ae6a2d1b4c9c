package messages;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import miralio.StoryWindow;

/**
 * A class for displaying an error message and an OK button.
 */
public final class ErrorDialog extends JDialog 
{

	/**
	 * Create a new error dialog with the specified message. If
	 * the main program window is open, the dialog is displayed
	 * there.
	 * 
	 * @param message an error message
	 */
	public ErrorDialog(String message) 
	{
		// Supplying options replaces the YES_NO_OPTION buttons, so a single Ok button appears.
		Object[] options = {"Ok"};
		setTitle("Error");
		// Centres on the main window when one exists; a null parent uses a default frame. The call
		// blocks until dismissed.
		if (StoryWindow.hasInstance()) {
			JOptionPane.
				showOptionDialog(
						StoryWindow.getInstance(), 
						message, 
						"", 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.ERROR_MESSAGE,
	                    null, 
	                    options,
	                    options[0]);
		}
		else {
			JOptionPane.
				showOptionDialog(
						null, 
						message, 
						"", 
						JOptionPane.YES_NO_OPTION, 
						JOptionPane.ERROR_MESSAGE,
	                    null, 
	                    options,
	                    options[0]);
		}
	}

}

package miralio;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import logging.ErrorLog;

/**
 * <p>MessageDialog class.</p>
 *
 */
public final class MessageDialog extends JDialog
{
    // ~ Constructors -------------------------------------------------------------------------------------------------

    /**
     * MessageDialog constructor
     *
     * @param message a parameter of type String.
     */
    public MessageDialog(String message)
    {
        // Display the message
        Object[] options = {"Ok"};

        // If there is an instance of the window display it
        if(StoryWindow.hasInstance())
        {
            JOptionPane.showOptionDialog(StoryWindow.getInstance(),
                                         message,
                                         "",
                                         JOptionPane.OK_OPTION,
                                         JOptionPane.INFORMATION_MESSAGE,
                                         null,
                                         options,
                                         options[0]);

        }
        else
        {
            // No main window use NULL
            JOptionPane.showOptionDialog(null,
                                         message,
                                         "",
                                         JOptionPane.OK_OPTION,
                                         JOptionPane.INFORMATION_MESSAGE,
                                         null,
                                         options,
                                         options[0]);

        }
    }

    /**
     * Shows a message with a title and message type; error messages are also logged.
     *
     * @param message a {@link java.lang.String} object.
     * @param title a {@link java.lang.String} object.
     * @param messageType a int.
     */
    public MessageDialog(
        String message,
        String title,
        int    messageType)
    {
        Object[] options = {"Ok"};

        JOptionPane.showOptionDialog(StoryWindow.getInstance(),
                                     message,
                                     title,
                                     JOptionPane.OK_OPTION,
                                     messageType,
                                     null,
                                     options,
                                     options[0]);

        // Log errors
        if(messageType == JOptionPane.ERROR_MESSAGE)
        {
            ErrorLog.logError(message);
        }
    }
}

package miralio;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Modal dialog owned by StoryWindow. Its position and size persist under keys built from the
 * prefix, for example "SORT_DIALOG_DIALOG_WIDTH".
 */
public class PersistentDialog
    extends JDialog {
    private String prefix = null;
    private int posX = 0, posY = 0, width = 0, height = 0;

    public PersistentDialog() {}

    public PersistentDialog(final String prefix, final int width, final int height) {
        super(StoryWindow.getInstance());

        //Save the persistence-file prefix and default bounds of this dialog
        this.prefix = prefix;
        this.width = width;
        this.height = height;

        //Calculate the default center positions of the dialog
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        final int screenWidth = (int) screenSize.getWidth();
        final int screenHeight = (int) screenSize.getHeight();
        // Centres the dialog by default. For example, a 485x362 dialog on a 1920x1080 screen is
        // placed at (717, 359).
        posX = (screenWidth - width) / 2;
        posY = (screenHeight - height) / 2;

        //Attempt to load the bounds of this dialog from the persistence file
        loadBounds();
        setSize(this.width, this.height);
        setLocation(posX, posY);

        WriteItUtils.setAppIconImage(this);

        setModal(true);
    }

    private void loadBounds() {
        posX = PersistentSettings.getInt(prefix + "_DIALOG_X_POSITION", posX);
        posY = PersistentSettings.getInt(prefix + "_DIALOG_Y_POSITION", posY);
        width = PersistentSettings.getInt(prefix + "_DIALOG_WIDTH", width);
        height = PersistentSettings.getInt(prefix + "_DIALOG_HEIGHT", height);
        // A stored size of zero or less makes the constructor throw.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width and height must be > 0");
        }
    }

    private void saveBounds() {
        //Store current width, height and co-ordinates of child window
        PersistentSettings.putInt(prefix + "_DIALOG_X_POSITION", this.getX());
        PersistentSettings.putInt(prefix + "_DIALOG_Y_POSITION", this.getY());
        PersistentSettings.putInt(prefix + "_DIALOG_WIDTH", this.getSize().width);
        PersistentSettings.putInt(prefix + "_DIALOG_HEIGHT", this.getSize().height);
    }

    //The handling of all WindowEvents centrally:
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // Clean up if window is being closed
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Closing with the window control also disposes, which saves the bounds.
            dispose();
        }
    }

    public void dispose() {
        // The bounds are saved on every dispose, so both Finish and the close box remember the
        // last position and size.
        saveBounds();
        super.dispose();
        setVisible(false);
    }
}

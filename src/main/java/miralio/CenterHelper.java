/*
 * Moves the window so its centre meets the screen's centre, using the window's current size, so
 * the window must be sized (for example by pack) before this runs.
 */
package miralio;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Centres an already-sized window on the screen.
 */
final class CenterHelper {

    CenterHelper(final Window window) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final int screenWidth = (int) screenSize.getWidth();
        final int screenHeight = (int) screenSize.getHeight();
        window.setLocation((screenWidth - window.getWidth()) / 2,
                           (screenHeight - window.getHeight()) / 2);
    }
}

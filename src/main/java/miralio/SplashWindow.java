/*
 * Shows an image centred on screen in a window owned by the given frame and closes it either on a
 * mouse press or after the given number of milliseconds. If the image reports no height, an error
 * dialog is raised instead and the window is never shown.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import messages.ErrorDialog;

final public class SplashWindow extends JWindow {

	public SplashWindow (JFrame frame, String image, int milliSeconds) {
		super(frame);
		ImageIcon imageIcon = new ImageIcon(image);
		if ((imageIcon.getIconHeight() <= 0) || (imageIcon.getIconHeight() <= 0)) {
			new ErrorDialog("Cannot load image " + image);
		} else {
			JLabel label = new JLabel(imageIcon);
			label.setBorder(new LineBorder(Color.BLACK));
			getContentPane().add(label, BorderLayout.CENTER);
			pack();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension labelSize = label.getPreferredSize();
			// Centres the window by halving both sizes: a 1920 by 1080 screen and a 400 by 300
			// label give (760, 390).
			setLocation(screenSize.width/2 - (labelSize.width/2),
				screenSize.height/2 - (labelSize.height/2));
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					setVisible(false);
					dispose();
				}
			});

			final int pause = milliSeconds;

			Runnable closer = new Runnable() {
				public void run() {
					setVisible(false);
					dispose();
				}
			};

			// Closes the window on the event thread after the pause
			Runnable waitRunner = new Runnable() {
				public void run() {
					try {
						Thread.sleep(pause);
						// The sleep runs on a separate thread so the event thread stays free,
						// while the close itself runs on the event thread; invokeAndWait holds
						// this thread until the close is done.
						SwingUtilities.invokeAndWait(closer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			setVisible(true);
			Thread splashThread = new Thread (waitRunner, "SplashThread");
			splashThread.start();
		}
	}
}

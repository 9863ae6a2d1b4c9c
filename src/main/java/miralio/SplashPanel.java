package miralio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import logging.ErrorLog;

/**
 * This class is an extension of the JPanel class and is used
 * to draw the splash image.
 */

public final class SplashPanel extends JPanel
{

    Image splashImage;
    int imageWidth = 0;
    int imageHeight = 0;

    public SplashPanel()
    {
        setBackground(Color.WHITE);

        try
        {
           // The file path is resolved against the working directory.
           splashImage = new ImageIcon("Splash.png").getImage();
           // get dimensions of picture
           ImageIcon sImageIcon = new ImageIcon("Splash.png");
           // The image is drawn at these dimensions, so it is not scaled.
           imageWidth = sImageIcon.getIconWidth();
           imageHeight = sImageIcon.getIconHeight();
        }
        catch (Exception e)
        {
           ErrorLog.logError("Cannot create image");
        }

    }

    // draw the image  at location 70/30
    @Override
    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        if (splashImage != null)
        {
            // Drawn at its natural size, offset 70 across and 30 down, on the white background set
            // in the constructor.
            g.drawImage(splashImage, 70, 30, imageWidth, imageHeight, this);
        }
    }
}

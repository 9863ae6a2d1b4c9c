package icons;

import java.net.URL;
import javax.swing.ImageIcon;

/**
 * Loads the program's images, stored as resources beside this class.
 */
public class IconLoader {
  /** Returns the named image, or null when there is none. */
  public static ImageIcon getIcon(String name) {
    URL url = IconLoader.class.getResource(name);
    return url == null ? null : new ImageIcon(url);
  }

  /** Returns the named image, or an empty placeholder when there is none. */
  public static ImageIcon loadIcon(String name) {
    ImageIcon icon = getIcon(name);
    return icon == null ? new ImageIcon(new java.awt.image.BufferedImage(1, 1,
        java.awt.image.BufferedImage.TYPE_INT_ARGB)) : icon;
  }

  /** Returns the named image, or an empty placeholder when there is none. */
  public static ImageIcon load(String name) {
    return loadIcon(name);
  }
}

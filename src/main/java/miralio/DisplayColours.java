package miralio;

import java.awt.Color;

/**
 * <p>Title: </p>
 * <p>Description: Manages the user-selected display colour.</p>
 */
public final class DisplayColours {
  static Color displayColour = null;
  /**
   *  hook: get display colour.
   */
  public static
    Color getDisplayColour() {
    // The colour is read from the settings on first use and then cached. Missing values default to
    // 255, which gives white.
    if (displayColour == null) {
      // get any existing values
      int r = PersistentSettings.getInt("DISPLAY_COLOUR_RED",255);
      int b = PersistentSettings.getInt("DISPLAY_COLOUR_BLUE",255);
      int g = PersistentSettings.getInt("DISPLAY_COLOUR_GREEN",255);
      displayColour = new Color(r,g,b);
    }
    return displayColour;
  }

  /**
   * store display colour in the persistent settings.
   */
  static
    void setDisplayColour(Color c) {
    // This writes the settings only and leaves the cached colour as it is. c must not be null.
    PersistentSettings.putInt("DISPLAY_COLOUR_RED",c.getRed());
    PersistentSettings.putInt("DISPLAY_COLOUR_BLUE",c.getBlue());
    PersistentSettings.putInt("DISPLAY_COLOUR_GREEN",c.getGreen());
  }
}

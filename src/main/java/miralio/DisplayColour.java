/*
 * Holds the display font colour as three integer settings, one per channel, and caches the Color
 * first built from them in a static field, so later reads skip the settings.
 */
package miralio;

import java.awt.Color;

public final class DisplayColour {
    static Color fontColour=null;

    public static Color getFontColour() {
        if (fontColour == null) {
            int r2 = PersistentSettings.getInt("DISPLAY_FONT_COLOUR_RED", 0);
            int b2 = PersistentSettings.getInt("DISPLAY_FONT_COLOUR_BLUE", 0);
            int g2 = PersistentSettings.getInt("DISPLAY_FONT_COLOUR_GREEN", 0);

            // Each channel defaults to 0, giving black when nothing is stored.
            Color c2 = new Color(r2, g2, b2);
            fontColour = c2;
        }
        return fontColour;
    }

    static void setFontColour(Color fontColour) {
        PersistentSettings.putInt("DISPLAY_FONT_COLOUR_RED", fontColour.getRed());
        PersistentSettings.putInt("DISPLAY_FONT_COLOUR_BLUE", fontColour.getBlue());
        PersistentSettings.putInt("DISPLAY_FONT_COLOUR_GREEN", fontColour.getGreen());
    }
}

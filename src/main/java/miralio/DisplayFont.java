/*
 * Builds one shared font lazily from the persisted display-font settings on first request and
 * returns that cached instance afterwards, so later settings changes do not reach it.
 */
package miralio;

import java.awt.Font;

public final class DisplayFont extends Font
{

	private static DisplayFont instance = null;

	public static DisplayFont getDisplayFont()
	{
		if (instance == null)
		{
			String fontFamilyName = PersistentSettings.getString("DISPLAY_FONT_FONT_NAME", "Dialog");
			int pointSize = PersistentSettings.getInt("DISPLAY_FONT_POINT_SIZE", 14);
			int style;
			style = PersistentSettings.getBoolean("DISPLAY_FONT_BOLD", false) ? BOLD : PLAIN;
			if (PersistentSettings.getBoolean("DISPLAY_FONT_ITALIC", false))
			{
				// PLAIN is 0, BOLD 1 and ITALIC 2, so this gives 2 for italic alone or 3 for bold
				// italic.
				style += ITALIC;
			}
			if (instance == null)
			{
				instance = new DisplayFont(fontFamilyName, style, pointSize);
			}
			if (instance == null)
			{
				DisplayFont.instance = new DisplayFont("Dialog", PLAIN, 14);
			}
		}
		return instance;
	}

	public static int getRowHeight()
	{
		// Reads the stored point size on each call rather than the cached font's, adding 4; the
		// default 14 gives 18.
		return 4 + PersistentSettings.getInt("DISPLAY_FONT_POINT_SIZE", 14);
	}

	private DisplayFont(String fontFamilyName, int style, int size)
	{
		super(fontFamilyName, style, size);
	}
}

// Stand-in for the commercial Alloy look and feel's theme factory.
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.alloy.AlloyTheme;
import java.awt.Color;

public class CustomThemeFactory {
  public static AlloyTheme createTheme(Color primary1, Color primary2, Color primary3,
      Color secondary1, Color secondary2, Color secondary3) {
    return new AlloyTheme(primary1, primary2, primary3, secondary1, secondary2, secondary3);
  }
}

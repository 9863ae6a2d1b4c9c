// Stand-in for the commercial Alloy look and feel: the Metal look and feel with an Alloy theme.
// Its properties (licence code among them) are kept and acted on by nothing.
package com.incors.plaf.alloy;

import java.util.Properties;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {
  private static final Properties PROPERTIES = new Properties();

  public AlloyLookAndFeel(AlloyTheme theme) {
    setCurrentTheme(theme);
  }

  public static void setProperty(String key, String value) {
    PROPERTIES.setProperty(key, value);
  }
}

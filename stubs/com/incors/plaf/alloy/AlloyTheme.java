// Stand-in for the commercial Alloy look and feel's theme: a Metal theme of six colours.
package com.incors.plaf.alloy;

import java.awt.Color;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class AlloyTheme extends DefaultMetalTheme {
  private final ColorUIResource[] colors = new ColorUIResource[6];

  public AlloyTheme(Color... sixColors) {
    for (int i = 0; i < 6; i++) {
      colors[i] = new ColorUIResource(sixColors[i]);
    }
  }

  protected ColorUIResource getPrimary1() {
    return colors[0];
  }

  protected ColorUIResource getPrimary2() {
    return colors[1];
  }

  protected ColorUIResource getPrimary3() {
    return colors[2];
  }

  protected ColorUIResource getSecondary1() {
    return colors[3];
  }

  protected ColorUIResource getSecondary2() {
    return colors[4];
  }

  protected ColorUIResource getSecondary3() {
    return colors[5];
  }
}

/*
 * Horizontal bar control for a percentage value. paint draws a gradient bar whose width follows
 * percent, and mouse presses, clicks and drags set percent from the pointer's x position. The
 * palette index picks both the bar colour and the tooltip text. setPercent and the mouse handlers
 * both repaint, and getPercent reads the value back.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public final class ProgressSlider extends JComponent
{
  /**
   * Kept apart from the component's own background because paint uses it for the gradient end and
   * for the empty area.
   */
  private Color background = Color.WHITE;

  int paletteIndex = 0;
  int percent = 50;
  BorderLayout layout;

  public final void setBackground(Color color)
  {
    background = color;
    super.setBackground(background);
  }

  public ProgressSlider(int index, int value)
  {
    this.layout = new BorderLayout();

    try
    {
      setPercent(value);
      // paletteIndex must be set before initMouseHandlers, which reads it for the tooltip.
      this.paletteIndex = index;
      initMouseHandlers();
    }

    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public final void setPercent(int percent)
  {
    this.percent = percent;
    repaint();
  }

  public final int getPercent()
  {
    return this.percent;
  }

  /**
   *
   * Swing graphical method
   *
   * @param g Graphics
   */
  public final void paint(Graphics g)
  {
    super.paint(g);
    Dimension ourSize = super.getSize();
    int heightValue = ourSize.height - 4;

    // The bar spans percent/110 of the width. At 100 percent on a 220-pixel component it is 200
    // pixels wide, leaving 20 pixels of background.
    int widthValue = percent * ourSize.width / 110;

    Graphics2D g2D = (Graphics2D) g;

    g.setColor(Color.black);

    g.setColor(Color.black);
    g.drawRect(0, 1, widthValue - 1, heightValue - 1);

    // Cyclic gradient from the palette colour (index taken modulo 8) at the top-left to the
    // background colour at the bottom-right.
    GradientPaint gp = new GradientPaint
        (0, 1,
         WriteItUtils.colorPalette[this.paletteIndex % 8],
         ourSize.width, heightValue - 2,
         background,
         true);

    g2D.setPaint(gp);

    g2D.fill(new Rectangle2D.Double(1, 2, widthValue - 2, heightValue - 2));

    g.setColor(background);
    g.fillRect(0 + widthValue, 0, ourSize.width - widthValue, heightValue);

  }

  private void initMouseHandlers() throws Exception
  {
    setSize(1, 1);
    setLocation(0, 0);

    addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
    {
      public final void mouseDragged(MouseEvent e)
      {
        onMouseDragged(e);
      }
    });

    addMouseListener(new java.awt.event.MouseAdapter()
    {
      public final void mousePressed(MouseEvent e)
      {
        onMousePressed(e);
      }
    });

    // Handle mouse clicks
    addMouseListener(new java.awt.event.MouseAdapter()
    {
      public final void mouseClicked(MouseEvent e)
      {
        setPercentFromMouse(e);
      }
    });

    setLayout(layout);
    // TRAIT_NAMES is indexed directly, so paletteIndex has to be a valid index into it.
    setToolTipText(Personality.TRAIT_NAMES[paletteIndex]);
  }

  /**
   *
   *
   * @param event MouseEvent
   */
  final void setPercentFromMouse(MouseEvent event)
  {
    Dimension size = getSize();

    Point location = event.getPoint();

    // On a 200-pixel-wide slider, x = 50 gives 25, x = 250 clamps to 100 and x = -10 clamps to 0.
    // The cast truncates 33.9 to 33.
    double proportion = 100D * (double) location.x / (double) size.width;

    if (proportion > 100)
    {
      proportion = 100;
    }

    if (proportion < 0)
    {
      proportion = 0;
    }

    percent = (int) proportion;

    repaint();

  }

  /**
   *
   * @param event MouseEvent
   */
  final void onMousePressed(MouseEvent event)
  {
    setPercentFromMouse(event);
  }

  /**
   *
   * @param event MouseEvent
   */
  final void onMouseDragged(MouseEvent event)
  {
    setPercentFromMouse(event);
  }


}

package miralio;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

/**
 * Prints a single component on one page, shrunk to fit the imageable area and centred.
 */
public final class ComponentPrinter implements Printable {

  public static void printComponent(Component c) {
    new ComponentPrinter(c).doPrint();
  }

  private Component component;

  private ComponentPrinter(Component c) {
    component = c;
  }

  private void doPrint() {
    PrinterJob printJob = PrinterJob.getPrinterJob();
    printJob.setPrintable(this);

    try {
      printJob.print();
    }
    catch (java.awt.print.PrinterException X) {
      new MessageDialog("Error printing: " + X);
    }
  }

  public int print(Graphics g, PageFormat pageFormat, int page) {
    if (page > 0) { /* We have only one page, and 'page' is zero-based */
      return NO_SUCH_PAGE;
    }

    /* User (0,0) is typically outside the imageable area, so we must
     * translate by the X, Y of the imageable area to get the (0,0) of
     * the image area to coincide with the (0,0) of the image board.
     */
    Graphics2D g2d = (Graphics2D) g;
    g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

    /* Now we perform our rendering */
    Dimension size = component.getSize();
    double pageHeight = pageFormat.getImageableHeight();
    double pageWidth = pageFormat.getImageableWidth();
    double scale;
    // Width is fitted first with a uniform scale, and the page sizes are converted to scaled
    // units. For example, an 800-wide component on a 400-wide area scales by 0.5, and the page
    // becomes 800 units wide.
    if (size.width > pageWidth) {
      scale = pageWidth / size.width;
      g2d.scale(scale, scale);
      pageWidth /= scale;
      pageHeight /= scale;
    }
    // If the component is still too tall, both axes shrink further by the same factor, so its
    // proportions are kept.
    if (size.height > pageHeight) {
      scale = pageHeight / size.height;
      g2d.scale(scale, scale);
      pageWidth /= scale;
      pageHeight /= scale;
    }
    // Centring uses the page size in scaled units, so leftover space is split evenly on both
    // sides.
    g2d.translate((pageWidth - size.width) / 2.0,
                  (pageHeight - size.height) / 2.0);

    /* Now print the window and its visible contents */
    disableDoubleBuffering(component);
    component.paint(g2d);
    enableDoubleBuffering(component);

    /* tell the caller that this page is part of the printed document */
    return PAGE_EXISTS;
  }

  private static void disableDoubleBuffering(Component c) {
    RepaintManager currentManager = RepaintManager.currentManager(c);
    currentManager.setDoubleBufferingEnabled(false);
  }

  private static void enableDoubleBuffering(Component c) {
    RepaintManager currentManager = RepaintManager.currentManager(c);
    currentManager.setDoubleBufferingEnabled(true);
  }
}

package printing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.View;

import messages.ErrorDialog;

/** This class paginates a JEditorPane object into a print job based on 
 * the Printable interface.
 */
public final class EditorPanePrinter implements Printable {

  // ---------- Instance Variables ----------
  protected int currentPage = -1; //Keeps track of current page
  protected JEditorPane editorPane; //JEditorPane to print
  protected double pageHeight = 0; //Page height
  /**
   * Top of the current page measured from the top of the document, the sum of all earlier page
   * heights; paintViews may shorten pageHeight so the next page starts at a view that did not fit.
   */
  protected double pageTop = 0;
  protected boolean fitToWidth = true; //Resize pane to page width?
  protected PageFormat pageFormat = new PageFormat(); //Page format
  protected PrinterJob printerJob = PrinterJob.getPrinterJob(); //Printer job

  // ---------- Methods ----------
  
  /** This method will be called repeatedly until all pages are printed
   * and should not be called directly.
   */
  public final int print(Graphics g, PageFormat format, int pageIndex) {
    boolean hasPrintableViews;
    double scale = 1.0; //Scale
    Graphics2D g2d = (Graphics2D) g;

    //Set the width to match the page, so the editor can figure out height
    editorPane.setSize((int)format.getImageableWidth(), Integer.MAX_VALUE);
    // The height set just above is Integer.MAX_VALUE, so only the page width limits the layout,
    // and validate lets the root view report the full text height.
    editorPane.validate();
    View rootView = editorPane.getUI().getRootView(editorPane);

    if (fitToWidth &&
                editorPane.getMinimumSize().getWidth() > format.getImageableWidth()) {
      // Shrinks wide content to the page. For example, a 900 wide minimum size on a 450 wide
      // imageable area gives 0.5. The clip below is divided by the scale so it still covers the
      // whole page in unscaled coordinates.
      scale = format.getImageableWidth() / editorPane.getMinimumSize().getWidth();
      g2d.scale(scale, scale);
    }
    
    //Set the clip for the current page
    g2d.setClip(
      (int)(format.getImageableX() / scale),
      (int)(format.getImageableY() / scale),
      (int)(format.getImageableWidth() / scale),
      (int)(format.getImageableHeight() / scale));

    //Set the current page, pageTop and pageHeight dimensions
    if (pageIndex > currentPage) {
      // The printing system can call print more than once for the same page, so offsets advance
      // only when a new page index arrives. Repeated calls repaint with the same offset.
      currentPage = pageIndex;
      pageTop += pageHeight;
      pageHeight = g2d.getClipBounds().getHeight();
    }

    // Moves the origin to the page corner, so the clip now starts at 0,0 and a view's Y inside
    // paintViews is its distance from the top of the page.
    g2d.translate(g2d.getClipBounds().getX(), g2d.getClipBounds().getY());

    //Paint the views that fall on this page
    hasPrintableViews = paintViews(
                    g2d, new Rectangle(0, (int)-pageTop,
                    (int)editorPane.getMinimumSize().getWidth(),
                    (int)editorPane.getPreferredSize().getHeight()), rootView);
     
    if (hasPrintableViews) {
      return Printable.PAGE_EXISTS;
    } else { //If no more views, reset and return
      // Resetting lets the next print job start from the top of the document.
      pageTop = 0;
      pageHeight = 0;
      currentPage = -1;
      return Printable.NO_SUCH_PAGE;
    }
  } //End method print

  /** Copies the given JEditorPane and prints the copy.
   * @param pane JEditorPane to print
   */
  public final void printPane(JEditorPane pane) {
    // The new pane takes the shown pane's Document instance, so resizing it to the page leaves the
    // visible pane's size untouched.
    createPaneCopy(pane); //Set up editor pane for printing job
    runPrintJob();
  } //End method printPane
  
  /** Using the current printer job, open the print dialog and if
   * approved start printing. If printing fails, set 
   * pageTop, pageHeight and currentPage to initial positions.
   */
  private void runPrintJob() {
    
    // A cancelled dialog returns false and nothing prints.
    if (printerJob.printDialog()) {
      //Set the Printable class
      printerJob.setPrintable(this, pageFormat);
      try {
        printerJob.print(); //Initiate print
      } catch (PrinterException pe) {
        //Reset to start of text
        pageTop = 0.0;
        pageHeight = 0.0;
        currentPage = -1;
        System.out.println("Error Printing Document");
        if (!(pe instanceof java.awt.print.PrinterAbortException))
          new ErrorDialog("Error Printing Document: " + pe.getMessage());
      } //End try print
    } //End if open 
  } //End method runPrintJob

  /* Recursively iterates through the view structure of v.
   * When a view is a leaf view (it has no views), it is
   * painted if it falls within the g2d clip area. */
  private boolean paintViews(Graphics2D g2d, Shape allocation, View v) {
    boolean hasPrintableViews = false;
    Rectangle clipRect = g2d.getClipBounds();
    Shape childShape;

    // A branch view is printable if any child with an allocation is; children with a null
    // allocation are skipped.
    if (v.getViewCount() > 0) {
      for (int i = 0; i < v.getViewCount(); i++) {
        if ((childShape = v.getChildAllocation(i, allocation)) != null && 
            paintViews(g2d, childShape, v.getView(i))) {
          hasPrintableViews = true;
        } //paintViews
      } //for loop
    } else {
      //If we haven't caught up to the offset, do nothing
      if (allocation.getBounds().getMaxY() >= clipRect.getY()) {
        // Any leaf not wholly above this page keeps the job going, even if it is painted on a
        // later page.
        hasPrintableViews = true;

        //If the view is taller than the clip area, print it
        if (allocation.getBounds().getHeight() > clipRect.getHeight() && 
            allocation.intersects(clipRect)) {
          // A leaf taller than a page can never fit whole, so it is painted, clipped, on every
          // page it overlaps.
          v.paint(g2d, allocation);
        } else {
          //If the view begins in the clip area, adjust height dimensions
          if (allocation.getBounds().getY() >= clipRect.getY()) {
            //If the view ends in the clip area, print it
            if (allocation.getBounds().getMaxY() <= clipRect.getMaxY()) {
              v.paint(g2d, allocation);
            } else if (allocation.getBounds().getY() < pageHeight) {
              // A leaf that starts on this page but runs past its bottom is not painted here. The
              // page is cut just above it so the next page starts at its top, and the highest such
              // top wins.
              pageHeight = allocation.getBounds().getY();
            } //End if getMaxY()
          } //End if getBounds()
        } //End if getHeight()
      } //End if getBounds()
    } //End if getViewCount()

    return hasPrintableViews;
  } //End method paintViews

  //Set the content type of the editor pane copy
  private void applyContentType(String typeName) {
    editorPane.setContentType(typeName);
  } //End method applyContentType

  //Create a copy of the supplied JEditorPane for printing
  private void createPaneCopy(JEditorPane pane) {
    //Create the working presentation pane
    editorPane = new JEditorPane();

    //Set the document and content-type
    applyDocument(pane.getContentType(), pane.getDocument());
  } //End createPaneCopy

  //Set the document in a working JEditorPane object
  private void applyDocument(String typeName, Document document) {
    
    applyContentType(typeName);
    // setContentType installs a new editor kit with a fresh document, so the document has to be
    // set after it or it would be replaced.
    editorPane.setDocument(document);
  } //End method applyDocument

  /** Set the flag to scale the printed result per the JEditorPane size
   * setting. If true the JEditorPane will be scaled to fit the printer
   * page area. 
   */
  public final void setFitToWidth(boolean fitToWidth) {
    this.fitToWidth = fitToWidth;
  } //End setFitToWidth
  

} //End class EditorPanePrinter

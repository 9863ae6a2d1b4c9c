/*
 * Swing component that draws the story's events as a bar chart over time: one row per event, a
 * name on the left and a coloured bar placed in proportion between a start and an end date.
 * configure must run before the component is painted, measured or clicked, because those paths
 * read story and events, which stay null until then. Each paint first recomputes the axis width
 * from the component's width. dateAtPoint and mouseClicked then reuse that last width to turn
 * mouse positions back into a time or a row. Mouse moves draw the hover date straight onto the
 * component, and clicks select the event under the pointer.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;

//--------------- MiraLio ------------------------------
/**
 * Various displays to show story progression and context
 */
public final class EventTimeline extends JComponent implements MouseMotionListener, MouseListener {
  private static int rowHeight   = 24;
  private static int gap         = 10;
  private static int topMargin   = 60;
  private static int labelY      = 28;
  private static int barHeight   = rowHeight - 4;
  private static int labelWidth  = 280;
  private static int minWidth    = 160;
  /**
   * Left edge of the time axis, 6*10 + 280 = 340 pixels; event names are right-aligned into the
   * space before it.
   */
  private static int leftX       = 6*gap + labelWidth;
  /**
   * Top of the first row, 60 - 24/8 = 57; bars, grid and hit-testing all measure rows from here.
   */
  private static int topY        = topMargin-rowHeight/8;
  private static int rightMargin = 4;

  /**
   * Taken from the story in configure; row i of the chart, bar colour i%8 and click index i all
   * refer to position i in this list.
   */
  private List                events      = null;

  private BorderLayout        layout      = new BorderLayout();
  private StoryDate           storyDate;
  private Color               gridColor   = Color.pink;
  /**
   * Pixel length of the time axis; it holds minWidth until the first paint sets it.
   */
  private int                 width       = minWidth;
  private Story               story       = null;
  private StoryDate           startDate   = null;
  private StoryDate           endDate     = null;
  private String              hoverText   = "";

  //--------------- MiraLio ------------------------------
  /**
   * Initialize components
   */
  public EventTimeline() {
    // A failure is only printed; story stays null either way until configure is called.
    try {
      setLocation(0,0);
      initLayout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  //--------------- MiraLio ------------------------------
  /**
   * Set the start and end dates for date/time labels and axes
   */
  public final void configure(Story story, StoryDate startDate, StoryDate endDate) {
    this.story = story;
    // storyDate gets its own clone of the creation Calendar, so it is a separate object from the
    // one getStoryDate() returned.
    this.storyDate = new StoryDate();
    storyDate.setDate((Calendar) story.getStoryDate().getDate().clone());

    this.startDate = startDate;
    // A missing start defaults to one year before the story date, so a story dated June of one
    // year starts the axis in June of the year before. The year change is made on a clone, not on
    // the Calendar obtained from the story.
    if (startDate == null) {
      this.startDate = new StoryDate();
      this.startDate.setDate((Calendar) this.story.getStoryDate().getDate().clone());
      Calendar startDate1 = this.startDate.getDate();
      startDate1.set(Calendar.YEAR, startDate1.get(Calendar.YEAR)-1);
      this.startDate.setDate(startDate1);
    }
    this.endDate = endDate;
    // A missing end defaults to one year after the story date, so with both defaults the axis
    // spans two years centred on it.
    if (endDate == null) {
      this.endDate = new StoryDate();
      this.endDate.setDate((Calendar) this.story.getStoryDate().getDate().clone());
      Calendar endDate1 = this.endDate.getDate();
      endDate1.set(Calendar.YEAR, endDate1.get(Calendar.YEAR)+1);
      this.endDate.setDate(endDate1);
    }

    // The list is not copied, so later changes to the story's event list show on the next paint.
    events = story.getEvents();
  }
  //--------------- MiraLio ------------------------------
  /**
   * Get the date and time corresponding to a mouse position
   */
  private String dateAtPoint(MouseEvent e) {
    // Linear interpolation in milliseconds: with width 400, a pointer at x = 540 lies 200/400 of
    // the way along, giving start + range/2. Multiplying before dividing keeps the whole-number
    // result precise.
    String result = "";
    int    x      = e.getX();
    int    y      = e.getY();

    if (x < leftX || x > leftX + width) {
      return result;
    }
    if (y < topY || y > topY + events.size() * rowHeight) {
      return result;
    }
    Calendar d1 = startDate.getDate();
    Calendar d2 = endDate.getDate();

    if (d1 == null || d2 == null) {
      return result;
    }
    long start  = d1.getTime().getTime();
    long end    = d2.getTime().getTime();
    long range  = end - start;
    long pos    = start + (range * (x-leftX)/width);
    String format = "EEE, d MMM yyyy HH:mm";
    // A negative value means a time before the Java epoch; the era letter is then added so early
    // dates can be read correctly.
    if (pos < 0) {
      format += " G";
    }
    SimpleDateFormat df = new SimpleDateFormat(format);
    Date d = new Date(pos);
    result = df.format(d);

    return result;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Work out the preferred height of this display component
   */
  final int preferredHeight() {
    // Two margins plus one row per event: 5 events give 120 + 120 = 240 pixels.
    return 2*topMargin + story.getEvents().size()*rowHeight;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Work out the preferred width of this display component
   */
  static int preferredWidth() {
    // 340 + 160 + 4 + 120 = 624 pixels.
    return leftX + minWidth + rightMargin + 2*topMargin;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Redraw the graphical display
   */
  public final void paintComponent(Graphics gS) {
    super.paintComponent(gS);

    if (gS == null) {
      return;
    }
    // Nothing at all is drawn, not even the background, when the story has no non-empty events.
    if (story.countNonEmptyEvents() <= 0) {
      return;
    }
    // Must precede all drawing below, since every horizontal position is computed from width.
    updateWidth();
    gS.setColor(WriteItUtils.backgroundColor);
    gS.fillRect(0,0,getWidth(),getHeight());
    gS.setColor(Color.black);
    gS.drawRect(2,0,getWidth()-4,getHeight());

    String title = "Events ";
    if (WriteItUtils.isNotBlank(story.getDisplayName())) {
      title += " for " + story.getDisplayName();
    }
    gS.setFont(WriteItUtils.largeFont);
    gS.drawString(title,10,labelY);

    paintBackground(gS);

    paintGridLines(gS);
    paintDateLabels(gS);

    // Events are drawn from the last to the first, but each row is placed by its own index, so the
    // order only decides which drawing lands on top.
    for (int i = 0; i < events.size(); i++) {
      int index = events.size()-i-1;
      Event ce = (Event) events.get(index);
      paintEventName(gS, index,ce);
      paintEventBar(gS, index,ce);
    }

    // Drawn last so the marker and the hover text sit above the bars.
    paintStoryMarker(gS);
    paintHoverText(gS);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw line marking where actual story date is
   */
  private void paintStoryMarker(Graphics gS) {
    if (storyDate == null) {
      return;
    }
    long timelineRange = WriteItUtils.minutesBetween(startDate, endDate);
    gS.setFont(WriteItUtils.smallFont);

    // dStart is a long, so width*dStart is computed in long arithmetic: with width 400, a range of
    // 1000 minutes and dStart 500, startX = 340 + 200 = 540.
    long dStart          = WriteItUtils.minutesBetween(startDate, storyDate);

    int topY      = EventTimeline.topY;
    int bottomY   = topY + rowHeight*events.size();

    int startX;
    if (timelineRange != 0) {
      startX   = leftX + (int) ((width*dStart)/timelineRange);
    } else {
      startX = leftX;
    }
    int endX     = startX;

    // A story date outside the axis draws no marker and no label.
    if (startX < leftX || endX > leftX+width) {
      return;
    }
    gS.setColor(Color.red);
    gS.drawLine(startX,topY-7,startX,bottomY);
    String text = "Story Date " + story.getStoryDateText();
    // The 140-pixel label box is centred on the line, then moved inward when it would pass either
    // end of the axis.
    int stringX = startX-70;
    if (stringX < leftX) {
      stringX = leftX-20;
    }
    if (stringX+140 > leftX+width) {
      stringX = leftX+width-140+25;
    }
    gS.setColor(Color.black);
    gS.drawRect(stringX-1,topY-21, 141, 14);
    gS.setColor(Color.WHITE);
    gS.fillRect(stringX,topY-20,140, 12);
    gS.setColor(Color.black);
    gS.setFont(WriteItUtils.smallFont);
    gS.drawString(text,stringX+4,topY-10);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Show the date corresponding to a mouse-over in the area
   * as text
   */
  private void paintHoverText(Graphics gS) {
    if (gS == null) {
      // A null argument falls back to the component's current Graphics, so the text is drawn
      // straight on rather than through a repaint.
      gS = getGraphics();
    }
    // Nothing is drawn when the story has no non-empty events, matching the check in
    // paintComponent.
    if (story.countNonEmptyEvents() <= 0) {
      return;
    }
    int ypos = labelsY();
    int xpos = leftX+(width)/2-80;
    gS.setColor(WriteItUtils.backgroundColor);
    // Filling with the background colour first erases the previous hover text, because mouseMoved
    // draws here without a full repaint.
    gS.fillRect(xpos,ypos-13, 150, 25);
    gS.setColor(Color.black);
    gS.setFont(WriteItUtils.smallFont);
    gS.drawString("" + hoverText,xpos,ypos);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Calculate the Y-position at which the date labels
   * should be drawn
   */
  private int labelsY() {
    // The label sits below the last row: with 3 events the rows end at 57 + 72 = 129, and the
    // labels are placed at 48 + 4*24 = 144.
    return 20+labelY+(events.size()+1)*rowHeight;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw grid lines to make the area easier to work with
   */
  private void paintGridLines(Graphics gS) {
    if (events.size() < 1) {
      return;
    }
    gS.setColor(gridColor);
    // Draws n-1 horizontal separators between rows, so a single event gets none.
    for (int i = 1; i < events.size(); i++) {
      int y = topY+i*rowHeight;
      gS.drawLine(leftX,y,leftX+width,y);
    }
    int y = topY;
    int y1 = y+rowHeight*events.size();
    // Draws nine vertical lines at tenths of the axis: with width 400 they fall at x = 380, 420, …
    // 700.
    for (int i = 1; i < 10; i++) {
      double pos = i;
      pos *= width;
      pos /= 10;
      int x1 = leftX+(int) pos;
      gS.drawLine(x1,y,x1,y1);
    }
  }
  //--------------- MiraLio ------------------------------
  /**
   * Recalculate the width of the area to display in if
   * window is resized
   */
  private void updateWidth() {
    // Subtracting the fixed 340 + 60 and adding 4 gives getWidth() - 396: 800 pixels give 404.
    // Below 556 pixels the 160 minimum applies.
    width = getWidth()-leftX+rightMargin-6*gap;
    if (width < minWidth) {
      width = minWidth;
    }
  }

  //--------------- MiraLio ------------------------------
  /**
   * Draw the date/time labels
   */
  private void paintDateLabels(Graphics gS) {
    if (events.size() <= 0) {
      return;
    }
    gS.setFont(WriteItUtils.smallFont);
    FontMetrics fm = gS.getFontMetrics(WriteItUtils.smallFont);
    String left   = startDate.formatDateTime();
    String right  = endDate != null ? endDate.formatDateTime() : "";
    int    y      = labelsY();
    gS.setColor(Color.black);
    // Each date is centred under its end of the axis.
    gS.drawString(left, leftX -fm.stringWidth(left)/2,y);
    gS.drawString(right,width+leftX-fm.stringWidth(right)/2,y);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw the background area
   */
  private void paintBackground(Graphics gS) {
    int rows = events.size();
    if (rows <= 0) {
      return;
    }
    gS.setColor(Color.WHITE);
    gS.fillRect(leftX,topY,width,rows*rowHeight);
    gS.setColor(Color.lightGray);
    // The outline is drawn after the fill so it stays visible around the white area.
    gS.drawRect(leftX,topY,width,rows*rowHeight);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw the name of an event to the left
   */
  private void paintEventName(Graphics g, int i, Event ce) {
    int startX   = leftX;
    // Rows here are measured from topMargin (60), not topY (57), so the line at startY + 10 runs
    // through the middle of the bar drawn from 59 to 79.
    int startY   = topMargin+i*rowHeight;
    g.setColor(Color.black);
    g.drawLine(startX,startY+barHeight/2,leftX+width,startY+barHeight/2);
    g.setFont(WriteItUtils.mediumFont);
    String name = ce.getDisplayName();
    name = WriteItUtils.stripMarkupTags(name);
    FontMetrics fm = g.getFontMetrics(WriteItUtils.mediumFont);
    // Characters are removed from the end one at a time until the name fits within 324 pixels; an
    // empty name stops the loop because its width is zero.
    while (fm.stringWidth(name) > leftX-16) {
      name = name.substring(0, name.length()-1);
    }
    // Right-aligns the text so that it ends 6 pixels before the axis.
    startX = leftX-fm.stringWidth(name)-16;
    g.setColor(Color.black);
    g.drawString(name,startX+10,startY+14);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw the date bar for an event, relative to
   * chart start and end date
   * @param g        drawing graphics
   * @param i        index of event to draw
   * @param ce       event to draw
   */
  private void paintEventBar(Graphics g, int i, Event ce) {
    long timelineRange = WriteItUtils.minutesBetween(startDate, endDate);
    g.setColor(Color.black);
    g.setFont(WriteItUtils.smallFont);
    int startY     = topY+i*rowHeight;
    StoryDate cStartDate = ce.getStartDate();
    StoryDate cEndDate   = ce.getEndDate();

    // An event without a valid start or end is stretched to the chart's edge on that side, so an
    // undated event spans the whole axis.
    if (cStartDate == null || !cStartDate.isValid()) cStartDate = startDate;
    if (cEndDate   == null || !cEndDate.isValid())   cEndDate   = endDate;

    long dStart          = WriteItUtils.minutesBetween(startDate, cStartDate);
    long dEnd            = WriteItUtils.minutesBetween(startDate, cEndDate);
    startY += 2;
    int bHeight = rowHeight-4;
    int bStart;
    int bEnd;
    if (timelineRange != 0) {
      bStart   = leftX + (int) ((width*dStart)/timelineRange);
      // bEnd is a bar length, not a coordinate: with a range of 1000 minutes, width 400 and an
      // event from minute 250 to 500, bStart = 340 + 100 = 440 and bEnd = 100.
      bEnd     = (int) ((width*(dEnd-dStart))/timelineRange);
    } else {
      bStart = leftX;
      bEnd = 0;
    }

    int overflow = 0;

    // Trims a bar that runs past the right edge of the axis.
    if (bStart+bEnd > leftX+width) {
      bEnd = leftX+width-bStart;
    }
    // Bars that lie wholly before or wholly after the axis are not drawn.
    if (bStart+bEnd<=leftX) {
      return;
    }
    if (bStart>=leftX+width) {
      return;
    }
    // Clips a bar that starts before the axis: bStart 300 with length 100 becomes start 340 with
    // length 60.
    if (bStart < leftX && bStart+bEnd>leftX) {
      overflow = leftX-bStart;
      bStart = leftX;
      bEnd -= overflow;
    }
    // Widens very short bars to 4 pixels so brief events stay visible.
    if (bEnd <= 2) {
      bEnd = 4;
    }
    // Colours repeat every eight rows, by row index.
    g.setColor(WriteItUtils.colorPalette[i%8]);
    g.fillRect(bStart,startY,bEnd,bHeight);
    g.setColor(Color.blue);
    g.drawRect(bStart,startY,bEnd,bHeight);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Initialize the layout of the component
   */
  private void initLayout() throws Exception {
    addMouseMotionListener(this);
    addMouseListener(this);
    this.setPreferredSize(new Dimension(10,10));
    this.setLayout(layout);
  }

  //--------------- MiraLio ------------------------------
  /**
   * On a mouse move, update the hover date text
   */
  public final void mouseMoved(MouseEvent e) {
    // Draws outside the normal paint cycle on a Graphics obtained here, which is disposed even if
    // drawing throws.
    hoverText = dateAtPoint(e);
    Graphics g = getGraphics();
    try {
      paintHoverText(g);
    } finally {
      if (g != null) {
        g.dispose();
      }
    }
  }

  public final void mouseEntered(MouseEvent e) { }
  public final void mouseExited(MouseEvent e) { }
  public final void mouseReleased(MouseEvent e) { }
  public final void mousePressed(MouseEvent e) { }
  public final void mouseDragged(MouseEvent e) { }
  public final void mouseClicked(MouseEvent e) {
    int y = e.getY();
    int x = e.getX();
    // Uses the same chart bounds as dateAtPoint, so clicks on the name labels or margins are
    // ignored.
    if (x < leftX || x > leftX + width) {
      return;
    }
    if (y < topY || y > topY + events.size() * rowHeight) {
      return;
    }
    // Row from height: y = 105 gives (105 - 57)/24 = 2.
    int eventIndex = (y-topY)/rowHeight;
    // A click exactly on the bottom edge yields index n, which is rejected here.
    if (eventIndex < 0 || eventIndex >= events.size()) {
      return;
    }
    // The event is selected before the views refresh, so the refresh shows the new selection.
    StoryWindow.getInstance().showTab(3);
    story.selectEvent(eventIndex);
    StoryWindow.getInstance().refreshViews();
    StoryWindow.getInstance().syncFieldsToStory();
  }
}

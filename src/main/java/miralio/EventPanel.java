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
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

//--------------- MiraLio ------------------------------
public final class EventPanel extends JComponent implements MouseMotionListener, MouseListener {
  /**
   * Same layout scheme as EventTimeline with narrower labels and a smaller top margin: leftX = 60
   * + 200 = 260 and topY = 40 - 3 = 37.
   */
  private static int rowHeight   = 24;
  private static int gap         = 10;
  private static int topMargin   = 40;
  private static int labelY      = 28;
  private static int barHeight   = rowHeight - 4;
  private static int labelWidth  = 200;
  private static int minWidth    = 160;
  private static int leftX       = 6*gap + labelWidth;
  private static int topY        = topMargin-rowHeight/8;
  private static int rightMargin = 4;

  private java.util.List relationships    = null;

  private BorderLayout       layout    = new BorderLayout();
  private Color              gridColor = Color.pink;
  private int                width     = minWidth;
  private Character          character;
  private CharacterProfile   profile   = null;
  private Story              story     = null;
  private StoryDate          startDate = null;
  private StoryDate          endDate   = null;
  private String             hoverText = "";
  //--------------- MiraLio ------------------------------
  /**
   * Build the contents
   */
  public EventPanel(Character character) {
    // Rows come from the character's first profile. Any exception is printed and leaves whatever
    // fields were set before it.
    try {
      this.character = character;
      profile = this.character.getProfile(0);
      relationships = profile.getRelationships();
      setLocation(0,0);
      initLayout();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  //--------------- MiraLio ------------------------------
  /**
   * Set the data for the panel
   */
  public final void configure(Story story, StoryDate startDate, StoryDate endDate) {
    this.story = story;
    // Null start and end dates default to one year on either side of the story's creation date,
    // each shifted on a cloned Calendar.
    this.startDate = startDate;
    if (startDate == null) {
      this.startDate = new StoryDate();
      this.startDate.setDate((Calendar) this.story.getStoryDate().getDate().clone());
      Calendar startDate1 = this.startDate.getDate();
      startDate1.set(Calendar.YEAR, startDate1.get(Calendar.YEAR)-1);
      this.startDate.setDate(startDate1);
    }
    this.endDate = endDate;
    if (endDate == null) {
      this.endDate = new StoryDate();
      this.endDate.setDate((Calendar) this.story.getStoryDate().getDate().clone());
      Calendar endDate1 = this.endDate.getDate();
      endDate1.set(Calendar.YEAR, endDate1.get(Calendar.YEAR)+1);
      this.endDate.setDate(endDate1);
    }
  }
  //--------------- MiraLio ------------------------------
  /**
   * Access the character the panel contains
   */
  public final Character getCharacter() {
    return character;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Set the character the panel contains
   */
  public final void setCharacter(Character character) {
    this.character = character;
    // The character needs at least one entry in getProfiles(), since get(0) throws on an empty list.
    profile = (CharacterProfile) this.character.getProfiles().get(0);
    relationships = profile.getRelationships();
    // Size and preferred size follow the new row count, then revalidate() asks the container to
    // lay out again.
    setSize(preferredWidth(), preferredHeight());
    setPreferredSize(new Dimension(preferredWidth(), preferredHeight()));
    super.setPreferredSize(new Dimension(preferredWidth(), preferredHeight()));
    revalidate();
  }
  //--------------- MiraLio ------------------------------
  /**
   * Calculate the preferred height of this component
   */
  final int preferredHeight() {
    // Example: 4 stages give 80 + 96 = 176 pixels.
    return 2*topMargin + profile.getRelationships().size()*rowHeight;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Calculate the preferred width of this component
   */
  private static int preferredWidth() {
    // 260 + 160 + 4 + 80 = 504 pixels, whatever the number of rows.
    return leftX + minWidth + rightMargin + 2*topMargin;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Paint the component
   */
  public final void paintComponent(Graphics gS) {
    super.paintComponent(gS);

    if (gS == null) {
      return;
    }
    // Nothing beyond the default painting happens when the story has no finished characters.
    if (story.countNamedCharacters() == 0) {
      return;
    }
    updateWidth();
    gS.setColor(WriteItUtils.backgroundColor);
    gS.fillRect(0,0,getWidth(),getHeight());
    gS.setColor(Color.black);
    gS.drawRect(2,0,getWidth()-4,getHeight());

    gS.setFont(WriteItUtils.largeFont);
    gS.drawString(character.getPreferredName(),10,labelY);

    // The title is drawn even with no stages; everything after this needs at least one row.
    paintBackground(gS);
    if (relationships.size() <= 0) {
      return;
    }
    paintGridLines(gS);
    paintDateLabels(gS);
    int i = 0;

    // i advances with the iterator, so stages are drawn top to bottom in list order.
    for (Iterator it = relationships.iterator(); it.hasNext(); i++) {
      Relationship event = (Relationship) it.next();
      paintEventName(gS, i,event);
      paintEventBar(gS, i,event);
    }
    paintStoryMarker(gS);
    paintHoverText(gS);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Paint a grid of lines to make it easier to interpret the
   * chart
   */
  private void paintGridLines(Graphics gS) {
    if (relationships.size() < 1) {
      return;
    }
    gS.setColor(gridColor);
    // Horizontal lines between rows only, then nine vertical lines at tenths of the width.
    for (int i = 1; i < relationships.size(); i++) {
      int y = topY+i*rowHeight;
      gS.drawLine(leftX,y,leftX+width,y);
    }
    int y = topY;
    int y1 = y+rowHeight*relationships.size();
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
   * If the component is resized, recalculate the width to
   * which the timeline will be drawn
   */
  private void updateWidth() {
    // Example: a 700-pixel component gives 700 - 260 + 4 - 60 = 384. Anything below 160 is raised
    // to 160.
    width = getWidth()-leftX+rightMargin-6*gap;
    if (width < minWidth) {
      width = minWidth;
    }
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw a vertical line corresponding to the story
   * creation date (shown on any event graph)
   */
  private void paintStoryMarker(Graphics gS) {
    // The marker reads the story's creation date on every paint.
    StoryDate storyDate = story.getStoryDate();
    if (storyDate == null) {
      return;
    }
    long timelineRange = WriteItUtils.minutesBetween(startDate, endDate);
    gS.setFont(WriteItUtils.smallFont);

    long dStart          = WriteItUtils.minutesBetween(startDate, storyDate);

    int topY      = EventPanel.topY;
    int bottomY   = topY + rowHeight*relationships.size();

    int startX;
    if (timelineRange != 0) {
      // width*dStart is computed as a long. A zero span puts the marker at leftX, and a date
      // outside the span draws nothing.
      startX   = leftX + (int) ((width*dStart)/timelineRange);
    } else {
      startX = leftX;
    }
    int endX     = startX;

    if (startX < leftX || endX > leftX+width) {
      return;
    }
    gS.setColor(Color.red);
    gS.drawLine(startX,topY-7,startX,bottomY);
    FontMetrics fm = gS.getFontMetrics(WriteItUtils.smallFont);
    String text = "Story Date " + story.getStoryDateText();
    // The label box is sized from the text plus 4 pixels and centred on the marker. At either edge
    // it may reach 20 pixels past the chart.
    int labelWidth = fm.stringWidth(text)+4;
    int stringX = startX-labelWidth/2;
    if (stringX < leftX) {
      stringX = leftX-20;
    }
    if (stringX+labelWidth > leftX+width) {
      stringX = leftX+width-labelWidth+20;
    }
    gS.setColor(Color.black);
    gS.drawRect(stringX-1,topY-21, labelWidth+1, 14);
    gS.setColor(Color.WHITE);
    gS.fillRect(stringX,topY-20,labelWidth, 12);
    gS.setColor(Color.black);
    gS.setFont(WriteItUtils.smallFont);
    gS.drawString(text,stringX+1,topY-10);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw labels for the starting and ending dates of the
   * timeline
   */
  private void paintDateLabels(Graphics gS) {
    if (relationships.size() <= 0) {
      return;
    }
    gS.setFont(WriteItUtils.smallFont);
    FontMetrics fm = gS.getFontMetrics(WriteItUtils.smallFont);
    // A missing start or end date gives an empty label; each label is centred on its edge.
    String left   = startDate != null ? startDate.formatDateTime() : "";
    String right  = endDate != null ? endDate.formatDateTime() : "";
    int    y      = labelsY();
    gS.setColor(Color.black);
    gS.drawString(left, leftX -fm.stringWidth(left)/2,y);
    gS.drawString(right,width+leftX-fm.stringWidth(right)/2,y);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Draw a background for the chart initially
   */
  private void paintBackground(Graphics gS) {
    int rows = relationships.size();
    if (rows <= 0) {
      return;
    }
    gS.setColor(Color.WHITE);
    gS.fillRect(leftX,topY,width,rows*rowHeight);
    gS.setColor(Color.BLACK);
    gS.drawRect(leftX,topY,width,rows*rowHeight);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Make up a label for the event and display it
   */
  private void paintEventName(Graphics g, int i,Relationship event) {
    int startX   = leftX;
    int startY   = topMargin+i*rowHeight;
    g.setColor(Color.black);
    g.drawLine(startX,startY+barHeight/2,leftX+width,startY+barHeight/2);
    g.setFont(WriteItUtils.mediumFont);
    String times = event.getText();
    // The label is the stage's text followed by its description, right-aligned to end 6
    // pixels left of the chart.
    String name = times + " " + event.getWithWhom();
    FontMetrics fm = g.getFontMetrics(WriteItUtils.mediumFont);
    startX = leftX-fm.stringWidth(name)-16;
    g.setColor(Color.black);
    g.drawString(name,startX+10,startY+14);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Display a graphical representation of the event timing
   * in relation to other characteristic events
   */
  private void paintEventBar(Graphics g, int i, Relationship event) {
    long timelineRange = WriteItUtils.minutesBetween(startDate, endDate);
    g.setColor(Color.black);
    g.setFont(WriteItUtils.smallFont);
    int startY     = topY+i*rowHeight;
    StoryDate cStartDate = event.getStartDate();
    StoryDate cEndDate   = event.getEndDate();

    // A stage with no valid start date is not drawn at all. A missing end date runs the bar to the
    // chart end.
    if (cStartDate == null || !cStartDate.isValid()) {
      return;
    }
    if (cEndDate   == null || !cEndDate.isValid()) {
      cEndDate   = endDate;
    }

    long dStart          = WriteItUtils.minutesBetween(startDate, cStartDate);
    long dEnd            = WriteItUtils.minutesBetween(startDate, cEndDate);
    startY += 2;
    int bHeight = rowHeight-4;
    int bStart;
    int bEnd;
    if (timelineRange != 0) {
      // Pixel start and pixel length, as in EventTimeline. Example: on a two-year span with width
      // 400, a source one year in and no target give bStart = leftX + 200 and a length of 200.
      bStart   = leftX + (int) ((width*dStart)/timelineRange);
      long x1  = (long) ((width*(dEnd-dStart))/timelineRange);
      dEnd     = x1;
      bEnd     = (int) dEnd;
    } else {
      bStart = leftX;
      bEnd = 0;
    }

    int overflow = 0;

    // Same clipping order: trim at the right, drop bars wholly outside, then cut off the left
    // overhang.
    if (bStart+bEnd > leftX+width) {
      bEnd = leftX+width-bStart;
    }
    if (bStart+bEnd<=leftX) {
      return;
    }
    if (bStart>=leftX+width) {
      return;
    }
    if (bStart < leftX && bStart+bEnd>leftX) {
      overflow = leftX-bStart;
      bStart = leftX;
      bEnd -= overflow;
    }
    // Zero or negative lengths are drawn 1 pixel wide.
    if (bEnd <= 0) {
      bEnd = 1;
    }
    // Colours cycle over 8 entries by row index.
    g.setColor(WriteItUtils.colorPalette[i%8]);
    g.fillRect(bStart,startY,bEnd,bHeight);
    g.setColor(Color.black);
    g.drawRect(bStart,startY,bEnd,bHeight);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Build the contents
   */
  private void initLayout() throws Exception {
    addMouseMotionListener(this);
    addMouseListener(this);
    this.setPreferredSize(new Dimension(10,10));
    this.setLayout(layout);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Get the date and time corresponding to a mouse position
   */
  private String dateAtPoint(MouseEvent e) {
    String result = "";
    int    x      = e.getX();
    int    y      = e.getY();

    if (x < leftX || x > leftX + width) {
      return result;
    }
    if (y < topY || y > topY + relationships.size() * rowHeight) {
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
    // Same long-millisecond interpolation as the timeline, without the era suffix.
    long pos    = start + (range * (x-leftX)/width);
    String format = "EEE, d MMM yyyy HH:mm";
    SimpleDateFormat df = new SimpleDateFormat(format);
    Date d = new Date(pos);
    result = df.format(d);

    return result;
  }
  //--------------- MiraLio ------------------------------
  /**
   * Show the date corresponding to the mouse position
   */
  private void paintHoverText(Graphics gS) {
    if (gS == null) {
      gS = getGraphics();
    }
    if (story.countNonEmptyEvents() <= 0) {
      return;
    }
    int ypos = labelsY();
    int xpos = leftX+(width)/2-80;
    gS.setColor(WriteItUtils.backgroundColor);
    // Clears a 200x25 patch before writing so the previous text is covered.
    gS.fillRect(xpos,ypos-13, 200, 25);
    gS.setColor(Color.black);
    gS.setFont(WriteItUtils.smallFont);
    gS.drawString("" + hoverText,xpos,ypos);
  }
  //--------------- MiraLio ------------------------------
  /**
   * Work out the vertical position of date labels
   */
  private int labelsY() {
    // Example: 3 stages give 28 + 4*24 = 124.
    return labelY+(1+relationships.size())*rowHeight;
  }

  public final void mouseMoved(MouseEvent e) {
    hoverText = dateAtPoint(e);
    // Draws at once through getGraphics() rather than scheduling a repaint.
    Graphics g = getGraphics();
    try {
      paintHoverText(g);
    } finally {
      if (g != null) {
        g.dispose();
      }
    }
  }

  public final void mouseEntered(MouseEvent e) {}
  public final void mouseExited(MouseEvent e) {}
  public final void mouseReleased(MouseEvent e) {}
  public final void mousePressed(MouseEvent e) {}
  public final void mouseDragged(MouseEvent e) {}
  public final void mouseClicked(MouseEvent e) {
    // A click anywhere on the panel selects this panel's character before the views are refreshed,
    // synced and saved.
    StoryWindow.getInstance().showTab(2);
    story.setSelectedCharacter(character);
    StoryWindow.getInstance().refreshViews();
    StoryWindow.getInstance().syncFieldsToStory();
    StoryWindow.getInstance().saveCharacters();
  }
}

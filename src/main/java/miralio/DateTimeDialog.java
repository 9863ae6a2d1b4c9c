/*
 * A modal Swing dialog lets the user pick a date on a calendar panel, and optionally an hour and
 * minute, then tick which parts (time, week day, day, month, BC era) the stored date shows.
 * Construction settles the starting date, then buildUi fills the controls, ticks each check box if
 * the date's existing format pattern contains the matching SimpleDateFormat piece, and wires the
 * OK, delete and cancel buttons to keepDate, clearDate and cancel. Each of these three hides the
 * dialog. A caller then reads isDone and getResult, which builds a StoryDate from the calendar
 * panel and a pattern that buildPattern assembles from the current check boxes.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import jcalendar.CalendarPanel;

/**
 * Modal dialog for picking a date, optionally with a time, and choosing
 * which parts of it (day, week day, month, time, era) are shown.
 */

final public class DateTimeDialog extends JDialog {
  /**
   * These SimpleDateFormat pieces serve two purposes: buildPattern joins them into the saved
   * pattern, and buildUi searches an existing pattern for them to decide which check boxes start
   * ticked.
   */
  static String WEEKDAY_PATTERN = "E";
  static String DAY_PATTERN = "dd";
  static String MONTH_PATTERN = "MMM";
  static String YEAR_PATTERN = "yyyy";
  static String HOUR12_PATTERN = "hh:mm";
  static String HOUR24_PATTERN = "HH:mm";
  /**
   * The time box is detected by this minute piece alone, so patterns from both HOUR12_PATTERN and
   * HOUR24_PATTERN match it.
   */
  static String MINUTE_PATTERN = ":mm";
  static String AMPM_PATTERN = "a";


  // Variables declaration

  private Point location = null;
  private String title;

  private BorderLayout contentLayout = new BorderLayout();
  /**
   * This becomes true only in keepDate and clearDate; cancel leaves it unchanged, so isDone tells
   * a caller whether OK or delete ended the dialog.
   */
  private boolean done = false;
  private BorderLayout rootLayout = new BorderLayout();
  private JPanel mainPanel = new JPanel(true);
  private JPanel bottomPanel = new JPanel(true);
  private BorderLayout mainLayout = new BorderLayout();
  private JComboBox hourBox = new JComboBox();
  private JComboBox minuteBox = new JComboBox();
  private CalendarPanel calendar = new CalendarPanel();
  private JLabel minutesLabel = new JLabel();
  private boolean showTime;
  private JPanel buttonPanel = new JPanel(true);
  private JButton cancelButton = new JButton();
  private JButton deleteButton = new JButton();
  private JButton okButton = new JButton();
  /**
   * The date being edited. clearDate sets it to null, and getResult then returns null.
   */
  private StoryDate value = null;
  private String format = "";
  private JCheckBox timeCheck = new JCheckBox("Time", false);
  private JCheckBox dayCheck = new JCheckBox("Day", true);
  private JCheckBox weekDayCheck = new JCheckBox("Day of Week", true);
  private JCheckBox monthCheck = new JCheckBox("Month", true);
  private JLabel hoursLabel = new JLabel();
  private JCheckBox bcCheck = new JCheckBox();
  private boolean showBc = true;
  /**
   * These four flags choose which end of its range an unticked field is set to in keepDate. With
   * all of them true, an unticked time becomes 00:00, an unticked month January and an unticked
   * day the 1st. With them false, the same fields would become 23:59, December and the month's
   * last day.
   */
  private boolean minuteAtEnd=true;
  private boolean hourAtEnd = true;
  private boolean dayAtStart = true;
  private boolean monthAtStart = true;
  private FlowLayout timeFlow = new FlowLayout();
  private JPanel checkPanel = new JPanel(true);
  private JPanel timePanel = new JPanel(true);
  private FlowLayout timeInnerFlow = new FlowLayout();
  private FlowLayout checkFlow = new FlowLayout();
  private BorderLayout timeLayout = new BorderLayout();
  // End of variables declaration

  /**
   * Constructor
   */
  public DateTimeDialog(StoryDate value, StoryDate defaultDate, String title, Point location, boolean showTime) {
    super(StoryWindow.getInstance());
    init(value, defaultDate, title, location, showTime);
  }

  public DateTimeDialog(StoryDate value, StoryDate defaultDate, String title, Point location, boolean showTime, boolean showBC) {
    super(StoryWindow.getInstance());
    showBc = showBC;
    init(value, defaultDate, title, location, showTime);
  }

  /**
   * The starting date falls back from value to defaultDate to a new StoryDate, so format and value
   * are non-null before buildUi reads them. Exceptions thrown while building the UI are printed
   * rather than thrown to the caller.
   */
  private void init(StoryDate value, StoryDate defaultDate, String title, Point location, boolean showTime) {

    this.value = value;
    if (this.value == null) this.value = defaultDate;
    if (this.value == null) this.value = new StoryDate();
    this.format = this.value.getFormat();
    this.title = title;
    this.location = location;
    this.showTime = showTime;
    try {
      buildUi();
    } catch (Exception exception) {
      exception.printStackTrace();
    }

  }

  /**
   * Constructor
   */
  public DateTimeDialog() {
    // This constructor passes no date, so value stays null. buildUi therefore leaves the calendar
    // panel and the time boxes at their own defaults, and showTime stays false, which hides the
    // time controls.
    super(StoryWindow.getInstance());
    try {
      location = new Point(0, 0);
      title = "";
      buildUi();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Fills the hour and minute boxes once and selects the current time.
   */
  private void populateTimes() {

    // The boxes are filled only once, so a repeated call cannot add duplicate items.
    if (hourBox.getItemCount() > 0) { return; }

    // The items are zero-padded strings, "00" to "59" and "00" to "23". Each item's index equals
    // its number, which lets setSelectedIndex take calendar fields directly and lets keepDate
    // parse the selected string back, for example "08" to 8.
    for (int theCount = 0; theCount < 60; theCount++) {
      String zeroString = "";
      if (theCount < 10) {
        zeroString = "0";
      } else {
        zeroString = "";
      }
      minuteBox.addItem(zeroString + theCount);
    }
    for (int theCount = 0; theCount < 24; theCount++) {
      String zeroString = "";
      if (theCount < 10) {
        zeroString = "0";
      } else {
        zeroString = "";
      }
      hourBox.addItem(zeroString + theCount);
    }

    Calendar theCalendar = (value != null) ? value.getDate() : null;

    if (theCalendar != null) {
      hourBox.setSelectedIndex(theCalendar.get(Calendar.HOUR_OF_DAY));
      minuteBox.setSelectedIndex(theCalendar.get(Calendar.MINUTE));

    }

  }

  /**
   * The delete button ends here. Clearing value makes getResult return null, while done still
   * reports that the dialog was answered.
   */
  final void clearDate() {
    value = null;
    done = true;
    this.dispose();
    setVisible(false);
  }

  final void keepDate() {
    done = true;
    int theMinute = 0;
    int hour = 0;
    // The calendar panel's calendar is adjusted in place: era, then time, month and day, following
    // the check boxes.
    GregorianCalendar theCalendar = (GregorianCalendar) calendar.getCalendar();

    if (theCalendar != null) {
      // GregorianCalendar era 0 is BC and era 1 is AD.
      if (bcCheck.isSelected())
        theCalendar.set(Calendar.ERA, 0);
      else
        theCalendar.set(Calendar.ERA, 1);
    }

    // A ticked time box takes the hour and minute from the combo boxes. Otherwise both are pinned
    // to one end of the day, as chosen by minuteAtEnd and hourAtEnd.
    if (timeCheck.isSelected()) {
      hour = new Integer((String) hourBox.getSelectedItem()).intValue();
      theMinute = new Integer((String) minuteBox.getSelectedItem()).intValue();
      theCalendar.set(Calendar.HOUR_OF_DAY, hour);
      theCalendar.set(Calendar.MINUTE, theMinute);
    } else {
      if (minuteAtEnd) {
        theCalendar.set(Calendar.MINUTE, 0);
      } else {
        theCalendar.set(Calendar.MINUTE, 59);
      }
      if (hourAtEnd) {
        theCalendar.set(Calendar.HOUR_OF_DAY, 0);
      } else {
        theCalendar.set(Calendar.HOUR_OF_DAY, 23);
      }
    }

    if (!monthCheck.isSelected()) {
      if (monthAtStart) {
        theCalendar.set(Calendar.MONTH, 0);
      } else {
        theCalendar.set(Calendar.MONTH, 11);
      }
    }

    if (!dayCheck.isSelected()) {
      if (dayAtStart) {
        theCalendar.set(Calendar.DATE, 1);
      } else {
        // This table is indexed by the zero-based MONTH field. For example, month 3 (April) gives
        // day 30.
        int[] daysInMonth = {
          31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
        };

        theCalendar.set(Calendar.DATE, daysInMonth[theCalendar.get(Calendar.MONTH)]);
      }
    }
    // The pattern is built after the adjustments above, so it reflects the final check box state
    // and era.
    WriteItUtils.formatCalendar(theCalendar, new SimpleDateFormat(buildPattern(), WriteItUtils.getLocale()));

    this.dispose();
    setVisible(false);

  }

  /**
   * The pattern is assembled from the ticked boxes in a fixed order: time, week day, day, month,
   * then the year, which is always present. With every box ticked and the AMPM setting true (its
   * default), the result is "hh:mm a E dd MMM yyyy". With AMPM false it is "HH:mm E dd MMM yyyy",
   * and with nothing ticked it is just "yyyy".
   */
  private String buildPattern() {
    String thePattern = "";
    if (timeCheck.isSelected()) {
      thePattern = thePattern + (!PersistentSettings.getBoolean("AMPM", true) ? HOUR24_PATTERN : HOUR12_PATTERN + " " + AMPM_PATTERN) + " ";
    }

    if (weekDayCheck.isSelected()) {
      thePattern = thePattern + WEEKDAY_PATTERN + " ";
    }

    if (dayCheck.isSelected()) {
      thePattern = thePattern + DAY_PATTERN + " ";
    }
    if (monthCheck.isSelected()) {
      thePattern = thePattern + MONTH_PATTERN + " ";
    }
    thePattern = thePattern + YEAR_PATTERN;
    GregorianCalendar theCalendar = (GregorianCalendar) calendar.getCalendar();

    // The era marker G is added only for BC dates, so AD years print without an era.
    if ((theCalendar != null) && (theCalendar.get(Calendar.ERA) == 0)) {
      thePattern = thePattern + " G";
    }
    return thePattern;
  }

  public final boolean isDone() {
    return done;
  }

  /**
   * Only hides the dialog. done and value are untouched, so a caller that checks isDone sees false
   * if nothing else ended the dialog first.
   */
  final void cancel() {

    setVisible(false);
  }

  /**
   * The result is rebuilt at call time from the calendar panel and buildPattern, so it reflects
   * the check boxes as they are when this is called.
   */
  public final StoryDate getResult() {
    if (value == null) return value;
    StoryDate theDate = new StoryDate(buildPattern(), calendar.getCalendar());

    return theDate;
  }


  /**
   * Component initialization
   */
  private void buildUi() throws Exception {

    // Set the icon
    WriteItUtils.setDialogIcon(this);

    // Calendar


    if (value != null) {
      // The panel is loaded before populateTimes runs and before any check box is set.
      // updateBcCheck at the end of buildUi then reads the era from the panel.
      if (value.getDate() != null) {
        calendar.setCalendar(value.getDate());
      }
    }
    populateTimes();

    getContentPane().setBackground(UIManager.getColor("windowBorder"));
    setFont(new Font("Dialog", 0, 14));
    // Being modal, the dialog blocks a caller's setVisible(true) until one of the buttons hides
    // it.
    setModal(true);
    setTitle(title);
    getContentPane().setLayout(contentLayout);
    // The size has to be set before clamping, because clampToScreen uses the width and height to
    // keep the whole dialog on screen.
    if (WriteItUtils.isMac()) {
      setSize(new Dimension(440, 400));
    } else {
      setSize(new Dimension(300, 300));
    }

    location = WriteItUtils.clampToScreen((int) location.getX(), (int) location.getY(), (int) (getSize().getWidth()), (int) (getSize().getHeight()));
    setLocation(location);


    getContentPane().setLayout(rootLayout);
    mainPanel.setLayout(mainLayout);

    mainPanel.setOpaque(false);
    bottomPanel.setMaximumSize(new Dimension(32767, 65));
    bottomPanel.setMinimumSize(new Dimension(280, 25));
    bottomPanel.setPreferredSize(new Dimension(280, 60));
    bottomPanel.setLayout(timeLayout);
    hourBox.setFont(new Font("Dialog", 0, 10));
    hourBox.setMaximumSize(new Dimension(32767, 19));
    hourBox.setMinimumSize(new Dimension(50, 19));
    hourBox.setPreferredSize(new Dimension(50, 19));
    hourBox.setToolTipText("Set hours 0-23");
    minuteBox.setFont(new Font("Dialog", 0, 10));
    minuteBox.setMaximumSize(new Dimension(32767, 19));
    minuteBox.setMinimumSize(new Dimension(50, 19));
    minuteBox.setPreferredSize(new Dimension(50, 19));

    minuteBox.setToolTipText("Set minutes 0-59");
    calendar.setMinimumSize(new Dimension(260, 220));
    calendar.setPreferredSize(new Dimension(260, 220));
    calendar.setToolTipText("Select day, month and year");

    if (WriteItUtils.isMac()) {
      calendar.setFont(new Font("SansSerif", Font.BOLD, 12));
      calendar.setHeaderFont(new Font("SansSerif", Font.BOLD, 12));
      calendar.setDayFont(new Font("SansSerif", Font.BOLD, 12));
    } else {
      calendar.setFont(new Font("SansSerif", Font.PLAIN, 12));
      calendar.setHeaderFont(new Font("SansSerif", Font.PLAIN, 14));
      calendar.setDayFont(new Font("SansSerif", Font.PLAIN, 14));      
    }
    minutesLabel.setFont(new java.awt.Font("SansSerif", 1, 10));
    minutesLabel.setForeground(java.awt.Color.blue);
    minutesLabel.setToolTipText("");
    minutesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    minutesLabel.setText("Minutes");
    cancelButton.setText(" Cancel ");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {


      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });
    cancelButton.setPreferredSize(new Dimension(55, 32));
    cancelButton.setToolTipText("");
    cancelButton.setMargin(new Insets(2, 0, 2, 0));
    cancelButton.setMinimumSize(new Dimension(65, 35));
    cancelButton.setFont(new Font("Dialog", 0, 11));
    cancelButton.setMaximumSize(new Dimension(65, 35));
    deleteButton.addActionListener(new java.awt.event.ActionListener() {


      public void actionPerformed(ActionEvent e) {
        clearDate();
      }
    });
    deleteButton.setPreferredSize(new Dimension(32, 32));
    deleteButton.setToolTipText("Delete current date");
    deleteButton.setIcon(IconLoader.getIcon("DeleteIt24.gif"));
    deleteButton.setMinimumSize(new Dimension(32, 35));
    deleteButton.setMaximumSize(new Dimension(32, 35));
    okButton.addActionListener(new java.awt.event.ActionListener() {


      public void actionPerformed(ActionEvent e) {
        keepDate();
      }
    });
    okButton.setPreferredSize(new Dimension(32, 32));
    okButton.setToolTipText("Keep selected date");
    okButton.setFocusPainted(true);
    okButton.setIcon(IconLoader.getIcon("OK24.gif"));
    okButton.setMinimumSize(new Dimension(32, 35));
    okButton.setMaximumSize(new Dimension(32, 35));
    buttonPanel.setLayout(timeFlow);
    // The visibility follows showTime, but the selection set here is overridden below by whether
    // the format contains MINUTE_PATTERN.
    timeCheck.setSelected(showTime);
    timeCheck.setVisible(showTime);
    timeCheck.setMaximumSize(new Dimension(62, 24));
    buttonPanel.setMinimumSize(new Dimension(214, 55));
    buttonPanel.setPreferredSize(new Dimension(214, 55));
    timeCheck.setFont(new Font("Dialog", 0, 10));
    // For example, a format of "E dd MMM yyyy" leaves the time box unticked and ticks day, week
    // day and month.
    timeCheck.setSelected(format.indexOf(MINUTE_PATTERN)>=0);
    dayCheck.setFont(new Font("Dialog", 0, 10));
    dayCheck.setMaximumSize(new Dimension(60, 20));
    dayCheck.setMinimumSize(new Dimension(45, 20));
    dayCheck.setPreferredSize(new Dimension(60, 20));
    dayCheck.setToolTipText("Select to use day of month");
    dayCheck.setSelected(format.indexOf(DAY_PATTERN)>=0); 
    weekDayCheck.setFont(new Font("Dialog", 0, 10));
    weekDayCheck.setToolTipText("Select to use day of week");
    weekDayCheck.setSelected(format.indexOf(WEEKDAY_PATTERN)>=0);
    weekDayCheck.setText("Week Day");
    monthCheck.setFont(new Font("Dialog", 0, 10));
    monthCheck.setMaximumSize(new Dimension(60, 20));
    monthCheck.setMinimumSize(new Dimension(60, 20));
    monthCheck.setPreferredSize(new Dimension(60, 20));
    monthCheck.setToolTipText("Select to use month");
    monthCheck.setMnemonic('0');
    monthCheck.setSelected(format.indexOf(MONTH_PATTERN)>=0);

    hoursLabel.setFont(new java.awt.Font("SansSerif", 1, 10));
    hoursLabel.setForeground(java.awt.Color.blue);
    hoursLabel.setMaximumSize(new Dimension(29, 14));
    hoursLabel.setText("Hours");
    bcCheck.setFont(new Font("Dialog", 0, 10));
    bcCheck.setToolTipText("Use BC date");
    bcCheck.setHorizontalAlignment(SwingConstants.LEADING);
    bcCheck.setText("  BC");
    bcCheck.addActionListener(new java.awt.event.ActionListener() {


      public void actionPerformed(ActionEvent e) {
        toggleBc();
      }
    });

    timeFlow.setAlignment(FlowLayout.RIGHT);
    timePanel.setLayout(timeInnerFlow);
    checkPanel.setLayout(checkFlow);
    bottomPanel.add(timePanel, java.awt.BorderLayout.SOUTH);
    timePanel.add(hoursLabel, null);
    timePanel.add(hourBox, null);
    timePanel.add(minutesLabel, null);
    timePanel.add(minuteBox, null);
    mainPanel.add(bottomPanel, java.awt.BorderLayout.SOUTH);
    bottomPanel.add(checkPanel, java.awt.BorderLayout.CENTER);
    checkPanel.add(timeCheck, null);
    checkPanel.add(monthCheck, null);
    checkPanel.add(dayCheck, null);
    checkPanel.add(weekDayCheck, null);
    // The BC box is added only when showBc is true. If it is absent, it stays unticked and
    // keepDate sets the AD era.
    if (showBc) timePanel.add(bcCheck, null);
    // Hiding the time inputs does not untick timeCheck, so a format containing minutes still keeps
    // its time.
    if (!showTime) {
      minutesLabel.setVisible(false);
      hoursLabel.setVisible(false);
      hourBox.setVisible(false);
      minuteBox.setVisible(false);
    }
    getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
    mainPanel.add(calendar, java.awt.BorderLayout.CENTER);
    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
    buttonPanel.add(okButton, null);
    buttonPanel.add(deleteButton, null);
    buttonPanel.add(cancelButton, null);


    updateBcCheck();


  }


  /**
   * This only ever ticks the box, for a calendar already in era 0. The box starts unticked, so AD
   * dates need nothing.
   */
  private void updateBcCheck() {
    Calendar theCalendar = calendar.getCalendar();

    if ((theCalendar != null) && (theCalendar.get(Calendar.ERA) == 0)) {
      bcCheck.setSelected(true);
    }
  }

  /**
   * The era is set on the panel's calendar, and the calendar is then passed back through
   * setCalendar so the panel takes the change.
   */
  final void toggleBc() {
    GregorianCalendar theCalendar = (GregorianCalendar) calendar.getCalendar();

    if (theCalendar != null) {
      if (bcCheck.isSelected()) theCalendar.set(Calendar.ERA, 0);
      else theCalendar.set(Calendar.ERA, 1);
    }
    calendar.setCalendar(theCalendar);
  }
}

/*
 * Shows a modal table of dated story events taken from the EVENT section of a text file, one row
 * per tick year between a start and an end year, filtered by eight category check boxes. The
 * constructor builds the components and then calls loadEvents. loadEvents clears the table model
 * and rebuilds it from the file, and it runs again each time a category box or category button
 * changes. Each event line is parsed for a start year, an optional end year after a hyphen, a
 * bracketed category tag and text after a colon. getSelectedText turns the ticked rows into an
 * age-by-year timeline with <NAME> as placeholder.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import icons.IconLoader;
import messages.ErrorDialog;

/**
 * tool for managing list of story events.
 */
public final class EventsDialog extends JDialog {
  /**
   * column headers of the event table
   */
  private String[] columnNames = { "Add", "Age", "Date", "Event"  };

  /**
   * Placeholder row for the model's constructor; loadEvents removes every row before adding
   * events, so it does not outlive the first load.
   */
  private Object[][] rowData = {
      { false,
        "",
        "",
        ""
      }
  };

  /**
   * Sentinel meaning no year was found: a line without a colon gets it as start year, and a line
   * without a hyphen before its colon gets it as end year, which loadEvents then raises to the
   * start year.
   */
  private int defaultYear = Integer.MIN_VALUE;

  /**
   * Built with no column names; configureColumns adds the four headers, so initComponents must run
   * before any addRow to give each four-value row columns to fill.
   */
  private DefaultTableModel tableModel = new DefaultTableModel(rowData,
    null) {
    /**
     * Sets every cell to be editable
     *
     * @param row int
     * @param column int
     *
     */
    public final boolean isCellEditable(int row, int column) {
      // Every cell, the Add check box and the text columns alike, can be edited in place, and
      // getSelectedText reads back whatever the user typed.
      return true;
    }

    /**
     * Returns the class of the first row's value in the given column.
     */
    public final Class getColumnClass(int column) {
      // The class is taken from row 0, so at least one row must exist; because loadEvents puts a
      // Boolean in column 0, JTable draws that column as check boxes.
      List list = (List) this.dataVector.elementAt(0);

      if (column >= columnNames.length) {
        throw new IllegalArgumentException("Cannot access column " +
          column);
      }

      // A null cell in row 0 is reported as String.
      if (list.get(column) == null) {
        return "".getClass();
      }

      return list.get(column).getClass();
    }

    // Calls with a negative row or column are dropped silently; all others go to the default
    // model.
    public final void setValueAt(Object aValue, int row, int column) {
      if ((row < 0) || (column < 0)) {
        return;
      }

      super.setValueAt(aValue, row, column);
    }
  };
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel tablePanel = new JPanel(true);
  private JPanel centerPanel = new JPanel(true);
  private JPanel mainPanel = new JPanel(true);
  private BorderLayout tablePanelLayout = new BorderLayout();
  private BorderLayout centerPanelLayout = new BorderLayout();
  private BorderLayout mainPanelLayout = new BorderLayout();
  private Border buttonBorder;
  private JScrollPane tableScrollPane = new JScrollPane();
  private JTable eventTable = new JTable(tableModel);
  private JPanel controlPanel = new JPanel(true);
  private JButton exitButton = new JButton();
  private JButton selectNoneButton = new JButton();
  private JButton selectAllButton = new JButton();
  private JPanel buttonPanel = new JPanel(true);
  /**
   * The category boxes are static, so every EventsDialog shares them and their ticked state
   * carries over from one dialog to the next; new boxes start unticked, so the first dialog lists
   * no events until a category is chosen.
   */
  private static JCheckBox militaryBox = new JCheckBox();
  private static JCheckBox politicalBox = new JCheckBox();
  private static JCheckBox scienceBox = new JCheckBox();
  private static JCheckBox socialBox = new JCheckBox();
  private static JCheckBox artsBox = new JCheckBox();
  private static JCheckBox historicalBox = new JCheckBox();
  private static JCheckBox entertainmentBox = new JCheckBox();
  private static JCheckBox religionBox = new JCheckBox();
  /**
   * Stays null when the constructor finds no file, which makes loadEvents return at once and
   * getSelectedText return an empty string.
   */
  private String filePath = null;
  /**
   * Range of years passed to every reload; startYear is also the year whose age in column 1 is 0.
   */
  private int startYear;
  private int endYear;
  private JButton selectAllCategoriesButton = new JButton();
  private JButton selectNoCategoriesButton = new JButton();
  private FlowLayout buttonLayout = new FlowLayout();
  private FlowLayout controlLayout = new FlowLayout();
  private JPanel categoryPanel = new JPanel(true);

  /**
   * Creates a new EventsDialog object.
   *
   * @param path file holding the events
   * @param start first year shown
   * @param end last year shown
   */
  public EventsDialog(String path, int start, int end) {
    super(StoryWindow.getInstance());

    // When the file is missing only an error is shown: no components are built and filePath stays
    // null.
    if (!WriteItUtils.fileExists(path)) {
      new ErrorDialog("File '" + path + "' not found");
    } else {
      try {
        filePath = path;
        startYear = start;
        endYear = end;
        // initComponents must run first because it adds the table columns that loadEvents fills.
        initComponents();
        loadEvents(filePath, startYear, endYear);
      } catch (Exception e) {
        // A setup failure is only printed, leaving the dialog partly built.
        e.printStackTrace();
      }
    }
  }

  /**
   * Fills the table with the events of the selected categories for each
   * year from start to end.
   */
  private void loadEvents(String path, int start, int end) {
    String line;
    int year;
    int startYear;
    int endYear;
    Object[] modelLine;

    // Checks the field, not the path argument; the file itself is read from the argument.
    if (filePath == null) {
      return;
    }

    List eventList = WriteItUtils.readSectionLines(path, "EVENT");
    // Removing row 0 once per current row empties the model, dropping the placeholder row and any
    // ticks from the last load.
    int rowCount = tableModel.getRowCount();

    for (int i = 0; i < rowCount; i++) {
      tableModel.removeRow(0);
    }

    eventTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    eventTable.setColumnSelectionAllowed(false);

    // A missing section gives an empty table.
    if (eventList == null) {
      eventList = new ArrayList();
    }

    // Years form the outer loop, so rows come out sorted by year and, within a year, in file
    // order; an event spanning several years can add several rows.
    for (year = start; year <= end; year++) {
      for (int i = 0; i < eventList.size(); i++) {
        line = (String) eventList.get(i);

        if (line == null) {
          line = "";
        }

        // These locals shadow the fields and hold the span of the current event, not the dialog's
        // range.
        startYear = parseStartYear(line);
        endYear = parseEndYear(line);

        // A one-year event has the sentinel as end year, which is below any start, so it becomes a
        // span of one year; an end year written before the start also collapses to the start.
        if (endYear < startYear) {
          endYear = startYear;
        }

        // Example: for an event from 1939 to 1945 isTickYear keeps 1939, 1941, 1943 and 1945, so
        // the event appears in four rows.
        if (isTickYear(year, startYear, endYear)) {
          if (isCategorySelected(line)) {
            modelLine = new Object[4];
            // New rows start ticked, so every reload ticks every row again.
            modelLine[0] = true;
            // Age counts from the dialog's start year: with start 1980, year 1985 gives "5"; the
            // subtraction runs before the string concatenation.
            modelLine[1] = year - start + "";

            // Years of 0 or below show their magnitude followed by BC: -44 becomes "44BC" and 0
            // becomes "0BC".
            if (year > 0) {
              modelLine[2] = "" + year;
            } else {
              modelLine[2] = "" + (-year) + "BC";
            }

            // Without a colon the whole line is kept unchanged as the text; with one, only what
            // follows the colon is kept and formatted.
            String location = line;
            int colonPosition = line.indexOf(":");

            if (colonPosition >= 0) {
              location = line.substring(colonPosition + 1);

              // Only multi-year events get a prefix telling which year of the event this row is.
              if (endYear - startYear > 0) {
                String splitSection;

                if (startYear == year) {
                  splitSection = "The <first year|beginning|start> of ";
                } else if (endYear == year) {
                  splitSection = "The <last year|end|final year> of ";
                } else {
                  // Example: for 1939 to 1945 in year 1941 the count is 1941 - 1939 + 1 = 3,
                  // giving "The 3rd year of ".
                  splitSection = "The " + (year - startYear + 1) +
                      ordinalSuffix(year - startYear + 1) + " year of ";

                }

                location = splitSection + location;
              }

              // The angle-bracket choices in the prefix, and any in the event text, go through
              // resolveAlternatives before the sentence is tidied.
              location = formatSentence(
                  WriteItUtils.resolveAlternatives(location));
            }

            modelLine[3] = location;
            tableModel.addRow(modelLine);
          }
        }
      }
    }
  }

  /**
   * Trims and capitalizes the text and ends it with a full stop.
   */
  private static String formatSentence(String value) {
    // Example: "  war ends" is trimmed to "war ends", passed to capitalize and given one full
    // stop; text already ending in a full stop gets none, and blank text stays empty.
    String line = value.trim();
    line = WriteItUtils.capitalize(line);

    if ((line.length() > 0) && (line.endsWith(".") == false)) {
      line += ".";
    }

    return line;
  }

  /**
   * Checks whether the bracketed category tag of the line belongs to a
   * selected category.
   */
  private static boolean isCategorySelected(String line) {
    boolean match = false;
    // Only the first "[" and the first "]" are used; if either is missing or "]" comes first, the
    // line is not shown.
    int start = line.indexOf("[");
    int end = line.indexOf("]");

    if ((start >= 0) && (end >= 0) && (start <= end)) {
      // The substring keeps the "[" but drops the "]"; codes are found by substring search, so one
      // tag may hold several codes.
      String modifier = line.substring(start, end);

      // Each branch needs both its code and its ticked box, so a failing branch falls through to
      // the next: "[MIL,POL]" passes when either Military or Political is ticked.
      if ((modifier.indexOf("AL") >= 0) && artsBox.isSelected()) {
        match = true;
      } else if ((modifier.indexOf("ENT") >= 0) &&
          entertainmentBox.isSelected()) {
        match = true;
      } else if ((modifier.indexOf("HIS") >= 0) &&
          historicalBox.isSelected()) {
        match = true;
      } else if ((modifier.indexOf("MIL") >= 0) &&
          militaryBox.isSelected()) {
        match = true;
      } else if ((modifier.indexOf("POL") >= 0) &&
          politicalBox.isSelected()) {
        match = true;
      } else if ((modifier.indexOf("REL") >= 0) &&
          religionBox.isSelected()) {
        match = true;
      } else if ((modifier.indexOf("SOC") >= 0) &&
          socialBox.isSelected()) {
        match = true;
      } else if ((modifier.indexOf("SCI") >= 0) &&
          scienceBox.isSelected()) {
        match = true;
      }
    }

    return match;
  }

  /**
   * Returns the English ordinal suffix for the number.
   */
  private static String ordinalSuffix(int year) {
    String suffix = "th";
    // Teens take "th" by their last two digits: 11 gives "11th" and 112 gives "112th", while 21
    // gives "21st" and 23 gives "23rd".
    int number = year % 100;

    if ((number == 11) || (number == 12) || (number == 13)) {
      suffix = "th";
    } else {
      number = number % 10;

      if (number == 1) {
        suffix = "st";
      }

      if (number == 2) {
        suffix = "nd";
      }

      if (number == 3) {
        suffix = "rd";
      }
    }

    return suffix;
  }

  /**
   * Checks whether the year is the first or last year of the event or one
   * of the evenly spaced years in between.
   */
  private static boolean isTickYear(int year, int startYear, int endYear) {
    boolean isTick = false;

    // Both ends of a span are ticks whatever the spacing.
    if ((year == startYear) || (year == endYear)) {
      isTick = true;
    } else if ((year > startYear) && (year < endYear)) {
      int tickSpaces = 1;

      // Spacing grows with the span end - start: under 4 every year, under 10 every 2nd, under 20
      // every 5th, under 50 every 10th, under 100 every 20th, otherwise every 100th, counted from
      // the start year.
      if ((endYear - startYear) < 4) {
        tickSpaces = 1;
      } else if ((endYear - startYear) < 10) {
        tickSpaces = 2;
      } else if ((endYear - startYear) < 20) {
        tickSpaces = 5;
      } else if ((endYear - startYear) < 50) {
        tickSpaces = 10;
      } else if ((endYear - startYear) < 100) {
        tickSpaces = 20;
      } else {
        tickSpaces = 100;
      }

      if (tickSpaces > 0) {
        // Example: 1900 to 1925 spans 25 years, spacing 10, so the ticks are 1900, 1910, 1920 and
        // 1925; the end need not fall on the spacing, and 1915 is skipped.
        if (((year - startYear) % tickSpaces) == 0) {
          isTick = true;
        }
      }
    }

    return isTick;
  }

  /**
   * Reads the start year of an event line.
   */
  private int parseStartYear(String line) {
    // A start year is read only from a line that has a colon.
    int year = defaultYear;
    int colonPosition = line.indexOf(":");

    if (colonPosition >= 0) {
      year = parseYearValue(line);
    }

    return year;
  }

  /**
   * Reads the leading year of the text, negative for BC.
   */
  private int parseYearValue(String line) {
    int year = defaultYear;

    if ((line.length() > 0)) {
      // The number is read by WriteItUtils.parseLeadingInt from the start of the text.
      year = WriteItUtils.parseLeadingInt(line);
    }

    // "BC" anywhere in the text given, the event text after the colon included, makes the year
    // negative.
    if (line.indexOf("BC") >= 0) {
      year *= -1;
    }

    return year;
  }

  /**
   * Reads the end year given after a hyphen before the colon.
   */
  private int parseEndYear(String line) {
    int year = defaultYear;
    int hyphenPosition = line.indexOf("-");
    int colonPosition = line.indexOf(":");

    // The hyphen counts only before the colon, so hyphens in the event text are ignored; a line
    // without a colon has colonPosition -1 and never gets an end year.
    if ((hyphenPosition >= 0) && (hyphenPosition < colonPosition)) {
      // The end year is read from the text after the hyphen, which still includes everything after
      // the colon.
      line = line.substring(hyphenPosition + 1);
      year = parseYearValue(line);
    }

    return year;
  }

  /**
   * Builds the dialog's components.
   *
   * @exception Exception if the components cannot be set up
   */
  private void initComponents() throws Exception {
    buttonBorder = BorderFactory.createEtchedBorder(DisplayColours.getDisplayColour(),
        java.awt.Color.white);
    getContentPane().setLayout(mainLayout);
    tablePanel.setLayout(tablePanelLayout);
    centerPanel.setLayout(centerPanelLayout);
    mainPanel.setLayout(mainPanelLayout);
    eventTable.setModel(tableModel);
    // A press and a click on the table both show the selected cell's text.
    eventTable.addMouseListener(
      new java.awt.event.MouseAdapter() {
        public final void mouseClicked(MouseEvent e) {
          openSelectedCell();
        }

        public final void mousePressed(MouseEvent e) {
          handleTableMouse(e);
        }
      });
    tablePanel.setPreferredSize(new Dimension(453, 200));
    centerPanel.setMinimumSize(new Dimension(22, 300));
    centerPanel.setPreferredSize(new Dimension(453, 500));
    tableScrollPane.setVerticalScrollBarPolicy(
      WriteItUtils.getVerticalScrollBarPolicy());
    mainPanel.setMinimumSize(new Dimension(88, 150));
    mainPanel.setPreferredSize(new Dimension(248, 150));
    controlPanel.setLayout(controlLayout);
    exitButton.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          close();
        }
      });
    exitButton.setIcon(IconLoader.load("Exit24.gif"));
    exitButton.setToolTipText("Exit ");
    exitButton.setPreferredSize(new Dimension(35, 29));
    exitButton.setMinimumSize(new Dimension(35, 29));
    exitButton.setMaximumSize(new Dimension(35, 29));
    exitButton.setBorder(buttonBorder);
    selectNoneButton.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          selectNone();
        }
      });
    selectNoneButton.setActionCommand("AddCharacter");
    selectNoneButton.setText("Select No Events");
    selectNoneButton.setToolTipText("Select no events");
    selectNoneButton.setPreferredSize(new Dimension(110, 29));
    selectNoneButton.setMinimumSize(new Dimension(110, 29));
    selectNoneButton.setMaximumSize(new Dimension(110, 29));
    selectNoneButton.setBorder(buttonBorder);
    selectAllButton.setBorder(buttonBorder);
    selectAllButton.setMaximumSize(new Dimension(110, 29));
    selectAllButton.setMinimumSize(new Dimension(100, 29));
    selectAllButton.setPreferredSize(new Dimension(110, 29));
    selectAllButton.setToolTipText("Select all events");
    selectAllButton.setActionCommand("AddCharacter");
    selectAllButton.setText("Select All Events");
    selectAllButton.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          selectAll();
        }
      });
    buttonPanel.setLayout(buttonLayout);
    // Earlier dialogs added their listeners to the same static boxes.
    for (JCheckBox box : new JCheckBox[] {militaryBox, politicalBox, scienceBox, socialBox,
      artsBox, historicalBox, entertainmentBox, religionBox}) {
      WriteItUtils.removeAllActionListeners(box);
    }
    militaryBox.setFont(new java.awt.Font("Dialog", 1, 10));
    militaryBox.setToolTipText("Show military events");
    militaryBox.setText("Military");
    // Each category toggle reloads the whole table from the file, which also re-ticks every row.
    militaryBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          onMilitaryToggled();
        }
      });
    politicalBox.setFont(new java.awt.Font("Dialog", 1, 10));
    politicalBox.setToolTipText("Show political events");
    politicalBox.setText("Political");
    politicalBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          onPoliticalToggled();
        }
      });
    scienceBox.setFont(new java.awt.Font("Dialog", 1, 10));
    scienceBox.setToolTipText("Show science events");
    scienceBox.setText("Science");
    scienceBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          onScienceToggled();
        }
      });
    socialBox.setFont(new java.awt.Font("Dialog", 1, 10));
    socialBox.setToolTipText("Show social event");
    socialBox.setText("Social");
    socialBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          onSocialToggled();
        }
      });
    artsBox.setFont(new java.awt.Font("Dialog", 1, 10));
    artsBox.setToolTipText("Show arts events");
    artsBox.setText("Arts & Literature");
    artsBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          onArtsToggled();
        }
      });
    historicalBox.setFont(new java.awt.Font("Dialog", 1, 10));
    historicalBox.setToolTipText("Show historical events");
    historicalBox.setText("Historical");
    historicalBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          onHistoricalToggled();
        }
      });
    entertainmentBox.setText("Entertainment");
    entertainmentBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          onEntertainmentToggled();
        }
      });
    entertainmentBox.setFont(new java.awt.Font("Dialog", 1, 10));
    entertainmentBox.setToolTipText("Show entertainment events");
    religionBox.setText("Religion");
    religionBox.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          // Religion calls refresh, which does the same reload as the other boxes' handlers.
          refresh();
        }
      });
    religionBox.setFont(new java.awt.Font("Dialog", 1, 10));
    religionBox.setToolTipText("Show religious events");
    selectAllCategoriesButton.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          selectAllCategories();
        }
      });
    selectAllCategoriesButton.setActionCommand("AddCharacter");
    selectAllCategoriesButton.setText(" All Categories ");
    selectAllCategoriesButton.setToolTipText("Select all categories");
    selectAllCategoriesButton.setPreferredSize(new Dimension(110, 29));
    selectAllCategoriesButton.setMinimumSize(new Dimension(110, 29));
    selectAllCategoriesButton.setMaximumSize(new Dimension(110, 29));
    selectAllCategoriesButton.setBorder(buttonBorder);
    selectNoCategoriesButton.setBorder(buttonBorder);
    selectNoCategoriesButton.setMaximumSize(new Dimension(110, 29));
    selectNoCategoriesButton.setMinimumSize(new Dimension(110, 29));
    selectNoCategoriesButton.setPreferredSize(new Dimension(110, 29));
    selectNoCategoriesButton.setToolTipText("Select no categories");
    selectNoCategoriesButton.setText(" No Categories ");
    selectNoCategoriesButton.setActionCommand("AddCharacter");
    selectNoCategoriesButton.setMnemonic('0');
    selectNoCategoriesButton.addActionListener(
      new java.awt.event.ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          deselectAllCategories();
        }
      });
    this.addKeyListener(new java.awt.event.KeyAdapter() {
        public final void keyPressed(KeyEvent e) {
        }
      });
    this.setTitle("");
    controlLayout.setHgap(0);
    buttonLayout.setAlignment(FlowLayout.RIGHT);
    buttonLayout.setHgap(5);
    buttonLayout.setVgap(0);
    controlPanel.setMinimumSize(new Dimension(1182, 83));
    controlPanel.setPreferredSize(new Dimension(1192, 83));
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(tablePanel, java.awt.BorderLayout.CENTER);
    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    mainPanel.add(controlPanel, BorderLayout.SOUTH);
    // Category boxes and buttons share the flow-laid control panel below the table.
    controlPanel.add(categoryPanel, null);
    categoryPanel.add(artsBox, null);
    categoryPanel.add(entertainmentBox, null);
    categoryPanel.add(historicalBox, null);
    categoryPanel.add(militaryBox, null);
    categoryPanel.add(politicalBox, null);
    categoryPanel.add(religionBox, null);
    categoryPanel.add(scienceBox, null);
    categoryPanel.add(socialBox, null);
    controlPanel.add(buttonPanel, null);
    buttonPanel.add(selectAllCategoriesButton, null);
    buttonPanel.add(selectNoCategoriesButton, null);
    buttonPanel.add(selectAllButton, null);
    buttonPanel.add(selectNoneButton, null);
    buttonPanel.add(exitButton, null);
    tableScrollPane.getViewport().add(eventTable, null);
    tableScrollPane.setVerticalScrollBarPolicy(
      WriteItUtils.getVerticalScrollBarPolicy());
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    // Columns are added after the table is placed and before the constructor's first loadEvents.
    configureColumns();
    this.setSize(new Dimension(634, 444));

    CenterHelper center = new CenterHelper(this);

    // The title names one entry picked by WriteItUtils.getRandomEntryFrom from the file's LOCATION
    // section.
    this.setTitle("Events from " +
      WriteItUtils.getRandomEntryFrom(filePath, "LOCATION"));

    this.toFront();
    // Modality is set before the dialog is shown, so a later setVisible(true) blocks the caller
    // until the dialog closes.
    this.setModal(true);
  }

  /**
   * Adds the columns and sets their widths.
   */
  private void configureColumns() {
    // The model starts with no columns, so these calls give it exactly four headers, and JTable
    // builds matching TableColumns that the width settings below reach by index 0 to 3.
    for (int i = 0; i < columnNames.length; i++) {
      tableModel.addColumn(columnNames[i]);
    }

    TableColumnModel model = eventTable.getColumnModel();
    TableColumn column = model.getColumn(0);

    column.setWidth(40);
    column.setPreferredWidth(40);

    column = model.getColumn(1);
    column.setWidth(30);
    column.setPreferredWidth(30);

    column = model.getColumn(2);
    column.setWidth(50);
    column.setPreferredWidth(50);

    column = model.getColumn(3);
    column.setWidth(500);
    column.setPreferredWidth(500);
  }

  /**
   * Shows the text of the selected cell in a message box.
   */
  final void openSelectedCell() {
    int row = eventTable.getSelectedRow();
    int column = eventTable.getSelectedColumn();
    // The view column is mapped back by name, so the right model column is still found after the
    // user drags columns into another order.
    String columnName = eventTable.getColumnName(column);
    int columnIndex = findColumnIndex(columnName);

    // Nothing opens with no selected row, or for column 0, the Add check box, whose Boolean value
    // is not text.
    if ((row < 0) || (columnIndex <= 0)) {
      return;
    }

    // Columns 1 to 3 hold Strings, as written by loadEvents or typed by the user.
    WriteItUtils.showWrappedMessage(
      (String) tableModel.getValueAt(row, columnIndex));
  }

  /**
   * Returns the index of the named column, or -1.
   */
  private int findColumnIndex(String columnName) {
    int columnIndex = -1;

    for (int i = 0; i < columnNames.length; i++) {
      if (columnNames[i].equals(columnName)) {
        columnIndex = i;

        break;
      }
    }

    return columnIndex;
  }

  /**
   * Opens the info box for the selected cell when the mouse is pressed.
   */
  private void handleTableMouse(MouseEvent e) {
    openSelectedCell();
  }

  /**
   * Clears the Add tick on every row, passing a Boolean as column 0 expects.
   */
  protected final void selectNone() {
    int rows = tableModel.getRowCount();

    for (int i = 0; i < rows; i++) {
      tableModel.setValueAt(false, i, 0);
    }
  }

  /**
   * Sets the Add tick on every row; a later reload ticks all rows anyway.
   */
  protected final void selectAll() {
    int rows = tableModel.getRowCount();

    for (int i = 0; i < rows; i++) {
      tableModel.setValueAt(true, i, 0);
    }
  }

  /**
   * Hides the dialog and releases its window; the static category boxes keep their state for the
   * next dialog.
   */
  private void close() {
    this.setVisible(false);
    this.dispose();
  }

  final void refresh() {
    loadEvents(filePath, startYear, endYear);
  }

  private void onArtsToggled() {
    loadEvents(filePath, startYear, endYear);
  }

  private void onEntertainmentToggled() {
    loadEvents(filePath, startYear, endYear);
  }

  private void onHistoricalToggled() {
    loadEvents(filePath, startYear, endYear);
  }

  private void onMilitaryToggled() {
    loadEvents(filePath, startYear, endYear);
  }

  private void onPoliticalToggled() {
    loadEvents(filePath, startYear, endYear);
  }

  private void onScienceToggled() {
    loadEvents(filePath, startYear, endYear);
  }

  private void onSocialToggled() {
    loadEvents(filePath, startYear, endYear);
  }

  /**
   * setSelected fires no action event, so no box listener runs; the single loadEvents at the end
   * reloads once after all eight boxes change.
   */
  protected final void selectAllCategories() {
    militaryBox.setSelected(true);
    politicalBox.setSelected(true);
    scienceBox.setSelected(true);
    socialBox.setSelected(true);
    artsBox.setSelected(true);
    historicalBox.setSelected(true);
    religionBox.setSelected(true);
    entertainmentBox.setSelected(true);
    loadEvents(filePath, startYear, endYear);
  }

  /**
   * Gets the selectedText attribute of the EventsDialog object
   *
   * @return The selectedText value
   */
  public final String getSelectedText() {
    // A dialog whose file was not found has no rows to report.
    if (filePath == null) {
      return "";
    }

    String text = "";
    Boolean isSelected;
    String age;
    // Holds the age of the previous ticked row, so only the first ticked row of each age states
    // the age.
    String lastAge = "";
    int rows = tableModel.getRowCount();

    for (int i = 0; i < rows; i++) {
      // Column 0 must hold a Boolean, which loadEvents, selectAll, selectNone and the check box
      // editor all supply.
      isSelected = (Boolean) tableModel.getValueAt(i, 0);

      if (isSelected.booleanValue()) {
        age = (String) tableModel.getValueAt(i, 1);

        if (age.equals(lastAge) == false) {
          // The first ticked row of age 0 produces only the birth line with the raw date from
          // column 2; its event text is not added.
          if (age.equals("0")) {
            text += (String) tableModel.getValueAt(i, 2);
            text += ": <NAME> born. ";
          } else {
            // Example: age "1" in 1981 gives "1981: <NAME> is 1 year old.  " followed by the event
            // text; any other age says "years".
            text += getYearLabel(i);
            text += ": <NAME> is ";
            text += age;

            if (age.equals("1")) {
              text += " year";
            } else {
              text += " years";
            }

            text += " old. ";
            text += " ";
            text += (String) tableModel.getValueAt(i, 3);
          }
        } else {
          // Later ticked rows with the same age give just the date and the event text.
          text += getYearLabel(i);
          text += ": ";
          text += (String) tableModel.getValueAt(i, 3);
        }

        // Each entry ends with a blank line.
        text += WriteItUtils.lineSeparator;
        text += WriteItUtils.lineSeparator;
        lastAge = age;
      }
    }

    return text;
  }

  /**
   * Returns the date of the row, with a leading minus turned into BC.
   */
  private String getYearLabel(int row) {
    // loadEvents writes "44BC" rather than "-44", so the minus branch applies only to a value
    // typed into the editable date cell.
    String year = (String) tableModel.getValueAt(row, 2);
    year = year.trim();

    if (year.startsWith("-")) {
      year = year.substring(1) + "BC";
    }

    return year;
  }

  /**
   * Like selectAllCategories, it reloads once after unticking all eight boxes, which leaves the
   * table empty.
   */
  protected final void deselectAllCategories() {
    militaryBox.setSelected(false);
    politicalBox.setSelected(false);
    scienceBox.setSelected(false);
    socialBox.setSelected(false);
    artsBox.setSelected(false);
    historicalBox.setSelected(false);
    entertainmentBox.setSelected(false);
    religionBox.setSelected(false);
    loadEvents(filePath, startYear, endYear);
  }
}

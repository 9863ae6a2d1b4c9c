/*
 * Modal dialog that lets the user choose which story sections go into an HTML export, together
 * with text fonts and page options, and then hands those choices to StoryHtmlExporter. The
 * constructor runs init, which stores the story and builds the button bar and tabs, filling the
 * Output tab last. Each option control is created with a key and a default value, and saveOptions
 * calls save on all of them from both the Export and Exit paths. The Text and Security tabs and
 * the Restore Defaults button are added only when AppInfo.getLimit() is not 1, and the security
 * check boxes are created lazily together with that tab.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public final class ExportHtmlDialog extends JDialog {
  /**
   * Security-tab check boxes stay null until getSecurityPanel creates them. That happens only when
   * AppInfo.getLimit() is not 1, so any code that uses them must test that same condition first.
   */
  private PrefCheckBox hideLinksBox = null;

  private PrefCheckBox stopPrintingBox = null;

  private PrefCheckBox stopRightClickBox = null;

  /**
   * Built once by getSecurityPanel and returned unchanged on later calls.
   */
  private JPanel securityPanel;

  private Story story;

  /**
   * Section flags passed to the exporter. The constructor sets them all to false, and exportStory
   * overwrites each one from its check box just before exporting.
   */
  private boolean exportOverview = false;

  private boolean exportChapters = false;

  private boolean exportCharacters = false;

  private boolean exportEvents = false;

  private boolean exportLocations = false;

  private boolean exportIdeas = false;

  private boolean exportNotes = false;

  private boolean exportRecords = false;

  private BorderLayout contentLayout = new BorderLayout();

  private JPanel buttonPanel = new JPanel(true);

  private JButton exitButton = new JButton();

  private JPanel centerPanel = new JPanel(true);

  private BorderLayout centerLayout = new BorderLayout();

  private JTabbedPane tabbedPane = new JTabbedPane();

  private JPanel outputPanel = new JPanel(true);

  private JPanel textPanel = new JPanel(true);

  /**
   * Each box takes a key and an initial selection. restoreDefaults applies the same values:
   * Chapters and Smart Quotes on, every other section off.
   */
  private PrefCheckBox chaptersBox = new PrefCheckBox("HTML_OUTPUT_CHAPTERS", true);

  private PrefCheckBox ideasBox = new PrefCheckBox("HTML_OUTPUT_IDEAS", false);

  private PrefCheckBox notesBox = new PrefCheckBox("HTML_OUTPUT_NOTES", false);

  private PrefCheckBox locationsBox = new PrefCheckBox("HTML_OUTPUT_LOCATIONS", false);

  private PrefCheckBox overviewBox = new PrefCheckBox("HTML_OUTPUT_OVERVIEW", false);

  private PrefCheckBox charactersBox = new PrefCheckBox("HTML_OUTPUT_CHARACTERS", false);

  private PrefCheckBox smartQuotesBox = new PrefCheckBox("HTML_OUTPUT_SMART_QUOTES", true);

  private PrefCheckBox recordsBox = new PrefCheckBox("HTML_OUTPUT_RECORDS", false);

  private PrefCheckBox eventsBox = new PrefCheckBox("HTML_OUTPUT_EVENTS", false);

  private JLabel normalTextLabel = new JLabel();

  private JLabel subHeadingLabel = new JLabel();

  private JLabel mainHeadingLabel = new JLabel();

  private JButton restoreDefaultsButton = new JButton();

  /**
   * Font panels for the Text tab. restoreDefaults reapplies the values given here: Courier New at
   * 12 points, with underline on for both heading panels and off for normal text.
   */
  private FontSettingsPanel headingFont = new FontSettingsPanel(
      "HTML_TEXT_HEADING",
      "Courier New", false, false, true, 12);

  private FontSettingsPanel subHeadingFont = new FontSettingsPanel(
      "HTML_TEXT_SUBHEAD",
      "Courier New", false,
      false,
      true, 12);

  private FontSettingsPanel normalFont = new FontSettingsPanel(
      "HTML_TEXT_NORMAL",
      "Courier New", false,
      false, false, 12);

  private JButton exportButton = new JButton();

  private FlowLayout flowLayout = new FlowLayout();

  /**
   * Spans the full width beneath the check box grid in layoutOutputPanel, and saveOptions saves it
   * along with the other controls.
   */
  private ExpandLinksPanel expandLinksPanel = new ExpandLinksPanel();

  /**
   * Parents the dialog on the StoryWindow instance and starts with every export flag false; the
   * real choices are read from the check boxes at export time.
   */
  public ExportHtmlDialog(Story story) {

    super(StoryWindow.getInstance());

    this.init(story, false, false, false, false, false, false, false, false);

  }

  private void init(Story story, boolean exportOverview, boolean exportChapters,
      boolean exportCharacters, boolean exportEvents, boolean exportLocations,
      boolean exportIdeas, boolean exportNotes, boolean exportRecords) {
    // Any exception while building the UI is only printed, so the dialog can be left partly built
    // instead of failing in the caller.
    try {
      this.exportOverview = exportOverview;
      this.exportChapters = exportChapters;
      this.exportCharacters = exportCharacters;
      this.exportEvents = exportEvents;
      this.exportLocations = exportLocations;
      this.exportIdeas = exportIdeas;
      this.exportNotes = exportNotes;
      this.exportRecords = exportRecords;

      this.story = story;
      this.buildUi();

      WriteItUtils.setDialogIcon(this);

      this.toFront();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Both exportStory and saveAndClose call this first, so every control's save runs whether or not
   * an export actually happens.
   */
  private void saveOptions() {
    chaptersBox.save();
    charactersBox.save();
    eventsBox.save();
    ideasBox.save();
    locationsBox.save();
    notesBox.save();
    overviewBox.save();
    recordsBox.save();

    // the security boxes only exist when the Security tab was built
    if (AppInfo.getLimit() != 1) {
      hideLinksBox.save();
      stopPrintingBox.save();
      stopRightClickBox.save();
    }

    smartQuotesBox.save();
    headingFont.saveSettings();
    subHeadingFont.saveSettings();
    normalFont.saveSettings();
    expandLinksPanel.saveSettings();
  }

  private void buildUi() throws Exception {
    getContentPane().setLayout(contentLayout);
    setTitle("Export Story as HTML");
    addKeyListener(new KeyAdapter() {
      @Override
      public final void keyPressed(KeyEvent event) {
        handleKey(event);
      }
    });
    // Minimum, maximum and preferred sizes are all 36x31, so the FlowLayout button bar gives this
    // icon-only button exactly that size.
    exitButton.setMaximumSize(new Dimension(36, 31));
    exitButton.setMinimumSize(new Dimension(36, 31));
    exitButton.setPreferredSize(new Dimension(36, 31));
    exitButton.setRequestFocusEnabled(true);
    exitButton.setToolTipText("Exit");
    exitButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
    exitButton.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(ActionEvent event) {
        // Saves the option states before disposing, so choices made without exporting are still
        // passed to each control's save.
        saveAndClose();
      }
    });
    buttonPanel.setLayout(flowLayout);
    centerPanel.setLayout(centerLayout);
    // These bounds are replaced once layoutOutputPanel places the boxes under a GridBagLayout,
    // which positions its children itself.
    chaptersBox.setBounds(new Rectangle(161, 31, 94, 25));
    chaptersBox.setToolTipText("Select to export Chapters");
    chaptersBox.setText("Chapters");
    ideasBox.setBounds(new Rectangle(445, 31, 94, 25));
    ideasBox.setToolTipText("Select to export Ideas");
    ideasBox.setText("Ideas");
    notesBox.setBounds(new Rectangle(299, 63, 94, 25));
    notesBox.setToolTipText("Select to export Notes");
    notesBox.setText("Notes");
    locationsBox.setBounds(new Rectangle(299, 31, 94, 25));
    locationsBox.setToolTipText("Select to export Locations");
    locationsBox.setText("Locations");
    overviewBox.setToolTipText("Select to export Overview");
    overviewBox.setText("Overview");
    overviewBox.setBounds(new Rectangle(24, 31, 94, 25));
    charactersBox.setBounds(new Rectangle(24, 63, 94, 25));
    charactersBox.setToolTipText("Select to export Characters");
    charactersBox.setText("Characters");
    recordsBox.setBounds(new Rectangle(445, 63, 139, 25));
    recordsBox.setToolTipText("Select to export Records");
    recordsBox.setText("Submissions");
    eventsBox.setBounds(new Rectangle(161, 63, 94, 25));
    eventsBox.setToolTipText("Select to export Events");
    eventsBox.setText("Events");
    smartQuotesBox.setBounds(new Rectangle(24, 95, 194, 25));
    smartQuotesBox.setToolTipText("Convert single and double quotes to smart quotes");
    smartQuotesBox.setText("Smart Quotes");
    // With a null layout, the Text tab is placed only by the bounds below. The labels end at x=133
    // (46+87 and 42+91), and the font panels start at x=141, leaving an 8-pixel gap. The panel
    // rows are 38 pixels tall at y=11, 52 and 93.
    textPanel.setLayout(null);
    normalTextLabel.setBounds(new Rectangle(46, 104, 87, 17));
    normalTextLabel.setText("Normal Text");
    normalTextLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    subHeadingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    subHeadingLabel.setText("Sub-Heading");
    subHeadingLabel.setBounds(new Rectangle(46, 63, 87, 17));
    mainHeadingLabel.setBounds(new Rectangle(42, 19, 91, 17));
    mainHeadingLabel.setText("Main Heading");
    mainHeadingLabel.setToolTipText("");
    mainHeadingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    restoreDefaultsButton.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(final ActionEvent event) {
        restoreDefaults();
      }
    });
    restoreDefaultsButton.setText("Restore Defaults");
    restoreDefaultsButton.setMnemonic('0');
    restoreDefaultsButton.setToolTipText("Set all values to standard settings");
    restoreDefaultsButton.setActionCommand("");
    restoreDefaultsButton.setPreferredSize(new Dimension(130, 31));
    restoreDefaultsButton.setMinimumSize(new Dimension(130, 31));
    restoreDefaultsButton.setMaximumSize(new Dimension(130, 31));
    headingFont.setFont(new Font("Monospaced", Font.PLAIN, 12));
    headingFont.setToolTipText("Font used for main headings");
    headingFont.setBounds(new Rectangle(141, 11, 431, 38));
    subHeadingFont.setToolTipText("Font used for sub-headings");
    subHeadingFont.setBounds(new Rectangle(141, 52, 431, 38));
    normalFont.setToolTipText("Font used for normal text");
    normalFont.setBounds(new Rectangle(141, 93, 431, 38));
    exportButton.setMaximumSize(new Dimension(130, 31));
    exportButton.setMinimumSize(new Dimension(130, 31));
    exportButton.setPreferredSize(new Dimension(130, 31));
    exportButton.setActionCommand("");
    exportButton.setIcon(IconLoader.loadIcon("ExportHTML24.gif"));
    exportButton.setToolTipText("Exports information to a HTML file.");
    exportButton.setMnemonic('0');
    exportButton.setText("Export");
    exportButton.addActionListener(new ActionListener() {
      @Override
      public final void actionPerformed(final ActionEvent event) {
        exportStory();
      }
    });

    // Right alignment keeps Export, Restore Defaults when present, and Exit together at the bottom
    // right, in the order they are added.
    flowLayout.setAlignment(FlowLayout.RIGHT);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    buttonPanel.add(exportButton, null);
    // Restore Defaults is offered under the same condition that builds the Security tab, because
    // restoreDefaults sets the security boxes, which are otherwise null.
    if (AppInfo.getLimit() != 1)
      buttonPanel.add(restoreDefaultsButton, null);
    buttonPanel.add(exitButton, null);
    // The size is fixed at 604x260. Being modal, a later setVisible(true) blocks the caller until
    // the dialog is disposed.
    this.setSize(new Dimension(604, 260));
    this.setModal(true);
    this.toFront();
    new CenterHelper(this);
    this.getContentPane().add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(tabbedPane, BorderLayout.CENTER);
    tabbedPane.add(outputPanel, "Output");
    // This is the same limit test used by saveOptions and the Restore Defaults button. All three
    // must stay in step, so the lazily built security boxes exist wherever they are touched.
    if (AppInfo.getLimit() != 1) {
      tabbedPane.add(textPanel, "Text");
      textPanel.add(headingFont, null);
      textPanel.add(mainHeadingLabel, null);
      textPanel.add(subHeadingLabel, null);
      textPanel.add(normalTextLabel, null);
      textPanel.add(normalFont, null);
      textPanel.add(subHeadingFont, null);
      // getSecurityPanel runs here, and it is the only place the three security boxes are created.
      tabbedPane.addTab("Security", null, getSecurityPanel(), null);
    }

    // The Output tab's controls already exist as fields; this step only gives them their grid
    // positions.
    this.layoutOutputPanel();

  }

  /**
   * Places the nine check boxes in a three-by-three grid, row by row: Overview, Chapters,
   * Characters; Events, Locations, Notes; Ideas, Submissions, Smart Quotes. An equal weightx of 30
   * shares spare width evenly among the columns. Only the column 0 cells get a 10-pixel left
   * inset, which moves the grid away from the tab edge.
   */
  private void layoutOutputPanel() {
    outputPanel.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new java.awt.Insets(0, 10, 0, 0);
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.weightx = 30;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 0;
    gbc.gridx = 0;
    outputPanel.add(overviewBox, gbc);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.weightx = 30;
    gbc.gridy = 0;
    gbc.gridx = 1;
    outputPanel.add(chaptersBox, gbc);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 30;
    gbc.gridy = 0;
    gbc.gridx = 2;
    outputPanel.add(charactersBox, gbc);

    gbc = new GridBagConstraints();
    gbc.insets = new java.awt.Insets(0, 10, 0, 0);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.weightx = 30;
    gbc.gridy = 1;
    gbc.gridx = 0;
    outputPanel.add(eventsBox, gbc);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 30;
    gbc.gridy = 1;
    gbc.gridx = 1;
    outputPanel.add(locationsBox, gbc);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 30;
    gbc.gridy = 1;
    gbc.gridx = 2;
    outputPanel.add(notesBox, gbc);

    gbc = new GridBagConstraints();
    gbc.insets = new java.awt.Insets(0, 10, 0, 0);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.weightx = 30;
    gbc.gridy = 2;
    gbc.gridx = 0;
    outputPanel.add(ideasBox, gbc);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 30;
    gbc.gridy = 2;
    gbc.gridx = 1;
    outputPanel.add(recordsBox, gbc);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.weightx = 30;
    gbc.gridy = 2;
    gbc.gridx = 2;
    outputPanel.add(smartQuotesBox, gbc);

    // A gridwidth of 3 lets the links panel span all three columns in row 3, and its weightx of 90
    // equals one full row of 30s.
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = java.awt.GridBagConstraints.WEST;
    gbc.weightx = 90;
    gbc.gridy = 3;
    gbc.gridx = 0;
    gbc.gridwidth = 3;
    outputPanel.add(expandLinksPanel, gbc);
  }

  /**
   * Exit path: options are saved, but no export is made.
   */
  private void saveAndClose() {
    saveOptions();
    this.dispose();
  }

  /**
   * Saves the options, copies each section box into its flag, and constructs StoryHtmlExporter
   * with the story and those eight flags, followed by false and an empty string. It then disposes
   * the dialog.
   */
  private void exportStory() {
    saveOptions();
    exportOverview = overviewBox.isSelected();
    exportChapters = chaptersBox.isSelected();
    exportCharacters = charactersBox.isSelected();
    exportEvents = eventsBox.isSelected();
    exportLocations = locationsBox.isSelected();
    exportIdeas = ideasBox.isSelected();
    exportNotes = notesBox.isSelected();
    exportRecords = recordsBox.isSelected();

    new StoryHtmlExporter(story, exportOverview, exportChapters, exportCharacters, exportEvents,
        exportLocations, exportIdeas, exportNotes,
        exportRecords, false, "");
    this.dispose();
  }

  private static void handleKey(KeyEvent event) {
    event.getKeyCode();
  }

  /**
   * If the confirmation is declined, nothing changes. Otherwise only the on-screen controls are
   * reset, and nothing is saved until Export or Exit calls saveOptions.
   */
  private void restoreDefaults() {
    ConfirmDialog confirmDialog = new ConfirmDialog("Load standard html settings?",
        "Load usual settings and over-write current settings.");
    if (!confirmDialog.isConfirmed()) {
      return;
    }
    chaptersBox.setSelected(true);
    charactersBox.setSelected(false);
    eventsBox.setSelected(false);
    ideasBox.setSelected(false);
    locationsBox.setSelected(false);
    notesBox.setSelected(false);
    overviewBox.setSelected(false);
    recordsBox.setSelected(false);
    smartQuotesBox.setSelected(true);

    // This method is reachable only through the Restore Defaults button, which exists only when
    // the Security tab has created these boxes.
    stopRightClickBox.setSelected(false);
    stopPrintingBox.setSelected(false);
    hideLinksBox.setSelected(false);
    // Each font panel gets bold and italic off, size 12 and Courier New. Underline is set on for
    // the two heading panels and off for normal text, matching the constructor arguments above.
    headingFont.setBold(false);
    headingFont.setItalic(false);
    headingFont.setUnderline(true);
    headingFont.setPointSize(12);
    headingFont.setFontName("Courier New");

    subHeadingFont.setBold(false);
    subHeadingFont.setItalic(false);
    subHeadingFont.setUnderline(true);
    subHeadingFont.setPointSize(12);
    subHeadingFont.setFontName("Courier New");

    normalFont.setBold(false);
    normalFont.setItalic(false);
    normalFont.setUnderline(false);
    normalFont.setPointSize(12);
    normalFont.setFontName("Courier New");
  }

  /**
   * Creates the Security tab once. A GridLayout with 3 rows and 0 columns stacks the boxes in a
   * single column: hide links, stop right click, stop printing.
   */
  private JPanel getSecurityPanel() {
    if (securityPanel == null) {
      securityPanel = new JPanel(true);
      GridLayout gridLayout1 = new GridLayout();
      gridLayout1.setRows(3);
      securityPanel.setLayout(gridLayout1);
      securityPanel.add(getHideLinksBox());
      securityPanel.add(getStopRightClickBox());
      securityPanel.add(getStopPrintingBox());
    }
    return securityPanel;
  }

  /**
   * Lazily creates the box with key HTML_STOP_RIGHT_CLICK, unselected by default, and stores it in
   * the field that saveOptions and restoreDefaults read.
   */
  private JCheckBox getStopRightClickBox() {
    if (stopRightClickBox == null) {
      stopRightClickBox = new PrefCheckBox("HTML_STOP_RIGHT_CLICK", false);
      stopRightClickBox.addMouseListener(new MouseAdapter() {
        @Override
        public final void mouseClicked(final MouseEvent event) {
        }
      });
      stopRightClickBox.setText("Stop right click");
    }
    return stopRightClickBox;
  }

  /**
   * Same lazy pattern with key HTML_STOP_PRINTING, unselected by default.
   */
  private JCheckBox getStopPrintingBox() {
    if (stopPrintingBox == null) {
      stopPrintingBox = new PrefCheckBox("HTML_STOP_PRINTING", false);
      stopPrintingBox.addMouseListener(new MouseAdapter() {
        @Override
        public final void mouseClicked(final MouseEvent event) {
        }
      });
      stopPrintingBox.setText("Stop printing and print preview");
    }
    return stopPrintingBox;
  }

  /**
   * Same lazy pattern with key HTML_HIDE_LINKS, unselected by default; this box is the first row
   * of the Security tab.
   */
  private JCheckBox getHideLinksBox() {
    if (hideLinksBox == null) {
      hideLinksBox = new PrefCheckBox("HTML_HIDE_LINKS", false);
      hideLinksBox.addMouseListener(new MouseAdapter() {
        @Override
        public final void mouseClicked(final MouseEvent event) {
        }
      });
      hideLinksBox.setText("Hide links in status bar");
    }
    return hideLinksBox;
  }
}

/*
 * Exports a story as a plain-text report. Preference-backed check boxes choose which sections go
 * in, and the chosen sections are passed to StoryReportBuilder. The report's lines are written to
 * "<story name>.txt" in the user's home directory, and RtfExporter then shows the saved file.
 * Exporting and exiting both save the option states first. writeFailed is set by writeLinesToFile
 * and by writeEntries, and it decides whether the saved file is shown.
 */
package miralio;

import export.RtfExporter;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;

import messages.ErrorDialog;

public final class ExportTextDialog extends PersistentDialog {
  private String lineBreak = WriteItUtils.lineSeparator;
  private Story story;
  /**
   * When true, the include flags passed in applySettings are used as they are, instead of being
   * read from the check boxes at export time.
   */
  private boolean keepStoredOptions = false;
  /**
   * Shared between writeLinesToFile and writeEntries, so a failure caught in writeEntries still
   * makes writeLinesToFile return false.
   */
  private boolean writeFailed = false;
  private boolean includeOverview = false;
  private boolean includeChapters = false;
  private boolean includeCharacters = false;
  private boolean includeEvents = false;
  private boolean includeLocations = false;
  private boolean includeIdeas = false;
  private boolean includeNotes = false;
  private boolean includeSubmissions = false;
  private BorderLayout dialogLayout = new BorderLayout();
  private JPanel mainPanel = new JPanel(true);
  private JPanel buttonPanel = new JPanel(true);
  private PrefCheckBox overviewBox = new PrefCheckBox("TEXT_OUTPUT_OVERVIEW",
      false);
  private PrefCheckBox charactersBox = new PrefCheckBox(
      "TEXT_OUTPUT_CHARACTERS", false);
  private PrefCheckBox locationsBox = new PrefCheckBox("TEXT_OUTPUT_LOCATIONS",
      false);
  private PrefCheckBox notesBox = new PrefCheckBox("TEXT_OUTPUT_NOTES", false);
  private PrefCheckBox chaptersBox = new PrefCheckBox("TEXT_OUTPUT_CHAPTERS",
      true);
  private PrefCheckBox eventsBox = new PrefCheckBox("TEXT_OUTPUT_EVENTS", false);
  private PrefCheckBox ideasBox = new PrefCheckBox("TEXT_OUTPUT_IDEAS", false);
  private PrefCheckBox submissionsBox = new PrefCheckBox("TEXT_OUTPUT_RECORDS",
      false);
  private JButton exitButton = new JButton();
  private PrefCheckBox underlineBox = new PrefCheckBox("TEXT_UNDERLINE", true);
  private JButton restoreButton = new JButton();
  private JButton exportButton = new JButton();
  private FlowLayout buttonLayout = new FlowLayout();
  private OptionRadioButton ignoreLinksOption = new OptionRadioButton(
      "EXPAND_LINKS_IGNORE", true);
  private OptionRadioButton summaryLinksOption = new OptionRadioButton(
      "EXPAND_LINKS_SUMMARY", false);
  private OptionRadioButton detailLinksOption = new OptionRadioButton(
      "EXPAND_LINKS_DETAIL", false);
  private ButtonGroup linkGroup = new ButtonGroup();

  /**
   * Builds no controls; only the Story constructor calls buildUi.
   */
  public ExportTextDialog() {
    super();
  }

  public ExportTextDialog(Story s) {
    // Passes the key "EXPORT_TEXT_DIALOG" and a 500 by 210 size to PersistentDialog, then builds
    // the dialog with every section flag off and keepStoredOptions false.
    super("EXPORT_TEXT_DIALOG", 500, 210);
    applySettings(s, false, false, false, false, false, false, false, false,
        false);
  }

  private void applySettings(Story s, boolean keep, boolean o, boolean ch,
      boolean cr, boolean e, boolean l, boolean i, boolean n, boolean subs) {
    // Any exception from buildUi is only printed, so the dialog can still be created with a partly
    // built layout.
    try {
      keepStoredOptions = keep;
      includeOverview = o;
      includeChapters = ch;
      includeCharacters = cr;
      includeEvents = e;
      includeLocations = l;
      includeIdeas = i;
      includeNotes = n;
      includeSubmissions = subs;
      story = s;
      buildUi();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void buildUi() throws Exception {
    getContentPane().setLayout(dialogLayout);
    setTitle("Export Story As Text");
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        handleKeyPress(e);
      }
    });
    // With a null layout, each control is placed by its setBounds: section boxes in rows at y 16
    // and 39, underline at 64, link options at 94.
    mainPanel.setLayout(null);
    overviewBox.setText("Overview");
    overviewBox.setBounds(new Rectangle(25, 16, 97, 25));
    charactersBox.setBounds(new Rectangle(221, 16, 97, 25));
    charactersBox.setText("Characters");
    locationsBox.setBounds(new Rectangle(25, 39, 97, 25));
    locationsBox.setText("Locations");
    notesBox.setBounds(new Rectangle(221, 39, 97, 25));
    notesBox.setText("Notes");
    chaptersBox.setBounds(new Rectangle(123, 16, 95, 25));
    chaptersBox.setText("Chapters");
    eventsBox.setBounds(new Rectangle(319, 16, 105, 25));
    eventsBox.setText("Events");
    ideasBox.setBounds(new Rectangle(123, 39, 98, 25));
    ideasBox.setText("Ideas");
    submissionsBox.setBounds(new Rectangle(319, 39, 133, 25));
    submissionsBox.setText("Submissions");
    exitButton.setMaximumSize(new Dimension(36, 31));
    exitButton.setMinimumSize(new Dimension(36, 31));
    exitButton.setPreferredSize(new Dimension(36, 31));
    exitButton.setToolTipText("Exit");
    exitButton.setIcon(IconLoader.load("Exit24.gif"));
    exitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancel();
      }
    });
    buttonPanel.setLayout(buttonLayout);
    underlineBox.setToolTipText("Underline any headings");
    underlineBox.setText("Underline Headings");
    underlineBox.setBounds(new Rectangle(25, 64, 185, 25));
    ignoreLinksOption.setToolTipText("Do not expand link text");
    ignoreLinksOption.setText("Ignore Links");
    ignoreLinksOption.setBounds(new Rectangle(25, 94, 134, 25));
    summaryLinksOption.setToolTipText("Expand link summary text");
    summaryLinksOption.setText("Summary Links");
    summaryLinksOption.setBounds(new Rectangle(171, 94, 134, 25));
    detailLinksOption.setToolTipText("Expand link detail text");
    detailLinksOption.setText("Detail Links");
    detailLinksOption.setBounds(new Rectangle(317, 94, 134, 25));
    // Grouping makes the three link options exclusive, so selecting one clears the others.
    linkGroup.add(ignoreLinksOption);
    linkGroup.add(summaryLinksOption);
    linkGroup.add(detailLinksOption);
    restoreButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        loadDefaults();
      }
    });
    restoreButton.setText("Restore Defaults");
    restoreButton.setMnemonic('0');
    restoreButton.setToolTipText("Set all values to standard settings");
    restoreButton.setActionCommand("");
    restoreButton.setMargin(new Insets(2, 2, 2, 2));
    restoreButton.setPreferredSize(new Dimension(105, 31));
    restoreButton.setMinimumSize(new Dimension(130, 31));
    restoreButton.setMaximumSize(new Dimension(130, 31));
    exportButton.setActionCommand("");
    exportButton.setIcon(null);
    exportButton.setMargin(new Insets(2, 2, 2, 2));
    exportButton.setPreferredSize(new Dimension(99, 31));
    exportButton.setToolTipText("Exports information to a text file.");
    exportButton.setMnemonic('0');
    exportButton.setText("Export Text");
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        exportAndClose();
      }
    });
    buttonLayout.setAlignment(FlowLayout.RIGHT);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    mainPanel.add(overviewBox, null);
    mainPanel.add(chaptersBox, null);
    mainPanel.add(charactersBox, null);
    mainPanel.add(eventsBox, null);
    mainPanel.add(locationsBox, null);
    mainPanel.add(ideasBox, null);
    mainPanel.add(notesBox, null);
    mainPanel.add(submissionsBox, null);
    mainPanel.add(underlineBox, null);
    mainPanel.add(ignoreLinksOption);
    mainPanel.add(summaryLinksOption);
    mainPanel.add(detailLinksOption);
    buttonPanel.add(exportButton, null);
    buttonPanel.add(restoreButton, null);
    buttonPanel.add(exitButton, null);
  }

  private void saveOptions() {
    chaptersBox.save();
    charactersBox.save();
    eventsBox.save();
    ideasBox.save();
    locationsBox.save();
    notesBox.save();
    overviewBox.save();
    submissionsBox.save();
    underlineBox.save();
    ignoreLinksOption.save();
    summaryLinksOption.save();
    detailLinksOption.save();
  }

  /**
   * Options are saved on exit too, so the choices are kept even when nothing is exported.
   */
  private void cancel() {
    saveOptions();
    dispose();
  }

  public final void exportAndClose() {
    saveExportFile();
    dispose();
  }

  private void saveExportFile() {
    saveOptions();
    // With keepStoredOptions false, the dialog's default, the current box states decide which
    // sections go into the report.
    if (!keepStoredOptions) {
      includeOverview = overviewBox.isSelected();
      includeChapters = chaptersBox.isSelected();
      includeCharacters = charactersBox.isSelected();
      includeEvents = eventsBox.isSelected();
      includeIdeas = ideasBox.isSelected();
      includeNotes = notesBox.isSelected();
      includeLocations = locationsBox.isSelected();
      includeSubmissions = submissionsBox.isSelected();
    }
    StoryReportBuilder srb = new StoryReportBuilder(story, includeOverview,
        includeChapters, includeCharacters, includeEvents, includeLocations,
        includeIdeas, includeNotes, includeSubmissions);
    // A story named "My Story" gives "My Story.txt"; sanitizeFilePath then adjusts the name before
    // it is joined to the home directory with the platform separator.
    String fileName = story.getDisplayName() + ".txt";
    fileName = WriteItUtils.sanitizeFilePath(fileName);
    String filePath = System.getProperty("user.home")
        + System.getProperty("file.separator") + fileName;
    List report = srb.buildDocument();
    // Line endings are normalized before writing, so the written report is the normalized one.
    report = srb.normalizeLineEndings(report);
    // The saved file is shown only when writing reported no failure.
    if (writeLinesToFile(filePath, report)) {
      new RtfExporter();
      RtfExporter.showSavedFile(filePath);
    }
  }

  /**
   * IOException while writing is reported through MessageDialog. Any other failure, including
   * failing to open or close the file, is reported through ErrorDialog. Nothing is thrown to the
   * caller, which gets false instead.
   */
  public final boolean writeLinesToFile(String filePath, List report) {
    // Reset at each call, because the field may still hold a failure from an earlier export.
    writeFailed = false;
    try {
      FileWriter fileWriter = new FileWriter(filePath);
      BufferedWriter bufferedWriter = null;
      try {
        bufferedWriter = new BufferedWriter(fileWriter);
        writeEntries(bufferedWriter, report);
        bufferedWriter.close();
        fileWriter.close();
      } catch (IOException ex) {
        writeFailed = true;
        new MessageDialog("File " + filePath + " is invalid. " + ex);
      } finally {
        if (bufferedWriter != null) {
          bufferedWriter.close();
        }
        fileWriter.close();
      }
    } catch (Exception e) {
      writeFailed = true;
      new ErrorDialog("Problem writing to file " + filePath + " " + e);
    }
    return !writeFailed;
  }

  /**
   * With underlining on, "Intro" becomes "Intro", a line break, and five '¯' characters, one per
   * heading character.
   */
  private String underlineHeading(String heading) {
    String output = heading;
    if (underlineBox.isSelected()) {
      output = output + lineBreak;
      for (int i = 0; i < heading.length(); i++) {
        output = output + "¯";
      }
    }
    return output;
  }

  private static void handleKeyPress(KeyEvent e) {
    int key = e.getKeyCode();
    switch (key) {
    default:
      break;
    }
  }

  /**
   * Every report element must be a Linkable, or the cast throws. Types 1–2 are headings followed
   * by a break. Types 3–5 are written with no break added. Type 6 writes one break, types 7 and 8
   * write two, and any other type writes nothing. An IOException on one entry shows a dialog and
   * stops writing the remaining entries.
   */
  private void writeEntries(BufferedWriter writer, List report) {
    Iterator entries = report.iterator();
    while (entries.hasNext()) {
      Linkable entry = (Linkable) entries.next();
      try {
        switch (entry.getFormat()) {
        case 1:
        case 2:
          writer.write(underlineHeading(entry.getText()));
          writer.write(lineBreak);
          break;
        case 3:
        case 4:
        case 5:
          writer.write(entry.getText());
          break;
        case 6:
          writer.write(lineBreak);
          break;
        case 7:
          // Types 7 and 8 produce the same output: two breaks.
          writer.write(lineBreak + lineBreak);
          break;
        case 8:
          writer.write(lineBreak);
          writer.write(lineBreak);
          break;
        default:
          break;
        }
      } catch (IOException ex) {
        writeFailed = true;
        new ErrorDialog("Problem writing text details " + ex);
        // Returning skips the rest of the report; writeFailed stays set, so the caller returns
        // false.
        return;
      }
    }
  }

  private void loadDefaults() {
    ConfirmDialog confirmDlg = new ConfirmDialog("Load default settings?",
        "Load standard text settings?");
    // Nothing changes unless the user confirms.
    if (!confirmDlg.isConfirmed()) {
      return;
    }
    // Resets only the eight section boxes, to the same values their PrefCheckBox fields start
    // with: chapters on, all others off. The new states are stored only when the dialog later
    // saves its options.
    chaptersBox.setSelected(true);
    charactersBox.setSelected(false);
    eventsBox.setSelected(false);
    ideasBox.setSelected(false);
    locationsBox.setSelected(false);
    notesBox.setSelected(false);
    overviewBox.setSelected(false);
    submissionsBox.setSelected(false);
  }
}

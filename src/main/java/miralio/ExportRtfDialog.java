/*
 * Shows a tabbed Swing dialog that collects RTF export options for a Story, keeps each option in
 * persistent settings, and on Export stores them and passes the story to RtfExporter. Margins and
 * page size are held as integers at 1440 units per inch. The read-only text boxes show those
 * values converted by formatLength into inches or centimetres, so storing goes through storeValue
 * with the integers rather than the displayed text. Plus and minus buttons step a length by a
 * hundredth of the current display unit, redraw its box and recompute an estimated lines-per-page
 * figure from page height, margins, normal font size and line spacing. Construction runs in a
 * fixed order: build the layout, fill the paper-size list, attach the list listener, load stored
 * values, compute lines per page, then write the settings back.
 */
package miralio;

import export.HeaderFooterPanel;
import export.RtfExporter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;

import icons.IconLoader;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Acts as its own ItemListener for paperSizeCombo, so picking a standard paper size replaces
 * pageWidth and pageHeight in itemStateChanged.
 */
public class ExportRtfDialog extends PersistentDialog implements ItemListener {

  /**
   * Stays null when the no-argument constructor is used; exportDocument asserts it is non-null
   * before building the file name from it.
   */
  private Story project = null;

  /**
   * Created once in createHeaderEditor and createFooterEditor with the ids 1 and 2;
   * loadStandardSettings passes the same ids to resetDefaults.
   */
  private HeaderFooterPanel headerEditor = null;
  private HeaderFooterPanel footerEditor = null;

  /**
   * BorderLayout wrappers that hold the header and footer editors and are added as the Header and
   * Footer tabs.
   */
  private JPanel headerPanel = null;
  private JPanel footerPanel = null;

  /**
   * Counterpart of linesAfterHeadingField. loadSettings replaces it with the stored value, and the
   * buttons on the Text tab step it with a floor of 0.
   */
  private int linesAfterHeading = 2;
  /**
   * Counterpart of spacesField, loaded in loadSettings and stepped by the spaces buttons with a
   * floor of 0 and no upper limit.
   */
  private int indentSpaces = 5;

  /**
   * Margins at 1440 units per inch, so 2160 is 1.5 inches and 1440 is 1 inch. loadMargins
   * overwrites these initial values during construction.
   */
  private int topMargin = 2160;
  private int leftMargin = 1440;
  private int rightMargin = 1440;
  private int bottomMargin = 1440;
  /**
   * 12240 by 15840 is 8.5 by 11 inches, the same pair as the Letter entry in paperSizes.
   */
  private int pageWidth = 12240;
  private int pageHeight = 15840;

  /**
   * Units per displayed unit, 1440 for inches and 567 for centimetres. Every plus or minus step
   * moves a length by unitFactor / 100. formatLength resets this field from inchesRadio each time
   * it runs, so the radio selection is what finally decides it.
   */
  private double unitFactor = 1440.0;

  /**
   * Plain holder for one standard paper size, with dimensions in the same 1440-per-inch units as
   * pageWidth and pageHeight.
   */
  class PaperSize {
    int width;
    int height;
    String name;
  }

  /**
   * Each entry is an anonymous PaperSize subclass whose instance initializer sets the three
   * fields. The array order is also the combo order, because itemStateChanged reads the combo's
   * selected index straight into this array. The two Index Card entries share a name and can be
   * told apart in the list only by their dimensions.
   */
  private PaperSize[] paperSizes=
    { new PaperSize() { { width=12240; height=15840; name="Letter"; } },
      new PaperSize() { { width=12240; height=20160; name="Legal"; } },
      new PaperSize() { { width=10438; height=15122; name="Executive"; } },
      new PaperSize() { { width=11907; height=16840; name="A4"; } },
      new PaperSize() { { width=8420; height=11907; name="A5"; } },
      new PaperSize() { { width=10319; height=14571; name="B5"; } },
      new PaperSize() { { width=13681; height=5942; name="No.10 Envelope"; } },
      new PaperSize() { { width=8278; height=6293; name="A2 Envelope"; } },
      new PaperSize() { { width=12474; height=6237; name="DL Envelope"; } },
      new PaperSize() { { width=9185; height=6463; name="C6 Envelope"; } },
      new PaperSize() { { width=8641; height=5760; name="Index Card"; } },
      new PaperSize() { { width=11521; height=7200; name="Index Card"; } },
      new PaperSize() { { width=8391; height=5953; name="A6 Card"; } },
      new PaperSize() { { width=8391; height=5670; name="Hagaki Card"; } } };

  //=================================================
  public ExportRtfDialog(Story toUse) {
    // Keeps the story to export. The key and the two sizes go to PersistentDialog before any
    // component setup.
    super("EXPORT_RTF_DIALOG", 660, 330);
    this.project = toUse;
    initialize();
  }

  //=================================================
  public ExportRtfDialog() {
    // Builds the same dialog with no story. Export then depends on project, which this constructor
    // leaves null.
    super("EXPORT_RTF_DIALOG", 660, 330);
    initialize();
  }

  //=================================================
  private void initialize() {
    // buildLayout must run first, because populatePaperSizes, loadSettings and updateLinesPerPage
    // all use components and font panels created there.
    buildLayout();
    populatePaperSizes();

    // Registering after the first fill keeps that fill from reaching itemStateChanged and
    // overwriting the page size before loadSettings has run.
    paperSizeCombo.addItemListener(this);

    // Stored margins, page size and counts replace the built-in field defaults here.
    loadSettings();

    // Recomputes lines per page from the values just loaded; the figure buildLayout computed used
    // the initial field values.
    updateLinesPerPage();

    // Writes every option back straight away, so the values parsed by loadSettings are stored even
    // if the dialog is closed with no change.
    saveSettings();
  }

  //=================================================
  private void populatePaperSizes() {
    // Clearing first lets useInches and useCentimetres rebuild the list in the new unit without
    // duplicate entries. The list has one item per paperSizes entry, in array order.
    paperSizeCombo.removeAllItems();

    for(int pos1=0; pos1<paperSizes.length; pos1++) {
      String edit = paperSizes[pos1].name;
      edit += " (";
      // Letter gives "Letter (8.5"x11")" in inches; A4 in centimetres gives 11907 / 567 = 21 and
      // 16840 / 567 ≈ 29.7, so "A4 (21cm.x29.7cm.)".
      edit += formatLength(paperSizes[pos1].width+"");
      edit += "x";
      edit += formatLength(paperSizes[pos1].height+"");
      edit += ")";

      paperSizeCombo.addItem(edit);
    }
  }

  //=================================================
  /**** Set up the initial fields and values from the options ****************/

  private void loadSettings() {
    String temp;

    // The integer fields must be loaded before refreshMarginFields formats them into the visible
    // boxes.
    loadMargins();
    loadPageSize();
    refreshMarginFields();

    // The stored text is parsed with parseLeadingInt, and the parsed number is then written back
    // into the box, so the box shows the plain count that is used.
    temp = linesAfterHeadingField.loadValue();
    linesAfterHeading = WriteItUtils.parseLeadingInt(temp);
    temp = linesAfterHeading+"";
    linesAfterHeadingField.setText(temp);
    temp = spacesField.loadValue();
    indentSpaces = WriteItUtils.parseLeadingInt(temp);
    temp = indentSpaces+"";
    spacesField.setText(temp);

    headerEditor.saveSettings();
    footerEditor.saveSettings();
  }

  //=================================================
  private void loadMargins() {
    String topText;
    String leftText;
    String rightText;
    String bottomText;

    // These values are stored as whole-unit integer strings, with defaults such as "2160" and
    // "1440" set on the field declarations, and not as the formatted inch or centimetre text shown
    // in the boxes.
    topText = topMarginField.loadValue();
    leftText = leftMarginField.loadValue();
    rightText = rightMarginField.loadValue();
    bottomText = bottomMarginField.loadValue();

    topMargin = WriteItUtils.parseLeadingInt(topText);
    leftMargin = WriteItUtils.parseLeadingInt(leftText);
    rightMargin = WriteItUtils.parseLeadingInt(rightText);
    bottomMargin = WriteItUtils.parseLeadingInt(bottomText);
  }

  //=================================================
  private void loadPageSize() {
    String pwText;
    String phText;

    pwText = pageWidthField.loadValue();
    phText = pageHeightField.loadValue();

    // The page size comes from storage, not from the combo, so a custom size made with the plus
    // and minus buttons survives a restart.
    pageWidth = WriteItUtils.parseLeadingInt(pwText);
    pageHeight = WriteItUtils.parseLeadingInt(phText);
  }

  //=================================================
  private String formatLength(String value) {
    // Callers always pass an int converted with +"", so the parse always sees a plain integer
    // string.
    int numValue = Integer.parseInt(value);
    String units = null;

    // Picks the factor and unit suffix from the radio button's current state. This also updates
    // the shared unitFactor that the stepping methods use.
    if(inchesRadio.isSelected()) {
      unitFactor = 1440.0;
      units = "\"";
    }
    else {
      unitFactor = 567.0;
      units = "cm.";
    }

    // Negative lengths are shown as 0; the field itself is left unchanged.
    if(numValue<0) {
      numValue = 0;
    }

    // At most two decimals, with trailing zeros dropped: 1440 / 1440 gives "1", 2160 / 1440 gives
    // "1.5", and 1440 / 567 ≈ 2.5397 gives "2.54".
    DecimalFormat df = new DecimalFormat("#####.##");
    double temp = numValue / unitFactor;
    Double db = new Double(temp);
    String edit = df.format(db);

    edit += units;
    return edit;
  }

  //=================================================
  private void saveSettings() {
    // Each check box, radio button and plain text field stores its own state under the key it was
    // built with.
    chaptersCheck.save();
    charactersCheck.save();
    coverPageCheck.save();
    smartQuotesCheck.save();
    removeBlankLinesCheck.save();
    endMarkerCheck.save();
    eventsCheck.save();
    ideasCheck.save();
    locationsCheck.save();
    notesCheck.save();
    overviewCheck.save();
    submissionsCheck.save();

    address1ShowCheck.save();
    address2ShowCheck.save();
    address3ShowCheck.save();
    address4ShowCheck.save();
    emailShowCheck.save();
    nameShowCheck.save();
    penNameShowCheck.save();
    phoneShowCheck.save();
    wordCountShowCheck.save();
    indentFirstCheck.save();

    centimetresRadio.save();
    inchesRadio.save();
    oneHalfSpacing.save();
    singleSpacing.save();
    doubleSpacing.save();
    centreRadio.save();
    justifyRadio.save();
    alignLeftRadio.save();
    alignRightRadio.save();
    roundTo10Radio.save();
    roundTo100Radio.save();
    roundTo1000Radio.save();
    exactWordCountRadio.save();
    ignoreLinksRadio.save();
    summaryLinksRadio.save();
    detailLinksRadio.save();

    authorField.save();
    address1Field.save();
    address2Field.save();
    address3Field.save();
    address4Field.save();
    penNameField.save();
    emailField.save();
    phoneField.save();
    // These two boxes show the bare count, so their own text can be stored as it stands.
    linesAfterHeadingField.save();
    endMarkerTextField.save();
    spacesField.save();

    // The margin and page-size boxes show formatted text such as 1.5", so the integer fields are
    // stored instead to keep storage in whole units.
    topMarginField.storeValue(topMargin+"");
    leftMarginField.storeValue(leftMargin+"");
    rightMarginField.storeValue(rightMargin+"");
    bottomMarginField.storeValue(bottomMargin+"");

    pageWidthField.storeValue(pageWidth+"");
    pageHeightField.storeValue(pageHeight+"");

    // Font panels are created in buildTextStylePanel, which buildLayout runs before any call here.
    headingFont.saveSettings();
    subheadFont.saveSettings();
    normalFont.saveSettings();

    headerEditor.saveSettings();
    footerEditor.saveSettings();
  }

  //=================================================
  /**** Build the header layout ***********************************************/

private void createHeaderEditor() {
  // The null checks make repeated calls harmless: the panel and its editor are created and joined
  // only once.
  if(headerPanel==null) {
    headerPanel = new JPanel(true);
    BorderLayout bl = new BorderLayout();
    headerPanel.setLayout(bl);
  }

  if(headerEditor==null) {
    // Built with the id 1 for the header. The footer uses 2, and resetDefaults in
    // loadStandardSettings receives the matching id.
    headerEditor = new HeaderFooterPanel("RTF", 1);
    headerPanel.add(headerEditor, BorderLayout.CENTER);
  }
}

  //=================================================
  /**** Build the footer layout ***********************************************/

private void createFooterEditor() {
  if(footerPanel==null) {
    footerPanel = new JPanel(true);
    BorderLayout bl = new BorderLayout();
    footerPanel.setLayout(bl);
  }

  if(footerEditor==null) {
    // Built with the id 2 for the footer, matching resetDefaults(2) in loadStandardSettings.
    footerEditor = new HeaderFooterPanel("RTF", 2);
    footerPanel.add(footerEditor, BorderLayout.CENTER);
  }
}

  //=================================================
  /**** Build the dialogue layout *********************************************/

private void buildLayout() {
  // These three must run first: the Header, Footer and Text tabs added below use their panels, and
  // updateLinesPerPage at the end reads normalFont.
  createHeaderEditor();
  createFooterEditor();
  buildTextStylePanel();

  this.getContentPane().setLayout(borderLayout);
  this.setTitle("Export Story as RTF");
  this.addKeyListener(
    new KeyAdapter() {
      public final void keyPressed(KeyEvent e) {
        // Key presses on the dialog go to the static handleKey, which only reads the key code.
        ExportRtfDialog.handleKey(e);
      }
    });
  // Fixes the exit button at 36 by 31 pixels, so the flow layout cannot stretch or shrink it.
  exitButton.setMaximumSize(new Dimension(36, 31));
  exitButton.setMinimumSize(new Dimension(36, 31));
  exitButton.setPreferredSize(new Dimension(36, 31));
  exitButton.setToolTipText("Exit");
  exitButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
  exitButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // Closing through this button stores all settings before disposing the dialog.
        ExportRtfDialog.this.saveAndClose();
      }
    });
  southPanel.setLayout(flowLayout);
  centerPanel.setLayout(centerLayout);
  // These tabs use null layouts, so every child is placed by its own setBounds rectangle and will
  // not reflow when the dialog is resized.
  outputPanel.setLayout(null);
  chaptersCheck.setBounds(new Rectangle(122, 15, 94, 25));
  chaptersCheck.setToolTipText("Select to export Chapters");
  chaptersCheck.setText("Chapters");
  ideasCheck.setBounds(new Rectangle(316, 15, 94, 25));
  ideasCheck.setToolTipText("Select to export Ideas");
  ideasCheck.setText("Ideas");
  notesCheck.setBounds(new Rectangle(217, 49, 94, 25));
  notesCheck.setToolTipText("Select to export Notes");
  notesCheck.setText("Notes");
  locationsCheck.setBounds(new Rectangle(217, 15, 94, 25));
  locationsCheck.setToolTipText("Select to export Locations");
  locationsCheck.setText("Locations");
  overviewCheck.setToolTipText("Select to export Overview");
  overviewCheck.setText("Overview");
  overviewCheck.setBounds(new Rectangle(23, 15, 94, 25));
  charactersCheck.setBounds(new Rectangle(23, 49, 94, 25));
  charactersCheck.setToolTipText("Select to export Characters");
  charactersCheck.setText("Characters");
  submissionsCheck.setBounds(new Rectangle(316, 49, 131, 25));
  submissionsCheck.setToolTipText("Select to export Submissions");
  submissionsCheck.setText("Submissions");
  eventsCheck.setBounds(new Rectangle(122, 49, 94, 25));
  eventsCheck.setToolTipText("Select to export Events");
  eventsCheck.setText("Events");
  lineSpacingPanel.setLayout(null);
  paragraphsPanel.setLayout(null);
  singleSpacing.setToolTipText("Single line spacing");
  singleSpacing.setText("1x");
  singleSpacing.setBounds(new Rectangle(136, 22, 102, 25));
  oneHalfSpacing.setBounds(new Rectangle(136, 55, 117, 25));
  oneHalfSpacing.setText("1.5x");
  oneHalfSpacing.setToolTipText("1.5 line spacing");
  doubleSpacing.setToolTipText("Double line spacing");
  doubleSpacing.setText("2x");
  doubleSpacing.setBounds(new Rectangle(136, 87, 94, 25));
  lineSpacingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  lineSpacingLabel.setText("Line Spacing");
  lineSpacingLabel.setBounds(new Rectangle(39, 23, 85, 17));
  alignRightRadio.setToolTipText("Place header on right of page");
  alignRightRadio.setText("Right");
  alignRightRadio.setBounds(new Rectangle(301, 32, 55, 25));
  alignLeftRadio.setBounds(new Rectangle(159, 32, 58, 25));
  alignLeftRadio.setText("Left");
  alignLeftRadio.setToolTipText("Left align paragraphs");
  textAlignLabel.setBounds(new Rectangle(10, 32, 142, 25));
  textAlignLabel.setText("Text Alignment");
  textAlignLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  textAlignLabel.setToolTipText("");
  justifyRadio.setBounds(new Rectangle(364, 32, 70, 25));
  justifyRadio.setText("Justify");
  justifyRadio.setToolTipText("Justify paragraphs");
  centreRadio.setToolTipText("Centrally align paragraphs");
  centreRadio.setText("Centre");
  centreRadio.setBounds(new Rectangle(221, 32, 77, 25));
  // Restoring defaults asks for confirmation first and then overwrites every control.
  restoreDefaultsButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.loadStandardSettings();
      }
    });
  restoreDefaultsButton.setText("Restore Defaults");
  restoreDefaultsButton.setMnemonic('0');
  restoreDefaultsButton.setToolTipText("Set all values to standard settings");
  restoreDefaultsButton.setActionCommand("");
  restoreDefaultsButton.setPreferredSize(new Dimension(130, 31));
  restoreDefaultsButton.setMinimumSize(new Dimension(130, 31));
  restoreDefaultsButton.setMaximumSize(new Dimension(130, 31));
  coverPagePanel.setLayout(null);
  address4Label.setHorizontalAlignment(SwingConstants.TRAILING);
  address4Label.setText("Address 4");
  address4Label.setBounds(new Rectangle(5, 112, 73, 17));
  authorField.setToolTipText("Author's name");
  authorField.setBounds(new Rectangle(80, 9, 196, 21));
  penNameShowCheck.setToolTipText("Show pen-name on cover page");
  penNameShowCheck.setText("Show?");
  penNameShowCheck.setBounds(new Rectangle(277, 133, 64, 25));
  address1Field.setToolTipText("1st line of address");
  address1Field.setBounds(new Rectangle(80, 34, 196, 21));
  address1ShowCheck.setBounds(new Rectangle(277, 32, 64, 25));
  address1ShowCheck.setToolTipText("Show 1st line of address on cover page");
  address1ShowCheck.setText("Show?");
  address1Label.setBounds(new Rectangle(5, 36, 73, 17));
  address1Label.setText("Address 1");
  address1Label.setHorizontalAlignment(SwingConstants.TRAILING);
  address2Field.setToolTipText("2nd line of address");
  address2Field.setBounds(new Rectangle(80, 60, 196, 21));
  address3ShowCheck.setToolTipText("Show 3rd line of address on cover page");
  address3ShowCheck.setText("Show?");
  address3ShowCheck.setBounds(new Rectangle(277, 83, 64, 25));
  address2Label.setHorizontalAlignment(SwingConstants.TRAILING);
  address2Label.setText("Address 2");
  address2Label.setBounds(new Rectangle(5, 62, 73, 17));
  address3Field.setToolTipText("3rd line of address");
  address3Field.setBounds(new Rectangle(80, 85, 196, 21));
  address2ShowCheck.setToolTipText("Show 2nd line of address on cover page");
  address2ShowCheck.setText("Show?");
  address2ShowCheck.setBounds(new Rectangle(277, 58, 64, 25));
  address3Label.setHorizontalAlignment(SwingConstants.TRAILING);
  address3Label.setText("Address 3");
  address3Label.setBounds(new Rectangle(5, 87, 73, 17));
  address4Field.setToolTipText("4th line of address");
  address4Field.setBounds(new Rectangle(80, 111, 196, 21));
  address4ShowCheck.setToolTipText("Show 4th line of address on cover page");
  address4ShowCheck.setText("Show?");
  address4ShowCheck.setBounds(new Rectangle(277, 108, 64, 25));
  nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  nameLabel.setText("Name");
  nameLabel.setBounds(new Rectangle(17, 11, 48, 17));
  penNameLabel.setBounds(new Rectangle(5, 137, 73, 17));
  penNameLabel.setText("Pen Name");
  penNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  penNameField.setToolTipText("Author's pen-name");
  penNameField.setBounds(new Rectangle(80, 137, 196, 21));
  nameShowCheck.setBounds(new Rectangle(277, 7, 64, 25));
  nameShowCheck.setToolTipText("Show name on cover page");
  nameShowCheck.setText("Show?");
  emailField.setToolTipText("Contact email");
  emailField.setBounds(new Rectangle(382, 9, 148, 21));
  emailLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  emailLabel.setText("Email");
  emailLabel.setBounds(new Rectangle(336, 11, 43, 17));
  emailShowCheck.setBounds(new Rectangle(532, 8, 64, 25));
  emailShowCheck.setToolTipText("Show contact email on cover page");
  emailShowCheck.setText("Show?");
  phoneShowCheck.setBounds(new Rectangle(532, 33, 64, 25));
  phoneShowCheck.setToolTipText("Show contact number on cover page");
  phoneShowCheck.setText("Show?");
  phoneLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  phoneLabel.setText("Phone");
  phoneLabel.setBounds(new Rectangle(337, 36, 42, 17));
  phoneField.setToolTipText("Contact phone number");
  phoneField.setBounds(new Rectangle(381, 34, 148, 21));
  roundTo10Radio.setToolTipText("Round word count to nearest 10");
  roundTo10Radio.setMargin(new Insets(0, 0, 0, 0));
  roundTo10Radio.setText("Round word count to 10?");
  roundTo10Radio.setBounds(new Rectangle(380, 96, 208, 24));
  roundTo1000Radio.setBounds(new Rectangle(380, 132, 208, 25));
  roundTo1000Radio.setToolTipText("Round word count to nearest 1000");
  roundTo1000Radio.setMargin(new Insets(0, 0, 0, 0));
  roundTo1000Radio.setText("Round word count to 1,000?");
  wordCountShowCheck.setBounds(new Rectangle(381, 58, 167, 25));
  wordCountShowCheck.setToolTipText("Show word count on cover page");
  wordCountShowCheck.setText("Show word count?");
  roundTo100Radio.setBounds(new Rectangle(380, 115, 208, 22));
  roundTo100Radio.setToolTipText("Round word count to nearest 100");
  roundTo100Radio.setMargin(new Insets(0, 0, 0, 0));
  roundTo100Radio.setText("Round word count to 100?");
  // Not editable; its value changes only through the plus and minus buttons on the Text tab, which
  // keep it equal to linesAfterHeading.
  linesAfterHeadingField.setFont(new Font("Dialog", 1, 12));
  linesAfterHeadingField.setToolTipText("Blank lines to print after main headings");
  linesAfterHeadingField.setEditable(false);
  linesAfterHeadingField.setHorizontalAlignment(SwingConstants.CENTER);
  linesAfterHeadingField.setBounds(new Rectangle(164, 55, 29, 20));
  endMarkerLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  endMarkerLabel.setText("Text for 'End of Story' marker");
  endMarkerLabel.setBounds(new Rectangle(220, 119, 213, 17));
  endMarkerTextField.setToolTipText("Text to use to show end of story");
  endMarkerTextField.setHorizontalAlignment(SwingConstants.CENTER);
  endMarkerTextField.setBounds(new Rectangle(441, 117, 146, 19));
  marginsPanel.setLayout(null);
  topMarginDecButton.setBounds(new Rectangle(145, 17, 20, 16));
  topMarginDecButton.setFont(new Font("Dialog", 1, 16));
  topMarginDecButton.setToolTipText("Decrease margin");
  topMarginDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  topMarginDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));
  topMarginDecButton.setMargin(new Insets(0, 0, 0, 0));
  topMarginDecButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.decreaseTopMargin();
      }
    });
  topMarginIncButton.setMargin(new Insets(0, 0, 0, 0));
  topMarginIncButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.increaseTopMargin();
      }
    });
  topMarginIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  topMarginIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  topMarginIncButton.setFont(new Font("Dialog", 1, 16));
  topMarginIncButton.setToolTipText("Increase margin");
  topMarginIncButton.setBounds(new Rectangle(240, 17, 22, 16));
  topMarginField.setToolTipText("Top margin size");
  // Read-only, so the margin changes only through its buttons. The placeholder "1.0" is replaced
  // by formatted text when loadSettings calls refreshMarginFields.
  topMarginField.setEditable(false);
  topMarginField.setText("1.0");
  topMarginField.setHorizontalAlignment(SwingConstants.CENTER);
  topMarginField.setBounds(new Rectangle(168, 15, 70, 21));
  leftMarginDecButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.decreaseLeftMargin();
      }
    });
  leftMarginDecButton.setMargin(new Insets(0, 0, 0, 0));
  leftMarginDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));
  leftMarginDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  leftMarginDecButton.setToolTipText("Decrease margin");
  leftMarginDecButton.setFont(new Font("Dialog", 1, 16));
  leftMarginDecButton.setBounds(new Rectangle(145, 41, 20, 16));
  leftMarginIncButton.setBounds(new Rectangle(240, 41, 22, 16));
  leftMarginIncButton.setToolTipText("Increase margin");
  leftMarginIncButton.setFont(new Font("Dialog", 1, 16));
  leftMarginIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  leftMarginIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  leftMarginIncButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.increaseLeftMargin();
      }
    });
  leftMarginIncButton.setMargin(new Insets(0, 0, 0, 0));
  leftMarginLabel.setBounds(new Rectangle(45, 41, 94, 17));
  leftMarginLabel.setText("Left Margin");
  leftMarginLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  leftMarginField.setBounds(new Rectangle(168, 39, 70, 21));
  leftMarginField.setHorizontalAlignment(SwingConstants.CENTER);
  leftMarginField.setToolTipText("Left margin size");
  leftMarginField.setEditable(false);
  leftMarginField.setText("1.0");
  rightMarginDecButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.decreaseRightMargin();
      }
    });
  rightMarginDecButton.setMargin(new Insets(0, 0, 0, 0));
  rightMarginDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));
  rightMarginDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  
  rightMarginDecButton.setToolTipText("Decrease margin");
  rightMarginDecButton.setFont(new Font("Dialog", 1, 16));
  rightMarginDecButton.setBounds(new Rectangle(145, 64, 20, 16));
  rightMarginIncButton.setBounds(new Rectangle(240, 64, 22, 16));
  rightMarginIncButton.setToolTipText("Increase margin");
  rightMarginIncButton.setFont(new Font("Dialog", 1, 16));
  rightMarginIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  rightMarginIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  rightMarginIncButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.increaseRightMargin();
      }
    });
  rightMarginIncButton.setMargin(new Insets(0, 0, 0, 0));
  rightMarginLabel.setBounds(new Rectangle(45, 64, 94, 17));
  rightMarginLabel.setText("Right Margin");
  rightMarginLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  rightMarginField.setBounds(new Rectangle(168, 62, 70, 21));
  rightMarginField.setHorizontalAlignment(SwingConstants.CENTER);
  rightMarginField.setToolTipText("Right margin size");
  rightMarginField.setEditable(false);
  rightMarginField.setText("1.0");
  bottomMarginDecButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.decreaseBottomMargin();
      }
    });
  bottomMarginDecButton.setMargin(new Insets(0, 0, 0, 0));
  bottomMarginDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));
  bottomMarginDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  bottomMarginDecButton.setToolTipText("Decrease margin");
  bottomMarginDecButton.setFont(new Font("Dialog", 1, 16));
  bottomMarginDecButton.setBounds(new Rectangle(145, 88, 20, 16));
  bottomMarginIncButton.setBounds(new Rectangle(240, 88, 22, 16));
  bottomMarginIncButton.setToolTipText("Increase margin");
  bottomMarginIncButton.setFont(new Font("Dialog", 1, 16));
  bottomMarginIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  bottomMarginIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  bottomMarginIncButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.increaseBottomMargin();
      }
    });
  bottomMarginIncButton.setMargin(new Insets(0, 0, 0, 0));
  bottomMarginLabel.setBounds(new Rectangle(45, 88, 94, 17));
  bottomMarginLabel.setText("Bottom Margin");
  bottomMarginLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  bottomMarginField.setBounds(new Rectangle(168, 86, 70, 21));
  bottomMarginField.setHorizontalAlignment(SwingConstants.CENTER);
  bottomMarginField.setToolTipText("Bottom margin size");
  bottomMarginField.setEditable(false);
  bottomMarginField.setText("1.0");
  topMarginLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  topMarginLabel.setText("Top Margin");
  topMarginLabel.setBounds(new Rectangle(45, 17, 94, 17));
  inchesRadio.setToolTipText("Set sizes in inches");
  inchesRadio.setText("Use Inches");
  inchesRadio.setBounds(new Rectangle(162, 122, 94, 25));
  // Choosing inches redraws every length and the paper-size list through useInches.
  inchesRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useInches();
      }
    });
  inchesRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useInches();
      }
    });
  inchesRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useInches();
      }
    });
  centimetresRadio.setBounds(new Rectangle(281, 122, 170, 25));
  // Choosing centimetres redraws the lengths and paper-size list through useCentimetres.
  centimetresRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useCentimetres();
      }
    });
  centimetresRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useCentimetres();
      }
    });
  centimetresRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useCentimetres();
      }
    });
  centimetresRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useCentimetres();
      }
    });
  centimetresRadio.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.useCentimetres();
      }
    });
  centimetresRadio.setText("Use Centimetres");
  centimetresRadio.setToolTipText("Set sizes in centimetres");
  headerTextLabel.setBounds(new Rectangle(6, 9, 79, 17));
  headerTextLabel.setText("Header Text");
  headerTextLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  coverPageCheck.setToolTipText("Output a cover page");
  coverPageCheck.setText("Cover Page");
  smartQuotesCheck.setToolTipText("Convert single and double quotes to smart quotes");
  smartQuotesCheck.setText("Smart quotes");
  smartQuotesCheck.setBounds(new Rectangle(316, 82, 120, 25));
  removeBlankLinesCheck.setToolTipText("Remove blank lines when exporting RTF for chapters");
  removeBlankLinesCheck.setText("Remove blank lines");
  removeBlankLinesCheck.setBounds(new Rectangle(122, 82, 180, 25));
  coverPageCheck.setBounds(new Rectangle(23, 82, 100, 25));
  endMarkerCheck.setToolTipText("Show a marker to indicate the END of story");
  endMarkerCheck.setBounds(new Rectangle(23, 115, 195, 25));
  endMarkerCheck.setText("Use 'End of Story' marker?");
  endMarkerCheck.setActionCommand("Use 'End of Story' markers?");
  ignoreLinksRadio.setToolTipText("Do not expand link text");
  ignoreLinksRadio.setText("Ignore Links");
  ignoreLinksRadio.setBounds(new Rectangle(23, 148, 134, 25));
  summaryLinksRadio.setToolTipText("Expand link summary text");
  summaryLinksRadio.setText("Summary Links");
  summaryLinksRadio.setBounds(new Rectangle(167, 148, 134, 25));
  detailLinksRadio.setToolTipText("Expand link detail text");
  detailLinksRadio.setText("Detail Links");
  detailLinksRadio.setBounds(new Rectangle(311, 148, 134, 25));
  
  // Only one way of handling links can be selected at a time.
  linkGroup.add(ignoreLinksRadio);
  linkGroup.add(summaryLinksRadio);
  linkGroup.add(detailLinksRadio);

  fontSizeDecButton.setBounds(new Rectangle(143, 57, 20, 16));
  fontSizeDecButton.setFont(new Font("Dialog", 1, 16));
  fontSizeDecButton.setToolTipText("Decrease font point size");
  fontSizeDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  fontSizeDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));
  fontSizeDecButton.setMargin(new Insets(0, 0, 0, 0));
  // Despite the button's name and tooltip, it steps linesAfterHeading and sits next to that field
  // on the Text tab.
  fontSizeDecButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.decreaseLinesAfterHeading();
      }
    });
  fontSizeIncButton.setMargin(new Insets(0, 0, 0, 0));
  fontSizeIncButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.increaseLinesAfterHeading();
      }
    });
  fontSizeIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  fontSizeIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  fontSizeIncButton.setFont(new Font("Dialog", 1, 16));
  fontSizeIncButton.setToolTipText("Increase font point size");
  fontSizeIncButton.setBounds(new Rectangle(194, 57, 22, 16));
  exactWordCountRadio.setBounds(new Rectangle(380, 78, 175, 24));
  exactWordCountRadio.setText("Exact word count?");
  exactWordCountRadio.setMargin(new Insets(0, 0, 0, 0));
  exactWordCountRadio.setToolTipText("Do not round word count");
  exactWordCountRadio.setActionCommand("Exact word count?");
  // The spaces buttons change only indentSpaces and spacesField; lines per page does not depend on
  // them.
  spacesDecButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.decreaseIndentSpaces();
      }
    });
  spacesDecButton.setMargin(new Insets(0, 0, 0, 0));
  spacesDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));
  spacesDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  spacesDecButton.setToolTipText("Decrease number of spaces");
  spacesDecButton.setFont(new Font("Dialog", 1, 16));
  spacesDecButton.setBounds(new Rectangle(221, 68, 20, 16));
  spacesIncButton.setBounds(new Rectangle(272, 68, 22, 16));
  spacesIncButton.setToolTipText("Increase number of spaces");
  spacesIncButton.setFont(new Font("Dialog", 1, 16));
  spacesIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  spacesIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  spacesIncButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.increaseIndentSpaces();
      }
    });
  spacesIncButton.setMargin(new Insets(0, 0, 0, 0));
  spacesField.setBounds(new Rectangle(242, 66, 29, 20));
  spacesField.setHorizontalAlignment(SwingConstants.CENTER);
  spacesField.setEditable(false);
  spacesField.setToolTipText("Spaces at start of paragraph");
  spacesField.setFont(new Font("Dialog", 1, 12));
  spacesLabel.setBounds(new Rectangle(17, 67, 195, 17));
  spacesLabel.setText("Spaces to indent paragraphs");
  spacesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  indentFirstCheck.setText("Indent first paragraph?");
  indentFirstCheck.setToolTipText("Indent first paragraph in chapter?");
  indentFirstCheck.setBounds(new Rectangle(316, 64, 188, 25));
  footerTextLabel.setBounds(new Rectangle(11, 74, 74, 17));
  footerTextLabel.setText("Footer Text");
  footerTextLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  exportButton.setMaximumSize(new Dimension(130, 31));
  exportButton.setMinimumSize(new Dimension(130, 31));
  exportButton.setPreferredSize(new Dimension(130, 31));
  exportButton.setActionCommand("");
  exportButton.setIcon(IconLoader.loadIcon("ExportRTF24.gif"));
  exportButton.setToolTipText("Exports information to a RTF format file (e.g. for Word)");
  exportButton.setMnemonic('0');
  exportButton.setText("Export");
  exportButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent e)
        {
          // Export stores the settings, writes the file and closes the dialog, through
          // exportAndClose.
          ExportRtfDialog.this.exportAndClose();
        }
      });
  pageWidthLabel.setBounds(new Rectangle(331, 16, 94, 17));
  pageWidthLabel.setText("Page Width");
  pageWidthLabel.setToolTipText("");
  pageWidthLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  pageWidthIncButton.setBounds(new Rectangle(526, 16, 22, 16));
  pageWidthIncButton.setToolTipText("Increase page width");
  pageWidthIncButton.setFont(new Font("Dialog", 1, 16));
  pageWidthIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  pageWidthIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  // Page width and height buttons step by unitFactor / 100 and recompute lines per page.
  pageWidthIncButton.addActionListener(
    new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        ExportRtfDialog.this.increasePageWidth();
      }
  });
  pageWidthIncButton.setMargin(new Insets(0, 0, 0, 0));
  pageWidthDecButton.addActionListener(
      new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          ExportRtfDialog.this.decreasePageWidth();
        }
    });
  pageWidthDecButton.setMargin(new Insets(0, 0, 0, 0));
  pageWidthDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));

  pageWidthDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  pageWidthDecButton.setToolTipText("Decrease page width");
  pageWidthDecButton.setFont(new Font("Dialog", 1, 16));
  pageWidthDecButton.setBounds(new Rectangle(431, 16, 20, 16));
  pageWidthField.setBounds(new Rectangle(454, 14, 70, 21));
  pageWidthField.setHorizontalAlignment(SwingConstants.CENTER);
  pageWidthField.setEditable(false);
  pageWidthField.setToolTipText("Page width");
  pageHeightIncButton.setMargin(new Insets(0, 0, 0, 0));
  pageHeightIncButton.addActionListener(
      new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          ExportRtfDialog.this.increasePageHeight();
        }
    });
  pageHeightIncButton.setHorizontalTextPosition(SwingConstants.CENTER);
  pageHeightIncButton.setIcon(IconLoader.loadIcon("Plus.gif"));
  pageHeightIncButton.setFont(new Font("Dialog", 1, 16));
  pageHeightIncButton.setToolTipText("Increase page height");
  pageHeightIncButton.setBounds(new Rectangle(526, 40, 22, 16));
  pageHeightLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  pageHeightLabel.setToolTipText("");
  pageHeightLabel.setText("Page Height");
  pageHeightLabel.setBounds(new Rectangle(331, 40, 94, 17));
  pageHeightField.setToolTipText("Page height");
  pageHeightField.setEditable(false);
  pageHeightField.setHorizontalAlignment(SwingConstants.CENTER);
  pageHeightField.setBounds(new Rectangle(454, 38, 70, 21));
  pageHeightDecButton.setBounds(new Rectangle(431, 40, 20, 16));
  pageHeightDecButton.setFont(new Font("Dialog", 1, 16));
  pageHeightDecButton.setToolTipText("Decrease page height");
  pageHeightDecButton.setHorizontalTextPosition(SwingConstants.CENTER);
  pageHeightDecButton.setIcon(IconLoader.loadIcon("Minus.gif"));
  
  pageHeightDecButton.setMargin(new Insets(0, 0, 0, 0));
  pageHeightDecButton.addActionListener(
      new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          ExportRtfDialog.this.decreasePageHeight();
        }
    });
  standardSizesLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  standardSizesLabel.setText("Standard page sizes");
  standardSizesLabel.setBounds(new Rectangle(271, 87, 129, 17));
  linesPerPageLabel.setHorizontalAlignment(SwingConstants.TRAILING);
  linesPerPageLabel.setText("Lines per page");
  linesPerPageLabel.setBounds(new Rectangle(342, 63, 102, 17));
  linesPerPageField.setEditable(false);
  linesPerPageField.setHorizontalAlignment(SwingConstants.CENTER);
  linesPerPageField.setBounds(new Rectangle(454, 62, 70, 20));
  // Lines per page is recomputed whenever the margins tab is shown, so it reflects changes made on
  // the Text or Line Spacing tabs.
  marginsPanel.addComponentListener(
    new ComponentAdapter() {
      public final void componentShown(ComponentEvent e) {
        ExportRtfDialog.this.onComponentShown();
      }
    });
  // Right alignment keeps the Export, Restore Defaults and Exit buttons together at the right
  // edge.
  flowLayout.setAlignment(FlowLayout.RIGHT);
  getContentPane().add(southPanel, BorderLayout.SOUTH);
  southPanel.add(exportButton, null);
  getContentPane().add(centerPanel, BorderLayout.CENTER);
  centerPanel.add(tabbedPane, BorderLayout.CENTER);
  // Output and Cover Page are always present; the remaining tabs depend on AppInfo.getLimit below.
  tabbedPane.add(outputPanel,  "Output");
  tabbedPane.add(coverPagePanel,  "Cover Page");
  coverPagePanel.add(emailField, null);
  coverPagePanel.add(authorField, null);
  coverPagePanel.add(nameLabel, null);
  coverPagePanel.add(address1Label, null);
  coverPagePanel.add(address2Label, null);
  coverPagePanel.add(address3Label, null);
  coverPagePanel.add(address4Label, null);
  coverPagePanel.add(address1Field, null);
  coverPagePanel.add(address2Field, null);
  coverPagePanel.add(address3Field, null);
  coverPagePanel.add(address4Field, null);
  coverPagePanel.add(address1ShowCheck, null);
  coverPagePanel.add(address2ShowCheck, null);
  coverPagePanel.add(address3ShowCheck, null);
  coverPagePanel.add(address4ShowCheck, null);
  coverPagePanel.add(penNameLabel, null);
  coverPagePanel.add(penNameField, null);
  coverPagePanel.add(penNameShowCheck, null);
  coverPagePanel.add(phoneField, null);
  coverPagePanel.add(nameShowCheck, null);
  coverPagePanel.add(emailLabel, null);
  coverPagePanel.add(phoneLabel, null);
  coverPagePanel.add(emailShowCheck, null);
  coverPagePanel.add(phoneShowCheck, null);
  coverPagePanel.add(wordCountShowCheck, null);
  coverPagePanel.add(exactWordCountRadio, null);
  coverPagePanel.add(roundTo10Radio, null);
  coverPagePanel.add(roundTo100Radio, null);
  coverPagePanel.add(roundTo1000Radio, null);

// When getLimit returns 1, the styling, header, footer, spacing, paragraph and margin tabs are
// never added. Their controls are still built, loaded and saved.
if(AppInfo.getLimit()!=1) {
  tabbedPane.add(textStylePanel,  "Text");
  tabbedPane.add(headerPanel,  "Header");
  tabbedPane.add(footerPanel,  "Footer");
  tabbedPane.add(lineSpacingPanel, "Line Spacing");
  tabbedPane.add(paragraphsPanel,  "Paragraphs");
  tabbedPane.add(marginsPanel,  "Margins and Page Size");
}

  lineSpacingPanel.add(lineSpacingLabel, null);
  lineSpacingPanel.add(singleSpacing, null);
  lineSpacingPanel.add(oneHalfSpacing, null);
  lineSpacingPanel.add(doubleSpacing, null);

  paragraphsPanel.add(alignLeftRadio, null);
  // Each ButtonGroup makes its radio buttons mutually exclusive. Without them, loading several
  // stored true values could leave more than one selected.
  lineSpacingGroup.add(singleSpacing);
  lineSpacingGroup.add(oneHalfSpacing);
  lineSpacingGroup.add(doubleSpacing);
  alignGroup.add(alignRightRadio);
  alignGroup.add(alignLeftRadio);
  alignGroup.add(centreRadio);
  alignGroup.add(justifyRadio);
  outputPanel.add(overviewCheck, null);
  outputPanel.add(chaptersCheck, null);
  outputPanel.add(eventsCheck, null);
  outputPanel.add(endMarkerCheck, null);
  outputPanel.add(ignoreLinksRadio, null);
  outputPanel.add(summaryLinksRadio, null);
  outputPanel.add(detailLinksRadio, null);
  outputPanel.add(locationsCheck, null);
  outputPanel.add(notesCheck, null);
  outputPanel.add(ideasCheck, null);
  outputPanel.add(submissionsCheck, null);
  outputPanel.add(endMarkerLabel, null);
  outputPanel.add(coverPageCheck, null);
  outputPanel.add(smartQuotesCheck, null);
  outputPanel.add(removeBlankLinesCheck, null);
  outputPanel.add(charactersCheck, null);
  outputPanel.add(endMarkerTextField, null);
  paragraphsPanel.add(spacesLabel, null);
  paragraphsPanel.add(spacesDecButton, null);
  paragraphsPanel.add(spacesField, null);
  paragraphsPanel.add(spacesIncButton, null);
  marginsPanel.add(topMarginLabel, null);
  marginsPanel.add(topMarginDecButton, null);
  marginsPanel.add(topMarginField, null);
  marginsPanel.add(topMarginIncButton, null);
  marginsPanel.add(leftMarginLabel, null);
  marginsPanel.add(leftMarginField, null);
  marginsPanel.add(leftMarginDecButton, null);
  marginsPanel.add(leftMarginIncButton, null);
  marginsPanel.add(rightMarginLabel, null);
  marginsPanel.add(rightMarginField, null);
  marginsPanel.add(rightMarginDecButton, null);
  marginsPanel.add(rightMarginIncButton, null);
  marginsPanel.add(bottomMarginLabel, null);
  marginsPanel.add(bottomMarginField, null);
  marginsPanel.add(bottomMarginDecButton, null);
  marginsPanel.add(bottomMarginIncButton, null);
  marginsPanel.add(pageWidthField, null);
  marginsPanel.add(pageWidthLabel, null);
  marginsPanel.add(pageWidthDecButton, null);
  marginsPanel.add(pageWidthIncButton, null);
  // Word-count rounding options are exclusive; exactWordCountRadio belongs to the same group.
  wordCountGroup.add(roundTo10Radio);
  wordCountGroup.add(roundTo100Radio);
  wordCountGroup.add(roundTo1000Radio);
  wordCountGroup.add(exactWordCountRadio);

  // The unit group ensures only one of inches or centimetres is selected, which formatLength
  // relies on when it tests inchesRadio alone.
  unitGroup.add(inchesRadio);
  unitGroup.add(centimetresRadio);
  paragraphsPanel.add(indentFirstCheck, null);
  paragraphsPanel.add(centreRadio, null);
  paragraphsPanel.add(alignRightRadio, null);
  paragraphsPanel.add(textAlignLabel, null);
  paragraphsPanel.add(justifyRadio, null);
  marginsPanel.add(pageHeightField, null);
  marginsPanel.add(pageHeightIncButton, null);
  marginsPanel.add(pageHeightLabel, null);
  marginsPanel.add(pageHeightDecButton, null);
  // A small font and five visible rows keep the long "name (width x height)" entries inside the
  // 169-pixel-wide combo.
  paperSizeCombo.setFont(new Font("Dialog", 0, 10));
  paperSizeCombo.setMaximumRowCount(5);
  paperSizeCombo.setBounds(new Rectangle(403, 86, 169, 21));
  marginsPanel.add(standardSizesLabel, null);
  marginsPanel.add(paperSizeCombo, null);
  marginsPanel.add(inchesRadio, null);
  marginsPanel.add(centimetresRadio, null);
  marginsPanel.add(linesPerPageField, null);
  marginsPanel.add(linesPerPageLabel, null);

// The Restore Defaults button is shown only under the same limit test as the extra tabs.
if(AppInfo.getLimit()!=1) {
  southPanel.add(restoreDefaultsButton, null);
}

  southPanel.add(exitButton, null);

  // normalFont already exists at this point because buildTextStylePanel ran at the top of
  // buildLayout.
  updateLinesPerPage();

  registerTextFields();
}

  //=================================================
  private void registerTextFields() {
    // Applies the shared default colours to each text box, including the read-only length and
    // count boxes.
    WriteItUtils.applyDefaultColors(authorField);
    WriteItUtils.applyDefaultColors(phoneField);
    WriteItUtils.applyDefaultColors(address1Field);
    WriteItUtils.applyDefaultColors(address2Field);
    WriteItUtils.applyDefaultColors(address3Field);
    WriteItUtils.applyDefaultColors(address4Field);
    WriteItUtils.applyDefaultColors(emailField);
    WriteItUtils.applyDefaultColors(endMarkerTextField);
    WriteItUtils.applyDefaultColors(emailField);
    WriteItUtils.applyDefaultColors(penNameField);
    WriteItUtils.applyDefaultColors(linesAfterHeadingField);
    WriteItUtils.applyDefaultColors(bottomMarginField);
    WriteItUtils.applyDefaultColors(topMarginField);
    WriteItUtils.applyDefaultColors(leftMarginField);
    WriteItUtils.applyDefaultColors(rightMarginField);
    WriteItUtils.applyDefaultColors(pageHeightField);
    WriteItUtils.applyDefaultColors(pageWidthField);
    WriteItUtils.applyDefaultColors(spacesField);
  }

  //=================================================
  private void buildTextStylePanel() {
    // Built only once. headingFont, subheadFont and normalFont stay null until this runs, and
    // updateLinesPerPage needs normalFont.
    if(textStylePanel==null) {
      textStylePanel = new JPanel(null);

      JLabel subHeadingLabel = new JLabel("Sub-Heading");
      subHeadingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      subHeadingLabel.setBounds(new Rectangle(45, 92, 87, 17));
      JLabel mainHeadingLabel = new JLabel("Main Heading");
      mainHeadingLabel.setBounds(new Rectangle(42, 19, 91, 17));

      mainHeadingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      JLabel normalTextLabel = new JLabel("Normal Text");
      normalTextLabel.setBounds(new Rectangle(47, 128, 87, 17));
      normalTextLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      JLabel linesAfterHeadingLabel = new JLabel("Lines after heading");
      linesAfterHeadingLabel.setHorizontalAlignment(SwingConstants.TRAILING);
      linesAfterHeadingLabel.setBounds(new Rectangle(5, 56, 133, 17));
      // Each panel gets its own settings key, a Courier New default and size 12; the heading and
      // sub-heading panels differ from the normal-text panel only in the fifth argument.
      headingFont = new FontSettingsPanel("RTF_TEXT_HEADING", "Courier New", false, false, true, 12);
      subheadFont = new FontSettingsPanel("RTF_TEXT_SUBHEAD", "Courier New", false, false, true, 12);
      normalFont = new FontSettingsPanel("RTF_TEXT_NORMAL", "Courier New", false, false, false, 12);
      headingFont.setFont(new Font("Monospaced", Font.PLAIN, 12));
      headingFont.setToolTipText("Font used for main headings");
      headingFont.setBounds(new Rectangle(141, 11, 431, 38));
      subheadFont.setToolTipText("Font used for sub-headings");
      subheadFont.setBounds(new Rectangle(142, 81, 431, 38));
      normalFont.setToolTipText("Font used for normal text");
      normalFont.setBounds(new Rectangle(142, 121, 431, 38));
      textStylePanel.add(headingFont, null);
      textStylePanel.add(mainHeadingLabel, null);
      textStylePanel.add(subHeadingLabel, null);
      textStylePanel.add(normalFont, null);
      textStylePanel.add(subheadFont, null);
      textStylePanel.add(normalTextLabel, null);
      textStylePanel.add(linesAfterHeadingLabel, null);
      // The lines-after-heading buttons and field are placed on this tab, although they were
      // configured in buildLayout.
      textStylePanel.add(fontSizeDecButton, null);
      textStylePanel.add(linesAfterHeadingField, null);
      textStylePanel.add(fontSizeIncButton, null);
    }
  }

  //=================================================
  private void saveAndClose() {
    // Stores settings before disposing, so closing never discards changes made in the dialog.
    saveSettings();
    this.dispose();
  }

  //=================================================
  private void exportAndClose() {
    // Settings are stored first, so the stored options match the dialog when the export runs; the
    // dialog closes only after exportDocument returns.
    saveSettings();
    exportDocument();
    this.dispose();
  }

  //=================================================
  // Export the story to an RTF file
  final void exportDocument() {
    // Only the Story constructor sets project; the assertion is checked only when Java assertions
    // are enabled.
    assert(project!=null);

    // The file name is the story's display name followed by "." with "rtf" passed separately to
    // buildUserFilePath.
    String fileName = WriteItUtils.buildUserFilePath(project.getDisplayName() + ".", "rtf");
    RtfExporter editor = new RtfExporter();
    // A fresh exporter is used for each export and writes the whole story to the built path.
    editor.writeStory(fileName, project);
    // Once writing has finished, the saved file is passed to showSavedFile.
    RtfExporter.showSavedFile(fileName);
  }

  //=================================================
  private static void handleKey(KeyEvent e) {
    e.getKeyCode();
  }

  //=================================================
  private void loadStandardSettings() {
    String message =
      "Load usual settings for a manuscript and over-write current settings?";
    String title = "Load standard manuscript settings?";
    // If the user does not confirm, no control or field is changed.
    ConfirmDialog prompt = new ConfirmDialog(title, message);
    if(prompt.isConfirmed()==false) {
      return;
    }

    // The outcome is chapters, cover page, smart quotes, blank-line removal and the end marker on,
    // with the other content types off.
    chaptersCheck.setSelected(true);
    charactersCheck.setSelected(false);
    coverPageCheck.setSelected(true);
    smartQuotesCheck.setSelected(true);
    removeBlankLinesCheck.setSelected(true);
    endMarkerCheck.setSelected(true);

    // Within a ButtonGroup, the true call is the one that counts; the false calls leave the same
    // state.
    ignoreLinksRadio.setSelected(true);
    summaryLinksRadio.setSelected(false);
    detailLinksRadio.setSelected(false);

    eventsCheck.setSelected(false);
    ideasCheck.setSelected(false);
    locationsCheck.setSelected(false);
    notesCheck.setSelected(false);

    overviewCheck.setSelected(false);
    submissionsCheck.setSelected(false);

    address1ShowCheck.setSelected(true);
    address2ShowCheck.setSelected(true);
    address3ShowCheck.setSelected(true);
    address4ShowCheck.setSelected(true);
    emailShowCheck.setSelected(true);
    nameShowCheck.setSelected(true);
    penNameShowCheck.setSelected(true);
    phoneShowCheck.setSelected(true);
    wordCountShowCheck.setSelected(true);
    indentFirstCheck.setSelected(false);

    // Inches, double spacing, left alignment and rounding to 1,000 words are the standard
    // manuscript choices set here.
    centimetresRadio.setSelected(false);
    inchesRadio.setSelected(true);
    singleSpacing.setSelected(false);
    oneHalfSpacing.setSelected(false);
    doubleSpacing.setSelected(true);

    centreRadio.setSelected(false);
    justifyRadio.setSelected(false);
    alignLeftRadio.setSelected(true);
    alignRightRadio.setSelected(false);

    exactWordCountRadio.setSelected(false);
    roundTo10Radio.setSelected(false);
    roundTo100Radio.setSelected(false);
    roundTo1000Radio.setSelected(true);

    // Both the box and the integer are set, because saveSettings stores these two boxes' text but
    // the margins from the integers.
    linesAfterHeadingField.setText("2");
    linesAfterHeading = 2;
    spacesField.setText("5");
    indentSpaces = 5;
    endMarkerTextField.setText("--The End--");

    // These inch strings are only temporary: the useInches call at the end reformats every length
    // from the integers set alongside them.
    topMarginField.setText("1.5\"");
    topMargin = 2160;
    leftMarginField.setText("1\"");
    leftMargin = 1440;
    rightMarginField.setText("1\"");
    rightMargin = 1440;
    bottomMarginField.setText("1\"");
    bottomMargin = 1440;
    pageWidth = 12240;
    pageWidthField.setText("8.5\"");
    pageHeight = 15840;
    pageHeightField.setText("11\"");

    // Headings and sub-headings become bold 12-point Courier New, and normal text plain 12-point
    // Courier New.
    headingFont.setItalic(false);
    headingFont.setUnderline(false);
    headingFont.setBold(true);
    headingFont.setPointSize(12);
    headingFont.setFontName("Courier New");
    subheadFont.setItalic(false);
    subheadFont.setUnderline(false);
    subheadFont.setBold(true);
    subheadFont.setPointSize(12);
    subheadFont.setFontName("Courier New");
    normalFont.setItalic(false);
    normalFont.setUnderline(false);
    normalFont.setBold(false);
    normalFont.setPointSize(12);
    normalFont.setFontName("Courier New");

    // The same ids 1 and 2 used when the editors were created choose header or footer defaults.
    headerEditor.resetDefaults(1);
    footerEditor.resetDefaults(2);

    // Redraws lengths and the paper-size list in inches and recomputes lines per page, because
    // units, spacing, font size and page height have all just been reset.
    useInches();
  }

  //=================================================
  private void decreaseTopMargin() {
    // The int field absorbs a double step, so the result is truncated. In inches, 2160 - 14.4 =
    // 2145.6 becomes 2145, a drop of 15. In centimetres, 2160 - 5.67 becomes 2154, a drop of 6.
    // The test only checks that the margin is positive before stepping.
    if(topMargin>0) {
      topMargin -= unitFactor / 100.0;
      topMarginField.setText(formatLength(topMargin+""));
    }
    updateLinesPerPage();
  }

  //=================================================
  private void increaseTopMargin() {
    // Truncation makes rises smaller than drops: 2160 + 14.4 = 2174.4 becomes 2174, a rise of 14,
    // while in centimetres the rise is 5.
    topMargin += unitFactor / 100.0;
    topMarginField.setText(formatLength(topMargin+""));
    updateLinesPerPage();
  }

  //=================================================
  private void decreaseLeftMargin() {
    // Stepped exactly like the top margin; the left margin does not enter the lines-per-page
    // height, but that figure is still refreshed.
    if(leftMargin>0) {
      leftMargin -= unitFactor / 100.0;
      leftMarginField.setText(formatLength(leftMargin+""));
    }
    updateLinesPerPage();
  }

  //=================================================
  private void increaseLeftMargin() {
    // Adds unitFactor / 100 with truncation: 1440 + 14.4 becomes 1454 in inches, and 1440 + 5.67
    // becomes 1445 in centimetres.
    leftMargin += unitFactor / 100.0;
    leftMarginField.setText(formatLength(leftMargin+""));
    updateLinesPerPage();
  }

  //=================================================
  private void decreaseRightMargin() {
    // Stepped like the other margins. The right margin also limits how far decreasePageWidth can
    // shrink the page.
    if(rightMargin>0) {
      rightMargin -= unitFactor / 100.0;
      rightMarginField.setText(formatLength(rightMargin+""));
    }
    updateLinesPerPage();
  }

  //=================================================
  private void increaseRightMargin() {
    rightMargin += unitFactor / 100.0;
    rightMarginField.setText(formatLength(rightMargin+""));
    updateLinesPerPage();
  }

  //=================================================
  private void decreaseBottomMargin() {
    // The bottom margin is subtracted from the printable height, so each step changes the
    // lines-per-page estimate.
    if(bottomMargin>0) {
      bottomMargin -= unitFactor / 100.0;
      bottomMarginField.setText(formatLength(bottomMargin+""));
    }
    updateLinesPerPage();
  }

  //=================================================
  private void increaseBottomMargin() {
    bottomMargin += unitFactor / 100.0;
    bottomMarginField.setText(formatLength(bottomMargin+""));
    updateLinesPerPage();
  }

  //=================================================
  private void decreaseLinesAfterHeading() {
    // The floor is 0; a press at 0 changes nothing but still refreshes lines per page.
    if(linesAfterHeading>0) {
      linesAfterHeading--;
      String temp = linesAfterHeading+"";
      linesAfterHeadingField.setText(temp);
    }
    updateLinesPerPage();
  }

  //=================================================
  private void increaseLinesAfterHeading() {
    // No upper limit; the box shows the new count straight away.
    linesAfterHeading++;
    String temp = linesAfterHeading+"";
    linesAfterHeadingField.setText(temp);
    updateLinesPerPage();
  }

  //=================================================
  // Switch the displayed sizes to inches
  final void useInches() {
    // formatLength resets unitFactor from inchesRadio. Calls from the radio listener and from
    // loadStandardSettings both come after inches has been selected, so the two agree.
    unitFactor = 1440.0;
    refreshMarginFields();
    // The paper-size list is rebuilt so its dimension labels use the new unit.
    populatePaperSizes();
    updateLinesPerPage();
  }

  //=================================================
  private void updateLinesPerPage() {
    // Works in inches throughout, using the fixed 1440 rather than unitFactor, so the result does
    // not depend on the display unit. Defaults: 11 - 1.5 - 1 - 1 = 7.5 inches of printable height.
    double printHeight = pageHeight / 1440.0;
    printHeight -= topMargin / 1440.0;
    printHeight -= bottomMargin / 1440.0;
    // allowance for other areas on page
    printHeight -= 1.0;
    // Margins larger than the page would give a negative height, which is clamped so the estimate
    // bottoms out at 0 lines.
    if(printHeight<0.0) {
      printHeight = 0.0;
    }

    double lineSize = normalFont.getPointSize();
    double lineHeight = lineSize * currentLineSpacing();
    // A near-zero line height, such as a zero point size, shows "?" instead of dividing by almost
    // nothing.
    if(lineHeight<0.1 && lineHeight>-0.0001) {
      linesPerPageField.setText("?");
      return;
    }
    // There are 72 points per inch. Defaults: 72 × 7.5 / (12 × 2.22) = 540 / 26.64 ≈ 20.27 lines
    // before the correction below.
    double linesPerPage = 72.0 * printHeight / lineHeight;
    // Uses the same keys as the spacing radio buttons; currentLineSpacing has just called save on
    // them, so these reads follow the current selection. Double spacing takes the final branch.
    if(PersistentSettings.getBoolean("RTF_LINE_SPACING_1", false)) {
      linesPerPage *= 0.961;
    }
    else if(PersistentSettings.getBoolean("RTF_LINE_SPACING_1_5", false)) {
      linesPerPage *= 1.126;
    }
    else {
      linesPerPage *= 1.070;
    }
    // Adds 0.5 and truncates to round to the nearest whole line: 20.27 × 1.070 ≈ 21.69, which
    // gives 22.
    int temp = (int)(linesPerPage+0.5);
    linesPerPageField.setText(temp+"");
  }

  //=================================================
  private void refreshMarginFields() {
    // Each visible length is redrawn from its integer, with the unit chosen by inchesRadio inside
    // formatLength.
    topMarginField.setText(formatLength(topMargin+""));
    leftMarginField.setText(formatLength(leftMargin+""));
    rightMarginField.setText(formatLength(rightMargin+""));
    bottomMarginField.setText(formatLength(bottomMargin+""));
    pageWidthField.setText(formatLength(pageWidth+""));
    pageHeightField.setText(formatLength(pageHeight+""));
  }

  //=================================================
  final void useCentimetres() {
    // Lines per page is not recomputed here because it depends only on the whole-unit values,
    // which a unit switch leaves as they were.
    unitFactor = 567.0;
    refreshMarginFields();
    populatePaperSizes();
  }

  //=================================================
  final void decreaseIndentSpaces() {
    // The floor is 0; the count does not take part in lines per page, so nothing else is
    // recomputed.
    if(indentSpaces>0) {
      indentSpaces--;
      String temp = indentSpaces+"";
      spacesField.setText(temp);
    }
  }

  //=================================================
  final void increaseIndentSpaces() {
    indentSpaces++;
    String temp = indentSpaces+"";
    spacesField.setText(temp);
  }

  //=================================================
  final void increasePageWidth() {
    // Adds unitFactor / 100 with truncation, 14 units per inch step, then refreshes lines per page
    // even though width does not enter that figure.
    pageWidth += unitFactor / 100.0;
    pageWidthField.setText(formatLength(pageWidth+""));
    updateLinesPerPage();
  }

  //=================================================
  final void decreasePageWidth() {
    // Shrinking is allowed only while the width is still larger than the left and right margins
    // together: with defaults, 12240 - 2880 = 9360, so the step goes ahead.
    int decreased = pageWidth;
    decreased -= leftMargin + rightMargin;
    if(decreased>0) {
      pageWidth -= unitFactor / 100.0;
      pageWidthField.setText(formatLength(pageWidth+""));
    }
    updateLinesPerPage();
  }

  //=================================================
  final void increasePageHeight() {
    pageHeight += unitFactor / 100.0;
    pageHeightField.setText(formatLength(pageHeight+""));
    updateLinesPerPage();
  }

  //=================================================
  final void decreasePageHeight() {
    // Same rule vertically: with defaults, 15840 - 2160 - 1440 = 12240 > 0. The check runs before
    // the step, so the last step can bring the height to or just below the combined margins.
    int decreased = pageHeight;
    decreased -= topMargin + bottomMargin;
    if(decreased>0) {
      pageHeight -= unitFactor / 100.0;
      pageHeightField.setText(formatLength(pageHeight+""));
    }
    updateLinesPerPage();
  }

  //=================================================
  public void itemStateChanged(ItemEvent e) {
    // When the list is emptied during populatePaperSizes no item is selected, so the index is -1
    // and the page size is left alone.
    int selected = paperSizeCombo.getSelectedIndex();
    if(selected>=0) {
      // Only the DESELECTED half of a selection change is used. A JComboBox fires it after the
      // model already holds the new choice, so the index points at the newly picked size and each
      // change is applied once.
      if(e.getStateChange()==ItemEvent.DESELECTED) {
        PaperSize size = paperSizes[selected];
        pageWidth = size.width;
        pageHeight = size.height;
        pageWidthField.setText(formatLength(pageWidth+""));
        pageHeightField.setText(formatLength(pageHeight+""));
      }
    }
    // Lines per page is refreshed for every item event, including the SELECTED half and the events
    // fired while the list is cleared.
    updateLinesPerPage();
  }

  //=================================================
  private double currentLineSpacing() {
    // Double spacing is the fallback when none of the three buttons is selected. The float
    // literals are widened to double, so 1.72f is not exactly 1.72.
    double spacing = 2.22f;
    if(singleSpacing.isSelected()) {
      spacing = 1.0f;
    }
    else if(oneHalfSpacing.isSelected()) {
      spacing = 1.72f;
    }
    else if(doubleSpacing.isSelected()) {
      spacing = 2.22f;
    }

    // Storing the spacing buttons here lets updateLinesPerPage read the current choice through
    // PersistentSettings straight after this returns.
    oneHalfSpacing.save();
    singleSpacing.save();
    doubleSpacing.save();

    return spacing;
  }

  //=================================================
  // Panel displayed event
  final void onComponentShown() {
    // Runs each time the margins tab becomes visible; see the listener set in buildLayout.
    updateLinesPerPage();
  }

  /**
   * Each PrefCheckBox is built with its settings key and a default state; saveSettings stores it
   * under that key.
   */
  private PrefCheckBox chaptersCheck = new PrefCheckBox("RTF_OUTPUT_CHAPTERS", true);
  private PrefCheckBox ideasCheck = new PrefCheckBox("RTF_OUTPUT_IDEAS", false);
  private PrefCheckBox notesCheck = new PrefCheckBox("RTF_OUTPUT_NOTES", false);
  private PrefCheckBox locationsCheck = new PrefCheckBox("RTF_OUTPUT_LOCATIONS", false);
  private PrefCheckBox overviewCheck = new PrefCheckBox("RTF_OUTPUT_OVERVIEW", false);
  private PrefCheckBox charactersCheck = new PrefCheckBox("RTF_OUTPUT_CHARACTERS", false);
  private PrefCheckBox submissionsCheck = new PrefCheckBox("RTF_OUTPUT_RECORDS", false);
  private PrefCheckBox eventsCheck = new PrefCheckBox("RTF_OUTPUT_EVENTS", false);
  private PrefCheckBox coverPageCheck = new PrefCheckBox("RTF_OUTPUT_COVER_PAGE", true);
  private PrefCheckBox smartQuotesCheck = new PrefCheckBox("RTF_OUTPUT_SMART_QUOTES", true);
  private PrefCheckBox removeBlankLinesCheck = new PrefCheckBox("RTF_EXPORT_REMOVE_BLANK_LINES", true);
  /**
   * The three spacing keys are also read back in updateLinesPerPage to pick the correction factor.
   */
  private OptionRadioButton singleSpacing = new OptionRadioButton("RTF_LINE_SPACING_1", false);
  private OptionRadioButton oneHalfSpacing = new OptionRadioButton("RTF_LINE_SPACING_1_5", false);
  private OptionRadioButton doubleSpacing = new OptionRadioButton("RTF_LINE_SPACING_2", true);
  private JLabel lineSpacingLabel = new JLabel();
  private OptionRadioButton alignRightRadio = new OptionRadioButton("RTF_TEXT_ALIGN_RIGHT", false);
  private JLabel textAlignLabel = new JLabel();
  private JButton restoreDefaultsButton = new JButton();
  private PrefCheckBox penNameShowCheck = new PrefCheckBox("RTF_PEN_NAME_SHOW", true);
  private PrefCheckBox address1ShowCheck = new PrefCheckBox("RTF_ADDRESS1_SHOW", true);
  private PrefCheckBox address2ShowCheck = new PrefCheckBox("RTF_ADDRESS2_SHOW", true);
  private PrefCheckBox address3ShowCheck = new PrefCheckBox("RTF_ADDRESS3_SHOW", true);
  private PrefCheckBox address4ShowCheck = new PrefCheckBox("RTF_ADDRESS4_SHOW", true);
  private PrefCheckBox nameShowCheck = new PrefCheckBox("RTF_NAME_SHOW", true);
  private JLabel nameLabel = new JLabel();
  private WordTextField authorField = new WordTextField("AUTHOR");
  private WordTextField address1Field = new WordTextField("ADDRESS1");
  private WordTextField address2Field = new WordTextField("ADDRESS2");
  private WordTextField address3Field = new WordTextField("ADDRESS3");
  private WordTextField address4Field = new WordTextField("ADDRESS4");
  private WordTextField phoneField = new WordTextField("PHONE");
  private JLabel emailLabel = new JLabel();
  private PrefCheckBox emailShowCheck = new PrefCheckBox("RTF_EMAIL_SHOW", true);
  private PrefCheckBox phoneShowCheck = new PrefCheckBox("RTF_PHONE_SHOW", true);
  private JLabel phoneLabel = new JLabel();
  private PrefCheckBox wordCountShowCheck = new PrefCheckBox("RTF_WORD_COUNT_SHOW", true);
  /**
   * Holds a plain count with default "2"; loadSettings parses it into linesAfterHeading.
   */
  private WordTextField linesAfterHeadingField = new WordTextField("RTF_LINES_AFTER_HEADING", "2");
  private JLabel endMarkerLabel = new JLabel();
  private PrefCheckBox endMarkerCheck = new PrefCheckBox("RTF_STORY_END_MARKER_SHOW", true);
  private WordTextField endMarkerTextField = new WordTextField("RTF_STORY_END_MARKER_TEXT", "--The End--");
  /**
   * The defaults here are whole-unit strings: 2160 is 1.5 inches, and the other margins default to
   * 1440, one inch.
   */
  private WordTextField topMarginField = new WordTextField("RTF_MARGIN_TOP", "2160");
  private JLabel leftMarginLabel = new JLabel();
  private WordTextField leftMarginField = new WordTextField("RTF_MARGIN_LEFT", "1440");
  private WordTextField rightMarginField = new WordTextField("RTF_MARGIN_RIGHT", "1440");
  private WordTextField bottomMarginField = new WordTextField("RTF_MARGIN_BOTTOM", "1440");
  private JLabel topMarginLabel = new JLabel();
  private JLabel headerTextLabel = new JLabel();
  private PrefCheckBox indentFirstCheck = new PrefCheckBox("RTF_INDENT_FIRST_PARAGRAPH", false);
  private JLabel footerTextLabel = new JLabel();
  /**
   * Default 12240 by 15840, the Letter size; the boxes display these values converted by
   * formatLength.
   */
  private WordTextField pageWidthField = new WordTextField("RTF_PAGE_WIDTH", "12240");
  private WordTextField pageHeightField = new WordTextField("RTF_PAGE_HEIGHT", "15840");
  /**
   * Holds only the display strings built in populatePaperSizes. Its index is the link back to
   * paperSizes.
   */
  private JComboBox paperSizeCombo = new JComboBox<>();
  private JLabel standardSizesLabel = new JLabel();
  JLabel linesPerPageLabel = new JLabel();
  /**
   * Read-only output box for the estimate from updateLinesPerPage, showing either a whole number
   * or "?".
   */
  JTextField linesPerPageField = new JTextField();
  private OptionRadioButton ignoreLinksRadio = new OptionRadioButton("EXPAND_LINKS_IGNORE", true);
  private OptionRadioButton summaryLinksRadio = new OptionRadioButton("EXPAND_LINKS_SUMMARY", false);
  private OptionRadioButton detailLinksRadio = new OptionRadioButton("EXPAND_LINKS_DETAIL", false);
  private ButtonGroup lineSpacingGroup = new ButtonGroup();
  private ButtonGroup linkGroup = new ButtonGroup();
  private ButtonGroup unitGroup = new ButtonGroup();
  private ButtonGroup alignGroup = new ButtonGroup();
  private ButtonGroup wordCountGroup = new ButtonGroup();
  private OptionRadioButton alignLeftRadio = new OptionRadioButton("RTF_TEXT_ALIGN_LEFT", true);
  private BorderLayout borderLayout = new BorderLayout();
  private JPanel southPanel = new JPanel(true);
  private JButton exitButton = new JButton();
  private JPanel centerPanel = new JPanel(true);
  private BorderLayout centerLayout = new BorderLayout();
  private JTabbedPane tabbedPane = new JTabbedPane();
  private JPanel outputPanel = new JPanel(true);
  private JPanel lineSpacingPanel = new JPanel(true);
  private JPanel paragraphsPanel = new JPanel(true);
  private JPanel marginsPanel = new JPanel(true);
  private JPanel coverPagePanel = new JPanel(true);
  /**
   * Null until buildTextStylePanel creates it, which buildLayout does before adding it as the Text
   * tab.
   */
  private JPanel textStylePanel = null;
  private OptionRadioButton justifyRadio = new OptionRadioButton("RTF_TEXT_ALIGN_JUSTIFY", false);
  private OptionRadioButton centreRadio = new OptionRadioButton("RTF_TEXT_ALIGN_CENTER", false);
  /**
   * All three font panels are created in buildTextStylePanel. normalFont's point size drives the
   * line height in updateLinesPerPage.
   */
  private FontSettingsPanel headingFont = null;
  private FontSettingsPanel subheadFont = null;
  private FontSettingsPanel normalFont = null;
  private OptionRadioButton roundTo10Radio = new OptionRadioButton("RTF_WORD_COUNT_ROUND_10", false);
  private OptionRadioButton roundTo1000Radio = new OptionRadioButton("RTF_WORD_COUNT_ROUND_1000", true);
  private OptionRadioButton roundTo100Radio = new OptionRadioButton("RTF_WORD_COUNT_ROUND_100", false);
  private OptionRadioButton exactWordCountRadio = new OptionRadioButton("RTF_WORD_COUNT_EXACT", false);
  private JButton pageHeightIncButton = new JButton();
  private JLabel pageHeightLabel = new JLabel();
  private JButton pageHeightDecButton = new JButton();
  private JLabel pageWidthLabel = new JLabel();
  private JButton pageWidthIncButton = new JButton();
  private JButton pageWidthDecButton = new JButton();
  private WordTextField penNameField = new WordTextField("PEN_NAME");
  private WordTextField emailField = new WordTextField("EMAIL");
  /**
   * Inches is the default unit; together with the unit group it decides what formatLength shows.
   */
  private OptionRadioButton inchesRadio = new OptionRadioButton("USE_INCHES", true);
  private OptionRadioButton centimetresRadio = new OptionRadioButton("USE_CENTIMETRES", false);
  private JButton topMarginDecButton = new JButton();
  private JButton topMarginIncButton = new JButton();
  private JButton leftMarginDecButton = new JButton();
  private JButton leftMarginIncButton = new JButton();
  private JButton rightMarginDecButton = new JButton();
  private JButton rightMarginIncButton = new JButton();
  private JLabel bottomMarginLabel = new JLabel();
  private JLabel rightMarginLabel = new JLabel();
  private JButton bottomMarginDecButton = new JButton();
  private JButton bottomMarginIncButton = new JButton();
  /**
   * These two buttons, named for font size, change linesAfterHeading; see their listeners in
   * buildLayout.
   */
  private JButton fontSizeDecButton = new JButton();
  private JButton fontSizeIncButton = new JButton();
  private JButton spacesDecButton = new JButton();
  private JButton spacesIncButton = new JButton();
  /**
   * Holds the paragraph indent count with default "5"; loadSettings parses it into indentSpaces.
   */
  private WordTextField spacesField = new WordTextField("RTF_INDENT_PARAGRAPH_SPACES", "5");
  private JLabel spacesLabel = new JLabel();
  private JLabel address1Label = new JLabel();
  private JLabel penNameLabel = new JLabel();
  private JLabel address4Label = new JLabel();
  private JLabel address3Label = new JLabel();
  private JLabel address2Label = new JLabel();
  private JButton exportButton = new JButton();
  private FlowLayout flowLayout = new FlowLayout();
}

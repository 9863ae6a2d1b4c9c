/*
 * Builds a Swing panel where the user picks a font family, point size, bold, italic and optionally
 * underline, and shows the result on a bordered sample label. The constructor lays out the
 * controls, fills the family combo from the local graphics environment, then reads stored values
 * through PersistentSettings with the constructor arguments as defaults; saveSettings writes them
 * back under the same prefixed keys. The shared state is fontName, pointSize and the three check
 * boxes, and updatePreview turns it into the sample font and moves the combo selection to match
 * fontName. Combo selections flow back into fontName through itemStateChanged.
 */
package miralio;

import icons.IconLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Panel for choosing a font's name, point size and style, with a sample preview.
 * Settings are stored under keys starting with the given prefix.
 */
public final class FontSettingsPanel extends JPanel implements ItemListener {
    /**
     * Prepended to every settings key, so with the prefix "EDITOR" the bold flag is stored as
     * "EDITOR_BOLD".
     */
    private String settingsPrefix = "";
    private String sampleText = "Abc 123";
    private String fontName = "Courier New";
    /**
     * The plus and minus buttons keep this within 1 to 100, but setPointSize and loaded settings
     * store whatever value they are given.
     */
    private int pointSize = 12;
    private boolean underlined = false;
    /**
     * When false, buildUi never adds the underline box to the grid and clears it, the sample is
     * never struck, and saveSettings always writes false for underline.
     */
    private boolean underlineEnabled = true;
    private boolean bold = false;
    private boolean italic = false;
    /**
     * Listens for property changes on the font combo; updatePreview detaches it while it changes
     * the combo selection and reattaches it afterwards.
     */
    private PropertyChangeListener fontChangeListener = null;
    private StrikeLabel sampleLabel = new StrikeLabel(sampleText);
	/**
	 * Styled by buildUi but later replaced by populateFontList with a new combo listing the system
	 * font families, which gets only the tooltip.
	 */
	private JComboBox fontCombo = new JComboBox();
	private JCheckBox boldCheckBox = new JCheckBox();
	private JCheckBox italicCheckBox = new JCheckBox();
	private JCheckBox underlineCheckBox = new JCheckBox();
	private JButton decreaseButton = new JButton();
	private JButton increaseButton = new JButton();
	private JLabel sizeLabel = new JLabel();
	private Border previewBorder;
	
  public FontSettingsPanel(String settingsPrefix, String fontName, boolean bold, boolean italic, boolean underlined, int pointSize) {
		this(settingsPrefix, fontName, bold, italic, underlined, pointSize, true);
  }

  public FontSettingsPanel(String settingsPrefix, String fontName, boolean bold, boolean italic, boolean underlined, int pointSize, boolean underlineEnabled) {
    // The order matters: buildUi creates the check boxes and the listener, and populateFontList
    // must fill the combo before loadSettings so that updatePreview can select the stored family.
    // Any exception is printed and swallowed, leaving the panel as far as it got.
    try {
	  this.settingsPrefix = settingsPrefix;
	  this.fontName = fontName;
	  this.pointSize = pointSize;
      this.bold = bold;
      this.italic = italic;
      this.underlined = underlined;
      this.underlineEnabled = underlineEnabled;
		
      buildUi();
      populateFontList();
      loadSettings();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  final int getPointSize() {
    return pointSize;
  }

  private boolean isBoldSelected() {
    return boldCheckBox.isSelected();
  }

  private boolean isItalicSelected() {
    return italicCheckBox.isSelected();
  }

  private boolean isUnderlineSelected() {
    return underlineCheckBox.isSelected();
  }

  /**
   * Does not refresh the preview; loadSettings calls updatePreview afterwards for that reason.
   */
  final void setPointSize(int newPointSize) {
    pointSize = newPointSize;
  }

  /**
   * Stores the current font settings under this panel's prefix.
   */
  public final void saveSettings() {
    PersistentSettings.putBoolean(settingsPrefix + "_BOLD", isBoldSelected());
    PersistentSettings.putBoolean(settingsPrefix + "_ITALIC", isItalicSelected());
    // Writes false whenever the underline control is disabled, whatever state the box is in.
    PersistentSettings.putBoolean(settingsPrefix + "_UNDERLINE", 
	  underlineEnabled ? isUnderlineSelected() : false);
    PersistentSettings.putInt(settingsPrefix + "_POINT_SIZE", 
      getPointSize());
    // Written as held; loadSettings trims the value when reading it back.
    PersistentSettings.putString(settingsPrefix + "_FONT_NAME", fontName);
  }

  /**
   * Each read passes the constructor's value as the default. setBold, setItalic, setUnderline and
   * setFontName each refresh the preview, but setPointSize does not, so the closing updatePreview
   * is what makes a loaded size appear in the sample and the size label. The returned string is
   * always empty.
   */
  private String loadSettings() {

    setBold(PersistentSettings.getBoolean(settingsPrefix + "_BOLD", bold));
    setItalic(PersistentSettings.getBoolean(settingsPrefix + "_ITALIC", italic));
    setUnderline(PersistentSettings.getBoolean(settingsPrefix + "_UNDERLINE", underlined));
    setFontName(PersistentSettings.getString(settingsPrefix + "_FONT_NAME", fontName).trim());
    setPointSize(PersistentSettings.getInt(settingsPrefix + "_POINT_SIZE", pointSize));
    updatePreview();
    return "";
  }

  /**
   * Sets size 10 and Courier New and clears the three boxes; this method itself calls neither
   * updatePreview nor saveSettings.
   */
  public final void resetDefaults() {
        pointSize = 10;
        fontName = "Courier New";
        boldCheckBox.setSelected(false);
        italicCheckBox.setSelected(false);
        underlineCheckBox.setSelected(false);
  }

  final void setFontName(String newFontName) {
    fontName = newFontName;
    updatePreview();
  }

  final void setItalic(boolean italicize) {
    italicCheckBox.setSelected(italicize);
    updatePreview();
  }

  final void setUnderline(boolean underline) {
    underlineCheckBox.setSelected(underline);
    updatePreview();
  }

  final void setBold(boolean newBold) {
    boldCheckBox.setSelected(newBold);
    updatePreview();
  }

  /**
   * Places bold, italic and underline on row 0 in columns 2 to 4, the minus and plus buttons on
   * row 1 in columns 2 and 4 with the size label in column 3 between them, and the sample spanning
   * columns 5 to 9. Columns 0 and 1 are left free for the combo that populateFontList adds.
   */
  private void buildUi() throws Exception {
    
    setLayout(new GridBagLayout());

    previewBorder = BorderFactory.createLineBorder(Color.black, 1);
	
    // Style 1 is Font.BOLD; the check boxes further down use style 0, Font.PLAIN.
    decreaseButton.setFont(new java.awt.Font("Dialog", 1, 16)); 
    decreaseButton.setToolTipText("Decrease font point size");
    decreaseButton.setHorizontalTextPosition(SwingConstants.CENTER);
	decreaseButton.setIcon(IconLoader.getIcon("Minus.gif"));
    // The buttons forward to methods that enforce the size bounds and then refresh the preview.
    decreaseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        decreasePointSize();
      }
    });
    
	increaseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        increasePointSize();
      }
    });
    
	increaseButton.setHorizontalTextPosition(SwingConstants.CENTER);
	increaseButton.setIcon(IconLoader.getIcon("Plus.gif"));
    increaseButton.setFont(new java.awt.Font("Dialog", 1, 16));
    increaseButton.setToolTipText("Increase font point size");
    underlineCheckBox.setFont(new java.awt.Font("Dialog", 0, 12));
    underlineCheckBox.setToolTipText("Underlined");
    underlineCheckBox.setIcon(IconLoader.getIcon("UnderlinedNo.gif"));
    underlineCheckBox.setSelectedIcon(IconLoader.getIcon("UnderlinedYes.gif"));

    underlineCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onUnderlineToggled();
      }
    });
    
    boldCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onBoldToggled();
      }
    });
    
    boldCheckBox.setSelectedIcon(IconLoader.getIcon("BoldYes.gif"));
    boldCheckBox.setIcon(IconLoader.getIcon("BoldNo.gif"));
    boldCheckBox.setToolTipText("Bold");
    boldCheckBox.setFont(new java.awt.Font("Dialog", 0, 12));
    italicCheckBox.setFont(new java.awt.Font("Dialog", 0, 12));
    italicCheckBox.setToolTipText("Italic");
    italicCheckBox.setIcon(IconLoader.getIcon("ItalicNo.gif"));
    italicCheckBox.setSelectedIcon(IconLoader.getIcon("ItalicYes.gif"));
    italicCheckBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onItalicToggled();
      }
    });
    sizeLabel.setForeground(Color.black);
    sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    sizeLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    fontCombo.setBackground(Color.lightGray);
    fontCombo.setFont(new java.awt.Font("Dialog", 0, 10));
    fontCombo.setToolTipText("Select font");
    sampleLabel.setBorder(previewBorder);
    sampleLabel.setOpaque(true);
    sampleLabel.setToolTipText("Sample text");
    sampleLabel.setHorizontalAlignment(SwingConstants.LEFT);
    sampleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    sampleLabel.setText(sampleText);

    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.gridx = 5;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.gridwidth = 5;
    gridBagConstraints.weightx = 50;
    gridBagConstraints.insets.right = 10;
    gridBagConstraints.insets.left = 10;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;

    add(sampleLabel, gridBagConstraints);


    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weightx = 10.0;
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridheight = 2;

    add(sizeLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weighty = 50;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.gridx = 4;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.NONE;

    add(increaseButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;

    add(italicCheckBox, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;

    add(boldCheckBox, gridBagConstraints);

	if (underlineEnabled) {
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 4;
      gridBagConstraints.gridy = 0;

      add(underlineCheckBox, gridBagConstraints);
	} else {
	  underlineCheckBox.setSelected(false);
	}

    gridBagConstraints = new GridBagConstraints ();
    gridBagConstraints.weighty = 50;
    gridBagConstraints.weightx = 10;
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.NONE;
	

    add(decreaseButton, gridBagConstraints);

    sampleLabel.setVerticalAlignment(SwingConstants.TOP);
    sampleLabel.setVerticalTextPosition(SwingConstants.TOP);

	// Shows the constructor's values before any stored settings have been loaded.
	updatePreview();
	
    // Created after the first preview. From then on, each updatePreview call ends by attaching it
    // to whatever combo fontCombo currently refers to, including the one that populateFontList
    // creates.
    fontChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            onFontSelected();
      }
    };

    fontCombo.addPropertyChangeListener(fontChangeListener);

  }

  /**
   * Rebuilds the sample from the shared state, then selects the combo entry that matches fontName,
   * first by exact trimmed name and then by prefix. A selection change fires itemStateChanged,
   * which copies the selected item into fontName, so with fontName "Courier" and no exact entry,
   * the first family starting with "Courier" becomes both the selection and the new fontName.
   */
  private void updatePreview() {
	// Detached while the combo selection is synchronised, so it doesn't call back into this method
	fontCombo.removePropertyChangeListener(fontChangeListener);
    sampleLabel.setText(sampleText);
    sizeLabel.setText("" + pointSize + "pts");
    // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so ticking both boxes gives 1 | 2 = 3, a bold
    // italic face.
    int face = Font.PLAIN;
	
    if(boldCheckBox.isSelected()) {
      face = Font.BOLD;
    }

    if(italicCheckBox.isSelected()) {
      face = face | Font.ITALIC;
    }
	
	sampleLabel.setFont(new Font(fontName, face, pointSize));
	// Passes the underline state to the label's struck flag, forced to false when underline is
	// disabled.
	sampleLabel.setStruck(underlineEnabled ? underlineCheckBox.isSelected() : false);
	
	boolean foundFontInList = false;
	for (int i = 0; i < fontCombo.getItemCount(); i++) {
      String fontItem = ((String)fontCombo.getItemAt(i)).trim();

      if(fontName.equals(fontItem)) {
          fontCombo.setSelectedIndex(i);
		  foundFontInList = true;
		  break;
	  }
	}

	if (!foundFontInList) {
	    // No exact match: fall back to the first entry starting with the font name.
		for (int i = 0; i < fontCombo.getItemCount(); i++) {
	      String fontItem = ((String)fontCombo.getItemAt(i)).trim();

	      if(fontItem.startsWith(fontName)) {
	          fontCombo.setSelectedIndex(i);
			  break;
		  }
		}
	}
	fontCombo.addPropertyChangeListener(fontChangeListener);
  }

  /**
   * Refreshes the sample text and size label without touching the font list.
   */
  private void updateSampleLabel() {

    // Leaves the combo and the struck flag alone, so it can run from inside the combo's own item
    // event without changing the selection again.
    sampleLabel.setText(sampleText);
    sizeLabel.setText("" + pointSize + "pts");
    int face = Font.PLAIN;

    if(boldCheckBox.isSelected()) {
      face = Font.BOLD;
    }

    if(italicCheckBox.isSelected()) {
      face = face | Font.ITALIC;
    }

    sampleLabel.setFont(new Font(fontName, face, pointSize));
  }

  final void decreasePointSize() {

    // Stops at 1; a click at size 1 changes neither the size nor the preview.
    if(pointSize > 1) {
      pointSize--;
      updatePreview();
    }
  }

  final void increasePointSize() {

    // Stops at 100; from 99, one click gives 100 and further clicks do nothing.
    if(pointSize < 100) {
      pointSize++;
      updatePreview();
    }
  }

  final void onBoldToggled() {
    // The box has already toggled by the time its action fires, so the refresh picks up the new
    // state.
    updatePreview();
  }

  final void onItalicToggled() {
    updatePreview();
  }

  final void onUnderlineToggled() {
    updatePreview();
  }

  /**
   * Replaces the font combo box with one listing the system's font families.
   */
  private void populateFontList() {

    GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();

    // The combo is rebuilt around the family list rather than refilled, so listeners on the old
    // instance do not carry over; fontChangeListener is attached again by the next updatePreview.
    remove(fontCombo);

    String[] fontFamilies = genv.getAvailableFontFamilyNames();
	
	fontCombo = new JComboBox(fontFamilies);
	fontCombo.setToolTipText("Select font");

    GridBagConstraints gridBagConstraints;

    gridBagConstraints = new GridBagConstraints ();
	// Spans columns 0 to 1 and rows 0 to 1, the cells buildUi leaves free, and stretches
	// horizontally.
	gridBagConstraints.weighty = 50.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 20.0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
	gridBagConstraints.insets.left = 10;
	gridBagConstraints.anchor = GridBagConstraints.CENTER;
	
    add(fontCombo, gridBagConstraints);
		
    // Added after construction, so the first item that the constructor selects raises no item
    // event here.
    fontCombo.addItemListener(this);
	
    fontCombo.updateUI();
  }

  /**
   * Runs for both deselection and selection. Each time, a non-blank selected item becomes
   * fontName, and only the sample label is refreshed.
   */
  public final void itemStateChanged(ItemEvent ie) {

    String item =
      (String)fontCombo.getSelectedItem();

    if(WriteItUtils.isNotBlank(item)) {
      fontName = item;
      updateSampleLabel();
    }

    fontCombo.repaint();
  }

  final void onFontSelected() {
    // Runs on any property change of the combo, not only on selection, and takes the selected item
    // without the blank check that itemStateChanged applies.
    fontName = (String)fontCombo.getSelectedItem();
	updatePreview();
  }
}

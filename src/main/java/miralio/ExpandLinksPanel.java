/*
 * Swing panel of three mutually exclusive radio buttons that choose whether links are ignored,
 * expanded as summary, or expanded in detail. Each button's starting state comes from
 * PersistentSettings under its own EXPAND_LINKS_* key. saveSettings writes all three back, and
 * nothing is stored until it is called. The public constructor always shows the ignore button.
 */
package miralio;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * <b>Description: class ExpandLinksPanel</b><br/>
 * Radio buttons choosing how links are expanded
 */

public final class ExpandLinksPanel extends JPanel
{
  private JPanel optionsPanel = new JPanel(true);
  private ButtonGroup buttonGroup = new ButtonGroup();
  private JRadioButton ignoreLinksButton = new JRadioButton();
  private JRadioButton summaryButton = new JRadioButton();
  private JRadioButton detailButton = new JRadioButton();

  /**
   * Constructor
   */
  private ExpandLinksPanel(boolean showIgnore)
  {
    super();

    // With showIgnore false, the button is not shown but still belongs to the group and is still
    // saved by saveSettings.
    this.ignoreLinksButton.setVisible(showIgnore);

    // Build radio button control panel
    buildControls();

    FlowLayout layout = new FlowLayout();
    layout.setAlignment(FlowLayout.LEFT);
    this.setLayout(layout);
  }

  /**
   * Show Ignore Links Button
   */
  public ExpandLinksPanel()
  {
    this(true);
  }

  /**
  * Build the panel contents
  */
  private void buildControls()
  {
    this.ignoreLinksButton.setHorizontalAlignment(
        SwingConstants.LEFT);

    this.ignoreLinksButton.setMargin(new Insets(2, 2, 2, 2));
    this.ignoreLinksButton.setText("Ignore Links");
    this.ignoreLinksButton.setSelected(
        PersistentSettings.getBoolean("EXPAND_LINKS_IGNORE", false));

    this.summaryButton.setHorizontalAlignment(
        SwingConstants.LEFT);

    this.summaryButton.setMargin(new Insets(2, 2, 2, 2));
    this.summaryButton.setSelected(
        PersistentSettings.getBoolean("EXPAND_LINKS_SUMMARY", true));

    this.summaryButton.setText("Expand summary Information");

    this.detailButton.setHorizontalAlignment(
        SwingConstants.LEFT);

    this.detailButton.setMargin(new Insets(2, 2, 2, 2));
    this.detailButton.setText("Expand Details");
    this.detailButton.setSelected(
        PersistentSettings.getBoolean("EXPAND_LINKS_DETAIL", false));

    optionsPanel.add(this.ignoreLinksButton);
    optionsPanel.add(this.summaryButton);
    optionsPanel.add(this.detailButton);

    // ButtonGroup.add deselects a button that is already selected when the group already holds a
    // selection, so the add order settles conflicting stored values. If all three keys are true,
    // ignore stays selected. With the defaults (false, true, false), summary is selected.
    buttonGroup.add(this.ignoreLinksButton);
    buttonGroup.add(this.detailButton);
    buttonGroup.add(this.summaryButton);

    this.add(optionsPanel);
    optionsPanel.setLayout(new FlowLayout());
  }

  /**
   * Store the selected options
   */
  public final void saveSettings()
  {
    // Only the selected button is written as true; the other two are written as false.
    PersistentSettings.putBoolean("EXPAND_LINKS_IGNORE", this.ignoreLinksButton.isSelected());
    PersistentSettings.putBoolean("EXPAND_LINKS_SUMMARY", this.summaryButton.isSelected());
    PersistentSettings.putBoolean("EXPAND_LINKS_DETAIL", this.detailButton.isSelected());
  }
}

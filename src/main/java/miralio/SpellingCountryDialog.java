/*
 * Shows a modal dialog in which three radio buttons choose the spelling checker's dictionary file
 * name. The constructor reads the stored choice, selects the matching button and then blocks in
 * setVisible until the dialog is hidden. Each button click recomputes the name from whichever
 * button is selected and unloads the checker's current dictionary. The exit button writes the name
 * to persistent settings and hides the dialog.
 */
package miralio;

import icons.IconLoader;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *  Dialog for choosing which country's dictionary the spelling checker uses.
 */
public final class SpellingCountryDialog extends JDialog
{
  /**
   * Keeps the three country buttons mutually exclusive.
   */
  ButtonGroup countryGroup = new ButtonGroup();
  /**
   * Holds the dictionary file name that the exit button writes to settings.
   */
  private String dictionary = "uk.dict";

  private JPanel buttonPanel = new JPanel(true);
  private JPanel centerPanel = new JPanel(true);
  private JButton exitButton = new JButton();
  private JRadioButton usButton = new JRadioButton();
  private JRadioButton ukButton = new JRadioButton();
  private JRadioButton canadaButton = new JRadioButton();
  private FlowLayout flowLayout = new FlowLayout();

  public SpellingCountryDialog()
  {
    super(StoryWindow.getInstance());
    try
    {
      WriteItUtils.setDialogIcon(this);
      buildUi();
      // The stored value is trimmed, so "usa.dict " matches the US button. Any value other than
      // "usa.dict" or "canada.dict" selects the British button.
      this.dictionary = PersistentSettings.getString("SPELL_COUNTRY_DICTIONARY", "uk.dict").trim();
      JRadioButton selectedButton;
      if (!dictionary.equals("uk.dict")) {
        if (dictionary.equals("usa.dict")) {
          selectedButton = usButton;
        } else if (dictionary.equals("canada.dict")) {
          selectedButton = canadaButton;
        } else
          selectedButton = ukButton;
      } else
        selectedButton = ukButton;
      // setSelected fires no action event, so opening the dialog does not unload the dictionary.
      selectedButton.setSelected(true);
      // Because the dialog is modal, this call blocks until the dialog is hidden.
      setVisible(true);
    } catch (Exception e)
    {
      // A failure during setup is only printed, and the dialog may then never be shown.
      e.printStackTrace();
    }
  }

  private void buildUi() throws Exception
  {
    setVisible(false);
    this.addKeyListener(new KeyAdapter() {
      public final void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
      }
    });
    this.setModal(true);
    this.setResizable(false);
    this.setTitle("Spelling Checker Country");
    this.buttonPanel.setLayout(this.flowLayout);
    // A null layout means the setBounds calls below place the buttons at absolute positions.
    this.centerPanel.setLayout(null);
    this.exitButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
      SpellingCountryDialog.this.saveAndClose();
      }
    });
    this.exitButton.setIcon(IconLoader.getIcon("Exit24.gif"));
    this.exitButton.setToolTipText("Exit");
    this.usButton.setText("Use US spellings");
    this.usButton.setBounds(new Rectangle(25, 64, 211, 25));
    this.usButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
      SpellingCountryDialog.this.onUsSelected();
      }
    });
    this.ukButton.setBounds(new Rectangle(25, 42, 174, 25));
    this.ukButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
      SpellingCountryDialog.this.onUkSelected();
      }
    });
    this.ukButton.setText("Use British spellings");
    this.canadaButton.setBounds(new Rectangle(25, 87, 174, 33));
    this.canadaButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
      SpellingCountryDialog.this.onCanadaSelected();
      }
    });
    this.canadaButton.setToolTipText("Use Canadian spellings");
    this.canadaButton.setText("Use Canadian spellings");
    // Alignment 2 is FlowLayout.RIGHT, which puts the exit button at the right edge.
    this.flowLayout.setAlignment(2);
    this.getContentPane().add(this.buttonPanel, "South");
    this.getContentPane().add(this.centerPanel, "Center");
    this.centerPanel.add(this.usButton, null);
    this.centerPanel.add(this.canadaButton, null);
    this.centerPanel.add(this.ukButton, null);
    this.buttonPanel.add(this.exitButton, null);

    this.setSize(new Dimension(275, 203));
    this.countryGroup.add(ukButton);
    this.countryGroup.add(usButton);
    this.countryGroup.add(canadaButton);
    new CenterHelper(this);
  }

  private void saveAndClose()
  {
    // The setting is written only from the exit button, while each button click has already
    // unloaded the checker's dictionary.
    PersistentSettings.putString("SPELL_COUNTRY_DICTIONARY",  this.dictionary);
    this.setVisible(false);
  }

  private void onUkSelected()
  {
    updateDictionary();
  }

  /**
   * Reads which button is selected instead of which one fired, which lets all three handlers share
   * this method. If nothing is selected, it falls back to "uk.dict".
   */
  private void updateDictionary()
  {
    SpellingCountryDialog target;
    String newWords;
    if (ukButton.isSelected()) {
      target = this; newWords = "uk.dict";
    }
    else if (usButton.isSelected()) {
      target = this; newWords = "usa.dict";
    }
    else if (canadaButton.isSelected()) {
      target = this; newWords = "canada.dict";
    }
    else
      { target = this; newWords = "uk.dict"; }

    target.dictionary = newWords;
    spellcheck.SpellChecker.unloadDictionary();
  }

  private void onUsSelected()
  {
    updateDictionary();
  }

  private void onCanadaSelected()
  {
    updateDictionary();
  }
}

/*
 * Shows a modal dialog with a FontSettingsPanel for the program's display font and OK and Cancel
 * buttons below it. OK runs applyFont, which saves the chooser's settings, tells the user to
 * restart and disposes the dialog; Cancel disposes it without saving. The constructor only builds
 * and sizes the dialog, so the caller must make it visible.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog to allow selection of the display font for the program
 * 
 */
public final class FontDialog extends JDialog
{
  private BorderLayout contentLayout = new BorderLayout();
  private JPanel fontPanel = new JPanel(true);
  private JPanel buttonPanel = new JPanel(true);
  private JButton cancelButton = new JButton();
  private JButton okButton = new JButton();
  private BorderLayout fontPanelLayout = new BorderLayout();
  private FontSettingsPanel fontChooser = null;
  private FlowLayout buttonLayout = new FlowLayout();

  public FontDialog()
  {
    // The main story window is the owner, so the dialog is tied to that window.
    super(StoryWindow.getInstance());
    initComponents();
  }


  private void initComponents()
  {
    getContentPane().setLayout(contentLayout);
    buttonPanel.setLayout(buttonLayout);
    cancelButton.setIcon(IconLoader.getIcon("DeleteIt24.gif"));
    cancelButton.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        cancel();
      }
    }
    );
    okButton.setIcon(IconLoader.getIcon("OK24.gif"));
    okButton.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        applyFont();
      }
    }
    );
    fontPanel.setLayout(fontPanelLayout);
    buttonPanel.setMinimumSize(new Dimension(131, 44));
    buttonPanel.setPreferredSize(new Dimension(131, 44));
    buttonLayout.setAlignment(FlowLayout.RIGHT);
    getContentPane().add(fontPanel, java.awt.BorderLayout.CENTER);
    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
    buttonPanel.add(okButton, null);
    buttonPanel.add(cancelButton, null);
    fontChooser = new FontSettingsPanel("DISPLAY_FONT", "Courier New", false, false, true, 12, false);
    fontPanel.add(fontChooser, java.awt.BorderLayout.CENTER);
    setTitle("Select Font");
    setSize(450, 130);
    new CenterHelper(this);
    // Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes it.
    setModal(true);
  }


//----------------------------------------------------------------
// Save the selected font and tell the user to restart
//----------------------------------------------------------------
  final void applyFont()
  {
    // The settings are saved first; the running program keeps its current font until restarted, as
    // the message tells the user.
    fontChooser.saveSettings();
    new MessageDialog("You will need to exit and restart " + WriteItUtils.getDefaultFolder() + "\n" + "for the font change to take effect");
    dispose();
  }


//-----------------------------------------------------------------------
// Cancel dialog
//-----------------------------------------------------------------------
  final void cancel()
  {
    // saveSettings is never called on this path, so any choice made in the chooser is dropped.
    dispose();
  }
}

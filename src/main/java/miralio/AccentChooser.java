package miralio;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 *  Modal dialog offering a grid of the accented Latin-1 letters.
 */
final class AccentChooser extends JDialog
{
  /**
   * The chosen letter; a space when the dialog was closed without a choice.
   */
  private char selectedChar = ' ';

  /**
   * Shows the dialog at the given screen point, or in the centre of the screen when it is null.
   * The dialog is modal, so the constructor returns only after it closes.
   */
  AccentChooser(Point location)
  {
    super(StoryWindow.getInstance());
    WriteItUtils.setDialogIcon(this);
    this.setModal(true);
    this.setResizable(false);
    this.setTitle("Accents");
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.getContentPane().setLayout(new GridLayout(0, 8));
    // U+00C0 to U+00FF, without the multiplication and division signs.
    for (char c = '\u00C0'; c <= '\u00FF'; c++) {
      if (c != '\u00D7' && c != '\u00F7') {
        final char accent = c;
        JButton button = new JButton(String.valueOf(accent));
        button.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            AccentChooser.this.selectedChar = accent;
            AccentChooser.this.dispose();
          }
        });
        this.getContentPane().add(button, null);
      }
    }
    this.pack();
    if (location == null) {
      new CenterHelper(this);
    } else {
      this.setLocation(location);
    }
    setVisible(true);
  }

  /**
   * Returns the chosen letter, or a space when the dialog was closed.
   */
  final char getSelectedChar()
  {
    return selectedChar;
  }
}

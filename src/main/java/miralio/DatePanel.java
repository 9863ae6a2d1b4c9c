/*
 * Shows a StoryDate as text in a bordered label with a small icon button beside it. Clicking the
 * button opens a DateTimeDialog next to the panel, and if the dialog reports it finished, the
 * panel stores and displays the chosen date. The date field is the shared state: setDate and the
 * picker both replace it and refresh the label, and getDate reads it back. setShowTime only
 * affects the next time the picker opens, because the flag is read when the dialog is built.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * one-line component to display/edit dates.
 */
public final class
  DatePanel
  extends JPanel {
  private BorderLayout layout = new BorderLayout();
  private JLabel dateLabel = new JLabel();
  private JButton pickerButton = new JButton();
  private StoryDate date = null;
  private boolean showTime = false;
  /**
   * Used as the BorderLayout constraint for the button, so it must be a BorderLayout position such
   * as EAST or WEST; the no-argument constructor keeps EAST.
   */
  private String buttonPosition = BorderLayout.EAST;

  /**
   * public constructor.
   */
  public
    DatePanel(StoryDate date,String buttonPosition) {
    // The date is assigned before initComponents so the label's first text already shows it.
    this.date = date;
    this.buttonPosition = buttonPosition;
    CSH.setHelpIDString(this,"dates");
    initComponents();
  }


  final
    void setShowTime(boolean flag) {
    this.showTime = flag;
  }


  /**
   * public constructor.
   */
  public
    DatePanel(String buttonPosition) {
    this.buttonPosition = buttonPosition;
    initComponents();
  }

  /** public constructor */
  public
    DatePanel() {
    initComponents();
  }
  /**
   * load date to panel.
   */
  final
    void setDate(StoryDate sd) {
    date = sd;
    // A null date gives null label text, which leaves the label blank.
    dateLabel.setText(formatDate());

  }

  /**
   * construct gui.
   */
  private
    void initComponents() {

    dateLabel.setHorizontalAlignment(SwingConstants.LEFT);
    dateLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    dateLabel.setText(formatDate());
    dateLabel.setForeground(Color.black);
    dateLabel.setBorder(new LineBorder(Color.gray,1));
    dateLabel.setOpaque(true);
    dateLabel.setFont(DisplayFont.getDisplayFont());
    this.setLayout(layout);
    pickerButton.setMaximumSize(new Dimension(18,18));
    pickerButton.setMinimumSize(new Dimension(18,18));
    pickerButton.setPreferredSize(new Dimension(18,18));
    pickerButton.setToolTipText("Click to select date");
    pickerButton.setIcon(IconLoader.load("Date16.gif"));
    pickerButton.setMargin(new Insets(0,0,0,0));
    pickerButton.setBorder(null);
    pickerButton.setBorderPainted(false);
    pickerButton.setContentAreaFilled(false);
    pickerButton.setFocusPainted(false);
    pickerButton.setOpaque(false);
    pickerButton.setText("");
    pickerButton.addActionListener(new ActionListener() {
      public final
        void actionPerformed(ActionEvent evt) {
        DatePanel.handlePickerClick(DatePanel.this);
      }
    });
    this.setBackground(Color.white);
    this.setOpaque(false);
    this.add(dateLabel,BorderLayout.CENTER);
    this.add(pickerButton,buttonPosition);
  } // end method initComponents()



  private
  String formatDate() {
    // Returns null rather than an empty string when no date is set, whereas showPicker uses "" for
    // that case.
    String result = null;
    if(date != null) {
      result = date.formatDate();
    }
    return result;
  }


  public final
    StoryDate getDate() {
    return date;
  }

  /**
   * show picker dialog box.
   */
  private
    void showPicker() {
    DateTimeDialog cd = null;
    StoryDate workingDate = null;
    StoryDate result = null;

    // getLocationOnScreen needs the panel to be showing. The dialog is placed 30 pixels to the
    // right of the panel's top-left corner, so a panel at (100,200) gives (130,200).
    Point p = this.getLocationOnScreen();
    p.x += 30;
    workingDate = new StoryDate();

    cd = new DateTimeDialog(date,workingDate,"Get date",p,showTime);
    cd.setVisible(true);
    result = cd.getResult();
    // Only a finished dialog replaces the date, so a cancelled picker keeps the old value. A
    // finished one may also set the date to null, which clears the label.
    if(cd.isDone()) {
      date = result;
      dateLabel.setText(date != null ? date.formatDate() : "");
    }
    // The story window is synced each time the picker closes, whether or not a date was accepted.
    StoryWindow.getInstance().syncFieldsToStory();
    cd.setVisible(false);
    cd.dispose();
  }



  /**
   * get picker button, so that other objects can set its enabled status.
   */
  final
    JButton getPickerButton() {
    return pickerButton;
  }


  static
    void handlePickerClick(DatePanel dp) {
    dp.showPicker();
  }

} // end class definition

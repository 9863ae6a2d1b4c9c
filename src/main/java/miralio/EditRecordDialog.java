/*
 * Shows an editor for one submission record. initComponents copies the record's where-sent text,
 * four dates, result code and amount into controls laid out on one grid, and each constructor then
 * makes the dialog visible. Cancel reaches cancel through CancelListener, and closing the window
 * reaches it through processWindowEvent; both dispose the dialog without touching the record. The
 * OK button's listener is given this dialog, and accept copies every control back into the record
 * and sets saved. Callers learn from isSaved whether the record was changed.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog for editing a story's submission record
 */
public final class EditRecordDialog extends PersistentDialog
{
  /**
   * Edited in place; only accept writes to it, so Cancel and closing the window leave it
   * unchanged.
   */
  private RecordEntry record = null;
  private BorderLayout borderLayout = new BorderLayout();
  private JButton cancelButton = new JButton();
  private JButton okButton = new JButton();
  private JPanel centerPanel = new JPanel(true);
  private GridBagLayout centerLayout = new GridBagLayout();
  private JLabel dateSentLabel = new JLabel();
  private JLabel dateResultLabel = new JLabel();
  private JLabel datePaidLabel = new JLabel();
  private JLabel datePublishedLabel = new JLabel();
  private DatePanel sentDatePicker = null;
  private DatePanel resultDatePicker = null;
  private DatePanel publishedDatePicker = null;
  private DatePanel paidDatePicker = null;
  private JLabel sentToLabel = new JLabel();
  private JLabel resultLabel = new JLabel();
  private JLabel amountDueLabel = new JLabel();
  private JComboBox resultCombo = null;
  private JTextField amountField = new JTextField();
  private JScrollPane sentToScroll = new JScrollPane();
  private JTextArea sentToArea = new JTextArea();
  /**
   * Becomes true only in accept, so it stays false after Cancel or closing the window.
   */
  private boolean saved = false;

  /**
   * record must be set before initComponents, which reads it to fill every control; the key and
   * size go to PersistentDialog.
   */
  public EditRecordDialog(RecordEntry aRecord)
  {
    super("RECORD_EDITOR", 620, 210);
    record = aRecord;
    initComponents();
    setVisible(true);
  }

  /**
   * Edits a new blank RecordEntry and uses the superclass's no-argument constructor, so no key or
   * size is passed.
   */
  public EditRecordDialog()
  {
    record = new RecordEntry();
    initComponents();
    setVisible(true);
  }


  private void initComponents()
  {
    setTitle("Edit Record");
    resultCombo = new JComboBox();
    // The items are added before the selection is set, because setSelectedIndex needs that index
    // to exist.
    resultCombo.addItem("");
    resultCombo.addItem("Accepted");
    resultCombo.addItem("Rejected");
    resultCombo.setFont(new Font("Dialog", 0, 12));
    resultCombo.setToolTipText("If accepted or rejected");
    // The result code is used directly as the item index (0 blank, 1 Accepted, 2 Rejected), so it
    // must be in 0..2. accept writes the index back, so the item order must not change.
    resultCombo.setSelectedIndex(record.getResultCode());
    getContentPane().setLayout(borderLayout);
    cancelButton.setToolTipText("Ignore changes");
    cancelButton.setText("Cancel");
    // Cancel ends in cancel(), which leaves both record and saved untouched.
    cancelButton.addActionListener(new CancelListener(this));
    okButton.setToolTipText("Accept changes");
    okButton.setText("OK");
    okButton.addActionListener(new ForwardingActionListener(this));
    centerPanel.setLayout(centerLayout);
    // TRAILING alignment pushes the label text toward the picker it names.
    dateSentLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    dateSentLabel.setText("Date Sent");
    dateResultLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    dateResultLabel.setText("Date Result");
    datePaidLabel.setText("Date Paid");
    datePublishedLabel.setOpaque(false);
    datePublishedLabel.setText("Date Published");
    sentToLabel.setText("Sent  To");
    resultLabel.setText("Result");
    amountDueLabel.setText("Amount Due");
    amountField.setToolTipText("Amount Due");
    // The amount due is kept in the record's amountDue field; accept writes it back with setAmountDue.
    amountField.setText(record.getAmountDue());
    centerPanel.setMinimumSize(new Dimension(264, 150));
    centerPanel.setPreferredSize(new Dimension(382, 150));
    // Mapping: primary is sent, secondary is result, tertiary is published, quaternary is paid.
    // accept must use the same mapping, or dates move between fields on save.
    sentDatePicker = new DatePanel(record.getSentDate(), "West");
    resultDatePicker = new DatePanel(record.getResultDate(), "West");
    publishedDatePicker = new DatePanel(record.getPublishedDate(), "West");
    paidDatePicker = new DatePanel(record.getPaidDate(), "West");
    // The one-pixel minimum height lets the grid squeeze the sent-to area when space is short; the
    // preferred height of 82 applies when there is room.
    sentToScroll.setMinimumSize(new Dimension(200, 1));
    sentToScroll.setPreferredSize(new Dimension(200, 82));
    sentToScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
    sentToScroll.setHorizontalScrollBarPolicy(WriteItUtils.getHorizontalScrollBarPolicy());
    sentToScroll.setOpaque(true);
    sentToArea.setToolTipText("Where story was sent");
    // The where-sent text is held as the record's name, and accept writes it back with setName.
    sentToArea.setText(record.getName());
    // Wrapping at word boundaries keeps long destinations inside the 200-pixel-wide area instead
    // of running past its right edge.
    sentToArea.setLineWrap(true);
    sentToArea.setWrapStyleWord(true);
    sentDatePicker.setMinimumSize(new Dimension(16, 18));
    sentDatePicker.setPreferredSize(new Dimension(24, 24));
    sentDatePicker.setToolTipText("When story was sent");
    resultDatePicker.setMinimumSize(new Dimension(200, 18));
    resultDatePicker.setPreferredSize(new Dimension(200, 24));
    resultDatePicker.setToolTipText("When publisher replied");
    paidDatePicker.setMinimumSize(new Dimension(16, 24));
    paidDatePicker.setPreferredSize(new Dimension(24, 24));
    paidDatePicker.setToolTipText("When publisher paid");
    publishedDatePicker.setPreferredSize(new Dimension(24, 24));
    publishedDatePicker.setToolTipText("When story published");
    getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);
    // The constraint arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
    // fill, insets, ipadx and ipady. Columns 0 and 1 hold the sent and published dates and the
    // sent-to area. Columns 2 to 4 hold the result and paid dates, the result combo and the
    // amount. Row 4 holds OK at column 3 and Cancel at column 4.
    centerPanel.add(dateSentLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    centerPanel.add(sentDatePicker, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
    centerPanel.add(sentToLabel, new GridBagConstraints(0, 2, 1, 2, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    // This pane spans rows 2 to 4 with weighty 2, the only non-zero weight in the grid, so it
    // takes all spare vertical space when the dialog grows.
    centerPanel.add(sentToScroll, new GridBagConstraints(1, 2, 1, 3, 0, 2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    // The text area becomes the scroll pane's view, so it scrolls inside the sent-to cell.
    sentToScroll.getViewport().add(sentToArea, null);
    centerPanel.add(dateResultLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    centerPanel.add(resultDatePicker, new GridBagConstraints(3, 0, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    centerPanel.add(amountDueLabel, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    centerPanel.add(resultLabel, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    centerPanel.add(resultCombo, new GridBagConstraints(3, 2, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    centerPanel.add(amountField, new GridBagConstraints(3, 3, 2, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
    centerPanel.add(cancelButton, new GridBagConstraints(4, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 15, 5), 0, 0));
    centerPanel.add(okButton, new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 30, 15, 0), 0, 0));
    centerPanel.add(datePaidLabel, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
    centerPanel.add(datePublishedLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    centerPanel.add(publishedDatePicker, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    centerPanel.add(paidDatePicker, new GridBagConstraints(3, 1, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
  }


  //------------------------------------------------------------------------
  // Close without saving when the window is closed
  //------------------------------------------------------------------------
  protected final void processWindowEvent(WindowEvent e)
  {
    // The superclass handles the event first; a closing request then runs cancel, so closing the
    // window never stores edits.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      cancel();
    }
  }


  //-----------------------------------------------------------------------
  // Store the edited values in the record and close the editor
  //
  //-----------------------------------------------------------------------
  final void accept()
  {
    // Every control is copied back, changed or not, so after OK the record matches what the dialog
    // showed.
    record.setName(sentToArea.getText());
    // copy values back into the record
    record.setSentDate(sentDatePicker.getDate());
    record.setResultDate(resultDatePicker.getDate());
    record.setPaidDate(paidDatePicker.getDate());
    record.setPublishedDate(publishedDatePicker.getDate());
    // The amount is stored as the typed text, with no parsing or checking.
    record.setAmountDue(amountField.getText());
    record.setResultCode(resultCombo.getSelectedIndex());
    // saved is set before dispose, so isSaved already reports true once the dialog is gone.
    saved = true;

    // destroy the current instance
    super.dispose();
    setVisible(false);
  }


  //-----------------------------------------------------------------------
  //  close the editor, discarding any changes
  //
  //-----------------------------------------------------------------------
  final void cancel()
  {
    // destroy the current instance
    super.dispose();
    // The dialog is only disposed and hidden here; the controls' values are dropped with it.
    setVisible(false);
  }


  /**
   * True only if the edits were stored by accept; false after Cancel or window close.
   */
  public final boolean isSaved()
  {
    return saved;
  }

}

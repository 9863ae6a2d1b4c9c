/*
 * Presents a form for one relationship: an editable combo of relationship names read from the
 * WN_RELATIONSHIP data section, an editable combo of character sort names, and start and end date
 * panels. The constructor fills the controls from the relationship, lays them out and then shows
 * the dialog, so the values are in place before it appears. The OK and Cancel buttons hand this
 * dialog to their listeners, and closing the window routes to cancel. Once the dialog is gone,
 * callers read isAccepted to learn whether the relationship was updated.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Edits one Relationship in place. accept copies the form into it and marks it accepted;
 * cancel closes without changing it.
 */
public final class RelationshipEditor extends PersistentDialog {

  /**
   * Edited in place; only accept writes to it.
   */
  private Relationship relationship = null;

  private BorderLayout mainLayout = new BorderLayout();
  private JButton cancelButton = new JButton();
  private JButton okButton = new JButton();
  private JPanel formPanel = new JPanel(true);
  private GridBagLayout formLayout = new GridBagLayout();
  private JLabel relationshipLabel = new JLabel();
  private JLabel whoLabel = new JLabel();
  private JLabel startDateLabel = new JLabel();
  private JLabel endDateLabel = new JLabel();
  private DatePanel startDateField = null;
  private DatePanel endDateField = null;
  private JComboBox whoBox = null;
  private JComboBox relationshipBox = null;
  /**
   * Starts false and is set true only by accept; cancel never resets it.
   */
  private boolean accepted = false;
  /**
   * Expected to hold miralio Character objects, since createWhoBox casts each entry to that type.
   */
  private List whoChoices = null;

  public RelationshipEditor(Relationship relationship, List whoChoices) {
    super("RELATIONSHIP_EDITOR", 620, 150);
    this.relationship = relationship;
    this.whoChoices = whoChoices;
    buildForm();
    setVisible(true);
  }

  /**
   * Index 0 is a blank entry, so choice ii sits at index ii+1. A choice whose sort name matches
   * the trimmed defVal ignoring case is selected; otherwise defVal itself goes into the editable
   * field. Character here is the miralio class, which shadows java.lang.Character.
   */
  private static JComboBox createWhoBox(List choices, String title, String defVal) {
    JComboBox box = new JComboBox();
    box.setEditable(true);
    box.addItem("");
    String idHint = defVal.trim().toUpperCase();
    for (int ii = 0; ii < choices.size(); ++ii) {
      Character ch = (Character)choices.get(ii);
      String n = ch.getSortName();
      box.addItem(n);
      // The loop keeps going after a match, so if several sort names match, the last one stays
      // selected.
      if (idHint.equals(n.toUpperCase())) {
        box.setSelectedIndex(ii + 1);
      }
    }
    if (box.getSelectedIndex() <= 0) {
      box.setSelectedItem(defVal);
    }
    box.setFont(new java.awt.Font("Dialog", 0, 12));
    box.setToolTipText(title);
    return box;
  }

  /**
   * Each choice is listed as its text plus " of", and defVal is compared with that suffixed form
   * after both are trimmed and uppercased. Example: a first choice Brother lists as "Brother of";
   * defVal " brother of " becomes "BROTHER OF" and selects index 1. A defVal of "Brother" matches
   * nothing and is left as typed text in the edit field.
   */
  private static JComboBox createRelationshipBox(List choices, String title, String defVal) {
    JComboBox box = new JComboBox();
    box.setEditable(true);
    box.addItem("");
    String idHint = defVal.trim().toUpperCase();
    for (int ii = 0; ii < choices.size(); ++ii) {
      Object choice = choices.get(ii);
      String n = choice + " of";
      box.addItem(n);
      if (idHint.equals(n.trim().toUpperCase())) {
        box.setSelectedIndex(ii + 1);
      }
    }
    if (box.getSelectedIndex() <= 0) {
      box.setSelectedItem(defVal);
    }
    box.setFont(new java.awt.Font("Dialog", 0, 12));
    box.setToolTipText(title);
    return box;
  }

  /**
   * Both combo boxes are built before any add call because they read the relationship's current
   * name and partner.
   */
  private void buildForm() {
    setTitle("Edit Relationship");
    whoBox = createWhoBox(whoChoices, "Who relationship is with", relationship.getWithWhom());
    relationshipBox = createRelationshipBox(WriteItUtils.readDataSection("WN_RELATIONSHIP"), "Relationship", relationship.getText());
    getContentPane().setLayout(mainLayout);
    cancelButton.setToolTipText("Ignore changes");
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ForwardingActionListener2(this));
    okButton.setToolTipText("Accept changes");
    okButton.setText("OK");
    okButton.addActionListener(new ActionRelay(this));
    formPanel.setLayout(formLayout);
    relationshipLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    relationshipLabel.setText("Relationship");
    whoLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    whoLabel.setText("Who With");
    startDateLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    startDateLabel.setText("Start Date");
    endDateLabel.setHorizontalAlignment(SwingConstants.TRAILING);
    endDateLabel.setText("End Date");
    relationshipBox.setToolTipText("Relationship");
    formPanel.setMinimumSize(new Dimension(264, 150));
    formPanel.setPreferredSize(new Dimension(382, 150));
    // Each DatePanel starts from the relationship's stored date, so the form opens showing the
    // existing start and end.
    startDateField = new DatePanel(relationship.getStartDate(), "West");
    endDateField = new DatePanel(relationship.getEndDate(), "West");
    endDateField.setMinimumSize(new Dimension(150, 24));
    endDateField.setPreferredSize(new Dimension(150, 24));
    endDateField.setToolTipText("When relationship ended");
    endDateField.setVerifyInputWhenFocusTarget(true);
    startDateField.setMinimumSize(new Dimension(150, 24));
    startDateField.setPreferredSize(new Dimension(150, 24));
    startDateField.setToolTipText("When relationship started");
    getContentPane().add(formPanel, BorderLayout.CENTER);
    Insets insetsA = new Insets(5, 0, 5, 5);
    formPanel.add(relationshipLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 50, 0));
    formPanel.add(relationshipBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    formPanel.add(whoLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 50, 0));
    // The who box and the end-date field span columns 3 and 4, so the OK and Cancel buttons in row
    // 2 line up beneath them.
    formPanel.add(whoBox, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
    formPanel.add(startDateLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 50, 0));
    formPanel.add(startDateField, new GridBagConstraints(1, 1, 1, 1, 5.0, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 100, 0));
    Insets insetsA2 = new Insets(1, 10, 4, 5);
    formPanel.add(endDateLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.EAST, GridBagConstraints.VERTICAL, insetsA2, 50, 0));
    formPanel.add(endDateField, new GridBagConstraints(3, 1, 2, 1, 5.0, 0.0
            , GridBagConstraints.SOUTHEAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 100, 0));
    Insets insets = new Insets(5, 2, 8, 5);
    formPanel.add(okButton, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTH, GridBagConstraints.NONE, insets, 30, 0));
    formPanel.add(cancelButton, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(5, 0, 5, 0), 10, 0));
  }

  /**
   * Closing the window runs cancel, so it leaves the relationship unchanged and accepted
   * false.
   */
  protected void processWindowEvent(WindowEvent e) {
    // The superclass handles the event first; only then does cancel dispose and hide the dialog.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
  }

  final void accept() {
    // Selected items may be text typed into the editable boxes rather than list entries. A picked
    // relationship entry keeps its " of" suffix, and picking the blank entry stores an empty
    // string.
    relationship.setStartDate(startDateField.getDate());
    relationship.setEndDate(endDateField.getDate());
    relationship.setName((String)relationshipBox.getSelectedItem());
    relationship.setWithWhom((String)whoBox.getSelectedItem());
    // Set before disposing, so isAccepted already reads true by the time the dialog goes away.
    accepted = true;
    super.dispose();
    setVisible(false);
  }

  /**
   * Nothing is copied and accepted is not touched, so the relationship keeps its values.
   */
  final void cancel() {
    super.dispose();
    setVisible(false);
  }

  /**
   * True only once accept has run on this dialog.
   */
  public boolean isAccepted() {
    return accepted;
  }

}

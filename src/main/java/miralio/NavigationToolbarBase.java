/*
 * Builds the navigation toolbar that list editors share. Subclasses create the buttons and carry
 * out the actions. The first, previous, add, delete, next and last factories here attach listeners
 * that call saveCurrent before the matching action. createToolbar places the menu, first, previous
 * and add buttons, then a read-only position field, an "of" label and a total field, then delete,
 * next, last and help. updateCounters writes into those two fields, so it depends on createToolbar
 * having run.
 */
package miralio;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.help.CSH;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public abstract class NavigationToolbarBase {
  /**
   * Set only in createToolbar and null until then. updateCounters writes to it and to totalField.
   */
  private JTextField positionField = null;
  private JTextField totalField = null;
  /**
   * The subclass must set these before createToolbar runs, because the field tooltips and the
   * combo heading read them.
   */
  private String singularName = "";
  private String pluralName = "";

  /**
   * Clears the combo, then adds a heading at index 0 and one entry per list element in order, so
   * entry i+1 names element i. Each element must be a ListItem. Example: a 45-character name shows
   * its first 30 characters plus "...". A null or empty name shows "?".
   */
  final void fillCombo(List l, JComboBox gotoCombo) {
    if (gotoCombo == null) {
      throw new IllegalArgumentException("Combo box not initialised");
    }
    gotoCombo.removeAllItems();
    gotoCombo.addItem("--[ Go to " + WriteItUtils.capitalize(this.singularName) + " ]--");
    Iterator iter = l.iterator();
    while (iter.hasNext()) {
      ListItem listIndex = (ListItem) iter.next();
      String name = listIndex.getDisplayName();
      if ((name = truncate(name)) == null || name.equals("")) {
        name = "?";
      }
      gotoCombo.addItem(name);
    }
  }
  
  /**
   * Strings of up to 30 characters come back unchanged. Longer ones are cut to 30 and given "...",
   * for 33 characters in all. A null input is returned as null.
   */
  static String truncate(String input) {
    String result = input;
    if (input != null) {
      if (result.length() > 30) {
        result = input.substring(0, 30) + "...";
      }
    }
    return result;
  }

  /**
   * The navigation listeners call this before their action, so it must store the editor's state
   * into the current item.
   */
  public abstract void saveCurrent();
  protected abstract JButton createMenuButton();
  protected abstract JButton createFirstButton();
  protected abstract JButton createPreviousButton();
  protected abstract JButton createAddButton();
  protected abstract JButton createDeleteButton();
  protected abstract JButton createNextButton();
  protected abstract JButton createLastButton();
  protected abstract JButton createHelpButton();
  protected abstract void moveToFirst();
  protected abstract void moveToPrevious();
  protected abstract void addNew();
  protected abstract void deleteCurrent();
  protected abstract void moveToNext();
  protected abstract void moveToLast();
  protected abstract void showHelp();
  
  final void setSingularName(String singular) {
    this.singularName = singular;
  }

  final void setPluralName(String plural) {
    this.pluralName = plural;
  }
  
  /**
   * Unlike the move and edit buttons, help does not call saveCurrent first.
   */
  protected final JButton buildHelpButton(String topic) {
    final JButton helpButton;
    (helpButton = WriteItUtils.createIconButton(24, 24,
      "Help16.gif", "Show help", topic)).addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          showHelp();
        }
      } );
    return helpButton;
  }

  /**
   * The five factories that follow work the same way: a 24 by 24 icon button with the given
   * tooltip and help topic, whose click runs saveCurrent and then the matching abstract action.
   */
  protected final JButton buildRewindButton(String tip, String topic) {
    final JButton rewindButton;
    (rewindButton = WriteItUtils.createIconButton(24, 24,
      "Rewind24.gif", tip, topic)).addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          saveCurrent();
          moveToFirst();
        }
      } );
    return rewindButton;
  }
  
  protected final JButton buildStepBackButton(String tip, String topic) {
    final JButton stepBackButton;
    (stepBackButton = WriteItUtils.createIconButton(24, 24,
      "StepBack24.gif", tip, topic)).addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          saveCurrent();
          moveToPrevious();
        }
      } );
    return stepBackButton;
  }
  
  protected final JButton buildAddButton(String tip, String topic) {
    final JButton addButton;
    (addButton = WriteItUtils.createIconButton(24, 24,
      "Plus24.gif", tip, topic)).addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          saveCurrent();
          addNew();
        }
      } );
    return addButton;
  }
  
  protected final JButton buildDeleteButton(String tip, String topic) {
    final JButton deleteButton;
    (deleteButton = WriteItUtils.createIconButton(24, 24,
      "Delete24.gif", tip, topic)).addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          saveCurrent();
          deleteCurrent();
        }
      } );
    return deleteButton;
  }
  
  protected final JButton buildStepForwardButton(String tip, String topic) {
    final JButton stepForwardButton;
    (stepForwardButton = WriteItUtils.createIconButton(24, 24,
      "StepForward24.gif", tip, topic)).addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          saveCurrent();
          moveToNext();
        }
      } );
    return stepForwardButton;
  }
  
  protected final JButton buildFastForwardButton(String tip, String topic) {
    final JButton fastForwardButton;
    (fastForwardButton = WriteItUtils.createIconButton(24, 24,
      "FastForward24.gif", tip, topic)).addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          saveCurrent();
          moveToLast();
        }
      } );
    return fastForwardButton;
  }
  
  protected static JButton buildOptionsButton(String topic, String tip) {
    JButton optionsButton;
    // Attaches no listener. The caller adds the button's behaviour, and this only sets the help
    // ID.
    CSH.setHelpIDString(optionsButton =
      WriteItUtils.createButton("Options", tip, 80, 24), topic);
    return optionsButton;
  }
  
  /**
   * Calls the subclass's create methods in toolbar order, which means they may run during the
   * subclass's construction.
   */
  final JPanel createToolbar() {
    FlowLayout toolbarLayout = new FlowLayout(FlowLayout.LEFT, 2, 0);
    JPanel toolbarPanel;
    (toolbarPanel = new JPanel(toolbarLayout)).add(createMenuButton());
    toolbarPanel.add(createFirstButton());
    toolbarPanel.add(createPreviousButton());
    toolbarPanel.add(createAddButton());
    // Kept in fields so that updateCounters can write to them later.
    this.positionField = createPositionField();
    toolbarPanel.add(this.positionField);
    JLabel ofLabel = new JLabel(" of ");
    ofLabel.setBorder(null);
    toolbarPanel.add(ofLabel);
    this.totalField = createTotalField();
    toolbarPanel.add(this.totalField);
    toolbarPanel.add(createDeleteButton());
    toolbarPanel.add(createNextButton());
    toolbarPanel.add(createLastButton());
    toolbarPanel.add(createHelpButton());
    return toolbarPanel;
  }

  /**
   * A read-only, centred field for the one-based position of the current item.
   */
  private JTextField createPositionField() {
    JTextField positionField = new JTextField("");
    positionField.setMinimumSize(new Dimension(26, 24));
    positionField.setMaximumSize(new Dimension(26, 24));
    positionField.setFont(new Font("Dialog", 0, 12));
    positionField.setName("");
    positionField.setPreferredSize(new Dimension(26, 24));
    positionField.setToolTipText("Position of current " + this.singularName);
    positionField.setHorizontalAlignment(SwingConstants.CENTER);
    positionField.setEditable(false);
    return positionField;
  }

  private JTextField createTotalField() {
    JTextField totalField = new JTextField("");
    totalField.setMinimumSize(new Dimension(26, 24));
    totalField.setFont(new Font("Dialog", 0, 12));
    totalField.setMaximumSize(new Dimension(26, 24));
    totalField.setPreferredSize(new Dimension(26, 24));
    totalField.setToolTipText("Number of " + this.pluralName);
    totalField.setHorizontalAlignment(SwingConstants.CENTER);
    totalField.setEditable(false);
    return totalField;
  }
  
  protected final void updateCounters(Story parentList,
      List childList, ListItem currentChild) {
    // indexOf is zero-based, so one is added. Example: an item at index 2 of 5 shows 3 and 5.
    int pos = Story.indexOf(childList, currentChild) + 1;
    this.positionField.setText("" + pos);
    this.totalField.setText("" + childList.size());
  }
  
  static void beep() {
    (new JButton()).getToolkit().beep();
  }
  
}

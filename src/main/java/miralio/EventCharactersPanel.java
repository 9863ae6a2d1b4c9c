/*
 * Shows and edits the characters of a story's selected event as a two-column table: a delete-icon
 * column and an editable name column. setStory must run first, because it takes the event's
 * character list into entries and refreshNameEditor reads the story. Later rebuilds go through
 * populateTable, which also rebuilds the name editor. Name edits reach entries through the model's
 * setValueAt. Clicks on the icon column reach removeCharacter through handleTableClick. The add
 * button appends a blank character and redraws the table.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class EventCharactersPanel extends JPanel {
  private String[] columnNames = new String[] { " ", "Characters involved" };
  private Object[][] rowData = new Object[][] { { "", "" } };
  /**
   * Starts with one blank row so getColumnClass has a row 0 to read before any story is loaded;
   * setStory clears that row.
   */
  private DefaultTableModel tableModel = new DefaultTableModel(rowData, null) {
    public boolean isCellEditable(int row, int col) {
      // only the character column is editable
      if (col == 1) {
        return true;
      } else {
        return false;
      }
    }

    // Each column's class is the class of that column's value in row 0, or Object when that value
    // is null.
    public Class getColumnClass(int col) {
      // determine column class from dummy row entries
      Vector o = (Vector) dataVector.elementAt(0);
      Object value = o.elementAt(col);
      return (value == null) ? Object.class : value.getClass();
    }

    public void setValueAt(Object value, int row, int col) {
      // Rows past the end of entries are ignored, which keeps the cast below within the list.
      if (row >= entries.size() || row < 0 || col < 0) {
        return;
      }
      // The cell is updated before the blank check, so a blank name still shows in the table while
      // the Character keeps its old nickname.
      super.setValueAt(value, row, col);
      Character character = (Character) entries.get(row);
      switch (col) {
      case 1:
        String str = (String) value;
        if (WriteItUtils.isNotBlank(str)) {
          character.setNickname(str);
          // Removing and re-inserting at the same index keeps the character in its place in the
          // list.
          entries.remove(row);
          entries.add(row, character);
        }
        break;
      default:
        break;
      }
    }
  };
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel tablePanel = new JPanel(true);
  private JPanel contentPanel = new JPanel(true);
  private JPanel outerPanel = new JPanel(true);
  private JButton addButton = new JButton();
  private BorderLayout tablePanelLayout = new BorderLayout();
  private BorderLayout contentLayout = new BorderLayout();
  private BorderLayout outerLayout = new BorderLayout();

  /**
   * Stays null until setStory; refreshNameEditor dereferences it.
   */
  private Story story = null;

  private Event event = null;
  private List entries = null;
  private Border cellBorder;
  private JScrollPane tableScrollPane = new JScrollPane();
  private JTable charactersTable = new JTable(tableModel);
  private JComboBox nameEditor = null;
  private JPanel buttonPanel = new JPanel(true);
  private FlowLayout buttonLayout = new FlowLayout();
  /**
   * populateTable runs on every add and remove, so this flag keeps the mouse listener from being
   * attached more than once.
   */
  private boolean tableListenerAdded = false;

  public EventCharactersPanel() {
    try {
      buildUi();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void setStory(Story s) {
    story = s;
    // The story must have a selected event, or the next line dereferences null.
    event = story.getSelectedEvent();
    entries = event.getCharacters();
    populateTable(entries);
    refreshNameEditor();
  }

  private void populateTable(List source) {
    int rowCount = tableModel.getRowCount();
    // Always removing index 0 clears the table, since each removal shifts the remaining rows up;
    // with 3 rows, row 0 is removed three times.
    for (int row = 0; row < rowCount; row++) {
      tableModel.removeRow(0);
    }
    if (source == null) {
      source = new Vector();
    }
    for (int index = 0; index < source.size(); index++) {
      Character c = (Character) source.get(index);
      // A null entry is shown as a fresh Character's name, but the list itself still holds null.
      if (c == null) {
        c = new Character();
      }
      Object[] newRow = new Object[2];
      newRow[0] = IconLoader.load("DeleteItem.gif");
      newRow[1] = c.getPreferredName();
      tableModel.addRow(newRow);
    }
    charactersTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    charactersTable.setColumnSelectionAllowed(false);
    if (!tableListenerAdded) {
    tableListenerAdded = true;
    charactersTable.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent e) {
        handleTableClick();
      }

      public void mousePressed(MouseEvent e) {
        // Rebuilds the combo box on each press, so names added to the story since the last refresh
        // appear in the choices.
        refreshNameEditor();
      }
    });
    }
    refreshNameEditor();
  }

  final void handleTableClick() {
    int row = charactersTable.getSelectedRow();
    int col = charactersTable.getSelectedColumn();
    // The column is matched by header text: a click under " " gives 0 and removes the row, and any
    // other column gives 1 or -1 and does nothing here.
    String selectedType = charactersTable.getColumnName(col);
    int wnieType = columnIndexOf(selectedType);
    if (row >= 0) {
      switch (wnieType) {
      case 0:
        removeCharacter();
        break;
      default:
        break;
      }
    }
  }

  /**
   * Returns the first header equal to the given text, or -1 when none matches.
   */
  private int columnIndexOf(String header) {
    int idx = -1;
    for (int i = 0; i < columnNames.length; i++) {
      if (columnNames[i].equals(header)) {
        idx = i;
        break;
      }
    }
    return idx;
  }

  private void buildUi() throws Exception {
    cellBorder = BorderFactory.createEtchedBorder(Color.WHITE, new Color(142,
        142, 142));
    this.setLayout(mainLayout);
    tablePanel.setLayout(tablePanelLayout);
    contentPanel.setLayout(contentLayout);
    outerPanel.setLayout(outerLayout);
    addButton.setBorder(cellBorder);
    addButton.setMaximumSize(new Dimension(120, 29));
    addButton.setMinimumSize(new Dimension(35, 29));
    addButton.setPreferredSize(new Dimension(145, 29));
    addButton.setToolTipText("Add a new character to event");
    addButton.setActionCommand("AddCharacter");
    addButton.setIcon(null);
    addButton.setMargin(new Insets(2, 2, 2, 2));
    addButton.setText("Add Character to Event");
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addCharacter();
      }
    });
    charactersTable.setToolTipText("Characters Involved in Event");
    charactersTable.setModel(tableModel);
    charactersTable.setRowHeight(DisplayFont.getRowHeight() + 4);
    charactersTable.setFont(DisplayFont.getDisplayFont());
    tablePanel.setPreferredSize(new Dimension(453, 200));
    this.setMinimumSize(new Dimension(262, 150));
    this.setPreferredSize(new Dimension(250, 150));
    contentPanel.setMinimumSize(new Dimension(22, 300));
    contentPanel.setPreferredSize(new Dimension(453, 500));
    outerPanel.setMinimumSize(new Dimension(88, 150));
    outerPanel.setPreferredSize(new Dimension(248, 150));
    buttonPanel.setLayout(buttonLayout);
    buttonLayout.setAlignment(FlowLayout.LEFT);
    buttonLayout.setHgap(2);
    buttonLayout.setVgap(2);
    outerPanel.add(contentPanel, BorderLayout.CENTER);
    contentPanel.add(tablePanel, BorderLayout.CENTER);
    outerPanel.add(buttonPanel, BorderLayout.NORTH);
    buttonPanel.add(addButton, null);
    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    tableScrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
    tableScrollPane.getViewport().add(charactersTable, null);
    this.add(outerPanel, BorderLayout.CENTER);
    // Must run last: it adds the model's columns, and only then can column 0 be fetched from the
    // table's column model.
    configureColumns();
  }

  private void configureColumns() {
    for (int index = 0; index < columnNames.length; index++) {
      tableModel.addColumn(columnNames[index]);
    }
    TableColumnModel columns = charactersTable.getColumnModel();
    TableColumn column = columns.getColumn(0);
    // Column 0 is drawn by this renderer as the delete icon with no text, at a fixed 18-pixel
    // width.
    DefaultTableCellRenderer deleteRendered = new DefaultTableCellRenderer();
    deleteRendered.setToolTipText("Click to remove this character");
    deleteRendered.setIcon(IconLoader.load("DeleteItem.gif"));
    deleteRendered.setText(null);
    column.setWidth(18);
    column.setPreferredWidth(18);
    column.setMinWidth(18);
    column.setMaxWidth(18);
    column.setCellRenderer(deleteRendered);
  }

  public final void refreshNameEditor() {
    // Null story characters become empty strings, so the choices stay in step with
    // story.getCharacters().
    Vector list = new Vector();
    List characters = story.getCharacters();
    for (int index = 0; index < characters.size(); index++) {
      Character character = (Character) characters.get(index);
      if (character != null) {
        list.add(character.getPreferredName());
      } else {
        list.add("");
      }
    }
    TableColumn familyNameCol = charactersTable.getColumnModel().getColumn(1);
    nameEditor = new JComboBox(list);
    // Editable, so a name not yet in the story can be typed as well as picked.
    nameEditor.setEditable(true);
    DefaultCellEditor nameCell = new DefaultCellEditor(nameEditor);
    // A new editor is installed on column 1 on every call.
    familyNameCol.setCellEditor(nameCell);
  }

  final void addCharacter() {
    entries.add(new Character());
    populateTable(entries);
  }

  private void removeCharacter() {
    int row = charactersTable.getSelectedRow();
    Character character = (Character) entries.get(row);
    boolean ok = true;
    // Only characters that have a preferred name ask for confirmation; an unnamed row is removed
    // at once.
    if (character.hasPreferredName()) {
      ConfirmDialog confirmDlg = new ConfirmDialog("Remove Character",
          "Remove selected character?");
      ok = confirmDlg.isConfirmed();
    }
    if (ok) {
      entries.remove(row);
    }
    // The table is rebuilt even when removal is declined, so it always matches entries.
    populateTable(entries);
  }
}

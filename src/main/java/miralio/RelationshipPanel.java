/*
 * Shows the selected character's relationships in a read-only table, with a delete-icon column and
 * an Add button. setStory, addRelationship and onTableClick each reload the selected profile and
 * its relationship list from the story, and fillTable rebuilds every row from that list, so after
 * each refill table row i shows list entry i. A mouse press on a cell runs onTableClick. In the
 * icon column it deletes the entry, asking first if the entry has content; in any other column it
 * opens a RelationshipEditor and refills the table once the edit is accepted.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel for editing the relationships of a character
 * 
 */
public final class RelationshipPanel extends JPanel
{
  /**
   * columnIndex matches header text against this array, so renaming an entry changes which action
   * a click on that column takes.
   */
  private String[] columnNames = new String[] { " ", "Relationship", "Who With", "Start", "End" };
  /**
   * The model starts with this one row and, since no column names are passed, with no columns;
   * initColumns adds the five columns afterwards.
   */
  private Object[][] emptyRowData = new Object[][] { { "", "", "", "", "" } };
  private DefaultTableModel tableModel = new DefaultTableModel(emptyRowData, null)
    {
      //------------------------------------------------------------------------
      // cells are never edited in place
      //------------------------------------------------------------------------
      public final boolean isCellEditable(int row, int col)
      {
        // Edits go through the RelationshipEditor opened on click, never through in-place cell
        // editors.
        return false;
      }


      public final Class getColumnClass(int columnIndex)
      {
        // The class comes from row 0, so row 0 must exist; an empty cell gives Object. The icon in
        // column 0 makes that column an icon column.
        Vector rowVector = (Vector)dataVector.elementAt(0);
        Object value = rowVector.elementAt(columnIndex);
        return (value == null) ? Object.class : value.getClass();
      }


      //------------------------------------------------------------------------
      // keep the relationship list in step with the table, at the same index
      //------------------------------------------------------------------------
      public final void setValueAt(Object value, int row, int col)
      {
        // A row outside the relationship list is ignored entirely, model included. Column 1 sets
        // the name. Column 2 sets the partner only when the text is not blank. Any other column
        // changes only the table cell.
        if (row < relationships.size() && row >= 0 && col >= 0)
        {
          super.setValueAt(value, row, col);
          Relationship rel = (Relationship)relationships.get(row);
          boolean needsUpdate = false;
          switch (col)
          {
            case 1:
              rel.setName((String)value);
              needsUpdate = true;
              break;
            case 2: // validate description has content
              String text = (String)value;
              if (WriteItUtils.isNotBlank(text))
              {
                rel.setWithWhom(text);
                needsUpdate = true;
              }
              break;
          }

          if (needsUpdate)
          {
            // Removing and reinserting at the same index keeps the list order: for row 2 of 4, the
            // entry goes back to index 2 and the size stays 4.
            relationships.remove(row);
            relationships.add(row, rel);
          }
        }
      }
    };
  private BorderLayout borderLayout = new BorderLayout();
  private JPanel tablePanel = new JPanel(true);
  private JPanel centerPanel = new JPanel(true);
  private JPanel outerPanel = new JPanel(true);
  private JButton addButton = new JButton();
  private BorderLayout tablePanelLayout = new BorderLayout();
  private BorderLayout centerPanelLayout = new BorderLayout();
  private BorderLayout outerPanelLayout = new BorderLayout();
  /**
   * Set by setStory. It must be non-null before addRelationship or a table click, which read the
   * selected profile from it.
   */
  private Story storyRef = null;
  /**
   * Holds the selected character profile and, in the field below, its relationship list; both are
   * reloaded from storyRef on add and click.
   */
  private CharacterProfile story = null;
  private List relationships = null;
  private JScrollPane tableScroll = new JScrollPane();
  private JTable table = new JTable(tableModel);
  private JPanel toolbarPanel = new JPanel(true);
  private FlowLayout toolbarLayout = new FlowLayout();

  public RelationshipPanel()
  {
    try
    {
      // An exception during setup is only printed, which may leave the panel incomplete.
      initComponents();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }


  public final void setStory(Story areference)
  {
    storyRef = areference;
    story = storyRef.getSelectedCharacterProfile();
    relationships = story.getRelationships();
    // A profile must be selected in the story; fillTable then shows its list.
    fillTable(story.getRelationships());
    repaint();
  }


  private void fillTable(List aList)
  {
    // The loop counts down from the starting row count while always removing row 0, because the
    // count shrinks with each removal; three rows give three removals and an empty model.
    for (int i = tableModel.getRowCount(); i > 0; i--)
    {
      tableModel.removeRow(0);
    }
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.setFont(DisplayFont.getDisplayFont());
    for (int i = 0; i < aList.size(); i++)
    {
      Relationship profile = (Relationship)aList.get(i);
      // A null entry is shown as a blank relationship so row positions still line up with the
      // list; the list itself keeps the null.
      if (profile == null)
      {
        profile = new Relationship();
      }
      String source = "";
      String target = "";
      Object[] row = new Object[5];
      // Column 0 holds the icon object, and the renderer set in initColumns draws the same icon
      // there.
      row[0] = IconLoader.getIcon("DeleteItem.gif");
      row[1] = profile.getText();
      row[2] = profile.getWithWhom();
      // A missing start or end date shows as empty text.
      StoryDate date = profile.getStartDate();
      if (date != null)
      {
        source = date.formatDate();
      }
      row[3] = source;
      date = profile.getEndDate();
      if (date != null)
      {
        target = date.formatDate();
      }
      row[4] = target;
      tableModel.addRow(row);
    }
  }


  private void initComponents() throws Exception
  {
    // Cell selection makes getSelectedColumn report the pressed cell, which onTableClick uses to
    // choose between delete and edit.
    table.setCellSelectionEnabled(true);
    setLayout(borderLayout);
    tablePanel.setLayout(tablePanelLayout);
    centerPanel.setLayout(centerPanelLayout);
    outerPanel.setLayout(outerPanelLayout);
    addButton.setMaximumSize(new Dimension(136, 26));
    addButton.setMinimumSize(new Dimension(26, 26));
    addButton.setPreferredSize(new Dimension(136, 26));
    addButton.setToolTipText("Add a new blank relationship");
    addButton.setActionCommand("AddRelationship");
    addButton.setIcon(null);
    addButton.setMargin(new Insets(2, 2, 2, 2));
    addButton.setText("Add New Relationship");
    addButton.addActionListener(new java.awt.event.ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        addRelationship();
      }
    }
    );
    table.setToolTipText("List of relationships");
    table.setModel(tableModel);
    table.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public final void mouseClicked(MouseEvent e)
      {
        // The click is handled once, on mousePressed.
      }


      public final void mousePressed(MouseEvent e)
      {
        onMousePressed(e);
      }
    }

    );
    tablePanel.setPreferredSize(new Dimension(453, 200));
    setFont(DisplayFont.getDisplayFont());
    setMinimumSize(new Dimension(262, 300));
    setPreferredSize(new Dimension(453, 300));
    centerPanel.setMinimumSize(new Dimension(22, 300));
    centerPanel.setPreferredSize(new Dimension(453, 500));
    tableScroll.setBorder(null);
    toolbarPanel.setLayout(toolbarLayout);
    toolbarLayout.setAlignment(FlowLayout.LEFT);
    toolbarLayout.setHgap(2);
    toolbarLayout.setVgap(2);
    outerPanel.add(centerPanel, java.awt.BorderLayout.CENTER);
    centerPanel.add(tablePanel, java.awt.BorderLayout.CENTER);
    outerPanel.add(toolbarPanel, java.awt.BorderLayout.NORTH);
    toolbarPanel.add(addButton);
    tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);
    tableScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
    tableScroll.getViewport().add(table);
    add(outerPanel, java.awt.BorderLayout.CENTER);
    // initColumns needs the table already bound to tableModel, because adding columns to the model
    // is what creates the table columns it then styles.
    initColumns();
  }


  private void initColumns()
  {
    for (int i = 0; i < columnNames.length; i++)
    {
      tableModel.addColumn(columnNames[i]);
    }
    TableColumnModel tcm = table.getColumnModel();
    TableColumn tc = tcm.getColumn(0);
    DefaultTableCellRenderer renderer;
    renderer = new DefaultTableCellRenderer(); // The renderer displays a button image
    renderer.setToolTipText("Click to remove this relationship");
    renderer.setIcon(IconLoader.getIcon("DeleteItem.gif"));
    renderer.setText(null);
    // Setting the minimum and maximum to 18 fixes the icon column's width under
    // AUTO_RESIZE_ALL_COLUMNS.
    tc.setWidth(18);
    tc.setPreferredWidth(18);
    tc.setMinWidth(18);
    tc.setMaxWidth(18);
    tc.setCellRenderer(renderer);
  }


  final void addRelationship()
  {
    // The profile is reloaded in case the selection changed since setStory; the blank relationship
    // is appended, so it shows as the last row.
    story = storyRef.getSelectedCharacterProfile();
    relationships = story.getRelationships();
    Relationship newRel = new Relationship();
    relationships.add(newRel);
    fillTable(relationships);
  }


  private void deleteRelationship()
  {
    // This is reached only from onTableClick after its check that row is not negative, and it
    // indexes the list by table row.
    int row = table.getSelectedRow();
    Relationship relationship = (Relationship)relationships.get(row);
    boolean deleteMe = true;

    // An entry without content is deleted without asking; in both cases the table is rebuilt
    // afterwards.
    if (relationship.hasContent())
    {
      ConfirmDialog confirm = new ConfirmDialog("Delete Relationship", "Delete selected relationship?");
      deleteMe = confirm.isConfirmed();
    }

    if (deleteMe)
    {
      relationships.remove(row);
    }
    fillTable(relationships);
  }


  final void onTableClick()
  {
    int row = table.getSelectedRow();
    int col = table.getSelectedColumn();
    story = storyRef.getSelectedCharacterProfile();
    relationships = story.getRelationships();
    // The header name is mapped back to a model index, so the icon column is still recognised
    // after columns are dragged to new positions.
    int colID = columnIndex(table.getColumnName(col));
    if (row >= 0)
    {
      // determine column for editor switching
      Relationship profile = (Relationship)story.getRelationships().get(row);
      switch (colID)
      {
        case 0:
          deleteRelationship();
          break;
        default:
          RelationshipEditor editor = new RelationshipEditor(profile, storyRef.getCharacters());
          // The table is refilled only when the edit was accepted.
          if (editor.isAccepted())
          {
            fillTable(story.getRelationships());
          }
      }
    }
  }


  private int columnIndex(String aName)
  {
    // An unknown name gives -1, which the switch in onTableClick handles like any editing column.
    int result = -1;
    for (int i = 0; i < columnNames.length; i++)
    {
      if (columnNames[i].equals(aName))
      {
        result = i;
        break;
      }
    }
    return result;
  }


  final void onMousePressed(MouseEvent e)
  {
    onTableClick();
  }
}

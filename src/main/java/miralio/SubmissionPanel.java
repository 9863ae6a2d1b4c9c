/*
 * The table and toolbar sit in one content panel that callers embed through getContentPanel.
 * setStory must run before any click or button press, because submissions and story stay null
 * until it does. The story's submission list is changed in place: Add appends a blank RecordEntry,
 * a click in column 0 deletes a row, and a click in any other column opens EditRecordDialog on
 * that record. After each change, refreshTable rebuilds every row from the list. Print preview
 * writes the story's submissions to an RTF file and opens that file.
 */
package miralio;

import export.RtfExporter;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Shows a story's submission records in a read-only table, with a delete-icon column, an add
 * button and a print preview button. Table row i is built from element i of the list that the
 * story's getSubmissions returns.
 */
public final class SubmissionPanel
{

    private JPanel contentPanel = new JPanel(true);
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel toolbarPanel = new JPanel(true);
    private JPanel tablePanel = new JPanel(true);
    private JButton addButton = new JButton();
    private Border toolbarBorder;
    private Border panelBorder;
    /**
     * Taken from story.getSubmissions() in setStory; every add, delete and write-back in this
     * class acts on this list.
     */
    private List submissions;
    private StoryDate blankDate = new StoryDate();
    private Story story = null;
    private String[] columnNames = { " ", "Sent To", "Date Sent", "Result", "Date Result", "Date Published", "Amount Due", "Date Paid" };
    /**
     * Starts the model with one row, because getColumnClass reads each column's class from row 0.
     */
    private Object[][] blankRow = { { "", "", "", "", "", "", "", "" } };
    private DefaultTableModel tableModel = new DefaultTableModel(blankRow, columnNames)
    {
        public final boolean isCellEditable(int row, int column)
        {
            // Every cell is read-only in the table; records are changed through EditRecordDialog
            // instead.
            return false;
        }

        public final Class getColumnClass(int columnIndex)
        {
            Vector vector;
            // Column classes come from the values in row 0. After refreshTable, column 0 reports
            // the icon's class, which lets the table draw it as an image; the other columns report
            // String.
            return (vector = (Vector)dataVector.elementAt(0)).elementAt(columnIndex).getClass();
        }

        public final void setValueAt(Object value, int row, int column)
        {
            // Rows past the end of the list have no record behind them, so nothing is written back
            // for them.
            if(row >= submissions.size())
            {
                return;
            }
            super.setValueAt(value, row, column);
            RecordEntry record = (RecordEntry)submissions.get(row);
            String columnName = submissionTable.getColumnName(column);
            int columnIndex;
            // The header name is turned back into an index with findColumn. Column 0, the delete
            // column, has no case, so the record stays unchanged.
            switch(columnIndex = findColumn(columnName))
            {
            case 1: // '\001'
                record.setName((String)value);
                break;

            case 2: // '\002'
                record.setSentDate((StoryDate)value);
                break;

            case 3: // '\003'
                record.setResultName((String)value);
                break;

            case 4: // '\004'
                record.setResultDate((StoryDate)value);
                break;

            case 5: // '\005'
                record.setPublishedDate((StoryDate)value);
                break;

            case 6: // '\006'
                record.setAmountDue((String)value);
                break;

            case 7: // '\007'
                record.setPaidDate((StoryDate)value);
                break;
            }
            // Replacing the element at the same index keeps the record in its original position in
            // the list.
            submissions.remove(row);
            submissions.add(row, record);
        }
    };
    BorderLayout tablePanelLayout;
    JScrollPane tableScrollPane;
    private JTable submissionTable;
    private JButton printButton;
    private FlowLayout toolbarLayout;

    public final void setStory(Story story)
    {
        this.story = story;
        submissions = story.getSubmissions();
        refreshTable();
    }

    public SubmissionPanel()
    {
        tablePanelLayout = new BorderLayout();
        tableScrollPane = new JScrollPane();
        submissionTable = new JTable(tableModel);
        printButton = new JButton();
        toolbarLayout = new FlowLayout();
        // Exceptions from buildUi are only printed, so the panel may be left partly built.
        try
        {
            buildUi();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public final JPanel getContentPanel()
    {
        return contentPanel;
    }

    private void buildUi()
        throws Exception
    {
        // All three components share the "submissions" help ID, which context-sensitive help looks
        // up.
        CSH.setHelpIDString(addButton, "submissions");
        CSH.setHelpIDString(printButton, "submissions");
        CSH.setHelpIDString(contentPanel, "submissions");
        toolbarBorder = BorderFactory.createEmptyBorder();
        panelBorder = BorderFactory.createEmptyBorder();
        contentPanel.setLayout(mainLayout);
        toolbarPanel.setLayout(toolbarLayout);
        addButton.setBorder(BorderFactory.createEtchedBorder());
        addButton.setMaximumSize(new Dimension(105, 29));
        addButton.setMinimumSize(new Dimension(35, 29));
        addButton.setPreferredSize(new Dimension(105, 29));
        addButton.setToolTipText("Add New Submission");
        addButton.setIcon(null);
        addButton.setText("Add Submission");
        addButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent event)
            {
                addSubmission();
            }

        });
        tablePanel.setLayout(tablePanelLayout);
        toolbarPanel.setBorder(toolbarBorder);
        contentPanel.setFont(DisplayFont.getDisplayFont());
        contentPanel.setBorder(panelBorder);
        tableScrollPane.setMinimumSize(new Dimension(42, 26));
        tableScrollPane.setPreferredSize(new Dimension(42, 403));
        submissionTable.addMouseListener(new MouseAdapter() {

            public final void mouseClicked(MouseEvent event)
            {
                // The click is handled once, on mousePressed.
            }


            public final void mousePressed(MouseEvent event)
            {
                onMousePressed(event);
            }

        });
        submissionTable.setFont(DisplayFont.getDisplayFont());
        printButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent event)
            {
                previewAndPrint();
            }

        }
        );
        printButton.setIcon(IconLoader.loadIcon("PrintPreview24.gif"));
        printButton.setToolTipText("Preview and print submissions");
        printButton.setMaximumSize(new Dimension(35, 29));
        printButton.setMinimumSize(new Dimension(35, 29));
        printButton.setPreferredSize(new Dimension(35, 29));
        printButton.setBorder(BorderFactory.createEtchedBorder());
        // Alignment 0 is FlowLayout.LEFT, so the buttons line up on the left.
        toolbarLayout.setAlignment(0);
        contentPanel.add(toolbarPanel, "North");
        toolbarPanel.add(printButton, null);
        toolbarPanel.add(addButton, null);
        contentPanel.add(tablePanel, "Center");
        tablePanel.add(tableScrollPane, "Center");
        tableScrollPane.getViewport().add(submissionTable, null);
        tableScrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
        // Must run after the table exists; it fixes column 0 at 18 pixels and gives it the
        // delete-icon renderer.
        sizeDeleteColumn();
    }

    private void sizeDeleteColumn()
    {
        TableColumnModel columnModel;
        TableColumn column = (columnModel = submissionTable.getColumnModel()).getColumn(0);
        DefaultTableCellRenderer renderer;
        (renderer = new DefaultTableCellRenderer()).setToolTipText("Click to remove this submission");
        renderer.setIcon(IconLoader.loadIcon("DeleteItem.gif"));
        renderer.setText(null);
        column.setWidth(18);
        column.setPreferredWidth(18);
        column.setMinWidth(18);
        column.setMaxWidth(18);
        column.setCellRenderer(renderer);
    }

    private boolean isValidRow(int row)
    {
        // getSelectedRow returns -1 when no row is selected, and the lower bound rejects that.
        if(row >= 0 && row <= submissions.size())
        {
            return true;
        } else
        {
            return false;
        }
    }

    final void handleCellClick()
    {
        String columnName;
        int selectedColumn = submissionTable.getSelectedColumn();
        int selectedRow = submissionTable.getSelectedRow();

        if(isValidRow(selectedRow))
        {
            RecordEntry record = (RecordEntry)submissions.get(selectedRow);
            // The match uses header text. Column 0's header is a single space, so a click there
            // deletes the row instead of opening the editor.
            if((columnName = submissionTable.getColumnName(selectedColumn)).equals(columnNames[0]))
            {
            	deleteSubmission();
                return;
            }
            EditRecordDialog editor;
            // The table is rebuilt only when the dialog reports the record as saved, so a
            // cancelled edit leaves the rows as they were.
            if((editor = new EditRecordDialog(record)).isSaved())
            {
            	refreshTable();
            }
        }
    }

    private void refreshTable()
    {
        // The row count is read once, then row 0 is removed that many times, because each removal
        // shifts the remaining rows up.
        int rowCount = tableModel.getRowCount();
        for(int i = 0; i < rowCount; i++)
        {
            tableModel.removeRow(0);
        }

        for(int i = 0; i < submissions.size(); i++)
        {
            RecordEntry record;
            if((record = (RecordEntry)submissions.get(i)) == null)
            {
                // A null element is shown as a blank record, but the list itself still holds null.
                record = new RecordEntry();
            }
            String name = record.getName();
            String primary = record.getSentDate() != null ? record.getSentDate().formatDate() : "";
            String secondary = record.getResultDate() != null ? record.getResultDate().formatDate() : "";
            String tertiary = record.getPublishedDate() != null ? record.getPublishedDate().formatDate() : "";
            String notes = record.getAmountDue();
            String quaternary = record.getPaidDate() != null ? record.getPaidDate().formatDate() : "";
            // The Result column is looked up in the static results array by the record's result
            // code.
            String resultName = RecordEntry.results[record.getResultCode()];
            // The order must match columnNames: delete icon, sent to, date sent, result, date
            // result, date published, amount due, date paid.
            Object row[] = {IconLoader.loadIcon("DeleteItem.gif"), name, primary, resultName, secondary, tertiary, notes, quaternary};
            tableModel.addRow(row);
        }

    }

    final void addSubmission()
    {
        RecordEntry record = new RecordEntry();
        submissions.add(record);
        refreshTable();
        submissionTable.repaint();
    }

    private void deleteSubmission()
    {
        int selectedRow;
        if((selectedRow = submissionTable.getSelectedRow()) >= 0 && selectedRow <= submissions.size())
        {
            RecordEntry record = (RecordEntry)submissions.get(selectedRow);
            boolean delete = false;
            // A record with no data is deleted at once. Because of short-circuit evaluation, only
            // records with data bring up the confirmation dialog.
            if(!record.hasData() || (new ConfirmDialog("Delete Submission", "Delete selected submission?")).isConfirmed())
            {
                delete = true;
            }
            if(delete)
            {
                submissions.remove(selectedRow);
                refreshTable();
            }
        }
    }

    private int findColumn(String s)
    {
        // Stays -1 when no header matches s.
        int i = -1;
        for(int j = 0; j < columnNames.length; j++)
        {
            String columnName;
            if((columnName = submissionTable.getColumnName(j)).equals(s))
            {
                i = j;
                break;
            }
        }
        return i;
    }

    final void previewAndPrint()
    {
        // For a story whose display name is "Tale", the file name is built from "Tale.submissions"
        // with extension "rtf" through buildUserFilePath.
        String filePath = WriteItUtils.buildUserFilePath(story.getDisplayName() + ".submissions", "rtf");
        new RtfExporter().writeSubmissions(filePath, story);
        RtfExporter.showSavedFile(filePath);
    }

    final void onMousePressed(MouseEvent mouseevent)
    {
        // Acts on the table's current selected row and column, not on the point in the event.
        handleCellClick();
    }

}

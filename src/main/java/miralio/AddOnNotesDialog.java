/*
 * Lets the user pick a background add-on file from the working directory, tick its BACKGROUND_
 * sections and then tick single detail lines from those sections, and inserts into the story a
 * note built from the ticked lines with numbered references. loadAddOns fills the combo box,
 * getSelectedAddOnPath maps the selected entry to a file, and loadSections followed by loadDetails
 * rebuild both tables from that file. createNotes reads the detail check boxes together with the
 * parallel detailItems list, parses the inline [REF], [PAGE_START] and [PAGE_END] tags, and
 * formats a reference list from the add-on's REFERENCE section. Two static indexes keep the chosen
 * add-on across dialog instances. The constructor runs buildUi before loadAddOns, so the listeners
 * and table columns exist before any selection event arrives.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public
final
    class  AddOnNotesDialog
      extends PersistentDialog
{



    // keeps track of currently selected codex
    private static int selectedAddOnIndex = 0;
    /**
     * Index of the add-on whose sections were last loaded by onAddOnSelected. It is static and
     * starts at -1, so the first action event loads sections even when the selected index is 0.
     */
    private static int lastAddOnIndex = -1;

    private String[] sectionColumnNames =
        new String[]
        {
            "View Section?",
            "Background Section"
        };

    /**
     * Headers for the detail table. openSelectedReference compares the clicked column's name with
     * entry 1, so renaming it here also changes which column opens the message.
     */
    private String[] detailColumnNames =
        new String[]
        {
            "Use",
            "Detail"
        };

    /**
     * Placeholder row only. loadSections and loadDetails clear every row before refilling.
     */
    private Object[][] sectionRows =
        new Object[][]
        {
            {Boolean.FALSE, ""}
        };

    private Object[][] detailRows =
        new Object[][]
        {
            {Boolean.FALSE, ""}
        };

    /**
     * Section table model. Only column 0, the view check box, is editable. The column class is
     * taken from the first row's cell, so a Boolean in column 0 makes JTable draw check boxes.
     */
    private DefaultTableModel sectionModel =
        new DefaultTableModel(sectionRows, null)
        {
            public boolean isCellEditable(int rowIndex, int mColIndex)
            {
                if (mColIndex > 0)
                {
                    return false;
                }
                return true;
            }

            public Class getColumnClass(int vColIndex)
            {
                // Reads row 0 of the data vector, so this works only while the model holds at
                // least one row.
                List v = (List)this.dataVector.elementAt(0);

                if (vColIndex < sectionColumnNames.length)
                {
                    if (v.get(vColIndex) != null)
                    {
                        return v.get(vColIndex).getClass();
                    }
                    else
                    {
                        // A null cell in row 0 is reported as a String column.
                        return "".getClass();
                    }
                }
                else
                {
                    throw new IllegalArgumentException("Cannot access column " + vColIndex);
                }
            }

            // ignores negative row or column indexes
            public void setValueAt(Object aValue, int row, int column)
            {
                if ((row < 0)|| (column < 0))
                {
                    return;
                }

                super.setValueAt(aValue, row, column);
            }
        };

    /**
     * Detail table model with the same rules as sectionModel. loadDetails keeps its row i matched
     * to detailItems entry i, and createNotes depends on that.
     */
    private DefaultTableModel detailModel =
        new DefaultTableModel(detailRows, null)
        {
            public boolean isCellEditable(int rowIndex, int mColIndex)
            {
                if (mColIndex > 0)
                {
                    return false;
                }
                return true;
            }

            public Class getColumnClass(int vColIndex)
            {
                // Like sectionModel, this needs a row 0 to exist when JTable asks for a column
                // class.
                List v = (List)this.dataVector.get(0);

                if (vColIndex < detailColumnNames.length)
                {
                    if (v.get(vColIndex) != null)
                    {
                        return v.get(vColIndex).getClass();
                    }
                    else
                    {
                        return "".getClass();
                    }
                }
                else
                {
                    throw new IllegalArgumentException("Cannot access column " + vColIndex);
                }
            }

            // ignores negative row or column indexes
            public void setValueAt(Object aValue, int row, int column)
            {
                if ((row < 0)|| (column < 0))
                {
                    return;
                }

                super.setValueAt(aValue, row, column);
            }
        };
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel tablePanel = new JPanel(true);
    private JPanel contentPanel = new JPanel(true);
    private JPanel centerPanel = new JPanel(true);
    private BorderLayout centerLayout = new BorderLayout();
    /**
     * Story that receives the created note in createNotes.
     */
    private Story story = null;
    private Border buttonBorder;
    private JScrollPane sectionScrollPane = new JScrollPane();
    private JTable sectionTable = new JTable(sectionModel);
    private JPanel buttonPanel = new JPanel(true);
    private JButton exitButton = new JButton();
    private JButton selectNoneButton = new JButton();
    private JButton selectAllButton = new JButton();

    /**
     * Full path of the selected add-on file. loadSections, loadDetails and createNotes each
     * recompute it from the combo box before use.
     */
    private String addOnPath;
    // Add-on file names without extension, in combo box order.
    private List addOnFileNames = new ArrayList();
    private JTable detailTable = new JTable(detailModel);

    private JScrollPane detailScrollPane = new JScrollPane();
    private BorderLayout contentLayout = new BorderLayout();
    private JButton helpButton = new JButton();
    private JComboBox addOnComboBox = new JComboBox();
    private JLabel addOnLabel = new JLabel();
    private JButton addToStoryButton = new JButton();
    /**
     * One DetailItem per detail table row, in the same order, holding the raw line with its tags
     * and the section it came from. loadDetails replaces the list on every rebuild.
     */
    private List detailItems;
    /**
     * Read and set by onAddOnChanged to decide whether a combo item event is stored in
     * selectedAddOnIndex.
     */
    private boolean initialized;
    private FlowLayout buttonLayout = new FlowLayout();

    public
        AddOnNotesDialog(Story story)
    {
        super("NOTE_FROM_ADDON", 600, 500);

        // Any exception during setup is only printed, so the dialog can still appear with its
        // tables or combo box partly filled.
        try
        {
            this.story = story;
            // buildUi must come first: loadAddOns fires combo events whose listeners call
            // loadSections, and that needs the table columns buildUi adds.
            buildUi();
            loadAddOns();
            addOnPath = getSelectedAddOnPath();
            detailItems = new ArrayList();
            // Called directly because the static lastAddOnIndex may already equal the restored
            // selection from an earlier dialog, in which case onAddOnSelected would not reload.
            // loadSections already ends with loadDetails, so the next call rebuilds the detail
            // table a second time.
            loadSections();

            loadDetails();
            // allow selection of codex in UI
            initialized = true;
            WriteItUtils.setDialogIcon(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the section table from the selected add-on: one unchecked row for each BACKGROUND_
     * section, then a detail rebuild. Because every section starts unchecked, the detail table
     * ends up empty.
     */
    private
        void loadSections()
    {
        addOnPath = getSelectedAddOnPath();

        StringList backgroundSectionsList = parseBackgroundSections(addOnPath);

        int sectionCount = sectionModel.getRowCount();

        // Always removes row 0, once for each row counted beforehand, which empties the model
        // without shifting indexes under the loop.
        for (int i = 0; i < sectionCount; i++)
        {
            sectionModel.removeRow(0);
        }

        sectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        sectionTable.setColumnSelectionAllowed(false);

        if (backgroundSectionsList == null)
        {
            backgroundSectionsList = new StringList();
        }

        // Example: a section named Background_Roman_Army is parsed to ROMAN_ARMY and shown as
        // ROMAN ARMY.
        for (int sectionIndex = 0; sectionIndex < backgroundSectionsList.size(); sectionIndex++)
        {
            String sectionName = backgroundSectionsList.getString(sectionIndex);
            String normalizedSectionName = WriteItUtils.replaceAllRegex(sectionName, "_", " ");
            Object[] rowData = new Object[2];
            rowData[0] = Boolean.FALSE;
            rowData[1] = normalizedSectionName;
            sectionModel.addRow(rowData);
        }

        addOnComboBox.updateUI();
        loadDetails();
    }

    /**
     * Rebuilds the detail table. For each section whose view box is ticked, it reads that
     * section's lines from the add-on and adds each line as a checked row. A tick on a detail
     * therefore resets to checked whenever a section is clicked.
     */
    private
        void loadDetails()
    {
        addOnPath = getSelectedAddOnPath();

        detailItems = new ArrayList();
        StringList backgroundSectionsList = parseBackgroundSections(addOnPath);

        int detailCount = detailModel.getRowCount();

        for (int rowIndex = 0; rowIndex < detailCount; rowIndex++)
        {
            detailModel.removeRow(0);
        }

        sectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        sectionTable.setColumnSelectionAllowed(false);

        if (backgroundSectionsList == null)
        {
            backgroundSectionsList = new StringList();
        }

        for (int sectionIndex = 0; sectionIndex < backgroundSectionsList.size(); sectionIndex++)
        {
            String displayedSectionName = backgroundSectionsList.getString(sectionIndex);
            // Converts spaces back to underscores so the name matches the form isSectionChecked
            // builds from the table text.
            String sectionName = WriteItUtils.replaceAllRegex(displayedSectionName, " ", "_");

            if (isSectionChecked(sectionName))
            {
                // Section key in the add-on file. For example, ROMAN_ARMY becomes
                // BACKGROUND_ROMAN_ARMY.
                String upperSectionName = "BACKGROUND_" + sectionName.toUpperCase().trim();
                StringList sectionDetails = new StringList(WriteItUtils.readSectionLines(addOnPath, upperSectionName));

                for (int detailIndex = 0; detailIndex < sectionDetails.size(); detailIndex++)
                {
                    String detailText = sectionDetails.getString(detailIndex);
                    Object[] rowData = new Object[2];
                    rowData[0] = Boolean.TRUE;
                    // The raw line with its tags is kept here, added at the same moment as its
                    // table row so that indexes stay aligned. Only the tag-free text is displayed.
                    detailItems.add(new DetailItem(detailText, displayedSectionName));
                    rowData[1] = stripReferenceTag(detailText).trim();
                    detailModel.addRow(rowData);
                }
            }
        }
    }

    /**
     * Builds the widget tree and wires every listener. The table panel uses absolute bounds. The
     * last steps nest tablePanel inside contentPanel inside centerPanel, and add the button bar to
     * the south of the content pane.
     */
    private
    void buildUi()
      throws Exception
    {
        buttonBorder = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
        getContentPane().setLayout(mainLayout);
        // Null layout: each child is placed by its setBounds rectangle.
        tablePanel.setLayout(null);
        contentPanel.setLayout(contentLayout);
        centerPanel.setLayout(centerLayout);
        sectionTable.setModel(sectionModel);
        // Both press and click on the section table rebuild the detail table from the current
        // section check boxes.
        sectionTable.addMouseListener(new java.awt.event.MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    AddOnNotesDialog.this.refreshDetails();
                }

                public void mousePressed(MouseEvent e)
                {
                    AddOnNotesDialog.this.onSectionClicked(e);
                }
            });
        detailTable.setModel(detailModel);
        // A click on a detail cell shows that cell's full text in a wrapped message.
        detailTable.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    openSelectedReference();
                }
            });
        tablePanel.setPreferredSize(new Dimension(453, 200));
        contentPanel.setMinimumSize(new Dimension(22, 300));
        contentPanel.setPreferredSize(new Dimension(453, 500));
        sectionScrollPane.getViewport().setBackground(Color.white);
        sectionScrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
        sectionScrollPane.setBounds(new Rectangle(9, 46, 622, 192));
        centerPanel.setMinimumSize(new Dimension(88, 150));
        centerPanel.setPreferredSize(new Dimension(248, 150));
        buttonPanel.setLayout(buttonLayout);
        exitButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    closeDialog();
                }
            });
        exitButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
        exitButton.setToolTipText("Exit ");
        exitButton.setPreferredSize(new Dimension(35, 29));
        exitButton.setMinimumSize(new Dimension(35, 29));
        exitButton.setMaximumSize(new Dimension(35, 29));
        exitButton.setBorder(buttonBorder);
        selectNoneButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    uncheckAllDetails();
                }
            });
        selectNoneButton.setText("Select No Details");
        selectNoneButton.setToolTipText("Select no details");
        selectNoneButton.setMargin(new Insets(2, 2, 2, 2));
        selectNoneButton.setPreferredSize(new Dimension(110, 29));
        selectNoneButton.setMinimumSize(new Dimension(110, 29));
        selectNoneButton.setMaximumSize(new Dimension(110, 29));
        selectNoneButton.setBorder(buttonBorder);

        selectAllButton.setBorder(buttonBorder);
        selectAllButton.setMaximumSize(new Dimension(110, 29));
        selectAllButton.setMinimumSize(new Dimension(100, 29));
        selectAllButton.setPreferredSize(new Dimension(110, 29));
        selectAllButton.setToolTipText("Select all details");
        selectAllButton.setMargin(new Insets(2, 2, 2, 2));
        selectAllButton.setText("Select All Details");
        selectAllButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    checkAllDetails();
                }
            });
        detailScrollPane.setBounds(new Rectangle(9, 241, 623, 176));
        detailScrollPane.addMouseListener(new java.awt.event.MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    return;
                }
            });
        this.setTitle("Create notes from add-on");

        helpButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    showAddOnInfo();
                }
            });
        helpButton.setIcon(IconLoader.loadIcon("Help24.gif"));
        helpButton.setToolTipText("Information about selected period add-on");
        helpButton.setPreferredSize(new Dimension(35, 29));
        helpButton.setMinimumSize(new Dimension(35, 29));
        helpButton.setMaximumSize(new Dimension(35, 29));
        helpButton.setBounds(new Rectangle(503, 8, 42, 30));
        // Action events reload sections only when the index differs from lastAddOnIndex. Adding
        // the first item in loadAddOns can already trigger this.
        addOnComboBox.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    AddOnNotesDialog.this.onAddOnSelected();
                }
            });
        addOnComboBox.setBounds(new Rectangle(173, 10, 322, 24));
        addOnComboBox.setMaximumRowCount(5);
        addOnComboBox.setToolTipText("Select type");
        addOnComboBox.setPreferredSize(new Dimension(140, 24));
        addOnComboBox.setMinimumSize(new Dimension(140, 24));
        addOnComboBox.setMaximumSize(new Dimension(140, 24));
        // Item events only record the selected index in the static selectedAddOnIndex, which
        // loadAddOns restores in the next dialog.
        addOnComboBox.addItemListener(new java.awt.event.ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    AddOnNotesDialog.this.onAddOnChanged();
                }
            });
        addOnLabel.setBounds(new Rectangle(6, 12, 164, 17));
        addOnLabel.setDisplayedMnemonic('0');
        addOnLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        addOnLabel.setText("Background Add-on");
        addToStoryButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    createNotes();
                }
            });
        addToStoryButton.setToolTipText("Add note to story");
        addToStoryButton.setIcon(null);
        addToStoryButton.setMargin(new Insets(2, 2, 2, 2));
        addToStoryButton.setText("Add to Story");
        addToStoryButton.setPreferredSize(new Dimension(85, 29));
        addToStoryButton.setMinimumSize(new Dimension(85, 29));
        addToStoryButton.setMaximumSize(new Dimension(85, 29));
        buttonLayout.setAlignment(FlowLayout.RIGHT);
        tablePanel.add(sectionScrollPane, null);
        tablePanel.add(detailScrollPane, null);
        tablePanel.add(addOnComboBox, null);
        tablePanel.add(addOnLabel, null);
        tablePanel.add(helpButton, null);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        detailScrollPane.getViewport().add(detailTable, null);
        detailScrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
        sectionScrollPane.getViewport().add(sectionTable, null);
        buttonPanel.add(selectAllButton, null);
        buttonPanel.add(selectNoneButton, null);

        buttonPanel.add(addToStoryButton, null);
        buttonPanel.add(exitButton, null);
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        // Adds the column headers after the models are attached to their tables, so each JTable
        // builds its column model from them.
        configureColumns();
        this.setModal(true);
        centerPanel.add(contentPanel, BorderLayout.CENTER);
        contentPanel.add(tablePanel, BorderLayout.CENTER);
    }

    private
        void configureColumns()
    {
        // Adds the columns to both models, then fixes their widths. The check box columns are
        // capped at 100 and 70 pixels, and the text columns prefer 500.
        int col;

        for (col = 0; col < sectionColumnNames.length; col++)
        {
            sectionModel.addColumn(sectionColumnNames[col]);
        }

        TableColumnModel tcm = sectionTable.getColumnModel();
        // Column 0 exists here because each addColumn above makes the table rebuild its column
        // model.
        TableColumn tc = tcm.getColumn(0);
        tc.setWidth(100);
        tc.setMaxWidth(100);
        tc.setPreferredWidth(100);
        tc = tcm.getColumn(1);
        tc.setWidth(500);
        tc.setPreferredWidth(500);

        for (col = 0; col < detailColumnNames.length; col++)
        {
            detailModel.addColumn(detailColumnNames[col]);
        }

        tcm = detailTable.getColumnModel();
        tc = tcm.getColumn(0);
        tc.setWidth(70);
        tc.setPreferredWidth(70);
        tc.setMaxWidth(70);
        tc = tcm.getColumn(1);
        tc.setWidth(500);
        tc.setPreferredWidth(500);
    }

    /**
     * Package-visible entry point that rebuilds the detail table from the current section ticks.
     */
    final
        void refreshDetails()
    {
        loadDetails();
    }

    private
        void onSectionClicked(MouseEvent e)
    {
        refreshDetails();
    }

    private
        void uncheckAllDetails()
    {
        // Changes only the detail check marks. createNotes reads them directly, and the next
        // loadDetails sets them back to checked.
        for (int rowIndex = 0; rowIndex < detailModel.getRowCount(); rowIndex++)
        {
            detailModel.setValueAt(Boolean.FALSE, rowIndex, 0);
        }
    }

    private
        void checkAllDetails()

    {
        for (int rowIndex = 0; rowIndex < detailModel.getRowCount(); rowIndex++)
        {
            detailModel.setValueAt(Boolean.TRUE, rowIndex, 0);
        }
    }

    private void closeDialog()
    {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Shows the selected detail's displayed text when the selected column is the Detail column.
     * Clicks on the Use column do nothing here.
     */
    private
        void openSelectedReference()
    {
        int colIndex;
        colIndex = detailTable.getSelectedColumn();

        String columnName;
        columnName = detailTable.getColumnName(colIndex);

        if (columnName.equals(detailColumnNames[1]))
        {
            int rowIndex;
            rowIndex = detailTable.getSelectedRow();
            String detail = ((String)detailTable.getValueAt(rowIndex, colIndex));
            WriteItUtils.showWrappedMessage(detail);
        }
    }

    // cuts the detail text off before its [REF] tag
    private static
        String stripReferenceTag(String detail)
    {
        // Example: "Legions marched [REF] 3" has the tag at index 16, so substring(0, 15) gives
        // "Legions marched". The tag, everything after it and the one character before it are
        // dropped. A tag at position 0 leaves the text unchanged.
        String newDetail = detail.trim();
        int refTagIndex = newDetail.indexOf("[REF]");

        if (refTagIndex > 0)
        {
            newDetail = newDetail.substring(0, refTagIndex - 1);
        }

        return newDetail;
    }

    /**
     * Reads the ADDON_DESCRIPTION and AUTHOR sections of the selected add-on and shows them in a
     * WebDialog.
     */
    private void showAddOnInfo()
    {
        String message = WriteItUtils.readSectionText(getSelectedAddOnPath(), "ADDON_DESCRIPTION");
        String author = WriteItUtils.readSectionText(getSelectedAddOnPath(), "AUTHOR");

        if (!author.trim().equals(""))
        {
            // HTML line breaks, because the message is shown in a WebDialog.
            message += "<br><br>Author : " + author;
        }

        new WebDialog(message);
    }

    /**
     * Builds one note from every checked detail row. It makes two passes over the rows, then adds
     * a reference list, and inserts the note after the story's selected note.
     */
    private
        void createNotes()
    {
        addOnPath = getSelectedAddOnPath();

        List referenceList = new ArrayList();
        StringBuffer allDetails = null;
        Note newCreatedNote = new Note();
        allDetails = new StringBuffer();
        StoryDate today = new StoryDate();
        today.setDate(java.util.Calendar.getInstance());
        // The title uses the combo box's display name, with spaces, plus today's date formatted by
        // StoryDate.
        newCreatedNote.setTitle("Created from '" + addOnComboBox.getSelectedItem() + "' add-on " + today.formatDate());

        // load up references
        for (int detailIndex = 0; detailIndex < detailModel.getRowCount(); detailIndex++)
        {
            // First pass: collects each distinct non-empty [REF] value in order of first
            // appearance. A value's position in referenceList plus 1 becomes its citation number.
            Boolean isDetailChecked = (Boolean)detailModel.getValueAt(detailIndex, 0);

            if (isDetailChecked)
            {
                // Row index doubles as the detailItems index. This relies on loadDetails having
                // added rows and items in step.
                DetailItem detailItem = (DetailItem)detailItems.get(detailIndex);
                String detailText = detailItem.getReference();
                String reference = extractReference(detailText).trim();

                if (reference.length() > 0)
                {
                    if (!referenceList.contains(reference))
                    {
                        referenceList.add(reference);
                    }
                }
            }
        }

        String oldDetailName = "";
        String outputText = "";

        // Second pass: writes the note text for each checked row in table order.
        for (int detailIndex = 0; detailIndex < detailModel.getRowCount(); detailIndex++)
        {
            Boolean isDetailChecked = (Boolean)detailModel.getValueAt(detailIndex, 0);

            if (isDetailChecked)
            {
                DetailItem detailItem = (DetailItem)detailItems.get(detailIndex);
                String detailText = detailItem.getReference();
                String reference = extractReference(detailText);
                String detailName = detailItem.getSectionName();

                // Rows of one section are contiguous, because loadDetails adds them section by
                // section. A heading is therefore written once each time the section name changes.
                if (!detailName.equals(oldDetailName))
                {
                    oldDetailName = detailName;
                    String normalizedDetailName = WriteItUtils.replaceAllRegex(detailName, "_", " ");
                    outputText += normalizedDetailName + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
                }

                if (reference.length() > 0)
                {
                    // Example: "Legions marched [REF] 3 [PAGE_START] 12 [PAGE_END] 15", with "3"
                    // first in referenceList, becomes "Legions marched. (Ref 1, pp12-15)". Without
                    // an end page it would end ", p12)".
                    String referenceNumber = findReferenceNumber(referenceList, detailText);
                    String startPage = extractPageStart(detailText);
                    String endPage = extractPageEnd(detailText);
                    String finalText = stripReferenceTag(detailText).trim();
                    if (!finalText.endsWith("."))
                    {
                        finalText += ".";
                    }
                    finalText += " (Ref " + referenceNumber;

                    if (WriteItUtils.isNotBlank(startPage))
                    {
                        if (WriteItUtils.isNotBlank(endPage))
                        {
                            finalText += ", pp" + startPage + "-" + endPage;
                        }
                        else
                        {
                            finalText += ", p" + startPage;
                        }
                    }
                    finalText += ")";
                    outputText += finalText + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
                }
                else
                {
                    detailText = detailText.trim();
                    if (!detailText.endsWith("."))
                    {
                        detailText += ".";
                    }
                    outputText += detailText + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
                }
            }
        }
        allDetails.append(outputText);

        // Reference list. The number printed for each entry is its position in referenceList plus
        // 1, which matches findReferenceNumber.
        if (referenceList.size() > 0)
        {
            outputText = "";
            int referenceCount = referenceList.size();
            List displayedReferenceList = WriteItUtils.readSectionLines(addOnPath, "REFERENCE");
            outputText += "References:" + WriteItUtils.lineSeparator;

            for (int referenceIndex = 0; referenceIndex < referenceCount; referenceIndex++)
            {
                String referenceText = (String)referenceList.get(referenceIndex);
                int referenceNumber = WriteItUtils.parseLeadingInt(referenceText);

                // A [REF] value n selects line n-1 of the REFERENCE section, so values count from
                // 1. Values not greater than 0 or not less than the line count are skipped with no
                // output. Example: refs "3" then "1" print [1] from line index 2 and [2] from line
                // index 0.
                if ((referenceNumber > 0)&&
                    (referenceNumber < displayedReferenceList.size()))
                {
                    referenceNumber -= 1;
                    String finalText = "[" + (referenceIndex + 1) + "] " + formatCitation((String)displayedReferenceList.get(referenceNumber));
                    outputText += finalText + WriteItUtils.lineSeparator;
                }
            }
            allDetails.append(outputText);

        }
        String finalText = allDetails.toString();
        newCreatedNote.setBody(finalText);
        // Inserts and selects the note, then hands the story to the note panel, if one exists, so
        // it redraws.
        story.insertAfterSelectedNote(newCreatedNote);
        story.setSelectedNote(newCreatedNote);
        NotePanel notePanel = story.getNotePanel();

        if (notePanel != null)
        {
            notePanel.setStory(story);
        }
    }

    /**
     * The first event handled while initialized is still false is not recorded. The flag is set
     * either way, so every later item event stores the combo index in the static
     * selectedAddOnIndex.
     */
    private
        void onAddOnChanged()
    {
        if (initialized)
        {
            selectedAddOnIndex = addOnComboBox.getSelectedIndex();
        }
        initialized = true;
    }

    /**
     * Returns the text after a tag up to the next "[", trimmed, or "" when the tag is absent. The
     * tag is upper-cased before the search, but the target is not. Example: "[REF] 3 [PAGE_START]
     * 12" with "[REF]" yields "3". The first "]" after the tag's start is the tag's own closing
     * bracket.
     */
    private static
        String extractTagValue(String targetString, String tag)
    {
        String returnValue = "";
        int tagStartIndex = targetString.indexOf(tag.trim().toUpperCase());

        if (tagStartIndex >= 0)
        {
            int tagEndIndex = targetString.indexOf("]", tagStartIndex);

            if (tagEndIndex >= 0)
            {
                returnValue = targetString.substring(tagEndIndex + 1);
                int nextTagStartIndex = returnValue.indexOf("[");

                if (nextTagStartIndex >= 0)
                {
                    returnValue = returnValue.substring(0, nextTagStartIndex);
                }
            }
        }
        return returnValue.trim();
    }

    /**
     * Builds a one-line citation from the tagged fields, in this order: author, title, publisher,
     * date, ISBN, URL. Empty fields are skipped. Example: author "Smith J" and title "Rome" give
     * "Smith J. Rome."
     */
    private
        String formatCitation(String citation)
    {
        String formattedText = "";
        String author = extractTagValue(citation, "[AUTHOR]");
        String title = extractTagValue(citation, "[TITLE]");
        String publication = extractTagValue(citation, "[PUBLISHER]");
        String publicationDate = extractTagValue(citation, "[PUBLICATION_DATE]");
        String isbn = extractTagValue(citation, "[ISBN]");
        String url = extractTagValue(citation, "[URL]");

        if (author.length() > 0)
        {
            formattedText += author;

            if (!formattedText.endsWith("."))
            {
                formattedText += ". ";
            }
            else
            {
                formattedText += " ";
            }
        }

        if (title.length() > 0)
        {
            formattedText += title;

            if (!formattedText.endsWith("."))
            {
                formattedText += ". ";
            }
            else
            {
                formattedText += " ";
            }
        }

        // A publisher followed by a date gets ", " here, and the date block below adds another ",
        // ". The replaceAllRegex call at the end handles the ", ," this produces.
        if (publication.length() > 0)
        {
            formattedText += publication;

            if ((publicationDate.length() > 0)&&
                (!publication.endsWith(",")))
            {
                formattedText += ", ";
            }
        }

        if (publicationDate.length() > 0)
        {
            if (formattedText.length() > 0)
            {
                formattedText += ", ";
            }
            formattedText += publicationDate;
        }

        if (isbn.length() > 0)
        {
            if (formattedText.length() > 0)
            {
                formattedText += ", ";
            }
            formattedText += "ISBN " + isbn;
        }

        if (url.length() > 0)
        {
            if (formattedText.length() > 0)
            {
                formattedText += ", ";
            }
            formattedText += url;
        }

        formattedText = WriteItUtils.replaceAllRegex(formattedText, ", ,", ", ");
        return formattedText.trim();
    }

    /**
     * Returns the 1-based position of the detail's [REF] value in referenceList as a string, or
     * "0" when it is not there.
     */
    private
        String findReferenceNumber(List referenceList, String detailText)
    {
        String referenceNumber = "";
        referenceNumber = extractReference(detailText);
        referenceNumber = "" + indexInList(referenceList, referenceNumber);
        return referenceNumber;
    }

    /**
     * Linear search by equals. Returns position plus 1, or 0 when absent, so 0 never names a real
     * entry.
     */
    private static
        int indexInList(List list, String name)
    {
        int returnValue = 0;
        int listSize = list.size();

        for (int listIndex = 0; listIndex < listSize; listIndex++)
        {
            String listItem = ((String)list.get(listIndex));

            if (listItem.equals(name))
            {
                return listIndex + 1;
            }
        }
        return returnValue;
    }

    /**
     * Value after [REF], trimmed. An empty string means the detail carries no reference.
     */
    private
        String extractReference(String detailText)
    {
        String returnValue = "";
        returnValue = extractTagValue(detailText, "[REF]");
        return returnValue.trim();
    }

    /**
     * Value after [PAGE_START], or "" when absent, which makes createNotes leave out the page
     * part.
     */
    private
        String extractPageStart(String detailText)
    {
        String returnValue = "";
        returnValue = extractTagValue(detailText, "[PAGE_START]");
        return returnValue;
    }

    private
        String extractPageEnd(String detailText)
    {
        String returnValue = "";
        returnValue = extractTagValue(detailText, "[PAGE_END]");
        return returnValue;
    }

    // reload the sections when a different add-on is selected
    private
        void onAddOnSelected()

    {
        // Compares with the static index, so an add-on already loaded in an earlier dialog is not
        // reloaded here. The constructor's own loadSections call covers that case.
        if (lastAddOnIndex != addOnComboBox.getSelectedIndex())
        {
            loadSections();
            lastAddOnIndex = addOnComboBox.getSelectedIndex();
        }
    }

    /**
     * Collects the add-on's section names that start with BACKGROUND_, in any case, upper-cased
     * and trimmed, with the prefix removed. Example: "Background_Roman_Army" gives "ROMAN_ARMY".
     * Returns an empty list when there are none.
     */
    private static
        StringList parseBackgroundSections(String addOnPath)
    {
        StringList backgroundSectionsList = new StringList();
        String backgroundTag = "BACKGROUND_";
        StringList codexNamesList = new StringList(WriteItUtils.readSectionNamesFrom(addOnPath));
        String codexName;
        String codexNameUpper;

        for (int codexIndex = 0; codexIndex < codexNamesList.size(); codexIndex++)
        {
            codexName = codexNamesList.getString(codexIndex);
            codexNameUpper = codexName.toUpperCase().trim();

            if (codexNameUpper.startsWith(backgroundTag))
            {
                backgroundSectionsList.add(codexNameUpper.substring(backgroundTag.length()));
            }
        }
        return backgroundSectionsList;
    }

    /**
     * Returns the check box state of the first section row whose text, with spaces turned to
     * underscores, equals the given name. Returns false when no row matches.
     */
    private
        boolean isSectionChecked(String sectionName)
    {
        String testSectionName = "";
        String compareSectionName = sectionName;

        for (int i = 0; i < sectionModel.getRowCount(); i++)
        {
            testSectionName = ((String)sectionModel.getValueAt(i, 1));
            testSectionName = WriteItUtils.replaceAllRegex(testSectionName, " ", "_");

            if (testSectionName.equals(compareSectionName))
            {
                Boolean returnValue;
                returnValue = ((Boolean)((Boolean)sectionModel.getValueAt(i, 0)));
                return returnValue.booleanValue();
            }
        }
        return false;
    }

    // fill the combo box with the add-on files found in the working directory
    private
        void loadAddOns()
    {
        // Fills the combo box from the working directory. The raw base names go into
        // addOnFileNames, and display names with underscores shown as spaces go into the combo,
        // both at the same index. The static selection is restored when it is still in range.
        String directoryPath = System.getProperty("user.dir");
        File storyDir = new File(directoryPath);
        String addOnName = "";
        // Files whose names end with getBackgroundExtension(), in any case. File.list gives no guaranteed
        // order, and selectedAddOnIndex is a position in this list.
        String[] fileNames = storyDir.list(new ExtensionFilter(
          WriteItUtils.getBackgroundExtension()));
        int i = 0;

        // Removes item 0 once per existing item, emptying the combo box before refilling it.
        for (i = addOnComboBox.getItemCount(); i > 0; i--)
        {
            addOnComboBox.removeItemAt(0);
        }
        addOnFileNames.clear();

        for (i = 0; i < fileNames.length; i++)
        {
            addOnName = fileNames[i];
            // Removes only the last extension. A name whose only dot is its first character keeps
            // its full name.
            int extensionPosition = addOnName.lastIndexOf(".");

            if (extensionPosition > 0)
            {
                addOnName = addOnName.substring(0, extensionPosition);
            }
            addOnFileNames.add(addOnName);
            addOnName = WriteItUtils.replaceAllRegex(addOnName, "_", " ");
            addOnComboBox.addItem(addOnName);
        }

        // A stored index beyond the new item count is ignored, and the combo keeps the selection
        // that addItem gave it.
        if (selectedAddOnIndex < addOnComboBox.getItemCount())
        {
            addOnComboBox.setSelectedIndex(selectedAddOnIndex);
        }
    }

    /**
     * Returns the selected add-on's file path as user.dir, separator, file name, ".",
     * getBackgroundExtension(). Falls back to the first item when nothing is selected.
     */
    private
        String getSelectedAddOnPath()
    {
        // The combo text uses spaces, so when the index fits addOnFileNames, the stored base name
        // at that index replaces it. This keeps the underscores of the real file name.
        int selectedIndex = addOnComboBox.getSelectedIndex();
        String selectedAddOnName = ((String)addOnComboBox.getSelectedItem());

        if (selectedAddOnName == null)
        {
            selectedAddOnName = ((String)addOnComboBox.getItemAt(0));
            selectedIndex = 0;
        }

        if ((selectedIndex >= 0)&& (selectedIndex < addOnFileNames.size()))
        {
            selectedAddOnName = (String)addOnFileNames.get(selectedIndex);
        }
        return (System.getProperty("user.dir") + System.getProperty("file.separator") + selectedAddOnName + "."+ WriteItUtils.getBackgroundExtension());
    }

    /**
     * Pairs a raw detail line, including its tags, with the section it came from. getReference
     * returns the whole line, not just the [REF] value.
     */
    private final static
    class DetailItem
    {
        private String reference;
        private String sectionName;

        DetailItem(String newReference, String newSectionName)
        {
            reference = newReference;
            sectionName = newSectionName;
        }

        final
        String getReference()
        {
            return reference;
        }

        final
        String getSectionName()
        {
            return sectionName;
        }
    }
}

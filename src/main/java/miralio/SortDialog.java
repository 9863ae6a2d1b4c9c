/*
 * Shows a modal dialog where the user reorders a list of ListItem objects, either by sorting
 * through the sorter object or by moving the selected entry to the start, the end, or one step up
 * or down. Each change is made to the items list first, and then refreshList rebuilds the
 * displayed JList from the items' keys, so after every change display row i names items.get(i).
 * Because the dialog is modal and buildUi ends by showing it, the constructor returns only after
 * the dialog closes. Closing, whether by the finish button or the window frame, asks the story
 * window to refresh its outliner.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public final class SortDialog
    extends PersistentDialog
{

    //============================================================
    // PRIVATE MEMBER VARIABLES
    //============================================================

    private JPanel contentPanel = new JPanel(true);
    private JButton finishButton = new JButton();
    private BorderLayout borderLayout = new BorderLayout();
    /**
     * Used only to build the window title from its display name.
     */
    private Story project;
    private JPanel toolbarPanel = new JPanel(true);
    private JButton ascendingButton = null;
    private JButton descendingButton = null;
    private JButton moveToStartButton = null;
    private JButton moveToEndButton = null;
    private JButton moveUpButton = null;
    private JButton moveDownButton = null;
    /**
     * Appended after the project's display name in the window title.
     */
    private String sortTitle;
    /**
     * Performs both sorts; when it is an Event, the chronological option is shown and preselected.
     */
    private ListItem sorter;
    /**
     * The list being reordered, edited in place by the move methods. It starts as the caller's own
     * list object, so the caller's list holds those moves; after a sort it refers to whatever list
     * the sorter returned.
     */
    private List items;
    private JScrollPane listScroll = new JScrollPane();
    /**
     * Replaced by a new JList on every refreshList call, so a reference to an earlier instance no
     * longer shows the dialog's current list.
     */
    private JList itemList = new JList();
    /**
     * Its state is passed to both sorts as the chronological flag.
     */
    private JCheckBox chronologicalBox = new JCheckBox();
    private JPanel optionsPanel = new JPanel(true);
    private FlowLayout flowLayout = new FlowLayout();
    private GridBagLayout gridBagLayout = new GridBagLayout();

    //============================================================
    // PUBLIC METHODS
    //============================================================

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public SortDialog(Story project, List items, String sortTitle,
                      ListItem sorter) {
        // Loads stored bounds under the SORT_DIALOG prefix, falling back to 485 by 362 centred on
        // screen, and makes the dialog modal.
        super("SORT_DIALOG", 485, 362);

        // Any exception from refreshList or buildUi, such as a ClassCastException from an item
        // that is not a ListItem, is only printed, which can leave the dialog unshown or half
        // built.
        try {
            this.project = project;

            //set dialog icon
            WriteItUtils.setDialogIcon(this);

            //Store title of actual sorting procedure
            this.sortTitle = sortTitle;

            //Store object capable of doing the sorting
            this.sorter = sorter;

            //Store the list of desired Events/Characters/...
            this.items = items;

            //Populate list of items
            refreshList();

            //Enable chronological sorting for events only
            chronologicalBox.setVisible(sorter instanceof Event);
            // Preselecting for events means the first sort of an event list is chronological
            // unless the user clears the box.
            chronologicalBox.setSelected(sorter instanceof Event);

            //build the SWING ui of the dialog
            buildUi();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //============================================================
    // PRIVATE METHODS
    //============================================================
    //------------------------------------------------------------
    // refreshList
    //------------------------------------------------------------

    private void refreshList()
    {
        // Rebuilds the display from items each time: keys are copied in list order, so display row
        // i matches items.get(i).
        List listContent = new ArrayList();

        for (int i = 0; i < items.size(); i++) {
            listContent.add(((ListItem) items.get(i)).getKey());
        }
        // A fresh JList starts with no selection, which is why the move methods reselect the moved
        // row after calling this.
        itemList = new JList(listContent.toArray());

        // The font is looked up again on every rebuild.
        itemList.setFont(DisplayFont.getDisplayFont());

        //Allow selection of only a single item at a time
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Adding to a viewport replaces its current view, so the new list takes the old one's
        // place rather than sitting beside it.
        listScroll.getViewport().add(itemList, null);

        listScroll
            .setVerticalScrollBarPolicy(WriteItUtils.
                                        getVerticalScrollBarPolicy());
    }

    //------------------------------------------------------------
    // buildUi - build GUI of the Sort Dialog
    //------------------------------------------------------------
    private void buildUi() throws Exception {

        // /--------------------------Main panel-------------------------/
        contentPanel.setLayout(borderLayout);

        // /-----------------------Finish button---------------------/
        finishButton.setMaximumSize(new Dimension(35, 29));
        finishButton.setMinimumSize(new Dimension(35, 29));
        finishButton.setPreferredSize(new Dimension(35, 29));
        finishButton.setToolTipText("Finish");
        finishButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
        finishButton.setMargin(new Insets(0, 0, 0, 0));
        // Finish closes through closeDialog, which refreshes the outliner before hiding and
        // disposing.
        finishButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent arg0) {
                closeDialog();
            }
        });

        // /-----------------------Toolbar panel---------------------/
        toolbarPanel.setLayout(gridBagLayout);


        // Each toolbar button gets its icon, tooltip and mnemonic from createButton; A, Z, Home,
        // End, U and D are the mnemonic keys.
        ascendingButton = createButton("SortAscending24.gif", "Sort in ascending order", KeyEvent.VK_A);
        ascendingButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent arg0) {
                sortAscending();
            }
        });


        descendingButton = createButton("SortDescending24.gif", "Sort in descending order", KeyEvent.VK_Z);
        descendingButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent arg0) {
                sortDescending();
            }
        });


        moveToStartButton = createButton("FastUp24.gif", "Move To Start", KeyEvent.VK_HOME);
        moveToStartButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent arg0) {
                moveToStart();
            }
        });


        moveToEndButton = createButton("FastDown24.gif", "Move To End", KeyEvent.VK_END);
        moveToEndButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent arg0) {
                moveToEnd();
            }
        });
        moveUpButton = createButton("StepUp24.gif", "Move Up", KeyEvent.VK_U);
        moveUpButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent arg0) {
                moveUp();
            }
        });

        moveDownButton = createButton("StepDown24.gif", "Move Down", KeyEvent.VK_D);
        moveDownButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent arg0) {
                moveDown();
            }
        });

        toolbarPanel.setAlignmentY( (float)5.0);
        toolbarPanel.setMinimumSize(new Dimension(32, 180));
        toolbarPanel.setPreferredSize(new Dimension(45, 160));
        addKeyListener(new KeyAdapter()
        {
            public final void keyPressed(KeyEvent arg0) {
            }
        });

        chronologicalBox.setToolTipText("Sort in date order");
        chronologicalBox.setHorizontalAlignment(SwingConstants.RIGHT);
        chronologicalBox.setText("Sort chronologically ");
        optionsPanel.setLayout(flowLayout);
        flowLayout.setAlignment(FlowLayout.RIGHT);
        // Covers closes that bypass closeDialog, such as the window's close control, where
        // PersistentDialog's processWindowEvent disposes the dialog; dispose fires windowClosed,
        // so the outliner is refreshed then too.
        addWindowListener(new WindowAdapter()
        {
            public final void windowClosed(WindowEvent e) {
                StoryWindow.getInstance().refreshOutliner();
            }
        });

        // /---------------------- Widget Layout----------------------/
        getContentPane().add(contentPanel, BorderLayout.CENTER);

        contentPanel.add(optionsPanel, BorderLayout.SOUTH);
        optionsPanel.add(chronologicalBox, null);
        optionsPanel.add(finishButton, null);
        contentPanel.add(toolbarPanel, BorderLayout.EAST);
        // The toolbar is one column, rows 0 to 5 top to bottom: to start, up, ascending,
        // descending, down, to end. Only this first row has a top inset, so the column begins 5
        // pixels below the panel's top.
        toolbarPanel.add(moveToStartButton,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(5, 2, 5, 2), 0, 0));
        toolbarPanel.add(moveUpButton,
                         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 2, 5, 2), 0, 0));
        toolbarPanel.add(ascendingButton,
                         new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 2, 5, 2), 0, 0));
        toolbarPanel.add(descendingButton,
                         new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 2, 5, 2), 0, 0));
        toolbarPanel.add(moveDownButton,
                         new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 2, 5, 2), 0, 0));
        toolbarPanel.add(moveToEndButton,
                         new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                                , GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 2, 5, 2), 0, 0));
        // The list fills the centre, taking the space left by the options row at the south and the
        // toolbar at the east.
        contentPanel.add(listScroll, BorderLayout.CENTER);

        // /-----------------------Title and display---------------------/
        this.setTitle(project.getDisplayName() + " " + sortTitle);
        // The dialog is modal, so this call blocks until it is closed; all layout and listeners
        // must be in place before it.
        this.setVisible(true);
    }

    //------------------------------------------------------------
    // createButton
    //------------------------------------------------------------

    private static JButton createButton(String iconName, String tip,
                                        int mnemonic)
    {
        // Every toolbar button shares the finish button's 35 by 29 size and gets a black line
        // border.
        JButton button = new JButton(IconLoader.loadIcon(iconName));
        button.setMnemonic(mnemonic);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(tip);
        button.setFocusPainted(true);
        button.setBorder(BorderFactory.createLineBorder(Color.black));
        button.setMaximumSize(new Dimension(35, 29));
        button.setMinimumSize(new Dimension(35, 29));
        button.setOpaque(true);
        button.setPreferredSize(new Dimension(35, 29));
        return button;
    }


    //------------------------------------------------------------
    // closeDialog
    //------------------------------------------------------------

    private void closeDialog()
    {
        // Refreshes before disposing; dispose then stores the current bounds through
        // PersistentDialog.
        StoryWindow.getInstance().refreshOutliner();

        setVisible(false);
        dispose();
    }

    //------------------------------------------------------------
    // sortAscending
    //------------------------------------------------------------
    private void sortAscending()
    {
        //Sort in ascending order
        items = sorter.sortAscending(items, chronologicalBox.isSelected());

        // The sorter's return value replaces items and the list is rebuilt from it; the earlier
        // selection is not restored.
        refreshList();
    }

    //------------------------------------------------------------
    // sortDescending
    //------------------------------------------------------------

    private void sortDescending()
    {
        //Sort in descending order
        items = sorter.sortDescending(items, chronologicalBox.isSelected());

        // Same path as sortAscending; the chronological flag is passed through unchanged.
        refreshList();
    }


    //------------------------------------------------------------
    // moveToStart
    //------------------------------------------------------------

    private void moveToStart()
    {
        // Get selected item
        int selectedIndex = itemList.getSelectedIndex();

        // Index -1 means nothing is selected, and that case only beeps. Every failed move beeps
        // through moveToStartButton's toolkit, whichever button was pressed.
        if (selectedIndex >= 0) {
            // The item is read before removal; the index is valid for items because display rows
            // mirror items one to one.
            ListItem selectedEvent = (ListItem) items.get(selectedIndex);

            // Remove it from the list of items
            items.remove(selectedIndex);

            // Place this item at the top of the list of items
            items.add(0, selectedEvent);

            refreshList();
            // Reselects the moved item, now at row 0, since the rebuilt list has no selection.
            itemList.setSelectedIndex(0);
        }
        else {
            //Report error
            moveToStartButton.getToolkit().beep();
        }

    }

    //------------------------------------------------------------
    // moveToEnd
    //------------------------------------------------------------

    private void moveToEnd()
    {
        // Get selected item
        int selectedIndex = itemList.getSelectedIndex();

        if (selectedIndex >= 0) {
            ListItem selectedEvent = (ListItem) items.get(selectedIndex);

            // Remove it from the list of items
            items.remove(selectedIndex);

            // Place this item at the end of the list of items
            items.add(selectedEvent);

            refreshList();
            // After removal and append the item is last, at items.size() - 1; for example, moving
            // row 1 of 4 leaves the list at 4 items with the item at row 3.
            itemList.setSelectedIndex(items.size() - 1);
        }
        else {
            //Report error
            moveToStartButton.getToolkit().beep();
        }
    }

    //------------------------------------------------------------
    // moveUp
    //------------------------------------------------------------

    final void moveUp()
    {
        // Get selected item
        int selectedIndex = itemList.getSelectedIndex();

        // Row 0 cannot move up, so it beeps like no selection. Example with 5 items: row 3 is
        // removed and reinserted at 2, swapping places with the item that was at 2.
        if (selectedIndex >= 1) {
            ListItem selectedEvent = (ListItem) items.get(selectedIndex);

            // Remove it from the list of items
            items.remove(selectedIndex);

            // Place this item one position higher in the list
            items.add(selectedIndex - 1, selectedEvent);

            refreshList();
            itemList.setSelectedIndex(selectedIndex - 1);
            // Scrolls so the moved row stays in view in a long list.
            itemList.ensureIndexIsVisible(selectedIndex - 1);
        }
        else {
            //Report error
            moveToStartButton.getToolkit().beep();
        }

        itemList.repaint();
    }

    //------------------------------------------------------------
    // moveDown
    //------------------------------------------------------------

    private void moveDown()
    {
        // Get selected item
        int selectedIndex = itemList.getSelectedIndex();

        // The last row, index size - 1, cannot move down, and -1 means no selection; both beep.
        // Example with 5 items: row 1 is removed and reinserted at 2, swapping places with the
        // item that was at 2.
        if ( (selectedIndex >= 0) && (selectedIndex < items.size() - 1)) {
            ListItem selectedEvent = (ListItem) items.get(selectedIndex);

            // Remove it from the list of items
            items.remove(selectedIndex);

            // Place this item one position lower in the list
            items.add(selectedIndex + 1, selectedEvent);

            refreshList();
            // Reselects the item at its new row, since refreshList cleared the selection.
            itemList.setSelectedIndex(selectedIndex + 1);
            itemList.ensureIndexIsVisible(selectedIndex + 1);
        }
        else {
            //Report error
            moveToStartButton.getToolkit().beep();
        }
        itemList.repaint();
    }
}

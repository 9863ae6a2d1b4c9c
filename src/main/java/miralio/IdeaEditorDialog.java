/*
 * Edits three lists of template strings (ideas, prompts and actions) that are read from separate
 * sections of the shared data file and sorted when the dialog opens. The radio buttons choose
 * which list currentList returns. Every add, edit, delete or type switch ends in refreshList,
 * which rebuilds the visible list from that list and clears the selection. Selection events keep
 * selectedIndex in step with the shown list, and the add, edit and delete actions work on that
 * index. Nothing reaches disk until save, which streams the data file into a temporary copy with
 * the three sections replaced and then copies that copy back over the original.
 */
package miralio;

import icons.IconLoader;
import messages.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Edit the Idea Templates
 */
public final class IdeaEditorDialog extends PersistentDialog implements ListSelectionListener {
	//=============================================================================
	// Private Variables
	//=============================================================================
	private Story owner;
	private JPanel topPanel = new JPanel(true);
	private JPanel centerPanel = new JPanel(true);
	private JButton deleteButton = new JButton();
	private JButton addButton = new JButton();
	private WordTextField countField = new WordTextField();
	private WordTextField indexField = new WordTextField();
	private JLabel ofLabel = new JLabel();
	private JButton listButton = new JButton();
	private BorderLayout centerLayout = new BorderLayout();
	private JPanel bottomPanel = new JPanel(true);
	private JScrollPane listScroll = new JScrollPane();
	private JList itemList = new JList();
	/**
	 * The three template lists are replaced in the constructor by the sections read from the data
	 * file; currentList picks one of them for display, while saveAll writes all three whichever is
	 * shown.
	 */
	private List ideas = new ArrayList();
	private List prompts = new ArrayList();
	private List actions = new ArrayList();
	/**
	 * Sorted section names from the data file, passed to each TemplateDialog opened for adding or
	 * editing.
	 */
	private List templateNames = new ArrayList();
	/**
	 * Row chosen in the shown list, or -1 for none; refreshList resets it to -1 and valueChanged
	 * sets it from the JList.
	 */
	private int selectedIndex = -1;
	private JButton editButton = new JButton();
	private JRadioButton ideasRadio = new JRadioButton();
	private JRadioButton promptsRadio = new JRadioButton();
	private JRadioButton actionsRadio = new JRadioButton();
	private ButtonGroup typeGroup = new ButtonGroup();
	private JButton saveButton = new JButton();
	private JButton discardButton = new JButton();
	private FlowLayout bottomLayout = new FlowLayout();
	private FlowLayout topLayout = new FlowLayout();
	//=============================================================================
	// Public Methods
	//=============================================================================
	/**
	 * Standard Constructor
	 * @param owner story that opened this editor
	 */
	public IdeaEditorDialog(final Story owner) {
		super("EDIT_IDEAS", 600, 400);
		this.owner = owner;
		WriteItUtils.setDialogIcon(this);
		ideas = WriteItUtils.readDataSection("WN_IDEA");
		// Each list is sorted only here, so entries added later stay where they were inserted and
		// are saved in that on-screen order.
		Collections.sort(ideas);
		prompts = WriteItUtils.readDataSection("WN_PROMPT");
		Collections.sort(prompts);
		actions = WriteItUtils.readDataSection("WN_ACTION");
		Collections.sort(actions);
		templateNames = WriteItUtils.readSectionNames();
		Collections.sort(templateNames);
		buildUi();
		// buildUi has to run first: before it selects the ideas button no radio is selected, so
		// currentList would return null and refreshList would fail on it.
		refreshList();
	}
	//=============================================================================
	// Private Methods
	//=============================================================================
	private void refreshList() {
		// Clearing the index keeps it from pointing into a list that has just changed or been
		// swapped for another type; the new JList also starts with no selection.
		selectedIndex = -1;
		// The JList is built from an array copy of the current list, so later changes to the list
		// only show after another refresh.
		itemList = new JList(currentList().toArray());
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.addFocusListener(new EmptyFocusAdapter(this));
		itemList.addMouseListener(new MouseClickDelegate(this));
		// The count shows the size of the shown list; the index field is blanked because nothing
		// is selected yet.
		countField.setText("" + currentList().size());
		indexField.setText("");
		// The old scroll pane is removed before the new one is added at CENTER, so the content
		// pane holds one list view at a time.
		getContentPane().remove(listScroll);
		listScroll = new JScrollPane(itemList);
		itemList.removeListSelectionListener(this);
		itemList.addListSelectionListener(this);
		getContentPane().add(listScroll, BorderLayout.CENTER);
		listScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
		centerPanel.updateUI();
		toFront();
	}
	private void buildUi() {
		getContentPane().setBackground(new Color(204, 204, 204));
		setTitle("Idea Template Editor");
		addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyPressed(final KeyEvent e)
			{
			}
		});
		deleteButton.setBorder(BorderFactory.createEtchedBorder());
		deleteButton.setMaximumSize(new java.awt.Dimension(35, 29));
		deleteButton.setMinimumSize(new java.awt.Dimension(35, 29));
		deleteButton.setPreferredSize(new java.awt.Dimension(35, 29));
		deleteButton.setToolTipText("Delete current idea");
		deleteButton.setIcon(IconLoader.load("Delete24.gif"));
		deleteButton.setMnemonic('0');
		deleteButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{deleteSelected();}
		});
		addButton.setBorder(BorderFactory.createEtchedBorder());
		addButton.setMaximumSize(new java.awt.Dimension(35, 29));
		addButton.setMinimumSize(new java.awt.Dimension(35, 29));
		addButton.setPreferredSize(new java.awt.Dimension(35, 29));
		addButton.setToolTipText("Add a new blank idea");
		addButton.setIcon(IconLoader.load("Plus24.gif"));
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{addIdea();}
		});
		countField.setMinimumSize(new Dimension(50, 29));
		countField.setMaximumSize(new Dimension(50, 29));
		countField.setPreferredSize(new Dimension(50, 29));
		countField.setToolTipText("Number of Ideas");
		countField.setHorizontalAlignment(SwingConstants.CENTER);
		countField.setEditable(false);
		indexField.setMinimumSize(new Dimension(50, 29));
		indexField.setMaximumSize(new Dimension(50, 29));
		indexField.setName("");
		indexField.setPreferredSize(new Dimension(50, 29));
		indexField.setToolTipText("Idea Number");
		indexField.setHorizontalAlignment(SwingConstants.CENTER);
		indexField.setEditable(false);
		ofLabel.setText(" of ");
		ofLabel.setDisplayedMnemonic('0');
		ofLabel.setToolTipText("");
		listButton.setIcon(IconLoader.load("ListIdeas24.gif"));
		listButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{showTemplateHelp();}
		});
		listButton.setMaximumSize(new java.awt.Dimension(35, 29));
		listButton.setMinimumSize(new java.awt.Dimension(35, 29));
		listButton.setPreferredSize(new java.awt.Dimension(35, 29));
		listButton.setToolTipText("Show Ideas");
		topPanel.setLayout(topLayout);
		centerPanel.setLayout(centerLayout);
		bottomPanel.setLayout(bottomLayout);
		editButton.setBorder(BorderFactory.createEtchedBorder());
		editButton.setMaximumSize(new java.awt.Dimension(35, 29));
		editButton.setMinimumSize(new java.awt.Dimension(35, 29));
		editButton.setPreferredSize(new java.awt.Dimension(35, 29));
		editButton.setToolTipText("Edit selected idea");
		editButton.setIcon(IconLoader.load("EditIdea.gif"));
		editButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{editSelected();}
		});
		ideasRadio.setToolTipText("Edit idea templates");
		ideasRadio.setSelected(true);
		ideasRadio.setText("Ideas");
		ideasRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{onIdeasSelected();}
		});
		promptsRadio.setToolTipText("Edit prompt templates");
		promptsRadio.setText("Prompts");
		promptsRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{onPromptsSelected();}
		});
		actionsRadio.setToolTipText("Edit action templates");
		actionsRadio.setText("Actions");
		actionsRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(final ActionEvent e)
			{onActionsSelected();}
		});
		saveButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{onSave();}
		});
		saveButton.setIcon(IconLoader.load("OK24.gif"));
		saveButton.setToolTipText("Finish and save changes");
		saveButton.setPreferredSize(new java.awt.Dimension(35, 29));
		saveButton.setMinimumSize(new java.awt.Dimension(35, 29));
		saveButton.setMaximumSize(new java.awt.Dimension(35, 29));
		discardButton.setMaximumSize(new java.awt.Dimension(35, 29));
		discardButton.setMinimumSize(new java.awt.Dimension(35, 29));
		discardButton.setPreferredSize(new java.awt.Dimension(35, 29));
		discardButton.setToolTipText("Finish and abandon changes");
		discardButton.setIcon(IconLoader.load("DeleteIt24.gif"));
		discardButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{closeWithoutSaving();}
		});
		bottomLayout.setAlignment(FlowLayout.RIGHT);
		topLayout.setAlignment(FlowLayout.LEFT);
		this.getContentPane().add(topPanel, java.awt.BorderLayout.NORTH);
		topPanel.add(listButton, null);
		topPanel.add(editButton, null);
		topPanel.add(addButton, null);
		topPanel.add(deleteButton, null);
		topPanel.add(indexField, null);
		topPanel.add(ofLabel, null);
		topPanel.add(countField, null);
		topPanel.add(ideasRadio, null);
		topPanel.add(promptsRadio, null);
		topPanel.add(actionsRadio, null);
		// Despite its name, centerPanel sits at the south edge and carries only the save and
		// discard buttons; the list view goes into CENTER in refreshList.
		this.getContentPane().add(centerPanel, java.awt.BorderLayout.SOUTH);
		centerPanel.add(bottomPanel,BorderLayout.SOUTH);
		bottomPanel.add(saveButton, null);
		bottomPanel.add(discardButton, null);
		// The group lets only one radio be selected at a time, which currentList and
		// currentTypeName rely on to pick a single list and name.
		typeGroup.add(promptsRadio);
		typeGroup.add(actionsRadio);
		typeGroup.add(ideasRadio);
		WriteItUtils.applyDefaultColors(indexField);
		WriteItUtils.applyDefaultColors(countField);
	}
	// Show the number of the selected entry
	public final void valueChanged(final ListSelectionEvent event) {
		// getSelectedIndex gives -1 when the selection is cleared; otherwise the field shows a
		// one-based number, so selecting the third row sets selectedIndex to 2 and shows 3.
		selectedIndex = itemList.getSelectedIndex();
		indexField.setText(selectedIndex >= 0 ? "" + (1 + selectedIndex) : "");
	}
	/**
	 * Only saveAll writes the lists to disk, so closing here leaves the data file as it was and
	 * the edits go with the dialog.
	 */
	final void closeWithoutSaving() {
		setVisible(false);
		dispose();
	}
	final void deleteSelected() {
		// Without a selection this does nothing; the entry is removed only after confirmation, and
		// the refresh then clears the selection.
		if (selectedIndex >= 0) {
			ConfirmDialog confirm = new ConfirmDialog("Delete Idea Template", "Are you sure you want to remove this entry?");
			if (confirm.isConfirmed()) {
				currentList().remove(selectedIndex);
				refreshList();
			}
		}
	}
	final void addIdea() {
		// With nothing selected the new entry goes to the top; with row 2 selected it is inserted
		// at index 2 and the old row 2 moves to 3.
		if (selectedIndex < 0) {selectedIndex = 0;}
		// The editor starts with empty text and is given the insert position, the current size and
		// the section names.
		TemplateDialog dialog = new TemplateDialog(owner, "", buildEditTitle(), selectedIndex, currentList().size(), templateNames);
		dialog.setVisible(true);
		// A cancelled dialog leaves the list unchanged; the dialog is disposed either way.
		if (dialog.isAccepted()) {
			String idea = dialog.getTemplate();
			currentList().add(selectedIndex, idea);
			refreshList();
		}
		dialog.dispose();
	}
	final void showTemplateHelp() {
		new StoryHtmlExporter(owner, false, false, false, false, false, false, false, false, true, "IDEA");
	}
	/**
	 * Rewrites the data file in one forward pass: lines outside the three template sections are
	 * copied unchanged and each section's body is replaced by its in-memory list. The sections
	 * must appear in the order idea, prompt, action, because the reader never goes back.
	 */
	private void saveAll() {
		String path = WriteItUtils.getDataFileName();
		try {
			BufferedReader reader = null;
			BufferedWriter writer = null;
			try {
				try {
					FileReader fileReader = new FileReader(path);
					reader = new BufferedReader(fileReader);
					FileWriter fileWriter = new FileWriter(path + ".tmp");
					writer = new BufferedWriter(fileWriter);
					// The copy runs through the START_WN_IDEA line, the list lines follow, a new
					// end marker is written, and skipUntilMarker then consumes the old body with
					// its own end marker so it is not copied as well.
					copyUntilMarker(reader, writer, "START_WN_IDEA");
					writeItems(writer, ideas);
					writeLine(writer, "END_WN_IDEA");
					skipUntilMarker(reader, "END_WN_IDEA");
					copyUntilMarker(reader, writer, "START_WN_PROMPT");
					writeItems(writer, prompts);
					writeLine(writer, "END_WN_PROMPT");
					skipUntilMarker(reader, "END_WN_PROMPT");
					copyUntilMarker(reader, writer, "START_WN_ACTION");
					writeItems(writer, actions);
					writeLine(writer, "END_WN_ACTION");
					skipUntilMarker(reader, "END_WN_ACTION");
					// Everything after the last end marker is kept as it was.
					copyRemaining(reader, writer);
					// The writer is closed here so its buffered output is in the temporary file
					// before copyFile reads it back.
					reader.close();
					writer.close();
					copyFile(path + ".tmp", path);
				}
				catch (IOException e2) {
					// Reached when opening a file or closing one fails; the helper methods catch
					// their own read and write errors and let the pass continue.
					new ErrorDialog("File " + path + " is invalid.");
				}
			}
			finally {
				// Closing again in finally also covers the case where the reader opened but the
				// writer could not be created.
				if (reader != null) { reader.close(); }
				if (writer != null) { writer.close(); }
			}
		}
		catch (Exception e1) {
			// Exceptions thrown by the closes in finally, and any runtime failure, end up here.
			new ErrorDialog("Problem reading information from " + path);
		}
	}
	/**
	 * Copies fromPath to toPath line by line, ending every line, the last included, with
	 * WriteItUtils.lineSeparator. The data file name is looked up only for the error message.
	 */
	private static void copyFile(final String fromPath, final String toPath) {
		String path = WriteItUtils.getDataFileName();
		try {
			BufferedReader reader = null;
			BufferedWriter writer = null;
			try {
				try {
					FileReader fileReader = new FileReader(fromPath);
					reader = new BufferedReader(fileReader);
					FileWriter fileWriter = new FileWriter(toPath);
					writer = new BufferedWriter(fileWriter);
					boolean eof = false;
					while (!eof) {
						try {
							String line = reader.readLine();
							if (line == null) {
								eof = true;
							}
							else {
								writer.write(line + WriteItUtils.lineSeparator);
							}
						}
						catch (IOException e) {
							// A read or write failure stops the copy where it is, so toPath is
							// left partly written.
							new ErrorDialog("Error saving new ideas");
							eof = true;
						}
					}
				}
				catch (IOException e2) {
					new ErrorDialog("File " + fromPath + " is invalid.");
				}
			}
			finally {
				if (reader != null) { reader.close(); }
				if (writer != null) { writer.close(); }
			}
		}
		catch (Exception e1) {
			new ErrorDialog("Problem reading information from " + path + WriteItUtils.lineSeparator + e1);
		}
	}
	/**
	 * Writes each entry as one line in list order; a failed write shows a message and moves on to
	 * the next entry. Entries are cast to String, so any other type throws.
	 */
	private static void writeItems(final BufferedWriter writer, final List items) {
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			try {
				String line = (String)iterator.next();
				writer.write(line + WriteItUtils.lineSeparator);
			}
			catch (IOException e) {
				new MessageDialog("Error saving new ideas data ");
			}
		}
	}
	/**
	 * Reads and discards lines up to and including the first one that starts with marker, or to
	 * end of file if there is none. An indexOf of 0 means a prefix match, so a marker line with
	 * trailing text also counts.
	 */
	private static void skipUntilMarker(final BufferedReader reader, final String marker) {
		boolean eof = false;
		while (!eof) {
			try {
				String line = reader.readLine();
				if ((line == null) || (line.indexOf(marker) == 0)) {
					eof = true;
				}
			}
			catch (IOException e) {
				new MessageDialog("Error reading ideas data");
				eof = true;
			}
		}
	}
	private static void writeLine(final BufferedWriter writer, final String line) {
		try {
			writer.write(line + WriteItUtils.lineSeparator);
		}
		catch (IOException e) {
			new MessageDialog("Error saving new ideas");
		}
	}
	/**
	 * Copies every line still in the reader, stopping at end of file or at the first failed read
	 * or write.
	 */
	private static void copyRemaining(final BufferedReader reader, final BufferedWriter writer) {
		boolean eof = false;
		while (!eof) {
			try {
				String line = reader.readLine();
				if (line == null) {eof = true;}
				else {
					writer.write(line + WriteItUtils.lineSeparator);
				}
			}
			catch (IOException e) {
				new MessageDialog("Error saving new ideas");
				eof = true;
			}
		}
	}
	/**
	 * Copies lines up to and including the first one that starts with marker, so the START line is
	 * kept and the list written next lands inside its section.
	 */
	private static void copyUntilMarker(final BufferedReader reader, final BufferedWriter writer, final String marker) {
		boolean eof = false;
		while (!eof) {
			try {
				String line = reader.readLine();
				if ((line == null) || (line.indexOf(marker) == 0)) {
					eof = true;
				}
				writer.write(line + WriteItUtils.lineSeparator);
			}
			catch (IOException e) {
				new MessageDialog("Error saving new ideas");
				eof = true;
			}
		}
	}
	final void editSelected() {
		if (selectedIndex < 0) {
			new MessageDialog("Please select an idea to edit");
		}
		else {
			openEditor();
		}
	}
	private void openEditor() {
		// The editor starts with the selected entry's text.
		TemplateDialog dialog =
			new TemplateDialog(owner, (String)currentList().get(selectedIndex), buildEditTitle(), selectedIndex, currentList().size(), templateNames);
		dialog.setVisible(true);
		if (dialog.isAccepted()) {
			String idea = dialog.getTemplate();
			// Removing and then inserting at the same index replaces the entry in place, keeping
			// its position and the list size.
			currentList().remove(selectedIndex);
			currentList().add(selectedIndex, idea);
			refreshList();
		}
		dialog.dispose();
	}
	/**
	 * Returns the list object itself, so changes made through it edit the stored list directly;
	 * the result is null only while no radio is selected.
	 */
	private List currentList() {
		List result = null;
		if (ideasRadio.isSelected()) {
			result = ideas;
		}
		else if (promptsRadio.isSelected()) {
			result = prompts;
		}
		else if (actionsRadio.isSelected()) {
			result = actions;
		}
		return result;
	}
	private String buildEditTitle() {return "Edit " + currentTypeName();}
	/**
	 * Gives the singular type name for the selected radio; with Prompts chosen buildEditTitle
	 * yields "Edit Prompt". Empty when no radio is selected.
	 */
	private String currentTypeName() {
		String result = "";
		if (ideasRadio.isSelected()) {
			result = "Idea";
		}
		else if (promptsRadio.isSelected()) {
			result = "Prompt";
		}
		else if (actionsRadio.isSelected()) {
			result = "Action";
		}
		return result;
	}
	/**
	 * Each type switch rebuilds the list view for the newly selected type and drops the selection.
	 */
	final void onPromptsSelected() {refreshList();}
	final void onActionsSelected() {refreshList();}
	final void onIdeasSelected() {refreshList();}
	final void onListClicked(final MouseEvent event) {
		// Only a double or longer click on a selected row opens the editor; single clicks just
		// select.
		if (event.getClickCount() > 1 && selectedIndex >= 0) {
			openEditor();
		}
	}
	final void onSave() {
		// The dialog is hidden after saving even if saveAll reported an error, and it is not
		// disposed here.
		saveAll();
		setVisible(false);
	}
}

/*
 * Edits a line-based ideas file in which each section is a run of lines between a START_ name
 * marker and an END_ name marker. The whole file is kept in ideaLines, the sorted section names in
 * sections, and the lines of the chosen section in entries. Each add or delete changes ideaLines
 * and entries together, then calls refreshLists, which rebuilds both visible lists from those
 * lists. Save writes ideaLines back over the data file, while cancel just closes the dialog. The
 * dialog is modal and is owned by the StoryWindow instance.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The selection indexes are -1 when nothing is selected, and currentSection names the section
 * whose entries are shown.
 */
public final class IdeaSectionEditor extends JDialog implements
		ListSelectionListener {
	private JPanel northPanel = new JPanel(true);
	private JPanel centerPanel = new JPanel(true);
	private JButton deleteButton = new JButton();
	private JButton addSectionButton = new JButton();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel listPanel = new JPanel(true);
	private JPanel bottomPanel = new JPanel(true);
	private BorderLayout listPanelLayout = new BorderLayout();
	private JScrollPane sectionScroll = new JScrollPane();
	private JScrollPane entryScroll = new JScrollPane();
	private JList sectionList = new JList();
	private JList entryList = new JList();
	private List sections = new ArrayList();
	private List entries = new ArrayList();
	private List ideaLines = new ArrayList();
	private int selectedSectionIndex = -1;
	private int selectedEntryIndex = -1;

	private JLabel spacerLabel = new JLabel();
	private String currentSection = "WN_IDEA";
	private JButton cancelButton = new JButton();
	private JButton saveButton = new JButton();
	private TitledBorder sectionsBorder;
	private Border emptyBorder;
	private TitledBorder entryListBorder;
	private TitledBorder entriesBorder;
	private JButton addEntryButton = new JButton();
	private JLabel paddingLabel = new JLabel();
	private FlowLayout bottomLayout = new FlowLayout();
	private FlowLayout northLayout = new FlowLayout();

	public IdeaSectionEditor() {
		super(StoryWindow.getInstance());

		// buildComponents has to run before refreshLists, because refreshLists sets titles on the
		// borders that buildComponents creates. Any exception is only printed, which can leave the
		// dialog partly built.
		try {
			WriteItUtils.setDialogIcon(this);
			this.sections = WriteItUtils.readSectionNames();
			Collections.sort(this.sections);
			this.ideaLines = loadIdeas();
			buildComponents();
			refreshLists();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static List loadIdeas() {
		return readIdeaFile(WriteItUtils.getDataFileName());
	}

	/**
	 * Returns every line read before the end of the file or the first error, so a missing file
	 * gives an empty list. Problems are reported in a MessageDialog and are never thrown to the
	 * caller.
	 */
	static List readIdeaFile(String fileName) {
		List lines = new ArrayList();
		try {
			FileReader input = null;
			BufferedReader buff = null;
			try {
				input = new FileReader(fileName);
				buff = new BufferedReader(input);
				boolean eof = false;
				while (!eof) {
					try {
						String line = buff.readLine();
						if (line == null)
							eof = true;
						else
							lines.add(line);
					} catch (IOException e) {
						new MessageDialog("Error reading ideas data");
						eof = true;
					}
				}
				buff.close();
			} catch (IOException e) {
				new MessageDialog(new StringBuffer().append("File ")
						.append(fileName).append(" is invalid.").toString());
			} finally {
				if (buff != null) {
					buff.close();
				}
			}
		} catch (Exception e) {
			new MessageDialog(new StringBuffer()
					.append("Problem getting sections ").append(fileName)
					.toString());
		}
		return lines;
	}

	/**
	 * Builds new JList objects from the current sections and entries and swaps fresh scroll panes
	 * into listPanel. The border titles show the counts: with 3 sections and 5 entries in IDEAS
	 * they read "Main Sections. Entries = 3" and "Section :IDEAS Entries = 5".
	 */
	private void refreshLists() {
		this.sectionList = new JList(this.sections.toArray());
		// A mode of 0 is ListSelectionModel.SINGLE_SELECTION.
		this.sectionList.setSelectionMode(0);
		this.sectionList.addMouseListener(new ClickHandler(this));
		this.entryList = new JList(this.entries.toArray());
		this.entryList.setSelectionMode(0);
		this.entryList.addMouseListener(new ClickAdapter(this));

		this.listPanel.remove(this.sectionScroll);
		this.sectionScroll = new JScrollPane(this.sectionList);
		this.sectionList.removeListSelectionListener(this);
		this.sectionList.addListSelectionListener(this);

		this.listPanel.remove(this.entryScroll);
		this.entryScroll = new JScrollPane(this.entryList);
		this.entryList.removeListSelectionListener(this);
		this.entryList.addListSelectionListener(this);

		this.sectionScroll.setPreferredSize(new Dimension(250, 400));
		this.entryScroll.setPreferredSize(new Dimension(250, 400));
		this.listPanel.add(this.sectionScroll, "West");
		this.listPanel.add(this.entryScroll, "Center");
		this.sectionScroll.setVerticalScrollBarPolicy(WriteItUtils
				.getVerticalScrollBarPolicy());
		this.entryScroll.setVerticalScrollBarPolicy(WriteItUtils
				.getVerticalScrollBarPolicy());
		this.centerPanel.remove(this.listPanel);
		this.centerPanel.add(this.listPanel, "Center");

		this.sectionsBorder.setTitle(new StringBuffer()
				.append("Main Sections. Entries = ").append(this.sections.size())
				.toString());
		this.sectionScroll.setBorder(this.sectionsBorder);
		String section = "";
		if (this.selectedSectionIndex >= 0) {
			section = (String) this.sections.get(this.selectedSectionIndex);
		}
		this.entriesBorder.setTitle(new StringBuffer().append("Section :")
				.append(section).append(" Entries = ").append(this.entries.size())
				.toString());

		this.entryScroll.setBorder(this.entriesBorder);
		this.centerPanel.updateUI();
		// Selects the remembered section again in the new list, and an index of -1 clears the
		// selection. Because the listener is already registered, this fires valueChanged.
		this.sectionList.setSelectedIndex(this.selectedSectionIndex);
	}

	private void buildComponents() throws Exception {
		this.sectionsBorder = new TitledBorder(BorderFactory
				.createLineBorder(new Color(153, 153, 153), 2), "Sections");
		this.emptyBorder = BorderFactory.createEmptyBorder();
		this.entryListBorder = new TitledBorder(this.emptyBorder, "Entries");
		this.entriesBorder = new TitledBorder(BorderFactory.createLineBorder(
				new Color(153, 153, 153), 2), "Entries");

		setTitle("Idea Section Editor");
		addKeyListener(new KeyAdapter() {
			public final void keyPressed(KeyEvent e) {
			}
		});
		this.deleteButton.setBorder(BorderFactory.createEtchedBorder());
		this.deleteButton.setMaximumSize(new Dimension(35, 29));
		this.deleteButton.setMinimumSize(new Dimension(35, 29));
		this.deleteButton.setPreferredSize(new Dimension(35, 29));
		this.deleteButton.setToolTipText("Delete selected entry");

		this.deleteButton.setIcon(IconLoader.load("Delete24.gif"));
		this.deleteButton.setMnemonic('0');
		this.deleteButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				IdeaSectionEditor.this.deleteEntry();
			}
		});
		this.addSectionButton.setBorder(BorderFactory.createEtchedBorder());
		this.addSectionButton.setMaximumSize(new Dimension(35, 29));
		this.addSectionButton.setMinimumSize(new Dimension(35, 29));
		this.addSectionButton.setPreferredSize(new Dimension(35, 29));
		this.addSectionButton.setToolTipText("Add a new section");
		this.addSectionButton.setIcon(IconLoader.load("AddSection.gif"));
		this.addSectionButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				IdeaSectionEditor.addSectionFromEvent(
						IdeaSectionEditor.this, e);
			}
		});
		this.northPanel.setLayout(this.northLayout);
		this.centerPanel.setLayout(this.mainLayout);
		this.bottomPanel.setLayout(this.bottomLayout);
		this.spacerLabel.setMaximumSize(new Dimension(200, 17));
		this.spacerLabel.setMinimumSize(new Dimension(200, 17));
		this.spacerLabel.setText("            ");
		this.cancelButton.setMaximumSize(new Dimension(35, 29));
		this.cancelButton.setMinimumSize(new Dimension(35, 29));
		this.cancelButton.setPreferredSize(new Dimension(35, 29));
		this.cancelButton.setToolTipText("Finish and abandon changes");
		this.cancelButton.setIcon(IconLoader.load("DeleteIt24.gif"));
		this.cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				IdeaSectionEditor.this.closeWithoutSaving();
			}
		});
		this.saveButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				IdeaSectionEditor.this.saveIdeas();
			}
		});
		this.saveButton.setIcon(IconLoader.load("OK24.gif"));
		this.saveButton.setToolTipText("Finish and save changes");
		this.saveButton.setPreferredSize(new Dimension(35, 29));
		this.saveButton.setMinimumSize(new Dimension(35, 29));
		this.saveButton.setMaximumSize(new Dimension(35, 29));
		this.sectionList.setBorder(this.sectionsBorder);
		this.entryList.setBorder(this.entryListBorder);
		this.entryScroll.setBorder(this.entriesBorder);
		this.addEntryButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				IdeaSectionEditor.this.addEntry();
			}
		});
		this.addEntryButton.setIcon(IconLoader.load("AddEntry.gif"));
		this.addEntryButton.setToolTipText("Add a new entry to selected section");
		this.addEntryButton.setPreferredSize(new Dimension(35, 29));
		this.addEntryButton.setMinimumSize(new Dimension(35, 29));
		this.addEntryButton.setMaximumSize(new Dimension(35, 29));
		this.addEntryButton.setBorder(BorderFactory.createEtchedBorder());
		this.paddingLabel.setText("      ");
		// Alignment 2 is FlowLayout.RIGHT for the save and cancel buttons, and 0 is
		// FlowLayout.LEFT for the toolbar.
		this.bottomLayout.setAlignment(2);
		this.northLayout.setAlignment(0);
		getContentPane().add(this.northPanel, "North");
		getContentPane().add(this.centerPanel, "Center");
		this.listPanel.setMinimumSize(new Dimension(200, 10));
		this.listPanel.setPreferredSize(new Dimension(200, 200));
		this.listPanel.setToolTipText("");
		this.listPanel.setLayout(this.listPanelLayout);
		this.centerPanel.add(this.bottomPanel, "South");
		this.bottomPanel.add(this.saveButton, null);
		this.bottomPanel.add(this.cancelButton, null);
		this.northPanel.add(this.addSectionButton, null);
		this.northPanel.add(this.spacerLabel, null);
		this.northPanel.add(this.addEntryButton, null);
		this.northPanel.add(this.paddingLabel, null);
		this.northPanel.add(this.deleteButton, null);
		setSize(new Dimension(600, 560));
		setModal(true);
		new CenterHelper(this);
	}

	/**
	 * Only records and scrolls to the chosen section. Its entries are loaded when selectSection
	 * runs.
	 */
	public final void valueChanged(ListSelectionEvent e) {
		this.selectedSectionIndex = this.sectionList.getSelectedIndex();
		if (this.selectedSectionIndex >= 0) {
			this.sectionList.setSelectedIndex(this.selectedSectionIndex);
			this.sectionList.ensureIndexIsVisible(this.selectedSectionIndex);
			this.sectionList.repaint();
		}
	}

	final void closeWithoutSaving() {
		setVisible(false);
		dispose();
	}

	/**
	 * The entry is removed from ideaLines first, because removeEntryFromIdeas reads the selected
	 * value from the current entryList, and refreshLists replaces that list.
	 */
	final void deleteEntry() {
		this.selectedEntryIndex = this.entryList.getSelectedIndex();
		if (this.selectedEntryIndex >= 0) {
			ConfirmDialog confirm = new ConfirmDialog("Delete Entry",
					"Are you sure you want to remove selected entry ?");
			if (confirm.isConfirmed()) {
				removeEntryFromIdeas(this.selectedSectionIndex);
				this.entries.remove(this.selectedEntryIndex);
				refreshLists();
				this.selectedEntryIndex = -1;
			}
		}
	}

	/**
	 * Requires a valid section index. The search starts at the section's START_ line and removes
	 * the first line equal to the selected entry. The result is the removed line's index, or -1
	 * when the section or the entry is not found.
	 */
	private int removeEntryFromIdeas(int sectionIndex) {
		int result = -1;
		String section = (String) this.sections.get(sectionIndex);

		result = indexOfSection(section);
		if (result >= 0) {
			String entry = (String) this.entryList.getSelectedValue();
			for (int i = result; i < this.ideaLines.size(); i++) {
				if (entry.equals((String) this.ideaLines.get(i))) {
					this.ideaLines.remove(i);
					return i;
				}
			}
			return -1;
		}

		return result;
	}

	/**
	 * The name is trimmed and upper-cased, and an empty or already present name is ignored.
	 * Sorting can move the selected section, so its name is saved beforehand and its new index is
	 * found afterwards. The new empty section's marker pair goes at the end of ideaLines.
	 */
	private void addSection() {
		Point p = this.sectionScroll.getLocationOnScreen();
		p.y += 100;
		TextEntryDialog dialog = new TextEntryDialog("Add Section", "", p);

		if (dialog.isConfirmed()) {
			String text = dialog.getText();
			text = text.trim().toUpperCase();
			if ((text.length() > 0) && (!this.sections.contains(text))) {
				Object selected = this.selectedSectionIndex >= 0 ? this.sections
						.get(this.selectedSectionIndex) : null;
				this.sections.add(text);
				Collections.sort(this.sections);
				if (selected != null)
					this.selectedSectionIndex = this.sections.indexOf(selected);
				this.ideaLines.add(new StringBuffer().append("START_")
						.append(text).toString());
				this.ideaLines.add(new StringBuffer().append("END_")
						.append(text).toString());
				refreshLists();
			}
		}
		dialog.dispose();
	}

	/**
	 * Writes a line separator after each line, so the file always ends with one. A failed write is
	 * reported and the loop carries on with the next line.
	 */
	private static void writeIdeas(BufferedWriter buff, List lines) {
		for (int i = 0; i < lines.size(); i++)
			try {
				String line = (String) lines.get(i);
				buff.write(new StringBuffer().append(line)
						.append(WriteItUtils.lineSeparator).toString());
			} catch (IOException e) {
				new MessageDialog("Error saving new ideas data");
			}
	}

	/**
	 * Does nothing until a section is selected. Otherwise it makes that section current and shows
	 * its entries sorted.
	 */
	private void selectSection() {
		if (this.selectedSectionIndex >= 0) {
			this.currentSection = ((String) this.sections
					.get(this.selectedSectionIndex));
			this.entries = entriesFor(this.currentSection);
			Collections.sort(this.entries);
			refreshLists();
		}
	}

	// Entries lie between the section's START_ and END_ marker lines.
	private List entriesFor(String section) {
		// The match is exact and case-sensitive against the upper-cased name. For example, with
		// lines START_A, x, y, END_A, the name "a" gives [x, y]. A missing START_ marker gives an
		// empty list, and a missing END_ marker collects lines to the end of the file.
		List result = new ArrayList();
		section = section.toUpperCase();
		String line = "";

		int start = -1;

		for (int i = 0; i < this.ideaLines.size(); i++) {
			line = (String) this.ideaLines.get(i);
			if (line.equals(new StringBuffer().append("START_")
					.append(section).toString())) {
				start = i;
				break;
			}
		}

		if (start >= 0) {
			int i = start + 1;
			while (i < this.ideaLines.size()) {
				line = (String) this.ideaLines.get(i);
				if (line.equals(new StringBuffer().append("END_")
						.append(section).toString()))
					break;
				result.add(line);

				i++;
			}
		}

		return result;
	}

	final void reloadSection() {
		selectSection();
	}

	/**
	 * FileWriter replaces the file's contents. The finally block hides the dialog even when
	 * writing fails.
	 */
	final void saveIdeas() {
		BufferedWriter buff = null;
		try {
			FileWriter output = new FileWriter(WriteItUtils.getDataFileName());
			buff = new BufferedWriter(output);
			writeIdeas(buff, this.ideaLines);
		} catch (IOException e) {
			new MessageDialog("Problem saving changed idea data");
		} finally {
			setVisible(false);
			if (buff != null)
				try {
					buff.close();
				} catch (IOException e) {
					new MessageDialog("Problem closing idea file");
				}
		}
	}

	/**
	 * A trimmed entry that is empty, or already shown in the current section, is ignored.
	 */
	final void addEntry() {
		Point p = this.sectionScroll.getLocationOnScreen();
		p.y += 100;
		String text = "";

		this.sectionList.getSelectedIndex();

		TextEntryDialog dialog = new TextEntryDialog("Add New Entry", text, p);

		if (dialog.isConfirmed()) {
			text = dialog.getText();
			text = text.trim();
			if ((text.length() > 0) && (!this.entries.contains(text))) {
				int n = indexOfSection(this.currentSection);
				if (n >= 0) {
					// The new entry is put directly after the START_ marker, and the shown entries
					// are re-read and re-sorted afterwards. If the section has no marker, nothing
					// is inserted but the lists are still refreshed.
					this.ideaLines.add(n + 1, text);
				}
				this.entries = entriesFor(this.currentSection);
				Collections.sort(this.entries);
				refreshLists();
			}
		}
		dialog.dispose();
	}

	/**
	 * Comparison ignores case, and result counts the lines visited. For example, in START_A, x,
	 * END_A, START_B the name "b" gives 3.
	 */
	private int indexOfSection(String sectionName) {
		int result = -1;
		String sectionText = new StringBuffer().append("START_")
				.append(sectionName.toUpperCase()).toString();

		Iterator it = this.ideaLines.iterator();
		while (it.hasNext()) {
			String line = (String) it.next();
			result++;
			if (line.toUpperCase().equals(sectionText)) {
				return result;
			}

		}

		return -1;
	}

	/**
	 * Lets the button's anonymous listener call the private addSection.
	 */
	static void addSectionFromEvent(IdeaSectionEditor editor, ActionEvent e) {
		editor.addSection();
	}
}

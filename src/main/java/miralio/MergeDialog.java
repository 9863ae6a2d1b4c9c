/*
 * Shows a modal window that merges a second ideas file into the current data file and logs each
 * step. Clicking merge runs performMerge, which reads both files, rebuilds each section of the
 * main file from the union of both files' entries, appends sections found only in the merge file,
 * then after confirmation writes the result over the data file, with an optional .bak copy first.
 * The automatic check box decides whether each section-level change is asked about or accepted
 * silently. The two counters collect totals across one run and are reset at its start.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public final class MergeDialog extends JDialog
{

	private JPanel contentPanel = new JPanel(true);
	private JScrollPane scrollPane = new JScrollPane();
	private JTextArea logArea = new JTextArea();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel(true);
	private JButton finishButton = new JButton();
	private JButton mergeButton = new JButton();
	private JCheckBox automaticCheckBox = new JCheckBox();
	private FlowLayout buttonLayout = new FlowLayout();

	/**
	 * Totals for the current merge run only; performMerge zeroes both before reading anything, and
	 * both the section loop and addNewSections add to them.
	 */
	private int newSectionCount;
	private int newEntryCount;

	/**
	 * Construction ends in initComponents showing the modal dialog, so the constructor returns
	 * only after the dialog closes; a setup exception is printed, not rethrown.
	 */
	public MergeDialog()
	{
		super(StoryWindow.getInstance());
		try
		{
			WriteItUtils.setDialogIcon(this);
			this.initComponents();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception
	{
		logArea.setLineWrap(true);
		logArea.setWrapStyleWord(true);
		logArea.setFont(DisplayFont.getDisplayFont());
		logArea.setEditable(false);
		logArea.setText("");
		contentPanel.setLayout(mainLayout);
		buttonPanel.setLayout(buttonLayout);
		finishButton.setMaximumSize(new Dimension(35, 29));
		finishButton.setMinimumSize(new Dimension(35, 29));
		finishButton.setPreferredSize(new Dimension(35, 29));
		finishButton.setToolTipText("Finish");
		finishButton.setHorizontalAlignment(SwingConstants.RIGHT);
		finishButton.setIcon(IconLoader.load("Exit24.gif"));
		finishButton.setMargin(new Insets(0, 0, 0, 0));
		finishButton.addActionListener(new ActionListener()
		{

			public final void actionPerformed(ActionEvent e)
			{
				close();
			}
		});

		mergeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				runMerge(MergeDialog.this,e);
			}
		});
		mergeButton.setMargin(new Insets(0, 0, 0, 0));
		mergeButton.setIcon(IconLoader.load("MergesIdeas24.gif"));
		mergeButton.setHorizontalAlignment(SwingConstants.RIGHT);
		mergeButton.setToolTipText("Merge Idea Files");
		mergeButton.setPreferredSize(new Dimension(35, 29));
		mergeButton.setMinimumSize(new Dimension(35, 29));
		mergeButton.setMaximumSize(new Dimension(35, 29));
		// Modality must be in place before setVisible(true) at the end, where showing a modal
		// dialog blocks the call until the dialog is closed.
		this.setModal(true);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setDoubleBuffered(true);
		automaticCheckBox.setMaximumSize(new Dimension(140, 25));
		automaticCheckBox.setMinimumSize(new Dimension(140, 25));
		automaticCheckBox.setPreferredSize(new Dimension(140, 25));
		automaticCheckBox.setToolTipText("Merge automatically.");
		automaticCheckBox.setSelected(true);
		automaticCheckBox.setText("Automatic Merge");
		buttonLayout.setAlignment(FlowLayout.RIGHT);
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(scrollPane, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(automaticCheckBox, null);
		buttonPanel.add(mergeButton, null);
		buttonPanel.add(finishButton, null);
		scrollPane.getViewport().add(logArea, null);
		// This replaces the always-visible vertical scroll bar policy set earlier with the
		// application-wide one.
		scrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
		this.setSize(new Dimension(620, 390));
		CenterHelper ch = new CenterHelper(this);
		this.setTitle("Merge Idea Files");
		// Everything above must be configured before this point, since nothing after it in the
		// constructor runs until the dialog closes.
		this.setVisible(true);
	}

	final void close()
	{
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Returns the chosen file's path, or an empty string when the user cancels or picks a path
	 * that does not exist; the chooser starts in the working directory and filters on the txt
	 * extension through StoryFileFilter.
	 */
	private static String chooseMergeFile()
	{
		String result = "";

		JFileChooser fileChooser;
		int state;

		final String defaultExtension = "txt";

		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setName("Merge Ideas File");
		fileChooser.setFileFilter(new StoryFileFilter(defaultExtension,
				"Select Ideas file to merge"));
		fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		state = fileChooser.showOpenDialog(StoryWindow.getInstance());
		if (state == JFileChooser.APPROVE_OPTION)
		{
			File file;

			file = fileChooser.getSelectedFile();
			result = file.getPath();
			if (!file.exists())
			{
				result = "";
			}
		}
		return result;

	}

/**
 * Perform an Ideas file merge. Requires a current file and a file to merge with.
 * The operation adds all new sections from the file to merge to this, and adds
 * any new entries for existing sections.
 */
	private void performMerge()
	{
		String mainFile;
		String mergeFile;

		List mainFileLines;
		List mergeFileLines;
		List mergedLines;
		List mainFileSections;
		List mergeFileSections;

		this.newSectionCount = 0;
		this.newEntryCount = 0;
		logArea.setText("");

		mainFile = WriteItUtils.getDataFileName();
		mergeFile = chooseMergeFile();
		// An empty path means cancel or a missing file, so nothing is read; the log has already
		// been cleared by then.
		if (!WriteItUtils.isNotBlank(mergeFile))
		{
			return;
		} // user canceled
		// Repaints at once so the cleared log shows before the file reads run on the event thread,
		// which blocks normal painting.
		update(getGraphics());
		getContentPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		appendLog("Getting data from " + mainFile + "...");

		mainFileLines = IdeaSectionEditor.readIdeaFile(mainFile);
		mainFileSections = extractSectionNames(mainFileLines);
		appendLog(mainFileSections.size() + ((mainFileSections.size() == 1) ? " section in " : " sections in ") + mainFile);
		appendLog("Getting data from " + mergeFile + "...");

		mergeFileLines = IdeaSectionEditor.readIdeaFile(mergeFile);
		mergeFileSections = extractSectionNames(mergeFileLines);
		appendLog(mergeFileSections.size() + ((mergeFileSections.size() == 1) ? " section in " : " sections in ") + mergeFile);
		appendLog("");
		appendLog("Checking for new entries. Please wait...");
		appendLog("");
		update(getGraphics());

		mergedLines = new ArrayList();
		boolean inSection = false;
		// Lines outside sections are copied unchanged, each START_ line is replaced by a rebuilt
		// section, and the original body and its END_ line are skipped, because inSection stays
		// true until the END_ line, which itself is never copied. Sections found only in the merge
		// file are appended after this loop ends.
		for (int i = 0; i < mainFileLines.size(); i++)
		{
			String line;
			line = (String)mainFileLines.get(i);
			if (line.toUpperCase().startsWith("START_"))
			{
				inSection = true;
				String sectionTitle;

				// Build a section by putting main list and merge list together,
				// sorting and removing duplicates, and writing the main file
				// appropriately. May end up adding nothing if no new items in section.
				sectionTitle = line.toUpperCase().substring(6).trim();
				List mainSectionList;
				mainSectionList = WriteItUtils.readSectionLines(mainFile, sectionTitle);
				List mergeSectionList;
				mergeSectionList = WriteItUtils.readSectionLines(mergeFile, sectionTitle);

				Collections.sort(mainSectionList);
				Collections.sort(mergeSectionList);

				List newSectionList;
				// Merge entries absent from the main list are kept, the main list is added back,
				// and the whole is sorted; main [a, b] and merge [b, c] give [a, b, c] with one
				// new entry.
				newSectionList = new ArrayList(mergeSectionList);
				newSectionList.removeAll(mainSectionList);
				newSectionList.addAll(mainSectionList);

				Collections.sort(newSectionList);

				int newEntriesCount;
				// The size difference counts only entries taken from the merge file, since every
				// main entry is kept.
				newEntriesCount = newSectionList.size() - mainSectionList.size();

				appendLog(sectionTitle + "  has " + mainSectionList.size() + ((mainSectionList.size() == 1) ? " item " : " items ") + newEntriesCount + ((newEntriesCount == 1) ? " new entry. " : " new entries. "));

				mergedLines.add("START_" + sectionTitle);
				if (newEntriesCount > 0
						&& (confirmMerge("Merge section " + sectionTitle + " and add " + newEntriesCount + ((newEntriesCount == 1) ? " item?" : " items?"))))
				{
					this.newEntryCount += newEntriesCount;
					mergedLines.addAll(newSectionList);
				}
				else
				{
					// Declining, or having nothing new, still writes the main entries back in
					// sorted order.
					mergedLines.addAll(mainSectionList);
				}
				mergedLines.add("END_"
						+ sectionTitle);
			}
			if (line.toUpperCase().startsWith("END_"))
			{
				inSection = false;
			}
			else
			{
// Just copy line unless in section list
				if (!inSection)
				{
					mergedLines.add(line);
				}
			}
		}
// Add any new sections from the merge file
		addNewSections(mergeFile,
				mergedLines,
				mainFileSections,
				mergeFileSections);

		appendLog("Merge completed. Added " + this.newSectionCount + " new " + ((this.newSectionCount == 1) ? "section" : "sections") + " and " + this.newEntryCount + " new " + ((this.newEntryCount == 1) ? "entry" : "entries"));
		getContentPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

		// The data file is touched only when something was added and the user confirms; a chosen
		// backup is made before the overwrite.
		if (this.newSectionCount > 0 || this.newEntryCount > 0)
		{
			ConfirmDialog dialog;
			dialog = new ConfirmDialog("Update ideas File",
					"Update "
					+ WriteItUtils.getDataFileName()
					+ " with "
					+ this.newSectionCount
					+ " new "
					+ ((this.newSectionCount == 1) ? "section" : "sections")
					+ " and "
					+ this.newEntryCount
					+ " new "
					+ ((this.newEntryCount == 1) ? "entry?" : "entries?"));
			if (dialog.isConfirmed())
			{
				ConfirmDialog dialog2;
				dialog2 = new ConfirmDialog("Make back-up",
						"Make a backup to "
						+ WriteItUtils.getDataFileName()
						+ ".bak before proceeding?");

				if (dialog2.isConfirmed())
				{
// back up the main file before changing it.
					backupFile(WriteItUtils.getDataFileName());
				}

// Actually update main file
				saveMergedFile(mergedLines);
				appendLog("");
				appendLog("File " + WriteItUtils.getDataFileName() + " updated");
			}

		}
		else
		{
			MessageDialog dialog;
			dialog = new MessageDialog("No new data");
		}
	}

	/**
	 * Copies the file through readLine, so every line in the .bak ends with
	 * WriteItUtils.lineSeparator whatever its original terminator; a blank name does nothing.
	 */
	private static void backupFile(String fileName)
	{
		if (WriteItUtils.isNotBlank(fileName))
		{
			FileWriter fw = null;
			BufferedWriter bw = null;
			FileReader fr = null;
			BufferedReader br = null;
			String backFile = fileName + ".bak";

			try
			{
				fw = new FileWriter(backFile);
				bw = new BufferedWriter(fw);

				fr = new FileReader(fileName);
				br = new BufferedReader(fr);
				String inLine = "";
				while ((inLine = br.readLine()) != null)
				{
					bw.write(inLine + WriteItUtils.lineSeparator);
				}
			}
			catch (Exception e)
			{
				MessageDialog dialog;
				dialog = new MessageDialog("Problem writing backup file ");
			}
			finally
			{
				try
				{
					// The buffered writer is closed first so its pending text is flushed into the
					// backup.
					if (bw != null)
					{
						bw.close();
					}
					if (fw != null)
					{
						fw.close();
					}
					if (br != null)
					{
						br.close();
					}
					if (fr != null)
					{
						fr.close();
					}
				}
				catch (IOException ioe)
				{
					MessageDialog dialog;
					dialog = new MessageDialog("Problem closing back-up file " + ioe);
				}
			}
			MessageDialog dialog;
			dialog = new MessageDialog("Created back-up file " + backFile);
		}
	}

	/**
	 * Overwrites the data file in the working directory with the given lines, each followed by the
	 * line separator; entries that are not strings are skipped, and errors are shown in a dialog
	 * rather than thrown.
	 */
	private static void saveMergedFile(List lines)
	{
		FileWriter fw = null;
		BufferedWriter bw = null;
		String mergedFile = System.getProperty("user.dir")
				+ System.getProperty("file.separator")
				+ WriteItUtils.getDataFileName();
		String line = null;

		try
		{
			fw = new FileWriter(mergedFile);
			bw = new BufferedWriter(fw);

			for (int i = 0;
					i < lines.size();
					i++)
			{
				if (lines.get(i) instanceof String)
				{
					line = (String)lines.get(i);
					bw.write(line + WriteItUtils.lineSeparator);
				}
			}
		}
		catch (Exception e)
		{
			MessageDialog dialog;
			dialog = new MessageDialog("Problem writing merged file " + e);
		}
		finally
		{
			try
			{
				if (bw != null)
				{
					bw.close();
				}
				if (fw != null)
				{
					fw.close();
				}
			}
			catch (IOException ioe)
			{
				MessageDialog dialog;
				dialog = new MessageDialog("Problem closing merged file " + ioe);
			}
		}
	}

	/**
	 * With the automatic box ticked each change is accepted without a prompt; otherwise the user's
	 * answer in a confirm dialog decides.
	 */
	private boolean confirmMerge(String mergeText)
	{
		ConfirmDialog dialog;
		boolean confirmed = true;

		if (!this.automaticCheckBox.isSelected())
		{
			dialog = new ConfirmDialog("Merge Data", mergeText);
			confirmed = dialog.isConfirmed();
		}
		return confirmed;
	}

	/**
	 * Adds each merge-file section whose name is absent from the main file, reading its body from
	 * fileName and counting every line as a new entry; each added block ends with a blank line.
	 */
	private void addNewSections(String fileName,
			List outLines,
			List fileSections,
			List mergeSections)
	{
		int i;
		for (i = 0;
				i < mergeSections.size();
				i++)
		{
			String mergeSection;
			mergeSection = (String)mergeSections.get(i);

			if (!containsSection(fileSections, mergeSection))
			{
				if (confirmMerge("Add section " + mergeSection))
				{
					this.newSectionCount++;
					List sectionContents;
					sectionContents = WriteItUtils.readSectionLines(fileName, mergeSection);
					this.newEntryCount += sectionContents.size();

					appendLog("Adding new section " + mergeSection + " with " + sectionContents.size() + ((sectionContents.size() == 1) ? " item" : " items"));

					outLines.add("START_"
							+ mergeSection.toUpperCase().trim());
					outLines.addAll(sectionContents);
					outLines.add("END_"
							+ mergeSection.toUpperCase().trim());
					outLines.add("");
				}
			}
		}
	}

	/**
	 * Compares upper-cased, trimmed names, so " Ideas" matches "IDEAS"; an empty list gives false.
	 */
	private static boolean containsSection(List sections, String newSection)
	{
		boolean contains = false;
		for (int i = 0;
				i < sections.size();
				i++)
		{
			String thisSection;
			thisSection = (String)sections.get(i);
			if (newSection.toUpperCase().trim().equals(thisSection.toUpperCase().trim()))
			{
				contains = true;
				break;
			}
		}
		return contains;
	}

	private void appendLog(String text)
	{
		logArea.append(text + WriteItUtils.lineSeparator);
		// Scrolls to a one-pixel rectangle near the text area's bottom edge so the newest line
		// stays in view.
		logArea.scrollRectToVisible(new Rectangle(0, logArea.getHeight() - 2, 1, 1));
	}

	/**
	 * Each name is the upper-cased trimmed line minus its "START_" prefix; a space left after the
	 * prefix is trimmed away later by containsSection.
	 */
	private static List extractSectionNames(List list)
	{
		List names;
		names = new ArrayList();
		for (int i = 0;
				i < list.size();
				i++)
		{
			String entry;
			entry = (String)list.get(i);
			if (WriteItUtils.isNotBlank(entry.toUpperCase().trim()))
			{
				if (entry.toUpperCase().trim().startsWith("START_"))
				{
					names.add(entry.toUpperCase().trim().substring(6));
				}
			}
		}
		return names;
	}

	/**
	 * Static bridge called by the merge button's listener; the event is not used.
	 */
	static void runMerge(MergeDialog c, ActionEvent e)
	{
		c.performMerge();
	}
}

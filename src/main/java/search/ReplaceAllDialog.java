/*
 * Replaces every occurrence of a find text with a replacement across the story's body texts and
 * name fields, after the user confirms. replaceAll checks the two combo values, records them in
 * history and calls confirmAndReplace, which syncs the editor's fields into the story, runs seven
 * section passes in a fixed order and then refreshes the views. Body texts go through
 * replaceInText and its WNTextPane; short fields go through replaceInComponent and one plain
 * JTextPane. Both hand the text to a FindReplaceDialog and add its count to replacedCount.
 * setProject and setEditor must be called before Replace All is used, as both fields start null.
 */
package search;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import miralio.Chapter2;
import miralio.Character;
import miralio.ConfirmDialog;
import miralio.Event;
import miralio.Idea;
import miralio.Location;
import miralio.MessageDialog;
import miralio.Note;
import miralio.PersistentDialog;
import miralio.PersistentSettings;
import miralio.RecentList;
import miralio.Relationship;
import miralio.Story;
import miralio.WNTextPane;
import miralio.StoryWindow;

public final class ReplaceAllDialog extends PersistentDialog {

	/* ================================ Components ================================= */

	private BorderLayout layout = new BorderLayout();

	private JPanel topPanel = new JPanel(true);

	private JPanel centerPanel = new JPanel(true);

	private JPanel southPanel = new JPanel(true);

	private FlowLayout buttonLayout = new FlowLayout();

	private JButton exitButton = new JButton();

	private JButton replaceAllButton = new JButton();

	private JCheckBox matchCaseBox = new JCheckBox();

	private JCheckBox wholeWordBox = new JCheckBox();

	private GridBagLayout gridLayout = new GridBagLayout();

	private JLabel findLabel = new JLabel();

	private JLabel replaceLabel = new JLabel();

	/**
	 * The find history uses the same key as FindInStoryDialog's; the replace history has its own
	 * key.
	 */
	private RecentList findHistory = new RecentList("FIND_AND_REPLACE_FIND", 9);

	private RecentList replaceHistory = new RecentList("FIND_AND_REPLACE_REPLACE", 9);

	/**
	 * Both combos are filled once from their histories when the dialog is built.
	 */
	private JComboBox findCombo = new JComboBox(findHistory.getEntries().toArray());

	private JComboBox replaceCombo = new JComboBox(replaceHistory.getEntries().toArray());

	/** Current story */
	private Story project = null;

	private StoryWindow editor = null;

	private JPanel northPanel = new JPanel(true);

	private BorderLayout centerLayout = new BorderLayout();

	/**
	 * Total replacements for one confirmed run; reset at its start and added to by both replace
	 * helpers.
	 */
	private int replacedCount = 0;

	/**
	 * Exists only during a confirmed run: created in confirmAndReplace and set back to null at its
	 * end, so replaceInText works only inside that run.
	 */
	private WNTextPane searcher = null;

	/* ================================ Initialization ================================= */

	public ReplaceAllDialog() {
		super("REPLACE_ALL", 350, 170);
		buildUi();
		setTitle("Replace All");
	}
	
	/**
	 * Must be set before replaceAll; confirmAndReplace and every section pass read it.
	 */
	public final void setProject(Story project) {
		this.project = project;
	}	
	
	/**
	 * Used to sync fields into the story before replacing and to refresh the views afterwards.
	 */
	public final void setEditor(StoryWindow editor) {
		this.editor = editor;
	}

	/* ================================ Replace all ================================= */

	private String getReplacement() {
		// A null selection reads as an empty string; replaceAll accepts an empty replacement but
		// not an empty find text.
		return replaceCombo.getSelectedItem() == null ? "" : (String) replaceCombo.getSelectedItem();
	}

	private String getFindText() {
		return findCombo.getSelectedItem() == null ? "" : (String) findCombo.getSelectedItem();
	}

	private boolean isMatchCase() {
		return matchCaseBox.isSelected();
	}

	private boolean isWholeWord() {
		return wholeWordBox.isSelected();
	}

	/* ================================ Initialization ================================= */

	private void buildUi() {
		getContentPane().setLayout(layout);
		southPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(FlowLayout.RIGHT);
		exitButton.setMaximumSize(new Dimension(34, 32));
		exitButton.setMinimumSize(new Dimension(34, 32));
		exitButton.setPreferredSize(new Dimension(34, 32));
		exitButton.setIcon(IconLoader.load("Exit24.gif"));
		exitButton.setMargin(new Insets(2, 2, 2, 2));
		exitButton.setText("");
		exitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});
		replaceAllButton.setPreferredSize(new Dimension(78, 32));
		replaceAllButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				replaceAll();
			}
		});
		replaceAllButton.setMargin(new Insets(2, 2, 2, 2));
		replaceAllButton.setText("Replace All");
		matchCaseBox.setActionCommand("iCheckBox1");
		matchCaseBox.setHorizontalTextPosition(SwingConstants.LEADING);
		matchCaseBox.setText("Match case");
		// Starts from the same saved options as FindInStoryDialog.
		matchCaseBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_CASE", false));
		wholeWordBox.setText("Match whole words");
		wholeWordBox.setActionCommand("iCheckBox1");
		wholeWordBox.setHorizontalTextPosition(SwingConstants.LEADING);
		wholeWordBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_WHOLE_WORD", false));
		topPanel.setPreferredSize(new Dimension(10, 70));
		topPanel.setRequestFocusEnabled(true);
		topPanel.setLayout(gridLayout);
		findLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		findLabel.setText("Find what");
		replaceLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		replaceLabel.setText("Replace with");
		findCombo.setEditable(true);
		replaceCombo.setEditable(true);
		centerPanel.setLayout(centerLayout);
		centerPanel.add(northPanel, BorderLayout.NORTH);
		southPanel.add(wholeWordBox, null);
		southPanel.add(matchCaseBox, null);
		southPanel.add(replaceAllButton);
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.add(exitButton);
		// Row 1 holds the find label and combo, row 2 the replace pair; the combos span three
		// columns and take all extra width through weight 1.0.
		topPanel.add(findLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		topPanel.add(
				findCombo,
				new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 10), 0, 0));
		topPanel.add(
				replaceCombo,
				new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		topPanel.add(replaceLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
	}

	private void closeDialog() {
		super.dispose();
		this.dispose();
		this.setVisible(false);
	}

	private void replaceAll() {
		String replace = getReplacement();
		String find = getFindText();
		// Options are saved before the input is checked, so they are kept even when it is
		// rejected.
		PersistentSettings.putBoolean("FIND_AND_REPLACE_CASE", matchCaseBox.isSelected());
		PersistentSettings.putBoolean("FIND_AND_REPLACE_WHOLE_WORD", wholeWordBox.isSelected());
		// An empty find text, or find and replace texts that are equal, is refused with a message
		// and the dialog stays open.
		if (find.equals("")) {
			new MessageDialog("Need to specify word to replace");
		} else if (replace.equals(find)) {
			new MessageDialog("Old and new words must be different");
		} else {
			// History is updated before the confirmation, so it is kept even if the user cancels.
			findHistory.addEntry(find);
			replaceHistory.addEntry(replace);
			confirmAndReplace();
			// The dialog closes whether or not the replacement was confirmed.
			super.dispose();
			this.dispose();
			this.setVisible(false);
		}
	}

	private void confirmAndReplace() {
		// Hidden before the confirmation appears; replaceAll disposes it once confirmAndReplace
		// returns.
		this.setVisible(false);
		ConfirmDialog confirm = new ConfirmDialog("Replace", "Are you sure you want to replace every '" + getFindText() + "' with '" + getReplacement() + "'"
				+ System.getProperty("line.separator") + "This cannot be undone!");
		if (confirm.isConfirmed()) {
			// Syncs the window's fields into the story before any story text is read, so the
			// passes work on what the sync stores.
			editor.syncFieldsToStory();
			replacedCount = 0;
			// A new searcher for each run, loaded with the story.
			searcher = new WNTextPane();
			searcher.setStory(project);
			// One finder and one plain pane serve every field; each helper call reloads the pane's
			// text before replacing.
			FindReplaceDialog finder = new FindReplaceDialog();
			JTextPane pane = new JTextPane(); // Dummy text pane for this to use internally
			// Sections run in the same order as FindInStoryDialog's search: story fields,
			// chapters, characters, events, locations, ideas, notes.
			replaceInStory(finder, pane);
			replaceInChapters(finder, pane);
			replaceInCharacters(finder, pane);
			replaceInEvents(finder, pane);
			replaceInLocations(finder, pane);
			replaceInIdeas(finder, pane);
			replaceInNotes(finder, pane);
			// Story is now up to date, update the views
			editor.refreshViews();
			// Example: three replacements report '3 times'; exactly one reports '1 time'.
			new MessageDialog("Replaced '" + getFindText() + "' with '" + getReplacement() + "' " + replacedCount
					+ (replacedCount == 1 ? " time" : " times"));
			searcher = null; // Done with it
		}
	}

	/**
	 * Loads text into the given pane, points the finder at it and returns the pane's text after
	 * replacing; the caller writes that result back into the model.
	 */
	private String replaceInComponent(FindReplaceDialog finder, JTextComponent textPane, String text) {
		textPane.setText(text);
		finder.setTarget(textPane);
		int count = finder.configureAndReplaceAll(isMatchCase(), isWholeWord(), getFindText(), getReplacement());
		replacedCount += count;
		return textPane.getText();
	}

	/**
	 * Replaces within a body text through the WNTextPane's own text component, loaded with the
	 * story first, and returns the searcher's text afterwards. searcher must already have been
	 * created by confirmAndReplace.
	 */
	private String replaceInText(FindReplaceDialog finder, String text) {
		searcher.setStory(project);
		searcher.setText(text);
		finder.setTarget((JTextPane) searcher.getTextComponent());
		int count = finder.configureAndReplaceAll(isMatchCase(), isWholeWord(), getFindText(), getReplacement());
		replacedCount += count;
		// The new body is read through searcher.getText(), not from the text component given to
		// the finder.
		return searcher.getText();
	}

	/**
	 * The subtitle goes through the WNTextPane path; the display name and summary go through the
	 * plain pane.
	 */
	private void replaceInStory(FindReplaceDialog finder, JTextPane pane) {
		// The overview is handled as a body text; title and author are short fields, with the
		// title read from getDisplayName and written through setTitle.
		project.setOverview(replaceInText(finder, project.getOverview()));
		project.setTitle(replaceInComponent(finder, pane, project.getDisplayName()));
		project.setAuthor(replaceInComponent(finder, pane, project.getAuthor()));
	}

	private void replaceInChapters(FindReplaceDialog finder, JTextPane pane) {
		List chapters = project.getChapters();
		Iterator items = chapters.iterator();
		while (items.hasNext()) {
			Chapter2 chapter = (Chapter2) items.next();
			// Body first, then the title, which is read from getDisplayName and written through
			// setTitle.
			chapter.setText(replaceInText(finder, chapter.getText()));
			chapter.setTitle(replaceInComponent(finder, pane, chapter.getDisplayName()));
		}
	}

	private void replaceInCharacters(FindReplaceDialog finder, JTextPane pane) {
		List characters = project.getCharacters();
		Iterator items = characters.iterator();
		while (items.hasNext()) {
			Character character = (Character) items.next();
			// The description is read through getText; the title, the four name parts and each
			// relationship's two fields go through the plain pane.
			character.setDescription(replaceInText(finder, character.getText()));
			character.setTitle(replaceInComponent(finder, pane, character.getDisplayName()));
			character.setGivenName(replaceInComponent(finder, pane, character.getGivenName()));
			character.setMiddleName(replaceInComponent(finder, pane, character.getMiddleName()));
			character.setFamilyName(replaceInComponent(finder, pane, character.getFamilyName()));
			character.setNickname(replaceInComponent(finder, pane, character.getNickname()));
			List traits = character.getRelationships();
			Iterator traitList = traits.iterator();
			while (traitList.hasNext()) {
				Relationship relationship = (Relationship) traitList.next();
				relationship.setWithWhom(replaceInComponent(finder, pane, relationship.getWithWhom()));
				// The relationship's name is written from the result of replacing in its getText
				// value.
				relationship.setName(replaceInComponent(finder, pane, relationship.getText()));
			}
		}
	}

	private void replaceInEvents(FindReplaceDialog finder, JTextPane pane) {
		List events = project.getEvents();
		Iterator items = events.iterator();
		while (items.hasNext()) {
			Event event = (Event) items.next();
			event.setDescription(replaceInText(finder, event.getText()));
			event.setTitle(replaceInComponent(finder, pane, event.getDisplayName()));
			List details = event.getCharacters();
			Iterator detailList = details.iterator();
			while (detailList.hasNext()) {
				Character character = (Character) detailList.next();
				// Nicknames of the characters attached to each event are also passed through the
				// plain pane.
				character.setNickname(replaceInComponent(finder, pane, character.getNickname()));
			}
		}
	}

	private void replaceInLocations(FindReplaceDialog finder, JTextPane pane) {
		List locations = project.getLocations();
		Iterator items = locations.iterator();
		while (items.hasNext()) {
			Location location = (Location) items.next();
			location.setDescription(replaceInText(finder, location.getText()));
			// The location's name is written from its getDisplayName after replacing.
			location.setName(replaceInComponent(finder, pane, location.getDisplayName()));
		}
	}

	private void replaceInIdeas(FindReplaceDialog finder, JTextPane pane) {
		List ideas = project.getIdeas();
		Iterator items = ideas.iterator();
		while (items.hasNext()) {
			Idea idea = (Idea) items.next();
			// Idea body through the searcher, then the title through the plain pane.
			idea.setText(replaceInText(finder, idea.getText()));
			idea.setTitle(replaceInComponent(finder, pane, idea.getDisplayName()));
		}
	}

	private void replaceInNotes(FindReplaceDialog finder, JTextPane pane) {
		List notes = project.getNotes();
		Iterator items = notes.iterator();
		while (items.hasNext()) {
			Note note = (Note) items.next();
			// Note body through the searcher, then the title through the plain pane.
			note.setBody(replaceInText(finder, note.getText()));
			note.setTitle(replaceInComponent(finder, pane, note.getDisplayName()));
		}
	}

}

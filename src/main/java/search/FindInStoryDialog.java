/*
 * Searches the open story's texts for a regular expression, lists each hit with the text that
 * follows it, and opens a chosen hit in its editor. A Find click runs seven section searches in a
 * fixed order: overview, chapters, characters, events, locations, ideas, notes. Each search calls
 * searchText, which loads the text into one shared WNTextPane and records SearchMatch objects into
 * matches through addMatch. updateResultList then rebuilds the JList from matches in the same
 * order, so a row index is also an index into matches, and showSelectedMatch relies on that.
 * Section numbers 0 to 6 tie the search methods, the label table and the selection switch
 * together.
 */
package search;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

import miralio.Chapter2;
import miralio.ChapterPanel;
import miralio.CharacterEditor;
import miralio.Character;
import miralio.DisplayFont;
import miralio.Event;
import miralio.EventsPanel;
import miralio.Idea;
import miralio.IdeaEditorPanel;
import miralio.Location;
import miralio.LocationPanel;
import miralio.MessageDialog;
import miralio.Note;
import miralio.NotePanel;
import miralio.PersistentDialog;
import miralio.PersistentSettings;
import miralio.RecentList;
import miralio.WNTextPane;
import miralio.Story;
import miralio.StoryWindow;
import miralio.WriteItUtils;

public final class FindInStoryDialog extends PersistentDialog {

	/**
	 * Static, so every instance shares them; each constructor call replaces the story and window
	 * seen by any dialog already open, including by its showSelectedMatch.
	 */
	private static StoryWindow editor;
	private static Story project;

	private BorderLayout layout = new BorderLayout();

	private JPanel resultsPanel = new JPanel(true);

	private JScrollPane resultsScroll = new JScrollPane();

	private JList resultList = new JList();

	/**
	 * SearchMatch objects in the order found; a new list is made for each non-empty search and it
	 * must stay parallel to the rows of resultList.
	 */
	private List matches = new ArrayList();

	/**
	 * Number of characters shown after the end of each match in a result row.
	 */
	private static int contextLength = 75;

	private JPanel buttonPanel = new JPanel(true);

	private JButton findButton = new JButton();

	private JLabel findLabel = new JLabel();

	private Border lineBorder;

	private TitledBorder titledBorder;

	private BorderLayout resultsLayout = new BorderLayout();

	private JButton exitButton = new JButton();

	private FlowLayout buttonLayout = new FlowLayout();

	/**
	 * Uses the same history key as ReplaceAllDialog's find history.
	 */
	private RecentList findHistory = new RecentList("FIND_AND_REPLACE_FIND", 9);

	/**
	 * Filled once from the history when the dialog is built; onFindClicked adds to the history but
	 * not to this combo's items.
	 */
	private JComboBox findCombo = new JComboBox(findHistory.getEntries().toArray());

	private JCheckBox wholeWordBox = new JCheckBox();

	private JCheckBox caseBox = new JCheckBox();

	/**
	 * One pane reused for every item searched, so each searchText call overwrites the previous
	 * item's text in it.
	 */
	private WNTextPane searcher = new WNTextPane();

	/**
	 * Stores the story and window in the shared static fields before building; buildUi ends with
	 * setVisible(true), so constructing the dialog also opens it.
	 */
	public FindInStoryDialog(Story project, StoryWindow editor) {
		super("FIND_ALL", 560, 206);
		FindInStoryDialog.project = project;
		FindInStoryDialog.editor = editor;
		buildUi();
	}

	private void buildUi() {
		lineBorder = BorderFactory.createLineBorder(Color.gray, 1);
		titledBorder = new TitledBorder(lineBorder, "Matching Lines");

		getContentPane().setLayout(layout);
		resultsPanel.setLayout(resultsLayout);
		resultsScroll.setViewportBorder(BorderFactory.createLineBorder(Color.black));
		resultsScroll.setBorder(titledBorder);
		resultsScroll.setPreferredSize(new Dimension(0, 0));
		setTitle("Find in Story");
		resultList.setFont(DisplayFont.getDisplayFont());
		resultsPanel.setMinimumSize(new Dimension(150, 150));
		resultsPanel.setPreferredSize(new Dimension(0, 0));
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.setPreferredSize(new Dimension(723, 50));
		findButton.setSelected(true);
		findButton.setText("Find");
		findButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				onFindClicked();
			}
		});
		findButton.setToolTipText("Start search");
		findButton.setMargin(new Insets(2, 2, 2, 2));
		findButton.setPreferredSize(new Dimension(35, 29));
		findButton.setMinimumSize(new Dimension(40, 29));
		findButton.setMaximumSize(new Dimension(40, 29));
		findLabel.setToolTipText("");
		findLabel.setText("Text to Find");
		exitButton.setMaximumSize(new Dimension(35, 29));
		exitButton.setMinimumSize(new Dimension(35, 29));
		exitButton.setPreferredSize(new Dimension(35, 29));
		exitButton.setToolTipText("Exit");
		exitButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exitButton.setIcon(IconLoader.load("Exit24.gif"));
		exitButton.setMargin(new Insets(2, 2, 2, 2));
		exitButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				onExitClicked();
			}
		});
		buttonLayout.setAlignment(FlowLayout.RIGHT);
		findCombo.setPreferredSize(new Dimension(150, 25));
		findCombo.setEditable(true);
		wholeWordBox.setText("Match whole words");
		wholeWordBox.setActionCommand("iCheckBoxWholeWord");
		wholeWordBox.setHorizontalTextPosition(SwingConstants.LEADING);
		// Both check boxes start from the same saved settings keys that ReplaceAllDialog reads and
		// writes, so the options carry across the two dialogs.
		wholeWordBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_WHOLE_WORD", false));
		caseBox.setActionCommand("iCheckBoxCase");
		caseBox.setHorizontalTextPosition(SwingConstants.LEADING);
		caseBox.setText("Match case");
		caseBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_CASE", false));
		getContentPane().add(resultsPanel, BorderLayout.CENTER);
		resultsPanel.add(resultsScroll, BorderLayout.CENTER);
		resultList.setFont(DisplayFont.getDisplayFont());
		// This first, empty list is replaced by updateResultList after each search.
		resultsScroll.getViewport().add(resultList);
		resultsScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(wholeWordBox);
		buttonPanel.add(caseBox);
		buttonPanel.add(findLabel);
		buttonPanel.add(findCombo);
		buttonPanel.add(findButton);
		buttonPanel.add(exitButton);

		setVisible(true);
	}

	final void onExitClicked() {
		setVisible(false);
		dispose();
	}

	final void onFindClicked() {
		// A null selection, where nothing is typed or chosen, is treated as empty text.
		String find = findCombo.getSelectedItem() == null ? "" : (String) findCombo.getSelectedItem();
		// addEntry is called before the empty check, so it also receives an empty string.
		findHistory.addEntry(find);
		if (!find.equals("")) {
			// Options are saved only when the search text is non-empty.
			PersistentSettings.putBoolean("FIND_AND_REPLACE_CASE", caseBox.isSelected());
			PersistentSettings.putBoolean("FIND_AND_REPLACE_WHOLE_WORD", wholeWordBox.isSelected());
			// A fresh list, so hits from the previous search do not carry over.
			matches = new ArrayList();
			// The text is compiled as a regular expression, so characters such as '.' or '(' keep
			// their regex meaning. A syntax error is thrown by the first compile, inside
			// searchOverview, before any match is added, so the list ends up empty and the title
			// reports 0 times.
			try {
				searchOverview(find);
				searchChapters(find);
				searchCharacters(find);
				searchEvents(find);
				searchLocations(find);
				searchIdeas(find);
				searchNotes(find);
			} catch (PatternSyntaxException e) {
				new MessageDialog("Invalid search text: " + e.getDescription(), "Error", JOptionPane.ERROR_MESSAGE);
			}

			// Runs after an error as well, which clears the old rows.
			updateResultList();
			int matchCount = matches.size();
			// Example: two hits for 'door' give the title "Found 'door' 2 times"; exactly one hit
			// drops the s.
			setTitle("Found '" + find + "' " + matchCount + " time" + (matchCount == 1 ? "" : "s"));
		} else {
			// An empty search only beeps; the old rows and title stay as they were.
			findButton.getToolkit().beep();
		}
	}

	private void updateResultList() {
		String[] labels = new String[] {"Overview", "Chapters", "Characters", "Events", "Locations", "Ideas", "Notes"};
		List display = new ArrayList();
		for (int i = 0; i < matches.size(); i++) {
			SearchMatch match = (SearchMatch) matches.get(i);
			// Each row reads "[Section]", then the item number counted from 1 (except for
			// Overview), then the context text. A match in the first chapter shows "[Chapters][1]
			// ...", while an Overview match shows "[Overview]..." with no number or space.
			// getSection() indexes labels, so it must stay within 0..6.
			display.add(
					"[" + labels[match.getSection()]
							+ "]"
							+ (match.getSection() != 0 ? "["
									+ (1 + match.getItemIndex()) // Listing numbers from 1
									+ "] "
									: "")
							+ match.getLabel());
		}
		resultList = new JList(display.toArray()); // Replaces existing
		resultList.setFont(DisplayFont.getDisplayFont());
		// The selection listener is attached to each new list as it is built.
		resultList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				showSelectedMatch();
			}
		});
		// Adding to the viewport makes the new list its view in place of the previous one, and the
		// resultList field now points at it for showSelectedMatch.
		resultsScroll.getViewport().add(resultList);
		resultsScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
	}

	/**
	 * Records one hit. search is the text that actually matched, start is its offset in text, and
	 * the SearchMatch keeps both along with the section, the item index and the row label.
	 */
	private void addMatch(String text, String search, int start, int itemIndex, int section) {
		int textLength = text.length();
		int matchLength = search.length();
		int matchStart = start;
		// Show the match plus some following context, stopping at the end of the text
		int contextEnd = start + contextLength + matchLength;
		// Example: in a 200-character text, a 4-character match at offset 10 gives contextEnd 89,
		// so the label is text.substring(10, 89) followed by "..."; in a 50-character text the
		// label stops at 50.
		int lineEnd = textLength > contextEnd ? contextEnd : textLength;

		String line = text.substring(matchStart, lineEnd) + "...";
		SearchMatch match = new SearchMatch(search, line, section, itemIndex, matchStart);
		matches.add(match);
	}

	/**
	 * The search runs on the WNTextPane document's text rather than on allText directly, so the
	 * stored start offsets are positions in that document text.
	 */
	private void searchText(String allText, String search, int section, int itemIndex) {
		String text = allText;
		searcher.setStory(project);
		searcher.setText(text);
		try {
			text = searcher.getDocument().getText(0, searcher.getDocument().getLength());
			// The user's text sits inside its own group, so group 2 is the whole matched text in
			// both modes; whole-word mode puts \b word boundaries on either side, the other mode
			// empty groups.
			String regex = "";
			if (wholeWordBox.isSelected()) {
				regex = "(\\b)(" + search + ")(\\b)";
			} else {
				regex = "()(" + search + ")()";
			}
			// With Match case unchecked, UNICODE_CASE widens the case-insensitive match to
			// non-ASCII letters as well.
			Pattern pattern = Pattern // Ignore case if not selected
					.compile(regex, caseBox.isSelected() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher matcher = pattern.matcher(text);
			int length = text.length();
			// Ends when find fails (start becomes -1) or start reaches the text length. Example:
			// searching 'a' in 'aaa' finds offsets 0, 1 and 2; after the third hit start is 3 and
			// the loop stops.
			for (int start = 0; start >= 0 && start < length;) { // Loop for any number of matches
				if (matcher.find(start)) { // Found one?
					addMatch(text, matcher.group(2), matcher.start(2), itemIndex, section);
					// The search resumes after the end of the match (one past an empty match), so
					// overlapping occurrences are not reported.
					start = Math.max(matcher.end(3), matcher.start(2) + 1); // Keep looking
				} else {
					start = -1; // No more found, stop looking
				}
			}
		} catch (BadLocationException e) {
			// The exception is caught here, so a failed read skips only this item and the caller
			// goes on to the next.
			new MessageDialog("Cannot get text for find " + e, "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void searchOverview(String search) {
		// The overview is a single text, so section 0 always uses item index 0.
		searchText(project.getOverview(), search, 0, 0);
	}

	private void searchCharacters(String search) {
		List characters = project.getCharacters();
		for (int i = 0; i < characters.size(); i++) {
			Character character = (Character) characters.get(i);
			// i is the item's position in the story's list, which showSelectedMatch later passes
			// to characterAt.
			searchText(character.getText(), search, 2, i);
		}
	}

	private void searchEvents(String search) {
		List events = project.getEvents();
		for (int i = 0; i < events.size(); i++) {
			Event event = ((Event) events.get(i));
			// Section 3; i is later passed to eventAt.
			searchText(event.getText(), search, 3, i);
		}
	}

	private void searchLocations(String search) {
		List locations = project.getLocations();
		for (int i = 0; i < locations.size(); i++) {
			Location location = ((Location) locations.get(i));
			// Section 4; i is later passed to locationAt.
			searchText(location.getText(), search, 4, i);
		}
	}

	private void searchIdeas(String search) {
		List ideas = project.getIdeas();
		for (int i = 0; i < ideas.size(); i++) {
			Idea idea = ((Idea) ideas.get(i));
			// Section 5; i is later passed to ideaAt.
			searchText(idea.getText(), search, 5, i);
		}
	}

	private void searchNotes(String search) {
		List notes = project.getNotes();
		for (int i = 0; i < notes.size(); i++) {
			Note note = ((Note) notes.get(i));
			// Section 6; i is later passed to noteAt.
			searchText(note.getText(), search, 6, i);
		}
	}
	/**
	 * Section 1, although defined last; onFindClicked calls it second, so chapter rows follow the
	 * overview rows.
	 */
	private void searchChapters(String search) {
		List chapters = project.getChapters();
		for (int i = 0; i < chapters.size(); i++) {
			Chapter2 chapter = ((Chapter2) chapters.get(i));
			searchText(chapter.getText(), search, 1, i);
		}
	}
	/** When selection changes in match list */
	final void showSelectedMatch() {
		// getSelectedIndex returns -1 when the selection is cleared, and the check below skips
		// that case.
		int index = resultList.getSelectedIndex();
		if (index >= 0) {
			// Works only while rows and matches stay in the same order, as updateResultList builds
			// them.
			SearchMatch selected = (SearchMatch) matches.get(index);
			// The section number is passed straight to editor.showTab.
			editor.showTab(selected.getSection());
			// Offsets come from the text as it was at search time. Example: offset 120 with a
			// getText() of length 4 selects 120 to 124.
			int from = selected.getOffset(), to = selected.getOffset() + selected.getText().length();

			JTextPane textPane = null;
			Component component = null;
			// Each case looks up the item by its stored index, marks it selected in both the story
			// and its panel, then takes that panel's text component.
			switch (selected.getSection()) {
				case 0 : // Overview
					// For the overview, the window's fields are synced into the story before its
					// component is used.
					StoryWindow parent = project.getStoryWindow();
					parent.syncFieldsToStory();
					component = parent.getOverviewComponent();
					textPane = (JTextPane) component;
					break;
				case 1 : // Chapters
					ChapterPanel chapterPanel = project.getChapterPanel();
					Chapter2 chapter = project.chapterAt(selected.getItemIndex());
					project.setSelectedChapter(chapter);
					chapterPanel.selectChapter(chapter);
					component = chapterPanel.getEditorComponent();
					textPane = (JTextPane) component;
					break;
				case 2 : // Characters
					CharacterEditor characterEditor = project.getCharacterEditor();
					Character character = project.characterAt(selected.getItemIndex());
					project.setSelectedCharacter(character);
					characterEditor.selectCharacter(character);
					component = characterEditor.getDescriptionComponent();
					textPane = (JTextPane) component;
					break;
				case 3 : // Events
					EventsPanel eventsPanel = project.getEventsPanel();
					Event event = project.eventAt(selected.getItemIndex());
					project.setSelectedEvent(event);
					eventsPanel.selectEvent(event);
					component = eventsPanel.getEventEditor();
					textPane = (JTextPane) component;
					break;
				case 4 : // Locations
					LocationPanel locationPanel = project.getLocationPanel();
					Location location = project.locationAt(selected.getItemIndex());
					project.setSelectedLocation(location);
					locationPanel.selectLocation(location);
					component = locationPanel.getEditorComponent();
					textPane = (JTextPane) component;
					break;
				case 5 : // Ideas
					IdeaEditorPanel ideaPanel = project.getIdeaEditorPanel();
					Idea idea = project.ideaAt(selected.getItemIndex());
					project.setSelectedIdea(idea);
					ideaPanel.selectIdea(idea);
					component = ideaPanel.getEditorComponent();
					textPane = (JTextPane) component;
					break;
				case 6 : // Notes
					NotePanel notePanel = project.getNotePanel();
					Note note = project.noteAt(selected.getItemIndex());
					project.setSelectedNote(note);
					notePanel.selectNote(note);
					component = notePanel.getEditorComponent();
					textPane = (JTextPane) component;
					break;
			}
			// textPane stays null for a section outside 0 to 6, and then nothing is selected.
			if (textPane != null) {
				int len = textPane.getText().length();
				// Both ends must lie within the pane's current text, so a match may end the text. If
				// the item changed since the search and the offsets no longer fit, nothing is selected.
				if (from < len && to <= len && from <= to) {
					// The dialog is hidden while focus and selection move to the editor pane and
					// shown again afterwards; the caret is reset to 0 before moving to from.
					setVisible(false);
					textPane.requestFocusInWindow();
					textPane.select(0, 0);
					textPane.setCaretPosition(0);
					textPane.setCaretPosition(from);
					textPane.select(from, to);
					textPane.requestFocusInWindow();
					setVisible(true);
				}
			}
		}
	}

}

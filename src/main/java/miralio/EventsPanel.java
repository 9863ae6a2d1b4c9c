/*
 * Keeps a form in step with the event that the Story has selected. setStory registers the panel
 * and refills the combo. showCurrentEvent copies the selected event's title, dates, text and
 * selection into the widgets, and saveCurrent copies them back. Navigation buttons move the
 * Story's selection and reload the form, while adding, loading, deleting and combo picks go
 * through setStory, so the combo is rebuilt too. Two fields act as shared caches: currentEvent,
 * which saving, exporting and the title listener write to, and events, which the navigation
 * buttons index; setStory must run before these paths use them.
 */
package miralio;

import export.RtfExporter;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.help.CSH;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Toolbar panel that edits one story event at a time through a title field, a text editor, start
 * and end dates, the characters involved, navigation buttons and a combo of all events. Every
 * method takes the edited event from story.getSelectedEvent().
 */
public final class EventsPanel extends NavigationToolbarBase
{
	/**
	 * Singular item word: lower-cased, it fills the button tooltips; as is, it names the menu
	 * items and forms the second part of export file names, for example "Harbour.Event".
	 */
	private String          itemName = "Event";
	/**
	 * Lower-cased for the base class; as is, it titles the sort dialog as ": Sort Events".
	 */
	private String          itemNamePlural = "Events";

	/**
	 * Snapshot of story.getEvents() taken by showCurrentEvent. The navigation methods find the
	 * selected event's position in it and bound their moves by its size; it stays empty until a
	 * story is set.
	 */
	private List            events = new ArrayList();

	/**
	 * Root returned by getMainPanel: the combo toolbar on top, with the title, editor, dates and
	 * characters below.
	 */
	private JPanel          mainPanel = new JPanel(true);
	/**
	 * Replaced in jbInit by the toolbar from createToolbar, which then holds the event combo and
	 * anchors the options menu.
	 */
	private JPanel          comboPanel = new JPanel(true);
	private JPanel          centerPanel = new JPanel(true);
	private JPanel          titlePanel = new JPanel(true);
	private JPanel          bottomPanel = new JPanel(true);
	/**
	 * Left-aligned row with 2-pixel gaps that holds the start and end labels and their date
	 * fields.
	 */
	private JPanel          datesPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private JLabel          titleLabel = new JLabel();
	private WordTextField   titleField = new WordTextField();
	private DatePanel       startField = new DatePanel("West");
	private DatePanel       endField = new DatePanel("West");

	/**
	 * Set by setStory and null until then; most methods dereference it without a check.
	 */
	private Story                story = null;
	/**
	 * The event the form writes back to. showCurrentEvent, storeEditorState and addNew refresh it
	 * from the Story, and saveCurrent, commitTitle and the exports assume it is not null.
	 */
	private Event                currentEvent = null;
	private WNTextPane           editor = new WNTextPane();
	private EventCharactersPanel charactersPanel = new EventCharactersPanel();
	/**
	 * Rebuilt by setStory through fillCombo; its picks are handled in onComboSelected.
	 */
	private JComboBox            eventCombo = new JComboBox();

	//===========================================
	public EventsPanel()
	//===========================================
	{
		// An exception while building the widgets is printed and not rethrown, so construction
		// still completes.
		try
		{
			setSingularName(itemName.toLowerCase());
			setPluralName(itemNamePlural.toLowerCase());
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//===========================================
	public final void storeEditorState()
	//===========================================
	{
		// Copies editor text and selection into the event, as LocationPanel does.
		if(story != null)
		{
			// Reads the Story's selection afresh instead of trusting the cached field, so the text
			// goes to the event that is selected now.
			currentEvent = story.getSelectedEvent();
			if(currentEvent != null)
			{
				currentEvent.setDescription(editor.getText());
				currentEvent.setSelectionStart(editor.getSelectionStart());
				currentEvent.setSelectionEnd(editor.getSelectionEnd());
			}
		}
	}

	//===========================================
	public final JPanel getMainPanel()
	//===========================================
	{
		return mainPanel;
	}

	//===========================================
	private void exportRtf()
	//===========================================
	{
		// Copies the form into currentEvent first, so the export includes edits not yet stored.
		saveCurrent();
		// For an event shown as "Harbour", this asks for a user file path from "Harbour.Event"
		// with extension "rtf"; the HTML and text exports build theirs the same way with "htm" and
		// "txt".
		String filePath = WriteItUtils.buildUserFilePath(currentEvent.getDisplayName() + "." + itemName, "rtf");
		RtfExporter exporter = new RtfExporter();
		exporter.writeEvent(filePath, story, currentEvent);
		RtfExporter.showSavedFile(filePath);
	}

	//===========================================
	private void exportHtml()
	//===========================================
	{
		saveCurrent();
		String filePath = WriteItUtils.buildUserFilePath(currentEvent.getDisplayName() + "." + itemName, "htm");
		StoryHtmlExporter exporter = new StoryHtmlExporter(story);
		String html = exporter.firstEventHtml();
		LinkExpander.exportHtmlToFile(story, html, filePath);
	}

	//===========================================
	private void exportText()
	//===========================================
	{
		saveCurrent();
		String filePath = WriteItUtils.buildUserFilePath(currentEvent.getDisplayName() + "." + itemName, "txt");
		StoryReportBuilder builder = new StoryReportBuilder(story);
		List list = builder.firstEventLines();
		LinkExpander.exportListToFile(story, list, filePath);
	}

	//===========================================
	protected final JButton createFirstButton()
	//===========================================
	{
		// Each factory puts the lower-cased item name into its tooltip, for example "Go to first
		// event", and passes "events", the same string used as the help id throughout the panel.
		return buildRewindButton("Go to first " + itemName.toLowerCase(), "events");
	}

	//===========================================
	protected final JButton createPreviousButton()
	//===========================================
	{
		return buildStepBackButton("Go to previous " + itemName.toLowerCase(), "events");
	}

	//===========================================
	protected final JButton createAddButton()
	//===========================================
	{
		return buildAddButton("Add new " + itemName.toLowerCase(), "events");
	}

	//===========================================
	protected final JButton createDeleteButton()
	//===========================================
	{
		return buildDeleteButton("Delete the current " + itemName.toLowerCase(), "events");
	}

	//===========================================
	protected final JButton createNextButton()
	//===========================================
	{
		return buildStepForwardButton("Go to next " + itemName.toLowerCase(), "events");
	}

	//===========================================
	protected final JButton createLastButton()
	//===========================================
	{
		return buildFastForwardButton("Go to last " + itemName.toLowerCase(), "events");
	}

	//===========================================
	protected final JButton createHelpButton()
	//===========================================
	{
		return buildHelpButton("events");
	}

	//===========================================
	public final void setStory(Story story)
	//===========================================
	{
		// Rebuilds the whole view from the Story, combo included, and registers the panel with it.
		this.story = story;
		// Dereferences the argument, so a null Story fails here. showCurrentEvent then refreshes
		// the form and the cached events list, and only after that is the combo refilled from the
		// Story's own list.
		story.setEventsPanel(this);
		showCurrentEvent();
		fillCombo(story.getEvents(), eventCombo);
	}

	//===========================================
	private void onComboSelected()
	//===========================================
	{
		// Ignores picks that arrive before a story is set.
		if(story != null)
		{
			// Entry n maps to event n - 1; entry 0 selects nothing.
			int index = eventCombo.getSelectedIndex();
			if(index > 0)
			{
				// Stores the form into the outgoing event before the selection moves away from it.
				saveCurrent();
				story.selectEvent(index - 1);
				// selectEvent marks the same event selected again and calls setStory, which
				// reloads the form and rebuilds the combo.
				selectEvent(story.eventAt(index - 1));
			}
		}
	}

	//===========================================
	private void initComboListener()
	//===========================================
	{
		eventCombo.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				onComboSelected();
			}
		});
	}

	//===========================================
	public final void showCurrentEvent()
	//===========================================
	{
		// Reloads the form from the selected event; the combo is left as it is.
		currentEvent = story.getSelectedEvent();
		// The selection range is read from the event up front and applied only after the text is
		// replaced, so it refers to the new text.
		int start = currentEvent.getSelectionStart();
		int end = currentEvent.getSelectionEnd();
		// Refreshes the cached list that the navigation buttons index and the sort dialog
		// receives.
		this.events = story.getEvents();
		titleField.setText(currentEvent.getDisplayName());
		startField.setDate(currentEvent.getStartDate());
		endField.setDate(currentEvent.getEndDate());
		charactersPanel.setStory(story);
		editor.setStory(story);
		editor.setText(currentEvent.getText());
		updateCounters(story, events, currentEvent);
		editor.selectRange(start, end);
	}

	//===========================================
	private void jbInit() throws Exception
	//===========================================
	{
		// All four components carry the "events" help id, the same topic that showHelp opens.
		CSH.setHelpIDString(mainPanel, "events");
		CSH.setHelpIDString(titleField, "events");
		CSH.setHelpIDString(editor, "events");
		CSH.setHelpIDString(comboPanel, "events");

		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder());
		centerPanel.setLayout(new BorderLayout());
		titlePanel.setLayout(new BorderLayout());
		bottomPanel.setLayout(new BorderLayout());
		titleLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		titleLabel.setText("  Title  ");

		// In the centre of a BorderLayout the width is stretched to fill the row, so only the
		// 26-pixel height takes effect.
		titleField.setMinimumSize(new Dimension(4, 26));
		titleField.setPreferredSize(new Dimension(4, 26));
		titleField.setToolTipText("Event title");
		// Losing focus commits the typed title and reselects its outline node; otherwise a typed
		// title reaches the event only through saveCurrent.
		titleField.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public final void focusLost(FocusEvent e)
			{
				commitTitle();
			}
		});
		// Sets the title row to 30 pixels high; in the NORTH slot of a BorderLayout it spans the
		// full width regardless of the 40-pixel figure.
		titlePanel.setMinimumSize(new Dimension(40, 30));
		titlePanel.setPreferredSize(new Dimension(40, 30));
		startField.setToolTipText("Start date");
		startField.setPreferredSize(new Dimension(200, 24));
		endField.setToolTipText("End date");
		endField.setPreferredSize(new Dimension(200, 24));
		startField.setShowTime(true);
		endField.setShowTime(true);

		comboPanel = createToolbar();
		comboPanel.add(eventCombo);
		mainPanel.add(comboPanel, BorderLayout.NORTH);
		mainPanel.add(centerPanel, BorderLayout.CENTER);

		centerPanel.add(titlePanel, BorderLayout.NORTH);
		titlePanel.add(titleField, BorderLayout.CENTER);
		titlePanel.add(titleLabel, BorderLayout.WEST);
		centerPanel.add(editor, BorderLayout.CENTER);
		centerPanel.add(bottomPanel, BorderLayout.SOUTH);

		datesPanel.add(new JLabel("  Start  "));
		datesPanel.add(startField);
		datesPanel.add(new JLabel("  End  "));
		datesPanel.add(endField);
		bottomPanel.add(datesPanel, BorderLayout.NORTH);
		bottomPanel.add(charactersPanel, BorderLayout.CENTER);

		initComboListener();
	}

	//===========================================
	protected final JButton createMenuButton()
	//===========================================
	{
		// Builds a popup with save, load, three export formats and sort; the save, load and export
		// actions each call saveCurrent before they use currentEvent.
		final JButton menuButton = buildOptionsButton("events", "Save, load, export and sort Events");
		final JPopupMenu menu = new JPopupMenu();
		// IconLoader.load substitutes a 1×1 transparent image when the resource is absent, so a
		// missing GIF does not stop the item from being built.
		JMenuItem item = new JMenuItem("Save " + itemName, IconLoader.load("Save24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				saveEvent();
			}
		});
		menu.add(item);
		item = new JMenuItem("Load " + itemName, IconLoader.load("Open24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				loadEvent();
			}
		});
		menu.add(item);
		JMenu export = new JMenu("Export " + itemName);
		export.setIcon(IconLoader.load("ExportFormat24.gif"));
		item = new JMenuItem("As RTF", IconLoader.load("ExportRTF24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				exportRtf();
			}
		});
		export.add(item);
		item = new JMenuItem("As Text", IconLoader.load("ExportText24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				exportText();
			}
		});
		export.add(item);
		item = new JMenuItem("As HTML", IconLoader.load("ExportHTML24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				exportHtml();
			}
		});
		export.add(item);
		menu.add(export);
		menu.addSeparator();
		item = new JMenuItem("Sort", IconLoader.load("Sort24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				sortEvents();
			}
		});
		menu.add(item);
		menuButton.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				// Pops the menu at (2, 24) relative to the combo toolbar's top-left corner, not
				// relative to the button.
				menu.show(comboPanel, 2, 24);
			}
		});
		return menuButton;
	}

	//===========================================
	protected final void addNew()
	//===========================================
	{
		// The new event goes right after the current one and becomes selected, and setStory then
		// shows it and rebuilds the combo. For example, with A, B, C and B selected, the list
		// becomes A, B, new, C.
		currentEvent = new Event();
		story.insertAfterSelectedEvent(currentEvent);
		story.setSelectedEvent(currentEvent);
		setStory(story);
	}

	//===========================================
	protected final void moveToFirst()
	//===========================================
	{
		// The position comes from the cached events list. At index 0 this beeps; otherwise it
		// jumps to index 0 and reloads the form.
		int index = Story.indexOf(events, story.getSelectedEvent());
		if(index > 0)
		{
			story.selectEvent(0);
			showCurrentEvent();
		}
		else
		{
			beep();
		}
	}

	//===========================================
	protected final void moveToLast()
	//===========================================
	{
		// The last index is events.size() - 1; with a single event the selection is already there,
		// so this beeps.
		int index = Story.indexOf(events, story.getSelectedEvent());
		if(index < events.size() - 1)
		{
			story.selectEvent(events.size() - 1);
			showCurrentEvent();
		}
		else
		{
			beep();
		}
	}

	//===========================================
	protected final void moveToPrevious()
	//===========================================
	{
		int index = Story.indexOf(events, story.getSelectedEvent());
		if(index > 0)
		{
			story.selectEvent(index - 1);
			showCurrentEvent();
		}
		else
		{
			beep();
		}
	}

	//===========================================
	protected final void moveToNext()
	//===========================================
	{
		// Worked bounds: with three events and index 2 selected, this beeps because 3 < 3 fails,
		// moveToLast beeps because 2 < 2 fails, and moveToPrevious selects index 1.
		int index = Story.indexOf(events, story.getSelectedEvent());
		if(index + 1 < events.size())
		{
			story.selectEvent(index + 1);
			showCurrentEvent();
		}
		else
		{
			beep();
		}
	}

	//===========================================
	protected final void deleteCurrent()
	//===========================================
	{
		Event event = story.getSelectedEvent();
		boolean ok = true;
		// Only an event with content asks for confirmation; an empty one is removed at once.
		if(event.hasContent())
		{
			ConfirmDialog dialog = new ConfirmDialog("Delete Event", "Are you sure you want to remove \"" + event.getDisplayName() + "\" ?");
			ok = dialog.isConfirmed();
		}
		if(ok)
		{
			// The outline node is removed before the event leaves the Story. setStory then shows
			// whatever the Story selects afterwards and rebuilds the combo.
			StoryWindow.getInstance().removeNode(event.getOutline());
			story.removeEvent(event);
			setStory(story);
		}
	}

	//===========================================
	protected final void showHelp()
	//===========================================
	{
		HelpManager.showHelpTopic("events");
	}

	//===========================================
	final void sortEvents()
	//===========================================
	{
		// Gives the dialog the cached events list, the same list the navigation methods index,
		// along with a fresh Event.
		new SortDialog(story, events, ": Sort " + itemNamePlural, new Event());
	}

	//===========================================
	private void saveEvent()
	//===========================================
	{
		// Stores the form into currentEvent so the saved file matches what is on screen;
		// exportFile then runs on that event.
		saveCurrent();
		currentEvent.exportFile("Save Current event", "event");
	}

	//===========================================
	private void loadEvent()
	//===========================================
	{
		// A null from loadFromFile leaves the Story and view unchanged.
		saveCurrent();
		// loadFromFile is called on the current event and its result is cast to Event; a loaded
		// event is inserted after the current one and selected.
		Event event = (Event)currentEvent.loadFromFile("Load a Single Event", "event");
		if(event != null)
		{
			story.insertAfterSelectedEvent(event);
			story.setSelectedEvent(event);
			setStory(story);
		}
	}

	//===========================================
	public final void selectEvent(Event event)
	//===========================================
	{
		// Entry point for other views: marks the event selected and rebuilds the whole panel,
		// combo included.
		story.setSelectedEvent(event);
		setStory(story);
	}

	//===========================================
	public final Component getEventEditor()
	//===========================================
	{
		// Returns the component from editor.getTextComponent(), not the WNTextPane itself.
		return editor.getTextComponent();
	}

	//===========================================
	public final void saveCurrent()
	//===========================================
	{
		// Writes every form field into currentEvent: title, description, both dates and the
		// selection range. Combo picks, saves, loads and exports call it before the selection
		// changes or a file is touched.
		currentEvent.setTitle(titleField.getText());
		currentEvent.setDescription(editor.getText());
		currentEvent.setStartDate(startField.getDate());
		currentEvent.setEndDate(endField.getDate());
		currentEvent.setSelectionStart(editor.getSelectionStart());
		currentEvent.setSelectionEnd(editor.getSelectionEnd());
	}

	//===========================================
	private void commitTitle()
	//===========================================
	{
		// Writes the name into the event and reselects its outline node.
		currentEvent.setTitle(titleField.getText());
		// Runs on every focus loss from the title field, even when the text has not changed.
		StoryWindow.getInstance().selectNode(currentEvent.getOutline());
	}

	//===========================================
	public final void setLineSpacing(float factor)
	//===========================================
	{
		editor.setLineSpacing(factor);
	}

}

/*
 * Builds an editor for story locations: jbInit lays out a toolbar row holding a combo above a
 * title field and a text editor, and the create*Button factories supply the navigation buttons to
 * the base class. Data flows from the Story into the widgets through setStory or
 * showCurrentLocation, and back through saveCurrent, storeEditorState and commitTitle. Between
 * those calls, currentLocation caches the Story's selected location. Combo selection, export,
 * sort, save and load call saveCurrent first, so the outgoing location keeps its text and caret
 * range. Add, delete, load and sort finish with setStory so the combo items are rebuilt.
 */
package miralio;

import export.RtfExporter;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.border.Border;

import outliner.OutlineNode;

/**
 * Toolbar panel that edits one story location at a time through a title field, a text editor,
 * navigation buttons and a combo of all locations. Every method takes the edited location from
 * locationList.getSelectedLocation(), so navigation changes the selection in the Story and then rebuilds
 * the view.
 */
public final class LocationPanel extends NavigationToolbarBase
{
	/**
	 * Lowercased, this gives the singular name for the base class and the button tooltips.
	 * Unchanged, it appears in menu labels, export file names and the sort dialog title, e.g. ":
	 * Sort Locations".
	 */
	private String          itemName = "Location";
	private String          itemNamePlural = "Locations";
	
	/**
	 * Cached copy of story.getLocations(), refreshed by setStory and showCurrentLocation; the
	 * moveTo* methods look up the selected index in it.
	 */
	private List            locations = new ArrayList();

	private JPanel          topPanel = new JPanel(true);
	private BorderLayout    topLayout = new BorderLayout();

	private JPanel          comboPanel = new JPanel(true);

	private JPanel          centerPanel = new JPanel(true);
	private BorderLayout    centerLayout = new BorderLayout();

	private JPanel          titlePanel = new JPanel(true);
	private JLabel          titleLabel = new JLabel();
	private WordTextField   titleField = new WordTextField();

	private Border          emptyBorder;

	private Story               story = null;
	/**
	 * Holds the location last read from story.getSelectedLocation(); saveCurrent and commitTitle
	 * write into it, so it must be set by setStory before they run.
	 */
	private Location            currentLocation = null;
	private WNTextPane          editor = new WNTextPane();
	private JComboBox           locationCombo = new JComboBox();
	/**
	 * Layout for titlePanel, which places the field in the center and the label to the west.
	 */
	private BorderLayout        bottomLayout = new BorderLayout();

	//===========================================
	public LocationPanel()
	//===========================================
	{
		// An exception from jbInit is printed and swallowed, so the panel is still constructed,
		// though possibly only partly laid out.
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
		// Copies editor text and selection into the location without touching its name. Does
		// nothing when no Story is set or getSelectedLocation returns null.
		if(story != null)
		{
			currentLocation = story.getSelectedLocation();
			if(currentLocation != null)
			{
				currentLocation.setDescription(editor.getText());
				// The location keeps the selection start and end; setStory
				// feeds both back into selectRange.
				currentLocation.setSelectionStart(editor.getSelectionStart());
				currentLocation.setSelectionEnd(editor.getSelectionEnd());
			}
		}
	}

	//===========================================
	public final JPanel getTopPanel()
	//===========================================
	{
		return topPanel;
	}

	//===========================================
	private void exportRtf()
	//===========================================
	{
		// Saving first means the exported file contains the text now in the editor, not the last
		// stored description.
		saveCurrent();
		// The base name is the display name plus "." plus itemName, e.g. "Harbour.Location",
		// passed with the extension "rtf".
		String filePath = WriteItUtils.buildUserFilePath(currentLocation.getDisplayName() + "." + itemName, "rtf");
		RtfExporter exporter = new RtfExporter();
		exporter.writeLocation(filePath, story, currentLocation);
		RtfExporter.showSavedFile(filePath);		
	}

	//===========================================
	private void exportHtml()
	//===========================================
	{
		saveCurrent();
		// Same naming as the RTF export but with extension "htm"; the HTML itself comes from
		// StoryHtmlExporter built on the whole Story.
		String filePath = WriteItUtils.buildUserFilePath(currentLocation.getDisplayName() + "." + itemName, "htm");
		StoryHtmlExporter exporter = new StoryHtmlExporter(story);
		String html = exporter.firstLocationHtml();
		LinkExpander.exportHtmlToFile(story, html, filePath);
	}
	
	//===========================================
	private void exportText()
	//===========================================
	{
		saveCurrent();
		// Same naming with extension "txt"; the lines come from StoryReportBuilder and
		// LinkExpander writes them to the path.
		String filePath = WriteItUtils.buildUserFilePath(currentLocation.getDisplayName() + "." + itemName, "txt");
		StoryReportBuilder builder = new StoryReportBuilder(story);
		List list = builder.firstLocationLines();
		LinkExpander.exportListToFile(story, list, filePath);
	}
	
	//===========================================
	protected final JButton createFirstButton()
	//===========================================
	{
		// Each factory passes a tooltip built from the lowercased item name, plus the help ID
		// "locations" that jbInit also uses for context help.
		return buildRewindButton("Go to first " + itemName.toLowerCase(), "locations");
	}

	//===========================================
	protected final JButton createPreviousButton()
	//===========================================
	{
		return buildStepBackButton("Go to previous " + itemName.toLowerCase(), "locations");
	}

	//===========================================
	protected final JButton createAddButton()
	//===========================================
	{
		return buildAddButton("Add new " + itemName.toLowerCase(), "locations");
	}

	//===========================================
	protected final JButton createDeleteButton()
	//===========================================
	{
		return buildDeleteButton("Delete the current " + itemName.toLowerCase(), "locations");
	}

	//===========================================
	protected final JButton createNextButton()
	//===========================================
	{
		return buildStepForwardButton("Go to next " + itemName.toLowerCase(), "locations");
	}

	//===========================================
	protected final JButton createLastButton()
	//===========================================
	{
		return buildFastForwardButton("Go to last " + itemName.toLowerCase(), "locations");
	}

	//===========================================
	protected final JButton createHelpButton()
	//===========================================
	{
		return buildHelpButton("locations");
	}

	//===========================================
	public final void setStory(Story story)
	//===========================================
	{
		// Rebuilds the whole view from the Story. Needs a non-null Story whose getSelectedLocation is
		// non-null, or this throws a NullPointerException.
		this.story = story;
		// Hands this panel to the Story before the widgets are filled.
		story.setLocationPanel(this);
		currentLocation = story.getSelectedLocation();
		int start = currentLocation.getSelectionStart();
		int end = currentLocation.getSelectionEnd();
		this.locations = story.getLocations();
		titleField.setText(currentLocation.getDisplayName());
		editor.setStory(story);
		editor.setText(currentLocation.getText());
		updateCounters(story, locations, currentLocation);
		// Unlike showCurrentLocation this refills the combo, so adding, removing or replacing a
		// location goes through here.
		fillCombo(story.getLocations(), locationCombo);
		// The range indexes into the text set above, so it must come after editor.setText;
		// restoring it earlier would apply to the previous location's text.
		editor.selectRange(start, end);
	}

	//===========================================
	private void onComboSelected()
	//===========================================
	{
		// Before a Story is set, combo events are ignored.
		if(story != null)
		{
			int index = locationCombo.getSelectedIndex();
			// Combo index 0 is not treated as a location: index n selects location n - 1, e.g.
			// index 3 selects location 2.
			if(index > 0)
			{
				// Edits go to the outgoing location before the selection moves.
				saveCurrent();
				story.selectLocation(index - 1);
				Location location = story.locationAt(index - 1);
				selectLocation(location);
			}
		}
	}
	
	//===========================================
	private void initComboListener()
	//===========================================
	{
		if(locationCombo == null)
		{
			throw new IllegalArgumentException("Combo box not initialised");
		}
		// JComboBox also fires action events when its selection is changed from code, so refilling
		// or reselecting the combo can reach onComboSelected as well.
		locationCombo.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				onComboSelected();
			}
		});
	}

	//===========================================
	public final void showCurrentLocation()
	//===========================================
	{
		// Lighter refresh used after navigation: same steps as setStory, but the combo
		// items and the outline link are left as they are.
		currentLocation = story.getSelectedLocation();
		this.locations = story.getLocations();
		titleField.setText(currentLocation.getDisplayName());
		editor.setStory(story);
		editor.setText(currentLocation.getText());
		updateCounters(story, locations, currentLocation);
		// Unlike setStory, the selection range is read straight from the new location rather than
		// saved in locals beforehand.
		editor.selectRange(currentLocation.getSelectionStart(), currentLocation.getSelectionEnd());
	}

	//===========================================
	private void jbInit() throws Exception
	//===========================================
	{
		// These help IDs let JavaHelp context-sensitive help open the "locations" topic from these
		// components.
		CSH.setHelpIDString(topPanel, "locations");
		CSH.setHelpIDString(titleField, "locations");
		CSH.setHelpIDString(editor, "locations");
		CSH.setHelpIDString(comboPanel, "locations");

		emptyBorder = BorderFactory.createEmptyBorder();
		topPanel.setLayout(topLayout);
		centerPanel.setLayout(centerLayout);
		titlePanel.setLayout(bottomLayout);
		titleLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		titleLabel.setText("  Title  ");

		// The width of 4 is only a floor; BorderLayout.CENTER in titlePanel stretches the field to
		// the panel's width, and only the height of 26 matters.
		titleField.setMinimumSize(new Dimension(4, 26));
		titleField.setPreferredSize(new Dimension(4, 26));
		titleField.setToolTipText("Location title");
		// Leaving the title field commits the typed name at once, without waiting for saveCurrent.
		titleField.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public final void focusLost(FocusEvent e)
			{
				commitTitle();
			}
		});

		topPanel.setBorder(emptyBorder);
		editor.setToolTipText("");
		titlePanel.setMinimumSize(new Dimension(40, 30));
		titlePanel.setPreferredSize(new Dimension(40, 30));
		// comboPanel is replaced by the base class toolbar here, which then receives the combo and
		// goes to the top of topPanel.
		comboPanel = createToolbar();
		comboPanel.add(locationCombo);
		topPanel.add(comboPanel, BorderLayout.NORTH);
		topPanel.add(centerPanel, BorderLayout.CENTER);

		centerPanel.add(titlePanel, BorderLayout.NORTH);
		titlePanel.add(titleField, BorderLayout.CENTER);
		titlePanel.add(titleLabel, BorderLayout.WEST);
		centerPanel.add(editor, BorderLayout.CENTER);

		// The listener is attached last, after the combo is placed in the toolbar.
		initComboListener();
	}

	//===========================================
	protected final JButton createMenuButton()
	//===========================================
	{
		// The popup holds Save, Load, an Export submenu with RTF, Text and HTML, a separator and
		// Sort.
		final JButton menuButton = buildOptionsButton("locations", "Save, load, export and sort Locations");
		final JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Save " + itemName, IconLoader.load("Save24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				saveLocation();
			}
		});
		menu.add(item);
		item = new JMenuItem("Load " + itemName, IconLoader.load("Open24.gif"));
		item.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				loadLocation();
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
				sortLocations();
			}
		});
		menu.add(item);
		menuButton.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				// The popup is shown at offset (2, 24) from comboPanel's top-left corner, just
				// below the toolbar row.
				menu.show(comboPanel, 2, 24);
			}
		});
		return menuButton;
	}

	//===========================================
	protected final void addNew()
	//===========================================
	{
		// A new blank location is passed to insertAfterSelectedLocation and selected; setStory
		// then rebuilds everything, combo included.
		currentLocation = new Location();
		story.insertAfterSelectedLocation(currentLocation);
		story.setSelectedLocation(currentLocation);
		setStory(story);
	}

	//===========================================
	protected final void moveToFirst()
	//===========================================
	{
		// The index comes from the cached locations list. A result of 0 (already first) or -1 (not
		// found) beeps instead of moving.
		int index = Story.indexOf(locations, story.getSelectedLocation());
		if(index > 0)
		{
			List list = story.getLocations();
			story.setSelectedLocation((Location)list.get(0));
			showCurrentLocation();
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
		int index = Story.indexOf(locations, story.getSelectedLocation());
		List list = story.getLocations();
		// With 5 locations, index 4 beeps; index -1 passes the test and jumps to the last
		// location, index 4.
		if(index < list.size() - 1)
		{
			int last = list.size();
			story.selectLocation(list.size() - 1);
			showCurrentLocation();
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
		int index = Story.indexOf(locations, story.getSelectedLocation());
		// Index 0 or -1 beeps; otherwise the location one place earlier is selected and the view
		// refreshed without rebuilding the combo.
		if(index > 0)
		{
			story.selectLocation(index - 1);
			showCurrentLocation();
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
		Location location = story.getSelectedLocation();
		List list = story.getLocations();
		int index = 0;
		index = Story.indexOf(locations, location);
		// With 5 locations, index 3 moves to 4 and index 4 beeps; index -1 gives 0 < 5 and selects
		// location 0.
		if(index + 1 < list.size())
		{
			story.selectLocation(index + 1);
			showCurrentLocation();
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
		Location location = story.getSelectedLocation();
		boolean ok = true;
		ConfirmDialog dialog = null;
		// Confirmation is asked only when the location has content; an empty one is removed
		// without a dialog.
		if(location.hasContent())
		{
			dialog = new ConfirmDialog("Delete Location", "Are you sure you want to remove \"" + location.getDisplayName() + "\" ?");
			ok = dialog.isConfirmed();
		}
		if(ok)
		{
			// Its outline node is removed from the StoryWindow before the location leaves the
			// Story. setStory afterwards needs the Story to report a non-null selected location.
			StoryWindow.getInstance().removeNode(location.getOutline());
			currentLocation = story.getSelectedLocation();
			story.removeLocation(location);
			setStory(story);
		}
	}

	//===========================================
	protected final void showHelp()
	//===========================================
	{
		HelpManager.showHelpTopic("locations");
	}

	//===========================================
	final void sortLocations()
	//===========================================
	{
		// Edits are stored before the dialog sees the list. setStory afterwards rebuilds the combo
		// and counters from whatever order the Story now holds.
		saveCurrent();
		new SortDialog(story, locations, ": Sort " + itemName + "s", new Location());
		setStory(story);
	}

	//===========================================
	private void saveLocation()
	//===========================================
	{
		// Saves first, then exports whatever getSelectedLocation returns now.
		saveCurrent();
		currentLocation = story.getSelectedLocation();
		if(currentLocation != null)
		{
			currentLocation.exportFile("Save Current location", "location");
		}
	}

	//===========================================
	private void loadLocation()
	//===========================================
	{
		// Current edits are saved before loading. A null from loadFromFile leaves the Story and view
		// unchanged.
		saveCurrent();
		Location location = story.getSelectedLocation();
		Location loaded = (Location)location.loadFromFile("Load a Single Location", "location");
		if(loaded != null)
		{
			story.insertAfterSelectedLocation(loaded);
			story.setSelectedLocation(loaded);
			setStory(story);
		}
	}

	//===========================================
	public final void selectLocation(Location location)
	//===========================================
	{
		// Selects through the Story rather than setting currentLocation, because setStory
		// always re-reads it from getSelectedLocation().
		story.setSelectedLocation(location);
		setStory(story);
	}

	//===========================================
	public final Component getEditorComponent()
	//===========================================
	{
		// Returns the inner text component of the WNTextPane, not the wrapper added to the layout.
		return editor.getTextComponent();
	}

	//===========================================
	public final void saveCurrent()
	//===========================================
	{
		// Unlike storeEditorState, this also copies the title into the name and uses
		// currentLocation directly, so it needs setStory to have set that field.
		currentLocation.setDescription(editor.getText());
		currentLocation.setName(titleField.getText());
		currentLocation.setSelectionStart(editor.getSelectionStart());
		currentLocation.setSelectionEnd(editor.getSelectionEnd());
		// Focus goes back to the editor, e.g. after an options menu item has taken it.
		editor.requestFocusInWindow();
	}

	//===========================================
	private void commitTitle()
	//===========================================
	{
		// The name goes into currentLocation. The node selected in the StoryWindow belongs to the
		// Story's selected location, read separately.
		currentLocation.setName(titleField.getText());
		StoryWindow window = StoryWindow.getInstance();
		Location location = story.getSelectedLocation();
		OutlineNode node = location.getOutline();
		window.selectNode(node);
	}

	//===========================================
	public final void setLineSpacing(float factor)
	//===========================================
	{
		editor.setLineSpacing(factor);
	}

}

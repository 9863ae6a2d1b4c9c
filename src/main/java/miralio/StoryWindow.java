/*
 * Runs the main window: a tabbed editor over one Story, with an outline tree that is placed beside
 * the tabs in a split pane only for some AppInfo limits. The constructor shows startup tips and a
 * splash, loads the starting story, then builds the layout. refreshViews pushes the current story
 * into every sub-view. syncFieldsToStory pulls the title, author, overview, date and each editor's
 * current item back into the story before exports, saves, opens and exits. Tab panels refresh
 * themselves from the story when shown, and the CURRENT_STORY setting supplies the file name used
 * for the window title and for saving.
 */
package miralio;

import icons.IconLoader;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.plaf.ColorUIResource;

import outliner.OutlineNode;
import outliner.OutlinerPanel;

/**
 * Single shared window: the constructor is private, so callers go through getInstance. Field
 * initialisers run before the constructor body, so every editor view below already exists when
 * loadInitialStory calls refreshViews.
 */
public final class StoryWindow extends JFrame {

    /**
     * One layout per tab panel, installed in buildLayout; storyPanel uses detailsLayout.
     */
    private BorderLayout overviewLayout = new BorderLayout();
    private BorderLayout topLayout = new BorderLayout();
    private BorderLayout charactersLayout = new BorderLayout();
    private BorderLayout detailsLayout = new BorderLayout();
    private BorderLayout eventsLayout = new BorderLayout();
    private BorderLayout locationsLayout = new BorderLayout();
    private BorderLayout submissionsLayout = new BorderLayout();
    private BorderLayout chartsLayout = new BorderLayout();
    private BorderLayout ideasLayout = new BorderLayout();
    private BorderLayout notesLayout = new BorderLayout();

    /**
     * Editor views for the tabs. They receive the story in refreshViews and are placed into their
     * tab panels in buildLayout.
     */
    private ChapterPanel chaptersView = new ChapterPanel();
    private CharacterEditor charactersView = new CharacterEditor();
    private ChartsPanel chartsView = new ChartsPanel();
    private EventsPanel eventsView = new EventsPanel();
    private LocationPanel locationsView = new LocationPanel();

    private GridBagLayout detailsGridLayout = new GridBagLayout();
    private IdeaEditorPanel ideasView = new IdeaEditorPanel();

    /**
     * Both buttons stay null until buildLayout creates them.
     */
    private JButton helpButton = null;
    private JButton optionsButton = null;
    private JLabel authorLabel = new JLabel();
    private JLabel dateLabel = new JLabel();
    private JLabel titleLabel = new JLabel();
    /**
     * Assigned from getContentPane in buildLayout before setHelpIds reads it.
     */
    private JPanel contentPane;

    private JPanel submissionsPanel = new JPanel(true);
    private JPanel buyPanel = new JPanel(new BorderLayout(), true);
    private JPanel charactersPanel = new JPanel(true);
    private JPanel eventsPanel = new JPanel(true);
    private JPanel ideasPanel = new JPanel(true);
    private JPanel locationsPanel = new JPanel(true);
    private JPanel chartsPanel = new JPanel(true);
    private JPanel overviewNorthPanel = new JPanel(true);
    private JPanel notesPanel = new JPanel(true);
    private JPanel storyPanel = new JPanel(true);
    private JPanel chaptersPanel = new JPanel(true);
    private JPanel overviewPanel = new JPanel(true);
    private JPanel detailsPanel = new JPanel(true);
    private JScrollPane outlinerScroll = new JScrollPane();
    private JTabbedPane tabs = new JTabbedPane();
    private NotePanel notesView = new NotePanel();
    private BuyPanel buyView = new BuyPanel();
    private SubmissionPanel submissionsView = new SubmissionPanel();
    /**
     * The story being edited. It is replaced by loadInitialStory, newStory, openStory and
     * openStoryFile, each followed by refreshViews.
     */
    private Story story = null;
    private WNTextPane overviewView = new WNTextPane();
    private WordTextField authorField = new WordTextField();
    private DatePanel dateField = new DatePanel("West");
    private WordTextField titleField = new WordTextField();
    /**
     * Created in buildLayout even when it is not added to the window, so handleWindowClosing can
     * always read its divider location.
     */
    private javax.swing.JSplitPane splitPane = null;
    /**
     * Null until updateOutliner runs in buildLayout; refreshViews checks it because it first runs
     * earlier, during loadInitialStory.
     */
    private OutlinerPanel outlinerTree = null;
    private static StoryWindow instance = null;
    private BorderLayout chaptersLayout = new BorderLayout();
    private JPanel toolbarPanel = new JPanel(true);
    private FlowLayout toolbarLayout = new FlowLayout();

    /**
     * Order matters here: the story must be loaded before buildLayout, because buildLayout hands
     * the story to OutlinerPanel and EditorMenuBar. enableEvents lets processWindowEvent receive
     * the closing event.
     */
    private StoryWindow() {
        showStartupTips();
        // Skips the license check when AppInfo.getLimit() returns 1 or 2; otherwise uses
        // LicenseCheck.isLicensed(). saveStory and startNewStory apply the same test.
        boolean ok = (AppInfo.getLimit() == 2 || AppInfo.getLimit() == 1 ? true : LicenseCheck.isLicensed());
        String winname = ok ? "Splash.png" : "winDemo.png";
        // The splash image path is resolved against the working directory, with the image chosen
        // by the licence test above.
        new SplashWindow(this, System.getProperty("user.dir") + System.getProperty("file.separator") + winname, 4000);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        this.loadInitialStory();
        buildLayout();
    }

    final void saveCharacters() {
        charactersView.saveCurrent();
    }

    /**
     * Creates the window on the first call, which also loads the story and builds the whole UI.
     * Later calls return the same object.
     */
    public static StoryWindow getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new StoryWindow();
            }
        }

        return instance;
    }

    /**
     * Lets callers test for the window without triggering its construction.
     */
    public static boolean hasInstance() {
        boolean ok = false;
        if (instance != null) {
            ok = true;
        }
        return ok;
    }

    /**
     * Picks the file to load in three steps: COMMAND_LINE_FILE if not blank, else CURRENT_STORY,
     * whose default is the sample name plus ".wnw", else the sample name again. For example, a
     * blank command-line entry and a blank stored CURRENT_STORY both fall through to the sample
     * file.
     */
    private void loadInitialStory() {
        // ColorUIResource marks the colour as a look-and-feel default for tooltips.
        UIManager.put("ToolTip.background", new ColorUIResource(new Color(238, 238, 255)));
        String iconPath = System.getProperty("user.dir") + System.getProperty("file.separator") + "App32.gif";
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(iconPath));
        story = new Story();
        String filePath = PersistentSettings.getString("COMMAND_LINE_FILE", "");
        if (!WriteItUtils.isNotBlank(filePath)) {
            filePath = PersistentSettings.getString("CURRENT_STORY", WriteItUtils.getSampleName() + ".wnw");
        }
        if (!WriteItUtils.isNotBlank(filePath)) {
            filePath = WriteItUtils.getSampleName() + ".wnw";
        }
        StoryFileChooser chooser = new StoryFileChooser();
        Story aStory = chooser.loadStory(filePath);
        // A failed load leaves a fresh empty story rather than a null one.
        if (aStory == null) {
            story = new Story();
        } else {
            story = aStory;
        }
        // Runs before buildLayout, so the outliner is still null and gets skipped.
        refreshViews();
    }

    /**
     * Only closing is handled. Other window event IDs are not forwarded to JFrame here, and a
     * closing event reaches JFrame only when handleWindowClosing goes on to exit, so declining the
     * exit prompt leaves the window open.
     */
    protected final void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            handleWindowClosing(e);
        }
    }

    /**
     * Call this after replacing the story field. It links the story back to this window, gives the
     * story to every view, then copies the title, author, overview text, saved selection and date
     * into the overview fields.
     */
    public final void refreshViews() {
        story.setStoryWindow(this);
        charactersView.setStory(story);
        ideasView.setStory(story);
        eventsView.setStory(story);
        submissionsView.setStory(story);
        chaptersView.setStory(story);
        notesView.setStory(story);
        chartsView.setStory(story);
        locationsView.setStory(story);
        authorField.setText(story.getAuthor());
        titleField.setText(story.getDisplayName());
        overviewView.setStory(story);
        overviewView.setText(story.getOverview());
        // Restores the overview caret selection that was stored in the story.
        overviewView.selectRange(story.getSelectionStart(), story.getSelectionEnd());
        dateField.setDate(story.getStoryDate());
        updateTitle();
        if (outlinerTree != null) {
            outlinerTree.setStory(story);
        }
    }

    /**
     * Builds the frame title from the app name and the CURRENT_STORY path. An unlicensed copy gets
     * " Demo Copy of " in front, e.g. " Demo Copy of App :: sample.wnw".
     */
    public final void updateTitle() {
        String saved = "";
        if (!LicenseCheck.isLicensed()) {
            saved += " ";
            saved += "Demo";
            saved += " ";
            saved += "Copy of ";
        }
        saved += AppInfo.getAppName();
        saved += " :: ";
        saved += PersistentSettings.getString("CURRENT_STORY", WriteItUtils.getSampleName() + ".wnw");
        setTitle(saved);
    }

    public final void refreshOutliner() {
        if (outlinerTree != null) {
            outlinerTree.buildTree();
        }
    }

    /**
     * Runs when the overview tab is shown. saveAllViews copies the current overview selection into
     * the story, and it is then applied again to the text pane.
     */
    final void refreshOverview() {
        saveAllViews();
        if (story != null) {
            overviewView.selectRange(story.getSelectionStart(), story.getSelectionEnd());
        }
    }

    /**
     * Each refresh*View method stores every editor's state first, then gives the story to the
     * panel the story itself returns, which may not be this window's own field. It does nothing
     * when the story or that panel is null.
     */
    final void refreshChaptersView() {

        saveAllViews();
        if (story != null) {
            ChapterPanel panel = story.getChapterPanel();
            if (panel != null) {
                panel.setStory(story);
            }
        }
    }

    /**
     * Runs when the characters tab is shown.
     */
    final void refreshCharactersView() {
        saveAllViews();
        if (story != null) {
            CharacterEditor panel = story.getCharacterEditor();
            if (panel != null) {
                panel.setStory(story);
            }
        }
    }

    /**
     * Runs when the notes tab is shown.
     */
    final void refreshNotesView() {
        saveAllViews();
        if (story != null) {
            NotePanel panel = story.getNotePanel();
            if (panel != null) {
                panel.setStory(story);
            }
        }
    }

    /**
     * Saves the overview selection and asks each editor panel registered on the story to store its
     * editor state. Each panel is null-checked because the story may not hold one. Charts and
     * submissions are not included.
     */
    private void saveAllViews() {
        if (story == null) {
            return;
        }
        story.setSelectionStart(overviewView.getSelectionStart());
        story.setSelectionEnd(overviewView.getSelectionEnd());
        NotePanel notepanel = story.getNotePanel();
        if (notepanel != null) {
            notepanel.storeEditorState();
        }
        EventsPanel eventsEditor = story.getEventsPanel();
        if (eventsEditor != null) {
            eventsEditor.storeEditorState();
        }
        CharacterEditor characterEditor = story.getCharacterEditor();
        if (characterEditor != null) {
            characterEditor.storeEditorState();
        }
        ChapterPanel chaptersPanel = story.getChapterPanel();
        if (chaptersPanel != null) {
            chaptersPanel.storeEditorState();
        }
        IdeaEditorPanel ideasPanel = story.getIdeaEditorPanel();
        if (ideasPanel != null) {
            ideasPanel.storeEditorState();
        }
        LocationPanel locationsPanel = story.getLocationPanel();
        if (locationsPanel != null) {
            locationsPanel.storeEditorState();
        }
    }

    /**
     * Runs when the events tab is shown.
     */
    final void refreshEventsView() {
        saveAllViews();
        if (story != null) {
            EventsPanel panel = story.getEventsPanel();
            if (panel != null) {
                panel.setStory(story);
            }
        }
    }

    /**
     * Runs when the ideas tab is shown.
     */
    final void refreshIdeasView() {
        saveAllViews();
        if (story != null) {
            IdeaEditorPanel panel = story.getIdeaEditorPanel();
            if (panel != null) {
                panel.setStory(story);
            }
        }
    }

    /**
     * Runs when the locations tab is shown.
     */
    final void refreshLocationsView() {
        saveAllViews();
        if (story != null) {
            LocationPanel panel = story.getLocationPanel();
            if (panel != null) {
                panel.setStory(story);
            }
        }
    }

    /**
     * Called on every mouse press on the tab strip, not only on the charts tab.
     */
    final void refreshDateField() {
        dateField.setDate(story.getStoryDate());
        // tab 7 is the charts tab
        if (tabs.getSelectedIndex() == 7) {
            chartsView.refreshChartsAfterClick();
        }
    }

    /**
     * Accepts 0 to 9 and throws for any other value. Index 9 exists only while updateBuyTab has
     * added the Buy tab; otherwise JTabbedPane.setSelectedIndex throws for it.
     */
    public final void showTab(int tab) {
        if (tab < 0 || tab > 9) {
            throw new IllegalArgumentException("Invalid tab " + tab + " when trying to set tab");
        }
        JPanel panelToRefresh = null;
        tabs.setSelectedIndex(tab);
        // Tabs 1 to 6 tell their editor to show the current item and mark that panel for a UI
        // refresh. Tabs 0, 7, 8 and 9 only change the selection.
        switch (tab) {
            case 0:
                break;
            case 1:
                chaptersView.showCurrentChapter();
                panelToRefresh = chaptersPanel;
                break;
            case 2:
                charactersView.refresh();
                panelToRefresh = charactersPanel;
                break;
            case 3:
                eventsView.showCurrentEvent();
                panelToRefresh = eventsPanel;
                break;
            case 4:
                locationsView.showCurrentLocation();
                panelToRefresh = locationsPanel;
                break;
            case 5:
                ideasView.showCurrentIdea();
                panelToRefresh = ideasPanel;
                break;
            case 6:
                notesView.showCurrentNote();
                panelToRefresh = notesPanel;
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            default:
                break;
        }
        if (panelToRefresh != null) {
            // Reinstalls the look-and-feel delegate for the panel itself.
            panelToRefresh.updateUI();
        }
    }

    public final Component getOverviewComponent() {
        return overviewView.getTextComponent();
    }

    final void showDatePicker() {
        StoryDate oldDate = new StoryDate();
        if (story != null && story.getStoryDate() != null && story.getStoryDate().getDate() != null) {
            oldDate.setDate((Calendar) story.getStoryDate().getDate().clone());
        }
        StoryDate newDate = new StoryDate();
        if (story != null && story.getStoryDate() != null && story.getStoryDate().getDate() != null) {
            newDate.setDate((Calendar) story.getStoryDate().getDate().clone());
        }
    }

    /**
     * Registers context-sensitive help IDs through JavaHelp's CSH for the overview area and its
     * fields.
     */
    private void setHelpIds() {
        javax.help.CSH.setHelpIDString(contentPane, "overview");
        javax.help.CSH.setHelpIDString(titleField, "generating_titles");
        javax.help.CSH.setHelpIDString(titleField, "overview");
        javax.help.CSH.setHelpIDString(authorField, "overview");
        javax.help.CSH.setHelpIDString(overviewView, "overview");
    }

    /**
     * The SHOW_STARTUP_TIPS setting defaults to true, so tips appear unless the setting is stored
     * as false.
     */
    private void showStartupTips() {
        boolean enabled = PersistentSettings.getBoolean("SHOW_STARTUP_TIPS", true);
        if (enabled) {
            new TipOfTheDayDialog(this);
        }
    }

    /**
     * A blank or null accepted title leaves the story unchanged. Otherwise the title is
     * title-cased, and refreshViews copies it back into the title field.
     */
    private void generateTitle() {
        TitleDialog titleDialog = new TitleDialog(story, "Generated Title");
        String title = titleDialog.getAcceptedTitle();
        if (WriteItUtils.isNotBlank(title)) {
            story.setTitle(WriteItUtils.titleCase(title));
            refreshViews();
        }
    }

    /**
     * Returns the current story when the user declines. On confirmation, CURRENT_STORY points at
     * blank.wnw in the working directory, and hasRealFileName rejects that name, so the next
     * saveStory derives a file name from the title instead.
     */
    final Story newStory() {
        Story aStory = story;
        ConfirmDialog db = new ConfirmDialog("Create Blank story", "Create a blank story and replace current story? ");
        if (db.isConfirmed()) {
            aStory = new Story();
            String blankPath = System.getProperty("user.dir") + System.getProperty("file.separator") + "blank" + "." + "wnw";
            PersistentSettings.putString("CURRENT_STORY", blankPath);
            story = aStory;
            refreshViews();
        }
        return aStory;
    }

    /**
     * Wires the listeners and places every view. The order in which tabs are added fixes the
     * indices used by showTab, refreshDateField, getCurrentItemDescription and selectOutlinerNode:
     * 0 Overview through 8 Submissions, with Buy appended as 9.
     */
    private void buildLayout() {
        contentPane = (JPanel) getContentPane();
        setHelpIds();
        // A click on the frame itself redraws the date field from the story.
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
            }

            public void mouseClicked(MouseEvent e) {
                refreshDateDisplay();
            }
        });
        storyPanel.setLayout(detailsLayout);
        eventsPanel.setLayout(eventsLayout);
        locationsPanel.setLayout(locationsLayout);
        submissionsPanel.setLayout(submissionsLayout);
        chartsPanel.setLayout(chartsLayout);
        ideasPanel.setLayout(ideasLayout);
        notesPanel.setLayout(notesLayout);
        // JTabbedPane shows only the selected tab's component, so componentShown fires each time
        // this tab is selected.
        notesPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshNotesView();
            }
        });
        tabs.setBackground(UIManager.getColor("scrollbar"));
        tabs.setFont(DisplayFont.getDisplayFont());
        tabs.setRequestFocusEnabled(false);
        // Fires before the selection is known to have changed, so refreshDateField checks
        // whichever index is selected at that moment.
        tabs.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                refreshDateField();
            }
        });
        charactersPanel.setLayout(charactersLayout);
        overviewPanel.setLayout(overviewLayout);
        detailsPanel.setLayout(detailsGridLayout);
        titleLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        titleLabel.setText(" " + "Title" + " ");
        authorLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        authorLabel.setText(" " + "Author" + " ");
        dateLabel.setToolTipText("");
        dateLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        dateLabel.setText("Story Date" + " ");
        dateField.setToolTipText("Date");
        // A click is always preceded by a press, so the event summary opens on every click as well
        // as on plain presses.
        dateField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                showDatePicker();
            }

            public void mousePressed(MouseEvent e) {
                showEventSummary();
            }
        });
        overviewPanel.setToolTipText("Create story summary");
        overviewNorthPanel.setLayout(topLayout);
        charactersPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshCharactersView();
            }
        });
        storyPanel.setToolTipText("Enter story details");
        titleField.setToolTipText("Enter title of story");
        // Leaving the title field commits its text to the story and to the outliner's root label.
        titleField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                applyTitleEdit();
            }
        });
        authorField.setToolTipText("Enter author's name");
        helpButton = WriteItUtils.createIconButton(24, 24, "Help16.gif", "Show help", "overview_HELP");
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showOverviewHelp();
            }
        });
        helpButton.setFocusPainted(false);
        optionsButton = buildOptionsButton();
        // Must precede the getTree call further down, which needs outlinerTree to be non-null.
        updateOutliner();
        splitPane = new javax.swing.JSplitPane();
        splitPane.setOneTouchExpandable(true);
        splitPane.setOrientation(javax.swing.JSplitPane.HORIZONTAL_SPLIT);
        chaptersPanel.setLayout(chaptersLayout);
        chaptersPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshChaptersView();
            }
        });
        storyPanel.setMinimumSize(new Dimension(2, 200));
        storyPanel.setPreferredSize(new Dimension(600, 200));
        toolbarPanel.setLayout(toolbarLayout);
        // Alignment 0 is FlowLayout.LEFT.
        toolbarLayout.setAlignment(0);
        toolbarLayout.setHgap(2);
        toolbarLayout.setVgap(0);
        splitPane.add(storyPanel, javax.swing.JSplitPane.RIGHT);
        outlinerScroll.getViewport().add(outlinerTree.getTree(), null);
        // The outliner is shown only when AppInfo.getLimit() returns 8 or 2. In the other case
        // storyPanel is moved out of the split pane, because a Swing component has one parent.
        if (AppInfo.getLimit() == 8 || AppInfo.getLimit() == 2) {
            contentPane.add(splitPane, BorderLayout.CENTER);
        } else {
            contentPane.add(storyPanel, BorderLayout.CENTER);
        }
        splitPane.add(outlinerScroll, javax.swing.JSplitPane.LEFT);
        outlinerScroll.setMinimumSize(new Dimension(2, 200));
        outlinerScroll.setPreferredSize(new Dimension(200, 200));
        // Restores the divider position saved on close, defaulting to 200.
        splitPane.setDividerLocation(PersistentSettings.getInt("OUTLINER_DIVIDER_LOCATION", 200));
        storyPanel.add(tabs, BorderLayout.CENTER);
        EditorMenuBar menuBuilder = new EditorMenuBar(story, this);
        setJMenuBar(menuBuilder.getMenuBar());
        eventsPanel.add(eventsView.getMainPanel());
        eventsPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshEventsView();
            }
        });
        locationsPanel.add(locationsView.getTopPanel());
        locationsPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshLocationsView();
            }
        });
        ideasPanel.add(ideasView.getMainPanel());
        ideasPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshIdeasView();
            }
        });
        notesPanel.add(notesView.getMainPanel());
        submissionsPanel.add(submissionsView.getContentPanel());
        charactersPanel.add(charactersView.getMainPanel());
        chaptersPanel.add(chaptersView.getMainPanel());
        chartsPanel.add(chartsView, BorderLayout.CENTER);
        buyPanel.add(buyView.getPanel(), BorderLayout.CENTER);
        // The add order defines tab indices 0 to 8.
        tabs.add(overviewPanel, "Overview");
        tabs.add(chaptersPanel, "Chapters");
        tabs.add(charactersPanel, "Characters");
        tabs.add(eventsPanel, "Events");
        tabs.add(locationsPanel, "Locations");
        tabs.add(ideasPanel, "Ideas");
        tabs.add(notesPanel, "Notes");
        tabs.add(chartsPanel, "Charts");
        tabs.add(submissionsPanel, "Submissions");
        updateBuyTab();
        optionsButton.setContentAreaFilled(true);
        overviewNorthPanel.add(toolbarPanel, BorderLayout.NORTH);
        toolbarPanel.add(optionsButton, null);
        toolbarPanel.add(helpButton, null);
        overviewPanel.add(overviewView, BorderLayout.CENTER);
        overviewPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                refreshOverview();
            }
        });
        DisplayFont.getDisplayFont();
        // Field heights follow the display font's row height.
        int h = DisplayFont.getRowHeight();
        titleField.setPreferredSize(new Dimension(400, h));
        authorField.setPreferredSize(new Dimension(200, h));
        dateField.setPreferredSize(new Dimension(200, h));
        // Title field columns 1 to 10 (gridx 1, gridwidth 10) match the author row below: author
        // field 1 to 6, date label 7, date field 8 to 10 (gridx 8, gridwidth 3).
        detailsPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 2));
        detailsPanel.add(titleField,
                new GridBagConstraints(1, 0, 10, 1, 5.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 50, 2));
        detailsPanel.add(authorLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 2));
        detailsPanel.add(authorField,
                new GridBagConstraints(1, 1, 6, 1, 5.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 50, 2));
        detailsPanel.add(dateLabel, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 2));
        detailsPanel.add(dateField, new GridBagConstraints(8, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 50, 2));
        overviewNorthPanel.add(detailsPanel, BorderLayout.WEST);
        overviewPanel.add(overviewNorthPanel, BorderLayout.NORTH);
    }

    /**
     * Called at startup and after every outliner selection. When AppInfo.getLimit() returns 1 or
     * 2, the Buy tab is removed. Otherwise, on non-Mac systems, it is added or removed depending
     * on purchase availability, and on Mac nothing changes. Adding a component already in the tabs
     * moves it to the end rather than duplicating it, and removing an absent one has no effect.
     */
    public final void updateBuyTab() {
        if (AppInfo.getLimit() != 2 && AppInfo.getLimit() != 1) {
            if (WriteItUtils.isNotMac()) {
                if (BuyPanel.isPurchaseAvailable()) {
                    tabs.add(buyPanel, "Buy");
                } else {
                    tabs.remove(buyPanel);
                }
            }
        } else {
            tabs.remove(buyPanel);
        }
    }

    /**
     * Creates the outliner and its selection listener only once; later calls just pass it the
     * current story.
     */
    private void updateOutliner() {
        if (outlinerTree == null) {
            outlinerTree = new OutlinerPanel(story);
            outlinerTree.getTree().addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
                public void valueChanged(TreeSelectionEvent e) {
                    onOutlinerSelection();
                }
            });
        }
        outlinerTree.setStory(story);
    }

    /**
     * The button opens a popup anchored at the left edge just below toolbarPanel, holding
     * readability, title generation and an export submenu.
     */
    private JButton buildOptionsButton() {
        JButton button = WriteItUtils.createButton("Options", "Show readability, create titles, export story and delete back-ups", 80, 24);
        final JPopupMenu popup = new JPopupMenu();
        JMenuItem readItem = new JMenuItem("Readability", IconLoader.loadIcon("Readability24.gif"));
        readItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                showReadability();
            }
        });
        popup.add(readItem);

        JMenuItem titleItem = new JMenuItem("Generate Title", IconLoader.loadIcon("Title24.gif"));
        titleItem.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ev) {
                generateTitle();
            }
        });
        popup.add(titleItem);

        JMenu exportItem = new JMenu("Export Overview");
        exportItem.setIcon(IconLoader.loadIcon("ExportFormat24.gif"));

        JMenuItem rtfItem = new JMenuItem("As RTF", IconLoader.loadIcon("ExportRTF24.gif"));
        rtfItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                exportRtf();
            }
        });
        exportItem.add(rtfItem);

        JMenuItem textItem = new JMenuItem("As Text", IconLoader.loadIcon("ExportText24.gif"));
        textItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                exportText();
            }
        });
        exportItem.add(textItem);

        JMenuItem htmlItem = new JMenuItem("As HTML", IconLoader.loadIcon("ExportHTML24.gif"));
        htmlItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                exportHtml();
            }
        });
        exportItem.add(htmlItem);
        popup.add(exportItem);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                popup.show(toolbarPanel, 0, toolbarPanel.getHeight());
            }
        });
        return button;
    }

    /**
     * Each export syncs the fields first, so unsaved edits appear in the output.
     */
    private void exportHtml() {
        syncFieldsToStory();
        String htmlText = new StoryHtmlExporter(story).getStoryDetails();
        LinkExpander.exportHtmlToFile(story, htmlText, buildExportFileName("htm"));
    }

    private void exportRtf() {
        String fileName = buildExportFileName("rtf");
        syncFieldsToStory();
        export.RtfExporter exporter = new export.RtfExporter();
        exporter.writeOverview(fileName, story);
        export.RtfExporter.showSavedFile(fileName);
    }

    private void exportText() {
        syncFieldsToStory();
        StoryReportBuilder report = new StoryReportBuilder(story);
        java.util.List exportText = report.detailsSection();
        LinkExpander.exportListToFile(story, exportText, buildExportFileName("txt"));
    }

    /**
     * For example, display name "Sea" with "htm" passes "Sea_overview." and "htm" to
     * buildUserFilePath, while an empty display name gives "story." instead.
     */
    private String buildExportFileName(String ext) {
        String baseName = ("".equals(story.getDisplayName()) ? "story" : story.getDisplayName() + "_overview");
        return WriteItUtils.buildUserFilePath(baseName + "." , ext);
    }

    /**
     * getLastSelectedPathComponent returns null when the selection is cleared, and
     * selectOutlinerNode skips a null node.
     */
    public final void onOutlinerSelection() {
        OutlineNode node = (OutlineNode) outlinerTree.getTree().getLastSelectedPathComponent();
        selectOutlinerNode(node);
    }

    /**
     * Maps node types to tabs. Types 1 to 7 show tab type minus 1, and type 10 shows tab 8. Types
     * 102 to 107 show tab type minus 101, then select the item at the node's index, e.g. 104 shows
     * Events and calls selectEvent. Other types change nothing, but updateBuyTab runs in every
     * case.
     */
    private void selectOutlinerNode(OutlineNode node) {
        if (node != null) {
            // The local variable shadows the static field; once construction is done it refers to
            // this same window.
            StoryWindow instance = StoryWindow.getInstance();
            instance.syncFieldsToStory();
            int type = node.getType();
            switch (type) {
                case 1:
                    showTab(0);
                    break;
                case 2:
                    showTab(1);
                    break;
                case 3:
                    showTab(2);
                    break;
                case 4:
                    showTab(3);
                    break;
                case 5:
                    showTab(4);
                    break;
                case 6:
                    showTab(5);
                    break;
                case 7:
                    showTab(6);
                    break;
                case 10:
                    showTab(8);
                    break;
                case 102:
                    showTab(1);
                    story.selectChapter(OutlinerPanel.indexOf(node));
                    chaptersView.showCurrentChapter();
                    break;
                case 103:
                    showTab(2);
                    story.selectCharacter(OutlinerPanel.indexOf(node));
                    charactersView.refresh();
                    break;
                case 104:
                    showTab(3);
                    story.selectEvent(OutlinerPanel.indexOf(node));
                    eventsView.showCurrentEvent();
                    break;
                case 105:
                    showTab(4);
                    story.selectLocation(OutlinerPanel.indexOf(node));
                    locationsView.showCurrentLocation();
                    break;
                case 106:
                    showTab(5);
                    story.selectIdea(OutlinerPanel.indexOf(node));
                    ideasView.showCurrentIdea();
                    break;
                case 107:
                    showTab(6);
                    story.selectNote(OutlinerPanel.indexOf(node));
                    notesView.showCurrentNote();
                    break;
                default:
                    break;
            }
        }
        updateBuyTab();
    }

    /**
     * If the story has changed and the user confirms saving, createBlankStory runs its licence
     * check and save-as flow first. A cancelled or failed load returns null, which leaves the
     * current story in place. After a load, the title and recent-files list use whatever
     * CURRENT_STORY then holds.
     */
    final Story openStory() {
        syncFieldsToStory();
        ConfirmDialog db;
        Story aStory = story;
        if (story.hasChanged()) {
            db = new ConfirmDialog("Save changes to current story first", "Save current Story?");
            if (db.isConfirmed()) {
                createBlankStory();
            }
        }
        StoryFileChooser chooser = new StoryFileChooser();
        aStory = chooser.loadStoryFromDialog();
        if (aStory != null) {
            story = aStory;
            String filePath = PersistentSettings.getStringOrEmpty("CURRENT_STORY");
            setTitle(AppInfo.getAppName() + " :: " + filePath);
            RecentList recentList = new RecentList("RECENT_FILES", 9);
            recentList.addEntry(filePath);
            refreshViews();
        }
        return story;
    }

    /**
     * Works like openStory but loads the given path and does not update the recent-files list. The
     * parameter is reused to hold CURRENT_STORY for the title.
     */
    final Story openStoryFile(String filePath) {
        syncFieldsToStory();
        ConfirmDialog db;
        if (story.hasChanged()) {
            db = new ConfirmDialog("Save changes?", "Save changes to current story first?");
            if (db.isConfirmed()) {
                createBlankStory();
            }
        }
        Story aStory;
        StoryFileChooser chooser = new StoryFileChooser();
        aStory = chooser.loadStory(filePath);
        if (aStory != null) {
            story = aStory;
            filePath = PersistentSettings.getStringOrEmpty("CURRENT_STORY");
            setTitle(AppInfo.getAppName() + " :: " + filePath);
            refreshViews();
        }
        return story;
    }

    /**
     * Returns false for null, blank, or any path ending in the separator plus "blank.wnw". For
     * example, "docs" + separator + "blank.wnw" is false, while "tale.wnw" is true.
     */
    private static boolean hasRealFileName(String fileName) {
        boolean ok = false;
        String path = fileName;
        if (WriteItUtils.isNotBlank(path)) {
            path = path.trim();
        }
        if (!WriteItUtils.isNotBlank(path)) {
            return ok;
        }
        if (path.length() <= 0) {
            return ok;
        }
        if (path.endsWith(System.getProperty("file.separator") + "blank" + "."
                + "wnw")) {
            return ok;
        }
        ok = true;
        return ok;
    }

    private boolean hasUnsavedChanges() {
        return story.hasChanged();
    }

    /**
     * The window position, size and divider are stored before any prompt, so they are kept even
     * when the exit is declined. With unsaved changes, the user first confirms exiting and is then
     * asked whether to save.
     */
    private void handleWindowClosing(WindowEvent e) {
        syncFieldsToStory();
        PersistentSettings.putInt("X_POS", getX());
        PersistentSettings.putInt("Y_POS", getY());
        PersistentSettings.putInt("WIDTH", getWidth());
        PersistentSettings.putInt("HEIGHT", getHeight());
        PersistentSettings.putInt("OUTLINER_DIVIDER_LOCATION", splitPane.getDividerLocation());
        if (hasUnsavedChanges()) {
            ConfirmDialog exitConfirmed = new ConfirmDialog("Exit Now", "Exit from program?");
            if (exitConfirmed.isConfirmed()) {
                ConfirmDialog db = new ConfirmDialog("Story has Changed", "Save Changes?");
                if (db.isConfirmed()) {
                    saveStory();
                }
                super.processWindowEvent(e);
                System.exit(0);
            }
        } else {
            super.processWindowEvent(e);
            System.exit(0);
        }
    }

    /**
     * Window geometry is stored only on the changed-and-confirmed path, which also calls saveStory
     * without a further prompt.
     */
    final void exitApplication() {
        syncFieldsToStory();
        if (hasUnsavedChanges()) {
            ConfirmDialog exitConfirmed = new ConfirmDialog("Exit Now", "Exit from program?");
            if (exitConfirmed.isConfirmed()) {
                PersistentSettings.putInt("X_POS", getX());
                PersistentSettings.putInt("Y_POS", getY());
                PersistentSettings.putInt("WIDTH", getWidth());
                PersistentSettings.putInt("HEIGHT", getHeight());
                PersistentSettings.putInt("OUTLINER_DIVIDER_LOCATION", splitPane.getDividerLocation());
                saveStory();
                System.exit(0);
            }
        } else {
            System.exit(0);
        }
    }

    /**
     * Saving needs a real file name. When CURRENT_STORY is blank or the blank file, the name comes
     * from the trimmed title via toFileName. If that is also blank, the save-as flow runs instead.
     * Otherwise the result N becomes working directory + separator + N + "wnw", with a dot added
     * if N lacks a trailing one, so "Tale" gives "Tale.wnw".
     */
    final void saveStory() {
        syncFieldsToStory();
        boolean ok = (AppInfo.getLimit() == 2 || AppInfo.getLimit() == 1 ? true : LicenseCheck.isLicensed());
        if (!ok) {
            LicenseCheck.showError(WriteItUtils.presetTextE + " online and save stories");
            return;
        }
        String filePath = PersistentSettings.getString("CURRENT_STORY", "");
        String realFileName = filePath.trim();
        if (!hasRealFileName(realFileName)) {
            if (!hasRealFileName(filePath)) {
                String title = titleField.getText();
                filePath = title.trim();
                filePath = toFileName(filePath);
            }
            if (!hasRealFileName(filePath)) {
                createBlankStory();
                return;
            }
            if (!filePath.endsWith(".")) {
                filePath = filePath + ".";
            }
            filePath = System.getProperty("user.dir") + System.getProperty("file.separator")
                    + filePath + "wnw";
        }
        realFileName = filePath.trim();
        // The path is recorded before writing, so the window title and later saves use the same
        // file.
        if (realFileName.length() > 0) {
            PersistentSettings.putString("CURRENT_STORY", realFileName);
        }
        syncFieldsToStory();
        StoryFileChooser chooser = new StoryFileChooser();
        // A backup is written before the story file is overwritten.
        chooser.saveBackup(story, realFileName);
        StoryFileChooser.writeStory(story, realFileName);
        story.updateChecksum();
        RecentList recentList = new RecentList("RECENT_FILES", 9);
        recentList.addEntry(realFileName);
    }

    /**
     * Question marks become spaces before WriteItUtils sanitises the name, e.g. "Why?" becomes
     * "Why ". A null title is passed to sanitizeFileName unchanged.
     */
    private static String toFileName(String title) {
        String result = title;
        if (title != null) {
            if (title.length() > 0) {
                result = title.replace('?', ' ');
            }
        }
        result = WriteItUtils.sanitizeFileName(result);
        return result;
    }

    /**
     * The extension is used only in the fallback title when CURRENT_STORY is unset.
     */
    private void startNewStory(String ext) {
        boolean ok = (AppInfo.getLimit() == 2 || AppInfo.getLimit() == 1 ? true : LicenseCheck.isLicensed());
        if (!ok) {
            LicenseCheck.showError(WriteItUtils.presetTextE + " online and save stories");
            return;
        }
        syncFieldsToStory();
        StoryFileChooser chooser = new StoryFileChooser();
        chooser.saveStoryAs(story);
        String blankPath = PersistentSettings.getString("CURRENT_STORY", "blank." + ext);
        setTitle(AppInfo.getAppName() + " :: " + blankPath);
    }

    final void createBlankStory() {
        startNewStory("wnw");
    }

    private static void showOverviewHelp() {
        HelpManager.showHelpTopic("overview");
    }

    private void showReadability() {
        new readability.ReadabilityDialog("Story Readability (All Chapters)", story.buildChapterText());
    }

    private void refreshDateDisplay() {
        dateField.setDate(story.getStoryDate());
        dateField.repaint();
    }

    private void showEventSummary() {
        syncFieldsToStory();
        new EventSummaryDialog(story).setVisible(true);
    }

    /**
     * Restores the overview selection, which can be disturbed when focus moves.
     */
    private void applyTitleEdit() {
        story.setTitle(titleField.getText());
        outlinerTree.setRootLabel(titleField.getText());
        overviewView.selectRange(story.getSelectionStart(), story.getSelectionEnd());
    }

    /**
     * Copies every field and the editors' current items into the story, then refreshes the frame
     * title. Unlike saveAllViews, it calls the story's six panels without null checks, so each
     * must be registered on the story.
     */
    public final void syncFieldsToStory() {
        if (story != null) {
            story.setTitle(titleField.getText());
            story.setAuthor(authorField.getText());
            story.setOverview(overviewView.getText());
            story.setSelectionStart(overviewView.getSelectionStart());
            story.setSelectionEnd(overviewView.getSelectionEnd());
            story.setStoryDate(dateField.getDate());
            story.getCharacterEditor().saveCurrent();
            story.getChapterPanel().saveCurrent();
            story.getEventsPanel().saveCurrent();
            story.getLocationPanel().saveCurrent();
            story.getIdeaEditorPanel().saveCurrent();
            story.getNotePanel().saveCurrent();
            updateTitle();
        }
    }

    public final void selectNode(OutlineNode node) {
        outlinerTree.refreshNode(node);
    }

    /**
     * A negative index is rejected before the outliner is touched.
     */
    final void insertNode(OutlineNode node, int index) {
        if (index < 0) {
            throw new IllegalArgumentException("Invalid node");
        }
        outlinerTree.insertNode(node, index);
    }

    final void removeNode(OutlineNode node) {
        outlinerTree.removeNode(node);
    }

    public final String getAllChaptersText() {
        syncFieldsToStory();
        return story.buildChapterText();
    }

    /**
     * Describes the selected item for the tab in front. Tabs 7 and above return "?"; for example,
     * tab 3 gives "Event: 'Storm'".
     */
    public final String getCurrentItemDescription() {
        String result = "?";
        switch (tabs.getSelectedIndex()) {
            case 0:
                result = "Overview of: '" + story.getDisplayName() + "'";
                break;
            case 1:
                result = "Chapter: '" + story.getSelectedChapter().getDisplayName() + "'";
                break;
            case 2:
                result = "Character: '" + story.getSelectedCharacter().buildFullLabel() + "'";
                break;
            case 3:
                result = "Event: '" + story.getSelectedEvent().getDisplayName() + "'";
                break;
            case 4:
                result = "Location: '" + story.getSelectedLocation().getDisplayName() + "'";
                break;
            case 5:
                result = "Idea: '" + story.getSelectedIdea().getDisplayName() + "'";
                break;
            case 6:
                result = "Note: '" + story.getSelectedNote().getDisplayName() + "'";
                break;
        }
        return result;
    }

    /**
     * Forwards the line-spacing scale to every text editor. Charts and submissions are not
     * included.
     */
    public final void setLineSpacing(float fontScale) {
        chaptersView.setLineSpacing(fontScale);
        charactersView.setLineSpacing(fontScale);
        notesView.setLineSpacing(fontScale);
        eventsView.setLineSpacing(fontScale);
        locationsView.setLineSpacing(fontScale);
        ideasView.setLineSpacing(fontScale);
        overviewView.setLineSpacing(fontScale);
    }
}// End StoryWindow

/*
 * Builds the editor window's Swing menu bar: File, Export, Setup and Help menus, plus a
 * context-help button first on non-Mac systems. The constructor calls buildMenuBar, which fills
 * each menu and adds it in a fixed left-to-right order. Nearly every item's listener first calls
 * controller.syncFieldsToStory and then a private helper that opens a dialog, writes a
 * PersistentSettings key, or hands the request to the StoryWindow controller. The story field is
 * shared state: load, new and recent-file actions replace it, and the export, find and replace
 * dialogs read it when they open.
 */
package miralio;

import elraren.ActivationDialog;

import backup.BackupManager;

import icons.IconLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import search.FindInStoryDialog;
import search.ReplaceAllDialog;

/**
 * Owns the menus and the check-box items whose selection is read back when settings are saved, so
 * those items are fields rather than locals.
 */
public final class EditorMenuBar
{
    private JMenuBar menuBar = new JMenuBar();
    private JMenu fileMenu = new JMenu();
    private JMenu exportMenu = new JMenu();
    private JMenu setupMenu = new JMenu();
    private JMenu helpMenu = new JMenu();
    /**
     * Stays null until buildFileMenu creates it; the Save As, Load and Clear Recent listeners read
     * this field when they fire, by which time it holds the built menu.
     */
    private JMenu recentMenu = null;

    /**
     * Returns the bar this object built, so the window can install it; the bar is filled once, in
     * the constructor.
     */
    final JMenuBar getMenuBar()
    {
        return menuBar;
    }

    /**
     * Field initializers run before the constructor body, so this is already set when buildMenuBar
     * calls createMenuItem. The name is lowercased so the "windows" and "mac" substring tests
     * there ignore case.
     */
    String osName = System.getProperty("os.name").toLowerCase();
    private JCheckBoxMenuItem ampmItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem unicodeItem = new JCheckBoxMenuItem();
    private JCheckBoxMenuItem lafItem = new JCheckBoxMenuItem();
     /**
      * Story that the export, find and replace dialogs work on; load, new and recent-file actions
      * replace it.
      */
     private Story story = null;
     private StoryWindow controller = null;

    /**
     * Both arguments are stored before buildMenuBar runs, because the listeners it creates use
     * controller, and some dialogs opened from the menus use story.
     */
    public EditorMenuBar(Story story, StoryWindow controller)
    {
        this.story      = story;
        this.controller = controller;
        buildMenuBar();
    }

    /**
     * Order of the add calls sets the on-screen order: help button (non-Mac only), then File,
     * Export, Setup and Help.
     */
    private void buildMenuBar()
    {
        if (!WriteItUtils.isMac())
            addContextHelpButton();

        buildFileMenu();    
        menuBar.add(fileMenu);
        
        buildExportMenu();
        menuBar.add(exportMenu);
        
        buildSetupMenu();
        menuBar.add(setupMenu);
        
        buildHelpMenu();
        menuBar.add(helpMenu);
    }
    
    /**
     * Fills the Help menu. Each item except context help syncs the editor fields before opening
     * its dialog.
     */
    private void buildHelpMenu()
    {
        javax.help.CSH.setHelpIDString(helpMenu, "menus_HELP");
        helpMenu.setText("Help");
        // createMenuItem sets a Ctrl (Windows) or Meta (Mac) accelerator, and setShortcut then
        // replaces it with Alt+F9; a menu item holds only one accelerator, so the last call wins.
        JMenuItem contentsItem = createMenuItem( "Contents", "Help Contents",   "Contents24.gif",   KeyEvent.VK_F9);
        setShortcut(contentsItem, KeyEvent.VK_F9);
        contentsItem.addActionListener
        (
                new ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {
                        controller.syncFieldsToStory();
                        showHelpContents();
                    }
                }
        );

        // The label carries the full version from AppInfo, while the tooltip is built from the
        // data path.
        JMenuItem aboutItem = createMenuItem( "About V"+AppInfo.getFullVersion(), "About V"+WriteItUtils.getDataPath(),   "App24.gif",  KeyEvent.VK_F8);
        setShortcut(aboutItem, KeyEvent.VK_F8);
        aboutItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    showAboutBox();
                }
            }
        );

        JMenuItem contactUsItem = createMenuItem( "Contact Us", "Contact Us", "ContactUs24.gif", KeyEvent.VK_F10);
        setShortcut(contactUsItem, KeyEvent.VK_F10);
        contactUsItem.addActionListener
        (
             new ActionListener()
             {
                  public final void actionPerformed(ActionEvent e)
                  {
                      controller.syncFieldsToStory();
                      showContactUs();
                  }
             }
        );

        JMenuItem webSiteItem = createMenuItem( " Web-site", "Web-site", null, KeyEvent.VK_F11);
        setShortcut(webSiteItem, KeyEvent.VK_F11);
        webSiteItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    showWebSiteInfo();
                }
            }
        );
        
        
        JMenuItem totdItem = createMenuItem( "Tip of the Day", "Useful writing tips",   "TipOfTheDay24.gif",   KeyEvent.VK_F7);
        setShortcut(totdItem, KeyEvent.VK_F7);
        totdItem.addActionListener
        (
                new ActionListener()
                {
                    public final void actionPerformed(ActionEvent e)
                    {
                        controller.syncFieldsToStory();
                        showTipOfTheDay();
                    }
                }
        );
        
        // On non-Mac systems, context help is reached through the button that addContextHelpButton
        // puts on the bar, so this item is listed only on Mac.
        JMenuItem csHelpItem = createMenuItem( "Context sensitive help", "Context sensitive help",   "CSHelp24.gif",   KeyEvent.VK_H);
        HelpManager.attachHelpToButton(csHelpItem);
        
       
        helpMenu.add(totdItem);
        helpMenu.add(aboutItem);
        if (WriteItUtils.isMac())
            helpMenu.add(csHelpItem);
        helpMenu.add(contentsItem);
        helpMenu.add(contactUsItem);
        helpMenu.add(webSiteItem);
    }

    /**
     * Fills the Setup menu. The register and spell-country items appear only for certain AppInfo
     * limit values; the remaining six items are always added.
     */
    private void buildSetupMenu()
    {
        javax.help.CSH.setHelpIDString(setupMenu, "menus_SETUP");
        setupMenu.setActionCommand("Setup");
        setupMenu.setText("Setup");
        
        // The second parameter is only the tooltip; the item's label is "Activate or " plus
        // presetTextM.
        JMenuItem registerItem = createMenuItem( "Activate or " + WriteItUtils.presetTextM, "Activate or " + WriteItUtils.presetTextK + " using serial number", "Register24.gif", KeyEvent.VK_R);
        setShortcut(registerItem, KeyEvent.VK_F1);
        registerItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    // Activation runs before the sync and title update, so the title reflects the
                    // state after the dialog closes.
                    activateProgram();
                    controller.syncFieldsToStory();
                    controller.updateTitle();
                }
            }
        );
        
        // VK_F7 only feeds the Ctrl/Meta accelerator in createMenuItem; setShortcut replaces it
        // with Alt+F2.
        JMenuItem countryItem = createMenuItem( "Spell Country", "Select spell-check country", "SetupSpellCheck24.gif", KeyEvent.VK_F7);
        setShortcut(countryItem, KeyEvent.VK_F2);
        countryItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    showSpellCountryDialog();
                }
            }
        );
        
        JMenuItem backgroundItem = createMenuItem( "Background", "Select background", "Background24.gif", KeyEvent.VK_F3);
        setShortcut(backgroundItem, KeyEvent.VK_F3);
        backgroundItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    chooseBackground();
                }
            }
        );

        // The word is fixed when the menu is built, so choosing another spell country does not
        // relabel the item until the menu bar is built again.
        String colourSpelling = getColourSpelling();
        JMenuItem fontColourItem = createMenuItem( "Font " + colourSpelling, "Select font " + colourSpelling, "FontColour24.gif",   KeyEvent.VK_F15);
        setShortcut(fontColourItem, KeyEvent.VK_F15);
        fontColourItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();                 
                    chooseFontColour();
                }
            }
        );

        JMenuItem fontItem = createMenuItem( "Main font for text", "Select main font", "Font24.gif",   KeyEvent.VK_F5);
        setShortcut(fontItem, KeyEvent.VK_F5);
        fontItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    // On Mac, when the stored look-and-feel flag is off, a warning appears first;
                    // the font dialog still opens afterwards.
                    if (WriteItUtils.isMac())
                        if (!PersistentSettings.getBoolean("USE_ALLOY_LAF", true))
                            new MessageDialog ("This may not work if the new Look and Feel is not selected");
                    controller.syncFieldsToStory();
                    showMainFontDialog();
                }
            }
        );
        
        // The check box starts from the stored AMPM flag, and true is used when the key is absent.
        // Its listener later writes the new state back.
        ampmItem.setSelected(PersistentSettings.getBoolean("AMPM", true));
        
        ampmItem.setIcon(IconLoader.load("AmPm24.gif"));
        ampmItem.setText("Use AM-PM for times");
        setShortcut(ampmItem, KeyEvent.VK_F6);
        ampmItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    saveAmpmSetting();
                }
            }
        );

        // Register is offered only for a non-demo build whose limit is 4 or 8. Spell Country,
        // below, is also offered for limit 2, and for demo builds as well.
        if (!AppInfo.isDemo())
        {
            if ((AppInfo.getLimit() == 4) || (AppInfo.getLimit() == 8))
                setupMenu.add(registerItem);
        }
        if ((AppInfo.getLimit() == 4) || (AppInfo.getLimit() == 8) || (AppInfo.getLimit() == 2))
            setupMenu.add(countryItem);

        // Unlike the other handlers, this one does not sync the editor fields. It saves the flag
        // and tells the user that a restart is needed.
        lafItem.setSelected(PersistentSettings.getBoolean("USE_ALLOY_LAF", true));
        lafItem.setIcon(IconLoader.load("Laf24.gif"));
        lafItem.setText("Use new Look and Feel");
        setShortcut(lafItem, KeyEvent.VK_F12);
        lafItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    saveLafSetting();                
                    new MessageDialog ("You need to exit and restart "+WriteItUtils.getDefaultFolder()+" for the change to take effect");
                }
            }
        );
        
              
        // Checked only when FILE_TYPE is exactly "UTF-16"; a missing key defaults to "ISO-8859-1",
        // which leaves it unchecked.
        unicodeItem.setSelected(PersistentSettings.getString("FILE_TYPE", "ISO-8859-1").equals("UTF-16"));
        unicodeItem.setIcon(IconLoader.load("Unicode24.gif"));
        unicodeItem.setText("Save as Unicode?");
        unicodeItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    saveFileTypeSetting();
                }
            }
        );
        // Because this item is a JCheckBoxMenuItem and not built by createMenuItem, Alt+F13 is its
        // only accelerator, and it gets no size limits.
        setShortcut(unicodeItem, KeyEvent.VK_F13);

        setupMenu.add(backgroundItem);
        setupMenu.add(fontColourItem);
        setupMenu.add(fontItem);
        setupMenu.add(ampmItem);
    
        setupMenu.add(lafItem);
        setupMenu.add(unicodeItem);          
    }

    /**
     * Returns "colour" only when the stored dictionary is "uk.dict". Any other value, including
     * the empty default when the key is missing, gives "color".
     */
    private static String getColourSpelling()
    {
        String colourSpelling = "color";
        if (PersistentSettings.getString("SPELL_COUNTRY_DICTIONARY", "").equals("uk.dict"))
            colourSpelling = "colour";
        return colourSpelling;
    }

    /**
     * Each of the three export items syncs the editor fields and then opens a dialog built on the
     * current story. None gets an Alt shortcut, so on Windows or Mac they keep the Ctrl/Meta
     * accelerator from createMenuItem, and elsewhere they have none.
     */
    private void buildExportMenu()
    {
        exportMenu.setText("Export");
        javax.help.CSH.setHelpIDString(exportMenu, "menus_IMPORT_EXPORT");		
        JMenuItem exportTextItem = createMenuItem( "Text", "Export to editors such as NotePad", "ExportText24.gif", KeyEvent.VK_F9);
        exportTextItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    exportAsText();
                }
            }
        );

        JMenuItem exportHtmlItem = createMenuItem( "HTML", "Export to browsers such as IE", "ExportHTML24.gif", KeyEvent.VK_F10);
        exportHtmlItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    exportHtml();
                }
            }
        );

        JMenuItem exportRtfItem = createMenuItem( "RTF", "Export to Word Processors", "ExportRTF24.gif", KeyEvent.VK_F8);
        exportRtfItem.addActionListener
        (
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    controller.syncFieldsToStory();
                    exportRtf();
                }
            }
        );

        // The add order (RTF, Text, HTML) sets the menu order, which differs from the order the
        // items are created in.
        exportMenu.add(exportRtfItem);
        exportMenu.add(exportTextItem);
        exportMenu.add(exportHtmlItem);
    }

    private void exportAsText()
    {
        openTextExporter();
    }

    private void exportRtf()
    {
        openRtfExporter();
    }

    private void exportHtml()
    {
        openHtmlExporter();
    }

    /**
     * Fills the File menu: save and load items, the recent-stories submenu, backup deletion,
     * global find and replace, and Exit on systems other than Mac.
     */
    private void buildFileMenu()
    {
        javax.help.CSH.setHelpIDString(fileMenu, "menus_FILE");
        fileMenu.setToolTipText("Load, save and exit");
        fileMenu.setText("File");

        // Label and tooltip start empty and are filled in below, per platform.
        JMenuItem exitItem = createMenuItem( "", "", "Exit24.gif", KeyEvent.VK_F4);
        if (WriteItUtils.isMac())
        {
            exitItem.setToolTipText("Quit ?");
            exitItem.setText("Quit");
            // getMenuShortcutKeyMask gives the platform's usual menu modifier, so on Mac this
            // yields the standard Quit keystroke.
            exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
        else
        {
            exitItem.setToolTipText("Exit ?");
            exitItem.setText("Exit");
            exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            // This replaces the menu-mask F4 accelerator set just above, so on non-Mac systems
            // Alt+F4 is the one that applies.
            setShortcut(exitItem, KeyEvent.VK_F4);
        }
        exitItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) { controller.syncFieldsToStory(); exit(); } } );

        JMenuItem saveAsItem = createMenuItem( "Save As", "Save current story with a new name",   "SaveAs24.gif",   KeyEvent.VK_F2);
        // The recent menu is rebuilt after the save so it lists whatever entries RecentList now
        // holds.
        saveAsItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) {controller.syncFieldsToStory(); saveStoryAs(); populateRecentMenu(recentMenu);}});

        JMenuItem saveItem = createMenuItem( "Save", "Save current story",  "Save24.gif", KeyEvent.VK_S);
        saveItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) {controller.syncFieldsToStory();  saveStory();}});

        JMenuItem loadItem = createMenuItem( "Load", "Load a story",    "Open24.gif",   KeyEvent.VK_O);
        // The story field takes whatever the controller's openStory returns; then the recent list
        // is refreshed, since loading may have changed it.
        loadItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) {controller.syncFieldsToStory(); story = getStoryFromController(); populateRecentMenu(recentMenu);}});

        JMenuItem newItem = createMenuItem( "New", "Create a new blank story",    "Story24.gif",  KeyEvent.VK_N);
        newItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) {controller.syncFieldsToStory(); story = getNewStory();}});
        recentMenu = new JMenu("Recent Stories");
        recentMenu.setIcon(IconLoader.load("ReOpen24.gif"));
        // Filled once here from the stored list; later refreshes happen after Save As, Load and
        // Clear.
        populateRecentMenu(recentMenu);
        
        JMenuItem clearMruItem = createMenuItem( "Clear Recent Stories List", "Clear Recent Stories List",    "ClearMRU24.gif",  KeyEvent.VK_F3);
        clearMruItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) {clearRecentList(recentMenu);}});
        
        JMenuItem deleteBackupsItem = createMenuItem( "Delete Backups", "Remove backups for current story",    "Delete24.gif",  KeyEvent.VK_D);
        deleteBackupsItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) {removeBackups();}});
        
        JMenuItem findItem = createMenuItem( "Find (global)", "Find anywhere in current Story",   "Search16.gif",   KeyEvent.VK_F5);
        findItem.addActionListener(new ActionListener() { public final void actionPerformed(ActionEvent e) { controller.syncFieldsToStory(); showFind();}});
        JMenuItem replaceItem = createMenuItem( "Replace (global)", "Replace in current Story",  "Replace16.gif", KeyEvent.VK_F6);
        replaceItem.addActionListener( new ActionListener() { public final void actionPerformed(ActionEvent e) { controller.syncFieldsToStory(); openReplaceDialog();}});
     
        fileMenu.add(saveItem);
        fileMenu.add(saveAsItem);
        fileMenu.add(loadItem);
        fileMenu.add(recentMenu);
        fileMenu.add(clearMruItem);        
        fileMenu.add(newItem);
        fileMenu.add(deleteBackupsItem);
        fileMenu.addSeparator();
        fileMenu.add(findItem);
        fileMenu.add(replaceItem);
        
        fileMenu.addSeparator();
        // The exit item is built on every platform but added only outside Mac.
        if (!WriteItUtils.isMac())
            fileMenu.add(exitItem);
    }

    /**
     * Runs only when the user confirms. It removes the stored keys with the "RECENT_FILES_" prefix
     * and empties the submenu, without touching any story files.
     */
    private static void clearRecentList(JMenu recentMenu)
    {
        final ConfirmDialog dialog = new ConfirmDialog("Clear MRU File List", "Clear list of most recently loaded files?" + WriteItUtils.lineSeparator +
                                              "This will only clear the list it won't remove any files.");
        if (dialog.isConfirmed())
        {
            // The name and size 9 match populateRecentMenu, so both methods work on the same
            // stored list.
            final RecentList recentList = new RecentList("RECENT_FILES", 9);
            recentList.removeStoredEntries("RECENT_FILES_");
            recentMenu.removeAll();
        }
    }

    /**
     * Rebuilds the submenu from scratch. removeAll runs first so that entries never pile up across
     * calls, and an empty stored list leaves the submenu empty.
     */
    final void populateRecentMenu(JMenu menu)
    {
        RecentList recentList = new RecentList("RECENT_FILES", 9);
        menu.removeAll();
        List historyList = recentList.getEntries();
        JMenuItem tempItem;
        String tempItemName;
        for (int i = 0; i < historyList.size(); i++)
        {
            tempItemName = (String)historyList.get(i);
            // Each entry's text becomes the item label. No action command is set, so Swing reports
            // the label as the command, and openRecentStory uses it as the file to open.
            tempItem =  new JMenuItem(tempItemName);
            tempItem.addActionListener(
                new ActionListener() { public final void actionPerformed(ActionEvent e) { openRecentStory(e);} } );
            menu.add(tempItem);
        }
    }

    /**
     * The controller opens the file named by the clicked item's action command. The story field
     * changes only when a non-null story comes back, so a failed open keeps the current story.
     */
    private void openRecentStory(ActionEvent e)
    {
        Story tempStory = controller.openStoryFile(e.getActionCommand());
        if (tempStory != null)
            this.story = tempStory;
    }

    /**
     * Sets an Alt+key accelerator, replacing any accelerator the item already had, such as the one
     * from createMenuItem.
     */
    private static void setShortcut(JMenuItem menuItem, int shortcutKey)
    {
        menuItem.setAccelerator(KeyStroke.getKeyStroke(shortcutKey, ActionEvent.ALT_MASK));
    }

    /**
     * Builds a menu item with an optional icon (none when iconName is null), a tooltip and fixed
     * size bounds. shortcutKey becomes Ctrl+key on Windows or Meta+key on Mac; on other systems no
     * accelerator is set here.
     */
    private JMenuItem createMenuItem(String itemText, String tip, String iconName, int shortcutKey)
    {
        JMenuItem menuItem = new JMenuItem(itemText, iconName != null ? IconLoader.load(iconName) : null);
        // Substring tests on the lowercased OS name; "windows" is checked first, so a name
        // containing both words gets Ctrl.
        if ( osName.indexOf( "windows" ) != -1 )
            menuItem.setAccelerator(KeyStroke.getKeyStroke(shortcutKey, ActionEvent.CTRL_MASK));
        else if  ( osName.indexOf( "mac" ) != -1 )
            menuItem.setAccelerator(KeyStroke.getKeyStroke(shortcutKey, ActionEvent.META_MASK));
        menuItem.setToolTipText(tip);
        // Every item is 30 pixels high, and its width is bounded between 200 and 400 with 300
        // preferred, so the menus line up.
        int minWidth = 200;
        int minHeight = 30;
        menuItem.setMinimumSize(new Dimension(minWidth, minHeight));
        menuItem.setMaximumSize(new Dimension(400, minHeight));
        menuItem.setSize(new Dimension(minWidth, minHeight));
        menuItem.setPreferredSize(new Dimension(300, minHeight));
        return menuItem;
    }
    
    /**
     * Adds a borderless, 20-by-20 help button to the bar before any menu, so on non-Mac systems it
     * is the leftmost control. HelpManager wires up its context-help behaviour.
     */
    private void addContextHelpButton()
    {
        JButton helpButton = new JButton();
        helpButton.setBorder(null);
        helpButton.setOpaque(true);
        helpButton.setMaximumSize(new Dimension(20,20));
        helpButton.setMinimumSize(new Dimension(20,20));
        helpButton.setPreferredSize(new Dimension(20,20));
        helpButton.setToolTipText("Context sensitive help. Click here then click on item");
        helpButton.setIcon(IconLoader.load("CSHelp24.gif"));
        helpButton.setMargin(new Insets(0,0,0,0));
        HelpManager.attachHelpToButton(helpButton);
        menuBar.add(helpButton);
    }   
    
    /**
     * Delegates to a new BackupManager. The menu does not pass any story or path to it.
     */
    private static void removeBackups()
    {
        BackupManager backupManager=new BackupManager();
        backupManager.deleteBackups();
    }

    public static void showHelpContents()
    {
        HelpManager.showHelpTopic("contents");
    }

    /**
     * The dialog gets the current story and the controller before it is shown, and it is disposed
     * as soon as setVisible returns.
     */
    private void openReplaceDialog()
    {
      ReplaceAllDialog dialog = new ReplaceAllDialog();
      dialog.setProject(story);
      dialog.setEditor(controller);
      dialog.setVisible(true);
      dialog.dispose();
    }
    
    private static void showSpellCountryDialog()
    {
        new SpellingCountryDialog();
    }

    /**
     * Opens a modal colour chooser that starts at the current display colour. setVisible blocks
     * until the chooser closes.
     */
    private void chooseBackground()
    {
        final JColorChooser chooser = new JColorChooser(DisplayColours.getDisplayColour());
        final JDialog dialog = JColorChooser.createDialog(controller, "Background", true, chooser, 
            new ActionListener()
            {
                // Runs only when OK is pressed. Cancel has a null listener, so nothing is saved
                // then. The new colour is stored and the user is told that a restart is needed.
                public final void actionPerformed(ActionEvent e)
                {
                     final Color choice = chooser.getColor();
                     DisplayColours.setDisplayColour(choice);
                     new MessageDialog ("You need to exit and restart "+WriteItUtils.getDefaultFolder()+" for the change to take effect");
                 }
            }, null);
        dialog.setVisible(true);       
    }
    
    /**
     * Same pattern as chooseBackground, but it reads and stores the font colour through
     * DisplayColour instead.
     */
    private void chooseFontColour()
    {
        final JColorChooser chooser = new JColorChooser(DisplayColour.getFontColour());
        final JDialog dialog = JColorChooser.createDialog(controller, "Font Colour", true, chooser, 
            new ActionListener()
            {
                public final void actionPerformed(ActionEvent e)
                {
                    final Color choice = chooser.getColor();
                    DisplayColour.setFontColour(choice);
                    new MessageDialog ("You need to exit and restart "+WriteItUtils.getDefaultFolder()+" for the change to take effect");
                }
            }, null);
        dialog.setVisible(true);
    }

    /**
     * An already licensed copy asks for confirmation before going on; an unlicensed copy goes
     * straight to activation.
     */
    private static void activateProgram()
    {
        boolean doRegistration = false;
        if (LicenseCheck.isLicensed())
        {
            final ConfirmDialog confirm = new ConfirmDialog("Program is Already "+ WriteItUtils.presetTextM+"ed",
                        "This copy of "+ WriteItUtils.getDefaultFolder() +" is already "+ WriteItUtils.presetTextK+"ed and can be used now. Continue anyway?");
            if (confirm.isConfirmed())
                doRegistration = true;
        }
        else
            doRegistration = true;
        if (doRegistration)
        {
            // Non-Mac systems get ActivationDialog and Mac gets UnlockCodeDialog. Either way, the
            // shared StoryWindow instance then refreshes its buy tab and title.
            if (WriteItUtils.isNotMac())
            {
               final ActivationDialog activationDialog = new ActivationDialog();
                activationDialog.setVisible(true);
            }
            else
            {
               new UnlockCodeDialog("Convert demo to full version");
            }
            StoryWindow.getInstance().updateBuyTab();
            StoryWindow.getInstance().updateTitle();
        }
    }


    private static void showMainFontDialog()
    {
        final FontDialog font = new FontDialog();
        font.setVisible(true);
        font.dispose();
    }

     /**
      * Saves the check box's current state under AMPM and redraws the views, so times show in the
      * new format.
      */
     private void saveAmpmSetting()
     {
        PersistentSettings.putBoolean("AMPM", ampmItem.isSelected());
        controller.refreshViews();
     }
     
     private void saveLafSetting()
     {
        PersistentSettings.putBoolean("USE_ALLOY_LAF", lafItem.isSelected());
        controller.refreshViews();
     }
     
     /**
      * Maps the check box to an encoding name, "UTF-16" when checked and "ISO-8859-1" when not,
      * then stores it under FILE_TYPE. The warning appears only when switching to Unicode.
      */
     private void saveFileTypeSetting()
     {
         String fileType = null;
         if (unicodeItem.isSelected())
         {
             fileType = "UTF-16";
             showUnicodeWarning();
         }             
         else
             fileType = "ISO-8859-1";
         PersistentSettings.putString("FILE_TYPE", fileType);
         controller.refreshViews();
     }
     
     /**
      * Tells the user what Unicode is for and its two drawbacks, larger files and incompatibility
      * with older versions, shown as a warning-type message.
      */
     private static void showUnicodeWarning()
     {
        String textMessage = 
                              "Saving as Unicode is useful if you want to use other character sets."+ "\n" +
                              "To do this you'll need to install a Unicode font (see Help)." + "\n" +
                              "\n" +
                              "The disadvantages of using Unicode are:" + "\n" +
                              "[1] Files are larger" + "\n" +
                              "[2] Files are not compatible with older version of " + "\n" +
                              WriteItUtils.getDefaultFolder(); 
                              new MessageDialog(textMessage, "Unicode", JOptionPane.WARNING_MESSAGE);
     }
     
     /**
      * The three exporter methods share one pattern: build the dialog on the current story field,
      * show it, and dispose it once setVisible returns.
      */
     private void openHtmlExporter()
     {
         ExportHtmlDialog exportHtmlDialog = new ExportHtmlDialog(story);
         exportHtmlDialog.setVisible(true);
         exportHtmlDialog.dispose();
     }
     
     private void openRtfExporter()
     {
         ExportRtfDialog exportRtfDialog = new ExportRtfDialog(story);
         exportRtfDialog.setVisible(true);
         exportRtfDialog.dispose();
     } 
     
     private void openTextExporter()
     {
         ExportTextDialog exportTextDialog = new ExportTextDialog(story);
         exportTextDialog.setVisible(true);
         exportTextDialog.dispose();
     } 
     
     /**
      * Public entry to shutting down. It reaches controller.exitApplication through closeProgram.
      */
     public final void exit()
     {
         closeProgram();
     }
     
    private void saveStory()
    {
        controller.saveStory();
    }
    
    private void saveStoryAs()
    {
        controller.createBlankStory();
    }
    
    private Story getStoryFromController()
    {
        return controller.openStory();
    }
    
    private Story getNewStory()
    {
       return controller.newStory();
    }   
    
    private void showFind()
    {
        // Takes the story as it is when the dialog opens; a story loaded later does not reach a
        // dialog that is already open.
        new FindInStoryDialog(story, controller);
    }

    private static void showAboutBox()
    {
        new AboutDialog();
    }
    
    private void showTipOfTheDay()
    {
        // The dialog is built with the controller as argument and disposed right after
        // construction returns.
        final TipOfTheDayDialog tipOfTheDay = new TipOfTheDayDialog(controller);
        tipOfTheDay.dispose();
    }
    
    private static void showContactUs()
    {
        // Builds an HTML message with a link to AppInfo's website and the support address, and
        // passes it to a WebDialog for display.
        final String htmlText =
                   " <font face=arial><br>To send us an email visit our home page at <a href=\"" + AppInfo.getWebsite() + "\">" + AppInfo.getWebsite() + "</a>." + "<br><br>" +
                   " Write to <br><b>&nbsp;&nbsp;Customer Support<br>&nbsp;&nbsp;" + AppInfo.getAddress() + "</b></font>";
        final WebDialog webDialog = new WebDialog(htmlText);
    }

    private static void showWebSiteInfo()
    {
        // Same as showContactUs but shows only the website link.
        final String htmlText =
                        "<font face=arial><br><br>&nbsp;Visit our  home page at <a href=\"" + AppInfo.getWebsite() + "\">" + AppInfo.getWebsite() + "</a> for more information.<br><br></font>";
        final WebDialog webDialog = new WebDialog(htmlText);
    }

    private void closeProgram()
    {
        controller.exitApplication();
    }
}

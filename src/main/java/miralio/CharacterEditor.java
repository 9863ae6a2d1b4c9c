/*
 * Swing editor panel for a story's characters, with name fields, gender, birth and death dates, an
 * icon button and tabs for description, relationships and personality. setStory loads the story's
 * selected character into every control and rebuilds the go-to list. refresh re-reads the
 * selection after navigation, and saveCurrent copies the controls back into the selected character
 * and its profile. Most actions follow the same order: call saveCurrent, change the story's
 * selection or list, then call setStory or refresh so the controls match the story again.
 * Navigation buttons come from the base class through the create hooks, and field listeners push
 * single edits as the user types or leaves a field. The story field starts null, so setStory must
 * run before any action that reads it.
 */
package miralio;

import addons.CharacterDialog;

import export.RtfExporter;

import icons.IconLoader;

import visual.IconPicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Iterator;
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
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Editor for the story's characters. Every action works on story.getSelectedCharacter(); navigation
 * changes the selection through the story and then re-reads it.
 */
public final class CharacterEditor extends NavigationToolbarBase {

    /**
     * Capitalised word used in menu labels and dialog titles; the constructor and the tooltip
     * builders pass lowercased copies instead.
     */
    private String singularName = "Character";
    private String pluralName = "Characters";

    /**
     * Registers the lowercased names with the base class before jbInit builds the components. Any
     * exception is only printed, so construction always returns an editor even when building
     * stopped partway.
     */
    public CharacterEditor() {
        try {
            setSingularName(singularName.toLowerCase());
            setPluralName(pluralName.toLowerCase());
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 1 is the Relationships tab, because jbInit adds the tabs in the order Description,
     * Relationships, Personality.
     */
    final void showRelationshipsTab() {
        tabs.setSelectedIndex(1);
    }

    /**
     * Does nothing until setStory has set both story and currentCharacter. It then re-reads the
     * selected character and stores the description text and the caret selection, so the same
     * range can be restored when the character is shown again.
     */
    public final void storeEditorState() {
        if (story != null && currentCharacter != null) {
            currentCharacter = story.getSelectedCharacter();
            currentCharacter.setDescription(descriptionArea.getText());
            currentCharacter.setSelectionStart(descriptionArea.getSelectionStart());
            currentCharacter.setSelectionEnd(descriptionArea.getSelectionEnd());
        }
    }

    /**
     * Hook called by the base class; each of these button factories passes a tooltip built from
     * the lowercased singular name and the help ID "characters".
     */
    protected final JButton createFirstButton() {
        JButton button = buildRewindButton("Go to first " + singularName.toLowerCase(), "characters");
        return(button);
    }

    protected final JButton createPreviousButton() {
        JButton button = buildStepBackButton("Go to previous " + singularName.toLowerCase(), "characters");
        return(button);
    }

    protected final JButton createAddButton() {
        JButton button = buildAddButton("Add new " + singularName.toLowerCase(), "characters");
        return(button);
    }

    protected final JButton createDeleteButton() {
        JButton button = buildDeleteButton("Delete the current " + singularName.toLowerCase(), "characters");
        return(button);
    }

    protected final JButton createNextButton() {
        JButton button = buildStepForwardButton("Go to next " + singularName.toLowerCase(), "characters");
        return(button);
    }

    protected final JButton createLastButton() {
        JButton button = buildFastForwardButton("Go to last " + singularName.toLowerCase(), "characters");
        return(button);
    }

    protected final JButton createHelpButton() {
        JButton button = buildHelpButton("characters");
        return(button);
    }

    /**
     * Builds the options button and its popup: save, load, an export submenu with RTF, text and
     * HTML, create, an optional add-on item and sort. Every item calls a private method of this
     * editor, which in turn saves the current edits before acting.
     */
    protected final JButton createMenuButton() {
        JButton button = buildOptionsButton("characters", "Save, load, export, create and sort Characters");
        final JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Save " + singularName, IconLoader.loadIcon("Save24.gif"));
        menuItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                saveCurrentCharacter();
            }

        });

        popupMenu.add(menuItem);
        menuItem = new JMenuItem("Load " + singularName, IconLoader.loadIcon("Open24.gif"));
        menuItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                loadSingleCharacter();
            }

        });

        popupMenu.add(menuItem);
        JMenu exportMenu = new JMenu("Export " + singularName);
        exportMenu.setIcon(IconLoader.loadIcon("ExportFormat24.gif"));
        menuItem = new JMenuItem("As RTF", IconLoader.loadIcon("ExportRTF24.gif"));
        menuItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                exportRtf();
            }

        });

        exportMenu.add(menuItem);
        menuItem = new JMenuItem("As Text", IconLoader.loadIcon("ExportText24.gif"));
        menuItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                exportText();
            }

        });

        exportMenu.add(menuItem);
        menuItem = new JMenuItem("As HTML", IconLoader.loadIcon("ExportHTML24.gif"));
        menuItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                exportHtml();
            }

        });

        exportMenu.add(menuItem);
        popupMenu.add(exportMenu);
        popupMenu.addSeparator();
        menuItem = new JMenuItem("Create character", IconLoader.loadIcon("Character26.gif"));
        menuItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                createCharacter();
            }

        });

        popupMenu.add(menuItem);
        final JMenuItem addOnItem = new JMenuItem("Create character from add-on", IconLoader.loadIcon("CharacterTemplate26.gif"));
        addOnItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                addFromAddOn();
            }

        });

        // The add-on item is added only when AppInfo.getLimit() returns 2, 4 or 8. For any other
        // value the item is built and wired but never reaches the popup.
        if (AppInfo.getLimit() == 2 || AppInfo.getLimit() == 4 || AppInfo.getLimit() == 8) popupMenu.add(addOnItem);
        popupMenu.addSeparator();
        menuItem = new JMenuItem("Sort", IconLoader.loadIcon("Sort24.gif"));
        menuItem.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                sortCharacters();
            }

        });

        popupMenu.add(menuItem);
        button.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                // The popup is placed at offset (2, 24) inside toolbarPanel, which jbInit assigns;
                // the button can only be clicked after that, so toolbarPanel is never null here.
                popupMenu.show(toolbarPanel, 2, 24);
            }

        });

        return(button);
    }

    /**
     * saveCurrent runs first so the exporter sees the latest text. For a short label "Ann" the
     * call passes the base "Ann.Character" and the extension "htm". The HTML comes from the
     * exporter's firstCharacterHtml and is written by LinkExpander.
     */
    private void exportHtml() {
        saveCurrent();
        String filePath = WriteItUtils.buildUserFilePath(currentCharacter.buildShortLabel() + "." + singularName, "htm");
        StoryHtmlExporter exporter = new StoryHtmlExporter(story);
        String cleanedList = exporter.firstCharacterHtml();
        LinkExpander.exportHtmlToFile(story, cleanedList, filePath);
    }

    /**
     * Same save-first and file-name pattern as the HTML export, with extension "rtf". The writer
     * is handed the current character explicitly, then showSavedFile is called on the path it
     * wrote.
     */
    private void exportRtf() {
        saveCurrent();
        String filePath = WriteItUtils.buildUserFilePath(currentCharacter.buildShortLabel() + "." + singularName, "rtf");
        RtfExporter exporter = new RtfExporter();
        exporter.writeCharacter(filePath, story, currentCharacter);
        RtfExporter.showSavedFile(filePath);
    }

    /**
     * Text export builds its lines from the report builder's firstCharacterLines and hands the
     * list to LinkExpander together with the story.
     */
    private void exportText() {
        saveCurrent();
        String filePath = WriteItUtils.buildUserFilePath(currentCharacter.buildShortLabel() + "." + singularName, "txt");
        StoryReportBuilder reporter = new StoryReportBuilder(story);
        List cleanedList = reporter.firstCharacterLines();
        LinkExpander.exportListToFile(story, cleanedList, filePath);
    }

    private JPanel mainPanel = new JPanel(true);
    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout buttonLayout = new BorderLayout();
    private GridBagLayout detailsLayout = new GridBagLayout();
    private JComboBox genderBox = new JComboBox();
    private JLabel ageLabel = new JLabel();
    private JLabel usualNameLabel = new JLabel();
    private JLabel genderLabel = new JLabel();
    private JComboBox goToBox = new JComboBox();
    private JLabel firstNameLabel = new JLabel();
    private JLabel middleNameLabel = new JLabel();
    private JLabel lastNameLabel = new JLabel();
    private JLabel titleLabel = new JLabel();
    private JLabel dobLabel = new JLabel();
    private JLabel deathLabel = new JLabel();
    private JPanel detailsPanel = new JPanel(true);
    private JPanel jPanel2 = new JPanel(true);
    private JPanel contentPanel = new JPanel(true);
    private RelationshipPanel relationshipsPanel = new RelationshipPanel();
    private PersonalityPanel personalityPanel = new PersonalityPanel();
    /**
     * List cached from story.getCharacters() in setStory; moveToNext, moveToPrevious and the sort
     * dialog use this copy of the reference.
     */
    private List characters = null;
    /**
     * Character the controls were last loaded from. Most methods re-read it from
     * story.getSelectedCharacter() before or after use.
     */
    private Character currentCharacter = null;
    /**
     * Profile being edited. saveCurrent, setGenderFromBox and applyDescription refresh it from the
     * story. The applyFirstName, applyLastName, applyMiddleName and applyTitle handlers use
     * whatever value it last held, so one of the refreshing methods must have run first.
     */
    private CharacterProfile currentDetails = null;
    private Story story = null;
    private DatePanel deathField = new DatePanel("West");
    private DatePanel dobField = new DatePanel("West");
    private WordTextField firstNameField = new WordTextField();
    private WordTextField lastNameField = new WordTextField();
    private WordTextField middleNameField = new WordTextField();
    private WordTextField titleField = new WordTextField();
    private WordTextField usualNameField = new WordTextField();
    private JTabbedPane tabs = new JTabbedPane();
    private JPanel personalityTab = new JPanel(true);
    private JPanel relationshipsTab = new JPanel(true);
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel jPanel4 = new JPanel(true);
    private BorderLayout borderLayout3 = new BorderLayout();
    private JButton iconButton = new JButton();
    private JButton randomButton = new JButton();
    private Border border1;
    private JPanel descriptionTab = new JPanel(true);
    private BorderLayout borderLayout4 = new BorderLayout();
    private WNTextPane descriptionArea = new WNTextPane();
    /**
     * Assigned in jbInit from the base class's createToolbar; it also anchors the options popup.
     */
    private JPanel toolbarPanel = null;
    private FlowLayout toolbarLayout = new FlowLayout();

    /**
     * The dialog's story is set before createRandomCharacter is called. The result then goes
     * through insertCharacter, so it lands after the current selection and becomes selected.
     */
    final void generateRandomCharacter() {
        CharacterCreationDialog dialog = new CharacterCreationDialog();
        dialog.setStory(story);
        Character character = dialog.createRandomCharacter();
        insertCharacter(character);
    }

    /**
     * Reloads the controls from the selected character without re-reading the characters list or
     * rebuilding the go-to box. This suits navigation, where the list itself has not changed.
     * Names are read through the Character getters here, while setStory reads them from the
     * selected profile.
     */
    public final void refresh() {
        currentCharacter = story.getSelectedCharacter();
        CharacterProfile details = currentCharacter.getSelectedProfile();
        iconButton.setIcon(IconPicker.iconForIndex(currentCharacter.getIconIndex()));
        titleField.setText(details.getDisplayName());
        middleNameField.setText(currentCharacter.getMiddleName());
        lastNameField.setText(currentCharacter.getFamilyName());
        firstNameField.setText(currentCharacter.getGivenName());
        dobField.setDate(currentCharacter.getStartDate());
        deathField.setDate(currentCharacter.getEndDate());
        usualNameField.setText(currentCharacter.getNickname());
        descriptionArea.setText(currentCharacter.getText());
        descriptionArea.setStory(story);
        descriptionArea.selectRange(currentCharacter.getSelectionStart(), currentCharacter.getSelectionEnd());
        updateAgeLabel();
        // The gender index selects the matching entry among the four names jbInit put into the
        // box.
        genderBox.setSelectedIndex(currentCharacter.getGender());
        // Lets the base class update its position display from the cached list and the new
        // selection.
        updateCounters(story, characters, story.getSelectedCharacter());
        updatePersonality(details);
        personalityPanel.setPersonality(details);
        relationshipsPanel.setStory(story);
    }

    /**
     * Packs the eight personality values into a fixed order: 0 health, 1 wealth, 2 happiness, 3
     * friendliness, 4 generosity, 5 aggression, 6 extroversion, 7 caring. The panel receives this
     * array and then the profile itself as its model.
     */
    private void updatePersonality(CharacterProfile details) {
        int[] traits = new int[8];
        Personality ranges = details.getPersonality();
        traits[0] = ranges.getHealth();
        traits[1] = ranges.getWealth();
        traits[2] = ranges.getHappiness();
        traits[3] = ranges.getFriendliness();
        traits[4] = ranges.getGenerosity();
        traits[5] = ranges.getAggression();
        traits[6] = ranges.getExtroversion();
        traits[7] = ranges.getCaring();
        personalityPanel.setTraitValues(traits);
        personalityPanel.setPersonalityModel(details);
    }

    /**
     * saveCurrent must come first so edits to the outgoing character are kept. The blank character
     * is then inserted after the selection and selected, and setStory rebuilds every control and
     * the go-to list to include it.
     */
    protected final void addNew() {
        saveCurrent();
        currentCharacter = new Character();
        story.insertAfterSelectedCharacter(currentCharacter);
        story.setSelectedCharacter(currentCharacter);
        setStory(story);
    }

    /**
     * Same order as addNew, but for a character built elsewhere, such as the random one.
     */
    private void insertCharacter(Character newCharacter) {
        saveCurrent();
        story.insertAfterSelectedCharacter(newCharacter);
        story.setSelectedCharacter(newCharacter);
        setStory(story);
    }

    /**
     * Shows an error unless AppInfo.getLimit() is 2 or 1, or LicenseCheck.isLicensed() returns
     * true. Otherwise it opens the add-on dialog, then re-reads the selection and rebuilds the
     * view, since the dialog works on the story directly.
     */
    final void addFromAddOn() {
        if (AppInfo.getLimit() != 2 && AppInfo.getLimit() != 1 && !LicenseCheck.isLicensed()) {
            LicenseCheck.showError(WriteItUtils.presetTextE + " online and use character add-ons");
        } else {
            CharacterDialog dialog = new CharacterDialog(story);
            dialog.setVisible(true);
            currentCharacter = story.getSelectedCharacter();
            setStory(story);
        }
    }

    protected final void deleteCurrent() {
        // The character is captured before saveCurrent, so the one removed is the one shown when
        // delete was pressed.
        Character deleted = story.getSelectedCharacter();
        saveCurrent();
        boolean confirmed = false;
        // Only characters with a display name ask for confirmation; the others are removed at
        // once. The prompt shows the nickname, or getPreferredName when the nickname is blank.
        if (deleted.hasPreferredName()) {
            String name = deleted.getNickname();
            if (!WriteItUtils.isNotBlank(name)) name = deleted.getPreferredName();
            ConfirmDialog dialog = new ConfirmDialog("Delete " + singularName, "Are you sure you want to remove " + name + "?");
            confirmed = dialog.isConfirmed();
        } else confirmed = true;
        // The outliner node is removed before the character leaves the story, while getOutline
        // still belongs to it. The new selection is then read back from the story and shown with
        // setStory.
        if (confirmed) {
            StoryWindow.getInstance().removeNode(deleted.getOutline());
            story.removeCharacter(deleted);
            currentCharacter = story.getSelectedCharacter();
            setStory(story);
        }
    }

    /**
     * Uses identity to compare with the first entry and beeps when the first character is already
     * selected. An empty list makes items.get(0) throw IndexOutOfBoundsException.
     */
    protected final void moveToFirst() {
        List items = story.getCharacters();
        Character current = story.getSelectedCharacter();
        Character first = (Character)items.get(0);
        if (current != first) {
            story.setSelectedCharacter((Character)items.get(0));
            refresh();
        } else beep();
    }

    /**
     * Makes sure the story has a date whose formatted text is not blank, defaulting it to the
     * current date and time from Calendar.getInstance. Only then does it open the creation dialog,
     * and it disposes the dialog once setVisible returns.
     */
    private void createCharacter() {
        StoryDate date = story.getStoryDate();
        if (date == null || !WriteItUtils.isNotBlank(date.formatDate())) {
            date = new StoryDate();
            date.setDate(Calendar.getInstance());
            story.setStoryDate(date);
        }

        CharacterCreationDialog dialog = new CharacterCreationDialog(story);
        dialog.setVisible(true);
        dialog.dispose();
    }

    protected final void showHelp() {
        HelpManager.showHelpTopic("characters");
    }

    /**
     * Same pattern as moveToFirst, but works by index: the last position is items.size() - 1 and
     * it is selected with selectCharacter.
     */
    protected final void moveToLast() {
        List items = story.getCharacters();
        Character current = story.getSelectedCharacter();
        Character last = story.characterAt(items.size() - 1);
        if (current != last) {
            story.selectCharacter(items.size() - 1);
            refresh();
        } else beep();
    }

    /**
     * The position comes from the cached list and the bound from story.getCharacters(). For three
     * characters with the third selected, index 2 gives 3 < 3 false, so it beeps instead of
     * moving.
     */
    protected final void moveToNext() {
        Character current = story.getSelectedCharacter();
        List items = story.getCharacters();
        int index = Story.indexOf(characters, current);
        if (index + 1 < items.size()) {
            index++;
            story.selectCharacter(index);
            refresh();
        } else beep();
    }

    /**
     * Beeps at index 0; otherwise it selects index - 1 and reloads the controls with refresh.
     */
    protected final void moveToPrevious() {
        Character current = story.getSelectedCharacter();
        int index = Story.indexOf(characters, current);
        if (index > 0) {
            story.selectCharacter(index - 1);
            refresh();
        } else beep();
    }

    /**
     * Saves first, then hands the story, the cached list, a title and a new Character carrying the
     * story date to SortDialog. Afterwards setStory reloads everything, because the order and
     * selection may have changed.
     */
    private void sortCharacters() {
        saveCurrent();
        SortDialog dialog = new SortDialog(story, characters, ": Sort Characters", new Character(story.getStoryDate()));
        setStory(story);
    }

    /**
     * The selection is re-read after saving, and exportFile is called only when a character is
     * selected.
     */
    private void saveCurrentCharacter() {
        saveCurrent();
        currentCharacter = story.getSelectedCharacter();
        if (currentCharacter != null) currentCharacter.exportFile("Save Current " + singularName, "character");
    }

    /**
     * loadFromFile is called on the selected character; null means nothing was loaded and the
     * story is left unchanged. A loaded character is inserted after the selection, selected and
     * shown.
     */
    private void loadSingleCharacter() {
        saveCurrent();
        Character loaded = (Character)story.getSelectedCharacter().loadFromFile("Load a Single " + singularName, "character");
        if (loaded != null) {
            story.insertAfterSelectedCharacter(loaded);
            story.setSelectedCharacter(loaded);
            setStory(story);
        }
    }

    /**
     * Called once from jbInit. Every selection change in the box then runs selectGoToCharacter.
     */
    private void addGoToListener() {
        if (goToBox == null) throw (new IllegalArgumentException("Combo box not initialised"));
        goToBox.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                selectGoToCharacter();
            }

        });

    }

    /**
     * Entry 0 is the prompt, and entry i + 1 holds the truncated sort name of character i;
     * selectGoToCharacter relies on this offset of one.
     */
    private void refreshGoToBox() {
        if (goToBox == null) throw (new IllegalArgumentException("Combo box not initialised"));
        goToBox.removeAllItems();
        List items = story.getCharacters();
        goToBox.addItem("--[ Go to Character ]--");
        Iterator it = items.iterator();
        Character item = null;
        while (it.hasNext()) {
            item = (Character)it.next();
            goToBox.addItem(truncate(item.getSortName()));
        }
    }

    // Copies the values shown in the editor back into the selected character.
    public final void saveCurrent() {
        if (story != null) {
            currentDetails = story.getSelectedCharacterProfile();
            currentDetails.setDescription(descriptionArea.getText());
            currentCharacter.setSelectionStart(descriptionArea.getSelectionStart());
            currentCharacter.setSelectionEnd(descriptionArea.getSelectionEnd());
            currentDetails.setTitle(titleField.getText());
            currentDetails.setFirstName(firstNameField.getText());
            currentDetails.setMiddleName(middleNameField.getText());
            currentDetails.setLastName(lastNameField.getText());
            currentDetails.setNickname(usualNameField.getText());
            currentCharacter = story.getSelectedCharacter();
            currentCharacter.setStartDate(dobField.getDate());
            currentCharacter.setEndDate(deathField.getDate());
            descriptionArea.requestFocusInWindow();
        }
    }

    /**
     * Index 0 is the prompt entry, so choosing it only saves. Choosing entry 3, for example,
     * selects character 2 and reloads the editor through selectCharacter.
     */
    private void selectGoToCharacter() {
        if (story != null) {
            saveCurrent();
            int index = goToBox.getSelectedIndex();
            if (index > 0) {
                story.selectCharacter(index - 1);
                selectCharacter(story.characterAt(index - 1));
            }
        }
    }

    /**
     * The combo index is stored directly as the gender code. jbInit fills the box with four names,
     * so the value is 0 to 3.
     */
    private void setGenderFromBox() {
        if (story != null) {
            currentDetails = story.getSelectedCharacterProfile();
            currentDetails.setGender(genderBox.getSelectedIndex());
        }
    }

    /**
     * Rejects null and registers this editor with the story. It then loads every control from the
     * selected character and its selected profile and rebuilds the go-to list.
     */
    public final void setStory(Story newStory) {
        if (newStory == null) throw (new IllegalArgumentException("Invalid story"));
        story = newStory;
        story.setCharacterEditor(this);
        currentCharacter = story.getSelectedCharacter();
        // The stored selection bounds are read before any text is replaced and applied last, so
        // the range is set on the final description text.
        int startSel = currentCharacter.getSelectionStart();
        int endSel = currentCharacter.getSelectionEnd();
        characters = story.getCharacters();
        CharacterProfile details = currentCharacter.getSelectedProfile();
        updatePersonality(details);
        personalityPanel.setPersonality(details);
        relationshipsPanel.setStory(story);
        dobField.setDate(currentCharacter.getStartDate());
        deathField.setDate(currentCharacter.getEndDate());
        iconButton.setIcon(IconPicker.iconForIndex(currentCharacter.getIconIndex()));
        titleField.setText(details.getDisplayName());
        middleNameField.setText(details.getMiddleName());
        lastNameField.setText(details.getLastName());
        firstNameField.setText(details.getFirstName());
        usualNameField.setText(details.getNickname());
        descriptionArea.setStory(story);
        descriptionArea.setText(details.getDescription2());
        genderBox.setSelectedIndex(details.getGender());
        updateCounters(story, characters, story.getSelectedCharacter());
        descriptionArea.setText(details.getDescription2());
        updateAgeLabel();
        refreshGoToBox();
        descriptionArea.selectRange(startSel, endSel);
    }

    public final Component getDescriptionComponent() {
        return (descriptionArea.getTextComponent());
    }

    /**
     * Goes through setStory rather than refresh, so the cached list and the go-to box are rebuilt
     * as well.
     */
    public final void selectCharacter(Character newCharacter) {
        story.setSelectedCharacter(newCharacter);
        setStory(story);
    }

    /**
     * Writes through currentDetails as it was last set, without re-reading the story's selected
     * profile.
     */
    private void applyFirstName() {
        currentDetails.setFirstName(firstNameField.getText());
    }

    private void applyLastName() {
        currentDetails.setLastName(lastNameField.getText());
    }

    private void applyMiddleName() {
        currentDetails.setMiddleName(middleNameField.getText());
    }

    private void applyTitle() {
        currentDetails.setTitle(titleField.getText());
    }

    // Shows how old the character is at the story's date, or when they will be born or have died.
    private void updateAgeLabel() {
        Character character = story.getSelectedCharacter();
        String output = "";
        StoryDate dob = character.getStartDate();
        StoryDate death = character.getEndDate();
        StoryDate currentDate = story.getStoryDate();
        // && binds tighter than ||, so the label is blank when death is before birth or when both
        // dates are missing. Only otherwise is a day count computed from birth to the story date.
        if (death != null && dob != null && death.isBefore(dob) || (dob == null && death == null)) output = ""; else {
            long diff = WriteItUtils.daysBetween(dob, currentDate);
            // Branches in order: "Born" plus a future duration when the story date is before a
            // birth date with a non-empty format; "Age" when alive with no death date; "Age" when
            // the story date falls between birth and death; "Died" plus days since death when the
            // death date is past. For 10000 days since birth, 10000 / 365 gives "Age 27". If no
            // branch matches, the label stays blank.
            if (currentDate != null && dob != null && !dob.getFormat().equals("") && currentDate.isBefore(dob)) output = "Born " + WriteItUtils.describeFutureDuration(diff); else if (death == null && currentDate != null && dob.isBefore(currentDate)) output = "Age " + (diff / 365); else if (dob != null && currentDate != null && death != null && dob.isBefore(currentDate) && currentDate.isBefore(death)) output = "Age " + (diff / 365); else if (death != null && currentDate != null && death.isBefore(currentDate)) output = "Died " + WriteItUtils.describeDaysAgo(WriteItUtils.daysBetween(death, currentDate));
        }
        ageLabel.setText(output);
        // updateUI makes the label pick up the new text and its look-and-feel settings right away.
        ageLabel.updateUI();
    }

    /**
     * Runs on every key release, so the profile's description follows the text area without
     * waiting for saveCurrent.
     */
    private void applyDescription() {
        currentDetails = story.getSelectedCharacterProfile();
        currentDetails.setDescription2(descriptionArea.getText());
    }

    /**
     * Builds and wires every component, then lays out the details grid, tabs and toolbar. The
     * constructor calls it once.
     */
    private void jbInit() throws Exception {
        randomButton.setIcon(IconLoader.loadIcon("Random24.gif"));
        randomButton.setPreferredSize(new Dimension(26, 26));
        randomButton.setToolTipText("Generate a random character");
        randomButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                generateRandomCharacter();
            }

        });

        border1 = BorderFactory.createLineBorder(Color.gray, 1);
        CSH.setHelpIDString(mainPanel, "characters");
        CSH.setHelpIDString(titleField, "characters");
        CSH.setHelpIDString(descriptionArea, "characters");
        CSH.setHelpIDString(relationshipsPanel, "relationships");
        CSH.setHelpIDString(personalityPanel, "personality");
        CSH.setHelpIDString(contentPanel, "characters");
        mainPanel.setBackground(new Color(204, 204, 204));
        mainPanel.setOpaque(false);
        mainPanel.setLayout(mainLayout);
        contentPanel.setLayout(buttonLayout);
        contentPanel.setAlignmentY((float)0.5);
        contentPanel.setBorder(null);
        contentPanel.setMaximumSize(new Dimension(24, 24));
        contentPanel.setMinimumSize(new Dimension(24, 24));
        contentPanel.setPreferredSize(new Dimension(24, 24));
        lastNameField.setText("       ");
        lastNameField.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                applyLastName();
            }

        });

        titleField.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                applyTitle();
            }

        });

        middleNameField.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                applyMiddleName();
            }

        });

        detailsPanel.setLayout(null);
        // Fills four gender entries, so the combo index equals the gender code that refresh,
        // setStory and setGenderFromBox exchange with the model.
        for (int i = 0; i < 4; i++) genderBox.addItem(CharacterProfile.genderName(i));
        addGoToListener();
        descriptionArea.addKeyListener(new java.awt.event.KeyAdapter() {

            public final void keyReleased(KeyEvent e) {
                applyDescription();
            }

        });

        descriptionArea.setBackground(Color.white);
        descriptionArea.setBorder(null);
        descriptionArea.setToolTipText("");
        tabs.setBackground(UIManager.getColor("TextPane.selectionBackground"));
        usualNameField.setToolTipText("Name character is usually called");
        // Every name field's focus listener calls saveNames, so leaving any of them writes all
        // five names at once.
        titleField.addFocusListener(new java.awt.event.FocusAdapter() {

            public final void focusLost(FocusEvent e) {
                saveNames();
            }

        });

        genderBox.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                setGenderFromBox();
            }

        });

        genderBox.setToolTipText("Select gender");
        genderLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        genderLabel.setText("Gender");
        dobLabel.setToolTipText("");
        dobLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        dobLabel.setText("DOB");
        detailsPanel.setLayout(detailsLayout);
        deathField.setToolTipText("Date Died");
        usualNameLabel.setText("Usual Name");
        usualNameLabel.setToolTipText("");
        usualNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        titleLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        titleLabel.setText("Title");
        titleField.setToolTipText(" Title. E.g. 'Miss' or 'Dr.'        ");
        titleField.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                applyTitle();
            }

        });

        firstNameField.setToolTipText("First name");
        firstNameField.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                applyFirstName();
            }

        });

        titleField.addFocusListener(new java.awt.event.FocusAdapter() {

            public final void focusLost(FocusEvent e) {
                saveNames();
            }

        });

        firstNameField.addFocusListener(new java.awt.event.FocusAdapter() {

            public final void focusLost(FocusEvent e) {
                saveNames();
            }

        });

        usualNameField.addFocusListener(new java.awt.event.FocusAdapter() {

            public final void focusLost(FocusEvent e) {
                saveNames();
            }

        });

        middleNameField.addFocusListener(new java.awt.event.FocusAdapter() {

            public final void focusLost(FocusEvent e) {
                saveNames();
            }

        });

        lastNameField.addFocusListener(new java.awt.event.FocusAdapter() {

            public final void focusLost(FocusEvent e) {
                saveNames();
            }

        });

        // Releasing the mouse on either date picker button recomputes the age label from the
        // selected character's dates.
        JButton dobButton = dobField.getPickerButton();
        dobButton.addMouseListener(new MouseListener() {

            public final void mouseEntered(MouseEvent e) {
            }

            public final void mouseExited(MouseEvent e) {
            }

            public final void mousePressed(MouseEvent e) {
            }

            public final void mouseClicked(MouseEvent e) {
            }

            public final void mouseReleased(MouseEvent e) {
                updateAgeLabel();
            }

        });

        JButton deathButton = deathField.getPickerButton();
        deathButton.addMouseListener(new MouseListener() {

            public final void mouseEntered(MouseEvent e) {
            }

            public final void mouseExited(MouseEvent e) {
            }

            public final void mousePressed(MouseEvent e) {
            }

            public final void mouseClicked(MouseEvent e) {
            }

            public final void mouseReleased(MouseEvent e) {
                updateAgeLabel();
            }

        });

        firstNameField.setText("        ");
        middleNameLabel.setToolTipText("");
        middleNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        middleNameLabel.setText("  Middle ");
        middleNameField.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                applyMiddleName();
            }

        });

        middleNameField.setToolTipText("Middle name");
        lastNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        lastNameLabel.setText(" Last ");
        lastNameField.setToolTipText("Last name");
        deathLabel.setToolTipText("");
        deathLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        deathLabel.setText("Date Died");
        relationshipsPanel.setBackground(Color.WHITE);
        relationshipsPanel.setToolTipText("Relationships for character");
        personalityPanel.setToolTipText("Characters personality");
        firstNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        firstNameLabel.setText(" First Name ");
        ageLabel.setFont(DisplayFont.getDisplayFont());
        ageLabel.setForeground(Color.black);
        ageLabel.setToolTipText("current Age");
        personalityTab.setLayout(borderLayout2);
        relationshipsTab.setLayout(borderLayout3);
        iconButton.setHorizontalAlignment(SwingConstants.TRAILING);
        iconButton.setText("");
        iconButton.setBorder(border1);
        iconButton.setMaximumSize(new Dimension(26, 26));
        iconButton.setMinimumSize(new Dimension(26, 26));
        iconButton.setPreferredSize(new Dimension(26, 26));
        iconButton.setToolTipText("Icon for character");
        iconButton.setBorderPainted(true);
        iconButton.setContentAreaFilled(false);
        iconButton.setHorizontalAlignment(SwingConstants.CENTER);
        iconButton.setHorizontalTextPosition(SwingConstants.LEFT);
        iconButton.setIcon(IconPicker.iconForIndex(0));
        iconButton.setVerticalAlignment(SwingConstants.CENTER);
        iconButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                changeIcon();
            }

        });

        descriptionTab.setLayout(borderLayout4);
        toolbarLayout.setAlignment(FlowLayout.LEFT);
        toolbarLayout.setHgap(2);
        toolbarLayout.setVgap(0);
        // Every text and date field gets the same preferred size: 100 pixels wide and two pixels
        // of padding above and below the font's row height.
        Dimension fieldDim = new Dimension(100, DisplayFont.getRowHeight() + 4);
        deathField.setPreferredSize(fieldDim);
        dobField.setPreferredSize(fieldDim);
        titleField.setPreferredSize(fieldDim);
        firstNameField.setPreferredSize(fieldDim);
        middleNameField.setPreferredSize(fieldDim);
        lastNameField.setPreferredSize(fieldDim);
        usualNameField.setPreferredSize(fieldDim);
        // Shared insets leave 3 pixels below and 5 to the right of each grid cell.
        Insets ins = new Insets(0, 0, 3, 5);
        descriptionTab.setBackground(UIManager.getColor("ToolBar.floatingForeground"));
        // The details grid uses labels in columns 0 and 7 and fields spanning six columns from 1
        // and 8. Row 0 holds the title, gender, age from column 10 and the icon in column 13; the
        // rows below hold the names, then the dates.
        detailsPanel.add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(titleField, new GridBagConstraints(1, 0, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ins, 100, 0));
        detailsPanel.add(genderLabel, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(genderBox, new GridBagConstraints(8, 0, 1, 1, 0.4, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(ageLabel, new GridBagConstraints(10, 0, 3, 1, 0.6, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
        detailsPanel.add(iconButton, new GridBagConstraints(13, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(firstNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(firstNameField, new GridBagConstraints(1, 1, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 100, 0));
        detailsPanel.add(middleNameLabel, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(middleNameField, new GridBagConstraints(8, 1, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 100, 0));
        detailsPanel.add(usualNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(usualNameField, new GridBagConstraints(1, 2, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
        detailsPanel.add(lastNameLabel, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(lastNameField, new GridBagConstraints(8, 2, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
        detailsPanel.add(dobLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(dobField, new GridBagConstraints(1, 3, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
        detailsPanel.add(deathLabel, new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ins, 0, 0));
        detailsPanel.add(deathField, new GridBagConstraints(8, 3, 6, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, ins, 0, 0));
        // The base class builds the navigation toolbar; the random button and the go-to box are
        // appended after its buttons.
        toolbarPanel = createToolbar();
        toolbarPanel.add(randomButton);
        toolbarPanel.add(goToBox);
        mainPanel.add(toolbarPanel, BorderLayout.NORTH);
        contentPanel.add(tabs, BorderLayout.CENTER);
        contentPanel.add(detailsPanel, BorderLayout.NORTH);
        personalityTab.add(personalityPanel, BorderLayout.CENTER);
        personalityTab.add(jPanel4, BorderLayout.SOUTH);
        // Tab order sets the indices that showRelationshipsTab depends on: Description 0,
        // Relationships 1, Personality 2.
        tabs.add(descriptionTab, "Description");
        descriptionTab.add(descriptionArea, BorderLayout.CENTER);
        tabs.add(relationshipsTab, "Relationships");
        relationshipsTab.add(relationshipsPanel, BorderLayout.CENTER);
        tabs.add(personalityTab, "Personality");
        mainPanel.add(contentPanel, BorderLayout.CENTER);
    }

    public final JPanel getMainPanel() {
        return (mainPanel);
    }

    /**
     * Opens the picker at the icon button's screen position. A negative index means no icon was
     * chosen. When one is chosen, applyLabel and setIconIndex run on the selected character and
     * its outliner node is selected. refresh always runs afterwards, so the button shows the
     * current icon either way.
     */
    final void changeIcon() {
        saveCurrent();
        IconPicker picker = new IconPicker(iconButton.getLocationOnScreen());
        picker.setVisible(true);
        int index = picker.getSelectedIndex();
        if (index >= 0) {
            Character current = story.getSelectedCharacter();
            if (current != null) {
                current.applyLabel();
                current.setIconIndex(index);
                StoryWindow.getInstance().selectNode(current.getOutline());
            }
        }

        refresh();
    }

    /**
     * Runs when any name field loses focus and writes all of the fields at once. It then
     * selects the character's outliner node.
     */
    final void saveNames() {
        story.getSelectedCharacter().setTitle(titleField.getText());
        story.getSelectedCharacter().setGivenName(firstNameField.getText());
        story.getSelectedCharacter().setMiddleName(middleNameField.getText());
        story.getSelectedCharacter().setFamilyName(lastNameField.getText());
        story.getSelectedCharacter().setNickname(usualNameField.getText());
        StoryWindow.getInstance().selectNode(story.getSelectedCharacter().getOutline());
    }

    /**
     * Passes the spacing straight to the description pane.
     */
    public final void setLineSpacing(float newSize) {
        descriptionArea.setLineSpacing(newSize);
    }
}

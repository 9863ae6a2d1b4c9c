/*
 * Builds and runs a dialog that makes a story character from add-on files found in the working
 * directory: a period add-on supplies the year range, first and last names and time-line events,
 * and a personality add-on supplies character types and descriptive text. The constructor lays out
 * header, center and button panels, then fills the add-on combo boxes, whose listeners reset the
 * character and the default year. The user picks or generates a name (editName), generates a
 * personality (generatePersonality), optionally a time line (generateTimeLine), and keeps the
 * result (addToStory), which inserts it into the Story. The methods share the character,
 * creationLog and timeLineText fields plus the static currentYear, lastAddonIndex and gender,
 * which outlive a single dialog. Components are created lazily by create and get methods, and
 * several of these methods need another panel or field to exist already, so the order of calls in
 * initComponents matters.
 */
package addons;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import miralio.Character;
import miralio.CharacterEditor;
import miralio.CharInsertTextArea;
import miralio.EventsDialog;
import miralio.EventsPanel;
import miralio.GenerateNameDialog;
import miralio.MessageDialog;
import miralio.PersistentDialog;
import miralio.Story;
import miralio.StoryDate;
import miralio.WebDialog;
import miralio.WordTextField;
import miralio.WriteItUtils;

/**
 * Most components are built by create or get methods that test the field for null, so a component
 * that is reached from several places is created and added to its panel once.
 */
public final class CharacterDialog extends PersistentDialog {

    /**
     * Marker for "no year given": parseYear returns it for blank text and formatYear turns it into
     * an empty string.
     */
    private int noYear = Integer.MIN_VALUE;
    /**
     * Story that addToStory inserts the finished character into.
     */
    private Story story;
    /**
     * Lists period add-on file names without their extension; a change of selection resets the
     * character and recomputes the default year.
     */
    private JComboBox periodAddonBox;
    /**
     * Lists personality add-on names; a change of selection clears the details and rebuilds
     * personalityTypeBox.
     */
    private JComboBox personalityAddonBox;
    /**
     * Holds "Use any character type" at index 0, followed by the lines of the PERSONALITY section
     * of the selected personality add-on.
     */
    private JComboBox personalityTypeBox;
    /**
     * Character data
     */
    private Character character = null;
    /**
     * Text shown in detailsText and later stored by addToStory as the first part of the
     * description; generatePersonality fills it and clearDetails empties it.
     */
    private String creationLog = "";
    /**
     * Time line chosen in the events dialog, with <NAME> already replaced; addToStory appends it
     * after creationLog.
     */
    private String timeLineText = "";
    /**
     * Current year to use when generating characters.
     */
    private static int currentYear;
    /**
     * Selected period index that onPeriodAddonChanged last acted on, -1 before the first change.
     * Because it is static, a newly opened dialog compares against the value left by an earlier
     * one.
     */
    private static int lastAddonIndex = -1;

    /**
     * 1= male, 2= female, 0 = undefined
     */
    private static int gender = 0;
    private JButton exitButton;
    private JButton keepButton;
    private JButton periodHelpButton;
    private JButton personalityHelpButton;
    private JButton timeLineButton;
    private JButton generatePersonalityButton;
    private JButton generateNameButton;
    private JScrollPane timeLineScroll;
    private JScrollPane detailsScroll;
    private JRadioButton maleButton;
    private JRadioButton femaleButton;
    /**
     * Makes the male and female radio buttons mutually exclusive.
     */
    private ButtonGroup genderGroup = new ButtonGroup();
    private JLabel ageLabel;
    private JLabel personalityDetailsLabel;
    private JLabel timeLineDetailsLabel;
    private JLabel firstNameLabel = new JLabel();
    private JLabel middleNameLabel = new JLabel();
    private JLabel lastNameLabel = new JLabel();
    private JLabel statusLabel = new JLabel();
    private JLabel yearLabel;
    private JLabel periodLabel = new JLabel();
    private JLabel characterTypeLabel;
    private JLabel personalityLabel;
    private JPanel headerPanel;
    private JPanel buttonPanel;
    private JPanel centerPanel;
    /**
     * Shows timeLineText; it sits inside timeLineScroll in the button panel.
     */
    private CharInsertTextArea timeLineArea;
    /**
     * Shows creationLog inside detailsScroll in the center panel.
     */
    private CharInsertTextArea detailsText;
    /**
     * Age in years; focus loss runs validateAge, which turns bad input into "0".
     */
    private WordTextField ageField;
    private WordTextField firstNameField = null;
    private WordTextField middleNameField = null;
    private WordTextField lastNameField = null;
    /**
     * Year for the character, written with a "BC" suffix for years before Christ; generateTimeLine
     * reads it through parseYear.
     */
    private WordTextField yearField;
    /**
     * Content pane layout: header panel north, center panel in the middle, button panel south.
     */
    private BorderLayout borderLayout = new BorderLayout();

    /**
     * Creates Character Dialog
     */
    public CharacterDialog(Story story) {
        // The string key and the 650 by 540 size are handed to PersistentDialog.
        super("ADDON_CHARACTER_DIALOG", 650, 540);
        // Any exception while building the dialog is printed and swallowed, so the constructor
        // still returns a dialog.
        try {
            this.story = story;
            WriteItUtils.setDialogIcon(this);
            // The field initializer has just set character to null, so a fresh Character is
            // created here.
            if (character == null) {
                character = new Character();
            }
            initComponents();
            // Both panels already exist after initComponents; these calls return them and place
            // them south and north.
            getContentPane().add(getButtonPanel(), BorderLayout.SOUTH);
            getContentPane().add(getHeaderPanel(), BorderLayout.NORTH);
            // Clears the static gender so a new dialog does not start with the previous dialog's
            // choice.
            gender = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Component initialization
     */
    private void initComponents() throws Exception {
        this.setTitle("Generate Character from Add-On");
        getContentPane().setLayout(borderLayout);
        // A single space keeps the label's text height.
        statusLabel.setText(" ");
        // timeLineArea has to exist before getButtonPanel wraps it in its scroll pane.
        createTimeLineArea();
        // The center panel comes first because detailsScroll, detailsText and the generate button
        // are added to it, and getHeaderPanel calls createGenerateButton.
        createCenterPanel();
        createDetailsScroll();
        createDetailsText();
        // The first getHeaderPanel call happens inside this method and builds the whole header,
        // including the name, age and year fields.
        createPersonalityBox();
        createPersonalityDetailsLabel();
        // Filling the boxes fires onPersonalityAddonChanged and onPeriodAddonChanged for the items
        // added, so the text areas and fields they touch have to be created before this call.
        reloadAddons();
        // ageField and yearField were already created by getHeaderPanel, so these two calls find
        // them and add nothing.
        createAgeField();
        createYearField();
        createGenderButtons();
        // loadPeriodAddons already created the box, so this call does nothing.
        createPeriodAddonBox();
        // Uses the headerPanel field directly, which exists by now.
        createYearLabel();
        // The first call to getButtonPanel happens here and wraps timeLineArea in its scroll
        // pane. createTimeLineDetailsLabel uses the buttonPanel field directly, so it has to run
        // after this call.
        createKeepButton();
        //Set initial year
        updateYearField();
        createTimeLineDetailsLabel();
    }

    /**
     * Updates the year text using field for the currently selected period add-on.
     * The default will be a year in the middle of the range covered.
     */
    private void updateYearField() {
        // Picks an entry of the YEAR section of the selected period add-on and parses its start
        // and end years.
        String yearRange = WriteItUtils.getRandomEntryFrom(selectedPeriodAddon(), "YEAR");
        // Uses the midpoint of the range, with integer division truncating toward zero. Example:
        // 1800 to 1900 gives 1850; -500 to -100 gives -300.
        int singleYear = (PersonalitySummary.parseStartYear(yearRange) + PersonalitySummary.parseEndYear(yearRange)) / 2;
        // currentYear is set even before the user touches the year field, so addToStory can use it
        // without a time line.
        currentYear = singleYear;
        // Zero is shown as "0"; negative years drop the sign and gain "BC", so -300 becomes
        // "300BC".
        if (singleYear >= 0) {
            yearField.setText("" + singleYear);
        } else {
            yearField.setText("" + (-singleYear) + "BC");
        }

    }

    /**
     * Formats year to appear in the dialog for readability. Positive years are left unchanged,
     * the empty year gives an empty text and other years are converted to BC.
     */
    private String formatYear(int year) {
        // Example outputs: 1850 gives "1850", -44 gives "44BC", 0 gives "0BC" and noYear gives "".
        String text = "";
        if (year > 0) {
            text = "" + year;
        } else if (year == noYear) {
        } else {
            text = "" + (-year) + "BC";
        }
        return text;
    }

    /**
     * closes dialog
     */
    private void close() {
        // Nothing is added to the story on close; only addToStory does that.
        this.setVisible(false);
        this.dispose();
    }

    /**
     * Occurs when the selected index is changed.
     */
    private void onPeriodAddonChanged() {
        // The box fires for every selection change, including item adds and removes during
        // loading, so only a changed index resets the character and the year. Example: the first
        // item added to an empty box selects index 0; with lastAddonIndex at -1 that counts as a
        // change.
        if (lastAddonIndex != periodAddonBox.getSelectedIndex()) {
            resetCharacter();
            updateYearField();
            lastAddonIndex = periodAddonBox.getSelectedIndex();
        }
        // An empty box reports -1, which is stored as 0, so refilling the box and selecting its
        // first item again is not treated as a change.
        if (lastAddonIndex < 0) {
            lastAddonIndex = 0;
        }

    }

    /**
     * Updates selected personality types list.
     */
    private void refreshPersonalityTypes() {
        // Names are read before the box is emptied, from whatever personality add-on is selected
        // now.
        List personalityNames = getPersonalityNames();
        int itemCount = personalityTypeBox.getItemCount();
        // Removes the item at position 0 as many times as there were items; with 3 items, three
        // removals empty the box.
        for (int index = 0; index < itemCount; index++) {
            personalityTypeBox.removeItemAt(0);
        }
        //Use default types
        personalityTypeBox.addItem("Use any character type");
        // Each section line is cast to String and becomes one selectable type.
        for (int index = 0; index < personalityNames.size(); index++) {
            String name = (String) personalityNames.get(index);
            personalityTypeBox.addItem(name);
        }
    }

    /**
     * Returns the lines of the PERSONALITY section of the selected personality add-on, one per
     * character type.
     */
    private List getPersonalityNames() {
        List lines = WriteItUtils.readSectionLines(selectedPersonality(),
                "PERSONALITY");
        return lines;
    }

    /**
     * Reloads the lists of personality and period add-ons.
     */
    private void reloadAddons() {
        loadPersonalityAddons();
        loadPeriodAddons();
    }

    /**
     * Loads available personality add-ons from the working directory.
     */
    private void loadPersonalityAddons() {
        // Add-ons are files in the process working directory, matched by ExtensionFilter with a
        // case-insensitive suffix test.
        String p = System.getProperty("user.dir");
        File f = new File(p);
        String[] vals = f.list(new ExtensionFilter(WriteItUtils.getPersonalityExtension()));
        // Clearing and refilling the box fires onPersonalityAddonChanged, which clears the details
        // and reloads the types.
        personalityAddonBox.removeAllItems();
        for (int i = 0; i < vals.length; i++) {
            String addonName = vals[i];
            // Only the text after the last dot is dropped, so earlier dots stay in the displayed
            // name; selectedPersonality turns the name back into a path.
            int pos = addonName.lastIndexOf(".");
            if (pos > 0) {
                addonName = addonName.substring(0, pos);
            }
            personalityAddonBox.addItem(addonName);
        }
    }

    /**
     * Loads available character add-ons from the working directory.
     */
    private void loadPeriodAddons() {
        // initComponents calls this before createPeriodAddonBox, so the box is created here on first
        // use.
        if (periodAddonBox == null) {
            createPeriodAddonBox();
        }
        String p = System.getProperty("user.dir");
        File f = new File(p);
        // Same listing as for personality add-ons, filtered by the period extension.
        String[] vals = f.list(new ExtensionFilter(WriteItUtils.getPeriodExtension()));
        int itemCount = periodAddonBox.getItemCount();
        // Each removal can change the selection and fire onPeriodAddonChanged.
        for (int index = 0; index < itemCount; index++) {
            periodAddonBox.removeItemAt(0);
        }
        for (int i = 0; i < vals.length; i++) {
            String addonName = vals[i];
            int pos = addonName.lastIndexOf(".");
            if (pos > 0) {
                addonName = addonName.substring(0, pos);
            }
            // Adding the first item to the empty box selects it and fires onPeriodAddonChanged.
            periodAddonBox.addItem(addonName);
        }
    }

    /**
     * Opens the name dialog and applies the chosen name to the character.
     */
    private void editName() {
        if (character == null) {
            character = new Character();
        }
        // The name dialog is seeded with the current names, the gender and the selected period
        // index.
        GenerateNameDialog nameDialog = new GenerateNameDialog(this.story,
                this.character.getGivenName(), this.character.getFamilyName(),
                gender, periodAddonBox.getSelectedIndex(),
                true);
        // The results below are read as soon as setVisible returns.
        nameDialog.setVisible(true);
        gender = nameDialog.getGender();
        // setSelected on a radio button fires no action event, so onGenderChanged does not run and
        // the character is not reset.
        selectGenderButton();
        this.character.setGender(gender);
        // The first, middle and last fields map to setGivenName, setMiddleName and setFamilyName. The
        // focus listeners and generatePersonality use the same mapping, so all three paths stay in
        // step.
        character.setGivenName(nameDialog.getFirstName());
        this.character.setMiddleName(nameDialog.getSecondFirstName());
        this.character.setFamilyName(nameDialog.getLastName());
        // Once a name exists a personality can be generated for it.
        generatePersonalityButton.setEnabled(true);
        // Details and time line belonged to the previous name, so both are cleared while the
        // character object is kept.
        clearDetails();
        clearTimeLine();
        firstNameField.setText(nameDialog.getFirstName());
        middleNameField.setText(nameDialog.getSecondFirstName());
        lastNameField.setText(nameDialog.getLastName());
    }

    /**
     * Generates a random date, approximately the specified number of years before the given year.
     * @param givenYear year to count back from
     * @param yearsBefore number of years before the given year
     */
    private static StoryDate randomBirthDate(int givenYear, int yearsBefore) {
        // A new calendar holds the current date and time; only its year is replaced, so todayDay
        // and todayMonth are today's date in givenYear.
        GregorianCalendar dob = new GregorianCalendar();
        dob.set(GregorianCalendar.YEAR, givenYear);
        int todayDay = dob.get(GregorianCalendar.DAY_OF_MONTH);
        int todayMonth = dob.get(GregorianCalendar.MONTH);

        // Month 0 to 11, with day 1 up to the length given by row 0 of the days-per-month table.
        int birthMonth = (int) (12 * Math.random());
        int birthDay = (int)
                (WriteItUtils.daysPerMonth[0][birthMonth] * Math.random()) + 1;

        // A birthday later in the year than today's date has not yet come in givenYear, so one
        // more year is taken off to keep the age right. Example: today 10 March, givenYear 1850,
        // yearsBefore 30, birth in June: 31 years back gives June 1819, and the character is still
        // 30 on 10 March 1850.
        if (birthMonth > todayMonth || (birthMonth == todayMonth && birthDay > todayDay)) {
            yearsBefore += 1;
        }
        dob.set(GregorianCalendar.YEAR, dob.get(GregorianCalendar.YEAR) - yearsBefore);
        dob.set(GregorianCalendar.MONTH, birthMonth);
        dob.set(GregorianCalendar.DAY_OF_MONTH, birthDay);
        // Random hour and minute; seconds and milliseconds keep the current clock values.
        dob.set(GregorianCalendar.HOUR_OF_DAY, (int) (24 * Math.random()));
        dob.set(GregorianCalendar.MINUTE, (int) (60 * Math.random()));
        StoryDate dobStoryDate = new StoryDate();
        dobStoryDate.setDate(dob);

        return dobStoryDate;
    }

    /**
     * Randomizes gender and name.
     */
    private void randomizeCharacter(Character c) {
        // A count of 0 is replaced by the selected gender, or by 1 or 2 with equal chance when
        // none is selected, before the name sections are chosen.
        if (c.getGender() == 0) {
            c.setGender(gender != 0 ? gender : (Math.random() > 0.5 ? 1 : 2));
        }
        // Gender 1 draws from MALE_FIRST_NAME and 2 from FEMALE_FIRST_NAME of the selected period
        // add-on; any other value leaves the given name unchanged.
        if (c.getGender() == 1) {
            c.setGivenName(WriteItUtils.getRandomEntryFrom(selectedPeriodAddon(), "MALE_FIRST_NAME"));
        } else if (c.getGender() == 2) {
            c.setGivenName(WriteItUtils.getRandomEntryFrom(selectedPeriodAddon(), "FEMALE_FIRST_NAME"));
        }
        // The family name comes from LAST_NAME for either gender, and the nickname copies the
        // given name.
        c.setFamilyName(WriteItUtils.getRandomEntryFrom(selectedPeriodAddon(), "LAST_NAME"));
        c.setNickname(c.getGivenName());
    }

    /**
     * Returns the filename for the selected add-on, or the first file in the list
     */
    private String selectedPeriodAddon() {
        // The selected item is null when nothing is selected; the first item is used instead, and
        // on an empty box null is passed on to getPeriodAddonPath.
        String name = (String) periodAddonBox.getSelectedItem();
        if (name == null) {
            name = (String) periodAddonBox.getItemAt(0);
        }
        String s = PersonalitySummary.getPeriodAddonPath(name);
        return s;
    }

    /**
     * Returns the short name of the selected add-on.
     */
    private String selectedPeriodAddonTitle() {
        // Strips the directory and the extension from the add-on path for use in messages.
        File f = new File(selectedPeriodAddon());
        String name = f.getName();
        if (name.lastIndexOf(".") >= 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return name;
    }

    /**
     * Returns the filename for the selected personality add-on, or the first file in the list
     */
    private String selectedPersonality() {
        // Same fallback to the first item as selectedPeriodAddon, for the personality box.
        String name = (String) personalityAddonBox.getSelectedItem();
        if (name == null) {
            name = (String) personalityAddonBox.getItemAt(0);
        }
        String s = PersonalitySummary.getPersonalityAddonPath(name);
        return s;
    }

    /**
     * Add character to current story, if its name is not blank.
     */
    private void addToStory() {
        // Without a preferred name the method returns without a message.
        if (this.character == null || !this.character.hasPreferredName()) {
            return;
        }
        // The stored description comes from creationLog rather than from the text area.
        String clipping = creationLog;
        // Make sure the description ends with a blank line before the time line
        String separator = WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
        // Example: "abc" plus a line separator gets one more separator; "abc" gets two; an empty
        // log becomes two separators.
        if (clipping.endsWith(separator)) {
            //leave it alone
        } else if (clipping.endsWith(WriteItUtils.lineSeparator)) {
            clipping += WriteItUtils.lineSeparator;
        } else {
            clipping += separator;
        }
        // The description and the time line are stored together through setDescription.
        this.character.setDescription(clipping + this.timeLineText);
        // Store a birth date derived from the entered age
        int age = parseYear(ageField.getText());
        // Blank age parses to noYear and 0 stays 0, so neither gets a birth date; "45BC" would
        // parse to -45 and is skipped as well.
        if (age > 0) {
            // Uses the static currentYear set by updateYearField or generateTimeLine; the year
            // field is not re-read here.
            this.character.setStartDate(randomBirthDate(currentYear, age));
        }
        // Inserts the character after the story's selected one and then makes it the selection.
        story.insertAfterSelectedCharacter(this.character);
        story.setSelectedCharacter(this.character);
        this.character.selectProfile(0);
        // The character editor and the events panel, when present, get the story again through
        // setStory.
        CharacterEditor setup = story.getCharacterEditor();
        if (setup != null) {
            this.character.selectProfile(0);
            setup.setStory(story);
        }
        EventsPanel options = story.getEventsPanel();
        if (options != null) {
            options.setStory(story);
        }
        // The kept Character now belongs to the story, so the dialog drops its reference and
        // clears the fields; the next generation starts from a new Character.
        resetCharacter();
    }

    /**
     * Clears the details and reloads the personality types for the selected personality add-on.
     */
    private void onPersonalityAddonChanged() {
        // The existing description came from the previous add-on, so it is discarded before the
        // type list is rebuilt.
        creationLog = "";
        detailsText.setText("");
        refreshPersonalityTypes();
    }

    /**
     * Clears time line text for the current character.
     */
    private void clearTimeLine() {
        // Clears both the stored text and the area that shows it.
        this.timeLineText = "";
        timeLineArea.setText(timeLineText);
    }

    /**
     * Clears name fields only.
     */
    private void clearNames() {
        firstNameField.setText("");
        middleNameField.setText("");
        lastNameField.setText("");
    }

    /**
     * Drops the character and clears names, details and time line; the next generatePersonality or
     * editName starts from a new Character.
     */
    private void resetCharacter() {
        this.character = null;
        statusLabel.setText("");
        clearNames();
        clearDetails();
        clearTimeLine();
    }

    /**
     * Resets everything but the last name.
     */
    private void resetCharacterKeepName() {
        // The last name stays in its field; since character is null, generatePersonality later
        // draws new names and then reads this last name back from the field.
        this.character = null;
        statusLabel.setText("");
        firstNameField.setText("");
        middleNameField.setText("");
        clearDetails();
        clearTimeLine();
    }

    /**
     * Clears both creationLog and the text area that shows it.
     */
    private void clearDetails() {
        this.creationLog = "";
        detailsText.setText(creationLog);
    }

    /**
     * Displays detailed information about personality add-ons.
     */
    private void showPersonalityDescription() {
        // Reads the ADDON_DESCRIPTION section of the selected personality add-on and passes it to
        // a new WebDialog.
        String name = selectedPersonality();
        String description = WriteItUtils.readSectionText(name, "ADDON_DESCRIPTION");
        WebDialog dlg = new WebDialog(description);
    }

    /**
     * Displays detailed information about character add-ons.
     */
    private void showPeriodDescription() {
        // Same as showPersonalityDescription, for the selected period add-on.
        String name = selectedPeriodAddon();
        String description = WriteItUtils.readSectionText(name, "ADDON_DESCRIPTION");
        WebDialog dlg = new WebDialog(description);
    }

    /**
     * Creates time line for selected character.
     */
    private void generateTimeLine() {
        // A time line needs a character that has a preferred name.
        if (!hasCharacter()) {
            new MessageDialog("Please create a name first.");
            return;
        }
        int age = parseYear(ageField.getText());
        // Blank text, noYear and negative values are rejected. Example: "12BC" parses to -12 and
        // is refused.
        if (age == this.noYear || ageField.getText().trim().equals("") || age < 0) {
            ageField.requestFocusInWindow();
            new MessageDialog("Please enter a valid age");
            return;
        }
        // Reads the year field; "300BC" becomes -300 and is kept in the static currentYear.
        currentYear = parseYear(yearField.getText());
        // An out-of-range year or age only brings up an information message; the time line is
        // still generated.
        if (!PersonalitySummary.isYearInRange(age, currentYear, selectedPeriodAddon())) {
            String yearRange = WriteItUtils.getRandomEntryFrom(selectedPeriodAddon(), "YEAR");
            new MessageDialog(
                    "The '" + selectedPeriodAddonTitle() + "' add-on covers " +
                    "the years " + formatYear(PersonalitySummary.parseStartYear(yearRange)) +
                    " to " + formatYear(PersonalitySummary.parseEndYear(yearRange))
                    + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator +
                    "You may need to change the year or the character's age to create a time line.",
                    "Year or Age may be Invalid for '" + selectedPeriodAddonTitle() + "'",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        // Events span from the birth year to the current year. Example: year 1850 and age 30 give
        // 1820 to 1850; -300 and age 20 give -320 to -300.
        EventsDialog eventsDialog = new EventsDialog(selectedPeriodAddon(), currentYear - age, currentYear);
        eventsDialog.setVisible(true);
        // The text chosen in the events dialog becomes the new time line.
        timeLineText = eventsDialog.getSelectedText();
        //replace name placeholder
        timeLineText = WriteItUtils.replaceAllRegex(timeLineText, "<NAME>", this.character.getGivenName());
        timeLineArea.setText(timeLineText);
    }

    /**
     * Returns year described by a string that includes the year, or the empty year if the string
     * is blank. Years marked BC are returned as negative numbers.
     */
    private int parseYear(String yearText) {
        // Blank text keeps noYear and, since it contains no "BC", is not negated.
        int year = noYear;
        // Upper-casing lets "bc" count as well. Example: " 300 bc" becomes "300 BC", parses to 300
        // and returns -300.
        String text = yearText.trim().toUpperCase();
        if (text.length() > 0) {
            year = WriteItUtils.parseLeadingInt(text);
        }
        // "BC" anywhere in the text marks the year as negative.
        if (text.indexOf("BC") >= 0) {
            year = -year;
        }
        return year;
    }

    /**
     * Generates a description of the character using selected add-on.
     */
    final void generatePersonality() {
        // Without a personality add-on no type list or template exists, so nothing is generated.
        if (personalityAddonBox.getItemCount() <= 0) {
            new MessageDialog("Cannot create personality. No add-ons available");
            return;
        }
        // resetCharacter and addToStory null the character, so a new one is made here.
        if (character == null) {
            this.character = new Character();
        }
        // Random names are chosen only when getPreferredName is blank, so a name that already
        // exists is kept across repeated generation.
        if (!WriteItUtils.isNotBlank(character.getPreferredName())) {
            randomizeCharacter(character);
            //Names typed by the user override the random ones
            if (firstNameField.getText().trim().length() > 0) {
                character.setGivenName(firstNameField.getText().trim());
                // A typed first name also becomes the nickname.
                character.setNickname(firstNameField.getText().trim());
            }
            if (middleNameField.getText().trim().length() > 0) {
                character.setMiddleName(middleNameField.getText().trim());
            }
            if (lastNameField.getText().trim().length() > 0) {
                character.setFamilyName(lastNameField.getText().trim());
            }
        }
        // The given and family names are written back so the fields show any random names; the
        // middle-name field is left as it is.
        firstNameField.setText(character.getGivenName());
        lastNameField.setText(character.getFamilyName());

        // The given name is preferred for <FIRST_NAME> and <NAME>; when it is blank the family
        // name is used and also becomes the nickname.
        String name = null;
        if (WriteItUtils.isNotBlank(character.getGivenName())) {
            character.setNickname(character.getGivenName());
            name = character.getGivenName();
        } else {
            name = character.getFamilyName();
            character.setNickname(character.getFamilyName());
        }
        String surname = character.getFamilyName();
        String subpersonalityType = (String) personalityTypeBox.getSelectedItem();
        String file = selectedPersonality();
        // Index 0 is the "Use any character type" entry. Instead of that literal label, a random
        // variant keyed by getGender is chosen.
        if (personalityTypeBox.getSelectedIndex() == 0) {
            subpersonalityType = WriteItUtils.getRandomEntryVariant(file, "PERSONALITY", character.getGender());
        }

        // The header names the personality add-on and the display name of the type, followed by a
        // blank line.
        creationLog = "Created using personality add-on: '" + ((String) personalityAddonBox.getSelectedItem()) + "' and " +
                PersonalitySummary.toDisplayName(subpersonalityType) +
                WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
        // A summary of the chosen type is added before the generated character text.
        creationLog += PersonalitySummary.buildPersonality(subpersonalityType, file) +
                WriteItUtils.lineSeparator;
        //Describe traits of selected personality type
        String personalityString = PersonalitySummary.generatePersonality(character, subpersonalityType, file);
        // Alternatives are resolved first, then the name placeholders are replaced with this
        // character's names.
        personalityString = WriteItUtils.resolveAlternatives(personalityString);
        personalityString = WriteItUtils.replaceAllRegex(personalityString, "<FIRST_NAME>", name);
        personalityString = WriteItUtils.replaceAllRegex(personalityString, "<LAST_NAME>", surname);
        personalityString = WriteItUtils.replaceAllRegex(personalityString, "<NAME>", name);
        //Date of Birth
        personalityString = WriteItUtils.replaceAllRegex(personalityString, "<DOB_STRING>", character.getStartText());
        // Tags are expanded from the personality add-on using the gender, then the text is
        // normalized.
        personalityString = WriteItUtils.expandTagsFrom(selectedPersonality(), personalityString, character.getGender());
        personalityString =
                WriteItUtils.normalizeText(personalityString);
        creationLog += personalityString;
        detailsText.setText(creationLog);
        // The radio buttons are updated to match the gender.
        this.gender = character.getGender();
        // setSelected fires no action event, so onGenderChanged does not reset the character just
        // generated.
        selectGenderButton();
    }

    /**
     * True only when a character exists and it has a preferred name.
     */
    private boolean hasCharacter() {
        if (character == null || !character.hasPreferredName()) {
            return false;
        }
        return true;
    }

    /**
     * Built on first call; later calls return the same panel.
     */
    private JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel(true);
            // A width of 0 is fine in the south slot of a BorderLayout, which stretches the width
            // and uses only the preferred height of 150.
            buttonPanel.setPreferredSize(new Dimension(0, 150));
            buttonPanel.setLayout(new GridBagLayout());
            // timeLineArea must already exist, which is why initComponents creates it first.
            createTimeLineScroll();
            createExitButton();
            // Button column 6 holds the time line button in row 1, keep in row 2 and exit in row
            // 3, beside the time line scroll in columns 1 to 3.
            createTimeLineButton();
        }
        return buttonPanel;
    }

    /**
     * Uses the buttonPanel field directly, so it must only run from getButtonPanel after the panel
     * exists.
     */
    private void createTimeLineButton() {
        if (timeLineButton == null) {
            timeLineButton = new JButton();
            timeLineButton.setMaximumSize(new Dimension(35, 29));
            timeLineButton.setMinimumSize(new Dimension(35, 29));
            timeLineButton.setPreferredSize(new Dimension(35, 29));
            timeLineButton.setToolTipText("Generate TimeLine");
            timeLineButton.setIcon(IconLoader.getIcon("TimeLine24.gif"));
            // The button generates a time line for the current character.
            timeLineButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    generateTimeLine();
                }
            });
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.insets = new Insets(0, 10, 10, 10);
            gridBagConstraints.gridy = 1;
            gridBagConstraints.gridx = 6;
            buttonPanel.add(timeLineButton, gridBagConstraints);

        }
    }

    /**
     * headerPanel is assigned before the create calls below, so their own getHeaderPanel calls get
     * this panel instead of building another one.
     */
    private JPanel getHeaderPanel() {
        if (headerPanel == null) {
            headerPanel = new JPanel(true);
            headerPanel.setLayout(new GridBagLayout());
            // Header rows: 0 period add-on, 1 personality add-on, 2 character type, 4 names with
            // the name button, 5 age, year and gender.
            periodLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            periodLabel.setText("Period Add-on");
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(0, 0, 0, 5);
            headerPanel.add(periodLabel, gridBagConstraints);
            createPeriodHelpButton();

            createPersonalityHelpButton();
            // The generate button goes into centerPanel, which must exist before the header is
            // built.
            createGenerateButton();

            firstNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            firstNameLabel.setText("First name");
            middleNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            middleNameLabel.setText("Middle");
            lastNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            lastNameLabel.setText("Last");
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.insets = new Insets(0, 0, 5, 5);
            gridBagConstraints1.anchor = GridBagConstraints.EAST;
            gridBagConstraints1.gridy = 2;
            gridBagConstraints1.gridx = 0;
            headerPanel.add(getCharacterTypeLabel(), gridBagConstraints1);
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.insets = new Insets(5, 0, 5, 0);
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.gridwidth = 3;
            gridBagConstraints2.weightx = 60;
            gridBagConstraints2.gridy = 2;
            gridBagConstraints2.gridx = 1;
            headerPanel.add(getPersonalityTypeBox(), gridBagConstraints2);
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.anchor = GridBagConstraints.EAST;
            gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 4;
            gridBagConstraints3.insets = new Insets(0, 5, 0, 5);
            headerPanel.add(firstNameLabel, gridBagConstraints3);
            GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
            gridBagConstraints4.anchor = GridBagConstraints.EAST;
            gridBagConstraints4.gridx = 2;
            gridBagConstraints4.gridy = 4;
            gridBagConstraints4.insets = new Insets(0, 5, 0, 5);
            headerPanel.add(middleNameLabel, gridBagConstraints4);
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.anchor = GridBagConstraints.EAST;
            gridBagConstraints5.gridx = 4;
            gridBagConstraints5.gridy = 4;
            gridBagConstraints5.insets = new Insets(0, 5, 0, 5);
            headerPanel.add(lastNameLabel, gridBagConstraints5);
            createNameFields();
            createAgeField();
            createYearField();
            createGenerateNameButton();
            createAgeLabel();
        }

        return headerPanel;
    }

    /**
     * Adds to headerPanel directly, so it must run after getHeaderPanel has created the panel.
     */
    private void createAgeLabel() {
        if (ageLabel == null) {
            ageLabel = new JLabel();
            ageLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            ageLabel.setText("Age");
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.anchor = GridBagConstraints.EAST;
            gridBagConstraints6.gridx = 0;
            gridBagConstraints6.gridy = 5;
            gridBagConstraints6.insets = new Insets(0, 5, 0, 5);
            headerPanel.add(ageLabel, gridBagConstraints6);
        }
    }

    /**
     * The button opens the name dialog through editName.
     */
    private void createGenerateNameButton() {
        if (generateNameButton == null) {
            generateNameButton = new JButton();
            generateNameButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    editName();
                }
            });
            generateNameButton.setIcon(IconLoader.getIcon("Name24.gif"));
            generateNameButton.setToolTipText("Generate new name");
            generateNameButton.setPreferredSize(new Dimension(35, 29));
            generateNameButton.setMinimumSize(new Dimension(35, 29));
            generateNameButton.setMaximumSize(new Dimension(35, 29));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            // Column 6 of the name row, to the right of the last-name field.
            gridBagConstraints.gridx = 6;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.insets = new Insets(5, 10, 5, 10);
            headerPanel.add(generateNameButton, gridBagConstraints);
        }
    }

    private JLabel getPersonalityLabel() {
        if (personalityLabel == null) {
            personalityLabel = new JLabel();
            personalityLabel.setText("Personality Add-on");
        }
        return personalityLabel;
    }

    private JLabel getCharacterTypeLabel() {
        if (characterTypeLabel == null) {
            characterTypeLabel = new JLabel();
            characterTypeLabel.setText("Character Type");
        }
        return characterTypeLabel;
    }

    private JComboBox getPersonalityTypeBox() {
        if (personalityTypeBox == null) {
            // No listener is attached; generatePersonality reads the selection when it runs.
            personalityTypeBox = new JComboBox();
        }
        return personalityTypeBox;
    }

    /**
     * Adds to headerPanel directly, so it is called only from getHeaderPanel.
     */
    private void createPeriodHelpButton() {
        if (periodHelpButton == null) {
            periodHelpButton = new JButton();
            periodHelpButton.setMaximumSize(new Dimension(35, 29));
            periodHelpButton.setMinimumSize(new Dimension(35, 29));
            periodHelpButton.setPreferredSize(new Dimension(35, 29));
            periodHelpButton.setToolTipText("Information about selected period add-on");
            periodHelpButton.setIcon(IconLoader.getIcon("Help24.gif"));
            periodHelpButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    showPeriodDescription();
                }
            });
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 4;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.insets = new Insets(5, 10, 5, 10);
            headerPanel.add(periodHelpButton, gridBagConstraints);
        }
    }

    /**
     * Adds to buttonPanel directly, so it is called only from getButtonPanel.
     */
    private void createExitButton() {
        if (exitButton == null) {
            exitButton = new JButton();
            exitButton.setMaximumSize(new Dimension(35, 29));
            exitButton.setMinimumSize(new Dimension(35, 29));
            exitButton.setPreferredSize(new Dimension(35, 29));
            exitButton.setToolTipText("Click to exit");
            exitButton.setIcon(IconLoader.getIcon("Exit24.gif"));
            exitButton.addActionListener(new ActionListener() {

                // Closing hides and disposes the dialog without keeping the character.
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            });


            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = new Insets(0, 10, 10, 10);
            gridBagConstraints.gridy = 3;
            gridBagConstraints.gridx = 6;

            buttonPanel.add(exitButton, gridBagConstraints);

        }
    }

    /**
     * getButtonPanel here builds the button panel the first time it is called.
     */
    private void createKeepButton() {
        if (keepButton == null) {
            keepButton = new JButton();
            keepButton.setEnabled(true);
            keepButton.addActionListener(new ActionListener() {

                // Keeping the character inserts it into the story and resets the dialog.
                public void actionPerformed(ActionEvent e) {
                    addToStory();
                }
            });
            keepButton.setIcon(IconLoader.getIcon("KeepCharacter24.gif"));
            keepButton.setToolTipText("Add character to story");
            keepButton.setPreferredSize(new Dimension(35, 29));
            keepButton.setMinimumSize(new Dimension(35, 29));
            keepButton.setMaximumSize(new Dimension(35, 29));
            GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
            gridBagConstraints10.weightx = 0.0;
            gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints10.insets = new Insets(0, 10, 10, 10);
            gridBagConstraints10.gridy = 2;
            gridBagConstraints10.gridx = 6;
            getButtonPanel().add(keepButton, gridBagConstraints10);

        }
    }

    /**
     * Editable, word-wrapped text area shown inside detailsScroll.
     */
    private void createDetailsText() {
        if (detailsText == null) {
            detailsText = new CharInsertTextArea();
            detailsText.setWrapStyleWord(true);
            detailsText.setLineWrap(true);
            detailsText.setEditable(true);
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.fill = GridBagConstraints.BOTH;
            gridBagConstraints8.weightx = 40;
            gridBagConstraints8.weighty = 40;
            gridBagConstraints8.gridwidth = 2;
            gridBagConstraints8.gridheight = 3;
            gridBagConstraints8.gridx = 1;
            gridBagConstraints8.gridy = 0;
            gridBagConstraints8.insets = new Insets(0, 0, 0, 0);
            detailsScroll.getViewport().add(detailsText, null);
            centerPanel.add(detailsScroll, gridBagConstraints8);
        }
    }

    /**
     * Any selection or item change fires onPersonalityAddonChanged, including while
     * loadPersonalityAddons refills the box.
     */
    private void createPersonalityBox() {
        if (personalityAddonBox == null) {
            personalityAddonBox = new JComboBox();
            personalityAddonBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    onPersonalityAddonChanged();
                }
            });
            GridBagConstraints gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraint.weightx = 60;
            gridBagConstraint.gridwidth = 3;
            gridBagConstraint.gridx = 1;
            gridBagConstraint.gridy = 1;
            gridBagConstraint.insets = new Insets(5, 0, 5, 0);
            // Calling getHeaderPanel here also builds the rest of the header on first use.
            getHeaderPanel().add(personalityAddonBox, gridBagConstraint);
            GridBagConstraints gridBagConstraint2 = new GridBagConstraints();
            gridBagConstraint2.insets = new Insets(0, 10, 0, 5);
            gridBagConstraint2.anchor = GridBagConstraints.EAST;
            gridBagConstraint2.gridy = 1;
            gridBagConstraint2.gridx = 0;
            getHeaderPanel().add(getPersonalityLabel(), gridBagConstraint2);

        }
    }

    /**
     * Creates a combo box for selecting the period add-on
     */
    private void createPeriodAddonBox() {
        // Any selection or item change fires onPeriodAddonChanged, including while
        // loadPeriodAddons refills the box.
        if (periodAddonBox == null) {
            periodAddonBox = new JComboBox();
            periodAddonBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    onPeriodAddonChanged();
                }
            });
            GridBagConstraints gridBagConstraint = new GridBagConstraints();
            gridBagConstraint.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraint.weightx = 60;
            gridBagConstraint.gridwidth = 3;
            gridBagConstraint.gridx = 1;
            gridBagConstraint.gridy = 0;
            gridBagConstraint.insets = new Insets(0, 0, 0, 0);
            // Placed in header row 0, columns 1 to 3, next to the period label and help button.
            getHeaderPanel().add(periodAddonBox, gridBagConstraint);
            GridBagConstraints gridBagConstraint2 = new GridBagConstraints();
            gridBagConstraint2.insets = new Insets(0, 10, 0, 5);
            gridBagConstraint2.anchor = GridBagConstraints.EAST;
            gridBagConstraint2.gridy = 1;
            gridBagConstraint2.gridx = 0;

        }
    }

    /**
     * Created without a scroll pane; getButtonPanel wraps it later.
     */
    private void createTimeLineArea() {
        if (timeLineArea == null) {
            timeLineArea = new CharInsertTextArea();
            timeLineArea.setLineWrap(true);
            timeLineArea.setWrapStyleWord(true);
        }
        // Runs on every call and resets timeLineText to empty.
        clearTimeLine();
    }

    /**
     * Adds to centerPanel, which must exist before getHeaderPanel reaches this call.
     */
    private void createGenerateButton() {
        if (generatePersonalityButton == null) {
            generatePersonalityButton = new JButton();
            generatePersonalityButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    generatePersonality();
                }
            });
            generatePersonalityButton.setIcon(IconLoader.getIcon("Character26.gif"));
            generatePersonalityButton.setToolTipText("Generate personality");
            generatePersonalityButton.setPreferredSize(new Dimension(35, 29));
            generatePersonalityButton.setMinimumSize(new Dimension(35, 29));
            generatePersonalityButton.setMaximumSize(new Dimension(35, 29));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.anchor = GridBagConstraints.SOUTH;
            gridBagConstraints.gridx = 6;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.insets = new Insets(0, 10, 10, 10);
            centerPanel.add(generatePersonalityButton, gridBagConstraints);

        }
    }

    /**
     * The vertical scroll bar policy comes from WriteItUtils.
     */
    private void createDetailsScroll() {
        if (detailsScroll == null) {
            detailsScroll = new JScrollPane();
            detailsScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
            detailsScroll.getViewport().add(detailsText, null);
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.insets = new Insets(0, 0, 10, 0);
            gridBagConstraints7.weighty = 75;
            gridBagConstraints7.fill = GridBagConstraints.BOTH;
            gridBagConstraints7.weightx = 60;
            gridBagConstraints7.gridheight = 4;
            gridBagConstraints7.gridwidth = 3;
            gridBagConstraints7.gridy = 0;
            gridBagConstraints7.gridx = 1;
            centerPanel.add(detailsScroll, gridBagConstraints7);
        }
    }

    /**
     * Adds to buttonPanel directly, so it must run after getButtonPanel has created the panel.
     */
    private void createTimeLineScroll() {
        if (timeLineScroll == null) {
            timeLineScroll = new JScrollPane();
            timeLineScroll.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
            timeLineScroll.getViewport().add(timeLineArea, null);
            GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
            gridBagConstraints6.insets = new Insets(0, 0, 10, 0);
            gridBagConstraints6.fill = GridBagConstraints.BOTH;
            gridBagConstraints6.weighty = 75;
            gridBagConstraints6.weightx = 60;
            gridBagConstraints6.gridheight = 4;
            gridBagConstraints6.gridwidth = 3;
            gridBagConstraints6.gridy = 0;
            gridBagConstraints6.gridx = 1;
            buttonPanel.add(timeLineScroll, gridBagConstraints6);
            timeLineScroll.setViewportView(timeLineArea);
        }
    }

    /**
     * Each name field writes its text, untrimmed, to the character when it loses focus; with no
     * character nothing is written.
     */
    private void createNameFields() {
        if (firstNameField == null) {
            firstNameField = new WordTextField();
            firstNameField.setToolTipText("Click here to generate name");
            firstNameField.setEditable(true);
            //Changes to the name should be reflected in character
            firstNameField.addFocusListener(new FocusAdapter() {

                // First name maps to the given name, matching editName and generatePersonality.
                public void focusLost(FocusEvent e) {
                    if (character != null) {
                        character.setGivenName(firstNameField.getText());
                    }
                }
            });
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 20;
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 4;
            gridBagConstraints.insets = new Insets(5, 0, 5, 0);
            getHeaderPanel().add(firstNameField, gridBagConstraints);

        }
        if (middleNameField == null) {
            middleNameField = new WordTextField();
            middleNameField.setToolTipText("Middle name");
            middleNameField.setEditable(true);
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.weightx = 20;
            gridBagConstraints1.gridx = 3;
            gridBagConstraints1.gridy = 4;
            gridBagConstraints1.insets = new Insets(5, 0, 5, 0);
            getHeaderPanel().add(middleNameField, gridBagConstraints1);
            middleNameField.addFocusListener(new FocusAdapter() {

                // Middle field maps to the middle name.
                public void focusLost(FocusEvent e) {
                    if (character != null) {
                        character.setMiddleName(middleNameField.getText());
                    }
                }
            });

        }
        if (lastNameField == null) {
            lastNameField = new WordTextField();
            lastNameField.setToolTipText(
                    "Last name");
            lastNameField.setEditable(true);
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.weightx = 40;
            gridBagConstraints2.gridx = 5;
            gridBagConstraints2.gridy = 4;
            gridBagConstraints2.insets = new Insets(5, 0, 5, 0);
            getHeaderPanel().add(lastNameField, gridBagConstraints2);
            lastNameField.addFocusListener(new FocusAdapter() {

                // Last field maps to the family name.
                public void focusLost(FocusEvent e) {
                    if (character != null) {
                        character.setFamilyName(lastNameField.getText());
                    }
                }
            });
        }
    }

    /**
     * Adds to headerPanel directly, so it is called only from getHeaderPanel.
     */
    private void createPersonalityHelpButton() {
        if (personalityHelpButton == null) {
            personalityHelpButton = new JButton();
            personalityHelpButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    showPersonalityDescription();
                }
            });
            personalityHelpButton.setIcon(IconLoader.getIcon("Help24.gif"));
            personalityHelpButton.setToolTipText(
                    "Information about selected personality add-on");
            personalityHelpButton.setPreferredSize(new Dimension(35, 29));
            personalityHelpButton.setMinimumSize(new Dimension(35, 29));
            personalityHelpButton.setMaximumSize(new Dimension(35, 29));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 4;
            gridBagConstraints.gridy = 1;
            gridBagConstraints.insets = new Insets(5, 10, 5, 10);
            headerPanel.add(personalityHelpButton, gridBagConstraints);

        }
    }

    /**
     * The age row sits in header row 5, column 1.
     */
    private void createAgeField() {
        if (ageField == null) {
            ageField = new WordTextField();
            ageField.setMinimumSize(new Dimension(30, 20));
            ageField.setPreferredSize(new Dimension(30, 20));
            ageField.setToolTipText("Enter age here");
            ageField.addFocusListener(new FocusAdapter() {

                public void focusLost(FocusEvent e) {
                    validateAge(ageField);
                }
            });
            ageField.setText("");
            GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
            gridBagConstraints5.weightx = 20;
            gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints5.gridx = 1;
            gridBagConstraints5.gridy = 5;
            gridBagConstraints5.insets = new Insets(0, 0, 0, 0);
            getHeaderPanel().add(ageField, gridBagConstraints5);

        }
    }

    /**
     * Integer.parseInt accepts only plain integers, so blank text, "30BC" or "-5" bring up the
     * error and set the field to "0".
     */
    private static void validateAge(JTextField ageField) {
        boolean invalidAge = true;
        String text = ageField.getText().trim();
        int value = 0;
        try {
            value = Integer.parseInt(text);
            invalidAge = value < 0;
        } catch (Exception ex) {
            invalidAge = true;
        }
        if (invalidAge) {
            new messages.ErrorDialog("Please enter a valid age");
            // Zero passes generateTimeLine's age check but gives no birth date in addToStory.
            ageField.setText("0");
        }
    }

    private void createYearField() {
        if (yearField == null) {
            yearField = new WordTextField();
            yearField.setMinimumSize(new Dimension(30, 20));
            yearField.setPreferredSize(new Dimension(30, 20));
            yearField.setToolTipText("Enter year here");
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            gridBagConstraints3.weightx = 20;
            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.gridx = 3;
            gridBagConstraints3.gridy = 5;

            yearField.addFocusListener(new FocusAdapter() {

                public void focusLost(FocusEvent e) {
                    validateYear(yearField);
                }
            });

            getHeaderPanel().add(yearField, gridBagConstraints3);

        }
    }

    /**
     * Checks the text only; neither currentYear nor the character is changed here.
     */
    private static void validateYear(JTextField yearField) {
        boolean invalidYear = true;
        String text = yearField.getText().trim().toUpperCase();
        // Years before Christ are shown with a "BC" suffix
        if (text.endsWith("BC")) {
            text = text.substring(0, text.length() - 2).trim();
        }
        int value = 0;
        try {
            value = Integer.parseInt(text);
            invalidYear = value < 0;
        } catch (Exception ex) {
            invalidYear = true;
        }
        if (invalidYear) {
            new messages.ErrorDialog("Please enter a valid year");
            yearField.setText("0");
        }
    }

    /**
     * Creates radio buttons for gender selection
     */
    private void createGenderButtons() {
        // Both buttons sit in header row 5, columns 4 and 5, and report changes through
        // onGenderChanged.
        if (maleButton == null) {
            maleButton = new JRadioButton("Male");
            genderGroup.add(maleButton);
            maleButton.setToolTipText("Set character as male");
            maleButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    onGenderChanged();
                }
            });
            GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
            gridBagConstraints8.gridx = 4;
            gridBagConstraints8.gridy = 5;
            gridBagConstraints8.anchor = GridBagConstraints.EAST;
            getHeaderPanel().add(maleButton, gridBagConstraints8);
        }
        if (femaleButton == null) {
            femaleButton = new JRadioButton("Female");
            genderGroup.add(femaleButton);
            femaleButton.setToolTipText("Set character as female");
            GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
            gridBagConstraints9.gridx = 5;
            gridBagConstraints9.gridy = 5;
            gridBagConstraints9.anchor = GridBagConstraints.WEST;
            getHeaderPanel().add(femaleButton, gridBagConstraints9);
            femaleButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    onGenderChanged();
                }
            });
        }
    }

    /**
     * Updates gender variable following user selection
     */
    private void onGenderChanged() {
        // Switching from one gender to the other clears everything except the last name, because
        // first names and personality text depend on gender. Going from 0 to a gender, or choosing
        // the current gender again, resets nothing.
        if (maleButton.isSelected()) {
            if (gender == 2) {
                resetCharacterKeepName();
            }
            this.gender = 1;
        }
        if (femaleButton.isSelected()) {
            if (gender == 1) {
                resetCharacterKeepName();
            }
            this.gender = 2;
        }
    }

    /**
     * Update gender button selection according to gender
     */
    private void selectGenderButton() {
        // Gender 0 leaves the radio buttons as they are.
        if (gender == 1) {
            maleButton.setSelected(true);
        } else if (gender == 2) {
            femaleButton.setSelected(true);
        }
    }

    /**
     * Adds to headerPanel directly, in row 5, column 2, before the year field.
     */
    private void createYearLabel() {
        if (yearLabel == null) {
            yearLabel = new JLabel();
            yearLabel.setHorizontalAlignment(SwingConstants.TRAILING);
            yearLabel.setText("Year");
            GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
            gridBagConstraints7.anchor = GridBagConstraints.EAST;
            gridBagConstraints7.gridx = 2;
            gridBagConstraints7.gridy = 5;
            gridBagConstraints7.insets = new Insets(0, 5, 0, 5);
            headerPanel.add(yearLabel, gridBagConstraints7);
        }
    }

    /**
     * Label at column 0, row 0 of the center panel, left of the details.
     */
    private void createPersonalityDetailsLabel() {
        if (personalityDetailsLabel == null) {
            personalityDetailsLabel = new JLabel();
            personalityDetailsLabel.setText(
                    "Personality Details");
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.anchor = GridBagConstraints.EAST;
            gridBagConstraints11.insets = new Insets(0, 10, 0, 5);
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.gridy = 0;
            gridBagConstraints11.fill = GridBagConstraints.NONE;
            centerPanel.add(personalityDetailsLabel, gridBagConstraints11);
        }
    }

    /**
     * Label at column 0, row 0 of the button panel; the leading spaces are part of the shown text.
     */
    private void createTimeLineDetailsLabel() {
        if (timeLineDetailsLabel == null) {
            timeLineDetailsLabel = new JLabel();
            timeLineDetailsLabel.setText(
                    "  Time Line Details");
            GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
            gridBagConstraints11.anchor = GridBagConstraints.EAST;
            gridBagConstraints11.insets = new Insets(0, 10, 0, 5);
            gridBagConstraints11.gridy = 0;
            gridBagConstraints11.gridx = 0;
            gridBagConstraints11.fill = GridBagConstraints.NONE;
            buttonPanel.add(timeLineDetailsLabel, gridBagConstraints11);
        }
    }

    /**
     * Added to the center of the content pane as soon as it is created, before anything is placed
     * in it.
     */
    private void createCenterPanel() {
        if (centerPanel == null) {
            centerPanel = new JPanel(true);
            centerPanel.setLayout(new GridBagLayout());
            getContentPane().add(centerPanel, BorderLayout.CENTER);
        }
    }
}

/*
 * Shows a modal dialog that draws random first and last names from name data, narrowed by gender,
 * by case-insensitive prefixes the user types, and by one nationality or by all of them. The
 * constructor stores the caller's names, gender, nationality index and data mode, then builds the
 * widgets and fills them from that state. Each generate button first checks the nationality's name
 * format and then pulls candidate lists from either the shared data file or a per-nationality file
 * in the working directory. The gender radio buttons are re-read on every lookup, and the typed
 * prefixes are kept in static fields so later dialogs start with them. Callers read the results
 * through the getters after the modal dialog closes.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * A dialog that generates a first and last name based on various
 * parameters such as gender, first letters, and nationality
 */
public final class GenerateNameDialog extends JDialog
{
    // ~ Instance fields ----------------------------------------------------------------------------------------------

    private ButtonGroup genderGroup = new ButtonGroup();

    /**
     * Icon buttons and labels are placed by absolute bounds in initComponents, because mainPanel
     * has a null layout.
     */
    private JButton     exitButton = new JButton();
    private JButton     generateBothButton = new JButton();
    private JButton     firstNameButton = new JButton();
    private JButton     lastNameButton = new JButton();
    private JLabel      firstNameLabel = new JLabel();
    private JLabel      firstStartLabel = new JLabel();
    private JLabel      lastNameLabel = new JLabel();
    private JLabel      lastStartLabel = new JLabel();
    private JLabel      sourceValueLabel = new JLabel();
    private JLabel      sourceLabel = new JLabel();
    /**
     * The true argument makes the panel double-buffered.
     */
    private JPanel      mainPanel = new JPanel(true);

    /**
     * Latest first name, given by the caller or generated; it is written into firstNameField by
     * refreshFields, generateFirstName and generateNames, and clearFields resets it.
     */
    private String          firstName = "";
    /**
     * Latest last name; pickLastName assigns it directly as well as returning it.
     */
    private String          lastName = "";
    /**
     * Only generateNames sets this and no field displays it, so callers can reach it only through
     * getSecondFirstName.
     */
    private String          secondFirstName = "";

    /** Text the first name must start with */
    private WordTextField   firstStartField = new WordTextField();

    /** Field showing the first name */
    private WordTextField   firstNameField = new WordTextField();

    /** Text the last name must start with */
    private WordTextField   lastStartField = new WordTextField();

    /** Field showing the last name */
    private WordTextField   lastNameField = new WordTextField();

    /** Use the name data files in the working directory instead of the standard data file */
    private boolean         useFileData = false;

    /** Gender of the first name(s) to generate: 0 unknown, 1 male, 2 female */
    private int gender = 0;

    /** Index of the specific nationality of name to generate */
    private int  nationalityIndex = -1;

    /** Gender used for the latest first name lookup */
    private int   currentGender = 0;

    /** Radio button indicating the first generated name is male */
    private JRadioButton maleButton = new JRadioButton();

    /** Radio button indicating the first generated name is female */
    private JRadioButton femaleButton = new JRadioButton();

    /** Start of the first name, saved across instances of this class */
    private static String savedFirstStart = "";

    /** Start of the last name, saved across instances of this class */
    private static String savedLastStart = "";

    // ~ Constructors --------------------------------------------------------------------------------------------------

    /**
     * GenerateNameDialog constructor
     *
     * @param story a parameter of type Story.
     * @param setFirstName a parameter of type String.
     * @param setLastName a parameter of type String.
     * @param nameGender a parameter of type int.
     * @param setNationalityIndex a parameter of type int.
     * @param setUseFileData a parameter of type boolean.
     */
    public GenerateNameDialog(
        Story   story,
        String  setFirstName,
        String  setLastName,
        int     nameGender,
        int     setNationalityIndex,
        boolean setUseFileData)
    {
        // The story window becomes the owner, so the modal dialog blocks that window while it is
        // open.
        super(StoryWindow.getInstance());

        // Any exception during setup is only printed, so the caller still gets a dialog object
        // that may be only partly built.
        try
        {
            firstName = setFirstName;
            lastName = setLastName;
            useFileData = setUseFileData;
            gender = nameGender;
            // currentGender starts equal to the requested gender and changes only when a pick
            // chooses a random gender.
            currentGender = gender;
            nationalityIndex = setNationalityIndex;

            WriteItUtils.setDialogIcon(this);
            initComponents();
            // refreshFields must come after initComponents, because it selects radio buttons and
            // sets text on fields that initComponents configures.
            refreshFields();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Picks one first name, choosing a gender at random when no radio button is selected, and
     * shows a warning when the candidate list gives an empty result.
     */
    private String pickFirstName()
    {
        // Generate first names
        StringList possibleFirstNames;
        // getGender reads the radio buttons, so a gender the user just changed is used even though
        // the constructor set a different one.
        gender = getGender();
        possibleFirstNames = null;
        currentGender = gender;

        // If need to generate a gender try male or female
        if(currentGender != 2 && currentGender != 1)
        {
            // Try random gender
            currentGender = Math.random() > .5 ? 1
                                               : 2;
            // For example, when 1 is drawn and the data has no male names (after prefix
            // filtering), the next step swaps to 2 and looks up female names instead.
            possibleFirstNames = findFirstNames(currentGender);

            // If not alternate
            if(possibleFirstNames.size() == 0)
            {
                currentGender = currentGender == 1
                                ? 2 : 1;
                possibleFirstNames = findFirstNames(currentGender);
            }
        }
        else
        {
            possibleFirstNames = findFirstNames(currentGender);
        }

        // The code expects an empty string back when there are no candidates; that empty result is
        // what triggers the warning below.
        String firstNameGenerated = possibleFirstNames.randomString();

        // If not generated show warning
        if(firstNameGenerated.length() <= 0)
        {
            // The warning repeats the typed prefix, so the user can see that their prefix, rather
            // than the data, ruled out every name.
            String firstStart = firstStartField.getText().trim();
            String possiblePhrase = "Cannot generate a "
                                    + CharacterProfile.genderName(gender).toLowerCase();

            if(!WriteItUtils.isNotBlank(firstStart))
            {
                possiblePhrase += " first name using \r\n'";
            }
            else
            {
                possiblePhrase += " first name starting with '"
                                  + firstStart
                                  + "'\r\nusing '";
            }

            // With no specific nationality getNationalityName returns an empty string, so the
            // message then names empty data.
            possiblePhrase += getNationalityName(nationalityIndex) + "' data";

            new MessageDialog(possiblePhrase);
        }

        return firstNameGenerated;
    }

    /**
     * Works like pickFirstName with its own gender draw, so the second first name can have a
     * different gender from the first when no radio button is selected; it shows no warning when
     * nothing is found.
     */
    private String pickSecondFirstName()
    {
        // Generate first names
        StringList possibleFirstNames;
        gender = getGender();
        possibleFirstNames = null;
        currentGender = gender;

        // If need to generate a gender try male or female
        if(currentGender != 2 && currentGender != 1)
        {
            // Try random gender
            currentGender = Math.random() > .5 ? 1
                                               : 2;
            possibleFirstNames = findFirstNames(currentGender);

            // If not alternate
            if(possibleFirstNames.size() == 0)
            {
                currentGender = currentGender == 1
                                ? 2 : 1;
                possibleFirstNames = findFirstNames(currentGender);
            }
        }
        else
        {
            possibleFirstNames = findFirstNames(currentGender);
        }

        return possibleFirstNames.randomString();
    }

    /**
     * Draws from the prefix-filtered last names and stores the result in lastName before returning
     * it, so the field changes even if the caller ignores the return value.
     */
    private String pickLastName()
    {
        // Generate last names
        StringList possibleLastNames = findLastNames();
        lastName = possibleLastNames.randomString();

        // If not generated show warning
        if(lastName.length() <= 0)
        {
            // The trimmed prefix is only used for the message; findLastNames has already done the
            // filtering.
            String lastStart = null;
            lastStart = lastStartField.getText().trim();

            String possiblePhrase = "Cannot generate a last name ";

            if(!WriteItUtils.isNotBlank(lastStart))
            {
                possiblePhrase += "using \r\n'";
            }
            else
            {
                possiblePhrase += "starting with '"
                                  + lastStart
                                  + "'\r\n using '";
            }

            possiblePhrase += getNationalityName(nationalityIndex) + "' data";

            new MessageDialog(possiblePhrase);
        }

        return lastName;
    }

    /**
     * Returns the first name shown in the dialog.
     *
     * @return a {@link java.lang.String} object.
     */
    public final String getFirstName()
    {
        // Reads the text field rather than the lastName-style field, so a name typed by hand is
        // returned as well as a generated one.
        return firstNameField.getText().trim();
    }

    /**
     * Returns the additional first name generated with the name.
     *
     * @return a {@link java.lang.String} object.
     */
    public final String getSecondFirstName()
    {
        // Comes from the secondFirstName field, not from any visible text field.
        return secondFirstName.trim();
    }

    /**
     * Returns the selected gender: 2 female, 1 male, 0 none selected.
     *
     * @return a int.
     */
    public final int getGender()
    {
        // Besides returning the value, this writes it into gender, so any call syncs that field
        // with the buttons.
        if(femaleButton.isSelected())
        {
            gender = 2;
            return 2;
        }
        else if(maleButton.isSelected())
        {
            gender = 1;
            return 1;
        }
        else
        {
            gender = 0;
            return 0;
        }
    }

    /**
     * Returns the last name shown in the dialog.
     *
     * @return a {@link java.lang.String} object.
     */
    public final String getLastName()
    {
        // Like getFirstName, this returns whatever text the field holds, including manual edits.
        return lastNameField.getText().trim();
    }

    /**
     * Hiding first ends the modal wait in the caller's setVisible call; dispose then releases the
     * window resources.
     */
    final void close()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Generates only when the nationality's name format mentions FIRST; otherwise the user is told
     * and the field stays unchanged.
     */
    final void generateFirstName()
    {
        if(usesFirstNameFormat())
        {
            firstName = pickFirstName();
            firstNameField.setText(firstName);
        }
        else
        {
            new MessageDialog("Cannot generate first names using \r\n'"
                              + getNationalityName(nationalityIndex)
                              + "' data");
        }
    }

    /**
     * Mirrors generateFirstName, gated by the LAST check in usesLastNameFormat.
     */
    final void generateLastName()
    {
        if(usesLastNameFormat())
        {
            lastName = pickLastName();
            lastNameField.setText(lastName);
        }
        else
        {
            new MessageDialog("Cannot generate last names using \r\n'"
                              + getNationalityName(nationalityIndex)
                              + "' data");
        }
    }

    /**
     * Each half is checked separately, so a format with only last names still gets a new last name
     * after the first-name warning.
     */
    final void generateNames()
    {
        if(usesFirstNameFormat())
        {
            firstName = pickFirstName();
            // The second first name is drawn right after the first, from a fresh candidate list,
            // and the same name can come up twice.
            secondFirstName = pickSecondFirstName();
        }
        else
        {
            new MessageDialog("Cannot generate first names using \r\n'"
                              + getNationalityName(nationalityIndex)
                              + "' data");
        }

        if(usesLastNameFormat())
        {
            lastName = pickLastName();
        }
        else
        {
            new MessageDialog("Cannot generate last names using \r\n'"
                              + getNationalityName(nationalityIndex)
                              + "' data");
        }

        // Update fields
        firstNameField.setText(firstName);
        // Both fields are written even when a format check failed, so that field shows the
        // previous or cleared value.
        lastNameField.setText(lastName);
    }

    /**
     * Clears the names when female is selected.
     */
    final void onFemaleSelected()
    {
        // Changing gender blanks both names so that a name of the old gender is not left showing.
        clearFields();
    }

    /**
     * Clears the names when male is selected.
     */
    final void onMaleSelected()
    {
        // Same as onFemaleSelected; the gender change takes effect at the next lookup because
        // getGender reads the buttons.
        clearFields();
    }

    /**
     * Find all the first names in the file that are of the
     * specified gender.
     *
     * @param nameGender a int.
     * @return a {@link miralio.StringList} object.
     */
    private StringList findFirstNames(int nameGender)
    {
        // Only 1 or 2 are accepted; the pick methods resolve gender 0 to one of these before
        // calling.
        if(nameGender != 1
           && nameGender != 2)
        {
            throw new IllegalArgumentException("Cannot generate first name with gender "
                                               + nameGender);
        }

        List result = new ArrayList();
        String nationality = getNationalityName(nationalityIndex);
        // This refreshes the gender field from the buttons, but the search below uses only the
        // nameGender argument.
        gender = getGender();

        // If using the nationality's own data file
        if(useFileData)
        {
            if(nameGender == 1)
            {
                result.addAll(WriteItUtils.readSectionLines(getDataFilePath(), "MALE_FIRST_NAME"));
            }

            if(nameGender == 2)
            {
                result.addAll(WriteItUtils.readSectionLines(getDataFilePath(), "FEMALE_FIRST_NAME"));
            }
        }
        else
        {
            List nationalities = new ArrayList();

            // If not a specific nationality
            if(nationality.equals(""))
            {
                // An empty nationality means no specific one was chosen, so names from every
                // nationality listed in the NATIONALITY section are pooled.
                nationalities = WriteItUtils.readSectionLines(WriteItUtils.getDataFileName(),
                                                              "NATIONALITY");
            }
            else
            {
                nationalities.add(nationality);
            }

            for(int i = 0; i < nationalities.size(); i++)
            {
                String currentName = (String)nationalities.get(i);
                // Section names are built from the upper-cased nationality; for example a
                // nationality of "French" reads the FRENCH_MALE_FIRST_NAME or
                // FRENCH_FEMALE_FIRST_NAME section.
                String uprCase = currentName.trim().toUpperCase();

                if(nameGender == 1)
                {
                    result.addAll(WriteItUtils.readSectionLines(WriteItUtils.getDataFileName(),
                                                                uprCase + "_MALE_FIRST_NAME"));
                }

                if(nameGender == 2)
                {
                    result.addAll(WriteItUtils.readSectionLines(WriteItUtils.getDataFileName(),
                                                                uprCase
                                                                + "_FEMALE_FIRST_NAME"));
                }
            }
        }

        // Get only names starting with certain letters
        String requiredLetters = firstStartField.getText().trim().toUpperCase();

        // The prefix test ignores case on both sides; for example, typing "jo" keeps "John" and
        // "JOANNA" but drops "Bjorn".
        if(requiredLetters.length() > 0)
        {
            StringList filteredNames = new StringList();

            for(int i = 0; i < result.size(); i++)
            {
                String currentName = (String)result.get(i);

                if(currentName.toUpperCase().startsWith(requiredLetters))
                {
                    filteredNames.add(currentName);
                }
            }

            return filteredNames;
        }
        else
        {
            // With no prefix every name found is returned, which can be an empty list when the
            // section is missing or blank.
            return new StringList(result);
        }
    }

    /**
     * Find all the last names in the file.
     *
     * @return a {@link miralio.StringList} object.
     */
    private StringList findLastNames()
    {
        // Same search as findFirstNames without a gender split; sections are LAST_NAME in file
        // mode and NATIONALITY_LAST_NAME in the shared data file.
        List result = new ArrayList();
        String nationality = getNationalityName(nationalityIndex);

        // If using the nationality's own data file
        if(useFileData)
        {
            result.addAll(WriteItUtils.readSectionLines(getDataFilePath(), "LAST_NAME"));
        }
        else
        {
            List nationalities = new ArrayList();

            // If not a specific nationality
            if(nationality.equals(""))
            {
                // As with first names, an empty nationality pools every nationality listed in the
                // NATIONALITY section.
                nationalities = WriteItUtils.readSectionLines(WriteItUtils.getDataFileName(),
                                                              "NATIONALITY");
            }
            else
            {
                nationalities.add(nationality);
            }

            for(int i = 0; i < nationalities.size(); i++)
            {
                String currentName = (String)nationalities.get(i);
                String uprCase = currentName.trim().toUpperCase();
                String nationalSection = uprCase + "_LAST_NAME";
                result.addAll(WriteItUtils.readSectionLines(WriteItUtils.getDataFileName(),
                                                            nationalSection));
            }
        }

        // Get only names starting with certain letters
        String requiredLetters = lastStartField.getText().trim().toUpperCase();

        // Filtering uses the last-name prefix field, independent of the first-name prefix.
        if(requiredLetters.length() > 0)
        {
            StringList filteredNames = new StringList();

            for(int i = 0; i < result.size(); i++)
            {
                String currentName = (String)result.get(i);

                if(currentName.toUpperCase().startsWith(requiredLetters))
                {
                    filteredNames.add(currentName);
                }
            }

            return filteredNames;
        }
        else
        {
            return new StringList(result);
        }
    }

    /**
     * Turns an index into a nationality name: in file mode it is the position among matching files
     * in the working directory, otherwise the position in the Nationality data section.
     */
    private String getNationalityName(int index)
    {
        String result = "";
        String filePath = System.getProperty("user.dir");

        // If use file method
        if(useFileData)
        {
            // Get the filenames
            File directory = new File(filePath);

            // Only files whose names end with the data extension, ignoring case, count as
            // nationalities.
            SuffixFilter filter = new SuffixFilter(WriteItUtils.getPeriodExtension());
            String[] fileNames = directory.list(filter);

            // Get the name based on its index
            for(int i = 0; i < fileNames.length; i++)
            {
                String currentName = fileNames[i];
                // Only the text after the last period is removed, so "New.Zealand" plus the
                // extension gives "New.Zealand".
                int cutAt = currentName.lastIndexOf(".");

                if(cutAt > 0)
                {
                    currentName = currentName.substring(0, cutAt);
                }

                // The loop runs through every file, and an index outside the list leaves the
                // result empty; the order is whatever File.list returns.
                if(i == index)
                {
                    result = currentName;
                }
            }
        }
        else
        {
            List allNationalities = WriteItUtils.readDataSection("Nationality");

            // A negative index means no specific nationality and yields the empty string; a
            // non-negative index must be below the section size.
            if(index >= 0)
            {
                result = (String)allNationalities.get(index);
            }
        }

        return result;
    }

    /**
     * Builds the path of the per-nationality data file in the working directory; for example,
     * nationality "Italian" gives the working directory, the platform separator, then "Italian", a
     * period and the data extension.
     */
    private String getDataFilePath()
    {
        String nationality = getNationalityName(nationalityIndex);

        // When no nationality resolves, the first matching file in the directory listing is used
        // instead.
        if(nationality == null || nationality.length() == 0)
        {
            nationality = getNationalityName(0);
        }

        return System.getProperty("user.dir")
               + System.getProperty("file.separator")
               + nationality
               + "."
               + WriteItUtils.getPeriodExtension();
    }

    /**
     * Decides whether the selected name data supports first names by looking for FIRST, in any
     * case, in its name format text.
     */
    private boolean usesFirstNameFormat()
    {
        if(useFileData)
        {
            // In file mode the format comes from the NAME_FORMAT section of the nationality's own
            // file.
            String format = WriteItUtils.readSectionText(getDataFilePath(), "NAME_FORMAT");

            // A substring test, so a format such as "First Last" passes both this check and the
            // LAST check in usesLastNameFormat.
            if(format.toUpperCase().indexOf("FIRST") >= 0)
            {
                return true;
            }
        }
        else
        {
            String nationality = getNationalityName(nationalityIndex).toUpperCase().trim();
            // For example, "French" becomes "FRENCH_NAME_FORMAT"; with no specific nationality the
            // section looked up is "_NAME_FORMAT".
            nationality += "_NAME_FORMAT";

            String format = WriteItUtils.readSectionText(WriteItUtils.getDataFileName(),
                                                         nationality);

            if(format.toUpperCase().indexOf("FIRST") >= 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Pushes the constructor state into the widgets: source label, names, a radio button for the
     * gender, and the saved prefixes.
     */
    private void refreshFields()
    {
        sourceValueLabel.setText(getNationalityName(nationalityIndex));

        // Set names
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);

        // If need to generate a gender
        if(gender == 0)
        {
            // A gender of 0 from the caller is turned into a random 1 or 2, so one radio button
            // starts selected.
            gender = Math.random() > .5 ? 1
                                         : 2;
        }

        if(gender == 1)
        {
            maleButton.setSelected(true);
            femaleButton.setSelected(false);
        }
        else if(gender == 2)
        {
            femaleButton.setSelected(true);
            maleButton.setSelected(false);
        }
        else
        {
            // Any value other than 0, 1 or 2 leaves both buttons clear; getGender then returns 0
            // and each pick chooses a random gender.
            gender = 0;
            femaleButton.setSelected(false);
            maleButton.setSelected(false);
        }

        // Restore the saved start text
        firstStartField.setText(savedFirstStart);
        lastStartField.setText(savedLastStart);
    }

    /**
     * Component initialization.
     *
     * @throws java.lang.Exception if any.
     */
    private void initComponents() throws Exception
    {
        // Each button is given a fixed 35 by 29 size; with the null layout only the bounds decide
        // placement.
        exitButton.setBounds(new Rectangle(389, 115, 35, 29));
        exitButton.setMaximumSize(new Dimension(35, 29));
        exitButton.setMinimumSize(new Dimension(35, 29));
        exitButton.setPreferredSize(new Dimension(35, 29));
        exitButton.setToolTipText("Click to exit");
        exitButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
        // Closing through this button returns control to the code that showed the modal dialog.
        exitButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                GenerateNameDialog.this.close();
            }
        });

        maleButton.setToolTipText("Select for a male character");
        maleButton.setActionCommand("gender");
        maleButton.setText("Male");
        maleButton.setBounds(new Rectangle(372, 43, 65, 25));
        // A click on either gender button clears both names through onMaleSelected or
        // onFemaleSelected.
        maleButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                GenerateNameDialog.this.onMaleSelected();
            }
        });

        femaleButton.setToolTipText("Select for a female character");
        femaleButton.setActionCommand("gender");
        femaleButton.setText("Female");
        femaleButton.setBounds(new Rectangle(372, 66, 71, 25));
        femaleButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                GenerateNameDialog.this.onFemaleSelected();
            }
        });

        // A null layout means every child needs setBounds, or it will not be visible.
        mainPanel.setLayout(null);
        setResizable(false);
        setTitle("Generate Name");
        // This listener overrides keyPressed with an empty body, so key presses on the dialog
        // itself trigger nothing.
        addKeyListener(new KeyAdapter()
        {
            public final void keyPressed(KeyEvent event)
            {
            }
        });

        generateBothButton.setBounds(new Rectangle(324, 50, 35, 29));
        generateBothButton.setMaximumSize(new Dimension(35, 29));
        generateBothButton.setMinimumSize(new Dimension(35, 29));
        generateBothButton.setPreferredSize(new Dimension(35, 29));
        generateBothButton.setToolTipText("Generate new name");
        generateBothButton.setIcon(IconLoader.loadIcon("Name24.gif"));
        generateBothButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                GenerateNameDialog.this.generateNames();
            }
        });

        mainPanel.setMinimumSize(new Dimension(208, 40));
        mainPanel.setPreferredSize(new Dimension(382, 40));
        firstNameLabel.setText("First Name");
        firstNameLabel.setBounds(new Rectangle(174, 7, 76, 17));
        firstNameField.setToolTipText("Type first name " + "here or click the button to generate it");
        firstNameField.setBounds(new Rectangle(172, 27, 150, 25));
        firstStartLabel.setHorizontalAlignment(SwingConstants.CENTER);
        firstStartLabel.setText("Start of first name");
        firstStartLabel.setBounds(new Rectangle(11, 8, 128, 17));
        lastStartLabel.setBounds(new Rectangle(16, 59, 127, 17));
        lastStartLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lastStartLabel.setText("Start of last name");
        firstStartField.setMinimumSize(new Dimension(4, 27));
        firstStartField.setPreferredSize(new Dimension(96, 27));
        firstStartField.setToolTipText("Text first name must start with");
        firstStartField.setBounds(new Rectangle(29, 27, 96, 25));
        // Saving on every key release keeps the static prefix current even if the dialog is closed
        // without generating.
        firstStartField.addKeyListener(new KeyAdapter()
        {
            public final void keyReleased(KeyEvent event)
            {
                GenerateNameDialog.this.saveFirstStart();
            }
        });

        lastStartField.setToolTipText("Text last name must start with");
        lastStartField.setBounds(new Rectangle(29, 79, 96, 25));
        lastStartField.addKeyListener(new KeyAdapter()
        {
            public final void keyReleased(KeyEvent event)
            {
                GenerateNameDialog.this.saveLastStart();
            }
        });

        firstNameButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                GenerateNameDialog.this.generateFirstName();
            }
        });

        firstNameButton.setIcon(IconLoader.loadIcon("Name24.gif"));
        firstNameButton.setToolTipText("Generate new first name");
        firstNameButton.setPreferredSize(new Dimension(35, 29));
        firstNameButton.setMinimumSize(new Dimension(35, 29));
        firstNameButton.setMaximumSize(new Dimension(35, 29));
        firstNameButton.setBounds(new Rectangle(131, 26, 35, 29));
        lastNameButton.addActionListener(new ActionListener()
        {
            public final void actionPerformed(ActionEvent event)
            {
                GenerateNameDialog.this.generateLastName();
            }
        });

        lastNameButton.setIcon(IconLoader.loadIcon("Name24.gif"));
        lastNameButton.setToolTipText("Generate new last name");
        lastNameButton.setPreferredSize(new Dimension(35, 29));
        lastNameButton.setMinimumSize(new Dimension(35, 29));
        lastNameButton.setMaximumSize(new Dimension(35, 29));
        lastNameButton.setBounds(new Rectangle(131, 77, 35, 29));
        lastNameLabel.setBounds(new Rectangle(173, 57, 69, 17));
        lastNameLabel.setText("Last Name");
        lastNameField.setBounds(new Rectangle(171, 79, 151, 25));
        lastNameField.setToolTipText("Type last name " + "here or click the button to generate it");
        sourceLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        sourceLabel.setText("Source of  name data:");
        sourceLabel.setBounds(new Rectangle(5, 117, 148, 21));
        sourceValueLabel.setBounds(new Rectangle(157, 117, 168, 21));
        sourceValueLabel.setForeground(Color.darkGray);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // The fixed size, together with setResizable(false), keeps the absolute layout from being
        // stretched.
        setSize(new Dimension(471, 180));

        // Modal is set before the dialog is shown, so the caller's setVisible call blocks until
        // close runs.
        setModal(true);
        // CenterHelper is constructed only for its effect on this dialog.
        new CenterHelper(this);

        // Make radio buttons behave nicely
        genderGroup.add(femaleButton);
        genderGroup.add(maleButton);

        mainPanel.add(firstNameField, null);
        mainPanel.add(firstStartField, null);
        mainPanel.add(lastStartField, null);
        mainPanel.add(lastNameButton, null);
        mainPanel.add(firstNameButton, null);
        mainPanel.add(lastStartLabel, null);
        mainPanel.add(firstStartLabel, null);
        mainPanel.add(firstNameLabel, null);
        mainPanel.add(lastNameLabel, null);
        mainPanel.add(sourceLabel, null);
        mainPanel.add(lastNameField, null);
        mainPanel.add(generateBothButton, null);
        mainPanel.add(femaleButton, null);
        mainPanel.add(maleButton, null);
        mainPanel.add(exitButton, null);
        mainPanel.add(sourceValueLabel, null);

        // Apply default colors
        WriteItUtils.applyDefaultColors(firstNameField);
        WriteItUtils.applyDefaultColors(lastNameField);
        WriteItUtils.applyDefaultColors(firstStartField);
        WriteItUtils.applyDefaultColors(lastStartField);
    }

    /**
     * Same check as usesFirstNameFormat, looking for LAST instead of FIRST.
     */
    private boolean usesLastNameFormat()
    {
        if(useFileData)
        {
            String format = WriteItUtils.readSectionText(getDataFilePath(), "NAME_FORMAT");

            if(format.toUpperCase().indexOf("LAST") >= 0)
            {
                return true;
            }
        }
        else
        {
            String nationality = getNationalityName(nationalityIndex).toUpperCase().trim();
            nationality += "_NAME_FORMAT";

            String format = WriteItUtils.readSectionText(WriteItUtils.getDataFileName(),
                                                         nationality);

            if(format.toUpperCase().indexOf("LAST") >= 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears both the stored names and the visible fields, so a later generateNames whose format
     * check fails writes empty text.
     */
    private void clearFields()
    {
        firstName = "";
        lastName = "";
        firstNameField.setText("");
        lastNameField.setText("");
    }

    /**
     * Stores the raw, untrimmed text; trimming and upper-casing happen only when names are
     * filtered.
     */
    private void saveFirstStart()
    {
        savedFirstStart = firstStartField.getText();
    }

    /**
     * Shared by all instances through the static field, like savedFirstStart.
     */
    private void saveLastStart()
    {
        savedLastStart = lastStartField.getText();
    }
}

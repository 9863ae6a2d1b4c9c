/*
 * Builds a dialog that makes random characters for a Story, lets the user fix the name, gender,
 * age and nationality, and adds the result to the story. Leaving the age field, changing gender or
 * clearing the form rebuilds currentCharacter from the fields through updateCharacterFromFields.
 * The generate button runs onGenerate, which passes the nationality, age and gender to
 * generateCharacter, and the add button hands the result to the story and its panels.
 * generateCharacter joins text from many describe helpers, each drawing entries from named data
 * sections through WriteItUtils and expanding gender tags in them. The nationality box, the gender
 * radio buttons, the selected nationality and its listener are static, so every dialog instance
 * shares them.
 */
package miralio;

import icons.IconLoader;
import visual.IconPicker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class CharacterCreationDialog extends PersistentDialog {

	private WordTextField firstNameField = new WordTextField();

	/**
	 * Created lazily by getMiddleNameField during jbInit. It stays null in a dialog built without
	 * jbInit, which is why the name lookups check for null.
	 */
	private WordTextField middleNameField;

	private WordTextField lastNameField;

	private WordTextField ageField = new WordTextField();

	private JLabel lastNameLabel;

	private JLabel middleNameLabel;

	/**
	 * Indexed by Calendar.MONTH, with 0 for January, and read only by assignBirthDate to draw a
	 * day of the month.
	 */
	private static final int[] daysInMonth =
    {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30,
     31};

	private Story story;

	/**
	 * 0 when no gender has been chosen, 1 for male and 2 for female. The same codes go to
	 * Character.setGender, the name lookups and selectGender.
	 */
	private int genderChoice;

	private JButton finishButton = new JButton();

	private JButton addToStoryButton = new JButton();

	private JButton generateButton = new JButton();

	private JButton generateNameButton = new JButton();

	/**
	 * Static, like the radio buttons below: a new dialog reuses these components and refills or
	 * rewires them in jbInit.
	 */
	private static JComboBox nationalityBox = new JComboBox();

	private JLabel nationalityLabel = new JLabel();

	private JPanel mainPanel = new JPanel(true);

	/**
	 * onGenerate upper-cases this and uses it as the prefix of the name sections. An empty value
	 * selects the lists without a prefix.
	 */
	private static String selectedNationality = "";

	/**
	 * Kept so that the next dialog's jbInit can detach the previous dialog's listener from the
	 * shared box before adding its own.
	 */
	private static java.awt.event.ActionListener nationalityListener;

	private JScrollPane storyScrollPane = new JScrollPane();

	private CharInsertTextArea storyArea = new CharInsertTextArea();

	/**
	 * The working character. updateCharacterFromFields rebuilds it from the fields, and each
	 * generation replaces it. It is null until one of these runs.
	 */
	private Character currentCharacter = null;

	private static JRadioButton maleButton = new JRadioButton("Male");

	private static JRadioButton femaleButton = new JRadioButton("Female");

	private ButtonGroup genderGroup = new ButtonGroup ();

	private JLabel firstNameLabel = new JLabel();

	private JLabel ageLabel = new JLabel();

	public CharacterCreationDialog()
	{
		// Skips jbInit, so no layout is built and the middle and last name fields stay null. A
		// story must be supplied with setStory before createRandomCharacter is called.
		super("CREATE_CHARACTER_DIALOG", 600, 400);
		// Accepts only digits after trimming, and a rejected value keeps the focus in the age
		// field. Each digit re-enables the generate button and a non-digit disables it, while an
		// empty field passes the loop and leaves the button as it is. Acceptance rebuilds
		// currentCharacter, so leaving the field discards the last generated character and
		// disables the add button.
		ageField.setInputVerifier(new InputVerifier()
			{
				private CharacterCreationDialog dialog = CharacterCreationDialog.this;

				public final boolean verify(JComponent c)
				{
					WordTextField tf = (WordTextField) c;
					String tfContent = tf.getText();
					String text = tfContent.trim();
					for (int i = 0; i < text.length(); i++)
					{
						if (!java.lang.Character.isDigit(text.charAt(i)))
						{
							generateButton.setEnabled(false);
							return false;
						}
						else
						{
							generateButton.setEnabled(true);
						}
					}
					int age =
						WriteItUtils.parseLeadingInt(text);
					if (age >= 0)
					{
						dialog.updateCharacterFromFields();
						return true;
					}
					else
					{
						new MessageDialog("Age must be at least 0", "Invalid age", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			});

		genderChoice = 0;
	}

	/**
	 * ensureStoryDate runs before the story is stored because assignBirthDate reads getStoryDate()
	 * on it.
	 */
	public final void setStory(Story story) {
      story.ensureStoryDate();
      this.story = story;
    }

	/**
	 * Any exception while building the layout is printed, and the dialog stays as far as
	 * construction got.
	 */
	public CharacterCreationDialog(Story storyWindow)
	{
		super("CREATE_CHARACTER_DIALOG", 600, 400);
		try
		{
			WriteItUtils.setDialogIcon(this);
			story = storyWindow;
			jbInit();
			// This is the same verifier as in the no-argument constructor, attached after jbInit
			// has placed the field.
			ageField.setInputVerifier(new InputVerifier()
				{
					private CharacterCreationDialog dialog = CharacterCreationDialog.this;

					public final boolean verify(JComponent c)
					{
						WordTextField tf = (WordTextField) c;
						String tfContent = tf.getText();
						String text = tfContent.trim();
						for (int i = 0; i < text.length(); i++)
						{
							if (!java.lang.Character.isDigit(text.charAt(i)))
							{
								generateButton.setEnabled(false);
								return false;
							}
							else
							{
								generateButton.setEnabled(true);
							}
						}
						int age =
							WriteItUtils.parseLeadingInt(text);
						if (age >= 0)
						{
							dialog.updateCharacterFromFields();
							return true;
						}
						else
						{
							new MessageDialog("Age must be at least 0", "Invalid age", JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				});

			genderChoice = 0;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Configures the buttons, fills the shared nationality box and lays out a GridBagLayout. Row 0
	 * holds nationality and gender, and row 1 holds the name fields, the name button and the age.
	 * Rows 2 to 5 hold the description area with the generate button beside it, and row 6 holds
	 * the add and finish buttons.
	 */
	private void jbInit() throws Exception
	{
		finishButton.setMaximumSize(new Dimension(35, 35));
		finishButton.setMinimumSize(new Dimension(35, 35));
		finishButton.setPreferredSize(new Dimension(35, 35));
		finishButton.setToolTipText("Finish");
		finishButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
		finishButton.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				onFinish();
			}
		});

		// The buttons are static, so the listeners of earlier dialogs are removed first.
		WriteItUtils.removeAllActionListeners(maleButton);
		WriteItUtils.removeAllActionListeners(femaleButton);
   		maleButton.addActionListener( new java.awt.event.ActionListener()
		{
			public final void actionPerformed (ActionEvent e)
			{
				onGenderSelected();
			}
		});
		femaleButton.addActionListener( new java.awt.event.ActionListener()
		{
			public final void actionPerformed (ActionEvent e)
			{
				onGenderSelected();
			}
		});

		addToStoryButton.setMaximumSize(new Dimension(35, 35));
		addToStoryButton.setMinimumSize(new Dimension(35, 35));
		addToStoryButton.setPreferredSize(new Dimension(35, 35));
		addToStoryButton.setToolTipText("Add character to story");
		addToStoryButton.setIcon(IconLoader.loadIcon("KeepCharacter24.gif"));
		addToStoryButton.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				onAddToStory();
			}
		});

		nationalityBox.setToolTipText("Select nationality");
		nationalityBox.setMaximumRowCount(4);
		List nations = WriteItUtils.readDataSection("Nationality");
		mainPanel.setLayout(new GridBagLayout());

		// The box is shared, so earlier items are removed before the section is loaded again.
		nationalityBox.removeAllItems();
		for (int i = 0; i < nations.size(); i++)
		{
			nationalityBox.addItem(nations.get(i));
		}
		nationalityBox.setSelectedIndex(0);
		// Called directly because this dialog's listener is attached only after the first item is
		// selected.
		updateSelectedNationality();
		if (nationalityListener != null)
			nationalityBox.removeActionListener(nationalityListener);
		nationalityListener = new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				updateSelectedNationality();
			}
		};
		nationalityBox.addActionListener(nationalityListener);

		nationalityLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		nationalityLabel.setText("Nationality");
		setTitle("Generate New Character");
		this.addKeyListener(new KeyAdapter()
		{
			public final void keyPressed(KeyEvent ke)
			{
			}
		});
		// Stays disabled until onGenerate produces a character.
		addToStoryButton.setEnabled(false);
		generateButton.setMaximumSize(new Dimension(35, 35));
		generateButton.setMinimumSize(new Dimension(35, 35));
		generateButton.setPreferredSize(new Dimension(35, 35));
		generateButton.setToolTipText("Generate new character");
		generateButton.setIcon(IconLoader.loadIcon("Character26.gif"));
		generateButton.addActionListener(new java.awt.event.ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				onGenerate();
			}
		});
		storyArea.setFont(DisplayFont.getDisplayFont());
		storyArea.setEditable(false);
		firstNameField.setToolTipText("First name");
		firstNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		firstNameLabel.setText("First");
		ageField.setToolTipText("Age of character");

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		ageLabel.setToolTipText("");
		ageLabel.setText("Age");

		generateNameButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
                	generateName();
				}
			});
		generateNameButton.setIcon(IconLoader.loadIcon("Name24.gif"));
		generateNameButton.setToolTipText("Generate new name");
		generateNameButton.setPreferredSize(new Dimension(35, 35));
		generateNameButton.setMinimumSize(new Dimension(35, 35));
		generateNameButton.setMaximumSize(new Dimension(35, 35));
		// The getters create the middle and last name components here. applyDefaultColors at the
		// end relies on these components being non-null.
		mainPanel.add(getMiddleNameLabel(),
					  new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
											 GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		// A weight of 30 on each name field and 10 on the age field splits spare width among them
		// in those proportions.
		mainPanel.add(getMiddleNameField(),
					  new GridBagConstraints(3, 1, 1, 1, 30, 0.0, GridBagConstraints.CENTER,
											 GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(getLastNameLabel(),
					  new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
											 GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		mainPanel.add(getLastNameField(),
					  new GridBagConstraints(5, 1, 1, 1, 30, 0.0, GridBagConstraints.CENTER,
											 GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(generateNameButton,
					  new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
											 GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		mainPanel.add(ageLabel, new GridBagConstraints(7, 1, 1, 1, 0.0 ,
													   0.0,
													   GridBagConstraints.EAST,
													   GridBagConstraints.NONE,
													   new Insets(0, 15, 0, 0), 0,
													   0));
		mainPanel.add(storyScrollPane,
					  new GridBagConstraints(0, 2, 9, 4, 90.0, 60.0,
											 GridBagConstraints.CENTER,
											 GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0,
											 0));
		storyScrollPane.getViewport().add(storyArea, null);
		storyScrollPane.setVerticalScrollBarPolicy(WriteItUtils.getVerticalScrollBarPolicy());
		mainPanel.add(addToStoryButton,
					  new GridBagConstraints(8, 6, 1, 1, 0.0, 0.0,
											 GridBagConstraints.CENTER, GridBagConstraints.NONE,
											 new Insets(10, 0, 10, 0), 0, 0));
		mainPanel.add(nationalityBox,
					  new GridBagConstraints(1, 0, 6, 1, 0.0, 0.0,
											 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
											 new Insets(10, 0, 5, 0), 0, 0));
		genderGroup.add(maleButton);
		mainPanel.add(maleButton, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
														 GridBagConstraints.CENTER,
														 GridBagConstraints.NONE,
														 new Insets(0, 0, 0, 0), 0, 0));
		genderGroup.add(femaleButton);
		mainPanel.add(femaleButton,
					  new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0,
											 GridBagConstraints.CENTER, GridBagConstraints.NONE,
											 new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(generateButton,
					  new GridBagConstraints(9, 2, 1, 1, 0.0, 0.0,
											 GridBagConstraints.CENTER,
											 GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0,
											 0));
		mainPanel.add(firstNameField,
					  new GridBagConstraints(1, 1, 1, 1, 30, 0.0, GridBagConstraints.CENTER,
											 GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		mainPanel.add(finishButton,
					  new GridBagConstraints(9, 6, 1, 1, 0.0, 0.0,
											 GridBagConstraints.CENTER, GridBagConstraints.NONE,
											 new Insets(10, 0, 10, 10), 0, 0));
		mainPanel.add(firstNameLabel,
					  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
											 GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
		mainPanel.add(ageField,
					  new GridBagConstraints(8, 1, 1, 1, 10.0, 0.0, GridBagConstraints.EAST,
											 GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0,
											 0));
		mainPanel.add(nationalityLabel,
					  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
											 GridBagConstraints.NONE, new Insets(10, 0, 0, 5), 0, 0));
		WriteItUtils.applyDefaultColors(firstNameField);
		WriteItUtils.applyDefaultColors(middleNameField);
		WriteItUtils.applyDefaultColors(lastNameField);
		WriteItUtils.applyDefaultColors(ageField);
	}

	/**
	 * Starts a fresh Character, so any generated description, age or birth date is dropped. Only
	 * non-blank trimmed names are copied, and the nickname follows the first name. The add button
	 * is disabled because the shown text no longer matches this character.
	 */
	private void updateCharacterFromFields()
	{
		currentCharacter = new Character();
		if (firstNameField.getText().trim().length() > 0)
		{
			currentCharacter.setGivenName(firstNameField.getText().trim());
			currentCharacter.setNickname(firstNameField.getText().trim());
		}
		if (middleNameField.getText().trim().length() > 0)
			currentCharacter.setMiddleName(middleNameField.getText().trim());
		if (lastNameField.getText().trim().length() > 0)
			currentCharacter.setFamilyName(lastNameField.getText().trim());

		currentCharacter.setGender(genderChoice);
		addToStoryButton.setEnabled(false);
	}

	/**
	 * Names are cleared only when the gender code changes, because the first-name lists differ by
	 * gender. Switching from 1 to 2 clears them, while clicking the button that is already
	 * selected does not. Any state other than male selected counts as 2.
	 */
	final void onGenderSelected()
	{
		if (maleButton.isSelected())
		{
			if (genderChoice != 1)
				clearNameFields ();
			genderChoice = 1;
		}
		else
		{
			if (genderChoice != 2)
				clearNameFields();
			genderChoice = 2;
		}

	}

	static void updateSelectedNationality()
	{
		selectedNationality = (String) nationalityBox.getSelectedItem();
	}

	/**
	 * Also blanks the description, and through updateCharacterFromFields it replaces
	 * currentCharacter and disables the add button.
	 */
	private void clearNameFields()
	{
		firstNameField.setText("");
		middleNameField.setText("");
		lastNameField.setText("");
		storyArea.setText("");
		updateCharacterFromFields();
	}

	/**
	 * Does nothing while no character exists. The notes panel is refreshed only when a character
	 * editor exists, while the events panel has its own null check. Clearing afterwards replaces
	 * currentCharacter and disables the button, so another click cannot add the same object again.
	 */
	final void onAddToStory()
	{
		if (currentCharacter != null)
		{
			story.insertAfterSelectedCharacter(currentCharacter);
			story.setSelectedCharacter (currentCharacter);
			CharacterEditor pageSetup =
				story.getCharacterEditor();
			if (pageSetup != null)
			{
				currentCharacter.selectProfile(0);
				pageSetup.setStory(story);
				NotePanel bookmarks = story.getNotePanel();
				if (bookmarks != null)
				{
					bookmarks.setStory(story);
				}
			}
			EventsPanel printOptions =
				story.getEventsPanel();
			if (printOptions != null)
			{
				printOptions.setStory(story);
			}
			clearNameFields();
		}
	}

	final void onFinish()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Returns an empty string when the selection is blank, which makes the name lookups use
	 * sections without a nationality prefix.
	 */
	private static String selectedNationalityName()
	{
		if (WriteItUtils.isNotBlank(selectedNationality))
		{
			return selectedNationality;
		}
		return "";
	}

	/**
	 * Returns 0 for a blank field. Non-blank text goes through parseLeadingInt.
	 */
	private int parseAgeField()
	{
		int retval = 0;
		if (WriteItUtils.isNotBlank(ageField.getText()))
		{
			retval = WriteItUtils.parseLeadingInt(ageField.getText());
		}
		return retval;
	}

	/**
	 * A blank age field gives 0 from parseAgeField but still counts as blank here, so it draws a
	 * random age, while an entered 0 is kept. The gender code comes from the radio buttons, and
	 * neither being selected counts as 2. Typed names are merged into currentCharacter first so
	 * that generateCharacter reuses them.
	 */
	final void onGenerate()
	{
		int age = parseAgeField();
		if ((age < 0) || (ageField.getText().trim().equals("")))
		{
			age = randomAge();
		}
		ageField.setText("" + age);
		if (maleButton.isSelected())
			genderChoice = 1;
		else
			genderChoice = 2;
		if (currentCharacter != null)
		{
			currentCharacter.setGender(genderChoice);
		}
		if (currentCharacter != null)
			fillMissingNames(currentCharacter);
		// The nationality is upper-cased to form section names. For example, a selection of French
		// leads to the section FRENCH_MALE_FIRST_NAME for a male character.
		currentCharacter =
			generateCharacter(selectedNationalityName().
							  toUpperCase(), age,
							  currentCharacter == null ?
							  genderChoice : currentCharacter.getGender());
		String txt = "";
		// The shown text puts the full label and birth date on one line, followed by the generated
		// description.
		txt = currentCharacter.buildFullLabel() + ". Born "
		  + currentCharacter.getStartDate().formatDate()
		  + WriteItUtils.lineSeparator;
		txt = txt + currentCharacter.getText();
		storyArea.setText(txt);

		// Merging again lets non-blank field text win over the generated names before the fields
		// are refilled.
		fillMissingNames(currentCharacter);
		fillNameFields(currentCharacter);
		selectGender(genderChoice);
		addToStoryButton.setEnabled(true);
	}

	/**
	 * For each name, the trimmed field text wins and the character's own value is the fallback.
	 * The nickname is then reset to the resulting first name.
	 */
	private void fillMissingNames (Character character)
	{
		String name = nameOrDefault(firstNameField,  character.getGivenName());
		character.setGivenName(name);
		name = nameOrDefault(middleNameField,  character.getMiddleName());
		character.setMiddleName(name);
		name = nameOrDefault(lastNameField,  character.getFamilyName());
		character.setFamilyName(name);
		character.setNickname(character.getGivenName());
	}

	private void fillNameFields (Character character)
	{
		firstNameField.setText(character.getGivenName());
		middleNameField.setText(character.getMiddleName());
		lastNameField.setText(character.getFamilyName());
	}

	/**
	 * When the trimmed field is empty, returns defaultTo unchanged, which may be null.
	 */
	private static String nameOrDefault
		(WordTextField sourceField, String defaultTo)
	{
		String returnTo = null;
		String fieldName = sourceField.getText().trim();
		if (!fieldName.equals(""))
		{
			returnTo = fieldName;
		}
		else
		{
			returnTo = defaultTo;
		}
		return returnTo;
	}

	/**
	 * Adding five separate draws makes results cluster near the middle of the range. Any sum under
	 * 18 is raised to 18: for example, draws of 3, 7, 2, 4 and 1 sum to 17 and give 18.
	 */
	private static int randomAge()
	{
		int retval = 0;
		retval = WriteItUtils.randomInt(0, 15) +
		  WriteItUtils.randomInt(0, 15) +
		  WriteItUtils.randomInt(0, 15) +
		  WriteItUtils.randomInt(0, 15) +
		  WriteItUtils.randomInt(0, 15);

		if (retval < 18)
		{
			retval = 18;
		}
		return retval;
	}

	private String describeHobby(Character character)
	{
		return describeTrait("WN_HOBBY", character);
	}

	private String describeLikes(Character character)
	{
		return describeTraitWithPrefix("WN_LIKES", character,
									   "<HESHEIT> <is fond of|likes> ");
	}

	private String describeDislikes(Character character)
	{
		return describeTraitWithPrefix("WN_DISLIKES", character, "<HESHEIT> <hates|dislikes|does not like> ");
	}

	/**
	 * Returns an empty string for any gender code other than 1 or 2. The two traits are drawn
	 * separately and can be the same. The optional sentence about friends is tag-expanded on its
	 * own after the first part.
	 */
	private static String describePersonality(Character character)
	{
		String retval = "";
		if ((character.getGender() == 1) ||
			(character.getGender() == 2))
		{
			retval = retval + "<HESHEIT> <is|is|is|is|seems to be|can be> " +
			  WriteItUtils.getRandomEntry("WN_PERSONALITY_TRAIT") + " and " +
			  WriteItUtils.getRandomEntry("WN_PERSONALITY_TRAIT") + ". ";
			retval = WriteItUtils.expandTags(retval, character.getGender());
			if (WriteItUtils.randomInt(0, 10) >= 4)
			{
				retval = WriteItUtils.substitutePronouns(character, retval);
			}
			if (WriteItUtils.randomInt(0, 10) >= 4)
			{
				retval = retval +
				  "<Friends|Associates> describe <HIMHERIT> as '"
				  + WriteItUtils.getRandomEntry("WN_PERSONALITY_TRAIT") + "'. ";
				retval = WriteItUtils.expandTags(retval, character.getGender());
			}

		}
		else
		{
			return "";
		}
		return WriteItUtils.normalizeText(retval);
	}

	/**
	 * Gender codes other than 1 or 2 give an empty string. The text is built sentence by sentence,
	 * each behind its own random gate: height with or without build, then hair, then optional
	 * eyes, distinguishing mark and odd habit.
	 */
	private static String describeAppearance(Character character)
	{
		String retval = "";
		String section = "";
		if ((character.getGender() == 1) ||
			(character.getGender() == 2))
		{
			// isMale selects the MALE_ sections, otherwise FEMALE_, e.g. WN_MALE_BUILD.
			if (character.isMale())
			{
				section = "MALE_";
			}
			else
			{
				section = "FEMALE_";
			}

			Object stature = null;
			Object build = null;
			if (WriteItUtils.randomInt(0, 10) >= 6)
			{
				retval = retval +
				  "<HESHEIT> is " +
				  WriteItUtils.getRandomEntry("WN_HEIGHT") + ", "
				  + WriteItUtils.getRandomEntry("WN_" + section +
												"BUILD") +
				  " and " +
				  WriteItUtils.getRandomEntry("WN_" + section +
				  "LOOKS")
				  + ". ";
			}
			else
			{
				retval = retval +
				  "<HESHEIT> is " +
				  WriteItUtils.getRandomEntry("WN_HEIGHT") + ""
				  + " and " +
				  WriteItUtils.getRandomEntry("WN_" + section +
				  "LOOKS")
				  + ". ";
			}
			retval = WriteItUtils.expandTags(retval, character.getGender());
			if (WriteItUtils.randomInt(0, 10) >= 4)
			{
				retval = WriteItUtils.substitutePronouns(character, retval);
			}
			Object haircut = null;
			String hairOwner = "";
			String hairSuffix = "";

			// Hair takes one of two shapes. The first is "<HISHERITS> hair is" followed by length,
			// colour and style. The second is "<HESHEIT> has" with " hair" added after the style,
			// as in "has long and curly hair".
			if (WriteItUtils.randomInt(0, 100) > 50)
			{
				hairOwner = "<HISHERITS> hair is ";
			}
			else
			{
				hairOwner = "<HESHEIT> has ";
				hairSuffix = " hair";
			}
			String hair =
				WriteItUtils.expandAllTags(hairOwner +
										   WriteItUtils.getRandomEntry("WN_" + section + "HAIR_LENGTH"));
			// An optional colour sits between length and style, set off by a comma and "and".
			if (WriteItUtils.randomInt(0, 100) > 70)
			{
				hair = hair +
				  ", "
				  + WriteItUtils.getRandomEntry("WN_" + section +
				  "HAIR_COLOUR")
				  + " and ";
			}
			else
			{
				hair = hair +
				  " and ";
			}
			hair = hair + WriteItUtils.getRandomEntry("WN_" + section + "HAIR_STYLE");
			hair = hair + hairSuffix + ". ";
			retval += WriteItUtils.capitalize(WriteItUtils.expandTags(hair, character.getGender()));

			if (WriteItUtils.randomInt(0, 100) > 70)
			{
				String eyes = "<HESHEIT> has " + WriteItUtils.getRandomEntry("WN_EYES") + " eyes. ";
				retval += WriteItUtils.capitalize(WriteItUtils.expandTags(eyes, character.getGender()));
			}
			if (WriteItUtils.randomInt (0, 100) > 80)
			{
				String distinguishingMark = "<HESHEIT> has " +
				  WriteItUtils.getRandomEntry("WN_DISTINGUISHING_MARK") +
				  ". ";
				retval += WriteItUtils.capitalize(WriteItUtils.expandTags(distinguishingMark, character.getGender()));
			}
			if (WriteItUtils.randomInt (0, 100) > 80)
			{
				String oddHabit  = "<HESHEIT> will <sometimes|often> " +
				  WriteItUtils.getRandomEntry("WN_ODD_HABIT") + ".";
				retval += WriteItUtils.capitalize(WriteItUtils.expandTags(oddHabit, character.getGender()));
			}
		}
		else
		{
			return "";
		}
		return WriteItUtils.normalizeText(retval);
	}

	private String describeJob(Character character)
	{
		return describeTrait("WN_JOB", character);
	}

	private String describeLuckyThing(Character character)
	{
		return describeTrait("WN_LUCKY", character);
	}

	private String describeInterest(Character character)
	{
		return describeTrait("WN_INTEREST", character);
	}

	private String describeTrait(String section, Character character)
	{
		return describeTraitWithPrefix(section, character, "");
	}

	/**
	 * Shared by all the trait describers. Prefix and entry are joined before resolveAlternatives
	 * runs, so alternatives in the prefix such as "<likes|is fond of>" are resolved too. The
	 * result always ends with a space, and pronoun substitution then runs behind a random gate.
	 */
	private static String describeTraitWithPrefix(String section, Character character, String prefix)
	{
		String theTrait = prefix + WriteItUtils.getRandomEntry(section);
		theTrait = WriteItUtils.resolveAlternatives(theTrait);
		theTrait = WriteItUtils.expandTags(theTrait, character.getGender());
		theTrait = WriteItUtils.capitalize(theTrait);
		if (!theTrait.endsWith(" "))
		{
			theTrait = theTrait + " ";
		}

		if (WriteItUtils.randomInt(0, 10) >= 6)
		{
			theTrait = WriteItUtils.substitutePronouns(character, theTrait);
		}
		return theTrait;
	}

	/**
	 * Text typed in the first name field takes precedence over any draw. Otherwise the section
	 * name is the optional nationality prefix plus the gender list, such as MALE_FIRST_NAME with
	 * no nationality. A gender code other than 1 or 2 gives an empty name.
	 */
	private String getFirstNameFor(String nationality, int genderType)
	{
		if (firstNameField != null)
		{
			if (firstNameField.getText().trim().length() > 0)
			{
				return firstNameField.getText().trim();
			}
		}
		if (!nationality.equals(""))
		{
			nationality = nationality + "_";
		}
		String elementName = "";
		if (genderType == 1)
		{
			elementName = nationality + "MALE_FIRST_NAME";
		}
		else
		{
			if (genderType == 2)
			{
				elementName = nationality + "FEMALE_FIRST_NAME";
			}
			else
			{
				return "";
			}
		}
		return WriteItUtils.getRandomEntry(elementName);
	}

	// Middle names are drawn from the first-name lists.
	private String getMiddleNameFor(String nationality, int genderType)
	{
		if (middleNameField != null)
		{
			if (middleNameField.getText().trim().length() > 0)
			{
				return middleNameField.getText().trim();
			}
		}
		if (!nationality.equals(""))
		{
			nationality = nationality + "_";
		}
		String elementName = "";
		if (genderType == 1)
		{
			elementName = nationality + "MALE_FIRST_NAME";
		}
		else
		{
			if (genderType == 2)
			{
				elementName = nationality + "FEMALE_FIRST_NAME";
			}
			else
			{
				return "";
			}
		}
		return WriteItUtils.getRandomEntry(elementName);
	}

	/**
	 * Unlike first names, last names come from one list per nationality whatever the gender, and
	 * the drawn entry is passed through expandAllTags.
	 */
	private String getLastNameFor(String nationality)
	{
		if (lastNameField != null)
		{
			if (lastNameField.getText().trim().length() > 0)
			{
				return lastNameField.getText().trim();
			}
		}
		if (!nationality.equals(""))
		{
			nationality = nationality + "_";
		}
		String lastName = WriteItUtils.expandAllTags(WriteItUtils.getRandomEntry(nationality + "LAST_NAME"));
		return lastName;
	}

	private void assignBirthDate(Character character, int age)
	{
		// Cloned so that setting the fields below leaves the story's own date unchanged. Needs
		// parentWindow with a created-at date: setStory ensures one, the Story constructor
		// does not.
		Calendar birthDate = (Calendar) story.getStoryDate().getDate().clone();

		// The day and month of the story date decide whether this year's birthday has already
		// passed.
		int today = birthDate.get(Calendar.DAY_OF_MONTH);
		int thisMonth = birthDate.get(Calendar.MONTH) ;

		// Month is 0 to 11, matching Calendar.MONTH and the daysInMonth index. Day is 1 to
		// daysInMonth[month], so February never goes past 28.
		int month = (int) (12.0D * Math.random());
		int date = 1 + (int) (daysInMonth[month] * Math.random());

		// Take a story date of 10 March (month 2) and an age of 30. A drawn June birthday (month
		// 5) has not yet come that year, so age becomes 31 and the birth year is the story year
		// minus 31. A drawn February birthday keeps 30. Either way the character is 30 on the
		// story date.
		if ((month > thisMonth) || ((month == thisMonth) && (date > today)))
		{
			age++;
		}
		birthDate.set(Calendar.YEAR,
					  birthDate.get(Calendar.YEAR) - age);
		birthDate.set(Calendar.MONTH, month );
		birthDate.set(Calendar.DAY_OF_MONTH, date);
		// Hour is 0 to 23 and minute is 0 to 59. Seconds and milliseconds stay as they were in the
		// cloned story date.
		birthDate.set(Calendar.HOUR_OF_DAY,  (int) (24 * Math.random()));
		birthDate.set(Calendar.MINUTE, (int) (60 * Math.random()));
		StoryDate dateOfBirth = new StoryDate();
		dateOfBirth.setDate(birthDate);
		character.setStartDate(dateOfBirth);
	}

  	/**
  	 * Public entry point that uses no field values for nationality. It still reaches
  	 * assignBirthDate, so parentWindow must be set first, for example with setStory on a
  	 * dialog built without a story.
  	 */
  	public final Character createRandomCharacter()
	{
		int age = randomAge();
		int gend = randomGender ();
		String nationality = "";
		// a nationality entry is drawn but the default name lists are used
		WriteItUtils.getRandomEntry("NATIONALITY");
		Character retval = generateCharacter(nationality, age, gend);
		return retval;
	}

	/**
	 * Builds and returns a new Character without assigning it to currentCharacter, whose names act
	 * only as preferences. A non-blank given or family name there is reused, and otherwise the
	 * lookups draw one. Gender 0 is replaced by a random 1 or 2. The birth date is set before the
	 * description is written. Appearance and past incidents are always attempted, and the other
	 * sections each pass their own random gate in a fixed order.
	 */
	private Character generateCharacter(String nationality, int age, int genderType)
	{
		if (currentCharacter == null)
			currentCharacter = new Character();
		// The age is stored with setAge and read back into trait, which becomes the new
		// character's kind. describePastIncidents reads that kind as the age.
		currentCharacter.setAge(age);
		Character newCharacter = new Character();
		if (genderType == 0)
		{
			genderType =  randomGender();
		}

		int trait = (currentCharacter.getAge());
		// Any code other than 1 gets the "Miss" title and a female icon index.
		if (genderType == 1)
		{
			newCharacter.setTitle("Mr.");
			newCharacter.setIconIndex(IconPicker.randomMaleIconIndex());
		}
		else
		{
			newCharacter.setTitle("Miss");
			newCharacter.setIconIndex(IconPicker.randomFemaleIconIndex());
		}
		newCharacter.setGender(genderType);
		String firstName;
		String lastName = "";
		if (WriteItUtils.isNotBlank(currentCharacter.getGivenName()))
		{
			firstName = currentCharacter.getGivenName();
		}
		else
		{
			firstName = getFirstNameFor(nationality, genderType);
		}

		// A BIBLICAL nationality gets no drawn last name, though a family name already on
		// currentCharacter is still used.
		if (WriteItUtils.isNotBlank(currentCharacter.getFamilyName()))
		 {
		   lastName = currentCharacter.getFamilyName();
		 }
		 else if (!nationality.toUpperCase().equals("BIBLICAL"))
		 {
		   lastName = getLastNameFor(nationality);
		 }

		newCharacter.setAge(trait);
		newCharacter.setNickname(firstName);
		newCharacter.setGivenName(firstName);
		newCharacter.setFamilyName(lastName);
		// Math.random() above 0.8 adds a middle name in about one case in five.
		if (Math.random() > 0.8)
		{
			newCharacter.setMiddleName(getMiddleNameFor(nationality, genderType));
		}
		assignBirthDate(newCharacter, trait);
		String body = describeAppearance(newCharacter) +
		  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		String pastStuff = describePastIncidents(newCharacter);
		pastStuff = pastStuff.trim();
		if (pastStuff.length() > 0)
			body = body + pastStuff + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 10) > 5)
			body = body + describePersonality(newCharacter) +
			  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 10) > 5)
			body = body + describeInterest(newCharacter) +
			  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 10) > 8)
			body = body + describeHobby(newCharacter) +
			  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 10) > 8)
			body = body + describeLikes(newCharacter) +
			  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 10) > 8)
			body = body + describeDislikes(newCharacter) +
			  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 10) > 5)
			body = body + describeJob(newCharacter) +
			  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 10) > 8)
			body = body + describeLuckyThing(newCharacter) +
			  WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 100) > 60)
			body = body + describeProblems(newCharacter) + WriteItUtils.lineSeparator
			  + WriteItUtils.lineSeparator;
		if (WriteItUtils.randomInt(0, 100) > 60)
			body = body + describeHopes(newCharacter) + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;
		newCharacter.randomizeScores();
		body = body + newCharacter.buildSummary();

		newCharacter.setDescription(WriteItUtils.normalizeText(body));
		return newCharacter;
	}

	private static String describeHopes(Character character)
	{
		String retval = "<HESHEIT> " + WriteItUtils.getRandomEntry("WN_HOPES");
		return WriteItUtils.capitalize(WriteItUtils.expandTags(retval, character.getGender()));
	}

	/**
	 * Each age stage the character has reached gets its own chance of an incident, drawn from
	 * WN_INCIDENT_ plus the stage index. At age 25 the thresholds 2, 4, 12 and 20 are met and 40
	 * is not, so stages 0 to 3 (baby, infant, childhood, teens) are eligible. The loop stops at
	 * index 8, whose threshold is 100000.
	 */
	private static String describePastIncidents(Character character)
	{
		String retval = "";
		int[] stages =
		  {
		  2, 4, 12, 20, 40, 50, 70, 80, 100000
		};
		String[] stageLabel =
		  {
		  "<When|As> a baby", "<When|As> an infant", "<As a child|during childhood>",
		  "<As a teenager|As a teen>",
		  "<When|As> an adult", "<When|As> a young adult", "<When middle-aged|While middle-aged>",
		  "<In|During> late middle-age", "<In|While in > old-age", "In extreme old-age"
		};
		int age = character.getAge();
		for (int i = 0; (i <= 8) && (age >= stages[i]); i++)
		{
			if (WriteItUtils.randomInt(0, 10) > 7)
			{
				retval = retval + WriteItUtils.capitalize(WriteItUtils.expandTags(stageLabel[i], character.getGender())) +
				  " " + WriteItUtils.expandTags(WriteItUtils.getRandomEntry("WN_INCIDENT_" + i),
												character.getGender()) + " ";
			}
		}
		return retval;
	}

	/**
	 * Here pronouns are substituted before the tags are expanded, the reverse of the order used by
	 * the other describers.
	 */
	private static String describeProblems(Character character)
	{
		String retval = WriteItUtils.getRandomEntry("PROBLEM_TYPE");
		retval = "<HESHEIT> <is worried about|has problems with|has troubles with|loses sleep thinking about> "
		  + retval;
		if (WriteItUtils.randomInt(0, 10) >= 4)
		{
			retval = WriteItUtils.substitutePronouns(character, retval);
		}
		return WriteItUtils.capitalize(WriteItUtils.expandTags(retval, character.getGender()));
	}

	private static int randomGender()
	{
		double gent = WriteItUtils.randomDouble();
		if (gent < 0.5)
			return 1;
		else
			return 2;
	}

	/**
	 * Makes sure a character exists. It then passes the current names, the gender code and the
	 * shared box's selected index to GenerateNameDialog and reads the choices as soon as
	 * setVisible returns. Gender, first name and last name go into both currentCharacter and the
	 * fields, while the middle name goes only into its field. The description is cleared because
	 * it no longer matches.
	 */
	private void generateName()
	{
		if (currentCharacter == null)
		{
			currentCharacter = new Character();
		}

		GenerateNameDialog dialog = new GenerateNameDialog (story,
              currentCharacter.getGivenName(),
              currentCharacter.getFamilyName(),
              genderChoice, nationalityBox.getSelectedIndex(),
              false);

		dialog.setVisible(true);
		genderChoice = dialog.getGender();
		selectGender (genderChoice);
		currentCharacter.setGender(dialog.getGender());
		currentCharacter.setGivenName(dialog.getFirstName());
		currentCharacter.setFamilyName(dialog.getLastName());
		firstNameField.setText(dialog.getFirstName());
		middleNameField.setText(dialog.getSecondFirstName());
		lastNameField.setText(dialog.getLastName());
		storyArea.setText("");
	}

	/**
	 * A code of 0, or anything other than 1 or 2, leaves both buttons as they are.
	 */
	private static void selectGender(int gender)
	{
		if (gender == 1)
		{
			maleButton.setSelected(true);
		}
		else if (gender == 2)
		{
			femaleButton.setSelected(true);
		}
	}

	/**
	 * Each of these getters creates its component once, and jbInit is the first caller.
	 */
	private JLabel getMiddleNameLabel()
	{
		if (middleNameLabel == null)
		{
			middleNameLabel = new JLabel();
			middleNameLabel.setText("Middle");
		}
		return middleNameLabel;
	}

	private JTextField getMiddleNameField()
	{
		if (middleNameField == null)
		{
			middleNameField = new WordTextField();
		}
		return middleNameField;
	}

	private JLabel getLastNameLabel()
	{
		if (lastNameLabel == null)
		{
			lastNameLabel = new JLabel();
			lastNameLabel.setText("Last Name");
		}
		return lastNameLabel;
	}

	private JTextField getLastNameField()
	{
		if (lastNameField == null)
		{
			lastNameField = new WordTextField();
		}
		return lastNameField;
	}

}

/*
 * Holds one person's names, description, numeric gender code, relationship list and a Personality,
 * and turns the gender code into English pronouns and a label. Setters and getters work directly
 * on these fields, and toString joins the stage name, the assembled full name and the
 * personality's own text. A static initializer fills the shared table of age numbers once, when
 * the class loads.
 */
package miralio;

import java.util.ArrayList;
import java.util.List;

public final class CharacterProfile extends ListItem
{
	// All of a person's relevant characteristics are stored in this class
	// to make it possible to use them

	private String nickname = "";
	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String stageName = "";
	private String title = "";
	private String description = "";
	// 1 = male, 2 = female, 3 = neutral
	private int gender = 0;

	private List relationships = new ArrayList();

	private Personality personality = new Personality();

	/**
	 * Nine ascending values, from 0 to 90, set once by the static block below and shared by every
	 * profile.
	 */
	final static int[] ageBoundAgeNumbers;

	static
	{
		// Valid age progression labels
		String[][] ageBounds = new String[][]{
				{"while a baby", "while in infancy", "in childhood", "while a teenager", "as an adult", "during in middle age", "while in <HISHERITS> fifties", "while in old age", "while in extreme old age"},
				{"as a baby", "in infancy", "as a child", "as a teenager", "in early adulthood", "in <HISHERITS> forties", "in late middle age", "while in old age", "while attaining extreme old age"},
				{"in early infancy", "an infant", "as a child", "in <HISHERITS> late teens", "as an adult", "while middle aged", "in late middle age", "in <HISHERITS> sixties", "in extreme old age"}
		};
		ageBoundAgeNumbers = new int[]{0, 2, 4, 13, 20, 40, 50, 70, 90};
	}

	public CharacterProfile()
	{
	}

	/**
	 * The argument goes into nickname, not title, so getDisplayName still returns an empty string
	 * for a profile built this way.
	 */
	public CharacterProfile(String titleIn)
	{
		this.nickname = titleIn;
	}

	/**
	 * Codes outside 1 to 3 fall through the switch and yield "?".
	 */
	final String subjectPronoun()
	{
		String pronoun_ = "?";
		switch (this.getGender())
		{
			case 1:
				pronoun_ = "he";
				break;
			case 2:
				pronoun_ = "she";
				break;
			case 3:
				pronoun_ = "it";
				break;
		}
		return pronoun_;
	}


	final String objectPronoun()
	{
		String pronoun_ = "?";
		switch (this.getGender())
		{
			case 1:
				pronoun_ = "him";
				break;
			case 2:
				pronoun_ = "her";
				break;
			case 3:
				pronoun_ = "it";
				break;
		}
		return pronoun_; 
	}


	/**
	 * Unlike the other pronoun methods, an unknown code yields "its" here, the same as code 3.
	 */
	final String possessivePronoun()
	{
		String pronoun_ = "its";
		switch (this.getGender())
		{
			case 1:
				pronoun_ = "his";
				break;
			case 2:
				pronoun_ = "her";
				break;
			case 3:
				pronoun_ = "its";
				break;
		}
		return pronoun_;
	}

	final public void setDescription(String s)
	{
		description = s;
	}

	final public void setNickname(String s)
	{
		nickname = s;
	}

	final public void setFirstName(String s)
	{
		firstName = s;
	}
	final public void setMiddleName(String s)
	{
		middleName = s;
	}
	final public void setLastName(String s)
	{
		lastName = s;
	}
	final public void setTitle(String s)
	{
		title = s;
	}
	/**
	 * Writes the same description field as setDescription, so either setter replaces what getText
	 * and getDescription2 return.
	 */
	final public void setDescription2(String s)
	{
		description = s;
	}
	/**
	 * Any int is stored as given; the initial 0 matches no code, so until this is called the
	 * pronoun methods give "?", "?" and "its" and genderName gives an empty string.
	 */
	final public void setGender(int i)
	{
		gender = i;
	}
	/**
	 * Copies the given list, so later changes to the caller's list do not reach this profile. A
	 * null list throws. getRelationships, by contrast, hands out the stored list itself.
	 */
	final public void setRelationships(List s)
	{
		relationships = new ArrayList();
		relationships.addAll(s);
	}

	/**
	 * Scores go to the single Personality created with this profile, the same object
	 * getPersonality hands out.
	 */
	final public void setPersonalityScores(int[] a)
	{
		personality.applyScores(a);
	}

	// Full description
	final public String getText()
	{
		return description;
	}

	final public Personality getPersonality()
	{
		return this.personality;
	}

	final public String getNickname()
	{
		return nickname;
	}

	final public String getFirstName()
	{
		return firstName;
	}
	final public String getMiddleName()
	{
		return middleName;
	}
	final public String getLastName()
	{
		return lastName;
	}
	final public String getDescription2()
	{
		return description;
	}
	/**
	 * Returns the title field, not a name built from the name parts.
	 */
	final public String getDisplayName()
	{
		return title;
	}
	final public int getGender()
	{
		return gender;
	}
	final public List getRelationships()
	{
		return relationships;
	}

	/**
	 * fullName ends with a line separator, so the personality text starts on its own line; a blank
	 * stage name gives "Stage:" followed by two spaces.
	 */
	public final String toString()
	{
		String texts = "Stage: " + stageName + " " + fullName();
		texts += personality.toString();
		return texts;
	}

	/**
	 * First and middle names are added with a trailing space only when non-blank, while the last
	 * name is always added, then a line separator; first "Ann", blank middle and last "Lee" give
	 * "Ann Lee" plus the separator.
	 */
	private String fullName()
	{
		String name = "";

		if (WriteItUtils.isNotBlank(this.getFirstName()))
		{
			name += this.getFirstName() + " ";
		}
		if (WriteItUtils.isNotBlank(this.getMiddleName()))
		{
			name += this.getMiddleName() + " ";
		}
		name += this.getLastName() + WriteItUtils.lineSeparator;

		return name;
	}

	/**
	 * Static, so it can label a code without a profile; any code other than 1, 2 or 3 gives an
	 * empty string, never null.
	 */
	public static String genderName(int gender)
	{
		String name = null;
		switch (gender)
		{
			case 1:
				name = "Male";
				break;
			case 2:
				name = "Female";
				break;
			case 3:
				name = "Neutral";
				break;
			default:
				name = "";
		}
		return name;
	}
}

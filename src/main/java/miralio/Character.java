package miralio;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import messages.ErrorDialog;

/** <!--MiraLio!-->
 * This describes a character who gets involved in the stories
 */
public final class Character extends ListItem
{

	/** all the information about a character is held in these CharacterProfiles
	 */
	private List profiles = new ArrayList();
	private StoryDate startDate, endDate;
	private CharacterProfile selectedProfile = null;
	
	private int age = 0;
	private int iconIndex = 0;

	/**
	 * returns true if the gender is male (1)
	 **/
	public final boolean isMale()
	{	if (this.getGender() == 1)
		{	return true;	
		}
		return false;
	}
	
	/**
	 * Returns the name(s) formatted as HTML, going down the page
	 * */
	public final String toHtml()
	{	String nameString = "";
		// Each part is trimmed, and blank parts are skipped. "<br>" appears only between parts
		// that are present. If all parts are blank, the result is "<HTML></HTML>".
		if (this.getGivenName().trim().length() > 0)
		{	nameString += "&nbsp;" + this.getGivenName().trim();		
		}
		if (this.getMiddleName().trim().length() > 0)
		{	if (nameString.length() > 0)
			{	nameString += "<br>";
			}
			nameString += "&nbsp;" + this.getMiddleName().trim();		
		}
		
		if (this.getFamilyName().trim().length() > 0)
		{	if (nameString.length() > 0)
			{	nameString += "<br>";
			}
			nameString += "&nbsp;" + this.getFamilyName().trim();		
		}
		
			
		nameString = "<HTML>"+ nameString + "</HTML>";
		return nameString;
	}

	/**
	 * constructor initializes the Character with a first CharacterProfile and copies the given date
	 * into its start and end dates
	 */
	public Character(StoryDate date)
	{	super("", outliner.OutlineNode.CHARACTER);
		CharacterProfile profile = new CharacterProfile();
		this.startDate = new StoryDate();
		this.endDate = new StoryDate();
		// The calendar is cloned separately for each date. This way start, end and the caller's
		// date never share one Calendar that could change under them. A null date or calendar
		// leaves both as fresh StoryDates.
		if (date != null && date.getDate() != null)
		{	this.startDate.setDate((Calendar) date.getDate().clone());
			this.endDate.setDate((Calendar) date.getDate().clone());
		}
		// The list always starts with one profile. Many methods call getProfile(0) without checking
		// the size, and that call fails on an empty list.
		profiles.add(profile);
	}

	/**
	 * constructor initializes the Character with a first CharacterProfile AND initializes other variables
	 */
	public Character()
	{	super("", outliner.OutlineNode.CHARACTER);
		CharacterProfile profile = new CharacterProfile();
		this.startDate = new StoryDate();
		this.endDate = new StoryDate();
		profiles.add(profile);
	}
	
	/** sets its display label (what gets listed in a string) to be the same as the internal name content
	 * */
	public final void applyLabel()
	{	super.setOutlineLabel(this.getSortName());
	}
	
	
	public final String typeName()
	{	return "CHARACTER";
	}
	
	/**
	 * returns how many of the relationships are active
	 * */
	public final int countActiveRelationships()
	{	List relationships = this.getRelationships();
		int count = 0;
		// Every element must be a Relationship, or this cast throws.
		for (Relationship trait : (List<Relationship>) relationships)
		{	if (trait.hasContent())
			{	count++;
			}
		}
		return count;
	}
	
	/** saves the character to xml file
	 * 
	 * @param owner object that does the actual writing
	 * @param filename name of file to save into
	 * */
	public final void writeXmlFile(StoryXmlStore owner, String filename)
	{	BufferedWriter outBuffer = null;
   
	    try 
	    {   outBuffer = new BufferedWriter(new FileWriter(filename, java.nio.charset.StandardCharsets.ISO_8859_1));
	        outBuffer.write(
	        		"<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        			+ WriteItUtils.lineSeparator);
	        // Any failure, including one inside writeCharacterBody, is shown in a dialog and not
	        // passed to the caller.
	        owner.writeCharacterBody(outBuffer,0,this, this.getText());
	        outBuffer.close();
	    }
		catch (Exception e)
		{	new ErrorDialog("Problem saving " + filename + " " + e);
			try
			{	if (outBuffer != null)
				{	outBuffer.close();
				}
			}
			catch (Exception closeException)
			{
			}
		}
	    return;

	}
	
	
	/**
	* provides access to the Start Date for the item
	** @return the start of the time scale
	*/
	public final StoryDate getStartDate()
	{	return this.startDate;
	}
	/**
	* returns the Start Date as text
	** @return the formatted start date, or an empty string if there is none
	*/
	public final String getStartText()
	{	StoryDate s = this.getStartDate();
		// The start date can be set to null, so that case returns "".
		if (s == null)
		{	return "";
		}
		else
		{	return this.getStartDate().formatDate();
		}
	}	
	/**
	* returns the gender name matching the trait count
	*/
	public final String getGenderName()
	{	return CharacterProfile.genderName(this.getGender());
	}
	/**
	 * provides access to the End Date of the item
	** @return the latest time for the item's time scale
	 */	
	public final StoryDate getEndDate()
	{	return this.endDate;
	}
	
	/**
	* returns the End Date as text
	** @return the formatted end date, or an empty string if there is none
	*/
	public final String getEndText()
	{	StoryDate s = this.getEndDate();
		// The end date can be set to null, so that case returns "".
		if (s == null)
		{	return "";
		}
		else
		{	return this.getEndDate().formatDate();
		}
	}
	/**
	 * This can be used for a display name
 	** 
	** @return the preferred name for this character
	 */		
	public final String getPreferredName()
	{	String nameString = "";
		CharacterProfile profile = null;
		if (this.profiles.size() > 0)
		{	profile = (CharacterProfile) this.profiles.get(0);
			// A non-blank title wins outright. Otherwise the first and last names are used, and
			// the middle name only when both are blank.
			if (WriteItUtils.isNotBlank(profile.getNickname()))
			{	nameString = profile.getNickname();
			}
			else
			{	if (WriteItUtils.isNotBlank(profile.getFirstName()))
				{	nameString += profile.getFirstName() + " ";
				}
				if (WriteItUtils.isNotBlank(profile.getLastName()))
				{	String dname = profile.getDisplayName() == null ? "" : profile.getDisplayName();
					// The display name is used only as a prefix to the last name, and only when no
					// first name was added.
					if (nameString.trim().equals("") && dname.length() > 0)
					{	nameString = dname + " ";
					}
					nameString += profile.getLastName();
				}
				nameString = nameString.trim();
				if (nameString.equals(""))
				{	nameString = profile.getMiddleName();
				}
			}
			
		}
		// The middle-name fallback above may return null.
		if (nameString == null)
		{	nameString = "";
		}		
		return nameString.trim();
	}	/**
	* sets the start date for the scale for the item
	* @param gs start date
	*/
	public final void setStartDate(StoryDate gs)
	{	this.startDate = gs;
	}
	/**
	 * sets the end date for the time scale
	 * @param ge end time 
	 */	
	final void setEndDate(StoryDate ge)
	{	this.endDate = ge;
	}
	/**
	 * records the description
	 * @param s
	 */	
	public final void setDescription(String s)
	{	this.getProfile(0).setDescription(s);
	}
	
	
	/**
	 * records the title
	 * @param s
	 */	
	public final void setTitle(String s)
	{	this.getProfile(0).setTitle(s);
		this.refreshLabel();
	}
	
	/**
	 * The label falls back in turn to the nickname, the given name, the full label and finally
	 * "?". It is never empty.
	 */
	private void refreshLabel()
	{	String s = this.getNickname();
		if (s == null || s.length() == 0)
		{	s = this.getGivenName();
		}
		if (s == null || s.length() == 0)
		{	s = this.buildFullLabel();
		}
		if (s == null || s.length() == 0)
		{	s = "?";
		}
		super.setOutlineLabel(s);
	}
	
	/**
	  * sets the gender of this character
	  *  @param a the gender
	  */
	public final void setGender(int a)
	{	this.getProfile(0).setGender(a);
	}
	
	final void setIconIndex(int l)
	{	this.iconIndex = l;
	}
	/**
	 * records the nickname
	 * @param s
	 */	
	public final void setNickname(String s)
	{	CharacterProfile profile = null;
		if (this.profiles.size() > 0)
		{	profile = (CharacterProfile) this.profiles.get(0);
			profile.setNickname(s);
			this.refreshLabel();
		}
	}
	/**
	 * records the given name
	 * @param s
	 */	
	public final void setGivenName(String s)
	{	CharacterProfile profile = null;
		
		if (this.profiles.size() > 0)
		{	profile = (CharacterProfile) this.profiles.get(0);
			profile.setFirstName(s);
			this.refreshLabel();
		}
	}
	
	/**
	 * records the middle name
	 * @param s
	 */	
	public final void setMiddleName(String s)
	{	CharacterProfile profile = null;
		
		if (this.profiles.size() > 0)
		{	profile = (CharacterProfile) this.profiles.get(0);
			profile.setMiddleName(s);
			this.refreshLabel();
		}
	}	
	
	/**
	 * records the family name
	 * @param s
	 */	
	public final void setFamilyName(String s)
	{	CharacterProfile profile = null;
		
		if (this.profiles.size() > 0)
		{	profile = (CharacterProfile) this.profiles.get(0);
			profile.setLastName(s);
			this.refreshLabel();
		}
	}
	
	public final Personality getPersonality()
	{	return this.getProfile(0).getPersonality();	
	}
	
	/**
	 * returns the index of the character's icon
	 * */
	public final int getIconIndex()
	{	return this.iconIndex;	
	}
	
	/**
	 * returns the nickname
	 */
	public final String getNickname()
	{	String s = "";
		CharacterProfile profile = null;
		if (profiles.size() > 0)
		{	profile = (CharacterProfile) this.profiles.get(0);
			s = profile.getNickname();
		}
		return s;
	}
	
	/**
	 * the actual name used for display, potentially with a title prefix etc
	 * */
	public final String getDisplayName()
	{	return this.getProfile(0).getDisplayName();
	}
	
	
	
	final String buildFullLabel()
	{	String s = "";
		if (WriteItUtils.isNotBlank(this.getDisplayName()))
		{	s += this.getDisplayName() + " ";	
		}
		if (WriteItUtils.isNotBlank(this.getGivenName()))
		{	s += this.getGivenName() + " ";	
		}
		if (WriteItUtils.isNotBlank(this.getMiddleName()))
		{	s += this.getMiddleName() + " ";	
		}
		if (WriteItUtils.isNotBlank(this.getFamilyName()))
		{	s += this.getFamilyName() + " ";	
		}
		// The nickname goes in brackets after the other parts, for example "Ann Lee (Annie)". The
		// earlier trailing space is trimmed first.
		if (WriteItUtils.isNotBlank(this.getNickname()))
		{	s = s.trim() + " (" + this.getNickname() + ")";		
		}
		if (s == null)
		{	s = "";
		}
		s = s.trim();	
		return s;	
	}
	
	
	/**
	 * returns the character's name without honorifics, falling back to the nickname
	 */	
	public final String buildShortLabel()
	{	String s = "";
		
		
		if (WriteItUtils.isNotBlank(this.getGivenName()))
		{	s += this.getGivenName() + " ";	
		}
		if (WriteItUtils.isNotBlank(this.getMiddleName()))
		{	s += this.getMiddleName() + " ";	
		}
		if (WriteItUtils.isNotBlank(this.getFamilyName()))
		{	s += this.getFamilyName() + " ";	
		}
		s = s.trim();
		// When all three parts are blank, the nickname is returned, and it may itself be blank.
		if (s.equals(""))
		{	s = this.getNickname();
		}	
		
		return s;	
		
	}
	
	/**
	 * returns the series of time-related relationships for this story entity
	 * */
	public final List getRelationships()
	{			
		return this.getProfile(0).getRelationships();
	}
	
	/**
	 * sets the list of time relationships for the selected profile
	 * */
	public final void setRelationships(List value)
	{	if (this.getSelectedProfile() != null)
		{	this.getSelectedProfile().setRelationships(value);
		}
	}
	
	/**
	 * generates list of user-described relationships to describe this Time Entity
	 * @param timePoint when this is to be evaluated
	 * @return block of text describing this item.
	 */ 
	final String describeRelationships(StoryDate timePoint)
	{	String desc = "";
		List relationships = this.getRelationships();
		if (relationships.size() > 0)
		{	desc += timePoint.formatDate() + WriteItUtils.lineSeparator;
			for (int i = 0; i < relationships.size(); i++)
			{	Relationship relationship = (Relationship) relationships.get(i);
				desc += relationship.getText() + " " + relationship.getWithWhom();
				// Line separators go between entries, never after the last one. An empty trait
				// list returns "" without the date line.
				if (i != relationships.size() - 1)
				{	desc += WriteItUtils.lineSeparator;	
				}
			}
		}
		return desc;
	}

	/** sets Personality traits entirely at random
	 */
	final void randomizeScores()
	{	Personality personality = this.getPersonality();
		int[] traits = new int[8];
		final int iterations = 3;
		for (int j = 0; j < iterations; j++)
		{	for (int i = 0; i < traits.length; i++)
			{	traits[i] += (int) (33.33333333 * Math.random()); 
			}
		}
		personality.applyScores(traits);
		return;
	}	

	public final String getText()
	{	return this.getProfile(0).getText();
	}
	
	/** returns the gender: 1 male, 2 female, 0 undefined
	 */	
	public final int getGender()
	{	return this.getProfile(0).getGender();
	}	

	
	public final String getGivenName()
	{	String s = "";		
		CharacterProfile profile = null;
		if (this.profiles.size() > 0)
		{	profile = (CharacterProfile) profiles.get(0);
			s = profile.getFirstName();
		}
		return s;
	}
	
	public final String getMiddleName()
	{	String s = "";		
		CharacterProfile profile = null;

		if (this.profiles.size() > 0)
		{	profile = (CharacterProfile) profiles.get(0);
			s = profile.getMiddleName();
		}
		return s;
	}
	
	public final String getFamilyName()
	{	String s = "";		
		CharacterProfile profile = null;
		
		if (profiles.size() > 0)
		{	profile = (CharacterProfile) profiles.get(0);
			s = profile.getLastName();
		}
		
		return s;
	}
	
	public final static String getXmlElementName()
	{	return "WNCharacter";
	}
	
	public final String toString()
	{	String s = "";
		return s;
	
	}
	final List getProfiles()
	{	return this.profiles;
	}
	
	public final boolean hasPreferredName()
	{	String thename = this.getPreferredName();
		if (WriteItUtils.isNotBlank(thename))
		{	return true;
		}
		return false;
	}
	
	
	/**
	 * Membership is by identity, so an equal but distinct Character does not count.
	 */
	final boolean isIn(Character[] cast)
	{	for (int i = 0; i < cast.length; i++)
		{	if (this == cast[i])
			{	return true;
			}
		}
		return false;
	}
	
	/**
	 * retrieves a specific profile.
	 * */
	 final CharacterProfile getProfile(int level)
	{	return (CharacterProfile) this.profiles.get(level);
	}
	
	final int getAge()
	{	return this.age;	
	}
	
	final void setAge(int k)
	{	this.age = k;	
	}
	
	/** selects the profile at the given index, if it exists
	 */
	public final void selectProfile(int i)
	{	
		// An out-of-range index is ignored, and the previous selection is kept.
		if (i >= 0 && i < this.profiles.size())
		{	this.selectedProfile = getProfile(i);
		}
	}
	
	public final CharacterProfile getSelectedProfile()
	{	if (selectedProfile == null)
		{	
			// The selection is made lazily on first use. An empty list gets a new profile here so
			// that a selection always exists.
			if (profiles.size() > 0)
			{	selectedProfile = (CharacterProfile) profiles.get(0);
			}
			else
			{	profiles.add(new CharacterProfile(""));
				selectedProfile = (CharacterProfile) profiles.get(0);				
			}
		}
		return selectedProfile;
	}
	
	/** creates a summary text based on the score furthest from the middle
	 */
	final String buildSummary()
	{	String s = "";
		String summary = "";
		int maxIndex = -1;
		int maxdifference = 0;
	
		Personality personality = this.getPersonality();
		int[] scores = personality.getScores();
		for (int i = 0; i < Personality.getTraitCount(); i++)
		{	int diff = Math.abs(scores[i] - 50);
			if (diff > maxdifference)
			{	maxdifference = diff;
				maxIndex = i;
			}
		}
	
		if (maxIndex >= 0)
		{	int score = scores[maxIndex];
			// Only scores below 20 or above 80 produce a phrase. For example, 15 gives "very "
			// plus the low phrase and 95 gives "extremely " plus the high phrase. Scores from 20
			// to 80 leave the summary, and so the result, empty.
			if (score < 10)
			{	summary = "extremely " + Personality.getLowPhrase(maxIndex);
			}
			else if (score < 20)
			{	summary = "very " + Personality.getLowPhrase(maxIndex);
			}
			else if (score > 90)
			{	summary = "extremely " + Personality.getHighPhrase(maxIndex);
			}
			else if (score > 80)
			{	summary = "very " + Personality.getHighPhrase(maxIndex);
			}
			
			if (!summary.equals(""))
			{	String[] prefixes = new String[]
			    {	
					 "In brief <HESHEIT> is ",
					 "In summary <HESHEIT> is ",
					 "Generally <HESHEIT> is ",
					 "Overall <HESHEIT> is ",
					 "<Many|Most|Some> <friends|people> would describe <HIMHERIT> as ", 
			    }; 
				String prefix = WriteItUtils.pickRandom(prefixes);
				s += prefix + summary + ".";
			}
		}		
		
		// The tags in the chosen prefix are expanded using the trait count. An empty string passes
		// through.
		s = WriteItUtils.expandTags(s, this.getGender());
		return s;
				
	}
	
	public final String getKey()
	{	
		String s = this.getNickname();
		// A non-blank nickname is preferred as the key over the name parts.
		if (WriteItUtils.isNotBlank(s)) 
		{	return s;
		}
	    return this.buildShortLabel();	
	}
	
	public final String getSortName()
	{	String name = this.getNickname();
		if ((name == null) || (name.trim().equals("")))
		{	name = this.getGivenName();
		}
		
		// The display name is prefixed only when a family name exists, giving for example "Dr
		// Lee". A display name on its own is not used.
		if ((name == null) || (name.trim().equals("")))
		{	name = this.getFamilyName();
			if (this.getDisplayName() != null
					&& !this.getDisplayName().trim().equals(""))
			{	if (name != null && !name.trim().equals(""))
				{	name = this.getDisplayName() + " " + name;
				}
			}				
		}
		
		if ((name == null) || name.equals(""))
		{	name = this.getMiddleName();
		}
		if (name == null)
		{	name = "";
		}
		
		name = name.trim();
		// "?" keeps sort keys non-empty when every name part is blank.
		if (name.equals(""))
		{	name = "?";
		}
		return name;
	}

	
	
}

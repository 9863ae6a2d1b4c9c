package miralio;

/**
 * Represent a character's personality
 */
public final class Personality extends ListItem {
	//=============================================================================
	// Class Variables
	//=============================================================================
	private static int traitCount = 8;
	/**
	 * Index order here is the trait order used by the scores array, applyScores, and both phrase
	 * tables, so all of them must be reordered together.
	 */
	final static String[] TRAIT_NAMES = {"Health", "Wealth", "Happiness", "Friendliness", "Generosity", "Aggression", "Extroversion", "Caring"};
	/**
	 * Entry i is the low-end wording for trait i in TRAIT_NAMES. Each entry is a bracketed list of
	 * alternatives separated by bars.
	 */
	private static final String[] LOW_PHRASES = {"<unhealthy|ill>", "<in need of money|short of money|poor>", "<sad|unhappy|sorrowful>",
	"<hostile|unfriendly>", "<close|tight|ungiving|miserly>", "<unresponsive|passive>", "<shy|introverted|quiet>", "<selfish|uncaring|self-centered>"};
	/**
	 * Entry i is the high-end wording for trait i, in the same order as LOW_PHRASES.
	 */
	private static final String[] HIGH_PHRASES = {"<well|healthy|robust>", "<well off|wealthy|rich>", "<happy|cheerful|sunny>",
	"<gregarious|friendly>", "<helpful|generous|giving>", "<dangerous|aggressive|pushy>", "<outgoing|extroverted|lively|excitable|talkative>",
			"<caring|loving>"};
	//=============================================================================
	// Private Variables
	//=============================================================================
	// The scores as an array
	private int[] scores = null;
	// The actual scores
	private int health = 50;
	/**
	 * Every score starts at 50, which describeLevel rates as "Average" (the band from 40 to 59).
	 */
	private int wealth = 50;
	private int happiness = 50;
	private int friendliness = 50;
	private int generosity = 50;
	private int aggression = 50;
	private int extroversion = 50;
	private int caring = 50;
	
	//=============================================================================
	// Public Methods
	//=============================================================================
	/**
	 * Standard Constructor
	 */
	public Personality() {init();}
	/**
	 * Fills the array from the field defaults, so getScores is valid before any scores are
	 * applied.
	 */
	private void init() {
		scores = new int[traitCount];
		syncScores();
	}
	//=============================================================================
	// Class Methods
	//=============================================================================
	public static String getHighPhrase(final int value) {return HIGH_PHRASES[value];}
	public static String getLowPhrase(final int value) {return LOW_PHRASES[value];}
	/**
	 * syncScores and applyScores use the fixed indexes 0 to 7, so this count has to stay at 8
	 * unless they change too.
	 */
	static int getTraitCount() {return traitCount;}

	/**
	 * Apply score values as an array
	 * @param values array :
	 *        0 = Health
	 *        1 = Wealth
	 *        2 = Happiness
	 *        3 = Friendliness
	 *        4 = Generosity
	 *        5 = Aggression
	 *        6 = Extroversion
	 *        7 = Caring
	 */
	public final void setScores(final int[] values) {applyScores(values);}
	/**
	 * values needs at least 8 entries, and extra entries are ignored. If it is shorter, the fields
	 * before the missing index are already overwritten when the exception is thrown. Scores are
	 * not range-checked, and the scores array is only refreshed by the next syncScores.
	 */
	public final void applyScores(final int[] values) {
		health = values[0];
		wealth = values[1];
		happiness = values[2];
		friendliness = values[3];
		generosity = values[4];
		aggression = values[5];
		extroversion = values[6];
		caring = values[7];
	}

	/**
	 * Return personality's trait scores as an array
	 *  @return array :
	 *        0 = Health
	 *        1 = Wealth
	 *        2 = Happiness
	 *        3 = Friendliness
	 *        4 = Generosity
	 *        5 = Aggression
	 *        6 = Extroversion
	 *        7 = Caring
	 */
	public final int[] getScores() {
		syncScores();
		// This is the shared internal array. Writing into it never reaches the fields, and the
		// next sync overwrites such writes.
		return scores;
	}
	public final void syncScores() {
		// Creates the array on first use if it has not been allocated yet.
		if (scores == null) {
			scores = new int[traitCount];
		}
		scores[0] =health;
		scores[1] = wealth;
		scores[2] = happiness;
		scores[3] = friendliness;
		scores[4] = generosity;
		scores[5] = aggression;
		scores[6] = extroversion;
		scores[7] = caring;
	}
	/**
	 * @return health score
	 */
	public final int getHealth() {return health;}
	/**
	 * @return Wealth score
	 */
	public final int getWealth() {return wealth;}	
	/**
	 * @return Happiness score
	 */
	public final int getHappiness() {return happiness;}
	/**
	 * @return Friendliness score
	 */
	public final int getFriendliness() {return friendliness;}
	/**
	 * @return generosity score
	 */
	public final int getGenerosity() {return generosity;}
	/**
	 * @return aggression score
	 */
	public final int getAggression() {return aggression;}
	/**
	 * @return extroversion score
	 */
	public final int getExtroversion() {return extroversion;}
	/**
	 * @return caring score
	 */
	public final int getCaring() {return caring;}
	/**
	 * Get the trait name for this Personality
	 * @param index specifies trait to retrieve 
	 *        0 = Health
	 *        1 = Wealth
	 *        2 = Happiness
	 *        3 = Friendliness
	 *        4 = Generosity
	 *        5 = Aggression
	 *        6 = Extroversion
	 *        7 = Caring
	 * @return the trait name
	 */
	public static String getTraitName(final int index) {return TRAIT_NAMES[index];}
	/**
	 * @return name of section in data file.
	 */
	public static String getDataName() {return "WNPersonality";}
	/**
	 * Describe a score as a rating followed by its value
	 */
	private static String describeLevel(final int value) {
		String result = "";
		// Bands: below 20, 20 to 39, 40 to 59, 60 to 79, and 80 or more. Negative values fall in
		// the lowest band. For example, 45 gives "Average [45]".
		if (value < 20) {result += "Well Below Average ";}
		else if (value < 40) {result += "Below Average ";}
		else if (value < 60) {result += "Average ";}
		else if (value < 80) {result += "Above Average ";}
		else {result += "Well Above Average ";}
		result += "[" + value + "]";
		return result;
	}
	public final String toString() {
		// Only health, wealth and happiness are listed, and the text ends with a line separator.
		String result = "";
		result += "Health = " + describeLevel(health) + " ";
		result += "Wealth = " + describeLevel(wealth) + " ";
		result += "Happiness = " + describeLevel(happiness) + WriteItUtils.lineSeparator;
		return result;
	} 
		
}

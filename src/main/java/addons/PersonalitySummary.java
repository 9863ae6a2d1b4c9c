/*
 * Builds a character's personality text from sectioned add-on contents and randomly sets its
 * personality scores. generatePersonality reads the "<type>_SPECIFIC" section, has
 * buildSpecificTraits shuffle it and turn some of its traits into sentences, scores up to eight
 * "<TYPE>_GENERAL" lines, and ends with a random "<TYPE>_FAMOUS" entry. One shared Random, seeded
 * from the clock, drives every choice, so the output differs between runs. The remaining helpers
 * build add-on paths under the working directory and parse year ranges such as "500BC-200BC" for
 * isYearInRange.
 */
package addons;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import miralio.Character;
import miralio.Personality;
import miralio.WriteItUtils;

public final class PersonalitySummary
{
	static Random random = new Random((new Date()).getTime() );

	/**
	 * @param gender section name to read
	 * @param fileContents contents to read the section from
	 * @return the text of the section
	 */
	static String buildPersonality(String sectionName, String fileContents)
	{
		String sectionText		 = "";

		if( sectionName == null || sectionName.equals("") || fileContents == null || fileContents.equals("") )
			throw( new IllegalArgumentException("Invalid details for personality summary") );

		sectionText = WriteItUtils.readSectionText(fileContents,sectionName);

		return( sectionText );
	}

	/**
	 * Builds the personality text for a character and sets its personality scores.
	 * 
	 * @param c the character
	 * @param personalityType base name of the sections to read
	 * @param fileContents contents to read the sections from
	 * @return the personality text
	 */
	static String generatePersonality(Character c, String personalityType,String fileContents )
	{
		String 			generalTraitString = "";
		String 			specificTraitString = "";
		String 			personalityString = "";
		List			generalTraitList=null,specificTraitList=null;
		Personality	personality;
		String pronoun = c.getNickname();
		int scores[] = new int[8];

		specificTraitList = WriteItUtils.readSectionLines(fileContents, personalityType + "_SPECIFIC");

		specificTraitString = specificTraitString + buildSpecificTraits(c, pronoun, fileContents, specificTraitList);

		personalityString = specificTraitString + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator;

		/// choose one by random
		if( personalityString.equals("") && specificTraitList.size() > 0 )
			personalityString = (String)specificTraitList.get( random.nextInt(specificTraitList.size()) );


		generalTraitList = WriteItUtils.readSectionLines(fileContents, (personalityType + "_GENERAL").toUpperCase() );

		personality = c.getPersonality();
		
		// At most eight lines are scored; slots past the end of the list keep 0.
		for( int i = 0 ; i < generalTraitList.size() && i < 8 ;i++ ) {
			generalTraitString = (String)generalTraitList.get(i);
			int maxScore = WriteItUtils.parseLeadingInt(generalTraitString);
			// Four draws of up to maxScore are summed, cast to int, then halved, so a score runs
			// from 0 to just under twice maxScore and averages maxScore; with maxScore 60 and
			// draws 0.5, 0.25, 0.75 and 0.5 the sum is 120, giving 60, and the top of 119 is
			// capped to 100 below.
			scores[i] = (int)((random.nextDouble()*maxScore) +
																	(random.nextDouble()*maxScore) +
																  (random.nextDouble()*maxScore) +
																	(random.nextDouble()*maxScore))/2;
			if( scores[i] > 100 ) scores[i] = 100;
		}
		
		personality.setScores(scores);
		
		String famousString = WriteItUtils.getRandomEntryFrom(fileContents,personalityType.toUpperCase() + "_FAMOUS")
				+ " can be thought of as a '" + PersonalitySummary.toDisplayName(personalityType) + "'";
		personalityString = personalityString + WriteItUtils.capitalize(famousString); 

		return( personalityString );
	}

	/**
	 * @param personalityType
	 */
	public static String toDisplayName(String personalityType) {
		personalityType = WriteItUtils.titleCase(personalityType);
		personalityType = WriteItUtils.replaceAllRegex(personalityType,"_", " ");
		return( personalityType );
	}
	
	
	private static String buildSpecificTraits(Character c, String pronoun, String fileContents,List specificTraits)
	{
		String personalityString="";
		Iterator it = null;
		String trait = null;
		int numTraitsToIncludeInThisSection = 0;

		/// resolve how many traits out of the section to use
		if( specificTraits.size() > 5 )
			numTraitsToIncludeInThisSection = 3 + random.nextInt( specificTraits.size()-5 );
		else
			numTraitsToIncludeInThisSection = specificTraits.size();

		it = shuffle(specificTraits).iterator();
		for( int i = 0 ; it.hasNext() && i < numTraitsToIncludeInThisSection ; i++ ) {
			trait = WriteItUtils.resolveAlternatives( (String)it.next() );
			// The nickname replaces <PRONOUN> in the first trait and in every third one after it;
			// the rest get the <HESHEIT> tag, which goes to the expandTagsFrom call below along
			// with the character's gender.
			if( i%3 == 0 )
				trait = WriteItUtils.replaceAllRegex(trait,"<PRONOUN>", pronoun);
			else
				trait = WriteItUtils.replaceAllRegex(trait,"<PRONOUN>", "<HESHEIT>");

			trait = WriteItUtils.expandTagsFrom( fileContents, trait, c.getGender() );
			trait = trait.trim();

			if( !trait.endsWith(".") ) trait += ".";
			personalityString = personalityString + WriteItUtils.capitalize(trait) + " ";
		}

		return( personalityString );
	}

	/**
	 * Inserts each element in turn at a random index from 0 to the current result size, giving a
	 * random order without changing the input; every element must be a String.
	 */
	private static List shuffle( List list ) {
		List result = new ArrayList();
		int i = 0;

		while( result.size() < list.size() ) {
			result.add( random.nextInt( result.size()+1), (String)list.get(i++) );
		}
		return( result );
	}

	static boolean isYearInRange(int age, int yearToCheck,String fileContents)
	{
		boolean result = true;
		// Picks a random YEAR entry on each call, then fails if the year comes before its start,
		// or if yearToCheck minus age, the birth year, is after its end.
		String yearRange = WriteItUtils.getRandomEntryFrom(fileContents, "YEAR");

		if( yearToCheck < parseStartYear(yearRange) ) return( false );
		if( yearToCheck-age > parseEndYear(yearRange) ) return( false );
		return( result );
	}

	
	/**
	 * @param fullFilename
	 */
	static String getPeriodAddonPath(String fullFilename) {
	
		return( System.getProperty("user.dir") + System.getProperty("file.separator") + fullFilename + "." + WriteItUtils.getPeriodExtension() );
	}
	
	/**
	 * @param fullFilename
	 */
	static String getPersonalityAddonPath(String fullFilename) {
	
		return( System.getProperty("user.dir") + System.getProperty("file.separator") + fullFilename + "." + WriteItUtils.getPersonalityExtension() );
	}
	
	
	/**
	 * Takes the leading number and negates it when "BC-" appears later in the text, so
	 * "500BC-200BC" starts at -500.
	 */
	static int parseStartYear(String yearRange) {
		yearRange = yearRange.trim().toUpperCase();
		int startyear=0;

		startyear = WriteItUtils.parseLeadingInt(yearRange);;

		if( yearRange.indexOf("BC-") > 0 )
			startyear = startyear * -1;
		return( startyear );
	}


	static int parseEndYear(String yearRange) {
		int endyear=0,start=0;
		yearRange = yearRange.trim().toUpperCase();


		int startyear = parseStartYear(yearRange);
		start = yearRange.indexOf("-");
		
		if( start >= 0 ) {
			endyear = WriteItUtils.parseLeadingInt(yearRange.substring(start+1));

			// Only a trailing BC makes the end negative: "500BC-200BC" ends at -200, while
			// "1900-1950" ends at 1950.
			if( yearRange.endsWith("BC") )
				endyear = endyear * -1;
		}
			
		// Without a dash the end stays 0 and is raised to the start, so "1900" covers only 1900.
		if( endyear < startyear ) endyear = startyear;
		return( endyear );
	}
}

package wordfinder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import messages.ErrorDialog;

/**
 * Class that handles interaction with the actual WordNet text files
 */
public final class Dictionary {


	// list of paths to relevant WordNet files
	private static final String wordNetDir = System.getProperty("user.dir") +System.getProperty("file.separator");
	
	/**
	 * These arrays are indexed by word type 0 to 3, in the same order as posName. Any other index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] indexFileNames = {wordNetDir + "noun.idx",wordNetDir + "verb.idx",
	wordNetDir + "adj.idx",wordNetDir + "adv.idx"};

	private static final String[] dataFileNames = {wordNetDir + "noun.dat",wordNetDir + "verb.dat",
	wordNetDir + "adj.dat",wordNetDir + "adv.dat"};

	private static final String[] exceptionFileNames = {wordNetDir + "noun.exc",wordNetDir + "verb.exc",
		wordNetDir + "adj.exc",wordNetDir + "adv.exc"};

	private static final String mainDictPath = wordNetDir + "main.dict";

	// list of File objects for these files
	private static final File indexFiles[]= {new File(indexFileNames[0]), 
		new File(indexFileNames[1]), new File(indexFileNames[2]),
		new File(indexFileNames[3])};
	
	private static final File dataFiles[] = {new File(dataFileNames[0]),
		new File(dataFileNames[1]),new File(dataFileNames[2]),
		new File(dataFileNames[3])};
		
	private static final File exceptionFiles[] = {new 
		File(exceptionFileNames[0]),new File(exceptionFileNames[1]),
		new File(exceptionFileNames[2]),new File(exceptionFileNames[3])};

	// the main dictionary file
	private static RandomAccessFile dictionaryFile = null;
	
	/**
	 * Method that returns the actual string representing the given part of speech
	 */
	static final String posName(int posCode) {
	String posName = "Unknown word type";

	switch ( posCode )	{
		case 0:
			posName = "noun";
			break;
		case 1:
			posName = "verb";
			break;
		case 2:
			posName = "adjective";
			break;
		case 3:
			posName = "adverb";
			break;
		}

		return posName;
	}
	/**
	 * Fetches the exception data about 'word' for the part of speech given 
	 * by 'wordType'
	 */
	private static String readExceptionBase(int wordType, String word) {
		File exceptionFile;
		String line;
		StringTokenizer st;

		line = "";

		exceptionFile = exceptionFiles[wordType];
		if (exceptionFile != null && exceptionFile.isFile()) {
			line = findIndexEntry(exceptionFile, word);
		} else {
			new ErrorDialog( "Cannot file data file :"
				+ exceptionFileNames[wordType] );
		}
		// An exception line's first token is the inflected form and the second is the base. Only
		// that second token is returned, and "" when no line is found.
		if(line.length() > 0) {
			st = new StringTokenizer(line);
			if(st.hasMoreTokens()) st.nextToken();
			if(st.hasMoreTokens()) line = st.nextToken();
		}

		return line;
	}
	/**
	 * Looks up the base form of a non-base word by looking in the
	 * exception file for words of that particular type.
	 */
	public static String lookupExceptionBase(int wordType,String word) {
		return readExceptionBase(wordType,word);
	}
	/**
	 * Searches the main dictionary file for up to maxCount words
	 * matching the given word, which may contain ? and * wildcards.
	 */
	public static String[] searchDictionary(String word, int maxCount) {
		boolean wildCard;
		boolean firstLetterSearch;
		int count;
		String[] found;
		String line;
		char firstLetter;
		Pattern pattern;
		Matcher matcher;
		String searchPattern;
		int len;

		found = new String[maxCount];
		
		try {
			len = word.length();
			// The main dictionary file is opened once and kept open across calls; every search
			// rewinds it to the start.
			if(dictionaryFile == null) { 
				dictionaryFile = new RandomAccessFile(mainDictPath,"r");
			}
			dictionaryFile.seek(0);
			firstLetterSearch = false;

			firstLetter = word.charAt(0);
			if(Character.isLetter(firstLetter)) {
				firstLetterSearch = true;
				seekFirstLetter(dictionaryFile,firstLetter);
			}
			count = 0;
			line = null;
			searchPattern = toSearchPattern(word);
			wildCard = false;
			if(word.indexOf("*") >= 0) {
				wildCard = true;
			}

			pattern = Pattern.compile(searchPattern,Pattern.CASE_INSENSITIVE);
			/*
			 * Read the lines in the main dictionary file and check which
			 * ones match the search pattern.
			 */
			while ((line = dictionaryFile.readLine()) != null) {
				// Without '*', only lines of exactly the word's length are tested. This makes the
				// open end of "^c.t" exact: "cat" matches and "cats" is skipped.
				if(line.length() == len || (wildCard && word.replace("*", "").length() <= line.length())) {
					matcher = pattern.matcher(line);				
					if(matcher.find()) {
						found[count++] = line;
						if(count >= maxCount) break;
					}
				}
				// The scan stops at the first line whose first character is above the letter,
				// which relies on the file being sorted.
				if(firstLetterSearch) {
					if(line.length() > 0 && line.charAt(0) 
						> firstLetter) break;
				}
			}
		}
		catch(Exception e) {
			new ErrorDialog("Problem reading dictionary file " + mainDictPath
				+ " " + e);
		}

		return found;
	}
	/**
	 * Converts the word given by the user, with ? and * wildcards, to a
	 * regular expression.
	 */
	private static String toSearchPattern(String word) {
		String pattern,newPattern;

		// Example: "c?t*" becomes "^c.t.*$", and "c?t" becomes "^c.t". Other regex characters in
		// the word pass through unchanged.
		pattern = "^" + word;
		newPattern = pattern.replaceAll("\\?","\\.");
		if(newPattern.indexOf("*") >= 0) {
			pattern = newPattern;
			pattern = pattern.replaceAll("\\*","\\.\\*");
			pattern = pattern + "$";
		} else {
			pattern = newPattern;
		}
		
		return pattern;
	}
	/*
	 * Binary search for the line holding just the given letter, leaving
	 * the file positioned at the start of that line.
	 */
	private static void seekFirstLetter(RandomAccessFile dictionaryFile, char ch) {
		long min,max,split,move;
		String str,line;
		boolean found;
		int compare;
		StringBuffer buff;
		int b;

		str = "" + ch;
		min = 0;
		found = false;
		line = null;

		try {
			max = dictionaryFile.length();
			split = (max - min) / 2;
			move = 1024;
			do {
				// Seeking to split - 1 and discarding through the next newline starts the read on
				// a line boundary, so a line that begins exactly at split is the one read. At
				// split 1 the read starts at offset 0.
				dictionaryFile.seek(split - 1);
				if(split != 1) {
					do {
						b = dictionaryFile.read();
					} while(b != '\n' && b != -1);
				}
				buff = new StringBuffer("");
				do {
					b = dictionaryFile.read();
					if(b != '\n' && b != -1) {
					buff.append((char)b);
					}
				} while(b != '\n' && b != -1);
				line = buff.toString();
				if(line.equals(str)) {
					// Rewinds past the newline and the line's bytes to leave the file at the start
					// of the matched line. This assumes one byte per character and a line ended by
					// '\n'.
					dictionaryFile.seek(dictionaryFile.getFilePointer() - 1
						- line.length());
					found = true;
					continue;
				}
			    compare = line.compareTo(str);
				if(compare < 0) min = split;
				else if(compare > 0) max = split;
				else continue;

				move = (max - min)/2;
				split = min + move;

			} while(!found && move != 0);
		} catch (IOException e) {
			new ErrorDialog("Error reading data " + e);
		}
	}
	/**
	 * Finds and returns the line in the index file for the word 
	 * given by 'word' and the part of speech given by 'wordType'
	 */
	public static String lookupIndexLine(int wordType, String word) {
		File indexFile;
		String line;

		line = "";
		indexFile = indexFiles[wordType];
		if (indexFile != null && indexFile.isFile())
			line = findIndexEntry(indexFile, word);
		else
			new ErrorDialog( "Cannot file data file :"
				+ indexFileNames[wordType] );

		return line;
	}
	/**
	 * Reads a synset line from a data file
	 */
	public static String readDataLine(int wordType, long offset) {
		return readLineAt(dataFiles[wordType], offset);
	}
	/**
	 * Returns the line in the given file which begins at the given offset
	 */
	private static String readLineAt(File file, long offset) {
		StringBuffer b;
		RandomAccessFile r;
		int ch;

		b = new StringBuffer();
		r = null;
		try {
			// The file is opened and closed on every call, and each byte is taken as one char.
			r = new RandomAccessFile(file, "r");
			r.seek(offset);
			do {
				ch = r.read();
				if (ch != '\n' && ch != -1)
					b.append((char) ch);
			}while (ch != '\n' && ch != -1);
		} catch (IOException e) {
			new ErrorDialog( "Error reading data" );
		} finally {
			try {
				if (r != null)
					r.close();
			} catch (IOException e) {
				new ErrorDialog(
					"Cannot close data file " + e );
			}
		}
		return b.toString();
	}
	/**
	 * Locates the entry in the given file for the given word
	 * by a binary search over the sorted lines
	 */
	private static String findIndexEntry(File file, String word) {

		// Example: " Ice Cream" becomes "ice_cream ". The trailing space keeps "ice" from matching
		// the line for "ice_cream".
		word = word.trim().toLowerCase();
		word = word.replace(' ', '_' ) + " ";
		String str,line;
		StringBuffer buff;
		RandomAccessFile dataFile;
		long min,max,split,move;
		int compare;
		int b,length;
		String subStr;

		str = "";

		try {
			line = null;
			dataFile = new RandomAccessFile(file,"r");
			min = 0; 

			max = file.length();
			split = (max - min) / 2;
			move = 1024;
			do {
				dataFile.seek(split - 1);
				if(split != 1) {
					do {
						b = dataFile.read();
					} while(b != '\n' && b != -1);
				}
				buff = new StringBuffer("");
				do {
					b = dataFile.read();
					if(b != '\n' && b != -1) {
					buff.append((char)b);
					}
				} while(b != '\n' && b != -1);
				line = buff.toString();
				if(line.startsWith(word)) {
					str = line;
					break;
				}
				if(word.length() > line.length()) {
					length = line.length();
				} else {
					length = word.length();
				}

				// Only the common prefix is compared, so a line shorter than the word is ordered
				// by its whole text.
				subStr = line.substring(0,length);
			    compare = subStr.compareTo(word);

				if(compare < 0) min = split;
				else if(compare > 0) max = split;
				else continue;

				// The search ends when the range can no longer be halved; a word that is never
				// found returns "".
				move = (max - min)/2;
				split = min + move;

			} while(move != 0);
			dataFile.close();
		} catch(Exception e) {
			new ErrorDialog("Problem getting sections " + file
				+ " " + e); 
		}

		return str;
	}
}

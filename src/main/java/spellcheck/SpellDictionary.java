package spellcheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

import miralio.MessageDialog;
import miralio.RankedLabel;

/**
 * The SpellDictionary class stores a dictionary of words for the spell checker.
 * The default dictionary file can be set and words can also be added to a
 * separate user-specific dictionary. 
 * <p>
 * When an instance of this class is created it reads all of the words
 * in the dictionary file into a map with the soundex value as the key and
 * each word as the value placed in a linked list.
 * Then any associated user dictionary containing extra words can be added into
 * the dictionary. 
 * <p>
 * Once created the dictionary is ready to be used and words can be checked for
 * inclusion in the dictionary, or suggestions can be obtained for a word.
 *
 */
public final class SpellDictionary {
    
    /**
     * Letters written over each position, or inserted at each gap, when getSuggestions builds
     * variant spellings of a word.
     */
    private static final char [] alphabet = 
      { 'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};

    /**
     * Maps each Soundex key to a LinkedList of lower-case words sharing that key. The initial
     * capacity is 2^18 = 262144 buckets, so about 196608 keys fit before the first rehash at
     * HashMap's default 0.75 load factor.
     */
    protected HashMap wordMap = new HashMap( 1 << 18 );

    // The encoder converts a word into an index into the
    // dictionary
    private Soundex hasher = null;

    // The base dictionary file and the user dictionary file
    static File dictionaryFile = null;
    /**
     * Null until setUserDictionary is called; while it is null, addWord keeps new words in memory
     * only.
     */
    private File userDictionaryFile = null;

    /**
     * Creates a new dictionary and loads the words from the given file.
     * @param aDictionaryFileName the file name of the base dictionary.
     */
    public SpellDictionary(String aDictionaryFileName) throws FileNotFoundException, IOException {	
		// The encoder must exist before loadWords runs, because indexing each word encodes it.
		hasher = new Soundex();
		File dict = new File(aDictionaryFileName);
		// loadWords reports read problems in a dialog rather than throwing, so the assignment
		// below runs even when the file could not be read.
		loadWords(dict);
		// Static, so it is shared by every instance: once any dictionary has been constructed,
		// addWord on any instance may write to its user file.
		dictionaryFile = dict;
    }
    
    /**
     * Adds a word to the dictionary and appends it to the user dictionary file if one is set.
     * @param aWord the word to add
     */
    public final void addWord(String aWord) {
		// The word is indexed in memory before the file write, so this dictionary finds it even if
		// the write fails.
		indexWord( aWord );
		// without a base dictionary the user-specific dictionary is not written either
		if (dictionaryFile == null) return;
		try {
			// also write it out to the user-specific word list
		    if (userDictionaryFile!=null) { 
				// Append mode with one word per line, the format loadWords splits on.
				FileWriter writer = new FileWriter(userDictionaryFile.toString(), true);
				try {
		 	    writer.write(aWord);
			    writer.write("\n");
				} finally {
			    writer.close();
				}
			}
		} catch (IOException e) {
		    // A failed write is only logged; the word stays in the in-memory map for this session.
		    System.out.println("Error writing to user dictionary file");
		}
    }
    
    final void setUserDictionary(String userDictionaryName) {
		// Only records the path; no words are read from it here. loadDictionary reads a word list
		// into the same map.
		userDictionaryFile = new File(userDictionaryName);
	}

    protected final void loadDictionary(String dictionaryFileName) {
		loadWords(new File(dictionaryFileName));
	}
    
    /**
     * Creates an empty file when none exists; an existing file is left as it is, since
     * createNewFile then just returns false.
     */
    static void createFile(String dictionaryFileName) {
    	File dictionaryFile = new File(dictionaryFileName);
    	try {
    		dictionaryFile.createNewFile();
    	} catch (IOException e) {
    		new MessageDialog("Failed to created user dictionary " + dictionaryFileName, "File Creation Error", JOptionPane.ERROR_MESSAGE);
    	}
    }

    /**
     * Load all of the word from the dictionary file into the internal array.
     * Any problem in reading or closing the file, such as
     * file not found, is reported in a MessageDialog.
     * @param f file to load words from
     */
    private void loadWords(File f) {
		// The length is 0 when the file does not exist, giving an empty buffer; the
		// FileNotFoundException below is then reported and nothing is indexed.
		long length = f.length();
		byte [] b = new byte [(int) length];
		FileInputStream in = null;
		try {
		    in = new FileInputStream(f);
		    // A single read may return fewer bytes than requested; a shortfall is reported, but
		    // the whole buffer is still parsed below.
		    long charsRead = in.read(b);  
		    if (charsRead != length) {  
		    	new MessageDialog("Expected " + length + " bytes in dictionary but only read " + charsRead);
		    }
		} catch (FileNotFoundException e) {
		    new MessageDialog("Could not find dictionary file " + f);
		} catch (IOException e) {
		    new MessageDialog("Problem reading from dictionary file " + f);
		} finally {
		    try {
		 if (in != null) in.close();
		    } catch (IOException e) {
			new MessageDialog("Problem closing file " + f);
		    }
		}
		
		int start = 0;
		// Splits the buffer on '\n' and '\r', with the loop's i++ stepping past each terminator.
		// For "cat\r\ndog" the segments are "cat", an empty one between '\r' and '\n', and "dog";
		// the empty one is skipped.
		for (int i = 0; i < length; i++) {
		    start = i;
		    // don't index blank lines
		    while ((i < length) && ((b[i] != '\n')) && (b[i] != '\r')) i++; 
		    // Bytes are decoded with the platform default charset.
		    if (i > start) indexWord(new String(b, start, i-start));  
		}
    }

    /**
     * Returns the key for the given word.
     * Uses the soundex algorithm to create a key for a String of letters.
     * @param aWord the word on which to generate the key
     * @return the key the given word as String
     */
    private String toKey(String aWord)  {
		return hasher.encode(aWord);
    }

    /**
     * Adds the given word into the map under its key value. 
     * The key value comes from the soundex encoding of the word.
     * Creates a new linked list to add the word into the map. If the key
     * already exists for a different word the new word is added to the
     * end of the list.
     * @param aWord the word to add in the dictionary
     */
    private void indexWord(String aWord) {
		// Words are stored lower case, so containsWord can match any capitalisation by lowering the
		// query. There is no duplicate check: adding a word twice lists it twice under its key.
		aWord = aWord.toLowerCase();
		String key = hasher.encode(aWord);
		LinkedList ll = (LinkedList) wordMap.get(key);
		if (ll != null) {
		    ll.add(aWord);
		} else {
		    ll = new LinkedList();
		    ll.add(aWord);
		    wordMap.put(key, ll);
		}
    }
    
    /**
     * Returns a linked list of words that match the key.
     * If there are no words that match that key an empty list is returned.
     * @param aKey the key to search the map for.
     * @return a list of words that match the key
     */
    private LinkedList wordsFor(String aKey) {
	// The list returned for a known key is the one held in the map, so callers must not modify it.
	// A missing key gets a fresh empty list that is not stored.
	LinkedList found = (LinkedList) wordMap.get(aKey);
	if (found == null) found = new LinkedList();
	return found;
    }

    /**
     * Check whether a word is spelled correctly
     * @param aWord the word to check spelling for
     * @return true if the word or its lower-case form is in the dictionary,
     * otherwise false
     */
    public final boolean containsWord (String aWord) {
    	if (aWord == null) return false;
    	// The key is computed from the word as given, not from its lower-case form.
    	String key = toKey(aWord);
    	LinkedList found = wordsFor(key);
    	// Stored entries are lower case, so this matches only an all-lower-case query; the next
    	// line covers capitalised and upper-case forms.
    	boolean isFound = found.contains(aWord);
    	if (!isFound) isFound = found.contains(aWord.toLowerCase());
    	return isFound;
    }

    /**
     * Collects the suggestions from the map for the given set of keys.
     * <p>
     * Each word that matches the key values is ranked by the distance
     * between the word and the string and added into a linked list.
     * @param aWord the word to rank the suggestions against
     * @param someKeys the keys to look up
     * @return the suggestions string as LinkedList for a given key values
     */
    private LinkedList collectSuggestions (String aWord, Collection someKeys) {
		LinkedList found = new LinkedList();
		Iterator iter = someKeys.iterator();
		while (iter.hasNext()) {
		    String key = (String) iter.next();
		    LinkedList words = wordsFor(key);
		    Iterator iter2 = words.iterator();
		    while (iter2.hasNext()) {
			String candidate = (String) iter2.next();
			int l = editDistance (aWord, candidate);
			// A candidate is dropped once its score reaches SpellChecker.maxSuggestionCost. Scores are in
			// edit costs of 90 to 100 per edit, not in characters.
			if (l < SpellChecker.maxSuggestionCost) found.add ( new RankedLabel (candidate,l));
		    }
		}
		return found;
    }

    /**
     * Works out the distance between the two given string values
     * and returns the distance between them.
     * @param s the first string
     * @param t the second string
     * @return the distance as int between the two strings
     */
    private static int editDistance (String s, String t) {
	
	// d[i][j] is the cost of turning the first i characters of s into the first j characters of t,
	// and m1 and n1 are the full lengths. With s empty the result is 95 times the length of t.
	int m = s.length()+1,   m1 = m-1;
	int n = t.length()+1,   n1 = n-1;
	int d[][] = new int [m][n];
	d[0][0] = 0;
	
	// a match is free; additions, substitutions and transpositions are penalised
	final int MATCH_COST = 95, SUBSTITUTE_COST = 100, TRANSPOSE_COST = 90, ADD_COST = MATCH_COST; 
	
	for ( int j = 1; j!=n; j++ ) {
	    // initialise top row
	    d[0][j] = d[0][j-1] + ADD_COST;
	}

	// The padding is added after the top row is filled, since that row needs only the lengths.
	s = " " + s;  // add a leading space so the characters are indexed from 1
	t = " " + t;
	for (int i = 1; i!=m;i++) {
	    // initialise left column
		d[i][0] = d[i-1][0] + ADD_COST;
	    for (int j = 1; j!=n; j++) {
	    	// The comparison is case-sensitive. Dictionary words are lower case, so an upper-case
	    	// letter in the checked word is charged as a substitution.
	    	if (s.charAt(i)==t.charAt(j)) {
	    		d[i][j] = d[i-1][j-1]; // no penalty for a match
	    	} else {
	    		d[i][j] = d[i-1][j-1] + SUBSTITUTE_COST; // penalty for subtituting character
		    	
		    	// a transposition costs less than a substitution
		    	if ( (i!=1) && (j!=1) && (s.charAt(i)==t.charAt(j-1)) && (s.charAt(i-1)==t.charAt(j)) ) {
		    		// Reached only when i and j are at least 2, so d[i-2][j-2] exists. For "teh"
		    		// against "the", d[1][1] = 0 and the swap costs 90, cheaper than two
		    		// substitutions at 200.
		    		int cost = d[i-2][j-2] + TRANSPOSE_COST;
		    		if ( cost < d[i][j] ) {
		    			d[i][j] = cost; // penalty for transposing two characters
		    		}
		    	}
		    	int cost = d[i-1][j] + ADD_COST; //penalty for adding a character into aWord;
		    	if ( cost < d[i][j] ) {
		    		d[i][j] = cost;
		    	}
		    	cost = d[i][j-1] + ADD_COST; // penalty for missing out a character from aWord
		    	if ( cost < d[i][j] ) {
		    		d[i][j] = cost;
		    	}
	    	}
	    }
	}
		
	// For example, "cat" to "cart" costs 95 for one insertion, and "cat" to "cut" costs 100, since
	// a deletion plus an insertion would cost 190.
	return d[m1][n1];
    }
    
    /**
     * Builds the keys of the word with each character replaced, adjacent
     * characters swapped, a character inserted and a character deleted,
     * then collects the dictionary words under those keys, ranked by their
     * distance from the word.
     * @return LinkedList of suggestions from searching the dictionary
     * @param aWord the word as string we are looking for suggestions
     */
    public final LinkedList getSuggestions(String aWord) {
		HashSet keys = new HashSet();
		// The HashSet drops variants that share a Soundex key, so each key is looked up once. For
		// a 4-letter word the loops below generate 1 + 104 + 3 + 130 + 4 = 242 strings.
		keys.add( toKey(aWord) );
	
		//change a character
		char [] wordArray = aWord.toCharArray();
		for (int i = 0; i<aWord.length(); i++) {
		    char oldChar = wordArray[i];
		    for (int j = 0; j<alphabet.length; j++) {
			wordArray[i] = alphabet[j];
			keys.add( toKey (new String(wordArray)) );
		    }
		    // Restoring the character keeps each variant to a single change.
		    wordArray[i] = oldChar;
		}
	
		//swap adjacent characters
		char [] w2 = aWord.toCharArray();
		// A one-character word has no adjacent pair, so this loop does not run.
		for (int i = 0; i<aWord.length()-1; i++) {
		    char oldChar1 = w2[i];
		    char oldChar2 = w2[i+1];
		    w2[i] = oldChar2;
		    w2[i+1] = oldChar1;
		    keys.add( toKey (new String(w2)) );
		    w2[i] = oldChar1;
		    w2[i+1] = oldChar2;
		}
	
		//add a character
		char [] w3 = (aWord + " ").toCharArray();  // allow space for one more character
		// The spare slot starts at the end and moves one place left per pass by copying the
		// previous character into it. For "ab" the forms are "ab?", then "a?b", then "?ab", with ?
		// taking each letter.
		for (int i =w3.length-1; ; i--) {
		    for (int j = 0; j<alphabet.length; j++) {
			w3[i] = alphabet[j];
			keys.add( toKey (new String(w3)) );
		    }
		    if (i == 0) break;
		    w3[i] = w3[i-1];
		}
	
		//delete a character
		w3 = aWord.trim().toCharArray();
		char [] w4 = new char [w3.length - 1];  // one character less
		System.arraycopy(w3, 0, w4, 0, w3.length - 1);
		char last = w3[w3.length-1];
		// w4 starts as the word minus its last character. Each pass puts the previously removed
		// character back and removes the one before it, so for "abc" the keys come from "ab", "ac"
		// and "bc".
		for (int i = w4.length; ; i--) {
			keys.add( toKey (new String(w4)) );
			if (i == 0) break;
			char beforeLast = last;
			last = w4[i-1];
			w4[i-1] = beforeLast;
		}
		
		// Candidates are scored against the trimmed word in its original case.
		LinkedList found = collectSuggestions ( aWord.trim(), keys );
    
		Collections.sort(found, new RankedLabel());
		return found;
    }
    	
	
	
}

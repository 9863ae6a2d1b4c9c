package spellcheck;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import miralio.MessageDialog;
import miralio.PersistentSettings;

/**
 * wraps a spell checker dictionary.
 * Checks spelling of a text component's document, making suggestions for
 * misspelt words using the spellcheck dictionary and allowing words to be
 * added to the dictionary.
 */

final public class SpellChecker
{

 /**
  * The highest edit distance a suggestion may have.
  */
 public static int maxSuggestionCost = 140;
  public static boolean ignoreAllCaps =  false;
  public static boolean ignoreMixedCase = false;
  public  static boolean skipDigitWords = true;
  public static boolean checkContractions = true;
  /**
   * Shared by every instance and used by the static methods, so a SpellChecker must be constructed
   * before getSuggestions or addWord is called.
   */
  private static SpellDictionary dictionary = null;

  /**
   * Loads the dictionaries only when none is loaded yet, so later constructions reuse the same
   * one.
   */
  public SpellChecker() {
    loadDictionaries();
  }

  /**
    * Returns alternate spellings of word
    */
  public static LinkedList getSuggestions(String validateWord, int maxNumSuggestions)
  {
    return dictionary.getSuggestions(validateWord);
  }

  public static void addWord(String word)
  {
    dictionary.addWord(word);
  }

  public static void unloadDictionary()
  {
    // The next constructor loads the dictionaries again from their files.
    dictionary = null;
  }

  /**
    *
    * Creates the master dictionary objects
    */
  private static void loadDictionaries() {
    if (dictionary == null) {
      String mainDict = "main.dict";
      String userDict = "user.dict";
      String countryDict = PersistentSettings.getString("SPELL_COUNTRY_DICTIONARY", "uk.dict");

      try
      {
        // The user dictionary is loaded after the main one and the country dictionary last, all
        // into one object.
        dictionary = new SpellDictionary(mainDict);
        SpellDictionary.createFile(userDict);
        dictionary.loadDictionary(userDict);
        dictionary.setUserDictionary(userDict);
        dictionary.loadDictionary(countryDict);
      }
      catch (Exception e)
      {
       // If a step after the main dictionary throws, the dictionary stays assigned but partly
       // loaded, and the null check stops later constructions from retrying.
       new MessageDialog("Problem creating dictionary");
      }
    }
  }

  /**
   * Checks whether a string contains any digits.  Could be more efficient.
   */
  private static final boolean containsDigit(String s)
  {
    if (s == null) return false;
    for (int i = s.length() - 1; i >= 0; i--)
    {
      if (Character.isDigit(s.charAt(i)))
        return true;
    }
    return false;
  }

  /**
   * Checks whether a string has no lowercase letters.  Could be more efficient.
   */
  private static final boolean isAllUpperCase(String s)
  {
    // Returns true for text with no lowercase letters at all, such as "123".
    for (int i = s.length() - 1; i >= 0; i--)
    {
      if (Character.isLowerCase(s.charAt(i)))
        return false;
    }
    return true;
  }

  /**
   * Checks whether any letter after the first has the opposite case of the
   * first letter.  Could be more efficient.
   */
  private static final boolean isMixedCase(String s)
  {
    // Needs a non-empty string; checkToken returns early on empty words. A capitalised word such
    // as "Hello" also counts as mixed case here.
    boolean firstIsUpper = Character.isUpperCase(s.charAt(0));
    if (firstIsUpper)
    {
      for (int i = s.length() - 1; i > 0; i--)
      {
        if (Character.isLowerCase(s.charAt(i)))
          return true;
      }
    }
    else
    {
      for (int i = s.length() - 1; i > 0; i--)
      {
        if (Character.isUpperCase(s.charAt(i)))
          return true;
      }
    }
    return false;
  }

  /*
   * Checks the passed word. The word is normalized and then checked as a
   * whole. Unless that gives -1, a word ending in 's or n't is checked again
   * without that ending. Returns 0 for an empty word.
   */
  public final int checkWord(String original)
  {
    if (original == null || original.length() == 0)
      return 0;

    // check the whole token first
    String word = normalize(original);
    int result = checkToken(word);

    // -1 means accepted, so only a rejected word is retried without its ending, e.g. "dog's" as
    // "dog" and "don't" as "do".
    if (result == -1)
      return result;

    if (checkContractions)
    {
      // catch genitives 's and n't when at end of word
      if (word.endsWith("'s"))
        result = checkToken(word.substring(0, word.length()  - 2));
      else if (word.endsWith("n't"))
        result = checkToken(word.substring(0, word.length() - 3));
    }
    return result;
  }

  /** Check the token itself
   * return 0 if the token is blank
   * return 1 if the dictionary lookup fails and no ignore rule applies
   * return -1 otherwise
   */
  private static int checkToken(String word)
  {
    int result = 0;
    if (word == null || word.length() == 0)
      return 0;
    // Counts as misspelled only when the lookup fails and no enabled ignore rule matches.
    if (!dictionary.containsWord(word) &&
        !(ignoreMixedCase && isMixedCase(word)) &&
        !(ignoreAllCaps && isAllUpperCase(word)) &&
        !(skipDigitWords && containsDigit(word)))
      result++;
    if (result == 0)
      return -1;
    return 1;
  }

  /**
   * Lowercases the word and removes one trailing and one leading
   * quote (' or ").
   */

  private static String normalize(String word)
  {
    if (word == null)
      return word;
    else if (word.equals(""))
      return word;
    else
      word = word.toLowerCase();

    // The length checks keep a lone quote from being stripped to an empty string: "'" stays "'",
    // "'hello'" becomes "hello".
    if (word.length() <= 1) return word;
    if (word.endsWith("\'") || word.endsWith("\""))
      word = word.substring(0, word.length() - 1);
    if (word.length() <= 1) return word;
    if (word.startsWith("\'") || word.startsWith("\""))
      word = word.substring(1);
    return word;
  }

	/**
	 * Kept per checker instance: words chosen as "ignore always" are skipped only for the rest of
	 * this run, matched ignoring case and surrounding whitespace.
	 */
	List <String> ignoredWords = new ArrayList <String> ();

	/**
     * Creates a new SpellChecker from the text areas document.
     * If no text has been highlighted searches the whole document.
     * If text has been highlighted only searches within the highlighted text.
     * If a word cannot be found in the spellcheck dictionary suggestions are provided
     * allowing the user to correct the spelling of the word or
     * add the word to the dictionary.
     * @param area the text area with the document to be spell-checked
     * @param elementName the title of the spell check dialog
     */
	public SpellChecker(JTextComponent area, String elementName) {
	    SpellCheckDialog checkDialog = new SpellCheckDialog();
	    checkDialog.setTitle(elementName);
	    // The wait cursor covers only the SpellChecker construction below.
	    area.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    area.requestFocusInWindow();
	    
	    SpellChecker checker = new SpellChecker();
	    area.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

	    String spellCheckEndMessage = "Spell check complete";
	    
	    javax.swing.text.Document document = area.getDocument();
    	
	    int startAll = 0;
	    int startSelection = area.getSelectionStart();
	    
	    int endSelection = area.getSelectionEnd();
	    // With no selection, or an empty one, checking runs from offset 0 to the end of the
	    // document, whatever the caret position. Otherwise it starts at the selection start.
	    if ((endSelection == 0) || (endSelection == startSelection)) {
	    	endSelection = document.getLength();
	    } else {
	    	startAll = startSelection;
	    }

	    int endAll = endSelection;

	    try {
	    	// The text is discarded; the call makes an invalid range throw BadLocationException
	    	// before any word is checked.
	    	if (endAll - startAll > 0) document.getText(startAll, endAll - startAll);
	    	boolean finished = false;
	    	int originalLength;
	    	int changedLength;
	    	int increment;
	    	int i = startAll;
	    	// Offsets are absolute document positions. endAll is moved by each replacement so it
	    	// keeps marking the same end of the text.
	    	while ( (!finished) && (i <= endAll)) {
	    		increment = 0;
	    		WordSpan wordPosition = nextWord(document, i);
	    		if ((wordPosition.word.length() > 0) && (wordPosition.start < endAll) && (!isIgnored(wordPosition.word)) && (isMisspelled(checker, wordPosition.word)) ) {
	    			checkDialog.setMisspelledWord(wordPosition.word);
	    			checkDialog.setContext(document.getText(startAll, endAll - startAll), wordPosition.start - startAll);  // show word in context
	    			checkDialog.setSuggestions(SpellChecker.getSuggestions(wordPosition.word, SpellChecker.maxSuggestionCost));
	    			checkDialog.fillComponents();
	    			checkDialog.setVisible(true);
	    			// Codes -1 and 6 end the run. Any code not listed leaves the text unchanged,
	    			// and checking resumes at the end of this word.
	    			switch(checkDialog.getResult()){
	    			    case -1 :
	    			    case 6 : { // stop checking
	    			    	finished = true;
	    			    	spellCheckEndMessage = "Spell checking stopped";
			    			break;  
	    			    }
	    			    case 2 : { // ignore always
	    			        ignoredWords.add(wordPosition.word);
	    			        break;
	    			    }
	      			    case 3 : { // add to dictionary
	    			    	String word = wordPosition.word;
	    			    	if (!word.equals("")) SpellChecker.addWord(word);
	    			    	break;
	      			    }
	    			    case 4 : { // replace
	    			    	replaceWord(document, checkDialog.getReplacementText(), wordPosition.word, wordPosition.start);
	    			    	originalLength = wordPosition.word.length();
	    			    	changedLength = checkDialog.getReplacementText().length();
	    			    	// Both endAll and the next start shift by the change in length.
	    			    	// Replacing "alot" with "a lot" gives 1, so scanning resumes right
	    			    	// after the inserted text, which is not checked again.
	    			    	increment = changedLength - originalLength;
		    				endAll += increment;
	    			    	break;
	    				}
	      			    case 5 : { // replace all
	      			    	int lengthBefore = document.getLength();
	      			    	increment = replaceFollowing(document, checkDialog.getReplacementText(), wordPosition.word, wordPosition.start, endAll - wordPosition.start);
	      			    	endAll = endAll + document.getLength() - lengthBefore; 
	      			    	break;
	    			    }
	      			    default :
	      			    	break;
	    			} // end switch
	    		} else {
	    			// Adds one to step over the character that ended the word. For the empty word
	    			// returned at the end of the document, this moves i past endAll and the loop
	    			// stops.
	    			increment++;
	    		}
	    		i = wordPosition.end + increment;
	    	}
	    	new MessageDialog(spellCheckEndMessage);
	    	checkDialog.dispose();
	    } catch (BadLocationException e) {
	    	new MessageDialog("Cannot check spelling " + e, "Spelling Error", JOptionPane.ERROR_MESSAGE );
	    }
	} // end constructor
	
	
	/**
	 * Returns true if the word is in the list of words to ignore.
	 * The comparison ignores case and surrounding whitespace.
	 * @param word the word to check if in ignore list
	 * @return true if found otherwise false
	 */
	private boolean isIgnored(String word) {
		boolean isFound = false;
		Iterator <String> iter = ignoredWords.iterator();
		while ( (iter.hasNext()) && (isFound == false) ) {
			// Both sides are upper-cased and trimmed. The loop stops at the first match, so
			// duplicates in the list are harmless.
			String next = iter.next().toUpperCase().trim();
			if (next.equals(word.toUpperCase().trim())) isFound = true;
		}
		return isFound;
	}
	
	/**
     * Searches from the given start position for words that match 
     * the given word and replaces the word in the Document 
     * with the given replacement String, ignoring case.
     * @param document the Document to process
     * @param replacement the String with which to replace any matching word
     * @param word the String to search for
     * @param startPosition indicates letter in the Document where start searching
     * @param length the number of characters after startPosition to search
     * @return the change in length made by the last replacement
     */
    private int replaceFollowing (Document document, String replacement, String word, int startPosition, int length) {
    	WordSpan wordPosition = null;
    	int nextWordPosition = startPosition;
    	int stopPosition = startPosition + length;
    	int increment = 0;
    	int replacedIncrement = 0;
    	try { 
    		// Matching ignores case, but the replacement is inserted exactly as given, so "Teh"
    		// and "teh" both become the same replacement text.
    		String find = word.trim();
    		find = find.toLowerCase();

    		boolean notFinished = true;
    		while (notFinished) {
    			// Starts at the misspelled word itself, so that occurrence is replaced too. The
    			// loop ends at the end of the document, where the word is empty, or once the next
    			// start passes stopPosition.
    			wordPosition = nextWord(document, nextWordPosition);
    	    	if (wordPosition.word.equals("")) {
    	    		notFinished = false;
    	    	} else {
    	    		increment = 0;
    	    		String next = wordPosition.word.trim().toLowerCase();
    	    		if ( next.equals(find) && (wordPosition.start < stopPosition) ) {
    	    			document.remove(wordPosition.start, word.length());
    	    			document.insertString(wordPosition.start, replacement, null);
    	    			increment = replacement.length() - word.length();
    	    			// stopPosition moves with each change so it keeps bounding the same
    	    			// stretch of the original text.
    	    			stopPosition = stopPosition + increment;
    	    			replacedIncrement = increment;
    	    		}
        	    	nextWordPosition = wordPosition.end + increment;    // compensate for any replacement      
    	    		if (nextWordPosition > stopPosition) notFinished = false;
    	    	}
    		}
    	} catch (BadLocationException e) {
    		new MessageDialog("Cannot replace " + word + " with " + replacement + e, "Spelling Error", JOptionPane.ERROR_MESSAGE );
    	}
    	return replacedIncrement;
    }
    
    /**
     * Replaces word at given position in the Document with the given replacement.
     */
    private static void replaceWord(Document document, String replacement, String word, int position) {
    	try {
    	    // The removed length comes from word, so position and word must describe the same
    	    // characters in the document.
    	    document.remove(position, word.length());
    		document.insertString(position, replacement, null);
    	} catch (BadLocationException e){
    	      new MessageDialog("Cannot change '" + word + "' to '" + replacement + "'", "Spelling Error", JOptionPane.ERROR_MESSAGE );
    	}
    }   
 
    /**
     * Returns true if the word is neither numeric nor blank and the
     * spell checker reports an error for it.
     * @param checker the spell checker to use
     * @param word the word to check
     * @return true if the Word is possible spelling error otherwise false
     */
    private static boolean isMisspelled(SpellChecker checker, String word) {
    	boolean isMisspelled=false;
    	if  ( !SpellCheckDialog.isNumeric(word) && !SpellCheckDialog.isBlank(word)) {
    		// Any positive result from checkWord counts as a misspelling. Numbers and blank
    		// strings are never sent to the checker.
    		if (checker.checkWord(word) > 0) isMisspelled=true;
    	}
    	return isMisspelled;
    }

    /**
     * Searches the Document for the next word starting from the given position.
     * Records the start and end position of the next word.
     * Allows words to start with leading apostrophes.
     * @param document the Document to check for spelling
     * @param position int position in the Document to start checking
     * @return the next word with its start and end positions
     */
    private WordSpan nextWord(Document document, int position) {
    	int length = document.getLength();
    	WordSpan wordPosition = new WordSpan();
    	// i counts the separator characters skipped before the word; the start is position plus
    	// that count.
    	int i = 0;
    	int wordStart = position;
    	int index = position;
    	String aWord = "";
        try {
         boolean space = true;
         // Scans up to the document length, not to any end offset of the caller. When no word
         // follows, the word is empty and start equals end, just after the last separator.
         while (index < length) {
             String textCharacter = document.getText(index++, 1);
             char c = textCharacter.charAt(0);
             // skip leading spaces
             if ( (space) && isWordChar(c) ) space = false;
             if (space) i++;
             if ( !space ) {
                 if (isWordChar(c)) {
                     aWord = aWord + c;
                 } else {
                     // The terminating character is consumed from index but not included, because
                     // end is computed from the word length.
                     break;
                 }
             }               
         }
         wordPosition.setWord(aWord);
         wordPosition.start = wordStart + i + aWord.length() - wordPosition.word.length();
         // start and end bracket the word without its leading apostrophes; for "'tis" start is
         // just after the apostrophe.
         wordPosition.end = wordPosition.start + wordPosition.word.length();
        } catch (BadLocationException e) {
            // On failure the span keeps its defaults: an empty word with start and end at 0.
            new MessageDialog("Cannot get next word to spellcheck", "Spellcheck Error", JOptionPane.ERROR_MESSAGE);
        }
        return wordPosition;
    }
    
    /**
     * Returns whether the given character is equal to an alphabetic or numeric character
     * or an apostrophe.
     * @param ch the char under test
     * @return true if the character is a letter, digit or apostrophe, else false
     */
    private static boolean isWordChar(char ch) {
    	boolean isWordChar = false;
    	// Character.isLetterOrDigit accepts letters of any script. Hyphens and other punctuation
    	// end a word, so "well-known" is checked as "well" and "known".
    	if ( Character.isLetterOrDigit(ch) || ch=='\'') isWordChar=true;
    	return isWordChar;
    } 
    
    /**
     * The WordSpan class records a word its start and end, allowing for the word
     * to start with leading apostrophes.
     */
    private static final class WordSpan {
        int start;
        int end;
        String word;
        
        /**
         * The defaults describe an empty word at offset 0.
         */
        WordSpan() {
            this.start = 0;
            this.end = 0;
            this.word = "";
        }
        
        /**
         * Every leading apostrophe is removed, but the span's offsets are left unchanged.
         */
        final void setWord(String aWord) {
            word = aWord;
            // need to compensate for leading apostrophes
            while (word.startsWith("'")) word = word.substring(1);    
        }
    }
}

package spellcheck;

import java.util.LinkedList;

import miralio.MessageDialog;
import miralio.PersistentSettings;

/**
 * wraps a spell checker dictionary.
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
}

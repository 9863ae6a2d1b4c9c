package spellcheck;

/**
 * <p>Description: A Soundex phonetic encoder</p>
 *
 */

public final class Soundex
{
  /**
   * Whether a trailing 's' is stripped from words before encoding them
   */
  protected boolean stripPlurals = false;

  /**
   * Length of the code, including the first letter. A negative value
   * means the code is not limited in length.
   */
  protected int codeLength = 4;

  /**
   * <p>If the word is very small, pad the end of the code with
   * 0's so all codes have the same size.</p>
   */
  protected boolean padWithZeros = true;

  /**
   * The traditional US Census soundex code, one entry per letter a-z.
   * <p>Letters without a code are marked with -1</p>
   */
  final static int[] letterCodes =
    {
    -1,   /* A */
    1,   /* B */
    2,   /* C */
    3,   /* D */
    -1,   /* E */
    1,   /* F */
    2,   /* G */
    -1,   /* H */
    -1,   /* I */
    2,   /* J */
    2,   /* K */
    4,   /* L */
    5,   /* M */
    5,   /* N */
    -1,   /* O */
    1,   /* P */
    2,   /* Q */
    6,   /* R */
    2,   /* S */
    3,   /* T */
    -1,   /* U */
    1,  /* V */
    -1,  /* W */
    2,  /* X */
    -1,  /* Y */
    2 };  /* Z */

  /**
   * Creates the Soundex code for a word, dropping the vowels.
   * <p>Characters without a code are dropped as well</p>
   * @param param Word to hash
   */
  public final String encode(String param)
  {
    // Precondition: trim whitespace, convert to lowercase
    if (param == null) return param;
    // "Trim"
    String source = param.trim().toLowerCase();
    // Non-existant sring is benign
    if (source.length() == 0) return source;
    // Strip it
    if (stripPlurals)
    {
      // A lone "s" is kept, so the source never becomes empty.
      if (source.length() > 1)
        if (source.endsWith("s"))
        {
          source = source.substring(0, source.length() - 1);
        }
    }
    // Drop characters without a code and letters whose code repeats
    // the previous kept letter's code.
    source = collapseDuplicates(source);
    // Example: "robert" collapses to "rbrt" (vowels dropped), then encodes as "r163".
    int length = source.length();
    int currentCodeLength = 0;
    // The first letter takes one place, so a codeLength of 4 leaves 3 digits; a negative one
    // allows a digit for every remaining letter.
    int maxCodeLength = codeLength - 1;
    if (codeLength < 0)
    {
      maxCodeLength = length;
    }
    // First letter is untouched
    int lastCode = 0;
    StringBuffer finalCode = new StringBuffer(maxCodeLength);
    finalCode.append(Character.toLowerCase(source.charAt(0)));
    // Remember, the first letter is kept, so start from 1
    for (int i = 1;
         i < length && currentCodeLength < maxCodeLength;
         i++)
    {
      // Find the numberical code for the letter is source[i]
      int numericalSoundexCode = letterCode(source.charAt(i));
      // Only codes 1 to 6 are appended.
      if (numericalSoundexCode > 0)
      {
        finalCode.append(numericalSoundexCode);
        // Increase the length
        currentCodeLength++;
      }
    }
    // Pad with zeros
    if (padWithZeros && codeLength > 0)
    {
      // Example: "lee" collapses to "l" and is padded to "l000".
      while (currentCodeLength < maxCodeLength)
      {
        finalCode.append('0');
        currentCodeLength++;
      }
    }
    // String has already been trimmed
    return finalCode.toString();
  }

  private final static int letterCode(char c)
  {
    // Convert a-z to 0-25
    int index = -1;
    if ('a' <= c || c <= 'z')
    {
      index = c - 'a';
    }
    // Offset the appropriate index
    if (index < 0 || index >= letterCodes.length) return -1;
    return letterCodes[index];
  }

  private String collapseDuplicates(String source)
  {
    int length = source.length();
    StringBuffer result = new StringBuffer(length);
    // First letter is untouched
    char current = source.charAt(0);
    int lastCode = letterCode(current);
    result.append(current);
    // Remember, the first letter is kept, so start from 1
    for (int i = 1; i < length; i++)
    {
      current = source.charAt(i);
      int currentCode = letterCode(current);
      // Dropped characters do not update lastCode, so a vowel does not separate equal codes: "bab"
      // collapses to "b".
      if (currentCode != lastCode && currentCode >= 0)
      {
        result.append(current);
        lastCode = currentCode;
      }
    }
    return result.toString();
  }
}

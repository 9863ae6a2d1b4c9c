package readability;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import miralio.PersistentDialog;
import miralio.StoryWindow;

/**
 * Create dialog box to display returned results from the readability calculations.
 */
public class WordCountDialog extends PersistentDialog {

  // ---------- Instance Variables ----------
  
  JScrollPane scrollPane = new JScrollPane();
  JTextArea textArea = new JTextArea();
  private BorderLayout borderLayout = new BorderLayout();
  private JButton closeButton = new JButton();
  private JPanel buttonPanel = new JPanel(true);
  private JPanel textPanel = new JPanel(true);
  private String title;

  public WordCountDialog(String title, String text, boolean isTextSelected) {
    super("WORD_COUNT_DIALOG", 600, 400); //default
    this.title = title;
    setUpDialog(text, isTextSelected);
  } //End Constructor

  // ---------- Methods ----------
  
  //Round a number to tenths place
  private static double roundToTenth(double number) {
    
    // Drops digits past the tenths rather than rounding. For example, 3.47 becomes 34.7, then 34,
    // then 3.4.
    number *= 10.0;
    number = (int) number;
    number /= 10.0;
    
    return number;
  } //End method roundToTenth
  
  /** Return readability results report as a string */
  public static String analyze(String passedString) {
    String msg = "";

    // Punctuation is normalized first so '!' and '?' become periods that cleanText handles like
    // any other period, and hyphenated words split into separate words.
    String workingString = normalizePunctuation(passedString);
    workingString = cleanText(workingString);

    double words = countWords(workingString);
    // Counts are doubles so the ratios below are not integer divisions.
    double sentences = countSentences(workingString);

    // Empty or blank input has no words and yields only the "Nothing to check" message.
    if (words > 0) {
      //Ensure that there is at least 1 sentence. Pathological case
      if (sentences < 1)
        sentences = 1;

      //Calculate the words per sentence
      double wordsPerSentence = words / sentences;

      //Get the syllable count
      double syllables = countSyllables(workingString);
      double syllablesPerWord = syllables / words;
      
      //Create Summary
      msg += padLeft("Words",
                              "" + ((int)words), 21, ' ');
      // The columns are 21 and 24 characters wide with six spaces between them, which lines up
      // only because the text area uses a monospaced font.
      msg += "      ";
      msg += padLeft("Words per sentence ", "" + roundToTenth(wordsPerSentence), 24, ' '); 
      msg += System.getProperty("line.separator");
      
      msg += padLeft("Sentences",
                              "" + ((int)sentences), 21, ' ');
      msg += "      ";
      msg += padLeft("Syllables per word ", "" + roundToTenth(syllablesPerWord), 24, ' '); 
      msg += System.getProperty("line.separator");
      
      msg += padLeft("Syllables",
                              "" + ((int)syllables), 21, ' ');
      msg += System.getProperty("line.separator");
      msg += System.getProperty("line.separator");
            
    } else {
      msg = "Nothing to check";
    }
    return msg;
  } //End method analyze

  /**
   * Fills s on the right with c, then appends padding, giving exactly length characters. For
   * example, padLeft("Words", "120", 21, ' ') is "Words", 13 spaces and "120". If s and padding
   * together exceed length, or an argument is null, s is returned alone without the padding.
   */
  private static String padLeft(String s, String padding, int length, char c) {
    
    if (length < 0 || s == null || padding == null ||
        s.length() + padding.length() > length)
        return s;
    for (int pos = s.length(); pos < length - padding.length(); pos++)
        s += c;
    return s + padding;
  } //End method padLeft
  
  //Remove redundant whitespace and clean characters before counting
  private static String cleanText(String passedString) {
    
    StringBuffer working = new StringBuffer("");

    //Replace quotation marks with spaces and '.' inside words with '_'
    StringTokenizer tokenizer = new StringTokenizer(passedString, "\n\r");
    // Each line is trimmed and its words rejoined with single spaces. Empty lines between
    // consecutive line breaks are skipped by the tokenizer, and the final trim drops the last line
    // break.
    while (tokenizer.hasMoreTokens()) {
      String thisToken = tokenizer.nextToken();
      thisToken = thisToken.trim();
      StringTokenizer linetokenizer = new StringTokenizer(thisToken);
      while (linetokenizer.hasMoreTokens()) {
        String thisWord = linetokenizer.nextToken();
        // Only quotes at the ends vanish after the trim; a quote inside a word becomes a space and
        // splits it when words are counted later.
        String noquotesWord = thisWord.replace('"', ' ');
        noquotesWord = noquotesWord.trim();
        //Set up replacement technique turning . into _ in words (not at end)
        String periodWord = "";
        for (int i = 0; i < noquotesWord.length(); i++) {
          char c = noquotesWord.charAt(i); //Get that character!
          // A period that is not the last character becomes '_', so "e.g." becomes "e_g." and
          // "3.5" becomes "3_5", leaving at most one sentence end per word.
          if (c == '.' && i+1 < noquotesWord.length()) {
            periodWord += '_';
          } else {
          periodWord += c;
          }
        }
        working.append(periodWord);
        if (linetokenizer.hasMoreTokens()) {
          working.append(" "); //More in line, leave a space
        } //End if hasMoreTokens
      } //While linetokenizer
      working.append("\n"); //Linebreak
    } //While tokenizer hasMoreTokens
    //Return string with any redundant whitespace removed
    return working.toString().trim();
  } //End method cleanText

  //Turn dashes into spaces and '!' or '?' into sentence-ending periods
  private static String normalizePunctuation(String passedString) {
    
    StringBuffer working = new StringBuffer("");
    int i;
    for (i = 0; i < passedString.length(); i++) {
      char c = passedString.charAt(i); //Get that character!
      if (c == '-') {
        working.append(' ');
      } else if (c == '!' || c == '?') {
        working.append('.');
      } else {
        working.append(c);
      } //End if '-' or '!' or '?'
    } 
    return working.toString();
  } //End method normalizePunctuation  
  
  public static int countSyllables(String passedString) {
    
    int syllables = 0;
    StringTokenizer tokenizer = new StringTokenizer(passedString);
    while (tokenizer.hasMoreTokens()) {
      String word = tokenizer.nextToken();
      syllables += countWordSyllables(word);
    }
    return syllables;
  } //End method countSyllables

  private static int countSentences(String passedString) {
    
    int count = 0;
    if (passedString != null) {
      count += countSubstring(passedString, ".");
    }
    return count;
  } //End method countSentences

  private static int countWords(String passedString) {
    
    StringTokenizer tokenizer = new StringTokenizer(passedString);
    return tokenizer.countTokens();
  } //End method countWords

  //Count occurrences of subString that are not preceded by a period
  private static int countSubstring(String passedString, String subString) {
    
    int subcharCount = 0;
    char aChar = ' ';
    // Searching resumes one past each match. A match at index 0 is never counted, and a period
    // right after another period is skipped, so countSubstring("a... b.", ".") gives 2.
    for (int end = 0; (end = passedString.indexOf(subString, end)) >= 0; end++) {
      if (end > 0) {
        aChar = passedString.charAt(end - 1);
        if (aChar != '.') {
          subcharCount++;
        }
      }
    }
    return subcharCount;
  } //End method countSubstring

  /** Determine the number of syllables in a given word.
  */
  private static int countWordSyllables(String passedString) {
    
    int syllables = 0;
    String word = passedString.toUpperCase();

    // One-character words skip suffix stripping.
    if (word != null && word.length() > 1) {
      //Remove Final s
      if (word.endsWith("S")) {
        // The S goes first so that "TABLES" becomes "TABLE", whose consonant-LE ending then keeps
        // its E.
        word = word.substring(0, word.length() - 1);
      }
      //Remove Final e        
      if (word.length() > 1 && word.endsWith("E") &&
          !endsWithConsonantLe(word)) {
        word = word.substring(0, word.length() - 1);
      }
      //Remove Final ed
      if (word.endsWith("ED") && !word.endsWith("TED")) {
        word = word.substring(0, word.length() - 2);
      }
    }
    boolean previousWasAVowel = false;
    boolean previousWasAConsonant = false;

    assert word != null;

    // A vowel right after a consonant starts a syllable. Characters that are neither, such as
    // digits or '_', leave both flags unchanged. For example, "CAT" gives 1.
    for (int index = 0; index < word.length(); index++) {
      char c = word.charAt(index); //Get that character!
      if (isVowel(c)) {
        previousWasAVowel = true;
        if (previousWasAConsonant == true) {
          syllables++;
        }
        previousWasAConsonant = false;
      } else if (isConsonant(c)) {
        //A leading vowel followed by a consonant counts as a syllable
        if (index == 1 && previousWasAVowel == true) {
          syllables++;
        }
        previousWasAConsonant = true;
        previousWasAVowel = false;
      }
    }

    // Each run of three vowels adds one more, so "BEAUTY" gets 2 from the loop plus 1 for "EAU",
    // giving 3.
    syllables = syllables + countVowelRuns(word, 3);

    //If string passed has word(s) but 0 syllables, must have at least 1 ...  
    if (passedString.trim().length() > 0 && syllables == 0) {
      syllables = 1;
    }
    return syllables;
  } //End method countWordSyllables

  //Return true if the word ends with a consonant followed by "le"
  private static boolean endsWithConsonantLe(String passedString) {
    boolean result = false;
    passedString = passedString.trim();
    if (passedString.length() >= 3) {
      String lastCharacters = passedString.substring(passedString.length() - 3);
      char last = lastCharacters.charAt(0);
      // "TABLE" qualifies and keeps its E; "GALE" does not, since A is a vowel.
      if (isConsonant(last) && lastCharacters.charAt(1) == 'L' && lastCharacters.charAt(2) == 'E') {
        result = true;
      }
    }
    return result;
  } //End method endsWithConsonantLe

  //Return true if the character is a vowel, including Y and accented Latin-1 vowels
  private static boolean isVowel(char c) {
    boolean result = false;
    //Fix everything to uppercase so we do not need to check both cases
    char upperChar = Character.toUpperCase(c);
    // Y always counts as a vowel. Character.toUpperCase maps lowercase accented vowels onto these
    // cases, including U+00FF onto U+0178.
    switch(upperChar) {
      case 'A':
      case 'E':
      case 'I':
      case 'O':
      case 'U':
      case 'Y':
      case '\u00c0': //uc a grave
      case '\u00c1': //uc a acute
      case '\u00c2': //uc a circumflex
      case '\u00c3': //uc a tilde
      case '\u00c4': //uc a dieresis
      case '\u00c5': //uc a ring
      case '\u00c6': //uc a ligature ae, a and e joined
      case '\u00c8': //uc e grave
      case '\u00c9': //uc e acute
      case '\u00ca': //uc e circumflex
      case '\u00cb': //uc e dieresis
      case '\u00cc': //uc i grave
      case '\u00cd': //uc i acute
      case '\u00ce': //uc i circumflex
      case '\u00cf': //uc i dieresis
      case '\u00d2': //uc o grave
      case '\u00d3': //uc o acute
      case '\u00d4': //uc o circumflex
      case '\u00d5': //uc o tilde
      case '\u00d6': //uc o dieresis
      case '\u00d8': //uc o slash
      case '\u00d9': //uc u grave
      case '\u00da': //uc u acute
      case '\u00db': //uc u circumflex
      case '\u00dc': //uc u dieresis
      case '\u00dd': //uc y acute
      case '\u0178': //uc y dieresis
        result = true;
        break;
    }
    return result;
  } //End method isVowel

  //Return true if the character is a consonant
  private static boolean isConsonant(char c) {
    boolean result = false;
    char upperChar = Character.toUpperCase(c);
    //Check for alphabetic first. This allows any special non-Latin-1
    //letters to get through, as they would not be considered vowels.
    if (Character.isLetter(upperChar)) {
      if (!isVowel(upperChar)) {
        result = true;
      }
    }
    return result;
  } //End method isConsonant

  //Returns the number of runs of consecutive vowels of the given length.
  private static int countVowelRuns(String passedString, int length) {
    int runCount = 0;
    int runningVowels = 0;
    int index;
    passedString = passedString.toUpperCase();
    for (index = 0; index < passedString.length(); index++) {
      //See if it is a vowel and make count 
      if (isVowel(passedString.charAt(index))) {
        // A run of five vowels counts once and a run of six twice, since the count restarts after
        // every third vowel.
        if (++runningVowels >= length) {
          //Run complete, reset stats
          runningVowels = 0;
          runCount++;
        }
      } else {
        runningVowels = 0;
      }
    }
    return runCount;
  } //End method countVowelRuns

  private void closeDialog() {
    setVisible(false);
    dispose();
  } //End close

  private void setUpDialog(String passedString, boolean isTextSelected) {
    
    // The dialog is modal and shown at the end of this method, so the constructor does not return
    // until the dialog is closed.
    this.setModal(true);
    textPanel.setLayout(borderLayout);
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    closeButton.setMaximumSize(new Dimension(35, 29));
    closeButton.setMinimumSize(new Dimension(35, 29));
    closeButton.setPreferredSize(new Dimension(35, 29));
    closeButton.setToolTipText("Finish");
    closeButton.setHorizontalAlignment(SwingConstants.RIGHT);
    closeButton.setIcon(IconLoader.load("Exit24.gif"));
    closeButton.setMargin(new Insets(0, 0, 0, 0));
    closeButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent evt) {
       closeDialog();
      }
    });      
      
    scrollPane.setMinimumSize(new Dimension(250, 22));
    scrollPane.setPreferredSize(new Dimension(250, 26));
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 16));
    textArea.setEditable(false);
    textArea.setMargin(new Insets(5, 10, 25, 5));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setOpaque(false);
    this.getContentPane().add(textPanel, java.awt.BorderLayout.CENTER);
    textPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
    scrollPane.getViewport().add(textArea, null);
    this.getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
    buttonPanel.add(closeButton);
    setSize(new Dimension(600, 450));
    setTitle(title);
    StoryWindow mainWindow = StoryWindow.getInstance();
    
    String msg = "";
    if (isTextSelected) {
      msg += System.getProperty("line.separator");
      msg += "Word Count for selected text from ";
    } else {
      msg += System.getProperty("line.separator");
      msg += "Word Count for ";
    }
    msg += mainWindow.getCurrentItemDescription();
    msg += System.getProperty("line.separator");
    msg += System.getProperty("line.separator");
    msg += analyze(passedString);
    
    msg += System.getProperty("line.separator");
    msg += "Word Count for Story (All Chapters)";
    msg += System.getProperty("line.separator");
    msg += System.getProperty("line.separator");
    msg += analyze(StoryWindow.getInstance().getAllChaptersText());
    
    
    textArea.setText(msg);
    // Putting the caret at 0 makes the scroll pane open at the top of the report.
    textArea.setSelectionStart(0);
    textArea.setSelectionEnd(0);

    setVisible(true);
  } //End method setUpDialog

}

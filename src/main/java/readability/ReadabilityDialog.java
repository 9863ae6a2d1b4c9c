package readability;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import miralio.PersistentDialog;

/**
 * Dialog showing a readability report for a piece of text.
 */
public class ReadabilityDialog extends PersistentDialog {

     JScrollPane scrollPane = new JScrollPane();

     JTextArea textArea = new JTextArea();

     private BorderLayout layout = new BorderLayout();

     private JButton finishButton = new JButton();

     private JPanel buttonPanel = new JPanel(true);

     private JPanel contentPanel = new JPanel(true);

     private String title;

     /**
      * Approximate readability scores for some famous publications, reports and articles
      */
     private static Benchmark[] benchmarks = new Benchmark[] {
               new Benchmark() {{text = "a typical comic"; score = 90; }},
               new Benchmark() {{text = "adverts in magazines"; score = 82; }},
               new Benchmark() {{text = "movie screen text"; score = 75; }},
               new Benchmark() {{text = "the Reader's Digest";     score = 65; }},
               new Benchmark() {{text = "Sports Illustrated magazine"; score = 63; }},
               new Benchmark() {{text = "the New York Daily News"; score = 60; }}, 
               new Benchmark() {{text = "the Atlantic Monthly"; score = 57; }},
               new Benchmark() {{text = "Time Magazine"; score = 52; }},
               new Benchmark() {{text = "NewsWeek Magazine"; score = 50; }},
               new Benchmark() {{text = "the Wall Street Journal"; score = 43; }},
               new Benchmark() {{text = "the New York Times"; score = 39; }},
               new Benchmark() {{text = "the New York Review of Books"; score = 35; }},
               new Benchmark() {{text = "the Harvard Law Review"; score = 32; }},
               new Benchmark() {{text = "a typical car insurance policy"; score = 10; }},
               new Benchmark() {{text = "the most obscure Internal Revenue Code"; score = -6; }}
     };

     /**
      * Creates a new dialog object
      *
      * @param title the dialog title
      * @param text the text whose readability is reported
      */
     public ReadabilityDialog(String title, String text) {
          super("READABILITY_DIALOG", 600, 400);

          this.title = title;
          // The title must be set first because setUpDialog passes it to setTitle.
          setUpDialog(text);
     }

     /**
      * Calculate the grade level of a selection of text using the Flesch-Kincaid algorithm.
      *
      * @param text The text to calculate the Flesch-Kincaid grade level
      *
      * @return grade level of the text
      */
     public static double gradeLevel(String text) {
          // Returns 0.0 when there are no words. Text without periods counts as one sentence.
          // Example: 100 words, 5 sentences and 150 syllables give 0.39*20 + 11.8*1.5 - 15.59 =
          // 9.91.
          double gl = 0.0;

          //get the word and sentence count
          double words = countWords(text);
          double sentences = countSentences(text);

          if (words > 0) {
               //set the minimum sentence count to 1.0 to avoid dividing by zero
               if (sentences < 1.0) {
                    sentences = 1.0;
               }

               //get the syllable count
               double syllables = countSyllables(text);

               //evaluate Flesch-Kincaid Grade Level formula
               gl = (0.39 * (words / sentences)) + (11.8 * (syllables / words)) - 15.59;
          }

          return gl;
     }


     /**
      * Round a floating point value to 1 decimal place.
      *
      * @param val Value to round.
      *
      * @return Rounded value.
      */
     private static double roundOneDecimal(double val) {
          // Truncates toward zero rather than rounding: 9.97 becomes 9.9 and -6.35 becomes -6.3.
          return ((int) (val * 10.0)) / 10.0;
     }

     /**
      * Calculate the Flesch Reading Ease score of a selection of text.
      *
      * @param text The text to calculate the Flesch Reading Score
      *
      * @return Flesch reading ease score of the text
      */
     public static double readingEase(String text) {
          // Text with no words scores the maximum of 100. Only the upper end is capped, so dense
          // text can score below zero. Example: 100 words, 5 sentences and 150 syllables give
          // 206.835 - 20.3 - 126.9 = 59.635.
          double re = 100.0;

          //get the word and sentence count
          double words = countWords(text);
          double sentences = countSentences(text);

          if (words > 0) {
               //set the minimum sentence count to 1.0 to avoid dividing by zero
               if (sentences < 1.0) {
                    sentences = 1.0;
               }

               //get the syllable count
               double syllables = countSyllables(text);

               //evaluate Flesch-Kincaid Reading Score
               re = 206.835 - (1.015 * (words / sentences)) - (84.6 * (syllables / words));

               //readability value cannot be greater than 100
               if (re > 100.0) {
                    re = 100.0;
               }
          }

          return re;
     }

     /**
     * Calculate the grade level of a selection of text using the Fog Index algorithm.
     *
     * @param text The text to calculate the Fog Index
     *
     * @return fog index of the text
     */
    public static double fogIndex(String text) {
         // H is the percentage of words with three or more syllables. Example: 100 words, 5
         // sentences and 10 such words give 0.4 * (20 + 10) = 12.0.
         double fi = 0.0;

         //get the word and sentence count
         double words = countWords(text);
         double sentences = countSentences(text);

         if (words > 0) {
         	//set the minimum sentence count to 1.0 to avoid dividing by zero
         	if (sentences == 0.0) {
         		// countSentences returns a non-negative int, so zero is the only count below 1.
         		sentences = 1.0;
         	}
         	//get the hard words count
         	double complex = 100.0 * countWordsWithSyllables(text, 3);
         	double H = complex / words;

         	//evaluate Fog Index
         	fi = 4.0 * (words / sentences + H) / 10.0;
         }

         return fi;
    }

     /**
      * This constructs the report based on the results of the readability checks.
      *
      * @param ch The content whose readability is to be checked.
      *
      * @return the report text
      */
     public static String buildReport(String ch) {
          // Returns "Nothing to check" when the text has no words. Otherwise the counts come
          // first, then the score summary.
          String report = "";
          // Order matters here. '!' and '?' become periods first, so normalizeWords then treats
          // them like any other period: "what?!" becomes "what.." and then "what_.", which ends
          // one sentence.
          String text = normalizePunctuation(ch);
          text = normalizeWords(text);

          //get the word and sentence count
          double words = countWords(text);
          double sentences = countSentences(text);

          //if there are any words do the checks
          if (words > 0) {
               //set the minimum sentence count to 1.0 to avoid dividing by zero
               if (sentences < 1.0) {
                    sentences = 1.0;
               }

               //get the words per sentence
               double wps = words / sentences;

               //get the syllable count
               double syllables = countSyllables(text);

               double spw = syllables / words;

		// Fixed widths of 21 and 24 characters keep the two columns aligned in the monospaced text
		// area. Counts are shown as whole numbers.
		report = padLeft("Words", "" + (int) words, 21, ' ') + "      ";
		report += padLeft("Words per sentence ", "" + roundOneDecimal(wps), 24, ' ');
		report += System.getProperty("line.separator");		
		report += padLeft("Sentences", "" + (int) sentences, 21, ' ') + "      ";
		report += padLeft("Syllables per word ", "" + roundOneDecimal(spw), 24, ' ');
		report += System.getProperty("line.separator");
		report += padLeft("Syllables", "" + (int) syllables, 21, ' ');
		report += System.getProperty("line.separator");
		report += System.getProperty("line.separator");
		report += buildScoreSummary(ch);
          } else {
               report = "Nothing to check";
          }

          return report;
     }

    /**
     * Produce a string representing the concatenation of the two arguments passed in,
     * padded in between with pad_char characters so that the total length is equal to text_length.
     *
     * @param label left most string.
     * @param value right most string
     * @param text_length total desired length
     * @param pad_char character used for padding
     *
     * @return padded string.
     */
    private static String padLeft(String label, String value, int text_length, char pad_char) {
    	String result = label;

        // If the value does not fit, if either string is null, or if the length is negative, the
        // label is returned alone and the value is dropped. Example: ("Words", "120", 21) gives
        // "Words", 13 spaces, then "120", 21 characters in all.
        if (( text_length >= 0 ) && (label != null) && (value != null) && (label.length() + value.length() <= text_length)) {
            for (int l = label.length(); l < text_length - value.length(); l++)
                result += pad_char;
            result += value;
        }
        return result;
    }
    
    /**
     * This removes double quotes from words and replaces periods inside a word
     * with underscores, so that only a trailing period ends a sentence.
     *
     * @param s string to process
     * @return the normalized text
     */
    private static String normalizeWords(String s) {
        StringBuffer c = new StringBuffer("");
        // Lines with nothing between consecutive line breaks are skipped by the tokenizer. Within
        // a line, runs of spaces and tabs collapse to one space.
        StringTokenizer lineTokens = new StringTokenizer(s, "\n\r");

        //cycle through line by line
        while (lineTokens.hasMoreTokens()) {
            String aLine = lineTokens.nextToken().trim();
            StringTokenizer wordTokens = new StringTokenizer(aLine);

            //cycle through word by word
            while (wordTokens.hasMoreTokens()) {
                // A quote inside a token becomes a space that survives trim, so the word is later
                // counted as two tokens.
                String aWord = wordTokens.nextToken();

                //delete double quotes
                aWord = aWord.replace('"', ' ').trim();

                String aword = "";

                for (int i = 0; i < aWord.length(); i++) {
                    char f = aWord.charAt(i);
                    // A period is kept only as the last character of a word. So "e.g." becomes
                    // "e_g." and ends one sentence, and "3.14" becomes "3_14" and ends none.
                    aword += ((f == '.') && ((i + 1) < aWord.length())) ? '_' : f;
                }

                c.append(aword);

                if (wordTokens.hasMoreTokens()) {
                    c.append(" ");
                }
            }

            c.append("\n");
        }

        // Drops the newline appended after the last line.
        return c.toString().trim();
    }

     /**
      * Converts hyphens to spaces and exclamation and question marks to periods.
      *
      * @param s string to process
      * @return the converted text
      */
     private static String normalizePunctuation(String s) {
          StringBuffer r = new StringBuffer("");

          for (int i = 0; i < s.length(); i++) {
               char c = s.charAt(i);

               switch (c) {
                    // "well-known" is counted as two words, each with its own syllables.
                    case '-':
                         r.append(' ');

                         break;

                    // This makes '!' and '?' end sentences. "?!" becomes "..", which
                    // countOccurrences counts once.
                    case '!':
                         r.append('.');

                         break;

                    case '?':
                         r.append('.');

                         break;

                    default:
                         r.append(c);
               }
          }

          return r.toString();
     }

     /**
      * Count the number of syllables in a string
      *
      * @param text string to count the syllables of
      * @return syllable count
      */
     public static int countSyllables(String text) {
          int syllables = 0;
          StringTokenizer st = new StringTokenizer(text);

          while (st.hasMoreTokens()) {
               String s = st.nextToken();
               int ct = countWordSyllables(s);
               syllables += ct;
          }

          return syllables;
     }
     
     /**
     * Count the number of words in a string that have at least N syllables
     *
     * @param text - string to count syllables
     * @param n - number of syllables in the <b>not</b> easy words
     * @return count of words with N or more syllables
     */
    private static int countWordsWithSyllables(String text, int n) {
         int count = 0;
         StringTokenizer st = new StringTokenizer(text);

         while (st.hasMoreTokens()) {
              String s = st.nextToken();
              int ct = countWordSyllables(s);

              if (ct >= n) {
                   count += 1;
              }
         }

         return count;
    }

     /**
      * Count the number of sentences in a string.
      *
      * <P>A period at the very start of the text or directly after another
      * period is not counted.</p>
      *
      * @param text string to count sentences
      * @return sentence count
      */
     private static int countSentences(String text) {
          int sentences = 0;

          if (text != null) {
               // Null text has no sentences, and only periods are counted.
               sentences += countOccurrences(text, ".");
          }

          return sentences;
     }

     /**
      * Count the number of words in a string.
      *
      * <P>This is easy by using space as delimeter.</p>
      *
      * @param s - string to count words
      * @return count of words
      */
     private static int countWords(String s) {
          StringTokenizer st = new StringTokenizer(s);

          return st.countTokens();
     }

     /**
      * Counts the number of occurrences of 'key' in 'text', skipping matches at the
      * start of the text or directly after a period.
      *
      * @param text The text to scan.
      * @param key The key searched for.
      *
      * @return The number of occurrences.
      */
     private static int countOccurrences(String text, String key) {
          int count = 0;
          int index = 0;

          // Each match advances the index by one, so overlapping matches are found. Only the
          // character before a match is checked. Example: "Hi. Yes..." counts 2; the periods at
          // index 8 and 9 follow a period and are skipped.
          while ((index = text.indexOf(key, index)) >= 0) {
               if (index > 0) {
                    if (text.charAt(index - 1) != '.') {
                         count++;
                    }
               }

               index++;
          }

          return count;
     }

     /**
      * For a word count the number of syllables.
      *
      * @param s string to count the syllables of
      *
      * @return syllable count
      */
     private static int countWordSyllables(String s) {
          // Suffix rules see the token as it is, so trailing punctuation blocks them: "CAKE."
          // keeps its E and counts 2 syllables, while "CAKE" counts 1.
          String word = s.toUpperCase();

          //remove S on the end (for plurals and 3rd person singular verbs)
          if (word != null && word.length() > 1) {
               // Strips run in order S, then E, then ED. "TABLES" loses its S, and "TABLE" keeps
               // its E because BLE is a consonant plus LE, giving 2 syllables.
               if (word.endsWith("S")) {
                    word = word.substring(0, word.length() - 1);
               }

               //remove last E if it is not a silent LE ending
               if (word.length() > 1) {
                    if (word.endsWith("E")) {
                         //keep silent LE endings
                         if (!endsWithSilentLe(word)) {
                              word = word.substring(0, word.length() - 1);
                         }
                    }
               }
               
               // A TED ending keeps its ED, so "WANTED" counts 2 syllables, while "JUMPED" becomes
               // "JUMP" with 1.
               if (word.endsWith("ED") && !word.endsWith("TED")) {
                    word = word.substring(0, word.length() - 2);
               }
          }

          // Counts each vowel that follows a consonant, plus one when a word starts with a vowel
          // followed by a consonant at index 1. Characters that are neither, such as digits or
          // punctuation, leave both flags unchanged. Example: in "AREA" the R after A adds 1, the
          // E after R adds 1, and the last A follows a vowel, so the total is 2.
          int syllables = 0;
          boolean lastWasVowel = false;
          boolean lastWasConsonant = false;
          assert(word != null);
          for (int i = 0; i < word.length(); i++) {
               char c = word.charAt(i);

               if (isVowel(c)) {
                    lastWasVowel = true;

                    if (lastWasConsonant) {
                         syllables++;
                    }

                    lastWasConsonant = false;
               } else if (isConsonant(c)) {
                    if ((i == 1) && lastWasVowel) {
                         syllables++;
                    }

                    lastWasConsonant = true;
                    lastWasVowel = false;
               }
          }

          // Each run of three vowels adds one syllable. "BEAUTY" gets 2 from the loop and 1 for
          // "EAU", so 3 in all.
          int m = countVowelRuns(word, 3);
          syllables += m;

          // Any non-blank token counts at least one syllable, so "MR" or "123" gives 1.
          if ((s.trim().length() > 0) && (syllables == 0)) {
               syllables = 1;
          }

          return syllables;
     }

     /**
      * Checks if the word ends in a consonant followed by "LE".
      *
      * <P>For example "a<u>BLE</u>".</p>
      *
      * @param aWord word to check
      * @return true if the word has such an ending
      */
     private static boolean endsWithSilentLe(String aWord) {
          boolean hasSilentLe = false;
          String str = aWord.trim();

          // A word shorter than 3 characters cannot have a consonant-LE ending.
          if (str.length() >= 3) {
               String ending = str.substring(str.length() - 3);
               char c = ending.charAt(0);

               if (isConsonant(c) && (ending.charAt(1) == 'L') && (ending.charAt(2) == 'E')) {
                    hasSilentLe = true;
               }
          }

          return hasSilentLe;
     }

     /**
      * Returns whether a character is a vowel, including Y and accented vowels.
      *
      * @param p character to test
      *
      * @return true if the character is a vowel
      */
     private static boolean isVowel(char p) {
          boolean isVowel = false;
          // Upper-cased first so lower-case letters, accented ones included, match the cases
          // below. Y always counts as a vowel.
          p = Character.toUpperCase(p);

          switch (p) {
               case 'A':
               case 'E':
               case 'I':
               case 'O':
               case 'U':
               case 'Y':
               case 0x00C0:
               case 0x00C1:
               case 0x00C2:
               case 0x00C3:
               case 0x00C4:
               case 0x00C5:
               case 0x00C6:
               case 0x00C8:
               case 0x00C9:
               case 0x00CA:
               case 0x00CB:
               case 0x00CC:
               case 0x00CD:
               case 0x00CE:
               case 0x00CF:
               case 0x00D2:
               case 0x00D3:
               case 0x00D4:
               case 0x00D5:
               case 0x00D6:
               case 0x00D8:
               case 0x00D9:
               case 0x00DA:
               case 0x00DB:
               case 0x00DC:
               case 0x00DD:
               case 0x0178:
                    isVowel = true;
          }

          return isVowel;
     }

     /**
      * Returns whether a character is a probable consonant.
      *
      * @param p character to test
      * @return true if the character is a letter but not a vowel
      */
     private static boolean isConsonant(char p) {
          boolean isC = false;
          p = Character.toUpperCase(p);

          // Any letter not in the vowel list counts, letters of other scripts included.
          if (Character.isLetter(p) && !isVowel(p)) {
               isC = true;
          }

          return isC;
     }

     /**
      * Count the runs of consecutive vowels of a given length in a word.
      *
      * @param s string to scan
      * @param maxRun - number of consecutive vowels that make up one counted run
      *
      * @return count of vowel runs
      */
     private static int countVowelRuns(String s, int maxRun) {
          int count = 0;
          s = s.toUpperCase();

          int run = 0;

          for (int i = 0; i < s.length(); i++) {
               char c = s.charAt(i);

               if (isVowel(c)) {
                    run++;

                    // The run resets once it reaches maxRun, so six vowels in a row count 2 and
                    // four count 1.
                    if (run >= maxRun) {
                         run = 0;
                         count++;
                    }
               } else {
                    run = 0;
               }
          }

          return count;
     }

     /**
      * Hides and disposes the dialog.
      */
     private void closeDialog() {
          setVisible(false);
          dispose();
     }

     /**
      * Build the readability panel
      *
      * @param article article to test for readability
      */
     @SuppressWarnings("serial")
	private void setUpDialog(String article) {
          setModal(true);

          //build the main part of the dialog
          contentPanel.setLayout(layout);
          // The finish button sits at the right.
          buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

          //build the closing buttons
          finishButton.setMaximumSize(new Dimension(35, 29));
          finishButton.setMinimumSize(new Dimension(35, 29));
          finishButton.setPreferredSize(new Dimension(35, 29));
          finishButton.setToolTipText("Finish");
          finishButton.setHorizontalAlignment(SwingConstants.RIGHT);

          Icon icon = IconLoader.load("Exit24.gif");

          finishButton.setIcon(icon);
          finishButton.setMargin(new Insets(0, 0, 0, 0));
          finishButton.addActionListener(new java.awt.event.ActionListener() {
               public final void actionPerformed(ActionEvent e) {
                    closeDialog();
               }
          });

          //build the scroll pane where the readability results go
          scrollPane.setMinimumSize(new Dimension(250, 22));
          scrollPane.setPreferredSize(new Dimension(250, 26));
          // A monospaced font keeps the padded report columns aligned.
          textArea.setFont(new Font("Monospaced", Font.PLAIN, 16));
          textArea.setEditable(false);
          textArea.setMargin(new Insets(5, 10, 25, 5));
          textArea.setLineWrap(true);
          textArea.setWrapStyleWord(true);
          textArea.setOpaque(false);

          getContentPane().add(contentPanel, BorderLayout.CENTER);
          contentPanel.add(scrollPane, BorderLayout.CENTER);
          scrollPane.getViewport().add(textArea, null);
          getContentPane().add(buttonPanel, BorderLayout.SOUTH);
          buttonPanel.add(finishButton);
          this.setSize(new Dimension(600, 500));
          this.setTitle(title);
          
          textArea.setText(buildReport(article));
          // Collapses the selection to the start so the caret begins at the top of the report.
          textArea.setSelectionStart(0);
          textArea.setSelectionEnd(0);
          // Shown only after the layout and the report text are in place.
          this.setVisible(true);
     }

     /**
      * Builds the grade level, reading ease and advice paragraphs from raw text. Returns "Nothing
      * to check" when there are no words.
      */
     private static String buildScoreSummary(String text) {
          String summary = "";
          // buildReport passes the raw text, so this repeats its normalization to get the same
          // counts. The score methods below count only periods, so without it '!' and '?' would
          // not end sentences.
          text = normalizePunctuation(text);
          text = normalizeWords(text);

          //get the word and sentence count
          double words = countWords(text);
          double sentences = countSentences(text);

          //if there are any words do the checks
          if (words > 0)
          {
              //set the minimum sentence count to 1.0 to avoid dividing by zero
              if (sentences < 1.0) {
                   sentences = 1.0;
              }

              //get the words per sentence
              double wps = words / sentences;

              //get the syllable count
              double syllables = countSyllables(text);

              double spw = syllables / words;

              //evaluate the readability scores
              double gradeScore = gradeLevel(text);
              double readingScore = readingEase(text);
              double fogScore = fogIndex(text);
                         
              summary += gradeLevelDescription(gradeScore);
              summary += readingEaseDescription(readingScore);
              summary += buildAdvice((int) words, wps, spw);
          }
          else
          {
              summary = "Nothing to check";

          }
          return summary;
     }

     /**
      * Build advice on how to improve readability
      *
      * @param words count of words
      * @param wps count of words per sentence
      * @param syllablesPerWord count of syllables per word
      *
      * @return advice to improve the readability score
      */
     static String buildAdvice(int words, double wps, double syllablesPerWord) {
          String advice = "";

          // An average of 20 or more words per sentence triggers the sentence advice, and 1.5 or
          // more syllables per word triggers the word advice.
          if (wps >= 20) {
               advice += "To make it more readable break up the longer sentences into 2 or more shorter ones. ";
               advice += System.getProperty("line.separator") + System.getProperty("line.separator");
          }

          if (syllablesPerWord >= 1.5) {
        	  	advice += "It could be made clearer by replacing complex words with simple ones. First look at ";
                advice += "words with prefixes and suffixes. The best ";
                advice += "replacement is often a two-word combination. For example replace 'establishment' with 'setting up'. ";
                advice += "If you can't think of a good substitute try a thesaurus.";
                advice += System.getProperty("line.separator") + System.getProperty("line.separator");
          }

          // The word-count notes are exclusive: under 30 words gets the stronger note, 30 to 99
          // the milder one, and 100 or more none.
          if (words < 30) {
               advice += "N.B. The sample has too few words to produce any meaningful results.";
               advice += System.getProperty("line.separator") + System.getProperty("line.separator");
          } else if (words < 100) {
               advice += "N.B. The result is more meaningful when the sample has at least 100 words.";
               advice += System.getProperty("line.separator") + System.getProperty("line.separator");
          }

          return advice;
     }
     
     /**
      * Gives the score to one decimal place and its place among the benchmarks. The text ends with
      * a blank line.
      */
     public static String readingEaseDescription(double readingScore) {
          String description;

          description = "The Flesch Reading Ease score of ";
          description += roundOneDecimal(readingScore) + " (lower score=harder to read) shows that this text is ";

		// The cast truncates toward zero before comparing, so 59.6 is compared as 59, and -6.4
		// becomes -6, an exact match for the lowest benchmark.
		description += describeAgainstBenchmarks(benchmarks, (int) readingScore, "as clear as", "not as clear as", "clearer than");

          description += "." + System.getProperty("line.separator");
          description += System.getProperty("line.separator"); 
          return description;
     }
     
     /**
      * Describes a grade level: below 16 gives an age, 16 up to 25 is hard, and 25 or above is
      * very hard. The text ends with a blank line.
      */
     public static String gradeLevelDescription(double gradeScore)
     {
          String description = "The Flesch-Kincaid Grade Level score of ";
          description += roundOneDecimal(gradeScore);
          if (gradeScore < 16.0)
          {
               description += " shows that this text will be understood by most people aged ";
               // Math.rint rounds halves to the even neighbour. A grade of 9.91 gives age 15, 7.5
               // gives 12 and 8.5 gives 14, and a negative grade gives an age below 5.
               description += (int) (Math.rint(5.0 + gradeScore));
               description += "+.";
          }
          else if (gradeScore < 25.0)  
          {
               description += " shows that most adults will find this text hard to understand.";
          }
          else 
          {
               description += " shows that most adults will find this text very hard to understand.";
          }
          description += System.getProperty("line.separator");
          description += System.getProperty("line.separator");          
          return description;
     }
     
     
     /**
      * Places a reading ease score among benchmarks, which must be in descending score order, as
      * the class list is. From the highest entry down it checks for an exact match, a score
      * strictly between this entry and the next, a score above this entry, and a score below the
      * last entry. With the class list, 59 falls between 57 and 60, 95 is "clearer than" the 90
      * entry, and -10 is "not as clear as" the -6 entry. An empty array yields an empty string.
      */
     static String describeAgainstBenchmarks(Benchmark[] benchmarks, int score, String exactScoreText, String calcScoreLessThanLowestBenchmark, String calcScoreLarger) {
		String result = "";
		for (int i = 0; i < benchmarks.length; i++) {
			Benchmark benchmark = benchmarks[i];
			if (score == benchmark.score) {
				result += exactScoreText;
				result += " " + benchmark.text;
				break;
			}
			else if ((i+1 < benchmarks.length) && 
					 (score < benchmark.score) && 
					 (score > benchmarks[i+1].score)) {
				result += "somewhere between ";
				result += benchmarks[i+1].text + " (" + benchmarks[i+1].score + ")";
				result += " and " + benchmark.text + " (" + benchmark.score + ") in complexity";
				break;
			}
			else if (score > benchmark.score) {
				result += calcScoreLarger;
				result += " " + benchmark.text + " (" + benchmark.score + ")";
				break;
			}
			else if (i+1==benchmarks.length &&
					 (score < benchmark.score)) {
				result += calcScoreLessThanLowestBenchmark;
				result += " " + benchmark.text + " (" + benchmark.score + ")";
				break;
			}
		}
		return result;
     }
}

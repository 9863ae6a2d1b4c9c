package wordfinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import logging.ErrorLog;

/**
 * Synset encapsulates the WordNet synonym set data. It parses the data and implements 
 * it.
 *
 * aquatic   (in biology) of or relating to or living in or near water; "aquatic plants"
 *     --> (adjective) water
 *     --> (adjective) reproductive
 * 
 */

public final class Synset {
	/**
	 * The raw data line of this synset
	 */
	private String rawLine;
	/**
	 * Part of speech index of this synset
	 */
	private int partOfSpeech = -1;
	private long byteOffset = 0;
	/**
	 * Lexicographer file number (lex_filenum) of the synset data
	 */
	private int lexFileNumber = 0;
	/**
	 * This is the count as declared in the line; words may hold fewer entries.
	 */
	private int wordCount = 0;
	private int pointerCount = 0;
	private int frameCount = 0;
	private List verbFrames = null;
	private List pointers = null;
	private List words = null;
	private SenseEntry gloss = null;
	/**
	 * Constructor that parses the given WordNet
	 * data line representing a synset
	 */
	public Synset(String data) {
		words = new ArrayList();
		pointers = new ArrayList();
		verbFrames = new ArrayList();
		rawLine = data;
		parseLine(rawLine);
	}

	
	/**
	 * Gets the formatted gloss of this synset
	 */
	public final String getDefinition() {
		return gloss.format();
	}
	/**
	 * Produces a comma separated list of all the
	 * words with this set of synonyms.
	 */
	public final String getWordList() {
		StringBuffer b;
		Iterator iter;

		b = new StringBuffer();
		iter = words.iterator();
		while(iter.hasNext()) {
			b.append(((SynsetEntry)iter.next()).getWord());
			if(iter.hasNext()) {
				b.append(", ");
			}
		}

		return b.toString();
	}
	/**
	 * Converts the text for this synset to html, colouring
	 * the pointer symbols
	 */
	public final String toHtml() {
		SynsetPointer sp;
		Iterator iter;
		String line;
		StringBuffer b;
		int index;


		b = new StringBuffer(gloss.getHead());
		b.append("<br>");
		iter = pointers.iterator();
		while(iter.hasNext()) {
			sp = (SynsetPointer)iter.next();
			// Each pointer rereads its target line from the data file.
			line = sp.getTargetLine();
			index = line.indexOf("|");
			if(index >= 0) {
			b.append("<I>");
			// Token 4 of a data line is its first synset word, shown with underscores as spaces.
			// Pointer lines without '|' are left out.
			b.append(WordFinder.colorBlue(Synset.getToken(line,4) + " = "));
			b.append("</I>");
			b.append(line.substring(index+1));
			b.append("<BR>");
			} 
		}

		return b.toString();
	}
	/**
	 * A static method that extracts the token at the given index
	 * from the given string
	 */
	private static String getToken(String line, int index) {
		StringTokenizer st;
		String tok;

		tok = "";

		st = new StringTokenizer(line);
		for(int i=0; i < index; i++) {
			if(st.hasMoreTokens()) st.nextToken();
		}
		if(st.hasMoreTokens()) {
			tok = st.nextToken();
		}

		return tok.replace('_',' ');
	}

	private void parseLine(String line) {
		StringTokenizer st;
		String token;
		int index;
		String tokSymbol,tokOffset,tokFile, tokField,fieldNumber;
		SynsetPointer sp;
		String word;
		SynsetEntry entry;
		VerbFrame vb;
		String frameNumber, wordNumber;

		st = new StringTokenizer(line);
		token = null;
		/*
		 * Each token read is guarded by a hasMoreTokens() check
		 * so that incomplete lines are tolerated
		 */
		if(st.hasMoreTokens()) {
			token = st.nextToken();
			try {
				this.byteOffset = Long.parseLong(token);
			} catch (NumberFormatException e) {
				ErrorLog.logError("Cannot get number from " + token + " " + e);
			}
		}
		if(st.hasMoreTokens()) {
			// store lex file number
			token = st.nextToken();
			lexFileNumber =	parseCount(token, "Cannot get lexFileNumber number ");
		}
		if(st.hasMoreTokens()) {
			token = st.nextToken();
			partOfSpeech = BaseWord.toWordTypeIndex(token);	
		} 
		if(st.hasMoreTokens()) {
			token = st.nextToken();
			// The word count is parsed as hex, so "0a" gives 10.
			wordCount = parseIntOrZero(token, "Cannot get synset word count", 16);
		} 
		for(int i=0; i < wordCount; i++) {
			index = -1;
			word = "";
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				word = token.replace('_', ' ');
			}
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				// The lex id is hex too. A parse failure gives 0 and the word is still stored,
				// while a missing token leaves -1 and drops the entry.
				index = parseIntOrZero(token, "Cannot get" + " lexical file id from " + token, 16);
			}
			if(word != null && index >= 0) {
				entry = new SynsetEntry(word, index);
				words.add(entry);
			}
		}
		
		if(st.hasMoreTokens()) {
			token = st.nextToken();
			// Unlike the word count, the pointer count is decimal.
			pointerCount = parseCount(token,"Cannot get SS pointer count from " + token);
		}
		/*
		 * Each pointer consists of symbol, offset, file type and
		 * source/target field
		 */
		for(int i=0; i < pointerCount; i++) {
			tokSymbol = null;
			tokOffset = null;
			tokFile = null;
			tokField = null;
			if(st.hasMoreTokens()) {
				tokSymbol = st.nextToken();
			}
			if(st.hasMoreTokens()) {
				tokOffset = st.nextToken();
			}
			if(st.hasMoreTokens()) {
				tokFile = st.nextToken();
			}
			if(st.hasMoreTokens()) {
				tokField = st.nextToken();
			}
			// The tokens of a skipped pointer are still consumed, so later fields stay aligned.
			if(tokField == null || tokField.length() < 4) continue;

			// The field holds two hex numbers: "0102" gives 1 from "01" and 2 from "02". They are
			// passed as the semanticFlag and targetIndex arguments.
			index = parseIntOrZero(tokField.substring(0, 2),"Cannot get source index from " + tokField.substring(0,2), 16);
			fieldNumber = parseIntOrZero(tokField.substring(2),"Cannot get source index from " + tokField.substring(2), 16) + "";
			// Unlike the other fields, a non-numeric offset throws NumberFormatException and an
			// invalid file code throws IllegalArgumentException, both out of the constructor.
			sp = new SynsetPointer(tokFile, tokSymbol, Long.parseLong(tokOffset), index, Integer.parseInt(fieldNumber));
			pointers.add(sp);
		}
	
	/*
	 * If the part of speech is a verb the verb frames information is captured 
	*/

		if(partOfSpeech == 1) {
			// Frames are read only when the part of speech code was "v".
			if(st.hasMoreTokens()) {
				token = st.nextToken();
				frameCount = parseCount(token, "Cannot get verb frame count");
			}

			for(int i=0; i < frameCount; i++) {
				frameNumber = null;
				wordNumber = null;
				// The first token of each frame triple is skipped.
				if(st.hasMoreTokens()) {
					token = st.nextToken();
				}
				if(st.hasMoreTokens()) {
					token = st.nextToken();
					frameNumber = token;
				}
				if(st.hasMoreTokens()) {
					token = st.nextToken();
					wordNumber = token;
				}
				if(frameNumber == null || wordNumber == null) continue;
				vb = new VerbFrame(frameNumber, wordNumber);
				verbFrames.add(vb);
			}
		}
		// The gloss is built from the whole line; getDefinition, toHtml and toString all depend on
		// this last step.
		gloss = new SenseEntry(line);
	}
	
	public final String toString() {
		String desc;
		VerbFrame vb;
		desc = "Synset \n";
		desc += "Synset byte Offset=" + byteOffset + "\n";
		desc += "Lex file number=" + lexFileNumber + "\n";
		desc += "Word type=" + Dictionary.posName(partOfSpeech) + "\n";
		desc += "# synset words=" + wordCount + "\n";
		desc += "# pointers to other synsets=" + pointerCount + "\n";
		if(frameCount > 0) {
			desc += "# verb frames=" + frameCount + "\n";
			Iterator iter = verbFrames.iterator();
			while(iter.hasNext()) {
				vb = (VerbFrame)iter.next();
				desc += vb.toString();
			}
		}
		desc += gloss.toString();
		desc += "\n";

		return desc;
	}
	
	public final List findPointerTargets(String symbol) {
		SynsetPointer sp;
		List list;
		Iterator iter;
	
		list = new ArrayList();
	
		iter = pointers.iterator();
		while(iter.hasNext()) {
			sp = (SynsetPointer)iter.next();
			if(sp.getSymbol().equals(symbol)) {
				// Matches keep pointer order and each is read from disk; no match gives an empty
				// list.
				list.add(sp.getTargetLine());
			}
		}
	
		return list;
	}
	/**
	 * Parses an integer from the given string, returning 0 and logging an
	 * error if there is a formatting problem
	 */
	private int parseCount(String token,String message) {
		return parseIntOrZero(token,message,10);
	}
	/**
	 * Parses an integer from the given string, returning 0 and logging an
	 * error if there is a formatting problem
	 */
	private static int parseIntOrZero(String token,String message, int radix) {
		int i = 0;
		try {
			i = Integer.parseInt(token,radix);
		} catch (NumberFormatException e) {
			ErrorLog.logError(message + 
            e);
		}
		return i;	
	}
}

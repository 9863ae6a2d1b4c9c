package wordfinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public abstract class BaseWord {
	String entry = "";
	/**
	 * The word
	 */
	private String word = "";
	/**
	 * The type of the word (0 noun, 1 verb, 2 adjective, 3 adverb)
	 */
	int wordType;
	/**
	 * Number of word records stored in the index entry
	 */
	int pointerSymbolCount = 0;
	/**
	 * List of WordTerm objects read from the index entry
	 */
	private List pointerSymbols = new ArrayList();
	/**
	 * Number of pointer records found in this entry
	 */
	private int synsetCount = 0;
	/**
	 * List of Synset objects - all the related word records
	 */
	private List synsets = new ArrayList();
	/**
	 * Flag indicating if the word was found in the dictionary
	 */
	private boolean valid = false;

	/**
	 * Abstract method to return the dictionary entry for this word
	 */
	public abstract String describe();
	/**
	 * Abstract method to return the base form of a (non-base) word
	 */
	public abstract String lookupForm(String word);	
	/**
	 * Constructor that takes the word and type as parameters, looks up the word in the
	 * dictionary and initializes this object with the data
	 * @param word Word to look up
	 * @param type Word type (Noun, verb, adjective, adverb)
	 */
	public BaseWord(String word, int type) {
		this.word = word;
		this.wordType = type;
		/*
		 * fetch the corresponding entry from the index file noun.idx,
		 * verb.idx, adj.idx or adv.idx to get details about the word.
		 */
		entry = Dictionary.lookupIndexLine(wordType,word);  
		// The lookup above receives the untrimmed word; only the stored copy is trimmed here.
		this.word = word;
		if(this.word != null) {
			this.word = this.word.trim();
			if( this.word.length() > 0) {
				// The word is valid only if the trimmed word is non-empty and an index line was
				// found. Otherwise both lists stay empty and the counts stay 0.
				if((entry != null) && (entry.length() > 0)) {
					valid = true;
					parseEntry(entry);
				}
			}
		}
	}
	/**
	 * Returns an iterator over the list of WordTerm objects stored for this word
	 */
	public final Iterator pointerSymbolIterator() {
		return pointerSymbols.iterator();
	}
	/**
	 * Returns an iterator over the list of Synset objects stored for this word
	 */
	public final Iterator synsetIterator() {
		return synsets.iterator();
	}
	final String getWord() {
		return word;
	}
	/**
	 * Searches the list of PointerSymbols for the one with the given symbol and returns
	 * the corresponding name.
	 * return The name corresponding to the symbol found in the list of symbols
	 */
	public static String lookupForm(PointerSymbol[] sym, String symbol) {
		String name;
		
		name = "";
		
		// The first matching symbol wins. No match returns "", and a null symbol throws
		// NullPointerException.
		for (int i=0;i < sym.length;i++) {
			if(symbol.equals(sym[i].getSymbol())) {
				name = sym[i].getName();
				break;
			}
		}
		
		return name;
	}
	final boolean isValid() {
		return valid;
	}
	
	public static int toWordTypeIndex(String posCode) {
		// Exact, case-sensitive match; any other code gives -1.
		if(posCode.equals("n")) return 0;
		else if(posCode.equals("v")) return 1;
		else if(posCode.equals("a")) return 2;
		else if(posCode.equals("r")) return 3;
		else return -1;
	}
	/**
	 * Returns a string displaying the lists of WordTerm and Synset objects stored 
	 * with this word.
	 */
	public String toString() {
		Iterator iter;
		String desc;
		StringBuffer buff;
		
		buff = new StringBuffer("BaseWord  " + word + "\n");
		
		iter = synsets.iterator();
		while(iter.hasNext()) {
			Synset syn = (Synset)iter.next();
			desc = syn.toString();
			buff.append(desc);
		}
		
		desc = buff.toString();
		
		return desc;
	}
	/**
	 * Getter method for the stored word type
	 */
	public final int getWordType() { return wordType; }
	/**
	 * Returns the number of Synset records found in the database for this word
	 */
	public final int getSynsetCount() { return synsetCount; }
	/**
	 * Sets the stored pointer count for this object
	 */
	public final void setSynsetCount(int s) { synsetCount = s; }
	/**
	 * Initializes this word with the data stored in a WordNet index file for 
	 * this word
	 */
	private void parseEntry(String entry) {
		StringTokenizer tok;
		Synset syn;
		WordTerm wordTerm;
		String token,desc,pointer;

		tok = new StringTokenizer(entry);
		/*
		 * Fetch the whitespace separated tokens of the index entry.
		 */
		if(tok.hasMoreTokens()) {
			// The stored word becomes the index's own spelling of the lemma: the lowercase form,
			// with underscores for spaces, that findIndexEntry matched.
			word = tok.nextToken();
		}
		if(tok.hasMoreTokens()) {
			token = tok.nextToken();
			setWordTypeFromCode(token);
		}
		if(tok.hasMoreTokens()) {
			token = tok.nextToken();
		}
		/* 
		 * Number of word records that follow.
		 */
		if(tok.hasMoreTokens()) {
			token = tok.nextToken();
			// A non-numeric count throws NumberFormatException out of the constructor.
			pointerSymbolCount = Integer.parseInt(token);
		}
		/*
		 * Store the following tokens as WordTerm objects in a List.
		 */
		for(int i=0; i < pointerSymbolCount; i++) {
			// If the line runs out of tokens, fewer terms are stored than wordCount states.
			if(tok.hasMoreTokens()) {
				token = tok.nextToken();
				wordTerm = new WordTerm(token);
				pointerSymbols.add(wordTerm);
			}
		}
		if(tok.hasMoreTokens()) {
			token = tok.nextToken();
			setSynsetCount(Integer.parseInt(token));
		}
		if(tok.hasMoreTokens()) {
			token = tok.nextToken();
			// Parsed only so that a non-numeric token throws; the value is discarded.
			Integer.parseInt(token);
		}
		// each pointer is a byte offset of a synset line in the data file
		for(int i=0; i < getSynsetCount(); i++) {
			if(tok.hasMoreTokens()) {
				pointer = tok.nextToken();
				long offset = Long.parseLong(pointer);
				// Offsets are read with the type parsed from the entry's own code, not the
				// constructor argument, so setWordTypeFromCode must run before this loop. Each
				// offset opens and reads the data file once.
				desc = Dictionary.readDataLine(getWordType(), offset);
				syn = new Synset(desc);
				synsets.add(syn);
			}
		}
	}
	/**
	 * Initializes this word with the value represented by its part of speech code
	 */
	private void setWordTypeFromCode(String posCode) {
		int type;
		
		type = -1;
		
		// Only the first character is compared, so "adj" maps to 2 here while toWordTypeIndex
		// returns -1 for it. An empty code throws StringIndexOutOfBoundsException.
		switch(posCode.charAt(0)) {
			case 'n' : type = 0; break;
			case 'v' : type = 1; break;
			case 'a' : type = 2; break;
			case 'r' : type = 3; break;
		}
		
		wordType = type;
	}		
	/**
	 * Checks whether the given part of speech code is a valid one and returns
	 * a boolean to indicate this.
	 */
	public static boolean isValidPosCode(String posCode) {
		boolean ok = false;
		
		if(posCode.equals("n") || posCode.equals("v") || 
			posCode.equals("a") || posCode.equals("r")) ok = true;
		
		return ok;
	}
}

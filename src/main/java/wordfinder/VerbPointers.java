package wordfinder;

/**
 * Verb-specific dictionary view.
 *
 */
public final class VerbPointers extends BaseWord
{
    // Verb pointer values:
    // ! Antonym
    // @ Hypernym
    // ~ Hyponym
    // * Entailment
    // > Cause
    // ^ Also see
    // $ Verb Group
    // + Derivationally related form
    private static PointerSymbol[] pointer = {new PointerSymbol(1, "!", "antonym", "antonym",
	    "word with opposite meaning"), 
	    new PointerSymbol(1, "@", "hypernym", "synonym", ""), 
	    new PointerSymbol(1, "~", "hyponym", "synonym", ""), new PointerSymbol(1, "*", "entailment", "entailment", ""), 
	    new PointerSymbol(1, ">", "cause", "cause", ""),
	    new PointerSymbol(1, "^", "also see", "also see", ""),
	    new PointerSymbol(1, "$", "verb group", "verb group", ""), 
	    new PointerSymbol(1, "+", "related form", "related", "Derivationally related form")};

    /**
     * A dictionary entry for a verb.
     *
     * @param line the database line to populate from
     */
    public VerbPointers(String line)
    {
	// 1 is the part-of-speech code carried by every verb PointerSymbol below. MenuBuilder compares
	// the two to decide which menu items to show.
	this(line, 1);
    }

    private VerbPointers(String line, int d)
    {
	super(line, d);
	// Sets the word type to 1, the verb code, after the base constructor has run.
	wordType = 1;
    }

    /**
     * Return all symbols.
     *
     * @return the verb pointer symbols
     */
    public static PointerSymbol[] getPointers()
    {
	// Returns the shared array itself. Its order is the order of the items in the Verb menu.
	return pointer;
    }

    /**
     * Return form for symbol.
     *
     * @param s symbol for a relationship
     * @return the form for the symbol
     */
    public final String lookupForm(String s)
    {
	return lookupForm(pointer, s);
    }

    /**
     * A label for use in describing the instance.
     *
     * @return the label
     */
    public final String describe()
    {
	return "verb";
    }
}

package wordfinder;

/**
 * Data type for an adjective entry in the dictionary, giving access to
 * pointer-type constants for each supported relationship.
 *
 */
public final class AdjectivePointers extends BaseWord
{
    // Adjective pointer values: 
    // ! Antonym
    // & Similar word
    // < Verb participle
    // \ Pertains to noun
    // = Attribute
    // ^ Also see 
    private static PointerSymbol[] pointer = {new PointerSymbol(2, "!", "antonym", "antonym", "word with opposite meaning"), 
	    new PointerSymbol(2, "&", "similar word", "similar word", ""), 
	    new PointerSymbol(2, "<", "verb participle", "verb participle", ""), 
	    new PointerSymbol(2, "\\", "pertains to noun", "pertains to noun", ""), 
	    new PointerSymbol(2, "=", "attribute", "attribute", ""), 
	    new PointerSymbol(2, "^", "also see", "also see", "")};

    /**
     * A dictionary entry for an adjective.
     *
     * @param line the database line to populate from
     */
    public AdjectivePointers(String line)
    {
	// 2 is the adjective code used by every entry in the table above.
	this(line, 2);
    }

    private AdjectivePointers(String line, int d)
    {
	super(line, d);
    }

    /**
     * Return all symbols.
     *
     * @return the adjective pointer symbols
     */
    public static PointerSymbol[] getPointers()
    {
	// Returns the shared array, not a copy. Its order is the order of the items in the Adjective
	// menu.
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
	// "\\" in the table is a single backslash symbol, and it must equal a parsed term exactly to
	// match.
	return lookupForm(pointer, s);
    }

    /**
     * A label for use in describing the instance.
     *
     * @return the label
     */
    public final String describe()
    {
	return "adjective";
    }
}

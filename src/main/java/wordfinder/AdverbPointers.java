package wordfinder;

/**
 * Data type to access the relationship values characterizing an adverb entry.
 *
 */
public final class AdverbPointers extends BaseWord
{
    // Adverb pointer values: 
    // ! Antonym 
    // \ Derived from adjective 
    private static PointerSymbol[] pointer = {
	    new PointerSymbol(3, "!", "antonym", "antonym", "word with opposite meaning"),
	    new PointerSymbol(3, "\\", "derived from adjective", "derived from adjective", "derived from an adjective")};

    /**
     * A dictionary entry for an adverb.
     *
     * @param line the database line to populate from
     */
    public AdverbPointers(String line)
    {
	// 3 is the adverb code carried by both entries in the table above.
	this(line, 3);
    }

    private AdverbPointers(String line, int wordType)
    {
	super(line, wordType);
    }

    /**
     * Get all symbols.
     *
     * @return the adverb pointer symbols
     */
    public static PointerSymbol[] getPointers()
    {
	// Returns the shared array. Its order is the order of the items in the Adverb menu.
	return pointer;
    }

    /**
     * Return the form for a symbol.
     *
     * @param s symbol for a relationship
     * @return the form for the symbol
     */
    public final String lookupForm(String s)
    {
	// "\\" in the table is a single backslash symbol.
	return lookupForm(pointer, s);
    }

    /**
     * A label for use in describing the instance.
     *
     * @return the label
     */
    public final String describe()
    {
	return "adverb";
    }
}

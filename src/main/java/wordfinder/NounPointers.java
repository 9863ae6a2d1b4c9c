package wordfinder;

/**
 * Noun-specific dictionary view.
 *
 */
public final class NounPointers extends BaseWord
{
    // Noun pointer values:
    // ! Antonym 
    // @ Hypernym 
    // ~ Hyponym 
    // #m Member holonym 
    // #s Substance holonym 
    // #p Part holonym 
    // %m Member meronym 
    // %s Substance meronym 
    // %p Part meronym 
    // = Attribute 
    // + Derivationally related form
    // ; Domain 
    private static PointerSymbol[] pointer = {
	    new PointerSymbol(0, "!", "antonym", "antonym", "Word with opposite meaning"), 
	    new PointerSymbol(0, "@", "hypernym", "synonym", "Generic term for a class of specific instances. '[WORD]' is a hypernym of X if X is a (kind of) '[WORD]'."), 
	    new PointerSymbol(0, "~", "hyponym", "synonym", "A specific instance of a class. '[WORD]' is a hyponym of X if '[WORD]' is a (kind of) X."), 
	    new PointerSymbol(0, "#m", "member holonym", "holonym", ""),
	    new PointerSymbol(0, "#s", "substance holonym", "holonym", ""), 
	    new PointerSymbol(0, "#p", "part holonym", "holonym", ""), 
	    new PointerSymbol(0, "%m", "meronym", "meronym", ""),
	    new PointerSymbol(0, "%s", "substance meronym", "meronym", ""), 
	    new PointerSymbol(0, "%p", "part meronym", "meronym", ""), 
	    new PointerSymbol(0, "=", "attribute", "attribute", "Attribute."),
	    new PointerSymbol(0, "+", "related form", "related", "Derivationally related form."), 
	    new PointerSymbol(0, ";", "domain", "domain", "Domain")};

    /**
     * A dictionary entry for a noun.
     *
     * @param line the database line to populate from
     */
    public NounPointers(String line)
    {
	// 0 is the noun code carried by every entry in the table above.
	this(line, 0);
    }

    private NounPointers(String line, int d)
    {
	super(line, d);
    }

    /**
     * Return all symbols.
     *
     * @return the noun pointer symbols
     */
    public static PointerSymbol[] getPointers()
    {
	// Returns the shared array. Its order is the order of the items in the Noun menu.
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
	// Two-character symbols such as "#m" are compared with a whole term, so a term "#" does not
	// match them.
	return lookupForm(pointer, s);
    }

    /**
     * Label and word come first, then the base class description.
     */
    public final String toString()
    {
	String s = describe() + getWord() + "\n";
	s += super.toString();
	return s;
    }

    /**
     * A label for use in describing the instance.
     *
     * @return the label
     */
    public final String describe()
    {
	// The "[WORD]" text in the descriptions is shown as tooltips exactly as written by
	// addPointerItems.
	return "noun";
    }
}

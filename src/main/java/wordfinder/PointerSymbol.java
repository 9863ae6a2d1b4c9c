package wordfinder;

/**
 * A pointer symbol defines the semantics of a relationship between
 * two word forms.
 *
 */
public final class PointerSymbol
{
    /**
     * Codes used by the pointer tables are 0 noun, 1 verb, 2 adjective and 3 adverb. -1 stays only
     * if a caller passes it.
     */
    private int posCode = -1;
    private String symbol = "";
    private String name = "";
    private String description = "";

    /**
     * @param pos part of speech code
     * @param symbol the pointer symbol
     * @param name the display name
     * @param key relationship group, not stored
     * @param description the tooltip text
     */
    public PointerSymbol(int pos, String symbol, String name, String key, String description)
    {
	// The key argument is discarded. Only the code, symbol, name and description are kept.
	this.posCode = pos;
	this.symbol = symbol;
	this.name = name;
	this.description = description;
    }

    final int getPosCode()
    {
	return posCode;
    }

    final String getSymbol()
    {
	return symbol;
    }

    final String getName()
    {
	return name;
    }

    final String getDescription()
    {
	return description;
    }
}

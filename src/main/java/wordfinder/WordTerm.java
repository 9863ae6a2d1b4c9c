package wordfinder;

/**
 * A single term in a parsed line of the dictionary file.
 *
 */
public final class WordTerm
{
    private String text = "";

    /**
     * @param string the term text
     */
    public WordTerm(String string)
    {
	// MenuBuilder compares this text with a pointer symbol using equals, so it must match exactly.
	super();
	this.text = string;
    }

    public final String getText()
    {
	return text;
    }
}

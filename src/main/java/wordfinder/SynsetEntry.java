package wordfinder;

public final class SynsetEntry
{
    private String word = "";
    private int lexFileId = 0;

    /**
     * @param string the synset word
     * @param id the lexical file id
     */
    public SynsetEntry(String string, int id)
    {
	word = string;
	lexFileId = id;
    }

    public final String getWord()
    {
	return word;
    }

    /**
     * The trailing blank line separates consecutive entries when several are joined.
     */
    public final String toString()
    {
	String s = "SynsetWord='" + word + "'";
	s += (" Lexical file ID=" + lexFileId + "\n");
	s += "\n";
	return s;
    }
}

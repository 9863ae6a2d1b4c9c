package wordfinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A sense designator for an entry in a synset database file.
 *
 */
public final class SenseEntry
{
    private String head = "";
    private ArrayList synonyms = null;

    /**
     * @param string the line to parse; text after '|' is split at ';'
     */
    public SenseEntry(String string)
    {
	this.synonyms = new ArrayList();
	String data = string;
	// Only the text after the first '|' is parsed. Without a '|', the whole line is used. A null
	// line throws.
	int pos = string.indexOf("|");

	if (pos >= 0)
	{
	    data = string.substring(pos + 1);
	}

	if (data.length() > 0)
	{
	    // StringTokenizer skips empty fields, so "a;;b" gives head "a" and one synonym "b".
	    StringTokenizer tok = new StringTokenizer(data, ";");

	    if (tok.hasMoreTokens())
	    {
		head = (tok.nextToken().trim());
	    }

	    while (tok.hasMoreTokens())
	    {
		// Synonyms are stored untrimmed. format() trims them, but toString() does not.
		this.synonyms.add(tok.nextToken());
	    }
	}
    }

    public final String getHead()
    {
	return head;
    }

    /**
     * @return the head and synonyms in parentheses, separated by commas
     */
    public final String format()
    {
	StringBuffer buf = new StringBuffer("(");

	// An empty head yields "()" and any synonyms are dropped. For example, "x|b; c;d" formats as
	// "(b, c, d)".
	if (head.equals(""))
	{
	  buf.append(")");
	  return buf.toString();
	}
	else
	{
	  buf.append(head);
	}

	for (Iterator it = synonyms.iterator(); it.hasNext();)
	{
	    buf.append(", ");
	    buf.append(((String) (it.next())).trim());
	}

	buf.append(")");
	return buf.toString();
    }

    /**
     * Lists only the synonyms, joined by ", ". The head is not included.
     */
    public final String toString()
    {
	String s = "";

	for (Iterator it = synonyms.iterator(); it.hasNext();)
	{
	    s += it.next();

	    if (it.hasNext())
	    {
		s += ", ";
	    }
	}

	return s;
    }
}

package xmlparser;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import logging.ErrorLog;

/**
 * TagNode is an <code>XmlNode</code> that represents an XML tag and its attributes.
 * <br>Those methods directly relevant to TagNodes are documented
 * here.
 * <br>All other methods are documented in the base class: <code>XmlNode</code>.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: XmlNode, Attribute, ErrorLog, XmlParseException
 * <br>
 * @see      XmlNode
 * @see      Attribute
 * @see      ErrorLog
 * @see      XmlParseException
 */

public final class TagNode extends XmlNode{

    /**
     * Constructs a TagNode (and its attributes).
     * @param  name        the name of the Tag
     * @param  attributes  the attributes, as a string
     * @throws XmlParseException if something goes wrong
     */

    public TagNode(String name, String attributes)  throws XmlParseException {
        super(name);
        // A parse failure is logged and then rethrown, so construction fails rather than producing
        // a TagNode.
        try {parseAttributes(attributes);} catch (XmlParseException e) {ErrorLog.logError("TagNode Problem" + e); throw e;}
    }

    /**
     * Accepts a string and parses its attributes.
     * @param attributes the attributes, as a string
     * @return an ArrayList of Attributes
     * @throws XmlParseException if something goes wrong
     */

//find all attributes for the given tag and turn them into an ArrayList of 'attribute' objects.
    private static ArrayList parseAttributes(String attributes) throws XmlParseException {
        ArrayList attributeArray = new ArrayList();
        // Returning delimiters as tokens makes '=', ' and " arrive as separate tokens, so quoted
        // values must be rebuilt from the pieces between the quotes.
        StringTokenizer strtok = new StringTokenizer(attributes, "='\"", true);
        try { while(strtok.hasMoreElements()) {
            String nextElement = strtok.nextToken().trim();
            String aname = nextElement;
            // The token after a name must be "="; anything else is reported against that name.
            if (!(nextElement = strtok.nextToken()).equals("=")) throw new XmlParseException("Bad attribute content for node "+aname);
            // Skips whatever lies between '=' and the opening quote, such as spaces.
            while (!(nextElement = strtok.nextToken()).equals("'") && !nextElement.equals("\"")) {}
            // A value ends only at its own quote kind, so title="it's" yields it's: the tokens it,
            // ' and s are joined.
            String terminator = nextElement;
            StringBuffer sb = new StringBuffer("");
            // Without a closing quote the rest of the string becomes the value.
            while (strtok.hasMoreTokens() && !(nextElement = strtok.nextToken()).equals(terminator)) {
                sb.append(nextElement);
            }
            String attributeValue = sb.toString();
            Attribute a = new Attribute(aname, attributeValue);
            attributeArray.add(a);
        }
        } catch (NoSuchElementException e) {throw new XmlParseException("Bad attribute content: " + attributes);}
        return attributeArray;
    }
}

package xmlparser;

/**
 * NakedTextNode is a textbased <code>XmlNode</code> that occurs when
 * plain text occurs as the value of an Xml node, without CDATA
 * encapsulation.
 * <br>Those methods directly relevant to NakedTextNodes are documented
 * here.
 * <br>All other methods are documented in the base class: <code>XmlNode</code>.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: XmlNode
 * <br>
 * @see      XmlNode
 */

public final class NakedTextNode extends XmlNode {

    /**
     * Constructs a NakedTextNode object with the given text as its content.
     * <br>
     * throws XmlParseException
     * @param  text  the text content of the NakedTextNode
     */

    public NakedTextNode(String text)  throws XmlParseException {
        // The node name is always "NakedText"; the parser trims gap text before constructing one,
        // and it is stored here unchanged.
        super("NakedText");
        setText(text);
    }
}

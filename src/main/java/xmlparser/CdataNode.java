package xmlparser;

/**
 * CdataNode is a text-based <code>XmlNode</code> that contains
 * CDATA content as the value of an Xml node.
 * <br>Those methods directly relevant to CdataNodes are documented
 * here.
 * <br>All other methods are documented in the base class: <code>XmlNode</code>.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: XmlNode
 * <br>
 * @see      XmlNode
 */

public final class CdataNode extends XmlNode {

    /**
     * Constructs a CdataNode with the given text as its content.
     * @param  text the text content of the Node
     */

    public CdataNode(String text) throws XmlParseException {
        super("CDATA");
        // CDATA content is kept exactly as found between "<![CDATA[" and "]]>", with no trimming,
        // unlike comments and instructions.
        setText(text);
    }
}

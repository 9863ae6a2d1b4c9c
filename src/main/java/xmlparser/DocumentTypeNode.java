package xmlparser;

/**
 * DocumentTypeNode is a <code>XmlNode</code> representing a !DOCTYPE node in an Xml document.
 * <br>Those methods directly relevant to DocumentTypeNodes are documented
 * here.
 * <br>All other methods are documented in the base class: <code>XmlNode</code>.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: XmlNode, XmlParseException
 * <br>
 * @see      XmlNode
 * @see      XmlParseException
 */

public final class DocumentTypeNode extends XmlNode {

    /**
     * Constructs a DocumentTypeNode.
     * @param  declaration  the declaration of the DocType
     * @throws XmlParseException if something goes wrong
     */

    public DocumentTypeNode(String declaration) throws XmlParseException {
        super("DocumentType");
        // Holds the text after "<!DOCTYPE" up to the end marker, trimmed by the parser, including
        // any bracketed internal subset.
        setText(declaration);
        declaration.indexOf(" [");
    }
}

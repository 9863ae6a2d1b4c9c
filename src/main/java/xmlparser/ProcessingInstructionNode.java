package xmlparser;

/**
 * ProcessingInstructionNode is a text-based <code>XmlNode</code> representing
 * a processing instruction contained in an Xml document.
 * <br>Those methods directly relevant to ProcessingInstructionNodes are documented
 * here.
 * <br>All other methods are documented in the base class: <code>XmlNode</code>.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: XmlNode
 * <br>
 * @see      XmlNode
 */

public final class ProcessingInstructionNode extends XmlNode {

    /**
     * Constructs a ProcessingInstructionNode with the given text.
     * <br>throws XmlParseException
     * @param  text the text content of the Node
     */

    public ProcessingInstructionNode(String text) throws XmlParseException {
        super("ProcessingInstruction");
        // The stored text is everything between "<?" and "?>" without outer spaces, so the target
        // comes first, e.g. "xml version='1.0'".
        setText(text.trim());
    }
}

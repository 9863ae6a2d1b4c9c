package xmlparser;

/**
 * CommentNode is an <code>XmlNode</code> that contains XML comment data
 * represented as a Xml '!Comment' node.
 * <br>Those methods directly relevant to CommentNodes are documented
 * here.
 * <br>All other methods are documented in the base class: <code>XmlNode</code>.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: XmlNode, XmlParseException
 * <br>
 * @see      XmlNode
 * @see      XmlParseException
 */


public final class CommentNode extends XmlNode {

  /**
     * Constructs an CommentNode
     * @param  text  text comprising the contents of the CommentNode
     */

  public CommentNode(String text) throws XmlParseException {
        super("Comment");
        // The parser passes the text between "<!--" and "-->" trimmed; it is stored as given.
        setText(text);
    }
}

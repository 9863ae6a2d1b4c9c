package xmlparser;

import java.util.ArrayList;
import java.util.Stack;
import logging.ErrorLog;

/**
 * SmallXmlParser is an Xml parser that accepts an Xml string
 * and builds a tree of <code>XmlNode</code> objects that represent
 * the Xml content.
 * <br>The last node handled by the parser is returned by the
 * <code>getRoot</code> method.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: XmlNode, ArrayList, Stack
 * <br>
 * @see      XmlNode
 */


public final class SmallXmlParser {
    /**
     * Top-level processing instructions, doctypes and comments are collected here in document
     * order.
     */
    private ArrayList roots;
    private XmlNode root;

    /**
     * Returns the root <code>XmlNode</code> of the Xml document tree.
     * @return the last <code>XmlNode</code> handled by the parser
     */

    public final XmlNode getRoot() {
        return root;
    }

    /**
     * Constructs a SmallXmlParser for the given Xml String.
     * @param xml the Xml string to parse
     * @throws XmlParseException if something goes wrong
     */

    public SmallXmlParser(String xml) throws XmlParseException {
        XmlNode currentNode = null;
        // end of the previous node; the search for the next '<' starts after it
        int nodeStart = -1;
        Stack nodeStack = new Stack();
        // An empty string skips the loop and leaves root null, as does text with no '<'.
        boolean parsing = xml.length() > 0;
        int depth = -1;
        roots = new ArrayList();
        int oldNodeStart;
        while (parsing && (oldNodeStart = xml.indexOf('<', nodeStart + 1)) >= 0) {
            // Text between the end of the previous node and this '<' is taken from here: gap text
            // for opening tags, element text for closing tags.
            int previousEnd = nodeStart;
            char symbol = xml.charAt(oldNodeStart + 1);

            // The check needs at least one char after the nine-char prefix.
            if (oldNodeStart + 9 < xml.length() &&
                xml.substring(oldNodeStart, oldNodeStart + 9).equals("<![CDATA[")) {
                // handle CDATA here
                nodeStart = xml.indexOf("]]>", oldNodeStart + 9);
                if (nodeStart < 0) throw new XmlParseException("Missing ']]>' in [..." + xml.substring(oldNodeStart)+"]");
                int nextSearchStart = nodeStart + 2;
                try {currentNode = new CdataNode(xml.substring(oldNodeStart + 9,nodeStart));
                } catch (XmlParseException e) {ErrorLog.logError("SmallXMLParser Problem" + e); throw e;}
                currentNode.position = oldNodeStart;
                if (!nodeStack.empty()) {
                    currentNode.parent = (XmlNode)nodeStack.peek();
                    currentNode.parent.addChild(currentNode);
                }
                // go on to the next node
                xml.indexOf('<', nextSearchStart);
                // nodeStart now points at the '>' of "]]>", so the next search begins after it and
                // the following gap starts there.
                nodeStart = nextSearchStart;
                continue;

            } else if (symbol == '?') {
                // The text stored is between "<?" and "?>"; nextSearchStart is the '>'.
                nodeStart = xml.indexOf("?>", oldNodeStart + 2);
                int nextSearchStart = nodeStart + 1;
                try {currentNode = new ProcessingInstructionNode(xml.substring(oldNodeStart + 2,nodeStart));} catch (XmlParseException e) {ErrorLog.logError("SmallXMLParser Problem" + e); throw e;}
                currentNode.position = oldNodeStart;
                if (!nodeStack.empty()) {
                    currentNode.parent = (XmlNode)nodeStack.peek();
                    currentNode.parent.addChild(currentNode);
                } else {roots.add(currentNode);}
                // go on to the next node
                xml.indexOf('<', nextSearchStart);
                nodeStart = nextSearchStart;
                continue;
            } else if (symbol == '!') {
                if (oldNodeStart + 9 < xml.length() &&
                    xml.substring(oldNodeStart, oldNodeStart + 9).equals("<!DOCTYPE")) {
                    // The first loop skips spaces and also consumes the first name char; the
                    // second passes the rest of the name and one space, or stops at a '>'; the
                    // third skips further spaces.
                    int counter = oldNodeStart + 9;
                    while (counter < xml.length() && xml.charAt(counter++)==' '){};
                    while (counter < xml.length() && xml.charAt(counter)!='>' && xml.charAt(counter++)!=' '){};
                    while (counter < xml.length() && xml.charAt(counter)==' ')
                    {counter++;};
                    // handle DOCTYPE here
                    int nextSearchStart;
                    // For "<!DOCTYPE note [ ... ]>" counter lands on '[', so the node ends at "]>"
                    // rather than at a '>' inside the subset.
                    if (xml.charAt(counter)=='[')
                    {
                        nodeStart = xml.indexOf("]>", counter);
                        nextSearchStart = nodeStart + 1;
                    }
                    else {nodeStart = xml.indexOf(">", counter);
                        nextSearchStart = nodeStart;}
                    try {currentNode = new DocumentTypeNode(
                            xml.substring(oldNodeStart + 9, nodeStart).trim()
                    );} catch (XmlParseException e) {ErrorLog.logError("SmallXMLParser Problem" + e); throw e;}
                    currentNode.position = oldNodeStart;
                    if (!nodeStack.empty()) {
                        currentNode.parent = (XmlNode)nodeStack.peek();
                        currentNode.parent.addChild(currentNode);
                    } else {roots.add(currentNode);}
                    // go on to the next node
                    xml.indexOf('<', nextSearchStart);
                    nodeStart = nextSearchStart;
                    continue;
                } else  {
                    // it's a comment
                    nodeStart = xml.indexOf("-->", oldNodeStart + 2);
                    if (nodeStart < 0) throw new XmlParseException("Missing '-->' in [..." + xml.substring(oldNodeStart)+"]");
                    // Points at the '>' of "-->" so the gap after the comment starts past it.
                    int nextSearchStart = nodeStart + 2;
                    try {currentNode = new CommentNode(
                            xml.substring(oldNodeStart + 4, nodeStart).trim()
                    );} catch (XmlParseException e) {ErrorLog.logError("SmallXMLParser Problem" + e); throw e;}
                    currentNode.position = oldNodeStart;
                    if (!nodeStack.empty()) {
                        currentNode.parent = (XmlNode)nodeStack.peek();
                        currentNode.parent.addChild(currentNode);
                    } else {roots.add(currentNode);}
                    // go on to the next node
                    xml.indexOf('<', nextSearchStart);
                    nodeStart = nextSearchStart;
                    continue;
                }


            } else {
                // handle a tag or text node here.

                nodeStart = xml.indexOf('>', oldNodeStart+1);
                // Reports the whole rest of the input after this '<'.
                if (nodeStart < 0) throw new XmlParseException("Missing '>' char in [..." + xml.substring(oldNodeStart)+"]");

                // deal with self-closing tag
                boolean selfClosing = xml.substring(oldNodeStart + 1, nodeStart).endsWith("/");
                String TagName;
                String Attributes;     // attributes
                // Only a space splits the name from the attributes; "<img src='a'/>" gives name
                // "img" and attributes "src='a'".
                int spaceLoc = xml.substring(oldNodeStart + 1, nodeStart).indexOf(' ', 0);
                if (spaceLoc > 0) { // we have attributes
                    if (selfClosing) {
                        Attributes = xml.substring(oldNodeStart + 1 + spaceLoc + 1, nodeStart - 1).trim();
                    } else {
                        Attributes = xml.substring(oldNodeStart + 1 + spaceLoc + 1, nodeStart).trim();
                    }
                    TagName = xml.substring(oldNodeStart + 1, oldNodeStart + 1 + spaceLoc);
                } else {
                    if (selfClosing) {
                        TagName = xml.substring(oldNodeStart + 1, nodeStart - 1);
                    } else {
                        TagName = xml.substring(oldNodeStart + 1, nodeStart);
                    }
                    Attributes = "";
                }
                // Closing tags keep their '/' in TagName, e.g. "/note", hence the "/" + name
                // comparison below.
                boolean beginningTag = xml.charAt(oldNodeStart + 1) != '/';

                // if there was just a big text gap before an opening or self-closing tag, add it as
                // "naked" text as a child of the current node
                if ((selfClosing || beginningTag) && previousEnd > -1) {
                    // The first tag has no gap; whitespace-only gaps are dropped, and gap text
                    // outside every open tag is discarded.
                    String gap = xml.substring(previousEnd + 1, oldNodeStart).trim();
                    if (gap.length() > 0) {
                        XmlNode newNode;
                        try {newNode = new NakedTextNode(gap);} catch (XmlParseException e) {ErrorLog.logError("SmallXMLParser Problem" + e); throw e;}
                        newNode.position = previousEnd;
                        if (!nodeStack.empty()) {
                            newNode.parent = (XmlNode)nodeStack.peek();
                            newNode.parent.addChild(newNode);
                        }
                    }
                }
                if (selfClosing) {
                    // attach the tag to the open parent without pushing it on the stack
                    try {currentNode = new TagNode(TagName,Attributes );} catch (XmlParseException e) {ErrorLog.logError("SmallXMLParser Problem" + e); throw e;}
                    currentNode.position = oldNodeStart;
                    if (!nodeStack.empty()) {
                        currentNode.parent = (XmlNode)nodeStack.peek();
                        if (currentNode.parent.firstChild != null) {
                             XmlNode child = currentNode.parent.firstChild;
                             while (child.nextSibling != null) {
                                 child = child.nextSibling;
                             }
                             child.nextSibling = currentNode;
                        } else {
                             currentNode.parent.firstChild = currentNode;
                        }
                    }
                    // depth equals the open-tag count minus one, so this matches what addChild
                    // would assign: a self-closing tag inside the outer element gets 1.
                    currentNode.depth = depth + 1;
                } else if (beginningTag) {
                    // The first opening tag brings depth from -1 to 0.
                    depth++;
                    try {currentNode = new TagNode(TagName,Attributes );} catch (XmlParseException e) {ErrorLog.logError("SmallXMLParser Problem" + e); throw e;}
                    currentNode.position = oldNodeStart;
                    if (!nodeStack.empty()) {
                        currentNode.parent = (XmlNode)nodeStack.peek();
                        currentNode.parent.addChild(currentNode);
                    }
                    nodeStack.push(currentNode);
                    continue;
                } else {
                    depth--;
                    if (nodeStack.empty()) throw new XmlParseException("Found '<" + TagName + ">' with no open element at position " + oldNodeStart);
                    currentNode = (XmlNode)nodeStack.pop();
                    if (TagName.equals("/" + currentNode.getName())) {
                        // Only the raw text after the last child is stored, untrimmed:
                        // "<a>x<b/>y</a>" gives "y".
                        currentNode.setText(xml.substring(previousEnd + 1, oldNodeStart));
                        continue;
                    } else {
                        // The error excerpt runs from 10 chars before the opening tag to 5 past
                        // this '>', clamped to the input, with "..." marking cut ends.
                        int rangeStart = currentNode.position - 10;
                        int rangeEnd = nodeStart+5;

                       if (rangeStart < 0) {rangeStart=0;}
                        String lead = rangeStart == 0 ? "" : "...";
                        if (rangeEnd > xml.length()) {rangeEnd=xml.length();}
                        String trail = rangeEnd == xml.length() ? "" : "...";

                        throw new XmlParseException("Found '<" + TagName + ">' but expected '</" +currentNode.getName() + ">' node around position " + currentNode.position + " (" + lead + xml.substring(rangeStart, rangeEnd) + trail + ")");
                    }
                }
            }
        }
        // If the input ends with the outermost closing tag, this is that element; a trailing
        // comment or instruction becomes the result instead.
        root = currentNode;
    }
}

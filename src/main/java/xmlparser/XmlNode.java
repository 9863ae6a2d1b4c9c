package xmlparser;

import java.util.ArrayList;

/**
 * XmlNode is the base class that represents nodes in an Xml
 * document tree.
 * <br>The children of a node are kept as a chain that starts at its
 * first child and continues through each child's next sibling.
 * <br><br><b>package</b>: xmlparser
 * <br><b>dependencies</b>: NakedTextNode, ProcessingInstructionNode, CdataNode,
 * CommentNode, DocumentTypeNode, TagNode
 * <br>
 */

public class XmlNode implements Comparable {

        /**
         * Offset in the source text at which this node was found.
         */
        int position;
        /**
         * Nesting depth of this node.
         */
        int depth;
        /**
         * The node this node is a child of.
         */
        XmlNode parent;
        /**
         * The next child of this node's parent.
         */
        XmlNode nextSibling;
        /**
         * The first child of this node.
         */
        XmlNode firstChild;

        private String name;

	/**
     * Compares <code>XmlNode</code> objects on the basis of name.
     * @param o  the XmlNode to compare
     * @return <code>String.compareTo</code> of the name of the two XML nodes compared.
     */
        public int compareTo(Object o) {
        XmlNode node = (XmlNode)o;
        // Only names are compared, so two comments, or tags sharing a name, compare equal; a
        // non-XmlNode argument throws ClassCastException.
        return this.name.compareTo(node.name);
    }

        /**
         * Starts empty, so getText returns "" for a node whose text was never set.
         */
        private String text = "";

    /**
     * Returns the text contents of the <code>XmlNode</code>.
     * @return  The XmlNode object's text content as a String.
     */
	public final String getText() { return text; }

   /**
     * Changes the text content of this particular
     * <code>XmlNode</code> to
     * the specified text string.
     * @param text the new text content
     */
   public final void setText(String text) { this.text = text; }

	/**
     * Constructs a node with the given name.
     * @param name the name of the XmlNode
     * @throws XmlParseException declared for use by subclasses
     */

    public XmlNode(String name) throws XmlParseException {this.name = name;}

		/**
         * Returns an String of the name of the XmlNode object.
        * @return A String containing the name of this XmlNode
        */

		public final String getName() {return this.name;}

	    /**
         * Returns an ArrayList containing all of the children of
	   * the XmlNode object that invoked this method.
	   * This is equivalent to <code>getChildrenMatching(0)</code>
	   * @return An ArrayList of all child XmlNodes
	   * @see XmlNode#getChildrenMatching(long)
         */

		public final java.util.ArrayList getChildren() {return getChildrenMatching(0);}

		/**
         * Returns an ArrayList containing all of the children of
	   * the XmlNode object that invoked this method and that have
	   * classes according to the long value overlaps.
	   * <p><ul>
	   * <li>overlaps &amp; 1 --&gt; only return TagNode objects
	   * <li>overlaps &amp; 2 --&gt; only return ProcessingInstructionNode objects
	   * <li>overlaps &amp; 4 --&gt; only return NakedTextNode objects
	   * <li>overlaps &amp; 8 --&gt; only return DocumentTypeNode objects
	   * <li>overlaps &amp; 16 --&gt; only return CommentNode objects
	   * <li>overlaps &amp; 32 --&gt; only return CdataNode objects
	   * </ul>
	   * @param overlaps The number representing the classes of child objects
	   * @return An arrayList containing all child XmlNodes that match the given criterion.
	   * @see XmlNode#getChildren()
        */

		public final java.util.ArrayList getChildrenMatching(long typeMask) {
            ArrayList children = new ArrayList();
             XmlNode kid;
	     // Walks the chain from firstChild through nextSibling, keeping document order.
	     if ((kid = firstChild) != null) {
                 if (matchesFilter(kid, typeMask)) { children.add(kid); }
                 while(kid.nextSibling != null) {
				kid = kid.nextSibling;
                                if (matchesFilter(kid, typeMask)) { children.add(kid); }
                 }
             }
             // The list is new on each call, so changing it leaves the tree untouched.
             children.trimToSize();
             return children;

		}

    /**
         * Returns a boolean indicating whether the enclosed object <code>myKid</code>
         *   belongs to one of the given classes represented by the numerical <code>overlaps</code> value.
	   * <p><ul>
	   * <li>overlaps &amp; 1 --&gt; object is TagNode
	   * <li>overlaps &amp; 2 --&gt; object is ProcessingInstructionNode
	   * <li>overlaps &amp; 4 --&gt; object is NakedTextNode
	   * <li>overlaps &amp; 8 --&gt; object is DocumentTypeNode
	   * <li>overlaps &amp; 16 --&gt; object is CommentNode
	   * <li>overlaps &amp; 32 --&gt; object is CdataNode
	   * </ul>
         * @param myKid XmlNode object
	   * @param overlaps The long value representing the classes of child objects
	   * @return boolean of whether the enclosed class is in the range specified.
         */


        private static boolean matchesFilter(XmlNode myKid, long typeMask) {
        // Zero matches every node; bits combine, e.g. 5 returns tags and naked text.
        if (typeMask == 0) { return true; }
        // All subclasses are final and extend XmlNode directly, so at most one check applies; a
        // plain XmlNode matches only with zero.
        if (myKid instanceof NakedTextNode) { if (0 != (4 & typeMask)) { return true; } else { return false; }}
        if (myKid instanceof ProcessingInstructionNode) { if (0 != (2 & typeMask)) { return true; } else { return false; }}
        if (myKid instanceof CdataNode) { if (0 != (32 & typeMask)) { return true; } else { return false; }}
        if (myKid instanceof CommentNode) { if (0 != (16 & typeMask)) { return true; } else { return false; }}
        if (myKid instanceof DocumentTypeNode) { if (0 != (8 & typeMask)) { return true; } else { return false; }}
        if (myKid instanceof TagNode) { if (0 != (1 & typeMask)) { return true; } else { return false; }}
        return false;
    }

		/**
         * Adds a given <code>XmlNode</code> object to the end of the
         * children of the <code>XmlNode</code> object
         * that invoked the <code>addChild</code> method.
         * @param aNode An XmlNode object to be added to the list.
         */

		public final void addChild(XmlNode aNode) {

            // Sets parent itself, so callers that assign parent first get the same result.
            aNode.parent = this;

                        if (this.firstChild != null) {
                             XmlNode kid = this.firstChild;
                             // Finding the end walks every existing child, so each append costs
                             // time in proportion to the number of siblings.
                             while (kid.nextSibling != null) {
                                 kid = kid.nextSibling;
                             }
                             kid.nextSibling = aNode;
                        } else {
                             firstChild = aNode;
                        }
            // Depth follows the parent's stored depth; an untouched parent has 0, so its children
            // get 1.
            aNode.depth = depth+1;
            return;
		}

}

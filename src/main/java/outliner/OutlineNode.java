package outliner;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A class for a node in the outline heirarchy for a story. The outline is
 * represented in the application by a JTree with design level information at
 * the top level.
 */
public class OutlineNode extends DefaultMutableTreeNode 
{
	
	/** Used for labelling nodes.*/
	private String label = "node";

	/** The type of the node: overview, chapter, character, ...*/
	private int type = -1;

	/** Constant identifying an overview node. */
	public static final int OVERVIEW = 1;
	
	/** Constant identifying a chapters node. */
	public static final int CHAPTERS = 2;
	
	/** Constant identifying a characters node. */
	public static final int CHARACTERS = 3;
	
	/** Constant identifying an events node. */
	public static final int EVENTS = 4;
	
	/** Constant identifying a locations node. */
	public static final int LOCATIONS = 5;
	
	/** Constant identifying an ideas node. */
	public static final int IDEAS = 6;
	
	/** Constant identifying a notes node. */
	public static final int NOTES = 7;
	
	/** Constant identifying a record node. */
	public static final int RECORD = 10;
	
	/** Constant identifying a chapter node. */
	public static final int CHAPTER = 102;
	
	/** Constant identifying a character node. */
	public static final int CHARACTER = 103;
	
	/** Constant identifying an event node. */
	public static final int EVENT = 104;
	
	/** Constant identifying a location node. */
	public static final int LOCATION = 105;
	
	/** Constant identifying an idea node. */
	public static final int IDEA = 106;
	
	/** Constant identifying a note node. */
	public static final int NOTE = 107;
	
	/** Use HTML markup for node labels. */
	private boolean htmlEnabled = true;

	/**
	 * Create an OutlineNode.
	 */
	public OutlineNode() 
	{
		// Leaves label as "node" and type -1, which matches no constant, so the renderer gives it
		// the fallback icon.
		super("", true);
	}

	/**
	 * Create an OutlineNode.
	 * 
	 * @param label
	 *            the label to display for the node
	 * @param type
	 *            the type of the node
	 */
	public OutlineNode(String label, int type) 
	{
		super(label, true);
		// Kept apart from the user object given to super; toString reads only this field.
		this.label = label;
		this.type = type;
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get the label for displaying this node in the outliner.
	 * @return a string of HTML code for the node
	 */
	public String toString() 
	{
		String labelText="";
		if (htmlEnabled) {
			// A null or empty label shows as "?" so the row is never blank.
			if (label==null || label.equals("")) {
				labelText="<HTML>"+labelText+"?"+"</HTML>";
			}
			else {
				// Example: label "Chapter 1" becomes "<HTML>Chapter 1</HTML>", so Swing interprets
				// any markup in labels.
				labelText="<HTML>"+labelText+label+"</HTML>";
			}
		}
		return labelText;
	}
	
	/**
	 * Set the label used to display the node.
	 * @param text a label
	 */
	public final void setLabel(final String text) {
		// Does not repaint; the tree must be refreshed for the new label to appear.
		this.label = text;
	}
	
}

package outliner;

/**
 * A class for a node of the outline heirarchy which represents a list of
 * submission records associated with a single story. 
 */
public final class SubmissionsNode extends OutlineNode 
{

	/**
	 * Create a SubmissionsNode.
	 */
	public SubmissionsNode() 
	{
		// Uses the RECORD type, so it renders with the record icon and submission tooltip.
		super("Submissions", OutlineNode.RECORD);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		return OutlineNode.RECORD;
	}

}

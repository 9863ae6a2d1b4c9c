package outliner;

/**
 * A class for a node of the outline heirarchy which represents a list of
 * notes Associated with a single story. 
 */
public final class NotesNode extends OutlineNode 
{

	/**
	 * Create a NotesNode.
	 */
	public NotesNode() 
	{
		// Always given the NOTES type, so it renders with the note icon.
		super("Notes", OutlineNode.NOTES);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		return OutlineNode.NOTES;
	}

}

package outliner;

/**
 * A class for a node of the outline heirarchy which represents a single story.
 * The outline is displayed in the JTree pane of the application.
 */
public final class OverviewNode extends OutlineNode 
{

	/**
	 * Create an OverviewNode.
	 */
	public OverviewNode() 
	{
		super("Overview", OutlineNode.OVERVIEW);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		// Matches the constant passed to super, so the root always gets the story icon.
		return OVERVIEW;
	}

}

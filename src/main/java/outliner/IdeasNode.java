package outliner;

/**
 * A class for a node of the outline heirarchy which represents a list of
 * ideas Associated with a single story. 
 */
public final class IdeasNode extends OutlineNode 
{

	/**
	 * Create a IdeasNode.
	 */
	public IdeasNode() 
	{
		// Always given the IDEAS type, so it renders with the idea icon.
		super("Ideas", OutlineNode.IDEAS);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		return IDEAS;
	}

}

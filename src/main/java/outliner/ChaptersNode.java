package outliner;

/**
 * A class for a node of the outline heirarchy which represents a list of
 * chapters associated with a single story.
 */
public final class ChaptersNode extends OutlineNode 
{

	/**
	 * Create an ChaptersNode.
	 */
	public ChaptersNode() 
	{
		// Always given the CHAPTERS type, so it renders with the chapter icon.
		super("Chapters", OutlineNode.CHAPTERS);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		return CHAPTERS;
	}

}

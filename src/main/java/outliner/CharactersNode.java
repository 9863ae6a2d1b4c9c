package outliner;

/**
 * A class for a node of the outline heirarchy which represents a list of
 * characters associated with a single story. 
 */
public final class CharactersNode extends OutlineNode 
{

	/**
	 * Create a CharactersNode.
	 */
	public CharactersNode() 
	{
		// Always given the CHARACTERS type, so it renders with the character icon.
		super("Characters", CHARACTERS);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		return CHARACTERS;
	}

}

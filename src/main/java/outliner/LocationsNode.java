package outliner;

/**
 * A class for a node of the outline heirarchy which represents a list of
 * locations for a story. 
 */
public final class LocationsNode extends OutlineNode 
{

	/**
	 * Create a LocationsNode.
	 */
	public LocationsNode() 
	{
		// Always given the LOCATIONS type, so it renders with the home icon.
		super("Locations", OutlineNode.LOCATIONS);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		return LOCATIONS;
	}

}

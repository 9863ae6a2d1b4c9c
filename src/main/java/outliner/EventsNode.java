package outliner;

/**
 * A class for a node of the outline heirarchy which represents a list of
 * events associated with a single story.
 */
public final class EventsNode extends OutlineNode 
{

	/**
	 * Create an EventsNode.
	 */
	public EventsNode() 
	{
		// Always given the EVENTS type, so it renders with the event icon.
		super("Events", OutlineNode.EVENTS);		
	}

	/**
	 * Get the type of this node.
	 * @return the type of the node
	 */
	public final int getType() {
		return EVENTS;
	}

}

package miralio;

/**
 * <p>
 * Stores details of Relationships.
 * </p>
 *
 */

public final class Relationship extends ListItem
{
	private String name = "";
	private String description = "";
	
	/**
	 * Both dates start as fresh objects. Only an explicit null set makes getSourceName or
	 * getTargetName return "".
	 */
	private StoryDate source = new StoryDate();
	private StoryDate target = new StoryDate();

	public Relationship()
	{
		this.description = "";
		this.name ="";
	}

	public static String getTypeName()
	{
		return "WNRelationship";
	}
	
	public final void setName(String name)
	{
		this.name = name;
	}
	
	public final void setDescription(String description)
	{
		this.description = description;
	}
	
	public final void setSource(StoryDate source)
	{
		this.source = source;
	}
	
	public final void setTarget(StoryDate target)
	{
		this.target = target;
	}
	
	/**
	 * The name serves as the display text; toString adds the "Relationship = " prefix.
	 */
	public final String getText()
	{
		return name;
	}
	
	public final String getDescription()
	{
		return description;
	}
	
	public final StoryDate getSource()
	{
		return source;
	}
	
	public final StoryDate getTarget()
	{
		return target;
	}
	
	public final String getSourceName()
	{
		String name = "";
		
		if (source != null) name = source.formatDate();
		
		return name;
	}
	
	public final String getTargetName()
	{
		String name = "";

		if (target != null) name = target.formatDate();

		return name;
	}
	
	/**
	 * Get the name of the relationship.
	 * @return	Relationship name as a string.
	 */
	public final String toString()
	{
		return "Relationship = " + name;
	}
	
	public final boolean hasContent()
	{ 
		boolean hasContent = false;
		
		if (!"".equals(this.name)) hasContent = true;
		if (!"".equals(this.description)) hasContent = true;
		if (!"".equals(this.getSourceName())) hasContent = true;
		if (!"".equals(this.getTargetName())) hasContent = true;
		
		return hasContent;
	}

	
}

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
	private String withWhom = "";
	
	/**
	 * Both dates start as fresh objects. Only an explicit null set makes getStartText or
	 * getEndText return "".
	 */
	private StoryDate startDate = new StoryDate();
	private StoryDate endDate = new StoryDate();

	public Relationship()
	{
		this.withWhom = "";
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
	
	public final void setWithWhom(String withWhom)
	{
		this.withWhom = withWhom;
	}
	
	public final void setStartDate(StoryDate startDate)
	{
		this.startDate = startDate;
	}
	
	public final void setEndDate(StoryDate endDate)
	{
		this.endDate = endDate;
	}
	
	/**
	 * The name serves as the display text; toString adds the "Relationship = " prefix.
	 */
	public final String getText()
	{
		return name;
	}
	
	public final String getWithWhom()
	{
		return withWhom;
	}
	
	public final StoryDate getStartDate()
	{
		return startDate;
	}
	
	public final StoryDate getEndDate()
	{
		return endDate;
	}
	
	public final String getStartText()
	{
		String name = "";
		
		if (startDate != null) name = startDate.formatDate();
		
		return name;
	}
	
	public final String getEndText()
	{
		String name = "";

		if (endDate != null) name = endDate.formatDate();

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
		if (!"".equals(this.withWhom)) hasContent = true;
		if (!"".equals(this.getStartText())) hasContent = true;
		if (!"".equals(this.getEndText())) hasContent = true;
		
		return hasContent;
	}

	
}

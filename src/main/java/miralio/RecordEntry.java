package miralio;

/**
 * One record with a name, four optional dates, notes and a result code.
 */
public final class RecordEntry extends ListItem
{
	/**
	 * Indexed by resultCode; entry 0 is the empty name for no result.
	 */
	static final String[] results = { "", "Accepted", "Rejected"};
	private String       name         = "";
	private StoryDate    primary;
	private StoryDate    secondary;
	private StoryDate    tertiary;
	private StoryDate    quaternary;
	private String       notes        = "";
	private int			 resultCode   = 0;		// 0 = none, 1 = Accepted, 2 = Rejected
	
	public RecordEntry()
	{
	}
	
	/**
	 * Static type identifier of this record.
	 * 
	 * @return The string code.
	 */
	public static String recordType()
	{
		// Fixed type code, the same for every record.
		return "WNRecord";
	}

	//===========================================
	public final boolean hasData()
	//===========================================
	{
		// False only when every field is blank. A null date reads as "" through its text getter
		// and result code 0 counts as blank, so a record with only "Accepted" set has data.
		if( getName().equals("") && 
			getPrimaryText().equals("") && 
			getResultCode() == 0 && 
			getSecondaryText().equals("") && 
			getTertiaryText().equals("") && 
			getNotes().equals("") &&
			getQuaternaryText().equals("") )
				return false;		
		else
			return true;
	}

	//===========================================
	public final String getName()
	//===========================================
	{
		return name;
	}

	//===========================================
	public final StoryDate getPrimary()
	//===========================================
	{
		return primary;
	}

	//===========================================
	public final String getPrimaryText()
	//===========================================
	{
		// A missing date reads as "", which hasData relies on.
		if(primary == null)
		{
			return "";
		}
		return primary.formatDate();
	}

	//===========================================
	public final StoryDate getSecondary()
	//===========================================
	{
		return secondary;
	}

	//===========================================
	public final String getSecondaryText()
	//===========================================
	{
		if(secondary == null)
		{
			return "";
		}
		return secondary.formatDate();
	}

	//===========================================
	public final StoryDate getTertiary()
	//===========================================
	{
		return tertiary;
	}

	//===========================================
	public final String getTertiaryText()
	//===========================================
	{
		if(tertiary == null)
		{
			return "";
		}
		return tertiary.formatDate();
	}

	//===========================================
	public final StoryDate getQuaternary()
	//===========================================
	{
		return quaternary;
	}

	public final String getQuaternaryText()
	{
		if(quaternary == null)
		{
			return "";
		}
		return quaternary.formatDate();		
	}
	/**
	 * @return Returns the resultCode.
	 * 0 = none
	 * 1 = Accepted
	 * 2 = Rejected
	 */
	public final int getResultCode()
	{
		return resultCode;
	}
	
	/**
	 * @return Returns the resultName.
	 */
	public final String getResultName()
	{
		// resultCode must be 0, 1 or 2; setResultCode stores any int, and any other value makes
		// this lookup throw.
		return results[resultCode];
	}
	
	//===========================================
	public final String getNotes()
	//===========================================
	{
		return notes;
	}

	//===========================================
	public final void setName(String name)
	//===========================================
	{
		this.name = name;
	}

	//===========================================
	public final void setPrimary(StoryDate date)
	//===========================================
	{
		this.primary = date;
	}

	//===========================================
	public final void setSecondary(StoryDate date)
	//===========================================
	{
		this.secondary = date;
	}

	//===========================================
	public final void setTertiary(StoryDate date)
	//===========================================
	{
		this.tertiary = date;
	}
	
	public final void setQuaternary(StoryDate date)
	{
		this.quaternary = date;
	}
	//===========================================
	public final void setNotes(String notes)
	//===========================================
	{
		this.notes = notes;
	}

	/**
	 * @param resultCode The resultCode to set.
	 */
	public final void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	/**
	 * @param resultName The resultName to set.
	 */
	public final void setResultName(String resultName)
	{
		// Exact, case-sensitive match against results, with "" giving 0. Any other string, such as
		// "accepted", throws; null throws a NullPointerException.
		if(resultName.equals(results[0]))
		{
			this.resultCode = 0;
		}
		else if(resultName.equals(results[1]))
		{
			this.resultCode = 1;
		}
		else if(resultName.equals(results[2]))
		{
			this.resultCode = 2;
		}
		else
			throw new IllegalArgumentException("Invalid Record Result" + resultName);
	}
}

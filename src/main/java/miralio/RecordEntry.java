/*
 * Stores one submission record: a name, four optional StoryDate values, an amount kept as text,
 * and a result code. The code is an index into results. The *Text getters turn a null date into
 * "", and hasData uses those texts to decide whether the record holds anything. setResultName maps
 * a label back to its code, and getResultName maps the code to its label.
 */
package miralio;

public final class RecordEntry extends ListItem
{
	/**
	 * Indexed by resultCode, so position 0 (no result) maps to the empty label and getResultName
	 * returns "" for an unset result.
	 */
	static final String[] results = { "", "Accepted", "Rejected"};
	private String       name         = "";
	/**
	 * The dates stay null until set; the matching *Text getter reports a null date as "".
	 */
	private StoryDate    sentDate;
	private StoryDate    resultDate;
	private StoryDate    publishedDate;
	private StoryDate    paidDate;
	/**
	 * Kept as free text, not a number; "" counts as unset in hasData.
	 */
	private String       amountDue        = "";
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
		return "WNRecord";
	}

	//===========================================
	public final boolean hasData()
	//===========================================
	{
		// False only when the name and amount are "", all four dates are null or format to "", and
		// the code is 0. Setting just resultCode 2, for example, makes it true.
		if( getName().equals("") && 
			getSentDateText().equals("") && 
			getResultCode() == 0 && 
			getResultDateText().equals("") && 
			getPublishedDateText().equals("") && 
			getAmountDue().equals("") &&
			getPaidDateText().equals("") )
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
	public final StoryDate getSentDate()
	//===========================================
	{
		return sentDate;
	}

	//===========================================
	public final String getSentDateText()
	//===========================================
	{
		if(sentDate == null)
		{
			return "";
		}
		return sentDate.formatDate();
	}

	//===========================================
	public final StoryDate getResultDate()
	//===========================================
	{
		return resultDate;
	}

	//===========================================
	public final String getResultDateText()
	//===========================================
	{
		if(resultDate == null)
		{
			return "";
		}
		return resultDate.formatDate();
	}

	//===========================================
	public final StoryDate getPublishedDate()
	//===========================================
	{
		return publishedDate;
	}

	//===========================================
	public final String getPublishedDateText()
	//===========================================
	{
		if(publishedDate == null)
		{
			return "";
		}
		return publishedDate.formatDate();
	}

	//===========================================
	public final StoryDate getPaidDate()
	//===========================================
	{
		return paidDate;
	}

	public final String getPaidDateText()
	{
		if(paidDate == null)
		{
			return "";
		}
		return paidDate.formatDate();		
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
		// setResultCode accepts any int, so the code must be 0 to 2 here; any other value throws
		// ArrayIndexOutOfBoundsException.
		return results[resultCode];
	}
	
	//===========================================
	public final String getAmountDue()
	//===========================================
	{
		return amountDue;
	}

	//===========================================
	public final void setName(String name)
	//===========================================
	{
		this.name = name;
	}

	//===========================================
	public final void setSentDate(StoryDate date)
	//===========================================
	{
		this.sentDate = date;
	}

	//===========================================
	public final void setResultDate(StoryDate date)
	//===========================================
	{
		this.resultDate = date;
	}

	//===========================================
	public final void setPublishedDate(StoryDate date)
	//===========================================
	{
		this.publishedDate = date;
	}
	
	public final void setPaidDate(StoryDate date)
	{
		this.paidDate = date;
	}
	//===========================================
	public final void setAmountDue(String amountDue)
	//===========================================
	{
		this.amountDue = amountDue;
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
		// Labels match exactly and case-sensitively against results, so "accepted" is rejected
		// with IllegalArgumentException. A null name throws NullPointerException from equals.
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

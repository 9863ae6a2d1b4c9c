/*
 * An ArrayList of String elements with a cast-free getter and a random pick that returns "" when
 * the list is empty.
 */
package miralio;

import java.util.ArrayList;
import java.util.List;

public final class StringList extends ArrayList
{
	//===========================================
	public StringList()
	//===========================================
	{
		super();
	}
	
	//===========================================
	public StringList(List list)
	//===========================================
	{
		super();
		// Copies the element references present now; later changes to the source list are not
		// reflected.
		addAll(list);
	}
	
	//===========================================
	final String getString(int index)
	//===========================================
	{
		// Throws ClassCastException if the element at index is not a String.
		return (String)get(index);
	}

	//===========================================
	final String randomString()
	//===========================================
	{
		// The empty check avoids asking randomInt for an index into an empty list.
		if(size() > 0)
		{
			return getString(WriteItUtils.randomInt(0, size()));
		}
		return "";
	}
}

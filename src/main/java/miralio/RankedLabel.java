package miralio;

/** 
* Label with a rank; instances compare by rank.
*/


public final class RankedLabel implements java.util.Comparator
	{
	  private String label;
	  private int rank;

	  /**
	   * Empty label.
	   */
	  public RankedLabel()
		{
		}
	  
	  /**
	   * Label and rank
	   * 
	   * @param value label
	   * @param i rank
	   */
	  public RankedLabel(String value, int i)
		{
		  label = value;
		  rank = i;
		}

	  /**
	   * Order by rank.
	   * 
	   * @param o1 first label
	   * @param o2 second label
	   * @return -1 0 1
	   */
	  public final int compare(Object o1, Object o2)
		{
		  if (((RankedLabel) o1).rank < ((RankedLabel) o2).rank)
			{
			  return -1;
			}
		  else if (((RankedLabel) o1).rank == ((RankedLabel) o2).rank)
			{
			  return 0;
			}
		  else
			{
			  return 1;
			}
		}

	  /**
	   * Extract the label.
	   * 
	   * @return label
	   */
	  public final String getLabel()
		{
		  return label;
		}

	  /**
	   * The label.
	   *  
	   * @return label
	   */
	  public final String toString()
		{
		  return label;
		}
	}

package wordfinder;

public final class VerbFrame
{
    private int wordNumber = 0;
    private int frameNumber = 0;

    /**
     * @param text frame number in hexadecimal
     * @param ref word number in hexadecimal
     */
    public VerbFrame(String text, String ref)
    {
	// Both values are hexadecimal, so "1a" gives 26. Text that is not hex throws
	// NumberFormatException.
	wordNumber = Integer.parseInt(ref, 16);
	frameNumber = Integer.parseInt(text, 16);
    }

    public final String toString()
    {
	String s = "Verb Frame\n";
	s += ("Frame Number=" + frameNumber + "\n");
	s += ("Word Number=" + wordNumber + "\n");
	s += "\n";
	return s;
    }
}

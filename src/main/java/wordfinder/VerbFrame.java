package wordfinder;

public final class VerbFrame
{
    private int wordNumber = 0;
    private int frameNumber = 0;

    /**
     * @param frameHex frame number in hexadecimal
     * @param wordHex word number in hexadecimal
     */
    public VerbFrame(String frameHex, String wordHex)
    {
	// Both values are hexadecimal, so "1a" gives 26. Text that is not hex throws
	// NumberFormatException.
	wordNumber = Integer.parseInt(wordHex, 16);
	frameNumber = Integer.parseInt(frameHex, 16);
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

package wordfinder;

public final class SynsetPointer {
	/**
	 * Number representing the offset on disk for this 
	 * Synset.
	 */
	private long offset = 0;
	/**
	 * Target index
	 */
	private int targetIndex = 0;
	private String fileType = "";
	/**
	 * Pointer symbol
	 */
	private String symbol;
	/**
	 * Flag shown as semantic (1) or lexical in the description
	 */
	private int semanticFlag;
	/** 
	 * A SynsetPointer describes a relationship
	 * to another Synset. 
	 * fileType must be a valid part of speech code (see BaseWord)
	 */
	public SynsetPointer(String fileType, 
		String symbol, long offset,
		int semanticFlag, int targetIndex) {
		// Checked before any field is set. Only "n", "v", "a" and "r" pass, which keeps
		// getTargetLine's type index within 0 to 3.
		if(!BaseWord.isValidPosCode(fileType)) {
			throw new IllegalArgumentException("File type " + fileType
				+ " is not valid");
		}
		this.symbol = symbol;
		this.offset = offset;
		this.fileType = fileType;
		this.targetIndex = targetIndex;
		this.semanticFlag = semanticFlag;
	}
	/**
	 * Get method for the pointer symbol
	 */
	public final String getSymbol() { return symbol; }
	public final String toString() {
		StringBuffer b;
		String s;

		s = (semanticFlag == 1 ? "Semantic" : "Lexical") + ": ";
		b = new StringBuffer(s);
		b.append(" offset=" + offset);
		b.append(" symbol=" + symbol);
		b.append(" file type=" + fileType);
		b.append(" target index=" + targetIndex);

		return b.toString();
	}
	/**
	 * Returns the data file line for the target synset
	 */
	public final String getTargetLine() {
		// The data file is opened and read on every call.
		return Dictionary.readDataLine(BaseWord.toWordTypeIndex(fileType), 
			offset);
	}
}

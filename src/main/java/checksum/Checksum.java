package checksum;

public final class Checksum {
	private static int tbl_idx 			= 	0;
	private static final int SKIP_CR_LF	= 	'\n';
	
	private static final String WNW_CHECK_TABLE;
	private static final int	WNW_CHECK_TABLE_LEN;
	
	static {
		String table = "";
		for( int c = 1 ; c < 247 ; c++ )
			table += (char)c;
		WNW_CHECK_TABLE = table;
		WNW_CHECK_TABLE_LEN = Checksum.WNW_CHECK_TABLE.length();
	}

	public static void reset() {

		Checksum.tbl_idx = 0;
	}

	
	/**
	 * Advances the shared index before reading, so the first call after reset uses position 1; the
	 * char is added, not XORed.
	 */
	public static long mixValue(int c) {
		long result = 0;
		
		Checksum.tbl_idx = (Checksum.tbl_idx+1);
		result = c + Checksum.WNW_CHECK_TABLE.charAt(Checksum.tbl_idx % Checksum.WNW_CHECK_TABLE_LEN);
		
		return( result );
	}

	/**
	 * Sums the characters of the string, each XORed with the next entry of the
	 * check table, skipping ignored characters.
	 * 
	 * @param s the string to check, may be null
	 */
	public static long computeChecksum(String s) {
		long checksumval = 0;
		int slen = 0;

		// Null gives 0 and leaves the table position unchanged.
		if (s == null) {
			checksumval = 0;
			return checksumval;
		}

		slen = s.length();

		for (int i = 0; i < slen; i++) {
			if (!file_ignore_char(s, i)) {
				// The table position carries over between calls until reset, so the same string
				// can sum differently; call reset first for repeatable results.
				checksumval = checksumval + (s.charAt(i) ^ Checksum.WNW_CHECK_TABLE.charAt((int)(Checksum.tbl_idx % Checksum.WNW_CHECK_TABLE_LEN))) ;
				Checksum.tbl_idx++;
				// An index that overflows past Integer.MAX_VALUE goes negative and restarts at 0.
				if (Checksum.tbl_idx < 0)
					Checksum.tbl_idx = 0;
			}
		}

		return (checksumval);
	}


	/**
	 * Helper method to determine if a given character is one to be ignored in
	 * the checksum: a carriage return or a line feed.
	 * 
	 */
	private static boolean file_ignore_char(String s, int pos) {
		boolean rc = false;

		if( s.charAt(pos) == '\r' || s.charAt(pos) == SKIP_CR_LF )
			rc = true;
		return (rc);
	}
}

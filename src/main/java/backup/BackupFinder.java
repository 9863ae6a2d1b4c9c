/*
 * Searches the directory that holds a given path for entry names that match a regular expression,
 * ignoring case. listBackups returns the full paths of the matches. findHighestBackupNumber reads
 * the number just before ".bak" in each match and keeps the largest.
 */
package backup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackupFinder
{
	private String pattern						= 	null;
	private String directory					= 	null;
	private List   matchingFiles			=		null;
	
	public BackupFinder(String fullPathname,String pat)
	{
		pattern = pat;
		File workingFile = new File(fullPathname);
		directory = null;
		// A bare filename has no parent, so the current directory "." is searched.
		if( workingFile.getParent() != null )
			directory = workingFile.getParent();
		else
			directory = ".";
	}
	
	/**
	 * @param filename
	 */
	private boolean matchesPattern(String filename) {
	
		boolean result = false;
		
		/**
		 *   Ignore case
		 */
		Pattern   p = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);

		Matcher   m = p.matcher(filename);
		// find() matches anywhere in the name, so a pattern must be anchored with ^ and $ to match
		// the whole name.
		if( m.find() ) result = true;
		
		return( result );
	}

	/**
	 * @return full paths of the files in the directory that match the pattern
	 */
	public final List listBackups() {
		File d;
		String entriesInDirectory[] = null;
		
		// Rebuilt on each call so that matches from earlier calls don't pile up.
		matchingFiles = new ArrayList();
		d = new File(directory);
		entriesInDirectory = d.list();
		
	
		// File.list gives null when the directory is missing or can't be read; an empty list is
		// returned then.
		if( entriesInDirectory == null ) return( matchingFiles );
		
		for( int j = 0 ; j < entriesInDirectory.length ; j++ ) {
			if( matchesPattern( entriesInDirectory[j] ) ) {
				matchingFiles.add( directory + System.getProperty("file.separator") + entriesInDirectory[j] );
			}
		}
		
		return( matchingFiles );
	}

	/**
	 * @return the highest backup number of the matching files, or 0
	 */
	public final int findHighestBackupNumber() {
		int highestBackupNum = 0, currBackupNum = 0;
		String backupFiles[] = null;
		File d;
		
		d = new File(directory);
		backupFiles = d.list();
		
	
		if( backupFiles == null ) return( 0 );
	
		for( int idx = 0 ; idx < backupFiles.length ; idx++ ) {
			if( matchesPattern(backupFiles[idx]) ) {
				currBackupNum = parseBackupNumber(backupFiles[idx]);
			
				if( currBackupNum > highestBackupNum ) {
					highestBackupNum = currBackupNum;
				}
			}
		}
	
		return( highestBackupNum );
	}

	/**
	 * Parses the number at the end of a backup filename, just before ".bak".
	 *  
	 * @param currentFilename
	 */
	private static int parseBackupNumber(String currentFilename) {
		int backupNum = 0,pos = 0;
		String digits = "";
		if( currentFilename == null || currentFilename.length() < 4 ) return( 0 );
		currentFilename = currentFilename.toLowerCase();
	
		if( !currentFilename.endsWith(".bak") ) return( 0 );
	
		// Strips ".bak" and collects the digits running back from the end: "notes.wnw.x_12.bak"
		// gives 12, a name with no trailing digit gives 0, and a run of digits too long for an int
		// makes parseInt throw.
		currentFilename = currentFilename.substring(0,currentFilename.length()-4);
	
		for( pos = currentFilename.length()-1 ; pos >= 0 ;pos-- ) {
			if( Character.isDigit(currentFilename.charAt(pos)) )
				digits = currentFilename.charAt(pos) + digits;
			else
				break;
		}
	
		if( digits.length() > 0 )
			backupNum = Integer.parseInt(digits);
	
		return( backupNum );
	}

}

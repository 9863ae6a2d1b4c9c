/*
 * Names new backups of story files, and deletes a story's existing backups once the user confirms.
 * A backup name joins the story's directory and sanitised name, the type "wnw", today's date, and
 * a number one above the highest already in that directory, which BackupFinder finds.
 * deleteBackups takes the story path from the CURRENT_STORY setting, lists the matching ".bak"
 * files and reports the outcome in dialogs.
 */
package backup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import messages.ErrorDialog;
import miralio.ConfirmDialog;
import miralio.MessageDialog;
import miralio.PersistentSettings;
import miralio.WriteItUtils;

public final class BackupManager
{
	public final String makeBackupName(String fullFilename) {
		return( buildBackupName(fullFilename,"wnw") );
	}

	private String buildBackupName(String fullFilename,String filetype) {

		/// handle special cases
		if( fullFilename == null || filetype == null ) return( fullFilename );

		fullFilename = fullFilename.trim();
		if( fullFilename.equals("") ) return(fullFilename);

		String backupName = null;
		File file = new File(fullFilename);
		if( file.getParent() != null )
			backupName = file.getParent();
		else
			backupName = System.getProperty("user.dir");
		backupName += System.getProperty("file.separator");
		backupName += WriteItUtils.sanitizeName(file.getName());
		filetype = WriteItUtils.sanitizeName(filetype);
		String date = currentDateStamp();
		
		// The search uses the name only up to the type, before the date is added, so numbering
		// carries on across days: with backups up to _2 present, the new name ends
		// ".wnw.<date>_3.bak".
		int backupNum = findLatestBackupNumber(backupName + "." + filetype);
		backupNum++;
		backupName += "." + filetype + "." + date + "_" + formatBackupNumber(backupNum);
		backupName += ".bak";
			
		return( backupName );
	}
	
	/**
	 * @param fullPathBackupBasename path and base name of the backups to look for
	 * @return the highest backup number found, or 0
	 */
	private static int findLatestBackupNumber(String fullPathBackupBasename) {
		String backupFilter;
		int highestBackupNum = 0;

		if( fullPathBackupBasename == null || fullPathBackupBasename.equals("") ) return( 0 );
		
		// Quoting keeps the dots in the base name literal; the rest of the pattern requires at
		// least one more character, then an underscore, digits and ".bak" at the end.
		backupFilter = "^" + Pattern.quote(new File(fullPathBackupBasename).getName());
		backupFilter += ".{1}.*_[0-9]+\\.bak$";
	
		BackupFinder bf = new BackupFinder(fullPathBackupBasename, backupFilter);
		highestBackupNum = bf.findHighestBackupNumber();
		return( highestBackupNum );	
	}

	private static String formatBackupNumber(int backupNum) {
		String formated = null;

		if( backupNum < 0 )
			throw( new IllegalArgumentException() );
	
		// Plain decimal with no padding, so backup 10 is written "10".
		formated = Integer.toString(backupNum);
	
		return( formated );
	}

	/**Creates a sortable yyyy_MM_dd stamp of the current date.
	 *
	 * @return formatted string of yyyy_MM_dd
	 */
	private static String currentDateStamp()
	{
		// Uses the default time zone, so the stamp follows the local calendar day.
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy_MM_dd");
		
		return sdf.format (new Date ());
	}
	
	public final void deleteBackups() {
		String filename = null, backupPattern;
		String dialogText=null;
		List backupList = null;
	
		filename = PersistentSettings.getString("CURRENT_STORY","");
		// Without a current story there is no name to match, so only an error is shown.
		if( filename == null || filename.equals("") ) {
			new ErrorDialog("No current story");
			return;
		}
		
		File storyFile = new File(filename);
		String baseName = WriteItUtils.getBaseName( filename );
		
	
	
		// The pattern is anchored at the start, so only names beginning with the base name, then
		// ".wnw", and ending in ".bak" match.
		backupPattern = "^" + Pattern.quote(replaceSpacesWithUnderscores(baseName)) + "\\.wnw" + ".*\\.bak$";
	
		BackupFinder bf = new BackupFinder(filename,backupPattern);
	
		backupList = bf.listBackups();
		
		String directory = storyFile.getParent() == null ? "the current directory" : storyFile.getParent();
		
	
		if( backupList.size() == 0 ) {
			
			MessageDialog dialog =
				new MessageDialog("There are no backups for the story '" + baseName + "'\n" +
													"in " + directory, "Nothing to Delete", JOptionPane.INFORMATION_MESSAGE);
			
			return;
		}
	
		dialogText = "Do you want to delete all backups?\n\n" +
								 "There are " + backupList.size() + " backups for the story '" + baseName + "'\n" + " in " + directory + ".\n\n" +
								 "It is a good idea to copy these to a CD or floppy before you delete them.\n" +
								 "All back-ups end with '.bak'\n\n";
	
		
		
		dialogText += "If you press 'Yes' these will all be deleted!\n\n";
	
		
	
		// With exactly one backup, the plural text is replaced entirely by singular wording.
		if( backupList.size() == 1 ) {
			dialogText = "Do you want to delete the backup?\n\n" +
									 "There is 1 backup for the story '" + baseName + "'\n" + " in " + directory + ".\n\n" +
									 "It is a good idea to copy this to a CD or floppy before you delete it.\n" +
									 "All back-ups end with '.bak'\n\n";
		dialogText += "If you press 'Yes' it will be deleted!\n\n";
		}
	
		ConfirmDialog cd = new ConfirmDialog("Are you sure?", dialogText);
		
	
		// Files are deleted only when the user confirms; otherwise they all stay.
		if( cd.isConfirmed() ) {
			if( deleteFiles(backupList) )
				new MessageDialog("Backups of story '" + baseName + "' deleted.", "Removed Back-ups", JOptionPane.INFORMATION_MESSAGE);
			else
				new ErrorDialog("Problem deleting backups.");
		}
	}

	/**
	 * Replaces spaces in the base name with underscores.
	 * 
	 * @param baseName
	 * @return
	 */
	private static String replaceSpacesWithUnderscores(String baseName)
	{
		return WriteItUtils.replaceAllRegex( baseName , " ", "_");
	}

	/**
	 * @param backupList
	 */
	private static boolean deleteFiles(List backupList) {
		// Tries every file even after a failure, so one failure doesn't stop the rest; returns
		// false if any delete failed.
		int idx;
		boolean ok = true;
	
		for( idx = 0 ; idx < backupList.size() ; idx++ ) {
			if( !(new File((String)backupList.get(idx))).delete() )
				ok = false;
		}
		
		return( ok );
	}

}

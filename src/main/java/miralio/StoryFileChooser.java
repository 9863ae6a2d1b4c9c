/*
 * Saves and loads stories as .wnw files through a shared JFileChooser filtered to that extension,
 * with StoryXmlStore doing the reading and writing. Saving goes through writeStory. Loading goes
 * through loadStory, which checks that the file exists and sniffs its first five bytes, and
 * records CURRENT_STORY only when a story comes back. Both dialogs preselect the CURRENT_STORY
 * file, so the last path saved or loaded is offered next time.
 */
package miralio;

import backup.BackupManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

public final class StoryFileChooser extends JComponent
{
	
	/**
	 * One chooser is reused by both dialogs, so each method resets its mode, name and filter
	 * before showing it.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	private StoryFileFilter fileFilter = new StoryFileFilter("wnw",WriteItUtils.getDefaultFolder()+" stories");
	
	public final void saveStoryAs(Story story)
	{

		// GENERIC WORK

		String currentPath = System.getProperty("user.dir");
		String currentStory = PersistentSettings.getString("CURRENT_STORY",".");
		
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setName("Save story as...");
		fileChooser.setFileFilter(this.fileFilter);
		File file = new File(currentPath);
		File file2 = new File(currentStory);
		fileChooser.setCurrentDirectory(file);
		fileChooser.setSelectedFile(file2);
		// The selection is read whether or not the user approved, but it is only used after the
		// APPROVE_OPTION check, so a cancelled dialog writes nothing.
		int returnVal = fileChooser.showSaveDialog(StoryWindow.getInstance());
		File fileName = fileChooser.getSelectedFile();
		
		// SPECIFIC WORK

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			String path = ((File)fileName).getPath();
			
			// Add the .wnw extension if there is not one already.
			
			String ext;
			// Appends .wnw when the extension is missing or does not end in wnw; for example, if
			// the extension is txt, notes.txt is saved as notes.txt.wnw.
			if (((ext = WriteItUtils.getFileExtension(fileName)) == null) ||
					(!ext.toLowerCase().endsWith("wnw")))
				path += ".wnw";

			// Confirm overwrite if the file exists.

			boolean overwrite = true;
			
			// The existence check runs on the final path with the extension added, and a declined
			// confirmation skips both the recent-list entry and the write.
			if (new File(path).exists())
			{
				ConfirmDialog saveDlg = new ConfirmDialog("Save Story",
								"File "+new File(path).getName()+" already exists. Over write?");
				overwrite = saveDlg.isConfirmed();
			}
			
			if (overwrite)
			{
				// Store a copy of the story's path in the recently used files list.
				
				RecentList recent = new RecentList("RECENT_FILES",9);
				// The path goes into the recent list before the write is attempted.
				recent.addEntry(path);
				
				// Store the name under current story.
				writeStory(story, path);
			}
		}
	}
	
	public final void saveBackup(Story story, String filepath)
	{
		
		File file = new File(filepath);
		BackupManager manager = new BackupManager();
		
		String filepathNoExt = file.getPath();
		int idx;
		// A dot at index 0 is not treated as an extension separator; for example, stories/tale.wnw
		// becomes stories/tale before makeBackupName builds the backup name.
		if ((idx=filepathNoExt.lastIndexOf(".")) > 0)
			filepathNoExt = filepathNoExt.substring(0,idx);
		
		String path = manager.makeBackupName(filepathNoExt);
		
		// Store the name under current story.
		writeStory(story, path);
		
	}
	
	/**
	 * CURRENT_STORY is set after the save call for every caller, including saveBackup, which
	 * records the backup path.
	 */
	public static void writeStory(Story story, String userfullpath)
	{
		

		StoryXmlStore storage = new StoryXmlStore();
		storage.saveStory(story,userfullpath);
		
		PersistentSettings.putString("CURRENT_STORY",userfullpath);
		
	}

	
	public final Story loadStoryFromDialog()
	{

		// GENERIC WORK
		
		String currentPath = PersistentSettings.getString("CURRENT_PATH",".");
		String currentStory = PersistentSettings.getString("CURRENT_STORY",".");
		
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setName("Load story...");
		fileChooser.setFileFilter(this.fileFilter);
		File file = new File(currentPath);
		fileChooser.setCurrentDirectory(file);
		File file2 = new File(currentStory);
		fileChooser.setSelectedFile(file2);
		int returnVal = fileChooser.showOpenDialog(StoryWindow.getInstance());
		File fileName = fileChooser.getSelectedFile();
		
		// SPECIFIC
		
		Story story = null;
		
		// A cancelled dialog returns null with no message. An approved one that yields no story
		// also shows a failure message, on top of any message loadStory posted.
		if (returnVal == JFileChooser.APPROVE_OPTION)
			// This will post a message dialog if the load fails.
			if ((story = loadStory(((File)fileName).getPath())) == null)
				new MessageDialog("Failed to read story.");

		return story;
	}
	
	public final Story loadStory(String filename)
	{
		Story story = null;
		
		try
		{	
			// A missing file and an unrecognised format each post a message and leave story null.
			if (!WriteItUtils.fileExists(filename))
			{
				new MessageDialog("File " + filename + " does not exist!");
			}
			else if (isStoryFile(filename))
			{
				// Attempt to load the story
				StoryXmlStore storage = new StoryXmlStore();
				story = storage.loadStory(filename);
			}
			else
				new MessageDialog(
					"Story format is not recognised.\n\n"+
					"If this is a "+WriteItUtils.getDefaultFolder()+" story you created "+
					"with a version\n"+
					"of "+WriteItUtils.getDefaultFolder()+" before 2.0.8 please install "+
						"version 2.0.8 of\n"+
					WriteItUtils.getDefaultFolder()+", load this story and save it. This will convert it\n"+
					"to the current format\n\n"+
					"Alternatively email the story to us and we'll convert it for you.\n\n"+
					"This problem can also happen if you try to load a story created\n"+
					"with a newer version into an older version of "+
					WriteItUtils.getDefaultFolder()+"\n"					
					);
		}
		finally
		{
			// This runs even if StoryXmlStore throws; story is then still null, so the setting
			// keeps its previous path.
			if (null != story)
				PersistentSettings.putString("CURRENT_STORY", filename);
		}

		return story;
		
	}
	
	private static boolean isStoryFile(String filename)
	{	
		File file = new File(filename);

		// If the file is less than 5 bytes it can't be
		// a recognised XML or UNICODE format.
		long len;
		// A shorter file cannot hold the five-byte signature, so it is rejected before it is
		// opened.
		if ((len = file.length()) < 5)
			return false;
		
		FileInputStream input = null;
		byte[] buf = new byte[5];

		try
		{
			
			input = new FileInputStream(file);
			long bytesread;
			if ((bytesread = input.read(buf,0,5)) != 5)
				new MessageDialog("Expected 5 bytes but read "+bytesread);
		}
		catch (FileNotFoundException e)
		{
			new MessageDialog("Could not find file "+filename);
		}
		catch (IOException e)
		{
			new MessageDialog("Problem reading from file"+filename);
		}
		finally
		{
			if (null != input)
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					new MessageDialog("Problem closing file "+filename);
				}
			}
		}
			
		// Upper-casing lets the XML declaration match in any letter case; the two byte checks
		// accept the UTF-16 byte order marks FF FE and FE FF, held as the signed bytes -1 and -2.
		String buftxt = new String(buf).toUpperCase();
		if (buftxt.equals("<?XML"))
			return true;
		else if (buf[0] == -1 && buf[1] == -2)
			// Unicode
			return true;
		else if (buf[0] == -2 && buf[1] == -1)
			// swapped endian order
			return true;
		else
			// Not recognised
			return false;
	}
}

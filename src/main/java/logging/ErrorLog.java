package logging;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

/**
 * A class for writing error messages to a logfile.
 */
public final class ErrorLog 
{

	/** The error log file path. */
	private static String logFilePath;

	static {
		// Resolved once when the class loads, so the log stays in the startup working directory.
		logFilePath = System.getProperty("user.dir")+
				System.getProperty("file.separator")+
				"miralio"+
				".log";
	}

	/**
	 * Write an error message to the log file.
	 * 
	 * @param message a description of the error
	 */
	public static void logError(String message)
	{
		Date date = new Date();
		String messageToWrite =
			date+" "+"Error :"+message+System.getProperty("line.separator");
		
		BufferedWriter logFile = null;
		try {
			// Append mode adds one line per call and keeps earlier entries.
			logFile = new BufferedWriter(new FileWriter(logFilePath,true));
			logFile.write(messageToWrite);
			logFile.close();
		}
		catch (Exception e) {
			// Failures only reach standard output; the caller is never told.
			System.out.println("Problem writing log information to "+logFilePath);
		}
		finally {
			if (logFile != null) {
				try {
					logFile.close();
				}
				catch (Exception e) {
					// Nothing more can be done if closing fails.
				}
			}
		}
	}
	
}

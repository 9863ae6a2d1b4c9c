package miralio;

import java.io.IOException;

import messages.ErrorDialog;

public final class BrowserLauncher
{

	private static String stripFilePrefix(String fileURL)
	{
		String simpleFileURL = fileURL;

		if (fileURL.toLowerCase().startsWith("file://") ||
			simpleFileURL.toLowerCase().startsWith("http://"))
			// Strip the leading "file://" or "http://"
			simpleFileURL = simpleFileURL.substring(7,simpleFileURL.length());

		return simpleFileURL;
	}

	/**
	 * <p>
	 * Open a browser and view a URL
	 * </p>
	 * @param url	    - The URL of the page to view
	 */
	public static void openInBrowser(String url)
	{
		// If not file based then we assume a URL
		if ((url.startsWith("file:") && !WriteItUtils.fileExists(stripFilePrefix(url))) )
			new ErrorDialog("File '" + url + "' does not exist!");
		else if ( !(url.toLowerCase().startsWith("file://") ||
					url.toLowerCase().startsWith("http://")) )
			new ErrorDialog("File '" + url + "' must begin with 'http://' or 'file://'");
		else
		{
			String cmd = null;
			try
			{
				// On Windows the URL goes to rundll32, and the process is not waited on.
				if (isWindows())
				{
					// cmd = 'rundll32 url.dll,FileProtocolHandler http://...'
					cmd = "rundll32 url.dll,FileProtocolHandler " + url;
 					Process p = Runtime.getRuntime().exec(cmd);
				}
				else
				{
					if (WriteItUtils.isMac())
						cmd = "ie -remote openURL(" + url + ")";
					else
						cmd = "netscape -remote openURL(" + url + ")";

					// Elsewhere the remote command runs first; a nonzero exit code starts netscape
					// directly with the URL.
					Process p = Runtime.getRuntime().exec(cmd);
					try
					{
						// wait for exit code -- if it's 0, command worked,
						// otherwise we need to start the browser up.
						int exitCode = p.waitFor();
						if (exitCode != 0)
						{
							// Command failed, start up the browser
							cmd = "netscape " + url;
							p = Runtime.getRuntime().exec(cmd);
						}
					}
					catch(InterruptedException x)
					{
						System.err.println("Error bringing up browser, cmd='" +
										   cmd + "'");
						System.err.println("Caught: " + x);
					}
				}
			}
			catch(IOException x)
			{
				// couldn't exec browser
				System.err.println("Could not invoke browser, command=" + cmd);
				System.err.println("Caught: " + x);
			}
		}
	}


	private static boolean isWindows()
	{
		String os = System.getProperty("os.name");

		// A null os.name counts as not Windows.
		boolean isWindows = (os != null && os.startsWith("Windows"));
		
		return isWindows;
	}

}

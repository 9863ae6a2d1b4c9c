/*
 * Runs an external command as a child process, waits for it and reports whether it exited with 0;
 * when WriteItUtils.isNotMac() is false nothing runs and the result is false.
 */
package res;

import java.io.IOException;

import logging.ErrorLog;
import miralio.WriteItUtils;

public final class CommandRunner {
	private static String commandPrefix = "";

	public CommandRunner() {}

	public static boolean runCommand (String command) {
		// runs the command and waits for it; true if it exited with 0
    	boolean result;
    	// exec receives a three-element array of commandPrefix, an empty argument and the command,
    	// and takes the first element as the program.
    	result = execute (new String [] {commandPrefix, "", command});
    	return result;
        }
    

    private static boolean execute (final String[] command) {
        boolean result = true;
        if (WriteItUtils.isNotMac()) {
        	try {
                // waitFor blocks until the process ends; a nonzero exit, an IOException or an
                // interruption all give false, and IOException logs every array element in quotes.
                Process p = Runtime.getRuntime().exec(command);
                p.waitFor();
                if (p.exitValue() !=0){
                	result = false;
                }
            } catch (IOException ioe) {
                result = false;
                String errMsg = "Could not run [";
                for (int i=0;i<command.length;i++){
                      errMsg = errMsg + " '" + command[i] + "' ";
                }
                errMsg = errMsg + "] " + ioe;
                ErrorLog.logError(errMsg);
            } catch (InterruptedException ie){
                    result = false;
                    ErrorLog.logError("Running command interrupted " + ie);
            }
        } else {
            result = false;
        }
	return result;
    }  
}

/*
 * Opens a file chooser as soon as it is constructed, reads the chosen text file and holds the
 * result for getText. The chooser starts from the stored CURRENT_PATH and CURRENT_STORY settings.
 * The detected encoding decides how the file is decoded, and ISO-8859-1 text has typographic
 * punctuation flattened to ASCII. If the user cancels, the text stays empty.
 */
package miralio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

import messages.ErrorDialog;

/**
 * Lets the user choose a text file and reads its contents for import.
 */
public final class TextFileImporter extends JComponent {

    /**
     * Stays empty on cancel, when the encoding is not recognised, and when nothing could be read.
     */
    private String text = "";
	private String filePath = "";
	private JFileChooser fileChooser = new JFileChooser();

	public TextFileImporter() {
		filePath = chooseFile();
		if (filePath != null) {
			text = loadText(filePath);
		}
	}
	
	final String getText() {
		// Counts characters, not bytes; a 150000-character import returns the first 100000 and
		// raises the dialog on every call.
		if (text.length() > 100000) {
			new ErrorDialog("Error. Text file is > 100000 bytes. Importing first 100000 bytes. Try splitting text file into smaller files");
			return text.substring(0, 100000);
		} else {
			return text;
		}
	}

    /**
	 * Shows an open dialog and returns the chosen path, or null if cancelled.
	 */
	private String chooseFile() {
		// Stays null unless the user approves, so cancelling or closing the dialog gives null.
		String returnValue = null;

		String path = PersistentSettings.getString("CURRENT_PATH", ".");
		String searchFile = PersistentSettings.getString("CURRENT_STORY", ".");

		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setName("Import text from file...");

		StoryFileFilter textFileFilter = new StoryFileFilter("txt", "Text Files");

		fileChooser.setFileFilter(textFileFilter);

		File currentDir = new File(path);

		fileChooser.setCurrentDirectory(currentDir);

		File defaultFile = new File(searchFile);

		fileChooser.setSelectedFile(defaultFile);

		int result = fileChooser.showOpenDialog(StoryWindow.getInstance());
		File chosenFile = fileChooser.getSelectedFile();

		if (result == JFileChooser.APPROVE_OPTION) {
			returnValue = chosenFile.getPath();
		}
		return returnValue;
	}

	private String loadText(String chosenFile) {
		String readText = "";
		// Only the two results handled below are read; any other result leaves the text empty
		// after a message.
		String scan = WriteItUtils.detectEncoding(chosenFile);

		if (scan.equals("UTF-16")) {
			readText = readFile(chosenFile, scan);
		} else if (scan.equals("ISO-8859-1")) {
			readText = readFile(chosenFile, scan);
			readText = normalizeText(readText);
		} else {
			new MessageDialog("Cannot get type of file " + WriteItUtils.lineSeparator + chosenFile);
		}
		return readText;
	}

    /**
	 * Replaces typographic quotes, apostrophes, bullets and ellipses with plain ASCII characters.
	 */
	private static String normalizeText(String rawText) {
		// ISO-8859-1 decodes bytes 0x80 to 0x9F as U+0080 to U+009F, which is why those control
		// codes appear among the cases. Every input character gives exactly one output character,
		// so an ellipsis becomes a single dot and the length is unchanged.
		StringBuffer normalizedText = new StringBuffer();

		for (int n = 0; n < rawText.length(); n++) {
			switch (rawText.charAt(n)) {
				case '\u0085':
				case '\u0095':
				case '\u2026':
					normalizedText.append('.');
					break;
				case '\u0091':
				case '\u0092':
				case '\u2018':
				case '\u2019':
					normalizedText.append('\'');
					break;
				case '\u0093':
				case '\u0094':
				case '\u201c':
				case '\u201d':
				case '"':
					normalizedText.append('"');
					break;
				default:
					normalizedText.append(rawText.charAt(n));
					break;
			}
		}
		return normalizedText.toString();
	}

	/**
	 * Every line, including the last, ends with WriteItUtils.lineSeparator, whatever endings the file
	 * used. Text read before a failure is still returned.
	 */
	private static String readFile(String fileName, String encoding) {
		StringBuffer returnText = new StringBuffer();
		String s = null;

		try {
			BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
			try {

			// readLine strips \n, \r or \r\n, so "a\r\nb" becomes "a", separator, "b", separator.
			while ((s = fin.readLine()) != null) {
				returnText.append(s + WriteItUtils.lineSeparator);
			}
			} finally {
				// The inner finally closes the reader even when a read fails; the outer catches
				// turn any failure into a message dialog.
				fin.close();
			}

		} catch (IOException ex) {
			new MessageDialog("Problem reading from file " + 
				WriteItUtils.lineSeparator + fileName + WriteItUtils.lineSeparator + " " + ex);
		} catch (Exception ex) {
			new MessageDialog("Problem loading file. " + 
				WriteItUtils.lineSeparator + fileName + WriteItUtils.lineSeparator + " " + ex);
		} finally {
			return returnText.toString();
		}
	}
}

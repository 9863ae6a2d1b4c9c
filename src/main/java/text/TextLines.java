package text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import miralio.WriteItUtils;

/**
 * Helper class to deal with chunks of text.
 */
public final class TextLines {
	/**
	 * Splits the input into paragraphs and returns them as an array of strings. A new piece is started wherever the text
	 * changes between non-blank lines and one or more blank lines. (Blank meaning empty or containing whitespace.)
	 * 
	 * @param input
	 *            The text to split into paragraphs.
	 */
	public static String[] splitParagraphs(final String input) {
		if (input == null) return null;
		// Every non-empty line comes back ending with the system line separator, so the pieces
		// keep their original line breaks.
		final String[] lines = splitKeepingEndings(input);
		final List result = new ArrayList();
		StringBuffer strBuff = new StringBuffer();
		boolean followingEmptyLine = false;
		boolean atEntry = false;

		for (int i = 0; i < lines.length; i++) {
			final String currentLine = lines[i];
			boolean createNewString;
			// Whitespace-only lines count as blank. A blank first line makes the first element an
			// empty string.
			if (currentLine.trim().equals("")) {
				createNewString = !followingEmptyLine;
				followingEmptyLine = true;
			}
			else {
				createNewString = followingEmptyLine;
				followingEmptyLine = false;
			}
			if (createNewString) {
				result.add(strBuff.toString());
				strBuff = new StringBuffer();
			}
			// Blank lines go into their own piece, so a run of blank lines becomes one element.
			strBuff.append(currentLine);
		}

		// Remember to add last piece.
		if (strBuff.toString().length() > 0) result.add(stripLineEnding(strBuff.toString()));

		final Vector linesVector = new Vector(result);
		return (String[])linesVector.toArray(new String[linesVector.size()]);
	}

	private static String stripLineEnding(final String input) {
		if (input == null) return null;
		String result = input;
		while (true) {
			final String current = result;
			// Removes every trailing \r and \n, so "abc\r\n\n" becomes "abc".
			if (current.endsWith("\r") || current.endsWith("\n")) {
				result = current.substring(0, current.length() - 1);
				continue;
			}
			break;
		}
		return result;
	}

	/**
	 * Splits the text into lines, ending each non-empty line with the system line separator.
	 * 
	 * @param input
	 *            The input text to split.
	 */
	private static String[] splitKeepingEndings(final String input) {
		String separator = input;
		// \r\n must be replaced before a lone \r, or each \r\n would become two line breaks.
		separator = WriteItUtils.replaceAllRegex(separator, "\r\n", "\n");
		separator = WriteItUtils.replaceAllRegex(separator, "\r", "\n");

		String text = separator;
		// With Pattern.MULTILINE, ^ matches at each line start and the split falls before
		// each line, leaving every piece with its own ending.
		separator = "(?=^(.*[\n|^]))";
		// Makes the last line end with \n as well. Empty input stays empty.
		if (text.length() > 0 && !text.endsWith("\n")) text = new StringBuffer().append(text).append("\n").toString();
		final List result = new ArrayList(Arrays.asList(Pattern.compile(separator, Pattern.MULTILINE).split(text)));
		if (result.size() > 1 && "".equals(result.get(0))) result.remove(0);
		final String[] lines = (String[])result.toArray(new String[result.size()]);
		for (int i = 0; i < lines.length; i++)
			if (!lines[i].equals("")) {
				lines[i] = stripLineEnding(lines[i]);
				lines[i] = new StringBuffer().append(lines[i]).append(System.getProperty("line.separator")).toString();
			}

		return lines;
	}
}

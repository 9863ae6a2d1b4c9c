package text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import miralio.WriteItUtils;

/**
 * Holds a piece of text, along with a description as to how to display it - i.e. bold, italic or underlined.
 */
public final class StyledRun {
	/** Splits the text into runs at the B, I and U tags, recording the style in force for each run. */
	public static List parseRuns(final String text) {
		final List result = new ArrayList();
		boolean bold = false;
		boolean italic = false;
		boolean underlined = false;
		String remainingText = text;
		String current;

		while (true) {
			current = remainingText;
			if (remainingText.length() <= 0) break;
			// Only the first '<' matters. The text before it becomes a run with the style in force
			// before the tag.
			final int tagStart = current.indexOf("<");
			if (tagStart < 0) break;
			final String tag = readTag(current.substring(tagStart));
			// A '<' with no later '>' ends parsing, and the rest, '<' included, becomes the last
			// run.
			if (tag.length() == 0) break;
			else if ("<B>".equals(tag)) {
				// A tag at the very start, or two tags in a row, gives a run with empty text.
				// Styles are flags, not counters: one </B> ends bold however many <B> came before.
				final String substring = current.substring(0, tagStart);
				final StyledRun substringRun = new StyledRun(substring);
				substringRun.bold = bold;
				substringRun.italic = italic;
				substringRun.underline = underlined;
				result.add(substringRun);
				bold = true;
			} else if ("<I>".equals(tag)) {
				final String substring = current.substring(0, tagStart);
				final StyledRun substringRun = new StyledRun(substring);
				substringRun.bold = bold;
				substringRun.italic = italic;
				substringRun.underline = underlined;
				result.add(substringRun);
				italic = true;
			} else if ("<U>".equals(tag)) {
				final String substring = current.substring(0, tagStart);
				final StyledRun substringRun = new StyledRun(substring);
				substringRun.bold = bold;
				substringRun.italic = italic;
				substringRun.underline = underlined;
				result.add(substringRun);
				underlined = true;
			} else if ("</B>".equals(tag)) {
				final String substring = current.substring(0, tagStart);
				final StyledRun substringRun = new StyledRun(substring);
				substringRun.bold = bold;
				substringRun.italic = italic;
				substringRun.underline = underlined;
				result.add(substringRun);
				bold = false;
			} else if ("</I>".equals(tag)) {
				final String substring = current.substring(0, tagStart);
				final StyledRun substringRun = new StyledRun(substring);
				substringRun.bold = bold;
				substringRun.italic = italic;
				substringRun.underline = underlined;
				result.add(substringRun);
				italic = false;
			} else if ("</U>".equals(tag)) {
				final String substring = current.substring(0, tagStart);
				final StyledRun substringRun = new StyledRun(substring);
				substringRun.bold = bold;
				substringRun.italic = italic;
				substringRun.underline = underlined;
				result.add(substringRun);
				underlined = false;
			} else {
				// Unknown tags such as <BR> stay in the text, at the end of a run that keeps the
				// current style.
				final String substring = current.substring(0, tagStart + tag.length());
				final StyledRun substringRun = new StyledRun(substring);
				substringRun.bold = bold;
				substringRun.italic = italic;
				substringRun.underline = underlined;
				result.add(substringRun);
			}
			remainingText = current.substring(tagStart + tag.length());
		}

		// current holds what was left when the loop stopped. It is empty only when the last tag
		// ended the text.
		if (current.length() > 0) {
			final StyledRun newRun = new StyledRun(current);
			newRun.bold = bold;
			newRun.italic = italic;
			newRun.underline = underlined;
			result.add(newRun);
		}

		return result;
	}

	/**
	 * Return the string representing the tag at the start of a string. That is, if the first character is '<', read up to the '>'
	 * character. Convert to uppercase. If no tag, return the empty string.
	 * 
	 * @param szInput
	 *            The string to get the tag for.
	 */
	private static String readTag(final String szInput) {
		if (szInput == null || !szInput.startsWith("<")) return "";
		// Uppercasing makes tag matching case-insensitive: "<b>" and "<B>" both give "<B>".
		final String szUpper = szInput.toUpperCase(Locale.ENGLISH);
		final int iEnd = szUpper.indexOf(">");
		if (iEnd < 0) return "";
		return szUpper.substring(0, iEnd + 1);
	}

	/** Returns a bit flag, with 0 for plain text, 1 for bold, 2 for italic and 4 for underline. */
	public final int styleFlags() {
		// Example: bold and underlined gives 1 + 4 = 5.
		return (bold ? 1 : 0) + (italic ? 2 : 0) + (underline ? 4 : 0);
	}

	/** The text value. */
	private String text = "";
	/** Whether the text is in bold. */
	private boolean bold = false;
	/** Whether the text is in italics. */
	private boolean italic = false;
	/** Whether the text is underlined. */
	private boolean underline = false;

	/** Constructor. */
	private StyledRun(final String text) {
		this.text = text;
	}

	/** Return the text value. */
	public final String getText() {
		// Escapes are undone only here, so an escaped "&lt;" in the source is not taken for a tag
		// while parsing.
		return WriteItUtils.unescapeXml(this.text);
	}
}

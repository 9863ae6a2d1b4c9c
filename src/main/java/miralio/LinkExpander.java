package miralio;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import messages.ErrorDialog;

public final class LinkExpander {

    /**
     * The file is written completely before the browser is pointed at it; an empty or null path
     * throws from writeFile, and a failed write shows a dialog, before any browser is opened.
     */
    static void exportHtmlToFile(Story story, String htm, String fullPath) {
        StoryHtmlExporter htmlExporter = new StoryHtmlExporter(story);
        String fullhtml = htmlExporter.getHtmlHeader()
                + expandLinksForDisplay(story, htm);
        fullhtml += StoryHtmlExporter.htmlFooter();
        String target = "file://" + fullPath; //NOI18N
        if (writeFile(fullPath, fullhtml)) {
            BrowserLauncher.openInBrowser(target);
        }
    }
    /**
     * Expand any links separately in each list item.
     *
     * @param story the story we are exporting
     * @param al the list to expand
     * @return the expanded list
     */
    static List expandLinksInItems(Story story, List al) {
        // Create a new copy of the list which is a shallow clone
        List<Linkable> expind = new ArrayList<Linkable>(al);
        // The list copy holds the same Linkable objects, so setText below also changes the
        // items in the caller's list.
        Iterator i = expind.iterator();
        while (i.hasNext()) {
            Linkable link = (Linkable) i.next();
            String lntxt = link.getText();
            // Null or empty link text is left as it is.
            if (lntxt != null && lntxt.length() > 0) {
                // With no stored setting this defaults to replacing links, whereas expandLinks
                // defaults to stripping tags.
                if (PersistentSettings.getBoolean(
                        "EXPAND_LINKS_IGNORE", false)) {
                    lntxt = stripLinkTags(lntxt);
                } else {
                    lntxt = replaceAllLinks(story, lntxt);
                }
                link.setText(lntxt);
            }
        }
        return expind;
    }
    /**
     * Replace any links in the string with s summary or full text.
     * <p>If user has set the option to ignore links, always return the string
     * with tags removed.</p>
     * @param story to look up linked items
     * @param htm the html to convert
     * @return the replacement text or summary
     */
    public static String expandLinks(Story story, String htm) {
        String eh = htm;
        // Null or empty input is returned unchanged.
        if (eh != null && eh.length() > 0) {
            if (PersistentSettings.getBoolean(
                    "EXPAND_LINKS_IGNORE",
                    true)) {
                eh = stripLinkTags(eh);
            } else {
                eh = replaceAllLinks(story, eh);
            }
        }
        return eh;
    }

    static void exportListToFile(Story story, List al, String fullpath) {
        StoryReportBuilder reportBuilder = new StoryReportBuilder(story);
        // Line endings are normalised again after expansion so that text inserted from linked
        // items is covered too.
        List ind = reportBuilder.normalizeLineEndings(al);
        // Expand any links in the content - need to do this first.
        ind = expandLinksInItems(story, ind);
        // We will not actually export text to  a dialog, but use the API
        ExportTextDialog textExporter = new ExportTextDialog();
        // Normalise the line endings
        List eal = reportBuilder.normalizeLineEndings(ind);
        String target = "file://" + fullpath; //NOI18N

        if (textExporter.writeLinesToFile(fullpath, eal)) {
            BrowserLauncher.openInBrowser(target);
        }
        // Clean up the dialog
        textExporter.dispose();
    }

    /**
     * Replace any link numbers between tags by either summary text or full
     * linked text.
     * @param story the current story
     * @param htm the text to look for tags in
     * @return the text with links replaced as text or tags ignored
     */
    public static String expandLinksForDisplay(Story story, String htm) {
        // The input must not be null, since it is handed straight to the regex matcher.
        String eh = "";
        if (PersistentSettings.getBoolean(
                "EXPAND_LINKS_IGNORE", false)) {
            eh = stripLinkTags(htm);
        } else {
            eh = replaceAllLinks(story, htm);
        }
        return eh;
    }

    /**
     * Replace all the links numbers of possible types...
     *
     * @param story the store holding the linked information
     * @param htm the text to be exported
     * @return the text with links replaced as text
     */
    private static String replaceAllLinks(Story story, String htm) {
        String repl = replaceLinks(story, htm,
                "chapter");
        repl = replaceLinks(story, repl,
                "character");
        repl = replaceLinks(story, repl,
                "event");
        repl = replaceLinks(story, repl,
                "location");
        repl = replaceLinks(story, repl,
                "idea");
        repl = replaceLinks(story, repl,
                "note");
        return repl;
    }

    /**
     * Fill in chapter, location etc. names corresponding to links.
     *
     * @param project the story holding the linked items
     * @param msg the string to check for links
     * @param entity the type of item to check for
     * @return resolved format string with links turned into text
     */
    private static String replaceLinks(Story project, String msg,
            String entity) {
        // For "event" this matches "<event>12</event>" in any letter case, with the digits in
        // group 1.
        Pattern ptn = Pattern.compile("\\<" + entity + "\\>([0-9]+)"
                + "\\</" + entity + "\\>", Pattern.CASE_INSENSITIVE);
        // Cycle through pattern until all occurrences found and replaced
        Matcher m = ptn.matcher(msg);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Get the number of the linked list item
            String inum = msg.substring(m.start(1), m.end(1));
            // The pattern allows only digits, so parsing fails only when the number overflows a
            // long; lnk then stays -1 and is still looked up.
            long lnk = -1L;
            try {
                lnk = Long.parseLong(inum);
            } catch (NumberFormatException e) {
                new ErrorDialog("Cannot get link number " + e);
            }
            // A link numbered 0 is not replaced, so appendTail copies its tag into the output
            // unchanged.
            if (lnk != 0L) {
                // Retrieve the standard text name for the linked item
                if (PersistentSettings.getBoolean(
                        "EXPAND_LINKS_SUMMARY", true)) {
                    final String itm = project.getItemName(entity, lnk);
                    // quoteReplacement stops '$' or '\' in item names from being read as group
                    // references.
                    m.appendReplacement(sb,
                            Matcher.quoteReplacement("[Link to '" + itm + "']"));
                } else {
                    String text = project.getItemText(lnk);
                    // The "]" is added before tags are stripped, to close the "[Expanded Link
                    // Text::" opened below.
                    text = stripLinkTags(text + "]");
                    m.appendReplacement(sb,
                            Matcher.quoteReplacement("[Expanded Link Text::" + text));
                }
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Filter user provided text to remove all possible tags.
     * <p>Throw away any tags as we cycle through the text.
     * This may leave 'spare' link tags (with blank values) in
     * the text so need to get rid of those as well.</p>
     * @param msg the text to filter
     * @return filtered text
     */
    public static String stripLinkTags(String msg) {
        String preptxt = stripLinkNumbers(
                "chapter", msg);
        preptxt = stripLinkNumbers(
                "character", preptxt);
        preptxt = stripLinkNumbers(
                "event", preptxt);
        preptxt = stripLinkNumbers(
                "location", preptxt);
        preptxt = stripLinkNumbers(
                "note", preptxt);
        preptxt = stripLinkNumbers(
                "idea", preptxt);
        return preptxt;
    }

    
   /**
   * Take out any numeric portion of links.
   *
   * @param entity the type of link to strip out
   * @param msg the message to look for tags should not be empty
   * @return message stripped of any tags
   */
  private static String stripLinkNumbers(String entity, String msg) {
    // Spaces and tabs on both sides are swallowed too, so "see <note>4</note> here" becomes "see
    // here" with a single space.
    Pattern ptn = Pattern.compile("[ \t]*\\<" + entity + "\\>[0-9]+\\</"
        + entity + "\\>[ \t]*", Pattern.CASE_INSENSITIVE);
    // Replace all occurrences with a space
    Matcher m = ptn.matcher(msg);
    String msgout = m.replaceAll(" ");
    return msgout;
  }
      /**
     * Utility method to save a single file.
     *
     * @param selectedFile the path of the file to write
     * @param look         text to save
     */
    private static boolean writeFile(String selectedFile, String look) {
        // A null or empty path throws, while I/O failures only show a dialog.
        if (selectedFile != null && selectedFile.length() != 0) {
            try {
                FileWriter fw = new FileWriter(selectedFile);
                try {
                    fw.write(look);
                } finally {
                    fw.close();
                }
                return true;
            } catch (IOException e) {
                new ErrorDialog("Problem creating file " //NOI18N
                        + selectedFile + " " + e); //NOI18N
                return false;
            }
        } else {
            throw new IllegalArgumentException(
                    "Cannot create file " + selectedFile); //NOI18N
        }
    }
}

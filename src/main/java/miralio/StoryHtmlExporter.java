/*
 * Renders a Story as one HTML page saved in the working directory, and also gives callers
 * single-item fragments and a styled page header. The eleven-argument constructor does the whole
 * export at once. buildBody joins the enabled sections in a fixed order, smart quotes and
 * escapeHighChars rework the text, and writeHtmlFile wraps it in getHtmlHeader and htmlFooter,
 * saves it and then shows or opens it. Each list section follows one pattern: a heading, an index
 * table of anchor links, then one block per item from an xxxSection method, run through
 * LinkExpander. The colours, tag strings and include flags are fields shared by all builders,
 * while fonts and page scripts are read from PersistentSettings when the header is built.
 */
package miralio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

public final class StoryHtmlExporter {



    /**
     * Platform line break, appended after tags and rows so the saved file's lines match the host
     * convention; it does not affect how the page renders.
     */
    private final String        lineSeparator	= System.getProperty("line.separator");

    /**
     * Background of the header row in both the submissions table and the personality table.
     */
    private String		headerColor		= "#CCCCFF";

    /**
     * Background of every data row in the personality table; unlike the submissions rows it does
     * not alternate.
     */
    private String		traitRowColor		= "#DDDDFF";

    /**
     * Used for submission rows with an even zero-based index, so the first data row gets this
     * colour.
     */
    private String		evenRowColor		= "#EEEEFF";

    private String		oddRowColor		= "#DDDDFF";

    /**
     * The class names in these open tags (heading, subhead, normal) must match the p.heading,
     * p.subhead and p.normal rules written by getHtmlHeader, or the configured fonts will not
     * apply.
     */
    private String		headingOpenTag		= "<p class=heading>";

    private String		headingCloseTag		= "</p>";

    private String		subheadOpenTag		= "<p class=subhead>";

    private String		subheadCloseTag		= "</p>";

    private String		normalOpenTag		= "<p class=normal>";

    private String		normalCloseTag		= "</p>";

    /**
     * Section switches read by buildBody; each one adds or leaves out a whole section of the page.
     */
    private boolean		includeOverview;

    private boolean		includeChapters;

    private boolean		includeCharacters;

    private boolean		includeEvents;

    private boolean		includeLocations;

    private boolean		includeIdeas;

    private boolean		includeNotes;

    /**
     * Set from the constructor parameter named submissions or the HTML_OUTPUT_RECORDS setting, and
     * gates buildSubmissions.
     */
    private boolean		includeRecords;

    private boolean             includeTemplates;

    private Story 		story;

    /**
     * With this on, every item with content is exported under a heading and indexed; with it off,
     * the list builders emit only the story's selected item and no index.
     */
    private boolean		includeHeadings          = true;         // When true add 'chapters in the xxx' headings etc.

    /**
     * Used twice by buildTemplates: as shown in the heading, and upper-cased and trimmed to form
     * the data section key.
     */
    private String              templateName             = "";



    /**
     * Runs the whole export inside the constructor, so building the object has the side effect of
     * writing the file and showing or opening it. The submissions flag drives the records section.
     */
    public StoryHtmlExporter(Story story, boolean overview, boolean chapters, boolean characters, boolean events, boolean locations, boolean ideas, boolean notes, boolean submissions, boolean templates, String templateName) {

    	this.includeOverview = overview;
        this.includeChapters = chapters;
        this.includeCharacters = characters;
        this.includeEvents = events;
        this.includeLocations = locations;
        this.includeIdeas = ideas;
        this.includeNotes = notes;
        this.includeRecords = submissions;
        this.includeTemplates = templates;
        this.templateName = templateName;
        this.story = story;
        // The body is built before any post-processing, because both the quote conversion and the
        // escaping must see the finished text.
        String html = buildBody();
        // Smart quotes default to on. They must come before escapeHighChars, because curly quote
        // characters lie above 255 and are only turned into numeric references if they already
        // exist when escaping runs.
        if (PersistentSettings.getBoolean("HTML_OUTPUT_SMART_QUOTES", true)) {
        	html = WriteItUtils.toCurlyQuotes(html);
        }

        // Header and footer are added inside writeHtmlFile after this escaping, so any high
        // characters in font names from settings are not escaped.
        writeHtmlFile(escapeHighChars(html));
    	return;	
    }


    /**
     * Characters at 255 and above become decimal references, so the file can be written with any
     * platform encoding. For example, 'é' (233) stays as is, while an em dash (8212) becomes
     * "&#8212;". The doubled capacity is only a sizing hint.
     */
    private static String escapeHighChars(String ss) {
        // A StringBuffer of twice the input length; the loop copies each char once and expands
        // only those at 255 or above.
        StringBuffer sb = new StringBuffer(2 * ss.length());
        for (int i = 0; i < ss.length(); i++) {
            char c = ss.charAt(i);
            if (c < 255)
                sb.append(c);
            else {
                sb.append("&#");
                sb.append(Integer.toString((int) c));
                sb.append(";");
            }
        }
        return sb.toString();
    }
    

    /**
     * Only loads the include flags from settings and keeps the story; no file is built or written.
     * Callers use the public fragment methods and getHtmlHeader on this instance.
     */
    public StoryHtmlExporter(Story s) {
    	
    	loadSettings();
		story = s;		
	}

    

	/**
	 * Each flag has its own setting key with a default: chapters default to on, every other
	 * section to off. The template flag is not loaded here, so it keeps its default of false.
	 */
	private void loadSettings() {

		includeOverview = PersistentSettings.getBoolean("HTML_OUTPUT_OVERVIEW", false);
		includeChapters = PersistentSettings.getBoolean("HTML_OUTPUT_CHAPTERS", true);
		includeCharacters = PersistentSettings.getBoolean("HTML_OUTPUT_CHARACTERS", false);
		includeEvents = PersistentSettings.getBoolean("HTML_OUTPUT_EVENTS", false);
		includeLocations = PersistentSettings.getBoolean("HTML_OUTPUT_LOCATIONS", false);
		includeIdeas = PersistentSettings.getBoolean("HTML_OUTPUT_IDEAS", false);
		includeNotes = PersistentSettings.getBoolean("HTML_OUTPUT_NOTES", false);
		includeRecords = PersistentSettings.getBoolean("HTML_OUTPUT_RECORDS", false);
	}





    /**
     * Sections are appended in a fixed order no matter the order of the flags. Overview, chapters,
     * characters, events, locations, ideas and notes pass through LinkExpander; submissions and
     * templates do not.
     */
    private String buildBody() {
		StringBuffer sbHtml = new StringBuffer();
		// getStoryDetails builds the raw block and LinkExpander is applied to it here, so callers
		// of the public getStoryDetails receive the text without link expansion.
		if (includeOverview) sbHtml.append(LinkExpander.expandLinksForDisplay(story, getStoryDetails()));
		if (includeChapters) sbHtml.append(buildChapters());
		if (includeCharacters) sbHtml.append(buildCharacters());
		if (includeEvents) sbHtml.append(buildEvents());
		if (includeLocations) sbHtml.append(buildLocations());
		if (includeIdeas) sbHtml.append(buildIdeas());
		if (includeNotes) sbHtml.append(buildNotes());
		if (includeRecords) sbHtml.append(buildSubmissions());
		if (includeTemplates) sbHtml.append(buildTemplates());
		return sbHtml.toString();
		
    	
    }


    /**
     * Builds a bordered table with one row per submission entry in list order. The heading is
     * always added, since this section does not check includeHeadings.
     */
    private String buildSubmissions() {
    	
    	String html = new StringBuffer().append(headingOpenTag).append("Submissions").append(headingCloseTag).toString();
    	Iterator<RecordEntry> iter = story.getSubmissions().iterator();
    	html = new StringBuffer().append(html).append(normalOpenTag).append(lineSeparator).toString();
    	html = new StringBuffer().append(html).append("<TABLE BORDER=1><TR bgcolor=").append(headerColor).append(">").toString();
    	html = new StringBuffer().append(html).append("<TD>Sent To</TD>").toString();
    	html = new StringBuffer().append(html).append("<TD>Date Sent</TD>").toString();
    	html = new StringBuffer().append(html).append("<TD>Result</TD>").toString();
    	html = new StringBuffer().append(html).append("<TD>Date Result</TD>").toString();
    	html = new StringBuffer().append(html).append("<TD>Date Published</TD>").toString();
    	html = new StringBuffer().append(html).append("<TD ALIGN=right>Amount Due</TD>").toString();
    	html = new StringBuffer().append(html).append("<TD>Date Paid</TD>").toString();
    	html = new StringBuffer().append(html).append("</TR>").append(lineSeparator).toString();
    	// The counter is used only to pick the row colour; the iterator alone ends the loop. An
    	// empty list gives just the header row.
    	for (int i = 0; iter.hasNext(); i++) {
            RecordEntry recordEntry = (RecordEntry)iter.next();
            String rowColor;
            // Parity test on the index: rows 0, 2 and 4 take evenRowColor, and rows 1 and 3 take
            // oddRowColor.
            if ((i & 1) == 0) {
                rowColor = evenRowColor;
            } else {
            	rowColor = oddRowColor;
            }
            html = new StringBuffer().append(html).append("<TR  bgcolor=").append(rowColor).append(">").toString();
            // Each cell starts with a non-breaking space, so a cell whose value is empty still has
            // content in it.
            html = new StringBuffer().append(html).append("<TD>&nbsp;").append(recordEntry.getName()).append("</TD>").toString();
            html = new StringBuffer().append(html).append("<TD>&nbsp;").append(recordEntry.getSentDateText()).append("</TD>").toString();
            html = new StringBuffer().append(html).append("<TD>&nbsp;").append(recordEntry.getResultName()).append("</TD>").toString();
            html = new StringBuffer().append(html).append("<TD>&nbsp;").append(recordEntry.getResultDateText()).append("</TD>").toString();
            html = new StringBuffer().append(html).append("<TD>&nbsp;").append(recordEntry.getPublishedDateText()).append("</TD>").toString();
            // Amount due is right-aligned to match its header cell, so the figures line up down
            // the column.
            html = new StringBuffer().append(html).append("<TD ALIGN=right>&nbsp;").append(recordEntry.getAmountDue()).append("</TD>").toString();
            html = new StringBuffer().append(html).append("<TD>&nbsp;").append(recordEntry.getPaidDateText()).append("</TD>").toString();
            html = new StringBuffer().append(html).append("</TR>").append(lineSeparator).toString();
        }

        html = new StringBuffer().append(html).append("</TABLE>").append(lineSeparator).toString();
        html = new StringBuffer().append(html).append(normalCloseTag).append(lineSeparator).toString();
        return html;
    }


    /**
     * Shows each line of a template data section as numbered, bold-tagged text, with no link
     * expansion.
     */
    private String buildTemplates() {
    	
    	StringBuffer html = new StringBuffer();
    	html.append(headingOpenTag);
    	html.append(templateName);
    	html.append(" Templates");
    	html.append(headingCloseTag);
        html.append(normalOpenTag);
        html.append(lineSeparator);
        // The section key is "WN_" followed by the upper-cased, trimmed template name; for example
        // a name of "poem " reads section "WN_POEM".
        List<String> lines = WriteItUtils.readDataSection(new StringBuffer().append("WN_").append(templateName.toUpperCase().trim()).toString());
        for (int i = 0; i < lines.size(); i++) {
        	String rawLine = (String) lines.get(i);
        	// Mark angle brackets first, then show each tag escaped and in bold
        	String line1 = WriteItUtils.replaceAllRegex(rawLine, "<", "&STXXXX;");
        	String line2 = WriteItUtils.replaceAllRegex(line1, ">", "&ETXXXX;");
        	// Both brackets are swapped for markers first. Replacing them directly would turn the
        	// '>' inside the inserted "<b>" into "&gt;</b>" on the next step.
        	String line3 = WriteItUtils.replaceAllRegex(line2, "&STXXXX;", "<b>&lt;");
        	String line = WriteItUtils.replaceAllRegex(line3, "&ETXXXX;", "&gt;</b>");
        	// Numbering starts at 1 for readers, so the first line shows as "[1]" while it sits at
        	// index 0.
        	html.append("<b>["); html.append(i + 1); html.append("]</b> ");
        	html.append(line);
			html.append("<BR>");
			html.append(lineSeparator);
		}
        html.append(normalCloseTag);
        html.append(lineSeparator);
        return html.toString();
    }

    
    
    
    /**
     * Builds the overview block: a heading with the story's display name, an author subhead, then
     * the overview text with its line breaks turned into <BR>.
     */
    public final String getStoryDetails() {
		
    		StringBuffer html = new StringBuffer();
            String heading = "Story Details";
            // A blank display name falls back to the fixed heading "Story Details".
            if (WriteItUtils.isNotBlank(story.getDisplayName())) {
            	heading = story.getDisplayName();
            }
            html.append(new StringBuffer().append(headingOpenTag).append(heading).append(headingCloseTag).toString());
            html.append(subheadOpenTag);
            html.append("Author: ");
            html.append(story.getAuthor());
            html.append(subheadCloseTag);
            String synopsis = newlinesToBr(story.getOverview());
            
            html.append(subheadOpenTag);
            html.append("Summary:");
            html.append(subheadCloseTag);
            html.append(normalOpenTag);
            html.append(synopsis);
            html.append(normalCloseTag);
            return html.toString();
	}
    
    
    
    

    /**
     * Chapter section: an optional heading, an index of links, then the sections for chapters with
     * content. The same pattern is repeated for events, ideas, locations, notes and characters.
     */
    private String buildChapters() {
    	
    	StringBuffer html = new StringBuffer("");
    	
    	if (includeHeadings) {
    	
    		// The story name is appended with no separator, so a blank name gives "Chapters in
    		// Story " rather than an empty name.
    		String heading = "Chapters in ";
    		if (WriteItUtils.isNotBlank(story.getDisplayName())) {
    			heading = new StringBuffer().append(heading).append(story.getDisplayName()).toString();
    		} else {
    			heading = new StringBuffer().append(heading).append("Story ").toString();
    		}
    		
    		html.append(headingOpenTag);
    		html.append(heading);
    		html.append(headingCloseTag);
    	}
    	
		List<Chapter2> chapters = story.getChapters();
		Iterator iter = chapters.iterator();
		// The table tags are written even when no index rows follow, so an empty table can appear.
		html.append("<table border=0>");
		html.append(lineSeparator);
		// The index appears only with at least two chapters, since one link is of no use. For
		// example, three chapters where one has no content give two index rows.
		if (includeHeadings && chapters.size() > 1) {
		
			while (iter.hasNext()) {
				Chapter2 c = (Chapter2) iter.next();
				if (!c.hasContent()) continue;
				// Links and targets both come from anchorName on the same display name, which
				// keeps each href equal to the matching a name in chapterSection.
				String link = anchorName(c.getDisplayName());
				html.append("<tr><td>");
				html.append(normalOpenTag);
				html.append("<a href=#");
				html.append(link);
				html.append(">");
				html.append(c.getDisplayName());
				html.append("</a></td></tr>");
				html.append(lineSeparator);
			}
		}
		html.append("</table>");
		html.append(lineSeparator);
		// A second iterator is needed, because the first one may already be used up by the index
		// loop.
		Iterator<Chapter2> iter2 = chapters.iterator();
		while (iter2.hasNext()) {
			Chapter2 c = iter2.next();
			// With headings on every chapter passes this check; with them off only the selected
			// chapter does, matched by reference rather than by equals.
			if (!(includeHeadings || c == story.getSelectedChapter())) continue;
			if (!c.hasContent()) continue;
			html.append(LinkExpander.expandLinksForDisplay(story, chapterSection(c)));
		}
		return html.toString();
	}
	
    /**
     * Fragment for the selected chapter alone, without link expansion or a heading, built the same
     * way as in the full export.
     */
    public final String firstChapterHtml() {
		return chapterSection(story.getSelectedChapter());
	}
	
	/**
	 * Emits an anchor, the display name as a subhead, and the text with newlines turned into <BR>,
	 * in that order so index links land just above the title.
	 */
	private String chapterSection(Chapter2 chapter) {
		
    	StringBuffer html = new StringBuffer();
    	html.append("<a name=");
    	html.append(anchorName(chapter.getDisplayName()));
    	html.append(">");
		html.append(lineSeparator);
		html.append(subheadOpenTag);
		html.append(chapter.getDisplayName());
		html.append(subheadCloseTag);
		
        html.append(normalOpenTag);        
        html.append(newlinesToBr(chapter.getText()));
		html.append(normalCloseTag);
		html.append(lineSeparator);
		return html.toString();
	}


	/**
	 * Upper-cases, trims, then swaps spaces for underscores: " The Old Mill " becomes
	 * "THE_OLD_MILL". Names that differ only in case, or in spaces against underscores, such as
	 * "old mill" and "Old_Mill", give the same anchor.
	 */
	private static String anchorName(String in) {
		
    	String name = in.toUpperCase().trim();
    	name = WriteItUtils.replaceAllRegex(name, " ", "_");
    	return name;
    }

    
    
	/**
	 * Pairs are replaced before single characters, so "a\r\nb" becomes "a<BR>b" rather than
	 * "a<BR><BR>b". Both pair orders are handled, and only then are lone carriage returns and line
	 * feeds converted.
	 */
	private static String newlinesToBr(String in) {
		String out = WriteItUtils.replaceAllRegex(in, "\r\n", "<BR>");
		out = WriteItUtils.replaceAllRegex(out, "\n\r", "<BR>");
		out = WriteItUtils.replaceAllRegex(out, "\r", "<BR>");
		out = WriteItUtils.replaceAllRegex(out, "\n", "<BR>");
		return out;
	}
	

	
	
	/**
	 * Same heading, index and filter pattern as buildChapters, applied to the story's events.
	 */
	private String buildEvents() {
    	
    	StringBuffer html = new StringBuffer("");
		if (includeHeadings) {
			String heading = "Events in ";
			if (WriteItUtils.isNotBlank(story.getDisplayName())) {
				heading = new StringBuffer().append(heading).append(story.getDisplayName()).toString();
			} else {
				heading = new StringBuffer().append(heading).append("Story ").toString();
			}
			html.append(headingOpenTag);
			html.append(heading);
			html.append(headingCloseTag);
	    	// Only this heading gets a trailing line break; the other list sections write their
	    	// heading with no break.
	    	html.append(lineSeparator);
		}
		List<Event> events = story.getEvents();
		Iterator<Event> iter = events.iterator();
		html.append("<table border=0>");
		html.append(lineSeparator);
		if (includeHeadings && events.size() > 1) {
			while (iter.hasNext()) {
				Event e = (Event) iter.next();
				if (!e.hasContent()) continue;

				String link = anchorName(e.getDisplayName());
				html.append("<tr><td>");
				html.append(normalOpenTag);
				html.append("<a href=#");
				html.append(link);
				html.append(">");
				html.append(e.getDisplayName());
				html.append("</a></td></tr>");
				html.append(lineSeparator);
			}
		}
		html.append("</table>");
		html.append(lineSeparator);
		Iterator<Event> iter2 = events.iterator();
		while (iter2.hasNext()) {
			Event e = iter2.next();
			if (!(includeHeadings || e == story.getSelectedEvent())) continue;
			if (!e.hasContent()) continue;
			html.append(LinkExpander.expandLinksForDisplay(story, eventSection(e)));
		}
		return html.toString();
	}
	
	
    /**
     * Fragment for the selected event, without link expansion.
     */
    public final String firstEventHtml() {
		return eventSection(story.getSelectedEvent());
	}
	

    /**
     * Adds two generated lines to the event text: a date sentence and, when present, a list of the
     * characters involved.
     */
    private String eventSection(Event event) {
		
    	StringBuffer html = new StringBuffer();
    	html.append("<a name=");
    	html.append(anchorName(event.getDisplayName()));
    	html.append(">");
		html.append(lineSeparator);
		html.append(subheadOpenTag);
		html.append(event.getDisplayName());
		html.append(subheadCloseTag);
		html.append(lineSeparator);
		html.append(normalOpenTag);
		html.append(lineSeparator);
    	html.append(newlinesToBr(event.getText()));

        // Both date strings are trimmed, so whitespace-only values count as empty below.
        String start = event.getStartDateString().trim();
        String end = event.getEndDateString().trim();
        
        // Dates that are both present and differ give a range; equal dates fall to the next
        // branch. For example, start and end both "Monday" give "This happened on Monday.".
        if ((start.length() > 0 ) && (end.length() > 0) && (!end.equals(start))) {
            html.append("This happened between ");
            html.append(start);
            html.append(" and ");
            html.append(end);
            html.append(".<BR>");
            html.append(lineSeparator);
        } else if (start.length() > 0) {
            html.append("This happened on ");
            html.append(start);
            html.append(".<BR>");
            html.append(lineSeparator);
        } else if (end.length() > 0) {
            html.append("This ended on ");
            html.append(end);
            html.append(".<BR>");
            html.append(lineSeparator);
        }

        
        List<Character> chars = event.getCharacters();
        // A null or empty list writes nothing, not even the label.
        if ((chars != null) && (chars.size() > 0)) {
	        html.append("Characters involved : ");
	        for (int i = 0; i < chars.size(); i++) {
				Character c = (Character) chars.get(i);
				html.append(c.buildShortLabel());
				// A comma follows every label but the last, which gets a full stop: labels A, B
				// and C give "A, B, C. ".
				if (i == chars.size() - 1) {
					html.append(". ");
				} else {
					html.append(", ");
				}
			}
			html.append("<BR>");
			html.append(lineSeparator);
        }
        
		html.append(normalCloseTag);
        return html.toString();
	}


    
	
	/**
	 * Same heading, index and filter pattern as buildChapters, applied to the story's ideas.
	 */
	private String buildIdeas() {
    	
    	StringBuffer html = new StringBuffer("");
		if (includeHeadings) {
			String heading = "Ideas in ";
			if (WriteItUtils.isNotBlank(story.getDisplayName())) {
				heading = new StringBuffer().append(heading).append(story.getDisplayName()).toString();
			} else {
				heading = new StringBuffer().append(heading).append("Story ").toString();
			}
			html.append(headingOpenTag);
			html.append(heading);
			html.append(headingCloseTag);
		}
		List<Idea> ideas = story.getIdeas();
		Iterator<Idea> iter = ideas.iterator();
		html.append("<table border=0>");
		html.append(lineSeparator);
		if (includeHeadings && ideas.size() > 1) {
			while (iter.hasNext()) {
				Idea idea = (Idea) iter.next();
				if (!idea.hasContent()) continue;

				String link = anchorName(idea.getDisplayName());
				html.append("<tr><td>");
				html.append(normalOpenTag);
				html.append("<a href=#");
				html.append(link);
				html.append(">");
				html.append(idea.getDisplayName());
				html.append("</a></td></tr>");
				html.append(lineSeparator);
			}
		}
		html.append("</table>");
		html.append(lineSeparator);
		Iterator<Idea> iter2 = ideas.iterator();
		while (iter2.hasNext()) {
			Idea i = iter2.next();
			if (!(includeHeadings || i == story.getSelectedIdea())) continue;
			if (!i.hasContent()) continue;
			html.append(LinkExpander.expandLinksForDisplay(story, ideaSection(i)));
		}
		return html.toString();
	}
	
	
    /**
     * Fragment for the selected idea, without link expansion.
     */
    public final String firstIdeaHtml() {
		return ideaSection(story.getSelectedIdea());
	}
	
	
	/**
	 * Anchor, subhead and converted text, in the same layout as chapterSection.
	 */
	private String ideaSection(Idea idea) {

    	StringBuffer html = new StringBuffer();
    	html.append("<a name=");
    	html.append(anchorName(idea.getDisplayName()));
    	html.append(">");
		html.append(lineSeparator);
		html.append(subheadOpenTag);
		html.append(idea.getDisplayName());
		html.append(subheadCloseTag);
		
		html.append(normalOpenTag);
		html.append(newlinesToBr(idea.getText()));
		html.append(normalCloseTag);
        return html.toString();
	}



	
	/**
	 * Same heading, index and filter pattern as buildChapters, applied to the story's locations.
	 */
	private String buildLocations() {
    	
    	StringBuffer html = new StringBuffer("");
		if (includeHeadings) {
			String heading = "Locations in ";
			if (WriteItUtils.isNotBlank(story.getDisplayName())) {
				heading = new StringBuffer().append(heading).append(story.getDisplayName()).toString();
			} else {
				heading = new StringBuffer().append(heading).append("Story ").toString();
			}
			html.append(headingOpenTag);
			html.append(heading);
			html.append(headingCloseTag);
		}
		List<Location> locations = story.getLocations();
		Iterator<Location> iter = locations.iterator();
		html.append("<table border=0>");
		html.append(lineSeparator);
		if (includeHeadings && locations.size() > 1) {
			while (iter.hasNext()) {
				Location location = (Location) iter.next();
				if (!location.hasContent()) continue;
				String link = anchorName(location.getDisplayName());
				html.append("<tr><td>");
				html.append(normalOpenTag);
				html.append("<a href=#");
				html.append(link);
				html.append(">");
				html.append(location.getDisplayName());
				html.append("</a></td></tr>");
				html.append(lineSeparator);
			}
			
		}
		html.append("</table>");
		html.append(lineSeparator);
		Iterator<Location> iter2 = locations.iterator();
		while (iter2.hasNext()) {
			Location location = iter2.next();
			if (!(includeHeadings || location == story.getSelectedLocation())) continue;
			if (!location.hasContent()) continue;
			html.append(LinkExpander.expandLinksForDisplay(story, locationSection(location)));
		}
		return html.toString();
	}
	

    /**
     * Fragment for the selected location, without link expansion.
     */
    public final String firstLocationHtml() {
		return locationSection(story.getSelectedLocation());
	}
	
	
	/**
	 * Anchor, subhead and converted text, in the same layout as chapterSection.
	 */
	private String locationSection(Location location) {
    	
    	StringBuffer html = new StringBuffer();
    	html.append("<a name=");
    	html.append(anchorName(location.getDisplayName()));
    	html.append(">");
		html.append(lineSeparator);
		html.append(subheadOpenTag);
		html.append(location.getDisplayName());
		html.append(subheadCloseTag);
		
        html.append(normalOpenTag);
        html.append(newlinesToBr(location.getText()));
        html.append(normalCloseTag);
        return html.toString();
	}



	
	/**
	 * Same heading, index and filter pattern as buildChapters, applied to the story's notes.
	 */
	private String buildNotes() {
    	
    	StringBuffer html = new StringBuffer("");
		if (includeHeadings) {
			String heading = "Notes in ";
			if (WriteItUtils.isNotBlank(story.getDisplayName())) {
				heading = new StringBuffer().append(heading).append(story.getDisplayName()).toString();
			} else {
				heading = new StringBuffer().append(heading).append("Story ").toString();
			}
			html.append(headingOpenTag);
			html.append(heading);
			html.append(headingCloseTag);
		}
		List<Note> notes = story.getNotes();
		Iterator<Note> iter = notes.iterator();
		html.append("<table border=0>");
		html.append(lineSeparator);
		if (includeHeadings && notes.size() > 1) {
			while (iter.hasNext()) {
				Note note = (Note) iter.next();				
				if (!note.hasContent()) continue;
				String link = anchorName(note.getDisplayName());
				html.append("<tr><td>");
				html.append(normalOpenTag);
				html.append("<a href=#");
				html.append(link);
				html.append(">");
				html.append(note.getDisplayName());
				html.append("</a></td></tr>");
				html.append(lineSeparator);
			}
			
		}
		html.append("</table>");
		html.append(lineSeparator);
		Iterator<Note> iter2 = notes.iterator();
		while (iter2.hasNext()) {
			Note n = iter2.next();				
			if (!(includeHeadings || n == story.getSelectedNote())) continue;
			if (!n.hasContent()) continue;
			html.append(LinkExpander.expandLinksForDisplay(story, noteSection(n)));
		}
		return html.toString();
	}


	
    /**
     * Fragment for the selected note, without link expansion.
     */
    public final String firstNoteHtml() {
		return noteSection(story.getSelectedNote());
	}
	
	
	/**
	 * Anchor, subhead and converted text, in the same layout as chapterSection.
	 */
	private String noteSection(Note note) {
    	
    	StringBuffer html = new StringBuffer();
    	html.append("<a name=");
    	html.append(anchorName(note.getDisplayName()));
    	html.append(">");
		html.append(lineSeparator);
		html.append(subheadOpenTag);
		html.append(note.getDisplayName());
		html.append(subheadCloseTag);
	
		html.append(normalOpenTag);
		html.append(newlinesToBr(note.getText()));
		html.append(normalCloseTag);
        return html.toString();
	}


	/**
	 * Follows the buildChapters pattern, but characters are kept by hasPreferredName instead of
	 * hasContent, and labelled by buildFullLabel instead of a display name.
	 */
	private String buildCharacters() {
    	
    	StringBuffer html = new StringBuffer("");
		if (includeHeadings) {
			String heading = "Characters in ";
			if (WriteItUtils.isNotBlank(story.getDisplayName())) {
				heading = new StringBuffer().append(heading).append(story.getDisplayName()).toString();
			} else {
				heading = new StringBuffer().append(heading).append("Story ").toString();
			}
			html.append(headingOpenTag);
			html.append(heading);
			html.append(headingCloseTag);
		}
		List<Character> characters = story.getCharacters();
		Iterator<Character> iter = characters.iterator();
		html.append("<table border=0>");
		html.append(lineSeparator);
		if (includeHeadings && characters.size() > 1) {
			
			while (iter.hasNext()) {
				Character c = (Character) iter.next();
				if (!c.hasPreferredName()) continue;
				// The anchor comes from the full label because characterSection builds its target
				// from the same label, so the two must stay in step.
				String link = anchorName(c.buildFullLabel());		
				html.append("<tr><td>");
				html.append(normalOpenTag);
				html.append("<a href=#");
				html.append(link);
				html.append(">");
				html.append(c.buildFullLabel());
				html.append("</a></td></tr>");
				html.append(lineSeparator);
			}
		}
		html.append("</table>");
		html.append(lineSeparator);
		Iterator<Character> iter2 = characters.iterator();
		while (iter2.hasNext()) {
			Character c = iter2.next();				
			if (!(includeHeadings || c == story.getSelectedCharacter())) continue;
			if (!c.hasPreferredName()) continue;
			html.append(LinkExpander.expandLinksForDisplay(story, characterSection(c)));
		}
		return html.toString();
	}


	/**
	 * Fragment for the selected character, without link expansion.
	 */
	public final String firstCharacterHtml()  {
		return characterSection(story.getSelectedCharacter());
	}
	
	
	/**
	 * Lays out one character: an underlined bold title with gender, a born and died line, the
	 * text, then the relationship block and the personality table.
	 */
	private String characterSection(Character character) {

    	StringBuffer html = new StringBuffer();
    	html.append("<a name=");
    	html.append(anchorName(character.buildFullLabel()));
    	html.append(">");
		html.append(lineSeparator);
		html.append(subheadOpenTag);
		html.append("<B><U>");
		html.append(character.buildFullLabel());
		html.append(" (");
		html.append(character.getGenderName());
		html.append(")</U></B>");
		
		html.append(subheadCloseTag);
		html.append(lineSeparator);
		String vitals = "";

        html.append(normalOpenTag);
		html.append(lineSeparator);

		// Both a non-null date and a non-blank formatted text are needed before " Born " is added.
		if (character.getStartDate() != null && WriteItUtils.isNotBlank(character.getStartDate().formatDate())) {
			vitals = new StringBuffer().append(" Born ").append(character.getStartDate().formatDate()).toString();
		}

		// Appends to whatever the born step left, so a death date alone gives " Died ..." with no
		// birth part.
		if (character.getEndDate() != null && WriteItUtils.isNotBlank(character.getEndDate().formatDate())) {
			vitals = new StringBuffer().append(vitals).append(" Died ").append(character.getEndDate().formatDate()).toString();
		}
		
		// " Born " and " Died " are each six characters, so this length test passes for a
		// born-only text only when the formatted date is longer than six characters.
		if (vitals.length() > 12) {
			html.append(vitals);
			html.append("<br>");
			html.append(lineSeparator);
		}

		html.append(newlinesToBr(character.getText()));
		html.append(lineSeparator);
		html.append(normalCloseTag);
		
		html.append(lineSeparator);
		html.append(buildRelationships(character));
		html.append(lineSeparator);
		html.append(buildPersonalityTable(character));
		html.append(normalCloseTag);
		html.append(lineSeparator);
        return html.toString();
	}


	/**
	 * Lays the scores out two per row, with trait names taken from Personality.TRAIT_NAMES at the
	 * same index as each score.
	 */
	private String buildPersonalityTable(Character c) {
	 
		
    	StringBuffer html = new StringBuffer();
		int[] scores = c.getPersonality().getScores();
		html.append(subheadOpenTag);
		html.append("<B>Personality</B>");
		html.append(subheadCloseTag);
		html.append(lineSeparator);
		
		html.append(normalOpenTag);
		
		html.append(" ");
		html.append(lineSeparator);
		html.append("<TABLE BORDER=1><TR bgcolor=");
		html.append(headerColor);
		html.append(">");
		html.append("<TD ALIGN=right><B><p class=normal>Trait</p></B></TD>");
		html.append("<TD ALIGN=right><B><p class=normal>Value</p></B></TD>");
		html.append("<TD ALIGN=right><B><p class=normal>Trait</p></B></TD>");
		html.append("<TD ALIGN=right><B><p class=normal>Value</p></B></TD>");
		html.append("</TR>");
		html.append(lineSeparator);
		// Integer division sets the row count: ten scores give five rows, and row 2 shows indices
		// 4 and 5. With an odd count, the last score is not shown.
		for (int row = 0; row < (scores.length / 2); row++) {
			html.append("<TR bgcolor=");
			html.append(traitRowColor);
			html.append(">");
			html.append("<TD ALIGN=right><p class=normal>");
			// TRAIT_NAMES must hold at least as many entries as there are scores shown, or this
			// lookup fails with an index error.
			html.append(Personality.TRAIT_NAMES[row * 2]);
			html.append("</p></TD>");
			html.append("<TD ALIGN=right><p class=normal>");
			html.append(scores[row * 2]);
			html.append("</p></TD>");
			html.append("<TD ALIGN=right><p class=normal>");
			html.append(Personality.TRAIT_NAMES[(row * 2) + 1]);
			html.append("</p></TD>");
			html.append("<TD ALIGN=right><p class=normal>");
			html.append(scores[(row * 2) + 1]);
			html.append("</p></TD>");
			html.append("</TR>");
			html.append(lineSeparator);
		}
		html.append("</TABLE>");
		html.append(lineSeparator);
        return html.toString();
	}
    
    
    /**
     * Wraps the body in header and footer, expands tabs, writes the page to disk, then tells the
     * user about it or opens it.
     */
    private void writeHtmlFile(String in) {
		String out;

		String html = new StringBuffer().append(getHtmlHeader()).append(in).toString();
		out = new StringBuffer().append(html).append(htmlFooter()).toString();

		// Tab expansion runs on the whole assembled page, after the header and footer are added.
		String tidiedOut = expandTabs(out);
		
		
		// The output name comes from the current story path setting, or "blank" if that is not
		// set.
		String fileName = PersistentSettings.getString("CURRENT_STORY", "blank");
		fileName = fileName.trim();
        File theFile = new File(fileName);
        fileName = theFile.getName();
        // Only the last extension is removed, and only when the dot is not the first character:
        // "my.tale.wit" becomes "my.tale.html", while ".draft" becomes ".draft.html".
        int lastDot = fileName.lastIndexOf(".");
        if (lastDot > 0) fileName = fileName.substring(0, lastDot);
        fileName = new StringBuffer().append(fileName).append(".html").toString();
        String fileSep = System.getProperty("file.separator");
        String homeDir = System.getProperty("user.dir");
		// The file always goes in the process working directory, whatever folder the story came
		// from.
		fileName = new StringBuffer().append(homeDir).append(fileSep).append(fileName).toString();
        FileWriter fos = null;
        BufferedWriter br = null;
        try {
			fos = new FileWriter(fileName);
			br = new BufferedWriter(fos);	
			br.write(tidiedOut);
			br.close();
			fos.close();
		} catch (Exception e) {
			if (br != null) try { br.close(); } catch (Exception ignored) { }
			if (fos != null) try { fos.close(); } catch (Exception ignored) { }
			new MessageDialog("Problem creating HTML");
			return;
		}
		
        // On macOS the saved path is reported in a dialog; on other systems a file URL is built
        // and handed to the browser.
        if (WriteItUtils.isMac()) {
        	new MessageDialog(new StringBuffer().append("HTML file saved as '").append(fileName).toString());
        } else {
			BrowserLauncher.openInBrowser(new StringBuffer().append("file://").append(fileName).toString());
        }
        
    }
    
    
    
    
	/**
	 * Each tab becomes eight non-breaking spaces, so indents made with tabs survive the browser's
	 * whitespace collapsing.
	 */
	private static String expandTabs(String in) {
		
		String out = in;
		out = WriteItUtils.replaceAllRegex(in, "\t", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
		return out;
	}
	
	/**
	 * Builds one sentence per relationship, in the form text, with whom, then optional "from" and
	 * "until" parts, each ending in ".<BR>".
	 */
	private String buildRelationships(Character c) {
		
		String htmlBody = "";
		List<Relationship> relationships = c.getRelationships();
		// Heading and opening tag are written only when relationships exist; the closing tag after
		// the loop is written in both cases.
		if (relationships.size() > 0) {
			htmlBody = new StringBuffer().append(htmlBody).append(subheadOpenTag).append("<b>Relationships</b>").append(subheadCloseTag).append(lineSeparator).toString();
			htmlBody = new StringBuffer().append(htmlBody).append(normalOpenTag).append(lineSeparator).toString();
			Iterator<Relationship> iter = relationships.iterator();
			while (iter.hasNext()) {
				Relationship r = (Relationship) iter.next();
				StringBuffer tmpSb = new StringBuffer();
				if (WriteItUtils.isNotBlank(r.getText())) {
					// The working text starts from the whole body so far, so each pass returns the
					// body with one more sentence added. A blank relationship text is shown as
					// "?".
					tmpSb.append(htmlBody).append(WriteItUtils.capitalize(r.getText())).append(" ");
				} else {
					tmpSb.append(htmlBody).append("? ");
				}
				String line = tmpSb.toString();
				// A blank partner is shown as "?". For example, text "friend of" with no partner
				// and start "school" gives "Friend of ? from school." after capitalising.
				if (WriteItUtils.isNotBlank(r.getWithWhom())) {
					line = new StringBuffer().append(line).append(WriteItUtils.capitalize(r.getWithWhom())).toString();
				} else {
					line = new StringBuffer().append(line).append("?").toString();
				}
				if (WriteItUtils.isNotBlank(r.getStartText())) {
					line = new StringBuffer().append(line).append(" from ").append(r.getStartText()).toString();
				}
				if (WriteItUtils.isNotBlank(r.getEndText())) {
					line = new StringBuffer().append(line).append(" until ").append(r.getEndText()).toString();
				}
				 htmlBody = new StringBuffer().append(line).append(".<BR>").append(lineSeparator).toString();
			}
		}
		htmlBody = new StringBuffer().append(htmlBody).append(normalCloseTag).append(lineSeparator).toString();
		return htmlBody;
	}


	/**
	 * Builds the head: four CSS paragraph rules from settings, optional page scripts, then the
	 * opening body tag. Callers must add the body content and htmlFooter after it.
	 */
	public final String getHtmlHeader() {

		// All three font families default to Courier New when not set.
		String headingFontName = PersistentSettings.getString("HTML_TEXT_HEADING_FONT_NAME", "Courier New");
		String subheadFontName = PersistentSettings.getString("HTML_TEXT_SUBHEAD_FONT_NAME", "Courier New");
		String normalFontName = PersistentSettings.getString("HTML_TEXT_NORMAL_FONT_NAME", "Courier New");
		String normalStyle = fontStyle("HTML_TEXT_NORMAL", "FALSE", "FALSE", "FALSE");
		// Subheads and headings default to underlined, normal text to no styling; each can be
		// changed through its own setting keys.
		String subheadStyle = fontStyle("HTML_TEXT_SUBHEAD", "FALSE", "FALSE", "TRUE");
		String headingStyle = fontStyle("HTML_TEXT_HEADING", "FALSE", "FALSE", "TRUE");
        
		// Default point sizes are 20 for headings, 16 for subheads and 12 for normal text.
		int headingSize = fontPointSize("HTML_TEXT_HEADING", "20");
		int subheadSize = fontPointSize("HTML_TEXT_SUBHEAD", "16");
		int normalSize = fontPointSize("HTML_TEXT_NORMAL", "12");
		
		// The plain p rule and p.normal carry the same values, so untagged paragraphs look like
		// normal text.
		String html = new StringBuffer().append("<html><head><title></title>").append(lineSeparator)
			.append("<style type=\"text/css\">").append(lineSeparator)
			.append("</style>").append(lineSeparator)
			.append("<style>").append(lineSeparator)
			.append("p { font-family: ").append(normalFontName).append("; font-size: ").append(normalSize).append("pt; ").append(normalStyle).append("}").append(lineSeparator)
			.append("p.heading { font-family: ").append(headingFontName).append("; font-size: ").append(headingSize).append("pt; ").append(headingStyle).append("}").append(lineSeparator)
			.append("p.subhead { font-family: ").append(subheadFontName).append("; font-size: ").append(subheadSize).append("pt; ").append(subheadStyle).append("}").append(lineSeparator)
			.append("p.normal { font-family: ").append(normalFontName).append("; font-size: ").append(normalSize).append("pt; ").append(normalStyle).append("}").append(lineSeparator)
			.append("</style>").append(lineSeparator)
			.append(rightClickScript())
			.append(printingScript())
			.append(hideLinksScript())				
			.append("</head>").append(lineSeparator)
			.append(bodyTag()).append(lineSeparator)
			.toString();

		return html;

	}
	
	
	/**
	 * When HTML_STOP_RIGHT_CLICK is on, handlers that return false cancel the page's context menu,
	 * text selection and drag starts; otherwise it returns an empty string.
	 */
	private String rightClickScript() {
		
		String script = "";
		if (PersistentSettings.getBoolean("HTML_STOP_RIGHT_CLICK", false)) {
			script = new StringBuffer()
				.append("<script language=\"JavaScript\">")
				.append("   document.oncontextmenu = new Function(\"return false\")")
				.append(lineSeparator)
				.append("   document.onselectstart = new Function(\"return false\")")
				.append(lineSeparator)
				.append("   document.ondragstart = new Function(\"return false\")")
				.append(lineSeparator)				
				.append("</script>")
				.append(lineSeparator)
				.toString();
		}
		return script;
	}
	
	
	/**
	 * When HTML_STOP_PRINTING is on, a print-only style hides the body, so printing gives a blank
	 * page; the screen view is unchanged.
	 */
	private String printingScript() {
		String script = "";
		if (PersistentSettings.getBoolean("HTML_STOP_PRINTING", false)) {
			script = new StringBuffer()
				.append("<style type=\"text/css\" media=\"print\"><!--body {display: none;}--></style>")
				.append(lineSeparator)
				.toString();
		}
		return script;
	}
	
	
	/**
	 * When HTML_HIDE_LINKS is on, defines do_tick, which clears the browser status text and
	 * schedules itself again after 1 millisecond, so the clearing keeps repeating.
	 */
	private String hideLinksScript() {
		String script = "";
		if (PersistentSettings.getBoolean("HTML_HIDE_LINKS", false)) {
			script = new StringBuffer()
				.append("<SCRIPT LANGUAGE=\"javascript\">")
				.append(lineSeparator)
				.append("    var ticker_speed=1;")
				.append(lineSeparator)
				.append("    function do_tick()")
				.append(lineSeparator)
				.append("    {")
				.append(lineSeparator)
				.append("        window.status='';")
				.append(lineSeparator)
				.append("        window.setTimeout(\"do_tick();\",ticker_speed);")
				.append(lineSeparator)
				.append("    }")
				.append("</SCRIPT>")
				.append(lineSeparator)
				.toString();
		}
		return script;
		
	}
	
	/**
	 * Reads the same HTML_HIDE_LINKS setting as hideLinksScript, so onLoad calls do_tick only when
	 * that function is also defined in the head.
	 */
	private String bodyTag() {
		String bodyTag = "<BODY>";
		if (PersistentSettings.getBoolean("HTML_HIDE_LINKS", false)) {
			bodyTag = new StringBuffer().append("<BODY onLoad=\"do_tick()\">").append(lineSeparator).toString();
		}
		return bodyTag;
	}

	/**
	 * The default string is parsed first and used when the setting is missing. Values of 1 or less
	 * are raised to 1: a stored 0 or -4 gives a 1pt font.
	 */
	private static int fontPointSize(String rootKey, String defaultSize) {
		int pointSize = Integer.parseInt(defaultSize);
		pointSize = PersistentSettings.getInt(new StringBuffer().append(rootKey).append("_POINT_SIZE").toString(), pointSize);
		if (pointSize <= 1) pointSize = 1;
		
		return pointSize;
	}


	/**
	 * Each default counts as true only if it equals "TRUE" after trimming, and is case-sensitive.
	 * Stored settings then override each flag through the key plus _BOLD, _ITALIC or _UNDERLINE.
	 */
	private static String fontStyle(String rootKey, String defaultBold, String defaultItalic, String defaultUnderline) {

		String style = "";
		StringBuffer tmpSb = new StringBuffer();
		boolean fontBold = defaultBold.trim().equals("TRUE");
		boolean fontItalic = defaultItalic.trim().equals("TRUE");
		boolean fontUnderline = defaultUnderline.trim().equals("TRUE");
		fontBold = PersistentSettings.getBoolean(new StringBuffer().append(rootKey).append("_BOLD").toString(), fontBold);
		fontItalic = PersistentSettings.getBoolean(new StringBuffer().append(rootKey).append("_ITALIC").toString(), fontItalic);
		fontUnderline = PersistentSettings.getBoolean(new StringBuffer().append(rootKey).append("_UNDERLINE").toString(), fontUnderline);
		
		// Declarations are added in a fixed order of bold, italic, underline; for example a bold
		// underlined heading gives "font-weight: bold; text-decoration: underline; ".
		if (fontBold) tmpSb.append(style).append("font-weight: bold; ");
		if (fontItalic) tmpSb.append(style).append("font-style: italic; ");
		if (fontUnderline) tmpSb.append(style).append("text-decoration: underline; ");			

		style = tmpSb.toString();
		return style;

	}

	
	/**
	 * Closes what getHtmlHeader opened; writeHtmlFile appends it after the body content.
	 */
	public static String htmlFooter() {
		return "</body></html>";
	}
}

package miralio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds the list of formatted items for a report on a Story object.
 * 
 */
public final class StoryReportBuilder {
    /** The story to export. */
    private Story story;
    
    /** If true, include the story notes. */
    private boolean includeNotes;
    
    /** If true, include the story details. */
    private boolean includeDetails;
    
    /** If true, include the story chapters. */
    private boolean includeScenes;
    
    /** If true, include the story characters. */
    private boolean includeCharacters;
    
    /** If true, include the story events. */
    private boolean includeEvents;
    
    /** If true, include the story locations. */
    private boolean includeLocations;
    
    /** If true, include the story ideas. */
    private boolean includeIdeas;
    
    /** If true, include the story submission records. */
    private boolean includeSubmissions;
    
    /**
     * Constructor.
     * @param story the story to export to a file
     */
    public StoryReportBuilder(final Story story) {
        // This constructor includes every section.
        this.includeDetails = true;
        this.includeScenes = true;
        this.includeCharacters = true;
        this.includeEvents = true;
        this.includeLocations = true;
        this.includeIdeas = true;
        this.includeNotes = true;
        this.includeSubmissions = true;
        this.story = story;
    }
    
    /**
     * Constructor.
     * @param story the story to export to a file
     * @param includeDetails If true, include the story details
     * @param includeScenes If true, include the story chapters
     * @param includeCharacters If true, include the story characters
     * @param includeEvents If true, include the story events
     * @param includeLocations If true, include the story locations
     * @param includeIdeas If true, include the story ideas
     * @param includeNotes If true, include the story notes
     * @param includeSubmissions If true, include the story submission records
     */
    public StoryReportBuilder(final Story story,
            final boolean includeDetails, final boolean includeScenes,
            final boolean includeCharacters, final boolean includeEvents,
            final boolean includeLocations, final boolean includeIdeas,
            final boolean includeNotes, final boolean includeSubmissions) {
        this.includeDetails = includeDetails;
        this.includeScenes = includeScenes;
        this.includeCharacters = includeCharacters;
        this.includeEvents = includeEvents;
        this.includeLocations = includeLocations;
        this.includeIdeas = includeIdeas;
        this.includeNotes = includeNotes;
        this.includeSubmissions = includeSubmissions;
        this.story = story;
    }

    /**
     * @return the text of the story chapters in a list of Linkable objects.
     */
    final List firstChapterLines() {
        // Each cleaned list method passes the selected item's report lines through
        // normalizeLineEndings.
        return normalizeLineEndings(sceneLines(this.story.getSelectedChapter()));
    }
    /**
     * @return the text of the story characters in a list of Linkable objects.
     */
    final List firstCharacterLines() {
        return normalizeLineEndings(characterLines(this.story.getSelectedCharacter()));
    }
    /**
     * @return the text of the story events in a list
     * of Linkable objects.
     */
    final List firstEventLines() {
        return normalizeLineEndings(eventLines(this.story.getSelectedEvent()));
    }
    /**
     * @return the text of the story locations in a list
     * of Linkable objects.
     */
    final List firstLocationLines() {
        return normalizeLineEndings(locationLines(this.story.getSelectedLocation()));
    }
    /**
     * @return the text of the story notes in a list
     * of Linkable objects.
     */
    final List firstNoteLines() {
        return normalizeLineEndings(noteLines(this.story.getSelectedNote()));
    }
    /**
     * @return the text of the story ideas in a list
     * of Linkable objects.
     */
    final List firstIdeaLines() {
        return normalizeLineEndings(ideaLines(this.story.getSelectedIdea()));
    }

    /**
     * @param sectionList a list of items with text to be cleaned
     * @return the same list with markup tags removed from the items' text
     * and its line breaks normalized
     */
    final List normalizeLineEndings(final List sectionList) {
        // Items are changed in place and the same list is returned. Items with null text are
        // skipped.
        for (Linkable item : (List<Linkable>) sectionList) {
            if (item.getText() != null) {
                final String current = stripMarkupTags(item.getText());
                // Collapses a doubled carriage return before a line feed: "a\r\r\nb" becomes
                // "a\r\nb". Tags are removed first, so a tag sitting between the two carriage
                // returns is gone before the pair is collapsed.
                final String normalized = WriteItUtils.replaceAllRegex(
                        current, "\r\r\n", "\r\n");
                item.setText(normalized);
            }
        }
        return sectionList;
    }
    
    /**
     * Strip out bold, italic and underline tags from a string.
     * @param text the string to clean
     * @return a cleaned version of the provided string
     */
    private static String stripMarkupTags(final String text) {
        // Only the bare bold, italic and underline tags are removed, in any letter case. "<B>"
        // goes, but a tag with attributes such as "<b class=x>" stays. The pattern is compiled on
        // each call.
        final Pattern regex = Pattern.compile(
                "\\<b\\>|\\</b\\>|\\<i\\>|\\</i\\>|\\<u\\>|\\</u\\>",
                Pattern.CASE_INSENSITIVE);
        return regex.matcher(text).replaceAll("");
    }
    
    /**
     * Build a full story document.
     * @return a List containing Linkable objects that represent
     * the story text.
     */
    final List buildDocument() {
        // The second argument given to textLines and blankLine tags items by section: details 1,
        // chapters 3, characters 4, events 5, locations 6, ideas 7, notes 8, submissions 9. With
        // every flag false, an empty list goes to the expander.
        final List allItems = new ArrayList();
         
        if (this.includeDetails) {
            allItems.addAll(detailsSection());
        }
        
        if (this.includeScenes) {
            allItems.addAll(scenesSection());
        }
        
        if (this.includeCharacters) {
            allItems.addAll(charactersSection());
        }
        
        if (this.includeEvents) {
            allItems.addAll(eventsSection());
        }
        
        if (this.includeLocations) {
            allItems.addAll(locationsSection());
        }
        
        if (this.includeIdeas) {
            allItems.addAll(ideasSection());
        }
        
        if (this.includeNotes) {
            allItems.addAll(notesSection());
        }

        if (this.includeSubmissions) {
            allItems.addAll(submissionsSection());
        }
        
        // Links are expanded once over the combined list after all chosen sections are added, so
        // the expander sees items from every section together. Sections always appear in this
        // fixed order, whatever flags are set.
        return LinkExpander.expandLinksInItems(this.story, allItems);
    }

    /**
     * Build the story's details portion of the report.
     * @return a list with the lines for the story details
     */
    final List detailsSection() {
        final List itemList = new ArrayList();
        String name = "Story Details";
        // The story's display name is used as the heading when not blank; otherwise "Story
        // Details" is used.
        if (WriteItUtils.isNotBlank(this.story.getDisplayName())) {
            name = this.story.getDisplayName();
        }
        itemList.addAll(textLines(name, 1, 1));
        itemList.addAll(blankLine(6, 1));
        itemList.addAll(blankLine(6, 1));
        itemList.addAll(textLines("Author: "
                + this.story.getAuthor(), 3, 1));
        itemList.addAll(blankLine(6, 1));
        itemList.addAll(blankLine(6, 1));
        itemList.addAll(textLines("Summary",
                2, 1));
        itemList.addAll(blankLine(6, 1));
        itemList.addAll(blankLine(6, 1));
        itemList.addAll(textLines(this.story.getOverview(),
                3, 1));
        itemList.addAll(blankLine(7, 1));
        itemList.addAll(blankLine(8, 1));
        return itemList;
    }

    /**
     * Build the story's chapter sections and scene text.
     * @return a list with the lines for the story chapters
     */
    private List scenesSection() {
        final List chapterSectionLines = new ArrayList();
        final List scenes = this.story.getChapters();
        for (final Iterator it = scenes.iterator(); it.hasNext();) {
            final Chapter2 s = (Chapter2) it.next();
            if (s.hasContent()) {
                chapterSectionLines.addAll(sceneLines(s));
                // The extra format 9 blank follows only the chapter that is last in the story's
                // list. If that chapter has no content, it is skipped and no format 9 blank is
                // added.
                if (!it.hasNext()) {
                    chapterSectionLines.addAll(blankLine(9, 3));
                }
                chapterSectionLines.addAll(blankLine(8, 3));
            }
        }
        return chapterSectionLines;
    }

    /**
     * Get a List of lines from a chapter.
     * @param s chapter to get lines from
     * @return a List of lines from the chapter object
     */
    private List sceneLines(final Chapter2 s) {
        final List itemList = new ArrayList();
        itemList.addAll(textLines(s.getDisplayName(),
                1, 3));
        itemList.addAll(textLines(s.getText(),
                3, 3));
            return itemList;
    }
    
    /**
     * Build the character list.
     * @return a List of lines from the story characters
     */
    private List charactersSection() {
        final List allLines = new ArrayList();
        
        /* Build the section title. */
        String title = "Story ";
        // The fallback keeps a trailing space, giving "Characters in Story ".
        if (WriteItUtils.isNotBlank(this.story.getDisplayName())) {
            title = this.story.getDisplayName();
        }
        allLines.addAll(textLines("Characters in " + title, 1, 4));
        
        allLines.addAll(blankLine(6, 4));
        allLines.addAll(blankLine(7, 4));
        
        final List characters = this.story.getCharacters();
        for (int c = 0; c < characters.size(); c++) {
            final Character entry = (Character) characters.get(c);
            // Characters without a display name are left out.
            if (entry.hasPreferredName()) {
                allLines.addAll(characterLines(entry));
            }
        }
        allLines.addAll(blankLine(8, 4));
        return allLines;
    }
    
    /**
     * Get a List of lines from a character object.
     * @param entry character entry to list
     * @return a List object with the lines for the character
     */
    private List characterLines(final Character entry) {
        final List allLines = new ArrayList();
        
        /* Header. */
        allLines.addAll(textLines(entry.buildFullLabel()
                + " (" + entry.getGenderName() + ")",
                2, 4));
        allLines.addAll(blankLine(6, 4));
        allLines.addAll(blankLine(7, 4));
        
        // Each date part is added only when its date object exists and its string is not blank. A
        // death date alone gives text starting with " Died".
        String dates = "";
        if (entry.getStartDate() != null
                && WriteItUtils.isNotBlank(entry.getStartDate().formatDate())) {
            dates = "Born " + entry.getStartDate().formatDate();
        }
        if (entry.getEndDate() != null
                && WriteItUtils.isNotBlank(entry.getEndDate().formatDate())) {
            dates += " Died " + entry.getEndDate().formatDate();
        }
        // The dates line is written only when the combined text exceeds 12 characters. "Born "
        // plus a seven-character date makes exactly 12 and is left out, while " Died " plus a
        // seven-character date makes 13 and is kept.
        if (dates.length() > 12) {
            allLines.addAll(textLines(dates, 3, 4));
            allLines.addAll(blankLine(7, 4));
        }
        
        /* Text of character. */
        allLines.addAll(textLines(entry.getText(),
            3, 4));
        allLines.addAll(blankLine(7, 4));
        
        /* Write out all the character's relationships. */
        if (entry.getRelationships().size() > 0) {
            allLines.addAll(relationshipLines(entry));
        }
        
        /* Personality scores. */
        final int[] scores = entry.getPersonality().getScores();
        // The heading is written even when there are no scores; the trailing blanks are added only
        // when there is at least one score.
        allLines.addAll(textLines("Personality", 2, 4));
        allLines.addAll(blankLine(6, 4));
        if (scores.length > 0) {
            for (int s = 0; s < scores.length; s++) {
                // Trait names are looked up by the score's position, so Personality.TRAIT_NAMES
                // must hold at least as many entries as the score array, or this throws
                // ArrayIndexOutOfBoundsException.
                allLines.addAll(textLines(Personality.TRAIT_NAMES[s]
                        + " " + scores[s] + " ", 3, 4));
            }
            allLines.addAll(blankLine(6, 4));
            allLines.addAll(blankLine(7, 4));
        }
        return allLines;
    }
    
    /**
     * Build the events list.
     * @return a List of lines from the story events
     */
    private List eventsSection() {
        final List lines = new ArrayList();
        // Unlike the other sections, events begin with a format 8 blank ahead of the title.
        lines.addAll(blankLine(8, 5));
        final String title = WriteItUtils.isNotBlank(this.story.getDisplayName())
                ? this.story.getDisplayName() : "Story ";
        lines.addAll(textLines("Events in " + title, 1, 5));
        
        lines.addAll(blankLine(6, 5));
        lines.addAll(blankLine(7, 5));
        
        final List events = this.story.getEvents();
        for (final Iterator it = events.iterator(); it.hasNext();) {
            final Event event = (Event) it.next();
            if (event.hasContent()) {
                lines.addAll(eventLines(event));
            }
        }
        
        lines.addAll(blankLine(8, 5));
        return lines;
    }
    
    /**
     * Get a List object of lines from an event object.
     * @param entry event to export to a list
     * @return a List object with the lines for the event
     */
    private List eventLines(final Event entry) {
        final List lines = new ArrayList();
        // The display name, text and both date strings are dereferenced without a null check, so
        // an event must supply non-null values for all of them.
        if (entry.getDisplayName().length() > 0) {
            lines.addAll(textLines(entry.getDisplayName().trim(),
                    2, 5));
            lines.addAll(blankLine(7, 5));
        }
        if (entry.getText().length() > 0) {
            lines.addAll(textLines(entry.getText().trim(),
                    3, 5));
            lines.addAll(blankLine(6, 5));
        }
        
        /* Include the start date, end date, or both. */
        final String start = entry.getStartDateString().trim();
        final String end = entry.getEndDateString().trim();
        // Equal start and end dates are reported as a single day using the start date. A lone end
        // date gets its own wording.
        if (start.length() > 0 && end.length() > 0 && !end.equals(start)) {
            lines.addAll(textLines("This happened between "
                    + start + " and " + end,
                3, 5));
            lines.addAll(blankLine(6, 5));
        } else if (start.length() > 0) {
            lines.addAll(textLines("This happened on "
                    + start, 3, 5));
            lines.addAll(blankLine(6, 5));
        } else if (end.length() > 0) {
            lines.addAll(textLines("This ended on "
                    + end, 3, 5));
            lines.addAll(blankLine(6, 5));
        }
        
        /* List the characters involved in the event. */
        final List roles = entry.getCharacters();
        if (roles != null && roles.size() > 0) {
            lines.addAll(textLines("Characters involved : ", 3, 5));
            
            /* Add all characters in one line, comma separated. */
            for (final Iterator it = roles.iterator(); it.hasNext();) {
                final Character role = (Character) it.next();
                // Names and separators are separate items: two characters give a name, ", ", a
                // name, ". ", and then a format 6 blank, added only after the last name.
                lines.addAll(textLines(role.buildShortLabel().trim(),
                        3, 5));
                if (it.hasNext()) {
                    lines.addAll(textLines(", ", 3, 5));
                } else {
                    lines.addAll(textLines(". ", 3, 5));
                    lines.addAll(blankLine(6, 5));
                }
            }
        }
        // Every event ends with a format 7 blank, even one that produced no other items.
        lines.addAll(blankLine(7, 5));
        return lines;
    }

    /**
     * Build the location list.
     * @return a List of lines from the location object
     */
    private List locationsSection() {
        final List lines = new ArrayList();
        final String title = (WriteItUtils.isNotBlank(this.story.getDisplayName()))
                ? this.story.getDisplayName() : "Story ";
        lines.addAll(textLines("Locations in " + title, 1, 6));
        
        lines.addAll(blankLine(6, 6));
        lines.addAll(blankLine(7, 6));
        
        final List items = this.story.getLocations();
        for (final Iterator it = items.iterator(); it.hasNext();) {
            final Location location = (Location) it.next();
            if (location.hasContent()) {
                lines.addAll(locationLines(location));
            }
        }
        lines.addAll(blankLine(8, 6));
        return lines;
    }
    
    /**
     * Get a List object of lines from a location object.
     * @param location location to get lines from
     * @return a List object with the lines for the location object
     */
    private List locationLines(final Location location) {
        final List lines = new ArrayList();
        // Name and text are each trimmed and written only when not blank, so an empty location
        // contributes nothing.
        if (WriteItUtils.isNotBlank(location.getDisplayName())) {
            lines.addAll(textLines(location.getDisplayName().trim(),
                    2, 6));
            lines.addAll(blankLine(6, 6));
        }
        if (WriteItUtils.isNotBlank(location.getText())) {
            lines.addAll(textLines(location.getText().trim(),
                    3, 6));
            lines.addAll(blankLine(7, 6));
        }
        return lines;
    }

    /**
     * Build the story's ideas list.
     * @return a List of lines from the story ideas object
     */
    private List ideasSection() {
        final List lines = new ArrayList();
        final String title = (WriteItUtils.isNotBlank(this.story.getDisplayName()))
                ? this.story.getDisplayName() : "Story ";
        lines.addAll(textLines("Ideas in " + title, 1, 7));
        
        lines.addAll(blankLine(6, 7));
        lines.addAll(blankLine(7, 7));
        
        final List items = this.story.getIdeas();
        for (final Iterator it = items.iterator(); it.hasNext();) {
            final Idea entry = (Idea) it.next();
            if (entry.hasContent()) {
                lines.addAll(ideaLines(entry));
            }
        }
    
        lines.addAll(blankLine(8, 7));
        return lines;
    }
    
    /**
     * Get a List object of lines from an idea object.
     * @param entry idea to get lines from
     * @return a List object with the lines for the idea object
     */
    private List ideaLines(final Idea entry) {
        final List lines = new ArrayList();
        if (WriteItUtils.isNotBlank(entry.getDisplayName())) {
            lines.addAll(textLines(entry.getDisplayName().trim(),
                    2, 7));
            lines.addAll(blankLine(6, 7));
        }
        
        /* Text of idea. */
        if (WriteItUtils.isNotBlank(entry.getText())) {
            lines.addAll(textLines(entry.getText().trim(), 3, 7));
            lines.addAll(blankLine(7, 7));
        }
        
        return lines;
    }

    /**
     * Build the story's notes list.
     * @return a List of lines from the story notes object
     */
    private List notesSection() {
        final List lines = new ArrayList();
        final String title = (WriteItUtils.isNotBlank(this.story.getDisplayName()))
                ? this.story.getDisplayName() : "Story ";
        lines.addAll(textLines("Notes in " + title, 1, 8));
        
        lines.addAll(blankLine(6, 8));
        lines.addAll(blankLine(7, 8));
        
        final List list = this.story.getNotes();
        for (final Iterator it = list.iterator(); it.hasNext();) {
            final Note note = (Note) it.next();
            if (note.hasContent()) {
                lines.addAll(noteLines(note));
            }
        }
    
        lines.addAll(blankLine(8, 8));
        return lines;
    }
    
    /**
     * Get a List object of lines from a note object.
     * @param entry note to get lines from
     * @return a List object with the lines for the note object
     */
    private List noteLines(final Note entry) {
        final List allEntries = new ArrayList();
        if (WriteItUtils.isNotBlank(entry.getDisplayName())) {
            final int format = 2;
            allEntries.addAll(textLines(entry.getDisplayName().trim(), format, 8));
            allEntries.addAll(blankLine(6, 8));
        }
        
        /* Text of note. */
        if (WriteItUtils.isNotBlank(entry.getText())) {
            // A note's text is followed by both a format 6 and a format 7 blank, while its name
            // gets only format 6.
            allEntries.addAll(textLines(entry.getText().trim(),
                    3, 8));
            allEntries.addAll(blankLine(6, 8));
            allEntries.addAll(blankLine(7, 8));
        }
        return allEntries;
    }
    
    /**
     * Build the story's submission records list.
     * @return a List of lines from the story submission records
     */
    private List submissionsSection() {
        final List allLines = new ArrayList();
        
        /* Build the section title. */
        String title = "Story ";
        if (WriteItUtils.isNotBlank(this.story.getDisplayName())) {
            title = this.story.getDisplayName();
        }
        // This title uses format 2, unlike the format 1 titles of the other sections.
        allLines.addAll(textLines("Submissions of " + title, 2, 9));
        
        allLines.addAll(blankLine(6, 9));
        allLines.addAll(blankLine(7, 9));
        
        final int scoreFormat = 3;
        final List stats = this.story.getSubmissions();
        for (final Iterator it = stats.iterator(); it.hasNext();) {
            final RecordEntry record = (RecordEntry) it.next();
            // Records without data are skipped entirely. For the rest, each field is written only
            // when not blank, and a format 7 blank closes the record.
            if (record.hasData()) {
                if (WriteItUtils.isNotBlank(record.getName())) {
                    allLines.addAll(textLines("Sent to: "
                            + record.getName(), scoreFormat, 9));
                    allLines.addAll(blankLine(6, 9));
                }
                if (WriteItUtils.isNotBlank(record.getSentDateText())) {
                    allLines.addAll(textLines(" Date Sent: "
                            + record.getSentDateText(), scoreFormat, 9));
                    allLines.addAll(blankLine(6, 9));
                }
                if (WriteItUtils.isNotBlank(record.getResultName())) {
                    allLines.addAll(textLines(" Result: "
                            + record.getResultName(), scoreFormat, 9));
                    allLines.addAll(blankLine(6, 9));
                }
                if (WriteItUtils.isNotBlank(record.getResultDateText())) {
                    allLines.addAll(textLines(" Date of Result: "
                            + record.getResultDateText(), scoreFormat, 9));
                    allLines.addAll(blankLine(6, 9));
                }
                if (WriteItUtils.isNotBlank(record.getPublishedDateText())) {
                    allLines.addAll(textLines(" Date Published: "
                            + record.getPublishedDateText(), scoreFormat, 9));
                    allLines.addAll(blankLine(6, 9));
                }
                if (WriteItUtils.isNotBlank(record.getAmountDue())) {
                    allLines.addAll(textLines("  Amount Due: "
                            + record.getAmountDue(), scoreFormat, 9));
                    allLines.addAll(blankLine(6, 9));
                }
                if (WriteItUtils.isNotBlank(record.getPaidDateText())) {
                    allLines.addAll(textLines("  Date Paid: "
                            + record.getPaidDateText(), scoreFormat, 9));
                    allLines.addAll(blankLine(6, 9));
                }
                allLines.addAll(blankLine(7, 9));
            }
        }
        allLines.addAll(blankLine(8, 9));
        return allLines;
    }
    
    /**
     * Get a List of lines from a character's relationships.
     * @param entry character to list
     * @return a List object with the lines for the character's
     * relationships
     */
    private List relationshipLines(final Character entry) {
        final List list = entry.getRelationships();
        final List allLines = new ArrayList();
        // The caller checks the size too; on its own, an empty list returns an empty list with no
        // heading.
        if (list.size() > 0) {
            allLines.addAll(textLines("Relationships",
                    2, 4));
            allLines.addAll(blankLine(7, 4));
            
            for (final Iterator it = list.iterator(); it.hasNext();) {
                final Relationship trail = (Relationship) it.next();
                // A missing text or description is written as "?" so every relationship keeps both
                // parts in the same order. The source and target parts are simply left out when
                // blank.
                if (WriteItUtils.isNotBlank(trail.getText())) {
                    allLines.addAll(textLines(
                            WriteItUtils.capitalize(trail.getText().trim()) + " ",
                            3, 4));
                } else {
                    allLines.addAll(textLines(
                            "? ",
                        3, 4));
                }
                if (WriteItUtils.isNotBlank(trail.getWithWhom())) {
                    allLines.addAll(textLines(
                            WriteItUtils.capitalize(trail.getWithWhom()),
                        3, 4));
                } else {
                    allLines.addAll(textLines("?",
                        3, 4));
                }
                if (WriteItUtils.isNotBlank(trail.getStartText())) {
                    allLines.addAll(textLines(" from "
                        + trail.getStartText().trim(), 3, 4));
                }
                if (WriteItUtils.isNotBlank(trail.getEndText())) {
                    allLines.addAll(textLines(" until "
                        + trail.getEndText().trim(), 3, 4));
                }
                allLines.addAll(blankLine(6, 4));
            }
        }
        return allLines;
    }
    
    /**
     * Transform a string into a list of text lines. Text in format 3 is
     * split at its line breaks, with blank items inserted between the parts.
     * @param source string to analyze
     * @param format RTF format of line breaks to add to the list
     * @param number number of item to which these lines belong
     * @return a new List object of Linkable objects with the formatted text
     */
    private static List textLines(final String source,
            final int format, final int number) {
        final List itemList = new ArrayList();
        // Only body text in format 3 is split and quote-converted; headings pass through whole.
        if (format == 3) {
            String text = source;
            boolean allDone = false;
            // The setting is read on every call and defaults to true, so a change applies to the
            // next line built without making a new builder.
            final boolean useCurly = PersistentSettings.getBoolean(
                    "RTF_OUTPUT_SMART_QUOTES", true);
            if (useCurly) {
                text = WriteItUtils.toCurlyQuotes(source);
            }
            while (allDone == false) {
                // Only "\n" is searched for, so a "\r" just before it stays at the end of the
                // emitted part: "ab\r\ncd" gives "ab\r" and then "cd".
                final int k = text.indexOf("\n");
                if (k < 0 || k >= text.length()) {
                    allDone = true;
                    break;
                } else {
                    // A line break whose second following character is also a line break, as in
                    // "ab\n\r\ncd", is read as a paragraph gap. It yields "ab", then blank items
                    // of format 6 and 7, and skips all three characters, leaving "cd". A single
                    // break, as in "ab\ncd", yields "ab", one format 6 blank, then "cd".
                    if (k + 2 < text.length() && text.charAt(k + 2) == '\n') {
                        itemList.add(new Linkable(
                                text.substring(0, k), format, number));
                        itemList.add(new Linkable(null, 6, number));
                        itemList.add(new Linkable(null, 7, number));
                        text = text.substring(k + 3);
                    } else {
                        itemList.add(new Linkable(
                                text.substring(0, k), format, number));
                        itemList.add(new Linkable(null, 6, number));
                        text = text.substring(k + 1);
                    }
                }
            }
            // Text after the last break becomes a final item. An empty remainder, left when the
            // text ends in a break, adds nothing.
            if (text.length() > 0) {
                itemList.add(new Linkable(text, format, number));
            }
        } else {
            // Any format other than 3 becomes exactly one item holding the source unchanged, even
            // a null source, with no quote conversion or splitting.
            itemList.add(new Linkable(source, format, number));
        } 
        
        return itemList;
    }

    /**
     * @param format paragraph formatting to apply
     * @param number identifying number of the item
     * @return a list with a single, blank line
     */
    private static List blankLine(final int format, final int number) {
        final List lines = new ArrayList();
        // A blank item carries null text; only its format and section number set it apart.
        lines.add(new Linkable(null, format, number));
        return lines;
    }
}

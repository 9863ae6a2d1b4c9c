/*
 * Holds one story's title, author, overview and date, its lists of characters, ideas, events,
 * locations, submissions, chapters and notes, and the item currently selected in each list.
 * Lookups by link id search the six item lists in a fixed order. A checksum sums hashes of every
 * text field and list entry, and comparing it with the value kept by saveChecksum tells whether
 * the story has changed. Selection getters create and select a default item when a list is empty.
 * The remove and insert methods keep the selection and the StoryWindow outline in step with the
 * lists.
 */
package miralio;

import checksum.Checksum;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

// Story data.

public final class Story extends ListItem {
    /**
     * The panels that show the story. These are only stored and returned here.
     */
    private CharacterEditor characterEditor = null;
    private EventsPanel eventsPanel = null;
    private LocationPanel locationPanel = null;
    private IdeaEditorPanel ideaEditorPanel = null;
    private NotePanel notePanel = null;
    private ChapterPanel chapterPanel = null;
    private StoryWindow storyWindow = null;

    /**
     * Title, author and overview may be null; their getters turn null into "" and the checksum
     * hashes the raw fields.
     */
    private String author = null;
    private String title = null;
    private String overview = null;
    private StoryDate storyDate = null;

    // lists

    private List characters = new ArrayList();
    /**
     * These lists, and the characters list above, are raw and hold the item type their name says;
     * the casts throughout the class depend on that. The getters return these same list objects,
     * so callers' edits change the checksum and the selection logic directly.
     */
    private List ideas = new ArrayList();
    private List events = new ArrayList();
    private List locations = new ArrayList();
    private List submissions = new ArrayList();
    private List chapters = new ArrayList();
    private List notes = new ArrayList();

    /**
     * Null until a setter, a select method or a lazy getter sets it; the lazy getters then fill it
     * with the first list entry.
     */
    private Character selectedCharacter = null;
    private Idea selectedIdea = null;
    private Event selectedEvent = null;
    private Location selectedLocation = null;
    private Chapter2 selectedChapter = null;
    private Note selectedNote = null;
    /**
     * Checksum recorded by saveChecksum or updateChecksum and compared by hasChanged; it starts at
     * 0, so hasChanged is true for a new story unless its checksum also happens to be 0.
     */
    private long lastChecksum = 0;


    /**
     * A new story gets the current date from ensureStoryDate, so getStoryDate is non-null until
     * setStoryDate(null).
     */
    public Story() {
        ensureStoryDate();
    }


    // note: the story date can be null!

    public final void ensureStoryDate() {
        // Only fills an empty date, so an existing story date is kept. setStoryDate can still
        // set it back to null.
        if (this.storyDate == null) {
            // The date comes from Calendar.getInstance(), the current time in the default time
            // zone and locale.
            final StoryDate date = new StoryDate();
            date.setDate(Calendar.getInstance());
            this.storyDate = date;
        }
    }


    /**
     * Returns the display name of the item with this link id, or the preferred name for a
     * character, and "?" when the type is unknown or no item matches. The id must belong to an
     * item of the named type, or the cast throws ClassCastException.
     */
    public final String getItemName(String type, long linkId) {
        String result = "?";
        // Lowercasing first makes the type match case-insensitive, so "Chapter" and "CHAPTER" take
        // the chapter branch.
        type = type.toLowerCase();

        if (type.equals("chapter")) {
            final Chapter2 chapter = (Chapter2) findItem(linkId);

            if (chapter != null) {
                result = chapter.getDisplayName();
            }
        } else if (type.equals("character")) {
            final Character character = (Character) findItem(linkId);

            if (character != null) {
                result = character.getPreferredName();
            }
        } else if (type.equals("event")) {
            final Event event = (Event) findItem(linkId);

            if (event != null) {
                result = event.getDisplayName();
            }
        } else if (type.equals("location")) {
            final Location location = (Location) findItem(linkId);

            if (location != null) {
                result = location.getDisplayName();
            }
        } else if (type.equals("idea")) {
            final Idea idea = (Idea) findItem(linkId);

            if (idea != null) {
                result = idea.getDisplayName();
            }
        } else if (type.equals("note")) {
            final Note note = (Note) findItem(linkId);

            if (note != null) {
                result = note.getDisplayName();
            }
        }

        return result;
    }


    /**
     * Uses the same lookup as findItem, so any item kind except submissions can be read, and "?"
     * stands for an id with no item.
     */
    public final String getItemText(long linkId) {
        ListItem xx = findItem(linkId);

        if (xx == null) {
            return "?";
        } else {
            return xx.getText();
        }
    }


    /**
     * Searches chapters, characters, events, locations, ideas, then notes, and returns the first
     * item whose link id matches. If two items share an id, the one in the earlier list wins;
     * submissions are never searched.
     */
    public final ListItem findItem(final long linkId) {
        ListItem item = null;

        // Link id 0 is treated as "no link" and returns null without scanning the lists.
        if (linkId == 0) {
            return null;
        }

        item = findById(this.chapters, linkId);

        if (item == null) {
            item = findById(this.characters, linkId);
        }

        if (item == null) {
            item = findById(this.events, linkId);
        }

        if (item == null) {
            item = findById(this.locations, linkId);
        }

        if (item == null) {
            item = findById(this.ideas, linkId);
        }

        if (item == null) {
            item = findById(this.notes, linkId);
        }

        return item;
    }


    /**
     * Linear scan that returns the first match by link id, or null when the list is empty or
     * nothing matches.
     */
    private static ListItem findById(final List items, final long itemId) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            ListItem item = (ListItem) it.next();

            if (item.getLinkId() == itemId) {
                return item;
            }
        }

        return null;
    }


    /**
     * True when the checksum computed now differs from the one stored at the last save. Any edit
     * to a hashed field changes the result, but two edits that change the sum by opposite amounts
     * could leave it equal.
     */
    final boolean hasChanged() {
        if (lastChecksum != checksum()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Call after saving so hasChanged returns false until the next edit.
     */
    final void saveChecksum() {
        lastChecksum = checksum();
    }


    /**
     * Same as saveChecksum, except Checksum.reset() runs before checksum() is called.
     */
    final void updateChecksum() {
        Checksum.reset();
        lastChecksum = checksum();
    }


    /**
     * Checksum.reset() runs before any part is added, so every call starts from the same Checksum
     * state. The parts are plain long sums, so their order does not change the result and overflow
     * wraps around.
     */
    public final long checksum() {
        Checksum.reset();

        long result = textChecksum();
        result = result + chapterChecksum();
        result = result + characterChecksums();
        result = result + eventChecksum();
        result = result + locationChecksum();
        result = result + ideaChecksum();
        result = result + noteChecksum();
        result = result + submissionsChecksum();
        
        return result;
    }


    /**
     * Null title, author or overview are passed to computeChecksum as they are, while the date
     * goes through getStoryDateText, so a null date hashes as "".
     */
    private long textChecksum() {
        long result = 0;
        result += Checksum.computeChecksum(this.title);
        result += Checksum.computeChecksum(this.author);
        result += Checksum.computeChecksum(this.overview);
        // The story date is part of the checksum, so changing storyDate marks the story as
        // changed.
        result += Checksum.computeChecksum(getStoryDateText());

        return result;
    }


    /**
     * Chapters, locations, ideas and notes are each hashed by their own checksum(); this class
     * adds nothing more for them.
     */
    private long chapterChecksum() {
        long result = 0;

        for (int i = 0; i < this.chapters.size(); i++) {
            final Chapter2 chapter = (Chapter2) this.chapters.get(i);
            result += chapter.checksum();
        }
        
        return result;
    }

    
    /**
     * Characters are hashed field by field through hashCharacter, in addition to the character's
     * own checksum().
     */
    private long characterChecksums() {
        long result = 0;

        for (int i = 0; i < this.characters.size(); i++) {
            final Character character = (Character) this.characters.get(i);
            result += hashCharacter(character);
        }

        return result;
    }


    /**
     * Adds the hashes of the names, gender, start and end text, icon index, every personality
     * score and every relationship's fields to the character's own checksum(). The same hash
     * covers characters attached to events.
     */
    private static long hashCharacter(final Character character) {
        long result = 0;
        result += Checksum.computeChecksum(character.getDisplayName());
        result += Checksum.mixValue(character.getGender());
        result += Checksum.computeChecksum(character.getGivenName());
        result += Checksum.computeChecksum(character.getMiddleName());
        result += Checksum.computeChecksum(character.getFamilyName());
        result += Checksum.computeChecksum(character.getNickname());
        result += character.checksum();
        result += Checksum.computeChecksum(character.getStartText());
        result += Checksum.computeChecksum(character.getEndText());
        result += Checksum.mixValue(character.getIconIndex());

        // getPersonality must return a personality with a scores array; a null at either step throws
        // here.
        Personality personality = character.getPersonality();
        int[] scores = personality.getScores();

        // Each score adds its own mixed value, so a change to any single score changes the sum.
        for (int i = 0; i < scores.length; i++) {
            result += Checksum.mixValue(scores[i]);
        }

        // Relationships are read from character.getRelationships(); editing the with-whom name,
        // text, start or end text changes the hash.
        List relationships = character.getRelationships();

        for (int i = 0; i < relationships.size(); i++) {
            Relationship relation = (Relationship) relationships.get(i);
            result += Checksum.computeChecksum(relation.getWithWhom());
            result += Checksum.computeChecksum(relation.getText());
            result += Checksum.computeChecksum(relation.getStartText());
            result += Checksum.computeChecksum(relation.getEndText());
        }
        
        return result;
    }


    /**
     * Each event adds its own checksum, its start and end date strings, and the full hashCharacter
     * hash of every character linked to it. Editing a character that appears in an event therefore
     * shows up both here and in characterChecksums.
     */
    private long eventChecksum() {
        long result = 0;

        for (int i = 0; i < this.events.size(); i++) {
            final Event event = (Event) this.events.get(i);
            result += event.checksum();
            result += Checksum.computeChecksum(event.getStartDateString());
            result += Checksum.computeChecksum(event.getEndDateString());

            // getCharacters must return a list of Character, or the cast in the loop throws.
            List details = event.getCharacters();

            for (int j = 0; j < details.size(); j++) {
                Character character = (Character) details.get(j);
                result += hashCharacter(character);
            }
        }

        return result;
    }


    private long locationChecksum() {
        long result = 0;

        for (int i = 0; i < this.locations.size(); i++) {
            final Location location = (Location) this.locations.get(i);
            result += location.checksum();
        }

        return result;
    }


    private long ideaChecksum() {
        long result = 0;

        for (int i = 0; i < this.ideas.size(); i++) {
            final Idea idea = (Idea) this.ideas.get(i);
            result += idea.checksum();
        }
        
        return result;
    }


    private long noteChecksum() {
        long result = 0;

        for (int i = 0; i < this.notes.size(); i++) {
            final Note note = (Note) this.notes.get(i);
            result += note.checksum();
        }

        return result;
    }


    /**
     * Submissions are RecordEntry objects and have no checksum method of their own, so every field
     * is hashed here: names, result code, the four dates and the amount due.
     */
    private long submissionsChecksum() {
        long result = 0;

        for (int i = 0; i < this.submissions.size(); i++) {
            final RecordEntry record = (RecordEntry) this.submissions.get(i);
            result += Checksum.computeChecksum(record.getName());
            result += Checksum.computeChecksum(record.getResultName());
            result += Checksum.mixValue(record.getResultCode());
            result += Checksum.computeChecksum(record.getSentDateText());
            result += Checksum.computeChecksum(record.getResultDateText());
            result += Checksum.computeChecksum(record.getPublishedDateText());
            result += Checksum.computeChecksum(record.getPaidDateText());
            result += Checksum.computeChecksum(record.getAmountDue());
        }

        return result;
    }


    /**
     * These return the stored list itself, not a copy.
     */
    public final List getCharacters() {
        return this.characters;
    }


    public final List getSubmissions() {
        return this.submissions;
    }


    public final List getIdeas() {
        return this.ideas;
    }


    public final List getEvents() {
        return this.events;
    }


    public final List getLocations() {
        return this.locations;
    }


    public final List getChapters() {
        return this.chapters;
    }


    public final List getNotes() {
        return this.notes;
    }


    /**
     * The panel and window getters return whatever the matching setter stored, or null if it was
     * never set.
     */
    public final CharacterEditor getCharacterEditor() {
        return this.characterEditor;
    }


    public final EventsPanel getEventsPanel() {
        return this.eventsPanel;
    }


    public final LocationPanel getLocationPanel() {
        return this.locationPanel;
    }


    public final IdeaEditorPanel getIdeaEditorPanel() {
        return this.ideaEditorPanel;
    }


    public final NotePanel getNotePanel() {
        return this.notePanel;
    }


    public final ChapterPanel getChapterPanel() {
        return this.chapterPanel;
    }


    public final StoryWindow getStoryWindow() {
        return storyWindow;
    }

    /**
     * A null author reads as "". The same applies to the title and overview getters below.
     */
    public final String getAuthor() {
        if (this.author == null) {
            return "";
        } else {
            return this.author;
        }
    }


    /**
     * The story's display name is its title.
     */
    public final String getDisplayName() {
        if (this.title == null) {
            return "";
        } else {
            return this.title;
        }
    }


    public final String getOverview() {
        if (this.overview == null) {
            return "";
        } else {
            return this.overview;
        }
    }


    /**
     * May return null after setStoryDate(null).
     */
    public final StoryDate getStoryDate() {
        return this.storyDate;
    }


    /**
     * A null story date gives "", which also feeds the checksum.
     */
    public final String getStoryDateText() {
        if (this.storyDate != null) {
            return this.storyDate.formatDate();
        } else {
            return "";
        }
    }


    /**
     * Setters store the value without checking that it belongs to its list, and a null value makes
     * the lazy getter pick the first entry again.
     */
    public final void setSelectedCharacter(Character character) {
        this.selectedCharacter = character;
    }


    /**
     * Stores the given list itself, so later changes to it by the caller affect the checksum.
     */
    public final void setSubmissions(List submissions) {
        this.submissions = submissions;
    }


    public final void setTitle(String newValue) {
        this.title = newValue;
    }


    public final void setAuthor(String newValue) {
        this.author = newValue;
    }


    public final void setOverview(String newValue) {
        this.overview = newValue;
    }


    /**
     * Accepts null; the checksum then hashes "" for the date until ensureStoryDate fills it again.
     */
    public final void setStoryDate(StoryDate newValue) {
        this.storyDate = newValue;
    }


    public final void setSelectedEvent(Event newValue) {
        this.selectedEvent = newValue;
    }


    public final void setSelectedLocation(Location newValue) {
        this.selectedLocation = newValue;
    }


    public final void setSelectedChapter(Chapter2 newValue) {
        this.selectedChapter = newValue;
    }


    public final void setSelectedNote(Note note) {
        this.selectedNote = note;
    }


    public final void setCharacterEditor(CharacterEditor characterEditor) {
        this.characterEditor = characterEditor;
    }


    public final void setEventsPanel(EventsPanel eventsPanel) {
        this.eventsPanel = eventsPanel;
    }


    public final void setLocationPanel(LocationPanel locationPanel) {
        this.locationPanel = locationPanel;
    }


    public final void setIdeaEditorPanel(IdeaEditorPanel ideaEditorPanel) {
        this.ideaEditorPanel = ideaEditorPanel;
    }


    public final void setNotePanel(NotePanel notePanel) {
        this.notePanel = notePanel;
    }


    public final void setChapterPanel(ChapterPanel chapterPanel) {
        this.chapterPanel = chapterPanel;
    }


    public final void setStoryWindow(StoryWindow newValue) {
        this.storyWindow = newValue;
    }


    /**
     * Joins the text of every chapter in list order, putting a line separator after each one, the
     * last one included. Three chapters "A", "B", "C" give "A", separator, "B", separator, "C",
     * separator.
     */
    public final String buildChapterText() {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < this.chapters.size(); i++) {
            final Chapter2 chapter = (Chapter2) this.chapters.get(i);
            result.append(chapter.getText() + WriteItUtils.lineSeparator);
        }

        return result.toString();
    }


    /**
     * Counts only characters whose hasPreferredName() is true; others are ignored.
     */
    public final int countNamedCharacters() {
        int result = 0;

        for (Iterator it = this.characters.iterator(); it.hasNext();) {
            final Character character = (Character) it.next();

            if (character.hasPreferredName()) {
                result++;
            }
        }

        return result;
    }


    /**
     * Gathers every relationship in each character's first profile whose owner has a non-blank
     * nickname and whose with-whom name is non-blank, then picks one at random. Returns the
     * relationship text, a space and the owner's nickname, uncapitalized, or null if nothing
     * qualifies.
     */
    final String pickRandomRelationshipPhrase() {
        String result = null;
        String nickname = null;
        final List relationships = new ArrayList();
        // owners is kept parallel to relationships: the entry at each index is the character who
        // owns the relationship at that index.
        final List owners = new ArrayList();

        for (Iterator i = this.characters.iterator(); i.hasNext();) {
            final Character character = (Character) i.next();

            // Reads profile 0 directly, not the selected profile, so only each character's first
            // profile takes part.
            final List relations = character.getProfile(0).getRelationships();

            // getNickname must not return null, or toUpperCase throws; uppercasing does not affect
            // the blank test, which relies on trim.
            nickname = character.getNickname().toUpperCase().trim();

            for (Iterator r = relations.iterator(); r.hasNext();) {
                final Relationship relation = (Relationship) r.next();
                // The with-whom name is uppercased and trimmed only for the blank test below; the
                // text used in the result comes from getText.
                String description = relation.getWithWhom().toUpperCase().trim();

                if (WriteItUtils.isNotBlank(nickname) &&
                    WriteItUtils.isNotBlank(description)) {

                    relationships.add(relation);
                    owners.add(character);
                }
            }
        }

        if (relationships.size() > 0) {
            // Math.random() is in [0, 1), so pos is in 0..size-1; with 4 candidates, a random
            // value of 0.8 gives pos 3.
            int pos = (int) (relationships.size() * Math.random());
            Relationship relation = (Relationship) relationships.get(pos);
            Character character = (Character) owners.get(pos);
            // The nickname is read again untrimmed from the owner at the same index.
            result = relation.getText() + " " + character.getNickname();
            result = WriteItUtils.uncapitalize(result);
        }
        
        return result;
    }


    /**
     * Counts relationships only for characters that have a preferred name, matching
     * countNamedCharacters.
     */
    public final int countRelationships() {
        int result = 0;

        for (Iterator it = this.characters.iterator(); it.hasNext();) {
            final Character character = (Character) it.next();

            if (character.hasPreferredName()) {
                result += character.getRelationships().size();
            }
        }

        return result;
    }


    /**
     * Counts locations for which hasContent() is true; countNonEmptyEvents below does the same for
     * events.
     */
    public final int countNonEmptyLocations() {
        int result = 0;

        for (int i = 0; i < this.locations.size(); i++) {
            final Location location = (Location) this.locations.get(i);

            if (location.hasContent()) {
                result++;
            }
        }

        return result;
    }


    public final int countNonEmptyEvents() {
        int result = 0;

        for (int i = 0; i < this.events.size(); i++) {
            final Event event = (Event) this.events.get(i);

            if (event.hasContent()) {
                result++;
            }
        }

        return result;
    }


    /**
     * Lazy selection: when nothing is selected, an empty list first gets a new default Character,
     * then the first entry is selected. The result is never null, and calling the getter can add
     * to the list and change the checksum.
     */
    public final Character getSelectedCharacter() {
        if (this.selectedCharacter == null) {
            if (this.characters.size() <= 0) {
                this.characters.add(new Character());
            }

            this.selectedCharacter = (Character) this.characters.get(0);
        }

        return this.selectedCharacter;
    }


    /**
     * Same lazy selection as getSelectedCharacter, for chapters.
     */
    public final Chapter2 getSelectedChapter() {
        if (this.selectedChapter == null) {
            if (this.chapters.size() <= 0) {
                this.chapters.add(new Chapter2());
            }

            this.selectedChapter = (Chapter2) this.chapters.get(0);
        }

        return this.selectedChapter;
    }


    /**
     * Same lazy selection as getSelectedCharacter, for notes.
     */
    public final Note getSelectedNote() {
        if (this.selectedNote == null) {
            if (this.notes.size() <= 0) {
                this.notes.add(new Note());
            }

            this.selectedNote = (Note) this.notes.get(0);
        }

        return this.selectedNote;
    }


    /**
     * Same lazy selection as getSelectedCharacter, for events.
     */
    public final Event getSelectedEvent() {
        if (this.selectedEvent == null) {
            if (this.events.size() <= 0) {
                this.events.add(new Event());
            }

            this.selectedEvent = (Event) this.events.get(0);
        }

        return this.selectedEvent;
    }


    /**
     * Same lazy selection as getSelectedCharacter, for locations.
     */
    public final Location getSelectedLocation() {
        if (this.selectedLocation == null) {
            if (this.locations.size() <= 0) {
                this.locations.add(new Location());
            }

            this.selectedLocation = (Location) this.locations.get(0);
        }

        return this.selectedLocation;
    }


    /**
     * Returns a random character that is not the given one, compared by identity, or null when the
     * list is empty. It makes at most 100 random draws, so with a single character equal to the
     * argument it returns null after 100 draws.
     */
    public final Character pickOtherCharacter(final Character character) {
        Character result = null;

        if (this.characters.size() == 0) {
            return null;
        }

        // The loop stops as soon as result is set, so only a draw that hits the excluded character
        // leads to another draw.
        for (int attempts = 0; result == null && attempts < 100; attempts++) {
            int index = (int) (this.characters.size() * Math.random());

            if (this.characters.get(index) != character) {
                result = (Character) this.characters.get(index);
            }
        }

        return result;
    }


    /**
     * Random pick over the whole list, each entry equally likely; an empty list gives null.
     * pickRandomLocation works the same way.
     */
    public final Event pickRandomEvent() {
        if (this.events.size() == 0) {
            return null;
        }

        return (Event) this.events.get((int) (Math.random() *
                                    this.events.size()));
    }


    public final Location pickRandomLocation() {
        if (this.locations.size() == 0) {
            return null;
        }

        return (Location) this.locations.get((int) (Math.random() *
                                         this.locations.size()));
    }


    /**
     * Same lazy selection as getSelectedCharacter, for ideas.
     */
    public final Idea getSelectedIdea() {
        if (this.selectedIdea == null) {
            if (this.ideas.size() <= 0) {
                Idea idea = new Idea();
                this.ideas.add(idea);
            }

            this.selectedIdea = (Idea) this.ideas.get(0);
        }

        return this.selectedIdea;
    }


    /**
     * Goes through getSelectedCharacter, so it may add and select a character as a side effect.
     */
    public final CharacterProfile getSelectedCharacterProfile() {
        return this.getSelectedCharacter().getSelectedProfile();
    }


    public final void setSelectedIdea(Idea value) {
        this.selectedIdea = value;
    }


    /**
     * An index out of range leaves the current selection as it is; the other select methods follow
     * the same rule.
     */
    public final void selectIdea(int number) {
        if (number >= 0 && number < this.ideas.size()) {
            this.selectedIdea = ideaAt(number);
        }
    }


    public final void selectEvent(int number) {
        if (number >= 0 && number < this.events.size()) {
            this.selectedEvent = eventAt(number);
        }
    }


    public final void selectLocation(int number) {
        if (number >= 0 && number < this.locations.size()) {
            this.selectedLocation = locationAt(number);
        }
    }


    public final void selectChapter(int number) {
        if (number >= 0 && number < this.chapters.size()) {
            this.selectedChapter = chapterAt(number);
        }
    }


    public final void selectNote(int number) {
        if (number >= 0 && number < this.notes.size()) {
            this.selectedNote = noteAt(number);
        }
    }


    public final void selectCharacter(int number) {
        if (number >= 0 && number < this.characters.size()) {
            this.selectedCharacter = characterAt(number);
        }
    }


    /**
     * Returns null for a negative or too-large index instead of throwing; the other ...At methods
     * behave the same.
     */
    public final Character characterAt(final int number) {
        if (this.characters != null && number >= 0 && 
            number < this.characters.size()) {

            return (Character) this.characters.get(number);
        } else {
            return null;
        }
    }


    public final Idea ideaAt(final int number) {
        if (this.ideas != null && number >= 0 && number < this.ideas.size()) {
            return (Idea) this.ideas.get(number);
        } else {
            return null;
        }
    }


    public final Event eventAt(final int number) {
        if (this.events != null && number >= 0 && number < this.events.size()) {
            return (Event) this.events.get(number);
        } else {
            return null;
        }
    }


    public final Location locationAt(final int number) {
        if (this.locations != null && number >= 0 && 
            number < this.locations.size()) {

            return (Location) this.locations.get(number);
        } else {
            return null;
        }
    }


    public final Chapter2 chapterAt(final int number) {
        if (this.chapters != null && number >= 0 && 
            number < this.chapters.size()) {
            return (Chapter2) this.chapters.get(number);
        } else {
            return null;
        }
    }


    public final Note noteAt(final int number) {
        if (this.notes != null && number >= 0 && number < this.notes.size()) {
            return (Note) this.notes.get(number);
        } else {
            return null;
        }
    }


    /**
     * Only removes the idea from the list; unlike removeIdeaAndSelect it does not change
     * selectedIdea or the outline, so the selection may still point at the removed idea.
     */
    public final void removeIdea(Idea idea) {
        this.ideas.remove(idea);
    }


    /**
     * Removes the character, then selects the entry that moved into its place, or the new last
     * entry if it was last. With [a, b, c], removing c (index 2) selects b, and removing a (index
     * 0) selects b as well.
     */
    public final void removeCharacter(Character character) {
        // The index must be taken before removal; afterwards the character is no longer in the
        // list.
        int index = indexOf(this.characters, character);
        this.characters.remove(character);

        // A list never stays empty: a fresh Character is added, selected and put at position 0 of
        // the outline.
        if (this.characters.size() <= 0) {
            this.selectedCharacter = new Character();
            this.characters.add(this.selectedCharacter);

            // The window comes from StoryWindow.getInstance() here, not from storyWindow, so it
            // is used even when no listener is set.
            StoryWindow window = StoryWindow.getInstance();
            // Whether the window holds a node for the removed character is not handled here; this
            // call only adds the new node.
            window.insertNode(this.selectedCharacter.getOutline(), 0);
        } else {
            if (index < this.characters.size()) {
                this.selectedCharacter = (Character) this.characters.get(index);
            } else {
                this.selectedCharacter = (Character) this.characters.get(index - 1);
            }
        }
    }


    /**
     * Same removal and reselection steps as removeCharacter, applied to chapters; removeNote,
     * removeEvent and removeLocation below follow them too.
     */
    public final void removeChapter(Chapter2 chapter) {
        int index = indexOf(this.chapters, chapter);
        this.chapters.remove(chapter);

        if (this.chapters.size() <= 0) {
            this.selectedChapter = new Chapter2();
            this.chapters.add(this.selectedChapter);

            StoryWindow window = StoryWindow.getInstance();
            window.insertNode(this.selectedChapter.getOutline(), 0);
        } else {
            if (index < this.chapters.size()) {
                this.selectedChapter = (Chapter2) this.chapters.get(index);
            } else {
                this.selectedChapter = (Chapter2) this.chapters.get(index - 1);
            }
        }
    }


    public final void removeNote(Note note) {
        int index = indexOf(this.notes, note);
        this.notes.remove(note);

        if (this.notes.size() <= 0) {
            this.selectedNote = new Note();
            this.notes.add(this.selectedNote);

            StoryWindow window = StoryWindow.getInstance();
            window.insertNode(this.selectedNote.getOutline(), 0);
        } else {
            if (index < this.notes.size()) {
                this.selectedNote = (Note) this.notes.get(index);
            } else {
                this.selectedNote = (Note) this.notes.get(index - 1);
            }
        }
    }


    public final void removeEvent(final Event event) {
        int index = indexOf(this.events, event);
        this.events.remove(event);

        if (this.events.size() <= 0) {
            this.selectedEvent = new Event();
            this.events.add(this.selectedEvent);

            StoryWindow window = StoryWindow.getInstance();
            window.insertNode(this.selectedEvent.getOutline(), 0);
        } else {
            if (index < this.events.size()) {
                this.selectedEvent = (Event) this.events.get(index);
            } else {
                this.selectedEvent = (Event) this.events.get(index - 1);
            }
        }
    }


    public final void removeLocation(final Location location) {
        int index = indexOf(this.locations, location);
        this.locations.remove(location);

        if (this.locations.size() <= 0) {
            this.selectedLocation = new Location();
            this.locations.add(this.selectedLocation);

            StoryWindow window = StoryWindow.getInstance();
            window.insertNode(this.selectedLocation.getOutline(), 0);
        } else {
            if (index < this.locations.size()) {
                this.selectedLocation = (Location) this.locations.get(index);
            } else {
                this.selectedLocation = (Location) this.locations.get(index - 1);
            }
        }
    }


    /**
     * Same steps as removeCharacter, applied to ideas; use this rather than removeIdea when the
     * selection and outline must stay consistent.
     */
    public final void removeIdeaAndSelect(Idea idea) {
        int index = indexOf(this.ideas, idea);
        this.ideas.remove(idea);

        if (this.ideas.size() <= 0) {
            this.selectedIdea = new Idea();
            this.ideas.add(this.selectedIdea);

            StoryWindow window = StoryWindow.getInstance();
            window.insertNode(this.selectedIdea.getOutline(), 0);
        } else {
            if (index < this.ideas.size()) {
                this.selectedIdea = (Idea) this.ideas.get(index);
            } else {
                this.selectedIdea = (Idea) this.ideas.get(index - 1);
            }
        }
    }


    /**
     * Inserts the new event right after the currently selected one, selects it, and places its
     * outline node at the matching list index. The field selectedEvent is read directly, not
     * through getSelectedEvent, so with no selection the event is appended at the end.
     */
    public final void insertAfterSelectedEvent(final Event newEvent) {
        insertAfter(events, this.selectedEvent, newEvent);

        this.selectedEvent = newEvent;

        // Without a registered story window only the list and selection change; the outline is
        // left alone.
        if (this.storyWindow != null) {
            // The index is taken after insertion so the outline node sits at the same position as
            // the new event in the list.
            final int index = indexOf(events, selectedEvent);
            storyWindow.insertNode(this.selectedEvent.getOutline(), index);
        }
    }


    public final void insertAfterSelectedLocation(final Location newLocation) {
        insertAfter(locations, this.selectedLocation, newLocation);

        this.selectedLocation = newLocation;

        if (this.storyWindow != null) {
            final int index = indexOf(locations, selectedLocation);
            storyWindow.insertNode(this.selectedLocation.getOutline(), index);
        }
    }


    public final void insertAfterSelectedIdea(final Idea newIdea) {
        insertAfter(ideas, this.selectedIdea, newIdea);

        this.selectedIdea = newIdea;

        if (this.storyWindow != null) {
            final int index = indexOf(ideas, selectedIdea);
            storyWindow.insertNode(this.selectedIdea.getOutline(), index);
        }
    }


    public final void insertAfterSelectedCharacter(final Character newCharacter) {
        insertAfter(characters, this.selectedCharacter, newCharacter);

        this.selectedCharacter = newCharacter;

        if (this.storyWindow != null) {
            final int index = indexOf(characters, selectedCharacter);
            storyWindow.insertNode(selectedCharacter.getOutline(), index);
        }
    }


    public final void insertAfterSelectedChapter(final Chapter2 newChapter) {
        insertAfter(chapters, this.selectedChapter, newChapter);

        this.selectedChapter = newChapter;

        if (this.storyWindow != null) {
            final int index = indexOf(chapters, selectedChapter);
            storyWindow.insertNode(this.selectedChapter.getOutline(), index);
        }
    }


    /**
     * Puts newItem directly after current. With [a, b, c] and current b, the result is [a, b,
     * newItem, c]. When current is null, the list is empty, or current is not found, newItem is
     * appended.
     */
    private void insertAfter(final List items, final ListItem current,
                             final ListItem newItem) {
        // A null list or a null new item throws IllegalArgumentException; no other argument is
        // checked.
        if (items == null || newItem == null) {
            throw new IllegalArgumentException();
        } else if (current == null || items.size() == 0) {
            items.add(newItem);
        } else {
            final int index = indexOf(items, current);

            // A negative index means current is not in the list, so the item is appended rather
            // than inserted at index 0.
            if (index < 0) {
                items.add(newItem);
            } else {
                items.add(index + 1, newItem);
            }
        }
    }


    /**
     * Same insert-and-select steps as insertAfterSelectedEvent, applied to notes.
     */
    public final void insertAfterSelectedNote(Note newValue) {
        insertAfter(this.notes, this.selectedNote, newValue);

        this.selectedNote = newValue;

        if (storyWindow != null) {
            final int pos = indexOf(this.notes, this.selectedNote);
            storyWindow.insertNode(this.selectedNote.getOutline(), pos);
        }
    }


    private static String getXmlElementName() {
        return "WNStory";
    }


    /**
     * Returns the XML element name "WNStory", not the title.
     */
    public final String toString() {
        String result = getXmlElementName();
        return result;
    }


    /**
     * Adds up countWords() over all chapters, skipping null entries, then rounds the total to the
     * nearest 10, 100 or 1000 if a setting asks for it, and adds "~" when it does. The settings
     * are checked in that order, so ROUND_10 wins when several are on.
     */
    public final String getWordCountText() {
        long wordCount = 0;
        String prefix = "";
        final List chapters = getChapters();

        for (int i = 0; i < chapters.size(); i++) {
            final Chapter2 chapter = (Chapter2) chapters.get(i);

            if (chapter != null) {
                wordCount = wordCount + chapter.countWords();
            }
        }

        if (PersistentSettings.getBoolean("RTF_WORD_COUNT_ROUND_10", false)) {
            prefix = "~";
            // Adding half the step before the integer division rounds half up. 1234 words give
            // (1234 + 5) / 10 * 10 = 1230, shown as "~1,230".
            wordCount = (wordCount + 5) / 10 * 10;
        } else if (PersistentSettings.getBoolean("RTF_WORD_COUNT_ROUND_100", false)) {
            prefix = "~";
            // 1234 words give (1234 + 50) / 100 * 100 = 1200, shown as "~1,200"; 1250 give 1300.
            wordCount = (wordCount + 50) / 100 * 100;
        } else if (PersistentSettings.getBoolean("RTF_WORD_COUNT_ROUND_1000", false)) {
            prefix = "~";
            // 1234 words give (1234 + 500) / 1000 * 1000 = 1000; fewer than 500 words round to
            // "~0".
            wordCount = (wordCount + 500) / 1000 * 1000;
        }

        return prefix + formatNumber(wordCount);
    }


    /**
     * Formats with a comma after every three digits using the default locale's symbols, so 1234567
     * gives "1,234,567" and 0 gives "0".
     */
    private static String formatNumber(final long value) {
        final DecimalFormat format = new DecimalFormat("#,###,###");
        final String result = format.format(value);
        return result;
    }
}

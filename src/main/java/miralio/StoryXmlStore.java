/*
 * Converts a story and its chapters, characters, events, locations, notes, ideas and submission
 * records to and from an XML text file. Saving runs saveStory then writeStory, which writes a
 * WNStory root of plain fields, selection indexes and one element per non-null list item through
 * the write and write-body helpers, all built on writeIndentedLine, writeElement and
 * writeCdataElement. Loading parses the file with SmallXmlParser, hands each child element by name
 * to a load helper, then restores the selections by index. The version field, set while loading,
 * decides how readText unescapes later text, and cacheLists fills the list fields before writing.
 */
package miralio;

import java.io.BufferedWriter;

import xmlparser.SmallXmlParser;
import xmlparser.XmlNode;

/**
 * Class to read and write Story objects to file in XML format.
 */
public final class StoryXmlStore {

    /**
     * These seven lists are filled by cacheLists from the story being saved and read by
     * writeStory. They are null until the first save. Afterwards they keep the last story's lists,
     * since cacheLists leaves them alone when given a null story.
     */
    private java.util.List characters = null;
    private java.util.List ideas = null;
    private java.util.List events = null;
    private java.util.List locations = null;
    private java.util.List records = null;
    private java.util.List chapters = null;
    private java.util.List notes = null;
    /**
     * Version text of the file being loaded, set when loadStory meets a version element. readText
     * reads it through getVersionNumber, so it must be set before the text elements it should
     * govern are read. writeStory writes it first, so every later element sees it. A file with no
     * version element keeps the value from an earlier load on this instance, or "0" on a new one.
     */
    private String version = "0";

    /**
     * @param aFilePath : String
     * @return Story
     *
     * Read XML file into Story object
     */
    final Story loadStory(String aFilePath) {
        Story myStory = new Story();
        SmallXmlParser myParser = null;
        XmlNode myRoot;
        XmlNode myNode;
        String myName;
        String myData = "";
        // Saved selection indexes default to 0. A file without a current element therefore selects
        // the first item of that kind, if the story has one.
        int myCurrentChapter = 0;
        int myCurrentCharacter = 0;
        int myCurrentEvent = 0;
        int myCurrentLocation = 0;
        int myCurrentIdea = 0;
        int myCurrentNote = 0;
        // Records are gathered here and handed to the story in one setSubmissions call after the
        // loop. The other kinds of item are inserted one at a time.
        java.util.List myRecords = new java.util.ArrayList();
        try {
            // A read failure only shows a dialog. myData stays the empty string, and parsing is
            // still attempted on it below.
            myData = WriteItUtils.readTextFile(aFilePath);
        } catch (java.io.FileNotFoundException e) {
            new messages.ErrorDialog("Cannot find file " + aFilePath);
        } catch (java.io.IOException e) {
            new messages.ErrorDialog("Cannot open file " + aFilePath);
        }
        try {
            // A parse failure leaves myParser null, which makes the method return null instead of
            // a story.
            myParser = new SmallXmlParser(myData);
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Failed to parse file " + aFilePath
                    + " " + e);
        }
        if (myParser != null) {
            myRoot = myParser.getRoot();
            java.util.ArrayList myItems = myRoot.getChildren();
            // Children are handled in file order, and each recognised name maps to one setter or
            // loader. Unknown names are skipped. Order matters for text, because readText checks
            // the version field, so a version element only affects the text elements after it.
            for (int i = 0; i < myItems.size(); i++) {
                myNode = (XmlNode) myItems.get(i);
                // A null child stops the loop with a dialog. Selection restore and saveChecksum
                // below still run on whatever was read so far.
                if (myNode == null) {
                    new messages.ErrorDialog("Current entry is blank");
                    break;
                }
                myName = myNode.getName();
                if (myName.equals("version")) {
                    version = readText(myNode);
                } else if (myName.equals("title")) {
                    myStory.setTitle(readText(myNode));
                } else if (myName.equals("author")) {
                    myStory.setAuthor(readText(myNode));
                } else if (myName.equals("summary")) {
                    myStory.setOverview(readText(myNode));
                } else if (myName.equals("textStart")) {
                    myStory.setSelectionStart(readInt(myNode));
                } else if (myName.equals("textEnd")) {
                    myStory.setSelectionEnd(readInt(myNode));
                } else if (myName.equals("storyDate")) {
                    myStory.setStoryDate(loadDate(myNode));
                } else if (myName.equals("WNChapter")) {
                    // Each loaded item is inserted after the story's currently selected item of
                    // its kind. The selections saved in the file are applied only after the loop
                    // ends.
                    myStory.insertAfterSelectedChapter(loadChapter(myNode));
                } else if (myName.equals("WNCharacter")) {
                    myStory.insertAfterSelectedCharacter(loadCharacter(myNode));
                } else if (myName.equals("WNEvent")) {
                    myStory.insertAfterSelectedEvent(loadEvent(myNode));
                } else if (myName.equals("WNLocation")) {
                    myStory.insertAfterSelectedLocation(loadLocation(myNode));
                } else if (myName.equals("WNNote")) {
                    myStory.insertAfterSelectedNote(loadNote(myNode));
                } else if (myName.equals("WNIdea")) {
                    myStory.insertAfterSelectedIdea(loadIdea(myNode));
                } else if (myName.equals("WNRecord")) {
                    myRecords.add(loadRecord(myNode));
                } else if (myName.equals("currentChapter")) {
                    myCurrentChapter = readInt(myNode);
                } else if (myName.equals("currentCharacter")) {
                    myCurrentCharacter = readInt(myNode);
                } else if (myName.equals("currentEvent")) {
                    myCurrentEvent = readInt(myNode);
                } else if (myName.equals("currentLocation")) {
                    myCurrentLocation = readInt(myNode);
                } else if (myName.equals("currentNote")) {
                    myCurrentNote = readInt(myNode);
                } else if (myName.equals("currentIdea")) {
                    myCurrentIdea = readInt(myNode);
                }
            }
            // Clears the root's child list once it has been walked. The load helpers below clear
            // their child lists in the same way after walking them.
            myItems.clear();
            myStory.setSubmissions(myRecords);
            // Each saved index is applied only when it lies between 0 and size - 1 of the loaded
            // list. An index of -1, or 3 when only 2 chapters were loaded, is ignored and leaves
            // that selection as the inserts left it.
            if ((myCurrentChapter >= 0)
                    && (myCurrentChapter < myStory.getChapters().size())) {
                myStory.setSelectedChapter(
                        myStory.chapterAt(myCurrentChapter));
            }
            if ((myCurrentCharacter >= 0)
                    && (myCurrentCharacter < myStory.getCharacters().size())) {
                myStory.setSelectedCharacter(
                        myStory.characterAt(myCurrentCharacter));
            }
            if ((myCurrentEvent >= 0)
                    && (myCurrentEvent < myStory.getEvents().size())) {
                myStory.setSelectedEvent(myStory.eventAt(myCurrentEvent));
            }
            if ((myCurrentLocation >= 0)
                    && (myCurrentLocation < myStory.getLocations().size())) {
                myStory.setSelectedLocation(
                        myStory.locationAt(myCurrentLocation));
            }
            if ((myCurrentNote >= 0)
                    && (myCurrentNote < myStory.getNotes().size())) {
                myStory.setSelectedNote(myStory.noteAt(myCurrentNote));
            }
            if ((myCurrentIdea >= 0)
                    && (myCurrentIdea < myStory.getIdeas().size())) {
                myStory.setSelectedIdea(myStory.ideaAt(myCurrentIdea));
            }
            // The checksum is taken only after every field and selection is in place, so it covers
            // the state exactly as loaded.
            myStory.saveChecksum();
        } else {
            // Reached only when SmallXmlParser could not be built. The dialog has already been
            // shown, so the caller just receives null.
            myStory = null;
        }
        return myStory;
    }

    /**
     * Keep references to the story's item lists for saving
     *
     * @param aStory : Story
     */
    private void cacheLists(Story aStory) {
        // A null story leaves the fields holding whatever lists the previous call stored.
        if (aStory != null) {
            characters = aStory.getCharacters();
            chapters = aStory.getChapters();
            ideas = aStory.getIdeas();
            events = aStory.getEvents();
            locations = aStory.getLocations();
            records = aStory.getSubmissions();
            notes = aStory.getNotes();
        }
    }

    /**
     * @param aStory : Story
     * @param aWriter : BufferedWriter
     *
     * Write story in XML format
     */
    private void writeStory(Story aStory, BufferedWriter aWriter) {
        try {
            // Fills the list fields used below. The index and item loops read these fields rather
            // than the story itself.
            cacheLists(aStory);
            int indent = 0;
            aWriter.write("<WNStory>" + WriteItUtils.lineSeparator);
            // The version element is written ahead of every text element, so that on load readText
            // already sees the version this file carries. Its value is WriteItUtils.getDataPath(),
            // and only the digits in it count when getVersionNumber reads it back.
            writeElement(aWriter, indent + 1, "version",
                    WriteItUtils.getDataPath());
            writeCdataElement(aWriter, indent + 1, "title",
                    aStory.getDisplayName());
            writeCdataElement(aWriter, indent + 1, "author",
                    aStory.getAuthor());
            writeCdataElement(aWriter, indent + 1, "summary",
                    aStory.getOverview());
            writeElement(aWriter, indent + 1, "textStart",
                    "" + aStory.getSelectionStart());
            writeElement(aWriter, indent + 1, "textEnd", "" + aStory.getSelectionEnd());
            // The storyDate element wraps the element written by writeDate, which loadDate looks
            // for under the name WNDate.
            writeIndentedLine(aWriter, indent + 1, "<storyDate>");
            writeDate(aWriter, indent + 2, aStory.getStoryDate());
            writeIndentedLine(aWriter, indent + 1, "</storyDate>");
            // Each selection is saved as a position in the cached list, and loadStory maps it back
            // with chapterAt and its siblings. Items are written below in list order, so the
            // positions still match after reloading unless the list holds null entries. Null
            // entries are skipped when writing, which shifts every later position down by one.
            writeElement(aWriter, indent + 1, "currentChapter",
                    "" + Chapter2.indexOf(chapters, aStory.getSelectedChapter()));
            writeElement(aWriter, indent + 1, "currentCharacter",
                    "" + Character.indexOf(characters,
                    aStory.getSelectedCharacter()));
            writeElement(aWriter, indent + 1, "currentEvent",
                    "" + Event.indexOf(events, aStory.getSelectedEvent()));
            writeElement(aWriter, indent + 1, "currentLocation",
                    "" + Location.indexOf(locations, aStory.getSelectedLocation()));
            writeElement(aWriter, indent + 1, "currentIdea",
                    "" + Idea.indexOf(ideas, aStory.getSelectedIdea()));
            writeElement(aWriter, indent + 1, "currentNote",
                    "" + Note.indexOf(notes, aStory.getSelectedNote()));
            // Item elements are written at level 2, while the story's own fields use level 1;
            // levels only change indentation. Each kind gets its own pass, so the file holds all
            // chapters, then all characters, events, locations, notes and ideas, and finally
            // records.
            if (chapters != null) {
                for (int i = 0; i < chapters.size(); i++) {
                    Chapter2 myChapter = (Chapter2) chapters.get(i);
                    if (myChapter != null) {
                        writeChapter(aWriter, indent + 2, myChapter);
                    }
                }
            }
            if (characters != null) {
                for (int i = 0; i < characters.size(); i++) {
                    Character myCharacter =
                            (Character) characters.get(i);
                    if (myCharacter != null) {
                        writeCharacter(aWriter, indent + 2, myCharacter);
                    }
                }
            }
            if (events != null) {
                for (int i = 0; i < events.size(); i++) {
                    Event myEvent = (Event) events.get(i);
                    if (myEvent != null) {
                        writeEvent(aWriter, indent + 2, myEvent);
                    }
                }
            }
            if (locations != null) {
                for (int i = 0; i < locations.size(); i++) {
                    Location myLocation = (Location) locations.get(i);
                    if (myLocation != null) {
                        writeLocation(aWriter, indent + 2, myLocation);
                    }
                }
            }
            if (notes != null) {
                for (int i = 0; i < notes.size(); i++) {
                    Note myNote = (Note) notes.get(i);
                    if (myNote != null) {
                        writeNote(aWriter, indent + 2, myNote);
                    }
                }
            }
            if (ideas != null) {
                for (int i = 0; i < ideas.size(); i++) {
                    Idea myIdea = (Idea) ideas.get(i);
                    if (myIdea != null) {
                        writeIdea(aWriter, indent + 2, myIdea);
                    }
                }
            }
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    RecordEntry myRecord = (RecordEntry) records.get(i);
                    if (myRecord != null) {
                        writeRecord(aWriter, indent + 2, myRecord);
                    }
                }
            }
            aWriter.write("</WNStory>" + WriteItUtils.lineSeparator);
        } catch (java.lang.Exception e) {
            // An exception that escapes the helpers ends the write here, so the closing WNStory
            // tag may be missing. Only a dialog reports it, and saveStory still closes the file
            // normally afterwards.
            new messages.ErrorDialog("Problem saving Story  " + e);
        }
    }

    /**
     * @param aCharacter : Character
     * @param aWriter : BufferedWriter
     *
     * Write a character with its own description text
     *
     */
    private void writeCharacter(BufferedWriter aWriter,
            int aLevel,
            Character aCharacter) {
        // Passes the character's own text as the description. writeCharacterBody takes the text
        // separately, so a caller can supply a different description for the same character.
        writeCharacterBody(aWriter, aLevel, aCharacter, aCharacter.getText());
    }

    /**
     * @param aCharacter : Character
     * @param aWriter : BufferedWriter
     *
     * Write a character element with the given description text
     */
    final void writeCharacterBody(BufferedWriter aWriter,
            int aLevel,
            Character aCharacter,
            String aText) {
        try {
            // loadStory recognises characters by the literal name WNCharacter, so this name must
            // equal it for the character to be read back from a story file.
            writeIndentedLine(aWriter, aLevel, "<" + Character.getXmlElementName()
                    + ">");
            // Personality scores
            Personality myScores = aCharacter.getPersonality();
            // A character without scores writes no personality element, and loadCharacter then
            // never calls loadPersonality.
            if (myScores != null) {
                writePersonality(aWriter, aLevel + 1, myScores);
            }
            // The id is written as plain text and read back through parseLinkId. loadCharacter
            // dispatches on element names, so the order of these children does not matter to it.
            writeElement(aWriter, aLevel + 1, "id",
                    "" + aCharacter.getLinkId());
            // Names go in CDATA so they can hold markup characters. loadCharacter trims each one,
            // so leading or trailing spaces are not kept.
            writeCdataElement(aWriter, aLevel + 1, "usualName",
                    aCharacter.getNickname());

            writeCdataElement(aWriter, aLevel + 1, "firstName",
                    aCharacter.getGivenName());
            writeCdataElement(aWriter, aLevel + 1, "middleName",
                    aCharacter.getMiddleName());
            writeCdataElement(aWriter, aLevel + 1, "lastName",
                    aCharacter.getFamilyName());

            writeCdataElement(aWriter, aLevel + 1, "title",
                    aCharacter.getDisplayName());
            writeCdataElement(aWriter, aLevel + 1, "description",
                    aText);
            writeElement(aWriter, aLevel + 1, "textStart",
                    "" + aCharacter.getSelectionStart());
            writeElement(aWriter, aLevel + 1, "textEnd",
                    "" + aCharacter.getSelectionEnd());
            writeElement(aWriter, aLevel + 1, "gender",
                    "" + aCharacter.getGender());
            writeElement(aWriter, aLevel + 1, "iconNumber",
                    "" + aCharacter.getIconIndex());
            // One relationship element is written per non-null entry, and loadCharacter gathers
            // them back in file order.
            java.util.List myRelationships = aCharacter.getRelationships();
            if (myRelationships != null) {
                java.util.Iterator myIter = myRelationships.iterator();
                while (myIter.hasNext()) {
                    Relationship myItem = (Relationship) myIter.next();
                    if (myItem != null) {
                        writeRelationship(aWriter, aLevel + 1, myItem);
                    }
                }
            }
            StoryDate myStartDate;
            StoryDate myEndDate;
            // A missing date is replaced by a fresh StoryDate, so the dobDate and dodDate wrappers
            // are still written and keep the file's layout fixed.
            if (aCharacter.getStartDate() != null) {
                myStartDate = aCharacter.getStartDate();
            } else {
                myStartDate = new StoryDate();
            }
            if (aCharacter.getEndDate() != null) {
                myEndDate = aCharacter.getEndDate();
            } else {
                myEndDate = new StoryDate();
            }
            writeIndentedLine(aWriter, aLevel + 1, "<dobDate>");
            writeDate(aWriter, aLevel + 2, myStartDate);
            writeIndentedLine(aWriter, aLevel + 1, "</dobDate>");
            writeIndentedLine(aWriter, aLevel + 1, "<dodDate>");
            writeDate(aWriter, aLevel + 2, myEndDate);
            writeIndentedLine(aWriter, aLevel + 1, "</dodDate>");
            // category is written as a plain element, not CDATA, and loadCharacter trims it when
            // reading.
            writeElement(aWriter, aLevel + 1, "category", aCharacter.getTag());
            writeIndentedLine(aWriter, aLevel, "</" + Character.getXmlElementName()
                    + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Character " + e);
        }
    }

    /**
     * @param aFilePath : String
     * @return BufferedWriter
     *
     * Create a buffered writer using the configured file encoding
     */
    private static BufferedWriter createWriter(String aFilePath) {
        BufferedWriter myWriter = null;
        try {
            // Encodes with WriteItUtils.getFileEncoding(), the same name saveStory puts in the XML
            // declaration, so the declaration matches the bytes. On failure the dialog is shown
            // and null is returned; saveStory's first write then fails, and its catch reports the
            // path.
            myWriter = new BufferedWriter(
                    new java.io.OutputStreamWriter(
                    new java.io.FileOutputStream(aFilePath),
                    WriteItUtils.getFileEncoding()));
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Getting buffered writer for "
                    + aFilePath + e);
        }
        return myWriter;
    }

    /**
     * @param aChapter : Chapter2
     * @param aWriter : BufferedWriter
     *
     * Write a chapter with its own description text
     */
    private void writeChapter(BufferedWriter aWriter,
            int aLevel,
            Chapter2 aChapter) {
        // Passes the chapter's own text as the description; writeChapterBody takes the text
        // separately so another text can be written instead.
        writeChapterBody(aWriter, aLevel, aChapter, aChapter.getText());
    }

    /**
     * @param aChapter : Chapter2
     * @param aWriter : BufferedWriter
     *
     * Write a chapter element with the given description text
     */
    final void writeChapterBody(BufferedWriter aWriter,
            int aLevel,
            Chapter2 aChapter, String aText) {
        try {
            // loadStory recognises chapters by the literal name WNChapter, so
            // Chapter2.getXmlRootName() must return that name for the chapter to be read back.
            writeIndentedLine(aWriter, aLevel, "<" + Chapter2.getXmlRootName()
                    + ">");
            writeElement(aWriter, aLevel + 1, "id", "" + aChapter.getLinkId());
            writeCdataElement(aWriter, aLevel + 1, "title",
                    aChapter.getDisplayName());
            writeCdataElement(aWriter, aLevel + 1, "description",
                    aText);
            writeElement(aWriter, aLevel + 1, "textStart",
                    "" + aChapter.getSelectionStart());
            writeElement(aWriter, aLevel + 1, "textEnd",
                    "" + aChapter.getSelectionEnd());
            writeElement(aWriter, aLevel + 1, "category", aChapter.getTag());
            writeIndentedLine(aWriter, aLevel, "</" + Chapter2.getXmlRootName()
                    + ">");
        } catch (java.lang.Exception e) {
            // Unlike the other body writers, a failure here is only printed to the error stream,
            // with no dialog.
            e.printStackTrace();
        }
    }

    /**
     * @param aRecord : RecordEntry
     * @param aWriter : BufferedWriter
     *
     * Write a record element
     */
    private void writeRecord(BufferedWriter aWriter,
            int indent,
            RecordEntry aRecord) {
        try {
            // loadStory matches records by the literal name WNRecord, so RecordEntry.recordType()
            // must equal it for the record to be read back.
            writeIndentedLine(aWriter, indent, "<" + RecordEntry.recordType()
                    + ">");
            writeCdataElement(aWriter, indent + 1, "sentTo",
                    aRecord.getName());
            StoryDate sentDate;
            StoryDate resultDate;
            StoryDate publishedDate;
            StoryDate paidDate;
            // Each missing date is replaced by a fresh StoryDate, so all four date wrappers are
            // still written.
            if (aRecord.getSentDate() != null) {
                sentDate = aRecord.getSentDate();
            } else {
                sentDate = new StoryDate();
            }
            if (aRecord.getResultDate() != null) {
                resultDate = aRecord.getResultDate();
            } else {
                resultDate = new StoryDate();
            }
            if (aRecord.getPublishedDate() != null) {
                publishedDate = aRecord.getPublishedDate();
            } else {
                publishedDate = new StoryDate();
            }
            if (aRecord.getPaidDate() != null) {
                paidDate = aRecord.getPaidDate();
            } else {
                paidDate = new StoryDate();
            }
            writeIndentedLine(aWriter, indent + 1, "<sentDate>");
            writeDate(aWriter, indent + 2, sentDate);
            writeIndentedLine(aWriter, indent + 1, "</sentDate>");
            writeIndentedLine(aWriter, indent + 1, "<resultDate>");
            writeDate(aWriter, indent + 2, resultDate);
            writeIndentedLine(aWriter, indent + 1, "</resultDate>");
            writeIndentedLine(aWriter, indent + 1, "<publishedDate>");
            writeDate(aWriter, indent + 2, publishedDate);
            writeIndentedLine(aWriter, indent + 1, "</publishedDate>");
            writeIndentedLine(aWriter, indent + 1, "<paidDate>");
            writeDate(aWriter, indent + 2, paidDate);
            writeIndentedLine(aWriter, indent + 1, "</paidDate>");
            // The amountDue element carries the record's amount due, and loadRecord reads it back
            // with setAmountDue.
            writeCdataElement(aWriter, indent + 1, "amountDue",
                    aRecord.getAmountDue());
            // The result code is written as integer text and read back by loadRecord with readInt.
            int myCode = aRecord.getResultCode();
            writeElement(aWriter, indent + 1, "result", "" + myCode);
            writeIndentedLine(aWriter, indent, "</" + RecordEntry.recordType()
                    + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Record " + e);
        }
    }

    /**
     * @param aScores : Personality
     * @param aWriter : BufferedWriter
     *
     * Write personality scores as trait elements
     */
    private void writePersonality(BufferedWriter aWriter, int indent,
            Personality aScores) {
        try {
            // loadCharacter matches the literal name WNPersonality, so this name must equal it
            // for the scores to be read back.
            writeIndentedLine(aWriter, indent, "<" + Personality.getDataName()
                    + ">");
            aScores.syncScores();
            int[] myScores = aScores.getScores();
            // The loop is bounded by the name count, so getScores must return at least that many
            // entries. loadPersonality reads scores by position alone and keeps at most eight, so
            // TRAIT_NAMES order is the file format, and any name past the eighth is written but
            // never read back.
            for (int i = 0; i < Personality.TRAIT_NAMES.length; i++) {
                String myName = Personality.TRAIT_NAMES[i];
                writeTrait(aWriter, indent + 1, myName, myScores[i]);
            }
            writeIndentedLine(aWriter, indent, "</" + Personality.getDataName()
                    + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Personality " + e);
        }
    }

    /**
     * @param aName : String
     * @param aValue : int
     * @param aWriter : BufferedWriter
     *
     * Write a personality trait element
     */
    private void writeTrait(BufferedWriter aWriter,
            int indent,
            String aName,
            int aValue) {
        try {
            // Each score is wrapped in its own trait element whose single child is named after the
            // trait. loadPersonality ignores that name and takes the first child's number. At
            // indent 3, name X and value 7 give an 8-space trait line, a 5-space X element holding
            // 7, and an 8-space closing line.
            writeIndentedLine(aWriter, indent, "<trait>");
            writeElement(aWriter, indent + 1, aName, "" + aValue);
            writeIndentedLine(aWriter, indent, "</trait>");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Personality " + e);
        }
    }

    /**
     * @param aDate : StoryDate
     * @param aWriter : BufferedWriter
     *
     * Write a date element
     */
    private void writeDate(BufferedWriter aWriter,
            int aLevel,
            StoryDate aDate) {
        // A null date is written as an empty one: the StoryDate made here gets format "", and if
        // its calendar is null only an empty format element follows.
        StoryDate myDate = aDate;
        if (myDate == null) {
            myDate = new StoryDate();
            myDate.setFormat("");
        }
        try {
            writeIndentedLine(aWriter, aLevel, "<" + StoryDate.getTag() + ">");
            java.util.Calendar myDate2 = myDate.getDate();
            // The format is written only when a calendar exists. A date with no calendar yields a
            // lone empty format element, which loadDate, needing more than one child, treats as no
            // date.
            writeElement(aWriter, aLevel + 1, "format",
                    myDate2 == null
                    ? ""
                    : "" + myDate.getFormat());
            if (myDate2 != null) {
                writeElement(aWriter, aLevel + 1, "year",
                        "" + myDate2.get(java.util.Calendar.YEAR));
                // MONTH is Calendar's zero-based month, so March is written as 2. loadDate sets it
                // back through Calendar.MONTH unchanged, so the value round-trips.
                writeElement(aWriter, aLevel + 1, "month",
                        "" + myDate2.get(java.util.Calendar.MONTH));
                writeElement(aWriter, aLevel + 1, "day",
                        "" + myDate2.get(java.util.Calendar.DATE));
                // HOUR_OF_DAY runs from 0 to 23, so 3 pm is written as 15 and read back the same
                // way.
                writeElement(aWriter, aLevel + 1, "hour",
                        "" + myDate2.get(java.util.Calendar.HOUR_OF_DAY));
                writeElement(aWriter, aLevel + 1, "minute",
                        "" + myDate2.get(java.util.Calendar.MINUTE));
                writeElement(aWriter, aLevel + 1, "second",
                        "" + myDate2.get(java.util.Calendar.SECOND));
                // For a GregorianCalendar, era 1 is AD. Any other value is written as BC, which
                // loadDate maps back to era 0.
                writeElement(aWriter, aLevel + 1, "era",
                        (myDate2.get(java.util.Calendar.ERA) == 1)
                        ? "AD"
                        : "BC");
            }
            writeIndentedLine(aWriter, aLevel, "</" + StoryDate.getTag() + ">");
        } catch (java.lang.Exception e) {
            // As in writeChapterBody, a failure here is only printed, with no dialog.
            e.printStackTrace();
        }
    }

    /**
     * @param aEvent : Event
     * @param aWriter : BufferedWriter
     *
     * Write an event with its own description text
     */
    private void writeEvent(BufferedWriter aWriter, int aLevel, Event aEvent) {
        // Passes the event's own text as the description; writeEventBody takes the text separately
        // so another text can be written instead.
        writeEventBody(aWriter, aLevel, aEvent, aEvent.getText());
    }

    /**
     * @param aEvent : Event
     * @param aWriter : BufferedWriter
     *
     * Write an event element with the given description text
     */
    final void writeEventBody(BufferedWriter aWriter,
            int aLevel,
            Event aEvent,
            String aText) {
        try {
            // loadStory recognises events by the literal name WNEvent, so Event.getElementName()
            // must return it for the event to be read back.
            writeIndentedLine(aWriter, aLevel, "<" + Event.getElementName()
                    + ">");
            writeElement(aWriter, aLevel + 1, "id", "" + aEvent.getLinkId());
            writeCdataElement(aWriter, aLevel + 1, "title",
                    aEvent.getDisplayName());
            writeCdataElement(aWriter, aLevel + 1, "description", aText);
            writeElement(aWriter, aLevel + 1, "textStart",
                    "" + aEvent.getSelectionStart());
            writeElement(aWriter, aLevel + 1, "textEnd", "" + aEvent.getSelectionEnd());
            StoryDate myDate1;
            StoryDate myDate2;
            // A missing start or end date is replaced by a fresh StoryDate, so both wrappers are
            // still written.
            if (aEvent.getStartDate() != null) {
                myDate1 = aEvent.getStartDate();
            } else {
                myDate1 = new StoryDate();
            }
            if (aEvent.getEndDate() != null) {
                myDate2 = aEvent.getEndDate();
            } else {
                myDate2 = new StoryDate();
            }
            writeIndentedLine(aWriter, aLevel + 1, "<startDate>");
            writeDate(aWriter, aLevel + 2, myDate1);
            writeIndentedLine(aWriter, aLevel + 1, "</startDate>");
            writeIndentedLine(aWriter, aLevel + 1, "<endDate>");
            writeDate(aWriter, aLevel + 2, myDate2);
            writeIndentedLine(aWriter, aLevel + 1, "</endDate>");
            // Each cast member becomes its own characters element holding only a name, the
            // preferred name. An event with two members gives two characters elements, and
            // loadEvent turns each into a name-only Character through loadCharacterRef.
            java.util.List myDetails = aEvent.getCharacters();
            if (myDetails != null) {
                java.util.Iterator myIter = myDetails.iterator();
                while (myIter.hasNext()) {
                    Character myItem = (Character) myIter.next();
                    writeIndentedLine(aWriter, aLevel + 1, "<characters>");
                    writeElement(aWriter, aLevel + 2, "name",
                            myItem.getPreferredName());
                    writeIndentedLine(aWriter, aLevel + 1, "</characters>");
                }
            }
            writeElement(aWriter, aLevel + 1, "category", aEvent.getTag());
            writeIndentedLine(aWriter, aLevel, "</" + Event.getElementName()
                    + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Event " + e);
        }
    }

    /**
     * @param aRelationship : Relationship
     * @param aWriter : BufferedWriter
     *
     * Write a relationship element
     */
    private void writeRelationship(BufferedWriter aWriter,
            int aLevel,
            Relationship aRelationship) {
        try {
            // loadCharacter matches the literal name WNRelationship, so this name must equal it
            // for the relationship to be read back.
            writeIndentedLine(aWriter, aLevel, "<"
                    + Relationship.getTypeName()
                    + ">");
            // loadRelationship passes description back to setName, and name back to setWithWhom.
            writeCdataElement(aWriter, aLevel + 1, "description",
                    aRelationship.getText());
            writeCdataElement(aWriter, aLevel + 1, "name",
                    aRelationship.getWithWhom());
            StoryDate myStartDate;
            StoryDate myEndDate;
            // A missing start or end date is replaced by a fresh StoryDate, so both wrappers are
            // still written.
            if (aRelationship.getStartDate() != null) {
                myStartDate = aRelationship.getStartDate();
            } else {
                myStartDate = new StoryDate();
            }
            if (aRelationship.getEndDate() != null) {
                myEndDate = aRelationship.getEndDate();
            } else {
                myEndDate = new StoryDate();
            }
            writeIndentedLine(aWriter, aLevel + 1, "<startDate>");
            writeDate(aWriter, aLevel + 2, myStartDate);
            writeIndentedLine(aWriter, aLevel + 1, "</startDate>");
            writeIndentedLine(aWriter, aLevel + 1, "<endDate>");
            writeDate(aWriter, aLevel + 2, myEndDate);
            writeIndentedLine(aWriter, aLevel + 1, "</endDate>");
            writeIndentedLine(aWriter, aLevel, "</"
                    + Relationship.getTypeName()
                    + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Relationship " + e);
        }
    }

    /**
     * @param aLocation : Location
     * @param aWriter : BufferedWriter
     *
     * Write a location with its own description text
     */
    private void writeLocation(BufferedWriter aWriter,
            int aLevel,
            Location aLocation) {
        // Passes the location's own text as the description; writeLocationBody takes the text
        // separately so another text can be written instead.
        writeLocationBody(aWriter, aLevel, aLocation, aLocation.getText());
    }

    /**
     * @param aLocation : Location
     * @param aWriter : BufferedWriter
     *
     * Write a location element with the given description text
     */
    final void writeLocationBody(BufferedWriter aWriter,
            int aLevel,
            Location aLocation, String aText) {
        try {
            // loadStory recognises locations by the literal name WNLocation, so
            // Location.getXmlTag() must return it for the location to be read back.
            writeIndentedLine(aWriter, aLevel, "<"
                    + Location.getXmlTag() + ">");
            writeElement(aWriter, aLevel + 1, "id", "" + aLocation.getLinkId());
            writeCdataElement(aWriter, aLevel + 1, "title",
                    aLocation.getDisplayName());
            writeCdataElement(aWriter, aLevel + 1, "description",
                    aText);
            writeElement(aWriter, aLevel + 1, "textStart",
                    "" + aLocation.getSelectionStart());
            writeElement(aWriter, aLevel + 1, "textEnd",
                    "" + aLocation.getSelectionEnd());
            // category is a plain element, and loadLocation trims it when reading.
            writeElement(aWriter, aLevel + 1, "category", aLocation.getTag());
            writeIndentedLine(aWriter, aLevel, "</"
                    + Location.getXmlTag() + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Location  " + e);
        }
    }

    /**
     * @param aNote : Note
     * @param aWriter : BufferedWriter
     *
     * Write a note with its own description text
     */
    private void writeNote(BufferedWriter aWriter, int aLevel, Note aNote) {
        // Passes the note's own text as the description; writeNoteBody takes the text separately
        // so another text can be written instead.
        writeNoteBody(aWriter, aLevel, aNote, aNote.getText());
    }

    /**
     * Writes a note element with the caller's text as its description, under the name from
     * Note.getXmlElementName(), which must equal WNNote for loadStory to read it back; loadNote
     * passes description to setBody.
     */
    final void writeNoteBody(BufferedWriter aWriter, int aLevel, Note aNote,
            String aText) {
        try {
            writeIndentedLine(aWriter, aLevel, "<" + Note.getXmlElementName()
                    + ">");
            writeElement(aWriter, aLevel + 1, "id", "" + aNote.getLinkId());
            writeCdataElement(aWriter, aLevel + 1, "title",
                    aNote.getDisplayName());
            writeCdataElement(aWriter, aLevel + 1, "description",
                    aText);
            writeElement(aWriter, aLevel + 1, "textStart",
                    "" + aNote.getSelectionStart());
            writeElement(aWriter, aLevel + 1, "textEnd", "" + aNote.getSelectionEnd());
            writeElement(aWriter, aLevel + 1, "category", aNote.getTag());
            writeIndentedLine(aWriter, aLevel, "</" + Note.getXmlElementName()
                    + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Note " + e);
        }
    }

    /**
     * @param aIdea : Idea
     * @param aWriter : BufferedWriter
     *
     * Write an idea with its own description text
     */
    private void writeIdea(BufferedWriter aWriter, int aLevel, Idea aIdea) {
        // Passes the idea's own text as the description; writeIdeaBody takes the text separately
        // so another text can be written instead.
        writeIdeaBody(aWriter, aLevel, aIdea, aIdea.getText());
    }

    /**
     * Writes an idea element with the caller's text as its description, under the name from
     * Idea.getXmlElementName(), which must equal WNIdea for loadStory to read it back; loadIdea
     * passes description to setText.
     */
    final void writeIdeaBody(BufferedWriter aWriter, int aLevel, Idea aIdea,
            String aText) {
        try {
            writeIndentedLine(aWriter, aLevel, "<" + Idea.getXmlElementName() + ">");
            writeElement(aWriter, aLevel + 1, "id", "" + aIdea.getLinkId());
            writeCdataElement(aWriter, aLevel + 1, "title",
                    aIdea.getDisplayName());
            writeCdataElement(aWriter, aLevel + 1, "description",
                    aText);
            writeElement(aWriter, aLevel + 1, "textStart",
                    "" + aIdea.getSelectionStart());
            writeElement(aWriter, aLevel + 1, "textEnd", "" + aIdea.getSelectionEnd());
            writeElement(aWriter, aLevel + 1, "category", aIdea.getTag());
            writeIndentedLine(aWriter, aLevel, "</" + Idea.getXmlElementName() + ">");
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem saving Idea " + e);
        }
    }

    /**
     * @param aNode : XmlNode
     * @return Character
     *
     * Read Character into Character structure
     */
    private Character loadCharacter(XmlNode aNode) {
        // A null node is logged and yields a blank Character rather than null, so the caller still
        // gets an object to insert.
        Character myCharacter = new Character();
        if (aNode == null) {
            logging.ErrorLog.logError("Cannot loadCharacter(). aNode = null");
        } else {
            java.util.ArrayList myChildren = aNode.getChildren();
            XmlNode myItem;
            String myName;
            // Relationships are collected here in file order and handed to the character in one
            // setRelationships call after the loop.
            java.util.List myRelationships = new java.util.ArrayList();
            for (int ii = 0; ii < myChildren.size(); ii++) {
                myItem = (XmlNode) myChildren.get(ii);
                myName = myItem.getName();
                if (myName.equals("title")) {
                    myCharacter.setTitle(readText(myItem));
                } else if (myName.equals("iconNumber")) {
                    myCharacter.setIconIndex(readInt(myItem));
                } else if (myName.equals("description")) {
                    myCharacter.setDescription(readText(myItem));
                } else if (myName.equals("textStart")) {
                    myCharacter.setSelectionStart(readInt(myItem));
                } else if (myName.equals("textEnd")) {
                    myCharacter.setSelectionEnd(readInt(myItem));
                } else if (myName.equals("usualName")) {
                    // Name parts and category are trimmed, while title and description keep their
                    // whitespace.
                    myCharacter.setNickname(readText(myItem).trim());
                } else if (myName.equals("firstName")) {
                    myCharacter.setGivenName(readText(myItem).trim());
                } else if (myName.equals("middleName")) {
                    myCharacter.setMiddleName(readText(myItem).trim());
                } else if (myName.equals("lastName")) {
                    myCharacter.setFamilyName(readText(myItem).trim());
                } else if (myName.equals("dobDate")) {
                    myCharacter.setStartDate(loadDate(myItem));
                } else if (myName.equals("dodDate")) {
                    myCharacter.setEndDate(loadDate(myItem));
                } else if (myName.equals("gender")) {
                    myCharacter.setGender(readInt(myItem));
                } else if (myName.equals("category")) {
                    myCharacter.setTag(readText(myItem).trim());
                } else if (myName.equals("WNPersonality")) {
                    // Scores go into the character's selected profile through loadPersonality, not
                    // into a field set here.
                    loadPersonality(myCharacter, myItem);
                } else if (myName.equals("WNRelationship")) {
                    myRelationships.add(loadRelationship(myItem));
                } else if (myName.equals("id")) {
                    myCharacter.parseLinkId(readText(myItem));
                }
            }
            myChildren.clear();
            myCharacter.setRelationships(myRelationships);
            myRelationships.clear();
        }
        return myCharacter;
    }

    /**
     * @param aNode : XmlNode
     * @return RecordEntry
     *
     * Load a record from DOM tree
     */
    private RecordEntry loadRecord(XmlNode aNode) {
        // getChildren is called on the node at once, so it must be non-null. Unknown child names
        // are skipped, and a missing date element leaves that date as RecordEntry's default.
        java.util.ArrayList myChildren = aNode.getChildren();
        XmlNode myItem;
        String myName;
        RecordEntry myRecord = new RecordEntry();
        for (int ii = 0; ii < myChildren.size(); ii++) {
            myItem = (XmlNode) myChildren.get(ii);
            myName = myItem.getName();
            if (myName.equals("sentTo")) {
                myRecord.setName(readText(myItem));
            } else if (myName.equals("sentDate")) {
                myRecord.setSentDate(loadDate(myItem));
            } else if (myName.equals("resultDate")) {
                myRecord.setResultDate(loadDate(myItem));
            } else if (myName.equals("publishedDate")) {
                myRecord.setPublishedDate(loadDate(myItem));
            } else if (myName.equals("paidDate")) {
                myRecord.setPaidDate(loadDate(myItem));
            } else if (myName.equals("amountDue")) {
                myRecord.setAmountDue(readText(myItem));
            } else if (myName.equals("result")) {
                myRecord.setResultCode(readInt(myItem));
            }
        }
        myChildren.clear();
        return myRecord;
    }

    /**
     * @param aNode : XmlNode
     * @return Relationship
     *
     * Load a relationship from XML
     */
    private Relationship loadRelationship(XmlNode aNode) {
        // The node must be non-null. Only description, name, startDate and endDate are read, and
        // anything else is skipped.
        java.util.ArrayList myChildren = aNode.getChildren();
        XmlNode myItem;
        String myName;
        Relationship myRelationship = new Relationship();
        for (int ii = 0; ii < myChildren.size(); ii++) {
            myItem = (XmlNode) myChildren.get(ii);
            myName = myItem.getName();
            if (myName.equals("description")) {
                myRelationship.setName(readText(myItem));
            } else if (myName.equals("name")) {
                myRelationship.setWithWhom(readText(myItem));
            } else if (myName.equals("startDate")) {
                myRelationship.setStartDate(loadDate(myItem));
            } else if (myName.equals("endDate")) {
                myRelationship.setEndDate(loadDate(myItem));
            }
        }
        myChildren.clear();
        return myRelationship;
    }

    /**
     * @param aNode : XmlNode
     * @return Chapter2
     *
     * Read Chapter into Chapter2 structure
     */
    private Chapter2 loadChapter(XmlNode aNode) {
        // A null node is logged and gives a blank Chapter2. Otherwise each known child name sets
        // one field, and description goes to setText.
        Chapter2 myChapter = new Chapter2();
        if (aNode == null) {
            logging.ErrorLog.logError("Cannot loadChapter(). aNode = null");
        } else {
            java.util.ArrayList myChildren = aNode.getChildren();
            XmlNode myItem;
            String myName;
            for (int ii = 0; ii < myChildren.size(); ii++) {
                myItem = (XmlNode) myChildren.get(ii);
                myName = myItem.getName();
                if (myName.equals("title")) {
                    myChapter.setTitle(readText(myItem));
                } else if (myName.equals("description")) {
                    myChapter.setText(readText(myItem));
                } else if (myName.equals("category")) {
                    myChapter.setTag(readText(myItem).trim());
                } else if (myName.equals("id")) {
                    myChapter.parseLinkId(readText(myItem));
                } else if (myName.equals("textStart")) {
                    myChapter.setSelectionStart(readInt(myItem));
                } else if (myName.equals("textEnd")) {
                    myChapter.setSelectionEnd(readInt(myItem));
                }
            }
            myChildren.clear();
        }
        return myChapter;
    }

    /**
     * @param aNode : XmlNode
     * @return Event
     *
     * Read XML into Event
     */
    private Event loadEvent(XmlNode aNode) {
        // A null node is logged and gives a blank Event. Otherwise each characters child adds one
        // name-only character to the cast list.
        Event myEvent = new Event();
        if (aNode == null) {
            logging.ErrorLog.logError("Cannot loadChapter(). aNode = null");
        } else {
            java.util.List myCast = new java.util.ArrayList();
            XmlNode myItem;
            String myName;
            java.util.ArrayList myChildren = aNode.getChildren();
            for (int ii = 0; ii < myChildren.size(); ii++) {
                myItem = (XmlNode) myChildren.get(ii);
                myName = myItem.getName();
                if (myName.equals("title")) {
                    myEvent.setTitle(readText(myItem));
                } else if (myName.equals("description")) {
                    myEvent.setDescription(readText(myItem));
                } else if (myName.equals("textStart")) {
                    myEvent.setSelectionStart(readInt(myItem));
                } else if (myName.equals("textEnd")) {
                    myEvent.setSelectionEnd(readInt(myItem));
                } else if (myName.equals("startDate")) {
                    myEvent.setStartDate(loadDate(myItem));
                } else if (myName.equals("endDate")) {
                    myEvent.setEndDate(loadDate(myItem));
                } else if (myName.equals("characters")) {
                    myCast.add(loadCharacterRef(myItem));
                } else if (myName.equals("category")) {
                    myEvent.setTag(readText(myItem).trim());
                } else if (myName.equals("id")) {
                    myEvent.parseLinkId(readText(myItem));
                }
            }
            // The cast is set after the loop, so the order of the characters elements in the file
            // becomes the order of the event's cast.
            myEvent.setCharacters(myCast);
            myChildren.clear();
        }
        return myEvent;
    }

    /**
     * @param aCharacter : Character
     * @param aNode : XmlNode
     *
     * Load saved personality scores into the character
     */
    private void loadPersonality(Character aCharacter, XmlNode aNode) {
        // Reads scores by position: the i-th child, whatever its name, fills slot i, up to eight.
        // Each child needs at least one child of its own, since get(0) is taken without a check.
        // Two trait children holding 5 and 3 give [5, 3, 0, 0, 0, 0, 0, 0].
        java.util.ArrayList myChildren = aNode.getChildren();
        int itsValue = 0;
        XmlNode itsItem;
        XmlNode itsLeaf;
        java.util.List myGrandChildren;
        int[] myScores = new int[8];
        for (int ii = 0; (ii < myChildren.size()) && (ii < myScores.length);
                ii++) {
            itsItem = (XmlNode) myChildren.get(ii);
            myGrandChildren = itsItem.getChildren();
            itsLeaf = (XmlNode) myGrandChildren.get(0);
            itsValue = readInt(itsLeaf);
            myScores[ii] = itsValue;
        }
        // The scores replace those of the character's selected profile, so getSelectedProfile must
        // return a profile on a freshly built Character.
        aCharacter.getSelectedProfile().setPersonalityScores(myScores);
        myChildren.clear();
    }

    /**
     * @param aNode : XmlNode
     * @return StoryDate
     *
     * Load XML into StoryDate
     */
    private StoryDate loadDate(XmlNode aNode) {
        // Returns a StoryDate on which setDate is never called when the node has no WNDate child
        // or that child holds only the format, as writeDate writes a date without a calendar.
        StoryDate myDate = new StoryDate();
        java.util.ArrayList myChildren;
        XmlNode myItem;
        String myName;
        // findChildren returns the children of the first WNDate child, or null if there is none.
        myChildren = findChildren(aNode, "WNDate");
        if ((myChildren != null) && (myChildren.size() > 1)) {
            // Starts from the current date and time, less its milliseconds, and the file's fields
            // override it one by one. Any field absent from the file keeps its current value, so a
            // date with only year 1900 gets today's month, day and time in 1900.
            myDate.setDate(new java.util.GregorianCalendar());
            java.util.Calendar myDate2 = myDate.getDate();
            myDate2.set(java.util.Calendar.MILLISECOND, 0);
            for (int ii = 0; ii < myChildren.size(); ii++) {
                myItem = (XmlNode) myChildren.get(ii);
                myName = myItem.getName();
                if (myName.equals("format")) {
                    myDate.setFormat(readText(myItem));
                } else if (myName.equals("year")) {
                    // Values are set without checks. GregorianCalendar is lenient by default, so a
                    // day of 31 in a 30-day month rolls into the next month when the time is
                    // computed.
                    myDate2.set(java.util.Calendar.YEAR, readInt(myItem));
                } else if (myName.equals("month")) {
                    myDate2.set(java.util.Calendar.MONTH, readInt(myItem));
                } else if (myName.equals("day")) {
                    myDate2.set(java.util.Calendar.DATE, readInt(myItem));
                } else if (myName.equals("hour")) {
                    myDate2.set(java.util.Calendar.HOUR_OF_DAY, readInt(myItem));
                } else if (myName.equals("minute")) {
                    myDate2.set(java.util.Calendar.MINUTE, readInt(myItem));
                } else if (myName.equals("second")) {
                    myDate2.set(java.util.Calendar.SECOND, readInt(myItem));
                } else if (myName.equals("era")) {
                    String myEra = readText(myItem);
                    // Any era text other than BC, including an empty one, is taken as AD.
                    if (myEra.equals("BC")) {
                        myDate2.set(java.util.Calendar.ERA, 0);
                    } else {
                        myDate2.set(java.util.Calendar.ERA, 1);
                    }
                }
            }
            myChildren.clear();
        }
        return myDate;
    }

    /**
     * @param aNode : XmlNode
     * @return Character
     *
     * Load new link for an event character
     */
    private static Character loadCharacterRef(XmlNode aNode) {
        // Takes the text of the first child, the name element written by writeEventBody, as the
        // character's nickname. Nothing else of the character is stored, so the result is a
        // reference by name only. The node must have at least one child.
        java.util.ArrayList myChildren = aNode.getChildren();
        Character myItem = new Character();
        // Uses the child's getText directly, not readText, so no unescaping is applied; only the
        // surrounding space is trimmed.
        myItem.setNickname(
                ((XmlNode) myChildren.get(0)).getText().trim());
        myChildren.clear();
        return myItem;
    }

    /**
     * @param aParent : XmlNode
     * @param aName : String name of required element
     * @return java.util.ArrayList list
     *
     * Dig out child elements with matching name
     */
    private static java.util.ArrayList findChildren(XmlNode aParent,
            String aName) {
        // Returns the child list of the first child named aName, not the matching child itself. It
        // returns null when nothing matches, and any later matches are ignored.
        java.util.ArrayList myList = null;
        java.util.ArrayList myNodes = aParent.getChildren();
        XmlNode myChild;
        String myName;

        for (int i = 0; i < myNodes.size(); i++) {
            myChild = (XmlNode) myNodes.get(i);
            myName = myChild.getName();
            if (myName.equals(aName)) {
                myList = myChild.getChildren();
                break;
            }
        }
        return myList;
    }

    /**
     * @param aNode : XmlNode
     * @return Location
     *
     * Read XML into Location
     */
    private Location loadLocation(XmlNode aNode) {
        // A null node is logged and gives a blank Location. Otherwise title goes to setName and
        // description to setDescription.
        Location myLocation = new Location();
        if (aNode == null) {
            logging.ErrorLog.logError("Cannot loadLocation(). aNode = null");
        } else {
            java.util.ArrayList myChildren = aNode.getChildren();
            XmlNode myItem;
            String myName;
            for (int ii = 0; ii < myChildren.size(); ii++) {
                myItem = (XmlNode) myChildren.get(ii);
                myName = myItem.getName();
                if (myName.equals("title")) {
                    myLocation.setName(readText(myItem));
                } else if (myName.equals("description")) {
                    myLocation.setDescription(readText(myItem));
                } else if (myName.equals("textStart")) {
                    myLocation.setSelectionStart(readInt(myItem));
                } else if (myName.equals("textEnd")) {
                    myLocation.setSelectionEnd(readInt(myItem));
                } else if (myName.equals("category")) {
                    myLocation.setTag(readText(myItem).trim());
                } else if (myName.equals("id")) {
                    myLocation.parseLinkId(readText(myItem));
                }
            }
            myChildren.clear();
        }
        return myLocation;
    }

    /**
     * Entity read dispatcher
     *
     * @param aFile : String File spec
     * @param aEntity : ListItem Entity to read
     * @return ListItem
     */
    final ListItem loadEntity(String aFile, ListItem aEntity) {
        // Reads a file whose root element is the entity itself. aEntity is used only for its
        // runtime type, and its contents are not read.
        ListItem myItem = null;
        SmallXmlParser myParser = null;
        XmlNode myRoot;
        String myData = "";
        try {
            myData = WriteItUtils.readTextFile(aFile);
        } catch (java.io.FileNotFoundException e) {
            new messages.ErrorDialog("Cannot find file " + aFile);
        } catch (java.io.IOException e) {
            new messages.ErrorDialog("Cannot open file " + aFile);
        }
        try {
            myParser = new SmallXmlParser(myData);
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Failed to parse file " + aFile
                    + " " + e);
        }
        // A parse failure returns null. A null aEntity fails every instanceof test and ends in the
        // dialog, also returning null. Records and relationships have no branch here.
        if (myParser != null) {
            myRoot = myParser.getRoot();
            // The checks run in this order, and the first match decides which loader parses the
            // root.
            if (aEntity instanceof Chapter2) {
                myItem = loadChapter(myRoot);
            } else if (aEntity instanceof Character) {
                myItem = loadCharacter(myRoot);
            } else if (aEntity instanceof Event) {
                myItem = loadEvent(myRoot);
            } else if (aEntity instanceof Location) {
                myItem = loadLocation(myRoot);
            } else if (aEntity instanceof Note) {
                myItem = loadNote(myRoot);
            } else if (aEntity instanceof Idea) {
                myItem = loadIdea(myRoot);
            } else {
                new messages.ErrorDialog("Cannot load " + aFile);
            }
        }
        return myItem;
    }

    /**
     * @param aNode : XmlNode
     * @return Note
     *
     * Read XML into Note
     */
    private Note loadNote(XmlNode aNode) {
        // A null node is logged and gives a blank Note. Otherwise description goes to setBody.
        Note myNote = new Note();
        if (aNode == null) {
            logging.ErrorLog.logError("Cannot loadNote(). aNode = null");
        } else {
            java.util.ArrayList myChildren = aNode.getChildren();
            XmlNode myItem;
            String myName;

            for (int ii = 0; ii < myChildren.size(); ii++) {
                myItem = (XmlNode) myChildren.get(ii);
                myName = myItem.getName();
                if (myName.equals("title")) {
                    myNote.setTitle(readText(myItem));
                } else if (myName.equals("description")) {
                    myNote.setBody(readText(myItem));
                } else if (myName.equals("textStart")) {
                    myNote.setSelectionStart(readInt(myItem));
                } else if (myName.equals("textEnd")) {
                    myNote.setSelectionEnd(readInt(myItem));
                } else if (myName.equals("category")) {
                    myNote.setTag(readText(myItem).trim());
                } else if (myName.equals("id")) {
                    myNote.parseLinkId(readText(myItem));
                }
            }
            myChildren.clear();
        }
        return myNote;
    }

    /**
     * @return int version number from the digits of the version text
     *
     * Get version number as an int
     */
    private int getVersionNumber() {
        // Keeps only the digits, so "2.10" gives 210, "v1.9.5" gives 195, and text with no digits
        // gives 0 through the appended "0". A version with more digits than an int can hold makes
        // parseInt throw.
        String myString = version.replaceAll("\\D", "").trim();
        if (myString.equals("")) {
            myString += "0";
        }
        return Integer.parseInt(myString);
    }

    /**
     * @param aNode : XmlNode
     * @return String text
     *
     * Unwrap text inside element; files older than version 210 are
     * unescaped
     */
    private String readText(XmlNode aNode) {
        // An element with no children, such as a plain value, has its own text unescaped whatever
        // the version. Child texts, such as a CDATA section, are joined in order and unescaped
        // only for files before version 210. Current files write CDATA text without escaping, so
        // unescaping it would turn a literal &lt; in the text into <.
        java.util.ArrayList myChildren = aNode.getChildren();
        StringBuffer myText = new StringBuffer();
        if (myChildren.size() == 0) {
            myText.append(unescapeXml(aNode.getText()));
        } else {
            for (int i = 0; i < myChildren.size(); i++) {
                XmlNode myChild = (XmlNode) myChildren.get(i);
                // The version is parsed again for each child. With version "2.09" (209), a CDATA
                // child "a &amp; b" becomes "a & b"; with "2.10" (210) it stays as written.
                if (getVersionNumber() < 210) {
                    myText.append(unescapeXml(myChild.getText()));
                } else {
                    myText.append(myChild.getText());
                }
            }
        }
        return myText.toString();
    }

    /**
     * @param aNode : XmlNode
     * @return Idea
     *
     * Read XML into Idea structure
     */
    private Idea loadIdea(XmlNode aNode) {
        // getChildren is called on the node at once, so it must be non-null. description goes to
        // setText.
        Idea myIdea = new Idea();
        java.util.ArrayList myChildren = aNode.getChildren();
        XmlNode myItem;
        String myName;

        for (int ii = 0; ii < myChildren.size(); ii++) {
            myItem = (XmlNode) myChildren.get(ii);
            myName = myItem.getName();
            if (myName.equals("title")) {
                myIdea.setTitle(readText(myItem));
            } else if (myName.equals("description")) {
                myIdea.setText(readText(myItem));
            } else if (myName.equals("textStart")) {
                myIdea.setSelectionStart(readInt(myItem));
            } else if (myName.equals("textEnd")) {
                myIdea.setSelectionEnd(readInt(myItem));
            } else if (myName.equals("category")) {
                myIdea.setTag(readText(myItem).trim());
            } else if (myName.equals("id")) {
                myIdea.parseLinkId(readText(myItem));
            }
        }
        myChildren.clear();
        return myIdea;
    }

    /**
     * Save the story in XML
     *
     * @param aStory :Story
     * @param aFilePath : String
     */
    final void saveStory(Story aStory, String aFilePath) {
        BufferedWriter myWriter = null;
        try {
            cacheLists(aStory);
            myWriter = createWriter(aFilePath);
            // The declaration is written before writeStory, so it is the file's first line, and it
            // names the same encoding createWriter encodes with.
            myWriter.write("<?xml version=\"1.0\" encoding=\""
                    + WriteItUtils.getFileEncoding()
                    + "\"?>"
                    + WriteItUtils.lineSeparator);
            writeStory(aStory, myWriter);
            // Closing flushes the BufferedWriter; without it, the buffered tail of the XML would
            // not reach the file.
            myWriter.close();
        } catch (java.lang.Exception e) {
            // A failure shows a dialog and closes the writer if it was created, so the file is
            // released even when writing stopped partway.
            new messages.ErrorDialog("Problem saving " + aFilePath);
            if (myWriter != null) {
                try {
                    myWriter.close();
                } catch (java.io.IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Read an integer Node
     *
     * @param aNode Parent element
     * @return Integer value of node contents
     */
    private static int readInt(XmlNode aNode) {
        // Reads the node's own text, trimmed, without unescaping or looking at child nodes, and
        // parseLeadingInt turns it into the number.
        return WriteItUtils.parseLeadingInt(
                aNode.getText().trim());
    }

    /**
     * Swap strings from xml to regular text
     *
     * @param aString Text with XML encoding
     * @return Text with readable characters
     */
    private static String unescapeXml(String aString) {
        // Decodes only the five named entities &lt; &gt; &amp; &apos; &quot;, and anything else
        // after an ampersand is kept as it is. "a &lt; b &amp;&amp; c" gives "a < b && c".
        StringBuffer myBuffer = new StringBuffer(aString.length());
        char c1, c2, c3, c4, c5;
        // Five spaces are appended so the look-ahead to i + 5 never runs past the end, while the
        // loop still stops at the original length. A match skips the rest of the entity and the
        // output is never scanned again, so "&amp;lt;" becomes "&lt;", not "<".
        String myString = aString + "     ";
        for (int i = 0; i < aString.length(); i++) {
            char c = myString.charAt(i);
            if (c == '&') {
                c1 = myString.charAt(i + 1);
                c2 = myString.charAt(i + 2);
                c3 = myString.charAt(i + 3);
                c4 = myString.charAt(i + 4);
                c5 = myString.charAt(i + 5);
                if ((c1 == 'l') && (c2 == 't') && (c3 == ';')) {
                    c = '<';
                    i += 3;
                } else if ((c1 == 'g') && (c2 == 't') && (c3 == ';')) {
                    c = '>';
                    i += 3;
                } else if ((c1 == 'a') && (c2 == 'm') && (c3 == 'p')
                        && (c4 == ';')) {
                    c = '&';
                    i += 4;
                } else if ((c1 == 'a') && (c2 == 'p') && (c3 == 'o')
                        && (c4 == 's') && (c5 == ';')) {
                    // 0x27 is the apostrophe and 0x22 the double quote.
                    c = 0x27;
                    i += 5;
                } else if ((c1 == 'q') && (c2 == 'u') && (c3 == 'o')
                        && (c4 == 't') && (c5 == ';')) {
                    c = 0x22;
                    i += 5;
                }
            }
            myBuffer.append(c);
        }
        return myBuffer.toString();
    }

    /**
     * @param aIndent Indent level
     * @param aString Line to write out
     * @param aWriter : BufferedWriter
     */
    private static void writeIndentedLine(BufferedWriter aWriter,
            int aIndent,
            String aString) {
        // Indent level n gives 2 × (n + 1) spaces, so level 0 is two spaces and level 2 is six. A
        // write failure shows a dialog and is not rethrown, so callers carry on.
        String myIndentSpace = "";
        for (int i = 0; i <= aIndent; i++) {
            myIndentSpace += "  ";
        }
        try {
            aWriter.write(myIndentSpace
                    + aString
                    + WriteItUtils.lineSeparator);
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem writing "
                    + aString);
        }
    }

    /**
     * @param aName : String
     * @param aValue : String
     * @param aWriter : BufferedWriter
     * @param aIndent
     *
     * Write elements
     */
    private static void writeElement(BufferedWriter aWriter,
            int aIndent,
            String aName,
            String aValue) {
        // Uses one space per level, n + 1 in all, so an element at level 2 gets three spaces
        // against six for a writeIndentedLine line. The value is written exactly as given.
        String myIndentSpace = "";
        for (int i = 0; i <= aIndent; i++) {
            myIndentSpace += " ";
        }
        try {
            aWriter.write(myIndentSpace
                    + "<" + aName + ">"
                    + ""
                    + aValue
                    + "</" + aName + ">"
                    + WriteItUtils.lineSeparator);
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem writing "
                    + aName);
        }
    }

    /**
     * @param aName : String
     * @param aText : String
     * @param aWriter : BufferedWriter
     * @param aIndent
     *
     * Write CDATA elements
     */
    private void writeCdataElement(BufferedWriter aWriter,
            int aIndent,
            String aName,
            String aText) {
        String myText = aText;
        // Under ISO-8859-1, curly quotes are swapped for straight ones, since that encoding has no
        // code points for them.
        if (WriteItUtils.getFileEncoding().equals("ISO-8859-1")) {
            myText = replaceSmartQuotes(myText);
        }
        if (myText != null) {
            // A "]]>" in the text would end the CDATA section early, so it is split across two
            // sections: "a]]>b" becomes "a]]]]><![CDATA[>b", whose sections hold "a]]" and ">b"
            // and join back to "a]]>b".
            myText = myText.replaceAll("\\]\\]>", "]]]]><![CDATA[>");
        }
        String myIndentSpace = "";
        for (int i = 0; i <= aIndent; i++) {
            myIndentSpace += " ";
        }
        try {
            // The opening CDATA marker sits on its own line after two extra spaces, and the
            // closing ]]> follows the text directly. No newline or indentation is therefore added
            // inside the CDATA content.
            aWriter.write(myIndentSpace
                    + "<" + aName + ">"
                    + WriteItUtils.lineSeparator);
            aWriter.write(myIndentSpace
                    + "  <![CDATA[");
            aWriter.write(myText);
            aWriter.write("]]>"
                    + WriteItUtils.lineSeparator);
            aWriter.write(myIndentSpace
                    + "</" + aName + ">"
                    + WriteItUtils.lineSeparator);
        } catch (java.lang.Exception e) {
            new messages.ErrorDialog("Problem writing "
                    + aName);
        }
    }

    /**
     * Replace ISO-incompatible characters
     *
     * @param aText Text to sanitize
     * @return String with offending characters replaced
     */
    private static String replaceSmartQuotes(String aText) {
        String myText = aText;
        // U+2018 and U+2019 become an apostrophe, and U+201C and U+201D a straight double quote.
        // Other characters outside ISO-8859-1 are left as they are.
        myText = myText.replace('\u2018', '\'');
        myText = myText.replace('\u2019', '\'');
        myText = myText.replace('\u201C', '"');
        myText = myText.replace('\u201D', '"');
        return myText;
    }

}

package miralio;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import messages.ErrorDialog;

/**
 * a story event with title, description, dates and characters.
 */
public final class Event extends ListItem {
  private String title = "";

  private String description = "";

  private StoryDate startDate = null;

  private StoryDate endDate = null;

  private List characters = new ArrayList();

  /**
   * Creates a new Event object.
   */
  public Event() {
    super("", outliner.OutlineNode.EVENT);
  }

  /**
   * Writes the event as XML to the given file.
   *
   * @param store writer of the event body
   * @param characterPath path of the file written
   */
  public final void writeXmlFile(StoryXmlStore store, String characterPath) {
    BufferedWriter out = null;

    // FileWriter replaces any existing file. Any failure while opening or writing is shown in an
    // error dialog instead of being thrown.
    try {
      out = new BufferedWriter(new FileWriter(characterPath, java.nio.charset.StandardCharsets.ISO_8859_1));
      // The XML declaration has to come before the body that the store writes.
      out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" +
        WriteItUtils.lineSeparator);
      store.writeEventBody(out, 0, this, getText());
      out.close();
    } catch (Exception ex) {
      new ErrorDialog("Problem saving " + characterPath + " " + ex);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (Exception ex) {
          // already closed or failed; the error, if any, was reported above
        }
      }
    }
  }

  /**
   * Gets the typeName attribute of the Event object
   *
   * @return The typeName value
   */
  public final String typeName() {
    return "EVENT";
  }


  /**
   * Sets the description attribute of the Event object
   *
   * @param newDescription The new description value
   */
  public final void setDescription(String newDescription) {
    description = newDescription;
  }


  /**
   * Sets the title attribute of the Event object
   *
   * @param newTitle The new title value
   */
  public final void setTitle(String newTitle) {
    title = newTitle;
    // Every call also passes the title to setOutlineLabel, so setting it twice passes it twice.
    setOutlineLabel(title);
  }


  /**
   * Sets the startDate attribute of the Event object
   *
   * @param newDate The new startDate value
   */
  public final void setStartDate(StoryDate newDate) {
    startDate = newDate;
  }


  /**
   * Sets the endDate attribute of the Event object
   *
   * @param newDate The new endDate value
   */
  public final void setEndDate(StoryDate newDate) {
    this.endDate = newDate;
  }


  /**
   * Sets the characters attribute of the Event object
   *
   * @param infos The new characters value
   */
  public final void setCharacters(List infos) {
    characters = infos;
  }

  /**
   * Gets the displayName attribute of the Event object
   *
   * @return The displayName value
   */
  public final String getDisplayName() {
    return title;
  }

  /**
   * Gets the startDate attribute of the Event object
   *
   * @return The startDate value
   */
  public final StoryDate getStartDate() {
    // The stored date is normalized in place before it is returned, so even reading it can change
    // the object.
    if (startDate != null) {
      startDate.normalizeFormat();
    }

    return startDate;
  }


  /**
   * Gets the endDate attribute of the Event object
   *
   * @return The endDate value
   */
  public final StoryDate getEndDate() {
    if (endDate != null) {
      endDate.normalizeFormat();
    }

    return this.endDate;
  }


  /**
   * Gets the endDateString attribute of the Event object
   *
   * @return The endDateString value
   */
  public final String getEndDateString() {
    StoryDate date = getEndDate();

    if (date == null) {
      return "";
    }

    return date.formatDate();
  }

  /**
   * Gets the startDateString attribute of the Event object
   *
   * @return The startDateString value
   */
  public final String getStartDateString() {
    StoryDate date = getStartDate();

    if (date == null) {
      return "";
    }

    return date.formatDate();
  }


  /**
   * Gets the characters attribute of the Event object
   *
   * @return The characters value
   */
  public final List getCharacters() {
    return characters;
  }

  /**
   * Gets the text attribute of the Event object
   *
   * @return The text value
   */
  public final String getText() {
    return description;
  }


  /**
   * this returns the element name used in the MiraLio XML file
   *
   * @return The elementName value
   */
  public static String getElementName() {
    return "WNEvent";
  }


  /**
   * Checks whether this event is one of the array's elements.
   */
  public final boolean isIn(Event[] array) {
    for (int i = 0; i < array.length; i++) {
      // This compares identity, not equals, so an equal but separate event is not found.
      if (this == array[i]) {
        return true;
      }
    }

    return false;
  }

  /**
   * returns a human-readable string with the event title, description and
   * details.
   */
  public final String toString() {
    String nl = WriteItUtils.lineSeparator;
    String output = "Event = " + title + nl;

    if (WriteItUtils.isNotBlank(description)) {
      output += description + nl;
    }

    Iterator iter = characters.iterator();

    while (iter.hasNext()) {
      // Every detail must be a Character; null entries are skipped.
      Character info = (Character) iter.next();

      if (info != null) {
        output += info.toString();
      }
    }

    return output;
  }

  /**
   * Checks whether any title, text, date or detail is set.
   *
   * @return true if the event holds any content
   */
  public final boolean hasContent() {
    // Blank strings and an empty detail list do not count as content. The date getters normalize
    // the dates as a side effect.
    if (WriteItUtils.isNotBlank(getDisplayName()) ||
        WriteItUtils.isNotBlank(getText()) || (getStartDate() != null) ||
        (getEndDate() != null) ||
        ((getCharacters() != null) && (getCharacters().size() != 0))) {
      return true;
    }

    return false;
  }

  /**
   * Gets the key attribute of the Event object
   *
   * @return The key value
   */
  public final String getKey() {
    // The key is the title, so events with the same title share a key.
    return getDisplayName();
  }
}

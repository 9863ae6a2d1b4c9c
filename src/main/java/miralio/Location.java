/*
 * A story location: a list item with a name and a description. setName also sets its outline
 * label, and the name serves as its display name and key. writeXmlFile saves the location alone as
 * an ISO-8859-1 XML file, using StoryXmlStore to write the body.
 */
package miralio;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.List;

import messages.ErrorDialog;

public final class Location extends ListItem {

  private String name = "";
  private String description = "";
  private List entries = null;

  public Location() {
    super("", outliner.OutlineNode.LOCATION);
  }

  public final void writeXmlFile(StoryXmlStore store, String filePath) {
    BufferedWriter fileWriter = null;
    try {
      // The writer's charset and the encoding in the XML declaration are both ISO-8859-1, so the
      // file is read back as it was written.
      fileWriter = new BufferedWriter(new FileWriter(filePath, java.nio.charset.StandardCharsets.ISO_8859_1));
      String header = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
      fileWriter.write(header + WriteItUtils.lineSeparator);
      store.writeLocationBody(fileWriter, 0, this, this.getText());
      fileWriter.close();
    } catch (Exception e) {
      // Failures are shown in a dialog, not thrown; the finally block still closes the writer.
      new ErrorDialog("Problem saving " + filePath + " " + e);
    } finally {
      if (fileWriter != null) {
        try {
          fileWriter.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  public final String typeName() {
    return "LOCATION";
  }

  public final void setDescription(String text) {
    description = text;
  }

  public final void setName(String n) {
    name = n;
    this.setOutlineLabel(name);
  }

  public final String getDisplayName() {
    return name;
  }

  public final String getText() {
    return description;
  }

  public static String getXmlTag() {
    return "WNLocation";
  }

  public final String getKey() {
    return this.getDisplayName();
  }

  public final boolean containsLocation(Location[] loc) {
    for (int index = 0; index < loc.length; index++) {
      // Compares by identity, so only this exact object counts, not an equal copy.
      if (this == loc[index]) {
        return true;
      }
    }
    return false;
  }

  public final String toString() {
    String result = "Location = " + name + WriteItUtils.lineSeparator;
    if (WriteItUtils.isNotBlank(description)) {
      result = result + description + WriteItUtils.lineSeparator;
    }
    // The null check lets the loop skip entries while it is null.
    for (int i = 0; entries != null && i < entries.size(); i++) {
      Character c = (Character) entries.get(i);
      if (c != null) {
        result = result + c.toString();
      }
    }
    return result;
  }

  /**
   * True when the description or the name has non-blank text.
   */
  public final boolean hasContent() {
    if (WriteItUtils.isNotBlank(this.getText())
        || WriteItUtils.isNotBlank(this.getDisplayName())) {
      return true;
    } else {
      return false;
    }
  }
}

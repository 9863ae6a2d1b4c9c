/*
 * Chapter outline item that keeps a title and a body text, with CHAPTER as its outline node type.
 * The title is also its display name and key. writeXmlFile writes an ISO-8859-1 XML declaration
 * and leaves the chapter element to StoryXmlStore.writeChapterBody. countWords and hasContent
 * inspect the stored text and title.
 */
package miralio;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.StringTokenizer;

import messages.ErrorDialog;

/**
 * <b>Description: class  Chapter</b><br>
 */
public final class Chapter2 extends ListItem
{
  private String title = "";
  private String text = "";

  /**
   * Constructor
   */
   public Chapter2()
  {
    super("", outliner.OutlineNode.CHAPTER);
  }

  public final String typeName()
  {
    return "CHAPTER";
  }

  /**
  * Set the chapter text
  *
  * @param text  the chapter text
  */
  public final void setText(String text)
  {
    this.text = text;
  }

  /**
  * Get the chapter text
  *
  * @return text  the chapter text string
  */
  public final String getText()
  {
    return this.text;
  }

  public static String getXmlRootName()
  {
     return  "WNChapter";
  }

  /**
   *
   * @param value String
   */
  public final void setTitle(String value)
  {
    // Besides storing the title, every call passes it to setOutlineLabel.
    title = value;
    setOutlineLabel(title);
  }

  /**
   * Get title
   * @return String
   */
  public final String getDisplayName()
  {
    return title;
  }

    /**
     * Chapters with the same title return equal keys.
     */
    public final String getKey()
  {
    return getDisplayName();
  }

  public final void writeXmlFile(StoryXmlStore storyXmlStore, String newFileName)
  {
    BufferedWriter fileWriter = null;

    try
    {
      // The charset passed here must match the encoding named in the declaration written on the
      // next line.
      fileWriter = new BufferedWriter(new FileWriter(newFileName, java.nio.charset.StandardCharsets.ISO_8859_1));
      fileWriter.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" +
                       WriteItUtils.lineSeparator);

      storyXmlStore.writeChapterBody
          (fileWriter, 0, this, getText());

      // Closing flushes the buffered writer, and output still in the buffer is lost if this is
      // skipped. On an exception, the catch block closes the writer instead.
      fileWriter.close();
    }

    catch (Exception e)
    {
      if (fileWriter != null)
      {
        try
        {
          fileWriter.close();
        }
        catch (Exception closeException)
        {
        }
      }
      new ErrorDialog(
          "Problem saving " + newFileName + " " + e);
    }
  }

  /**
   * Count words
   */
  final int countWords()
  {
    // StringTokenizer splits on space, tab, newline, carriage return and form feed. So "one
    // two\nthree" counts 3, and empty text counts 0.
    StringTokenizer tok = new StringTokenizer(getText());

    return tok.countTokens();
  }


  public final String toString()
  {
    String output = "Chapter = " + title + WriteItUtils.lineSeparator;

    if (WriteItUtils.isNotBlank(text))
    {
      output += text + WriteItUtils.lineSeparator;
    }

    return output;
  }

  public final boolean hasContent()
  {
    // Returns false only when both text and title are blank. Either one alone counts as content.
    if (!WriteItUtils.isNotBlank(getText()) &&
        !WriteItUtils.isNotBlank(getDisplayName()))
    {
      return false;
    }

    return true;
  }


}

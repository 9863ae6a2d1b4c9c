package miralio;

import java.io.BufferedWriter;
import java.io.FileWriter;

import messages.ErrorDialog;

/**
 * An idea keeps a title, used as its display name and key, and a text, used as its prompt.
 */
public final class Idea extends ListItem {
  /**
   * Description. Display title to show to user.
   */
  private String title = "";

  private String text = "";

  /**
   * Default constructor. Create 'empty' idea.
   */
    public Idea() {
        super("", outliner.OutlineNode.IDEA); //NOI18N
  }

  /**
   * Create idea from prompt.
   *
   * @param idea the idea generated
   * @param prompt the prompt stimulus
   */
  public Idea(String idea, String prompt) {
        super("", outliner.OutlineNode.IDEA); //NOI18N
    // The prompt goes into the text and the generated idea into the title, the reverse of the
    // parameter order.
    this.text = prompt;
    this.title = idea;
  }

    /**
     * Key for idea.
     *
     * @return display name
     */
  @Override
  public final String getKey() {
    // The key is the title, so two ideas with the same title share a key, and an idea made with
    // the default constructor has an empty key.
    return getDisplayName();
  }

    /**
     * Human-readable type name for idea
     *
     * @return name of type
     */
  public static String getXmlElementName() {
    return "WNIdea";
  } //NOI18N

  /**
   * Write the idea to an XML file.
   *
   * @param store contain parser
   * @param full the file to contain the prompt
   */
  @Override
  public final void writeXmlFile(StoryXmlStore store, String full) {
    BufferedWriter out = null;

    try {
      out = new BufferedWriter(new FileWriter(full, java.nio.charset.StandardCharsets.ISO_8859_1));

      // Write file header
      out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + WriteItUtils.lineSeparator); //NOI18N
      // The XML declaration above must be written before the body, which starts at indent 0.
      store.writeIdeaBody(out, 0, this,  getText());
      out.close();
    } catch (Exception e) {
            // Any failure, including one from the store, is only shown in a dialog, so the caller
            // cannot tell that the save did not happen.
            new ErrorDialog("Problem saving " + full + " " + e); //NOI18N
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (java.io.IOException closeError) {
          // A failed write has already been shown in the dialog above.
        }
      }
    }
  }

    /**
     * Human-readable type name for idea
     *
     * @return name of type
     */
  @Override
  public final String typeName() {
    return "IDEA";
  } //NOI18N

  /**
   * Set textual prompt.
   *
   * @param statement the text to use as a stimulus
   */
  public final void setText(String statement) {
    text = statement;
  }

  /**
   * Set short title for idea.
   *
   * @param entitle the title to set
   */
  public final void setTitle(String entitle) {
    this.title = entitle;
    // Setting the title also records it through setOutlineLabel; setText does not.
    setOutlineLabel(title);
  }

  /**
   * Return the prompt.
   *
   * @return the text of the stimulus
   */
  public final String getText() {
    return text;
  }


    /**
     * Return the title.
     *
     * @return the string to display
     */
    @Override
  public final String getDisplayName() {
    return title;
  }

  /**
   * Display string representation of prompt.
   *
   * @return text version of prompt
   */
  @Override
  public final String toString() {
    // For title "Storm" and text "Rain" this gives "Idea = Storm : Rain".
    String ret = "Idea = " +
    title + " : " + text; //NOI18N
    
    return ret;
  }

    /**
     * Check the MiraLio! idea's prompt and name.
     *
     * @return false if neither prompt nor name is non-blank
     */
  public final boolean hasContent() {
            // Returns false only when both text and title are blank, and true when either has
            // content.
            if (!WriteItUtils.isNotBlank(getText())
                    && !WriteItUtils.isNotBlank(getDisplayName())) {
      return false;
    } else {
      return true;
    }
  }
}

package miralio;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories, and every file when the extension is "*" or "*.*".
 */
public final class StoryFileFilter extends FileFilter
{
  private String extension = "";
  private String description = "";

  public StoryFileFilter()
  {
    this.extension = "";
    this.description = "" ;
  }

  public StoryFileFilter(String extension, String description)
  {
    this.extension = extension;
    this.description   = description;
  }

  /**
   * Decides whether the given file is accepted by this filter.
   *
   * @param   file  the file to check.
   * @return the result of the test.
   */
  public final boolean accept(File file)
  {
    boolean accepted = file.isDirectory() || extension.equals("*") || extension.equals("*.*");
    if (!accepted)
    {
      String extension = WriteItUtils.getFileExtension(file);
      if (extension != null)
      {
        // An empty configured extension falls back to "wnw". String.equals makes the match
        // case-sensitive, and files with a null extension are rejected.
        if (extension.equals(this.extension.length() > 0 ? this.extension : "wnw"))
        {
          accepted = true;
        }
      }
    }

    return accepted;
  }

  /**
   *
   * @return    the description of this filter.
   */
  public final String getDescription()
  {
    // An empty description falls back to the default folder name followed by " Stories".
    if (description.length() == 0)
    {
      return WriteItUtils.defaultFolder + " Stories";
    }
    else
    {
      return description;
    }
  }
}

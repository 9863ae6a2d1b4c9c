/*
 * Accepts file names that end with the given extension, comparing both upper-cased so that letter
 * case is ignored.
 */
package miralio;

import java.io.File;
import java.io.FilenameFilter;

final
    class ExtensionFilter
      implements FilenameFilter
{
    private String extension = "";

    public ExtensionFilter(String s)
    {
        extension = s;
    }

    public final
        boolean accept(File f, String fileName)
    {
        return (fileName.toUpperCase()).endsWith(extension.toUpperCase());
    }
}

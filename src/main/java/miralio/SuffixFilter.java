package miralio;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter
{
    private String suffix = "";

    /**
     * SuffixFilter constructor
     *
     * @param setSuffix a parameter of type String.
     */
    public SuffixFilter(String setSuffix)
    {
        suffix = setSuffix;
    }

    /**
     * Accepts file names ending with the suffix, ignoring case.
     *
     * @param pathName a {@link java.io.File} object.
     * @param fileName a {@link java.lang.String} object.
     * @return a boolean.
     */
    public final boolean accept(File pathName, String fileName)
    {
        return fileName.toUpperCase().endsWith(suffix.toUpperCase());
    }
}

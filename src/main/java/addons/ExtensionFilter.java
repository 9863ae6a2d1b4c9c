package addons;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters the list of files shown for add-on files
 */
final class ExtensionFilter implements FilenameFilter {
    private String suffix = "";

    public ExtensionFilter(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Case-insensitive suffix test on the file name; the directory is ignored.
     */
    public boolean accept(File f, String name) {
        return name.toUpperCase().endsWith(suffix.toUpperCase());
    }
}

/*
 * Immutable record of one search hit: its text, a label, section, item index and offset, readable
 * only within the search package.
 */
package search;

public final class SearchMatch {
    private String text = "";
    private String label = "";
    private int section = 0;
    private int itemIndex = -1;
    private int offset = 0;

    /**
     * Values are stored as given, with no checks; the field defaults are always overwritten.
     */
    public SearchMatch(String text, String label,int section,int itemIndex, int offset) {
        this.text = text;
        this.label = label;
        this.section = section;
        this.itemIndex = itemIndex;
        this.offset = offset;
    }

    final String getText(){
        return this.text;
    }

    final String getLabel() {
        return this.label;
    }

    final int getSection() {
        return this.section;
    }

    final int getItemIndex() {
        return this.itemIndex;
    }

    final int getOffset() {
        return this.offset;
    }
}

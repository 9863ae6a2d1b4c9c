package search;

public final class SearchMatch {
    private String text = "";
    private String label = "";
    private int start = 0;
    private int end = -1;
    private int lineNumber = 0;

    public SearchMatch(String text, String label,int start,int end, int lineNumber) {
        this.text = text;
        this.label = label;
        this.start = start;
        this.end = end;
        this.lineNumber = lineNumber;
    }

    final String getText(){
        return this.text;
    }

    final String getLabel() {
        return this.label;
    }

    final int getStart() {
        return this.start;
    }

    final int getEnd() {
        return this.end;
    }

    final int getLineNumber() {
        return this.lineNumber;
    }
}

package miralio;

/**
 * One line of an exported report: its text, its paragraph format and the number of the section
 * it belongs to.
 */
public final class Linkable {

    private String text;
    private int format;
    private int number;

    public Linkable(String text, int format, int number) {
        this.text = text;
        this.format = format;
        this.number = number;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final int getFormat() {
        return format;
    }
}

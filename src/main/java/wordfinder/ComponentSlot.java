package wordfinder;

import javax.swing.JComponent;

/**
 * A graphical component and the relationship between that component and the
 * cells in underlying FormPanel grid.
 *
 */
public final class ComponentSlot
{
    /**
     * Width and span are in FormPanel grid units. WordFinderPanel uses widths 2 to 30 for the top
     * row, and width 100 with span 1 for the result pane.
     */
    private JComponent component;
    private String text;
    private int width;
    private int span;

    /**
     * @param comp the component
     * @param labelText the label text
     * @param widthUnits the width
     */
    public ComponentSlot(JComponent comp, String labelText, int widthUnits)
    {
	// Span defaults to 0.
	this(comp, labelText, widthUnits, 0);
    }

    /**
     * @param comp the component
     * @param labelText the label text
     * @param widthUnits the width
     * @param spanUnits the span
     */
    public ComponentSlot(JComponent comp, String labelText, int widthUnits, int spanUnits)
    {
	component = comp;
	text = labelText;
	width = widthUnits;
	span = spanUnits;
    }

    public final int getWidth()
    {
	return width;
    }

    public final int getSpan()
    {
	return span;
    }

    public final String getText()
    {
	return text;
    }

    public final JComponent getComponent()
    {
	return component;
    }
}

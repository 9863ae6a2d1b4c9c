package wordfinder;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * A text input that shows the active word in a lookup operation.
 *
 */
public final class SearchField extends JTextField implements Refreshable
{
    public SearchField()
    {
	setMinimumSize(new Dimension(150, 20));
	setPreferredSize(new Dimension(150, 20));
	addMouseListener(new MouseAdapter()
	{
	    public final void mouseClicked(MouseEvent event)
	    {
		String word = getSelectedText();

		// A click without a selection, or with an empty one, does nothing.
		if ((word != null) && (word.length() > 0))
		{
		    WordFinder.getInstance().lookUp(word, new String[] {""}, -1);
		}
	    }
	});
    }

    /**
     * Invoked when the state of the underlying data source changes.
     */
    public final void refresh()
    {
	// Overwrites whatever the user typed with WordFinder's current word.
	setText(WordFinder.getInstance().getWord());
	updateUI();
    }
}

/*
 * Renders the WordFinder singleton's result tree as HTML in a read-only editor pane, and starts a
 * new lookup when the user clicks while text is selected. refresh() is the Refreshable callback:
 * it walks the tree depth first, joining every node's value into one string, wraps that string in
 * a FONT tag built from the stored font settings, and replaces the pane's text.
 */
package wordfinder;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;

import miralio.PersistentSettings;

/**
 * A text widget the shows a list of search results as a series of paragraphs
 * formatted in HTML.
 *
 */
public final class DefinitionPane extends JEditorPane implements Refreshable
{
    public DefinitionPane()
    {
        super("text/html", "");
	setEditable(false);
        setMaximumSize(new Dimension(80, 30));
        addMouseListener(new MouseAdapter()
        {
            public final void mouseClicked(MouseEvent event)
            {
                String selectedText = getSelectedText();
                
                if((selectedText != null) && (selectedText.length() > 0))
                {
                    // The wildcard category and word type -1 are passed on as given; the lookup
                    // then updates every registered listener, this pane included.
                    WordFinder.getInstance().lookUp(selectedText, new String[]{"*"}, -1);
                }
            }
        });
    }
    
    // Maps the configured point size to an HTML font size from 1 to 7.
    private static int getFontSizeCode()
    {
        // The setting is read on each refresh, so a changed size applies at the next lookup. For
        // the default 13, the checks below 8 and below 10 fail and the check below 14 returns 3; a
        // value of 30 fails every check and gets 7.
        int pixels = PersistentSettings.getInt("DISPLAY_FONT_POINT_SIZE", 13);

        if (pixels < 8)
        {
            return 1;
        }
        
        if (pixels < 10)
        {
            return 2;
        }

        if (pixels < 14)
        {
            return 3;
        }

        if (pixels < 18)
        {
            return 4;
        }

        if (pixels < 22)
        {
            return 5;
        }

        if (pixels < 28)
        {
            return 6;
        }

        return 7;
    }

    private static String getFontName()
    {
        return PersistentSettings.getString("DISPLAY_FONT_FONT_NAME", "Arial");
    }
    
    /**
     * Invoked when the state of the underlying data source changes.
     */
    public final void refresh()
    {
        String s = appendNodes("", WordFinder.getInstance().getResults());
        StringBuffer buf = new StringBuffer();
        buf.append("<FONT face='" + getFontName() + "' size=" + getFontSizeCode() + ">");
        buf.append(s);
        buf.append("</FONT>");
        setText(buf.toString());
        // Selecting everything and then collapsing to 0,0 leaves an empty selection at the start.
        // getSelectedText() then returns null, so WordFinderPanel.searchSelected falls back to the
        // search field instead of reusing old text.
        select(0, getText().length());
        select(0, 0);
    }

    private String appendNodes(String collected, WordTreeNode root)
    {
        // Builds the string in pre-order, parent before children: a root "A" with children "B"
        // (which has child "C") and "D" yields "ABCD".
        collected += root.getValue();
        int i;
        int n = root.getChildCount();
        WordTreeNode node;

        for (i = 0; i < n; i++)
        {
            node = (WordTreeNode) root.getChildAt(i);
            collected = appendNodes(collected, node);
        }

        return collected;
    }
}

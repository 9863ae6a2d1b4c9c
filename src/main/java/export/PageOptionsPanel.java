/*
 * Builds a grid of page option rows, one per page type, each backed by a PageOptionsRow that owns
 * its widgets and settings keys. addRow places a row's widgets at the next free grid row,
 * optionally after a row of column labels. It also keeps each row so that saveAll and applyKind
 * can act on every row in the order added.
 */
package export;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class PageOptionsPanel extends JPanel
{
	public PageOptionsPanel(String aPrefix)
	{
		prefix = aPrefix;

		nextRow = 0;
		setLayout(new GridBagLayout());

		rows = new ArrayList();
	}

	/**
	 * Each call uses one grid row, or two when aShowHeader is true. HeaderFooterPanel adds
	 * FIRST_PAGE with labels, then LEFT_PAGES and RIGHT_PAGES, giving labels at row 0 and widgets
	 * at rows 1, 2 and 3.
	 */
	public final void addRow(String aKey, String aDescription, boolean aShowHeader)
	{
		if(aShowHeader)
		{
		 addColumnLabels(nextRow);
		 nextRow++;
		}
		addRowWidgets(aKey, nextRow, aDescription);
		nextRow++;
	}

	/**
	 * Column 0 is left blank above the row descriptions, and the labels in columns 1 to 7 line up
	 * with the order in which addRowWidgets places a row's widgets.
	 */
	private void addColumnLabels(int aRow)
	{
	    GridBagConstraints c;

	    JLabel blank = new JLabel();

		// add blank at first row
		c = new GridBagConstraints();
		c.gridy = aRow;
		c.anchor = GridBagConstraints.CENTER;

		c.gridx = 0;
		add(blank, c);

		JLabel left = new JLabel("Left");
		left.setToolTipText("Left align");
	    c.gridx++;
		add(left, c);

		JLabel center = new JLabel("Center");
		center.setToolTipText("Center align");
	    c.gridx++;
		add(center, c);

		JLabel right = new JLabel("Right");
		right.setToolTipText("Right align");
	    c.gridx++;
		add(right, c);

		JLabel story = new JLabel("Add Story Title?");
		story.setToolTipText("Add story title");
	    c.gridx++;
		add(story, c);

		JLabel chapter = new JLabel("Add Chapter Title?");
		chapter.setToolTipText("Add title of Chapter to " + chapterName);
	    c.gridx++;
		add(chapter, c);


		JLabel pageNumber = new JLabel("Page Number?");
		pageNumber.setToolTipText("Add page number");
	    c.gridx++;
		add(pageNumber, c);


		JLabel text = new JLabel("Text to display");
		text.setToolTipText("Text to display ");
	    c.gridx++;
		add(text, c);
	}

	private void addRowWidgets(String aKey, int aRow, String aDescription)
	{
		// The row is built with this panel's prefix, so its settings keys take the form prefix_key
		// followed by a suffix.
		PageOptionsRow po = new PageOptionsRow(this, prefix, aKey);

	    GridBagConstraints c;

		// add row with input fields
		JLabel first = new JLabel();
		first.setText(aDescription);

		c = new GridBagConstraints();
		c.gridy = aRow;

        c.gridx = 0;
		// The description is right-aligned with a 10-pixel gap before the radio buttons.
		c.insets.right = 10;
        c.anchor = GridBagConstraints.EAST;
		add(first, c);

		c.gridx++;
        c.anchor = GridBagConstraints.CENTER;
		add(po.getLeftButton(), c);

        c.gridx++;
		add(po.getCenterButton(), c);

        c.gridx++;
		add(po.getRightButton(), c);

        c.gridx++;
		add(po.getStoryTitleBox(), c);

        c.gridx++;
		add(po.getChapterTitleBox(), c);

        c.gridx++;
		add(po.getPageNumberBox(), c);

        // Only the text field stretches horizontally; it spans four columns from column 7 and gets
        // bottom padding to separate the rows.
        c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 50.0;
        c.gridwidth = 4;
        c.gridx++;
        c.insets.bottom = 10;
		add(po.getTextField(), c);

		rows.add(po);
	}

	public final void saveAll()
	{
		for(Iterator it = rows.iterator(); it.hasNext();)
		{
			((PageOptionsRow) it.next()).save();
		}
	}

	public final void applyKind(int aKind)
	{
		for(Iterator it = rows.iterator(); it.hasNext();)
		{
			PageOptionsRow po = ((PageOptionsRow) it.next());
			po.applyDefaults(aKind);
		}
	}

	private int nextRow;
	private String chapterName = "";
	/**
	 * Holds PageOptionsRow objects in insertion order; the list is raw, so entries are cast when
	 * used.
	 */
	private List rows = null;
	private String prefix = null;
}

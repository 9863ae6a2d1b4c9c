package wordfinder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class embeds and lays out the controls and labels inside the window.
 * Each row holds the optional labels and their controls, placed
 * horizontally in the grid bag layout.
 */
public class FormPanel extends JPanel {
	/*
	 Index of the next row to be added.
	 */
	private int rowIndex = 0;
	
	public FormPanel() {
		super(new BorderLayout());
		configureLayout();
	}
	/**
	 * Defines the grid structure and layout of this JPanel window
	 */
	private void configureLayout() {
		GridBagConstraints c;

		setLayout(new GridBagLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 99;
		c.insets = new Insets(5,0,0,0);
		c.weighty = 1.0;
		c.fill = GridBagConstraints.VERTICAL;
}
	/**
	 * Adds a new row to the form.  The given array of ComponentSlot objects
	 * represent the columns in the form.  Can contain ComponentSlot objects 
	 * consisting of just a scrolling list etc.
	 */
	public final void addRow(ComponentSlot[] slots) 
	{
		GridBagConstraints c;
		GridBagConstraints labelConstraints;
		int count,i;
		JLabel label;
		ComponentSlot slot;
		int labelCount, percentWidth,totalWidth;
		boolean hasText;

		totalWidth = 0;
		// An empty array, or widths summing to 0, makes the percent division throw
		// ArithmeticException.
		count = slots.length;
		for(i=0; i < count; i++) {
			totalWidth += slots[i].getWidth();
		}

		labelConstraints = new GridBagConstraints();
		labelConstraints.gridy = rowIndex;
		labelConstraints.insets = new Insets(0, 0, 0, 0);
		labelConstraints.anchor = GridBagConstraints.EAST;
		labelConstraints.fill = GridBagConstraints.NONE;
		labelConstraints.gridwidth = 1;

		c = new GridBagConstraints();
		c.gridy = rowIndex;
		c.insets = new Insets(0, 5, 0, 5);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;

		labelCount = 0;
		for(i=0; i < count; i++) {
			hasText = false;
			slot = slots[i];
			if(slot.getText() != null && !slot.getText().isEmpty()) {
				label = new JLabel(slot.getText());
				labelConstraints.gridx = labelCount;
				add(label, labelConstraints);
				hasText = true;
				labelCount++;
			}
			// Need to include label if present to get real width
			percentWidth = (100 * (slot.getWidth() -(hasText?1:0))) / totalWidth;
			c.gridwidth = percentWidth;
			c.gridx = labelCount;
			c.weightx = percentWidth;
			c.weighty = slot.getSpan();
			// A positive span lets the component grow vertically as well as horizontally.
			c.fill = c.weighty > 0 ?GridBagConstraints.BOTH:GridBagConstraints.HORIZONTAL;
			add(slot.getComponent(),c);
			// Labels take one column and components take percentWidth columns from one shared
			// counter, so the next cell starts after both.
			labelCount += percentWidth;
		}

		// Each call fills exactly one grid row.
		rowIndex++;
	}
}

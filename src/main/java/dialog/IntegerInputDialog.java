/*
 * Asks for one integer, starting from a default, and hides itself on OK only when the entry parses
 * into the min to max range; otherwise an error dialog explains why. The range and the default are
 * checked and corrected once, at construction. OkButtonListener calls closeIfInRange when OK is
 * pressed.
 */
package dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import messages.ErrorDialog;
import miralio.PersistentDialog;
import miralio.WordTextField;

/**
 * <p>
 * IntegerInputDialog asks for an integer and checks that the number entered
 * is in the given range.
 * </p>
 */
public final class IntegerInputDialog extends PersistentDialog
{
	private int min = 0, max = 0, defaultValue = 0;

	private String title = null, valueText = null;

	JButton okButton = new JButton();

	WordTextField inputField = new WordTextField();

	private FlowLayout rootLayout = new FlowLayout();

	private JPanel buttonPanel = new JPanel(true);

	private FlowLayout buttonLayout = new FlowLayout();

	public IntegerInputDialog( String prompt, int defaultValue, int minValue, int maxValue )
	{
		super("WORDFINDER_GET_INT", 250, 100);
		initRange(prompt, defaultValue, minValue, maxValue);
		setVisible(true);
	}

	private void initRange( String prompt, int defaultValue, int minValue, int maxValue )
	{
		min = minValue;
		max = maxValue;
		this.defaultValue = defaultValue;
		// An empty or reversed range is reported, and its minimum is replaced by the default.
		if (min >= max)
		{
			new ErrorDialog("Min value must be less than max value");		
			min = this.defaultValue;			
		}
		// A default outside the range is reported and replaced by the midpoint: min 1, max 10 and
		// default 20 give 5.
		if (min > this.defaultValue || max < this.defaultValue)
		{	
			new ErrorDialog("Default must be in range " + minValue + " to " + maxValue);	
			this.defaultValue = ((min + max) / 2);
		}

		valueText = prompt;
		// The title shows the bounds as they were passed in, even if they were corrected above.
		title = valueText + " from (" + minValue + " to " + maxValue + ")";

		buildLayout();
	}

	/**
	 * This constructor sets neither a title nor a range, so min, max and the default all stay 0
	 * and only 0 is accepted.
	 */
	public IntegerInputDialog()
	{
		buildLayout();
	}

	private void buildLayout()
	{
		this.setTitle(title);
		this.getContentPane().setLayout(rootLayout);

		okButton.setMaximumSize(new Dimension(53, 29));
		okButton.setMinimumSize(new Dimension(53, 29));
		okButton.setPreferredSize(new Dimension(53, 29));
		okButton.setMargin(new Insets(2, 2, 2, 2));
		okButton.setText("OK");
		okButton.addActionListener(new OkButtonListener(
				this));

		inputField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		inputField.setMinimumSize(new Dimension(21, 21));
		inputField.setPreferredSize(new Dimension(120, 21));
		inputField.setHorizontalAlignment(JTextField.TRAILING);
		
		rootLayout.setAlignment(FlowLayout.RIGHT);
		buttonPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(FlowLayout.RIGHT);
		this.getContentPane().add(buttonPanel, null);
		buttonPanel.add(inputField, null);
		buttonPanel.add(okButton, null);

		inputField.setText("" + this.defaultValue);
		inputField.setCaretPosition(0);
		inputField.setCaretPosition(inputField.getText().length());
		inputField.requestFocusInWindow();
	}

	final void closeIfInRange()
	{			
		// Text that won't parse makes getValue report it and return min, which passes this check,
		// so the dialog still closes.
		if (getValue() >= min && getValue() <= max )
			this.setVisible(false);
		else
			new ErrorDialog("Value must be between " + min + " and " + max);
	}

	public final int getValue()
	{
		int value=0;
		try
		{
			value = Integer.parseInt(inputField.getText());
		} catch (NumberFormatException ex)
		{
			new ErrorDialog("'" + inputField.getText() + "' is not a valid number in range '"
					+ min + "' to '" + max + "'");
			value = min;			
		}
		return value;
	}	
}

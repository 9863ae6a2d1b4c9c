/*
 * Presents a dialog in which the user types or pastes an activation number and submits it, or
 * switches to the older unlock-code dialog. The constructor builds the widgets through loadBounds.
 * The Activate handler calls tryActivate, which checks the text from readSerial with isValidFormat
 * before asking an ActivationRegistry to activate it. The handler then shows a success message, a
 * format hint or a failure message. The failure count is held in the dialog instance, so it
 * accumulates across clicks for the life of the instance.
 */
package elraren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import logging.ErrorLog;

import messages.ErrorDialog;

import org.jawin.COMException;

import res.ActivationRegistry;
import res.ProductDetails;

import miralio.PersistentDialog;
import miralio.RegistrationDialog;
import miralio.StoryWindow;
import miralio.WriteItUtils;
import miralio.MessageDialog;

/**
 * 
 * Dialog to allow user to enter an serialNumber and activate it.
 * 
 */
public final class ActivationDialog extends PersistentDialog
{
    /**
     * Entry field read by readSerial; it is null only until loadBounds creates it, and readSerial
     * guards against that case.
     */
    private JTextField serialField = null;
    /**
     * Counts well-formed numbers that the registry rejected; malformed input does not increase it.
     */
    int failedAttempts = 0;

    public ActivationDialog()
    {
    	// The key and the 500 by 380 size are passed to the PersistentDialog base.
    	super("ACTIVATE_SERIAL_NUMBER_DIALOG", 500, 380);

    	// Any exception while building the dialog is logged rather than thrown, so construction
    	// still returns a dialog that may be only partly built.
    	try
    	{
            WriteItUtils.setDialogIcon(this);

            loadBounds();
            failedAttempts = 0;
    	}
    	catch(Exception err)
    	{
            ErrorLog.logError("Problem showing dialog to activate serial number " + err); 
    	}
    }

    private void loadBounds()
    {
    	JPanel main = new JPanel(new BorderLayout());
    	JPanel buttons = new JPanel(new FlowLayout());

    	JTextArea intro = new JTextArea();
    	String introText = "To activate this copy please type your activation number in the space below. " +
    	                   "You only need to do this once on this computer. After activating this copy you " +
    	                   "can save stories and use all the add-ons." + WriteItUtils.lineSeparator +
    	                   WriteItUtils.lineSeparator +
    	                   "The activation number is in the email we sent to you." + WriteItUtils.lineSeparator +
    	                   WriteItUtils.lineSeparator +
    	                   "The simplest method is to cut and paste the value from the email and press [Activate]" + WriteItUtils.lineSeparator +
    	                   WriteItUtils.lineSeparator +
    	                   "The number starts with 'RSLWIN3000-' then has 5 sets of 4 characters " +
    	                   "separated by dashes. E.g. RSLWIN3000-XXXX-XXXX-XXXX-XXXX-XXXX" + WriteItUtils.lineSeparator +
    	                   WriteItUtils.lineSeparator +
    	                   "N.B. If you have an 8-character unlock code from an earlier version you can use the [Unlock] button. " +
    	                   "This is useful if you are installing on a PC without an internet connection.";

    	intro.setText(introText);
        intro.setEditable(false);
        // Disabled so the user cannot focus or edit the instructions; the disabled text color set
        // below keeps them black instead of greyed out.
        intro.setEnabled(false);
        intro.setLineWrap(true);
        intro.setWrapStyleWord(true);
        intro.setDisabledTextColor(Color.BLACK);
        intro.setMargin(new Insets(10, 10, 10, 10));

    	main.add(new JScrollPane(intro), BorderLayout.CENTER);

    	serialField = new JTextField();
        serialField.setMargin(new Insets(5, 5, 5, 5));

    	// add buttons
    	JButton activate = new JButton("Activate");
    	activate.setToolTipText("Activate using 'RSLWIN3000-' code");
    	activate.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent evt)
    		{
                // On success a message is shown and the dialog hides. Malformed input shows the
                // expected pattern and keeps the dialog open without counting a failure.
                if(tryActivate())
                {
                	new MessageDialog("Activation succeeded.");
                }
                else
                {
                    if(isValidFormat(readSerial()) == false)
                    {
                    	String msg = "Serial number starts with 'RSLWIN300-' followed by 5 sets of 4 characters " + WriteItUtils.lineSeparator +
                        "separated by dashes. E.g." + WriteItUtils.lineSeparator + WriteItUtils.lineSeparator + "RSLWIN3000-XXXX-XXXX-XXXX-XXXX-XXXX";
                    	new ErrorDialog(msg);
                    	return;
                    }
                    else
                    {
                    	// A rejected well-formed number keeps the dialog open while the count is 1
                    	// or 2; from the third rejection on, control falls through to
                    	// setVisible(false).
                    	failedAttempts++;
                        new ErrorDialog("Failed to activate. Please try again in a few minutes.");
                        if(failedAttempts < 3)
                        	return;
                    }
                }
                ActivationDialog.this.setVisible(false);
    		}
    	});

    	JButton unlock = new JButton("Unlock");
    	unlock.setToolTipText("Unlock using 8 character unlock code");
    	unlock.addActionListener(new ActionListener()
    	{
    		public void actionPerformed(ActionEvent evt)
    		{
    			// The unlock dialog is created first, then the story window's buy tab and title
    			// are refreshed, and this dialog hides whatever the unlock outcome.
    			new RegistrationDialog();
    			StoryWindow.getInstance().updateBuyTab();
    			StoryWindow.getInstance().updateTitle();
    			ActivationDialog.this.setVisible(false);
    		}
    	});


    	// add buttons
    	buttons.add(activate);
    	buttons.add(unlock);

    	// add buttons
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                saveBounds();
            }
        });
        buttons.add(cancel);


    	// serial number entry field
    	main.add(serialField, BorderLayout.SOUTH);

    	getContentPane().add(main, BorderLayout.CENTER);
    	getContentPane().add(buttons, BorderLayout.SOUTH);

    	setTitle("Activate Serial Number");

    	Font font = new Font("Arial", Font.PLAIN, 20);

        serialField.requestFocus(true);
        serialField.setFont(font);

    	// Empties the field and moves both selection ends to the end of the text, which for empty
    	// text leaves the caret at position 0 with nothing selected.
    	serialField.setText("");
    	serialField.setSelectionStart(-1);
    	serialField.setSelectionEnd(-1);
    	serialField.setSelectionStart(serialField.getText().length());
    	serialField.setSelectionEnd(serialField.getText().length());
    	serialField.requestFocus(true);
    }


	/**
	 * Returns true only when the text is well formed and the registry returns 0. A malformed entry
	 * skips the registry entirely; a COMException is logged and leaves the code at -1, so the
	 * result is false.
	 */
	protected final boolean tryActivate() throws HeadlessException
	{
		boolean codeActivated = false;
		final String codeString = readSerial();
		if(isValidFormat(codeString))
		{
	        Cursor originalCursor = getCursor();

	        ActivationRegistry reg = new ActivationRegistry(new ProductDetails());
        	// Starts at -1 so that a thrown COMException reads as failure in the check below.
        	int registrationCode = -1;
	        try
	        {
                //  Set the cursor on the form to show busy
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				registrationCode = reg.activateSerialNumber(codeString);
	        }
	        catch(COMException err)
	        {
	        	ErrorLog.logError("Failed to activate serial number '" + codeString + "' " + err);
	        }
	        finally
	        {
        		// Restored in finally so the wait cursor is removed whether activation returns or
        		// throws.
        		setCursor(originalCursor);
	        }

	        if(0 == registrationCode)
	        {
	        	codeActivated = true;
	        }
		}
		return codeActivated;
	}

	/**
	 * Checks only the shape of the entry after normalize. For RSLWIN3000-XXXX-XXXX-XXXX-XXXX-XXXX,
	 * the ten-character prefix plus five dash-and-four groups gives 10 + 5 × 5 = 35 characters,
	 * with dashes at indexes 10, 15, 20, 25 and 30. Any embedded space rejects the entry.
	 */
	protected final boolean isValidFormat(String code)
	{
		boolean validCode = true;
		code = normalize(code);
		// The length test comes first and || stops at the first true test, so the charAt calls
		// never read past the end of a shorter string; an empty entry fails here.
		if(  (code.length() != 35)
		  || (!code.startsWith(""))
		  || (code.charAt(10) != '-')
		  || (code.charAt(15) != '-')
		  || (code.charAt(20) != '-')
		  || (code.charAt(25) != '-')
		  || (code.charAt(30) != '-') 
		  || (code.indexOf(" ") >= 0))
		{
			validCode = false;
		}
		return validCode;
	}

	/**
	 * Maps null to an empty string, then upper-cases and trims, so isValidFormat always works on a
	 * non-null string.
	 */
	private static String normalize(String s)
	{
		if(null == s)
		{
			return "";
		}
		return s.toUpperCase().trim();
	}

	/**
	 * Returns the field text trimmed and upper-cased, or an empty string before the field exists.
	 * The Activate handler and tryActivate both validate this value, and tryActivate also sends it
	 * to the registry.
	 */
	private String readSerial()
	{
		String s = "";
		if(null != serialField)
		{
			s = serialField.getText();
		}
		return s.trim().toUpperCase();
	}

    /**
     * This is Cancel's only action: it hides the dialog without validating or activating anything.
     */
    private void saveBounds()
    {
        setVisible(false);
    }
}

package wordfinder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import miralio.PersistentDialog;
import miralio.WriteItUtils;

/**
 * A dialog that may display Ok and Cancel buttons at the bottom, depending on
 * the configuration, and checks the input on an Ok button click.
 *
 */
public final class ButtonDialog extends PersistentDialog
{
    /**
     * The four fields are copied from the constructor arguments before buildPanel() runs, because
     * buildPanel() reads the button flags while building the panel.
     */
    private boolean showOkButton = false;
    private boolean showCancelButton = false;
    private String dialogKey = "";
    private Container contentPane;

    /**
     * @param preferenceKey key under which the dialog settings are kept
     * @param initialWidth initial width of the dialog
     * @param initialHeight initial height of the dialog
     * @param title the dialog title
     * @param dialogName name of the dialog
     * @param showOkButtons whether to show the Ok button
     * @param showCancelButtons whether to show the Cancel button
     */
    public ButtonDialog(String preferenceKey, int initialWidth, int initialHeight, String title, String dialogName, boolean showOkButtons,
	    boolean showCancelButtons)
    {
	super(preferenceKey, initialWidth, initialHeight);
	setTitle(title);
	dialogKey = dialogName;

	// A null name is kept as null. Otherwise it is normalised, for example "Word Finder" becomes
	// "WORD_FINDER".
	if (dialogKey != null)
	{
	    dialogKey = dialogKey.toUpperCase().trim();
	    dialogKey = dialogKey.replace(' ', '_');
	}

	showOkButton = showOkButtons;
	showCancelButton = showCancelButtons;
	buildPanel();
    }

    private void buildPanel()
    {
	// Closing from the window frame does nothing by itself. The windowClosing listener below
	// routes it through dismiss(), like the buttons do.
	setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

	JPanel outerPanel = new JPanel(true);
	WriteItUtils.setAppIconImage(this);

	outerPanel.setLayout(new BorderLayout(10, 10));
	outerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	AbstractAction okAction = new AbstractAction("Ok")
	{
	    public final void actionPerformed(ActionEvent event)
	    {
		if (isInputValid())
		{
		    dismiss(ButtonDialog.this);
		}
	    }
	};

	AbstractAction cancelAction = new AbstractAction("Cancel")
	{
	    public final void actionPerformed(ActionEvent event)
	    {
		dismiss(ButtonDialog.this);
	    }
	};

	JPanel okCancelPanel;
	okCancelPanel = new javax.swing.JPanel(true);
	okCancelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

	if (showOkButton)
	{
	    JButton okButton = new JButton(okAction);
	    okCancelPanel.add(okButton);
	}

	if (showCancelButton)
	{
	    JButton cancelButton = new JButton(cancelAction);
	    okCancelPanel.add(cancelButton);
	}

	// The button strip is added only when at least one button is shown, so a dialog with no
	// buttons has no empty row at the bottom.
	if (showOkButton || showCancelButton)
	{
	    outerPanel.add(okCancelPanel, BorderLayout.SOUTH);
	}

	Container innerPanel = new JPanel(new BorderLayout());
	// Calling super bypasses the override here, so outerPanel becomes the dialog's real content
	// pane. setContentPane() calls, the first one here, add into its CENTER.
	super.setContentPane(outerPanel);
	setContentPane(innerPanel);

	addWindowListener(new WindowAdapter()
	{
	    public final void windowClosing(WindowEvent event)
	    {
		dismiss(ButtonDialog.this);
	    }
	});
    }

    private void close()
    {
	// Every close path (Ok, Cancel, window close) ends here and releases the native window.
	dispose();
	setVisible(false);
    }

    /**
     * @return the panel placed in the center of the dialog
     */
    public final Container getContentPane()
    {
	return contentPane;
    }

    /**
     * Places the panel in the center of the dialog.
     *
     * @param panel the panel to show
     */
    public final void setContentPane(Container panel)
    {
	// The given panel is added at CENTER of the outer panel, above the optional button strip in
	// SOUTH.
	contentPane = panel;
	super.getContentPane().add(contentPane, BorderLayout.CENTER);
    }

    /**
     * Checks the input before the dialog is closed with Ok.
     *
     * @return true if the dialog may be closed
     */
    protected static boolean isInputValid()
    {
	return true;
    }

    /**
     * the user wants to dismiss the dialog, such as by clicking Ok or Cancel.
     *
     * @param d the dialog to dismiss
     */
    static void dismiss(ButtonDialog d)
    {
	d.close();
    }
}

/*
 * Shows a modal single-line editor near a given screen point, prefilled with the given text, with
 * OK and cancel buttons. The constructor builds and shows the dialog, and because the dialog is
 * modal it returns only after the user dismisses it; the caller then reads isConfirmed and
 * getText. OK copies the field into the stored text and sets confirmed, while cancel clears
 * confirmed and leaves the stored text at its prefill.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edit text in popup dialog.
 * 
 *
 */
public final class TextEntryDialog extends JDialog {
	private JPanel buttonPanel = new JPanel( true );
	private JPanel contentPanel = new JPanel( true );
	/**
	 * Starts as the prefill and is overwritten only by confirm, so after a cancel getText returns
	 * the prefill.
	 */
	private String text = "";
	private String dialogTitle = "";
	private boolean confirmed = false;
	/**
	 * Requested position, replaced in buildUi by the result of clampToScreen.
	 */
	private Point location;
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private WordTextField textField = new WordTextField();
	private BorderLayout contentLayout = new BorderLayout();
	private JLabel leftLabel = new JLabel();
	private JLabel rightLabel = new JLabel();
	private JLabel topLabel = new JLabel();
	private FlowLayout buttonLayout = new FlowLayout();

	/**
	 * Setup and fill screen for given coordinates.
	 * 
	 * @param title Name for this dialog
	 * @param prefill Prefill content
	 * @param where initial screen coordinate
	 */
	public TextEntryDialog( String title, String prefill, Point where ) {
		// The dialog's owner is the story window instance.
		super( StoryWindow.getInstance() );
		try {
			WriteItUtils.setDialogIcon( this );
			location = where;
			dialogTitle = title;
			text = prefill;
			buildUi();
		} catch( Exception e ) {
			// A setup failure is only printed; the dialog may then show nothing, and isConfirmed
			// stays false.
			e.printStackTrace();
		}
	}

	/**
	 * Return text currently in editor buffer.
	 * 
	 * @return Whatever is being edited.
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Return true if caller wants result of edit.
	 * Value is set when this dialog is dismissed,
	 * regardless of exit button.
	 * 
	 * @return True if user exited with OK button.  
	 */
	public final boolean isConfirmed() {
		return confirmed;
	}

	private void buildUi() throws Exception {
		// Kept hidden while it is built; the final setVisible on this modal dialog blocks until
		// confirm or cancel hides it.
		this.setVisible( false );
		this.setModal( true );
		this.setTitle( dialogTitle );
		buttonPanel.setLayout( buttonLayout );
		contentPanel.setLayout( contentLayout );
		okButton.setMaximumSize( new Dimension( 35, 29 ) );
		okButton.setMinimumSize( new Dimension( 35, 29 ) );
		okButton.setPreferredSize( new Dimension( 35, 29 ) );
		okButton.setToolTipText( "Keep entered text" );
		okButton.setIcon(
			IconLoader.load( "OK24.gif" )
			);
		okButton.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				confirm();
			}
		});
		cancelButton.setMaximumSize( new Dimension( 35, 29 ) );
		cancelButton.setMinimumSize( new Dimension( 35, 29 ) );
		cancelButton.setPreferredSize( new Dimension( 35, 29 ) );
		cancelButton.setToolTipText( "Exit and do abandon text" );
		cancelButton.setIcon(
			IconLoader.load( "DeleteIt24.gif" )
			);
		cancelButton.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				cancel();
			}
		});
		textField.setMaximumSize( new Dimension( Integer.MAX_VALUE, 25 ) );
		textField.setText( text );
		leftLabel.setText( "  " );
		rightLabel.setText( "  " );
		topLabel.setText( " " );
		buttonLayout.setAlignment( FlowLayout.RIGHT );
		this.getContentPane().add( buttonPanel, java.awt.BorderLayout.SOUTH );
		this.getContentPane().add( contentPanel, java.awt.BorderLayout.CENTER );
		contentPanel.add( textField, java.awt.BorderLayout.CENTER );
		contentPanel.add( leftLabel, java.awt.BorderLayout.WEST );
		contentPanel.add( rightLabel, java.awt.BorderLayout.EAST );
		contentPanel.add( topLabel, java.awt.BorderLayout.NORTH );
		buttonPanel.add( okButton, null );
		buttonPanel.add( cancelButton, null );
		// The size must be set before the clamp below, which is given this width and height along
		// with the requested point.
		this.setSize( new Dimension( 473, 128 ) );
		location = WriteItUtils.clampToScreen(
			location.x, location.y,
			(int) this.getSize().getWidth(),
			(int) this.getSize().getHeight()
			);
		WriteItUtils.applyDefaultColors( textField );
		this.setLocation( location );
		this.setVisible( true );
	}

	/**
	 * Exit edit and indicate success.
	 */
	final void confirm() {
		confirmed = true;
		// Text is captured only here, so edits made before a cancel are discarded.
		text = textField.getText();
		this.setVisible( false );
	}

	/**
	 * Exit with no action
	 */
	final void cancel() {
		// Hiding the dialog releases the constructor's modal wait; the field's contents are not
		// copied.
		confirmed = false;
		this.setVisible( false );
	}
}

/*
 * Shows a dialog holding a read-only HTML pane and a close button, and opens activated links in
 * the system browser through BrowserLauncher. The HTML is first set directly on the pane, then
 * written to dialog.htm in the working directory and loaded back from that file. If writing the
 * file fails, setPage is skipped, a message dialog reports the problem, and the pane keeps the
 * text that was set directly.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Display HTML content in a dialog.
 * 
 * 
 */
public final class WebDialog extends PersistentDialog {
	private String html = "";
	/**
	 * Set by loadPage; every dialog uses the same file name, so a later dialog overwrites an
	 * earlier one's file.
	 */
	private String tempFilePath;
	private JPanel contentPanel = new JPanel( true );
	private JPanel buttonPanel = new JPanel( true );
	private JButton closeButton = new JButton();
	private JScrollPane scrollPane = new JScrollPane();
	private JEditorPane editorPane = new JEditorPane();
	private BorderLayout contentLayout = new BorderLayout();
	private FlowLayout buttonLayout = new FlowLayout();

	/**
	 * Visual items needed for dialog display
	 * 
	 * @param htmlMessage HTML to show to user
	 */
	public WebDialog( String htmlMessage ) {
		// The key and the two sizes are passed to PersistentDialog unchanged.
		super( "WEB_DIALOG", 400, 300 );
		try {
			html = htmlMessage;
			WriteItUtils.setDialogIcon( this );
			buildUi();
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	private void buildUi() throws Exception {
		editorPane.setFont( DisplayFont.getDisplayFont() );
		editorPane.setMinimumSize( new Dimension( 200, 26 ) );
		editorPane.setEditable( false );
		editorPane.setText( html );
		contentPanel.setLayout( contentLayout );
		buttonPanel.setLayout( buttonLayout );
		closeButton.setMaximumSize( new Dimension( 35, 29 ) );
		closeButton.setMinimumSize( new Dimension( 35, 29 ) );
		closeButton.setPreferredSize( new Dimension( 35, 29 ) );
		closeButton.setToolTipText( "Finish" );
		closeButton.setHorizontalAlignment( SwingConstants.RIGHT );
		closeButton.setIcon(
			IconLoader.load( "Exit24.gif" ) );
		closeButton.setMargin( new Insets( 0, 0, 0, 0 ) );
		closeButton.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				dismiss();
			}
		});
		scrollPane.setPreferredSize( new Dimension( 300, 29 ) );
		buttonLayout.setAlignment( FlowLayout.RIGHT );
		this.getContentPane().add( contentPanel, java.awt.BorderLayout.CENTER );
		this.getContentPane().add( buttonPanel, java.awt.BorderLayout.SOUTH );
		buttonPanel.add( closeButton, null );
		contentPanel.add( scrollPane, java.awt.BorderLayout.CENTER );
		scrollPane.getViewport().add( editorPane, null );
		scrollPane.setVerticalScrollBarPolicy( WriteItUtils.getVerticalScrollBarPolicy() );
		// Only ACTIVATED events, which are clicks, open a link; hover enter and exit events are
		// ignored.
		editorPane.addHyperlinkListener( new HyperlinkListener() {
			public final void hyperlinkUpdate( HyperlinkEvent linkEvent ) {
				if( linkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED ) {
					// Concatenating with an empty string turns the URL into its text form for
					// BrowserLauncher.
					openLink( "" + linkEvent.getURL() );
				}
			}
		});
		// The page is loaded after the link listener is attached and before the dialog is shown.
		loadPage();
		this.setVisible( true );
	}

	/**
	 * Open URL in web browser.
	 * 
	 * @param webPostUrl to bring up for user
	 */
	private static void openLink( String webPostUrl ) {
		BrowserLauncher.openInBrowser( webPostUrl );
	}

	/**
	 * Display content in editor pane.
	 */
	private void loadPage() {
		// Builds the path from the working directory and the platform separator, so a working
		// directory of /work gives /work/dialog.htm on Unix-like systems.
		final String separator = System.getProperty( "file.separator" );
		tempFilePath = System.getProperty( "user.dir" ) + separator + "dialog.htm";
		String inMem = html;
		try {
			// FileWriter with only a path writes in the platform's default encoding.
			FileWriter file = new FileWriter( tempFilePath );
			BufferedWriter hardWrite = new BufferedWriter( file );
			try {
				hardWrite.write( inMem );
			} finally {
				// Closing the buffered writer flushes it and also closes the wrapped FileWriter,
				// so the later file.close has nothing left to do.
				hardWrite.close();
			}
			file.close();
			editorPane.setEditable( false );
			// Loading the file URL replaces the text that buildUi set on the pane.
			editorPane.setPage( "file:" + tempFilePath );
		} catch( Exception e ) {
			new MessageDialog(
				"Problem displaying URL "
				);
		}
	}

	/**
	 * Hides the dialog and then disposes of it, releasing its window resources.
	 */
	private void dismiss() {
		this.setVisible( false );
		this.dispose();
	}
}

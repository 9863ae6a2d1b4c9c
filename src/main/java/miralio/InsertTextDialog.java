/*
 * Shows a modal dialog for picking a chapter, character, event, location, idea or note from a
 * Story and copying its text into a destination text pane. A row of radio buttons chooses which
 * Story list fills the left-hand list, and each button press rebuilds that list from the items'
 * keys. Choosing a row fetches the same Story list again and reads the item at the selected index,
 * so the list rows and the Story list must stay in the same order. The description has its link
 * and markup tags stripped before it appears in the text area. The insert button copies the marked
 * text, or all of it, over the destination pane's selection.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Insert text from any object in this project into text
 * of another object.
 * 
 */
public final class InsertTextDialog  extends PersistentDialog {
	private JPanel contentPanel = new JPanel( true );
	private BorderLayout contentLayout = new BorderLayout();
	/**
	 * Story whose lists are read on every rebuild and every selection; it is set before buildList
	 * first runs in the constructor.
	 */
	private Story dataSource;
	private JPanel topPanel = new JPanel( true );
	private BorderLayout topLayout = new BorderLayout();
	private String subtitle;
	private JScrollPane listScroll = new JScrollPane();
	/**
	 * Replaced by a new JList on every buildList call, so the font, selection mode and listener
	 * must be applied there rather than here.
	 */
	private JList itemList = new JList();
	private JPanel filterPanel = new JPanel( true );
	/**
	 * Lets only one of the six radio buttons be selected at a time, once buildUi adds them.
	 */
	private ButtonGroup filterGroup = new ButtonGroup();
	private JRadioButton characterRadio = new JRadioButton();
	private JRadioButton noteRadio = new JRadioButton();
	private JRadioButton ideaRadio = new JRadioButton();
	private JRadioButton locationRadio = new JRadioButton();
	private JRadioButton eventRadio = new JRadioButton();
	private JRadioButton chapterRadio = new JRadioButton();
	private JScrollPane textScroll = new JScrollPane();
	private JPanel buttonPanel = new JPanel( true );
	private JButton finishButton = new JButton();
	private JButton insertButton = new JButton();
	private JLabel statusLabel = new JLabel();
	/**
	 * Holds the stripped description; its selection decides what insertSelectedText copies.
	 */
	private JTextArea textArea = new JTextArea();
	/**
	 * Pane whose document receives the inserted text; its current selection is replaced.
	 */
	private JTextPane targetPane;
	private FlowLayout buttonLayout = new FlowLayout();

	/**
	 * Setup initial display.
	 * 
	 * @param storyDataSource story supplying the items
	 * @param windowCaption text appended to the window title
	 * @param destinationPane pane receiving the inserted text
	 */
	public InsertTextDialog( Story storyDataSource, String windowCaption, javax.swing.JTextPane destinationPane ) {
		super( "INSERT_TEXT_BOX", 600,400 );
		try {
			dataSource = storyDataSource;
			WriteItUtils.setDialogIcon( this );
			subtitle = windowCaption;
			targetPane = destinationPane;
			// buildList runs before buildUi selects any radio button, so filteredItems falls
			// through to its chapters default, which matches the chapter button that buildUi then
			// selects.
			buildList();
			// buildUi ends by showing the modal dialog, so the constructor does not return until
			// the dialog is hidden.
			buildUi();
		} catch( Exception e ) {
			// A setup failure is only printed, and the caller still gets the partly built dialog.
			e.printStackTrace();
		}
	}

	/**
	 * Build list contents for existing filter state.
	 */
	private void buildList() {
		// Collects each item's key in Story list order, so row i of the JList matches element i of
		// filteredItems(), which showDescription relies on.
		List keyList = new ArrayList();
		List dataList = filteredItems();
		for( int i = 0; i < dataList.size(); i++ ) {
			ListItem dataItem = (ListItem) dataList.get( i );
			keyList.add( dataItem.getKey() );
		}
		// A fresh JList replaces the old one on each rebuild, and any earlier selection is lost
		// with it.
		itemList = new JList( keyList.toArray() );
		itemList.setFont( new Font( "Dialog", Font.PLAIN, 14 ));
		// Single selection lets getSelectedIndex stand for one position in the data list.
		itemList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		itemList.addListSelectionListener( new ListSelectionListener() {
			public final void valueChanged( ListSelectionEvent listSelectionEvent ) {
				onSelectionChanged();
			}
		});
		// Adding to the viewport swaps the new list in as the scroll pane's view.
		listScroll.getViewport().add( itemList, null );
		listScroll.setVerticalScrollBarPolicy( WriteItUtils.getVerticalScrollBarPolicy() );
	}

	/**
	 * Get correct data list based on radio choice.
	 * 
	 * @return correct list of items.
	 */
	private java.util.List filteredItems() {
		java.util.List filtered = new ArrayList();
		java.util.List data = null;
		// Checks the buttons in a fixed order and returns the Story's own list for the first
		// selected one. With none selected, as during the constructor's first buildList, it
		// defaults to chapters.
		if( chapterRadio.isSelected() ) {
			data = dataSource.getChapters();
		} else if( characterRadio.isSelected() ) {
			data = dataSource.getCharacters();
		} else if( eventRadio.isSelected() ) {
			data = dataSource.getEvents();
		} else if( locationRadio.isSelected() ) {
			data = dataSource.getLocations();
		} else if( ideaRadio.isSelected() ) {
			data = dataSource.getIdeas();
		} else if( noteRadio.isSelected() ) {
			data = dataSource.getNotes();
		} else {
			data = dataSource.getChapters();
		}
		return data;
	}

	private void buildUi() throws Exception {
		// Modal is set before the final setVisible, so showing the dialog blocks the caller until
		// it is closed.
		this.setModal( true );
		this.addKeyListener( new KeyAdapter () {
			public final void keyPressed( KeyEvent keyEvent ) {
			}
		});
		contentPanel.setLayout( contentLayout );
		topPanel.setLayout( topLayout );
		topPanel.setAlignmentY( 5.0f );
		chapterRadio.setToolTipText( "Show chapter info" );
		// Chapters starts selected to match the list the constructor already built.
		chapterRadio.setSelected( true );
		chapterRadio.setText( "Chapters" );
		// Each radio button rebuilds the list from its own Story list; the text area keeps its old
		// description until a new row is chosen.
		chapterRadio.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				buildList();
			}
		});
		characterRadio.setToolTipText( "Show character info" );
		characterRadio.setText( "Characters" );
		characterRadio.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				buildList();
			}
		});
		noteRadio.setText( "Notes" );
		noteRadio.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				buildList();
			}
		});
		noteRadio.setToolTipText( "Show note information" );
		ideaRadio.setText( "Ideas" );
		ideaRadio.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				buildList();
			}
		});
		ideaRadio.setToolTipText( "Show idea info" );
		locationRadio.setText( "Locations" );
		locationRadio.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				buildList();
			}
		});
		locationRadio.setToolTipText( "Show location info" );
		eventRadio.setText( "Events" );
		eventRadio.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				buildList();
			}
		});
		eventRadio.setToolTipText( "Show event info" );
		listScroll.setBorder( BorderFactory.createLineBorder( Color.black ) );
		listScroll.setMinimumSize( new Dimension( 21, 200 ) );
		listScroll.setPreferredSize( new Dimension( 258, 200 ) );
		finishButton.setMaximumSize( new Dimension( 35, 29 ) );
		finishButton.setMinimumSize( new Dimension( 35, 29 ) );
		finishButton.setPreferredSize( new Dimension( 35, 29 ) );
		finishButton.setToolTipText( "Finish" );
		finishButton.setIcon( IconLoader.load( "Exit24.gif" ) );
		finishButton.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				close();
			}
		});
		// Inserting does not close the dialog, so several pieces can be inserted in one visit.
		insertButton.addActionListener( new ActionListener() {
			public final void actionPerformed( ActionEvent actionEvent ) {
				insertSelectedText();
			}
		} );
		insertButton.setToolTipText( "Insert text" );
		insertButton.setIcon( null );
		insertButton.setText( "Insert selected text" );
		insertButton.setPreferredSize( new Dimension( 145, 29 ) );
		insertButton.setMinimumSize( new Dimension( 135, 29 ) );
		insertButton.setMaximumSize( new Dimension( 145, 29 ) );
		statusLabel.setMaximumSize( new Dimension( 5, 17 ) );
		statusLabel.setMinimumSize( new Dimension( 5, 17 ) );
		statusLabel.setPreferredSize( new Dimension( 5, 17 ) );
		statusLabel.setToolTipText( "" );
		buttonPanel.setLayout( buttonLayout );
		textArea.setFont( DisplayFont.getDisplayFont() );
		textArea.setLineWrap( true );
		textArea.setWrapStyleWord( true );
		buttonLayout.setAlignment( FlowLayout.RIGHT );
		filterPanel.add( chapterRadio );
		filterPanel.add( characterRadio );
		filterPanel.add( eventRadio );
		filterPanel.add( locationRadio );
		filterPanel.add( ideaRadio );
		filterPanel.add( noteRadio );
		this.getContentPane().add( contentPanel, java.awt.BorderLayout.CENTER );
		this.getContentPane().add( filterPanel, java.awt.BorderLayout.NORTH );
		contentPanel.add( topPanel, java.awt.BorderLayout.NORTH );
		contentPanel.add( listScroll, java.awt.BorderLayout.WEST );
		contentPanel.add( textScroll, java.awt.BorderLayout.CENTER );
		textScroll.getViewport().add( textArea );
		textScroll.setVerticalScrollBarPolicy( WriteItUtils.getVerticalScrollBarPolicy() );
		contentPanel.add( buttonPanel, java.awt.BorderLayout.SOUTH );
		buttonPanel.add( insertButton, null );
		buttonPanel.add( statusLabel, null );
		buttonPanel.add( finishButton, null );
		// The title joins the Story's display name and the caller's caption with a space; for
		// example, a story named Tale and the caption Insert give "Tale Insert".
		this.setTitle( dataSource.getDisplayName() + " " + subtitle );
		// Once grouped, selecting one button clears the others; chapter stays the selected one.
		filterGroup.add( chapterRadio );
		filterGroup.add( characterRadio );
		filterGroup.add( eventRadio );
		filterGroup.add( locationRadio );
		filterGroup.add( ideaRadio );
		filterGroup.add( noteRadio );
		// Showing the modal dialog blocks here until close hides it.
		this.setVisible( true );
	}

	/**
	 * Joins the nickname, the text and the relationships as of the Story date, each followed by a
	 * space; a negative position gives a placeholder message instead.
	 */
	private String describeCharacter( java.util.List filteredList, int selectedPosition ) {
		String description = "";
		if( selectedPosition >= 0 ) {
			// The cast holds because showDescription calls this method only while the character
			// button is selected.
			Character selected = (Character) filteredList.get( selectedPosition );
			description += selected.getNickname() + " ";
			description += selected.getText() + " ";
			description += selected.describeRelationships( dataSource.getStoryDate() ) + " ";
		} else {
			description = "No character selected";
		}
		return description;
	}

	/**
	 * A chapter contributes only its text, followed by one space.
	 */
	private static String describeChapter( java.util.List filteredData, int selectedPosition ) {
		String description = "";
		if( selectedPosition >= 0 ) {
			Chapter2 selected = (Chapter2) filteredData.get( selectedPosition );
			description += selected.getText() + " ";
		} else {
			description = "No chapter selected";
		}
		return description;
	}

	/**
	 * Fetches the active Story list again and describes the item at the selected row, using the
	 * describer that matches the selected radio button. When no row is selected, as after a filter
	 * change, the text area is left unchanged.
	 */
	private void showDescription() {
		java.util.List filteredData = filteredItems();
		String description = "";
		int selectedPosition;
		if( (selectedPosition = itemList.getSelectedIndex()) >= 0 ) {
			if( chapterRadio.isSelected() ) {
				description = describeChapter( filteredData, selectedPosition );
			} else if( characterRadio.isSelected() ) {
				description = describeCharacter( filteredData, selectedPosition );
			} else if( eventRadio.isSelected() ) {
				description = describeEvent( filteredData, selectedPosition );
			} else if( locationRadio.isSelected() ) {
				description = describeLocation( filteredData, selectedPosition );
			} else if( ideaRadio.isSelected() ) {
				description = describeIdea( filteredData, selectedPosition );
			} else if( noteRadio.isSelected() ) {
				description = describeNote( filteredData, selectedPosition );
			}
			// Link tags are stripped first and markup tags second, and the result replaces
			// whatever the text area held.
			description = LinkExpander.stripLinkTags( description );
			textArea.setText( WriteItUtils.stripMarkupTags( description ) );
		}
	}

	/**
	 * Events, notes, ideas and locations each give their display name and text, each followed by a
	 * space; for example, the name Storm and the text Rain give "Storm Rain ".
	 */
	private static String describeEvent( java.util.List filteredData, int selectedPosition ) {
		String description = "";
		if( selectedPosition >= 0 ) {
			Event selected = (Event) filteredData.get( selectedPosition );
			description += selected.getDisplayName() + " ";
			description += selected.getText() + " ";
		} else {
			description = "No event selected";
		}
		return description;
	}

	/**
	 * Same shape as describeEvent, for Note items.
	 */
	private static String describeNote( java.util.List filteredData, int selectedPosition ) {
		String description = "";
		if( selectedPosition >= 0 ) {
			Note selected = (Note) filteredData.get( selectedPosition );
			description += selected.getDisplayName() + " ";
			description += selected.getText() + " ";
		} else {
			description = "No note selected";
		}
		return description;
	}

	/**
	 * Same shape as describeEvent, for Idea items.
	 */
	private static String describeIdea( java.util.List filteredData, int selectedPosition ) {
		String description = "";
		if( selectedPosition >= 0 ) {
			Idea selected = (Idea) filteredData.get( selectedPosition );
			description += selected.getDisplayName() + " ";
			description += selected.getText() + " ";
		} else {
			description = "No idea selected";
		}
		return description;
	}

	/**
	 * Same shape as describeEvent, for Location items.
	 */
	private static String describeLocation( java.util.List filteredData, int selectedPosition ) {
		String description = "";
		if( selectedPosition >= 0 ) {
			Location selected = (Location)  filteredData.get( selectedPosition );
			description += selected.getDisplayName() + " ";
			description += selected.getText() + " ";
		} else {
			description = "No location selected";
		}
		return description;
	}

	/**
	 * Runs on each selection event from the current JList.
	 */
	private void onSelectionChanged() {
		showDescription();
	}

	/**
	 * Finish this dialog.
	 */
	final void close() {
		// Disposes of the window and then hides it, which ends the modal show begun in buildUi.
		super.dispose();
		this.setVisible( false );
	}

	/**
	 * Insert marked text, or all text, into the destination pane.
	 */
	final void insertSelectedText() {
		// With nothing marked in the text area, getSelectedText returns null, so the whole
		// description is used.
		String markedText = textArea.getSelectedText();
		if( markedText == null ) {
			markedText = textArea.getText();
		}
		Document destination = targetPane.getDocument();
		// With no selection, start equals end at the caret, so nothing is removed and the text
		// goes in at the caret; for example, a selection from 4 to 9 removes 5 characters and then
		// inserts at 4.
		int startPos = targetPane.getSelectionStart();
		int endPos = targetPane.getSelectionEnd();
		try {
			// If marked, zap this selection first
			if( startPos >= 0 && endPos > startPos ) {
				destination.remove( startPos, endPos - startPos );
			}
			// Insert new text
			if( startPos >= 0 ) {
				destination.insertString( startPos, markedText, null );
			}
		} catch( BadLocationException e ) {
			// An invalid position is reported in a message dialog rather than thrown to the
			// caller.
			new MessageDialog( "Cannot insert text " );
		}
	}
}

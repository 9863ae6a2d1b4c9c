/*
 * Collects find text, replace text and two match options for a replace. The combos are seeded from
 * two recent-entry lists and the check boxes from persistent settings. Start validates the input,
 * saves the options and history, sets confirmed and closes. Exit closes without confirming.
 * Callers read isConfirmed and the getters after the dialog has closed.
 */
package search;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import miralio.MessageDialog;
import miralio.PersistentDialog;
import miralio.PersistentSettings;
import miralio.RecentList;

public final class ReplaceOptionsDialog extends PersistentDialog {
	private BorderLayout borderLayout = new BorderLayout();
	private JPanel topPanel = new JPanel(true);
	private JPanel centerPanel = new JPanel(true);
	private JPanel bottomPanel = new JPanel(true);
	private FlowLayout buttonLayout = new FlowLayout();
	private JButton exitButton = new JButton();
	private JButton startButton = new JButton();
	private JCheckBox matchCaseBox = new JCheckBox();
	private JCheckBox wholeWordBox = new JCheckBox();
	private GridBagLayout gridLayout = new GridBagLayout();
	private JLabel findLabel = new JLabel();
	private JLabel replaceLabel = new JLabel();
	private RecentList findHistory = new RecentList("FIND_AND_REPLACE_FIND", 9);
	private RecentList replaceHistory = new RecentList("FIND_AND_REPLACE_REPLACE",9);

	/**
	 * Each combo is built from a fresh array of history entries, so entries added later appear
	 * only in a new dialog.
	 */
	private JComboBox findCombo =
		new JComboBox(findHistory.getEntries().toArray());
	private JComboBox replaceCombo =
		new JComboBox(replaceHistory.getEntries().toArray());

	/**
	 * Set only by a Start that passes validation; Exit leaves it false.
	 */
	private boolean confirmed = false;

	/**
	 * A null selection becomes "", so replacing with nothing is allowed, while getFindText can
	 * still return null.
	 */
	public final String getReplaceText() {
		String entry = "";
		entry = (String) replaceCombo.getSelectedItem();
		if (entry == null) {
			entry = "";
		}
		return entry;
	}

	public final String getFindText() {
		return (String) findCombo.getSelectedItem();
	}

	public ReplaceOptionsDialog() {
		super("REPLACE_OPTIONS", 350, 170);
		buildLayout();
	}

	public final boolean isConfirmed() {
		return this.confirmed;
	}

	public final boolean isMatchCase() {
		return matchCaseBox.isSelected();
	}

	public final boolean isWholeWord() {
		return wholeWordBox.isSelected();
	}

	/**
	 * The find and replace rows sit in a grid bag at the top, the check boxes in the centre and
	 * the buttons right-aligned at the bottom. Order of adds within a panel sets screen order, so
	 * Match whole words precedes Match case and Start precedes Exit.
	 */
	private void buildLayout() {
		this.getContentPane().setLayout( borderLayout );

		bottomPanel.setLayout( buttonLayout );
		buttonLayout.setAlignment( FlowLayout.RIGHT );
		exitButton.setMaximumSize( new Dimension( 34, 32 ) );
		exitButton.setMinimumSize( new Dimension( 34, 32 ) );
		exitButton.setPreferredSize( new Dimension( 34, 32 ) );
		exitButton.setIcon( IconLoader.load( "Exit24.gif" ) );
		exitButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		exitButton.setText( "" );
		exitButton.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		onExitClicked();
		}} );

		startButton.setPreferredSize( new Dimension( 38, 32 ) );
		startButton.addActionListener( new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		onStartClicked();
		}} );

		startButton.setMargin( new Insets( 2, 2, 2, 2 ) );
		startButton.setText( "Start" );
		matchCaseBox.setActionCommand( "iCheckBox1" );
		matchCaseBox.setHorizontalTextPosition( SwingConstants.LEADING );
		matchCaseBox.setText( "Match case" );

		// Both check boxes start from the states saved by the last Start attempt, defaulting to
		// false.
		matchCaseBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_CASE", false));

		wholeWordBox.setText( "Match whole words" );
		wholeWordBox.setActionCommand( "iCheckBox1" );
		wholeWordBox.setHorizontalTextPosition( SwingConstants.LEADING );
		wholeWordBox.setSelected(PersistentSettings.getBoolean("FIND_AND_REPLACE_WHOLE_WORD", false));

		// Only the height of 70 counts in the NORTH region, since BorderLayout stretches the
		// width.
		topPanel.setPreferredSize( new Dimension( 10, 70) );

		topPanel.setRequestFocusEnabled( true );
		topPanel.setLayout( gridLayout );
		findLabel.setHorizontalAlignment( SwingConstants.TRAILING );
		findLabel.setText( "Find what" );
		replaceLabel.setHorizontalAlignment( SwingConstants.TRAILING );
		replaceLabel.setText( "Replace with" );
		// Editable so text can be typed as well as chosen from history.
		findCombo.setEditable( true );
		replaceCombo.setEditable( true );

		centerPanel.add( wholeWordBox );

		bottomPanel.add( startButton );

		this.getContentPane().add( topPanel, BorderLayout.NORTH );
		this.getContentPane().add( centerPanel, BorderLayout.CENTER );
		this.getContentPane().add( bottomPanel, BorderLayout.SOUTH );

		bottomPanel.add( exitButton );
		centerPanel.add( matchCaseBox );

		// Labels sit in column 0 with no extra width; the combos span columns 1 to 4 with weightx
		// 1.0, so they take all spare width, with 10 pixel side gaps and 5 pixels below the find
		// row.
		topPanel.add(findLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
		,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		topPanel.add(findCombo, new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 10), 0, 0));
		topPanel.add(replaceCombo, new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0
		,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		topPanel.add(replaceLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	private void closeWindow() {
		super.dispose();
		this.dispose();
		this.setVisible(false);
	}

	/**
	 * Check box states are saved before validation, so they persist even when the input is
	 * rejected. Null or empty find text, or replace text equal to find text, shows a message and
	 * leaves the dialog open. Example: find cat and replace cat is rejected. On success both texts
	 * join their histories before closing.
	 */
	private void confirmReplacement() {
		String replaceTxt = getReplaceText();
		String findTxt = getFindText();

		PersistentSettings.putBoolean("FIND_AND_REPLACE_CASE",matchCaseBox.isSelected());
		PersistentSettings.putBoolean("FIND_AND_REPLACE_WHOLE_WORD",wholeWordBox.isSelected());

		if (findTxt == null || findTxt .equals("")) {
			new MessageDialog("Need to specify word to replace");
			return;
		}

		if (replaceTxt.equals(findTxt)){
			new MessageDialog("Old and new words must be different");
			return;
		}

		findHistory.addEntry(findTxt);
		replaceHistory.addEntry(replaceTxt);
		this.confirmed = true;
		super.dispose();
		this.dispose();
		this.setVisible(false);
	}

	void onExitClicked() { closeWindow(); }
	void onStartClicked() { confirmReplacement(); }
}

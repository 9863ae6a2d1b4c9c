/*
 * Shows the keys of a list of ListItem objects and records whether the user picked one. The
 * constructor builds the controls and makes the dialog visible. The caller then reads isAccepted
 * and getSelectedIndex; the index matches a position in the items list because rows are built in
 * the same order. Accepting, cancelling, closing the window or clicking a row all dispose and hide
 * the dialog, and only accept and a row click set the accepted flag.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog to select a link item
 */
public final class LinkEditorDialog extends PersistentDialog {
	//=============================================================================
	// Private Variables
	//=============================================================================
	private BorderLayout borderLayout = new BorderLayout();
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	/**
	 * Stays false unless accept or a row click sets it.
	 */
	private boolean accepted = false;
	private String title = null;
	private List items = null;
	private JPanel buttonPanel = new JPanel(true);
	private GridBagLayout buttonLayout = new GridBagLayout();
	private JLabel statusLabel = new JLabel();
	private JList itemList = new JList();
	private JScrollPane listScroll = new JScrollPane();
	//=============================================================================
	// Public Methods
	//=============================================================================
	/**
	 * Standard Constructor
	 * @param title Title of this Dialog
	 * @param items items to choose from
	 */
	public LinkEditorDialog(final String title, final List items) {
		super("LINK_EDITOR", 400, 150);
		this.title = title;
		setTitle(this.title);
		this.items = items;
		buildUi();
		setVisible(true);
	}	
	/**
	 * Builds one row per item from its key, in list order, so row i stands for items.get(i). A
	 * null items list gives an empty list, and an entry that is not a ListItem makes the cast
	 * throw.
	 */
	private JList buildItemList(final String title) {
		List listItems = new ArrayList();
		if (items != null) {
			for (int i = 0;  i < items.size(); i++) {
				listItems.add(((ListItem)items.get(i)).getKey());
			}
		}
		JList listBox = new JList(listItems.toArray());
		listBox.setFont(new Font("Dialog", 0, 12));
		listBox.setToolTipText(title);
		return listBox;
	}
	/**
	 * Determine the selected item
	 * @return index of the selected item, or -1 if there is no list
	 */
	public final int getSelectedIndex() {
		// The result is also -1 when no row is selected. The selection is kept after the dialog is
		// disposed, so it can be read once the dialog closes.
		if (itemList != null) {return itemList.getSelectedIndex();}
		return -1;
	}
	/**
	 * This is where we arrange the controls:
	 * _______________________________________________
	 * |+                      Title                  X|
	 * |-----------------------------------------------|
	 * | [list                                     ]   |
	 * |                                               |
	 * |___________________________    [ OK] [Cancel]  |
	 * ------------------------------------------------
	 */
	private void buildUi() {
		// The list is built first because the mouse listener and the scroll viewport below both
		// need it.
		itemList = buildItemList("Select Link Item");
		getContentPane().setLayout(borderLayout);
		cancelButton.setToolTipText("Ignore link");
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionDelegate(this));
		okButton.setToolTipText("Use link");
		okButton.setText("OK");
		okButton.addActionListener(new ActionHandler(this));
		buttonPanel.setLayout(buttonLayout);
		statusLabel.setText(" ");
		listScroll.setPreferredSize(new Dimension(20, 20));
		itemList.addMouseListener(new ForwardingMouseListener(this));
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(okButton,     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
		buttonPanel.add(cancelButton,  new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
		buttonPanel.add(statusLabel,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		this.getContentPane().add(listScroll, BorderLayout.CENTER);
		listScroll.getViewport().add(itemList, null);
	}
	//=============================================================================
	// Private Methods
	//=============================================================================
	protected final void processWindowEvent(final WindowEvent windowEvent) {
		super.processWindowEvent(windowEvent);
		// Closing the window goes through cancel, which never sets accepted, so a closed
		// dialog reports not accepted.
		if (windowEvent.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}
	}
	/**
	 * The flag is set before disposing, so isAccepted reports true once the dialog is gone.
	 */
	final void accept() {
		accepted = true;
		super.dispose();
		setVisible(false);
	}
	final void cancel() {
		super.dispose();
		setVisible(false);
	}
	/**
	 * Check for acceptance
	 *  @return accepted status after dialog done
	 */
	public final boolean isAccepted() {return accepted;}
	final void onItemClicked(final MouseEvent e) {
		// Any click count of one or more accepts, so a single click on the list closes the dialog
		// as accepted.
		if (e.getClickCount() >= 1) {
			accepted = true;
			super.dispose();
			setVisible(false);
		}
	}
}

/*
 * Shows a modal dialog with a random tip fetched under the WN_TIP key, a button for another tip, a
 * close button, and a checkbox saved to the SHOW_STARTUP_TIPS setting. Both constructors build and
 * display the dialog in initComponents. Because the dialog is modal, the constructor does not
 * return until the dialog is hidden or closed. One actionPerformed handler serves all three
 * controls by checking the event source, and dispose detaches it and drops the component
 * references.
 */
package miralio;

import icons.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public final class TipOfTheDayDialog extends JDialog implements ActionListener
{

	private JPanel buttonPanel = new JPanel(true);
	private JPanel centerPanel = new JPanel(true);
	private JScrollPane scrollPane = new JScrollPane();
	private JTextArea tipArea = new JTextArea();
	private JCheckBox showTipsCheckBox = new JCheckBox();
	private JButton closeButton = new JButton();
	private JButton nextTipButton = new JButton();
	private JPanel spacerPanel = new JPanel(true);
	private JPanel northPanel = new JPanel(true);
	private JLabel iconLabel = new JLabel();
	private JLabel titleLabel = new JLabel();
	private BorderLayout borderLayout = new BorderLayout();

	private Border tipBorder;
	
	public TipOfTheDayDialog()
	{
		// The icon is set before initComponents because that method ends by showing the modal
		// dialog.
		WriteItUtils.setDialogIcon(this);
		
		initComponents();

		
	}

	public TipOfTheDayDialog(JFrame frame)
	{
		super(frame);

		WriteItUtils.setDialogIcon(this);
		
		initComponents();

	}

	private void initComponents()
	{
		tipBorder = BorderFactory.createEmptyBorder(5,5,5,5);
		
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Modal, so the setVisible(true) at the end blocks the caller until the user closes or
		// hides the dialog.
		this.setModal(true);
		
		// The checkbox starts from the stored setting and defaults to checked when none is saved.
		showTipsCheckBox.setSelected(PersistentSettings.getBoolean("SHOW_STARTUP_TIPS",true));
		showTipsCheckBox.setText("Show tips on startup?");
		showTipsCheckBox.setBounds(new Rectangle(110, 14, 225, 25));
		showTipsCheckBox.addActionListener(this);
		scrollPane.getViewport().setBackground( UIManager.getColor( "EditorPane.background"));
		scrollPane.setBorder(BorderFactory.createLineBorder(Color.black));
		scrollPane.setOpaque(false);
		this.setTitle("");
		// Null layout: the children of buttonPanel are placed only by their setBounds rectangles.
		buttonPanel.setLayout(null);
		centerPanel.setLayout(borderLayout);
		tipArea.setFont(DisplayFont.getDisplayFont());
		tipArea.setBorder(tipBorder);
		// Non-opaque, so the viewport's EditorPane background shows behind the tip text.
		tipArea.setOpaque(false);
		tipArea.setDisabledTextColor(Color.black);
		tipArea.setEditable(false);
		tipArea.setMargin(new Insets(20, 20, 20, 20));
		tipArea.setSelectedTextColor(new java.awt.Color(255, 223, 198));
		tipArea.setLineWrap(true);
		tipArea.setRows(1);
		tipArea.setWrapStyleWord(true);
		// The first tip is picked here; showNextTip replaces it with another entry fetched the
		// same way.
		tipArea.setText(getTipText());
		closeButton.setBounds(new java.awt.Rectangle(384, 10, 35, 29));
		closeButton.setMaximumSize(new java.awt.Dimension(35, 29));
		closeButton.setMinimumSize(new java.awt.Dimension(35, 29));
		closeButton.setPreferredSize(new java.awt.Dimension(35, 29));
		closeButton.setToolTipText("Exit tip of the day");
		closeButton.setIcon(IconLoader.loadIcon("Exit24.gif"));
		closeButton.addActionListener(this);
		// Placed at x 349 with width 35, so it ends exactly where the close button starts at x
		// 384; both sit inside the 439-wide dialog.
		nextTipButton.setBounds(new java.awt.Rectangle(349, 10, 35, 29));
		nextTipButton.setMaximumSize(new java.awt.Dimension(35, 29));
		nextTipButton.setMinimumSize(new java.awt.Dimension(35, 29));
		nextTipButton.setPreferredSize(new java.awt.Dimension(35, 29));
		nextTipButton.setToolTipText("Get another tip");
		nextTipButton.setIcon(IconLoader.loadIcon("TipOfTheDay24.gif"));
		nextTipButton.addActionListener(this);
		northPanel.setMinimumSize(new java.awt.Dimension(10, 45));
		northPanel.setPreferredSize(new java.awt.Dimension(10, 45));
		iconLabel.setIcon(IconLoader.loadIcon("App32.gif"));
		titleLabel.setFont(new java.awt.Font("Arial", 0, 32));
		titleLabel.setText("  Tip of the Day");
		spacerPanel.setBounds(new java.awt.Rectangle(0, 0, 10, 10));
		buttonPanel.setName("");
		buttonPanel.setMinimumSize(new java.awt.Dimension(100, 50));
		buttonPanel.setPreferredSize(new java.awt.Dimension(100, 50));
		this.getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
		this.getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);
		centerPanel.add(scrollPane, java.awt.BorderLayout.CENTER);
		this.getContentPane().add(northPanel, java.awt.BorderLayout.NORTH);
		
		scrollPane.getViewport().add(tipArea, null);
		
		scrollPane.setVerticalScrollBarPolicy(
		WriteItUtils.getVerticalScrollBarPolicy() );
			
		buttonPanel.add(closeButton, null);
		buttonPanel.add(nextTipButton, null);
		buttonPanel.add(spacerPanel, null);
		buttonPanel.add(showTipsCheckBox, null);
		northPanel.add(iconLabel, null);
		northPanel.add(titleLabel, null);
		// Size must be set before centring and showing, since nothing after setVisible runs until
		// the modal dialog is dismissed.
		this.setSize(new java.awt.Dimension(439, 274));
		
		new CenterHelper(this);
		
		this.toFront();
		this.setVisible(true);

	}
	
	private static String getTipText()
	{
		return WriteItUtils.getRandomEntry("WN_TIP");
	}
	
	public final void actionPerformed(ActionEvent actionEvent)
	{
		// Dispatches by identity on the event source; an event from any other component is
		// ignored.
		if (actionEvent.getSource() == closeButton)
			hideDialog();
		else if (actionEvent.getSource() == showTipsCheckBox)
			saveShowTipsSetting();
		else if (actionEvent.getSource() == this.nextTipButton)
			showNextTip();
	}
	
	private void hideDialog()
	{
		// Only hides the dialog, which lets the blocked constructor return; the window's own close
		// box disposes it instead, through DISPOSE_ON_CLOSE.
		this.setVisible(false);
	}
	
	public final void dispose()
	{
		
		// Listeners are removed before the fields are nulled, so no further action event reaches
		// this dialog.
		showTipsCheckBox.removeActionListener(this);
		closeButton.removeActionListener(this);
		nextTipButton.removeActionListener(this);
		buttonPanel = null;
		centerPanel = null;
		scrollPane = null;
		tipArea = null;
		showTipsCheckBox = null;
		closeButton = null;
		nextTipButton = null;
		spacerPanel = null;
		northPanel = null;
		iconLabel = null;
		titleLabel = null;
		borderLayout = null;
		tipBorder = null;

		super.dispose();
	}
	
	private void showNextTip()
	{
		tipArea.setText(getTipText());
	}
	
	private void saveShowTipsSetting()
	{
		// Saved on every toggle, not when the dialog closes.
		PersistentSettings.putBoolean("SHOW_STARTUP_TIPS",showTipsCheckBox.isSelected());
	}
}

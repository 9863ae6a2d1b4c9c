package visual;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import logging.ErrorLog;
import miralio.WriteItUtils;

/**
 * This class is a modal dialog with the icons in a grid. The user can click on one to select it and the selected index is
 * returned.
 */
public final class IconPicker extends JDialog {

	/**
	 * Returns a random icon index with bit 3 cleared, i.e. one of the male icons.
	 */
	public static int randomMaleIconIndex() {
		// Index = row * 16 + column, so bit 3 of the index is set exactly when the column is 8-15,
		// the female icons. Clearing it never raises the value, e.g. 29 becomes 21 (row 1, column
		// 5).
		return WriteItUtils.randomInt(0, 80) & 0xfff7;
	}

	/**
	 * Returns a random icon index with bit 3 set, i.e. one of the female icons.
	 */
	public static int randomFemaleIconIndex() {
		// ORing in 8 keeps any value 0-79 within 0-79, e.g. 21 becomes 29 (row 1, column 13) and
		// 71 becomes 79.
		return WriteItUtils.randomInt(0, 80) | 0x8;
	}

	/**
	 * Set the dialog icon.
	 * 
	 * @param parent
	 *            the dialog to set the icon of.
	 */
	private static void setDialogIcon(final JDialog parent) {
		// The file is looked up relative to the working directory. Toolkit.getImage loads lazily,
		// so a missing file raises no exception here.
		final String szFilename = new StringBuffer().append(System.getProperty("user.dir"))
				.append(System.getProperty("file.separator")).append("App32.gif").toString();
		// The icon is set on the frame found for the dialog, not on the dialog itself.
		final Frame f = JOptionPane.getFrameForComponent(parent);
		final Toolkit theKit = Toolkit.getDefaultToolkit();
		final Image theImage = theKit.getImage(szFilename);
		f.setIconImage(theImage);
	}

	/**
	 * 5 rows of 16 give the 80 buttons, indexed row * 16 + column as in iconForIndex.
	 */
	GridLayout gridLayout = new GridLayout(5, 16);
	/** The position to display the dialog at. */
	private Point position;
	/** The index of the icon that the user has chosen. */
	private int selectedIndex = -1;
	/** The buttons supplied for the user to choose with the mouse. */
	private JButton[] buttons = null;
	BorderLayout borderLayout = new BorderLayout();
	JPanel buttonPanel = new JPanel(true);

	public IconPicker(final Point pos) {
		this(pos, "Click on icon to use");
	}

	private IconPicker(final Point pos, final String message) {
		buttons = new JButton[80];
		final Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
		final int iMaxWidth = (int)size.getWidth();
		final int iMaxHeight = (int)size.getHeight();
		// Default to the centre of the screen.
		position = pos == null ? new Point(iMaxWidth / 2, iMaxHeight / 2) : pos;
		// Adjust the end co-ords by the size of the icon matrix.
		final int iIconsWidth = 280;
		final int iIconsHeight = 252;
		// When pos is given, this moves the caller's Point itself. Example: a null pos on a
		// 1920x1080 screen gives the centre (960, 540), then a top-left of (820, 414).
		position.x = position.x - iIconsWidth / 2;
		position.y = position.y - iIconsHeight / 2;
		// Check if off the screen and if so, move it.
		if (position.x < 0) position.x = 0;
		// The left and top clamps run first, so on a screen smaller than the dialog the right and
		// bottom clamps win and the position can go negative.
		if (position.y < 0) position.y = 0;
		// Leave an extra 60 pixels at the bottom of the screen.
		if (position.x + iIconsWidth > iMaxWidth) position.x = iMaxWidth - iIconsWidth;
		// Example: pos (1900, 1050) on 1920x1080 gives (1760, 924), which is clamped to (1640,
		// 768).
		if (position.y + iIconsHeight > iMaxHeight - 60) position.y = iMaxHeight - iIconsHeight - 60;
		// Set up the grid for the buttons.
		gridLayout.setHgap(0);
		gridLayout.setVgap(0);
		layoutComponents();
		// Add the icons.
		int iIndex = 0;
		for (int row = 0; row < 5; row++) {
			for (int column = 0; column < 16; column++) {
				final JButton button = new JButton("");
				button.setIcon(loadIcon(row, column));
				button.addActionListener(new ActionListener() {
					/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
					@Override
					public final void actionPerformed(final java.awt.event.ActionEvent e) {
						IconPicker.this.onButtonClicked(e);
					}
				});
				// Matches the 15x22 pixel size of the icons built by loadIcon.
				final Dimension minSize = new Dimension(15, 22);
				button.setMinimumSize(minSize);
				button.setMaximumSize(minSize);
				button.setPreferredSize(minSize);
				button.setBorder(null);
				button.setMargin(new Insets(0, 0, 0, 0));
				button.setBackground(Color.white);
				buttonPanel.add(button);
				buttons[iIndex++] = button;
			}
		}
		// Now set up this dialog.
		setTitle(message);
		setSize(iIconsWidth, iIconsHeight);
		setModal(true);
		setLocation(position);
		setDialogIcon(this);
		buttons[0].requestFocusInWindow();
	}

	/** @see JDialog#processWindowEvent(WindowEvent) */
	@Override
	protected final void processWindowEvent(final WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) {
			// Closing the window counts as cancelling.
			selectedIndex = -1;
			dispose();
			setVisible(false);
		}
	}

	/** Releases the buttons and disposes the dialog. */
	@Override
	public final void dispose() {
		// Clear the buttons array, so its memory can be garbage collected.
		for (int i = 0; i < 80; i++)
			if (buttons != null && i < buttons.length) buttons[i] = null;
		// Later calls find buttons null and skip the loop.
		buttons = null;
		// Call the normal dispose method.
		super.dispose();
	}

	/** Return the index of the icon that was selected by the user, or -1 if the operation was cancelled. */
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	private void layoutComponents() {
		this.getContentPane().setLayout(borderLayout);
		buttonPanel.setLayout(gridLayout);
		buttonPanel.setBackground(new Color(240, 240, 240));
		this.getContentPane().add(buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * Loads the icon for the given grid position, with its white pixels replaced by the colour for that position.
	 * 
	 * @param row
	 *            0-4, row number in the grid.
	 * @param column
	 *            0-15, column number in the grid.
	 */
	private static ImageIcon loadIcon(final int row, final int column) {
		String szFilename;
		Toolkit kit;
		// Columns 0-7 use male images and columns 8-15 female ones. Rows 2, 3 and 4 pick the
		// narrow, wide and short variants, and rows 0 and 1 the plain one.
		if (column < 8) {
			// Different icon for males
			switch (row) {
				case 2:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconMaleNarrow.gif";
					break;
				case 3:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconMaleWide.gif";
					break;
				case 4:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconMaleShort.gif";
					break;
				default:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconMale.gif";
			}
		}
		else
			switch (row) {
				case 2:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconFemaleNarrow.gif";
					break;
				case 3:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconFemaleWide.gif";
					break;
				case 4:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconFemaleShort.gif";
					break;
				default:
					kit = Toolkit.getDefaultToolkit();
					szFilename = "IconFemale.gif";
			}
		final Image image = kit.getImage(szFilename);
		// Grab the pixels.
		final int w = 15;
		final int h = 22;
		final int pixels[] = new int[w * h];
		int widthSuggestion = w;
		// Grabs the top-left 15x22 pixels with a scan width of 15. grabPixels waits for the lazily
		// loaded image.
		final PixelGrabber grabber = new PixelGrabber(image, 0, 0, w, h, pixels, 0, widthSuggestion);
		try {
			// If interrupted, the error is only logged, and pixels not yet grabbed stay 0.
			grabber.grabPixels();
		} catch (final InterruptedException e) {
			ErrorLog.logError(new StringBuffer().append("Problem getting icon pixels ").append(e).toString());
		}
		// The row parity picks the half of the array, the column picks the colour within it.
		final int[] themeColors =
				{-0x1000000, -16776961, -14647264, -65536, -16711681, -4194112, -32768, -256, -2241332, -7829249, -7798904,
						-30584, -4456449, -30465, -17536, -1};
		// Eight colours per half. Example: row 3, column 10 gives 1 * 8 + 2 = 10.
		final int iColourIndex = row % 2 * (themeColors.length / 2) + column % (themeColors.length / 2);
		final int positionColour = themeColors[iColourIndex];
		// Now replace the white pixels with the colour for this position.
		final int WHITE = -1;
		// Only pixels exactly equal to WHITE are replaced.
		for (int i = 0; i < w * h; i++)
			if (pixels[i] == WHITE) pixels[i] = positionColour;
		// The JButton serves only as a Component to create the image.
		final Image colouredImage = new JButton().createImage(new MemoryImageSource(w, h, pixels, 0, widthSuggestion));
		return new ImageIcon(colouredImage);
	}

	/** Records which button was clicked and closes the dialog. */
	private void onButtonClicked(final java.awt.event.ActionEvent actionevent) {
		// Find out which button was pressed.
		final JButton button = (JButton)actionevent.getSource();
		selectedIndex = -1;
		// Searched before dispose, which nulls the buttons array.
		for (int i = 0; i < buttons.length; i++)
			if (button == buttons[i]) {
				selectedIndex = i;
				break;
			}
		dispose();
		setVisible(false);
	}

	/** Returns the ImageIcon for the given index, taken modulo 80. */
	public static ImageIcon iconForIndex(final int iconIndex) {
		// Expects iconIndex >= 0. A negative remainder gives a negative column and colour index,
		// which throws ArrayIndexOutOfBoundsException. Example: 85 becomes 5, which is row 0,
		// column 5.
		final int i = iconIndex % 80;
		// Convert index in 0-79 range to row,col pair.
		int row = i / 16;
		final int col = i % 16;
		return loadIcon(row, col);
	}
}

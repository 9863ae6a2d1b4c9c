/*
 * Holds the widgets for one page-type row of header or footer options: three alignment radio
 * buttons, title and page checkboxes, and free text. build loads each value from
 * PersistentSettings, save writes the values back, and applyDefaults resets them. All three use
 * the same keys, formed from the panel prefix, the row key and a fixed suffix. The default for
 * each widget depends on the page kind and on which row this is.
 */
package export;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import miralio.PersistentSettings;

final class PageOptionsRow
{
	public PageOptionsRow(PageOptionsPanel aPanel, String aPrefix, String aKey)
	{
		// keyPrefix joins the panel prefix and row key, so NOVEL_FOOTER and LEFT_PAGES give
		// NOVEL_FOOTER_LEFT_PAGES. build reads both fields, so it must run after they are set.
		keyPrefix = aPrefix + "_" + aKey;
		rowKey = aKey;
		build();
	}


	// aKind: 1 = header, 2 = footer
	private boolean isLeftDefault(int aKind)
	{
		// Left alignment is the default only for footer LEFT_PAGES rows.
		boolean leftDefault = false;
		if(aKind == 2 && rowKey.equals("LEFT_PAGES"))
		{
			leftDefault = true;
		}
		return leftDefault;
	}

	private boolean isCenterDefault(int aKind)
	{
		// Headers center every row; footers center only the first page.
		boolean theDefault = false;
		if(aKind == 1 ||
		  (aKind == 2 && rowKey.equals("FIRST_PAGE")))
		{
			theDefault = true;
		}
		return theDefault;
	}

	private boolean isRightDefault(int aKind)
	{
		boolean theDefault = false;
		if(aKind == 2 && rowKey.equals("RIGHT_PAGES"))
		{
			theDefault = true;
		}
		return theDefault;
	}

	private boolean isPageNumberDefault(int aKind)
	{
		// Footers number the left and right pages but not the first page; headers have no page
		// number by default.
		boolean theDefault = false;
		if(aKind == 2 &&
		  (rowKey.equals("LEFT_PAGES") ||
		   rowKey.equals("RIGHT_PAGES")))
		{
			theDefault = true;
		}
		return theDefault;
	}

	private static boolean isStoryDefault(int aKind)
	{
		boolean theDefault = false;
		// Headers show the story title by default, and isChapterDefault gives footers the chapter
		// title instead.
		if(aKind == 1)
		{
			theDefault = true;
		}
		return theDefault;
	}

	private static boolean isChapterDefault(int aKind)
	{
		boolean theDefault = false;
		if(aKind == 2)
		{
			theDefault = true;
		}
		return theDefault;
	}


	private boolean isCountDefault(int aKind)
	{
		boolean theDefault = false;
		// Same rule as isPageNumberDefault, applied to the page count box.
		if(aKind == 2 &&
		  (rowKey.equals("LEFT_PAGES") ||
		   rowKey.equals("RIGHT_PAGES")))
		{
			theDefault = true;
		}
		return theDefault;
	}

	/**
	 * Sets every widget to the defaults for aKind and empties the text without writing to
	 * settings; save must be called to keep the values. The alignment buttons share a ButtonGroup,
	 * so the button set to true decides which one stays selected; for a footer RIGHT_PAGES row
	 * that is rightButton.
	 */
	public final void applyDefaults(int aKind)
	{
		leftButton.setSelected(isLeftDefault(aKind));
		centerButton.setSelected(isCenterDefault(aKind));
		rightButton.setSelected(isRightDefault(aKind));
		pageNumberBox.setSelected(isPageNumberDefault(aKind));
		storyTitleBox.setSelected(isStoryDefault(aKind));
		chapterTitleBox.setSelected(isChapterDefault(aKind));
		pageCountBox.setSelected(isCountDefault(aKind));
		text.setText("");
	}

	private void build()
	{
	    // Grouping the three alignment buttons allows only one of them to be selected at a time.
	    ButtonGroup radioGrp = new ButtonGroup();

	    // The page kind is inferred from the key prefix. A prefix whose last "FOOTER" follows its
	    // last "HEADER", or one lacking "HEADER", gives 2. For example, "NOVEL_HEADER_FIRST_PAGE" gives 1.
	    boolean footerRow = keyPrefix.lastIndexOf("FOOTER") > keyPrefix.lastIndexOf("HEADER");

		// This local kind is the header or footer number.
		int kind = (footerRow || (keyPrefix.indexOf("HEADER") < 0)) ? 2 : 1;

		leftButton = new JRadioButton();;
		leftButton.setToolTipText("Align left");
		// Each widget reads its own key under keyPrefix and passes the kind-based default as the
		// fallback argument.
		leftButton.setSelected(PersistentSettings.getBoolean(keyPrefix + "_LEFT", isLeftDefault(kind)));
	    radioGrp.add(leftButton);

		centerButton = new JRadioButton();
		centerButton.setToolTipText("Align center");
		centerButton.setSelected(PersistentSettings.getBoolean(keyPrefix + "_CENTER", isCenterDefault(kind)));
	    radioGrp.add(centerButton);

		rightButton = new JRadioButton();
		rightButton.setToolTipText("Align right");
		rightButton.setSelected(PersistentSettings.getBoolean(keyPrefix + "_RIGHT", isRightDefault(kind)));
	    radioGrp.add(rightButton);

		storyTitleBox = new JCheckBox();
		storyTitleBox.setToolTipText("Use story title");
		storyTitleBox.setSelected(PersistentSettings.getBoolean(keyPrefix + "_STORY_TITLE", isStoryDefault(kind)));

		chapterTitleBox = new JCheckBox();
		chapterTitleBox.setToolTipText("Use chapter title");
		chapterTitleBox.setSelected(PersistentSettings.getBoolean(keyPrefix + "_CHAPTER_TITLE", isChapterDefault(kind)));

		pageNumberBox = new JCheckBox();
		pageNumberBox.setToolTipText("Add page number");
		pageNumberBox.setSelected(PersistentSettings.getBoolean(keyPrefix + "_PAGE_NUMBER", isPageNumberDefault(kind)));

		pageCountBox = new JCheckBox();
		pageCountBox.setToolTipText("Add page number");
		pageCountBox.setSelected(PersistentSettings.getBoolean(keyPrefix + "_PAGE_COUNT", isCountDefault(kind)));

		text = new JTextField(PersistentSettings.getString(keyPrefix + "_TEXT", ""));
		text.setToolTipText("Text to display");
	}

	final JRadioButton getLeftButton()
	{
		return leftButton;
	}
	final JRadioButton getRightButton()
	{
		return rightButton;
	}
	final JRadioButton getCenterButton()
	{
		return centerButton;
	}

	final JCheckBox getPageNumberBox()
	{
		return pageNumberBox;
	}

	final JCheckBox getStoryTitleBox()
	{
		return storyTitleBox;
	}

	final JCheckBox getChapterTitleBox()
	{
		return chapterTitleBox;
	}

	final JTextField getTextField()
	{
		return text;
	}

	final void save()
	{
		// Writes each widget's state under the same keys that build reads.
		PersistentSettings.putBoolean(keyPrefix + "_LEFT", leftButton.isSelected());
		PersistentSettings.putBoolean(keyPrefix + "_CENTER", centerButton.isSelected());
		PersistentSettings.putBoolean(keyPrefix + "_RIGHT", rightButton.isSelected());

		PersistentSettings.putBoolean(keyPrefix + "_STORY_TITLE", storyTitleBox.isSelected());
		PersistentSettings.putBoolean(keyPrefix + "_CHAPTER_TITLE", chapterTitleBox.isSelected());
		PersistentSettings.putBoolean(keyPrefix + "_PAGE_NUMBER", pageNumberBox.isSelected());
		PersistentSettings.putBoolean(keyPrefix + "_PAGE_COUNT", pageCountBox.isSelected());

		PersistentSettings.putString(keyPrefix + "_TEXT", text.getText());
	}

	/**
	 * keyPrefix starts every settings key, while rowKey alone selects the per-row defaults.
	 */
	private String keyPrefix = null;
	private String rowKey = null;

	private JRadioButton leftButton = null;
	private JRadioButton rightButton = null;
	private JRadioButton centerButton = null;

	private JCheckBox pageNumberBox = null;
	private JCheckBox pageCountBox = null;

    private JCheckBox storyTitleBox = null;
    private JCheckBox chapterTitleBox = null;

    private JTextField text = null;
}

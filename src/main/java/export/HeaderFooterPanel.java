/*
 * Lays out a settings panel for the page headers or the page footers of one book: a font section
 * above a grid of per-page options. Both sections store their values under a shared prefix built
 * from the book name and kind. saveSettings and resetDefaults forward to each section in turn.
 */
package export;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import miralio.FontSettingsPanel;

/**
 * class to allow entry of headers and footers that will
 * appear on the top or bottom of pages.
 */
public final class HeaderFooterPanel extends JPanel
{
	/**
	 * pageKind 1 builds header settings and 2 builds footer settings; the assert is checked only
	 * when assertions are enabled.
	 */
	public HeaderFooterPanel(String bookName, int pageKind)
	{
		// 1 = header, 2 = footer
		assert(pageKind == 1 || pageKind == 2);

		this.pageKind = pageKind;
		this.bookName = bookName;

		// For book Novel and kind 2 this yields NOVEL_FOOTER; an unrecognised kind leaves NOVEL_.
		String prefix = buildPrefix();

	    setLayout(new GridBagLayout());

	    fontPanel = new FontSettingsPanel(prefix, "Courier", false, false, false, 12);
	    pagesPanel = new PageOptionsPanel(buildPrefix());

	    pagesPanel.addRow("FIRST_PAGE", "First Page", true);
	    pagesPanel.addRow("LEFT_PAGES", "Left Pages", false);
	    pagesPanel.addRow("RIGHT_PAGES", "Right Pages", false);

	    GridBagConstraints c;
	    c = new GridBagConstraints();
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.BOTH;


	    // major components
	    c.weightx = 100.0;
	    // The font section gets weight 40 against 20 for the page options, so extra height is
	    // split two to one.
	    c.weighty = 40.0;
	    c.gridy = 0;
	    c.gridx = 0;
	    add(fontPanel, c);

	    c.weighty = 20.0;
        c.gridy++;
	    add(pagesPanel, c);
	}

	public final void saveSettings()
	{
		fontPanel.saveSettings();
		pagesPanel.saveAll();
	}

	public final void resetDefaults(int kind)
	{
		fontPanel.resetDefaults();
		// Rows reset to the defaults for the kind given here, which need not match the kind passed
		// at construction.
		pagesPanel.applyKind(kind);
	}

	private String buildPrefix()
	{
		return (bookName + "_" + kindName(pageKind)).toUpperCase();
	}

	private static String kindName(int aKind)
	{
		String s = "";
		switch(aKind)
		{
			case 1:
				s = "HEADER";
				break;
			case 2:
				s = "FOOTER";
				break;
		}
		return s;
	}

	private final int pageKind;
	private final String bookName;
	
	private FontSettingsPanel fontPanel = null;
	private PageOptionsPanel pagesPanel = null;
}

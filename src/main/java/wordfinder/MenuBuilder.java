/*
 * Builds a menu bar with one menu per part of speech, each holding one item per pointer symbol,
 * plus a History menu of recent words and a Setup menu. On refresh it enables each part-of-speech
 * menu from WordFinder's match flags and hides every pointer item. It then shows only the items
 * whose part-of-speech code equals a match's word type and whose symbol is among that word's
 * pointer terms, and finally rebuilds History. buildMenus runs from the constructor and must come
 * before refresh, which reads the four menu fields.
 */
package wordfinder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import dialog.IntegerInputDialog;
import miralio.PersistentSettings;
import miralio.RecentList;

/**
 * Loads and refreshes menus available for a WordFinder lookup.
 *
 */
public final class MenuBuilder implements Refreshable
{
    private JMenu nounMenu;
    private JMenu verbMenu;
    private JMenu adjectiveMenu;
    private JMenu adverbMenu;
    private JMenu historyMenu;
    private JMenuBar menuBar = new JMenuBar();

    public MenuBuilder()
    {
	buildMenus();
    }

    /**
     * Rebuilds the menu from the stored recent list on each call. With no entries the menu is left
     * empty and disabled; otherwise it gets a Words submenu and a Clear item.
     */
    private void rebuildHistory()
    {
	historyMenu.removeAll();

	JMenuItem clear;
	clear = new JMenuItem("Clear history");
	clear.addActionListener(new java.awt.event.ActionListener()
	{
	    public final void actionPerformed(ActionEvent e)
	    {
		handleClearHistory(MenuBuilder.this);
	    }
	});

	JMenuItem item;
	JMenu wordMenu = new JMenu("Words");
	RecentList recentWords = new RecentList("WORDFINDER_WORD", 20);
	List wordHistory = recentWords.getEntries();

	int itemCount = 0;

	for (Iterator i = wordHistory.iterator(); i.hasNext();)
	{
	    itemCount++;
	    item = new JMenuItem((String) (i.next()));
	    wordMenu.add(item);
	    item.addActionListener(new java.awt.event.ActionListener()
	    {
		public final void actionPerformed(ActionEvent e)
		{
		    // A JMenuItem with no action command set reports its text, so this is the word shown
		    // on the item.
		    String word = e.getActionCommand();
		    String[] selectedWordTypeCategory = new String[] {"ALL"};
		    WordFinder.getInstance().lookUp(word, selectedWordTypeCategory, -1);
		}
	    });
	}

	if (itemCount > 0)
	{
	    historyMenu.setEnabled(true);
	    historyMenu.add(wordMenu);
	    historyMenu.add(clear);
	}
	else
	{
	    historyMenu.setEnabled(false);
	}
    }

    /**
     * Removes entries stored under the "WORDFINDER_WORD_" prefix, then rebuilds so the History
     * menu matches what remains.
     */
    private void clearHistory()
    {
	RecentList recentWords = new RecentList("WORDFINDER_WORD", 20);
	recentWords.removeStoredEntries("WORDFINDER_WORD_");
	rebuildHistory();
    }

    private static void promptMaxWords()
    {
	int max = 200;
	int min = 1;
	int maxWords = PersistentSettings.getInt("PATTERN_MAXIMUM_WORDS", 20);
	IntegerInputDialog dialog = new IntegerInputDialog("Maximum number of words to find for a pattern", maxWords, min, max);
	int selectedNumber = dialog.getValue();

	// Any value outside 1 to 200 is replaced by 20: 0 or 250 becomes 20, while 150 is stored as it
	// is.
	if ((selectedNumber < min) || (selectedNumber > max))
	{
	    selectedNumber = 20;
	}

	PersistentSettings.putInt("PATTERN_MAXIMUM_WORDS", selectedNumber);
    }

    public final JMenuBar getMenuBar()
    {
	return menuBar;
    }

    /**
     * Invoked when the state of the underlying data source changes.
     */
    public final void refresh()
    {
	WordFinder dict = WordFinder.getInstance();
	nounMenu.setEnabled(dict.hasNounMatch());
	verbMenu.setEnabled(dict.hasVerbMatch());
	adjectiveMenu.setEnabled(dict.hasAdjectiveMatch());
	adverbMenu.setEnabled(dict.hasAdverbMatch());
	// Items are only ever made visible in updateMenu, so they must all be hidden first, or items
	// from an earlier lookup would stay visible.
	hideMenuItems();
	List word = dict.getMatches();

	for (Iterator i = word.iterator(); i.hasNext();)
	{
	    BaseWord w = (BaseWord) i.next();
	    updateMenus(w);
	}

	// Reads the stored recent list again so History reflects its current contents.
	rebuildHistory();
    }

    private void updateMenus(BaseWord word)
    {
	updateMenu(nounMenu, word);
	updateMenu(verbMenu, word);
	updateMenu(adjectiveMenu, word);
	updateMenu(adverbMenu, word);
    }

    /**
     * Each match is checked against all four menus, but the part-of-speech test lets only one menu
     * react. For example, a verb match (type 1) with an "@" term shows the Verb menu's hypernym
     * item, not the Noun menu's "@" item (code 0). The cast assumes that every item in these menus
     * was built by addPointerItems.
     */
    private static void updateMenu(JMenu menu, BaseWord word)
    {
	Component item;
	Component[] array = menu.getMenuComponents();
	JMenuItem menuItem;
	PointerAction action;
	WordTerm wt;

	for (int i = 0; i < array.length; i++)
	{
	    item = (Component) (array[i]);

	    if (item instanceof JMenuItem)
	    {
		menuItem = (JMenuItem) item;
		action = (PointerAction) (menuItem.getAction());

		if (action.getPosCode() == word.getWordType())
		{
		    for (Iterator j = word.pointerSymbolIterator(); j.hasNext();)
		    {
			wt = (WordTerm) j.next();

			if (wt.getText().equals(action.getSymbol()))
			{
			    menuItem.setVisible(true);

			    // One matching term is enough to show the item, so the remaining terms are
			    // skipped.
			    break;
			}
		    }
		}
	    }
	}
    }

    /**
     * Only the four part-of-speech menus are reset; History and Setup keep their visibility.
     */
    private void hideMenuItems()
    {
	Component item;
	JMenuItem menuItem;
	Component[] array = nounMenu.getMenuComponents();

	for (int i = 0; i < array.length; i++)
	{
	    item = (Component) (array[i]);

	    if (item instanceof JMenuItem)
	    {
		menuItem = (JMenuItem) item;
		menuItem.setVisible(false);
	    }
	}

	array = verbMenu.getMenuComponents();

	for (int i = 0; i < array.length; i++)
	{
	    item = (Component) (array[i]);

	    if (item instanceof JMenuItem)
	    {
		menuItem = (JMenuItem) item;
		menuItem.setVisible(false);
	    }
	}

	array = adjectiveMenu.getMenuComponents();

	for (int i = 0; i < array.length; i++)
	{
	    item = (Component) (array[i]);

	    if (item instanceof JMenuItem)
	    {
		menuItem = (JMenuItem) item;
		menuItem.setVisible(false);
	    }
	}

	array = adverbMenu.getMenuComponents();

	for (int i = 0; i < array.length; i++)
	{
	    item = (Component) (array[i]);

	    if (item instanceof JMenuItem)
	    {
		menuItem = (JMenuItem) item;
		menuItem.setVisible(false);
	    }
	}
    }

    /**
     * Build all menus displayed in the main menu bar.
     */
    private void buildMenus()
    {
	// create the Nouns menu
	nounMenu = new JMenu("Noun");
	addPointerItems(nounMenu, NounPointers.getPointers());
	menuBar.add(nounMenu);

	// create the Verbs menu
	verbMenu = new JMenu("Verb");
	addPointerItems(verbMenu, VerbPointers.getPointers());
	menuBar.add(verbMenu);

	// create the Adjectives menu
	adjectiveMenu = new JMenu("Adjective");
	addPointerItems(adjectiveMenu, AdjectivePointers.getPointers());
	menuBar.add(adjectiveMenu);

	// create the Adverbs menu
	adverbMenu = new JMenu("Adverb");
	addPointerItems(adverbMenu, AdverbPointers.getPointers());
	menuBar.add(adverbMenu);

	// create the History menu
	historyMenu = new JMenu("History");
	// historyMenu is assigned just before this call because rebuildHistory dereferences it.
	rebuildHistory();

	// create the Setup menu
	JMenu setupMenu;
	setupMenu = new JMenu("Setup");

	JMenuItem maxWordsItem;
	maxWordsItem = new JMenuItem("Maximum words for pattern");
	setupMenu.add(maxWordsItem);
	maxWordsItem.addActionListener(new java.awt.event.ActionListener()
	{
	    public final void actionPerformed(ActionEvent e)
	    {
		handleMaxWords(MenuBuilder.this);
	    }
	});

	menuBar.add(historyMenu);
	menuBar.add(setupMenu);
    }

    private void addPointerItems(JMenu menu, PointerSymbol[] pointers)
    {
	JMenuItem item;
	PointerSymbol ps;

	for (int i = 0; i < pointers.length; i++)
	{
	    ps = pointers[i];
	    item = new JMenuItem();
	    // The action is created without a name, so setAction would leave the item without text.
	    // The text is therefore set afterwards from the symbol's name.
	    item.setAction(new PointerAction(ps));
	    item.setText(ps.getName());

	    // Symbols with an empty description, such as the adjective "&", get no tooltip.
	    if (ps.getDescription().length() > 0)
	    {
		item.setToolTipText(ps.getDescription());
	    }

	    menu.add(item);
	}
    }

    static void handleClearHistory(MenuBuilder n)
    {
	n.clearHistory();
    }

    static void handleMaxWords(MenuBuilder n)
    {
	promptMaxWords();
    }

    /**
     * Looks up the current word for one pointer symbol.
     */
    private static final class PointerAction extends AbstractAction
    {
	/**
	 * Holds one symbol. Clicking looks up WordFinder's current word for that symbol alone and for
	 * its part-of-speech code, and updateMenu uses the two getters to match items to results.
	 */
	private PointerSymbol pointer = null;

	PointerAction(PointerSymbol ps)
	{
	    pointer = ps;
	    setEnabled(true);
	}

	public final void actionPerformed(ActionEvent e)
	{
	    WordFinder dctn = WordFinder.getInstance();
	    String word = dctn.getWord();
	    dctn.lookUp(word, new String[] {pointer.getSymbol()}, pointer.getPosCode());
	}

	final int getPosCode()
	{
	    return pointer.getPosCode();
	}

	final String getSymbol()
	{
	    return pointer.getSymbol();
	}
    }
}

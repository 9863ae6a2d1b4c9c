package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.Test;

/** Writing tools (jobs J7): run from the story window's text panes and menus. */
public class WritingToolsTest {

  /** The first text pane showing in the story window (the Overview text). */
  static WNTextPane pane(Component c) {
    if (c instanceof WNTextPane && c.isShowing()) {
      return (WNTextPane) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        WNTextPane p = pane(child);
        if (p != null) {
          return p;
        }
      }
    }
    return null;
  }

  /** The button in the tree whose text or tool tip is {@code name}. */
  static AbstractButton button(Component c, String name) {
    if (c instanceof AbstractButton
        && (name.equals(((AbstractButton) c).getText()) || name.equals(((AbstractButton) c).getToolTipText()))) {
      return (AbstractButton) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        AbstractButton b = button(child, name);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  /** The component of the given class in the tree. */
  static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T t = find(child, type);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  /**
   * Runs the action on the event thread; each modal dialog it shows is recorded in Gui.seen and
   * handed to the answer on the event thread, then closed if the answer left it open.
   */
  static void answering(Runnable action, Consumer<JDialog> answer) throws Exception {
    Thread closer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
            JDialog d = (JDialog) w;
            try {
              SwingUtilities.invokeAndWait(() -> {
                if (d.isShowing()) {
                  Gui.seen.add(Gui.text(d));
                  answer.accept(d);
                  if (d.isShowing()) {
                    d.dispose();
                  }
                }
              });
            } catch (Exception e) {
              return;
            }
          }
        }
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    closer.setDaemon(true);
    closer.start();
    try {
      SwingUtilities.invokeAndWait(action);
    } finally {
      closer.interrupt();
    }
  }

  /** Answers each dialog by pressing the named buttons it has, in order. */
  static void pressing(Runnable action, String... names) throws Exception {
    answering(action, d -> {
      for (String name : names) {
        AbstractButton b = button(d, name);
        if (b != null) {
          b.doClick();
        }
      }
    });
  }

  /** Runs the text pane's shortcut Ctrl+key (as bound by WNTextPane.createKeymap). */
  static Runnable shortcut(JTextPane text, int key) {
    KeyStroke k = KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    return () -> text.getKeymap().getAction(k).actionPerformed(new ActionEvent(text, 0, ""));
  }

  /** The overview text pane with the given text and selection; returns the text it had. */
  static JTextPane overview(String text, int start, int end) throws Exception {
    JTextPane pane = WNTextPane.getTextPane(pane(Gui.window().getContentPane()));
    Gui.run(() -> {
      pane.setText(text);
      pane.select(start, end);
    });
    return pane;
  }

  @Test(timeout = 60000)
  public void spellCheckChangesAllInTheSelectionOnly() throws Exception {
    String text = "Teh end. 'lanket teh cat, teh dog. Teh bird.";
    JTextPane pane = overview(text, 9, 34);
    Gui.seen.clear();
    pressing(shortcut(pane, java.awt.event.KeyEvent.VK_L), "Change All");
    assertEquals("Teh end. 'blanket the cat, the dog. Teh bird.", pane.getText());
    // the context is the selection, with the word (not its apostrophe) highlighted in it
    assertTrue(Gui.seen.get(0).contains(">'</font><font bgcolor=\"#FFFF00\" size=\"4\" face=\"COURIER\">lanket</font>"));
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("Spell check complete"));
  }

  /** The menu item with the given text in the story window's menu bar. */
  static javax.swing.JMenuItem menuItem(String text) throws Exception {
    for (Component m : Gui.window().getJMenuBar().getComponents()) {
      for (Component i : m instanceof JMenu ? ((JMenu) m).getMenuComponents() : new Component[0]) {
        if (i instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) i).getText())) {
          return (javax.swing.JMenuItem) i;
        }
      }
    }
    return null;
  }

  @Test(timeout = 60000)
  public void spellingCountryUsAcceptsColorAndAddWritesUserDict() throws Exception {
    File userDict = new File("user.dict");
    String old = userDict.exists() ? new String(Files.readAllBytes(userDict.toPath())) : "";
    try {
      pressing(menuItem("Spell Country")::doClick, "Use US spellings", "Exit");
      assertEquals("usa.dict", PersistentSettings.getString("SPELL_COUNTRY_DICTIONARY", ""));
      JTextPane pane = overview("The colour and the color.", 0, 0);
      Gui.seen.clear();
      pressing(shortcut(pane, java.awt.event.KeyEvent.VK_L), "Add");
      assertEquals(2, Gui.seen.size());
      assertTrue(Gui.seen.get(0).contains(">colour</font>"));
      assertTrue(new String(Files.readAllBytes(userDict.toPath())).endsWith("colour\n"));
    } finally {
      PersistentSettings.putString("SPELL_COUNTRY_DICTIONARY", "uk.dict");
      Files.write(userDict.toPath(), old.getBytes());
      spellcheck.SpellChecker.unloadDictionary();
    }
  }

  @Test(timeout = 60000)
  public void thesaurusFindsSynonymsPatternsAndNoMatchAndReplaces() throws Exception {
    JTextPane pane = overview("I am happy.", 5, 10);
    String[] found = new String[3];
    answering(shortcut(pane, java.awt.event.KeyEvent.VK_T), d -> {
      JTextComponent form = find(d, wordfinder.DefinitionPane.class);
      JTextComponent input = find(d, wordfinder.SearchField.class);
      JMenu adjective = d.getJMenuBar().getMenu(2);
      found[0] = form.getText() + adjective.getText() + adjective.isEnabled() + d.getJMenuBar().getMenu(0).isEnabled();
      input.setText("h?ppy");
      button(d, "Lookup word").doClick();
      // the History menu lists the word found before
      found[1] = form.getText() + ((JMenu) d.getJMenuBar().getMenu(4).getMenuComponent(0)).getItem(0).getText();
      input.setText("xqzvb");
      button(d, "Lookup word").doClick();
      found[2] = form.getText();
      input.setText("glad");
      button(d, "Replace Old with New").doClick();
    });
    assertTrue(found[0].contains("glad, </font>"));
    assertTrue(found[0].endsWith("Adjectivetruefalse"));
    assertTrue(found[1].contains("happy<br>[2] hippy<br>"));
    assertTrue(found[1].endsWith("happy"));
    assertTrue(found[2].contains("No match for 'xqzvb'"));
    assertEquals("I am glad.", pane.getText());
  }

  @Test(timeout = 60000)
  public void readabilityAndWordCountReportOnTheSelection() throws Exception {
    JTextPane pane = overview("Skip this. The cat sat on the mat. It was a very happy cat.", 11, 59);
    Gui.seen.clear();
    pressing(shortcut(pane, java.awt.event.KeyEvent.VK_Q), "Finish");
    pressing(shortcut(pane, java.awt.event.KeyEvent.VK_K), "Finish");
    assertTrue(Gui.seen.get(0).contains("Words              12      Words per sentence   6.0"));
    // 0.39 * 12 / 2 + 11.8 * 14 / 12 - 15.59
    assertTrue(Gui.seen.get(0).contains("Flesch-Kincaid Grade Level score of 0.5 "));
    assertTrue(Gui.seen.get(1).contains("Word Count for selected text from Overview"));
    assertTrue(Gui.seen.get(1).contains("Syllables          14"));
    assertTrue(Gui.seen.get(1).contains("Word Count for Story (All Chapters)"));
  }
}

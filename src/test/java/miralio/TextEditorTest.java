package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import org.junit.After;
import org.junit.Test;

/** J4: the text editor, links, find and replace, in the Notes tab as StoryWindow shows it. */
public class TextEditorTest {
  @After
  public void forgetDialogs() {
    Gui.seen.clear();
  }


  /** A new note with the text typed into it; its editor is returned. */
  private static WNTextPane note(String title, String text) throws Exception {
    StoryWindow window = Gui.window();
    NotePanel panel = Tabs.story().getBookmarks();
    Gui.run(() -> window.showTab(6));
    Gui.run(() -> {
      Tabs.button(panel.createPositionField(), "Add new note").doClick();
      ((JTextField) Tabs.field(panel, "titleField")).setText(title);
      Tabs.type(Tabs.field(panel, "noteEditor"), text);
    });
    return Tabs.field(panel, "noteEditor");
  }

  /** Saves the note, as leaving it does, and returns its stored text. */
  private static String saved() throws Exception {
    Story story = Tabs.story();
    Gui.run(() -> story.getBookmarks().saveCurrent());
    return story.firstNote().getText();
  }

  /** Deletes the note, answering Yes. */
  private static void drop(Note note) throws Exception {
    StoryWindow window = Gui.window();
    NotePanel panel = Tabs.story().getBookmarks();
    Gui.run(() -> {
      window.showTab(6);
      panel.showNote(note);
    });
    Tabs.answering(() -> Tabs.button(panel.createPositionField(), "Delete the current note")
        .doClick(), Tabs.press("Yes"));
  }

  /** Runs the editor's binding of menu-key+key, as pressing it does. */
  private static void key(WNTextPane editor, int key) {
    JTextPane pane = WNTextPane.getTextPane(editor);
    KeyStroke stroke = KeyStroke.getKeyStroke(key,
        java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    pane.getKeymap().getAction(stroke).actionPerformed(new ActionEvent(pane,
        ActionEvent.ACTION_PERFORMED, ""));
  }

  private static LinkLabel link(WNTextPane editor) {
    StyledDocument doc = WNTextPane.getStyledDocument(editor);
    for (int i = 0; i < doc.getLength(); i++) {
      Component c = StyleConstants.getComponent(doc.getCharacterElement(i).getAttributes());
      if (c instanceof LinkLabel) {
        return (LinkLabel) c;
      }
    }
    return null;
  }

  /** Inserts at the caret a link to the story's first character, by menu-key+2. */
  private static Character linkCharacter(WNTextPane editor) throws Exception {
    Character who = (Character) Tabs.story().getCharacters().get(0);
    Tabs.answering(() -> key(editor, KeyEvent.VK_2), d -> {
      Tabs.find(d, JList.class, 0).setSelectedIndex(0);
      Tabs.button(d, "OK").doClick();
    });
    return who;
  }

  @Test(timeout = 60000)
  public void styledEditingUndoesAndKeepsItsStyles() throws Exception {
    WNTextPane editor = note("Styles", "calm sea");
    Note n = Tabs.story().firstNote();
    JTextPane pane = WNTextPane.getTextPane(editor);
    Gui.run(() -> {
      pane.select(5, 8);
      key(editor, KeyEvent.VK_B);
      key(editor, KeyEvent.VK_I);
    });
    assertEquals("calm <B><I>sea</B></I>", editor.getText());
    Gui.run(() -> key(editor, KeyEvent.VK_Z));
    assertEquals("calm <B>sea</B>", editor.getText());
    Gui.run(() -> key(editor, KeyEvent.VK_Y));
    JPanel notes = Tabs.story().getBookmarks().createPositionField();
    Gui.run(() -> {
      Tabs.button(notes, "Go to previous note").doClick();
      Tabs.button(notes, "Go to next note").doClick();
    });
    AttributeSet sea = WNTextPane.getStyledDocument(editor).getCharacterElement(6).getAttributes();
    assertTrue(StyleConstants.isBold(sea) && StyleConstants.isItalic(sea));
    assertEquals("calm <B><I>sea</B></I>", saved());
    drop(n);
  }

  @Test(timeout = 60000)
  public void editButtonAndRightClickOpenTheEditMenu() throws Exception {
    WNTextPane editor = note("Menu", "x");
    Note n = Tabs.story().firstNote();
    JPopupMenu popup = WNTextPane.getEditPopup(editor);
    List<String> items = new ArrayList<>();
    Gui.run(() -> {
      Tabs.mouse(WNTextPane.getEditButton(editor), MouseEvent.MOUSE_PRESSED, 1, 1);
      for (Component c : popup.getComponents()) {
        if (c instanceof AbstractButton) {
          items.add(((AbstractButton) c).getText());
        }
      }
      popup.setVisible(false);
      JTextPane pane = WNTextPane.getTextPane(editor);
      pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0,
          MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
    });
    assertTrue(popup.isVisible());
    Gui.run(() -> popup.setVisible(false));
    assertEquals("[Select all, Cut selection to clipboard, Copy selection to clipboard, "
        + "Paste from clipboard, Insert text, Import file, Spell check, Get Word Count, Thesaurus, "
        + "Readability, Find, Replace, Insert accent character]", items.toString());
    drop(n);
  }

  @Test(timeout = 60000)
  public void linkGoesAfterTheSelectionAndSurvivesReload() throws Exception {
    WNTextPane editor = note("Links", "Meet her.");
    Note n = Tabs.story().firstNote();
    Gui.run(() -> WNTextPane.getTextPane(editor).select(5, 8));
    Character who = linkCharacter(editor);
    String text = "Meet her<CHARACTER>" + who.getLinkId() + "</CHARACTER> .";
    assertEquals(text, editor.getText());
    Gui.run(() -> editor.setText(text));
    assertSame(who, link(editor).link);
    assertEquals(text, editor.getText());
    drop(n);
  }

  @Test(timeout = 60000)
  public void linkPopupFollowsConvertsAndDeletes() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    WNTextPane editor = note("Follow", "See ");
    Note n = Tabs.story().firstNote();
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(4));
    Character who = linkCharacter(editor);
    JPopupMenu popup = WNTextPane.getLinkPopup(editor);
    Gui.run(() -> Tabs.mouse(link(editor), MouseEvent.MOUSE_CLICKED, 2, 2));
    assertTrue(popup.isVisible());
    assertEquals("Goto link '" + who.getKey() + "'", WNTextPane.getFollowLinkItem(editor).getText());
    Gui.run(() -> {
      popup.setVisible(false);
      story.selectCharacter(story.getCharacters().size() - 1);
      Tabs.button(popup, "Goto link '" + who.getKey() + "'").doClick();
    });
    assertSame(who, story.firstCharacter());
    assertEquals(2, ((javax.swing.JTabbedPane) Tabs.field(window, "tabs")).getSelectedIndex());

    Gui.run(() -> {
      window.showTab(6);
      Tabs.mouse(link(editor), MouseEvent.MOUSE_CLICKED, 2, 2);
      popup.setVisible(false);
      Tabs.button(popup, "Convert Link to a Summary").doClick();
    });
    assertEquals("See [Text from link::CHARACTER " + who.getKey() + "]", editor.getText());
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(4));
    linkCharacter(editor);
    Gui.run(() -> {
      Tabs.mouse(link(editor), MouseEvent.MOUSE_CLICKED, 2, 2);
      popup.setVisible(false);
      Tabs.button(popup, "Delete Link").doClick();
    });
    assertEquals("See [Text from link::CHARACTER " + who.getKey() + "]", editor.getText());
    drop(n);
  }

  @Test(timeout = 60000)
  public void insertTextPutsAnotherItemsPlainTextAtTheCaret() throws Exception {
    WNTextPane source = note("Source", "Gulls ");
    Note sourceNote = Tabs.story().firstNote();
    Gui.run(() -> WNTextPane.getTextPane(source).select(0, 5));
    Gui.run(() -> key(source, KeyEvent.VK_B));
    saved();
    WNTextPane editor = note("Target", "[] ");
    Note n = Tabs.story().firstNote();
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(1));
    Tabs.answering(() -> key(editor, KeyEvent.VK_G), d -> {
      ((JRadioButton) Tabs.button(d, "Notes")).doClick();
      JList<?> list = Tabs.find(d, JList.class, 0);
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if ("Source".equals(list.getModel().getElementAt(i))) {
          list.setSelectedIndex(i);
        }
      }
      Tabs.find(d, JTextArea.class, 0).select(7, 12);
      Tabs.button(d, "Insert selected text").doClick();
      Tabs.button(d, "Finish").doClick();
    });
    assertEquals("[Gulls] ", editor.getText());
    drop(n);
    drop(sourceNote);
  }

  @Test(timeout = 60000)
  public void accentReplacesTheSelection() throws Exception {
    WNTextPane editor = note("Accent", "cafe noir");
    Note n = Tabs.story().firstNote();
    Gui.run(() -> WNTextPane.getTextPane(editor).select(3, 4));
    Tabs.answering(() -> key(editor, KeyEvent.VK_W), Tabs.press("\u00e9"));
    assertEquals("caf\u00e9 noir", editor.getText());
    JTextField title = Tabs.field(Tabs.story().getBookmarks(), "titleField");
    Rectangle at = title.getUI().modelToView(title, 6);
    Tabs.answering(() -> {
      title.select(5, 6);
      title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, at.x, at.y + 2,
          1, true, MouseEvent.BUTTON3));
    }, Tabs.press("\u00e8"));
    assertEquals("Accen\u00e8", title.getText());
    drop(n);
  }

  @Test(timeout = 60000)
  public void findSelectsEachMatchThenSaysNoMore() throws Exception {
    WNTextPane editor = note("Find", "tide, Tide and tidal tide");
    Note n = Tabs.story().firstNote();
    JTextPane pane = WNTextPane.getTextPane(editor);
    List<String> found = new ArrayList<>();
    Gui.seen.clear();
    Tabs.answering(() -> key(editor, KeyEvent.VK_F), d -> {
      if (d.getTitle().equals("Find in this Section")) {
        ((JComboBox<?>) Tabs.find(d, JComboBox.class, 0)).setSelectedItem("tide");
        AbstractButton next = Tabs.button(d, "Find Next");
        for (int i = 0; i < 3; i++) {
          next.doClick();
          found.add(pane.getSelectionStart() + "-" + pane.getSelectionEnd());
        }
        next.doClick();
      }
      d.dispose();
    });
    assertEquals("[0-4, 6-10, 21-25]", found.toString());
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("No more matches"));
    drop(n);
  }

  @Test(timeout = 60000)
  public void replaceKeepsTheLinkAndTheTextAfterIt() throws Exception {
    WNTextPane editor = note("Replace", "Sea ends.");
    Note n = Tabs.story().firstNote();
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(3));
    Character who = linkCharacter(editor);
    Tabs.answering(() -> key(editor, KeyEvent.VK_R), d -> {
      if (d.getTitle().startsWith("Replacing")) {
        Tabs.button(d, "Replace All").doClick();
      } else if (Tabs.button(d, "Start") != null) {
        ((JComboBox<?>) Tabs.find(d, JComboBox.class, 0)).setSelectedItem("sea");
        ((JComboBox<?>) Tabs.find(d, JComboBox.class, 1)).setSelectedItem("Ocean");
        Tabs.button(d, "Start").doClick();
      } else {
        d.dispose();
      }
    });
    String text = "Ocean<CHARACTER>" + who.getLinkId() + "</CHARACTER>  ends.";
    assertEquals(text, editor.getText());
    Gui.run(() -> editor.setText(text));
    assertEquals(text, editor.getText());
    drop(n);
  }

  @Test(timeout = 60000)
  public void findInStoryListsMatchesAndOpensThem() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    note("Global", "Here wait the kelpies");
    Note n = story.firstNote();
    saved();
    JMenuBar bar = window.getJMenuBar();
    List<String> rows = new ArrayList<>();
    Tabs.answering(() -> Tabs.button(bar.getMenu(bar.getMenuCount() - 4), "Find (global)").doClick(),
        d -> {
          ((JComboBox<?>) Tabs.find(d, JComboBox.class, 0)).setSelectedItem("kelpies");
          Tabs.button(d, "Find").doClick();
          JList<?> list = Tabs.find(d, JList.class, 0);
          for (int i = 0; i < list.getModel().getSize(); i++) {
            rows.add((String) list.getModel().getElementAt(i));
          }
          window.showTab(0);
          SwingUtilities.invokeLater(() -> list.setSelectedIndex(0));
          SwingUtilities.invokeLater(d::dispose);
        });
    assertEquals("[[Notes][" + (story.getNotes().indexOf(story.firstNote()) + 1)
        + "] kelpies...]", rows.toString());
    assertEquals(6, ((javax.swing.JTabbedPane) Tabs.field(window, "tabs")).getSelectedIndex());
    JTextPane pane = (JTextPane) story.getBookmarks().getEditorComponent();
    String[] selected = new String[1];
    Gui.run(() -> selected[0] = pane.getSelectedText());
    assertEquals("kelpies", selected[0]);
    drop(n);
  }

  @Test(timeout = 60000)
  public void replaceInStoryRewritesTextsTitlesAndNames() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    note("Selkie song", "A selkie sings.");
    Note n = story.firstNote();
    CharacterEditor cast = story.getPageSetup();
    JTextField usualName = Tabs.field(cast, "usualNameField");
    Gui.run(() -> window.showTab(2));
    Character who = story.firstCharacter();
    String usual = usualName.getText();
    Gui.run(() -> usualName.setText("Selkie"));
    JMenuBar bar = window.getJMenuBar();
    Gui.seen.clear();
    Tabs.answering(() -> Tabs.button(bar.getMenu(bar.getMenuCount() - 4), "Replace (global)")
        .doClick(), d -> {
          if (Tabs.button(d, "Replace All") != null) {
            ((JComboBox<?>) Tabs.find(d, JComboBox.class, 0)).setSelectedItem("selkie");
            ((JComboBox<?>) Tabs.find(d, JComboBox.class, 1)).setSelectedItem("seal");
            Tabs.button(d, "Replace All").doClick();
          } else {
            Tabs.press("Yes").accept(d);
          }
        });
    assertTrue(Gui.seen.toString(), Gui.seen.get(1).contains("This cannot be undone!"));
    assertTrue(Gui.seen.get(2).contains("Replaced 'selkie' with 'seal' 3 times"));
    assertEquals("A seal sings.", n.getText());
    assertEquals("seal song", n.getDisplayName());
    assertEquals("seal", who.getNickname());
    assertEquals("seal", usualName.getText());
    Gui.run(() -> {
      usualName.setText(usual);
      cast.saveCurrent();
    });
    drop(n);
  }

  @Test(timeout = 60000)
  public void lineSpacingGoesToEveryEditor() throws Exception {
    Story story = Tabs.story();
    WNTextPane editor = note("Spacing", "one\ntwo");
    Note n = Tabs.story().firstNote();
    Gui.seen.clear();
    Tabs.answering(() -> Tabs.button(editor, "Set double line spacing on-screen").doClick(),
        Tabs.press("Ok"));
    assertTrue(Gui.seen.get(0).contains("'Line Spacing' tab of the 'Export RTF' dialog"));
    assertEquals("2.0", PersistentSettings.getString("SCREEN_LINE_SPACING", ""));
    for (Component c : new Component[] {story.getTheme().getEditorComponent(),
        story.getBookmarks().getEditorComponent(), Gui.window().getOverviewComponent()}) {
      Element p = ((JTextPane) c).getStyledDocument().getParagraphElement(0);
      assertEquals(1f, StyleConstants.getLineSpacing(p.getAttributes()), 0f);
    }
    Tabs.answering(() -> Tabs.button(editor, "Set single line spacing on-screen").doClick(),
        Tabs.press("Ok"));
    assertFalse(PersistentSettings.getString("SCREEN_LINE_SPACING", "").equals("2.0"));
    drop(n);
  }
}

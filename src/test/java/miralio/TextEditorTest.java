/*
 * Drives the note editor through the Gui helper on the Swing event thread and checks the stored
 * markup that getText returns: bold and italic tags with undo and redo, character links written as
 * CHARACTER tags, the edit and link popups, the insert-text and accent dialogs, local find and
 * replace, story-wide find and replace, and on-screen line spacing. Each test builds its notes
 * with note(), which records them in made so the @After method can delete them afterwards and
 * clear Gui.seen, the list of dialog texts that assertions index into. Dialog steps go through
 * Gui.answering or Gui.pressing, and callbacks check a title or a button to tell the dialogs
 * apart.
 */
package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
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
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import org.junit.After;
import org.junit.Test;

/** The text editor, links, find and replace, in the Notes tab as StoryWindow shows it. */
public class TextEditorTest {
  /** The notes a test made, deleted after it. */
  private final List<Note> made = new ArrayList<>();

  /**
   * Runs after every test, failing ones included, so notes from one test never reach the next, and
   * Gui.seen starts empty so message indices in the next test count from zero.
   */
  @After
  public void dropNotesAndForgetDialogs() throws Exception {
    // Walks made from the end, deleting the newest note first.
    for (int i = made.size() - 1; i >= 0; i--) {
      drop(made.get(i));
    }
    Gui.seen.clear();
  }

  /** A new note with the text typed into it; its editor is returned. */
  private WNTextPane note(String title, String text) throws Exception {
    // Gui.show(6) returns the story after showing that tab; its note panel holds the buttons and
    // fields used here.
    NotePanel panel = Gui.show(6).getNotePanel();
    // After Add new note the added note is the selected one, so the title field and editor looked
    // up next act on it.
    Gui.run(() -> {
      Gui.button(panel.getMainPanel(), "Add new note").doClick();
      ((JTextField) Gui.field(panel, "titleField")).setText(title);
      Gui.type(Gui.field(panel, "noteEditor"), text);
    });
    // Read once Gui.run has returned, while the added note is still the story's selected note;
    // recording it here lets the @After method delete it.
    made.add(Gui.story().getSelectedNote());
    // The panel keeps one editor for every note it shows, which stylesDoNotCarryOverToTheNextItem
    // relies on when it types into an editor fetched for an earlier note.
    return Gui.field(panel, "noteEditor");
  }

  /** Saves the note, as leaving it does, and returns its stored text. */
  private static String saved() throws Exception {
    Story story = Gui.story();
    // The note's stored text is only current after saveCurrent, and the assertions check that
    // stored form rather than the editor.
    Gui.run(() -> story.getNotePanel().saveCurrent());
    return story.getSelectedNote().getText();
  }

  /** Deletes the note, answering Yes. */
  private static void drop(Note note) throws Exception {
    NotePanel panel = Gui.show(6).getNotePanel();
    // The note is selected first so the delete button acts on it; the confirmation is answered
    // Yes.
    Gui.run(() -> panel.selectNote(note));
    Gui.click(panel.getMainPanel(), "Delete the current note", "Yes");
  }

  /**
   * Scans the document one character at a time for the first component attribute that is a
   * LinkLabel, the form an inserted link takes in the styled document; returns null when the text
   * holds no link.
   */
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
    // Later asserts compare against this object, so they rely on the dialog list's first entry
    // being the same character as the story's first.
    Character who = (Character) Gui.story().getCharacters().get(0);
    // Answers the chooser the key opens by picking the first list entry and pressing OK.
    Gui.answering(() -> Gui.key(editor, KeyEvent.VK_2), d -> {
      Gui.find(d, JList.class).setSelectedIndex(0);
      Gui.button(d, "OK").doClick();
    });
    return who;
  }

  @Test(timeout = 60000)
  public void styledEditingUndoesAndKeepsItsStyles() throws Exception {
    WNTextPane editor = note("Styles", "calm sea");
    JTextPane pane = WNTextPane.getTextPane(editor);
    Gui.run(() -> {
      // Offsets 5 to 8 select 'sea' in 'calm sea'.
      pane.select(5, 8);
      Gui.key(editor, KeyEvent.VK_B);
      Gui.key(editor, KeyEvent.VK_I);
    });
    // Bold then italic were applied in that order, and the closing tags come out in the same order
    // as the opening ones rather than nested.
    assertEquals("calm <B><I>sea</B></I>", editor.getText());
    // One undo removes only the italic step and leaves the bold.
    Gui.run(() -> Gui.key(editor, KeyEvent.VK_Z));
    assertEquals("calm <B>sea</B>", editor.getText());
    // Redo puts the italic back; moving to the previous note and back then checks that both styles
    // survive leaving the note.
    Gui.run(() -> Gui.key(editor, KeyEvent.VK_Y));
    JPanel notes = Gui.story().getNotePanel().getMainPanel();
    Gui.run(() -> {
      Gui.button(notes, "Go to previous note").doClick();
      Gui.button(notes, "Go to next note").doClick();
    });
    // Offset 6 is the 'e' of 'sea', inside the styled run.
    AttributeSet sea = WNTextPane.getStyledDocument(editor).getCharacterElement(6).getAttributes();
    assertTrue(StyleConstants.isBold(sea) && StyleConstants.isItalic(sea));
    assertEquals("calm <B><I>sea</B></I>", saved());
  }

  @Test(timeout = 60000)
  public void stylesDoNotCarryOverToTheNextItem() throws Exception {
    WNTextPane editor = note("Bold", "calm ");
    // Bold is switched on at the caret after 'calm ' with nothing selected; text typed into the
    // shared editor after adding the next note must come out with no tags.
    Gui.run(() -> Gui.key(editor, KeyEvent.VK_B));
    note("Plain", "");
    Gui.run(() -> WNTextPane.getTextPane(editor).replaceSelection("gulls"));
    assertEquals("gulls", editor.getText());
  }

  @Test(timeout = 60000)
  public void editButtonAndRightClickOpenTheEditMenu() throws Exception {
    WNTextPane editor = note("Menu", "x");
    JPopupMenu popup = WNTextPane.getEditPopup(editor);
    List<String> items = new ArrayList<>();
    Gui.run(() -> {
      // A press on the edit button opens the edit popup; its item labels are gathered while it is
      // open.
      Gui.mouse(WNTextPane.getEditButton(editor), MouseEvent.MOUSE_PRESSED, 1, 1);
      for (Component c : popup.getComponents()) {
        if (c instanceof AbstractButton) {
          items.add(((AbstractButton) c).getText());
        }
      }
      // Hidden before the right-click so that the visibility asserted after the block comes from
      // the release event alone.
      popup.setVisible(false);
      JTextPane pane = WNTextPane.getTextPane(editor);
      // A release with button 3 and the popup-trigger flag set acts as a right-click, and the edit
      // popup has to open on the release.
      pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0,
          MouseEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
    });
    assertTrue(popup.isVisible());
    Gui.run(() -> popup.setVisible(false));
    // The item order is part of the expectation, so adding, renaming or moving a menu item changes
    // this string.
    assertEquals("[Select all, Cut selection to clipboard, Copy selection to clipboard, "
        + "Paste from clipboard, Insert text, Import file, Spell check, Get Word Count, Thesaurus, "
        + "Readability, Find, Replace, Insert accent character]", items.toString());
  }

  @Test(timeout = 60000)
  public void linkGoesAfterTheSelectionAndSurvivesReload() throws Exception {
    WNTextPane editor = note("Links", "Meet her.");
    // Offsets 5 to 8 select 'her'; the link is placed after the selection end instead of replacing
    // it.
    Gui.run(() -> WNTextPane.getTextPane(editor).select(5, 8));
    Character who = linkCharacter(editor);
    // The link is written as a CHARACTER tag holding the character's link id, and the expected
    // text has a space between the tag and the dot that the typed text lacked.
    String text = "Meet her<CHARACTER>" + who.getLinkId() + "</CHARACTER> .";
    assertEquals(text, editor.getText());
    // Setting the stored form back rebuilds the label, which must point at the very same Character
    // object and write out unchanged.
    Gui.run(() -> editor.setText(text));
    assertSame(who, link(editor).link);
    assertEquals(text, editor.getText());
  }

  @Test(timeout = 60000)
  public void linkPopupFollowsConvertsAndDeletes() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Gui.story();
    WNTextPane editor = note("Follow", "See ");
    // Caret 4 is the end of 'See '.
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(4));
    Character who = linkCharacter(editor);
    JPopupMenu popup = WNTextPane.getLinkPopup(editor);
    // A click on the embedded link label opens the link popup.
    Gui.run(() -> Gui.mouse(link(editor), MouseEvent.MOUSE_CLICKED, 2, 2));
    assertTrue(popup.isVisible());
    assertEquals("Goto link '" + who.getKey() + "'", WNTextPane.getFollowLinkItem(editor).getText());
    Gui.run(() -> {
      popup.setVisible(false);
      // The last character is selected first so that following the link visibly changes the
      // selection back to the linked one.
      story.selectCharacter(story.getCharacters().size() - 1);
      Gui.button(popup, "Goto link '" + who.getKey() + "'").doClick();
    });
    assertSame(who, story.getSelectedCharacter());
    // Following the link also switches the window to tab index 2.
    assertEquals(2, ((javax.swing.JTabbedPane) Gui.field(window, "tabs")).getSelectedIndex());

    Gui.run(() -> {
      // Back to the tab holding the note editor before clicking the link again.
      window.showTab(6);
      Gui.mouse(link(editor), MouseEvent.MOUSE_CLICKED, 2, 2);
      popup.setVisible(false);
      Gui.button(popup, "Convert Link to a Summary").doClick();
    });
    // Converting replaces the link with plain bracketed text naming the kind and the character's
    // key.
    assertEquals("See [Text from link::CHARACTER " + who.getKey() + "]", editor.getText());
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(4));
    // A new link goes in at caret 4, between 'See ' and the summary text.
    linkCharacter(editor);
    Gui.run(() -> {
      Gui.mouse(link(editor), MouseEvent.MOUSE_CLICKED, 2, 2);
      popup.setVisible(false);
      Gui.button(popup, "Delete Link").doClick();
    });
    // Deleting removes only the link and leaves the summary from the conversion as it was.
    assertEquals("See [Text from link::CHARACTER " + who.getKey() + "]", editor.getText());
  }

  @Test(timeout = 60000)
  public void insertTextPutsAnotherItemsPlainTextAtTheCaret() throws Exception {
    WNTextPane source = note("Source", "Gulls ");
    // 'Gulls' is made bold and saved, so the source note's stored text carries tags.
    Gui.run(() -> WNTextPane.getTextPane(source).select(0, 5));
    Gui.run(() -> Gui.key(source, KeyEvent.VK_B));
    saved();
    WNTextPane editor = note("Target", "[] ");
    // Caret 1 falls between the two brackets.
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(1));
    Gui.answering(() -> Gui.key(editor, KeyEvent.VK_G), d -> {
      ((JRadioButton) Gui.button(d, "Notes")).doClick();
      JList<?> list = Gui.find(d, JList.class);
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if ("Source".equals(list.getModel().getElementAt(i))) {
          list.setSelectedIndex(i);
        }
      }
      // Offsets 7 to 12 take five characters from the text area's contents; the result below shows
      // they are 'Gulls' with no bold tags.
      Gui.find(d, JTextArea.class).select(7, 12);
      Gui.button(d, "Insert selected text").doClick();
      Gui.button(d, "Finish").doClick();
    });
    assertEquals("[Gulls] ", editor.getText());
  }

  @Test(timeout = 60000)
  public void accentReplacesTheSelection() throws Exception {
    WNTextPane editor = note("Accent", "cafe noir");
    // Offsets 3 to 4 select the 'e'.
    Gui.run(() -> WNTextPane.getTextPane(editor).select(3, 4));
    // The accent chooser is answered with the é button, which replaces the selected character.
    Gui.pressing(() -> Gui.key(editor, KeyEvent.VK_W), "\u00e9");
    assertEquals("caf\u00e9 noir", editor.getText());
    JTextField title = Gui.field(Gui.story().getNotePanel(), "titleField");
    // The view rectangle at offset 6, the end of 'Accent', gives a point inside the title field
    // for the right-click.
    Rectangle at = title.getUI().modelToView(title, 6);
    Gui.answering(() -> {
      title.select(5, 6);
      // A popup-trigger release on the title field opens the same accent chooser there, and its
      // choice replaces the selected last letter.
      title.dispatchEvent(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, at.x, at.y + 2,
          1, true, MouseEvent.BUTTON3));
    }, Gui.press("\u00e8"));
    assertEquals("Accen\u00e8", title.getText());
  }

  @Test(timeout = 60000)
  public void findSelectsEachMatchThenSaysNoMore() throws Exception {
    WNTextPane editor = note("Find", "tide, Tide and tidal tide");
    JTextPane pane = WNTextPane.getTextPane(editor);
    List<String> found = new ArrayList<>();
    Gui.seen.clear();
    Gui.answering(() -> Gui.key(editor, KeyEvent.VK_F), d -> {
      // Only the find dialog is driven; the message after the last match is read from Gui.seen.
      if (d.getTitle().equals("Find in this Section")) {
        Gui.find(d, JComboBox.class).setSelectedItem("tide");
        AbstractButton next = Gui.button(d, "Find Next");
        // Three clicks record the selection each one lands on; the fourth runs past the last
        // match.
        for (int i = 0; i < 3; i++) {
          next.doClick();
          found.add(pane.getSelectionStart() + "-" + pane.getSelectionEnd());
        }
        next.doClick();
      }
    });
    // Case is ignored, so 'Tide' at 6-10 matches; 'tidal' does not contain 'tide' and is passed
    // over, leaving 21-25 as the third match.
    assertEquals("[0-4, 6-10, 21-25]", found.toString());
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("No more matches"));
    // "ß" has a longer capital ("SS"), which moves no match
    WNTextPane street = note("Find street", "Straße, Tide");
    Gui.answering(() -> Gui.key(street, KeyEvent.VK_F), d -> {
      if (d.getTitle().equals("Find in this Section")) {
        Gui.find(d, JComboBox.class).setSelectedItem("tide");
        Gui.button(d, "Find Next").doClick();
      }
    });
    // Reading the selection back as text means any shift in offsets would show up as the wrong
    // letters.
    assertEquals("Tide", WNTextPane.getTextPane(street).getSelectedText());
  }

  @Test(timeout = 60000)
  public void replaceKeepsTheLinkAndTheTextAfterIt() throws Exception {
    WNTextPane editor = note("Replace", "Sea ends.");
    // Caret 3 is right after 'Sea', so the link goes between 'Sea' and ' ends.'.
    Gui.run(() -> WNTextPane.getTextPane(editor).setCaretPosition(3));
    Character who = linkCharacter(editor);
    Gui.answering(() -> Gui.key(editor, KeyEvent.VK_R), d -> {
      // The dialog titled Replacing is answered with Replace All; the one with a Start button
      // takes the search and replacement words.
      if (d.getTitle().startsWith("Replacing")) {
        Gui.button(d, "Replace All").doClick();
      } else if (Gui.button(d, "Start") != null) {
        Gui.find(d, JComboBox.class).setSelectedItem("sea");
        // The second combo box holds the replacement.
        Gui.find(d, JComboBox.class, 1).setSelectedItem("Ocean");
        Gui.button(d, "Start").doClick();
      }
    });
    // 'sea' matched 'Sea' regardless of case, the link keeps its place after the new word, and the
    // doubled space before 'ends.' is the one the link insertion added.
    String text = "Ocean<CHARACTER>" + who.getLinkId() + "</CHARACTER>  ends.";
    assertEquals(text, editor.getText());
    // Loading the stored form back gives the same text.
    Gui.run(() -> editor.setText(text));
    assertEquals(text, editor.getText());
    // "ß" has a longer capital ("SS"), which moves no replacement
    WNTextPane street = note("Replace street", "Straße cat, cat.");
    Gui.answering(() -> Gui.key(street, KeyEvent.VK_R), d -> {
      if (d.getTitle().startsWith("Replacing")) {
        Gui.button(d, "Replace All").doClick();
      } else if (Gui.button(d, "Start") != null) {
        Gui.find(d, JComboBox.class).setSelectedItem("cat");
        Gui.find(d, JComboBox.class, 1).setSelectedItem("dog");
        Gui.button(d, "Start").doClick();
      }
    });
    // Both 'cat' matches become 'dog' with the text around them intact.
    assertEquals("Straße dog, dog.", street.getText());
  }

  @Test(timeout = 60000)
  public void findInStoryListsMatchesAndOpensThem() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Gui.story();
    note("Global", "Here wait the kelpies");
    saved();
    JMenuBar bar = window.getJMenuBar();
    List<String> rows = new ArrayList<>();
    // The menu fourth from the end of the menu bar holds the global find and replace items.
    Gui.answering(() -> Gui.button(bar.getMenu(bar.getMenuCount() - 4), "Find (global)").doClick(),
        d -> {
          Gui.find(d, JComboBox.class).setSelectedItem("kelpies");
          Gui.button(d, "Find").doClick();
          JList<?> list = Gui.find(d, JList.class);
          for (int i = 0; i < list.getModel().getSize(); i++) {
            rows.add((String) list.getModel().getElementAt(i));
          }
          // Tab 0 is shown first so that opening the result has to switch tabs; selecting the row
          // and disposing the dialog are queued with invokeLater and so run after this callback
          // returns.
          window.showTab(0);
          SwingUtilities.invokeLater(() -> list.setSelectedIndex(0));
          SwingUtilities.invokeLater(d::dispose);
        });
    // A row names the section type, the note's one-based position in the story's notes, and the
    // matched text.
    assertEquals("[[Notes][" + (story.getNotes().indexOf(story.getSelectedNote()) + 1)
        + "] kelpies...]", rows.toString());
    // Opening the row shows tab 6 and selects the match in the notes editor.
    assertEquals(6, ((javax.swing.JTabbedPane) Gui.field(window, "tabs")).getSelectedIndex());
    JTextPane pane = (JTextPane) story.getNotePanel().getEditorComponent();
    String[] selected = new String[1];
    Gui.run(() -> selected[0] = pane.getSelectedText());
    assertEquals("kelpies", selected[0]);
    // a bracket is searched for as typed, and one that opens no group is named in a message
    Gui.seen.clear();
    Gui.answering(() -> Gui.button(bar.getMenu(bar.getMenuCount() - 4), "Find (global)").doClick(),
        d -> {
          if (Gui.find(d, JComboBox.class) != null) {
            Gui.find(d, JComboBox.class).setSelectedItem("the (kelpies");
            Gui.button(d, "Find").doClick();
          }
        });
    // An unbalanced '(' leads to an Invalid search text message.
    assertTrue(Gui.seen.toString(), Gui.seen.toString().contains("Invalid search text"));
  }

  @Test(timeout = 60000)
  public void findAndReplaceInStoryTakeAnEmptyBoxAsNoText() throws Exception {
    JMenuBar bar = Gui.window().getJMenuBar();
    note("Empty", "Gulls cried.");
    saved();
    Gui.seen.clear();
    Gui.answering(() -> Gui.button(bar.getMenu(bar.getMenuCount() - 4), "Find (global)").doClick(), d -> {
      // A null item stands for an empty search box.
      Gui.find(d, JComboBox.class).setSelectedItem(null);
      Gui.button(d, "Find").doClick();
    });
    Gui.answering(() -> Gui.button(bar.getMenu(bar.getMenuCount() - 4), "Replace (global)").doClick(), d -> {
      // The main replace dialog is the one with Replace All; any other dialog, such as the
      // confirmation, is answered Yes.
      if (Gui.button(d, "Replace All") != null) {
        Gui.find(d, JComboBox.class).setSelectedItem(null);
        Gui.find(d, JComboBox.class, 1).setSelectedItem(null);
        // First with both boxes empty, then with 'Gulls' and an empty replacement, which asks for
        // confirmation before changing anything.
        Gui.button(d, "Replace All").doClick();
        Gui.find(d, JComboBox.class).setSelectedItem("Gulls");
        Gui.button(d, "Replace All").doClick();
      } else {
        Gui.press("Yes").accept(d);
      }
    });
    assertTrue(Gui.seen.toString(), Gui.seen.get(2).contains("Need to specify word to replace"));
    assertTrue(Gui.seen.get(3).contains("This cannot be undone!"));
    // An empty replacement removes the word, leaving ' cried.'.
    assertEquals(" cried.", saved());
  }

  @Test(timeout = 60000)
  public void replaceInStoryRewritesTextsTitlesAndNames() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Gui.story();
    note("Selkie song", "A selkie sings.");
    Note n = story.getSelectedNote();
    CharacterEditor cast = story.getCharacterEditor();
    JTextField usualName = Gui.field(cast, "usualNameField");
    // Showing tab 2 puts a character in the character editor; its usual-name field is edited but
    // not saved, so the replace has to reach the open editor's text too.
    Gui.run(() -> window.showTab(2));
    Character who = story.getSelectedCharacter();
    String usual = usualName.getText();
    Gui.run(() -> usualName.setText("Selkie"));
    JMenuBar bar = window.getJMenuBar();
    Gui.seen.clear();
    Gui.answering(() -> Gui.button(bar.getMenu(bar.getMenuCount() - 4), "Replace (global)")
        .doClick(), d -> {
          if (Gui.button(d, "Replace All") != null) {
            Gui.find(d, JComboBox.class).setSelectedItem("selkie");
            Gui.find(d, JComboBox.class, 1).setSelectedItem("seal");
            Gui.button(d, "Replace All").doClick();
          } else {
            Gui.press("Yes").accept(d);
          }
        });
    assertTrue(Gui.seen.toString(), Gui.seen.get(1).contains("This cannot be undone!"));
    // Three replacements: the note text, the note title and the character's name; the lowercase
    // search matched 'Selkie' in the title and name, and 'seal' is written as typed.
    assertTrue(Gui.seen.get(2).contains("Replaced 'selkie' with 'seal' 3 times"));
    assertEquals("A seal sings.", n.getText());
    assertEquals("seal song", n.getDisplayName());
    assertEquals("seal", who.getNickname());
    assertEquals("seal", usualName.getText());
    // The old usual name is put back and saved so later tests see the character as before.
    Gui.run(() -> {
      usualName.setText(usual);
      cast.saveCurrent();
    });
  }

  @Test(timeout = 60000)
  public void lineSpacingGoesToEveryEditor() throws Exception {
    Story story = Gui.story();
    WNTextPane editor = note("Spacing", "one\ntwo");
    Gui.seen.clear();
    // Clicking the double-spacing button shows a message about the Export RTF dialog's Line
    // Spacing tab, answered Ok.
    Gui.click(editor, "Set double line spacing on-screen", "Ok");
    assertTrue(Gui.seen.get(0).contains("'Line Spacing' tab of the 'Export RTF' dialog"));
    // The choice is kept in PersistentSettings under SCREEN_LINE_SPACING.
    assertEquals("2.0", PersistentSettings.getString("SCREEN_LINE_SPACING", ""));
    // The chapter editor, the note editor and the overview each get the spacing; the paragraph
    // attribute holds 1 for the 2.0 setting.
    for (Component c : new Component[] {story.getChapterPanel().getEditorComponent(),
        story.getNotePanel().getEditorComponent(), Gui.window().getOverviewComponent()}) {
      Element p = ((JTextPane) c).getStyledDocument().getParagraphElement(0);
      assertEquals(1f, StyleConstants.getLineSpacing(p.getAttributes()), 0f);
    }
    Gui.click(editor, "Set single line spacing on-screen", "Ok");
    // Single spacing changes the stored value away from 2.0; the exact new value is not checked.
    assertFalse(PersistentSettings.getString("SCREEN_LINE_SPACING", "").equals("2.0"));
  }
}

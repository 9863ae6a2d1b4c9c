/*
 * Drives each editing tab of the StoryWindow through its Swing controls and checks the effect on
 * the Story's lists and on the outliner tree. Interactions go through Gui helpers: Gui.run wraps
 * direct widget calls, while Gui.click, Gui.pressing and Gui.answering start actions that open
 * dialogs, which are then answered by button labels or handled by a callback. Each test removes or
 * restores what it changes, and most of them assert that the list is back to its earlier size.
 * assertNode and assertGone tie each item to its outline node.
 */
package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.Test;
import outliner.OutlineNode;
import outliner.OutlinerPanel;

/** The editing tabs, through the panels StoryWindow shows. */
public class EditingTabsTest {
  /**
   * Tests read Gui.seen.get(0) as the first dialog text, so clearing the list here keeps one
   * test's dialogs out of the next test's asserts.
   */
  @After
  public void forgetDialogs() {
    Gui.seen.clear();
  }

  /** The outliner shows the item under its group, at its place in the story's list. */
  private static void assertNode(List<?> items, ListItem item, String label) {
    // An outline label is the item's label wrapped in HTML tags, for example "<HTML>Annie</HTML>"
    // for a character whose usual name is Annie.
    OutlineNode node = item.getOutline();
    assertEquals("<HTML>" + label + "</HTML>", node.toString());
    // The node's place among its siblings must equal the item's index in the Story list, so an
    // item at list index 2 must be the third child.
    assertEquals(items.indexOf(item), node.getParent().getIndex(node));
  }

  private static void assertGone(ListItem item) {
    // A deleted item still returns its node, but that node has no parent once it is detached from
    // the tree.
    assertNull(item.getOutline().getParent());
  }

  @Test(timeout = 60000)
  public void overviewTitleRenamesTheOutlinerRoot() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Gui.story();
    JTextField title = Gui.field(window, "titleField");
    Object root = ((OutlinerPanel) Gui.field(window, "outlinerTree")).getTree().getModel()
        .getRoot();
    String old = title.getText();
    Gui.run(() -> {
      window.showTab(0);
      title.setText("Storm Tide");
      // The story name is checked only after leaving the field, the step that commits the title.
      Gui.leave(title);
    });
    assertEquals("Storm Tide", story.getDisplayName());
    assertEquals("<HTML>Storm Tide</HTML>", root.toString());
    // Puts the old title back so the story is left as the test found it.
    Gui.run(() -> {
      title.setText(old);
      Gui.leave(title);
    });
  }

  @Test(timeout = 60000)
  public void chaptersAddEditGoToSortAndDelete() throws Exception {
    Story story = Gui.show(1);
    ChapterPanel panel = story.getChapterPanel();
    JPanel main = panel.getMainPanel();
    WNTextPane editor = Gui.field(panel, "editor");
    JTextField title = Gui.field(panel, "titleField");
    JComboBox<?> goTo = Gui.field(panel, "chapterCombo");
    List<?> chapters = story.getChapters();
    Chapter2 first = story.getSelectedChapter();
    int before = chapters.size();

    // The indexes read below expect each Add to insert right after the selected chapter: Zebra at
    // first + 1 and Aardvark at first + 2.
    Gui.run(() -> {
      Gui.button(main, "Add new chapter").doClick();
      title.setText("Zebra crossing");
      Gui.type(editor, "Rain at noon.");
      Gui.button(main, "Add new chapter").doClick();
      title.setText("Aardvark");
      Gui.button(main, "Go to previous chapter").doClick();
    });
    Chapter2 zebra = (Chapter2) chapters.get(chapters.indexOf(first) + 1);
    Chapter2 aardvark = (Chapter2) chapters.get(chapters.indexOf(first) + 2);
    assertEquals(before + 2, chapters.size());
    assertSame(zebra, story.getSelectedChapter());
    assertEquals("Zebra crossing", title.getText());
    // Text typed before the second Add must have been kept in Zebra.
    assertEquals("Rain at noon.", zebra.getText());
    assertNode(chapters, zebra, "Zebra crossing");
    assertNode(chapters, aardvark, "Aardvark");

    // The combo is one entry ahead of the list, so Aardvark at list index i is entry i + 1.
    Gui.run(() -> goTo.setSelectedIndex(chapters.indexOf(aardvark) + 1));
    assertSame(aardvark, story.getSelectedChapter());
    assertEquals("Aardvark", title.getText());

    // The text typed just before sorting must still be in Aardvark after the sort.
    Gui.run(() -> Gui.type(editor, "Ants."));
    // Opens the sort dialog from the options menu and answers it with the listed buttons in order.
    Gui.pressing(() -> Gui.option(main, "Sort"), "Sort in ascending order", "Finish");
    // Ascending order puts "Aardvark" before "Zebra crossing", and both outline nodes must move to
    // match.
    assertTrue(chapters.indexOf(aardvark) < chapters.indexOf(zebra));
    assertEquals("Ants.", aardvark.getText());
    assertNode(chapters, aardvark, "Aardvark");
    assertNode(chapters, zebra, "Zebra crossing");
    // Selecting by the shown title picks Zebra by name rather than by index.
    Gui.run(() -> goTo.setSelectedItem("Zebra crossing"));
    assertSame(zebra, story.getSelectedChapter());

    // Cleared so that seen.get(0) is the confirmation for this delete.
    Gui.seen.clear();
    // The confirmation quotes the title, as in Are you sure you want to remove "Zebra crossing" ?,
    // and "Yes" answers it.
    Gui.click(main, "Delete the current chapter", "Yes");
    assertTrue(Gui.seen.get(0).contains("Are you sure you want to remove \"Zebra crossing\" ?"));
    Gui.run(() -> goTo.setSelectedItem("Aardvark"));
    Gui.click(main, "Delete the current chapter", "Yes");
    assertEquals(before, chapters.size());
    // Both chapters are detached from the outliner, and the list is back to its starting size.
    assertGone(zebra);
    assertGone(aardvark);
  }

  @Test(timeout = 60000)
  public void charactersNamesRelationshipsPersonalityIconAndDelete() throws Exception {
    Story story = Gui.show(2);
    CharacterEditor panel = story.getCharacterEditor();
    JPanel main = panel.getMainPanel();
    List<?> cast = story.getCharacters();
    int before = cast.size();
    // The five name parts are filled in this order, and buildFullLabel joins them as title, first,
    // middle, last and the usual name in brackets: "Dr. Ann May Lee (Annie)".
    String[] fields = {"titleField", "firstNameField", "middleNameField", "lastNameField",
        "usualNameField"};
    String[] names = {"Dr.", "Ann", "May", "Lee", "Annie"};
    Gui.run(() -> {
      Gui.button(main, "Add new character").doClick();
      for (int i = 0; i < fields.length; i++) {
        ((JTextField) Gui.field(panel, fields[i])).setText(names[i]);
      }
      // Leaving the last-name field commits the names before the description is typed.
      Gui.leave(Gui.field(panel, "lastNameField"));
      Gui.type(Gui.field(panel, "descriptionArea"), "Tall and quiet.");
    });
    Character ann = story.getSelectedCharacter();
    assertEquals("Dr. Ann May Lee (Annie)", ann.buildFullLabel());
    // The outline label is the usual name alone.
    assertNode(cast, ann, "Annie");
    // Moving away and back reloads all five fields from the stored character, which shows that the
    // names were saved.
    Gui.run(() -> {
      Gui.button(main, "Go to previous character").doClick();
      Gui.button(main, "Go to next character").doClick();
    });
    for (int i = 0; i < fields.length; i++) {
      assertEquals(names[i], ((JTextField) Gui.field(panel, fields[i])).getText());
    }
    assertEquals("Dr. Ann May Lee (Annie)", ann.buildFullLabel());
    assertEquals("Tall and quiet.", ann.getText());

    RelationshipPanel relationships = Gui.field(panel, "relationshipsPanel");
    JTable table = Gui.find(relationships, JTable.class);
    Gui.run(() -> {
      ((JTabbedPane) Gui.field(panel, "tabs")).setSelectedIndex(1);
      Gui.button(relationships, "Add New Relationship").doClick();
    });
    // Pressing two pixels inside the cell at row 0, column 2 opens the relationship dialog, which
    // the callback fills in.
    Rectangle cell = table.getCellRect(0, 2, true);
    Gui.answering(() -> Gui.mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2), d -> {
      Gui.tip(d, JComboBox.class, "Relationship").setSelectedIndex(1);
      Gui.tip(d, JComboBox.class, "Who relationship is with").setSelectedItem("Bob");
      Gui.button(d, "OK").doClick();
    });
    // The first relationship's text ends with " of", and column 1 of the table shows that same
    // text.
    Relationship bob = (Relationship) ann.getRelationships().get(0);
    assertEquals("Bob", bob.getWithWhom());
    assertTrue(bob.getText().endsWith(" of"));
    assertEquals(bob.getText(), table.getValueAt(0, 1));

    PersonalityPanel personality = Gui.field(panel, "personalityPanel");
    // The personality border is titled from the character's nickname.
    assertEquals("Personality of " + ann.getNickname(), ((TitledBorder) personality.getBorder()).getTitle());
    // plusButtons[0] steps the health value, and one click raises it by exactly one.
    JButton plus = ((JButton[]) Gui.field(personality, "plusButtons"))[0];
    int health = ann.getPersonality().getHealth();
    Gui.run(() -> Gui.mouse(plus, MouseEvent.MOUSE_CLICKED, 1, 1));
    assertEquals(health + 1, ann.getPersonality().getHealth());

    // Picks the button at index 5 in the icon dialog, which must set the icon index to 5; the text
    // and the outline label must survive the change.
    Gui.answering(() -> ((AbstractButton) Gui.field(panel, "iconButton")).doClick(),
        d -> Gui.find(d, JButton.class, 5).doClick());
    assertEquals(5, ann.getIconIndex());
    assertEquals("Tall and quiet.", ann.getText());
    assertNode(cast, ann, "Annie");

    Gui.seen.clear();
    Gui.click(main, "Delete the current character", "Yes");
    // This confirmation names the character by usual name without quotes: Are you sure you want to
    // remove Annie?
    assertTrue(Gui.seen.get(0).contains("Are you sure you want to remove Annie?"));
    assertEquals(before, cast.size());
    assertGone(ann);
  }

  @Test(timeout = 60000)
  public void randomAndCreatedCharactersKeepTheirNamesInTheirFields() throws Exception {
    Story story = Gui.show(2);
    CharacterEditor panel = story.getCharacterEditor();
    JPanel main = panel.getMainPanel();
    List<?> cast = story.getCharacters();
    // The random character becomes the selected one, so the created character is expected right
    // after it.
    Gui.click(main, "Generate a random character");
    Character random = story.getSelectedCharacter();
    // An array lets the dialog callback hand the generated names back out of the lambda.
    String[] made = new String[2];
    Gui.answering(() -> Gui.option(main, "Create character"), d -> {
      // The callback sees each dialog the action opens, and only the creation dialog is handled.
      if (d instanceof CharacterCreationDialog) {
        Gui.button(d, "Generate new character").doClick();
        made[0] = Gui.tip(d, JTextComponent.class, "First name").getText();
        made[1] = ((JTextComponent) Gui.field(d, "lastNameField")).getText();
        // Gui.press builds a handler from the labels given, which is applied to this dialog to add
        // the character and finish.
        Gui.press("Add character to story", "Finish").accept(d);
      }
    });
    Character created = story.getSelectedCharacter();
    assertEquals(cast.indexOf(random) + 1, cast.indexOf(created));
    // For each character: select it, check that the first and last name fields show its given and
    // family names and that the outline uses its sort name, then delete it.
    for (Character c : new Character[] {created, random}) {
      Gui.run(() -> panel.selectCharacter(c));
      assertTrue(WriteItUtils.isNotBlank(c.getGivenName()));
      assertEquals(c.getGivenName(), ((JTextField) Gui.field(panel, "firstNameField")).getText());
      assertEquals(c.getFamilyName(), ((JTextField) Gui.field(panel, "lastNameField")).getText());
      assertNode(cast, c, c.getSortName());
      Gui.click(main, "Delete the current character", "Yes");
      assertGone(c);
    }
    // The created character keeps the names the dialog generated.
    assertEquals(made[0], created.getGivenName());
    assertEquals(made[1], created.getFamilyName());
  }

  /**
   * Adds an item with a title and typed text, goes away and back, checks it kept both and
   * deletes it; returns where it stood.
   */
  private static int addGoAndDelete(Object panel, JPanel main, List<?> items, Supplier<ListItem> current,
      String kind, String editor, String title, String text, String away, String back) throws Exception {
    // Used by the locations and notes tests: kind completes labels such as "Add new note", editor
    // names the field to type into, and away and back label two navigation buttons that leave the
    // item and return to it.
    JTextField field = Gui.field(panel, "titleField");
    int before = items.size();
    Gui.run(() -> {
      Gui.button(main, "Add new " + kind).doClick();
      field.setText(title);
      // Leaving the title field commits the title before the text is typed.
      Gui.leave(field);
      Gui.type(Gui.field(panel, editor), text);
      Gui.button(main, away).doClick();
      Gui.button(main, back).doClick();
    });
    // Reads the Story's selection after returning, which must be the new item.
    ListItem item = current.get();
    int at = items.indexOf(item);
    assertEquals(title, field.getText());
    assertEquals(text, item.getText());
    // The outline label must be the new title.
    assertNode(items, item, title);
    Gui.click(main, "Delete the current " + kind, "Yes");
    assertGone(item);
    assertEquals(before, items.size());
    // The index the item had before deletion, for callers that check where it was placed.
    return at;
  }

  @Test(timeout = 60000)
  public void locationsAddNavigateAndDelete() throws Exception {
    Story story = Gui.show(4);
    LocationPanel panel = story.getLocationPanel();
    int before = story.getLocations().size();
    // Starting at the last location makes the new one go to the end, so with three locations it
    // stands at index 3, the old size.
    Gui.run(() -> Gui.button(panel.getTopPanel(), "Go to last location").doClick());
    assertEquals(before, addGoAndDelete(panel, panel.getTopPanel(), story.getLocations(), story::getSelectedLocation,
        "location", "editor", "Lighthouse", "White tower on the point.", "Go to first location",
        "Go to last location"));
  }

  @Test(timeout = 60000)
  public void eachTabSavesOneItemAndLoadsItAfterTheCurrent() throws Exception {
    Story story = Gui.story();
    // Each row holds the tab index, the panel with its buttons, the word in its menu items, the
    // file suffix and the Story list.
    Object[][] tabs = {
        {1, story.getChapterPanel().getMainPanel(), "Chapter", "chapter", story.getChapters()},
        {2, story.getCharacterEditor().getMainPanel(), "Character", "character", story.getCharacters()},
        {4, story.getLocationPanel().getTopPanel(), "Location", "location", story.getLocations()},
        {5, story.getIdeaEditorPanel().getMainPanel(), "Idea", "idea", story.getIdeas()},
        {6, story.getNotePanel().getMainPanel(), "Note", "note", story.getNotes()}};
    File dir = new File(System.getProperty("user.dir"));
    for (Object[] tab : tabs) {
      JPanel main = (JPanel) tab[1];
      String word = (String) tab[2];
      String suffix = "." + tab[3];
      List<?> items = (List<?>) tab[4];
      // Old files with this suffix in the working directory are deleted, so exactly one file is
      // counted after saving.
      for (File f : dir.listFiles((d, n) -> n.endsWith(suffix))) {
        f.delete();
      }
      Gui.show((Integer) tab[0]);
      ListItem item = (ListItem) items.get(0);
      // The first item is saved, so its loaded copy is expected right after it at index 1.
      Gui.run(() -> Gui.button(main, "Go to first " + tab[3]).doClick());
      Gui.pressing(() -> Gui.option(main, "Save " + word), "Save");
      File[] saved = dir.listFiles((d, n) -> n.endsWith(suffix));
      assertEquals(word, 1, saved.length);
      // Read as ISO-8859-1 so every byte maps to one character; the file must start with an XML
      // declaration and contain the item's name.
      String xml = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(xml, xml.startsWith("<?xml") && xml.contains(item.getDisplayName()));
      Gui.pressing(() -> Gui.option(main, "Load " + word), "Load a Single " + word);
      ListItem copy = (ListItem) items.get(1);
      assertEquals(word, item.getText(), copy.getText());
      assertEquals(word, item.getDisplayName(), copy.getDisplayName());
      // The copy's outline node must also be second under its group.
      assertEquals(1, copy.getOutline().getParent().getIndex(copy.getOutline()));
      Gui.click(main, "Delete the current " + tab[3], "Yes");
      assertGone(copy);
      // Deletes the saved file so it does not stay in the working directory.
      saved[0].delete();
    }
  }

  @Test(timeout = 60000)
  public void ideasAddRandomAndTheirDialogs() throws Exception {
    Story story = Gui.show(5);
    IdeaEditorPanel panel = story.getIdeaEditorPanel();
    JPanel main = panel.getMainPanel();
    List<?> ideas = story.getIdeas();
    int before = ideas.size();
    Gui.run(() -> {
      Gui.button(main, "Add new idea").doClick();
      ((JTextField) Gui.field(panel, "titleField")).setText("Smugglers");
      Gui.type(Gui.field(panel, "detailsEditor"), "The box holds a map.");
    });
    // The random idea is expected right after Smugglers, which is the selected idea at this point.
    Gui.click(main, "Generate a random idea");
    // Smugglers is found by name because the random idea took over the selection.
    Idea smugglers = (Idea) ideas.stream().filter(i -> ((Idea) i).getDisplayName().equals(
        "Smugglers")).findFirst().get();
    Idea random = story.getSelectedIdea();
    assertEquals("The box holds a map.", smugglers.getText());
    assertEquals(ideas.indexOf(smugglers) + 1, ideas.indexOf(random));
    assertTrue(WriteItUtils.isNotBlank(random.getText()));
    assertNode(ideas, smugglers, "Smugglers");
    assertNode(ideas, random, random.getDisplayName());

    Gui.seen.clear();
    // Each option only has to open its dialog, and the titles gathered in Gui.seen show that all
    // three appeared.
    for (String item : new String[] {"Generate idea", "Edit ideas", "Edit section"}) {
      Gui.pressing(() -> Gui.option(main, item));
    }
    String seen = Gui.seen.toString();
    assertTrue(seen, seen.contains("Generate New Idea") && seen.contains("Idea Template Editor")
        && seen.contains("Idea Section Editor"));
    for (Idea i : new Idea[] {random, smugglers}) {
      // Goes to each idea through the combo, again one entry ahead of its list index, before
      // deleting it.
      Gui.run(() -> ((JComboBox<?>) Gui.field(panel, "gotoCombo"))
          .setSelectedIndex(ideas.indexOf(i) + 1));
      Gui.click(main, "Delete the current idea", "Yes");
      assertGone(i);
    }
    assertEquals(before, ideas.size());
  }

  @Test(timeout = 60000)
  public void notesAddNavigateAndDelete() throws Exception {
    Story story = Gui.show(6);
    NotePanel panel = story.getNotePanel();
    // Previous then next leaves the new note and comes back to it.
    addGoAndDelete(panel, panel.getMainPanel(), story.getNotes(), story::getSelectedNote, "note",
        "noteEditor", "Tides", "High water at six.", "Go to previous note", "Go to next note");
  }

  @Test(timeout = 60000)
  public void submissionsAddEditAndDelete() throws Exception {
    Story story = Gui.show(8);
    SubmissionPanel panel = Gui.field(Gui.window(), "submissionsView");
    JTable table = Gui.field(panel, "submissionTable");
    List<?> records = story.getSubmissions();
    // The new submission is expected at the end, so its row index equals the old count.
    int row = records.size();
    Gui.run(() -> Gui.button(panel.getContentPanel(), "Add Submission").doClick());
    assertEquals(row + 1, table.getRowCount());
    // Pressing column 1 opens the edit dialog; afterwards column 1 shows the name and column 6 the
    // amount due.
    Rectangle cell = table.getCellRect(row, 1, true);
    Gui.answering(() -> Gui.mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2), d -> {
      Gui.tip(d, JTextComponent.class, "Where story was sent").setText("Harbour Review");
      Gui.tip(d, JTextComponent.class, "Amount Due").setText("40");
      Gui.button(d, "OK").doClick();
    });
    assertEquals("Harbour Review", ((RecordEntry) records.get(row)).getName());
    assertEquals("Harbour Review", table.getValueAt(row, 1));
    assertEquals("40", table.getValueAt(row, 6));

    // Pressing column 0 of the row asks to delete it, and answering Yes removes it from both the
    // list and the table.
    Rectangle delete = table.getCellRect(row, 0, true);
    Gui.seen.clear();
    Gui.pressing(() -> Gui.mouse(table, MouseEvent.MOUSE_PRESSED, delete.x + 2, delete.y + 2), "Yes");
    assertTrue(Gui.seen.get(0).contains("Delete selected submission?"));
    assertEquals(row, records.size());
    assertEquals(row, table.getRowCount());
  }
}

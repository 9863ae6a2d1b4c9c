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
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.Test;
import outliner.OutlineNode;
import outliner.OutlinerPanel;

/** J3: the editing tabs, through the panels StoryWindow shows. */
public class EditingTabsTest {
  @After
  public void forgetDialogs() {
    Gui.seen.clear();
  }


  /** The outliner shows the item under its group, at its place in the story's list. */
  private static void assertNode(List<?> items, ListItem item, String label) {
    OutlineNode node = item.getOutline();
    assertEquals("<HTML>" + label + "</HTML>", node.toString());
    assertEquals(items.indexOf(item), node.getParent().getIndex(node));
  }

  private static void assertGone(ListItem item) {
    assertNull(item.getOutline().getParent());
  }

  @Test(timeout = 60000)
  public void overviewTitleRenamesTheOutlinerRoot() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    JTextField title = Tabs.field(window, "titleField");
    Object root = ((OutlinerPanel) Tabs.field(window, "outlinerTree")).getTree().getModel()
        .getRoot();
    String old = title.getText();
    Gui.run(() -> {
      window.showTab(0);
      title.setText("Storm Tide");
      Tabs.leave(title);
    });
    assertEquals("Storm Tide", story.getDisplayName());
    assertEquals("<HTML>Storm Tide</HTML>", root.toString());
    Gui.run(() -> {
      title.setText(old);
      Tabs.leave(title);
    });
  }

  @Test(timeout = 60000)
  public void chaptersAddEditGoToSortAndDelete() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Gui.run(() -> window.showTab(1));
    ChapterPanel panel = story.getTheme();
    JPanel main = panel.getMainPanel();
    WNTextPane editor = Tabs.field(panel, "editor");
    JTextField title = Tabs.field(panel, "titleField");
    JComboBox<?> goTo = Tabs.field(panel, "chapterCombo");
    List<?> chapters = story.getChapters();
    Chapter2 first = story.firstChapter();
    int before = chapters.size();

    Gui.run(() -> {
      Tabs.button(main, "Add new chapter").doClick();
      title.setText("Zebra crossing");
      Tabs.type(editor, "Rain at noon.");
      Tabs.button(main, "Add new chapter").doClick();
      title.setText("Aardvark");
      Tabs.button(main, "Go to previous chapter").doClick();
    });
    Chapter2 zebra = (Chapter2) chapters.get(chapters.indexOf(first) + 1);
    Chapter2 aardvark = (Chapter2) chapters.get(chapters.indexOf(first) + 2);
    assertEquals(before + 2, chapters.size());
    assertSame(zebra, story.firstChapter());
    assertEquals("Zebra crossing", title.getText());
    assertEquals("Rain at noon.", zebra.getText());
    assertNode(chapters, zebra, "Zebra crossing");
    assertNode(chapters, aardvark, "Aardvark");

    Gui.run(() -> goTo.setSelectedIndex(chapters.indexOf(aardvark) + 1));
    assertSame(aardvark, story.firstChapter());
    assertEquals("Aardvark", title.getText());

    Gui.run(() -> Tabs.type(editor, "Ants."));
    Tabs.answering(() -> Tabs.option(main, "Sort"), d -> {
      Tabs.button(d, "Sort in ascending order").doClick();
      Tabs.button(d, "Finish").doClick();
    });
    assertTrue(chapters.indexOf(aardvark) < chapters.indexOf(zebra));
    assertEquals("Ants.", aardvark.getText());
    assertNode(chapters, aardvark, "Aardvark");
    assertNode(chapters, zebra, "Zebra crossing");
    Gui.run(() -> goTo.setSelectedItem("Zebra crossing"));
    assertSame(zebra, story.firstChapter());

    Gui.seen.clear();
    Tabs.answering(() -> Tabs.button(main, "Delete the current chapter").doClick(), Tabs.press("Yes"));
    assertTrue(Gui.seen.get(0).contains("Are you sure you want to remove \"Zebra crossing\" ?"));
    Gui.run(() -> goTo.setSelectedItem("Aardvark"));
    Tabs.answering(() -> Tabs.button(main, "Delete the current chapter").doClick(), Tabs.press("Yes"));
    assertEquals(before, chapters.size());
    assertGone(zebra);
    assertGone(aardvark);
  }

  @Test(timeout = 60000)
  public void charactersNamesRelationshipsPersonalityIconAndDelete() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Gui.run(() -> window.showTab(2));
    CharacterEditor panel = story.getPageSetup();
    JPanel main = panel.getMainPanel();
    List<?> cast = story.getCharacters();
    int before = cast.size();
    String[] fields = {"titleField", "firstNameField", "middleNameField", "lastNameField",
        "usualNameField"};
    String[] names = {"Dr.", "Ann", "May", "Lee", "Annie"};
    Gui.run(() -> {
      Tabs.button(main, "Add new character").doClick();
      for (int i = 0; i < fields.length; i++) {
        ((JTextField) Tabs.field(panel, fields[i])).setText(names[i]);
      }
      Tabs.leave(Tabs.field(panel, "lastNameField"));
      Tabs.type(Tabs.field(panel, "descriptionArea"), "Tall and quiet.");
    });
    Character ann = story.firstCharacter();
    assertEquals("Dr. Ann May Lee (Annie)", ann.buildFullLabel());
    assertNode(cast, ann, "Annie");
    Gui.run(() -> {
      Tabs.button(main, "Go to previous character").doClick();
      Tabs.button(main, "Go to next character").doClick();
    });
    for (int i = 0; i < fields.length; i++) {
      assertEquals(names[i], ((JTextField) Tabs.field(panel, fields[i])).getText());
    }
    assertEquals("Dr. Ann May Lee (Annie)", ann.buildFullLabel());
    assertEquals("Tall and quiet.", ann.getText());

    RelationshipPanel relationships = Tabs.field(panel, "relationshipsPanel");
    JTable table = Tabs.find(relationships, JTable.class, 0);
    Gui.run(() -> {
      ((JTabbedPane) Tabs.field(panel, "tabs")).setSelectedIndex(1);
      Tabs.button(relationships, "Add New Relationship").doClick();
    });
    Rectangle cell = table.getCellRect(0, 2, true);
    Tabs.answering(() -> Tabs.mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2), d -> {
      ((JComboBox<?>) Tabs.tip(d, "Relationship")).setSelectedIndex(1);
      ((JComboBox<?>) Tabs.tip(d, "Who relationship is with")).setSelectedItem("Bob");
      Tabs.button(d, "OK").doClick();
    });
    Relationship bob = (Relationship) ann.getTraits().get(0);
    assertEquals("Bob", bob.getDescription());
    assertTrue(bob.getText().endsWith(" of"));
    assertEquals(bob.getText(), table.getValueAt(0, 1));

    PersonalityPanel personality = Tabs.field(panel, "personalityPanel");
    JButton plus = ((JButton[]) Tabs.field(personality, "plusButtons"))[0];
    int health = ann.getScores().getHealth();
    Gui.run(() -> Tabs.mouse(plus, MouseEvent.MOUSE_CLICKED, 1, 1));
    assertEquals(health + 1, ann.getScores().getHealth());

    Tabs.answering(() -> ((AbstractButton) Tabs.field(panel, "jButton1")).doClick(),
        d -> Tabs.find(d, JButton.class, 5).doClick());
    assertEquals(5, ann.getLevel());
    assertEquals("Tall and quiet.", ann.getText());
    assertNode(cast, ann, "Annie");

    Gui.seen.clear();
    Tabs.answering(() -> Tabs.button(main, "Delete the current character").doClick(),
        Tabs.press("Yes"));
    assertTrue(Gui.seen.get(0).contains("Are you sure you want to remove Annie?"));
    assertEquals(before, cast.size());
    assertGone(ann);
  }

  @Test(timeout = 60000)
  public void randomAndCreatedCharactersKeepTheirNamesInTheirFields() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Gui.run(() -> window.showTab(2));
    CharacterEditor panel = story.getPageSetup();
    JPanel main = panel.getMainPanel();
    List<?> cast = story.getCharacters();
    Tabs.answering(() -> Tabs.button(main, "Generate a random character").doClick(),
        d -> d.dispose());
    Character random = story.firstCharacter();
    String[] made = new String[2];
    Tabs.answering(() -> Tabs.option(main, "Create character"), d -> {
      if (!(d instanceof CharacterCreationDialog)) {
        d.dispose();
        return;
      }
      Tabs.button(d, "Generate new character").doClick();
      made[0] = ((JTextComponent) Tabs.tip(d, "First name")).getText();
      made[1] = ((JTextComponent) Tabs.field(d, "lastNameField")).getText();
      Tabs.button(d, "Add character to story").doClick();
      Tabs.button(d, "Finish").doClick();
    });
    Character created = story.firstCharacter();
    assertEquals(cast.indexOf(random) + 1, cast.indexOf(created));
    for (Character c : new Character[] {created, random}) {
      Gui.run(() -> panel.setCurrentCharacter(c));
      assertTrue(WriteItUtils.isNotBlank(c.getGivenName()));
      assertEquals(c.getGivenName(), ((JTextField) Tabs.field(panel, "firstNameField")).getText());
      assertEquals(c.getFamilyName(), ((JTextField) Tabs.field(panel, "lastNameField")).getText());
      assertNode(cast, c, c.getSortName());
      Tabs.answering(() -> Tabs.button(main, "Delete the current character").doClick(),
          Tabs.press("Yes"));
      assertGone(c);
    }
    assertEquals(made[0], created.getGivenName());
    assertEquals(made[1], created.getFamilyName());
  }

  @Test(timeout = 60000)
  public void addOnItemsShowTheDemoNotice() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    int characters = story.getCharacters().size();
    int notes = story.getNotes().size();
    Gui.seen.clear();
    Gui.run(() -> window.showTab(2));
    Tabs.answering(() -> Tabs.option(story.getPageSetup().getMainPanel(),
        "Create character from add-on"), Tabs.press("Cancel"));
    Gui.run(() -> window.showTab(6));
    Tabs.answering(() -> Tabs.option(story.getBookmarks().createPositionField(),
        "Create note from add-on"), Tabs.press("Cancel"));
    assertEquals(Gui.seen.toString(), 2, Gui.seen.size());
    assertTrue(Gui.seen.get(0).contains("This demo cannot save or use add-ons."));
    assertTrue(Gui.seen.get(0).contains(" online and use character add-ons"));
    assertTrue(Gui.seen.get(1).contains(" online and use background add-ons."));
    assertEquals(characters, story.getCharacters().size());
    assertEquals(notes, story.getNotes().size());
  }

  @Test(timeout = 60000)
  public void locationsAddNavigateAndDelete() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Gui.run(() -> window.showTab(4));
    LocationPanel panel = story.getOutline2();
    JPanel main = panel.getTopPanel();
    JTextField title = Tabs.field(panel, "titleField");
    List<?> places = story.getLocations();
    int before = places.size();
    Gui.run(() -> {
      Tabs.button(main, "Go to last location").doClick();
      Tabs.button(main, "Add new location").doClick();
      title.setText("Lighthouse");
      Tabs.leave(title);
      Tabs.type(Tabs.field(panel, "editor"), "White tower on the point.");
      Tabs.button(main, "Go to first location").doClick();
      Tabs.button(main, "Go to last location").doClick();
    });
    Location lighthouse = story.firstLocation();
    assertEquals(before, places.indexOf(lighthouse));
    assertEquals("White tower on the point.", lighthouse.getText());
    assertNode(places, lighthouse, "Lighthouse");
    Tabs.answering(() -> Tabs.button(main, "Delete the current location").doClick(),
        Tabs.press("Yes"));
    assertGone(lighthouse);
    assertEquals(before, places.size());
  }

  @Test(timeout = 60000)
  public void eachTabSavesOneItemAndLoadsItAfterTheCurrent() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Object[][] tabs = {
        {1, story.getTheme().getMainPanel(), "Chapter", "chapter", story.getChapters()},
        {2, story.getPageSetup().getMainPanel(), "Character", "character", story.getCharacters()},
        {4, story.getOutline2().getTopPanel(), "Location", "location", story.getLocations()},
        {5, story.getExportSettings().getMainPanel(), "Idea", "idea", story.getIdeas()},
        {6, story.getBookmarks().createPositionField(), "Note", "note", story.getNotes()}};
    File dir = new File(System.getProperty("user.dir"));
    for (Object[] tab : tabs) {
      JPanel main = (JPanel) tab[1];
      String word = (String) tab[2];
      String suffix = "." + tab[3];
      List<?> items = (List<?>) tab[4];
      for (File f : dir.listFiles((d, n) -> n.endsWith(suffix))) {
        f.delete();
      }
      Gui.run(() -> window.showTab((Integer) tab[0]));
      ListItem item = (ListItem) items.get(0);
      Gui.run(() -> Tabs.button(main, "Go to first " + tab[3]).doClick());
      Tabs.answering(() -> Tabs.option(main, "Save " + word), Tabs.press("Save"));
      File[] saved = dir.listFiles((d, n) -> n.endsWith(suffix));
      assertEquals(word, 1, saved.length);
      String xml = new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(xml, xml.startsWith("<?xml") && xml.contains(item.getDisplayName()));
      Tabs.answering(() -> Tabs.option(main, "Load " + word),
          Tabs.press("Load a Single " + word));
      ListItem copy = (ListItem) items.get(1);
      assertEquals(word, item.getText(), copy.getText());
      assertEquals(word, item.getDisplayName(), copy.getDisplayName());
      assertEquals(1, copy.getOutline().getParent().getIndex(copy.getOutline()));
      Tabs.answering(() -> Tabs.button(main, "Delete the current " + tab[3]).doClick(),
          Tabs.press("Yes"));
      assertGone(copy);
      saved[0].delete();
    }
  }

  @Test(timeout = 60000)
  public void ideasAddRandomAndTheirDialogs() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Gui.run(() -> window.showTab(5));
    IdeaEditorPanel panel = story.getExportSettings();
    JPanel main = panel.getMainPanel();
    List<?> ideas = story.getIdeas();
    int before = ideas.size();
    Gui.run(() -> {
      Tabs.button(main, "Add new idea").doClick();
      ((JTextField) Tabs.field(panel, "titleField")).setText("Smugglers");
      Tabs.type(Tabs.field(panel, "detailsEditor"), "The box holds a map.");
    });
    Tabs.answering(() -> Tabs.button(main, "Generate a random idea").doClick(), d -> d.dispose());
    Idea smugglers = (Idea) ideas.stream().filter(i -> ((Idea) i).getDisplayName().equals(
        "Smugglers")).findFirst().get();
    Idea random = story.firstIdea();
    assertEquals("The box holds a map.", smugglers.getText());
    assertEquals(ideas.indexOf(smugglers) + 1, ideas.indexOf(random));
    assertTrue(WriteItUtils.isNotBlank(random.getText()));
    assertNode(ideas, smugglers, "Smugglers");
    assertNode(ideas, random, random.getDisplayName());

    Gui.seen.clear();
    for (String item : new String[] {"Generate idea", "Edit ideas", "Edit section"}) {
      Tabs.answering(() -> Tabs.option(main, item), d -> d.dispose());
    }
    String seen = Gui.seen.toString();
    assertTrue(seen, seen.contains("Generate New Idea") && seen.contains("Idea Template Editor")
        && seen.contains("Idea Section Editor"));
    for (Idea i : new Idea[] {random, smugglers}) {
      Gui.run(() -> ((JComboBox<?>) Tabs.field(panel, "gotoCombo"))
          .setSelectedIndex(ideas.indexOf(i) + 1));
      Tabs.answering(() -> Tabs.button(main, "Delete the current idea").doClick(),
          Tabs.press("Yes"));
      assertGone(i);
    }
    assertEquals(before, ideas.size());
  }

  @Test(timeout = 60000)
  public void notesAddNavigateAndDelete() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Gui.run(() -> window.showTab(6));
    NotePanel panel = story.getBookmarks();
    JPanel main = panel.createPositionField();
    JTextField title = Tabs.field(panel, "titleField");
    List<?> notes = story.getNotes();
    int before = notes.size();
    Gui.run(() -> {
      Tabs.button(main, "Add new note").doClick();
      title.setText("Tides");
      Tabs.leave(title);
      Tabs.type(Tabs.field(panel, "noteEditor"), "High water at six.");
      Tabs.button(main, "Go to previous note").doClick();
      Tabs.button(main, "Go to next note").doClick();
    });
    Note tides = story.firstNote();
    assertEquals("Tides", title.getText());
    assertEquals("High water at six.", tides.getText());
    assertNode(notes, tides, "Tides");
    Tabs.answering(() -> Tabs.button(main, "Delete the current note").doClick(), Tabs.press("Yes"));
    assertGone(tides);
    assertEquals(before, notes.size());
  }

  @Test(timeout = 60000)
  public void submissionsAddEditAndDelete() throws Exception {
    StoryWindow window = Gui.window();
    Story story = Tabs.story();
    Gui.run(() -> window.showTab(8));
    SubmissionPanel panel = Tabs.field(window, "submissionsView");
    JTable table = Tabs.field(panel, "submissionTable");
    List<?> records = story.getStats();
    int row = records.size();
    Gui.run(() -> Tabs.button(panel.getContentPanel(), "Add Submission").doClick());
    assertEquals(row + 1, table.getRowCount());
    Rectangle cell = table.getCellRect(row, 1, true);
    Tabs.answering(() -> Tabs.mouse(table, MouseEvent.MOUSE_PRESSED, cell.x + 2, cell.y + 2), d -> {
      ((JTextComponent) Tabs.tip(d, "Where story was sent")).setText("Harbour Review");
      ((JTextComponent) Tabs.tip(d, "Amount Due")).setText("40");
      Tabs.button(d, "OK").doClick();
    });
    assertEquals("Harbour Review", ((RecordEntry) records.get(row)).getName());
    assertEquals("Harbour Review", table.getValueAt(row, 1));
    assertEquals("40", table.getValueAt(row, 6));

    Rectangle delete = table.getCellRect(row, 0, true);
    Gui.seen.clear();
    Tabs.answering(() -> Tabs.mouse(table, MouseEvent.MOUSE_PRESSED, delete.x + 2, delete.y + 2),
        Tabs.press("Yes"));
    assertTrue(Gui.seen.get(0).contains("Delete selected submission?"));
    assertEquals(row, records.size());
    assertEquals(row, table.getRowCount());
  }
}

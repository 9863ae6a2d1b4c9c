/*
 * Drives the program's export dialogs and menu items against real files, then checks the text each
 * one wrote. twoOfEach builds a story with two of every part. exported runs that story through a
 * dialog with all sections ticked, and written deletes the target file before a job runs so that
 * the file found afterwards must come from that job. written also clears and inspects Gui.seen, so
 * any unexpected dialog fails the test. Other tests reach the printing paths, where the absence of
 * a printer shows up as a recorded dialog, and check TextLines.splitParagraphs directly.
 */
package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import org.junit.Test;
import text.TextLines;

/** The story, its items and its overview exported as the program writes them; printing. */
public class ExportTest {
  /** A story with two of every part; each text has two lines. */
  static Story twoOfEach() {
    Story s = new Story();
    s.setTitle("Mr. Smith");
    s.setAuthor("Ann Author");
    // The "\n" inside the overview is what the HTML test expects to become a <BR>.
    s.setOverview("Overview first line\nOverview second line");
    for (int i = 1; i <= 2; i++) {
      Chapter2 c = new Chapter2();
      c.setTitle("Chapter " + i);
      // The blank line between the two lines shows up as two separators in the text export.
      c.setText("Chapter " + i + " first line\n\nChapter " + i + " second line");
      s.getChapters().add(c);
      Character p = new Character();
      // The description is the text EVERY_PART looks for for each character.
      p.setDescription("Person" + i);
      p.getProfile(0).setNickname("Dr");
      s.getCharacters().add(p);
      Event e = new Event();
      e.setTitle("Event " + i);
      e.setDescription("Event " + i + " first line\nEvent " + i + " second line");
      s.getEvents().add(e);
      Location l = new Location();
      l.setName("Place " + i);
      l.setDescription("Place " + i + " first line\nPlace " + i + " second line");
      s.getLocations().add(l);
      Idea d = new Idea();
      d.setTitle("Idea " + i);
      d.setText("Idea " + i + " first line\nIdea " + i + " second line");
      s.getIdeas().add(d);
      Note n = new Note();
      n.setTitle("Note " + i);
      n.setBody("Note " + i + " first line\nNote " + i + " second line");
      s.getNotes().add(n);
      RecordEntry r = new RecordEntry();
      r.setName("Magazine " + i);
      s.getSubmissions().add(r);
    }
    return s;
  }

  /** The text field to the right of the label, on its row. */
  static JTextField fieldBeside(Component panel, String label) {
    JLabel l = Gui.find(panel, JLabel.class, k -> label.equals(k.getText()));
    // A field qualifies if its y is within 8 pixels of the label's and it lies to the right: a
    // label at y 40 matches a field at y 45. The first such field in tree order is returned.
    return Gui.find(panel, JTextField.class, k -> Math.abs(k.getY() - l.getY()) < 8 && k.getX() > l.getX());
  }

  /**
   * Unlike Runnable, this lets the lambdas passed to written throw checked exceptions.
   */
  interface Job {
    void run() throws Exception;
  }

  /**
   * Deletes the file, runs the job and returns what it wrote. No dialog may show but the export
   * dialog with the given title, if any: none for the missing browser.
   */
  static String written(String path, String dialog, Job job) throws Exception {
    File f = new File(path);
    // Deleting first means the isFile check below proves the job wrote the file.
    f.delete();
    Gui.seen.clear();
    job.run();
    for (String seen : Gui.seen) {
      // With dialog null, any recorded dialog fails the test, and its text becomes the failure
      // message.
      assertTrue(seen, dialog != null && seen.startsWith(dialog));
    }
    Gui.seen.clear();
    assertTrue(path, f.isFile());
    return new String(Files.readAllBytes(f.toPath()), java.nio.charset.Charset.defaultCharset());
  }

  /** Where HTML pages go: the working folder, named after the current story file. */
  static String pagePath() {
    String name = new File(PersistentSettings.getString("CURRENT_STORY", "blank")).getName();
    // For example, "example.wnw" gives the working folder plus "example.html".
    return System.getProperty("user.dir") + File.separator + name.substring(0, name.lastIndexOf('.')) + ".html";
  }

  static void assertHasAll(String text, String... parts) {
    for (String part : parts) {
      assertTrue(part + " in " + text, text.contains(part));
    }
  }

  /**
   * Holds one line from each part; for the second item, only its title is checked.
   */
  static final String[] EVERY_PART = {"Chapter 1 first line", "Chapter 2 second line", "Person1", "Person2",
      "Event 1 first line", "Event 2", "Place 1 first line", "Place 2", "Idea 1 first line", "Idea 2",
      "Note 1 first line", "Note 2", "Magazine 1", "Magazine 2"};

  static void tickSections(Container dialog) {
    for (String box : new String[] {"Overview", "Chapters", "Characters", "Events", "Locations", "Ideas",
        "Notes", "Submissions"}) {
      Gui.button(dialog, box).setSelected(true);
    }
  }

  /**
   * Exports the two-of-each story through its dialog (as made for the story, its sections ticked,
   * then set up, shown and answered with the button) and returns what it wrote, every part in it.
   */
  static String exported(String path, String title, String button, Function<Story, JDialog> dialog,
      Consumer<JDialog> setup) throws Exception {
    // The main window must exist before a dialog is built.
    Gui.window();
    Story s = twoOfEach();
    // The setup runs before the modal dialog shows; once it is showing, Gui.pressing presses the
    // named button.
    String out = written(path, title, () -> Gui.pressing(() -> {
      JDialog d = dialog.apply(s);
      tickSections(d);
      setup.accept(d);
      d.setVisible(true);
    }, button));
    assertHasAll(out, EVERY_PART);
    return out;
  }

  @Test(timeout = 60000)
  public void storyAsRtfUsesEveryTab() throws Exception {
    String rtf = exported(WriteItUtils.buildUserFilePath("Mr. Smith.", "rtf"), "Export Story as RTF", "Export",
        ExportRtfDialog::new, d -> {
          JTabbedPane tabs = Gui.find(d, JTabbedPane.class);
          // Eight tabs; each tab index below is one settings page.
          assertEquals(8, tabs.getTabCount());
          fieldBeside(tabs.getComponentAt(1), "Name").setText("Mary Writer");
          // Point size 14 appears in RTF as \fs28, since RTF font sizes are in half-points (14 ×
          // 2).
          Gui.tip(tabs.getComponentAt(2), FontSettingsPanel.class, "Font used for normal text").setPointSize(14);
          Gui.find(tabs.getComponentAt(3), JTextField.class).setText("HEADTEXT");
          Gui.button(tabs.getComponentAt(3), "Italic").setSelected(true);
          Gui.find(tabs.getComponentAt(4), JTextField.class).setText("FOOTTEXT");
          Gui.button(tabs.getComponentAt(4), "Underlined").setSelected(true);
          Gui.button(tabs.getComponentAt(5), "1x").setSelected(true);
          Gui.button(tabs.getComponentAt(6), "Justify").setSelected(true);
          Gui.find(tabs.getComponentAt(7), JComboBox.class).setSelectedIndex(3);
          // Selects each tab in turn before the dialog is shown.
          for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.setSelectedIndex(i);
          }
        });
    // The expected \sl280 equals 14 points in twips (14 × 20).
    assertHasAll(rtf, "Mary Writer", "By Ann Author", "Overview first line", "\\fs28", "{\\headerf",
        "\\i Mr. Smith  HEADTEXT", "\\ul Chapter 1  FOOTTEXT", "\\sl280", "\\qj", "\\paperw1190",
        "\\paperh1684", "Submission History");
  }

  @Test(timeout = 60000)
  public void storyAsHtmlWritesIndexesAndItems() throws Exception {
    String html = exported(pagePath(), "Export Story as HTML", "Export", ExportHtmlDialog::new,
        d -> assertEquals(3, Gui.find(d, JTabbedPane.class).getTabCount()));
    // The overview's newline becomes <BR>; the chapter index links to anchors such as CHAPTER_2.
    assertHasAll(html, "Overview first line<BR>Overview second line", "Chapters in Mr. Smith",
        "<a href=#CHAPTER_2>", "<a name=CHAPTER_2>", "Characters in Mr. Smith", "Events in Mr. Smith",
        "Locations in Mr. Smith", "Ideas in Mr. Smith", "Notes in Mr. Smith", "Submissions", "</body></html>");
  }

  @Test(timeout = 60000)
  public void storyAsTextWritesEverySection() throws Exception {
    String txt = exported(System.getProperty("user.home") + File.separator
        + WriteItUtils.sanitizeFilePath("Mr. Smith.txt"), "Export Story As Text", "Export Text",
        ExportTextDialog::new, d -> { });
    String br = WriteItUtils.lineSeparator;
    // The underline has nine macrons, one for each character of "Mr. Smith".
    assertHasAll(txt, "Mr. Smith" + br + "¯¯¯¯¯¯¯¯¯", "Author: Ann Author",
        "Chapter 1 first line" + br + br + "Chapter 1 second line");
    // personality blanks (3 breaks), the characters section's closing blank and the events
    // section's opening blank (2 each)
    assertTrue(txt, txt.contains("Caring 50 " + String.join("", java.util.Collections.nCopies(7, br))
        + "Events in Mr. Smith"));
  }

  @Test(timeout = 90000)
  public void itemAndOverviewExportsWriteTheCurrentItem() throws Exception {
    Story s = Gui.story();
    // Without a stored page size, the RTF export falls back to the Letter values checked below.
    PersistentSettings.removeSetting("RTF_PAGE_WIDTH");
    PersistentSettings.removeSetting("RTF_PAGE_HEIGHT");
    String[] menus = {"Export Overview", "Export Chapter", "Export Character", "Export Event", "Export Location",
        "Export Idea", "Export Note"};
    String[] formats = {"As RTF", "rtf", "As Text", "txt", "As HTML", "htm"};
    for (int tab = 0; tab <= 6; tab++) {
      // Slot 0 is null because tab 0 exports the story overview, not an item.
      ListItem[] items = {null, s.getSelectedChapter(), s.getSelectedCharacter(), s.getSelectedEvent(), s.getSelectedLocation(),
          s.getSelectedIdea(), s.getSelectedNote()}; // the current item of each tab
      // The overview is named after the story plus "_overview", characters after their short
      // label, and every other item after its display name.
      String name = tab == 0 ? s.getDisplayName() + "_overview" : tab == 2 ? s.getSelectedCharacter().buildShortLabel()
          : items[tab].getDisplayName();
      String first = tab == 0 ? s.getOverview() : items[tab].getText();
      // The current text must be at least 20 characters long, or substring throws.
      first = first.substring(0, 20);
      // f steps over pairs of menu label and file extension; f == 0 is the RTF pair.
      for (int f = 0; f < formats.length; f += 2) {
        final int t = tab;
        final String[] path = {menus[tab], formats[f]};
        // For a chapter named "X", As Text writes buildUserFilePath("X.", "txt").
        String file = WriteItUtils.buildUserFilePath(name + ".", formats[f + 1]);
        // Passing null for the dialog means no dialog at all may appear during an item export.
        String out = written(file, null, () -> Gui.pressing(() -> Gui.option(t, path)));
        assertHasAll(out, first);
        if (f == 0) {
          // Letter size when the RTF dialog never stored a page size
          assertHasAll(out, "\\paperw1224", "\\paperh1584");
        }
      }
    }
  }

  @Test(timeout = 60000)
  public void submissionsPreviewWritesTheHistoryTable() throws Exception {
    Story s = Gui.show(8);
    // The file is named after the story plus ".submissions" and is read back as RTF.
    String rtf = written(WriteItUtils.buildUserFilePath(s.getDisplayName() + ".submissions", "rtf"), null,
        () -> Gui.click(Gui.tab(8), "Preview and print submissions"));
    assertHasAll(rtf, "Submission History", "Sent To", "Date Paid");
    for (Object r : s.getSubmissions()) {
      assertHasAll(rtf, ((RecordEntry) r).getName());
    }
  }

  @Test(timeout = 60000)
  public void ideaTemplatePageListsTheTemplates() throws Exception {
    Story s = Gui.story();
    String html = written(pagePath(), null, () -> Gui.pressing(() -> {
      IdeaEditorDialog d = new IdeaEditorDialog(s);
      Gui.button(d, "Show Ideas").doClick();
      d.dispose();
    }));
    List lines = WriteItUtils.readDataSection("WN_IDEA");
    assertTrue(lines.size() > 1);
    // Entries are numbered from [1] up to the number of lines in the WN_IDEA section, and a "<" in
    // the templates is escaped as &lt;.
    assertHasAll(html, "IDEA Templates", "<b>[1]</b> ", "<b>[" + lines.size() + "]</b> ", "<b>&lt;");
  }

  @Test(timeout = 60000)
  public void chartPrintReachesThePrinterJob() throws Exception {
    Gui.show(7);
    Gui.seen.clear();
    Gui.click(Gui.tab(7), "Print chart");
    // no printer here: the print job fails and the chart says so
    assertTrue(Gui.seen.toString(), Gui.seen.toString().contains("Error printing"));
    Gui.seen.clear();
  }

  @Test(timeout = 60000)
  public void summaryPrintReachesThePrintDialog() throws Exception {
    Gui.window();
    Gui.seen.clear();
    Gui.pressing(() -> Gui.button(new EventSummaryDialog(twoOfEach()), "Print").doClick());
    // the print dialog is asked for; with no printer it says so
    assertTrue(Gui.seen.toString(), Gui.seen.toString().toLowerCase().contains("print"));
    Gui.seen.clear();
  }

  @Test(timeout = 10000)
  public void splitParagraphsKeepsTheFirstLine() {
    String br = System.getProperty("line.separator");
    // "one\ntwo\n\nthree" splits into three paragraphs: the first two lines with their separators,
    // the blank line as its own separator, then "three".
    assertEquals(Arrays.asList("one" + br + "two" + br, br, "three"),
        Arrays.asList(TextLines.splitParagraphs("one\ntwo\n\nthree")));
  }
}

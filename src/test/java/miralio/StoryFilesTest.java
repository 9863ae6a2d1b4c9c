/*
 * Builds an XML story with two items in every part, writes fresh copies of it under a stories
 * folder in the user's home, and drives the running program. The tests cover load, save, backups,
 * the unsaved-changes prompt, exit, single-item files, sort, idea merging and text import. Each
 * text and date put into the fixture is recorded in PARTS, and dump renders a story through its
 * getters, so loads and reloads are checked by plain string comparison. The answering helper runs
 * an action and answers its modal dialogs. After each test the example story is reopened if a main
 * window exists.
 */
package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** Story files, backups, the unsaved-changes prompt, single items, sort, merge and import. */
public class StoryFilesTest {
  /**
   * Root for the per-test story folders; copy clears and refills one subfolder for each test name.
   */
  private static final File DIR = new File(System.getProperty("user.home"), "stories");
  /**
   * The line separator that imported text is expected to be followed by.
   */
  private static final String SEP = WriteItUtils.lineSeparator;
  /** Every text and date the fixture story holds. */
  private static final List<String> PARTS = new ArrayList<>();
  /**
   * PARTS is declared first because static fields initialise in textual order and tale() adds to
   * PARTS; in the other order, tale() would run against a null list.
   */
  private static final String TALE = tale();

  // ---- the fixture: a story with two items in every part ----

  private static String cdata(String tag, String text) {
    // Each CDATA text goes into PARTS so that the round-trip test can look for it in a dump.
    PARTS.add(text);
    return "<" + tag + "><![CDATA[" + text + "]]></" + tag + ">";
  }

  private static String date(String tag, int y, int m, int d) {
    // Recorded as year-month-day, for example 2001-2-3, which must then appear in dump's rendering
    // of the loaded date; dump prints Calendar.MONTH, so the check expects that field to equal the
    // fixture's month number.
    PARTS.add(y + "-" + m + "-" + d);
    return "<" + tag + "><WNDate><format>dd MMM yyyy</format><year>" + y + "</year><month>" + m
        + "</month><day>" + d + "</day><hour>0</hour><minute>0</minute><second>0</second>"
        + "<era>AD</era></WNDate></" + tag + ">";
  }

  private static String item(String type, int id, String title, String text) {
    // The description gets a trailing é to exercise ISO-8859-1; the category is the type's third
    // character, so WNChapter gives C, WNLocation L, WNNote N and WNIdea I.
    return "<" + type + "><id>" + id + "</id>" + cdata("title", title) + cdata("description", text + " caf\u00e9")
        + "<category>" + type.charAt(2) + "</category></" + type + ">";
  }

  private static String tale() {
    // The declaration names ISO-8859-1, which matches the bytes that copy writes.
    StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<WNStory>");
    s.append("<version>3.1.0s</version>").append(cdata("title", "Tale"));
    s.append(cdata("author", "Ann Author")).append(cdata("summary", "Once upon a time"));
    s.append(date("storyDate", 2001, 2, 3));
    String[][] people = {{"Zed", "Zachary", "Paul", "Stone", "Dr"}, {"Amy", "Amelia", "Rose", "Brook", "Ms"}};
    // Item i gets ids in fixed decades: chapters 11 and 12, characters 21 and 22, events 31 and
    // 32, locations 41 and 42, notes 51 and 52, ideas 61 and 62.
    for (int i = 1; i <= 2; i++) {
      s.append(item("WNChapter", 10 + i, "Chapter " + i, "Chapter text " + i));
      s.append("<WNCharacter><WNPersonality>");
      int[] scores = new int[8];
      for (int t = 0; t < 8; t++) {
        // Scores are 10*t + i, so character 1 has [1, 11, 21, 31, 41, 51, 61, 71] and character 2
        // has each of these plus one; the whole array is recorded through Arrays.toString to match
        // dump.
        scores[t] = 10 * t + i;
        s.append("<trait><T").append(t).append('>').append(scores[t]).append("</T").append(t).append("></trait>");
      }
      PARTS.add(Arrays.toString(scores));
      String[] p = people[i - 1];
      s.append("</WNPersonality><id>").append(20 + i).append("</id>").append(cdata("usualName", p[0]));
      s.append(cdata("firstName", p[1])).append(cdata("middleName", p[2])).append(cdata("lastName", p[3]));
      s.append(cdata("title", p[4])).append(cdata("description", "Character text caf\u00e9 " + i));
      s.append("<gender>").append(i).append("</gender><iconNumber>").append(i + 2).append("</iconNumber>");
      for (int r = 1; r <= 2; r++) {
        s.append("<WNRelationship>").append(cdata("description", p[0] + " relation " + r));
        // Relationship r of character i starts in year 1990+r and ends in 2000+r, both in month r
        // on day i; for r=2 and i=1 that gives 1992-2-1 to 2002-2-1.
        s.append(cdata("name", "known " + r)).append(date("startDate", 1990 + r, r, i));
        s.append(date("endDate", 2000 + r, r, i)).append("</WNRelationship>");
      }
      // Only the first character has a death date; the second has an empty dodDate element.
      s.append(date("dobDate", 1970 + i, 4, 5)).append(i == 1 ? date("dodDate", 2051, 6, 7) : "<dodDate></dodDate>");
      s.append("<category>C</category></WNCharacter>");
      String event = i == 1 ? "Arrival" : "Storm";
      s.append("<WNEvent><id>").append(30 + i).append("</id>").append(cdata("title", event));
      // Month 10-3*i puts Arrival (i=1) in July and Storm (i=2) in April, so date order and name
      // order differ, which the sort and chart tests rely on.
      s.append(cdata("description", event + " text caf\u00e9")).append(date("startDate", 2001, 10 - 3 * i, 1));
      s.append(date("endDate", 2001, 10 - 3 * i, 2)).append("<characters><name>Zed</name></characters>");
      s.append("<characters><name>Amy</name></characters><category>E</category></WNEvent>");
      s.append(item("WNLocation", 40 + i, "Location " + i, "Location text " + i));
      s.append(item("WNNote", 50 + i, "Note " + i, "Note text " + i));
      s.append(item("WNIdea", 60 + i, "Idea " + i, "Idea text " + i));
      s.append("<WNRecord>").append(cdata("sentTo", "Magazine " + i));
      s.append(date("sentDate", 2002, i, 1)).append(date("resultDate", 2002, i, 2));
      s.append(date("publishedDate", 2002, i, 3)).append(date("paidDate", 2002, i, 4));
      s.append(cdata("amountDue", "Paid " + i)).append("<result>").append(i).append("</result></WNRecord>");
    }
    return s.append("</WNStory>\n").toString();
  }

  /** Every part of a story as text, read through the getters the program uses. */
  static String dump(Story s) {
    StringBuilder b = new StringBuilder(s.getDisplayName() + "|" + s.getAuthor() + "|" + s.getOverview() + "|"
        + date(s.getStoryDate()) + "\n");
    // The six item lists are dumped in a fixed order, one line per item, so two dumps are equal
    // only if the items and their order match.
    for (List<?> list : Arrays.asList(s.getChapters(), s.getCharacters(), s.getEvents(), s.getLocations(),
        s.getNotes(), s.getIdeas())) {
      for (Object o : list) {
        b.append(dump((ListItem) o)).append('\n');
      }
    }
    // Submissions come last, each with its four dates, amount text and result code.
    for (Object o : s.getSubmissions()) {
      RecordEntry r = (RecordEntry) o;
      b.append(r.getName() + "|" + date(r.getSentDate()) + "|" + date(r.getResultDate()) + "|"
          + date(r.getPublishedDate()) + "|" + date(r.getPaidDate()) + "|" + r.getAmountDue() + "|" + r.getResultCode() + "\n");
    }
    return b.toString();
  }

  static String dump(ListItem i) {
    // Common fields come first, then extra fields for Character and Event; other kinds use only
    // the common fields.
    String s = i.getLinkId() + "|" + i.getDisplayName() + "|" + i.getText() + "|" + i.getTag();
    if (i instanceof Character) {
      Character c = (Character) i;
      s += "|" + c.getNickname() + "|" + c.getGivenName() + "|" + c.getMiddleName() + "|" + c.getFamilyName() + "|"
          + c.getGender() + "|" + c.getIconIndex() + "|" + Arrays.toString(c.getPersonality().getScores()) + "|"
          + date(c.getStartDate()) + "|" + date(c.getEndDate());
      for (Object o : c.getRelationships()) {
        Relationship r = (Relationship) o;
        s += "|" + r.getText() + "/" + r.getWithWhom() + "/" + date(r.getStartDate()) + "/" + date(r.getEndDate());
      }
    } else if (i instanceof Event) {
      Event e = (Event) i;
      s += "|" + date(e.getStartDate()) + "|" + date(e.getEndDate());
      // An event's characters are listed by preferred name, in list order.
      for (Object o : e.getCharacters()) {
        s += "|" + ((Character) o).getPreferredName();
      }
    }
    return s;
  }

  static String date(StoryDate d) {
    // A null date and a null calendar both print "-", so an unset date compares equal to another
    // unset one.
    if (d == null || d.getDate() == null) {
      return "-";
    }
    java.util.Calendar c = d.getDate();
    // Prints the format, the year, month and day fields and the era number, so a change in any of
    // them changes the dump.
    return d.getFormat() + " " + c.get(c.YEAR) + "-" + c.get(c.MONTH) + "-" + c.get(c.DATE) + " " + c.get(c.ERA);
  }

  // ---- driving the program ----

  /** A fresh copy of the fixture story in its own folder. */
  static File copy(String name) throws Exception {
    // Each test names its own folder, and files left there by an earlier run are deleted, so
    // backup counts and folder listings start from the fixture alone.
    File dir = new File(DIR, name);
    dir.mkdirs();
    for (File f : dir.listFiles()) {
      f.delete();
    }
    File f = new File(dir, name + ".wnw");
    // Written as ISO-8859-1 so that é stays one byte, as the XML declaration says.
    Files.write(f.toPath(), TALE.getBytes(StandardCharsets.ISO_8859_1));
    return f;
  }

  /** Starts the program (if needed) and opens the story through the recent-story path. */
  static StoryWindow open(File f) throws Exception {
    // The title check confirms that the fixture, and not the previous story, is now current.
    Gui.open(f.getPath());
    assertEquals("Tale", Gui.story().getDisplayName());
    return Gui.window();
  }

  @After
  public void reopenTheExample() throws Exception {
    // Reopening example.wnw keeps the next test from starting with a fixture copy loaded; it
    // happens only when a main window was created.
    if (StoryWindow.hasInstance()) {
      Gui.open("example.wnw");
    }
  }

  /**
   * Runs the action on the event thread and answers each modal dialog it opens: a file chooser
   * with {@code file} (cancelled when null), a dialog the handler takes, else the button named
   * {@code button} (or closing it). Returns the texts of the dialogs other than choosers.
   */
  static List<String> answering(File file, String button, Predicate<JDialog> handler, Runnable action)
      throws Exception {
    // Cleared first so that the returned list covers only this action.
    Gui.seen.clear();
    Gui.answering(action, d -> {
      JFileChooser fc = Gui.find(d, JFileChooser.class);
      // A null file cancels any chooser, which several tests use to back out of a load.
      if (fc != null && file == null) {
        fc.cancelSelection();
      } else if (fc != null) {
        fc.setSelectedFile(file);
        fc.approveSelection();
      } else if (handler == null || Gui.find(d, JOptionPane.class) != null || !handler.test(d)) {
        Gui.press(button).accept(d);
      }
    });
    // Copied so that later clears of Gui.seen leave the returned list unchanged.
    return new ArrayList<>(Gui.seen);
  }

  static List<String> answering(File file, String button, Runnable action) throws Exception {
    return answering(file, button, null, action);
  }

  /** Clicks File > text. */
  static void menu(String text) {
    Gui.menu("File", text);
  }

  static boolean has(List<String> seen, String text) {
    // Matches against the joined list, so the text may be found in any recorded dialog.
    return seen.toString().contains(text);
  }

  // ---- the jobs ----

  @Test(timeout = 60000)
  public void openLoadsTheChosenStoryAndRefusesAFileThatIsNotAStory() throws Exception {
    File tale = copy("open");
    StoryWindow w = Gui.window();
    // No answers any non-chooser dialog; the chosen fixture must become the current story, the
    // window title's suffix and the head of the recent list.
    answering(tale, "No", () -> menu("Load"));
    assertEquals("Tale", Gui.story().getDisplayName());
    assertEquals(tale.getPath(), PersistentSettings.getString("CURRENT_STORY", ""));
    assertTrue(w.getTitle().endsWith(" :: " + tale.getPath()));
    assertEquals(tale.getPath(), new RecentList("RECENT_FILES", 9).getEntries().get(0));

    // A plain text file must be refused with two messages, while the current story and
    // CURRENT_STORY stay as they were.
    File text = new File(tale.getParentFile(), "notes.txt");
    Files.write(text.toPath(), "Just some notes".getBytes(StandardCharsets.ISO_8859_1));
    List<String> seen = answering(text, "Ok", () -> menu("Load"));
    assertTrue(seen.toString(), has(seen, "Story format is not recognised") && has(seen, "Failed to read story."));
    assertEquals("Tale", Gui.story().getDisplayName());
    assertEquals(tale.getPath(), PersistentSettings.getString("CURRENT_STORY", ""));
  }

  @Test(timeout = 60000)
  public void recentListOpensAStoryAndIsCleared() throws Exception {
    File tale = copy("recent");
    // Loading tale after other puts tale at the head of the recent list; New with Yes then blanks
    // the story, so that reopening through the recent menu can be seen.
    open(copy("other"));
    answering(tale, "No", () -> menu("Load"));
    answering(null, "Yes", () -> menu("New"));
    assertEquals("", Gui.story().getDisplayName());
    // The recent-story menu item's text is the file path itself.
    answering(null, "No", () -> menu(tale.getPath()));
    assertEquals("Tale", Gui.story().getDisplayName());
    assertEquals(tale.getPath(), PersistentSettings.getString("CURRENT_STORY", ""));

    List<String> seen = answering(null, "Yes", () -> menu("Clear Recent Stories List"));
    assertTrue(has(seen, "Clear list of most recently loaded files?"));
    assertEquals("", PersistentSettings.getString("RECENT_FILES_1", ""));
    // getSubElements of the Recent Stories menu gives its popup first, and the popup's own
    // sub-elements are the menu's items; zero means the menu was emptied.
    assertEquals(0, Gui.item(StoryWindow.getInstance().getJMenuBar(), "Recent Stories").getSubElements()[0]
        .getSubElements().length);
  }

  @Test(timeout = 60000)
  public void saveAndSaveAsShowTheDemoNoticeAndWriteNothing() throws Exception {
    File tale = copy("demo");
    open(tale);
    for (String save : new String[] {"Save", "Save As"}) {
      // A chooser, if one opens, gets a file named copy; exactly one dialog text, the demo notice,
      // must be recorded for each command, and Cancel closes it.
      List<String> seen = answering(new File(tale.getParentFile(), "copy"), "Cancel", () -> menu(save));
      assertEquals(seen.toString(), 1, seen.size());
      assertTrue(seen.get(0), seen.get(0).contains(" online and save stories"));
    }
    // Afterwards the folder must hold only the fixture, with its bytes unchanged, so neither
    // command wrote a file or a backup.
    assertEquals(Arrays.asList(tale.getName()), Arrays.asList(tale.getParentFile().list()));
    assertEquals(TALE, new String(Files.readAllBytes(tale.toPath()), StandardCharsets.ISO_8859_1));
  }

  @Test(timeout = 60000)
  public void aStoryWrittenBehindTheCheckOpensAgainWithEveryPart() throws Exception {
    File tale = copy("round trip");
    // Read directly, without the window, so each PARTS entry can be checked against the dump
    // before anything is written.
    Story first = new StoryXmlStore().loadStory(tale.getPath());
    // a title may hold the characters that end a CDATA section
    Note note = (Note) first.getNotes().get(0);
    // The changed title becomes part of the expected dump, so the later reloads match only if the
    // writer keeps it intact.
    note.setTitle(note.getDisplayName() + " [[tide]]>");
    String parts = dump(first);
    for (String part : PARTS) {
      assertTrue(part + " missing from\n" + parts, parts.contains(part));
    }
    Gui.window();
    // what saveStory does once the licence check passes
    File saved = new File(tale.getParentFile(), "My tale.wnw");
    StoryFileChooser chooser = new StoryFileChooser();
    // saveBackup runs before writeStory, while My tale.wnw does not exist yet, and the backup
    // still reloads to the full dump, so the backup is written from the story in memory.
    chooser.saveBackup(first, saved.getPath());
    StoryFileChooser.writeStory(first, saved.getPath());
    assertEquals(parts, dump(new StoryXmlStore().loadStory(saved.getPath())));
    String stamp = new java.text.SimpleDateFormat("yyyy_MM_dd").format(new java.util.Date());
    // In the backup name, spaces become underscores, followed by .wnw., today's yyyy_MM_dd stamp
    // and a counter, so the first backup today is My_tale.wnw.<stamp>_1.bak.
    File backup = new File(tale.getParentFile(), "My_tale.wnw." + stamp + "_1.bak");
    assertTrue(Arrays.toString(tale.getParentFile().list()), backup.exists());
    assertEquals(parts, dump(new StoryXmlStore().loadStory(backup.getPath())));
    assertEquals(saved.getPath(), PersistentSettings.getString("CURRENT_STORY", ""));

    // Save As behind the check: the chooser's name gets ".wnw" and goes on the recent list
    File copy = new File(tale.getParentFile(), "Copy");
    answering(copy, "Yes", () -> chooser.saveStoryAs(first));
    // .wnw is appended to the chooser name Copy, and the resulting path heads the recent list.
    assertEquals(parts, dump(new StoryXmlStore().loadStory(copy.getPath() + ".wnw")));
    assertEquals(copy.getPath() + ".wnw", new RecentList("RECENT_FILES", 9).getEntries().get(0));
    // the same name again is asked about, though typed without ".wnw"; No keeps the file
    List<String> seen = answering(copy, "No", () -> chooser.saveStoryAs(new Story()));
    assertTrue(seen.toString(), has(seen, "File Copy.wnw already exists. Over write?"));
    assertEquals(parts, dump(new StoryXmlStore().loadStory(copy.getPath() + ".wnw")));
  }

  @Test(timeout = 60000)
  public void aStoryWhoseFirstEventHasNoDatesOpensWithEveryTabAndChart() throws Exception {
    File tale = copy("undated");
    // An unset WNDate has an empty format; the event built from it is placed before the first real
    // event, so it becomes event 0.
    String unset = "<WNDate><format></format></WNDate>";
    Files.write(tale.toPath(), TALE.replaceFirst("<WNEvent>", "<WNEvent><id>39</id><title>Someday</title>"
        + "<startDate>" + unset + "</startDate><endDate>" + unset + "</endDate></WNEvent><WNEvent>")
        .getBytes(StandardCharsets.ISO_8859_1));
    StoryWindow w = Gui.window();
    answering(tale, "No", () -> menu("Load"));
    assertEquals("Someday", ((Event) Gui.story().getEvents().get(0)).getDisplayName());
    // All ten tabs are shown, so any tab that fails on a dateless event ends the test.
    for (int tab = 0; tab < 10; tab++) {
      int t = tab;
      Gui.run(() -> w.showTab(t));
    }
    // The timeline is looked up inside the chart panel after the Charts tab has been shown.
    EventTimeline timeline = Gui.find(Gui.find(w.getContentPane(), ChartPanel.class), EventTimeline.class);
    // the undated event spans the chart; April's storm is drawn left of July's arrival
    int[] storm = new int[1];
    int[] arrival = new int[1];
    // Palette entries 2 and 1 are looked for, since Storm and Arrival sit at positions 2 and 1 of
    // the event list after Someday; each array receives the position that the last assertion
    // compares.
    assertTrue(EventsTest.pixels(timeline, timeline.preferredHeight(), WriteItUtils.colorPalette[2], storm) > 0);
    assertTrue(EventsTest.pixels(timeline, timeline.preferredHeight(), WriteItUtils.colorPalette[1], arrival) > 0);
    assertTrue(storm[0] < arrival[0]);
  }

  @Test(timeout = 60000)
  public void newReplacesTheStoryWithADatedBlankOne() throws Exception {
    StoryWindow w = open(copy("new"));
    // No must leave Tale loaded; Yes replaces it.
    List<String> seen = answering(null, "No", () -> menu("New"));
    assertTrue(has(seen, "Create a blank story and replace current story?"));
    assertEquals("Tale", Gui.story().getDisplayName());
    answering(null, "Yes", () -> menu("New"));
    Story blank = Gui.story();
    assertEquals("", blank.getDisplayName());
    // Every fixture item text contains "text", so its absence shows that no fixture item survived.
    assertFalse(dump(blank), dump(blank).contains("text"));
    assertNotNull(blank.getStoryDate().getDate());
    // The blank story's path is blank.wnw in the working directory.
    assertEquals(System.getProperty("user.dir") + File.separator + "blank.wnw",
        PersistentSettings.getString("CURRENT_STORY", ""));
    // Showing the Charts tab (index 7) with the blank story must raise no dialog.
    seen = answering(null, "Ok", () -> w.showTab(7));
    assertEquals("[]", seen.toString());
  }

  @Test(timeout = 60000)
  public void deleteBackupsCountsAndDeletesOnlyThisStorysBackups() throws Exception {
    File tale = copy("backups");
    Story story = new StoryXmlStore().loadStory(tale.getPath());
    Gui.window();
    File mine = new File(tale.getParentFile(), "My tale.wnw");
    StoryFileChooser chooser = new StoryFileChooser();
    // Two backups of My tale.wnw get counters 1 and 2, and the one of backups.wnw gets 1; My
    // tale.wnw does not have to exist for its backups to be written.
    for (String path : new String[] {mine.getPath(), mine.getPath(), tale.getPath()}) {
      chooser.saveBackup(story, path);
    }
    String[] names = tale.getParentFile().list();
    // When sorted, uppercase M comes before lowercase b, so the order is the two My_tale backups,
    // then the story file backups.wnw, then its backup at index 3.
    Arrays.sort(names);
    assertTrue(Arrays.toString(names), names[0].startsWith("My_tale.wnw.") && names[0].endsWith("_1.bak"));
    assertTrue(Arrays.toString(names), names[1].startsWith("My_tale.wnw.") && names[1].endsWith("_2.bak"));
    assertTrue(Arrays.toString(names), names[3].startsWith("backups.wnw.") && names[3].endsWith("_1.bak"));

    // Delete Backups is pointed at My tale by setting CURRENT_STORY directly.
    PersistentSettings.putString("CURRENT_STORY", mine.getPath());
    List<String> seen = answering(null, "Yes", () -> menu("Delete Backups"));
    assertTrue(seen.toString(), has(seen, "There are 2 backups for the story 'My tale'"));
    assertTrue(seen.toString(), has(seen, "Backups of story 'My tale' deleted."));
    // Only backups.wnw and its own backup remain, so the other story's backup was left alone.
    assertEquals(2, tale.getParentFile().list().length);
    seen = answering(null, "Ok", () -> menu("Delete Backups"));
    assertTrue(seen.toString(), has(seen, "There are no backups for the story 'My tale'"));
  }

  @Test(timeout = 60000)
  public void onlyAChangedStoryAsksToBeSavedFirst() throws Exception {
    open(copy("changes"));
    assertFalse(Gui.story().hasChanged());
    // The null file cancels the chooser, so Load does nothing, and an unchanged story must raise
    // no dialog before it.
    List<String> seen = answering(null, "Yes", () -> menu("Load"));
    assertEquals("[]", seen.toString());
    JTextComponent title = Gui.find(StoryWindow.getInstance().getContentPane(), JTextComponent.class,
        f -> "Tale".equals(f.getText()));
    // Editing the title field on the event thread marks the story changed, so Load now asks to
    // save, and Yes runs into the demo notice.
    SwingUtilities.invokeAndWait(() -> title.setText("Talen"));
    seen = answering(null, "Yes", () -> menu("Load"));
    assertTrue(seen.toString(), has(seen, "Save current Story?"));
    assertTrue(seen.toString(), has(seen, " online and save stories"));
    SwingUtilities.invokeAndWait(() -> title.setText("Tale"));
  }

  @Test(timeout = 60000)
  public void exitAsksOnlyAfterAChangeAndTriesToSaveFirst() throws Exception {
    StoryWindow w = open(copy("exit"));
    int[] exits = {-1};
    try {
      // The security manager turns System.exit into a SecurityException after storing the status
      // in exits; every other permission check passes.
      System.setSecurityManager(new SecurityManager() {
        public void checkPermission(Permission p) {
        }

        public void checkExit(int status) {
          exits[0] = status;
          throw new SecurityException("exit " + status);
        }
      });
    } catch (UnsupportedOperationException e) {
      // JDKs that no longer allow a security manager to be installed throw here, and the test is
      // then skipped rather than failed.
      Assume.assumeNoException(e);
    }
    try {
      // The exit exception is caught so that the action returns normally to answering.
      Runnable exit = () -> {
        try {
          menu("Exit");
        } catch (SecurityException e) {
          // the program asked to exit
        }
      };
      List<String> seen = answering(null, "No", exit);
      // With no change, Exit quits at once with status 0 and asks nothing.
      assertEquals("[]", seen.toString());
      assertEquals(0, exits[0]);

      exits[0] = -1;
      JTextComponent title = Gui.find(w.getContentPane(), JTextComponent.class,
          f -> "Tale".equals(f.getText()));
      SwingUtilities.invokeAndWait(() -> title.setText("Tale changed"));
      seen = answering(null, "No", exit);
      assertTrue(seen.toString(), has(seen, "Exit from program?"));
      // Closing the window asks the same question, and No keeps the window open with no exit.
      seen = answering(null, "No", () -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
      assertTrue(seen.toString(), has(seen, "Exit from program?"));
      assertEquals(-1, exits[0]);
      assertTrue(w.isShowing());

      // Yes tries to save first, which hits the demo notice, then exits with 0, and the window
      // width is found stored under WIDTH.
      seen = answering(null, "Yes", exit);
      assertTrue(seen.toString(), has(seen, "Exit from program?") && has(seen, " online and save stories"));
      assertEquals(0, exits[0]);
      assertEquals(w.getWidth(), PersistentSettings.getInt("WIDTH", 0));
    } finally {
      // Reset in every case so the exit-catching manager does not outlive this test.
      System.setSecurityManager(null);
    }
  }

  @Test(timeout = 90000)
  public void singleItemsAreSavedAndLoadedAfterTheCurrentOneWithTheirAccents() throws Exception {
    open(copy("items"));
    Story story = Gui.story();
    List<?>[] lists = {story.getChapters(), story.getCharacters(), story.getEvents(), story.getLocations(),
        story.getIdeas(), story.getNotes()};
    String[] kinds = {"Chapter", "Character", "Event", "Location", "Idea", "Note"};
    // Tab indexes follow the tab order, where Ideas (5) comes before Notes (6), as in the lists
    // array.
    int[] tabs = {1, 2, 3, 4, 5, 6};
    for (int k = 0; k < kinds.length; k++) {
      List<?> list = lists[k];
      int tab = tabs[k];
      String kind = kinds[k];
      // The first item is taken as the current one; after loading it back, the list holds three
      // items, with the copy at index 1 directly after it.
      ListItem current = (ListItem) list.get(0);
      // The file name is the kind with its lower-case form as the extension, for example
      // items/Chapter.chapter.
      File file = new File(DIR, "items/" + kinds[k] + "." + kinds[k].toLowerCase());
      answering(file, "Ok", () -> Gui.option(tab, "Save " + kind));
      String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>")
          && xml.contains("<WN" + kinds[k] + ">"));
      List<String> seen = answering(file, "Ok", () -> Gui.option(tab, "Load " + kind));
      assertEquals(kinds[k], "[]", seen.toString());
      assertEquals(kinds[k], 3, list.size());
      // A different object with an identical dump means the file carried every dumped field,
      // accents included.
      assertNotSame(current, list.get(1));
      assertEquals(dump(current), dump((ListItem) list.get(1)));
    }
  }

  @Test(timeout = 60000)
  public void aCancelledSingleItemLoadLeavesTheTabsWorking() throws Exception {
    open(copy("cancel"));
    Story story = Gui.story();
    String[] kinds = {"Chapter", "Character", "Location", "Note"};
    int[] tabs = {1, 2, 4, 6};
    for (int k = 0; k < kinds.length; k++) {
      int tab = tabs[k];
      String kind = kinds[k];
      // Each chooser is cancelled through the null file.
      answering(null, "Ok", () -> Gui.option(tab, "Load " + kind));
    }
    Gui.run(() -> {
      // Typing into the chapter editor and syncing must reach the selected chapter, which shows
      // the editor stayed bound after the cancelled loads.
      Gui.type(Gui.field(story.getChapterPanel(), "editor"), " more");
      StoryWindow.getInstance().syncFieldsToStory();
    });
    assertEquals("Chapter text 1 caf\u00e9 more", story.getSelectedChapter().getText());
    assertEquals("Zed", story.getSelectedCharacter().getNickname());
  }

  @Test(timeout = 60000)
  public void sortOrdersByKeyOrDateAndMovesItems() throws Exception {
    open(copy("sort"));
    List<?> events = Gui.story().getEvents();
    List<String> orders = new ArrayList<>();
    Runnable order = () -> {
      StringBuilder b = new StringBuilder();
      for (Object o : events) {
        b.append(((Event) o).getKey()).append(' ');
      }
      orders.add(b.toString().trim());
    };
    // Event keys are recorded after each click. With the check box as the dialog opens, ascending
    // gives Storm Arrival, the April-then-July date order; with it cleared, ascending gives
    // Arrival Storm; descending gives Storm Arrival; and moving the first row to the end gives
    // Arrival Storm.
    Predicate<JDialog> sorter = d -> {
      if (!(d instanceof SortDialog)) {
        return false;
      }
      Gui.button(d, "Sort in ascending order").doClick();
      order.run();
      Gui.find(d, JCheckBox.class).setSelected(false);
      Gui.button(d, "Sort in ascending order").doClick();
      order.run();
      Gui.button(d, "Sort in descending order").doClick();
      order.run();
      Gui.find(d, JList.class).setSelectedIndex(0);
      Gui.button(d, "Move To End").doClick();
      order.run();
      Gui.button(d, "Finish").doClick();
      return true;
    };
    answering(null, "Ok", sorter, () -> Gui.option(3, "Sort"));
    assertEquals(Arrays.asList("Storm Arrival", "Arrival Storm", "Storm Arrival", "Arrival Storm"), orders);
  }

  @Test(timeout = 60000)
  public void mergeAddsNewIdeasToTheIdeasFile() throws Exception {
    File ideas = new File(WriteItUtils.getDataFileName());
    File backup = new File(ideas.getPath() + ".bak");
    byte[] original = Files.readAllBytes(ideas.toPath());
    String text = new String(original, StandardCharsets.ISO_8859_1);
    // Finds the first line starting with START_; the section name is the rest of that line, so
    // START_X gives X.
    int start = text.indexOf("\nSTART_") + 1;
    String section = text.substring(start + 6, text.indexOf('\n', start)).trim();
    File merge = new File(DIR, "more ideas.txt");
    merge.getParentFile().mkdirs();
    // One new entry for an existing section plus a new section I5 with two entries, which the
    // prompt reports as 1 new section and 3 new entries.
    Files.write(merge.toPath(), ("START_" + section + "\nA brand new idea for i5\nEND_" + section
        + "\nSTART_I5 SECTION\nFirst new entry\nSecond new entry\nEND_I5 SECTION\n").getBytes(StandardCharsets.ISO_8859_1));
    Gui.window();
    Predicate<JDialog> merger = d -> {
      if (!(d instanceof MergeDialog)) {
        return false;
      }
      Gui.button(d, "Merge Idea Files").doClick();
      Gui.button(d, "Finish").doClick();
      return true;
    };
    try {
      List<String> seen = answering(merge, "Yes", merger, () -> Gui.option(5, "Merge ideas"));
      assertTrue(seen.toString(), has(seen, "with 1 new section and 3 new entries?"));
      String merged = new String(Files.readAllBytes(ideas.toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(merged.contains("A brand new idea for i5\n") && merged.contains("START_I5 SECTION\nFirst new entry\n"));
      // The .bak file must hold the original text with carriage returns removed, ignoring leading
      // and trailing whitespace.
      assertEquals(text.replace("\r", "").trim(),
          new String(Files.readAllBytes(backup.toPath()), StandardCharsets.ISO_8859_1).trim());
      // Merging the same file again must find nothing new.
      seen = answering(merge, "Yes", merger, () -> Gui.option(5, "Merge ideas"));
      assertTrue(seen.toString(), has(seen, "No new data"));
    } finally {
      // Restores the ideas file byte for byte and removes the backup even when an assertion fails.
      Files.write(ideas.toPath(), original);
      backup.delete();
    }
  }

  @Test(timeout = 60000)
  public void importReplacesTheSelectionAndKeepsALinkAfterIt() throws Exception {
    StoryWindow w = open(copy("import"));
    WNTextPane pane = Gui.find(Gui.tab(0), WNTextPane.class);
    File bye = new File(DIR, "import/bye.txt");
    Files.write(bye.toPath(), "Bye".getBytes(StandardCharsets.ISO_8859_1));
    Runnable importFile = () -> Gui.item(WNTextPane.getEditPopup(pane), "Import file").doClick();
    answering(bye, "Ok", () -> {
      w.showTab(0);
      // The link names chapter 11, the fixture's first chapter, and the selection covers Hello.
      pane.setText("Hello<CHAPTER>11</CHAPTER>  world");
      pane.selectRange(0, 5);
      importFile.run();
    });
    // The import replaced Hello with the file text plus a line separator and left the link and the
    // text after it untouched.
    assertEquals("Bye" + SEP + "<CHAPTER>11</CHAPTER>  world", pane.getText());

    File big = new File(DIR, "import/big.txt");
    StringBuilder b = new StringBuilder();
    // Lines are appended until the text passes 100000 characters, so the file exceeds the limit.
    while (b.length() <= 100000) {
      b.append("All work and no play. ").append(SEP);
    }
    Files.write(big.toPath(), b.toString().getBytes(StandardCharsets.ISO_8859_1));
    List<String> seen = answering(big, "Ok", () -> {
      pane.selectRange(0, WNTextPane.getTextPane(pane).getDocument().getLength());
      importFile.run();
    });
    assertTrue(seen.toString(), has(seen, "Text file is > 100000 bytes"));
    // After the warning, the test expects the document to hold exactly 100000 characters.
    assertEquals(100000, WNTextPane.getTextPane(pane).getDocument().getLength());
  }
}

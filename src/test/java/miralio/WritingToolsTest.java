/*
 * Runs the writing tools through the story window: spell check, thesaurus, readability and word
 * counts, idea and title generators, the ideas-file editors, character and note creation, add-on
 * dialogs, and WriteItUtils' tag and text rules. Text tools work on the overview pane, which
 * overview() loads with given text and selection after keeping its first contents in overviewText;
 * the @After method writes them back. Tests that add characters, notes or ideas, or rewrite files
 * or settings, undo that in finally blocks, deleting items until the count taken at the start is
 * reached again. Dialogs are matched by class or title, and their message texts are read from
 * Gui.seen.
 */
package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;
import org.junit.After;
import org.junit.Test;

/** Writing tools, run from the story window's text panes and menus. */
public class WritingToolsTest {

  /** Selects and clicks {@code value} in the list that holds it. */
  static void pick(Component c, Object value) {
    // The predicate tries to select the value in each list and accepts the first one left with a
    // selection; the click then goes to that list at point 1,1.
    Gui.mouse(Gui.find(c, JList.class, l -> {
      l.setSelectedValue(value, true);
      return l.getSelectedIndex() >= 0;
    }), MouseEvent.MOUSE_CLICKED, 1, 1);
  }

  /** The story's overview (stored form) before a test changed it. */
  private String overviewText;

  /** The overview text pane with the given text and selection. */
  JTextPane overview(String text, int start, int end) throws Exception {
    // Shows tab 0 and takes the WNTextPane in the content pane that is currently showing as the
    // overview editor.
    Gui.show(0);
    WNTextPane overview = Gui.find(Gui.window().getContentPane(), WNTextPane.class, Component::isShowing);
    JTextPane pane = WNTextPane.getTextPane(overview);
    Gui.run(() -> {
      // Only the first call in a test keeps the contents, so a second call does not overwrite them
      // with the first call's text.
      overviewText = overviewText == null ? overview.getText() : overviewText;
      pane.setText(text);
      pane.select(start, end);
    });
    return pane;
  }

  @After
  public void restoreOverview() throws Exception {
    // JUnit makes a new instance for each test, so a test that never called overview leaves this
    // null and nothing is written back.
    if (overviewText != null) {
      Gui.run(() -> Gui.find(StoryWindow.getInstance().getContentPane(), WNTextPane.class, Component::isShowing)
          .setText(overviewText));
    }
  }

  @Test(timeout = 60000)
  public void spellCheckChangesAllInTheSelectionOnly() throws Exception {
    String text = "Teh end. 'lanket teh cat, teh dog. Teh bird.";
    // Offsets 9 to 34 cover "'lanket teh cat, teh dog." and leave out the first and last 'Teh'.
    JTextPane pane = overview(text, 9, 34);
    Gui.seen.clear();
    // Each prompt is answered with Change All; the words outside the selection stay misspelled.
    Gui.pressing(() -> Gui.key(pane, KeyEvent.VK_L), "Change All");
    assertEquals("Teh end. 'blanket the cat, the dog. Teh bird.", pane.getText());
    // the context is the selection, with the word (not its apostrophe) highlighted in it
    assertTrue(Gui.seen.get(0).contains(">'</font><font bgcolor=\"#FFFF00\" size=\"4\" face=\"COURIER\">lanket</font>"));
    // The last message reports the check as complete.
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("Spell check complete"));
    // a longer word, changed all through the selection, moves its end by every change
    JTextPane longer = overview("lanket lanket lanket lanket teh. Teh bird.", 0, 31);
    // 'teh' sits at 28-31; each 'blanket' is one letter longer, so after four changes the end must
    // move from 31 to 35 for it to stay inside the selection.
    Gui.pressing(() -> Gui.key(longer, KeyEvent.VK_L), "Change All");
    assertEquals("blanket blanket blanket blanket the. Teh bird.", longer.getText());
  }

  @Test(timeout = 60000)
  public void spellingCountryUsAcceptsColorAndAddWritesUserDict() throws Exception {
    // user.dict in the working directory is read first, empty when absent, and written back in the
    // finally block.
    File userDict = new File("user.dict");
    String old = userDict.exists() ? new String(Files.readAllBytes(userDict.toPath())) : "";
    try {
      Gui.window();
      // The Spell Country dialog is answered with US spellings and then Exit.
      Gui.pressing(() -> Gui.menu("Setup", "Spell Country"), "Use US spellings", "Exit");
      assertEquals("usa.dict", PersistentSettings.getString("SPELL_COUNTRY_DICTIONARY", ""));
      JTextPane pane = overview("The colour and the color.", 0, 0);
      Gui.seen.clear();
      // With US spellings only 'colour' is flagged, and Add writes it to the end of user.dict; two
      // messages are seen in all.
      Gui.pressing(() -> Gui.key(pane, KeyEvent.VK_L), "Add");
      assertEquals(2, Gui.seen.size());
      assertTrue(Gui.seen.get(0).contains(">colour</font>"));
      assertTrue(new String(Files.readAllBytes(userDict.toPath())).endsWith("colour\n"));
    } finally {
      // Puts back the UK dictionary setting and the old user.dict contents, and unloads the
      // dictionary the checker loaded.
      PersistentSettings.putString("SPELL_COUNTRY_DICTIONARY", "uk.dict");
      Files.write(userDict.toPath(), old.getBytes());
      spellcheck.SpellChecker.unloadDictionary();
    }
  }

  @Test(timeout = 60000)
  public void thesaurusFindsSynonymsPatternsAndNoMatchAndReplaces() throws Exception {
    // Offsets 5 to 10 select 'happy', which the thesaurus opens with.
    JTextPane pane = overview("I am happy.", 5, 10);
    String[] found = new String[3];
    Gui.answering(() -> Gui.key(pane, KeyEvent.VK_T), d -> {
      JTextComponent form = Gui.find(d, wordfinder.DefinitionPane.class);
      JTextComponent input = Gui.find(d, wordfinder.SearchField.class);
      JMenu adjective = d.getJMenuBar().getMenu(2);
      // Records the first lookup together with menu 2's label and enabled state and menu 0's
      // enabled state.
      found[0] = form.getText() + adjective.getText() + adjective.isEnabled() + d.getJMenuBar().getMenu(0).isEnabled();
      // '?' stands for one letter, so the pattern lists both 'happy' and 'hippy'.
      input.setText("h?ppy");
      Gui.button(d, "Lookup word").doClick();
      // the History menu lists the word found before
      found[1] = form.getText() + ((JMenu) d.getJMenuBar().getMenu(4).getMenuComponent(0)).getItem(0).getText();
      input.setText("xqzvb");
      Gui.button(d, "Lookup word").doClick();
      found[2] = form.getText();
      // The text in the search field is what replaces the selection in the pane.
      input.setText("glad");
      Gui.button(d, "Replace Old with New").doClick();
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
    // Offsets 11 to 59 skip 'Skip this. ' and take the two sentences after it.
    JTextPane pane = overview("Skip this. The cat sat on the mat. It was a very happy cat.", 11, 59);
    Gui.seen.clear();
    // Readability first, then the word count, each closed with Finish, so they land in Gui.seen in
    // that order.
    Gui.pressing(() -> Gui.key(pane, KeyEvent.VK_Q), "Finish");
    Gui.pressing(() -> Gui.key(pane, KeyEvent.VK_K), "Finish");
    // Twelve words in two sentences give 6.0 words per sentence.
    assertTrue(Gui.seen.get(0).contains("Words              12      Words per sentence   6.0"));
    // 0.39 * 12 / 2 + 11.8 * 14 / 12 - 15.59
    assertTrue(Gui.seen.get(0).contains("Flesch-Kincaid Grade Level score of 0.5 "));
    assertTrue(Gui.seen.get(1).contains("Word Count for selected text from Overview"));
    assertTrue(Gui.seen.get(1).contains("Syllables          14"));
    assertTrue(Gui.seen.get(1).contains("Word Count for Story (All Chapters)"));
  }

  /** The story's word count in a word count report. */
  static int storyWords(String report) {
    // Searches only after the story heading, so the selection's own Words line earlier in the
    // report is skipped; the test fails with the whole report when no count follows.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("Words +(\\d+)")
        .matcher(report.substring(report.indexOf("Word Count for Story (All Chapters)")));
    assertTrue(report, m.find());
    return Integer.parseInt(m.group(1));
  }

  @Test(timeout = 60000)
  public void storyWordCountTakesWhatWasJustTyped() throws Exception {
    Story story = Gui.show(1);
    WNTextPane chapter = Gui.field(story.getChapterPanel(), "editor");
    // The chapter's stored text is kept so the finally block can put it back and save it.
    String text = story.getSelectedChapter().getText();
    try {
      Gui.seen.clear();
      Gui.pressing(() -> Gui.key(chapter, KeyEvent.VK_K), "Finish");
      Gui.run(() -> Gui.type(chapter, " Gulls cried."));
      Gui.pressing(() -> Gui.key(chapter, KeyEvent.VK_K), "Finish");
      // The second count, taken right after typing with no save in between, must be two higher for
      // the two words typed.
      assertEquals(storyWords(Gui.seen.get(0)) + 2, storyWords(Gui.seen.get(1)));
    } finally {
      Gui.run(() -> {
        chapter.setText(text);
        story.getChapterPanel().saveCurrent();
      });
    }
  }

  @Test(timeout = 60000)
  public void ideaDialogAndTitleFillTheirTemplatesFromTheStory() throws Exception {
    Story story = Gui.story();
    int ideas = story.getIdeas().size();
    StringBuilder made = new StringBuilder();
    // characters with their pronouns, a location: made with the story's names
    Predicate<String> filled = t -> (t.contains(" his ") || t.contains(" her ")) && t.contains("Tom")
        && t.contains("Anna") && (t.contains("Gull Point") || t.contains("Porthwen"));
    Gui.answering(() -> Gui.option(5, "Generate idea"), d -> {
      // New Idea is clicked until the collected text passes filled or 200 tries are spent, because
      // one idea need not hold every part.
      for (int i = 0; i < 200 && !filled.test(made.toString()); i++) {
        Gui.button(d, "New Idea").doClick();
        made.append(Gui.text(d));
      }
      Gui.button(d, "Add idea to story").doClick();
    });
    assertTrue(made.toString(), filled.test(made.toString()));
    // No '<' means no tag was left unexpanded, and no double space may appear.
    assertFalse(made.toString(), made.toString().contains("<") || made.toString().contains("  "));
    assertEquals(ideas + 1, story.getIdeas().size());
    // The added idea is deleted through the ideas view, answering Yes.
    Gui.pressing(Gui.<IdeaEditorPanel>field(Gui.window(), "ideasView")::deleteCurrent, "Yes");
    assertEquals(ideas, story.getIdeas().size());

    String title = story.getDisplayName();
    List<String> titles = new ArrayList<>();
    try {
      Gui.answering(() -> Gui.option(0, "Generate Title"), d -> {
        // Four titles are made; the pattern asks for at least two words, each starting with a
        // capital.
        for (int i = 0; i < 4; i++) {
          Gui.button(d, "Create Title").doClick();
          titles.add(Gui.find(d, JTextComponent.class).getText());
        }
        Gui.button(d, "Use Title for Story").doClick();
      });
      for (String t : titles) {
        assertTrue(t, t.matches("[A-Z][\\w']*( [A-Z][\\w']*)+"));
      }
      // Use Title for Story takes the last title shown.
      assertEquals(titles.get(3), story.getDisplayName());
    } finally {
      // The old title is restored and the views refreshed so the window shows it again.
      story.setTitle(title);
      Gui.run(() -> StoryWindow.getInstance().refreshViews());
    }
  }

  @Test(timeout = 60000)
  public void templateAndSectionEditorsRewriteTheIdeasFile() throws Exception {
    // The ideas data file is read into old and written back in the finally block.
    File ideas = new File(WriteItUtils.getDataFileName());
    byte[] old = Files.readAllBytes(ideas.toPath());
    String template = "<C1> must choose between <HISHERITS> family and <HISHERITS> freedom.";
    String[] example = new String[1];
    List<Object> listed = new ArrayList<>();
    try {
      Gui.seen.clear();
      Gui.answering(() -> Gui.option(5, "Edit ideas"), d -> {
        if (d instanceof IdeaEditorDialog) {
          pick(d, template);
          Gui.button(d, "Edit selected idea").doClick();
          javax.swing.ListModel<?> shown = Gui.find(d, JList.class).getModel();
          for (int i = 0; i < shown.getSize(); i++) {
            listed.add(shown.getElementAt(i));
          }
          Gui.button(d, "Finish and save changes").doClick();
        } else if (d instanceof TemplateDialog) {
          // Tested once with the real template, then with an unknown tag, whose message must
          // appear exactly once, before saving the edited template.
          Gui.button(d, "Test Template").doClick();
          example[0] = Gui.text(d);
          JTextComponent text = Gui.find(d, CharInsertTextArea.class);
          text.setText("Someone finds <NOSUCH>.");
          Gui.button(d, "Test Template").doClick();
          text.setText(template.replace("freedom", "future"));
          Gui.button(d, "Save Template").doClick();
        }
      });
      // The example is matched across lines and must hold a line where a character is followed by
      // the pronoun that fits them.
      assertTrue(example[0], example[0].matches("(?s).*\n(Tom must choose between his|Anna must choose between her) family.*"));
      // Test Template validates and expands once
      assertEquals(Gui.seen.toString(), 1, Gui.seen.stream().filter(t -> t.contains("There is not a 'NOSUCH' section.")).count());
      List<String> lines = Files.readAllLines(ideas.toPath());
      assertTrue(lines.contains(template.replace("freedom", "future")));
      assertFalse(lines.contains(template));
      // the list shows the edited template
      assertTrue(listed.contains(template.replace("freedom", "future")));

      Gui.answering(() -> Gui.option(5, "Edit section"), d -> {
        if (d instanceof IdeaSectionEditor) {
          // WN_EYES is picked by name; the new entry's text, 'violet', comes from the entry
          // dialog.
          pick(d, "WN_EYES");
          Gui.button(d, "Add a new entry to selected section").doClick();
          Gui.button(d, "Finish and save changes").doClick();
        } else if (d instanceof TextEntryDialog) {
          Gui.find(d, JTextComponent.class).setText("violet");
          Gui.button(d, "Keep entered text").doClick();
        }
      });
      lines = Files.readAllLines(ideas.toPath());
      // The new entry becomes the line right after START_WN_EYES.
      assertEquals("violet", lines.get(lines.indexOf("START_WN_EYES") + 1));
    } finally {
      Files.write(ideas.toPath(), old);
    }
  }

  @Test(timeout = 60000)
  public void createCharacterAndRandomCharacterJoinTheStory() throws Exception {
    Story story = Gui.story();
    int characters = story.getCharacters().size();
    String[] made = new String[2];
    Gui.answering(() -> Gui.option(2, "Create character"), d -> {
      if (d instanceof CharacterCreationDialog) {
        Gui.button(d, "Female").doClick();
        Gui.button(d, "Generate new name").doClick();
        Gui.button(d, "Generate new character").doClick();
        made[0] = Gui.text(d);
        Gui.button(d, "Add character to story").doClick();
      } else if (d instanceof GenerateNameDialog) {
        // The prefix is typed in lower case, yet the name asserted below starts with a capital M.
        Gui.tip(d, JTextComponent.class, "Text first name must start with").setText("ma");
        Gui.button(d, "Generate new name").doClick();
        made[1] = Gui.tip(d, JTextComponent.class, "Type first name here or click the button to generate it").getText();
      }
    });
    CharacterEditor editor = Gui.field(Gui.window(), "charactersView");
    try {
      // the English female first names starting "Ma"
      assertTrue(made[1], made[1].matches("Ma\\w+"));
      // The character text gives her as Miss, then the generated name and a space.
      assertTrue(made[0], made[0].contains("Miss " + made[1] + " "));
      assertEquals(characters + 1, story.getCharacters().size());
      assertEquals(made[1], story.getSelectedCharacter().getGivenName());
      Gui.run(Gui.button(Gui.window().getContentPane(), "Generate a random character")::doClick);
      assertEquals(characters + 2, story.getCharacters().size());
      // A random character is added and selected, and it has a preferred name.
      assertTrue(story.getSelectedCharacter().hasPreferredName());
    } finally {
      // Deletes the selected character, answering Yes, until the count is back to where it
      // started.
      while (story.getCharacters().size() > characters) {
        Gui.pressing(editor::deleteCurrent, "Yes");
      }
    }
  }

  @Test(timeout = 60000)
  public void tagRulesFillPronounsKeepStoryTagsAndTitleCase() throws Exception {
    // Pronoun tags take 1, 2 or 3: 1 gives he, him, his; 2 gives she, her, her; 3 gives it, it,
    // its; a choice tag with two equal options yields that word.
    assertEquals("he met him at noon, his", WriteItUtils.expandTags("<HESHEIT> met <HIMHERIT> at <noon|noon>, <HISHERITS>", 1));
    assertEquals("she her her", WriteItUtils.expandTags("<HESHEIT> <HIMHERIT> <HISHERITS>", 2));
    assertEquals("it it its", WriteItUtils.expandTags("<HESHEIT> <HIMHERIT> <HISHERITS>", 3));
    // story tags are kept for the idea generator; the first other tag names a section
    assertEquals("WN_OBJECT", WriteItUtils.findFirstTagName("<C1> and <e19> see <R2> at <l1>: <WN_OBJECT>"));
    assertEquals("<C1> <E1> <L1> and he", WriteItUtils.expandTags("<C1> <E1> <L1> and <HESHEIT>", 1));
    Character tom = (Character) Gui.story().getCharacters().stream()
        .filter(c -> "Tom".equals(((Character) c).getNickname())).findFirst().get();
    // 'he' becomes the nickname and 'his' the nickname with 's.
    assertEquals("Tom knew Tom's theme.", WriteItUtils.substitutePronouns(tom, "he knew his theme."));
    assertEquals("<C1> met him", WriteItUtils.expandPronounTags("<C1> met <HIMHERIT>", tom.getProfile(0)));
    // A leading space or a plus sign before the digits is accepted.
    assertEquals(1850, WriteItUtils.parseLeadingInt(" 1850"));
    assertEquals(3, WriteItUtils.parseLeadingInt("+3"));
    // Every word gets a capital, 'and' and 'the' included, and 'STRANGER'S' is lowered after its
    // first letter.
    assertEquals("The Keeper And The Stranger's Boat", WriteItUtils.titleCase("the keeper and the STRANGER'S boat"));
  }

  @Test(timeout = 60000)
  public void characterFromAddOnIsBehindTheLicenceAndBuildsNamePersonalityAndTimeLine() throws Exception {
    Story story = Gui.story();
    int characters = story.getCharacters().size();
    CharacterEditor editor = Gui.field(Gui.window(), "charactersView");
    Gui.seen.clear();
    // The add-on menu item shows a single demo message and is cancelled, so the dialog is then
    // built directly.
    Gui.pressing(() -> Gui.option(2, "Create character from add-on"), "Cancel");
    assertEquals(1, Gui.seen.size());
    assertTrue(Gui.seen.get(0).contains("This demo cannot save or use add-ons."));
    String[] made = new String[3];
    Gui.answering(() -> new addons.CharacterDialog(story).setVisible(true), d -> {
      if (d instanceof addons.CharacterDialog) {
        Gui.button(d, "Generate new name").doClick();
        Gui.button(d, "Generate personality").doClick();
        // Age 30 sets how far back the timeline runs.
        Gui.tip(d, JTextComponent.class, "Enter age here").setText("30");
        Gui.button(d, "Generate TimeLine").doClick();
        made[0] = Gui.text(d);
        Gui.button(d, "Add character to story").doClick();
      } else if (d instanceof GenerateNameDialog) {
        Gui.button(d, "Male").doClick();
        Gui.button(d, "Generate new name").doClick();
        made[1] = Gui.tip(d, JTextComponent.class, "Type first name here or click the button to generate it").getText();
        made[2] = Gui.tip(d, JTextComponent.class, "Type last name here or click the button to generate it").getText();
      } else if (d instanceof EventsDialog) {
        // Every category and every event is chosen.
        Gui.button(d, " All Categories ").doClick();
        Gui.button(d, "Select All Events").doClick();
      }
    });
    try {
      // names from the Victorian England period add-on
      assertTrue(made[1], made[1].matches("Albert|Arthur|Charles|Edward|Frederick|George|Henry|William"));
      assertTrue(made[2], made[2].matches("Ashdown|Barnes|Cooper|Dawson|Holloway|Marsh|Pryce|Whitaker"));
      assertTrue(made[0], made[0].contains("Created using personality add-on: 'Character Types' and "));
      // the events of his 30 years up to 1869, the middle of the period
      assertTrue(made[0], made[0].contains("hears all about it") && made[0].contains("1859")
          && !made[0].contains("1837") && !made[0].contains("1871"));
      assertEquals(characters + 1, story.getCharacters().size());
      Character added = story.getSelectedCharacter();
      assertEquals(made[1], added.getGivenName());
      int born = added.getStartDate().getDate().get(java.util.Calendar.YEAR);
      // Thirty years back from 1869 is 1839, and 1838 is accepted as well.
      assertTrue("" + born, born == 1838 || born == 1839);
    } finally {
      while (story.getCharacters().size() > characters) {
        Gui.pressing(editor::deleteCurrent, "Yes");
      }
    }
  }

  @Test(timeout = 60000)
  public void noteFromAddOnIsBehindTheLicenceAndCitesItsReferences() throws Exception {
    Story story = Gui.story();
    int notes = story.getNotes().size();
    NotePanel panel = Gui.field(Gui.window(), "notesView");
    Gui.seen.clear();
    Gui.pressing(() -> Gui.option(6, "Create note from add-on"), "Cancel");
    assertEquals(1, Gui.seen.size());
    assertTrue(Gui.seen.get(0).contains("This demo cannot save or use add-ons."));
    Gui.answering(() -> new AddOnNotesDialog(story).setVisible(true), d -> {
      // tick the first two sections of the add-on and show their details
      JTable sections = (JTable) Gui.find(d, JScrollPane.class).getViewport().getView();
      // Column 0 holds the tick boxes; rows 0 and 1 are ticked.
      sections.setValueAt(Boolean.TRUE, 0, 0);
      sections.setValueAt(Boolean.TRUE, 1, 0);
      Gui.mouse(sections, MouseEvent.MOUSE_CLICKED, 1, 1);
      Gui.button(d, "Select All Details").doClick();
      Gui.button(d, "Add to Story").doClick();
    });
    try {
      assertEquals(notes + 1, story.getNotes().size());
      Note note = story.getSelectedNote();
      // The title ends with today's date in dd MMM yyyy form, in the program's locale.
      assertEquals("Created from 'Victorian London' add-on " + new java.text.SimpleDateFormat("dd MMM yyyy",
          WriteItUtils.getLocale()).format(new java.util.Date()), note.getDisplayName());
      String body = note.getText();
      // Sections open with their upper-case heading, each fact ends with its reference number and
      // pages, and the numbered references come last.
      assertTrue(body, body.startsWith("STREETS\n\nStreet sellers cried their wares from early morning until late at night. (Ref 1)\n"));
      assertTrue(body, body.contains("stayed dark. (Ref 2, pp3-4)\n\nHOMES\n") && body.contains("with smoke. (Ref 2, p7)"));
      assertTrue(body, body.contains("in many streets.\n\nReferences:\n[1] Henry Mayhew. London Labour and the London Poor. "
          + "Griffin, Bohn and Company,  1861\n[2] MiraLio. Sample notes for this example add-on. Example only,  2024"));
    } finally {
      // Deletes the selected note, answering Yes, until the count is back to where it started.
      while (story.getNotes().size() > notes) {
        Gui.pressing(panel::deleteCurrent, "Yes");
      }
    }
    // a reference with no space to break at is cut at the line length
    String link = "https://example.org/" + "a".repeat(80);
    Gui.seen.clear();
    Gui.pressing(() -> WriteItUtils.showWrappedMessage(link), "OK");
    // The first 80 characters must appear unbroken in the shown message.
    assertTrue(Gui.seen.get(0).contains(link.substring(0, 80)));
  }
}

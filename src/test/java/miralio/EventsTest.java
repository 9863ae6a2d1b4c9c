/*
 * Tests the main window's Events tab, the cast table inside it, the event summary dialog, the two
 * charts on tab 7, the start-date picker and StoryDate formatting, all through the real Swing
 * components. One window is built for the whole class, and example.wnw is reopened before every
 * test, so each test may change the story freely and still start from the same data. Work on
 * components goes through Gui.run or Gui.answering, which run it on the event thread. Dialogs are
 * answered by handlers such as ok(days). Painted output is measured by rendering a component into
 * an image and counting the pixels of one colour.
 */
package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;
import jcalendar.CalendarPanel;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Events tab, its cast, the event summary, the two charts and the date picker. */
public class EventsTest {
  /**
   * Shared by every test; Gui.window builds it only when no instance exists yet.
   */
  static StoryWindow window;
  /**
   * Replaced before each test by loadExample, so changes made by one test never reach the next.
   */
  static Story story;

  @BeforeClass
  public static void start() throws Exception {
    window = Gui.window();
  }

  @Before
  public void loadExample() throws Exception {
    // Gui.open answers the save prompt with "No", so the previous test's edits are dropped rather
    // than written into example.wnw.
    story = Gui.open("example.wnw");
    // Several tests select events 0 and 1, so at least two events are required.
    assertTrue(story.getEvents().size() >= 2);
  }

  @AfterClass
  public static void restore() throws Exception {
    // Leaves the example story loaded and the first tab showing for whatever runs after this
    // class.
    Gui.open("example.wnw");
    Gui.run(() -> window.showTab(0));
  }

  /** Moves the date picker's calendar by days and presses OK. */
  static Consumer<JDialog> ok(int days) {
    // The handler is given the modal picker dialog on the event thread; after it returns,
    // Gui.answering disposes the dialog if it is still showing.
    return d -> {
      CalendarPanel calendar = Gui.find(d, CalendarPanel.class);
      // The shift is applied to a clone, and the clone is passed back through setCalendar so the
      // panel receives the new date through its setter.
      Calendar c = (Calendar) calendar.getCalendar().clone();
      // Calendar.add carries into months and years: 30 Jan plus 3 days gives 2 Feb.
      c.add(Calendar.DATE, days);
      calendar.setCalendar(c);
      ((DateTimeDialog) d).keepDate();
    };
  }

  /** Pixels of colour the component paints at the width of the Charts tab; leftmost gets the first x. */
  static int pixels(JComponent c, int height, java.awt.Color colour, int[] leftmost) throws Exception {
    // Rendering into an offscreen image measures the component without it being on screen; the
    // resize and paint both run on the event thread.
    BufferedImage img = new BufferedImage(900, height, BufferedImage.TYPE_INT_RGB);
    Gui.run(() -> {
      c.setSize(900, height);
      c.paint(img.getGraphics());
    });
    int n = 0;
    // If no pixel matches, this stays Integer.MAX_VALUE, so a caller comparing x values must first
    // be sure the colour was painted.
    leftmost[0] = Integer.MAX_VALUE;
    for (int x = 0; x < 900; x++) {
      for (int y = 0; y < height; y++) {
        // Only exact RGB matches count, so blended edge pixels are left out.
        if (img.getRGB(x, y) == colour.getRGB()) {
          n++;
          leftmost[0] = Math.min(leftmost[0], x);
        }
      }
    }
    // The count is an area: a bar 100 pixels wide and 20 high gives 2000.
    return n;
  }

  @Test(timeout = 60000)
  public void eventsTabAddsNamesNavigatesExportsAndDeletes() throws Exception {
    EventsPanel panel = story.getEventsPanel();
    List events = story.getEvents();
    int count = events.size();
    Gui.run(() -> {
      window.showTab(3);
      story.selectEvent(0);
      panel.showCurrentEvent();
      // Starting from event 0, this selects event 1, which the next assertion checks.
      panel.moveToNext();
    });
    assertSame(events.get(1), story.getSelectedEvent());
    Gui.run(() -> {
      // With event 1 selected, the new event goes in at index 2, as checked below.
      panel.addNew();
      Gui.tip(panel.getMainPanel(), JTextComponent.class, "Event title").setText("Rescue at dawn");
      // This copies the typed title into the event; the display-name assertion depends on it.
      window.syncFieldsToStory();
    });
    assertEquals(count + 1, events.size());
    Event added = story.getSelectedEvent();
    assertEquals("Rescue at dawn", added.getDisplayName());
    assertSame(added, events.get(2));

    // Opens the panel's Options menu and clicks Export Event, then As Text; any dialog that
    // appears is closed.
    Gui.pressing(() -> Gui.option(panel.getMainPanel(), "Export Event", "As Text"));
    File text = new File(WriteItUtils.buildUserFilePath("Rescue at dawn.Event", "txt"));
    // ISO-8859-1 maps every byte to one char, so the prefix check does not depend on the platform
    // charset.
    assertTrue(new String(Files.readAllBytes(text.toPath()), "ISO-8859-1").startsWith("Rescue at dawn"));

    // The delete confirmation is answered "Yes"; the last recorded dialog text must name the
    // event.
    Gui.pressing(() -> panel.deleteCurrent(), "Yes");
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("remove \"Rescue at dawn\""));
    assertEquals(count, events.size());
    assertTrue(!events.contains(added));
  }

  @Test(timeout = 60000)
  public void castRowsAreNamedFromTheStoryAndRemovedOnConfirmation() throws Exception {
    EventsPanel panel = story.getEventsPanel();
    EventCharactersPanel cast = Gui.find(panel.getMainPanel(), EventCharactersPanel.class);
    JTable table = Gui.find(cast, JTable.class);
    Gui.run(() -> {
      window.showTab(3);
      story.selectEvent(0);
      panel.showCurrentEvent();
    });
    List details = story.getSelectedEvent().getCharacters();
    int count = details.size();
    // Needs at least two characters; the second one's nickname is typed into the new row.
    String name = ((Character) story.getCharacters().get(1)).getNickname();
    Gui.run(() -> {
      cast.addCharacter();
      // The old row count is the index of the new row: with 3 rows, the new one is row 3, and
      // column 1 holds the name.
      table.setValueAt(name, count, 1);
    });
    // The event's own list grows when the table cell is named.
    assertEquals(count + 1, details.size());
    assertEquals(name, ((Character) details.get(count)).getNickname());
    assertEquals(name, table.getValueAt(count, 1));
    Gui.pressing(() -> {
      table.changeSelection(count, 0, false, false);
      // Selecting the row and then handling the click brings up the removal prompt, which is
      // answered "Yes".
      cast.handleTableClick();
    }, "Yes");
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("Remove selected character?"));
    assertEquals(count, details.size());
  }

  @Test(timeout = 60000)
  public void summaryListsEventsAndAgesAndAdjustsTheStoryDate() throws Exception {
    EventSummaryDialog[] dialog = new EventSummaryDialog[1];
    // The array carries the dialog built on the event thread out of the lambda.
    Gui.run(() -> dialog[0] = new EventSummaryDialog(story));
    JEditorPane pane = Gui.find(dialog[0], JEditorPane.class);
    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
    for (Object e : story.getEvents()) {
      assertTrue(text.contains(((Event) e).getDisplayName()));
    }
    assertTrue(text.contains("aged "));
    // The document text must contain the When heading but no raw markup such as width= attributes.
    assertTrue(text.contains("When") && !text.contains("width="));

    // Cloned so the expected value is taken before the picker changes the date.
    Calendar before = (Calendar) story.getStoryDate().getDate().clone();
    // The adjust button opens the date picker; ok(3) moves it three days forward and keeps the
    // date.
    Gui.answering(() -> dialog[0].adjustDateButton_actionPerformed(), ok(3));
    Gui.run(() -> window.syncFieldsToStory());
    before.add(Calendar.DATE, 3);
    Calendar after = story.getStoryDate().getDate();
    // Only the day of the year is compared: 30 Dec plus 3 gives 2 Jan on both sides, so the day
    // value is 2 either way.
    assertEquals(before.get(Calendar.DAY_OF_YEAR), after.get(Calendar.DAY_OF_YEAR));
    assertTrue(dialog[0].getTitle().endsWith(story.getStoryDateText()));
    Gui.run(() -> dialog[0].closeWindow());

    // a story date cleared in the picker
    story.setStoryDate(null);
    // Passes if the dialog can be built and closed with no story date.
    Gui.run(() -> new EventSummaryDialog(story).closeWindow());
  }

  @Test(timeout = 60000)
  public void eventsChartPansScalesAndOpensTheClickedEvent() throws Exception {
    ChartPanel chart = Gui.find(window.getContentPane(), ChartPanel.class);
    Gui.run(() -> {
      window.showTab(7);
      // Tab 7 holds both charts; this one is given the freshly loaded story.
      chart.setStory(story);
    });
    int[] x = new int[1];
    EventTimeline timeline = Gui.find(chart, EventTimeline.class);
    int h = timeline.preferredHeight();
    for (int i = 0; i < 2; i++) {
      // Each of the first two palette colours must cover more than 100 pixels; x ends up holding
      // the leftmost x of colour 1.
      assertTrue(pixels(timeline, h, WriteItUtils.colorPalette[i], x) > 100);
    }
    int start = x[0];
    // Moving forward in time shifts the bars left, so their leftmost x falls.
    Gui.run(() -> Gui.button(chart, "Move forward in time").doClick());
    pixels(Gui.find(chart, EventTimeline.class), h, WriteItUtils.colorPalette[1], x);
    assertTrue(x[0] < start);
    Gui.run(() -> Gui.button(chart, "Move back in time").doClick());
    pixels(Gui.find(chart, EventTimeline.class), h, WriteItUtils.colorPalette[1], x);
    // Moving back should return the bars to where they started, within 2 pixels.
    assertEquals(start, x[0], 2);
    JSlider range = Gui.tip(chart, JSlider.class, "Range displayed");
    // Taken after moving back, while the chart is still at its automatic scale.
    int scaled = pixels(Gui.find(chart, EventTimeline.class), h, WriteItUtils.colorPalette[0], x);
    // Widening the displayed range by 20 makes the bars shorter, so fewer pixels are painted.
    Gui.run(() -> range.setValue(range.getValue() + 20));
    assertTrue(pixels(Gui.find(chart, EventTimeline.class), h, WriteItUtils.colorPalette[0], x) < scaled);
    Gui.run(() -> Gui.button(chart, "Automatically scale graph").doClick());
    // Auto-scale restores the exact pixel count measured before the slider moved.
    assertEquals(scaled, pixels(Gui.find(chart, EventTimeline.class), h, WriteItUtils.colorPalette[0], x));
    // the hover date shows under the chart, not on the bars
    int blue = pixels(Gui.find(chart, EventTimeline.class), h, java.awt.Color.blue, x);
    // Hovering must not add any blue pixels to the painted chart; the click below uses the same
    // point.
    Gui.run(() -> Gui.mouse(Gui.find(chart, EventTimeline.class), MouseEvent.MOUSE_MOVED, 400, 57 + 24 + 5));
    assertEquals(blue, pixels(Gui.find(chart, EventTimeline.class), h, java.awt.Color.blue, x));

    Gui.run(() -> Gui.mouse(Gui.find(chart, EventTimeline.class), MouseEvent.MOUSE_CLICKED, 400,
        57 + 24 + 5));
    // Clicking a bar switches to the Events tab (index 3) with that bar's event, event 1,
    // selected.
    assertEquals(3, Gui.find(window.getContentPane(), JTabbedPane.class).getSelectedIndex());
    assertSame(story.getEvents().get(1), story.getSelectedEvent());

    // events three hundred years apart scale to the centuries
    ((Event) story.getEvents().get(1)).getEndDate().getDate().add(Calendar.YEAR, 300);
    Gui.run(() -> Gui.button(chart, "Automatically scale graph").doClick());
    // A span of three centuries must push the range slider to 70 or higher.
    assertTrue(range.getValue() >= 70);
  }

  @Test(timeout = 60000)
  public void relationshipsChartScalesToTheRelationshipAndOpensTheCharacter() throws Exception {
    TimeRangePanel chart = Gui.find(window.getContentPane(), TimeRangePanel.class);
    Gui.run(() -> {
      window.showTab(7);
      chart.setStory(story);
      Gui.button(chart, "Go to last character").doClick();
      // Auto-scale runs after the last character is selected, so the chart fits that character's
      // relationships.
      Gui.button(chart, "Automatically scale graph").doClick();
    });
    Character last = story.getSelectedCharacter();
    assertSame(story.getCharacters().get(story.getCharacters().size() - 1), last);
    assertTrue(last.getRelationships().size() > 0);
    EventPanel row = Gui.find(chart, EventPanel.class);
    // The first EventPanel row belongs to the selected character.
    assertSame(last, row.getCharacter());
    // The bar runs from the relationship's start to the chart's end: half the chart, not a sliver.
    int[] x = new int[1];
    assertTrue(pixels(row, row.preferredHeight(), WriteItUtils.colorPalette[0], x) > 2000);

    Gui.run(() -> {
      Gui.button(chart, "Go to first character").doClick();
      // First, then next, lands on character index 1.
      Gui.button(chart, "Go to next character").doClick();
    });
    assertSame(story.getCharacters().get(1), story.getSelectedCharacter());
    Gui.run(() -> {
      Gui.button(chart, "Show all characters").doClick();
      // After Show all, the first row is character 0; clicking it opens the Characters tab (index
      // 2).
      Gui.mouse(Gui.find(chart, EventPanel.class), MouseEvent.MOUSE_CLICKED, 10, 10);
    });
    assertEquals(2, Gui.find(window.getContentPane(), JTabbedPane.class).getSelectedIndex());
    assertSame(story.getCharacters().get(0), story.getSelectedCharacter());
  }

  @Test(timeout = 60000)
  public void datePickerKeepsTheChosenFormatAndTime() throws Exception {
    EventsPanel panel = story.getEventsPanel();
    DatePanel field = Gui.tip(panel.getMainPanel(), DatePanel.class, "Start date");
    Gui.run(() -> {
      window.showTab(3);
      story.selectEvent(0);
      panel.showCurrentEvent();
    });
    // The expected date is the event's start date plus 2 days, which matches the shift ok(2) makes
    // in the picker.
    Calendar chosen = (Calendar) story.getSelectedEvent().getStartDate().getDate().clone();
    chosen.add(Calendar.DATE, 2);
    Gui.answering(() -> field.getPickerButton().doClick(), d -> {
      Gui.tip(d, JCheckBox.class, "Select to use day of week").setSelected(true);
      Gui.button(d, "Time").setSelected(true);
      JComboBox<?> hours = Gui.tip(d, JComboBox.class, "Set hours 0-23");
      // The hours box is looked for only after the Time button is selected, and it must be visible
      // by then.
      assertTrue(hours.isShowing());
      // Index 14 is hour 14 and, below, index 30 is minute 30, assuming the lists start at 0.
      hours.setSelectedIndex(14);
      Gui.tip(d, JComboBox.class, "Set minutes 0-59").setSelectedIndex(30);
      ok(2).accept(d);
    });
    chosen.set(Calendar.HOUR_OF_DAY, 14);
    chosen.set(Calendar.MINUTE, 30);
    // This is a 12-hour pattern with the weekday: 14:30 on a Monday is shown as "02:30 PM Mon …".
    String expected = new SimpleDateFormat("hh:mm a E dd MMM yyyy", WriteItUtils.getLocale()).format(chosen.getTime());
    assertEquals(expected, Gui.find(field, javax.swing.JLabel.class).getText());
    assertEquals(expected, story.getSelectedEvent().getStartDateString());
    // Read a second time: the getter must return the same text when called again.
    assertEquals(expected, story.getSelectedEvent().getStartDateString());
  }

  @Test(timeout = 60000)
  public void datesHoldWholeSecondsSoDayCountsAreWhole() throws Exception {
    Calendar now = Calendar.getInstance();
    // The constructor must clear the milliseconds (999 becomes 0), so date differences are whole
    // seconds.
    now.set(Calendar.MILLISECOND, 999);
    assertEquals(0, new StoryDate("dd MMM yyyy", now).getDate().get(Calendar.MILLISECOND));
    assertEquals(0, story.getStoryDate().getDate().get(Calendar.MILLISECOND));
    for (Object e : story.getEvents()) {
      assertEquals(0, ((Event) e).getStartDate().getDate().get(Calendar.MILLISECOND));
    }
  }

  @Test(timeout = 60000)
  public void timesFollowTheAmPmSettingAndBcDatesShowTheEra() throws Exception {
    GregorianCalendar c = new GregorianCalendar(1895, Calendar.OCTOBER, 14, 21, 30);
    StoryDate date = new StoryDate("HH:mm dd MMM yyyy", c);
    // Under the default AMPM setting, an HH pattern still formats as a 12-hour time with PM.
    assertEquals("09:30 PM 14 Oct 1895", date.formatDate());
    PersistentSettings.putBoolean("AMPM", false);
    try {
      // With AMPM off, normalizing gives a 24-hour time; a second call must leave the pattern
      // unchanged.
      date.normalizeFormat();
      assertEquals("21:30 14 Oct 1895", date.formatDate());
      date.normalizeFormat();
      assertEquals("HH:mm dd MMM yyyy", date.getFormat());
    } finally {
      // AMPM is restored in finally so later tests still see it on.
      PersistentSettings.putBoolean("AMPM", true);
    }
    GregorianCalendar bc = new GregorianCalendar(44, Calendar.MARCH, 15);
    // Year 44 is moved into the BC era.
    bc.set(Calendar.ERA, GregorianCalendar.BC);
    StoryDate ides = new StoryDate("dd MMM yyyy", bc);
    assertEquals(0, ides.getDate().get(Calendar.HOUR_OF_DAY));
    // The year is padded to four digits and the era is added after it.
    assertEquals("15 Mar 0044 BC", ides.formatDateTime());
  }
}

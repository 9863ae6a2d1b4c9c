package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import jcalendar.CalendarPanel;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** J5: the Events tab, its cast, the event summary, the two charts and the date picker. */
public class EventsTest {
  static StoryWindow window;
  static Story story;

  @BeforeClass
  public static void start() throws Exception {
    window = Gui.window();
  }

  @Before
  public void loadExample() throws Exception {
    story = reload();
    assertTrue(story.getEvents().size() >= 2);
  }

  @AfterClass
  public static void restore() throws Exception {
    reload();
    Gui.run(() -> window.showTab(0));
  }

  /** A fresh copy of the first-start story, opened as File > Open does. */
  static Story reload() throws Exception {
    Story[] s = new Story[1];
    Gui.answering("No", () -> s[0] = window.openStoryFile("example.wnw"));
    return s[0];
  }

  /** The first component of the type under c whose tool tip is tip (any tip when null). */
  static <T extends Component> T find(Component c, Class<T> type, String tip) {
    if (type.isInstance(c) && (tip == null || tip.equals(((JComponent) c).getToolTipText()))) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T t = find(child, type, tip);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  /** Runs the action; the date picker it opens is answered by choice on the event thread. */
  static void picking(Runnable action, Consumer<DateTimeDialog> choice) throws Exception {
    Thread t = new Thread(() -> {
      while (true) {
        for (Window w : Window.getWindows()) {
          if (w instanceof DateTimeDialog && w.isShowing()) {
            SwingUtilities.invokeLater(() -> choice.accept((DateTimeDialog) w));
            return;
          }
        }
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    t.setDaemon(true);
    t.start();
    try {
      Gui.run(action);
    } finally {
      t.interrupt();
    }
  }

  /** Moves the picker's calendar by days and presses OK. */
  static Consumer<DateTimeDialog> ok(int days) {
    return d -> {
      CalendarPanel calendar = find(d, CalendarPanel.class, null);
      Calendar c = (Calendar) calendar.getCalendar().clone();
      c.add(Calendar.DATE, days);
      calendar.setCalendar(c);
      d.keepDate();
    };
  }

  /** Pixels of colour the component paints at the width of the Charts tab; leftmost gets the first x. */
  static int pixels(JComponent c, int height, java.awt.Color colour, int[] leftmost) throws Exception {
    BufferedImage img = new BufferedImage(900, height, BufferedImage.TYPE_INT_RGB);
    Gui.run(() -> {
      c.setSize(900, height);
      c.paint(img.getGraphics());
    });
    int n = 0;
    leftmost[0] = Integer.MAX_VALUE;
    for (int x = 0; x < 900; x++) {
      for (int y = 0; y < height; y++) {
        if (img.getRGB(x, y) == colour.getRGB()) {
          n++;
          leftmost[0] = Math.min(leftmost[0], x);
        }
      }
    }
    return n;
  }

  static void click(Component c, int x, int y) {
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
  }

  @Test(timeout = 60000)
  public void eventsTabAddsNamesNavigatesExportsAndDeletes() throws Exception {
    EventsPanel panel = story.getPrintOptions();
    List events = story.getEvents();
    int count = events.size();
    Gui.run(() -> {
      window.showTab(3);
      story.selectEvent(0);
      panel.createTotalField();
      panel.moveToNext();
    });
    assertSame(events.get(1), story.firstEvent());
    Gui.run(() -> {
      panel.addNew();
      find(panel.getMainPanel(), JTextComponent.class, "Event title").setText("Rescue at dawn");
      window.syncFieldsToStory();
    });
    assertEquals(count + 1, events.size());
    Event added = story.firstEvent();
    assertEquals("Rescue at dawn", added.getDisplayName());
    assertSame(added, events.get(2));

    AbstractButton options = find(panel.getMainPanel(), AbstractButton.class,
        "Save, load, export and sort Events");
    Gui.answering(null, () -> {
      options.doClick();
      for (Window w : Window.getWindows()) {
        JMenu export = (JMenu) Gui.button(w, "Export Event");
        if (export != null) {
          Gui.button(export.getPopupMenu(), "As Text").doClick();
        }
      }
      MenuSelectionManager.defaultManager().clearSelectedPath();
    });
    File text = new File(WriteItUtils.buildUserFilePath("Rescue at dawn.Event", "txt"));
    assertTrue(new String(Files.readAllBytes(text.toPath()), "ISO-8859-1").startsWith("Rescue at dawn"));

    Gui.answering("Yes", () -> panel.deleteCurrent());
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("remove \"Rescue at dawn\""));
    assertEquals(count, events.size());
    assertTrue(!events.contains(added));
  }

  @Test(timeout = 60000)
  public void castRowsAreNamedFromTheStoryAndRemovedOnConfirmation() throws Exception {
    EventsPanel panel = story.getPrintOptions();
    EventCharactersPanel cast = find(panel.getMainPanel(), EventCharactersPanel.class, null);
    JTable table = find(cast, JTable.class, null);
    Gui.run(() -> {
      window.showTab(3);
      story.selectEvent(0);
      panel.createTotalField();
    });
    List details = story.firstEvent().getDetails();
    int count = details.size();
    String name = ((Character) story.getCharacters().get(1)).getNickname();
    Gui.run(() -> {
      cast.addCharacter();
      table.setValueAt(name, count, 1);
    });
    assertEquals(count + 1, details.size());
    assertEquals(name, ((Character) details.get(count)).getNickname());
    assertEquals(name, table.getValueAt(count, 1));
    Gui.answering("Yes", () -> {
      table.changeSelection(count, 0, false, false);
      cast.handleTableClick();
    });
    assertTrue(Gui.seen.get(Gui.seen.size() - 1).contains("Remove selected character?"));
    assertEquals(count, details.size());
  }

  @Test(timeout = 60000)
  public void summaryListsEventsAndAgesAndAdjustsTheStoryDate() throws Exception {
    EventSummaryDialog[] dialog = new EventSummaryDialog[1];
    Gui.run(() -> dialog[0] = new EventSummaryDialog(story));
    JEditorPane pane = find(dialog[0], JEditorPane.class, null);
    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
    for (Object e : story.getEvents()) {
      assertTrue(text.contains(((Event) e).getDisplayName()));
    }
    assertTrue(text.contains("aged "));
    assertTrue(text.contains("When") && !text.contains("width="));

    Calendar before = (Calendar) story.getCreatedAt().getDate().clone();
    picking(() -> dialog[0].adjustDateButton_actionPerformed(), ok(3));
    Gui.run(() -> window.syncFieldsToStory());
    before.add(Calendar.DATE, 3);
    Calendar after = story.getCreatedAt().getDate();
    assertEquals(before.get(Calendar.DAY_OF_YEAR), after.get(Calendar.DAY_OF_YEAR));
    assertTrue(dialog[0].getTitle().endsWith(story.getCreatedText()));
    Gui.run(() -> dialog[0].closeWindow());
  }

  @Test(timeout = 60000)
  public void eventsChartPansScalesAndOpensTheClickedEvent() throws Exception {
    ChartPanel chart = find(window.getContentPane(), ChartPanel.class, null);
    Gui.run(() -> {
      window.showTab(7);
      chart.setDocument(story);
    });
    int[] x = new int[1];
    EventTimeline timeline = find(chart, EventTimeline.class, null);
    int h = timeline.preferredHeight();
    for (int i = 0; i < 2; i++) {
      assertTrue(pixels(timeline, h, WriteItUtils.colorPalette[i], x) > 100);
    }
    int start = x[0];
    Gui.run(() -> find(chart, AbstractButton.class, "Move forward in time").doClick());
    pixels(find(chart, EventTimeline.class, null), h, WriteItUtils.colorPalette[1], x);
    assertTrue(x[0] < start);
    Gui.run(() -> find(chart, AbstractButton.class, "Move back in time").doClick());
    pixels(find(chart, EventTimeline.class, null), h, WriteItUtils.colorPalette[1], x);
    assertEquals(start, x[0], 2);
    JSlider range = find(chart, JSlider.class, "Range displayed");
    int scaled = pixels(find(chart, EventTimeline.class, null), h, WriteItUtils.colorPalette[0], x);
    Gui.run(() -> range.setValue(range.getValue() + 20));
    assertTrue(pixels(find(chart, EventTimeline.class, null), h, WriteItUtils.colorPalette[0], x) < scaled);
    Gui.run(() -> find(chart, AbstractButton.class, "Automatically scale graph").doClick());
    assertEquals(scaled, pixels(find(chart, EventTimeline.class, null), h, WriteItUtils.colorPalette[0], x));

    Gui.run(() -> click(find(chart, EventTimeline.class, null), 400, 57 + 24 + 5));
    assertEquals(3, find(window.getContentPane(), JTabbedPane.class, null).getSelectedIndex());
    assertSame(story.getEvents().get(1), story.firstEvent());
  }

  @Test(timeout = 60000)
  public void relationshipsChartScalesToTheRelationshipAndOpensTheCharacter() throws Exception {
    TimeRangePanel chart = find(window.getContentPane(), TimeRangePanel.class, null);
    Gui.run(() -> {
      window.showTab(7);
      chart.setChartModel(story);
      find(chart, AbstractButton.class, "Go to last character").doClick();
      find(chart, AbstractButton.class, "Automatically scale graph").doClick();
    });
    Character last = story.firstCharacter();
    assertSame(story.getCharacters().get(story.getCharacters().size() - 1), last);
    assertTrue(last.getTraits().size() > 0);
    EventPanel row = find(chart, EventPanel.class, null);
    assertSame(last, row.getChapter());
    // The bar runs from the relationship's start to the chart's end: half the chart, not a sliver.
    int[] x = new int[1];
    assertTrue(pixels(row, row.preferredHeight(), WriteItUtils.colorPalette[0], x) > 2000);

    Gui.run(() -> {
      find(chart, AbstractButton.class, "Go to first character").doClick();
      find(chart, AbstractButton.class, "Go to next character").doClick();
    });
    assertSame(story.getCharacters().get(1), story.firstCharacter());
    Gui.run(() -> {
      find(chart, AbstractButton.class, "Show all characters").doClick();
      click(find(chart, EventPanel.class, null), 10, 10);
    });
    assertEquals(2, find(window.getContentPane(), JTabbedPane.class, null).getSelectedIndex());
    assertSame(story.getCharacters().get(0), story.firstCharacter());
  }

  @Test(timeout = 60000)
  public void datePickerKeepsTheChosenFormat() throws Exception {
    EventsPanel panel = story.getPrintOptions();
    DatePanel field = find(panel.getMainPanel(), DatePanel.class, "Start date");
    Gui.run(() -> {
      window.showTab(3);
      story.selectEvent(0);
      panel.createTotalField();
    });
    Calendar chosen = (Calendar) story.firstEvent().getStartDate().getDate().clone();
    chosen.add(Calendar.DATE, 2);
    picking(() -> field.getPickerButton().doClick(), d -> {
      find(d, JCheckBox.class, "Select to use day of week").setSelected(true);
      ok(2).accept(d);
    });
    String expected = new SimpleDateFormat("E dd MMM yyyy", WriteItUtils.getLocale()).format(chosen.getTime());
    assertEquals(expected, find(field, javax.swing.JLabel.class, null).getText());
    assertEquals(expected, story.firstEvent().getStartDateString());
    assertEquals(expected, story.firstEvent().getStartDateString());
  }

  @Test(timeout = 60000)
  public void timesFollowTheAmPmSettingAndBcDatesShowTheEra() throws Exception {
    GregorianCalendar c = new GregorianCalendar(1895, Calendar.OCTOBER, 14, 21, 30);
    StoryDate date = new StoryDate("HH:mm dd MMM yyyy", c);
    assertEquals("09:30 PM 14 Oct 1895", date.formatDate());
    PersistentSettings.putBoolean("AMPM", false);
    try {
      date.normalizeFormat();
      assertEquals("21:30 14 Oct 1895", date.formatDate());
      date.normalizeFormat();
      assertEquals("HH:mm dd MMM yyyy", date.getFormat());
    } finally {
      PersistentSettings.putBoolean("AMPM", true);
    }
    GregorianCalendar bc = new GregorianCalendar(44, Calendar.MARCH, 15);
    bc.set(Calendar.ERA, GregorianCalendar.BC);
    StoryDate ides = new StoryDate("dd MMM yyyy", bc);
    assertEquals(0, ides.getDate().get(Calendar.HOUR_OF_DAY));
    assertEquals("15 Mar 0044 BC", ides.formatDateTime());
  }
}

package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;
import javax.help.CSH;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Before;
import org.junit.Test;

/** The Setup and Help menus and the licence jobs (jobs.md J8, J1.3, J7.2). */
public class SetupHelpLicenceTest {
  /**
   * Runs the action on the event thread; every 300 ms the newest modal dialog it shows is recorded
   * in Gui.seen and handed to {@code reply} on the event thread.
   */
  static void replying(Consumer<JDialog> reply, Runnable action) throws Exception {
    Thread answerer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        JDialog newest = null;
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
            newest = (JDialog) w;
          }
        }
        if (newest != null) {
          JDialog d = newest;
          Gui.seen.add(Gui.text(d));
          SwingUtilities.invokeLater(() -> reply.accept(d));
        }
        try {
          Thread.sleep(300);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    answerer.setDaemon(true);
    answerer.start();
    try {
      SwingUtilities.invokeAndWait(action);
    } finally {
      answerer.interrupt();
    }
  }

  /** Presses the button with this text, or with this tooltip, or else closes the dialog. */
  static Consumer<JDialog> press(String name) {
    return d -> {
      AbstractButton b = Gui.button(d, name);
      if (b == null) {
        b = tipped(d, name);
      }
      if (b != null) {
        b.doClick();
      } else {
        d.dispose();
      }
    };
  }

  static AbstractButton tipped(Component c, String tip) {
    if (c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText())) {
      return (AbstractButton) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        AbstractButton b = tipped(child, tip);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  /** The item of the main window's menu whose text starts with {@code text}. */
  static JMenuItem item(String menu, String text) {
    StoryWindow window = StoryWindow.getInstance();
    for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
      JMenu m = window.getJMenuBar().getMenu(i);
      if (m != null && menu.equals(m.getText())) {
        for (Component c : m.getMenuComponents()) {
          if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().startsWith(text)) {
            return (JMenuItem) c;
          }
        }
      }
    }
    throw new AssertionError(menu + " > " + text + " not found");
  }

  @Before
  public void forgetDialogs() {
    Gui.seen.clear();
  }

  static String seen() {
    String all = Gui.seen.toString();
    Gui.seen.clear();
    return all;
  }

  @Test(timeout = 60000)
  public void mainFontIsWrittenWithARestartNote() throws Exception {
    Gui.window();
    PersistentSettings.removeSetting("DISPLAY_FONT_POINT_SIZE");
    replying(d -> {
      if (d instanceof FontDialog) {
        tipped(d, "Increase font point size").doClick();
        ((FontDialog) d).applyFont();
      } else {
        press("Ok").accept(d);
      }
    }, () -> item("Setup", "Main font for text").doClick());
    assertTrue(seen().contains("restart"));
    assertEquals(13, PersistentSettings.getInt("DISPLAY_FONT_POINT_SIZE", 0));
    PersistentSettings.removeSetting("DISPLAY_FONT_POINT_SIZE");
  }

  @Test(timeout = 60000)
  public void backgroundAndFontColoursAreWritten() throws Exception {
    Gui.window();
    Consumer<JDialog> pick = d -> {
      JColorChooser chooser = find(d, JColorChooser.class);
      if (chooser != null) {
        chooser.setColor(new Color(10, 20, 30));
        press("OK").accept(d);
      } else {
        press("Ok").accept(d);
      }
    };
    replying(pick, () -> item("Setup", "Background").doClick());
    replying(pick, () -> item("Setup", "Font colo").doClick());
    assertTrue(seen().contains("restart"));
    for (String key : new String[] {"DISPLAY_COLOUR_", "DISPLAY_FONT_COLOUR_"}) {
      assertEquals(10, PersistentSettings.getInt(key + "RED", 0));
      assertEquals(20, PersistentSettings.getInt(key + "GREEN", 0));
      assertEquals(30, PersistentSettings.getInt(key + "BLUE", 0));
      for (String c : new String[] {"RED", "GREEN", "BLUE"}) {
        PersistentSettings.removeSetting(key + c);
      }
    }
  }

  @Test(timeout = 60000)
  public void amPmSwitchesTheTimesShown() throws Exception {
    StoryWindow window = Gui.window();
    DatePanel start = find(StartTest.tabs(window.getContentPane()).getComponentAt(3), DatePanel.class);
    StoryDate date = start.getDate();
    String format = date.getFormat();
    Calendar time = (Calendar) date.getDate().clone();
    date.setFormat("HH:mm dd MMM yyyy");
    date.getDate().set(Calendar.HOUR_OF_DAY, 21);
    date.getDate().set(Calendar.MINUTE, 30);
    try {
      boolean before = PersistentSettings.getBoolean("AMPM", true);
      replying(press("Ok"), () -> item("Setup", "Use AM-PM").doClick());
      assertEquals(!before, PersistentSettings.getBoolean("AMPM", true));
      String first = find(start, JLabel.class).getText();
      replying(press("Ok"), () -> item("Setup", "Use AM-PM").doClick());
      assertEquals(before, PersistentSettings.getBoolean("AMPM", true));
      String second = find(start, JLabel.class).getText();
      assertTrue(first + " / " + second, (before ? second : first).startsWith("09:30 PM "));
      assertTrue(first + " / " + second, (before ? first : second).startsWith("21:30 "));
    } finally {
      date.setFormat(format);
      date.setDate(time);
      Gui.run(() -> window.refreshViews());
    }
  }

  @Test(timeout = 60000)
  public void lookAndFeelIsWrittenWithARestartNote() throws Exception {
    Gui.window();
    replying(press("Ok"), () -> item("Setup", "Use new Look and Feel").doClick());
    assertFalse(PersistentSettings.getBoolean("USE_ALLOY_LAF", true));
    assertTrue(seen().contains("restart"));
    replying(press("Ok"), () -> item("Setup", "Use new Look and Feel").doClick());
    assertTrue(PersistentSettings.getBoolean("USE_ALLOY_LAF", false));
  }

  @Test(timeout = 60000)
  public void unicodeSetsTheFileTypeWithAWarning() throws Exception {
    Gui.window();
    replying(press("Ok"), () -> item("Setup", "Save as Unicode?").doClick());
    assertEquals("UTF-16", PersistentSettings.getString("FILE_TYPE", ""));
    assertTrue(seen().contains("Files are larger"));
    replying(press("Ok"), () -> item("Setup", "Save as Unicode?").doClick());
    assertEquals("ISO-8859-1", PersistentSettings.getString("FILE_TYPE", ""));
    assertEquals("[]", seen());
    PersistentSettings.removeSetting("FILE_TYPE");
  }

  @Test(timeout = 60000)
  public void spellCountryIsWritten() throws Exception {
    Gui.window();
    replying(d -> {
      if (d instanceof SpellingCountryDialog) {
        Gui.button(d, "Use US spellings").doClick();
        tipped(d, "Exit").doClick();
      } else {
        d.dispose();
      }
    }, () -> item("Setup", "Spell Country").doClick());
    assertEquals("usa.dict", PersistentSettings.getString("SPELL_COUNTRY_DICTIONARY", ""));
    PersistentSettings.removeSetting("SPELL_COUNTRY_DICTIONARY");
    assertTrue(seen().contains("Spelling Checker Country"));
  }

  /** The help frame JavaHelp shows, or null. */
  static JHelp helpShown() {
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) {
        JHelp help = find(w, JHelp.class);
        if (help != null) {
          return help;
        }
      }
    }
    return null;
  }

  static <T> T find(Component c, Class<T> type) {
    if (type.isInstance(c)) {
      return type.cast(c);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        T found = find(child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test(timeout = 60000)
  public void helpContentsOpensTheTopic() throws Exception {
    Gui.window();
    replying(press("Ok"), () -> item("Help", "Contents").doClick());
    assertEquals("[]", seen());
    JHelp help = helpShown();
    assertNotNull(help);
    assertEquals("contents", help.getModel().getCurrentID().id);
    Gui.run(() -> SwingUtilities.getWindowAncestor(help).setVisible(false));
  }

  @Test(timeout = 60000)
  public void everyHelpIdOfTheWindowIsInTheHelpSet() throws Exception {
    StoryWindow window = Gui.window();
    HelpSet set = new HelpSet(null, HelpSet.findHelpSet(null, "help.hs"));
    List<String> missing = new ArrayList<>();
    helpIds(window, set, missing);
    for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
      if (window.getJMenuBar().getMenu(i) != null) {
        for (Component c : window.getJMenuBar().getMenu(i).getMenuComponents()) {
          helpIds(c, set, missing);
        }
      }
    }
    assertEquals("[]", missing.toString());
  }

  static void helpIds(Component c, HelpSet set, List<String> missing) {
    String id = CSH.getHelpIDString(c);
    if (id != null && !set.getCombinedMap().isValidID(id, set) && !missing.contains(id)) {
      missing.add(id);
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        helpIds(child, set, missing);
      }
    }
  }

  @Test(timeout = 60000)
  public void tipOfTheDayShowsATip() throws Exception {
    Gui.window();
    replying(press("Exit tip of the day"), () -> item("Help", "Tip of the Day").doClick());
    String shown = seen();
    assertTrue(shown, shown.contains("Tip of the Day"));
    assertFalse(shown, shown.contains("No entries"));
  }

  @Test(timeout = 60000)
  public void aboutShowsTheUnregisteredLine() throws Exception {
    Gui.window();
    replying(press("OK"), () -> item("Help", "About V" + AppInfo.getFullVersion()).doClick());
    String shown = seen();
    assertTrue(shown, shown.contains("Un" + WriteItUtils.presetTextC + " Copy"));
    assertFalse(shown, shown.contains("Cannot load image"));
  }

  @Test(timeout = 60000)
  public void contactUsAndWebSiteWriteTheirPage() throws Exception {
    Gui.window();
    File page = new File(System.getProperty("user.dir"), "dialog.htm");
    replying(press("Finish"), () -> item("Help", "Contact Us").doClick());
    String text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("Customer Support") && text.contains(AppInfo.getWebsite()));
    replying(press("Finish"), () -> item("Help", "Web-site").doClick());
    text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("for more information") && text.contains(AppInfo.getWebsite()));
    assertFalse(seen().contains("Problem"));
  }

  @Test(timeout = 60000)
  public void activationFailsAndTheCopyStaysADemo() throws Exception {
    StoryWindow window = Gui.window();
    replying(d -> {
      JTextField serial = find(d, JTextField.class);
      if (serial != null && Gui.button(d, "Activate") != null) {
        serial.setText("RSLWIN3000-AAAA-BBBB-CCCC-DDDD-EEEE");
      }
      press(serial != null ? "Activate" : "Ok").accept(d);
    }, () -> item("Setup", "Activate or").doClick());
    assertTrue(seen().contains("Failed to activate"));
    assertTrue(window.getTitle().contains("Demo Copy"));
  }

  @Test(timeout = 60000)
  public void demoNoticeCreditCardEndsInFailure() throws Exception {
    StoryWindow window = Gui.window();
    replying(d -> press(d instanceof UnlockCodeDialog ? "Credit Card" : "Ok").accept(d),
        () -> LicenseCheck.showError("Save stories"));
    String shown = seen();
    assertTrue(shown, shown.contains("Save stories") && shown.contains("code failed"));
    assertTrue(window.getTitle().contains("Demo Copy"));
  }

  @Test(timeout = 60000)
  public void buyNowIsNotCompleted() throws Exception {
    StoryWindow window = Gui.window();
    replying(press("Ok"), () -> tipped(window, "Buy now").doClick());
    assertTrue(seen().contains("was not completed"));
    assertTrue(window.getTitle().contains("Demo Copy"));
    Gui.run(() -> tipped(window, "Why you should buy").doClick());
    JHelp help = helpShown();
    assertEquals("why_buy", help.getModel().getCurrentID().id);
    Gui.run(() -> SwingUtilities.getWindowAncestor(help).setVisible(false));
  }
}

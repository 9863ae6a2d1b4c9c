/*
 * Drives the Setup and Help menus and the licence dialogs of the running main window. Each test
 * checks what the action writes to PersistentSettings and which dialog texts appear. Gui.seen
 * collects dialog texts: forgetDialogs empties it before each test, and seen() reads it and
 * empties it again, so each assertion covers only the dialogs shown since the last read. Dialogs
 * are answered either by a handler passed to Gui.answering or by a button name given to
 * Gui.pressing. Tests that change a setting remove it or toggle it back, so later runs start from
 * the same values.
 */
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
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Before;
import org.junit.Test;

/** The Setup and Help menus and the licence jobs. */
public class SetupHelpLicenceTest {
  @Before
  public void forgetDialogs() {
    // Cleared here so that texts recorded by an earlier test cannot satisfy or break this test's
    // contains checks.
    Gui.seen.clear();
  }

  /**
   * Returns the recorded texts as one string and empties the record, so a later call sees only
   * newer dialogs; "[]" means nothing was shown since the last call.
   */
  static String seen() {
    String all = Gui.seen.toString();
    Gui.seen.clear();
    return all;
  }

  @Test(timeout = 60000)
  public void mainFontIsWrittenWithARestartNote() throws Exception {
    Gui.window();
    // Removing the key makes the test start from the program's default size, so one click on
    // increase is expected to give exactly 13.
    PersistentSettings.removeSetting("DISPLAY_FONT_POINT_SIZE");
    // The font dialog is clicked and applied directly; any other dialog, such as the restart note,
    // is closed with Ok.
    Gui.answering(() -> Gui.menu("Setup", "Main font for text"), d -> {
      if (d instanceof FontDialog) {
        Gui.button(d, "Increase font point size").doClick();
        ((FontDialog) d).applyFont();
      } else {
        Gui.press("Ok").accept(d);
      }
    });
    assertTrue(seen().contains("restart"));
    assertEquals(13, PersistentSettings.getInt("DISPLAY_FONT_POINT_SIZE", 0));
    PersistentSettings.removeSetting("DISPLAY_FONT_POINT_SIZE");
  }

  @Test(timeout = 60000)
  public void backgroundAndFontColoursAreWritten() throws Exception {
    Gui.window();
    // The same handler serves both menu items: a dialog holding a JColorChooser gets the colour
    // 10, 20, 30 and its OK button, and any other dialog gets its Ok button.
    Consumer<JDialog> pick = d -> {
      JColorChooser chooser = Gui.find(d, JColorChooser.class);
      if (chooser != null) {
        chooser.setColor(new Color(10, 20, 30));
      }
      Gui.press(chooser != null ? "OK" : "Ok").accept(d);
    };
    Gui.answering(() -> Gui.menu("Setup", "Background"), pick);
    Gui.answering(() -> Gui.menu("Setup", "Font colo"), pick);
    assertTrue(seen().contains("restart"));
    // Both colour settings store one integer per channel under the prefix plus RED, GREEN or BLUE,
    // for example DISPLAY_FONT_COLOUR_GREEN = 20; the keys are removed after the check.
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
    // Tab 3 is the Events tab; the label of its first DatePanel shows the date as it is
    // reformatted.
    DatePanel start = Gui.find(Gui.tab(3), DatePanel.class);
    StoryDate date = start.getDate();
    String format = date.getFormat();
    // The format is saved and the calendar cloned so that the finally block can restore the
    // story's date after it has been set to 21:30.
    Calendar time = (Calendar) date.getDate().clone();
    date.setFormat("HH:mm dd MMM yyyy");
    date.getDate().set(Calendar.HOUR_OF_DAY, 21);
    date.getDate().set(Calendar.MINUTE, 30);
    try {
      // The menu item is used twice whatever the current setting, so the setting ends where it
      // began.
      boolean before = PersistentSettings.getBoolean("AMPM", true);
      Gui.pressing(() -> Gui.menu("Setup", "Use AM-PM"), "Ok");
      assertEquals(!before, PersistentSettings.getBoolean("AMPM", true));
      String first = Gui.find(start, JLabel.class).getText();
      Gui.pressing(() -> Gui.menu("Setup", "Use AM-PM"), "Ok");
      assertEquals(before, PersistentSettings.getBoolean("AMPM", true));
      String second = Gui.find(start, JLabel.class).getText();
      // Worked case: if AM-PM was on before, the first toggle turns it off and shows 21:30, and
      // the second turns it back on and shows 09:30 PM; if it was off before, the two labels swap.
      assertTrue(first + " / " + second, (before ? second : first).startsWith("09:30 PM "));
      assertTrue(first + " / " + second, (before ? first : second).startsWith("21:30 "));
    } finally {
      date.setFormat(format);
      date.setDate(time);
      // refreshViews runs on the event thread so that the restored date is redrawn.
      Gui.run(() -> window.refreshViews());
    }
  }

  @Test(timeout = 60000)
  public void lookAndFeelIsWrittenWithARestartNote() throws Exception {
    Gui.window();
    Gui.pressing(() -> Gui.menu("Setup", "Use new Look and Feel"), "Ok");
    // The defaults passed differ from the expected values, so each assertion holds only if the
    // setting was actually stored.
    assertFalse(PersistentSettings.getBoolean("USE_ALLOY_LAF", true));
    assertTrue(seen().contains("restart"));
    Gui.pressing(() -> Gui.menu("Setup", "Use new Look and Feel"), "Ok");
    assertTrue(PersistentSettings.getBoolean("USE_ALLOY_LAF", false));
  }

  @Test(timeout = 60000)
  public void unicodeSetsTheFileTypeWithAWarning() throws Exception {
    Gui.window();
    Gui.pressing(() -> Gui.menu("Setup", "Save as Unicode?"), "Ok");
    // The first use switches FILE_TYPE to UTF-16 and shows a size warning; the second switches
    // back to ISO-8859-1 with no dialog, which is why seen() must then be empty.
    assertEquals("UTF-16", PersistentSettings.getString("FILE_TYPE", ""));
    assertTrue(seen().contains("Files are larger"));
    Gui.pressing(() -> Gui.menu("Setup", "Save as Unicode?"), "Ok");
    assertEquals("ISO-8859-1", PersistentSettings.getString("FILE_TYPE", ""));
    assertEquals("[]", seen());
    PersistentSettings.removeSetting("FILE_TYPE");
  }

  /** The help frame JavaHelp shows, or null. */
  static JHelp helpShown() {
    // Only showing windows are searched, so help frames hidden by earlier tests are skipped; the
    // first JHelp found is returned.
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) {
        JHelp help = Gui.find(w, JHelp.class);
        if (help != null) {
          return help;
        }
      }
    }
    return null;
  }

  @Test(timeout = 60000)
  public void helpContentsOpensTheTopic() throws Exception {
    Gui.window();
    // Contents should open the help viewer directly: no dialog text may be recorded, and the
    // viewer's current topic must be "contents".
    Gui.pressing(() -> Gui.menu("Help", "Contents"), "Ok");
    assertEquals("[]", seen());
    JHelp help = helpShown();
    assertNotNull(help);
    assertEquals("contents", help.getModel().getCurrentID().id);
    // The help window is hidden rather than disposed, which is enough for helpShown to skip it
    // later.
    Gui.run(() -> SwingUtilities.getWindowAncestor(help).setVisible(false));
  }

  @Test(timeout = 60000)
  public void everyHelpIdOfTheWindowIsInTheHelpSet() throws Exception {
    StoryWindow window = Gui.window();
    // The help set is loaded from help.hs on the class path, with no class loader given.
    HelpSet set = new HelpSet(null, HelpSet.findHelpSet(null, "help.hs"));
    List<String> missing = new ArrayList<>();
    helpIds(window, set, missing);
    // Menu items live in each menu's popup rather than in the menu bar's component tree, so each
    // menu's components are walked separately; getMenu returns null for a bar child that is not a
    // JMenu.
    for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
      if (window.getJMenuBar().getMenu(i) != null) {
        for (Component c : window.getJMenuBar().getMenu(i).getMenuComponents()) {
          helpIds(c, set, missing);
        }
      }
    }
    assertEquals("[]", missing.toString());
  }

  /**
   * Walks depth first and collects each help ID set on a component that the help set's combined
   * map does not know; an ID is listed once, however many components carry it.
   */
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
    // The tip dialog is closed with its own exit button; its text must carry the dialog title and
    // must not carry the message for an empty tip list.
    Gui.pressing(() -> Gui.menu("Help", "Tip of the Day"), "Exit tip of the day");
    String shown = seen();
    assertTrue(shown, shown.contains("Tip of the Day"));
    assertFalse(shown, shown.contains("No entries"));
  }

  @Test(timeout = 60000)
  public void aboutShowsTheUnregisteredLine() throws Exception {
    Gui.window();
    // The About item's label includes the full version string, so the menu text is built the same
    // way.
    Gui.pressing(() -> Gui.menu("Help", "About V" + AppInfo.getFullVersion()), "OK");
    String shown = seen();
    // The expected line is assembled from the WriteItUtils text constant that the program uses,
    // and the image must have loaded.
    assertTrue(shown, shown.contains("Un" + WriteItUtils.presetTextC + " Copy"));
    assertFalse(shown, shown.contains("Cannot load image"));
  }

  @Test(timeout = 60000)
  public void contactUsAndWebSiteWriteTheirPage() throws Exception {
    Gui.window();
    // Both items write dialog.htm in the working directory and are closed with Finish; the file is
    // read after each one, so the second read sees the Web-site page.
    File page = new File(System.getProperty("user.dir"), "dialog.htm");
    Gui.pressing(() -> Gui.menu("Help", "Contact Us"), "Finish");
    String text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("Customer Support") && text.contains(AppInfo.getWebsite()));
    Gui.pressing(() -> Gui.menu("Help", "Web-site"), "Finish");
    text = new String(Files.readAllBytes(page.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("for more information") && text.contains(AppInfo.getWebsite()));
    assertFalse(seen().contains("Problem"));
  }

  @Test(timeout = 60000)
  public void activationFailsAndTheCopyStaysADemo() throws Exception {
    StoryWindow window = Gui.window();
    // The activation dialog is recognised by having a text field and an Activate button, and it
    // gets a serial that must be refused; the later failure message has no Activate button and is
    // closed with Ok.
    Gui.answering(() -> Gui.menu("Setup", "Activate or"), d -> {
      JTextField serial = Gui.find(d, JTextField.class);
      if (serial != null && Gui.button(d, "Activate") != null) {
        serial.setText("RSLWIN3000-AAAA-BBBB-CCCC-DDDD-EEEE");
      }
      Gui.press(serial != null ? "Activate" : "Ok").accept(d);
    });
    assertTrue(seen().contains("Failed to activate"));
    assertTrue(window.getTitle().contains("Demo Copy"));
  }

  @Test(timeout = 60000)
  public void demoNoticeCreditCardEndsInFailure() throws Exception {
    StoryWindow window = Gui.window();
    // showError opens the demo notice for the named job; choosing Credit Card on the unlock dialog
    // must end in a failure message, and the title must still say Demo Copy.
    Gui.answering(() -> LicenseCheck.showError("Save stories"),
        d -> Gui.press(d instanceof UnlockCodeDialog ? "Credit Card" : "Ok").accept(d));
    String shown = seen();
    assertTrue(shown, shown.contains("Save stories") && shown.contains("code failed"));
    assertTrue(window.getTitle().contains("Demo Copy"));
  }

  @Test(timeout = 60000)
  public void buyNowIsNotCompleted() throws Exception {
    StoryWindow window = Gui.window();
    // The purchase must report that it was not completed, and the window must stay a demo copy.
    Gui.click(window, "Buy now", "Ok");
    assertTrue(seen().contains("was not completed"));
    assertTrue(window.getTitle().contains("Demo Copy"));
    // The button is clicked on the event thread and should open the help viewer at the why_buy
    // topic.
    Gui.run(() -> Gui.button(window, "Why you should buy").doClick());
    JHelp help = helpShown();
    assertEquals("why_buy", help.getModel().getCurrentID().id);
    Gui.run(() -> SwingUtilities.getWindowAncestor(help).setVisible(false));
  }
}

/*
 * Checks that start-up shows the main window with no start dialogs and a Demo Copy title. The
 * window must have the ten tabs in the expected order, and each tab is then shown in turn on the
 * event thread.
 */
package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTabbedPane;
import org.junit.Test;

public class StartTest {
  @Test(timeout = 60000)
  public void startShowsTheMainWindowWithItsTabs() throws Exception {
    StoryWindow window = Gui.window();
    assertEquals("[]", Gui.startDialogs);
    assertTrue(window.isShowing());
    assertTrue(window.getTitle().contains("Demo Copy"));
    JTabbedPane tabs = Gui.find(window, JTabbedPane.class);
    String[] names = {"Overview", "Chapters", "Characters", "Events", "Locations", "Ideas", "Notes",
        "Charts", "Submissions", "Buy"};
    assertEquals(names.length, tabs.getTabCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], tabs.getTitleAt(i).trim());
      final int tab = i;
      // Showing every tab lets any error in building or drawing a panel fail the test.
      Gui.run(() -> window.showTab(tab));
    }
  }
}

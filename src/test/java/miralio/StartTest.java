package miralio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import javax.swing.JTabbedPane;
import org.junit.Test;

public class StartTest {
  static JTabbedPane tabs(Component c) {
    if (c instanceof JTabbedPane) {
      return (JTabbedPane) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JTabbedPane t = tabs(child);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  @Test(timeout = 60000)
  public void startShowsTheMainWindowWithItsTabs() throws Exception {
    StoryWindow window = Gui.window();
    assertEquals("[]", Gui.seen.toString());
    assertTrue(window.isShowing());
    assertTrue(window.getTitle().contains("Demo Copy"));
    JTabbedPane tabs = tabs(window.getContentPane());
    String[] names = {"Overview", "Chapters", "Characters", "Events", "Locations", "Ideas", "Notes",
        "Charts", "Submissions", "Buy"};
    assertEquals(names.length, tabs.getTabCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], tabs.getTitleAt(i).trim());
      final int tab = i;
      Gui.run(() -> window.showTab(tab));
    }
  }
}

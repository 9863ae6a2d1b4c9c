package miralio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/** Test support: starts the program's window once, finds its parts and answers the dialogs it opens. */
final class Gui {
  /** The texts of the dialogs shown while answering, in order (file choosers left out). */
  static final List<String> seen = new ArrayList<>();

  private Gui() {
  }

  /** The texts of the dialogs shown while the window was built. */
  static String startDialogs;

  /** The main window as MiraLio.main builds it, with the first-start story and no startup tip. */
  static synchronized StoryWindow window() throws Exception {
    if (!StoryWindow.hasInstance()) {
      PersistentSettings.putBoolean("SHOW_STARTUP_TIPS", false);
      MiraLio.setupLookAndFeel();
      pressing(() -> new MiraLio());
      startDialogs = seen.toString();
    }
    return StoryWindow.getInstance();
  }

  /** The story the window holds. */
  static Story story() throws Exception {
    return field(window(), "story");
  }

  /** Shows the tab of the window and returns the story. */
  static Story show(int tab) throws Exception {
    StoryWindow w = window();
    run(() -> w.showTab(tab));
    return story();
  }

  /** Opens the story file as the recent-story path does, not saving the current one. */
  static Story open(String path) throws Exception {
    StoryWindow w = window();
    Story[] s = new Story[1];
    pressing(() -> s[0] = w.openStoryFile(path), "No");
    return s[0];
  }

  /** Runs the action on the event thread and returns once it and the dialogs it opened ended. */
  static void run(Runnable action) throws Exception {
    SwingUtilities.invokeAndWait(action);
  }

  /**
   * Runs the action on the event thread; each modal dialog it shows is recorded in {@link #seen}
   * and handed, on the event thread, to the handler, then closed if the handler left it open.
   */
  static void answering(Runnable action, Consumer<JDialog> handler) throws Exception {
    Set<Window> busy = ConcurrentHashMap.newKeySet();
    Throwable[] failed = new Throwable[1];
    Thread closer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && busy.add(w)) {
            JDialog d = (JDialog) w;
            if (find(d, JFileChooser.class) == null) {
              seen.add(text(d));
            }
            // later, not and-wait: a handler may open a dialog of its own, answered in turn
            SwingUtilities.invokeLater(() -> {
              try {
                if (d.isShowing()) {
                  handler.accept(d);
                }
              } catch (RuntimeException | Error e) {
                failed[0] = e;
              } finally {
                if (d.isShowing()) {
                  d.dispose();
                }
                busy.remove(d);
              }
            });
          }
        }
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    closer.setDaemon(true);
    closer.start();
    try {
      SwingUtilities.invokeAndWait(action);
      SwingUtilities.invokeAndWait(() -> { });
    } finally {
      closer.interrupt();
    }
    if (failed[0] != null) {
      throw new AssertionError(failed[0]);
    }
  }

  /** A handler that presses the named buttons of the dialog, in order, while it shows. */
  static Consumer<JDialog> press(String... names) {
    return d -> {
      for (String name : names) {
        AbstractButton b = d.isShowing() ? button(d, name) : null;
        if (b != null) {
          b.doClick();
        }
      }
    };
  }

  /** Runs the action, answering each dialog it shows by pressing the named buttons, or closing it. */
  static void pressing(Runnable action, String... names) throws Exception {
    answering(action, press(names));
  }

  /** Clicks the named button under root, answering each dialog it shows with the named buttons. */
  static void click(Component root, String name, String... answers) throws Exception {
    pressing(() -> button(root, name).doClick(), answers);
  }

  /** All the text of the labels, option panes and text fields in a component tree. */
  static String text(Component c) {
    StringBuilder sb = new StringBuilder();
    if (c instanceof JLabel) {
      sb.append(((JLabel) c).getText()).append('\n');
    } else if (c instanceof JTextComponent) {
      sb.append(((JTextComponent) c).getText()).append('\n');
    } else if (c instanceof JOptionPane) {
      sb.append(((JOptionPane) c).getMessage()).append('\n');
    } else if (c instanceof AbstractButton) {
      sb.append('[').append(((AbstractButton) c).getText()).append("]\n");
    }
    if (c instanceof JDialog) {
      sb.append(((JDialog) c).getTitle()).append('\n');
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        sb.append(text(child));
      }
    }
    return sb.toString();
  }

  /** The first component of the type in the tree (the items of menus too) that passes the test. */
  static <T> T find(Component c, Class<T> type, Predicate<? super T> test) {
    if (type.isInstance(c) && test.test(type.cast(c))) {
      return type.cast(c);
    }
    Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
        : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
    for (Component child : children) {
      T t = find(child, type, test);
      if (t != null) {
        return t;
      }
    }
    return null;
  }

  static <T> T find(Component c, Class<T> type) {
    return find(c, type, t -> true);
  }

  /** The n-th component of the type in the tree, counting from 0. */
  static <T> T find(Component c, Class<T> type, int n) {
    int[] left = {n};
    return find(c, type, t -> left[0]-- == 0);
  }

  /** The first component of the type in the tree whose tool tip is tip. */
  static <T extends JComponent> T tip(Component c, Class<T> type, String tip) {
    return find(c, type, t -> tip.equals(t.getToolTipText()));
  }

  /** The first button in the tree whose text or tool tip is name. */
  static AbstractButton button(Component c, String name) {
    return find(c, AbstractButton.class, b -> name.equals(b.getText()) || name.equals(b.getToolTipText()));
  }

  /** The menu item under the element, in its submenus too, whose text starts with text. */
  static JMenuItem item(MenuElement e, String text) {
    for (MenuElement sub : e.getSubElements()) {
      if (sub instanceof JMenuItem && ((JMenuItem) sub).getText().trim().startsWith(text)) {
        return (JMenuItem) sub;
      }
      JMenuItem found = item(sub, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Clicks the item of the main window's menu whose text starts with text. */
  static void menu(String menu, String text) {
    item(find(StoryWindow.getInstance().getJMenuBar(), JMenu.class, m -> menu.equals(m.getText())), text)
        .doClick();
  }

  /** Clicks the items along the path of the panel's Options menu. */
  static void option(Component panel, String... path) {
    button(panel, "Options").doClick();
    Component menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    menu.setVisible(false);
    for (String name : path) {
      menu = button(menu, name);
    }
    ((AbstractButton) menu).doClick();
  }

  /** Shows the tab and clicks the items along the path of its Options menu. */
  static void option(int tab, String... path) {
    StoryWindow.getInstance().showTab(tab);
    option(tab(tab), path);
  }

  /** The component the window shows in the tab. */
  static Component tab(int tab) {
    return find(StoryWindow.getInstance().getContentPane(), JTabbedPane.class).getComponentAt(tab);
  }

  /** A private field of the object (of its class or a superclass). */
  @SuppressWarnings("unchecked")
  static <T> T field(Object o, String name) {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalArgumentException(name);
  }

  /** A mouse event of the id at x, y on the component, as the mouse would send it. */
  static void mouse(Component c, int id, int x, int y) {
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false,
        MouseEvent.BUTTON1));
  }

  /** Moves the focus away from the component, as the user leaving a field does. */
  static void leave(Component c) {
    for (FocusListener l : c.getFocusListeners()) {
      l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
    }
  }

  /** Types text at the end of the editor, as the keyboard would. */
  static void type(WNTextPane editor, String text) {
    Document d = editor.getDocument();
    try {
      d.insertString(d.getLength(), text, null);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the text pane's (or editor's) binding of menu-key+key, as pressing it does. */
  static void key(Component editor, int key) {
    JTextPane pane = editor instanceof WNTextPane ? WNTextPane.getTextPane((WNTextPane) editor)
        : (JTextPane) editor;
    KeyStroke stroke = KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
    pane.getKeymap().getAction(stroke).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED,
        ""));
  }
}

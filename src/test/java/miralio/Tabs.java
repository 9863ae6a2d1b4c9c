package miralio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/** Test support for the editing tabs: the window's parts and a scripted answer to each dialog. */
final class Tabs {
  private Tabs() {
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

  static Story story() throws Exception {
    return field(Gui.window(), "story");
  }

  /** The first button below root whose tooltip or text is name. */
  static AbstractButton button(Component root, String name) {
    if (root instanceof AbstractButton) {
      AbstractButton b = (AbstractButton) root;
      if (name.equals(b.getToolTipText()) || name.equals(b.getText())) {
        return b;
      }
    }
    if (root instanceof Container) {
      for (Component c : ((Container) root).getComponents()) {
        AbstractButton b = button(c, name);
        if (b != null) {
          return b;
        }
      }
    }
    if (root instanceof JMenu) {
      for (Component c : ((JMenu) root).getMenuComponents()) {
        AbstractButton b = button(c, name);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }

  /** Opens the Options menu of a panel and picks the item named name. */
  static void option(Component panel, String name) {
    button(panel, "Options").doClick();
    JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
    menu.setVisible(false);
    button(menu, name).doClick();
  }

  /** The first component below root whose tooltip is tip. */
  static JComponent tip(Component root, String tip) {
    if (root instanceof JComponent && tip.equals(((JComponent) root).getToolTipText())) {
      return (JComponent) root;
    }
    if (root instanceof Container) {
      for (Component c : ((Container) root).getComponents()) {
        JComponent f = tip(c, tip);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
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

  /** The n-th component of the class below root, in tree order. */
  static <T> T find(Component root, Class<T> type, int n) {
    int[] left = {n};
    return type.cast(find(root, type, left));
  }

  private static Component find(Component root, Class<?> type, int[] left) {
    if (type.isInstance(root) && left[0]-- == 0) {
      return root;
    }
    if (root instanceof Container) {
      for (Component c : ((Container) root).getComponents()) {
        Component f = find(c, type, left);
        if (f != null) {
          return f;
        }
      }
    }
    return null;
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

  /**
   * Runs the action on the event thread; each modal dialog it shows is passed, once, to the
   * handler on the event thread, which must close it. The texts are recorded in Gui.seen.
   */
  static void answering(Runnable action, Consumer<JDialog> handler) throws Exception {
    Set<Window> done = Collections.newSetFromMap(new IdentityHashMap<>());
    Throwable[] failed = new Throwable[1];
    Thread closer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && done.add(w)) {
            Gui.seen.add(Gui.text(w));
            SwingUtilities.invokeLater(() -> {
              try {
                handler.accept((JDialog) w);
              } catch (RuntimeException | Error e) {
                failed[0] = e;
                w.dispose();
              }
            });
          } else if (!w.isShowing()) {
            done.remove(w);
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

  /** A handler that presses the named button, or closes a dialog without one. */
  static Consumer<JDialog> press(String name) {
    return d -> {
      AbstractButton b = button(d, name);
      if (b != null) {
        b.doClick();
      } else {
        d.dispose();
      }
    };
  }
}

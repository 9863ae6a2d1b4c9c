package miralio;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test support: starts the program's window once and answers the dialogs it opens. */
final class Gui {
  /** The texts of the dialogs closed by {@link #closeDialogs}, in order. */
  static final List<String> seen = new ArrayList<>();

  private Gui() {
  }

  /** The main window as MiraLio.main builds it, with the first-start story and no startup tip. */
  static synchronized StoryWindow window() throws Exception {
    if (!StoryWindow.hasInstance()) {
      PersistentSettings.putBoolean("SHOW_STARTUP_TIPS", false);
      MiraLio.setupLookAndFeel();
      answering(null, () -> new MiraLio());
    }
    return StoryWindow.getInstance();
  }

  /** Runs the action on the event thread and returns once it and the dialogs it opened ended. */
  static void run(Runnable action) throws Exception {
    SwingUtilities.invokeAndWait(action);
  }

  /**
   * Answers every dialog that is shown while the action runs, pressing the button named by
   * {@code answer} (or closing it), and records the text the dialog shows.
   */
  static void answering(String answer, Runnable action) throws Exception {
    java.util.Set<Window> answered = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    Thread closer = new Thread(() -> {
      while (!Thread.currentThread().isInterrupted()) {
        answered.removeIf(w -> !w.isShowing());
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && answered.add(w)) {
            seen.add(text(w));
            AbstractButton b = button(w, answer);
            SwingUtilities.invokeLater(() -> {
              if (b != null) {
                b.doClick();
              } else {
                w.dispose();
              }
            });
          }
        }
        try {
          Thread.sleep(300);
        } catch (InterruptedException e) {
          return;
        }
      }
    });
    closer.setDaemon(true);
    closer.start();
    try {
      SwingUtilities.invokeAndWait(action);
    } finally {
      closer.interrupt();
    }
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

  /** The first button in the tree whose text is {@code name}. */
  static AbstractButton button(Component c, String name) {
    if (c instanceof AbstractButton && name != null && name.equals(((AbstractButton) c).getText())) {
      return (AbstractButton) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        AbstractButton b = button(child, name);
        if (b != null) {
          return b;
        }
      }
    }
    return null;
  }
}

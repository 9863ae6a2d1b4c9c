/*
 * Shows a modal yes/no confirmation over the story window and records whether Yes was chosen. The
 * first time any instance is built, it installs shared option-pane bindings in UIManager: Escape
 * maps to CancelAction, Y to YesAction and N to NoAction. The constructor blocks until the dialog
 * returns, so callers read isConfirmed right after construction.
 */
package miralio;

import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
* Confirm Dialog
* 'Yes' and 'No' options only
*/

public final class ConfirmDialog
{
  /**
   * Static so the bindings are set up only once per run, whichever instance comes first; null
   * until then.
   */
  static private ActionMap actionMap = null;
  boolean confirmed = false;

  public ConfirmDialog(String title,
                       String msg)
  {
      if (actionMap == null) 
      {
            //Look at the 'OptionPane.actionMap' entry to find the
            //ActionMap used for JOptionPane.
            actionMap = 
            (ActionMap)UIManager.get("OptionPane.actionMap");
            if (actionMap == null)
            {
                //Create the default action map. This is needed
                //if we want custom actions.
                actionMap = new ActionMap();
                UIManager.put("OptionPane.actionMap",actionMap);
            }
            actionMap.put("close", new CancelAction());
            actionMap.put("yes", new YesAction());
            actionMap.put("", new NoAction());

           UIManager.put("OptionPane.windowBindings",
            new Object[] {"ESCAPE", "close" 
                          ,KeyStroke.getKeyStroke(KeyEvent.VK_Y,0),
                           "yes"
                          ,KeyStroke.getKeyStroke(KeyEvent.VK_N,0),
                            ""
                         });
        }
 
      int option = JOptionPane.showConfirmDialog(
                       StoryWindow.getInstance(),
                       msg,
                       title,
                       JOptionPane.YES_NO_OPTION);

      // 0 is JOptionPane.YES_OPTION; No, Escape or closing the window leave confirmed false.
      if (option==0)
      {
          confirmed=true;
      }
  }

  public final boolean isConfirmed() 
  {
      return confirmed;
  }
}

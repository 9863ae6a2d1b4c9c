/*
 * Builds one shared JavaHelp help set and broker from the "help.hs" resource on first use, then
 * opens help in three ways: through the help key on a root pane, through a button that shows help
 * for the next component clicked, or by jumping straight to a named topic. Every entry point calls
 * initHelp first, and the three static fields hold the shared state for the whole process. If
 * loading or broker creation fails, the fields stay null, so callers quietly do nothing and the
 * next call tries again.
 */
package miralio;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.help.CSH.DisplayHelpAfterTracking;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.AbstractButton;
import javax.swing.JRootPane;

import logging.ErrorLog;
import messages.ErrorDialog;

public final class HelpManager
{

    private static HelpBroker helpBroker = null;
    private static HelpSet helpSet = null;
    /**
     * Created on the first attachHelpToButton call and reused after that, so every help button
     * shares one listener and one broker.
     */
    private static ActionListener helpListener = null;

    public static void enableHelpKey(JRootPane rootpane)
    {
        initHelp();
        if(helpBroker != null && helpSet != null)
        {
            // The help key pressed anywhere in this root pane opens the broker at the "about" ID.
            helpBroker.enableHelpKey(rootpane, "about", helpSet);
        }
    }

    static void attachHelpToButton(AbstractButton button)
    {
        initHelp();
        if(helpBroker != null)
        {
            if(helpListener == null)
            {
                // After the button is pressed, the user clicks a component, and the help ID that
                // CSH has stored for that component is then shown.
                helpListener = new DisplayHelpAfterTracking(helpBroker);
            }
            if(helpListener != null)
            {
                button.addActionListener(helpListener);
            }
        }
    }

    private static int getHelpWidth()
    {
        int i = 800;
        try
        {
            Dimension screenSize;
            // A stored HELP_WIDTH takes priority; otherwise the width is the screen width less 20,
            // so a 1280-pixel screen gives 1260. The 800 default survives only when getScreenSize
            // throws because no display is available.
            i = PersistentSettings.getInt("HELP_WIDTH", (int)(screenSize = Toolkit.getDefaultToolkit().getScreenSize()).getWidth() - 20);
        }
        catch(HeadlessException headlessexception)
        {
            ErrorLog.logError("This software needs a display! " + headlessexception);
        }
        return i;
    }

    private static int getHelpHeight()
    {
        int i = 640;
        try
        {
            Dimension screenSize;
            // Works like the width, with a margin of 80: a 1024-pixel-high screen gives 944 unless
            // HELP_HEIGHT is stored.
            i = PersistentSettings.getInt("HELP_HEIGHT", (int)(screenSize = Toolkit.getDefaultToolkit().getScreenSize()).getHeight() - 80);
        }
        catch(HeadlessException headlessexception)
        {
            ErrorLog.logError("This software needs a display! " + headlessexception);
        }
        return i;
    }

    private static void loadHelpSet()
    {
        if(helpSet == null)
        {
            URL url = HelpSet.findHelpSet(null, "help.hs");
            try
            {
                helpSet = new HelpSet(null, url);
                if(helpSet != null)
                {
                    helpSet.setTitle(WriteItUtils.getDefaultFolder() + " Writing Software");
                }
            }
            catch(HelpSetException helpsetexception)
            {
                // On failure helpSet stays null, so initHelp makes no broker and each later call
                // to initHelp tries the load again.
                new MessageDialog("Error loading help " + helpsetexception);
            }
        }
    }

    public static void initHelp()
    {
        if(helpBroker == null)
        {
            if(helpSet == null)
            {
                loadHelpSet();
            }
            if(helpSet != null)
            {
                helpBroker = helpSet.createHelpBroker();
                if(helpBroker != null)
                {
                    Toolkit.getDefaultToolkit().getScreenSize();
                    // Size and position are set only when the broker is first created; later calls
                    // reuse the broker unchanged.
                    helpBroker.setSize(new Dimension(getHelpWidth(), getHelpHeight()));
                    helpBroker.setLocation(new Point(10, 10));
                } else
                {
                    new ErrorDialog("Failed to create help");
                }
            }
        }
    }

    public static void showHelpTopic(String s)
    {
        try
        {
            initHelp();
            if(helpBroker != null)
            {
                // JavaHelp rejects an ID that is not in the map by throwing, and the catch below
                // turns that into a message dialog.
                helpBroker.setCurrentID(s);
            }
            if(helpBroker != null)
            {
                helpBroker.setDisplayed(true);
            }
            return;
        }
        catch(Exception exception)
        {
            new MessageDialog("Cannot find help information " + exception);
        }
    }

}

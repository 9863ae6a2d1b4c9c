/*
 * Starts the application. main applies font anti-aliasing and the look and feel, records the first
 * command-line argument in the persistent settings, then constructs MiraLio, whose constructor
 * does the rest of startup. The constructor sets Mac system properties before the story window
 * singleton is first fetched, may show an activation dialog, installs the help key, restores the
 * saved window bounds and finally shows the window. Values read and written through
 * PersistentSettings carry state such as window bounds and look-and-feel choice between runs.
 */
package miralio;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.themes.custom.CustomThemeFactory;

import elraren.ActivationDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.UIManager;

import logging.ErrorLog;
import messages.ErrorDialog;

/**
 * <p>Title: MiraLio </p>
 * <p>Description: application entry point.</p>
 */
public class
  MiraLio {
  //Construct the application
  public
    MiraLio() {
    StoryWindow sw = null;
    // These properties are set before StoryWindow.getInstance creates the window, because the Mac
    // menu bar properties are read when Swing first sets up.
    configureMacProperties();
    sw = StoryWindow.getInstance();

    showStartupDialog();
    setupRootPane(sw);
    restoreWindowBounds(sw);
    sw.setVisible(true);

  }

  private static void showStartupDialog()  {
  // show the activation dialog for an unlicensed trial that is not running on a Mac
    if(
        ( WriteItUtils.isNotMac() ) &&
        ( ! LicenseCheck.isLicensed() )  &&
        ( AppInfo.isTrial() )  
        ) {
        ActivationDialog ad;
        
        ad = new ActivationDialog();
        ad.setVisible(true);
        // Once the activation dialog returns, the window's buy tab and title are refreshed.
        StoryWindow.getInstance().updateBuyTab();
        StoryWindow.getInstance().updateTitle();
      }
  }

  private static
    void configureMacProperties() {
    System.setProperty("apple.laf.useScreenMenuBar","true");
    System.setProperty("com.apple.macos.useSmallTabs","true");
    System.setProperty("com.apple.mrj.application.apple.menu.about.name",WriteItUtils.getDefaultFolder());
    System.setProperty("com.apple.mrj.application.apple.menu.about.name",
      WriteItUtils.getDefaultFolder() + " " + WriteItUtils.getDataPath());
    System.setProperty("com.apple.macos.useScreenMenuBar","true");
    System.setProperty("com.apple.mrj.application.growbox.intrudes","false");
    System.setProperty("com.apple.mrj.application.live-resize","true");
  }

  /**
   * restore previous window location and size.
   */
  private static
    void restoreWindowBounds(StoryWindow sw) {

    try {
      Toolkit tk = null;
      Dimension d = null;
      int swidth = 0;
      int sheight = 0;
      int xpos = 0;
      int ypos = 0;
      int width = 0;
      int height = 0;

      tk = Toolkit.getDefaultToolkit();
      d = tk.getScreenSize();
      swidth = (int)d.getWidth();
      sheight = (int)d.getHeight();
      // set location and size from init properties
      xpos = PersistentSettings.getInt("X_POS",0);
      ypos = PersistentSettings.getInt("Y_POS",0);
      // With no saved values, the window takes the full screen width and is 80 pixels shorter than
      // the screen; a 1280x1024 screen gives 1280x944.
      width = PersistentSettings.getInt("WIDTH",swidth);
      height = PersistentSettings.getInt("HEIGHT",sheight - 80);
      // Dimension Paranoia
      if(xpos < -4) {
        xpos = -4;
      }
      if(ypos < -4) {
        ypos = -4;
      }
      // A saved position beyond the screen edge is pulled back to 40 pixels inside it, so on a
      // 1280-wide screen an X_POS of 1500 becomes 1240. Positions slightly off the left or top are
      // allowed down to -4.
      if(xpos > swidth) {
        xpos = swidth - 40;
      }
      if(ypos > sheight) {
        ypos = sheight - 40;
      }
      // Very small saved sizes are raised to 40 pixels so the window can still be grabbed and
      // resized.
      if(width < 40) {
        width = 40;
      }
      if(height < 40) {
        height = 40;
      }
      sw.setSize(width,height);
      sw.setLocation(xpos,ypos);

    }
    catch(HeadlessException e) {
      // Without a display the error is logged and startup carries on without setting the bounds.
      ErrorLog.logError("This software needs a display! " + e);
    }
  }
  /**
   * set up help system.
   */
  private static
    void setupRootPane(StoryWindow sw) {
    HelpManager.initHelp();
    HelpManager.enableHelpKey(sw.getRootPane());
  }
  //Main method
  public static
    void main(String[] args) {
    String arg = "";
    // This is set before any look and feel or component is created, so the anti-aliasing choice
    // applies everywhere; the stored setting defaults to "true".
    System.setProperty("swing.aatext",PersistentSettings.getString("ANTI_ALIAS_FONTS","true"));
    setupLookAndFeel(); 
    if(args.length > 0) {
      arg = args[0];
    }
    // An empty string is stored when there is no argument, so the setting always matches the
    // current launch rather than an earlier one.
    PersistentSettings.putString("COMMAND_LINE_FILE",arg);
    if(AppInfo.isDemo()) {
      PersistentSettings.putString("REGISTRATION_NAME","MIRALIO 310");
      PersistentSettings.putString("REGISTRATION_PASSWORD","REGISTRATION_PASSWORD_PLACEHOLDER");
    }
    new
    MiraLio();
  }
  /** set up look and feel */
  public static
    void setupLookAndFeel() {
    // set up the look & feel
    if(PersistentSettings.getBoolean("USE_ALLOY_LAF", true))  {
      // The custom look and feel is only installed when USE_ALLOY_LAF is true, which is its
      // default.
      AlloyLookAndFeel.setProperty("alloy.licenseCode", "ALLOY_LICENSE_CODE_PLACEHOLDER");
      AlloyLookAndFeel.setProperty("alloy.frameButtonStyle", "modern");
      AlloyLookAndFeel.setProperty("alloy.isToolbarEffectsEnabled", "true");
      AlloyLookAndFeel.setProperty("alloy.isLookAndFeelFrameDecoration","false");

      Color primary1 = new Color(161, 194, 255);
      Color primary2 = new Color(240, 240, 255);
      Color primary3 = new Color(80, 80, 80);
      Color secondary1 = new Color(50, 50, 255);
      Color secondary2 = new Color(160, 160, 255);
      Color secondary3 = new Color(208, 208, 255);
      AlloyTheme alloy2DefaultTheme = CustomThemeFactory.createTheme(primary1,primary2,primary3,secondary1,secondary2,secondary3);
      try {
        UIManager.setLookAndFeel(new AlloyLookAndFeel(alloy2DefaultTheme));
      }
      catch(Exception ex) {
        // If installing fails, an error dialog is shown and Swing keeps its current look and feel.
        new ErrorDialog("Problem setting Look&Feel " + ex);
      }
    } // end if

  }
}

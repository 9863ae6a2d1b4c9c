/*
 * Builds a splash panel whose bottom toolbar holds the purchase buttons, and wires each button to
 * its action. The constructor runs createPositionField, which lays out the toolbar, adds the
 * activate button only in trial mode and attaches the listeners. Three buttons open help topics.
 * Buy now opens the online store in trial mode and runs activation directly otherwise. After an
 * activation attempt the main window's buy tab and title are refreshed, while the navigation hooks
 * inherited from NavigationToolbarBase stay empty.
 */
package miralio;

import elraren.ActivationDialog;

import icons.IconLoader;

import res.ActivationManager;
import res.ProductDetails;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Panel with the buy, reinstall and activation buttons
 */
public final class BuyPanel extends NavigationToolbarBase
{
  /**
   * The one panel that getPanel hands out; its content is built once, in the constructor.
   */
  private JPanel panel = new SplashPanel();
  private GridBagLayout gridLayout = new GridBagLayout();
  /**
   * The buttons are built as fields, before the constructor body runs, so createPositionField can
   * place them and attach listeners.
   */
  private JButton howToBuyButton = createToolButton("HowToBuy.gif", "How To buy");
  private JButton whyBuyButton = createToolButton("WhyBuy.gif", "Why you should buy");
  private JButton buyNowButton = createToolButton("EBuy.gif", "Buy now");
  private JButton reinstallButton = createToolButton("Reinstall.gif", "Re-install");
  private JButton activateButton = createToolButton("Activate.gif", "Activate or Unlock with Serial Number");

  /**
   * An exception while building the toolbar is only printed, so the panel may be left partly
   * built.
   */
  public BuyPanel()
  {
    try
    {
      createPositionField();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * This hook and the other create...Button hooks below return null, and the move, add, delete,
   * help and save hooks have empty bodies, so every control this panel shows comes from
   * createPositionField.
   */
  protected final JButton createMenuButton()
  {
    return null;
  }


  protected final JButton createFirstButton()
  {
    return null;
  }


  protected final JButton createPreviousButton()
  {
    return null;
  }


  protected final JButton createAddButton()
  {
    return null;
  }


  protected final JButton createDeleteButton()
  {
    return null;
  }


  protected final JButton createNextButton()
  {
    return null;
  }


  protected final JButton createLastButton()
  {
    return null;
  }


  protected final JButton createHelpButton()
  {
    return null;
  }

  protected final void moveToFirst()
  {
  }


  protected final void moveToPrevious()
  {
  }


  protected final void addNew()
  {
  }


  protected final void deleteCurrent()
  {
  }


  protected final void moveToNext()
  {
  }


  protected final void moveToLast()
  {
  }


  protected final void showHelp()
  {
  }


  public final void saveCurrent()
  {
  }

  /**
   * The text is empty so only the icon shows, the tooltip carries the label, and a zero margin
   * keeps the button tight around its icon.
   */
  private static JButton createToolButton(String iconName, String tooltip)
  {
    JButton button = new JButton("");
    button.setIcon(IconLoader.getIcon(iconName));
    button.setToolTipText(tooltip);
    button.setMargin(new Insets(0, 0, 0, 0));
    return button;
  }


  private void createPositionField()
  {
    panel.setLayout(gridLayout);
    panel.setLayout(new BorderLayout());
    JToolBar toolBar = new JToolBar();
    // The toolbar is fixed in place and transparent, so it cannot be dragged off and the splash
    // panel shows behind it.
    toolBar.setFloatable(false);
    toolBar.setLayout(new FlowLayout());
    toolBar.setOpaque(false);
    toolBar.setMargin(new Insets(20, 20, 20, 20));
    toolBar.add(whyBuyButton);
    toolBar.add(howToBuyButton);
    toolBar.add(reinstallButton);
    toolBar.add(buyNowButton);
    // Only trial copies get the activate button; its listener below is attached either way but
    // cannot be reached when the button is not on the toolbar.
    if (AppInfo.isTrial())
    {
      toolBar.add(activateButton);
    }
    panel.add(toolBar, BorderLayout.SOUTH);

    whyBuyButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        HelpManager.showHelpTopic("why_buy");
      }
    });
    howToBuyButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        HelpManager.showHelpTopic("how_to_buy");
      }
    });
    reinstallButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        HelpManager.showHelpTopic("reinstalling");
      }
    });
    buyNowButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        // Trial copies are sent to the online store; otherwise registerProduct runs activation at
        // once.
        if (AppInfo.isTrial())
        {
          createTotalField();
        }
        else
        {
          registerProduct();
        }
      }
    });
    activateButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        ActivationDialog actDialog = new ActivationDialog();
        actDialog.setVisible(true);
        // The refresh runs after setVisible returns, so the buy tab and title show whatever the
        // dialog changed.
        StoryWindow.getInstance().updateBuyTab();
        StoryWindow.getInstance().updateTitle();
      }
    });
  }


  private static void createTotalField()
  {
    BrowserLauncher.openInBrowser("http://store.elraRen.net/s.aspx?s=STORE_ID");
  }


  private static void registerProduct()
  {
    // Activation runs over a freshly built ProductDetails. Only a successful activate refreshes
    // the buy tab and title; a failure just reports that it was not completed.
    ProductDetails details = new ProductDetails();
    ActivationManager actManager = new ActivationManager(details);
    if (!actManager.activate())
    {
      new MessageDialog(WriteItUtils.presetTextM + " was not completed.");
    }
    else
    {
      new MessageDialog("This copy of " + WriteItUtils.defaultFolder + " is now " + WriteItUtils.presetTextM + "ed" + " and can be" + WriteItUtils.lineSeparator + "used to save stories and access add-ons");
      StoryWindow.getInstance().updateBuyTab();
      StoryWindow.getInstance().updateTitle();
    }
  }


  public final JPanel getPanel()
  {
    return panel;
  }


  /**
   * True only for an unlicensed copy that is not on a Mac; an unlicensed Mac copy gives false, as
   * does any licensed copy.
   */
  public static boolean isPurchaseAvailable()
  {
    boolean answer = false;
    if (!LicenseCheck.isLicensed() && WriteItUtils.isNotMac())
    {
      answer = true;
    }
    return answer;
  }
}

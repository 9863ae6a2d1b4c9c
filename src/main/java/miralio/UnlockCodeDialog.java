/*
 * Shown to a demo copy; explains how to unlock saving and add-ons and offers up to four actions: a
 * card purchase (not on Mac), the registration web page, entering an existing code, or Cancel. The
 * constructor passes the key "GET_UNLOCK_CODE" and a 500 by 350 size to PersistentDialog, stores
 * the title text, and builds and shows the window through buildUi. Every button's handler ends by
 * asking the StoryWindow instance to refresh its buy tab. Every handler except Cancel also
 * refreshes the title, so the main window shows any change in state.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import res.ActivationManager;
import res.ProductDetails;

public final class UnlockCodeDialog extends PersistentDialog
{

    private JPanel buttonPanel = new JPanel(true);
    private JPanel contentPanel = new JPanel(true);
    private JButton cancelButton = new JButton();
    private JButton useCodeButton = new JButton();
    private JButton visitWebsiteButton = new JButton();
    private JButton creditCardButton = new JButton();
    private JScrollPane scrollPane = new JScrollPane();
    private BorderLayout contentLayout = new BorderLayout();
    private JEditorPane messageEditor = new JEditorPane();
    private Border messageBorder;
    private FlowLayout buttonLayout = new FlowLayout();
    /**
     * When not blank, this replaces the demo message as the window title.
     */
    private String unlockCode = "";

    public UnlockCodeDialog(String unlockCode)
    {
        super("GET_UNLOCK_CODE", 500, 350);
        WriteItUtils.setAppIconImage(this);
        this.unlockCode = unlockCode;
        buildUi();
    }

    private void buildUi()
    {
        messageBorder = BorderFactory.createLineBorder(Color.white, 2);
        // Kept hidden while components are added; it is shown once, at the end of buildUi, after
        // everything is in place.
        setVisible(false);
        addWindowListener(new WindowAdapter() {

            public final void windowOpened(WindowEvent windowevent)
            {
                // When the window opens, focus goes to the web-site button through loadBounds.
                loadBounds();
            }

        });
        buttonPanel.setLayout(buttonLayout);
        contentPanel.setLayout(contentLayout);
        setTitle(WriteItUtils.isNotBlank(unlockCode) ? unlockCode : "This is a Demo Copy of " + WriteItUtils.defaultFolder + " (Free Version)" + WriteItUtils.presetTextM + " this demo now to save stories and use the add-ons");
        contentPanel.setMinimumSize(new Dimension(300, 300));
        contentPanel.setPreferredSize(new Dimension(500, 300));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent event)
            {
                // saveBounds only hides and disposes this dialog; the buy tab is then refreshed.
                saveBounds();
                StoryWindow.getInstance().updateBuyTab();
            }

        }
        );
        cancelButton.setIcon(null);
        useCodeButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent event)
            {
                // This dialog is disposed before RegistrationDialog is created, so it is gone
                // before the code entry opens.
                closeAndShowStart();
                StoryWindow.getInstance().updateBuyTab();
                StoryWindow.getInstance().updateTitle();
            }

        }
        );
        visitWebsiteButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent event)
            {
                openRegistrationPage();
                StoryWindow.getInstance().updateBuyTab();
                StoryWindow.getInstance().updateTitle();
            }

        }
        );
        useCodeButton.setText("Use " + WriteItUtils.presetTextK + " code");
        useCodeButton.setToolTipText("Click if you already have an " + WriteItUtils.presetTextK + " code");
        visitWebsiteButton.setText("Visit web-site");
        visitWebsiteButton.setToolTipText("Visit our web-site. This accepts PayPal and credit cards.");
        visitWebsiteButton.setActionCommand(WriteItUtils.presetTextM);
        visitWebsiteButton.setAlignmentX(0.0F);
        creditCardButton.setText("Credit Card");
        creditCardButton.setToolTipText("Get " + WriteItUtils.presetTextK + " code with credit card ");
        creditCardButton.setActionCommand(WriteItUtils.presetTextM);
        creditCardButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent event)
            {
                // The dialog is hidden but not disposed before activation runs with a new
                // ProductDetails.
                ProductDetails productDetails = new ProductDetails();
                setVisible(false);
                UnlockCodeDialog.completeRegistration(productDetails);
            }

        }
        );
        messageEditor.setAlignmentX(0.5F);
        messageEditor.setMargin(new Insets(10, 10, 5, 5));
        messageEditor.setContentType("text/html");
        String message = "<font face=arial size=3>This demo cannot save or use add-ons.<br><br>";
        StringBuffer stringBuffer;
        String moreText;
        // The non-Mac text lists two routes, 'Buy It Now' and the web-site. The Mac text lists
        // only the web-site, which matches the buttons added further down.
        if(WriteItUtils.isNotMac())
        {
            stringBuffer = (new StringBuffer(String.valueOf(message))).append("To save or use add-ons you must:<br><br>[A] ");
            stringBuffer.append(WriteItUtils.presetTextE);
            stringBuffer.append(" with a credit card using the 'Buy It Now' button<br><br>");
            stringBuffer.append("   OR<br><br>");
            stringBuffer.append("[B] ");
            stringBuffer.append(WriteItUtils.presetTextE);
            stringBuffer.append(" on our web-site (credit card or PayPal) using the 'Visit web-site' button<br><br>");
            stringBuffer.append("<br>");
            message = stringBuffer.toString();
            moreText = "Doing either converts the demo into the full version. <br><br>";
        } else
        {
            stringBuffer = (new StringBuffer(String.valueOf(message))).append("To save or use add-ons you must ");
            stringBuffer.append(WriteItUtils.presetTextB);
            stringBuffer.append(" on our web-site using a<br>");
            stringBuffer.append("credit card or PayPal by clicking the 'Visit web-site' button<br><br>");
            stringBuffer.append("<br><br>");
            message = stringBuffer.toString();
            moreText = "Doing this converts the Demo into the full version. <br><br>";
        }
        // The shared tail is appended to the text from either branch, and the whole HTML string
        // goes to the editor in one setText call.
        message = (new StringBuffer(String.valueOf(message))).append(moreText).toString();
        message = (new StringBuffer(String.valueOf(message))).append("The full version can save stories and use add-ons.<br><br>").toString();
        message = (new StringBuffer(String.valueOf(message))).append("If you already have ").toString();
        message = (new StringBuffer(String.valueOf(message))).append(WriteItUtils.presetTextB).toString();
        message = (new StringBuffer(String.valueOf(message))).append("ed version 2 you can use the ").toString();
        message = (new StringBuffer(String.valueOf(message))).append(WriteItUtils.presetTextK).toString();
        message = (new StringBuffer(String.valueOf(message))).append(" code from this.").toString();
        messageEditor.setText(message);
        scrollPane.setBorder(messageBorder);
        // Alignment 2 is FlowLayout.RIGHT, so the buttons line up on the right.
        buttonLayout.setAlignment(2);
        // The credit-card button is added only on non-Mac platforms, which matches route [A] in
        // the message.
        if(WriteItUtils.isNotMac())
        {
            buttonPanel.add(creditCardButton, null);
        }
        buttonPanel.add(visitWebsiteButton, null);
        buttonPanel.add(useCodeButton, null);
        buttonPanel.add(cancelButton, null);
        buttonPanel.setPreferredSize(new Dimension(500, 50));
        getContentPane().add(buttonPanel, "South");
        getContentPane().add(contentPanel, "Center");
        contentPanel.add(scrollPane, "Center");
        scrollPane.getViewport().add(messageEditor, null);
        setVisible(true);
    }

    final void loadBounds()
    {
        visitWebsiteButton.requestFocusInWindow();
    }

    final void saveBounds()
    {
        setVisible(false);
        dispose();
    }

    final void closeAndShowStart()
    {
        dispose();
        new RegistrationDialog();
    }

    static void openRegistrationPage()
    {
        // The registration page gets the platform name and major version as its OS and Version
        // query parameters.
        BrowserLauncher.openInBrowser(AppInfo.getWebsite() + "/register.php?OS=" + WriteItUtils.getPlatformName() + "&Version=" + AppInfo.getMajorVersion());
    }

    public static void completeRegistration(ProductDetails product)
    {
        ActivationManager activationManager;
        // activate decides success. Either way, a message dialog reports the outcome, and the main
        // window's buy tab and title are refreshed afterwards.
        if(!(activationManager = new ActivationManager(product)).activate())
        {
            new MessageDialog("Getting " + WriteItUtils.presetTextM + " code failed");
        } else
        {
            new MessageDialog("This copy of " + WriteItUtils.defaultFolder + " is now " + WriteItUtils.presetTextM + "ed and can be" + WriteItUtils.lineSeparator + "used to save stories and access add-ons");
        }
        StoryWindow.getInstance().updateBuyTab();
        StoryWindow.getInstance().updateTitle();
        StoryWindow.getInstance().updateTitle();
    }

}

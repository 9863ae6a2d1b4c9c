/*
 * Shows an about window with a splash picture chosen from the license state, a credit and
 * registration line, and an OK button. The constructor creates every component before buildUi lays
 * them out, and only then makes the window visible. buildUi fills the info label through
 * updateInfoText before adding it under the picture. The OK button's action goes through
 * ActionForwarder with this dialog as its target. PersistentDialog is given a settings key and a
 * 450 by 450 size.
 */
package miralio;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import messages.ErrorDialog;

/**
 * Fields hold the components so that buildUi and updateInfoText can configure them after
 * construction.
 */
public final class AboutDialog extends PersistentDialog {
	private BorderLayout contentLayout;
	private JPanel imagePanel;
	private JPanel buttonPanel;
	private JLabel imageLabel;
	private JButton okButton;
	private BorderLayout imageLayout;
	private JLabel infoLabel;

	public AboutDialog() {
		super("ABOUT_DIALOG", 450, 450);
		contentLayout = new BorderLayout();
		this.imagePanel = new JPanel(true);
		this.buttonPanel = new JPanel(true);
		this.imageLabel = new JLabel();
		this.okButton = new JButton();
		this.imageLayout = new BorderLayout();
		this.infoLabel = new JLabel();
		buildUi();
		setVisible(true);
	}

	private void buildUi() {
		getContentPane().setLayout(this.contentLayout);
		this.imagePanel.setLayout(this.imageLayout);
		this.imageLabel.setBackground(new Color(239, 239, 247));
		// A value of 0 is SwingConstants.CENTER, which centres the picture and any text.
		this.imageLabel.setHorizontalAlignment(0);
		this.imageLabel.setHorizontalTextPosition(0);
		this.imageLabel.setText("");
		this.imagePanel.setBackground(Color.white);
		// A value of 11 is SwingConstants.LEADING.
		this.okButton.setHorizontalAlignment(11);
		this.okButton.setText("OK");
		this.okButton.addActionListener(new ActionForwarder(this));
		this.buttonPanel.setBackground(Color.white);
		updateInfoText();
		getContentPane().add(this.imagePanel, "Center");
		getContentPane().add(this.buttonPanel, "South");
		this.buttonPanel.add(this.okButton, null);

		String imageName;
		// A limit of 1 or 2 selects the full splash picture whatever the license state; otherwise
		// a licensed copy gets it and any other copy gets the demo picture.
		if ((AppInfo.getLimit() == 2) || (AppInfo.getLimit() == 1)) {
			imageName = "Splash.png";
		} else if (LicenseCheck.isLicensed()) {
			imageName = "Splash.png";
		} else {
			imageName = "WinDemo.png";
		}
		ImageIcon loader = new ImageIcon(imageName);
		if ((loader.getIconHeight() > 0) && (loader.getIconHeight() > 0)) {
			this.imageLabel = new JLabel(loader);
			this.imagePanel.add(this.imageLabel, "Center");
			this.imagePanel.add(this.infoLabel, "South");
		} else {
			new ErrorDialog(new StringBuffer().append("Cannot load image ")
					.append(imageName).toString());
			return;
		}
		setTitle(new StringBuffer().append(AppInfo.getAppName()).append(" ")
				.append(WriteItUtils.getDataPath()).toString());
	}

	private void updateInfoText() {
		this.infoLabel.setRequestFocusEnabled(true);
		this.infoLabel.setHorizontalAlignment(0);
		this.infoLabel.setHorizontalTextPosition(0);

		String registered = "";

		// The same limit values 1 and 2 leave the registration line empty, just as they pick the
		// full splash picture.
		if ((AppInfo.getLimit() == 2) || (AppInfo.getLimit() == 1)) {
			registered = "";
		} else if (LicenseCheck.isKeyValid()) {
			// A valid key with no stored registration name also yields an empty line.
			if ("".equals(PersistentSettings.getString("REGISTRATION_NAME",
					""))) {
				registered = "";
			} else {
				registered = new StringBuffer()
						.append(WriteItUtils.presetTextF)
						.append(" to <b>")
						.append(PersistentSettings.getString(
								"REGISTRATION_NAME", "")).append("</b>")
						.toString();
			}
		} else if ((WriteItUtils.isNotMac())
				&& (LicenseCheck.checkRegistration()))
			registered = new StringBuffer().append(WriteItUtils.presetTextF)
					.append(" Copy").toString();
		else {
			// The fallback prefixes "Un" when the copy is not licensed, so an unlicensed copy
			// reads "Un" followed by presetTextC and " Copy".
			registered = new StringBuffer()
					.append(LicenseCheck.isLicensed() ? "" : "Un")
					.append(WriteItUtils.presetTextC).append(" Copy")
					.toString();
		}
		// HTML markup lets the label centre its text and break it over several lines.
		this.infoLabel
				.setText(new StringBuffer()
						.append("<html><center>Copyediting and feature suggestions by Jordan Pike.<br><br>")
						.append(registered).append("</center><br></html>")
						.toString());
	}

	final void close() {
		super.dispose();
		dispose();
		setVisible(false);
	}
}

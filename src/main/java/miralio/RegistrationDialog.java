/*
 * Dialog for entering a registration name and an unlock code. buildUi fills both fields from saved
 * settings, derives the expected code from the saved name, puts in the title whether the saved
 * code matches, and then shows the dialog. submit rejects short or reserved names, derives a code
 * from the typed name with deriveCode, and on a match stores the name and code in persistent
 * settings and closes. Each blocked or mismatched code adds to a static failure counter shared by
 * all instances.
 */
package miralio;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;

/**
 * Registration of the software.
 * 
 */
public final class RegistrationDialog extends PersistentDialog
	{

	  private javax.swing.JPanel buttonPanel = new javax.swing.JPanel(true);
	  private javax.swing.JPanel formPanel = new javax.swing.JPanel(true);
	  private javax.swing.JButton submitButton = new javax.swing.JButton();
	  /**
	   * Static, so failures count across every dialog opened while the class is loaded.
	   */
	  private static int failedAttempts = 0;
	  private javax.swing.JTextField nameField = new javax.swing.JTextField();
	  private javax.swing.JLabel hintLabel = new javax.swing.JLabel();
	  private javax.swing.JLabel codeLabel = new javax.swing.JLabel();
	  private javax.swing.JTextField codeField = new javax.swing.JTextField();
	  private javax.swing.JButton cancelButton = new javax.swing.JButton();
	  private java.awt.FlowLayout buttonLayout = new java.awt.FlowLayout();

	  /**
	   * Default constructor
	   */
	  public RegistrationDialog()
	  {
		super("ENTER_UNLOCK_CODE", 400, 200);
		//  Wire all graphics	    
		try { 
		  buildUi();
		} catch (Exception ex) { ex.printStackTrace(); } // GUI building
	  }

	  /**
	   * Wire and init all components.
	   * 
	   * @throws Exception
	   */
	  private void buildUi() throws Exception
		{
		  this.setVisible(false);
		  this.addWindowListener( new java.awt.event.WindowAdapter() {
		      // Focus is requested only once the window has opened, because requestFocusInWindow
		      // needs a showing window.
		      public void windowOpened(java.awt.event.WindowEvent e) {  onStartup(); } } );
		  buttonPanel.setLayout(buttonLayout);
		  submitButton.setMaximumSize(new Dimension(36, 36));
		  submitButton.setToolTipText("Click to " + WriteItUtils.presetTextK);
		  submitButton.setText(WriteItUtils.presetTextK);
		  submitButton.addActionListener(new java.awt.event.ActionListener()
			  {
			  public void actionPerformed(ActionEvent e)
				  {
				  submit();
				}
			});
		  // No layout manager: each field and label is placed by its setBounds call.
		  formPanel.setLayout(null);
		  nameField.setFont(new java.awt.Font("Dialog", 0, 14));
		  nameField.setMaximumSize(new Dimension(2147483647, 24));
		  nameField.setToolTipText("Who program is " + WriteItUtils.presetTextD + "");
		  nameField.setText( PersistentSettings.getStringOrEmpty( WriteItUtils.registrationIdSetting ) );
		  nameField.setBounds(new java.awt.Rectangle(146, 24, 219, 30));
		  hintLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		  hintLabel.setText("         " + WriteItUtils.presetTextG + "");
		  hintLabel.setBounds(new java.awt.Rectangle(8, 17, 125, 41));
		  codeLabel.setToolTipText("");
		  codeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		  codeLabel.setText( WriteItUtils.presetTextK + " code ");
		  codeLabel.setBounds(new java.awt.Rectangle(3, 51, 130, 41));
		  codeField.setFont(new java.awt.Font("Dialog", 0, 14));
		  codeField.setMaximumSize(new Dimension(2147483647, 24));
		  codeField.setToolTipText(WriteItUtils.presetTextK + " code.");
		  codeField.setText(PersistentSettings.getStringOrEmpty( WriteItUtils.unlockKeySetting  ));
		  String ur = WriteItUtils.presetTextK + " " + WriteItUtils.defaultFolder + " " +  WriteItUtils.getDataFolder() + WriteItUtils.getDataExtension() + "." ;
		  // Expected code derived from the saved name; an empty string is used when no name is
		  // saved.
		  String code = deriveCode(PersistentSettings.getString( WriteItUtils.registrationIdSetting, "") );
		  String enteredCode = PersistentSettings.getStringOrEmpty( WriteItUtils.unlockKeySetting.toUpperCase().trim());
		  // The title says unregistered when the saved code is under 8 characters, is on the
		  // blocked list, or differs from the derived code, and registered otherwise.
		  if  (enteredCode.length()<8  || isBlockedCode(enteredCode) || !enteredCode.equals(code)) {
			  ur += " This copy is currently " + "Un" + WriteItUtils.presetTextC;
		  } else {
			  ur += " This copy is already " + WriteItUtils.presetTextF;
		  }
		  this.setTitle(ur);
		  codeField.setBounds(new java.awt.Rectangle(146, 58, 219, 30));
		  formPanel.setMinimumSize(new java.awt.Dimension(300, 200));
		  formPanel.setPreferredSize(new Dimension(500, 200));
		  cancelButton.setText("Cancel");
		  cancelButton.addActionListener(new java.awt.event.ActionListener()
			  {
			  public void actionPerformed(ActionEvent e)
				  {
				  cancelButton_actionPerformed();
				}
			});
		  cancelButton.setIcon(null);
		  buttonLayout.setAlignment(FlowLayout.RIGHT);
		  formPanel.add(nameField, null);
		  formPanel.add(codeField, null);
		  formPanel.add(hintLabel, null);
		  formPanel.add(codeLabel, null);
		  this.getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
		  buttonPanel.add(submitButton, null);
		  buttonPanel.add(cancelButton, null);
		  this.getContentPane().add(formPanel, java.awt.BorderLayout.CENTER);
		  this.setVisible(true);
		}

	// ================================================================================================================
	//      Actions
	// ================================================================================================================
	  /**
	   * Check the entered name and code, and store them when they match.
	   */
	  void submit()
		{
		  // After more than three failures, i.e. from the fifth submit, a help message is shown
		  // and the dialog hidden; the rest of the method still runs.
		  if  (failedAttempts >  3) {
			  new MessageDialog( 
					  "Contact us for help on" + WriteItUtils.lineSeparator + "www.vendor-help.example");
			  this.setVisible(false);
		  }
		  String name = nameField.getText().trim();
		  // Compared after trimming and case-insensitively.
		  if  (name.toUpperCase().equals("VERSION1")) {
		  	  new MessageDialog("Invalid details.");
			  return; 
		  } else if (name.length()<8) {
		  	  new MessageDialog("Name must be at least 8 characters.");
			  return; 
		  } 
		  String code = deriveCode(name);
		  if  (isBlockedCode(code)) {
		  	  new MessageDialog( "Invalid " + WriteItUtils.presetTextH + " details");
		  } else {
			  // Exact, case-sensitive comparison with the trimmed code text.
			  if (code.equals(codeField.getText().trim())) {
		  	      new MessageDialog( WriteItUtils.getDefaultFolder() + " " + WriteItUtils.presetTextF);
				  // Stores the trimmed values under fixed keys, then closes the dialog.
				  PersistentSettings.putString("REGISTRATION_NAME", nameField.getText().trim());
				  PersistentSettings.putString("REGISTRATION_PASSWORD", codeField.getText().trim());
				  this.setVisible(false);
				  this.dispose();
				  return;
			  }
	  	      new MessageDialog( "Invalid " + WriteItUtils.presetTextH + " details" );
		  }
		  // Only blocked or mismatched codes count; name errors return earlier and are not
		  // counted.
		  failedAttempts++;
		}

	  static private boolean isBlockedCode(String s) {
		  String[] block  = {"", "", "", "", "", "", "", ""};
		  for (int i=0; i<block.length; i++) {
			  // Exact string match against each entry.
			  if  (s.equals(block[i])) return true;
		  }
		  return false;
		}
	  
	  static private String deriveCode(String raw) {
		  // Uppercased first, so names differing only in case give the same code.
		  String s = raw.toUpperCase();
		  String w = "KEY_SALT";
		  char[] alpha = {};
		  String code = "";
		  char[] sums = new char[(w.length())];
		  // sum the characters of the name into the slots
		  for(int i=0; i<s.length(); i++) { 
			  // Adds each character's value into slot i modulo the salt length, so characters 0
			  // and L (L = salt length) share slot 0; char sums wrap at 65536.
			  sums[i%w.length()] += s.charAt(i);
		  }
		  for(int i=0; i<w.length(); i++) { 
			  // Each pass XORs the slot mirrored from the end with one salt character, then takes
			  // the low five bits of slot i as an index into alpha.
			  sums[w.length()-1-i] ^= w.charAt(i);
			  code += alpha[sums[i] & 0x1f];
		  }
		  return code;
		}

	  /**
	   * Run on load.
	   */
		void onStartup()
		{
		  // The submit button gets focus once the dialog is showing.
		  submitButton.requestFocusInWindow(); // after dialog is showing
		}

	  /**
	   * Cancel action 
	   */
		void cancelButton_actionPerformed()
		{
		  // Closes without saving anything.
		  this.setVisible(false);
		  this.dispose();
		}
	}

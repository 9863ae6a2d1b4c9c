/*
 * Decides whether the application counts as licensed. Loading the class runs, on non-Mac systems
 * only, a registration command from the working directory and logs an error if it fails.
 * isLicensed tries three checks in turn: demo builds pass at once, then a stored unlock key is
 * checked against the stored registration ID, then on non-Mac systems an activation check from the
 * res package.
 */
package miralio;

import logging.ErrorLog;

import res.CommandRunner;

public final class LicenseCheck {

 static
 {
  if (WriteItUtils.isNotMac())
  {
     new CommandRunner();
     if (!CommandRunner.runCommand(System.getProperty("user.dir")+
                          System.getProperty("file.separator")+
                          "esellerateControl350"))
   {
           ErrorLog.logError("Failed to register Elraren dll");
   }
  }    
 }
    
 
 /**
  * Demo builds are always treated as licensed. The activation check is reached only when the
  * unlock key fails, and never on a Mac.
  */
 static boolean isLicensed()
 {
     if (AppInfo.isDemo())
     {
         return true;
     }
    
     boolean ret = false;
     
     if (isKeyValid())
     {
      ret = true;   
     }
     else
     if (WriteItUtils.isNotMac())
     {
         ret = checkRegistration();
     }
     
     return ret;
 }

 /**
  * Asks an ActivationManager built for the res product details whether activation has happened.
  */
 public static boolean checkRegistration() 
 {
    res.ProductDetails product = new res.ProductDetails();
    res.ActivationManager manager = new res.ActivationManager(product);
    return manager.isActivated(); 
 }
 
 /**
  * Opens an UnlockCodeDialog carrying the message.
  */
 static void showError(String msg)
 {
     new UnlockCodeDialog(msg);
 }

    /**
    * Checks the stored unlock key against the key derived
    * from the stored registration ID
    */
    public static boolean isKeyValid()
    {
      // A key passes only if it is 8 characters after trimming, is not on the rejected list, and
      // equals the key derived from the stored registration ID, both uppercased. The ID VERSION1
      // is refused outright.
      boolean ret = false;
      String key = 
        PersistentSettings.getString(WriteItUtils.unlockKeySetting,"").trim().toUpperCase();
      
      // If the unlock key has been hacked/guessed
      if (key.length()==8)
      {
          // Known keys
          String[] hacks = { "", "", "", "","","","",
          "" };
          boolean hacked = false;
          for (int ii=0;ii<hacks.length;ii++)
          {
              if (key.equals(hacks[ii]))
              {
                  hacked = true;
              }
          }
          
          if (!hacked)
          {
              // Compare with the key derived from the registration ID
              String str = 
                  PersistentSettings.getString(WriteItUtils.registrationIdSetting,"").trim().toUpperCase();
              if (!str.equals("VERSION1") &&
                  key.equals(deriveKey(str).trim().toUpperCase()))
              {
                ret = true;    
              }
          }
      }
      
      return ret;
    }


    /**
    * Derives the unlock key from a registration number
    */
    private static String deriveKey(String registrationNum)
    {
     // Folds the registration characters into one slot per character of the application name,
     // mixes the name's character codes into the slots in reverse order, and maps each slot's low
     // five bits through the codes table.
     registrationNum  = registrationNum.toUpperCase();
     String appName = "WriteNow";

     char[] codes = { 
            };

     String result = ""; 
     char[] derivedChars = new char[appName.length()];
     for (int ii=0;ii<registrationNum.length();ii++)
     {
      int idx = ii%appName.length();
      char ch = registrationNum.charAt(ii);
      derivedChars[idx] +=ch;
     }

     for (int ii=0;ii<appName.length();ii++) 
     {
      // Ascii value
      int ch = appName.charAt(ii);
      // Mix in the application name
      derivedChars[appName.length()-1-ii]^=ch;
      result+=codes[derivedChars[ii]&0x1f];
     }

     return result;      
    }
}

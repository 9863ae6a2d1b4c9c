/*
 * Joins the COM purchaser with per-user Windows registry storage for activation. Purchase and
 * activation calls pass fields from ProductDetails to the COM object. Stored activation entries
 * are values under HKEY_CURRENT_USER at display name, backslash, serial number. getValueCount
 * creates that path if it is missing, getValueName reads a value by position, and isActivated asks
 * the COM object to validate each value name in turn.
 */
package res;

import ca.beq.util.win32.registry.RegistryException;
import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import java.util.Iterator;
import java.util.StringTokenizer;

import org.jawin.COMException;

import miralio.WriteItUtils;

public final class ActivationRegistry {
   private ProductGuids productIds = null;
   /**
    * Stays null if COM creation fails in the constructor; purchaseProduct then throws and
    * activateSerialNumber returns -1.
    */
   private c purchaser = null;
   private ProductDetails productInfo = null; 

   /**
    * A COMException here is only printed to standard error, so construction still succeeds with a
    * null purchaser.
    */
   public ActivationRegistry(ProductDetails productInfo){
      try {
         productIds = new ProductGuids();
         this.productInfo = productInfo;
         purchaser = new c(ProductGuids.productGuid);
      } catch (COMException ce ) {
         System.err.println("Cannot start " + WriteItUtils.presetTextI + " " + ce);
      }
   }

   /**
    * Checks in order that the purchaser exists and that user name, first name and serial number
    * are non-empty. It throws IllegalArgumentException with a distinct code for the first check
    * that fails. Null city, label and product name are swapped for "" before the COM call, and the
    * COM code is returned unchanged.
    */
   public final int purchaseProduct() throws IllegalArgumentException, COMException {
      int result;
      if (purchaser  == null) {
      	throw new IllegalArgumentException("Error 4188");
      }

      if (getUserName() == null || getUserName().length() == 0) {
      	throw new IllegalArgumentException("Error 4193");
      }

      if ((getFirstName() == null) || (getFirstName().length() == 0)) {
      	throw new IllegalArgumentException("Error 4194");
      }

      if ((productInfo.getSerialNumber() == null) || (productInfo.getSerialNumber().length() == 0)) {
      	throw new IllegalArgumentException("Error 4195");
      }

      result = purchaser.purchase(getUserName(), getFirstName(), getZip(),
      	getCity() == null ? "" : getCity(),
      	getProductLabel() == null ? "" : getProductLabel(),
      	getProductName() == null ? "" : getProductName(), (short) 0, getSystemInfo(),
      	getCompany(), getAddress(), getSerialNumber(), "");
      return result;
      }

      /**
       * Skips COM and returns -1 when the purchaser is null; the user name goes in the COM
       * method's first argument.
       */
      public final int activateSerialNumber(String buyerEmail) throws COMException {
            int result = -1;
            if (purchaser != null) {
               result = purchaser.activateSerialNumber(getUserName(), getSerialNumber(),
                                                       buyerEmail, (short) 0);
            }  
            return result;
      }

      private String getSerialNumber() {
         return productInfo.getSerialNumber();
      }

      private String getAddress() {
         return productInfo.getAddress();
      }

      private String getCompany() {
         return productInfo.getCompany();
      }

      private String getSystemInfo() {
         return productInfo.getSystemInfo();
      }

      private String getProductName(){
         return productInfo.getProductName();
      }

      private String getProductLabel() {
         return productInfo.getProductLabel();
      }

      private String getCity() {
         return productInfo.getCity();
      }

      private String getZip() {
         return productInfo.getZip();
      }
      private String getFirstName() {
         return productInfo.getFirstName();
      }

      private String getUserName() {
         return productInfo.getUserName();
      }

            
   /**
    * Returns true at the first value name the COM object validates with code 0; with no stored
    * values it makes no COM call and returns false. Each getValueName call reopens the key and
    * walks from the start, so checking n values walks up to about n squared over two entries.
    */
   public final boolean isActivated() throws COMException {
         int returnCode;
         String registryValue;
         boolean registered = false;
         int entryCount = 0;
         entryCount = getValueCount();

            for (int count = 0; count < entryCount; count++) {
                  registryValue = getValueName(count);
                  returnCode = purchaser.validateActivation(getUserName(), getSerialNumber(), registryValue);
                  if (returnCode == 0) {
                        registered = true;
                        break;
                  }
            }     
         return registered;   
   }

   /**
    * Returns the name at position entryPoint in iteration order, or "" when the key has no values
    * or the index is past the end. Example: with values a, b and c, entryPoint 1 skips a,
    * increments the counter to 1 and returns b.
    */
   public final String getValueName(int entryPoint){
      String psPath = "";
 	    psPath = productInfo.getDisplayName() + "\\" + getSerialNumber();
        RegistryKey regKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, psPath);
        String regValName = "";
        int valCntr = 0;
        if (regKey.hasValues()) {
           Iterator valueItr = regKey.values();
           while (valueItr.hasNext()) {
              RegistryValue val = (RegistryValue) valueItr.next();
              if (valCntr == entryPoint) {
                 regValName= val.getName();
                 break;
              }
              valCntr++;
           }
      }
      return regValName;
   }


  /**
   * Creates the key path first, then counts by walking the iterator; a freshly created key counts
   * 0.
   */
  public final int getValueCount () throws RegistryException { 
      int entryCount = 0;
  	  String psPath = "";
      psPath = productInfo.getDisplayName() + "\\" + getSerialNumber();

      createKeyPath(psPath);      
      RegistryKey regKey = new RegistryKey(RootKey.HKEY_CURRENT_USER, psPath);

      if (regKey.hasValues()) {
         Iterator valItr =  regKey.values();
         while (valItr.hasNext()) {
            valItr.next();
            entryCount++;
         }
      }
      return entryCount;
   }

   /**
    * Splits on backslashes and creates each missing prefix key in turn. Example: Name\123 checks
    * Name, then Name\123. StringTokenizer drops empty segments, so doubled backslashes add no
    * extra levels.
    */
   private static void createKeyPath(String path) {
      StringTokenizer st = new StringTokenizer(path,"\\");
      int level = 0;
      String tempStr = "";
      while (st.hasMoreTokens()) {
         String str = st.nextToken();
         if (level > 0) {
            tempStr = tempStr + "\\"; 
         }
         tempStr = tempStr + str;
         level++;
            RegistryKey key = new RegistryKey(RootKey.HKEY_CURRENT_USER, tempStr);
            if (!key.exists()){
               key.create();
            }
   
      }
   }

}

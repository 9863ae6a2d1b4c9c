/*
 * Supplies the user, product and system fields that ActivationRegistry sends to the COM purchaser,
 * reading several from WriteItUtils resources. The display name built from the user name is the
 * first level of the registry path.
 */
package res;

import miralio.AppInfo;
import miralio.WriteItUtils;

public final class ProductDetails {

   public final String getFirstName() { 
      return WriteItUtils.getResourceString("");
   }

   public final String getUserName() {
      return WriteItUtils.getResourceString("");
   }

   public final String getSystemInfo() {
      return AppInfo.getAppName() + " " + WriteItUtils.getDataPath();
   }

   public final String getSerialNumber() {
      return WriteItUtils.getResourceString("");
   }

   public final String getDisplayName() {
      // String concatenation turns a null user name into the text null, so a registry path can
      // still be built.
      return "" + getUserName();
   }

   public final String getCompany() {
      return "";
   }

   public final String getAddress() {
      return "";
   }

   public final String getCity() {
      return "";
   }

   public final String getZip() {
      return WriteItUtils.getResourceString("");
   }

   public final String getProductLabel() {
      // Joins presetTextJ, the default folder and the data path, separated by two spaces and then
      // one.
      return WriteItUtils.presetTextJ +  "  "
      + WriteItUtils.getDefaultFolder() + " " + WriteItUtils.getDataPath() + "" ;
   }

   public final String getProductName() {
      return WriteItUtils.presetTextJ +  "";
   }
}

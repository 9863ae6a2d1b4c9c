/*
 * Drives product activation through one ActivationRegistry built from the ProductDetails given to
 * the constructor. activate first runs the purchase, and only when that returns 0 does it take the
 * newest value under the product's registry key and ask the COM purchaser to activate it. A
 * nonzero purchase code is shown to the user by showActivationError. COM and argument failures are
 * logged and collapsed into -3, which shows no dialog. isActivated hands off to the registry's
 * validation loop.
 */
package res;

import ca.beq.util.win32.registry.RegistryException;

import org.jawin.COMException;

import logging.ErrorLog;
import messages.ErrorDialog;
import miralio.WriteItUtils;

public final class ActivationManager {
      /**
       * Created once in the constructor and shared by every method; it holds the COM purchaser and
       * the product details.
       */
      private ActivationRegistry registry = null;

      public ActivationManager(ProductDetails productInfo) {
      		initRegistry(productInfo);         	
      }

	private void initRegistry(ProductDetails productInfo){
	 	registry = new ActivationRegistry(productInfo);
      }

      /**
       * Returns true only when the purchase call returns 0 and the follow-up activation of the
       * last registry value also returns 0. A failed follow-up is only logged, while a failed
       * purchase goes to showActivationError. Example: runPurchase gives -25005, so
       * checkLastRegistration is skipped, the registered-on-another-computer dialog appears and
       * false is returned.
       */
      public final boolean activate() {
            boolean returnValue = false;
            int returnCode = 0;
            returnCode = runPurchase();
            if (returnCode == 0) {
                  if (checkLastRegistration()) {
                        returnValue = true;
                  } else {
                        ErrorLog.logError("Product activation failed. \n\nOur server may not have finished processing order yet.\n\n(Error = -25001)");
                  }  
            } else {
                  showActivationError(returnCode);
            } 
            return returnValue;
      }



      /**
       * Reads the value at index count - 1, so with 3 stored values it reads index 2, and
       * activates with that value name. getValueCount must run first because it also creates the
       * key path, while getValueName only reads. With no values it shows a dialog and returns
       * false. A COMException is logged and counts as not registered.
       */
      private boolean checkLastRegistration() throws RegistryException {
                  int valueCount = 0;
                  String serialNumberEntry;
                  boolean result = false;
                    try {
                        valueCount = registry.getValueCount();
                        if (valueCount > 0) {
                              serialNumberEntry = registry.getValueName(valueCount - 1);
                        } else {
                              new ErrorDialog("Error 4197");
                              return false;
                        }  
                        result = isSerialRegistered(serialNumberEntry);
                      } catch (COMException ce) {
                  		ErrorLog.logError("Error 4198" + ce);
                              result = false;
                      } 
            return result;
      }

      /**
       * Only a COM code of 0 means activated; any other code means not, including the -1 the
       * registry returns without a purchaser.
       */
      private boolean isSerialRegistered(String buyerEmail) throws COMException {
                  int returnCode = 0;
                  boolean result = false;
                  returnCode = registry.activateSerialNumber(buyerEmail);
                  result = returnCode == 0 ? true : false;
            return result;
      }




      /**
       * 0, -1, -3 and unlisted codes show nothing, so the failures that runPurchase turns into -3
       * appear only in the error log. -25000, -25002, -25003 and -25004 give the same contact
       * text, with extra line breaks for -25000. -25001 asks for a retry in a few minutes. -25005
       * and -25009 say the product is registered on another computer.
       */
      private static void showActivationError(int returnCode) {
         switch (returnCode) {
            case 0: break;
            case -1:
                  break;
            case -2: new ErrorDialog("The elraRen Purchase engine was not found!");
                  break;

            case -3: break; // elraRen exception or other exception
                  // ---------------Serial Number AND Activation Errors --------//

            case -25000: new ErrorDialog("Product activation failed." + "\n" +
                              "Please contact the makers of " +
                              WriteItUtils.defaultFolder + " for further information." 
                              + "\n\n" + "(Error = " + returnCode + ")");
            	break;

            case -25001: new ErrorDialog("Product activation failed. \n\n" +
               "Our server may not have finished processing your order yet." + "\n\n" +
               "Please recheck your serial number and try activating it again in a few minutes." +
               "\n\n" + "(Error =-25001)");
            	break;

            case -25002: new ErrorDialog("Product activation failed." + 
              " Please contact the makers of " + WriteItUtils.defaultFolder +
              " for further information." + "\n\n" + "(Error =" + returnCode + ")");
                  break;

            case -25003: new ErrorDialog("Product activation failed." +
                              " Please contact the makers of " + WriteItUtils.defaultFolder +
                              " for further information." + "\n\n" + "(Error =" + returnCode + ")");
                  break;

            case -25004: new ErrorDialog("Product activation failed." +
                              " Please contact the makers of " + WriteItUtils.defaultFolder +
                              " for further information." + "\n\n" + "(Error =" + returnCode + ")");
                  break;

            case -25005: new ErrorDialog("Product activation failed." +
				" Has already been registered on another computer." + 
				" Please contact the makers of " + WriteItUtils.defaultFolder +
				" for further information." + "\n\n" + "(Error =" + returnCode + ")");
                    break;
            case -25009: new ErrorDialog("Product activation failed." +
			" " +  WriteItUtils.defaultFolder + " has already been registered on another computer." + 
			" Please contact the makers of " + WriteItUtils.defaultFolder +
			" for further information." + "\n\n" + "(Error =" + returnCode + ")");
                  break;
            default: break;
         }
      }


      /**
       * Both exceptions are logged and turned into -3, including the IllegalArgumentException the
       * registry throws for a missing purchaser, user name, first name or serial, so activate
       * never sees them.
       */
      private int runPurchase() {
            try {
                  return registry.purchaseProduct();
            } catch (COMException ce) {
                  ErrorLog.logError("Error 4200 " + ce);
                  return -3;
            } catch (IllegalArgumentException iae) {
                  ErrorLog.logError("Error 4201 " + iae);
                  return -3;
            }
      }
 

      /**
       * A COMException during validation is logged and reported as not activated rather than
       * thrown.
       */
      public final boolean isActivated() {
            boolean result = false;
            try  {
                  result = registry.isActivated();
            } catch (COMException ce) {
                  ErrorLog.logError("Error 4202 " + ce);
                  result = false;
            }
            return result;
      }
}

/*
 * Holds the shared GUID that ActivationRegistry uses to create its COM purchaser.
 */
package res;

import org.jawin.GUID;

public final class ProductGuids {
   public static final GUID productGuid =  new GUID("");
}

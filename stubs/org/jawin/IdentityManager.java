// Stand-in for org.jawin.IdentityManager (the COM bridge's proxy registry).
package org.jawin;

public class IdentityManager {
  public static int registerProxy(GUID guid, Class proxy) {
    return 0;
  }
}

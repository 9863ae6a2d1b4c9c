// Stand-in for org.jawin.COMException (the COM bridge's error).
package org.jawin;

public class COMException extends Exception {
  public COMException(String message) {
    super(message);
  }
}

// Stand-in for org.jawin.GUID (the COM bridge's GUID); only keeps its string.
package org.jawin;

public class GUID {
  private final String value;

  public GUID(String value) {
    this.value = value;
  }

  public String toString() {
    return value;
  }
}

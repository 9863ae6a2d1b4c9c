/*
 * Fixed application identity values returned by static methods: two edition flags that are both
 * false, a version string and its major number, a name, a code, website and contact text with HTML
 * line breaks, and a package-private limit.
 */
package miralio;

public final class AppInfo {
  public static boolean isDemo() {
    return false;
  }

  public static boolean isTrial() {
    return false;
  }

  static public String getVersion() {
    return "3.1.0";
  }

  static public int getMajorVersion() {
    return 3;
  }

  static public String getFullVersion() {
    // Joins the version and the edition suffix, giving "3.1.0s".
    return AppInfo.getVersion() + AppInfo.getEditionSuffix();
  }

  public static String getEditionSuffix() {
    return "s";
  }

  static public String getAppName() {
    return "MiraLio";
  }

  static public String getAppCode() {
    return "WIN3";
  }

  static public String getWebsite() {
    return "http://www.vendor.example";
  }

  static public String getAddress() {
    return "Example Software Ltd" +
        "<br>&nbsp;&nbsp;PO Box 0000" +
        "<br>&nbsp;&nbsp;SAMPLETOWN" +
        "<br>&nbsp;&nbsp;AB1 2CD" +
        "<br>&nbsp;&nbsp;Country";
  }

  static int getLimit() {
    return 8;
  }
}

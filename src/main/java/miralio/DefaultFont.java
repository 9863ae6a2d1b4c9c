/*
 * Lazily builds one shared bold 10-point Dialog font on the first getInstance call and returns
 * that same instance on every later call.
 */
package miralio;

import java.awt.Font;

public final class DefaultFont extends Font {

  private static DefaultFont instance;
  public static DefaultFont getInstance() {
    if (instance == null) {
      instance = new DefaultFont("Dialog", Font.BOLD, 10);
    }
    return instance;
  }

  private DefaultFont(String name, int style, int size) {
    super(name, style, size);
  }

}

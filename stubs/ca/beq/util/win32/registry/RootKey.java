// Stand-in for ca.beq.util.win32.registry.RootKey (a Windows registry root).
package ca.beq.util.win32.registry;

public class RootKey {
  public static final RootKey HKEY_CURRENT_USER = new RootKey();
}

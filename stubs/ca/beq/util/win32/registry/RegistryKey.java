// Stand-in for ca.beq.util.win32.registry.RegistryKey: a small in-memory registry in place of
// the Windows registry. A key exists once created; its values are those stored under its path.
package ca.beq.util.win32.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RegistryKey {
  private static final Map<String, List<RegistryValue>> KEYS = new HashMap<>();
  private final String path;

  public RegistryKey(RootKey root, String path) {
    this.path = root.hashCode() + "\\" + path;
  }

  public boolean exists() {
    return KEYS.containsKey(path);
  }

  public void create() {
    KEYS.putIfAbsent(path, new ArrayList<>());
  }

  public boolean hasValues() {
    return exists() && !KEYS.get(path).isEmpty();
  }

  public Iterator values() {
    return exists() ? KEYS.get(path).iterator() : new ArrayList<RegistryValue>().iterator();
  }
}

// Stand-in for ca.beq.util.win32.registry.RegistryValue (a named registry value).
package ca.beq.util.win32.registry;

public class RegistryValue {
  private final String name;

  public RegistryValue(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}

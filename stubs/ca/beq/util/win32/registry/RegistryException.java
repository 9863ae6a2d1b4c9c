// Stand-in for ca.beq.util.win32.registry.RegistryException (unchecked, as its callers use it).
package ca.beq.util.win32.registry;

public class RegistryException extends RuntimeException {
  public RegistryException(String message) {
    super(message);
  }
}

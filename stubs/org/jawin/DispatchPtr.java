// Stand-in for org.jawin.DispatchPtr, the COM dispatch pointer to the vendor's purchase and
// activation engine (a licence server). It always refuses: the engine is never available here.
package org.jawin;

public class DispatchPtr {
  public DispatchPtr() {
  }

  public DispatchPtr(GUID object, GUID iid) throws COMException {
    throw new COMException("activation engine not available");
  }

  public int getIIDToken() {
    return 0;
  }

  public Object invokeN(String name, Object[] args) throws COMException {
    throw new COMException("activation engine not available");
  }
}

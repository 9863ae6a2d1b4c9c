/*
 * Jawin dispatch proxy for a COM object. Each business method calls the named COM method through
 * invokeN with its arguments in an Object array, boxing int parameters, and unboxes the Integer
 * result. Static initialization registers this class with IdentityManager under CLSID and keeps
 * the returned token for getIIDToken.
 */
package res;

import org.jawin.COMException;
import org.jawin.DispatchPtr;
import org.jawin.GUID;
import org.jawin.IdentityManager;

public class c extends DispatchPtr {
	/**
	 * Dispatch GUID of the COM Object
	 */
	static public final GUID CLSID = new GUID("");

	static Class proxyClass;
	/**
	 * proxyClass is declared earlier and still null here during class initialization, so loadClass
	 * runs once to supply this class to the registration.
	 */
	public static final int iidToken =
			IdentityManager.registerProxy(CLSID,
							(proxyClass != null) ? proxyClass : (proxyClass = loadClass("res.c")));
	@Override
	public int getIIDToken() {
		return iidToken;
	}

	public c() {
		super();
	}
	/**
	 * Constructs a new object from the given GUID, bound to the CLSID interface
	 */
	public c(GUID ptr) throws COMException {
		super(ptr, CLSID);
	}
	/**
	 * Purchase
	 */
	public final int purchase(String userName, String firstName, String zip, String city, String productLabel, String productName, int faxOrder, String systemInfo, String company, String address, String serialNumber, String extra) throws COMException {
		// The result is cast to Integer, so a COM result of any other type raises
		// ClassCastException, and a null raises NullPointerException at intValue.
		return ((java.lang.Integer) invokeN("Purchase", new Object[]{userName, firstName, zip, city, productLabel, productName, new java.lang.Integer(faxOrder), systemInfo, company, address, serialNumber, extra})).intValue();
	}
	/**
	 * ActivateSerialNumber
	 */
	public final int activateSerialNumber(String buyerEmail, String serialNumber, String activationRegistry, int registryLength) throws COMException {
		// ActivationRegistry passes user name, serial number, registry value name and 0 here, in
		// that order, whatever the parameter names say.
		return ((java.lang.Integer) invokeN("ActivateSerialNumber", new Object[]{buyerEmail, serialNumber, activationRegistry, new java.lang.Integer(registryLength)})).intValue();
	}
	/**
	 * ValidateActivation
	 */
	public final int validateActivation(String buyerEmail, String serialNumber, String activationRegistry) throws COMException {
		return ((java.lang.Integer) invokeN("ValidateActivation", new Object[]{buyerEmail, serialNumber, activationRegistry})).intValue();
	}

	/**
	 * Dynamically loaded class
	 */
	 static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// initCause keeps the ClassNotFoundException as the cause of the thrown error.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
		}
}

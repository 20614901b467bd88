/*
 * Keeps IAS data as a table from class names to attribute tables, each of which maps attribute
 * names to values. An attribute can be registered only in a class that already exists; otherwise
 * registerAttr does nothing. lookupAttr returns null for a missing class and a missing attribute
 * alike.
 */
package nl.dalvelor.IR;

import java.util.Hashtable;

/**
 * Holds the containers for server-side IAS information.
 * 
 * Used by IasServer.<br>
 * Attribute values may be Integer, byte[] or String. If you register a String, you'd better handle it as a
 * String at the client side, else a ClassCastException will occur.
 */
class IasStore
{
	private Hashtable classes=new Hashtable();
	
	public IasStore() {
		super();
	}
	
	/**
	 *	register elements in a class. The attribute classes may be Integer, byte[] or String. 
	 *
	 * @param className	
	 * @param cls
	 */
	public void registerClass(String className, Hashtable cls) {
		// Replaces any class of the same name, together with its attributes.
		classes.put(className, cls);
	}
	
	/**
	 * create a class container, ready for registering attributes and values. 
	 */
	public void createClass(String className) {
		Hashtable cls=new Hashtable();
		// Creating a class that already exists discards its attributes.
		classes.put(className, cls);
	}
	
	/**
	 * @return	The class container.
	 */
	public Hashtable lookupClass(String className) {
		return (Hashtable) classes.get(className);
	}
	
	/**
	 * register an attribute in a class. The attribute classes may be Integer, byte[] or String.
	 * 
	 * @param className
	 */
	public void registerAttr(String className, String attrName, Object attr) {
		Hashtable cls = lookupClass(className);
		if (cls == null)
			return;
		cls.put(attrName, attr);
	}
	
	public Object lookupAttr(String className, String attrName) {
		Hashtable cls = lookupClass(className);
		if (cls == null)
			return null;
		return cls.get(attrName);
	}

}

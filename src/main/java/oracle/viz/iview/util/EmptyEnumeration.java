package oracle.viz.iview.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration with no elements.  This can be used when it's convenient to
 * have an Enumeration with no elements vs. a null value.
 */
public class EmptyEnumeration implements Enumeration {
	/**
	 * Every caller gets this one instance. It holds no state, so sharing it changes nothing.
	 */
	static private Enumeration _instance = null;

	private EmptyEnumeration() {
	}

	/**
	 * Get an Enumeration with no elements.
	 */
	static public Enumeration getEnumeration() {
		if (_instance==null) {
			_instance = new EmptyEnumeration();
		}
		return _instance;
	}

	public boolean hasMoreElements() {
		return false;
	}

	/**
	 * hasMoreElements is always false, so any call here throws.
	 */
	public Object nextElement() {
		throw new NoSuchElementException("No elements in the EmptyEnumeration");
	}
}

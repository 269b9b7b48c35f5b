package oracle.viz.iview.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An Iterator with no elements.  This can be used when it's convenient to
 * have an Iterator with no elements vs. a null value.
 */
public class EmptyIterator implements Iterator {
	/**
	 * One instance is shared by all callers. It holds no state.
	 */
	static private Iterator _instance = null;

	private EmptyIterator() {
	}

	/**
	 * Get an Iterator with no elements.
	 */
	static public Iterator getIterator() {
		if (_instance==null) {
			_instance = new EmptyIterator();
		}
		return _instance;
	}

	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new NoSuchElementException("No items in the EmptyIterator");
	}

	/**
	 * next never returns an element, so there is never one to remove. This follows the Iterator
	 * contract.
	 */
	public void remove() {
		throw new IllegalStateException("No items in the EmptyIterator");
	}
}

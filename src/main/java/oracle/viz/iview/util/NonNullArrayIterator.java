package oracle.viz.iview.util;

import java.util.Iterator;

/**
 * Iterates over the non-null slots of an array, in index order.
 */
public class NonNullArrayIterator implements Iterator {
	private NonNullArrayIndexIterator indexIter;
	private Object[] array;

	public NonNullArrayIterator(Object[] array) {
		this.array = array;
		indexIter = new NonNullArrayIndexIterator(array);
	}

	public boolean hasNext() {
		return indexIter.hasNext();
	}

	public Object next() {
		return array[indexIter.next()];
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}

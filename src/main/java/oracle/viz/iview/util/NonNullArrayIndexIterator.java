package oracle.viz.iview.util;

import java.util.NoSuchElementException;

/**
 * Iterates over the indexes of the non-null slots of an array, in ascending order.
 */
public class NonNullArrayIndexIterator implements IntIterator {
	private Object[] array;
	private int nextIndex = -1;

	public NonNullArrayIndexIterator(Object[] array) {
		this.array = array;
		advance();
	}

	/** Moves nextIndex to the next non-null slot, or past the end. */
	private void advance() {
		nextIndex++;
		while (nextIndex < array.length && array[nextIndex] == null) {
			nextIndex++;
		}
	}

	public boolean hasNext() {
		return nextIndex < array.length;
	}

	public int next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		int index = nextIndex;
		advance();
		return index;
	}
}

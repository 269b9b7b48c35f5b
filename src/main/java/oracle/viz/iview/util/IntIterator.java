package oracle.viz.iview.util;

/**
 * IntIterator is used to iterate over a set of integers.
 */
public interface IntIterator {
	/**
	 * Test whether there are any more integers.
	 *
	 * @return Whether there are more integers.
	 */
	public boolean hasNext();

	/**
	 * Get the next integer.
	 *
	 * @return The next integer.
	 */
	public int next();
}

package oracle.viz.iview.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A first-in first-out queue of objects. Objects may be added while the queue is drained.
 */
public class Queue {
	private Vector items = new Vector();
	/** Counts how often each queued object stands in the queue, for isInQueue. */
	private Hashtable counts = new Hashtable();

	public Queue() {
	}

	/**
	 * Adds an object at the end of the queue.
	 */
	public void enQueue(Object o) {
		items.addElement(o);
		Integer count = (Integer)counts.get(o);
		counts.put(o, new Integer(count == null ? 1 : count.intValue() + 1));
	}

	/**
	 * Removes and returns the object at the head of the queue, or null if it is empty.
	 */
	public Object deQueue() {
		if (items.isEmpty()) {
			return null;
		}
		Object o = items.remove(0);
		int count = ((Integer)counts.get(o)).intValue();
		if (count == 1) {
			counts.remove(o);
		} else {
			counts.put(o, new Integer(count - 1));
		}
		return o;
	}

	/**
	 * Whether the object is waiting in the queue.
	 */
	public boolean isInQueue(Object o) {
		return counts.containsKey(o);
	}

	public boolean isNotEmpty() {
		return !items.isEmpty();
	}
}

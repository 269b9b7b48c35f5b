package oracle.viz.iview.util;

import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.nodenet.Node;

/**
 * This class contains utility functions that can be used anywhere.
 */
public class UtilFunctions {

	/**
	 * Create a new Set populated from the values in an Enumeration.
	 *
	 * @param setEnum An Enumeration to populate the set with.
	 * @return The populated Set.
	 */
	public static Set getSetFromEnum(Enumeration setEnum) {
		// A null enumeration gives an empty set. Elements that are equal collapse to one entry.
		Set set = new HashSet();
		if(setEnum != null) {
			while (setEnum.hasMoreElements()) {
				set.add(setEnum.nextElement());
			}
			return set;
		}
		return set;
	}

	/**
	 * This function will replace a pattern in an original string with a
	 * replacement string.
	 * @param original string to be examined for a pattern
	 * @param pattern string to be matched
	 * @param replace string to be inserted in <code>pattern</code>'s place
	 * @return a string with <code>pattern</code> replaced by <code>replace</code>
	 */
	public static String patternReplace(String original, String pattern, String replace) {
		// Null arguments or an empty pattern return the original unchanged. An empty pattern would
		// otherwise match at every position.
		if (original==null || pattern==null || replace==null ||
				pattern.length()==0) {
			return original;
		}

		StringBuffer retstring = new StringBuffer(original);
		int patlen = pattern.length();

		// Example: "aXa" with "a" replaced by "aa" gives "aaXaa". The search resumes after each
		// insert, so the new "a"s are not replaced again.
		int idx = retstring.toString().indexOf(pattern);
		while (idx!=-1) {
			retstring.replace(idx,idx+patlen,replace);
			// continue after the inserted text so it is not matched again
			idx = retstring.toString().indexOf(pattern, idx+replace.length());
		}

		return retstring.toString();
	}

	/**
	 * Print the current stack trace out to System.out.  This is mainly used
	 * for debugging.
	 */
	public static void printStackTrace() {
		printStackTrace(System.out);
	}


	/**
	 * Print the current stack trace to a given PrintStream.  This is mainly
	 * used for debugging.
	 */
	public static void printStackTrace(PrintStream stream) {
		// The Throwable records the stack at this call, so the printed trace also shows this
		// method's own frames.
		Throwable t = new Throwable();
		t.fillInStackTrace();
		t.printStackTrace(stream);
	}

	/**
	 * @return the amount of memory (in K) currently being used by the JVM.
	 */
	public static long memUsedK() {
		// Example: 64 MiB total and 16 MiB free gives (67108864-16777216)/1024 = 49152 K. Integer
		// division drops any remainder.
		return (Runtime.getRuntime().totalMemory() -
				Runtime.getRuntime().freeMemory()) / 1024L;
	}

	/**
	 * Report the current amount of memory used by the JVM.
	 *
	 * @param s text to be printed along with the current memory usage,
	 * when printed.
	 */
	public static void reportMemory(String s) {
		System.out.print("***** ");
		System.out.print(s);
		System.out.print(": ");
		System.out.print(memUsedK());
		System.out.println(" K");
	}

	/**
	 * Print the contents of a {@link NodeContainer}.  This is mainly for
	 * debugging purposes.  Links out are always dumped, links in never.
	 *
	 * @param nodeC NodeContainer to be printed out.
	 * @param header header to be printed before the nodes are dumped.
	 * @param printLinks not used.
	 */
	public static void printNodeContainer(NodeContainer nodeC, String header,
			boolean printLinks) {
		// printLinks is ignored; out links are always printed and in links never.
		printNodeContainer(nodeC, header, true, false);
	}

	/**
	 * Print the contents of a {@link NodeContainer}.  This is mainly for
	 * debugging purposes.
	 *
	 * @param nodeC NodeContainer to be printed out.
	 * @param header Header to be printed before the nodes are dumped.
	 * @param printLinksOut Whether links out should be dumped.
	 * @param printLinksIn Whether links in should be dumped.
	 */
	public static void printNodeContainer(NodeContainer nodeC, String header,
			boolean printLinksOut, boolean printLinksIn) {
		// At most five link ids go on one line. i counts the position within the current line and
		// wraps to 0 after the fifth.
		final int nodesPerLine = 5;
		int i;
		Object vizId,linkInfo[];
		Node node;
		Enumeration vizIdEnum,linkEnum;

		System.out.println(header);
		System.out.println("  focus = '" + nodeC.getFocus() + "'");
		System.out.println("  depth = '" + nodeC.getDepth() + "'");
		System.out.println("  Nodes:");

		vizIdEnum = nodeC.getVizIdEnumeration();
		while (vizIdEnum.hasMoreElements()) {
			vizId = vizIdEnum.nextElement();
			// Every enumerated vizId must map to a node here, or getDataId throws.
			node = nodeC.getVizNode(vizId);
			System.out.println("     vizId='" + vizId + "', dataId='" +
			node.getDataId() + "'");

			if (printLinksOut) {
				linkEnum = nodeC.getVizLinksOut(vizId);
				i = 0;
				while (linkEnum.hasMoreElements()) {
					// Each link element must be an Object[]; only its first entry is printed.
					linkInfo = (Object[])linkEnum.nextElement();
					if (i==0)
						System.out.print(" OUT   ");
					else
						System.out.print(", ");
					System.out.print("'" + linkInfo[NodeContainer.VIZID] + "'");
					i = (i+1)%nodesPerLine;
					if (i==0)
						System.out.println("");
				}
				// A newline is printed only when the last line is partly filled, since a full line
				// already ended with one.
				if (i>0) System.out.println("");
			}

			if (printLinksIn) {
				linkEnum = nodeC.getVizLinksIn(vizId);
				i = 0;
				while (linkEnum.hasMoreElements()) {
					linkInfo = (Object[])linkEnum.nextElement();
					if (i==0)
						System.out.print(" IN    ");
					else
						System.out.print(", ");
					System.out.print("'" + linkInfo[NodeContainer.VIZID] + "'");
					i = (i+1)%nodesPerLine;
					if (i==0)
						System.out.println("");
				}
				if (i>0) System.out.println("");
			}
		}
	}

	/**
	 * Convert from an angle in degrees to an angle in radians.
	 *
	 * @param deg an angle in degrees
	 * @return the angle in radians
	 */
	public static double toRadians(double deg) {
		// Example: 90 degrees gives PI/2.
		return deg/180*Math.PI;
	}

	/**
	 * Convert from an angle in radians to an angle in degrees.
	 *
	 * @param rad an angle in radians
	 * @return the angle in degrees
	 */
	public static double toDegrees(double rad) {
		// Example: PI gives 180 degrees.
		return rad*180/Math.PI;
	}

	/**
	 * Get a string from an AttriuteString.
	 *
	 * @param atString the AttributedString to get a String from
	 * @return the String for the AttributedString
	 */
	public static String getStringFromAttributedString(AttributedString atString) {
		AttributedCharacterIterator iter = atString.getIterator(null);
		StringBuffer sBuf = new StringBuffer();
		// Empty text makes first() return DONE at once, so the result is "".
		char c = iter.first();
		while (c != CharacterIterator.DONE) {
			sBuf.append(c);
			c = iter.next();
		}
		return sBuf.toString();
	}

}

package oracle.viz.iview.util;

/**
 * Internal helpers shared by the viewer's packages.
 */
public class InternalUtilUtil {

	/**
	 * Creates the id of a node, node type or link type that the caller gave no id. Generated ids
	 * equal each other only for the same number, and never equal an id of another class, such as
	 * a caller's String or Integer.
	 */
	public static Object createSysGeneratedId(int num) {
		return new SysGeneratedId(num);
	}

	private static class SysGeneratedId implements java.io.Serializable {
		private final int num;

		SysGeneratedId(int num) {
			this.num = num;
		}

		public boolean equals(Object o) {
			return o instanceof SysGeneratedId && ((SysGeneratedId)o).num == num;
		}

		public int hashCode() {
			return num;
		}

		public String toString() {
			return "sys$" + num;
		}
	}
}

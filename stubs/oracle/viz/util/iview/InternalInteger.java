package oracle.viz.util.iview;

/**
 * Stand-in for the maker's internal attribute key, which cannot be had: an int-valued key that
 * equals only another InternalInteger of the same value, never a caller's Integer.
 */
public class InternalInteger {
  private final int value;

  public InternalInteger(int value) {
    this.value = value;
  }

  public boolean equals(Object o) {
    return o instanceof InternalInteger && ((InternalInteger)o).value == value;
  }

  public int hashCode() {
    return value;
  }

  public String toString() {
    return "InternalInteger(" + value + ")";
  }
}

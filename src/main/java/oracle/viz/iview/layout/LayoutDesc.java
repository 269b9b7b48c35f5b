package oracle.viz.iview.layout;

import java.awt.Point;

/**
 * A generic superclass for the layout descriptors.
 */
public class LayoutDesc {

  public final static int ALIGN_POINT = 0; // A point alignment
  public final static int ALIGN_CENTER = 1; // Align the node vertically and horizontally
  public final static int ALIGN_LEFT = 2; // Align the node to the west
  public final static int ALIGN_RIGHT = 3; // Align the node to the east
  public final static int ALIGN_TOP = 4; // Align the node to the north
  public final static int ALIGN_BOTTOM = 5; // Align the node to the south
  public final static int ALIGN_NORTHWEST = 6; // Align the node to the northwest
  public final static int ALIGN_NORTHEAST = 7; // Align the node to the northeast
  public final static int ALIGN_SOUTHWEST = 8; // Align the node to the southwest
  public final static int ALIGN_SOUTHEAST = 9; // Align the node to the southeast

  /**
   * Defaults to point alignment at (0, 0) until a subclass or setter changes it.
   */
  protected int alignment = ALIGN_POINT;
  protected Point alignPoint = new Point(0, 0);

  protected LayoutDesc() {
  }

  /**
   * Get the layout node alignment
   */
  protected int getAlignment() {
    return alignment;
  }

  /**
   * Set the layout node alignment
   */
  protected void setAlignment(int align) {
    // Not range-checked; any int is stored as given.
    alignment = align;
  }

  /**
   * Setting a point also switches alignment to ALIGN_POINT, dropping any other mode set earlier.
   */
  protected void setAlignmentPoint(int x, int y) {
    // Updated in place, so a Point already returned by getAlignmentPoint sees the new location.
    alignPoint.setLocation(x, y);
    alignment = ALIGN_POINT;
  }

  /**
   * Get the layout node alignment point - for alignment when ALIGN_POINT has been
   * set
   */
  protected Point getAlignmentPoint() {
    return alignPoint;
  }

}

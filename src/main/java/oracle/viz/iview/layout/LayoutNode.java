package oracle.viz.iview.layout;

import java.awt.geom.Point2D;
import java.util.Hashtable;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.Node;

/**
 * A node placed by a layout manager: its viz id, its data node and desc, and the top-left corner
 * of its inner box in layout space.
 */
public class LayoutNode {

    private Object vizId;
    private Node dataNode;
    /** The container this node was laid out in; its zoom factor sizes the node. */
    private LayoutNodeContainer lNodeC;
    /** The desc kept on the data node; the layouts read it directly. */
    NodeDesc myNodeDesc;

    private double coordX = 0;
    private double coordY = 0;
    private boolean dummy = false;
    private double zoomFactor = 1.0;

    /**
     * Creates the layout node and registers it on its node desc under LayoutManager.LAYOUTNODE.
     * The node desc is the data node's own, found through the container's data source.
     */
    public LayoutNode(LayoutNodeContainer lNodeC, Node dataNode, Object vizId) {
        this.vizId = vizId;
        this.dataNode = dataNode;
        this.lNodeC = lNodeC;
        DataSource ds = InternalDescUtil.getDataSource(lNodeC.topD);
        NodeDesc defNodeD = ds.getDefaultNodeDesc();
        if (dataNode == null) {
            myNodeDesc = InternalDescUtil.createNodeDesc(defNodeD);
        } else {
            myNodeDesc = InternalTopUtil.getNodeDesc(ds, defNodeD, dataNode);
        }
        myNodeDesc.setAttribute(LayoutManager.LAYOUTNODE, this);
    }

    public Object getVizId() {
        return vizId;
    }

    /** Returns the data node, or null. */
    public Node getDataNode() {
        return dataNode;
    }

    public NodeDesc getNodeDesc() {
        return myNodeDesc;
    }

    /** Sets the top-left corner of the inner box, in layout space. */
    public void setCoords(double x, double y) {
        coordX = x;
        coordY = y;
    }

    public double getCoordX() {
        return coordX;
    }

    public double getCoordY() {
        return coordY;
    }

    /** Whether this is a routing placeholder, which is never drawn. */
    public boolean isDummy() {
        return dummy;
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    /** The scale of this node on top of the render zoom; 1.0 by default. */
    public double getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * Returns the point in layout space where a link attaches for the given location
     * (one of the LayoutManager.LOC_* constants).
     */
    public Point2D.Double getLinkCoords(Integer loc) {
        return getLinkCoords(loc, true);
    }

    /**
     * Returns the point where a link attaches for the given location; in layout space, or with
     * absolute false as an offset from the node's coordinates. An unknown location gives the
     * node's coordinates.
     */
    public Point2D.Double getLinkCoords(Integer loc, boolean absolute) {
        double[] m = new double[8];
        for (int i = 0; i < 8; i++) {
            m[i] = myNodeDesc.getMeasurement(i, lNodeC.getZoomFactor(), Boolean.FALSE) * zoomFactor;
        }
        // Horizontal and vertical parts of each location, as {horizontal, vertical}; each part
        // is one of FULL_LOW, INNER_LOW, INNER_CENTER, FULL_CENTER, INNER_HIGH, FULL_HIGH.
        int[] parts = (loc == null) ? null : (int[]) LOCATION_PARTS.get(loc);
        double x = 0;
        double y = 0;
        if (parts != null) {
            x = offset(parts[0], m[0], m[1], m[2], m[3]);
            y = offset(parts[1], m[4], m[5], m[6], m[7]);
        }
        if (absolute) {
            x += coordX;
            y += coordY;
        }
        return new Point2D.Double(x, y);
    }

    /** The offset of one part along an axis, from the inner box's low edge. */
    private double offset(int part, double inner, double full, double outerLow, double outerHigh) {
        switch (part) {
        case FULL_LOW: return -outerLow;
        case INNER_LOW: return 0;
        case INNER_CENTER: return inner / 2.0;
        case FULL_CENTER: return -outerLow + full / 2.0;
        case INNER_HIGH: return inner;
        default: return inner + outerHigh;
        }
    }

    private static final int FULL_LOW = 0;
    private static final int INNER_LOW = 1;
    private static final int INNER_CENTER = 2;
    private static final int FULL_CENTER = 3;
    private static final int INNER_HIGH = 4;
    private static final int FULL_HIGH = 5;

    private static final Hashtable LOCATION_PARTS = new Hashtable();

    private static void part(Integer loc, int horizontal, int vertical) {
        LOCATION_PARTS.put(loc, new int[] {horizontal, vertical});
    }

    static {
        part(LayoutManager.LOC_CENTERFULL_TOPFULL, FULL_CENTER, FULL_LOW);
        part(LayoutManager.LOC_CENTERINNER_TOPFULL, INNER_CENTER, FULL_LOW);
        part(LayoutManager.LOC_CENTERFULL_TOPINNER, FULL_CENTER, INNER_LOW);
        part(LayoutManager.LOC_LEFTFULL_CENTERFULL, FULL_LOW, FULL_CENTER);
        part(LayoutManager.LOC_LEFTFULL_CENTERINNER, FULL_LOW, INNER_CENTER);
        part(LayoutManager.LOC_RIGHTFULL_CENTERFULL, FULL_HIGH, FULL_CENTER);
        part(LayoutManager.LOC_RIGHTFULL_CENTERINNER, FULL_HIGH, INNER_CENTER);
        part(LayoutManager.LOC_CENTERFULL_BOTTOMFULL, FULL_CENTER, FULL_HIGH);
        part(LayoutManager.LOC_CENTERINNER_BOTTOMFULL, INNER_CENTER, FULL_HIGH);
        part(LayoutManager.LOC_CENTERFULL_BOTTOMINNER, FULL_CENTER, INNER_HIGH);
        part(LayoutManager.LOC_LEFTFULL_TOPFULL, FULL_LOW, FULL_LOW);
        part(LayoutManager.LOC_RIGHTFULL_TOPFULL, FULL_HIGH, FULL_LOW);
        part(LayoutManager.LOC_LEFTFULL_BOTTOMFULL, FULL_LOW, FULL_HIGH);
        part(LayoutManager.LOC_RIGHTFULL_BOTTOMFULL, FULL_HIGH, FULL_HIGH);
        part(LayoutManager.LOC_LEFTINNER_TOPINNER, INNER_LOW, INNER_LOW);
        part(LayoutManager.LOC_LEFTINNER_TOPINNER_INNERONLY, INNER_LOW, INNER_LOW);
        part(LayoutManager.LOC_RIGHTINNER_TOPINNER, INNER_HIGH, INNER_LOW);
        part(LayoutManager.LOC_RIGHTINNER_TOPINNER_INNERONLY, INNER_HIGH, INNER_LOW);
        part(LayoutManager.LOC_LEFTINNER_BOTTOMINNER, INNER_LOW, INNER_HIGH);
        part(LayoutManager.LOC_LEFTINNER_BOTTOMINNER_INNERONLY, INNER_LOW, INNER_HIGH);
        part(LayoutManager.LOC_RIGHTINNER_BOTTOMINNER, INNER_HIGH, INNER_HIGH);
        part(LayoutManager.LOC_RIGHTINNER_BOTTOMINNER_INNERONLY, INNER_HIGH, INNER_HIGH);
        part(LayoutManager.LOC_CENTERFULL_CENTERFULL, FULL_CENTER, FULL_CENTER);
        part(LayoutManager.LOC_CENTERINNER_CENTERINNER, INNER_CENTER, INNER_CENTER);
        part(LayoutManager.LOC_CENTERINNER_CENTERINNER_INNERONLY, INNER_CENTER, INNER_CENTER);
        part(LayoutManager.LOC_LEFTINNER_CENTERINNER_INNERONLY, INNER_LOW, INNER_CENTER);
        part(LayoutManager.LOC_LEFTINNER_CENTERINNER, INNER_LOW, INNER_CENTER);
        part(LayoutManager.LOC_LEFTINNER_CENTERFULL, INNER_LOW, FULL_CENTER);
        part(LayoutManager.LOC_RIGHTINNER_CENTERINNER_INNERONLY, INNER_HIGH, INNER_CENTER);
        part(LayoutManager.LOC_RIGHTINNER_CENTERINNER, INNER_HIGH, INNER_CENTER);
        part(LayoutManager.LOC_RIGHTINNER_CENTERFULL, INNER_HIGH, FULL_CENTER);
        part(LayoutManager.LOC_CENTERINNER_TOPINNER_INNERONLY, INNER_CENTER, INNER_LOW);
        part(LayoutManager.LOC_CENTERINNER_TOPINNER, INNER_CENTER, INNER_LOW);
        part(LayoutManager.LOC_CENTERINNER_BOTTOMINNER_INNERONLY, INNER_CENTER, INNER_HIGH);
        part(LayoutManager.LOC_CENTERINNER_BOTTOMINNER, INNER_CENTER, INNER_HIGH);
        part(LayoutManager.LOC_LEFTINNER_TOPFULL, INNER_LOW, FULL_LOW);
        part(LayoutManager.LOC_LEFTINNER_BOTTOMFULL, INNER_LOW, FULL_HIGH);
        part(LayoutManager.LOC_RIGHTINNER_TOPFULL, INNER_HIGH, FULL_LOW);
        part(LayoutManager.LOC_RIGHTINNER_BOTTOMFULL, INNER_HIGH, FULL_HIGH);
        part(LayoutManager.LOC_CENTERINNER_CENTERFULL, INNER_CENTER, FULL_CENTER);
        part(LayoutManager.LOC_LEFTFULL_TOPINNER, FULL_LOW, INNER_LOW);
        part(LayoutManager.LOC_LEFTFULL_BOTTOMINNER, FULL_LOW, INNER_HIGH);
        part(LayoutManager.LOC_RIGHTFULL_TOPINNER, FULL_HIGH, INNER_LOW);
        part(LayoutManager.LOC_RIGHTFULL_BOTTOMINNER, FULL_HIGH, INNER_HIGH);
        part(LayoutManager.LOC_CENTERFULL_CENTERINNER, FULL_CENTER, INNER_CENTER);
    }
}

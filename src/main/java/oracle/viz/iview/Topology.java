package oracle.viz.iview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.ds.InternalDSUtil;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.layout.InternalLayoutUtil;
import oracle.viz.iview.layout.LayoutDesc;
import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
 * Lays out the nodes of a DataSource and draws them. The TopologyDesc holds the image size,
 * margins, offset, zoom, layout manager and renderer.
 */
public class Topology implements TopologyObject {

  /** The description of this topology. */
  protected TopologyDesc topD = null;

  /** The node set of the last redraw, laid out again by redrawNoNewData. */
  protected NodeContainer lastNodeContainer = null;

  /** The laid out nodes that are painted and that the look-ups use. */
  protected LayoutNodeContainer lastLayoutNodeContainer = null;

  protected OutOfMemoryHandler outOfMemoryHandler = null;

  /**
   * Creates a topology of an empty DefaultDataSource.
   */
  public Topology() {
    this(null);
  }

  /**
   * Creates a topology of the given DataSource; with null, of an empty DefaultDataSource of its
   * own. A RenderTopology is registered on the new TopologyDesc.
   */
  public Topology(DataSource ds) {
    if (ds == null) {
      ds = new DefaultDataSource();
    }
    topD = InternalDescUtil.createTopologyDesc(ds);
    InternalDescUtil.setRenderer(topD, new RenderTopology(topD));
  }

  public DataSource getDataSource() {
    return InternalDescUtil.getDataSource(topD);
  }

  public TopologyDesc getTopologyDesc() {
    return topD;
  }

  public OutOfMemoryHandler getOutOfMemoryHandler() {
    return outOfMemoryHandler;
  }

  /**
   * Sets what is called when drawing runs out of memory.
   */
  public void setOutOfMemoryHandler(OutOfMemoryHandler handler) {
    outOfMemoryHandler = handler;
  }

  /**
   * Gets a fresh node set from the data source and lays it out with the TopologyDesc's layout
   * manager.
   */
  public void redraw() {
    boolean obtainedLock = obtainWriteLockIfNeeded();
    try {
      lastNodeContainer = InternalDSUtil.getNodes(getDataSource());
      layout();
    } finally {
      if (obtainedLock) InternalTopUtil.releaseWriteLock();
    }
  }

  /**
   * Lays out the node set of the last redraw again, for example after the zoom or the layout
   * manager changed.
   */
  public void redrawNoNewData() {
    boolean obtainedLock = obtainWriteLockIfNeeded();
    try {
      layout();
    } finally {
      if (obtainedLock) InternalTopUtil.releaseWriteLock();
    }
  }

  private static boolean obtainWriteLockIfNeeded() {
    if (InternalTopUtil.hasWriteLock()) {
      return false;
    }
    InternalTopUtil.obtainWriteLock();
    return true;
  }

  /**
   * Lays out lastNodeContainer. With zoom-best-fit on, the zoom is changed until the layout, with
   * the layout manager's areas drawn before and after the nodes, fits the topology area, and the
   * nodes are laid out again at that zoom.
   */
  protected void layout() {
    if (lastNodeContainer == null) {
      lastLayoutNodeContainer = null;
      return;
    }
    LayoutNodeContainer lnc = layoutOnce();
    // The node sizes do not scale exactly with the zoom (fonts), so a few passes may be needed.
    for (int pass = 0; pass < 3 && topD.getZoomBestFit(); pass++) {
      Rectangle2D.Double rect = getDrawnRect(lnc, topD);
      double width = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
      double height = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
      if (rect.width <= 0 || rect.height <= 0 || width <= 0 || height <= 0) {
        break;
      }
      double fit = Math.min(width / rect.width, height / rect.height);
      // Done once it fits to within 1%; only the first pass zooms in.
      if (fit >= 0.99 && (fit <= 1.0 || pass > 0)) {
        break;
      }
      topD.setZoomFactor(topD.getZoomFactor() * fit);
      lnc = layoutOnce();
    }
    lastLayoutNodeContainer = lnc;
  }

  private LayoutNodeContainer layoutOnce() {
    LayoutNodeContainer lnc = topD.getLayoutManager().layoutNodes(lastNodeContainer);
    lnc.computeBoundingRect();
    return lnc;
  }

  /**
   * Paints the background colour over the image size, then the laid out nodes with the renderer
   * that the TopologyDesc holds, at the alignment adjustment and the layout's zoom.
   */
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    paintBackground(g2);
    InternalTopUtil.obtainReadLock();
    try {
      LayoutNodeContainer lnc = lastLayoutNodeContainer;
      if (lnc == null) {
        return;
      }
      RenderTopology renderer = InternalDescUtil.getRenderer(topD);
      Point root = getAlignAdjust(lnc, topD);
      double zoomFactor = lnc.getZoomFactor();
      renderer.drawPreNodes(g2, lnc, root.x, root.y, zoomFactor);
      renderer.drawNodeContainer(g2, lnc, root.x, root.y, zoomFactor);
      renderer.drawPostNodes(g2, lnc, root.x, root.y, zoomFactor);
    } finally {
      InternalTopUtil.releaseReadLock();
    }
  }

  /**
   * Fills the image size with the background colour.
   */
  protected void paintBackground(Graphics2D g2) {
    g2.setColor((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
    g2.fillRect(0, 0, topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH),
                topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT));
  }

  /**
   * Returns the laid out nodes that are painted.
   */
  public LayoutNodeContainer getLastLayoutNodeContainer() {
    return lastLayoutNodeContainer;
  }

  /**
   * Sets the laid out nodes to paint and to look nodes up in.
   */
  public void setLayoutNodeContainer(LayoutNodeContainer lnc) {
    lastLayoutNodeContainer = lnc;
  }

  /**
   * Returns the translation from layout space to image pixels for the painted nodes.
   */
  public Point getAlignAdjust() {
    return getAlignAdjust(lastLayoutNodeContainer, topD);
  }

  /**
   * Returns the translation from layout space to image pixels: the layout's bounding rectangle,
   * with the layout manager's areas drawn before and after the nodes, is placed inside the
   * margins as the layout desc's alignment says, then moved by the TopologyDesc's offset.
   * ALIGN_POINT puts the rectangle's corner at the alignment point, measured from the top-left
   * margins. With no container, the top-left margins plus the offset.
   */
  public static Point getAlignAdjust(LayoutNodeContainer lnc, TopologyDesc topD) {
    int left = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
    int top = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
    double x = left;
    double y = top;
    if (lnc != null) {
      Rectangle2D.Double rect = getDrawnRect(lnc, topD);
      int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH);
      int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);
      double leftX = left - rect.x;
      double centerX = left + (width - rect.width) / 2.0 - rect.x;
      double rightX = left + width - rect.width - rect.x;
      double topY = top - rect.y;
      double centerY = top + (height - rect.height) / 2.0 - rect.y;
      double bottomY = top + height - rect.height - rect.y;
      LayoutDesc layoutD = topD.getLayoutManager().getLayoutDesc();
      switch (InternalLayoutUtil.getAlignment(layoutD)) {
      case LayoutDesc.ALIGN_CENTER: x = centerX; y = centerY; break;
      case LayoutDesc.ALIGN_LEFT: x = leftX; y = centerY; break;
      case LayoutDesc.ALIGN_RIGHT: x = rightX; y = centerY; break;
      case LayoutDesc.ALIGN_TOP: x = centerX; y = topY; break;
      case LayoutDesc.ALIGN_BOTTOM: x = centerX; y = bottomY; break;
      case LayoutDesc.ALIGN_NORTHWEST: x = leftX; y = topY; break;
      case LayoutDesc.ALIGN_NORTHEAST: x = rightX; y = topY; break;
      case LayoutDesc.ALIGN_SOUTHWEST: x = leftX; y = bottomY; break;
      case LayoutDesc.ALIGN_SOUTHEAST: x = rightX; y = bottomY; break;
      default:
        Point alignPoint = InternalLayoutUtil.getAlignmentPoint(layoutD);
        x = leftX + alignPoint.x;
        y = topY + alignPoint.y;
      }
    }
    return new Point((int)Math.round(x) + topD.getHorizontalOffset(),
                     (int)Math.round(y) + topD.getVerticalOffset());
  }

  /**
   * Returns a copy of the container's bounding rectangle, joined with the layout manager's areas
   * drawn before and after the nodes where it has them, in layout space at the container's zoom.
   */
  private static Rectangle2D.Double getDrawnRect(LayoutNodeContainer lnc, TopologyDesc topD) {
    if (lnc.getBoundingRect() == null) {
      lnc.computeBoundingRect();
    }
    Rectangle2D.Double rect = (Rectangle2D.Double)lnc.getBoundingRect().clone();
    LayoutManager lm = topD.getLayoutManager();
    double zoomFactor = lnc.getZoomFactor();
    Rectangle2D.Double before = lm.getBoundingRectForBufferBeforeNodes(lnc, 0, 0, zoomFactor);
    Rectangle2D.Double after = lm.getBoundingRectForBufferAfterNodes(lnc, 0, 0, zoomFactor);
    if (before != null) {
      Rectangle2D.union(rect, before, rect);
    }
    if (after != null) {
      Rectangle2D.union(rect, after, rect);
    }
    return rect;
  }

  public LayoutNode getLayoutNodeByVizId(Object vizId) {
    return getLayoutNodeByVizId(vizId, lastLayoutNodeContainer);
  }

  /**
   * Returns the layout node with the viz id, or null if the container is null or lacks it.
   */
  public static LayoutNode getLayoutNodeByVizId(Object vizId, LayoutNodeContainer lnc) {
    if (lnc == null) {
      return null;
    }
    return lnc.getLayoutNode(vizId);
  }

  /**
   * Returns the layout nodes, dummies left out, that show the data node with the given id; an
   * empty array if there are none.
   */
  public static LayoutNode[] getLayoutNodesByDataId(Object dataId, LayoutNodeContainer lnc) {
    Vector found = new Vector();
    if (lnc != null && dataId != null) {
      Enumeration vizIds = lnc.getVizIdEnumeration();
      while (vizIds.hasMoreElements()) {
        LayoutNode ln = lnc.getLayoutNode(vizIds.nextElement());
        if (ln != null && !ln.isDummy() && ln.getDataNode() != null
            && dataId.equals(ln.getDataNode().getDataId())) {
          found.addElement(ln);
        }
      }
    }
    LayoutNode[] result = new LayoutNode[found.size()];
    found.copyInto(result);
    return result;
  }

  public Point getNodeCoords(Object vizId) {
    Rectangle bounds = getNodeBounds(vizId);
    if (bounds == null) {
      return null;
    }
    return bounds.getLocation();
  }

  /**
   * Returns the bounds of the node's inner box in image pixels, or null if it is not shown.
   */
  public Rectangle getNodeBounds(Object vizId) {
    return getNodeBounds(vizId, lastLayoutNodeContainer);
  }

  public Rectangle getNodeBounds(Object vizId, LayoutNodeContainer lnc) {
    return getNodeBounds(vizId, lnc, topD);
  }

  /**
   * Returns the bounds of the node's inner box in image pixels, as the node is drawn from the
   * given container, or null if the container lacks it.
   */
  public static Rectangle getNodeBounds(Object vizId, LayoutNodeContainer lnc, TopologyDesc topD) {
    LayoutNode ln = getLayoutNodeByVizId(vizId, lnc);
    if (ln == null) {
      return null;
    }
    Point root = getAlignAdjust(lnc, topD);
    double zoomFactor = lnc.getZoomFactor();
    NodeDesc nodeD = ln.getNodeDesc();
    return new Rectangle((int)Math.round(ln.getCoordX()) + root.x,
                         (int)Math.round(ln.getCoordY()) + root.y,
                         (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor) * ln.getZoomFactor()),
                         (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor) * ln.getZoomFactor()));
  }

  public NodeDesc getNodeDesc(Node n) {
    DataSource ds = getDataSource();
    return getNodeDesc(ds, ds.getDefaultNodeDesc(), n);
  }

  public LinkDesc getLinkDesc(Link link) {
    DataSource ds = getDataSource();
    return getLinkDesc(ds, ds.getDefaultLinkDesc(), link);
  }

  /**
   * Returns the desc kept on the node under the data source's NODEDESC_KEY. A new one inherits
   * from its node type's desc, if the type has one, or else from the default desc.
   */
  public static NodeDesc getNodeDesc(DataSource ds, NodeDesc defaultNodeDesc, Node n) {
    String key = ds.getSpecificKey(DataSource.NODEDESC_KEY);
    NodeDesc nodeD = (NodeDesc)n.getAttribute(key);
    if (nodeD == null) {
      NodeDesc parent = defaultNodeDesc;
      NodeType nodeType = n.getType();
      if (nodeType != null && nodeType.getAttribute(key) != null) {
        parent = (NodeDesc)nodeType.getAttribute(key);
      }
      nodeD = InternalDescUtil.createNodeDesc(parent);
      n.setAttribute(key, nodeD);
    }
    return nodeD;
  }

  /**
   * Returns the desc kept on the link under the data source's LINKDESC_KEY. A new one inherits
   * from its link type's desc.
   */
  public static LinkDesc getLinkDesc(DataSource ds, LinkDesc defaultLinkDesc, Link link) {
    String key = ds.getSpecificKey(DataSource.LINKDESC_KEY);
    LinkDesc linkD = (LinkDesc)link.getAttribute(key);
    if (linkD == null) {
      LinkDesc parent = defaultLinkDesc;
      if (link.getType() != null) {
        parent = getLinkDesc(ds, defaultLinkDesc, link.getType());
      }
      linkD = InternalDescUtil.createLinkDesc(parent);
      link.setAttribute(key, linkD);
    }
    return linkD;
  }

  /**
   * Returns the desc kept on the link type. A new one inherits from its parent type's desc, or
   * from the default desc.
   */
  public static LinkDesc getLinkDesc(DataSource ds, LinkDesc defaultLinkDesc, LinkType linkType) {
    String key = ds.getSpecificKey(DataSource.LINKDESC_KEY);
    LinkDesc linkD = (LinkDesc)linkType.getAttribute(key);
    if (linkD == null) {
      LinkDesc parent = defaultLinkDesc;
      if (linkType.getParentType() != null) {
        parent = getLinkDesc(ds, defaultLinkDesc, linkType.getParentType());
      }
      linkD = InternalDescUtil.createLinkDesc(parent);
      linkType.setAttribute(key, linkD);
    }
    return linkD;
  }
}

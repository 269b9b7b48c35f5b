package oracle.viz.iview;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.events.TopologyEventListener;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.ActionUtil;
import oracle.viz.nodenet.Node;

/**
 * An AWT component that shows a topology and turns mouse presses, releases, clicks and drags into
 * TopologyEvents for its listeners. The topology is drawn off screen, into an image of the
 * component's size beneath which lies a background layer.
 */
public class TopologyComponent extends Component implements TopologyObject, OutOfMemoryHandler {

  /** The topology that is shown. */
  protected Topology gr;

  /** The description of the topology; the same as gr's. */
  protected TopologyDesc topD;

  /** Graphics of the off-screen topology image. */
  protected Graphics2D buffer;

  /** Graphics of the background layer, drawn beneath the topology image. */
  protected Graphics2D buffer3;

  private BufferedImage image;
  private BufferedImage backgroundImage;

  /** The listener that drags nodes, pans the canvas and focuses clicked nodes. */
  protected TopologyEventListener defEventListener;

  /** While false, paint only copies the off-screen image and never draws it again. */
  protected boolean offscreenRedrawAllowed = true;

  /** Tells paint that the off-screen image is to be drawn again. */
  protected OffscreenStatus offscreenStatusObj = new OffscreenStatus();

  private boolean refreshRedrawableObjects = true;
  private TopologyBackgroundRenderer backgroundRenderer = null;
  private Vector listeners = new Vector();

  /** The node under the last press, or null for the canvas. */
  private Object pressedVizId = null;
  private Object pressedDataId = null;

  /**
   * Shows the topology of the given DataSource; with null, of an empty DefaultDataSource.
   */
  public TopologyComponent(DataSource ds) {
    gr = new Topology(ds) {
      // The topology image stays transparent, so the background layer shows through it.
      protected void paintBackground(Graphics2D g2) {
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH),
                    topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT));
        g2.setComposite(AlphaComposite.SrcOver);
      }
    };
    topD = gr.getTopologyDesc();
    createBuffers(1, 1);
    defEventListener = new DefaultTopEventListener();
    addTopologyEventListener(defEventListener);
    MouseAdapter mouse = new MouseHandler();
    addMouseListener(mouse);
    addMouseMotionListener(mouse);
  }

  private void createBuffers(int width, int height) {
    image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    backgroundImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    buffer = image.createGraphics();
    buffer3 = backgroundImage.createGraphics();
  }

  /**
   * The TopologyDesc's image size follows the component's size; a new size redraws.
   */
  public void setBounds(int x, int y, int width, int height) {
    boolean resized = width != getWidth() || height != getHeight();
    super.setBounds(x, y, width, height);
    if (resized && width > 0 && height > 0) {
      topD.setImageSize(width, height);
      createBuffers(width, height);
      if (refreshRedrawableObjects) {
        redraw();
      } else {
        offscreenStatusObj.setRedrawNeeded();
      }
    }
  }

  /**
   * Returns the TopologyDesc's image size.
   */
  public Dimension getPreferredSize() {
    return new Dimension(topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH),
                         topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT));
  }

  /**
   * Copies the background colour, the background layer and the topology image to the screen,
   * first drawing the topology image again if that is needed and allowed.
   */
  public void paint(Graphics g) {
    if (offscreenRedrawAllowed && offscreenStatusObj.takeRedrawNeeded()) {
      paintOffscreen();
    }
    g.setColor((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
    g.fillRect(0, 0, getWidth(), getHeight());
    g.drawImage(backgroundImage, 0, 0, null);
    g.drawImage(image, 0, 0, null);
  }

  public void update(Graphics g) {
    paint(g);
  }

  private void paintOffscreen() {
    gr.paint(buffer);
  }

  /**
   * Gets fresh data, lays it out and draws it.
   */
  public void redraw() {
    gr.redraw();
    drawBackgroundAndTopology();
  }

  /**
   * Lays out the data of the last redraw again and draws it.
   */
  public void redrawNoNewData() {
    gr.redrawNoNewData();
    drawBackgroundAndTopology();
  }

  private void drawBackgroundAndTopology() {
    if (backgroundRenderer != null) {
      backgroundRenderer.drawBackground(buffer3);
    }
    redrawNoLayout();
  }

  /**
   * Draws the shown layout again after node coordinates or the offset changed, without laying it
   * out.
   */
  public void redrawNoLayout() {
    paintOffscreen();
    repaint();
  }

  /**
   * Sets whether a new size redraws the topology at once.
   */
  public void setRefreshRedrawableObjects(boolean refresh) {
    refreshRedrawableObjects = refresh;
  }

  public TopologyBackgroundRenderer getTopologyBackgroundRenderer() {
    return backgroundRenderer;
  }

  /**
   * Sets what draws the background layer beneath the topology; null for none.
   */
  public void setTopologyBackgroundRenderer(TopologyBackgroundRenderer renderer) {
    backgroundRenderer = renderer;
    buffer3.setComposite(AlphaComposite.Clear);
    buffer3.fillRect(0, 0, backgroundImage.getWidth(), backgroundImage.getHeight());
    buffer3.setComposite(AlphaComposite.SrcOver);
  }

  public void setOutOfMemoryHandler(OutOfMemoryHandler handler) {
    gr.setOutOfMemoryHandler(handler);
  }

  /**
   * Drops all data and shows the empty topology.
   */
  public void handleOutOfMemoryError() {
    getDataSource().clearAllData();
    gr.lastNodeContainer = null;
    gr.lastLayoutNodeContainer = null;
    redrawNoLayout();
  }

  public TopologyEventListener getDefaultEventListener() {
    return defEventListener;
  }

  public void addTopologyEventListener(TopologyEventListener listener) {
    listeners.addElement(listener);
  }

  public void removeTopologyEventListener(TopologyEventListener listener) {
    listeners.removeElement(listener);
  }

  /**
   * Rebinds the node of a press in progress to the same data node in a newly shown container.
   */
  protected void fixEventMouseVariables(LayoutNodeContainer lnc) {
    if (pressedVizId == null || lnc == null || lnc.getLayoutNode(pressedVizId) != null) {
      return;
    }
    LayoutNode[] lns = Topology.getLayoutNodesByDataId(pressedDataId, lnc);
    pressedVizId = lns.length > 0 ? lns[0].getVizId() : null;
  }

  public DataSource getDataSource() {
    return gr.getDataSource();
  }

  public TopologyDesc getTopologyDesc() {
    return topD;
  }

  public LayoutNode getLayoutNodeByVizId(Object vizId) {
    return gr.getLayoutNodeByVizId(vizId);
  }

  public Point getNodeCoords(Object vizId) {
    return gr.getNodeCoords(vizId);
  }

  public NodeDesc getNodeDesc(Node n) {
    return gr.getNodeDesc(n);
  }

  /**
   * Returns the viz id of the node drawn at the point, its outer locations included, or null for
   * the canvas.
   */
  protected Object getNodeAt(int x, int y) {
    LayoutNodeContainer lnc = gr.getLastLayoutNodeContainer();
    Object found = null;
    if (lnc != null) {
      double zoomFactor = lnc.getZoomFactor();
      Enumeration vizIds = lnc.getVizIdEnumeration();
      while (vizIds.hasMoreElements()) {
        Object vizId = vizIds.nextElement();
        LayoutNode ln = lnc.getLayoutNode(vizId);
        if (ln == null || ln.isDummy()) {
          continue;
        }
        Rectangle inner = gr.getNodeBounds(vizId);
        NodeDesc nodeD = ln.getNodeDesc();
        double scale = ln.getZoomFactor();
        double left = inner.x - nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor) * scale;
        double top = inner.y - nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor) * scale;
        if (x >= left && x < left + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor) * scale
            && y >= top && y < top + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor) * scale) {
          found = vizId;
        }
      }
    }
    return found;
  }

  private static final int PRESSED = 0;
  private static final int RELEASED = 1;
  private static final int CLICKED = 2;
  private static final int DRAGGED = 3;

  /**
   * Hands the event to the listeners, the default listener last and only if no other listener
   * consumed it.
   */
  private void fire(int kind, MouseEvent e, Object vizId) {
    Object dataId = null;
    LayoutNode ln = getLayoutNodeByVizId(vizId);
    if (ln != null && ln.getDataNode() != null) {
      dataId = ln.getDataNode().getDataId();
    }
    TopologyEvent event = new TopologyEvent(e, vizId, dataId);
    Object[] current = listeners.toArray();
    for (int i = 0; i < current.length; i++) {
      if (current[i] != defEventListener) {
        deliver((TopologyEventListener)current[i], kind, event);
      }
    }
    if (!event.isConsumed() && listeners.contains(defEventListener)) {
      deliver(defEventListener, kind, event);
    }
  }

  private static void deliver(TopologyEventListener l, int kind, TopologyEvent event) {
    boolean node = event.getVizId() != null;
    switch (kind) {
    case PRESSED: if (node) l.nodePressed(event); else l.canvasPressed(event); break;
    case RELEASED: if (node) l.nodeReleased(event); else l.canvasReleased(event); break;
    case CLICKED: if (node) l.nodeClicked(event); break;
    default: if (node) l.nodeDragged(event); else l.canvasDragged(event);
    }
  }

  private class MouseHandler extends MouseAdapter {
    public void mousePressed(MouseEvent e) {
      pressedVizId = getNodeAt(e.getX(), e.getY());
      LayoutNode ln = getLayoutNodeByVizId(pressedVizId);
      pressedDataId = (ln != null && ln.getDataNode() != null) ? ln.getDataNode().getDataId() : null;
      fire(PRESSED, e, pressedVizId);
    }

    public void mouseReleased(MouseEvent e) {
      fire(RELEASED, e, pressedVizId);
      pressedVizId = null;
      pressedDataId = null;
    }

    public void mouseClicked(MouseEvent e) {
      Object vizId = getNodeAt(e.getX(), e.getY());
      if (vizId != null) {
        fire(CLICKED, e, vizId);
      }
    }

    public void mouseDragged(MouseEvent e) {
      fire(DRAGGED, e, pressedVizId);
    }
  }

  /**
   * Marks that the off-screen image is to be drawn again.
   */
  protected static class OffscreenStatus {
    private boolean redrawNeeded = false;

    public synchronized void setRedrawNeeded() {
      redrawNeeded = true;
    }

    synchronized boolean takeRedrawNeeded() {
      boolean needed = redrawNeeded;
      redrawNeeded = false;
      return needed;
    }
  }

  /**
   * Dragging a node moves it, dragging the canvas pans the view, and clicking a node makes it
   * the focus.
   */
  public class DefaultTopEventListener implements TopologyEventListener {
    private int lastX;
    private int lastY;

    public DefaultTopEventListener() {
    }

    public void nodePressed(TopologyEvent event) {
      startDrag(event);
    }

    public void nodeReleased(TopologyEvent event) {
    }

    public void nodeClicked(TopologyEvent event) {
      LayoutNode ln = getLayoutNodeByVizId(event.getVizId());
      if (ln != null && ActionUtil.doAction(event.getVizId(), ln.getDataNode(),
                                            ActionUtil.ACTION_FOCUS_NODE, TopologyComponent.this)) {
        redraw();
      }
    }

    public void nodeDragged(TopologyEvent event) {
      LayoutNode ln = getLayoutNodeByVizId(event.getVizId());
      if (ln != null) {
        MouseEvent e = event.getMouseEvent();
        InternalTopUtil.obtainWriteLock();
        try {
          ln.setCoords(ln.getCoordX() + e.getX() - lastX, ln.getCoordY() + e.getY() - lastY);
        } finally {
          InternalTopUtil.releaseWriteLock();
        }
        startDrag(event);
        redrawNoLayout();
      }
    }

    public void canvasPressed(TopologyEvent event) {
      startDrag(event);
    }

    public void canvasReleased(TopologyEvent event) {
    }

    public void canvasDragged(TopologyEvent event) {
      MouseEvent e = event.getMouseEvent();
      topD.setOffset(topD.getHorizontalOffset() + e.getX() - lastX,
                     topD.getVerticalOffset() + e.getY() - lastY);
      startDrag(event);
      redrawNoLayout();
    }

    private void startDrag(TopologyEvent event) {
      lastX = event.getMouseEvent().getX();
      lastY = event.getMouseEvent().getY();
    }
  }
}

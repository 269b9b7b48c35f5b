/*
 * Drives a 400 by 300 AnimateTopology through paint calls and dispatched mouse events, checking
 * what is drawn, which listener callbacks fire, node dragging and canvas panning by the default
 * listener, the focus animation, background rendering and out-of-memory recovery. The helpers
 * paint the component into an image, find a node's bounds through its gr topology, and send mouse
 * events; settle polls the animating flag until the animation ends.
 */
package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.events.TopologyEventAdapter;
import oracle.viz.iview.layout.LayoutNode;
import org.junit.jupiter.api.Test;

class ComponentTest {

  static AnimateTopology component(DefaultDataSource ds) {
    AnimateTopology comp = new AnimateTopology(ds);
    comp.setSize(400, 300);
    return comp;
  }

  static BufferedImage screen(TopologyComponent comp) {
    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    comp.paint(image.createGraphics());
    return image;
  }

  static Rectangle bounds(TopologyComponent comp, Object dataId) {
    return comp.gr.getNodeBounds(Graphs.shown(comp.gr, dataId).getVizId());
  }

  static void mouse(TopologyComponent comp, int id, Point p) {
    // Only drag events carry BUTTON1_DOWN_MASK; press, release and click events carry no
    // modifiers, a click count of 1 and BUTTON1.
    comp.dispatchEvent(new MouseEvent(comp, id, System.currentTimeMillis(),
        id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
  }

  static Point center(Rectangle r) {
    return new Point(r.x + r.width / 2, r.y + r.height / 2);
  }

  static void click(TopologyComponent comp, Point p) {
    mouse(comp, MouseEvent.MOUSE_PRESSED, p);
    mouse(comp, MouseEvent.MOUSE_RELEASED, p);
    mouse(comp, MouseEvent.MOUSE_CLICKED, p);
  }

  /** Waits until the animation has ended. */
  static void settle(AnimateTopology comp) throws InterruptedException {
    // Polls at most 50 times, 50 ms apart, so it waits about 2.5 seconds before the assertion
    // fails.
    for (int i = 0; i < 50 && comp.animating; i++) Thread.sleep(50);
    assertFalse(comp.animating);
  }

  @Test
  void showsTheDrawnGraph() {
    AnimateTopology comp = component(Graphs.tree());
    BufferedImage image = screen(comp);
    for (String id : new String[] {"root", "a", "b"}) {
      Rectangle r = bounds(comp, id);
      // Each node must have more than a quarter of its bounds inked; for a 40 by 20 box that means
      // over 200.
      assertTrue(Graphs.inked(image, r) > r.width * r.height / 4, id);
    }
  }

  @Test
  void listenersGetNodeAndCanvasEventsAndTheDefaultListenerDragsAndPans() throws Exception {
    AnimateTopology comp = component(Graphs.tree());
    final Vector seen = new Vector();
    comp.addTopologyEventListener(new TopologyEventAdapter() {
      public void nodePressed(TopologyEvent e) { seen.add("pressed " + e.getDataId()); }
      public void nodeReleased(TopologyEvent e) { seen.add("released " + e.getDataId()); }
      // Consuming the click keeps the default listener from refocusing on b, which the root check
      // below relies on.
      public void nodeClicked(TopologyEvent e) { seen.add("clicked " + e.getDataId()); e.consume(); }
      public void canvasPressed(TopologyEvent e) { seen.add("canvas " + e.getVizId()); }
    });
    Rectangle b = bounds(comp, "b");
    click(comp, center(b));
    // The test expects no node at 390,5, so the press reaches canvasPressed with a null viz id;
    // canvasReleased is not overridden and adds nothing to the list.
    mouse(comp, MouseEvent.MOUSE_PRESSED, new Point(390, 5));
    mouse(comp, MouseEvent.MOUSE_RELEASED, new Point(390, 5));
    assertEquals("[pressed b, released b, clicked b, canvas null]", seen.toString());
    assertNotNull(Graphs.shown(comp.gr, "root"), "a consumed click does not refocus");

    // Drag node b by 30,40.
    mouse(comp, MouseEvent.MOUSE_PRESSED, center(b));
    mouse(comp, MouseEvent.MOUSE_DRAGGED, new Point(center(b).x + 30, center(b).y + 40));
    mouse(comp, MouseEvent.MOUSE_RELEASED, new Point(center(b).x + 30, center(b).y + 40));
    // A 30,40 drag from b's centre moves its box by the same amount, so the new corner is the old
    // corner plus 30,40.
    assertEquals(new Point(b.x + 30, b.y + 40), bounds(comp, "b").getLocation());
    assertTrue(Graphs.inked(screen(comp), bounds(comp, "b")) > 0);

    // Pan the canvas by -20,10: every node moves.
    Rectangle root = bounds(comp, "root");
    mouse(comp, MouseEvent.MOUSE_PRESSED, new Point(390, 5));
    mouse(comp, MouseEvent.MOUSE_DRAGGED, new Point(370, 15));
    mouse(comp, MouseEvent.MOUSE_RELEASED, new Point(370, 15));
    // Dragging the canvas from 390,5 to 370,15 pans by -20,10, so root's corner moves by exactly
    // that offset.
    assertEquals(new Point(root.x - 20, root.y + 10), bounds(comp, "root").getLocation());
  }

  @Test
  void clickingANodeFocusesItAndAnimatesTheChange() throws Exception {
    DefaultDataSource ds = Graphs.tree();
    AnimateTopology comp = component(ds);
    LayoutNode oldA = Graphs.shown(comp.gr, "a");
    double oldX = oldA.getCoordX();
    // No listener consumes this click on a, so the default listener makes a the data source's root
    // and starts an animation.
    click(comp, center(bounds(comp, "a")));
    assertEquals("a", ds.getRoot());
    assertTrue(comp.animating);
    assertSame(comp.curPicLNC, comp.gr.getLastLayoutNodeContainer(), "the old picture is shown while animating");

    // A drag begun during the animation is ignored.
    LayoutNode rootLn = Graphs.shown(comp.gr, "root");
    double rootX = rootLn.getCoordX();
    Point p = center(comp.gr.getNodeBounds(rootLn.getVizId()));
    mouse(comp, MouseEvent.MOUSE_PRESSED, p);
    mouse(comp, MouseEvent.MOUSE_DRAGGED, new Point(p.x + 50, p.y));
    mouse(comp, MouseEvent.MOUSE_RELEASED, new Point(p.x + 50, p.y));

    // After 250 ms the animation is still running and the old layout node of a has left its
    // starting x, so that same object is moved step by step.
    Thread.sleep(250);
    assertTrue(comp.animating);
    double midX = oldA.getCoordX();
    assertNotEquals(oldX, midX, "a is on its way");
    settle(comp);
    // Once settled, the new container is the topology's last laid out one, with a as its focus and
    // root no longer shown.
    assertSame(comp.newPicLNC, comp.gr.getLastLayoutNodeContainer());
    assertNull(Graphs.shown(comp.gr, "root"));
    LayoutNode a = Graphs.shown(comp.gr, "a");
    assertEquals(comp.newPicLNC.getFocus(), a.getVizId());
    assertTrue(Graphs.inked(screen(comp), comp.gr.getNodeBounds(a.getVizId())) > 0);
  }

  @Test
  void aBackgroundRendererDrawsBeneathTheTopology() {
    AnimateTopology comp = component(Graphs.tree());
    comp.setTopologyBackgroundRenderer(new TopologyBackgroundRenderer() {
      public void drawBackground(Graphics2D g) {
        g.setColor(Color.red);
        g.fillRect(0, 0, 400, 300);
      }
    });
    comp.redraw();
    BufferedImage image = screen(comp);
    // The bottom-right pixel is expected to lie outside every node, so it keeps the background's
    // red.
    assertEquals(Color.red.getRGB(), image.getRGB(399, 299));
    Rectangle root = bounds(comp, "root");
    // A pixel two inside root's left edge at mid-height is not red, so nodes are painted over the
    // background.
    assertNotEquals(Color.red.getRGB(), image.getRGB(root.x + 2, root.y + root.height / 2));
  }

  @Test
  void outOfMemoryClearsTheDataAndShowsAnEmptyRoot() throws Exception {
    DefaultDataSource ds = Graphs.tree();
    AnimateTopology comp = component(ds);
    // Two read locks are held when the handler runs; afterwards neither a read nor a write lock
    // may be held, so the handler has to drop both.
    InternalTopUtil.obtainReadLock();
    InternalTopUtil.obtainReadLock();
    comp.gr.getOutOfMemoryHandler().handleOutOfMemoryError();
    assertFalse(InternalTopUtil.hasReadLock());
    assertFalse(InternalTopUtil.hasWriteLock());
    settle(comp);
    // After recovery the loaded data is cleared: a is gone, and the root has exactly one layout
    // node.
    assertNull(ds.getNodeById("a"));
    assertEquals(1, Topology.getLayoutNodesByDataId(ds.getRoot(), comp.gr.getLastLayoutNodeContainer()).length);
  }
}

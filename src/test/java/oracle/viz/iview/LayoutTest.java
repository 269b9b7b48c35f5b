/*
 * Checks where the hierarchical default layout, the flow layout and the elliptical layout put
 * nodes, reading image bounds from getNodeBounds after redraw. assertNoOverlapsAndAllDrawn paints
 * the current layout and requires every non-dummy box to carry ink and to intersect no other box.
 * The flow helper builds a graph from "a>b" index pairs, lays it out with FlowLayout and checks
 * each node is drawn. Every graph passed to the shared check has exactly six data nodes.
 */
package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import java.awt.image.BufferedImage;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.layout.EllipticalLayout;
import oracle.viz.iview.layout.FlowLayout;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.nodenet.Node;
import org.junit.jupiter.api.Test;

class LayoutTest {

  @Test
  void childrenStandOnTheNextLevelAndNoBoxesOverlap() {
    DefaultDataSource ds = Graphs.tree();
    // All levels show all six nodes of the Graphs tree, over three columns.
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    Topology top = Graphs.topology(ds, 600, 400);
    top.redraw();
    LayoutNodeContainer lnc = top.getLastLayoutNodeContainer();

    Rectangle root = top.getNodeBounds(Graphs.shown(top, "root").getVizId());
    Rectangle a = top.getNodeBounds(Graphs.shown(top, "a").getVizId());
    Rectangle b = top.getNodeBounds(Graphs.shown(top, "b").getVizId());
    Rectangle a1 = top.getNodeBounds(Graphs.shown(top, "a1").getVizId());
    Rectangle b1 = top.getNodeBounds(Graphs.shown(top, "b1").getVizId());
    assertTrue(a.x >= root.x + root.width, "level 1 right of the root");
    // Equal x for a and b means each level forms one column.
    assertEquals(a.x, b.x, "one column per level");
    assertTrue(a1.x >= a.x + a.width, "level 2 right of level 1");
    assertEquals(a1.x, b1.x);

    assertNoOverlapsAndAllDrawn(top);
  }

  @Test
  void eachRunOfLeavesIsSpreadOverItsOwnGap() {
    DefaultDataSource ds = new DefaultDataSource();
    Node root = ds.createNode("root", "Root");
    // c1, c2 and c3 each get one child, and l1, l2 and l3 stay leaves, so l3 alone fills the gap
    // between c2 and c3.
    for (String id : new String[] {"c1", "l1", "l2", "c2", "l3", "c3"}) {
      Node n = ds.createNode(id, id.toUpperCase());
      ds.createLink(root, n);
      if (id.startsWith("c")) ds.createLink(n, ds.createNode(id + "x", id.toUpperCase() + "X"));
    }
    ds.setRoot(root);
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    Topology top = Graphs.topology(ds, 600, 400);
    top.redraw();
    Rectangle c2 = top.getNodeBounds(Graphs.shown(top, "c2").getVizId());
    Rectangle l3 = top.getNodeBounds(Graphs.shown(top, "l3").getVizId());
    Rectangle c3 = top.getNodeBounds(Graphs.shown(top, "c3").getVizId());
    // The leaf is centred in its own gap, so the space above and below it agrees to within 2
    // pixels.
    assertEquals(l3.y - (c2.y + c2.height), c3.y - (l3.y + l3.height), 2, c2 + " " + l3 + " " + c3);
  }

  /** Every node's box is drawn and no two boxes overlap. */
  static void assertNoOverlapsAndAllDrawn(Topology top) {
    BufferedImage image = Graphs.paint(top);
    LayoutNodeContainer lnc = top.getLastLayoutNodeContainer();
    Vector boxes = new Vector();
    for (Enumeration e = lnc.getVizIdEnumeration(); e.hasMoreElements();) {
      LayoutNode ln = lnc.getLayoutNode(e.nextElement());
      // Dummy layout nodes stand for no data node, so they get no box of their own.
      if (!ln.isDummy()) boxes.add(top.getNodeBounds(ln.getVizId()));
    }
    assertEquals(6, boxes.size());
    for (int i = 0; i < boxes.size(); i++) {
      assertTrue(Graphs.inked(image, (Rectangle)boxes.get(i)) > 0, "drawn " + boxes.get(i));
      // Starting j at i + 1 compares each pair once.
      for (int j = i + 1; j < boxes.size(); j++)
        assertFalse(((Rectangle)boxes.get(i)).intersects((Rectangle)boxes.get(j)), boxes.get(i) + " " + boxes.get(j));
    }
  }

  @Test
  void flowLayoutPutsChainsOnRowsAndTheirBranchesOnRowsBelow() {
    DefaultDataSource ds = Graphs.tree();
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    Topology top = Graphs.topology(ds, 400, 300);
    // Replacing the layout manager before redraw makes the flow layout place the nodes.
    top.getTopologyDesc().setLayoutManager(new FlowLayout(top.getTopologyDesc()));
    top.redraw();
    Rectangle root = top.getNodeBounds(Graphs.shown(top, "root").getVizId());
    Rectangle a = top.getNodeBounds(Graphs.shown(top, "a").getVizId());
    Rectangle a1 = top.getNodeBounds(Graphs.shown(top, "a1").getVizId());
    Rectangle a2 = top.getNodeBounds(Graphs.shown(top, "a2").getVizId());
    Rectangle b = top.getNodeBounds(Graphs.shown(top, "b").getVizId());
    assertEquals(new Point(10, 10), root.getLocation(), "the focus in the top-left cell");
    assertTrue(a.x > root.x + root.width && a1.x > a.x + a.width, "the first chain runs right");
    // Within one pixel, a and a1 share the root's row.
    assertEquals(root.y, a.y, 1);
    assertEquals(root.y, a1.y, 1);
    assertTrue(b.y > a.y + a.height && a2.y > a1.y + a1.height, "branches go to the rows below");
    // b starts a row below a, in a's column.
    assertEquals(a.x, b.x, 1);
    assertNoOverlapsAndAllDrawn(top);
  }

  /** Lays out n0..n(count-1) linked as "a>b ..." with the flow layout; every node gets a drawn box. */
  static Topology flow(int count, String links) {
    DefaultDataSource ds = new DefaultDataSource();
    Node[] nodes = new Node[count];
    for (int i = 0; i < count; i++) nodes[i] = ds.createNode("n" + i, "N" + i);
    // Each token is split at ">" into source and destination indices. Repeating a pair adds a
    // parallel link. An index of count or more throws ArrayIndexOutOfBoundsException.
    for (String link : links.split(" ")) {
      String[] ends = link.split(">");
      ds.createLink(nodes[Integer.parseInt(ends[0])], nodes[Integer.parseInt(ends[1])]);
    }
    ds.setRoot(nodes[0]);
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    Topology top = Graphs.topology(ds, 500, 400);
    top.getTopologyDesc().setLayoutManager(new FlowLayout(top.getTopologyDesc()));
    // One draw lays out and paints; each node n0..n(count-1) must then have ink in its box.
    BufferedImage image = Graphs.draw(top);
    for (int i = 0; i < count; i++)
      assertTrue(Graphs.inked(image, top.getNodeBounds(Graphs.shown(top, "n" + i).getVizId())) > 0, "n" + i);
    return top;
  }

  @Test
  void flowLayoutTakesRowsWithGapsAndParallelLinks() {
    // The branch row holding n6 and n7 has a column beyond its node count.
    flow(8, "0>1 0>2 0>3 3>4 4>5 2>6 6>7 3>7");
    // Two links from n0 to n2, which stands two columns on in the same row.
    flow(3, "0>1 1>2 0>2 0>2");
  }

  @Test
  void ellipticalLayoutPutsTheFocusInTheCentreAndLevelsOnRings() {
    DefaultDataSource ds = Graphs.tree();
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    Topology top = Graphs.topology(ds, 400, 300);
    EllipticalLayout layout = new EllipticalLayout(top.getTopologyDesc());
    EllipticalLayout.EllipticalLayoutDesc desc = (EllipticalLayout.EllipticalLayoutDesc)layout.getLayoutDesc();
    // With these spacings, ring k is an ellipse with radii 90k across and 60k down.
    desc.setHorzLevelSpacing(90);
    desc.setVertLevelSpacing(60);
    top.getTopologyDesc().setLayoutManager(layout);
    top.redraw();
    Point centre = centre(top, "root");
    for (String id : new String[] {"a", "b", "a1", "a2", "b1"}) {
      Point p = centre(top, id);
      // The id length gives the ring: "a" is 1 and "a1" is 2.
      int ring = id.length();
      // Dividing each offset by its ring radius gives dx² + dy² = 1 on the ellipse. A node 90 px
      // right of the centre on ring 1 gives exactly 1.
      double dx = (p.x - centre.x) / (90.0 * ring);
      double dy = (p.y - centre.y) / (60.0 * ring);
      assertEquals(1.0, dx * dx + dy * dy, 0.1, id + " on ring " + ring);
    }
    assertNoOverlapsAndAllDrawn(top);
    // The rings are drawn round the focus: the first ring passes 90 pixels right of its centre.
    BufferedImage image = Graphs.paint(top);
    // The 5 by 3 probe spans x from centre + 88 to centre + 92.
    assertTrue(Graphs.inked(image, new Rectangle(centre.x + 88, centre.y - 1, 5, 3)) > 0);
  }

  @Test
  void ellipticalRingsCountInAlignment() {
    DefaultDataSource ds = new DefaultDataSource();
    Node root = ds.createNode("root", "Centre");
    for (int i = 0; i < 6; i++) {
      Node child = ds.createNode("c" + i, "Child " + i);
      ds.createLink(root, child);
      if (i < 3) ds.createLink(child, ds.createNode("g" + i, "Grandchild " + i));
    }
    ds.setRoot(root);
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    Topology top = Graphs.topology(ds, 500, 400);
    EllipticalLayout layout = new EllipticalLayout(top.getTopologyDesc());
    ((EllipticalLayout.EllipticalLayoutDesc)layout.getLayoutDesc()).setAutoAdjustRadii(true);
    top.getTopologyDesc().setLayoutManager(layout);
    top.redraw();
    Point align = top.getAlignAdjust();
    LayoutNodeContainer lnc = top.getLastLayoutNodeContainer();
    // The rings' bounding rect, in image coordinates after the alignment shift and zoom, must lie
    // within the 500 by 400 image.
    Rectangle2D.Double rings = layout.getBoundingRectForBufferBeforeNodes(lnc, align.x, align.y,
        lnc.getZoomFactor());
    assertTrue(new Rectangle2D.Double(0, 0, 500, 400).contains(rings), "rings " + rings);
    // The grandchild at the top stands half a node past the outer ring, so the drawn area
    // reaches that much higher than the rings and the focus sits a few pixels low.
    assertEquals(0, new Point(250, 200).distance(centre(top, "root")), 6);

    // From a wider first-pass spacing, the layout's rect is still that of the nodes it placed.
    EllipticalLayout.EllipticalLayoutDesc desc = (EllipticalLayout.EllipticalLayoutDesc)layout.getLayoutDesc();
    desc.setHorzLevelSpacing(300);
    desc.setVertLevelSpacing(300);
    // layoutNodes runs directly on the last node container, with no redraw, so only the layout's
    // own returned rect is tested.
    lnc = layout.layoutNodes(top.lastNodeContainer);
    // Cloning keeps the returned rect's values, whether or not computeBoundingRect changes that
    // object.
    Rectangle2D.Double given = (Rectangle2D.Double)lnc.getBoundingRect().clone();
    lnc.computeBoundingRect();
    assertEquals(lnc.getBoundingRect().getWidth(), given.getWidth(), 1, "width");
    assertEquals(lnc.getBoundingRect().getHeight(), given.getHeight(), 1, "height");
  }

  static Point centre(Topology top, String dataId) {
    Rectangle r = top.getNodeBounds(Graphs.shown(top, dataId).getVizId());
    // Integer division makes the centre fall on the left or top of two middle pixels.
    return new Point(r.x + r.width / 2, r.y + r.height / 2);
  }
}

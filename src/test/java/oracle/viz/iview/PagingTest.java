/*
 * Checks PagingDataSource, which shows a root's seven children three to a page with page numbers
 * from 0. Page 0 holds c0 to c2, page 1 c3 to c5, and page 2 only c6. The helpers build that
 * source with a chosen arrow style, list which children have a layout node, and find an arrow
 * layout node by its ArrowNodeIdType. Tests cover arrows drawn on the root node, arrow nodes among
 * the children, and clicks on either kind in a component whose listener comes from the data
 * source.
 */
package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import oracle.viz.iview.ds.PagingDataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.nodenet.Node;
import org.junit.jupiter.api.Test;

class PagingTest {

  /** A root with seven children, three to a page. */
  static PagingDataSource paged(int style) {
    PagingDataSource ds = new PagingDataSource();
    ds.setPageSize(3);
    ds.setPagingArrowStyle(style);
    Node root = ds.createNode("root", "Root");
    for (int i = 0; i < 7; i++) ds.createLink(root, ds.createNode("c" + i, "Child " + i));
    ds.setRoot(root);
    ds.setDepth(1);
    return ds;
  }

  static String children(Topology top) {
    StringBuffer shown = new StringBuffer();
    // Children are listed in id order, so the string shows the current page's members.
    for (int i = 0; i < 7; i++) if (Graphs.shown(top, "c" + i) != null) shown.append("c" + i);
    return shown.toString();
  }

  static LayoutNode arrowNode(Topology top, boolean up) {
    java.util.Enumeration e = top.getLastLayoutNodeContainer().getVizIdEnumeration();
    while (e.hasMoreElements()) {
      LayoutNode ln = top.getLayoutNodeByVizId(e.nextElement());
      Object id = ln.getDataNode().getDataId();
      // isUpArrow tells the two arrow nodes apart; null is returned when neither is shown.
      if (id instanceof PagingDataSource.ArrowNodeIdType && ((PagingDataSource.ArrowNodeIdType)id).isUpArrow() == up) return ln;
    }
    return null;
  }

  @Test
  void arrowsOnNodeShowOnePageAndTheGlyphsOnTheNode() {
    PagingDataSource ds = paged(PagingDataSource.ARROWS_ON_NODE);
    ImageMapTopology top = Graphs.topology(ds, 400, 300);
    BufferedImage image = Graphs.draw(top);
    assertEquals("c0c1c2", children(top));
    assertTrue(ds.hasPagingArrowsAdded(ds.getNodeById("root")));
    Rectangle root = top.getNodeBounds(Graphs.shown(top, "root").getVizId());
    // The forward glyph is drawn below the node.
    assertTrue(Graphs.inked(image, new Rectangle(root.x, root.y + root.height + 2, root.width, 8)) > 0);

    // Page 2 is the last one and holds just c6, since 7 = 3 + 3 + 1.
    ds.setPageNumber(ds.getNodeById("root"), 2);
    top.redraw();
    assertEquals("c6", children(top));
  }

  @Test
  void arrowsOnChildrenStandAboveAndBelowThePage() {
    PagingDataSource ds = paged(PagingDataSource.ARROWS_ON_CHILDREN);
    ImageMapTopology top = Graphs.topology(ds, 400, 300);
    BufferedImage image = Graphs.draw(top);
    assertEquals("c0c1c2", children(top));
    Rectangle down = top.getNodeBounds(arrowNode(top, false).getVizId());
    Rectangle up = top.getNodeBounds(arrowNode(top, true).getVizId());
    Rectangle first = top.getNodeBounds(Graphs.shown(top, "c0").getVizId());
    Rectangle last = top.getNodeBounds(Graphs.shown(top, "c2").getVizId());
    // The arrow node whose isUpArrow is false sits above the first child, and the other sits below
    // the last.
    assertTrue(down.y + down.height <= first.y, "one arrow above the page");
    assertTrue(up.y >= last.y + last.height, "one arrow below the page");
    assertTrue(Graphs.inked(image, up) > 0);

    ds.setPageNumber(ds.getNodeById("root"), 1);
    top.redraw();
    assertEquals("c3c4c5", children(top));
  }

  @Test
  void clickingAnArrowPagesInTheComponent() throws Exception {
    PagingDataSource ds = paged(PagingDataSource.ARROWS_ON_CHILDREN);
    AnimateTopology comp = ComponentTest.component(ds);
    // The listener from the data source turns a click on an arrow into a page change.
    comp.addTopologyEventListener(ds.createTopologyListener(comp));
    ComponentTest.click(comp, ComponentTest.center(comp.gr.getNodeBounds(arrowNode(comp.gr, true).getVizId())));
    // The page number changes as soon as the click is handled. The shown children are read only
    // after ComponentTest.settle.
    assertEquals(1, ds.getPageNumber(ds.getNodeById("root")));
    ComponentTest.settle(comp);
    assertEquals("c3c4c5", children(comp.gr));
    assertEquals("root", ds.getRoot(), "the consumed click does not refocus");

    ds = paged(PagingDataSource.ARROWS_ON_NODE);
    comp = ComponentTest.component(ds);
    comp.addTopologyEventListener(ds.createTopologyListener(comp));
    Rectangle root = comp.gr.getNodeBounds(Graphs.shown(comp.gr, "root").getVizId());
    // 6 pixels below the middle of the root box lies in the strip where the forward glyph was
    // found inked.
    Point forward = new Point(root.x + root.width / 2, root.y + root.height + 6);
    ComponentTest.click(comp, forward);
    ComponentTest.settle(comp);
    assertEquals("c3c4c5", children(comp.gr));
  }
}

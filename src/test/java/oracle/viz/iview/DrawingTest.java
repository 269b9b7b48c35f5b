/*
 * Checks that drawing a Topology into an image puts ink where the layout says, comparing node
 * bounds with counts of non-white pixels from Graphs.inked. Each test builds a data source, sizes
 * the image, and lays it out with redraw before it reads bounds or paints. Graphs.paint alone
 * repaints the current layout, so descriptor changes made between redraw and paint show which
 * settings apply at paint time and which need a new layout. The tests cover margins and offset,
 * zoom and best-fit zoom, label fallback, the default layout of a descriptor subclass, and the
 * distortion renderer.
 */
package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.nodenet.Link;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import org.junit.jupiter.api.Test;

class DrawingTest {

  @Test
  void eachNodeAndLinkIsDrawnWhereTheLayoutPutIt() {
    // At depth 1 the Graphs tree shows only root, a and b.
    ImageMapTopology top = Graphs.topology(Graphs.tree(), 400, 300);
    BufferedImage image = Graphs.draw(top);
    LayoutNodeContainer lnc = top.getLastLayoutNodeContainer();
    for (Enumeration e = lnc.getVizIdEnumeration(); e.hasMoreElements();) {
      Rectangle r = top.getNodeBounds(e.nextElement());
      // More than a quarter of each box's pixels must be inked, so an 80 by 20 box needs over 400.
      assertTrue(Graphs.inked(image, r) > r.width * r.height / 4, "node at " + r);
    }
    // The middle of the link from root to a.
    LayoutNode root = Graphs.shown(top, "root");
    LayoutNode a = Graphs.shown(top, "a");
    // The link runs from the right centre of root to the left centre of a, so the midpoint of
    // those two layout points lies on it.
    Point2D.Double src = root.getLinkCoords(LayoutManager.LOC_RIGHT_CENTER_INNERHEIGHT);
    Point2D.Double dst = a.getLinkCoords(LayoutManager.LOC_LEFT_CENTER_INNERHEIGHT);
    // Layout coordinates are shifted by the alignment adjust into image pixels. For example, src.x
    // 60, dst.x 110 and adjust.x 5 give mx 90.
    java.awt.Point adjust = top.getAlignAdjust();
    int mx = (int)Math.round((src.x + dst.x) / 2) + adjust.x;
    int my = (int)Math.round((src.y + dst.y) / 2) + adjust.y;
    // A 3 by 3 square around the midpoint allows for the rounding above.
    assertTrue(Graphs.inked(image, new Rectangle(mx - 1, my - 1, 3, 3)) > 0, "link at " + mx + "," + my);
    // Nothing outside the topology's bounding box.
    Rectangle rootBox = top.getNodeBounds(root.getVizId());
    // The strip runs from the left edge to one pixel short of the root box and covers the full 300
    // height. If rootBox.x is 10, it covers x 0 to 8.
    assertEquals(0, Graphs.inked(image, new Rectangle(0, 0, rootBox.x - 1, 300)));
  }

  @Test
  void marginsAndOffsetMoveThePicture() {
    ImageMapTopology top = Graphs.topology(Graphs.tree(), 400, 300);
    // Laying out first gives the reference bounds before the descriptor changes.
    top.redraw();
    Object rootId = Graphs.shown(top, "root").getVizId();
    Rectangle before = top.getNodeBounds(rootId);
    assertEquals(10, before.x, "default left margin with the left alignment");

    TopologyDesc topD = top.getTopologyDesc();
    // Raising the left margin from 10 to 60 adds 50, and the x offset adds 5, for the 55 expected
    // below. The y offset adds 20.
    topD.setAttribute(TopologyAttribute.MARGIN_LEFT, Integer.valueOf(60));
    topD.setOffset(5, 20);
    // Only paint follows, with no redraw, so margin and offset take effect without a new layout.
    BufferedImage image = Graphs.paint(top);
    Rectangle after = top.getNodeBounds(rootId);
    assertEquals(before.x + 55, after.x);
    assertEquals(before.y + 20, after.y);
    assertTrue(Graphs.inked(image, after) > 0);
    // With the root now at x 65, a strip 64 wide covers x 0 to 63 and must stay blank.
    assertEquals(0, Graphs.inked(image, new Rectangle(0, 0, 64, 300)));
  }

  @Test
  void zoomScalesTheNodes() {
    ImageMapTopology top = Graphs.topology(Graphs.tree(), 400, 300);
    top.redraw();
    Rectangle normal = top.getNodeBounds(Graphs.shown(top, "root").getVizId());
    // The zoom factor changes the layout only after the redraw that follows.
    top.getTopologyDesc().setZoomFactor(2.0);
    top.redraw();
    Rectangle zoomed = top.getNodeBounds(Graphs.shown(top, "root").getVizId());
    // Text does not scale exactly, so roughly twice the size.
    assertTrue(zoomed.width > normal.width * 1.6 && zoomed.width < normal.width * 2.4, normal + " " + zoomed);
    assertTrue(zoomed.height > normal.height * 1.6 && zoomed.height < normal.height * 2.4, normal + " " + zoomed);
    // A paint without redraw draws the zoomed layout, with at least a quarter of the root box
    // inked.
    assertTrue(Graphs.inked(Graphs.paint(top), zoomed) > zoomed.width * zoomed.height / 4);
  }

  @Test
  void zoomBestFitFitsALargeTopologyInsideTheMargins() {
    DefaultDataSource ds = Graphs.tree();
    // All levels give six nodes, more than fit in 120 by 60 at zoom 1.
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    ImageMapTopology top = Graphs.topology(ds, 120, 60);
    top.getTopologyDesc().setZoomBestFit(true);
    top.redraw();
    // Best fit has to lower the zoom factor to make the nodes fit.
    assertTrue(top.getTopologyDesc().getZoomFactor() < 1.0);
    LayoutNodeContainer lnc = top.getLastLayoutNodeContainer();
    // The 10-pixel margins with one pixel of slack: x from 9 to 111 (120 - 10 + 1) and y from 9 to
    // 51 (60 - 10 + 1).
    Rectangle inside = new Rectangle(9, 9, 102, 42);
    for (Enumeration e = lnc.getVizIdEnumeration(); e.hasMoreElements();) {
      Rectangle r = top.getNodeBounds(e.nextElement());
      assertTrue(inside.contains(r), r + " inside " + inside);
    }
  }

  @Test
  void unsetLabelsDrawAndAClearedLinkLabelFallsBackToItsParent() {
    DefaultDataSource ds = Graphs.tree();
    ImageMapTopology top = Graphs.topology(ds, 400, 300);
    // b shows an attributed label that was never set.
    top.getNodeDesc(ds.getNodeById("b")).setActiveNodeContent(ContentType.ATTRIBUTEDLABEL);
    // The test takes the first outgoing link of root to be the labelled link "to a" from
    // Graphs.tree.
    LinkDesc toA = top.getLinkDesc((Link)ds.getNodeById("root").getLinksOutIterator().next());
    // Drawn with the label still set, as the reference ink count.
    BufferedImage labelled = Graphs.draw(top);
    toA.setAttribute(LinkAttribute.LABEL, null);
    // Clearing the link's own label yields the empty string, taken from further up the descriptor
    // chain.
    assertEquals("", toA.getAttribute(LinkAttribute.LABEL));
    BufferedImage image = Graphs.draw(top);
    Rectangle b = top.getNodeBounds(Graphs.shown(top, "b").getVizId());
    assertTrue(Graphs.inked(image, b) > 0);
    Rectangle all = new Rectangle(0, 0, 400, 300);
    // Fewer inked pixels over the whole image show that the link label is no longer drawn.
    assertTrue(Graphs.inked(image, all) < Graphs.inked(labelled, all), "the label to a is gone");
  }

  @Test
  void aDescriptorSubclassGetsTheDefaultLayout() {
    // The trailing braces make an anonymous subclass, which still gets the hierarchical layout.
    TopologyDesc topD = new TopologyDesc(new DefaultDataSource()) {};
    assertTrue(topD.getLayoutManager() instanceof oracle.viz.iview.layout.HierarchicalLayout);
  }

  @Test
  void distortionPullsNodesFarFromTheVerticalCentreTowardsIt() {
    DefaultDataSource ds = new DefaultDataSource();
    oracle.viz.nodenet.Node root = ds.createNode("root", "Root");
    // Twenty children at depth 1 form a tall column in a 300 by 600 image, so the first child lies
    // far above the centre.
    for (int i = 0; i < 20; i++) ds.createLink(root, ds.createNode("c" + i, "Child " + i));
    ds.setRoot(root);
    ds.setDepth(1);
    ImageMapTopology top = Graphs.topology(ds, 300, 600);
    // This undistorted layout gives the reference positions of c0 and c10.
    top.redraw();
    Rectangle first = top.getNodeBounds(Graphs.shown(top, "c0").getVizId());
    Rectangle middle = top.getNodeBounds(Graphs.shown(top, "c10").getVizId());

    // The distortion renderer takes over only the painting; the layout and bounds stay as they
    // are.
    oracle.viz.iview.types.InternalDescUtil.setRenderer(top.getTopologyDesc(),
        new RenderTopologyDistortion(top.getTopologyDesc()));
    BufferedImage image = Graphs.paint(top);
    // Centre 290 and band 193 from the 580 pixel topology height; beyond the band, a fifth.
    int offCentre = first.y - 290;
    assertTrue(offCentre < -193, "c0 lies beyond the band");
    // With first.y 20, offCentre is -270, and pulledY is 97 + (-77 / 5) = 97 - 15 = 82, since
    // integer division truncates towards zero.
    int pulledY = 290 - 193 + (offCentre + 193) / 5;
    Rectangle pulled = new Rectangle(first.x, pulledY, first.width, first.height);
    assertTrue(Graphs.inked(image, pulled) > pulled.width * pulled.height / 4, "c0 drawn at " + pulled);
    // The strip from c0's undistorted top to two pixels above its pulled position must be blank.
    assertEquals(0, Graphs.inked(image, new Rectangle(first.x, first.y, first.width, pulledY - first.y - 2)));
    assertTrue(Graphs.inked(image, middle) > middle.width * middle.height / 4, "a node in the band stays");

    // A node drawn on top is pulled the same way as its links; a null label array still draws.
    top.getNodeDesc(ds.getNodeById("c0")).setAttribute(NodeAttribute.DRAWONTOP, Boolean.TRUE);
    top.getTopologyDesc().getDefaultLinkDesc().setAttribute(LinkAttribute.LABELS, null);
    image = Graphs.paint(top);
    assertTrue(Graphs.inked(image, pulled) > pulled.width * pulled.height / 4, "c0 on top drawn at " + pulled);
    assertEquals(0, Graphs.inked(image, new Rectangle(first.x, first.y, first.width, pulledY - first.y - 2)));
    Rectangle rootBox = top.getNodeBounds(Graphs.shown(top, "root").getVizId());
    // A 3-pixel column just right of the root box, over the full height, catches the links leaving
    // the root.
    assertTrue(Graphs.inked(image, new Rectangle(rootBox.x + rootBox.width + 2, 0, 3, 600)) > 0, "links drawn");
  }
}

/*
 * Checks how a DefaultDataSource decides what a Topology lays out: depth, expanding and
 * contracting nodes, deleting them, a cycle under ALL_LEVELS, a missing root, lazy loading through
 * a DataProvider, and a FormatPlugin that picks the nodes itself. Each case redraws or draws and
 * then asks whether a data id has a shown layout node.
 */
package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.ds.DataProvider;
import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.ds.FormatPlugin;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;
import org.junit.jupiter.api.Test;

class DataSourceTest {

  @Test
  void depthExpandContractAndDeleteDecideWhatIsShown() {
    DefaultDataSource ds = Graphs.tree();
    Topology top = Graphs.topology(ds, 400, 300);
    top.redraw();
    assertNotNull(Graphs.shown(top, "root"));
    assertNotNull(Graphs.shown(top, "a"));
    assertNotNull(Graphs.shown(top, "b"));
    // At the default depth the root's children are shown but its grandchildren are not, until a
    // node is expanded.
    assertNull(Graphs.shown(top, "a1"));

    ds.setExpandNode(ds.getNodeById("a"), true);
    top.redraw();
    assertNotNull(Graphs.shown(top, "a1"));
    assertNotNull(Graphs.shown(top, "a2"));
    assertNull(Graphs.shown(top, "b1"));

    ds.setExpandNode(ds.getNodeById("a"), false);
    top.redraw();
    assertNull(Graphs.shown(top, "a1"));

    // Deleting b removes it from the data and from the next layout, while its sibling a stays.
    ds.deleteNode(ds.getNodeById("b"));
    top.redraw();
    assertNull(Graphs.shown(top, "b"));
    assertNull(ds.getNodeById("b"));
    assertNotNull(Graphs.shown(top, "a"));
  }

  @Test
  void allLevelsShowsEverythingReachableOnceEvenWithACycle() {
    DefaultDataSource ds = Graphs.tree();
    // The link from a1 back to root makes a cycle; with ALL_LEVELS each of the six ids still gets
    // exactly one layout node.
    ds.createLink(ds.getNodeById("a1"), ds.getNodeById("root"));
    ds.setDepth(DefaultDataSource.ALL_LEVELS);
    Topology top = Graphs.topology(ds, 400, 300);
    top.redraw();
    for (String id : new String[] {"root", "a", "b", "a1", "a2", "b1"}) {
      assertEquals(1, Topology.getLayoutNodesByDataId(id, top.getLastLayoutNodeContainer()).length, id);
    }
  }

  @Test
  void noRootDrawsNothing() {
    DefaultDataSource ds = Graphs.tree();
    ds.setRoot((Object)null);
    Topology top = Graphs.topology(ds, 200, 100);
    // With the root set to null, the drawn 200 by 100 image has no inked pixels.
    assertEquals(0, Graphs.inked(Graphs.draw(top), new java.awt.Rectangle(0, 0, 200, 100)));
  }

  /** Loads two children for a node the first time it is asked, down to ids of two levels. */
  static class TwoChildren implements DataProvider {
    Vector asked = new Vector();
    HashSet loaded = new HashSet();

    public void getNodeNeighborInfo(DefaultDataSource ds, Object nodeId) {
      asked.add(nodeId);
      String id = (String)nodeId;
      // HashSet.add returns false for an id already loaded, so each node gets children only once;
      // ids longer than 3 characters, such as r.1.1, get none, which stops the tree two levels
      // below r.
      if (!loaded.add(id) || id.length() > 3) return;
      Node n = ds.getNodeById(id);
      for (int k = 1; k <= 2; k++) ds.createLink(n, ds.createNode(id + "." + k, id + "." + k));
    }
  }

  @Test
  void aDataProviderLoadsNeighboursAsTheViewExpands() {
    TwoChildren provider = new TwoChildren();
    DefaultDataSource ds = new DefaultDataSource(provider);
    ds.setRoot(ds.createNode("r", "R"));
    // Depth 1 shows r and its children, so the provider is asked about r but not yet about r.1.
    ds.setDepth(1);
    Topology top = Graphs.topology(ds, 400, 300);
    java.awt.image.BufferedImage image = Graphs.draw(top);
    assertTrue(provider.asked.contains("r"));
    assertFalse(provider.asked.contains("r.1"));
    assertTrue(Graphs.inked(image, top.getNodeBounds(Graphs.shown(top, "r.2").getVizId())) > 0);
    assertNull(Graphs.shown(top, "r.1.1"));

    // Expanding r.1 makes the data source ask the provider about r.1, whose child r.1.1 is then
    // drawn, while the unexpanded r.2 still hides r.2.1.
    ds.setExpandNode(ds.getNodeById("r.1"), true);
    image = Graphs.draw(top);
    assertTrue(provider.asked.contains("r.1"));
    assertTrue(Graphs.inked(image, top.getNodeBounds(Graphs.shown(top, "r.1.1").getVizId())) > 0);
    assertNull(Graphs.shown(top, "r.2.1"));
  }

  @Test
  void aFormatPluginsContainerIsWhatIsLaidOutAndDrawn() {
    final DefaultDataSource ds = Graphs.tree();
    ds.setFormatPlugin(new FormatPlugin() {
      public NodeContainer getNodes(DefaultDataSource source) {
        NodeContainer nodeC = new NodeContainer();
        // The plugin builds its own container, with root as focus and, of root's outgoing links,
        // only the one to b, so a is never laid out although it is in the data.
        Node root = source.getNodeById(source.getRoot());
        Object rootVizId = nodeC.addVizNode(root);
        nodeC.setFocus(rootVizId);
        for (Iterator links = root.getLinksOutIterator(); links.hasNext();) {
          Link link = (Link)links.next();
          if (link.getDestNode().getDataId().equals("b"))
            nodeC.addVizLink(rootVizId, nodeC.addVizNode(link.getDestNode()), link);
        }
        return nodeC;
      }
    });
    Topology top = Graphs.topology(ds, 400, 300);
    java.awt.image.BufferedImage image = Graphs.draw(top);
    assertNull(Graphs.shown(top, "a"));
    assertTrue(Graphs.inked(image, top.getNodeBounds(Graphs.shown(top, "b").getVizId())) > 0);
    assertTrue(Graphs.inked(image, top.getNodeBounds(Graphs.shown(top, "root").getVizId())) > 0);
  }
}

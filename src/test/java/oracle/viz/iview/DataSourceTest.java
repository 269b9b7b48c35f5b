package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import oracle.viz.iview.ds.DefaultDataSource;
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
    assertNull(Graphs.shown(top, "a1"));

    ds.setExpandNode(ds.getNodeById("a"), true);
    top.redraw();
    assertNotNull(Graphs.shown(top, "a1"));
    assertNotNull(Graphs.shown(top, "a2"));
    assertNull(Graphs.shown(top, "b1"));

    ds.setExpandNode(ds.getNodeById("a"), false);
    top.redraw();
    assertNull(Graphs.shown(top, "a1"));

    ds.deleteNode(ds.getNodeById("b"));
    top.redraw();
    assertNull(Graphs.shown(top, "b"));
    assertNull(ds.getNodeById("b"));
    assertNotNull(Graphs.shown(top, "a"));
  }

  @Test
  void allLevelsShowsEverythingReachableOnceEvenWithACycle() {
    DefaultDataSource ds = Graphs.tree();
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
    assertEquals(0, Graphs.inked(Graphs.draw(top), new java.awt.Rectangle(0, 0, 200, 100)));
  }
}

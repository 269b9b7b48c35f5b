package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import org.junit.jupiter.api.Test;

class HierarchicalLayoutTest {

  @Test
  void childrenStandOnTheNextLevelAndNoBoxesOverlap() {
    DefaultDataSource ds = Graphs.tree();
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
    assertEquals(a.x, b.x, "one column per level");
    assertTrue(a1.x >= a.x + a.width, "level 2 right of level 1");
    assertEquals(a1.x, b1.x);

    Vector boxes = new Vector();
    for (Enumeration e = lnc.getVizIdEnumeration(); e.hasMoreElements();) {
      LayoutNode ln = lnc.getLayoutNode(e.nextElement());
      if (!ln.isDummy()) boxes.add(top.getNodeBounds(ln.getVizId()));
    }
    assertEquals(6, boxes.size());
    for (int i = 0; i < boxes.size(); i++)
      for (int j = i + 1; j < boxes.size(); j++)
        assertFalse(((Rectangle)boxes.get(i)).intersects((Rectangle)boxes.get(j)), boxes.get(i) + " " + boxes.get(j));
  }
}

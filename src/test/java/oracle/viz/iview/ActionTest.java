/*
 * Checks that ActionUtil.doAction on a shown node returns true for expand, contract, toggle, focus
 * and center, and that each change shows in the layout after the redraw that act runs only when
 * doAction returns true.
 */
package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.util.ActionUtil;
import oracle.viz.nodenet.Node;
import org.junit.jupiter.api.Test;

class ActionTest {

  private static boolean act(ImageMapTopology top, String dataId, int action) {
    LayoutNode ln = Graphs.shown(top, dataId);
    // The viz id and data node both come from the current layout, so the action targets the node
    // as it is laid out now.
    boolean redraw = ActionUtil.doAction(ln.getVizId(), ln.getDataNode(), action, top);
    if (redraw) top.redraw();
    return redraw;
  }

  @Test
  void focusExpandContractToggleAndCenterShowInTheNextDraw() {
    DefaultDataSource ds = Graphs.tree();
    ImageMapTopology top = Graphs.topology(ds, 400, 300);
    top.redraw();

    assertTrue(act(top, "b", ActionUtil.ACTION_EXPAND_NODE));
    assertNotNull(Graphs.shown(top, "b1"));
    assertTrue(act(top, "b", ActionUtil.ACTION_CONTRACT_NODE));
    assertNull(Graphs.shown(top, "b1"));
    assertTrue(act(top, "b", ActionUtil.ACTION_TOGGLE_EXPAND_NODE));
    assertNotNull(Graphs.shown(top, "b1"));
    assertTrue(act(top, "b", ActionUtil.ACTION_TOGGLE_EXPAND_NODE));
    assertNull(Graphs.shown(top, "b1"));

    assertTrue(act(top, "a", ActionUtil.ACTION_FOCUS_NODE));
    Object focus = top.getLastLayoutNodeContainer().getFocus();
    assertEquals("a", top.getLayoutNodeByVizId(focus).getDataNode().getDataId());
    assertNull(Graphs.shown(top, "root"));
    assertNotNull(Graphs.shown(top, "a1"));

    assertTrue(act(top, "a1", ActionUtil.ACTION_CENTER_NODE));
    Rectangle r = top.getNodeBounds(Graphs.shown(top, "a1").getVizId());
    // On a 400 by 300 topology, centering puts the node's middle at 200,150, within one pixel.
    assertEquals(200, r.x + r.width / 2.0, 1.0);
    assertEquals(150, r.y + r.height / 2.0, 1.0);
    assertTrue(Graphs.inked(Graphs.paint(top), r) > 0);

    // With a null viz id, center returns false, and ACTION_NONE returns false even for a known
    // data node.
    assertFalse(ActionUtil.doAction(null, ds.getNodeById("a"), ActionUtil.ACTION_CENTER_NODE, top));
    assertFalse(ActionUtil.doAction(null, ds.getNodeById("a"), ActionUtil.ACTION_NONE, top));
  }
}

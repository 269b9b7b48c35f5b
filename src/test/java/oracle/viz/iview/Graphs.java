package oracle.viz.iview;

import java.awt.image.BufferedImage;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.nodenet.Node;

/** Test helpers: a small tree and a draw into an image. */
class Graphs {

  /** root -> a, b; a -> a1, a2; b -> b1. Depth 1. */
  static DefaultDataSource tree() {
    DefaultDataSource ds = new DefaultDataSource();
    Node root = ds.createNode("root", "Root");
    Node a = ds.createNode("a", "A");
    Node b = ds.createNode("b", "B");
    ds.createLink(root, a, "to a");
    ds.createLink(root, b);
    ds.createLink(a, ds.createNode("a1", "A1"));
    ds.createLink(a, ds.createNode("a2", "A2"));
    ds.createLink(b, ds.createNode("b1", "B1"));
    ds.setRoot(root);
    ds.setDepth(1);
    return ds;
  }

  static ImageMapTopology topology(DefaultDataSource ds, int width, int height) {
    ImageMapTopology top = new ImageMapTopology(ds);
    top.getTopologyDesc().setImageSize(width, height);
    return top;
  }

  static BufferedImage draw(Topology top) {
    top.redraw();
    return paint(top);
  }

  static BufferedImage paint(Topology top) {
    BufferedImage image = new BufferedImage(top.getTopologyDesc().getMeasurement(0),
        top.getTopologyDesc().getMeasurement(1), BufferedImage.TYPE_INT_RGB);
    top.paint(image.createGraphics());
    return image;
  }

  /** The single layout node of a data id in the shown layout, or null. */
  static LayoutNode shown(Topology top, Object dataId) {
    LayoutNode[] lns = Topology.getLayoutNodesByDataId(dataId, top.getLastLayoutNodeContainer());
    return lns.length == 0 ? null : lns[0];
  }

  /** How many pixels inside the rectangle differ from the white background. */
  static int inked(BufferedImage image, java.awt.Rectangle r) {
    int count = 0;
    for (int x = Math.max(r.x, 0); x < Math.min(r.x + r.width, image.getWidth()); x++) {
      for (int y = Math.max(r.y, 0); y < Math.min(r.y + r.height, image.getHeight()); y++) {
        if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) count++;
      }
    }
    return count;
  }
}

/*
 * Builds a root node with three routers, each linked to two hosts, and then takes one of two
 * paths. In window mode it hands the data source to an AWT frame and returns. Otherwise it lays
 * out the graph, attaches link and hover attributes to every node and to the first uplink, paints
 * to a PNG and writes the matching HTML image map next to it.
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

import javax.imageio.ImageIO;

import oracle.viz.iview.AnimateTopology;
import oracle.viz.iview.ImageMapTopology;
import oracle.viz.iview.InteractionProperties;
import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Builds a small graph. Given a folder, draws it with ImageMapTopology into topology.png and
 * writes topology.html, a page with the image and its image map, there. Given --window, shows it
 * in an AnimateTopology: clicking a node makes it the focus.
 */
public class TopologyExample {

  public static void main(String[] args) throws Exception {
    DefaultDataSource ds = new DefaultDataSource();
    ds.setDepth(2);
    Node root = ds.createNode("root", "Network");
    ds.setRoot(root);
    Link firstLink = null;
    for (int i = 1; i <= 3; i++) {
      Node child = ds.createNode("router" + i, "Router " + i);
      Link link = ds.createLink(root, child, "uplink " + i);
      // Only the root-to-router1 link is kept; it alone gets link properties below.
      if (firstLink == null) firstLink = link;
      for (int j = 1; j <= 2; j++) {
        ds.createLink(child, ds.createNode("host" + i + "." + j, "Host " + i + "." + j));
      }
    }

    // The flag must be the first argument; any other first argument is taken as the output folder.
    if (args.length > 0 && args[0].equals("--window")) {
      final Frame frame = new Frame("Topology");
      AnimateTopology comp = new AnimateTopology(ds);
      comp.setSize(640, 400);
      frame.add(comp);
      frame.pack();
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          System.exit(0);
        }
      });
      frame.setVisible(true);
      // Returning leaves the AWT event thread running, so the program ends only when the window is
      // closed.
      return;
    }

    // With no arguments the files go to the current directory.
    File dir = new File(args.length > 0 ? args[0] : ".");
    dir.mkdirs();
    ImageMapTopology top = new ImageMapTopology(ds);
    top.getTopologyDesc().setImageSize(640, 400);

    InteractionProperties nodeProps = new InteractionProperties();
    nodeProps.hRef = "#$DATAID$";
    nodeProps.title = "$LABEL$";
    // The iterator yields node ids, so each is looked up before its desc is fetched; every node
    // shares one properties object.
    for (Iterator ids = ds.getDataSourceUtil().getNodeIterator(); ids.hasNext();) {
      top.setInteractionProperties(top.getNodeDesc(ds.getNodeById(ids.next())), nodeProps);
    }
    InteractionProperties linkProps = new InteractionProperties();
    linkProps.hRef = "#link";
    linkProps.title = "uplink from $SRC_DATAID$ to $DST_DATAID$";
    top.setInteractionProperties(top.getLinkDesc(firstLink), linkProps);

    // Must precede paint: without a layout, Topology.paint draws only the background.
    top.redraw();
    BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
    top.paint(image.createGraphics());
    ImageIO.write(image, "png", new File(dir, "topology.png"));

    FileWriter html = new FileWriter(new File(dir, "topology.html"));
    html.write("<html><body>\n<img src=\"topology.png\" usemap=\"#topology\" border=\"0\">\n");
    // The map name matches the usemap reference written above.
    html.write(top.getImageMapCode("topology"));
    html.write("</body></html>\n");
    html.close();
    System.out.println("Wrote " + new File(dir, "topology.png") + " and " + new File(dir, "topology.html"));
  }
}

/*
 * Checks the HTML image map that getImageMapCode writes after a draw. Nodes, links and the canvas
 * get AREA elements only when they carry InteractionProperties. $...$ tokens are replaced by data
 * ids, box coordinates, labels, attributes or link ends, and the values are HTML-escaped.
 * Properties are set first, then the topology is drawn, and only then is the map read, since the
 * areas come from the drawn bounds.
 */
package oracle.viz.iview;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import oracle.viz.iview.ds.DefaultDataSource;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;
import org.junit.jupiter.api.Test;

class ImageMapTest {

  @Test
  void nodeAndLinkAreasCarryTheirSubstitutedEscapedProperties() {
    DefaultDataSource ds = Graphs.tree();
    Node a = ds.getNodeById("a");
    // The ampersand and quotes check escaping to &amp; and &quot; in the title.
    a.setAttribute("city", "Rock & \"Roll\"");
    ImageMapTopology top = Graphs.topology(ds, 400, 300);
    InteractionProperties props = new InteractionProperties();
    props.hRef = "show?id=$DATAID$&x=$X$&y=$Y$";
    props.title = "$LABEL$ in $ATTR_city$";
    top.setInteractionProperties(top.getNodeDesc(a), props);
    Link toA = (Link)ds.getNodeById("root").getLinksOutIterator().next();
    InteractionProperties linkProps = new InteractionProperties();
    linkProps.title = "$SRC_DATAID$ to $DST_DATAID$";
    linkProps.generic0 = "target=\"_top\"";
    top.setInteractionProperties(top.getLinkDesc(toA), linkProps);

    Graphs.draw(top);
    String map = top.getImageMapCode("m");
    Rectangle r = top.getNodeBounds(Graphs.shown(top, "a").getVizId());
    // COORDS are left, top, right and bottom, and $X$ and $Y$ become the box's top-left corner. A
    // box at (120, 40) of size 50 by 20 gives "120,40,170,60".
    String area = "<AREA SHAPE=\"Rect\" COORDS=\"" + r.x + "," + r.y + "," + (r.x + r.width) + ","
        + (r.y + r.height) + "\" hRef=\"show?id=a&x=" + r.x + "&y=" + r.y + "\" title=\"A in Rock &amp; &quot;Roll&quot;\" >";
    assertTrue(map.contains(area), map);
    // generic0 is written as given after the substituted title, without escaping.
    assertTrue(map.contains("title=\"root to a\" target=\"_top\" >"), map);
    assertTrue(map.contains("<AREA SHAPE=\"POLYGON\""), map);
    // Splitting on "<AREA" gives one more piece than there are areas.
    assertEquals(2, map.split("<AREA").length - 1, "only the node and the link have properties");
    assertFalse(map.contains("SHAPE=\"Rect\" COORDS=\"0,"), "no canvas area without properties");

    // With no label anywhere up its chain, the link's area is still written.
    top.getLinkDesc(toA).setAttribute(LinkAttribute.LABEL, null);
    // The default link descriptor is cleared as well, so no label is left up the chain.
    top.getTopologyDesc().getDefaultLinkDesc().setAttribute(LinkAttribute.LABEL, null);
    Graphs.draw(top);
    assertTrue(top.getImageMapCode("m").contains("title=\"root to a\""));
  }

  @Test
  void aNodeWithNoPartInUseHasItsAreaOverTheNode() {
    DefaultDataSource ds = Graphs.tree();
    ImageMapTopology top = Graphs.topology(ds, 400, 300);
    NodeDesc b = top.getNodeDesc(ds.getNodeById("b"));
    // With EMPTY content no part of the node is in use, yet the area covers the whole node box.
    b.setActiveNodeContent(ContentType.EMPTY);
    InteractionProperties props = new InteractionProperties();
    props.hRef = "#b";
    top.setInteractionProperties(b, props);
    Graphs.draw(top);
    Rectangle r = top.getNodeBounds(Graphs.shown(top, "b").getVizId());
    String map = top.getImageMapCode("m");
    assertTrue(map.contains("<AREA SHAPE=\"Rect\" COORDS=\"" + r.x + "," + r.y + "," + (r.x + r.width) + ","
        + (r.y + r.height) + "\" hRef=\"#b\" >"), map);
  }

  @Test
  void controlsAddArrowAreasAndPaintArrowsAndTheCanvasAreaNeedsProperties() {
    ImageMapTopology top = Graphs.topology(Graphs.tree(), 400, 300);
    top.setControlsVisible(true);
    InteractionProperties canvas = new InteractionProperties();
    canvas.onClick = "back()";
    top.setInteractionProperties(ImageMapTopology.CANVAS, canvas);
    BufferedImage image = Graphs.draw(top);
    String map = top.getImageMapCode("m");
    // Only the canvas has properties here, so the five areas are the arrow areas that controls add
    // plus the canvas area.
    assertEquals(5, map.split("<AREA").length - 1, map);
    assertTrue(map.contains("onClick=\"back()\""), map);
    assertTrue(Graphs.inked(image, top.getArrowBounds(ImageMapTopology.LEFT_ARROW)) > 0);
    assertTrue(Graphs.inked(image, top.getArrowBounds(ImageMapTopology.DOWN_ARROW)) > 0);

    top.setControlsVisible(false);
    image = Graphs.draw(top);
    assertEquals(0, Graphs.inked(image, top.getArrowBounds(ImageMapTopology.UP_ARROW)));
    // With controls hidden, the arrows are not painted and only the canvas area is left.
    assertEquals(1, top.getImageMapCode("m").split("<AREA").length - 1);
  }
}

package oracle.viz.iview.events;

/**
 * A TopologyEventListener whose methods do nothing, for listeners that need only some of them.
 */
public class TopologyEventAdapter implements TopologyEventListener {
  public void nodePressed(TopologyEvent event) {}
  public void nodeReleased(TopologyEvent event) {}
  public void nodeClicked(TopologyEvent event) {}
  public void nodeDragged(TopologyEvent event) {}
  public void canvasPressed(TopologyEvent event) {}
  public void canvasReleased(TopologyEvent event) {}
  public void canvasDragged(TopologyEvent event) {}
}

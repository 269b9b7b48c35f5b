package oracle.viz.iview.events;

import java.util.EventListener;

/**
 * Receives the mouse events of a topology component, on nodes and on the canvas.
 */
public interface TopologyEventListener extends EventListener {
  public void nodePressed(TopologyEvent event);
  public void nodeReleased(TopologyEvent event);
  public void nodeClicked(TopologyEvent event);
  public void nodeDragged(TopologyEvent event);
  public void canvasPressed(TopologyEvent event);
  public void canvasReleased(TopologyEvent event);
  public void canvasDragged(TopologyEvent event);
}

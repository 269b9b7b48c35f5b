package oracle.viz.iview.events;

import java.awt.event.MouseEvent;

/**
 * A mouse event on a topology, on a node or on the canvas. For a canvas event the viz id and the
 * data id are null.
 */
public class TopologyEvent {
  protected MouseEvent mouseEvent;
  protected Object vizId;
  protected Object dataId;
  protected boolean consumed = false;

  /**
   * @param mouseEvent The mouse event, in the coordinates of the component.
   * @param vizId The viz id of the node under the mouse, or null for the canvas.
   * @param dataId The data id of that node, or null.
   */
  public TopologyEvent(MouseEvent mouseEvent, Object vizId, Object dataId) {
    this.mouseEvent = mouseEvent;
    this.vizId = vizId;
    this.dataId = dataId;
  }

  /** Returns the viz id of the node, or null for the canvas. */
  public Object getVizId() {
    return vizId;
  }

  /** Returns the data id of the node, or null for the canvas. */
  public Object getDataId() {
    return dataId;
  }

  /** Returns the mouse event, in the coordinates of the component. */
  public MouseEvent getMouseEvent() {
    return mouseEvent;
  }

  /** Marks the event as handled, so the default listener does not act on it. */
  public void consume() {
    consumed = true;
  }

  /** Returns whether a listener consumed the event. */
  public boolean isConsumed() {
    return consumed;
  }
}

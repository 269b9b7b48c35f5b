package oracle.viz.iview;

/**
 * Called when drawing a topology runs out of memory, to bring the view back to a state it can
 * draw.
 */
public interface OutOfMemoryHandler {
  public void handleOutOfMemoryError();
}

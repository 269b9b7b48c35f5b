package oracle.viz.iview;

import java.awt.Graphics2D;

/**
 * Draws a background beneath the topology of a TopologyComponent.
 */
public interface TopologyBackgroundRenderer {

  /**
   * Draws the background into the component's background layer, which has the image size.
   */
  public void drawBackground(Graphics2D g);
}

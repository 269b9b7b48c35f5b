package oracle.viz.util.color;

import java.awt.Color;

/**
 * Stand-in for the maker's colour palette utility, which cannot be had: only the pastel colours
 * that ImageMapTopology uses for its arrows and box.
 */
public class ColorPalette {
  public static final Color[] ColorsPastel = {
    new Color(255, 204, 204), new Color(255, 229, 204), new Color(255, 255, 204),
    new Color(153, 204, 255), new Color(204, 255, 204), new Color(204, 255, 229),
    new Color(204, 255, 255), new Color(204, 229, 255), new Color(204, 204, 255),
    new Color(229, 204, 255), new Color(255, 204, 255), new Color(255, 204, 229),
    new Color(224, 224, 224), new Color(192, 192, 192), new Color(160, 160, 160),
  };
}

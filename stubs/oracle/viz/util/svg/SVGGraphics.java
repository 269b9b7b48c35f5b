package oracle.viz.util.svg;

import java.awt.RenderingHints;

/**
 * Stand-in for the maker's SVG renderer, which cannot be had and is not rebuilt: only the
 * IMAGE_SOURCE rendering hint key, whose values are the source names of images.
 */
public class SVGGraphics {
  public static final RenderingHints.Key IMAGE_SOURCE = new RenderingHints.Key(0) {
    public boolean isCompatibleValue(Object val) {
      return val instanceof String;
    }
  };
}

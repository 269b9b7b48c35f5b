package oracle.viz.iview;

/**
 * The HTML attributes written into an image map AREA for a node, node part, link or control.
 * A null field is unset. The generic fields are written into the AREA as they are.
 */
public class InteractionProperties {
  public String onMouseOut = null;
  public String onMouseOver = null;
  public String hRef = null;
  public String onClick = null;
  public String alt = null;
  public String title = null;
  public String generic0 = null;
  public String generic1 = null;
  public String generic2 = null;
  public String generic3 = null;
  public String generic4 = null;
  public String generic5 = null;
  public String generic6 = null;
  public String generic7 = null;
  public String generic8 = null;
  public String generic9 = null;
}

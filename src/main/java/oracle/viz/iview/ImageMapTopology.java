package oracle.viz.iview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.GlyphAttribute;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;
import oracle.viz.util.color.ColorPalette;

/**
 * Topology that can also emit an HTML MAP element for the rendered image. It writes one AREA per
 * node part, per node, per link and per control that has interaction properties. Node and link
 * properties are stored as user attributes on their descs. Control properties are stored in
 * controlImageMapProperties.
 */
public class ImageMapTopology extends Topology {

  private static final boolean debug = false;

  private static void log(String message) {
    System.err.println("TopWC: " + message);
  }

  /**
   * Encodes a plain text value for use inside an HTML attribute.
   */
  private static String encodeHtml(String s) {
    // Null passes through as null, so values that were never set can be handed straight on.
    if (s == null) {
      return null;
    }
    // Only the five markup-significant characters are replaced and everything else is copied. For
    // example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Bare constructor for Topology. No DataSource is used.
   */
  public ImageMapTopology() {
    this(null);
  }


  /**
   * This is the primary constructor for building a new Topology.
   * The given DataSource is passed on to the Topology.
   */
  public ImageMapTopology (DataSource ds) {
    // createArrows reads the background colour from topD, so it has to run after super(ds).
    super(ds);
    createArrows();
    // The three lists are static and shared by every instance. They are filled only by the first
    // instance, while the parts list is still empty.
    if(allPossibleNodeParts.size() == 0)
    {
      createAllPossibleNodePartsStr();
    	createAllPossibleNodeEventsStr();
    	createGenericEventsStr();
    }
  }
 

  /**
   * All possible events to be processed
   */
  protected static Vector allPossibleNodeEvents = new Vector();
  /**
   * All possible NodeParts - TOP,LEFT,BOTTOM,RIGHT etc.
   */
  protected static Vector allPossibleNodeParts = new Vector();
  /**
   * All generic events 0 to 9 to be processed
   */
  protected static Vector genericEvents = new Vector();
  
  /**
   * These names serve as the user-attribute key prefixes. For non-generic entries they are also
   * the HTML attribute names written into each AREA tag, so renaming one changes both the stored
   * keys and the markup.
   */
  String onMouseOut = "onMouseOut";
  String onMouseOver = "onMouseOver";
  String hRef = "hRef";
  String onClick = "onClick";
  String alt = "alt";  
  String title = "title";
  String generic0 = "generic0";
  String generic1 = "generic1";
  String generic2 = "generic2";
  String generic3 = "generic3";
  String generic4 = "generic4";
  String generic5 = "generic5";
  String generic6 = "generic6";
  String generic7 = "generic7";
  String generic8 = "generic8";
  String generic9 = "generic9";

  /**
   * Creates a list of all node events.
   */
  private void createAllPossibleNodeEventsStr()
  {
  	// This order is the order in which attributes appear inside each node and link AREA tag.
  	allPossibleNodeEvents.addElement(onMouseOut);
  	allPossibleNodeEvents.addElement(onMouseOver);
  	allPossibleNodeEvents.addElement(hRef);
  	allPossibleNodeEvents.addElement(onClick);
  	allPossibleNodeEvents.addElement(alt);
    allPossibleNodeEvents.addElement(title);
  	allPossibleNodeEvents.addElement(generic0);
  	allPossibleNodeEvents.addElement(generic1);
  	allPossibleNodeEvents.addElement(generic2);
  	allPossibleNodeEvents.addElement(generic3);
  	allPossibleNodeEvents.addElement(generic4);
  	allPossibleNodeEvents.addElement(generic5);
  	allPossibleNodeEvents.addElement(generic6);
  	allPossibleNodeEvents.addElement(generic7);
  	allPossibleNodeEvents.addElement(generic8);
  	allPossibleNodeEvents.addElement(generic9);
  }
  /**
   * Creates a list of all node parts
   */
  private void createAllPossibleNodePartsStr()
  {
    // This order fixes the order of the part AREA tags in the map. getNodeImageMap looks up an
    // outside value v as part v - LOCATION_OUTER with inside false.
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_NORTHWEST + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_NORTH + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_NORTHEAST + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_WEST + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_EAST + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_SOUTHWEST + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_SOUTH + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_SOUTHEAST + InternalDescUtil.LOCATION_OUTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_NORTHWEST));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_NORTH));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_NORTHEAST));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_WEST));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_CENTER));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_EAST));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_SOUTHWEST));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_SOUTH));
    allPossibleNodeParts.addElement(new Integer(NodeDesc.LOCATION_SOUTHEAST));
  }
  
  /**
   * Creates a list of all generic events
   */
  private void createGenericEventsStr()
  {
    // Events in this list are written into the AREA tag as bare text, not as name="value" pairs.
    genericEvents.addElement(generic0);
    genericEvents.addElement(generic1);
    genericEvents.addElement(generic2);
    genericEvents.addElement(generic3);
    genericEvents.addElement(generic4);
    genericEvents.addElement(generic5);
    genericEvents.addElement(generic6);
    genericEvents.addElement(generic7);
    genericEvents.addElement(generic8);
    genericEvents.addElement(generic9);
  }

  // The amount of space that is left around the edge for controls
  int edgeLeft = 0;
  int edgeRight = 0;
  int edgeTop = 0;
  int edgeBottom = 0;

  //
  // Images for controls
  //
  BufferedImage leftArrow = null;
  BufferedImage rightArrow = null;
  BufferedImage upArrow = null;
  BufferedImage downArrow = null;

  // arrow color
  Color arrowColor = ColorPalette.ColorsPastel[3];
  Color boxColor = ColorPalette.ColorsPastel[14];

  boolean controlsOn = false;

  /**
   * The background Color the arrow images were filled with. paint compares against it by
   * reference.
   */
  Color lastBackground = null;

  // enum for different controls
  public static final int LEFT_ARROW = 0;
  public static final int RIGHT_ARROW = 1;
  public static final int UP_ARROW = 2;
  public static final int DOWN_ARROW = 3;
  /**
   * These values key controlImageMapProperties and getControlImageMap. CANVAS has no image and
   * stands for the box inside the margins. getArrowBounds accepts only the four arrows.
   */
  public static final int CANVAS = 4;

  // if controls are on, make more space for margins
  public void setControlsVisible(boolean controlsOn) {
    // The early return matters because updateMargins adds or subtracts the edges relative to the
    // current margins. Applying the same state twice would shift the margins twice.
    if (controlsOn == this.controlsOn) {
      return;
    }
    this.controlsOn = controlsOn;
    updateMargins();
  }
  
  /**
   * Expand margins when controls are on, shrink when off
   */
  private void updateMargins() {
    // Each margin is rebuilt from its current measurement plus or minus the edge recorded by
    // createArrows. With 21-pixel arrows every edge is 21 + 3 = 24.
    if (controlsOn) {
      topD.setAttribute(TopologyAttribute.MARGIN_TOP, 
	new Integer(edgeTop + topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP)));
      topD.setAttribute(TopologyAttribute.MARGIN_BOTTOM,
	new Integer(edgeBottom + topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM)));
      topD.setAttribute(TopologyAttribute.MARGIN_LEFT, 
	new Integer(edgeLeft + topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT)));
      topD.setAttribute(TopologyAttribute.MARGIN_RIGHT, 
	new Integer(edgeRight + topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT)));
    } else {
      topD.setAttribute(TopologyAttribute.MARGIN_TOP, 
	new Integer(topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP) - edgeTop));
      topD.setAttribute(TopologyAttribute.MARGIN_BOTTOM,
	new Integer(topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM) - edgeBottom));
      topD.setAttribute(TopologyAttribute.MARGIN_LEFT, 
	new Integer(topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT) - edgeLeft));
      topD.setAttribute(TopologyAttribute.MARGIN_RIGHT, 
	new Integer(topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT) - edgeRight));
    }
  }

  public boolean getControlsVisible() {
    return controlsOn;
  }

  /**
   * Set the color of rect around controls
   */
  public void setBoxColor(Color boxColor) {
    // Only stored here; it takes effect on the next paint.
    this.boxColor = boxColor;
  }

  public Color getBoxColor() {
    return boxColor;
  }

  /**
   * Set color for arrow drawing
   */
  public void setArrowColor(Color arrowColor) {
    // The arrow images bake in this colour, so they are rebuilt at once.
    this.arrowColor = arrowColor;
    createArrows();
  }

  public Color getArrowColor() {
    return arrowColor;
  }

  /**
   * Create the images used to display the controls.
   */
  private void createArrows() {
    // Builds four 21x21 ARGB images and records each edge as the image size plus a 3-pixel gap.
    // These edges feed updateMargins and the box drawn by paint.
    int[] xs = new int[3];
    int[] ys = new int[3];
    Graphics g = null;

    // create the darker outline for the arrows
    Color darkerArrow = arrowColor.darker();
    // Rebuilt from its RGB values so the outline carries the alpha of arrowColor.
    darkerArrow = new Color(darkerArrow.getRed(), darkerArrow.getGreen(),
			    darkerArrow.getBlue(), arrowColor.getAlpha());

    // The images are filled with this background rather than left transparent, so they must be
    // recreated whenever it changes. lastBackground records which colour was used.
    Color background = (Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR);
    lastBackground = background;

    //
    // leftArrow
    //
    leftArrow = new BufferedImage(21,21, BufferedImage.TYPE_INT_ARGB);
    g = leftArrow.createGraphics();
    // Polygon points run from 0 to 20, so each triangle spans the whole 21-pixel image.
    xs[0] = 20; ys[0] = 0;
    xs[1] = 0;  ys[1] = 10;
    xs[2] = 20; ys[2] = 20;
    g.setColor(background);
    g.fillRect(0,0,21,21);
    g.setColor(arrowColor);
    g.fillPolygon(xs,ys,3);
    g.setColor(darkerArrow);
    g.drawLine(20,0,20,20);
    g.drawLine(0,10,20,20);
    // The edges are set here as a side effect, and updateMargins relies on them being current.
    edgeLeft = leftArrow.getWidth(null) + 3;

    //
    // rightArrow
    //
    rightArrow = new BufferedImage(21,21, BufferedImage.TYPE_INT_ARGB);
    g = rightArrow.createGraphics();
    xs[0] = 0;  ys[0] = 0;
    xs[1] = 20; ys[1] = 10;
    xs[2] = 0;  ys[2] = 20;
    g.setColor(background);
    g.fillRect(0,0,21,21);
    g.setColor(arrowColor);
    g.fillPolygon(xs,ys,3);
    g.setColor(darkerArrow);
    g.drawLine(0,0,20,10);
    g.drawLine(20,10,0,20);
    edgeRight = rightArrow.getWidth(null) + 3;

    //
    // upArrow
    //
    upArrow = new BufferedImage(21,21, BufferedImage.TYPE_INT_ARGB);
    g = upArrow.createGraphics();
    xs[0] = 0;  ys[0] = 20;
    xs[1] = 10; ys[1] = 0;
    xs[2] = 20; ys[2] = 20;
    g.setColor(background);
    g.fillRect(0,0,21,21);
    g.setColor(arrowColor);
    g.fillPolygon(xs,ys,3);
    g.setColor(darkerArrow);
    g.drawLine(10,0,20,20);
    g.drawLine(0,20,20,20);
    edgeTop = upArrow.getHeight(null) + 3;

    //
    // downArrow
    //
    downArrow = new BufferedImage(21,21, BufferedImage.TYPE_INT_ARGB);
    g = downArrow.createGraphics();
    xs[0] = 0;  ys[0] = 0;
    xs[1] = 10; ys[1] = 20;
    xs[2] = 20; ys[2] = 0;
    g.setColor(background);
    g.fillRect(0,0,21,21);
    g.setColor(arrowColor);
    g.fillPolygon(xs,ys,3);
    g.setColor(darkerArrow);
    g.drawLine(0,0,20,0);
    g.drawLine(10,20,20,0);
    edgeBottom = downArrow.getHeight(null) + 3;
  }


 /** Stores the image map properties for each control */
  Hashtable /*<Integer,InteractionProperties>*/ controlImageMapProperties =        
                 new Hashtable(); 
  InteractionProperties nodeIMProps = null; 
  InteractionProperties[] nodeGlyphIMProps = new InteractionProperties[3];

      /**  
      * Terminal image map properties setter method. If imProperties are null, it removes all the 
      * properties for that node part
      */   
     private void setNodeLocationImageMap(NodeDesc nodeD, 
        InteractionProperties imProperties, String extraKey)
     {
       // A null properties object removes every key with this suffix. A non-null one sets only its
       // non-null fields, so earlier values stay in place for the fields that are null.
       if (imProperties == null)
       {
           nodeD.removeUserAttribute(onMouseOut + extraKey);
           nodeD.removeUserAttribute(onMouseOver + extraKey);
           nodeD.removeUserAttribute(hRef + extraKey);
           nodeD.removeUserAttribute(onClick + extraKey);
           nodeD.removeUserAttribute(alt + extraKey);
           nodeD.removeUserAttribute(title + extraKey);
           nodeD.removeUserAttribute(generic0 + extraKey);
           nodeD.removeUserAttribute(generic1 + extraKey);
           nodeD.removeUserAttribute(generic2 + extraKey);
           nodeD.removeUserAttribute(generic3 + extraKey);
           nodeD.removeUserAttribute(generic4 + extraKey);
           nodeD.removeUserAttribute(generic5 + extraKey);
           nodeD.removeUserAttribute(generic6 + extraKey);
           nodeD.removeUserAttribute(generic7 + extraKey);
           nodeD.removeUserAttribute(generic8 + extraKey);
           nodeD.removeUserAttribute(generic9 + extraKey);
       }
       else
       {
           if (imProperties.onMouseOut != null)
               nodeD.setUserAttribute(onMouseOut + extraKey, imProperties.onMouseOut);
           if (imProperties.onMouseOver != null)
               nodeD.setUserAttribute(onMouseOver + extraKey, imProperties.onMouseOver);
           if (imProperties.hRef != null)
               nodeD.setUserAttribute(hRef + extraKey, imProperties.hRef);
           if (imProperties.onClick != null)
               nodeD.setUserAttribute(onClick + extraKey, imProperties.onClick);
           if (imProperties.alt != null)
               nodeD.setUserAttribute(alt + extraKey, imProperties.alt);
           if (imProperties.title != null)
               nodeD.setUserAttribute(title + extraKey, imProperties.title);
           if (imProperties.generic0 != null)
               nodeD.setUserAttribute(generic0+extraKey, imProperties.generic0);
           if (imProperties.generic1 != null)
               nodeD.setUserAttribute(generic1+extraKey, imProperties.generic1);
           if (imProperties.generic2 != null)
               nodeD.setUserAttribute(generic2+extraKey, imProperties.generic2);
           if (imProperties.generic3 != null)
               nodeD.setUserAttribute(generic3+extraKey, imProperties.generic3);
           if (imProperties.generic4 != null)
               nodeD.setUserAttribute(generic4+extraKey, imProperties.generic4);
           if (imProperties.generic5 != null)
               nodeD.setUserAttribute(generic5+extraKey, imProperties.generic5);
           if (imProperties.generic6 != null)
               nodeD.setUserAttribute(generic6+extraKey, imProperties.generic6);
           if (imProperties.generic7 != null)
               nodeD.setUserAttribute(generic7+extraKey, imProperties.generic7);
           if (imProperties.generic8 != null)
               nodeD.setUserAttribute(generic8+extraKey, imProperties.generic8);
           if (imProperties.generic9 != null)
               nodeD.setUserAttribute(generic9+extraKey, imProperties.generic9);
       }  
     }
  
  
  /**
   * Sets the image map properties for the given node, glyph type on
   * a node part (this should be one of the ContentType.PART_ variables).
   *
   * A CustomHTMLGenerator class should call this method when
   * producing an HTML image map for an Topology.
   *
   * @param nodeD the desc for the node we're setting handlers on the part for 
   * @param glyphType the glyph type shown on the node part
   * @param location The node part (one of the ContentType.PART_ values). 
   * @param inside   The border (inside or outside )
   * @param imProperties the properties for evt handlers and info for the control 
   *        image map
   */
   public void setInteractionProperties(NodeDesc nodeD, Integer glyphType, int location, boolean inside,
        InteractionProperties imProperties)
   {   
     int part = location;
     // Suffix format is ".part.inside.glyph"; for example part 3, outside, glyph 5 gives
     // ".3.false.5". getNodeImageMap rebuilds the same string behind the event name, e.g.
     // "onClick.3.false.5", so the two formats must stay in step.
     String extraKey = ("." + part + "." + inside + "." +glyphType); 
     setNodeLocationImageMap(nodeD,imProperties,extraKey);
   }
  
  /**
   * Sets the image map properties for the given node, on
   * a node part (this should be one of the ContentType.PART_ variables).
   *
   * A CustomHTMLGenerator class should call this method when
   * producing an HTML image map for an Topology.
   *
   * @param nodeD the desc for the node we're setting handlers on the part for 
   * @param location The node part (one of the ContentType.PART_ values). 
   * @param inside   The border (inside or outside )
   * @param imProperties the properties for evt handlers and info for the control 
   *        image map
   */
   public void setInteractionProperties(NodeDesc nodeD,int location, boolean inside,
        InteractionProperties imProperties)
   {   
     int part = location;
     // Same suffix without the glyph, e.g. ".3.true". It is read when no glyph-specific value
     // exists for an event.
     String extraKey = ("." + part + "." + inside); 
     setNodeLocationImageMap(nodeD,imProperties,extraKey);
   }
   
  /**
   * Sets the image map properties for the given node as a whole.
   *
   * A CustomHTMLGenerator class should call this method when
   * producing an HTML image map for an Topology.
   *
   * @param nodeD the desc for the node we're setting handlers for 
   * @param imProperties the properties for evt handlers and info for the control 
   *        image map 
   */
  public void setInteractionProperties(NodeDesc nodeD,InteractionProperties imProperties)
  {
    // An empty suffix means whole-node values are stored under the bare event names.
    String extraKey = ""; 
    setNodeLocationImageMap(nodeD,imProperties,extraKey);
  }

  /**
   * Sets the image map properties for the given link. A CustomHTMLGenerator
   * class should call this method when producing an HTML image map for a 
   * Topology.
   *
   * @param linkD the desc for the link we're setting handlers on the part for
   * @param imProps the properties for evt handlers and info for the control 
   *        image map 
   */
  public void setInteractionProperties(LinkDesc linkD, InteractionProperties imProps) {

    // A null link is ignored. Link values always use the bare event names as keys.
    if (linkD == null) {
      return;
    }
    
    // Same rule as for nodes: null clears every key, otherwise only non-null fields overwrite.
    if (imProps == null) {
      linkD.removeUserAttribute(onMouseOut);
      linkD.removeUserAttribute(onMouseOver);
      linkD.removeUserAttribute(hRef);
      linkD.removeUserAttribute(onClick);
      linkD.removeUserAttribute(alt);
      linkD.removeUserAttribute(title);
      linkD.removeUserAttribute(generic0);
      linkD.removeUserAttribute(generic1);
      linkD.removeUserAttribute(generic2);
      linkD.removeUserAttribute(generic3);
      linkD.removeUserAttribute(generic4);
      linkD.removeUserAttribute(generic5);
      linkD.removeUserAttribute(generic6);
      linkD.removeUserAttribute(generic7);
      linkD.removeUserAttribute(generic8);
      linkD.removeUserAttribute(generic9);
    } else {
      if (imProps.onMouseOut != null)
        linkD.setUserAttribute(onMouseOut, imProps.onMouseOut);

      if (imProps.onMouseOver != null)
        linkD.setUserAttribute(onMouseOver, imProps.onMouseOver);

      if (imProps.hRef != null)
        linkD.setUserAttribute(hRef, imProps.hRef);

      if (imProps.onClick != null)
        linkD.setUserAttribute(onClick, imProps.onClick);

      if (imProps.alt != null)
        linkD.setUserAttribute(alt, imProps.alt);

      if (imProps.title != null)
        linkD.setUserAttribute(title, imProps.title);

      if (imProps.generic0 != null)
        linkD.setUserAttribute(generic0, imProps.generic0);
      if (imProps.generic1 != null)
        linkD.setUserAttribute(generic1, imProps.generic1);
      if (imProps.generic2 != null)
        linkD.setUserAttribute(generic2, imProps.generic2);
      if (imProps.generic3 != null)
        linkD.setUserAttribute(generic3, imProps.generic3);
      if (imProps.generic4 != null)
        linkD.setUserAttribute(generic4, imProps.generic4);
      if (imProps.generic5 != null)
        linkD.setUserAttribute(generic5, imProps.generic5);
      if (imProps.generic6 != null)
        linkD.setUserAttribute(generic6, imProps.generic6);
      if (imProps.generic7 != null)
        linkD.setUserAttribute(generic7, imProps.generic7);
      if (imProps.generic8 != null)
        linkD.setUserAttribute(generic8, imProps.generic8);
      if (imProps.generic9 != null)
        linkD.setUserAttribute(generic9, imProps.generic9);
    } 
  }

  /** Converts context sensitive substrings inside of the OnClick, OnDblClick.. 
   *  String into actual values for those fields
   */
  protected String convertNodeString(String inputString,
				     LayoutNodeContainer lnc,
				     LayoutNode ln)
  {
    // Uses the whole node. part and inside are ignored when no part rectangle is passed.
    Rectangle nodeBounds = this.getNodeBounds(ln.getVizId());

    // Convert for the whole node, not a node part
    return convertNodeString(inputString,lnc,ln,nodeBounds,null,-1,false);
  }

  /**
   * Substitutes in real values for a node.
   * $LABEL$, $GLYPH$, $CONTENTTYPE$, $VIZID$, $DATAID$, $ATTR_name$
   * $X$ and $Y$ refer to the coordinates of the node. If nodePartRect is
   * given, then they refer to the X, Y for the part, since each part could
   * have a separate coordinate.
   *
   * $WIDTH$ and $HEIGHT$ refer to the width and height of the node or
   * node part.
   */
  protected String convertNodeString(String inputString,
				     LayoutNodeContainer lnc,
				     LayoutNode ln,
                                     Rectangle nodeBounds,
                                     Rectangle2D.Double nodePartRect,
                                     int part,
				     boolean inside) {
      
    Node dataNode = ln.getDataNode();
    NodeDesc nodeD = ln.getNodeDesc();
    String retString = inputString;

    String label = "";
    Integer glyph = null;
    ContentType contentType;
    
    // Without a part rectangle, label, glyph and content type come from the node as a whole. With
    // one, they come from that part.
    if (nodePartRect == null) {
      label = (String)nodeD.getAttribute(ContentType.getContentKey(ContentType.LABEL));
      glyph = (Integer)nodeD.getAttribute(ContentType.getContentKey(ContentType.GLYPH));
      contentType = nodeD.getActiveNodeContent();
    } else {
      label= (String)nodeD.getAttribute(part,inside,ContentType.getContentKey(ContentType.LABEL));
      glyph = (Integer)nodeD.getAttribute(part,inside,ContentType.getContentKey(ContentType.GLYPH));
      contentType = nodeD.getActiveNodeContent(part,inside);
    }

    // replace the context variables in the string with actual values
    retString = UtilFunctions.patternReplace(retString, "$LABEL$", encodeHtml(label));
    retString = UtilFunctions.patternReplace(retString, "$GLYPH$", encodeHtml(GlyphAttribute.getGlyphString(glyph)));
    retString = UtilFunctions.patternReplace(retString, "$CONTENTTYPE$", encodeHtml(contentType.toString()));
    retString = UtilFunctions.patternReplace(retString, "$VIZID$", encodeHtml(ln.getVizId().toString()));
    if (dataNode != null) {
      retString = UtilFunctions.patternReplace(retString, "$DATAID$", encodeHtml(dataNode.getDataId().toString()));
    } else {
      retString = UtilFunctions.patternReplace(retString, "$DATAID$", "");
    }

    // These positions serve only as flags. The zoom lookup and coordinate work run only when a
    // geometric token is present.
    int idxOfX = retString.indexOf("$X$");
    int idxOfY = retString.indexOf("$Y$");
    int idxOfWidth = retString.indexOf("$WIDTH$");
    int idxOfHeight = retString.indexOf("$HEIGHT$");

    if (idxOfX > -1 || idxOfY > -1 || idxOfWidth > -1 || idxOfHeight > -1) {
      double zoomFactor = lnc.getZoomFactor();
      
      // Get the left and top coordinates
      // Find the x,y of the node/node-part from the node bounds

      int nodeLeft = nodeBounds.x;
      int nodeTop = nodeBounds.y;

      if (nodePartRect == null)
      {
        // Replace X,Y,Width and Height if appropriate
        // The bounds on the node are well known, so all that has to be done
        // is translate the nodeBounds to get the correct coordinates

        if (idxOfX > -1 || idxOfY > -1)
        {
          // For the whole node, $X$ and $Y$ are moved left and up by the outer west width and outer
          // north height scaled by the zoom factor. For example bounds.x 100 with a scaled value of
          // 6 gives $X$ 94. $WIDTH$ and $HEIGHT$ come from the node bounds.
          int outerNorthernHeight = (int)Math.round(nodeD.getMeasurement
            (6,zoomFactor));
          int outerWesternWidth = (int)Math.round(nodeD.getMeasurement
            (2,zoomFactor));
        
          nodeLeft=Math.round(nodeLeft - outerWesternWidth);
          nodeTop=Math.round(nodeTop - outerNorthernHeight);

          retString = UtilFunctions.patternReplace(retString, "$X$", String.valueOf(nodeLeft));
          retString = UtilFunctions.patternReplace(retString, "$Y$", String.valueOf(nodeTop));
        }
        
        retString = UtilFunctions.patternReplace(retString, "$WIDTH$", 
          String.valueOf(nodeBounds.width));
        retString = UtilFunctions.patternReplace(retString, "$HEIGHT$", 
          String.valueOf(nodeBounds.height));
      }
      else
      {
        // The rect for the part, needs to be translated with the node bounds
        Rectangle2D.Double rect = nodePartRect;

        // New new X,Y is the nodeBounds.x + part.x
        
        nodeLeft=(int)Math.round(nodeLeft + rect.x);
        nodeTop=(int)Math.round(nodeTop + rect.y);

        // For a part, the part rectangle is offset from the node bounds, so bounds.x 100 and
        // rect.x 12.4 give $X$ 112. $WIDTH$ and $HEIGHT$ are doubles here and are written with a
        // decimal point, e.g. 20.0.
        retString = UtilFunctions.patternReplace(retString, "$X$", String.valueOf(nodeLeft));
        retString = UtilFunctions.patternReplace(retString, "$Y$", String.valueOf(nodeTop));
        retString = UtilFunctions.patternReplace(retString, "$WIDTH$", String.valueOf(rect.width));
        retString = UtilFunctions.patternReplace(retString, "$HEIGHT$", String.valueOf(rect.height));
      }
    }
      
    // $ATTR_name$ tokens are resolved from the data node's attributes. Without a data node they
    // stay in the output untouched.
    if (dataNode != null) {
      int startIdx = 0;
      int endIdx = 0;
      String attrib = null;
      int occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
      while (occurrenceIdx != -1) {
	// The name runs from just after the 6-character "$ATTR_" to the next '$', so "$ATTR_city$"
	// looks up "city". An unterminated token ends the scan and is left as is.
	endIdx = retString.indexOf('$', occurrenceIdx + 6);
	if (endIdx != -1) {
	  attrib = retString.substring(occurrenceIdx + 6, endIdx);
	  endIdx = endIdx + 1;
	  // The attribute value is cast to String, so attributes referenced this way must hold
	  // Strings.
	  retString = UtilFunctions.patternReplace(retString, retString.substring(occurrenceIdx, endIdx),
			   encodeHtml((String)dataNode.getAttribute(attrib)));
	  startIdx = occurrenceIdx + 1;
	  occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
	} else {
	  occurrenceIdx = -1;
	}
      }
      return retString;
	
    } else {
      return retString;
    }
  }

  /**
   * Stores the image map properties for a given control. A 
   * CustomHTMLGenerator class should call this method when producing an HTML
   * image map for a Topology. 
   *
   * @param control One of the values defined here. 
   * @param imProperties the properties for evt handlers and info for the control 
   *        image map 
   */
  public void setInteractionProperties(int control, InteractionProperties imProperties) {
    controlImageMapProperties.put(new Integer(control), imProperties);
  }


  /** Creates image map coordinates for one node
   * 
   */
  protected String getNodeImageMap(Object nodeId) {
    return getNodeImageMap(nodeId, lastLayoutNodeContainer);
  }

  
  /**
   * Creates the image map for the given node.
   */
  protected String getNodeImageMap(Object nodeId, LayoutNodeContainer lnc) {
    String imageMap = null;
    // Returns null when the viz id is not in the container.
    LayoutNode ln = Topology.getLayoutNodeByVizId(nodeId, lnc);
    if (ln != null) {
      imageMap = getNodeImageMap(ln, lnc);
    }
    return imageMap;
  }

  
  /** Creates image map coordinates for one node
   * 
   */
  protected String getNodeImageMap(LayoutNode ln) {	    
      return getNodeImageMap(ln,lastLayoutNodeContainer);
  }  
  
  /** Creates a string that will be placed inside an HTML image map for 
   *  this node, and all the node parts. If the node or node-part did not
   *  have any ImageMapProperties, this method will not generate any
   *  image map code that would reference this node.
   */
  protected String getNodeImageMap(LayoutNode ln, LayoutNodeContainer lnc) {
    return getNodeImageMap(ln, lnc, 0, 0);
  }

  /**
   * Creates the HTML image map for a node in a LayoutNodeContainer
   */
  protected String getNodeImageMap(LayoutNode ln, 
                                   LayoutNodeContainer lnc,
                                   int xOffset, 
				   int yOffset) {

    // This margin box clamps the whole-node area only; part areas are not clamped.
    int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
    int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);

    int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
    int rightCoord = width - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
    int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
    int bottomCoord = height - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);
    
    StringBuffer imageMap = new StringBuffer();

    // Dummy nodes and nodes without a data node produce an empty string.
    if (!ln.isDummy() && ln.getDataNode() != null) {

      // the bounds of the node, including parts
      Rectangle rect = getNodeBounds(ln.getVizId(),lnc);
      
      NodeDesc nodeD = ln.getNodeDesc();
      double zoomFactor = lnc.getZoomFactor();

      String key = null;
      String strForPartEventCombo = null;

      Rectangle2D.Double nodePartRect = null;
      int partLeft = 0;
      int partRight = 0;
      int partTop = 0;
      int partBottom = 0;

      int nodeLeft = rect.x;
      int nodeRight = 0;
      int nodeTop = rect.y;
      int nodeBottom = 0;

      // The first matching event of a part opens the AREA tag with its coordinates. Later events
      // of that part only append attributes.
      boolean firstTimeInNodePart;
      boolean generatedImageMapCodeForPart;
      
    /** Processing Starts By looping through Node Parts */
     for(int i = 0; i < allPossibleNodeParts.size(); i ++)
     {
       firstTimeInNodePart = true;
       generatedImageMapCodeForPart = false;
       
       int curNodePart = ((Integer)allPossibleNodeParts.elementAt(i)).intValue();
       
       boolean inside = true;
       // Inside and outside parts share part numbers and differ only by the inside flag in the
       // key.
       if (InternalDescUtil.isOutside(curNodePart))
       {
           curNodePart = curNodePart - InternalDescUtil.LOCATION_OUTER;
           inside = false;
       }
       boolean drawFull = false;
       // A null rectangle means the part is not in use, and it is skipped.
       nodePartRect = InternalDescUtil.getLocationRect(nodeD,curNodePart, inside, zoomFactor, drawFull);
       if (nodePartRect != null) // If this NodePart is in use
       {
         Integer glyph = (Integer)nodeD.getAttribute(curNodePart,inside,ContentType.getContentKey(ContentType.GLYPH));
         // Parts showing GLYPH_NONE produce no area.
         if (glyph != GlyphAttribute.GLYPH_NONE) // If glyph used for this part is not GLYPH_NONE
         {
           // nodeLeft and nodeTop start at the node bounds. The whole-node area below starts from
           // these values.
           nodeLeft = Math.round( ( rect.x )  );
           nodeTop = Math.round( ( rect.y ) );       
             
         /** Start Processing for Events on this Node Part */
           boolean generatedImageMapCodeForGlyph = false;
	         for(int j = 0; j < allPossibleNodeEvents.size(); j++)
	         {
    	        String curNodeEvent = (String)allPossibleNodeEvents.elementAt(j);	    
    	        // Reset for each event, so the part-only lookup runs whenever the glyph-specific
    	        // key for this event is missing.
    	        generatedImageMapCodeForGlyph = false;

  	          if(glyph!= null) // If the Glyph for a part is not null //  
  	          {
  	            int curNodeGlyph = glyph.intValue();
      
      	        // Lookup order for each event is event.part.inside.glyph first, then
      	        // event.part.inside. A missing title falls back to the alt value under the same
      	        // suffix.
      	        key = curNodeEvent + "." + curNodePart + "." + inside + "." + curNodeGlyph;
      	        strForPartEventCombo = (String)nodeD.getUserAttribute(key);
        	      if(strForPartEventCombo==null && curNodeEvent.equals("title"))
        	      {
        	         key = "alt" + "." + curNodePart + "." + inside + "." + curNodeGlyph;
        	         strForPartEventCombo = (String)nodeD.getUserAttribute(key); 	
        	      }
      	        if(strForPartEventCombo!=null)
      	        {
      	          if(firstTimeInNodePart)
      	          {
                    // Coordinates are node bounds plus part offset plus the caller's offset. For
                    // example rect.x 100, part x 12.4 and xOffset 5 give left 117. Right is left
                    // plus the part width, rounded.
                    partLeft = (int)Math.round(nodeLeft + nodePartRect.x) + xOffset;
                    partTop = (int)Math.round(nodeTop + nodePartRect.y)  + yOffset;
                    partRight = (int)Math.round(partLeft + nodePartRect.width);
                    partBottom = (int)Math.round(partTop + nodePartRect.height);
                    
                    imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
                    imageMap.append(partLeft).append(",").append(partTop).append(",").append(partRight)
                    .append(",").append(partBottom).append("\" ");
                    firstTimeInNodePart = false;
                    
                  }
                  // Generic values are inserted as raw attribute text after variable substitution,
                  // with no name or quotes added.
                  if(!genericEvents.contains(curNodeEvent)) // If the current Event is not Generic.
                  {
                    imageMap.append(curNodeEvent).append("=\"")
                     .append(convertNodeString(strForPartEventCombo,lnc,ln,rect,nodePartRect,curNodePart,inside))
                     .append("\" ");  
		              }
		              else
		              {
		                imageMap.append(convertNodeString(strForPartEventCombo,lnc,ln,rect,nodePartRect,curNodePart,inside))
		                .append(" "); //For Generic Type write the value without arg
	                }
	                generatedImageMapCodeForPart = true;
                  generatedImageMapCodeForGlyph = true;
      	        }
      	      }
            if(!generatedImageMapCodeForGlyph) // No glyph specific code, process the Node Part for Its Events
            {
              key = curNodeEvent + "." + curNodePart + "." + inside; 
              strForPartEventCombo = (String)nodeD.getUserAttribute(key);
              if(strForPartEventCombo==null && curNodeEvent.equals("title"))
              {
                 key = "alt" + "." + curNodePart + "." + inside;
                 strForPartEventCombo = (String)nodeD.getUserAttribute(key); 	
              }
              if(strForPartEventCombo!=null)
              {
                  if(firstTimeInNodePart)
                {
                  partLeft = (int)Math.round(nodeLeft + nodePartRect.x) + xOffset;
                  partTop = (int)Math.round(nodeTop + nodePartRect.y)  + yOffset;
                  partRight = (int)Math.round(partLeft + nodePartRect.width);
                  partBottom = (int)Math.round(partTop + nodePartRect.height);
                    
                  imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
                  imageMap.append(partLeft).append(",").append(partTop).append(",").append(partRight)
                  .append(",").append(partBottom).append("\" ");
                  firstTimeInNodePart = false;
                    
                }
                if(!genericEvents.contains(curNodeEvent))
                {
                  imageMap.append(curNodeEvent).append("=\"")
                  .append(convertNodeString(strForPartEventCombo,lnc,ln,rect,nodePartRect,curNodePart,inside))
                  .append("\" ");                                    
		            }	
		            else
		            {
	                imageMap.append(convertNodeString(strForPartEventCombo,lnc,ln,rect,nodePartRect,curNodePart,inside))
		              .append(" ");
	              }
	              generatedImageMapCodeForPart = true;
	            }  
	           }
	         }
         /** End of Processing for Events on this Node Part */ 
	        
	        if(generatedImageMapCodeForPart) // Close the AREA tag if Event data was present 
	        {
	          // The tag is closed only when some event produced output, so unused parts leave no
	          // open tag.
	          imageMap.append(">\n");
            generatedImageMapCodeForPart = false;
          }
        }// If glyph used for this part is not GLYPH_NONE ends here
      }
      
     }// If this NodePart is in use ends here 
    /** Processing Ends By looping through Node Parts */
    
    /** Start Processing for Events on Total Node without considering Glyph */
    generatedImageMapCodeForPart = false;
    // Whole-node area. Keys are the bare event names, with the same title-to-alt fallback.
    firstTimeInNodePart = true;    
    // Moves the origin left and up by the scaled measurements, matching the $X$/$Y$ shift in
    // convertNodeString. Right and bottom add two other scaled measurements to that origin.
    int outerNorthernHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,zoomFactor));
    int outerWesternWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,zoomFactor));
          
    nodeLeft = nodeLeft - outerWesternWidth; // Offset the left coordinate with outerwidth
    nodeTop = nodeTop - outerNorthernHeight; // Offset the top coordinate with outerheight
    
    nodeRight = (int)Math.round(nodeLeft + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor));
    nodeBottom = (int)Math.round(nodeTop + nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor));

    nodePartRect = null;
    
    for(int j = 0; j < allPossibleNodeEvents.size(); j ++)
    {
    	String curNodeEvent = (String)allPossibleNodeEvents.elementAt(j);
	    key = curNodeEvent;
        strForPartEventCombo = (String)nodeD.getUserAttribute(key);
	    if(strForPartEventCombo==null && key.equals("title"))
	    {
	       strForPartEventCombo = (String)nodeD.getUserAttribute("alt"); 	
	    }
	    
        if(strForPartEventCombo!=null)
      	{
      	    if(firstTimeInNodePart) 
      	    {

            // The offset is applied before clamping, and the clamp keeps the area inside the
            // margin box. For example a left of 2 with leftCoord 10 becomes 10.
            nodeLeft+=xOffset;
            nodeTop+=yOffset;
            nodeRight+=xOffset;
            nodeBottom+=yOffset;

            // make sure the image maps are not going outside of the APF node area
            nodeLeft = Math.max(nodeLeft,leftCoord);
            nodeTop = Math.max(nodeTop,topCoord);
            nodeRight = Math.min(nodeRight,rightCoord);
            nodeBottom = Math.min(nodeBottom,bottomCoord);

            imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");  
            imageMap.append(nodeLeft).append(",").append(nodeTop).append(",").append(nodeRight).append(",")
            .append(nodeBottom).append("\" ");  
            firstTimeInNodePart = false;
            
          }
      	  if(!genericEvents.contains(curNodeEvent)) // If the current Event is not Generic.
          {
           imageMap.append(curNodeEvent).append("=\"")
           .append(convertNodeString(strForPartEventCombo,lnc,ln,rect,nodePartRect,-1,false))
           .append("\" ");  
	      }
	      else
	      {
	        imageMap.append(convertNodeString(strForPartEventCombo,lnc,ln,rect,nodePartRect,-1,false))
	        .append(" "); //For Generic Types write only the value without arg
	      }
	      generatedImageMapCodeForPart = true;
    	}
    }
    if(generatedImageMapCodeForPart) // End the AREA event tag
    {
        // Unlike part tags this one ends without a newline; getImageMapCode adds the line break.
        imageMap.append(">");
        generatedImageMapCodeForPart = false;
    }
    /** End of Processing for Events on Total Node without considering Glyph */
    return imageMap.toString();
    }
    return imageMap.toString();
  }
  
  
  /** Converts context sensitive substrings inside of the OnClick, OnDblClick, etc. 
   *  String into actual values for those fields
   */
  protected String convertLinkString(String inputString,
				     LayoutNodeContainer lnc,
				     LayoutNode srcLn,
				     LayoutNode dstLn,
				     Link link) {
      
    Node srcDataNode = srcLn.getDataNode();
    Node dstDataNode = dstLn.getDataNode();
    String retString = inputString;

     // replace the context variables in the string with actual values
    retString = UtilFunctions.patternReplace(retString, "$LABEL$", 
      encodeHtml((String)getLinkDesc(link).getAttribute(LinkAttribute.LABEL)));
    retString = UtilFunctions.patternReplace(retString, "$SRC_VIZID$", encodeHtml(srcLn.getVizId().toString()));
    // A missing data node gives an empty DATAID, while the VIZIDs are always substituted.
    if (srcDataNode != null) {
      retString = UtilFunctions.patternReplace(retString, "$SRC_DATAID$", encodeHtml(srcDataNode.getDataId().toString()));
    } else {
      retString = UtilFunctions.patternReplace(retString, "$SRC_DATAID$", "");
    }
    retString = UtilFunctions.patternReplace(retString, "$DST_VIZID$", encodeHtml(dstLn.getVizId().toString()));
    if (dstDataNode != null) {
      retString = UtilFunctions.patternReplace(retString, "$DST_DATAID$", encodeHtml(dstDataNode.getDataId().toString()));
    } else {
      retString = UtilFunctions.patternReplace(retString, "$DST_DATAID$", "");
    }

    int startIdx = 0;
    int endIdx = 0;
    String attrib = null;
    // $ATTR_name$ reads the link's own attributes with the same scan as convertNodeString, with no
    // data-node condition.
    int occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
    while (occurrenceIdx != -1) {
      endIdx = retString.indexOf('$', occurrenceIdx + 6);
      if (endIdx != -1) {
	attrib = retString.substring(occurrenceIdx + 6, endIdx);
	endIdx = endIdx + 1;
	retString = UtilFunctions.patternReplace(
	                retString,
	                retString.substring(occurrenceIdx, endIdx),
	                encodeHtml((String)link.getAttribute(attrib)));
	startIdx = occurrenceIdx + 1;
	occurrenceIdx = retString.indexOf("$ATTR_", startIdx);
      } else {
	occurrenceIdx = -1;
      }
    }
    return retString;
    
  }


  /**
   * Creates the image map coordinates for the link /srcId -> dstId.
   * 
   * If the link has no interaction properties or lies outside the
   * margins, null is returned.
   */
  protected String getLinkImageMap(Object srcId, Object dstId, Link link, LayoutNodeContainer lNodeC) {

    // rightCoord and bottomCoord are measured in from the width and height, e.g. a width of 400
    // less 24 gives 376.
    int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
    int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);

    int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
    int rightCoord = width - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
    int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
    int bottomCoord = height - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);
    
    return getLinkImageMap(srcId, dstId, link, lNodeC, leftCoord, topCoord, rightCoord, bottomCoord);
  }

  /**
   * Clips the segment (x1,y1)-(x2,y2) to the rectangle and returns {x1, y1, x2, y2} rounded. Each
   * endpoint keeps its role in the result. Endpoints are only moved along the line, so callers
   * reject segments wholly on one side first.
   */
  protected int[] clipLineToRect(int leftX, int topY, int rightX, int bottomY, int _x1, int _y1, int _x2, int _y2) {

    double x1 = _x1;
    double y1 = _y1;
    double x2 = _x2;
    double y2 = _y2;
    
    double leftEdge = leftX;
    double topEdge = topY;
    double rightEdge = rightX;
    double bottomEdge = bottomY;
    
    // A vertical line has no finite slope, so it is clipped on y alone.
    if (x1 == x2) {
      // Deal with special case with lines 
      // that are exactly vertical
      if (y1 < y2) {
        // Make sure the line is within the bounds
        y1 = Math.max(y1, topEdge);
        y2 = Math.min(y2, bottomEdge);
      } else {
        // Make sure the line is within the bounds
        y1 = Math.min(y1, bottomEdge);
        y2 = Math.max(y2, topEdge);
      }
    } else {
      // Not a vertical line
      
      // Compute the slope and y-intercept
      double m = (y2 - y1) / (x2 - x1);
      // Line form is y = m*x + b. For (0,0)-(100,50), m is 0.5 and b is 0, and clipping x1 to a
      // left edge of 10 gives y1 5.
      double b = y2 - (m * x2);

      // Does one point have to be clipped at all?
      // Check for the left and right edges
      if (x1 < x2) {
        if (x1 < leftEdge) {
          // Have to adjust to a new x1 clipped
          x1 = leftEdge;
          // Compute the new y1
          y1 = m * x1 + b;
        }
        if (x2 > rightEdge) {
          // Have to adjust to a new x2 clipped
          x2 = rightEdge;
          // Compute the new y2
          y2 = m * x2 + b;
        }
      } else {
        // x2 < x1
        if (x2 < leftEdge) {
          // Have to adjust to a new x2 clipped 
          x2 = leftEdge;
          // Compute the new y2
          y2 = m * x2 + b;
        }
        if (x1 > rightEdge) {
          // Have to adjust to a new x1 clipped
          x1 = rightEdge;
          // Compute the new y1
          y1 = m * x1 + b;
        }
      }

      // Does one point have to be clipped at all?
      // Remember that y1 < y2 means that (x1,y1)
      // is the top of the line, and (x2,y2)
      // is the bottom of the line
      // REMEMBER THAT Y IS ALWAYS GREATER AS WE GO DOWN
      
      if (y1 < y2) {
        // Y grows downward, so the smaller y is the upper end. x is recovered as (y - b) / m; with
        // m 0.5, b 0 and a top edge of 10, x becomes 20.
        if (y1 < topEdge) {
          // Have to adjust to a new y1 clipped
          y1 = topEdge;
          // Compute the new x1
          x1 = (y1 - b) / m;
        }
        if (y2 > bottomEdge) {
          // Have to adjust to a new y2 clipped
          y2 = bottomEdge;
          // Compute the new x2
          x2 = (y2 - b) / m;
        }
      } else {
        // y2 < y1
        if (y2 < topEdge) {
          // Have to adjust to a new y2 clipped
          y2 = topEdge;
          // Compute the new x2
          x2 = (y2 - b) / m;
        }
        if (y1 > bottomEdge) {
          // Have to adjust to a new y1 clipped
          y1 = bottomEdge;
          // Compute the new x1
          x1 = (y1 - b) / m;
        }
      }
    } // end if this is a vertical line

    int[] results = new int[4];
    results[0] = (int) Math.round(x1);
    results[1] = (int) Math.round(y1);
    results[2] = (int) Math.round(x2);
    results[3] = (int) Math.round(y2);
    return results;
  }

  
  protected String getLinkImageMap(Object srcId, Object dstId, Link link, LayoutNodeContainer lNodeC, 
	int leftCoord, int topCoord, int rightCoord, int bottomCoord) {

    LinkDesc linkD = getLinkDesc(link);
    Integer srcLoc = (Integer)linkD.getAttribute(LayoutManager.SRCLOC);
    Integer dstLoc = (Integer)linkD.getAttribute(LayoutManager.DESTLOC);
    LayoutNode srcNode = lNodeC.getLayoutNode(srcId);
    LayoutNode dstNode = lNodeC.getLayoutNode(dstId);

    // Get the correct locations for the source and destination link points
    Point2D.Double srcPt = srcNode.getLinkCoords(srcLoc);
    Point2D.Double dstPt = dstNode.getLinkCoords(dstLoc);
    
    Point alignAdjust = getAlignAdjust();

    srcPt.setLocation(srcPt.getX()+alignAdjust.getX(), srcPt.getY()+alignAdjust.getY());
    dstPt.setLocation(dstPt.getX()+alignAdjust.getX(), dstPt.getY()+alignAdjust.getY());

    // Round off the line details
    int x1 = (int) Math.round(srcPt.x);
    int y1 = (int) Math.round(srcPt.y);
    int x2 = (int) Math.round(dstPt.x);
    int y2 = (int) Math.round(dstPt.y);

    // Only create image map if values are within the bounds
    if ( (x1 <= leftCoord && x2 <=leftCoord) ||
	 (x1 >= rightCoord && x2 >= rightCoord) || 
         (y1 <= topCoord && y2 <= topCoord) ||
	 (y1 >= bottomCoord && y2 >= bottomCoord)) {
      return null;
    }

    // Get values that fit into the bounds
    int[] coordArr = clipLineToRect(leftCoord, topCoord, rightCoord, bottomCoord, x1, y1, x2, y2);

    // Round off the line details
    x1 = coordArr[0];
    y1 = coordArr[1];
    x2 = coordArr[2];
    y2 = coordArr[3];

    // Base hotspot buffer around the line
    double polyBuf = 3.0;
    
    // For wide lines, have the polygon extend closer to the middle of the line
    int linkThickness = ((Integer)linkD.getAttribute(LinkAttribute.THICKNESS)).intValue() - 1;
    polyBuf += linkThickness;

    int x3, y3, x4, y4;

    // Calculate if its a dx or dy based the largest axis
    double dx = Math.abs(x1 - x2);
    double dy = Math.abs(y1 - y2);

    // Mostly horizontal lines are widened vertically and mostly vertical ones horizontally, so the
    // band never collapses. For example (10,50)-(110,60) with buffer 3 gives corners (10,47),
    // (110,57), (110,63), (10,53).
    if (dx > dy) {

      // The line is more horizontal than vertical
      
      // introduce a bit of rounding so we extend a bit
      // beyond the line
      // Transform all the coordinates along the horizontal axis
      x1 = Math.round(x1);
      x2 = Math.round(x2);
      x3 = Math.round(x1);
      y3 = (int)Math.round(y1 + polyBuf);
      x4 = Math.round(x2);
      y4 = (int)Math.round(y2 + polyBuf);

      y1 = (int)Math.round(y1 - polyBuf);
      y2 = (int)Math.round(y2 - polyBuf);
      
    } else {
      
      // Round off the line details
      y1 = Math.round(y1);
      y2 = Math.round(y2);
      x3 = (int)Math.round(x1 + polyBuf);
      y3 = Math.round(y1);
      x4 = (int)Math.round(x2 + polyBuf);
      y4 = Math.round(y2);

      x1 = (int)Math.round(x1 - polyBuf);
      x2 = (int)Math.round(x2 - polyBuf);
    }


    StringBuffer imgMap = null; 
    boolean initialCode = false;

    // Process all the event types for Links
    for ( int i = 0; i < allPossibleNodeEvents.size(); i++) {
        
        String eventKey = (String)allPossibleNodeEvents.elementAt(i);
        String imCode = (String)linkD.getUserAttribute(eventKey);
        if (imCode != null) {
          if (!initialCode) {
            // Only init if code for any of the image map 
            // properties is non-null
            imgMap = new StringBuffer();
            // Corner order 1, 2, 4, 3 walks round the band, so the polygon does not cross itself.
            imgMap.append("<AREA SHAPE=\"POLYGON\" COORDS=\"");
            imgMap.append(x1).append(",").append(y1).append(",");
            imgMap.append(x2).append(",").append(y2).append(",");
            imgMap.append(x4).append(",").append(y4).append(",");
            imgMap.append(x3).append(",").append(y3).append("\" ");
            initialCode = true;
          }
          
          // Convert image map related strings for link
          imCode = convertLinkString(imCode, lNodeC, srcNode, dstNode, link);
          // Generic values are written as raw attribute text, as for nodes and controls.
          if (!genericEvents.contains(eventKey)) {
            imgMap.append(eventKey).append("=\"");
            imgMap.append(imCode).append("\" ");
          } else {
            imgMap.append(imCode).append(" ");
          }
        }
    }
    
    if (initialCode) {
      imgMap.append(">");
      return imgMap.toString();
    } else {
      // Returns null rather than an empty string, so getImageMapCode skips the line entirely.
      return null;
    }
  }

  
/**
 * Creates the string inside an HTML image map that will reference the
 * control with the following special name constant.
 * 
 * Valid special names:
 * LEFT_ARROW,RIGHT_ARROW, UP_ARROW, DOWN_ARROW, CANVAS
 */
protected String getControlImageMap(int control) {

    InteractionProperties imProp = null;
    // With no stored properties, imProp is null. Arrows still get an AREA with coordinates only,
    // while CANVAS gets nothing.
    imProp = (InteractionProperties)controlImageMapProperties.get(new Integer(control));
    StringBuffer imageMap = new StringBuffer();
    if (control==LEFT_ARROW || control==RIGHT_ARROW || control==UP_ARROW || control==DOWN_ARROW) {
      
      // These bounds come from the arrow images built by createArrows.
      Rectangle rect = getArrowBounds(control);
      
      imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
      imageMap.append(rect.x).append(",").append(rect.y).append(",");
      imageMap.append(rect.x + rect.width).append(",")
          .append(rect.y + rect.height).append("\" ");
      // Control values are written as stored, without encodeHtml or variable substitution. When
      // title is null, the alt value is written as the title.
      if (imProp != null) {
        if (imProp.onMouseOut != null)
          imageMap.append("onMouseOut=\"").append(imProp.onMouseOut).append("\" ");
        if (imProp.onMouseOver != null)
          imageMap.append("onMouseOver=\"").append(imProp.onMouseOver).append("\" ");
        if (imProp.hRef != null)
          imageMap.append("hRef=\"").append(imProp.hRef).append("\" ");
        if (imProp.onClick != null)
          imageMap.append("onClick=\"").append(imProp.onClick).append("\" ");
        if (imProp.alt != null)
          imageMap.append("alt=\"").append(imProp.alt).append("\" ");
        if (imProp.title != null)
          imageMap.append("title=\"").append(imProp.title).append("\" ");
        else if (imProp.alt != null)
          imageMap.append("title=\"").append(imProp.alt).append("\" ");

        if (imProp.generic0 != null)
        imageMap.append(imProp.generic0).append(" ");
        if (imProp.generic1 != null)
        imageMap.append(imProp.generic1).append(" ");
        if (imProp.generic2 != null)
        imageMap.append(imProp.generic2).append(" ");
        if (imProp.generic3 != null)
        imageMap.append(imProp.generic3).append(" ");
        if (imProp.generic4 != null)
        imageMap.append(imProp.generic4).append(" ");
        if (imProp.generic5 != null)
        imageMap.append(imProp.generic5).append(" ");
        if (imProp.generic6 != null)
        imageMap.append(imProp.generic6).append(" ");
        if (imProp.generic7 != null)
        imageMap.append(imProp.generic7).append(" ");
        if (imProp.generic8 != null)
        imageMap.append(imProp.generic8).append(" ");
        if (imProp.generic9 != null)
        imageMap.append(imProp.generic9).append(" ");
      }
      imageMap.append(">");
    } else if (control==CANVAS) {
      if (imProp != null) {
	
	// The canvas area is the margin box, e.g. a width of 400 less 24 gives a right of 376.
	int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
	int rightCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH) - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
	int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
	int bottomCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT) - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);

	imageMap.append("<AREA SHAPE=\"Rect\" COORDS=\"");
	imageMap.append(leftCoord).append(","); 
	imageMap.append(topCoord).append(",");
	imageMap.append(rightCoord).append(",");
	imageMap.append(bottomCoord).append("\" ");
	if (imProp.onMouseOut != null)
	  imageMap.append("onMouseOut=\"").append(imProp.onMouseOut).append("\" ");
	if (imProp.onMouseOver != null)
	  imageMap.append("onMouseOver=\"").append(imProp.onMouseOver).append("\" ");
	if (imProp.hRef != null)
	  imageMap.append("hRef=\"").append(imProp.hRef).append("\" ");
	if (imProp.onClick != null)
	  imageMap.append("onClick=\"").append(imProp.onClick).append("\" ");
	if (imProp.alt != null)
	  imageMap.append("alt=\"").append(imProp.alt).append("\" ");
	if (imProp.title != null)
	  imageMap.append("title=\"").append(imProp.title).append("\" ");
	else if (imProp.alt != null)
	  imageMap.append("title=\"").append(imProp.alt).append("\" ");

	if (imProp.generic0 != null)
	  imageMap.append(imProp.generic0).append(" ");
	if (imProp.generic1 != null)
	  imageMap.append(imProp.generic1).append(" ");
	if (imProp.generic2 != null)
	  imageMap.append(imProp.generic2).append(" ");
	if (imProp.generic3 != null)
	  imageMap.append(imProp.generic3).append(" ");
	if (imProp.generic4 != null)
	  imageMap.append(imProp.generic4).append(" ");
	if (imProp.generic5 != null)
	  imageMap.append(imProp.generic5).append(" ");
	if (imProp.generic6 != null)
	  imageMap.append(imProp.generic6).append(" ");
	if (imProp.generic7 != null)
	  imageMap.append(imProp.generic7).append(" ");
	if (imProp.generic8 != null)
	  imageMap.append(imProp.generic8).append(" ");
	if (imProp.generic9 != null)
	  imageMap.append(imProp.generic9).append(" ");

	imageMap.append(">");
      }
    }
    return imageMap.toString();
  }

  /**
   * Returns the bounds of an arrow given its position. 
   *
   * @param arrow  One of the values defined here
   */
  protected Rectangle getArrowBounds(int arrow){

    // Arrows are centred on each side; a height of 200 puts the left arrow's top at (200 - 21) / 2
    // = 89. Any other value returns null.
    Rectangle r = null;
    int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
    int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);

    switch (arrow) {
    case LEFT_ARROW:
      r = new Rectangle(0, (height-leftArrow.getHeight(null))/2, 
			leftArrow.getWidth(null), 
			leftArrow.getHeight(null));

      break;
    case RIGHT_ARROW:
      r = new Rectangle(width - rightArrow.getWidth(null), 
			(height-rightArrow.getHeight(null))/2, 
			rightArrow.getWidth(null),
			rightArrow.getHeight(null));
      break;
    case UP_ARROW:

      r = new Rectangle((width-upArrow.getWidth(null))/2, 0, 
			upArrow.getWidth(null), upArrow.getHeight(null));
      break;
    case DOWN_ARROW:
      r = new Rectangle((width-downArrow.getWidth(null))/2, 
			height - downArrow.getHeight(null), 
			downArrow.getWidth(null),
			downArrow.getHeight(null));
      break;
    }
    return r;
  }


  /**
   * Paints the arrows and puts bounds around the Topology if controls
   * are on. The arrow images are filled with the background color, so
   * they are recreated when it changes.
   */
  public void paint(Graphics g) {

    int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
    int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);
    Color bgColor = (Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR);

    // If the background color changes, then we need to recreate
    // the arrows to go with the new bg color
    if (bgColor != lastBackground) {
      createArrows();
    }

    // The box and arrows are drawn after super.paint so they sit on top of the topology.
    super.paint(g);

    if (controlsOn) {
      g.setColor(boxColor);
      // The box lies one pixel outside the edge area. A width of 400 with 24-pixel edges gives x
      // 23 and a box width of 400 - 48 + 1 = 353.
      g.drawRect(edgeLeft-1, edgeTop-1,
		 width -edgeLeft- edgeRight+1,
		 height -edgeTop-edgeBottom+1);
      
      g.drawImage(leftArrow, 0, (height-leftArrow.getHeight(null))/2, null);
      g.drawImage(rightArrow, width-rightArrow.getWidth(null),
		  (height-rightArrow.getHeight(null))/2, null);
      g.drawImage(upArrow,(width-upArrow.getWidth(null))/2, 0,null);
      g.drawImage(downArrow, (width-downArrow.getWidth(null))/2, 
		  height-downArrow.getHeight(null), null);
    }
  }
  
  /**
   * Returns the map element reference for this Topology.
   * 
   * A call to this method should only be made once a topology has been
   * drawn.
   *
   * @param imageMapName  The name of the image map that is referenced by 
   *                      image maps in this topology.
   */
  public String getImageMapCode(String imageMapName) {
      // Uses the container from the most recent draw, which is why a draw must come first.
      return getImageMapCode(imageMapName,lastLayoutNodeContainer);
  }
  
  /**
   * Creates the map element code for the Topology. Nodes and links that
   * lie outside the margins are left out of the string.
   *
   * This method is for use by advanced users only. Users of the 
   * ImageMapTopology class should instead use the getImageMapCode
   * method. 
   *
   * @param imageMapName  The name of the image map tag
   */
  protected String getImageMapCode(String imageMapName, LayoutNodeContainer lnodeC) {
    
    StringBuffer imageMap = null;
    imageMap = new StringBuffer("<MAP NAME=\"" + imageMapName + "\">");
    // Every line of the map ends with CRLF.
    imageMap.append("\r\n");
    
    int width = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH);
    int height = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT);

    int leftCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINLEFT);
    int rightCoord = width - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINRIGHT);
    int topCoord = topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINTOP);
    int bottomCoord = height - topD.getMeasurement(TopologyDesc.MEASUREMENT_MARGINBOTTOM);

    // Create map for nodes
    Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
    // Nodes come first, then links, then controls, then the canvas. Browsers give overlapping AREA
    // tags to the earlier one, so the canvas only takes clicks nothing else claims.
    while (nodeIdEnum.hasMoreElements()) {
        LayoutNode ln = lnodeC.getLayoutNode(nodeIdEnum.nextElement());
    
        // A node is skipped only when it lies wholly outside the margin box, with touching an edge
        // counting as outside. Nodes without properties still add an empty line.
        Rectangle rect = getNodeBounds(ln.getVizId(), lnodeC, topD);

        // Only process if node is within the visible bounds of the container
        if ( !(rect.x+rect.width <= leftCoord || 
               rect.y+rect.height <= topCoord || 
               rect.x >= rightCoord ||
               rect.y >= bottomCoord) 
             ) {

            imageMap.append(getNodeImageMap(ln, lnodeC)).append("\r\n");
        }
     }

    // Create map for links
    nodeIdEnum = lnodeC.getVizIdEnumeration();
    while (nodeIdEnum.hasMoreElements()) {
        Object srcId = nodeIdEnum.nextElement();
        // Each link is taken from its source's outgoing list, so it is visited once. linkInfo
        // holds {dstId, Link}.
        Enumeration linksOutEnum = lnodeC.getVizLinksOut(srcId);      

        while (linksOutEnum.hasMoreElements()) {
            Object[] linkInfo = (Object[])linksOutEnum.nextElement();
            Object dstId = linkInfo[NodeContainer.VIZID];
            Link link = (Link)linkInfo[NodeContainer.LINK];
            String imgMap = getLinkImageMap(srcId, dstId, link, lnodeC, 
                               leftCoord, topCoord, rightCoord, bottomCoord);

            if (imgMap != null) {
                imageMap.append(imgMap).append("\r\n");
            }

        }
    }

    // Arrow areas are written only while the controls are shown, since only then does paint draw
    // the arrows.
    if(getControlsVisible()) {
      imageMap.append(getControlImageMap(LEFT_ARROW)).append("\r\n");
      imageMap.append(getControlImageMap(RIGHT_ARROW)).append("\r\n");
      imageMap.append(getControlImageMap(UP_ARROW)).append("\r\n");
      imageMap.append(getControlImageMap(DOWN_ARROW)).append("\r\n");
    }
    //always do canvas (margins), an empty string is returned if it has no properties
    imageMap.append(getControlImageMap(CANVAS)).append("\r\n");
    imageMap.append("</MAP>").append("\r\n");
    return imageMap.toString();
  }
}

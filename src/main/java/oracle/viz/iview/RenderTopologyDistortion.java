/*
 * Draws a topology's nodes, links and link labels, pulling nodes that sit far from the vertical
 * center in toward it. drawNodeContainer recomputes the center and band from the topology size and
 * maps each node's y. It stores the mapped point and the redraw and parts flags in the NodeDesc
 * user attributes, draws non-dummy nodes with on-top ones last, then walks every node again to
 * draw links. drawNodeLink reads the stored mapped points, so it relies on that first pass and
 * skips a link whose end has no stored point. drawNode rebuilds a node's cached image when the
 * stored redraw flag or the cache check asks, and draws location parts only for nodes inside the
 * band.
 */
package oracle.viz.iview;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyAttribute;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;

/**
 * Draws a topology with vertical compression. A node whose y offset from the vertical center is
 * beyond a third of the topology height is pulled toward that band by a factor of scaleFact. State for
 * each node is kept in NodeDesc user attributes under the keys below.
 */
public class RenderTopologyDistortion extends RenderTopology {
	private static final boolean debug=false;
	/**
	 * Base names of the user attributes kept in each NodeDesc; for dummy nodes the node id is
	 * appended so each dummy id gets its own entry.
	 */
	protected static final String outsideThresholdKey = "outsideThreshold";
	protected static final String redrawKey = "redraw";
	protected static final String drawPartsKey = "drawParts";
	protected static final String transformedPtKey = "transformedPt";

	private void log(String s) {
		System.out.println("RenderTop: " + s);
	}

  public RenderTopologyDistortion() {
    super();
  }

  /**
   * Only assigns the inherited topD; every drawing method reads the topology through it.
   */
  public RenderTopologyDistortion(TopologyDesc topD) {
    setTopologyDesc(topD);
  }

  /** @return topD */
  public TopologyDesc getTopologyDesc() {
    return topD;
  }

  /** Sets the topD */
  public void setTopologyDesc(TopologyDesc topD) {
    this.topD = topD;
  }

  /**
   * Draws one link between the mapped positions stored by drawNodeContainer, plus an extra segment
   * when the source is a dummy node, then any labels at the link's midpoint.
   */
  protected void drawNodeLink(Graphics2D buffer, Object srcId, Object destId,
                              Link link, LayoutNodeContainer lnodeC,
                              int rootX, int rootY,
                              double zoomFactor, double[] offsets,
			      Hashtable nodePairToInfoVect ) {

    String local_src_transformedPtKey = null;
    String local_dest_transformedPtKey = null;
    LayoutNode srcNode = lnodeC.getLayoutNode(srcId);
    LayoutNode destNode = lnodeC.getLayoutNode(destId);



    // Link attributes come from the link's data source, with the topology's default link
    // description as fallback.
    LinkDesc linkD = Topology.getLinkDesc(InternalDescUtil.getDataSource(topD),
                                          topD.getDefaultLinkDesc(), link);

      // The anti-alias hint set here stays on the shared buffer after this method returns, until
      // the label code or a later call changes it.
      boolean antiAlias = ((Boolean) linkD.getAttribute(LinkAttribute.ANTIALIAS)).booleanValue();
      if (antiAlias) {
        buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_ON);
      } else {
        buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 RenderingHints.VALUE_ANTIALIAS_OFF);
      }


    // Dummy nodes keep their transformed point under a per-node key
    if(srcNode.isDummy())
 	local_src_transformedPtKey = transformedPtKey + srcId;
    else
	   local_src_transformedPtKey = transformedPtKey;
     
    // Must use the same key form as drawNodeContainer, or the lookup below finds nothing and the
    // link is skipped.
    if(destNode.isDummy())
 	local_dest_transformedPtKey = transformedPtKey + destId;
    else
	   local_dest_transformedPtKey = transformedPtKey;
     




    Point2D.Double srcpt = (Point2D.Double) srcNode.getNodeDesc().
                                                    getUserAttribute(local_src_transformedPtKey);
    Point2D.Double destpt = (Point2D.Double) destNode.getNodeDesc().
                                                      getUserAttribute(local_dest_transformedPtKey);
	 // A missing point means drawNodeContainer has not stored a position for that end, so the link
	 // is silently not drawn.
	 if( destpt == null || srcpt == null) return;

    Integer srcLoc = (Integer) linkD.getAttribute(LayoutManager.SRCLOC);
    Integer destLoc = (Integer) linkD.getAttribute(LayoutManager.DESTLOC);

    Point2D.Double src = srcNode.getLinkCoords(srcLoc, false);
    Point2D.Double dest = destNode.getLinkCoords(destLoc, false);

    // Each endpoint is the node's mapped point plus that node's attachment offset for the link's
    // location plus the root offset, which the stored points leave out.
    double x1 = srcpt.getX() + src.getX() + rootX;
    double y1 = srcpt.getY() + src.getY() + rootY;
    double x2 = destpt.getX() + dest.getX() + rootX;
    double y2 = destpt.getY() + dest.getY() + rootY;

    double _x1 = x1,
         _y1 = y1,
         _x2 = x2,
         _y2 = y2;

        double dx = _x1 - _x2;
        double dy = _y1 - _y2;
        double len = Math.sqrt(dx * dx + dy * dy);

        dx /= len;   // Direction normal vector
        dy /= len;

      int linkThickness = 1;
      Integer numLinks = null;
      int numlinks = 0;

      int adjx = 0, adjy = 0;

      // Get attrs
      String[] linkLabels = (String[]) linkD.getAttribute(LinkAttribute.LABELS);
      Font labelFont = null;
      int textHeight = 0;

      int[] labelsDescent = new int[linkLabels == null ? 0 : linkLabels.length];
      int cumulativeDescent = 0;

      // Spacing between stacked labels, scaled with zoom: 5 at zoom 1, 10 at zoom 2.
      int pad = (int) Math.round(5 * zoomFactor);

      boolean drawLabel = ((Boolean) linkD.getAttribute(LinkAttribute.DRAWLABEL)).booleanValue();
      Font new_f = null;
      FontRenderContext frc = null;
      if (drawLabel && linkLabels != null) {
        boolean antiAliasLabel = ((Boolean) linkD.getAttribute(LinkAttribute.LABELANTIALIAS)).booleanValue();

        frc = new FontRenderContext(null, antiAliasLabel, true);  // Desired params
        Rectangle2D rect = null;
        LineMetrics lm = null;

        Font orig_f = (Font) linkD.getAttribute(LinkAttribute.LABELFONT);
        // Subtracting 0.5 before rounding amounts to flooring: size 12 at zoom 0.9 gives
        // round(10.3) = 10, and at zoom 1 gives round(11.5) = 12.
        int newsize = (int) Math.round(orig_f.getSize() * zoomFactor - 0.5);
        new_f = new Font(orig_f.getName(), orig_f.getStyle(),
                         newsize);

        for (int i = 0; i < linkLabels.length; i++) {
          rect = new_f.getStringBounds(linkLabels[i], frc);
          lm = new_f.getLineMetrics(linkLabels[i], frc);
          if (i == 0) {
            // labelsDescent holds running totals of descent plus pad. With two labels of descent 3
            // and pad 5 it becomes [8, 16], so later labels sit lower in the stack.
            labelsDescent[i] = Math.round(lm.getDescent() + pad);
          } else {
            labelsDescent[i] = Math.round(labelsDescent[i - 1] + lm.getDescent() +
                                          pad);
          }
        }
      }
      // The total stack depth, or 0 when there are no labels or labels are not drawn; labels are
      // placed relative to it so the whole stack sits above the midpoint.
      cumulativeDescent = labelsDescent.length > 0 ? labelsDescent[labelsDescent.length - 1] : 0;



      // Grab the graphics object, set up stroke and color
      buffer.setColor( (Color) linkD.getAttribute(LinkAttribute.LINKCOLOR));

      if (numLinks == null) {
        numlinks = 1;
        numLinks = new Integer(numlinks);
      } else {
        numlinks = numLinks.intValue();
      }


      boolean dottedLink = ( (Boolean) linkD.getAttribute(LinkAttribute.DOTTED)).booleanValue();


      float[] dash1 = {3.5f};
      float strokeWidth;
      // The stroke is never thinner than one pixel.
      if (linkThickness <= 1) {
        strokeWidth = 1.0f;
      } else {
        strokeWidth = linkThickness;
      }


      BasicStroke linkStroke;
      if (!dottedLink) {
        linkStroke = new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
                                     BasicStroke.JOIN_MITER, 10.0f);
      } else {
        linkStroke = new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
                                     BasicStroke.JOIN_MITER, 10.0f,
                                     dash1, 0.0f);
      }

      // The stroke in effect before this link is restored once the link and any dummy segment are
      // drawn.
      Stroke saveStroke = buffer.getStroke();
      buffer.setStroke(linkStroke);

      if (numlinks == 1) {
        // Only draw if a single link between nodes


        buffer.drawLine( (int) Math.round(x1), (int) Math.round(y1),
                        (int) Math.round(x2), (int) Math.round(y2));


      }


      /* Deal with links whose source is a dummy node. */

	if( srcNode.isDummy ()){
		// The segment runs between the dummy node's own attachment points for destLoc and srcLoc,
		// both offset from the dummy's mapped point, so it crosses the dummy with the same dotted
		// or solid style as the link.
		Point2D.Double linksrc = srcNode.getLinkCoords(srcLoc,false); 
		Point2D.Double linkdest = srcNode.getLinkCoords(destLoc,false);
		int dx1 =(int) Math.round(srcpt.getX() + linkdest.x + rootX);
		int dy1 =(int) Math.round(srcpt.getY() + linkdest.y + rootY);
		int dx2 =(int) Math.round(srcpt.getX() + linksrc.x + rootX);
		int dy2 =(int) Math.round(srcpt.getY() + linksrc.y + rootY);


		boolean dotted = ( (Boolean) linkD.getAttribute(LinkAttribute.DOTTED)).booleanValue();


		float[] dummyDash = {3.5f};
		float dummyStrokeWidth = 0;
		if (linkThickness <= 1) {
		dummyStrokeWidth = 1.0f;
		} else {
		dummyStrokeWidth = linkThickness;
		}


		BasicStroke dummyStroke = null;
		if (!dotted) {
			dummyStroke = new BasicStroke(dummyStrokeWidth, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f);
		} else {
			dummyStroke = new BasicStroke(dummyStrokeWidth, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_MITER, 10.0f,
				dummyDash, 0.0f);
		}

		Stroke saveDummyStroke = buffer.getStroke();
		buffer.setStroke(dummyStroke);       
		buffer.drawLine(dx1, dy1, dx2, dy2);
		buffer.setStroke(saveDummyStroke);

	}
	// Restores the stroke saved before the link stroke was set, leaving the buffer as the caller
	// had it.
	buffer.setStroke(saveStroke);


      // Get attrs
      boolean linkArrow = false;
      // ------------------start link arrow ----- //
      if (linkArrow && !destNode.isDummy() && numlinks == 1) {
        drawLinkArrow(buffer, linkThickness + 1, (int) Math.round(x1),
                      (int) Math.round(y1), (int) Math.round(x2),
                      (int) Math.round(y2), destNode, linkD);
      }
      // ------------------end link arrow -------//

      // ------------------start link label------//
      if (drawLabel && linkLabels != null) {
        drawLabel = false;
        // Determine if we should draw a label at all:
        for (int i = 0; i < linkLabels.length; i++) {
          // Labels are drawn only if at least one string is non-empty; an all-empty array draws
          // nothing.
          if (linkLabels[i].compareTo("") != 0) {
            drawLabel = true;
          }
        }
        if (drawLabel) {

          buffer.setColor( (Color) linkD.getAttribute(LinkAttribute.
              LABELCOLOR));
          buffer.setFont(new_f);

          int orig_adjy = adjy;
          Rectangle2D rect = null;
          LineMetrics lm = null;
          // need the rect for centering the label string
          int orig_adjx = adjx;

          // cur_label_pos is computed here but not read later in this method.
          int cur_label_pos = (linkLabels.length - 1) * -1;

          boolean rotate = ( (Boolean) linkD.getAttribute(LinkAttribute.
              LABELROTATE)).booleanValue();

          // Labels use their own anti-alias setting, which replaces the link's hint on the buffer
          // from here on.
          boolean antiAliasLabel = ((Boolean) linkD.getAttribute(LinkAttribute.LABELANTIALIAS)).booleanValue();
          if(antiAliasLabel) {
            buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);
          } else {
            buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_OFF);
          }
              

          for (int i = 0; i < linkLabels.length; i++) {

            rect = new_f.getStringBounds(linkLabels[i], frc);
            lm = new_f.getLineMetrics(linkLabels[i], frc);

            int textWidth = (int) Math.round(rect.getWidth());

            int halfTextWidth = textWidth / 2;

            // The label is centered horizontally on the midpoint of the drawn line, using the raw
            // endpoints before rounding.
            int midX = (int) Math.round( (x2 - x1) / 2.0 + x1);
            int midY = (int) Math.round( (y2 - y1) / 2.0 + y1);
            midX += adjx;
            midY += adjy;
            int labelX = midX - halfTextWidth;
            // Each label is raised by the stack depth minus its own running descent plus the
            // thickness. With [8, 16] and thickness 1, label 0 is raised 9 and label 1 is raised
            // 1.
            int labelY = midY -
                         Math.round(cumulativeDescent - labelsDescent[i] +
                                    linkThickness
                         );

            int orig_midX = midX;

            if (rotate) {
              AffineTransform cachedTransform = null;

              cachedTransform = buffer.getTransform();
              // The angle of the line from source to destination, in radians from -PI to PI.
              double theta = Math.atan2( (y2 - y1), (x2 - x1));

              // Keep the label text upright
              if (theta < -1 * Math.PI / 2 || theta > Math.PI / 2) {
                // A line pointing leftward, such as at 2.5 radians, is turned by PI to about -0.64
                // so the text reads left to right.
                theta += Math.PI;
              }


              // Translating then rotating puts the origin at the midpoint in the line's frame, so
              // the text offsets below are relative to the midpoint along the line.
              buffer.translate(midX, midY);
              buffer.rotate(theta);

              int temp = Math.round(cumulativeDescent - labelsDescent[i] +
                                    linkThickness);

              TextLayout tLayout = new TextLayout(linkLabels[i], new_f,
                                                  buffer.
                                                  getFontRenderContext());

              renderText(buffer, tLayout, new_f, linkLabels[i],
                         -halfTextWidth, -temp);

              // Restoring the saved transform keeps the rotation from affecting the next label and
              // everything drawn afterward.
              buffer.setTransform(cachedTransform);

            } else {
              TextLayout tLayout = new TextLayout(linkLabels[i], new_f,
                  buffer.
                  getFontRenderContext());

              renderText(buffer, tLayout, new_f, linkLabels[i],
                         labelX,
                         labelY);

            }
          }

        }
      }
    }
  /**
   * Divisor for the part of a node's y offset beyond the band: with 5, a node 100 pixels past the
   * band edge ends up 20 past it.
   */
  int scaleFact = 5;
  /**
   * Reset from the topology size on each drawNodeContainer call; centerY and threshHeight drive
   * the vertical mapping that drawNodeLink later reads through the stored points.
   */
  int centerX;
  int centerY;
  int threshWidth;
  int threshHeight;

  /**
   * Maps and draws all nodes in one pass, draws on-top nodes in a second, then draws links, so
   * link drawing always finds the mapped points of the current call.
   */
  public void drawNodeContainer(Graphics2D buffer,
                                LayoutNodeContainer lnodeC,
                                int rootX, int rootY, double zoomFactor) {
    if (lnodeC == null) {
      return;
    }

    // Fractional metrics off keeps text measurement on whole pixels for this buffer.
    buffer.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_OFF);


    // One table for this whole call, handed to every drawLinksFromNode call.
    Hashtable nodePairToInfoVect = new Hashtable();

    // A null clip means no clip is set on the buffer.
    Rectangle clipRect = buffer.getClipBounds();

    double clipRectLeft = 0, clipRectRight = 0, clipRectTop = 0,
        clipRectBottom = 0;
    if (clipRect == null) {
      checkClipping = false;
    } else {
      clipRectLeft = clipRect.x;
      clipRectRight = clipRect.x + clipRect.width;
      clipRectTop = clipRect.y;
      clipRectBottom = clipRect.y + clipRect.height;
    }

    // Center and band size come from the topology width and height. With a height of 600, centerY
    // is 300 and threshHeight is 200.
    centerX = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 2;
    centerY = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 2;
    threshWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) / 3;
    threshHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) / 3;
    double topologyHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT);

    nodePairToInfoVect.clear();
    Vector drawNodesOnTop = new Vector();
    Enumeration nodeIdEnum = lnodeC.getVizIdEnumeration();
    boolean isDummy = false;
    // First pass: for every node, compute its mapped point and flags, and draw or queue it.
    while (nodeIdEnum.hasMoreElements()) {
        Object nodeId = nodeIdEnum.nextElement();
        LayoutNode n = lnodeC.getLayoutNode(nodeId);
	isDummy = n.isDummy();
	String local_outsideThreshholdKey = null;
	String local_redrawKey = null;
	String local_drawPartsKey = null;
	String local_transformedPtKey = null;
         if(isDummy){
	   local_outsideThreshholdKey = outsideThresholdKey + nodeId;
	   local_redrawKey = redrawKey + nodeId;
	   local_drawPartsKey = drawPartsKey + nodeId;
	   local_transformedPtKey = transformedPtKey + nodeId;
         }else{
	   local_outsideThreshholdKey = outsideThresholdKey;
	   local_redrawKey = redrawKey;
	   local_drawPartsKey = drawPartsKey;
	   local_transformedPtKey = transformedPtKey;
         }



      int nodeX = (int)Math.round(n.getCoordX()) + rootX;
      // nodeY becomes an offset from the vertical center, so the band test below compares its
      // distance in either direction.
      int nodeY = (int)Math.round(n.getCoordY()) + rootY - centerY;
       NodeDesc nodeD = null;
      nodeD = n.getNodeDesc();
      boolean drawOnTop = ((Boolean) nodeD.
                   getAttribute(NodeAttribute.DRAWONTOP)).booleanValue();

      double dbl_leftEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor,Boolean.FALSE);
      double dbl_rightEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor,Boolean.FALSE);
      double dbl_topEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor,Boolean.FALSE);
      double dbl_bottomEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor,Boolean.FALSE);





      // Node bounds in layout space: left is the x coordinate minus the outer west width, right is
      // left plus the full width, and the same for top and bottom.
      dbl_leftEdge = n.getCoordX() - dbl_leftEdge;
      dbl_rightEdge = dbl_leftEdge + dbl_rightEdge;

      dbl_topEdge = n.getCoordY() - dbl_topEdge;
      dbl_bottomEdge = dbl_topEdge + dbl_bottomEdge;

      int leftEdge = (int) Math.round(dbl_leftEdge) + rootX;
      int rightEdge = (int) Math.round(dbl_rightEdge) + rootX;
      int topEdge = (int) Math.round(dbl_topEdge) + rootY;
      int bottomEdge = (int) Math.round(dbl_bottomEdge) + rootY;


      checkClipping = false;
      if ((checkClipping == true) &&
                (   (rightEdge < clipRectLeft) ||
                 (leftEdge > clipRectRight) ||
                 (bottomEdge < clipRectTop) ||
                 (topEdge > clipRectBottom) )) {
	  continue;

      } 

      nodeX = (int)Math.round(n.getCoordX()) + rootX;
      nodeY = (int)Math.round(n.getCoordY()) + rootY - centerY;
      // Compress vertical positions beyond the threshold band around the center
      if(nodeY > threshHeight || nodeY < -(threshHeight)){
	// With centerY 300 and threshHeight 200, a node at y 600 has offset 300 and maps to 200 +
	// 100/5 = 220.
	if(nodeY > threshHeight){
           nodeY = threshHeight + (nodeY-threshHeight)/scaleFact;
	}else if(nodeY < -threshHeight){
           // Integer division truncates toward zero: offset -301 maps to -200 + (-101)/5 = -200 -
           // 20 = -220.
           nodeY = -(threshHeight) + (nodeY+threshHeight)/scaleFact;
	}
	// For a node in the compressed zone, redraw is set only if the parts flag was true, meaning it
	// was inside the band last time, so its image is rebuilt without parts. The parts flag is then
	// cleared.
	if((nodeD.getUserAttribute(local_drawPartsKey)!= null) && ((Boolean)nodeD.getUserAttribute(local_drawPartsKey)).booleanValue()){
		nodeD.setUserAttribute(local_redrawKey, Boolean.valueOf(true));
	}else{
		nodeD.setUserAttribute(local_redrawKey, Boolean.valueOf(false));
	}

            nodeD.setUserAttribute(local_drawPartsKey, Boolean.valueOf(false));
            nodeD.setUserAttribute(local_outsideThreshholdKey, Boolean.valueOf(true));
       }else{
	// For a node inside the band, redraw is set when the parts flag was false or unset, covering
	// the first draw and a return from the compressed zone. The parts flag is then set.
	if((nodeD.getUserAttribute(local_drawPartsKey)!= null) && ((Boolean)nodeD.getUserAttribute(local_drawPartsKey)).booleanValue()){
       		nodeD.setUserAttribute(local_redrawKey, Boolean.valueOf(false));
	}else{
		nodeD.setUserAttribute(local_redrawKey, Boolean.valueOf(true));
	}
            nodeD.setUserAttribute(local_drawPartsKey, Boolean.valueOf(true));
            nodeD.setUserAttribute(local_outsideThreshholdKey, Boolean.valueOf(false));
       }
       // Converts the offset back to a position: the mapped offset 220 becomes 520 with centerY
       // 300.
       nodeY+=centerY;

      // Stored without the root offset; drawNodeLink and the on-top pass add rootX and rootY back.
      n.getNodeDesc().setUserAttribute(local_transformedPtKey, new Point2D.Double((double)nodeX-rootX,(double)nodeY-rootY));
	// Dummy nodes get a stored point so links can pass through them, but no image is drawn for
	// them.
	if(isDummy)continue;
      if (drawOnTop) {
        drawNodesOnTop.addElement(n);
      } else {
        // Draw here if not to be drawn on top 
	drawNode(buffer, topD, nodeD, nodeX, nodeY, zoomFactor,n );
      }
    }

    // Draw nodes that are marked to be drawn on top
    if (drawNodesOnTop.size() > 0) {
      // On-top nodes are drawn after all others so they overlap them. They are placed at the
      // transformed point stored above, where their links attach.
      Object[] drawNodesOnTopArray = drawNodesOnTop.toArray();
      for (int i = 0; i < drawNodesOnTopArray.length; i++) {
        LayoutNode n = (LayoutNode) drawNodesOnTopArray[i];
      NodeDesc nodeD = n.getNodeDesc();
        // The bare key works here because dummy nodes, the only ones with suffixed keys, never
        // reach the on-top list.
        Point2D.Double pt = (Point2D.Double) nodeD.getUserAttribute(transformedPtKey);
        int nodeX = (int)Math.round(pt.getX()) + rootX;
        int nodeY = (int)Math.round(pt.getY()) + rootY;
        drawNode(buffer, topD, nodeD, nodeX, nodeY, zoomFactor,n );

      }
    }
 
    int startMillis = (int) System.currentTimeMillis();

    // Second pass: links are drawn only after every node's mapped point for this call has been
    // stored.
    nodeIdEnum = lnodeC.getVizIdEnumeration();
    while (nodeIdEnum.hasMoreElements()) {
      Object objId = nodeIdEnum.nextElement();
      drawLinksFromNode(buffer, objId, lnodeC, rootX, rootY, zoomFactor,nodePairToInfoVect);
    }
  }

  /**
   * Looks up the node by id; dummy nodes are never drawn.
   */
  protected void drawNode(Graphics2D buffer,
                          Object nodeId, LayoutNodeContainer lnodeC, int offsetX, int offsetY,
                          double zoomFactor) {

    LayoutNode n = lnodeC.getLayoutNode(nodeId);
    if(n.isDummy()) return;

    NodeDesc nodeD = n.getNodeDesc();

    drawNode(buffer, topD, nodeD, offsetX, offsetY, zoomFactor,n);
  }

  /**
   * Draws a node from its cached appearance image, rebuilding that image first when the redraw
   * flag is set or the cache check requires it.
   */
  protected void drawNode(Graphics2D buffer, TopologyDesc topD, NodeDesc nodeD,
                          int nodeX, int nodeY, double zoomFactor, LayoutNode n) {

    Image cacheImage;

   Boolean highlight =
        (Boolean) nodeD.getAttribute(NodeAttribute.HIGHLIGHTED);

    int outerWestSpace;
    int outerNorthSpace;
    int nonFullOuterWestSpace;
    int nonFullOuterNorthSpace;
    int fullWidth;
    int fullHeight;

    // The redraw flag set in drawNodeContainer forces a rebuild whenever the node crosses the band
    // edge, even if the cache check would reuse the image.
    if ( (nodeD.getUserAttribute(redrawKey)!=null && ((Boolean)nodeD.getUserAttribute(redrawKey)).booleanValue())
                       || InternalDescUtil.mustRedrawCacheImage(nodeD, zoomFactor, highlight)) {

      outerWestSpace = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));
      outerNorthSpace = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));

      nonFullOuterWestSpace = (int) Math.round(nodeD.getMeasurement(
          NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
          zoomFactor, Boolean.FALSE));
      nonFullOuterNorthSpace = (int) Math.round(nodeD.getMeasurement(
          NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
          zoomFactor, Boolean.FALSE));
      fullWidth = (int) Math.round(nodeD.getMeasurement(
          NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor));
      fullHeight = (int) Math.round(nodeD.getMeasurement(
          NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor));
      cacheImage = InternalDescUtil.getAppearanceImage(nodeD, highlight);

      int imageType = InternalDescUtil.getCacheImageType(nodeD);

      // An existing image is reused when it is at least as large as needed and of the required
      // type; otherwise a new one is made.
      if ( (cacheImage == null) ||
          (cacheImage.getWidth(null) < fullWidth) ||
          (cacheImage.getHeight(null) < fullHeight) ||
          (((BufferedImage) cacheImage).getType() != imageType)) {
        // Below zoom 1 the image is sized for the unzoomed node: a 40 by 20 node at zoom 0.5 gets
        // an 80 by 40 image.
        if (zoomFactor < 1.0) {
          cacheImage = new BufferedImage( (int) Math.round( (double) fullWidth /
              zoomFactor),
                                         (int) Math.round( (double) fullHeight /
              zoomFactor),
                                         imageType);
        } else {
          cacheImage = new BufferedImage(fullWidth, fullHeight,
                                         imageType);
        }
      }

      // This graphics context draws into the cache image only and is disposed once the node is
      // painted into it.
      Graphics2D buf = ( (BufferedImage) cacheImage).createGraphics();


      // For an image with alpha, the Clear composite makes the node area fully transparent rather
      // than painting the background color; the composite is then set back for normal drawing.
      if (imageType == BufferedImage.TYPE_INT_ARGB) {

        buf.setColor(
            (Color) topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
        buf.setComposite(AlphaComposite.Clear);
        buf.fillRect(0, 0, fullWidth, fullHeight);
        buf.setComposite(AlphaComposite.SrcOver);


      } else {

        buf.setColor(
            (Color) topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
        buf.fillRect(0, 0, fullWidth, fullHeight);
      }


      InternalDescUtil.setAppearanceImage(nodeD, highlight, cacheImage);

      InternalDescUtil.drawNodeBackground(nodeD, buf, outerWestSpace,
                                          outerNorthSpace, zoomFactor,
                                          highlight);
      // Location parts are painted only while the parts flag is true, so nodes in the compressed
      // zone show just their background.
      if (nodeD.getUserAttribute(drawPartsKey)!=null && (Boolean) nodeD.getUserAttribute(
		  drawPartsKey)){

	      // Locations are drawn in two passes, first those returned for true and then those for
	      // false.
	      int[] activeLocations = InternalDescUtil.getActiveLocations(nodeD,
          true);

      for (int i = 0; i < activeLocations.length; i++) {
        InternalDescUtil.drawNodeLocation(nodeD, activeLocations[i],
                                          true, buf, outerWestSpace,
                                          outerNorthSpace, zoomFactor,
                                          highlight);
      }
      activeLocations = InternalDescUtil.getActiveLocations(nodeD, false);
      for (int i = 0; i < activeLocations.length; i++) {
        InternalDescUtil.drawNodeLocation(nodeD, activeLocations[i],
                                          false, buf, outerWestSpace,
                                          outerNorthSpace, zoomFactor,
                                          highlight);
      }
      }
      buf.dispose();
    } else {
      outerWestSpace = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                                        zoomFactor));
      outerNorthSpace = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                                         zoomFactor));
      nonFullOuterWestSpace = (int) Math.round(nodeD.getMeasurement(
                                                                    NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                                                    zoomFactor, Boolean.FALSE));
      nonFullOuterNorthSpace = (int) Math.round(nodeD.getMeasurement(
                                                                     NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                                                     zoomFactor, Boolean.FALSE));
      fullWidth = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor));
      fullHeight = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor));
      cacheImage = InternalDescUtil.getAppearanceImage(nodeD, highlight);
    }
    // The node's coordinate lies inside its image, so the image's top-left corner is shifted back
    // by the west and north widths.
    nodeX -= nonFullOuterWestSpace;
    nodeY -= nonFullOuterNorthSpace;

    // The source region is the full node size, and the destination is scaled by the node's own
    // zoom factor: a 40-pixel-wide image at factor 1.5 is drawn 60 pixels wide.
    buffer.drawImage(cacheImage,
                     nodeX, nodeY,
                     nodeX + (int)(fullWidth*n.getZoomFactor()),
                     nodeY + (int)(fullHeight*n.getZoomFactor()),
                     0, 0, fullWidth, fullHeight, null);


  }

}

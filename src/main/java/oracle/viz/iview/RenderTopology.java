/*
 * Draws a laid-out topology onto a Java2D Graphics2D buffer: links, arrowheads and link labels,
 * then node images, with background and foreground extras handed to the topology's layout manager.
 * drawNodeContainer walks the container's node ids twice. The first pass calls drawLinksFromNode,
 * which calls drawNodeLink for every outgoing link. The second pass calls drawNode for each
 * non-dummy node and defers draw-on-top nodes to the end. drawNodeLink pulls link endpoints back
 * to node edges using getBackOffAdjustments, and uses a per-pass Hashtable keyed by node pair and
 * locations to stagger repeated links. drawNode renders each node once into a cached BufferedImage
 * kept on its NodeDesc and copies that image to the buffer, scaled by the node's own zoom factor.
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
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.ds.NodeContainer;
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
 * Holds the topology desc that drawing reads link defaults, background colour and layout manager
 * from, plus the clip-culling flag and the arrowhead rotation matrix.
 */
public class RenderTopology {
	private final static boolean debug = false;
	/**
	 * Writes a prefixed diagnostic line to standard output.
	 */
	private void log(String s) {
		System.out.println("RenderTop: " + s);
	}
  /**
   * Leaves topD null, so setTopologyDesc must be called before any drawing; drawNodeLink, drawNode
   * and the pre/post hooks all read topD.
   */
  public RenderTopology(){
  }

  /**
   * Equivalent to the no-arg constructor followed by setTopologyDesc.
   */
  public RenderTopology(TopologyDesc topD){
    setTopologyDesc(topD);
  }

  /** The topology desc of the topology to render */
  protected TopologyDesc topD = null;

  /** should this renderer perfom clipping bounds checking; initially true */
  protected boolean checkClipping = true;

  /** returns the topology desc of the topology to render */
  public TopologyDesc getTopologyDesc(){
    return topD;
  }

  /** sets the topology desc of the topology to render; no validation is done */
  public void setTopologyDesc(TopologyDesc topD){
    this.topD = topD;
  }

  /** draw all links out of the given node on the buffer */
  protected void drawLinksFromNode(Graphics2D buffer,
                                 Object nodeId,
                                 LayoutNodeContainer lnodeC,
                                 int rootX, int rootY,
                                 double zoomFactor,
                                 Hashtable nodePairToInfoVect){
    Enumeration linksOutEnum;
 
    //one offsets array is reused for all links
    double offsets[] = new double[4];
    
    //now draw all links out
    linksOutEnum = lnodeC.getVizLinksOut(nodeId);
    // Links are drawn in the order the container enumerates them; that order decides which link
    // between a node pair counts as the first (straight, with arrow) and which ones are staggered.
    while (linksOutEnum.hasMoreElements()) {
      // Each element is an Object array whose NodeContainer.VIZID slot holds the destination
      // node's viz id and whose NodeContainer.LINK slot holds the Link itself.
      Object linkInfo[] = (Object[])linksOutEnum.nextElement();
      Object linkNodeId = linkInfo[NodeContainer.VIZID];
      Link link = (Link)linkInfo[NodeContainer.LINK];
      // The shared offsets array and the per-pass pair table are passed along, so every link from
      // every node in one pass sees the same staggering state.
      drawNodeLink(buffer, nodeId, linkNodeId, link,
                                 lnodeC,
                                 rootX, rootY, zoomFactor,
                                 offsets,nodePairToInfoVect);
    }
  }//end of method


  /**
   * Draws one link from srcId to destId. The endpoints are trimmed to the nodes' drawn edges. The
   * first link for a node pair is drawn straight; later ones are bent to alternate sides. Then the
   * optional arrowhead, the segment through a dummy source node and the labels are drawn, and the
   * pair table is updated for the next link.
   */
  protected void drawNodeLink(Graphics2D buffer,
                            Object srcId, Object destId, Link link,
                            LayoutNodeContainer lnodeC,
                            int rootX, int rootY,
                            double zoomFactor, double offsets[],
                            Hashtable nodePairToInfoVect
                           ){
    // Both ids must resolve in lnodeC; getLinkCoords and isDummy are called on these nodes without
    // a null check.
    LayoutNode srcNode = lnodeC.getLayoutNode(srcId);
    LayoutNode destNode = lnodeC.getLayoutNode(destId);
    // The effective LinkDesc for this Link comes from the topology's data source and its default
    // link desc, so every attribute read below is per link.
    LinkDesc linkD = Topology.getLinkDesc(InternalDescUtil.
                                     getDataSource(topD),
                                     topD.getDefaultLinkDesc(), link);

    // This hint stays set on the buffer after the method returns, and it also governs the
    // arrowhead; label drawing may replace it later.
    boolean antiAlias = ((Boolean)linkD.getAttribute(LinkAttribute.ANTIALIAS)).booleanValue();
    if (antiAlias) {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
    } else {
      buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    // The attachment locations choose which point of each node the link leaves from or enters,
    // which back-off table applies, whether edge clamping uses the inner box, and they form part
    // of the staggering key.
    Integer srcLoc = (Integer)linkD.getAttribute(LayoutManager.SRCLOC);
    Integer destLoc = (Integer)linkD.getAttribute(LayoutManager.DESTLOC);
    // getLinkCoords returns layout coordinates for the chosen location; adding rootX/rootY
    // converts them to buffer coordinates.
    Point2D.Double src = srcNode.getLinkCoords(srcLoc);
    Point2D.Double dest = destNode.getLinkCoords(destLoc);
    double x1 = rootX + src.x;
    double y1 = rootY + src.y;
    double x2 = rootX + dest.x;
    double y2 = rootY + dest.y;

    // at this point, x1 and x2 _are_ the coordinates of the
    // two "Outer" points where the link should begin
    double _x1 = x1;
    // The underscore copies receive the trimmed endpoints, while x1..y2 keep the untrimmed
    // attachment points for the slope and the edge-offset arithmetic below.
    double _y1 = y1;
    double _x2 = x2;
    double _y2 = y2;
    // This unit vector points from the destination point toward the source point; it is recomputed
    // from the trimmed endpoints before it is used for staggering.
    double dx  = _x1-_x2; 
    double dy  = _y1-_y2; 
    double len = Math.sqrt(dx*dx+dy*dy); 
    // unit vector from _x2,_y2 to _x1,_y1
    dx /= len;
    dy /= len;

    // now to back off to the other two nodes "Inner" points

    if (!destNode.isDummy()) {
    // the dest _cannot be a dummy_ for the following to make any sense whatsoever...
	    // there are three coordinates: the layout coordinates x2,y2, and then
	    // the actual upper-left x,y's returned by node.getCoordX()
	    double m = (y2-y1)/(x2-x1); //slope  y2=mx2+b => b=y2-mx2
	    // m and b define y = m*x + b through both untrimmed points. When x1 == x2 the slope is
	    // infinite, which is why the vertical case below is handled first without using m or b.
	    double b = y2 - m*x2;

	    // Destination measurements are taken at the view zoom with Boolean.FALSE and then
	    // multiplied by the node's own zoom factor. For example, a width of 40 and a node zoom of
	    // 0.5 give 20, so the link stops at the node as it is drawn.
	    NodeDesc destNodeD = destNode.getNodeDesc();
	    double destZoomFactor = destNode.getZoomFactor();
	    double normaldestNodeWidth = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;
	    double normaldestNodeHeight = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;
	    double fulldestNodeWidth = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;
	    double fulldestNodeHeight = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;
	
	    double destOuterWestWidth = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;
	    double destOuterEastWidth = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;
	    double destOuterNorthHeight = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;
	    double destOuterSouthHeight = destNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * destZoomFactor;

	    // The same set of measurements for the source node, scaled by the source node's own zoom
	    // factor.
	    NodeDesc srcNodeD = srcNode.getNodeDesc();
	    double srcZoomFactor = srcNode.getZoomFactor();
	    double normalsrcNodeWidth = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_WIDTH, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;
	    double normalsrcNodeHeight = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;
	    double fullsrcNodeWidth = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;
	    double fullsrcNodeHeight = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;

	    double srcOuterWestWidth = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;
	    double srcOuterEastWidth = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;
	    double srcOuterNorthHeight = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;
	    double srcOuterSouthHeight = srcNodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, 
			    zoomFactor, Boolean.FALSE) * srcZoomFactor;
				
	  // the actual top and bottom of the node bounding rectangle graphically...
    	  double destNodeY = destNode.getCoordY();
	  // The vertical extent includes the outer bands. For example, rootY 10, nodeY 100, north 8,
	  // inner height 30 and south 12 give a top edge of 102 and a bottom edge of 152.
	  double destTopEdge = rootY + destNodeY - destOuterNorthHeight;
	  double destBottomEdge = rootY + destNodeY + normaldestNodeHeight + destOuterSouthHeight;

    	  // The source's vertical extent uses the same formula as the destination's.
    	  double srcNodeY = srcNode.getCoordY();
	  double srcTopEdge = rootY + srcNodeY - srcOuterNorthHeight;
	  double srcBottomEdge = rootY + srcNodeY + normalsrcNodeHeight + srcOuterSouthHeight;
	

	  // All eight offsets start at zero, so a side that gets no back-off leaves its endpoint at
	  // the attachment point.
	  double offsetFromDestToTopEdge = 0;
	  double offsetFromDestToBottomEdge = 0;
	  double offsetFromDestToLeftEdge = 0;
	  double offsetFromDestToRightEdge = 0;
	  double offsetFromSrcToTopEdge = 0;
	  double offsetFromSrcToBottomEdge = 0;
	  double offsetFromSrcToLeftEdge = 0;
	  double offsetFromSrcToRightEdge = 0;
	
	  // locations that only know the inner box use the inner edges
	  if (locsThatOnlyKnowInner.contains(destLoc)) {
		  // Inner-only locations clamp against the inner box alone; with the example numbers
		  // above, the edges become 110 and 140.
		  destTopEdge = rootY + destNodeY;
		  destBottomEdge = rootY + destNodeY + normaldestNodeHeight;
	  }

	  // The source's location is checked on its own, so one end of a link can clamp against the
	  // inner box while the other uses the full box.
	  if (locsThatOnlyKnowInner.contains(srcLoc)) {
		  srcTopEdge = rootY + srcNodeY;
		  srcBottomEdge = rootY + srcNodeY + normalsrcNodeHeight;
	  }
		  
	  if (destNode.isDummy()) {
	    offsetFromDestToBottomEdge = 0;
	    offsetFromDestToLeftEdge = 0;
	    offsetFromDestToRightEdge = 0;
	    offsetFromDestToTopEdge = 0;
	  } else {
	    // getBackOffAdjustments writes into the shared offsets array. The four destination values
	    // must be copied out here, before the source call below overwrites the same slots.
	    getBackOffAdjustments(offsets, destLoc, destOuterNorthHeight, destOuterEastWidth,
			    destOuterSouthHeight, destOuterWestWidth, normaldestNodeWidth, 
			    normaldestNodeHeight, fulldestNodeWidth, fulldestNodeHeight);
	    	    offsetFromDestToBottomEdge = offsets[OFFSET_TO_BOTTOM_EDGE];
	    	    offsetFromDestToLeftEdge = offsets[OFFSET_TO_LEFT_EDGE];
	    	    offsetFromDestToRightEdge = offsets[OFFSET_TO_RIGHT_EDGE];
	    	    offsetFromDestToTopEdge = offsets[OFFSET_TO_TOP_EDGE];
	  }
	
	  if (srcNode.isDummy()) {
	    offsetFromSrcToBottomEdge = 0;
	    offsetFromSrcToLeftEdge = 0;
	    offsetFromSrcToRightEdge = 0;
	    offsetFromSrcToTopEdge = 0;
	  }else {
  	    // The source uses the same scratch array, so this call has to come after the destination
  	    // values have been read.
  	    getBackOffAdjustments(offsets, srcLoc, srcOuterNorthHeight, srcOuterEastWidth,
			    srcOuterSouthHeight, srcOuterWestWidth, normalsrcNodeWidth, 
			    normalsrcNodeHeight, fullsrcNodeWidth, fullsrcNodeHeight);
	    	    offsetFromSrcToBottomEdge = offsets[OFFSET_TO_BOTTOM_EDGE];
	    	    offsetFromSrcToLeftEdge = offsets[OFFSET_TO_LEFT_EDGE];
	    	    offsetFromSrcToRightEdge = offsets[OFFSET_TO_RIGHT_EDGE];
	    	    offsetFromSrcToTopEdge = offsets[OFFSET_TO_TOP_EDGE];
          }
            // For a vertical link only y moves. Screen y grows downward, so y1 < y2 means the
            // source is above the destination. In that case the destination end moves up by its
            // top offset and the source end moves down by its bottom offset. For example, with y1
            // = 0, y2 = 100 and both offsets at 15, the endpoints become 15 and 85.
            if (x1 == x2) { //if coming from directly above or directly below
        	_x2 = x2;   //then don't adjust the horizontal component
        	_y2 = y2;
          	if (y1 < y2) { //we are coming from above, so adjust y2 and y1 vertically
        	  _y2 = y2 - offsetFromDestToTopEdge;
		  _y1 = _y1 + offsetFromSrcToBottomEdge;
        	} else {
        	  _y2 = y2 + offsetFromDestToBottomEdge;
		  _y1 = _y1 - offsetFromSrcToTopEdge;
        	}
            } else if (x1 < x2) { //we are coming from the left ?
        	// Source is left of destination. The destination end is pulled left by its left offset
        	// and y is re-solved on the line. For example, (0,0) to (100,50) gives m = 0.5 and b =
        	// 0; a left offset of 20 gives _x2 = 80 and _y2 = 40.
        	_x2 = x2 - offsetFromDestToLeftEdge;
        	_y2 = (m*_x2)+b; //first calc new y2 coord based on the new x2 coordinates
        	// A re-solved y above the top edge means the line leaves the node through its top, not
        	// its side. y then becomes the top-offset point and x is solved back from the line as
        	// (y - b) / m.
        	if (_y2 < destTopEdge) { //if we fell off the top edge recalc x2,y2 to be on top
		  _y2 = y2 - offsetFromDestToTopEdge;
		  if (_y2 == y2) //if we are making a vertical line
		    _x2 = x2;  //then x2,_y2 should stay the same,_x2 will be div by _zero
		  else
		    _x2 = (_y2 - b)/m;
        	}
        	else if (_y2 > destBottomEdge) { //if we fell off the bottom edge, calc x2,y2
		  // The bottom-edge counterpart: y becomes y2 plus the bottom offset, and x is re-solved
		  // from the line.
		  _y2 = y2 + offsetFromDestToBottomEdge;
		  if (_y2 == y2) //if we are making a vertical line
		    _x2 = x2;  //then recalc x2,_y2 should stay the same,_x2 will be div by _zero
		  else
		    _x2 = (_y2 - b)/m;
        	}
		
        	// The source end moves right, toward the destination, by the source's right offset and
        	// is then clamped to the source's top or bottom edge in the same way.
        	_x1 = _x1 + offsetFromSrcToRightEdge;
        	_y1 = (m*_x1)+b; //recalc y1,_x1 based on added offset
        	if (_y1 < srcTopEdge) { //if we fell off the top edge recalc x1,y1 to be on top
		  _y1 = y1 - offsetFromSrcToTopEdge;
		  if (_y1 == y1) //if we are making a vertical line
		    _x1 = x1;  //then x1,_y1 should stay the same,_x1 will be div by _zero
		  else
		    _x1 = (_y1 - b)/m;
        	}
        	else if (_y1 > srcBottomEdge) { //if we fell off the bottom edge, calc x1,y1
		  _y1 = y1 + offsetFromSrcToBottomEdge;
		  if (_y1 == y1) //if we are making a vertical line
		    _x1 = x1;  //then x1,_y1 should stay the same,_x1 will be div by _zero
		  else
		    _x1 = (_y1 - b)/m;
        	}
            } else { //we are coming from the right ?
        	// Source is right of destination, which mirrors the branch above: the destination end
        	// moves right by its right offset, then the source end moves left by its left offset.
        	_x2 = x2 + offsetFromDestToRightEdge;
        	_y2 = (m*_x2)+b; //first calc new y2 coord based on the new x2 coordinates
        	if (_y2 < destTopEdge) { //if we fell off the top edge recalc x2,y2 to be on top
		  _y2 = y2 - offsetFromDestToTopEdge;
		  if (_y2 == y2) //if we are making a vertical line
		    _x2 = x2;  //then x2,_y2 should stay the same,_x2 will be div by _zero
		  else
		    _x2 = (_y2 - b)/m;
        	}
        	else if (_y2 > destBottomEdge) { //if we fell off the bottom edge, calc x2,y2
		  _y2 = y2 + offsetFromDestToBottomEdge;
		  if (_y2 == y2) //if we are making a vertical line
		    _x2 = x2;  //then recalc x2,_y2 should stay the same,_x2 will be div by _zero
		  else
		    _x2 = (_y2 - b)/m;
        	}
		
        	// The source end moves left toward the destination, and the same top/bottom clamping
        	// rules apply.
        	_x1 = _x1 - offsetFromSrcToLeftEdge;
        	_y1 = (m*_x1)+b; //recalc y1,_x1 based on added offset
        	if (_y1 < srcTopEdge) { //if we fell off the top edge recalc x1,y1 to be on top
		  _y1 = y1 - offsetFromSrcToTopEdge;
		  if (_y1 == y1) //if we are making a vertical line
		    _x1 = x1;  //then x1,_y1 should stay the same,_x1 will be div by _zero
		  else
		    _x1 = (_y1 - b)/m;
        	}
        	else if (_y1 > srcBottomEdge) { //if we fell off the bottom edge, calc x1,y1
		  _y1 = y1 + offsetFromSrcToBottomEdge;
		  if (_y1 == y1) //if we are making a vertical line
		    _x1 = x1;  //then x1,_y1 should stay the same,_x1 will be div by _zero
		  else
		    _x1 = (_y1 - b)/m;
        	}
	    }
      // From here on x1..y2 hold the trimmed endpoints, so the straight line, the arrowhead and
      // the label midpoint all use them. For a dummy destination they stay at the attachment
      // points.
      x1=_x1;
      y1=_y1;
      x2=_x2;
      y2=_y2;	
    }

    // The attribute is reduced by one here and added back for the arrowhead. THICKNESS 1 or 2
    // gives a 1.0 stroke and THICKNESS 3 gives 2.0; the reduced value also raises the labels off
    // the line.
    int linkThickness = ((Integer)(linkD.getAttribute(LinkAttribute.THICKNESS))).intValue()-1;

    // The key is an unordered set of both nodes and both locations, so A->B and B->A with the same
    // locations share one staggering sequence. The set is not changed after insertion, so its hash
    // stays stable while it is a table key.
    HashSet nodePair = new HashSet();
    nodePair.add(srcNode);
    nodePair.add(destNode);
    nodePair.add(srcLoc);
    nodePair.add(destLoc);

    Integer numLinks = null;
    // The value Vector holds: slot 0, the number of links drawn so far for this key; slot 1, the
    // running offset for even-numbered links; slot 2, added at the third link, the running offset
    // for odd-numbered links.
    Vector pairInfoVect = (Vector)nodePairToInfoVect.get(nodePair);

    if (pairInfoVect != null) {
      numLinks = (Integer)pairInfoVect.elementAt(0);
    } else {
      pairInfoVect = new Vector();
    }

    // adjx/adjy stay 0 for the first link, so its labels sit at the straight line's midpoint;
    // later links move them to the bent apex.
    int numlinks = 0;
    int adjx = 0;
    int adjy = 0;
    String linkLabels[] = (String [])linkD.getAttribute(LinkAttribute.LABELS);
    Font labelFont = null;
    int textHeight = 0;
    // Each slot holds the running sum of label descents plus padding up to that label. The array
    // stays empty, and the cumulative descent stays 0, when there are no labels.
    int labelsDescent[] = new int[linkLabels == null ? 0 : linkLabels.length];
    int cumulativeDescent = 0;
    // For example, at zoom 1.5 the pad is Math.round(7.5) = 8.
    int pad = (int)Math.round(5*zoomFactor);
    boolean drawLabel = ((Boolean)linkD.getAttribute(LinkAttribute.DRAWLABEL)).booleanValue();
    Font orig_f = null; Font new_f = null;
    FontRenderContext frc = null;

    if (drawLabel && linkLabels!=null) {
      boolean antiAliasLabel = ((Boolean)(linkD.getAttribute(LinkAttribute.LABELANTIALIAS))).booleanValue();
      // A null transform means identity, so these measurements are in unrotated font units with
      // fractional metrics on.
      frc = new FontRenderContext(null,antiAliasLabel,true);

      Rectangle2D rect = null;
      LineMetrics lm = null;
      orig_f = (Font)linkD.getAttribute(LinkAttribute.LABELFONT);
      // The font size scales with zoom and rounds half down. Size 12 at zoom 0.8 gives round(9.1)
      // = 9; at zoom 1 it gives round(11.5) = 12.
      int newsize = (int)Math.round((orig_f.getSize()*zoomFactor)-0.5);
      new_f = new Font( orig_f.getName(), orig_f.getStyle(), newsize );

      for (int i=0;i<linkLabels.length;i++) { 
 
        rect = new_f.getStringBounds( linkLabels[i], frc );
        lm = new_f.getLineMetrics( linkLabels[i], frc );

        // With descents of 3 and 3 and a pad of 5, the running values are 8 and then 16.
        if (i == 0) {

          labelsDescent[i] = Math.round( lm.getDescent() + pad );

        } else {

          labelsDescent[i] = Math.round( labelsDescent[i-1]+lm.getDescent() + pad );

        }
      }
    }

    // The last running value is the total height budget for this link's label stack; it is 16 in
    // the example above.
    cumulativeDescent = labelsDescent.length > 0 ? labelsDescent[labelsDescent.length-1] : 0;

    // The link colour also fills the arrowhead, which is drawn before the label colour is set.
    buffer.setColor( (Color)linkD.getAttribute(LinkAttribute.LINKCOLOR) );

    // No entry for this key means this is the first link between the pair in this pass: it is
    // drawn straight and records its label height in slot 1.
    if (numLinks == null) {

      numlinks = 1;
      numLinks = new Integer(numlinks);
      if (pairInfoVect.size() > 0) {
        pairInfoVect.removeElementAt(0);
      }
      
      // The even-side running offset starts at this first link's label height, so the second link
      // is placed beyond this link's labels.
      pairInfoVect.add(0,numLinks);
      pairInfoVect.add(1,new Integer(cumulativeDescent));
      nodePairToInfoVect.put(nodePair,pairInfoVect);

      // Dotted links use a 3.5-unit on/off dash starting at phase 0.
      boolean dottedLink = ((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).booleanValue();

      float dash1[] = { 3.5f };

      float strokeWidth;
      if (linkThickness <=1)
        strokeWidth = 1.0f;
      else 
        strokeWidth = (float)(linkThickness*1.0);


      BasicStroke linkStroke;
      if (!dottedLink) {
        // Butt caps end the stroke exactly at the trimmed endpoints; the miter limit of 10 is the
        // BasicStroke default.
        linkStroke = new BasicStroke(strokeWidth,
                           BasicStroke.CAP_BUTT,
                           BasicStroke.JOIN_MITER,
                           10.0f);

      } else {
          linkStroke = new BasicStroke(strokeWidth,
                           BasicStroke.CAP_BUTT,
                           BasicStroke.JOIN_MITER,
                           10.0f,
                           dash1,
                           0.0f);


      }

      // The caller's stroke is restored after drawing, so node images and later text are not
      // affected by the link stroke.
      Stroke saveStroke = buffer.getStroke();
      buffer.setStroke( linkStroke );

      buffer.drawLine((int)Math.round(x1), (int)Math.round(y1), 
                      (int)Math.round(x2), (int)Math.round(y2));

      buffer.setStroke( saveStroke );

      } else {
      // This means that there is more than one link between this pair
      // of nodes, so lets stagger them.
      numlinks = numLinks.intValue() + 1;
      // A repeat link for the same key: the count in slot 0 is replaced with the incremented
      // value.
      numLinks = new Integer(numlinks);
      pairInfoVect.removeElementAt(0);
      pairInfoVect.add(0,numLinks);

      // this is the cumulative descent of all of the labels up to and including
      // this link.  For links 3,5,7,... this info is stored in pairInfoVect's 2 element
      // and for links 2,4,6,... it is stored in pairInfoVect's 1 element
      int previousCumulativeDescent = 0;

	boolean curve;
      // Staggering uses a wider gap than label stacking; it is truncated, so zoom 1.5 gives 15.
      pad = (int) (10 * zoomFactor);

      // Odd-numbered repeats (3, 5, ...) extend slot 2, which reads as 0 when absent;
      // even-numbered repeats extend slot 1. Each new value is the previous value plus this link's
      // label height plus the pad.
      if (numlinks%2 != 0 ) {
        if (pairInfoVect.size() > 2) {
          previousCumulativeDescent = ((Integer)pairInfoVect.elementAt(2)).intValue();
          pairInfoVect.removeElementAt(2);
        }
        pairInfoVect.add(2,new Integer(previousCumulativeDescent + cumulativeDescent + pad));
      } else {
        previousCumulativeDescent = ((Integer)pairInfoVect.elementAt(1)).intValue();
        pairInfoVect.removeElementAt(1);
        pairInfoVect.add(1,new Integer(previousCumulativeDescent + cumulativeDescent + pad));
      }

      // The table entry is written again with the updated counts.
      nodePairToInfoVect.put(nodePair,pairInfoVect);

      // offset of this link from the straight line; even links go to the other side
      int adj = previousCumulativeDescent + cumulativeDescent + pad ;
      // Example with every label height at 16 and a pad of 10: link 2 reads 16, stores 42 and gets
      // adj = -(42 - 16) = -26; link 3 stores 26 with adj = +26; link 4 stores 68 with adj = -52.
      // The sides alternate and each link lies farther out than the previous one.
      if ( (numlinks % 2) == 0) {
        adj -= cumulativeDescent;
        adj *= -1;
      }
      // The trimmed direction is scaled to length adj and rotated 90 degrees by (dx,dy) ->
      // (-dy,dx). For example, (0,0) to (100,0) with adj 26 gives an offset of (0,26).
      dx = _x2-_x1;
      dy = _y2-_y1;
      len = Math.sqrt(dx*dx+dy*dy);
      dx = dx/len*adj;
      dy = dy/len*adj;
      double t = dx;
      dx = -dy;
      dy = t;

      // Chord midpoint of the trimmed endpoints; the perpendicular offset is added to it next.
      double cx = ((_x2-_x1)/2.0)+_x1;
      double cy = ((_y2-_y1)/2.0)+_y1;

      // The apex is the midpoint plus the offset. The rounded offset is kept in adjx/adjy, so this
      // link's labels are placed at its own apex.
      cx += dx;
      cy += dy;
      adjx = (int)Math.round( dx );
      adjy = (int)Math.round( dy );

      boolean dottedLink = ((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).
										          booleanValue();
      float dash1[] = { 3.5f };

      float strokeWidth;
      if (linkThickness <=1)
        strokeWidth = 1.0f;
      else 
        strokeWidth = (float)(linkThickness*1.0);


      BasicStroke linkStroke;
      if (!dottedLink) {
        linkStroke = new BasicStroke(strokeWidth,
                           BasicStroke.CAP_BUTT,
                           BasicStroke.JOIN_MITER,
                           10.0f);

      } else {
          linkStroke = new BasicStroke(strokeWidth,
                         BasicStroke.CAP_BUTT,
                         BasicStroke.JOIN_MITER,
                         10.0f,
                         dash1,
                         0.0f
                         );


      }

      Stroke saveStroke = buffer.getStroke();
      buffer.setStroke( linkStroke );

	// For curves the control point moves a second time, to twice the offset. A quadratic Bezier at
	// t = 0.5 equals half the chord midpoint plus half the control point, so the curve passes
	// through the same apex the two-segment line would.
	curve=((Boolean)linkD.getAttribute(LinkAttribute.CURVEMANYLINKS)).booleanValue();
	if(curve) {
		cx+=dx;
		cy+=dy;
     		QuadCurve2D quad = new QuadCurve2D.Double((int)Math.round(_x1),(int)Math.round(_y1),(int)Math.round(cx),(int)Math.round(cy),(int)Math.round(_x2),(int)Math.round(_y2));
		buffer.draw(quad);
	} else {
		// Without curving, the link is drawn as two straight segments meeting at the apex.
		buffer.drawLine((int)Math.round(_x1), (int)Math.round(_y1), (int)Math.round(cx), (int)Math.round(cy));
							   buffer.drawLine((int)Math.round(cx), (int)Math.round(cy), (int)Math.round(_x2), (int)Math.round(_y2));
	}
      
      buffer.setStroke( saveStroke );
    }

 // For a dummy source, the part of the link inside the dummy is drawn as a line between its
 // destLoc and srcLoc link coordinates, using the same stroke rules.
 if (srcNode.isDummy()){
	//            draw the segment through the dummy node
           
		    Point2D.Double linksrc = srcNode.getLinkCoords(srcLoc);
		    Point2D.Double linkdest = srcNode.getLinkCoords( destLoc);
            
		    int dx1=(int)Math.round(linkdest.x+rootX);
		    int dy1=(int)Math.round(linkdest.y+rootY);
		    
		    int dx2=(int)Math.round(linksrc.x+rootX);
		    int dy2=(int)Math.round(linksrc.y+rootY);
		    
		    boolean dottedLink = ((Boolean)linkD.getAttribute(LinkAttribute.DOTTED)).
										          booleanValue();
		    float dash1[] = { 3.5f };

		      float strokeWidth;
		      if (linkThickness <=1)
		        strokeWidth = 1.0f;
		      else 
		        strokeWidth = (float)(linkThickness*1.0);


		      BasicStroke linkStroke;
		      if (!dottedLink) {
		        linkStroke = new BasicStroke(strokeWidth,
		                           BasicStroke.CAP_BUTT,
		                           BasicStroke.JOIN_MITER,
		                           10.0f);

		      } else {
		          linkStroke = new BasicStroke(strokeWidth,
		                         BasicStroke.CAP_BUTT,
		                         BasicStroke.JOIN_MITER,
		                         10.0f,
		                         dash1,
		                         0.0f
		                         );


		      }

		      Stroke saveStroke = buffer.getStroke();
		      buffer.setStroke( linkStroke );
		    
	      // This segment is drawn with the dummy's own link coordinates, with no back-off applied.
	      buffer.drawLine(dx1,dy1, dx2,dy2);
	      
	      buffer.setStroke( saveStroke );
	      
	   }	
		
		
  // Only the first link of a pair gets an arrowhead, and only when it ends at a real node;
  // staggered links and segments ending at a dummy get none.
  boolean linkArrow = ((Boolean)(linkD.getAttribute(LinkAttribute.DRAWARROW))).booleanValue();

    if (linkArrow == true && !destNode.isDummy() && numlinks == 1) {
      // The thickness is passed back at its attribute value, and the arrow points along the
      // trimmed line from the source end to the destination end.
      drawLinkArrow(buffer,linkThickness+1,(int)Math.round(x1), (int)Math.round(y1), 
                                          (int)Math.round(x2), (int)Math.round(y2),
                                          destNode, linkD);
    }

    // drawLabel is recomputed: labels are drawn only if at least one of them is non-empty and the
    // fragment rule allows it for this segment.
    if (drawLabel && linkLabels!=null) {

      drawLabel = false;

      for (int i=0;i<linkLabels.length;i++) {
        // Every label must be non-null here; compareTo against "" is non-zero for any non-empty
        // string.
        if (linkLabels[i].compareTo("") != 0) {
          drawLabel = true;
          break;
        }
      }
      // The fragment setting is compared by identity with the LinkAttribute constants.
      // FIRST_FRAGMENT labels only a segment whose source is real, LAST_FRAGMENT only one whose
      // destination is real, and EACH_FRAGMENT labels every segment.
      if (drawLabel && (linkD.getAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL)  ==
                        LinkAttribute.FIRST_FRAGMENT) && !srcNode.isDummy() ) {

        drawLabel = true;

      } else if (drawLabel && (linkD.getAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL)  ==
                       LinkAttribute.LAST_FRAGMENT) && !destNode.isDummy() ) {

        drawLabel = true;

      } else if (drawLabel && (linkD.getAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL)  ==
                       LinkAttribute.EACH_FRAGMENT)) {

        drawLabel = true;

      } else {

        drawLabel = false;

      }
      if (drawLabel) {

        // new_f and frc are non-null here because they were built under the same
        // drawLabel-and-labels condition before drawLabel was recomputed.
        buffer.setColor( (Color)(linkD.getAttribute(LinkAttribute.LABELCOLOR)) );

        buffer.setFont(new_f);

        Rectangle2D rect = null;
        LineMetrics lm = null;
        int cur_label_pos= (linkLabels.length -1) *-1;

        boolean rotate = ((Boolean)(linkD.getAttribute(LinkAttribute.LABELROTATE))).booleanValue();

        boolean antiAliasLabel = ((Boolean)(linkD.getAttribute(LinkAttribute.LABELANTIALIAS))).booleanValue();
        // The label anti-alias hint replaces the link's hint on the buffer and stays in effect
        // after this method returns.
        if (antiAliasLabel) {
          buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
          buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        for (int i=0;i<linkLabels.length;i++) { 

          rect = new_f.getStringBounds( linkLabels[i], frc );
          lm = new_f.getLineMetrics( linkLabels[i], frc );

          int textWidth = (int)Math.round(rect.getWidth());
          int halfTextWidth = textWidth/2;

          // Every label is anchored on the midpoint of the trimmed endpoints, moved to the apex
          // for staggered links.
          int midX = (int)Math.round((x2-x1)/2.0 + x1);
          int midY = (int)Math.round((y2-y1)/2.0 + y1);

	  midX = midX + adjx;
	  midY = midY + adjy;

          // calculate the initial label x/y
	  int labelX = midX - halfTextWidth;
	  // Labels stack upward. With running values 8 and 16, a total of 16 and linkThickness 2,
	  // label 0 is raised by 10 and label 1 by 2, so the first label sits highest.
	  int labelY = midY - Math.round(cumulativeDescent-labelsDescent[i]+linkThickness);

	  int orig_midX = midX;

          if (rotate) {

	    AffineTransform cachedTransform = null;
	    cachedTransform = buffer.getTransform();
            double theta;
	    // The angle of the trimmed link is turned by pi whenever it falls outside [-pi/2, pi/2],
	    // so the text is never upside down; a right-to-left link at pi reads as a left-to-right
	    // one.
	    theta = Math.atan2( (y2-y1), (x2-x1) );
            if (theta < -1*Math.PI/2 || theta > Math.PI/2) {
              theta += Math.PI;
            }
	
    	    // Translating to the anchor and then rotating lets the label be drawn at (-half width,
    	    // -raise) in the rotated frame, centred along the link. The saved transform is
    	    // restored afterwards.
    	    buffer.translate(midX,midY);
    	    buffer.rotate(theta);
	    
	    int temp = Math.round(cumulativeDescent-labelsDescent[i]+linkThickness);
	    
 
    	    // The layout uses the buffer's current render context, which includes the rotation,
    	    // while the width used for centring came from the unrotated frc.
    	    TextLayout tLayout = new TextLayout( linkLabels[i], new_f, buffer.getFontRenderContext() );
            renderText( buffer, tLayout, new_f, linkLabels[i], -1*halfTextWidth,
   				 -1*temp);
    	    buffer.setTransform(cachedTransform);

          }else {
	
	    TextLayout tLayout = new TextLayout( linkLabels[i], new_f, buffer.getFontRenderContext() );
            renderText( buffer, tLayout, new_f, linkLabels[i], labelX, labelY);
	
          }


        }
      }
    }
  }// end of method

  /**
   * Fills retArray, indexed by the OFFSET_* constants, with the distances from the attachment
   * point to the node's top, bottom, left and right edges for location loc. Each case chooses
   * between inner-box plus outer bands and the full box. loc is compared by reference with the
   * LayoutManager constants, and retArray is left unchanged when no case matches.
   */
  protected void getBackOffAdjustments(double retArray[], Integer loc, 
		  double outerNorthHeight, double outerEastWidth,
		  double outerSouthHeight, double outerWestWidth,
		  double normalNodeWidth, double normalNodeHeight, 
		  double fullNodeWidth, double fullNodeHeight) {
	  if (loc == LayoutManager.LOC_CENTERINNER_CENTERINNER) {
		  // Inner-centre attachment: each offset is half the inner size plus that side's outer
		  // band. For example, an inner height of 30 with north 8 and south 12 gives 23 up and 27
		  // down.
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0 + outerNorthHeight); //top
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0 + outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0 + outerEastWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0 + outerWestWidth);
		  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_CENTERFULL) {
		  // Vertical distances use half the full height while horizontal distances still use the
		  // inner box plus bands.
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0 + outerEastWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0 + outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_CENTERINNER_INNERONLY) {
		  // Inner-only centre: the bands are ignored, matching the inner-box clamping done for
		  // these locations in drawNodeLink.
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERFULL_CENTERFULL) {
		  // Full-box centre: every offset is half of the full width or height.
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERFULL_CENTERINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0 + outerNorthHeight); //top
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0 + outerSouthHeight); //bottom
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth/2.0);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth/2.0);	//left
	  
	  } else if (loc == LayoutManager.LOC_CENTERFULL_TOPINNER) {
		  // Attached at the top of the inner box: only the north band lies above it, and the inner
		  // height plus the south band lie below it.
		  retArray[OFFSET_TO_TOP_EDGE] = (outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight +  outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERFULL_TOPFULL) {
		  // Attached at the top of the full box: nothing is above it, so the whole full height is
		  // below.
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_TOPINNER_INNERONLY) {
		  // Inner-only top attachment: 0 above and the inner height below, with no bands.
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_TOPINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight +  outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0 + outerEastWidth); //right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0 + outerWestWidth); //left
	  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_TOPFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0 + outerEastWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0 + outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_CENTERFULL_BOTTOMINNER) {
		  // Attached at the bottom of the inner box: the inner height plus the north band lie
		  // above it and only the south band lies below.
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight + outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERFULL_BOTTOMFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight);
		  // Attached at the bottom of the full box: the full height lies above and nothing below.
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_BOTTOMINNER_INNERONLY) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0);
	  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_BOTTOMINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight + outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0 + outerEastWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0 + outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_CENTERINNER_BOTTOMFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth/2.0 + outerEastWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth/2.0 + outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_LEFTFULL_CENTERINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0 + outerNorthHeight); //top
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0 + outerSouthHeight); //bottom
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth);	//right
		  // Attached at the left of the full box: nothing to the left, so the whole full width is
		  // to the right.
		  retArray[OFFSET_TO_LEFT_EDGE] = (0.0);	//left
	  
	  } else if (loc == LayoutManager.LOC_LEFTFULL_CENTERFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (0.0);	//left
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_TOPFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth + outerEastWidth);
		  // Attached at the inner box's left side: the west band is to the left, and the inner
		  // width plus the east band are to the right.
		  retArray[OFFSET_TO_LEFT_EDGE] = (outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_BOTTOMFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth + outerEastWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_TOPINNER_INNERONLY) {
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (0);	//left
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_BOTTOMINNER_INNERONLY) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (0);	//left
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_CENTERINNER_INNERONLY) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (0.0);	//left
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_CENTERINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0 + outerNorthHeight); //top
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0 + outerSouthHeight); //bottom
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth + outerEastWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (outerWestWidth);	//left
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_CENTERFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth + outerEastWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (outerWestWidth);	//left
	  
	  } else if (loc == LayoutManager.LOC_RIGHTFULL_CENTERINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0 + outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0 + outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);
		  // Attached at the right of the full box: the full width is to the left and nothing to
		  // the right.
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth);
				  
	  } else if (loc == LayoutManager.LOC_RIGHTFULL_CENTERFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_CENTERINNER_INNERONLY) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth);	//left
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_TOPINNER_INNERONLY) {
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth);	//left
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_CENTERINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight/2.0 + outerNorthHeight); //top
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight/2.0 + outerSouthHeight); //bottom
		  // Attached at the inner box's right side: the east band is to the right, and the inner
		  // width plus the west band are to the left.
		  retArray[OFFSET_TO_RIGHT_EDGE] = (outerEastWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth + outerWestWidth);	//left
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_CENTERFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight/2.0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (outerEastWidth);	//right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth + outerWestWidth);	//left
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_TOPINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight + outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth + outerEastWidth);  //right
		  retArray[OFFSET_TO_LEFT_EDGE] = (outerWestWidth);  //left
	  
	  } else if (loc == LayoutManager.LOC_LEFTFULL_TOPFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (0);
	  
	  } else if (loc == LayoutManager.LOC_LEFTFULL_TOPINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight + outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (0);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_TOPINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight + outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (outerEastWidth); //right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth + outerWestWidth); //left
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_TOPFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (outerEastWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth + outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_BOTTOMFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (outerEastWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth + outerWestWidth);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTFULL_TOPFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (0);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTFULL_TOPINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (normalNodeHeight + outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth);
	  
	  } else if (loc == LayoutManager.LOC_LEFTINNER_BOTTOMINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight + outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (normalNodeWidth + outerEastWidth);  //right
		  retArray[OFFSET_TO_LEFT_EDGE] = (outerWestWidth);  //left
	  
	  } else if (loc == LayoutManager.LOC_LEFTFULL_BOTTOMFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (0);
	  
	  } else if (loc == LayoutManager.LOC_LEFTFULL_BOTTOMINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight + outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (fullNodeWidth);
		  retArray[OFFSET_TO_LEFT_EDGE] = (0);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_BOTTOMINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight + outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (outerEastWidth); //right
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth + outerWestWidth); //left
	  
	  } else if (loc == LayoutManager.LOC_RIGHTINNER_BOTTOMINNER_INNERONLY) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (normalNodeWidth);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTFULL_BOTTOMFULL) {
		  retArray[OFFSET_TO_TOP_EDGE] = (fullNodeHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (0);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth);
	  
	  } else if (loc == LayoutManager.LOC_RIGHTFULL_BOTTOMINNER) {
		  retArray[OFFSET_TO_TOP_EDGE] = (normalNodeHeight + outerNorthHeight);
		  retArray[OFFSET_TO_BOTTOM_EDGE] = (outerSouthHeight);
		  retArray[OFFSET_TO_RIGHT_EDGE] = (0);
		  retArray[OFFSET_TO_LEFT_EDGE] = (fullNodeWidth);
	  }
  }
  
  /**
   * Slot indexes into the four-element scratch array filled by getBackOffAdjustments.
   */
  protected final static int OFFSET_TO_TOP_EDGE = 0;
  protected final static int OFFSET_TO_BOTTOM_EDGE = 1;
  protected final static int OFFSET_TO_LEFT_EDGE = 2;
  protected final static int OFFSET_TO_RIGHT_EDGE = 3;

  // locations whose top and bottom edges are taken from the inner box only

  protected static Set locsThatOnlyKnowInner = new HashSet();
  static {
	  // The nine inner-only locations; membership uses HashSet equality, so Integer values match
	  // here by value. drawNodeLink consults this set to clamp against the inner box only.
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_LEFTINNER_CENTERINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_RIGHTINNER_CENTERINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_CENTERINNER_TOPINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_CENTERINNER_BOTTOMINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_LEFTINNER_TOPINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_RIGHTINNER_TOPINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_LEFTINNER_BOTTOMINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_RIGHTINNER_BOTTOMINNER_INNERONLY);
	  locsThatOnlyKnowInner.add(LayoutManager.LOC_CENTERINNER_CENTERINNER_INNERONLY);
  }

  /**
   * Set in the instance initializer and read by drawLinkArrow.
   */
  double angle;
  double [][] rotmatrix; 
  {
    // A 30-degree rotation matrix. drawLinkArrow applies it and its transpose, which gives
    // rotations of +30 and -30 degrees, to produce the two barbs.
    rotmatrix = new double[2][2];
    angle = Math.PI/6; //equals 30 degrees
    rotmatrix[0][0] = Math.cos(angle);
    rotmatrix[0][1] = Math.sin(angle);
    rotmatrix[1][0] = -Math.sin(angle);
    rotmatrix[1][1] = Math.cos(angle);
  }

  /**
   * Fills a four-point arrowhead whose tip is at (x2, y2), pointing along the line from (x1, y1);
   * the fill uses the buffer's current colour, which is the link colour.
   */
  protected void drawLinkArrow(Graphics2D buffer, int thickness, int x1, int y1,
                                                          int x2, int y2,
                                                          LayoutNode destNode, 
                                                          LinkDesc linkD) {

    // ARROWHEADINDENT is stored as a fraction of the barb length; dent is the remaining fraction,
    // giving the notch's distance back from the tip.
    int arrowHeadSize = ((Integer)(linkD.getAttribute(LinkAttribute.ARROWHEADSIZE))).intValue();
    double arrowHeadDent = 1.0 - ((Double)(linkD.getAttribute(LinkAttribute.ARROWHEADINDENT))).doubleValue();

    double dx = (x1-x2);
    double dy = (y1-y2);

		
    // Coincident endpoints give len 0 and non-finite components.
    double len = Math.sqrt(dx*dx+dy*dy);

    //calulated the unit vector
    dx = (dx / len);
    dy = (dy / len);

    // The back vector from the tip has length arrowHeadSize + 2 * thickness; a size of 10 and a
    // thickness of 3 give 16.
    dx = (arrowHeadSize + (thickness*2))*(dx);
    dy = (arrowHeadSize + (thickness*2))*(dy);

    // rot1 is the back vector rotated by the matrix and rot2 by its transpose, so the two barbs
    // lie 30 degrees either side of the shaft.
    double rot1x = rotmatrix[0][0]*dx + rotmatrix[0][1]*dy;
    double rot1y = rotmatrix[1][0]*dx + rotmatrix[1][1]*dy;
    double rot2x = rotmatrix[0][0]*dx + rotmatrix[1][0]*dy;
    double rot2y = rotmatrix[0][1]*dx + rotmatrix[1][1]*dy;

    int p1x = Math.round(x2);
    int p1y = Math.round(y2);
    int p2x = (int)Math.round(x2 + rot1x);
    int p2y = (int)Math.round(y2 + rot1y);
    int p3x = (int)Math.round(x2 + rot2x);
    int p3y = (int)Math.round(y2 + rot2y);
    
    // The notch lies on the shaft. With an indent of 0.25 it sits 0.75 * 16 = 12 back from the
    // tip, between the two barb points.
    int p4x = (int)Math.round(x2 + (arrowHeadDent*dx));
    int p4y = (int)Math.round(y2 + (arrowHeadDent*dy));

    int xs[] = new int[4];
    int ys[] = new int[4];
    // The vertex order tip, barb, notch, barb makes a non-self-intersecting outline for
    // fillPolygon.
    xs[0] = p1x; ys[0] = p1y;
    xs[1] = p2x; ys[1] = p2y;
    xs[2] = p4x; ys[2] = p4y;
    xs[3] = p3x; ys[3] = p3y;

    buffer.fillPolygon(xs,ys,4);

  }


  /** draw the links and nodes of the given container on the buffer */
  public void drawNodeContainer(Graphics2D buffer,
                                 LayoutNodeContainer lnodeC,
                                 int rootX, int rootY,
                                 double zoomFactor){
    LayoutNode n;
    NodeDesc nodeD;
    int leftEdge,rightEdge,topEdge,bottomEdge;
    int nodeX,nodeY;

    // A null container draws nothing, not even links.
    if (lnodeC==null)
      return;

    // Fractional font metrics are switched off for everything drawn in this pass, including link
    // labels.
    buffer.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
         RenderingHints.VALUE_FRACTIONALMETRICS_OFF);

    // A new pair table is made on each call, so link staggering restarts every pass and does not
    // depend on earlier frames.
    Hashtable nodePairToInfoVect = new Hashtable();
     
    double clipRectLeft = 0;
    double clipRectRight = 0;
    double clipRectTop = 0;
    double clipRectBottom = 0;
    // With a clip, its edges are used to skip nodes lying wholly outside it; without one, culling
    // is switched off.
    Rectangle clipRect = buffer.getClipBounds();
    if (clipRect == null) { //the whole canvas is getting drawn
      checkClipping = false; //disable the checking of node coordinates vs clip bounds
    } else {
      clipRectLeft = clipRect.x;
      clipRectRight = clipRect.x + clipRect.width;
      clipRectTop = clipRect.y;
      clipRectBottom = clipRect.y + clipRect.height;
    }

    nodePairToInfoVect.clear();

    Enumeration nodeIdEnum;
    
    nodeIdEnum = lnodeC.getVizIdEnumeration();

    // All links are drawn before any node, so node images cover the link ends that reach into
    // them.
    while (nodeIdEnum.hasMoreElements()) {
      drawLinksFromNode(buffer, nodeIdEnum.nextElement(), lnodeC,
                    rootX, rootY, zoomFactor, nodePairToInfoVect);
    }

    // elements to be drawn to the top later
    Vector drawNodesOnTop = new Vector();

    // The second enumeration draws the nodes; dummy nodes have no image and are skipped.
    nodeIdEnum = lnodeC.getVizIdEnumeration();
    while (nodeIdEnum.hasMoreElements() ) {
	 Object nodeId = nodeIdEnum.nextElement();
      n = lnodeC.getLayoutNode(nodeId);

      if (n.isDummy()) continue;
      nodeD = n.getNodeDesc();

      // Draw-on-top nodes are queued and drawn after all others, so they appear above overlapping
      // nodes.
      boolean drawOnTop = ((Boolean)nodeD.getAttribute(NodeAttribute.DRAWONTOP)).booleanValue();

      // draw the other nodes first, then this one
      if (drawOnTop == true) {

        drawNodesOnTop.addElement(n);
        continue;

      } 

      // do the general ranges of x,y check to see if this is in range
      double dbl_leftEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, 
		      zoomFactor, Boolean.FALSE);
      // The full bounding box in layout coordinates starts at the node origin minus the west band
      // and spans the full width. For example, x = 50, west 5 and a full width of 60 give a box
      // from 45 to 105 before rootX is added.
      double dbl_rightEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, 
		      zoomFactor, Boolean.FALSE);
      double dbl_topEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, 
		      zoomFactor, Boolean.FALSE);
      double dbl_bottomEdge = nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, 
		      zoomFactor, Boolean.FALSE);

      dbl_leftEdge = n.getCoordX() - dbl_leftEdge;
      dbl_rightEdge = dbl_leftEdge + dbl_rightEdge;
      dbl_topEdge = n.getCoordY() - dbl_topEdge;
      dbl_bottomEdge = dbl_topEdge + dbl_bottomEdge;

      leftEdge = (int)Math.round(dbl_leftEdge) + rootX;
      rightEdge = (int)Math.round(dbl_rightEdge) + rootX;
      topEdge = (int)Math.round(dbl_topEdge) + rootY;
      bottomEdge = (int)Math.round(dbl_bottomEdge) + rootY;

      // Only nodes wholly outside the clip are skipped; a node touching the clip edge is still
      // drawn. Draw-on-top nodes are never culled.
      if (checkClipping == true) {
        if ((rightEdge < clipRectLeft) ||
            (leftEdge > clipRectRight) ||
            (bottomEdge < clipRectTop) ||
            (topEdge > clipRectBottom)) {
          continue;
        }
      }

      // drawNode receives the inner-box origin in buffer coordinates and shifts it to the image
      // corner itself.
      nodeX = (int)Math.round(n.getCoordX())+rootX;
      nodeY = (int)Math.round(n.getCoordY())+rootY;

      drawNode(buffer, topD, nodeD, nodeX, nodeY, zoomFactor, n);

    }

    // Deferred nodes are drawn in the order they were queued.
    if (drawNodesOnTop.size() > 0) {

      Object [] drawNodesOnTopArray = drawNodesOnTop.toArray(); 
      for (int i=0; i<drawNodesOnTopArray.length;i++) {

        n = (LayoutNode)drawNodesOnTopArray[i];
        nodeD = n.getNodeDesc();

        nodeX = (int)Math.round(n.getCoordX())+rootX;
        nodeY = (int)Math.round(n.getCoordY())+rootY;

        drawNode(buffer, topD, nodeD, nodeX, nodeY, zoomFactor, n);

      }
    }

    long t = System.currentTimeMillis();

  }

  protected void drawNode(Graphics2D buffer,
                                  Object nodeId,
                                  LayoutNodeContainer lnodeC,
                                  int offsetX, int offsetY, double zoomFactor) {

    LayoutNode n;
    NodeDesc nodeD;

    // This overload takes the given offsets as the node's buffer position without adding its
    // layout coordinates, and ignores dummy nodes.
    n = lnodeC.getLayoutNode(nodeId);
    if (n.isDummy())
      return;
    nodeD = n.getNodeDesc();

    drawNode(buffer, topD, nodeD, offsetX, offsetY, zoomFactor, n);

  }//end of method

  /**
   * Renders nodeD into its cached appearance image when needed and then copies that image to the
   * buffer. nodeX/nodeY are the inner-box origin in buffer coordinates.
   */
  protected void drawNode(Graphics2D buffer,
                                  TopologyDesc topD, NodeDesc nodeD,
                                  int nodeX, int nodeY, double zoomFactor, LayoutNode n) {

    int outerWestSpace,outerNorthSpace;
    int outerWestSpaceAdj,outerNorthSpaceAdj;
    int fullWidth;
    int fullHeight;
		Image cacheImage;
    // Highlighted and normal appearances are cached separately, so the flag selects which image is
    // checked, redrawn and drawn.
    Boolean highlight = (Boolean)nodeD.getAttribute(NodeAttribute.HIGHLIGHTED);

//Enter if the cached image has to be redrawn
    if (InternalDescUtil.mustRedrawCacheImage(nodeD, zoomFactor, highlight)) {

//Outer west and north space
      outerWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                                               zoomFactor));
      // The two-argument measurements set where node parts are drawn inside the image; the
      // Boolean.FALSE variants (the Adj values) set where the image's corner lands on the buffer.
      outerNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                                                zoomFactor));
//Outer west and north space, not full
      outerWestSpaceAdj = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                                               zoomFactor, Boolean.FALSE));
      outerNorthSpaceAdj = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                                                zoomFactor, Boolean.FALSE));
//Total width and height
      fullWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,
                                                       zoomFactor));
      fullHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,
                                                        zoomFactor));

			cacheImage = InternalDescUtil.getAppearanceImage(nodeD, highlight);

// Reuse the image, or create a new one if it is absent,
// too small or of the wrong type
		int imageType = InternalDescUtil.getCacheImageType(nodeD);

			// A new image is allocated when none is cached, the cached one is smaller than needed,
			// or its pixel type differs. A larger image is kept and only its top-left region is
			// used.
			if ((cacheImage == null) || 
							(cacheImage.getWidth(null) < fullWidth) ||
							(cacheImage.getHeight(null) < fullHeight) ||
							(((BufferedImage)cacheImage).getType() != imageType)) {

				// Between zoom 0.25 and 1 (exclusive) the image is allocated at full/zoom. For
				// example, a full width of 60 at zoom 0.5 allocates 120, which still passes the
				// size test at higher zooms up to that size.
				if (zoomFactor < 1.00 && zoomFactor > 0.25) {
					cacheImage = new BufferedImage((int) Math.round(fullWidth / zoomFactor),(int) Math.round(fullHeight / zoomFactor), imageType);

				} else {
					cacheImage = new BufferedImage(fullWidth, fullHeight, imageType);
				}

			}

	  Graphics2D buf = ((BufferedImage)cacheImage).createGraphics();

		// For ARGB images the Clear composite erases the used region to transparent whatever the
		// colour; SrcOver is then restored so later drawing blends normally. Other types are
		// filled with the topology background colour.
		if (imageType == BufferedImage.TYPE_INT_ARGB) { 
			buf.setColor((Color)topD.getAttribute(TopologyAttribute.BACKGROUNDCOLOR));
			buf.setComposite(AlphaComposite.Clear); 

			buf.fillRect(0,0,fullWidth,fullHeight);
			buf.setComposite(AlphaComposite.SrcOver);
		} else {
    		buf.setColor((Color)topD.getAttribute(
                                TopologyAttribute.BACKGROUNDCOLOR));

			// Only the fullWidth by fullHeight region is reset, since that is the only part copied
			// to the buffer.
			buf.fillRect(0,0,fullWidth,fullHeight);
		}

			//Put image in NodeDesc's replaceble Appearance Image
			InternalDescUtil.setAppearanceImage(nodeD, highlight, cacheImage);
    

//Draw the node background
      InternalDescUtil.drawNodeBackground(nodeD,buf,
                                          outerWestSpace,outerNorthSpace,
                                          zoomFactor,highlight);

//INNER LOCATIONS
      int [] activeLocations = InternalDescUtil.getActiveLocations(nodeD,true);
      // Inner locations are drawn before outer ones, so outer content paints over inner content
      // where they overlap.
      for (int i=0; i<activeLocations.length;i++) {
        InternalDescUtil.drawNodeLocation(nodeD,activeLocations[i],true,buf,
                                          outerWestSpace,outerNorthSpace,
                                          zoomFactor,highlight);
      }


//OUTER LOCATIONS
      activeLocations = InternalDescUtil
                              .getActiveLocations(nodeD,false);

      for (int i=0; i<activeLocations.length;i++) { //Then the others

        InternalDescUtil.drawNodeLocation(nodeD,activeLocations[i],false,buf,
                                          outerWestSpace,outerNorthSpace,
                                          zoomFactor,highlight);
      }
      // The image's own Graphics2D is released once the image is complete; the image itself stays
      // cached on nodeD.
      buf.dispose();

		}else {

      // When the cache is still valid, the sizes are recomputed only to place and crop the cached
      // image.
      outerWestSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                                               zoomFactor));

      outerNorthSpace = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                                                zoomFactor));
//Outer west and north space, not full
      outerWestSpaceAdj = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                                                               zoomFactor, Boolean.FALSE));
      outerNorthSpaceAdj = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                                                                zoomFactor, Boolean.FALSE));

//Total width and height
      fullWidth = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,
                                                       zoomFactor));
      fullHeight = (int)Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,
                                                        zoomFactor));

			cacheImage = InternalDescUtil.getAppearanceImage(nodeD, highlight);
    }



//Move to north west side of node
    nodeX -= outerWestSpaceAdj;
    // The drawing point moves from the inner-box origin to the image's top-left corner. The
    // image's top-left fullWidth by fullHeight region is then drawn scaled by the node's own zoom
    // factor; a width of 60 at node zoom 0.5 covers 30 pixels.
    nodeY -= outerNorthSpaceAdj;

//Draw the image
    buffer.drawImage(cacheImage, nodeX, nodeY, nodeX + (int)(fullWidth * n.getZoomFactor()),
                                              nodeY + (int)(fullHeight * n.getZoomFactor()), 0,0,fullWidth,
                                              fullHeight, null);

  }

  /** draw the topdesc specific features into the background of the buffer */
  public void drawPreNodes(Graphics2D buffer,
                                 LayoutNodeContainer lnodeC,
                                 int rootX, int rootY, 
                                 double zoomFactor){

    // Requires topD and its layout manager to be set; anything it draws lies under whatever is
    // drawn afterwards.
    topD.getLayoutManager().drawBufferBeforeNodes(
        buffer, lnodeC, rootX, rootY, zoomFactor);
  }

  /** draw the topdesc specific features into the foreground of the buffer */
  public void drawPostNodes(Graphics2D buffer,
                                 LayoutNodeContainer lnodeC,
                                 int rootX, int rootY, 
                                 double zoomFactor){

    // Delegates to the layout manager; called after nodes are drawn, its output lies over them.
    topD.getLayoutManager().drawBufferAfterNodes(
        buffer, lnodeC, rootX, rootY, zoomFactor);

  }
 
  public void renderText(Graphics2D buffer,
                                  TextLayout layout,
                                  Font f,
                                  String str, float x, float y){

        // TextLayout.draw places the layout's baseline origin at (x, y) using its own font; f and
        // str are not read here.
        layout.draw( buffer, x, y );

  }//end of render text


  public void drawOutlineRect(Graphics2D buffer, int x, int y, int width, int height, Color outlineColor) {

    // Fills with the buffer's current colour, then outlines in outlineColor. The width-1 and
    // height-1 keep the one-pixel outline inside the filled area. The buffer's colour is left set
    // to outlineColor.
    buffer.fillRect(x,y,width,height);
    buffer.setColor(outlineColor);
    buffer.drawRect(x,y,width-1,height-1);

  }

}

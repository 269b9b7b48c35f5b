package oracle.viz.iview.layout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Node;

/** The elliptical layout.
 * The focus node is placed at the centre and each further level
 * is placed on a surrounding ring.
 */
public class EllipticalLayout extends LayoutManager {
    private static final boolean debug = false;

    // layout particulars
    EllipticalLayoutDesc layoutD = null;
    int numRingsToDraw = 0;
    int halfWidth = 0;
    int halfHeight = 0;
    int radiusWidth = 0;
    int radiusHeight = 0;
    double lastZoom = 1;

    public EllipticalLayout(TopologyDesc topD) {
        super(topD);
        layoutD = new EllipticalLayoutDesc();
        // The layoutD field declared here hides the one in LayoutManager. Assigning both makes
        // this class and the superclass share one descriptor, so changes made through either
        // reference reach the same settings.
        super.layoutD = layoutD;
    }

    private static void log(String s) {
        System.out.println("EllipticalLayout: "+s);
    }

    /**
     * Calculates the number of rings to draw from the depth of the
     * node container before the layout begins.
     */
    private void calculateBeforeLayout(NodeContainer nodeC) {
        // A null container keeps the ring count from the previous layout.
        if (nodeC != null)
        {
            int drawLevels = nodeC.getDepth()+1;
            // One more than the depth; drawing covers rings 1 to numRingsToDraw - 1, so depth d
            // gives d rings.
            numRingsToDraw = drawLevels;
        }
    }

    /**
     * Returns the bounding box of the buffer to be drawn before the
     * nodes / links.
     */
    public Rectangle2D.Double getBoundingRectForBufferBeforeNodes(LayoutNodeContainer lnodeC, int rootX, int rootY, double zoomFactor) {
        if ( (lnodeC != null) && (lnodeC.getFocus() != null) && layoutD.
            getDrawRings()) {
            LayoutNode ln = lnodeC.getLayoutNode(lnodeC.getFocus());
            double lnWidth = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
                zoomFactor, Boolean.FALSE);
            double lnHeight = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
                zoomFactor, Boolean.FALSE);
            // These are the centre of the focus node in buffer coordinates, the common centre of
            // every ring.
            halfWidth = (int) Math.round(rootX + ln.getCoordX() + lnWidth / 2d);
            halfHeight = (int) Math.round(rootY + ln.getCoordY() + lnHeight / 2d);
            // The spacing was applied at the zoom of the last layout, so it is scaled by the
            // ratio. Laid out at 1.0 and drawn at 2.0, a spacing of 20 becomes a radius step of
            // 40.
            double zoomAdjust = zoomFactor / lastZoom;
            radiusWidth = (int) Math.round(layoutD.getHorzLevelSpacing() *
                                           zoomAdjust);
            radiusHeight = (int) Math.round(layoutD.getVertLevelSpacing() *
                                            zoomAdjust);
            // Encloses the outermost ring, index numRingsToDraw - 1. With centre (100, 100), a
            // radius step of 20 and numRingsToDraw 3, this gives x = 60 and width 80. A ring count
            // of 1 or less gives a zero-sized box at the centre.
            return new Rectangle2D.Double(halfWidth - (radiusWidth * (numRingsToDraw - 1)),
                                             halfHeight - (radiusHeight *
                (numRingsToDraw - 1)) ,
                                             (radiusWidth * (numRingsToDraw - 1)) * 2,
                                             (radiusHeight * (numRingsToDraw - 1)) * 2);
        }
        else {
            // Null means nothing is drawn before the nodes: there is no container or focus, or
            // rings are turned off.
            return null;
        }
    }

    public void drawBufferBeforeNodes(Graphics2D buffer, LayoutNodeContainer lnodeC, int rootX, int rootY
                                          , double zoomFactor) {
        if ( (lnodeC != null) && (lnodeC.getFocus() != null) && layoutD.
            getDrawRings()) {
            // The hint is set in both branches because it stays on the caller's Graphics2D and
            // would otherwise carry over from earlier drawing.
            if (layoutD.getAntiAliasRings()) {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                        RenderingHints.VALUE_ANTIALIAS_ON);
            }
            else {
                buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                        RenderingHints.VALUE_ANTIALIAS_OFF);
            }
            buffer.setColor(layoutD.getRingColor());

            // Called only for its side effects. It refreshes halfWidth, halfHeight and both radii
            // from the current root position and zoom, and the loop below reads them.
            getBoundingRectForBufferBeforeNodes(lnodeC, rootX, rootY, zoomFactor);
            // Starts at 1 because ring 0 would have zero radius. Ring i uses i times the radius
            // step, so a step of 20 gives ovals 40 and 80 wide for i = 1 and 2.
            for (int i = 1; i < numRingsToDraw; i++) {
                buffer.drawOval(halfWidth - (radiusWidth * i), halfHeight - (
                    radiusHeight * i),
                                   (radiusWidth * i) * 2, (radiusHeight * i) * 2);
            }
        }
    }

    /**
     * Sets the source and destination locations of the default link
     * to the inner centre of the nodes.
     */
    private void setInOutLinkCoords() {
        // Changes the topology's shared default link descriptor, so every link drawn with the
        // defaults attaches at node centres.
        topD.getDefaultLinkDesc().setAttribute(SRCLOC, LOC_CENTER_INNER);
        topD.getDefaultLinkDesc().setAttribute(DESTLOC, LOC_CENTER_INNER);
    }

    // we will record for each node the level in which it is in the link as well
    // as its angle and the angle allotted to it
    private static class EllipticalLayoutNode extends LayoutNode {
        /**
         * level is the ring index, with the focus at 0. theta is the node's position on its ring,
         * and allottedAngle is the wedge its subtree may use; theta is in degrees too.
         */
        int level;
        double theta;
        double allottedAngle; // in degrees
        /**
         * Set once a node has its angle and coordinates, so a second parent or a link back inward
         * cannot move it.
         */
        boolean alreadyProcessed;
        double subtreeSize;
        boolean subtreeProcessed;
        /**
         * Set once a node's subtree size has been added to a parent, so a node linked from several
         * parents is counted only once.
         */
        boolean subtreePlaced;

		private final EllipticalLayout owner;
        public EllipticalLayoutNode(EllipticalLayout owner, LayoutNodeContainer lnodeC, Node dataNode, Object vizId) {
            super(lnodeC, dataNode, vizId);
			this.owner = owner;

            level = 0;
            theta = 0;
            allottedAngle = 0;
            alreadyProcessed = false;

            subtreeSize = 0;
            subtreeProcessed = false;
            subtreePlaced = false;
        }
    }

    /**
     * Lay out all the nodes passed into the layout manager.
     */
    public LayoutNodeContainer layoutNodes(NodeContainer nodeC) {
        // Must run first, because the auto-adjust step below reads numRingsToDraw.
        calculateBeforeLayout(nodeC);

        LayoutNodeContainer retNodeC = new LayoutNodeContainer(topD, nodeC); // for storing all the linkNodes
                                                                             // so this class must be accessible
                                                                             // by the calling method
        Object focusVizId = retNodeC.getFocus();

        // With no focus nothing is placed, and no bounding rectangle or zoom is set on the result.
        if (focusVizId == null) {
            return retNodeC;
        }

        Vector levelBucket = new Vector();
        Vector thisLevel = new Vector();
        Vector nextLevel = null;

        // the result will be a vector of vectors, each containing the
        // nodes for a level

        int curLevel = 0;

        // first, store the focus node in the bucket
        Node focusNode = nodeC.getDataNodeByVizId(focusVizId);
        EllipticalLayoutNode lnode = new EllipticalLayoutNode(this, retNodeC,
            focusNode,
            focusVizId);
        lnode.level = curLevel;
        retNodeC.addLayoutNode(lnode);
        thisLevel.add(lnode);
        Enumeration linkInfoEnum = null;
        Object linkNodeId = null;

        // ===== Begin to build up the bucket =====
        int i = 0;
        Object[] linkInfo = null;
        EllipticalLayoutNode linkNode = null;
        Enumeration enumeration = null;

        while (thisLevel.size() > 0) {
            // Incremented before the scan, so nodes found from level k get level k + 1. After the
            // loop, curLevel is one past the deepest level, which makes maxLevel the deepest
            // level's index.
            curLevel = curLevel + 1; // start level from 1

            nextLevel = new Vector();

            enumeration = thisLevel.elements();

            while (enumeration.hasMoreElements()) {
                lnode = (EllipticalLayoutNode) enumeration.nextElement();
                linkInfoEnum = nodeC.getVizLinksOut(lnode.getVizId());
                linkNodeId = null;

                while (linkInfoEnum.hasMoreElements()) {
                    linkInfo = (Object[]) linkInfoEnum.nextElement();
                    linkNodeId = linkInfo[NodeContainer.VIZID]; // vizId of the data node
                                              // link node of the next level
                    if (retNodeC.getLayoutNode(linkNodeId) == null) {
                        // not laid out yet, so it belongs to the next level
                        EllipticalLayoutNode linkNode1 = new EllipticalLayoutNode(this,retNodeC,
                            nodeC.getDataNodeByVizId(
                            linkNodeId), linkNodeId);
                        // Placeholder until the angle pass below sets the real coordinates.
                        linkNode1.setCoords(0, 0);
                        linkNode1.level = curLevel;
                        nextLevel.add(linkNode1);
                        // Registering the node at once makes later links to it, from this level or
                        // a deeper one, find it and skip it. Each node therefore sits on the level
                        // where it is first reached.
                        retNodeC.addLayoutNode(linkNode1);
                    }
                }
            }
            // The loop stops on the first empty next level, and that level is never stored. The
            // bucket therefore always holds the focus at index 0 and has no empty levels.
            levelBucket.addElement(thisLevel); // e.g. the first level is 0, it will get
                                               // added to array index 0
            thisLevel = nextLevel;
        }
        // ===== finished building up the level bucket =====
        int maxLevel = curLevel -1;

        // ===== calculate the subtree size for all nodes using utility method =====
        getRadialSubtreeSize(levelBucket, nodeC, retNodeC, new Hashtable(),
                             new Hashtable());

        setInOutLinkCoords();

        // Now we traverse through each of the levels, and assign coordinates to the
        // link
        double zoomFactor = topD.getZoomFactor();
        // Recorded so later ring drawing can scale the spacing by the zoom relative to this
        // layout.
        lastZoom = zoomFactor;
        double xCoord = 0; // to store the temporary x location of the node
        double yCoord = 0; // to store the temporary y location of the node
        double rootxCoord = 0;
        double rootyCoord = 0;

        Rectangle2D.Double boundingRect = new Rectangle2D.Double();

        // begin by assigning the root node to the centre of the plane, determined
        // by the size of the plane

        // already has vizid..
        lnode = (EllipticalLayoutNode) retNodeC.getLayoutNode(focusVizId);
        // The focus owns the full 360 degrees centred on theta 0, so its children's wedges start
        // at -180.
        lnode.alreadyProcessed = true;
        lnode.theta = 0;
        lnode.allottedAngle = 360d;

        double lnodeWidth = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
            zoomFactor, Boolean.FALSE);
        double lnodeHeight = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
            zoomFactor, Boolean.FALSE);
        double lnodeFullWidth = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,
            zoomFactor, Boolean.FALSE);
        double lnodeFullHeight = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,
            zoomFactor, Boolean.FALSE);
        double outerNorth = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);
        double outerWest = lnode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);

        // Centres the focus node so that its centre lands at half the measured area, the point the
        // ring positions below start from.
        rootxCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) -
                      lnodeWidth) / 2d;
        rootyCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) -
                      lnodeHeight) / 2d;
        lnode.setCoords(rootxCoord, rootyCoord);
        // The overall extents start from the focus node's full box, outer margins included, and
        // only grow from there.
        double minXAcrossAllLvls = lnode.getCoordX()-outerWest;
        double maxXAcrossAllLvls = minXAcrossAllLvls + lnodeFullWidth;
        double minYAcrossAllLvls = lnode.getCoordY()-outerNorth;
        double maxYAcrossAllLvls = minYAcrossAllLvls + lnodeFullHeight;
        double linkNodeCoord = 0;
        // These start at -1 so the first deepest-level node sets them. Only nodes on maxLevel
        // contribute, giving the margin needed outside the last ring.
        double linkMaxNodeWidth = -1;
        double linkMaxNodeHeight = -1;
        double linkMaxOuterWidth = -1;
        double linkMaxOuterHeight = -1;
        double allottedAngleUsedSoFar = -1;
        Vector levelVec = null;

        // now we have set the root node
        // we want to ensure BFS by going through the level
        // bucket..
        Iterator iter2 = null;
        double lastNodesTheta = 0;
        double lastAllottedAngle = 0;

        enumeration = null;
        linkInfoEnum = null;
        for (i = 0; i < levelBucket.size(); i++) {
            lastNodesTheta = 0;
            lastAllottedAngle = 0;

            levelVec = (Vector) levelBucket.elementAt(i);
            enumeration = levelVec.elements();

            while (enumeration.hasMoreElements()) {
                // for the current node, traverse through the links..
                // for each of the links, determine the link node and
                // split the allottedAngle of the current node between them
                // in proportion to their subtree sizes
                EllipticalLayoutNode curNode = (
                    EllipticalLayoutNode) enumeration.nextElement();
                // Each parent's wedge is handed out from its start, one child after another in
                // link order.
                allottedAngleUsedSoFar = 0d;

                linkInfoEnum = retNodeC.getVizLinksOut(curNode.getVizId());
                while (linkInfoEnum.hasMoreElements()) {
                    linkInfo = (Object[]) linkInfoEnum.nextElement();
                    linkNode = (EllipticalLayoutNode) retNodeC.getLayoutNode((
                        linkInfo[NodeContainer.VIZID]));

                    // Skips a node already placed by an earlier parent or lying on an inner level.
                    if ( linkNode.alreadyProcessed) {
                        continue;
                    }
                    else {
                        // Splits the parent's angle in proportion to subtree size. A parent with
                        // 360 degrees and size 4 gives a child of size 1 90 degrees and a child of
                        // size 3 270 degrees. Under a focus at theta 0 they sit at theta -135 and
                        // 45.
                        linkNode.allottedAngle = (
                            curNode.allottedAngle * linkNode.subtreeSize) /
                            curNode.subtreeSize;
                        // A zero share falls back to the parent's angle per unit of its subtree
                        // size.
                        if (linkNode.allottedAngle == 0) {
                            linkNode.allottedAngle = curNode.allottedAngle /
                                curNode.subtreeSize; // HACK
                        }
                        // the link node's theta lies in the middle of its allotted angle
                        linkNode.theta = curNode.theta - (curNode.allottedAngle / 2d) +
                            allottedAngleUsedSoFar +
                            (linkNode.allottedAngle / 2d);
                        lnodeWidth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
                            zoomFactor, Boolean.FALSE);
                        lnodeHeight = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
                            zoomFactor, Boolean.FALSE);

                        // The ring point lies level times the spacing along theta, measured from
                        // the same centre as the focus node. Separate horizontal and vertical
                        // spacing make the rings elliptical. The point is truncated to whole
                        // pixels, then shifted by half the node so the node is centred on it.
                        xCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) /
                                  2d) +
                            (linkNode.level * layoutD.getHorzLevelSpacing() *
                             Math.cos(UtilFunctions.toRadians(linkNode.theta)));
                        xCoord = (int) xCoord;
                        yCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) /
                                  2d) +
                            (linkNode.level *
                             layoutD.getVertLevelSpacing() *
                             Math.sin(UtilFunctions.toRadians(linkNode.theta)));
                        yCoord = (int) yCoord;
                        xCoord = xCoord - (lnodeWidth / 2d);
                        yCoord = yCoord - (lnodeHeight / 2d);

                        linkNode.setCoords(xCoord, yCoord);
                        lastNodesTheta = linkNode.theta;
                        lastAllottedAngle = linkNode.allottedAngle;
                        // Moves the wedge start so the next sibling begins where this one ends.
                        allottedAngleUsedSoFar = allottedAngleUsedSoFar +
                            lastAllottedAngle;
                        lnodeFullWidth = linkNode.myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
                        lnodeFullHeight = linkNode.myNodeDesc.getMeasurement(
                            NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
                        outerNorth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
                            zoomFactor, Boolean.FALSE);
                        outerWest = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
                            zoomFactor, Boolean.FALSE);

                        if (linkNode.level == maxLevel) {
                          double outerEast = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_EAST_WIDTH, zoomFactor, Boolean.FALSE);
                          double outerSouth = linkNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_SOUTH_HEIGHT, zoomFactor, Boolean.FALSE);
                          linkMaxNodeWidth = Math.max(lnodeWidth, linkMaxNodeWidth);
                          linkMaxNodeHeight = Math.max(lnodeHeight, linkMaxNodeHeight);
                          linkMaxOuterWidth = Math.max(linkMaxOuterWidth, outerWest);
                          linkMaxOuterWidth = Math.max(linkMaxOuterWidth, outerEast);
                          linkMaxOuterHeight = Math.max(linkMaxOuterHeight, outerNorth);
                          linkMaxOuterHeight = Math.max(linkMaxOuterHeight, outerSouth);
                        }
                        // Grows the overall box by this node's full extent, outer margins
                        // included.
                        linkNodeCoord = xCoord-outerWest;
                        if (linkNodeCoord < minXAcrossAllLvls) {
                            minXAcrossAllLvls = linkNodeCoord;
                        }
                        linkNodeCoord += lnodeFullWidth;
                        if ((linkNodeCoord) > maxXAcrossAllLvls) {
                            maxXAcrossAllLvls = linkNodeCoord;
                        }
                        linkNodeCoord = yCoord-outerNorth;
                        if (linkNodeCoord < minYAcrossAllLvls) {
                            minYAcrossAllLvls = linkNodeCoord;
                        }
                        linkNodeCoord += lnodeFullHeight;
                        if ((linkNodeCoord) > maxYAcrossAllLvls) {
                            maxYAcrossAllLvls = linkNodeCoord;
                        }

                        linkNode.alreadyProcessed = true;
                    }
                }
            }
        }

        // now we have set the coordinates of all the link nodes
        // based on their ideal angle and radius location
        // the next step will be to alter the radii so that the outermost
        // ring fits the topology area
        if (layoutD.autoAdjustRadii) {
          double radiusWidth = layoutD.getHorzLevelSpacing();
          double radiusHeight = layoutD.getVertLevelSpacing();
          double maxHorzDistancePastLastRing = 0;
          double maxVertDistancePastLastRing = 0;

          // Room kept outside the last ring: half the largest deepest-level node plus the largest
          // outer margin found there.
          maxHorzDistancePastLastRing = (linkMaxNodeWidth / 2) +
              linkMaxOuterWidth;
          maxVertDistancePastLastRing = (linkMaxNodeHeight / 2) +
              linkMaxOuterHeight;
          // With one ring or fewer nothing is rescaled, and the first-pass positions stand.
          if (numRingsToDraw > 1) {
            // Counts rings from the focus outward, less the configured number left out, with a
            // minimum of 1 so the division below stays positive. Depth 3 gives 4 rings drawn;
            // leaving out 1 counts 2.
            int numRingsToCount = (numRingsToDraw -
                                   layoutD.getAutoRadiusNotCount()) - 1;
            if (numRingsToCount < 1) {
              numRingsToCount = 1;
            }
            // new horizontal level spacing in pixels
            double newHorzLevelSpacing = ( (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) * zoomFactor) -
                                          (maxHorzDistancePastLastRing * 2)) /
                (2d * numRingsToCount);
            // Written back into the descriptor, so both the ring drawing and the next layout start
            // from the new spacing.
            layoutD.setHorzLevelSpacing( (int) Math.round(newHorzLevelSpacing));

            double newVertLevelSpacing = ( (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) * zoomFactor) -
                                          (maxVertDistancePastLastRing * 2)) /
                (2d * numRingsToCount);
            layoutD.setVertLevelSpacing( (int) Math.round(newVertLevelSpacing));

            enumeration = null;

            // Second pass with the same levels and angles but the new spacing; every node, the
            // focus included, is repositioned, so the extents are measured again from nothing.
            minXAcrossAllLvls = Double.MAX_VALUE;
            maxXAcrossAllLvls = -Double.MAX_VALUE;
            minYAcrossAllLvls = Double.MAX_VALUE;
            maxYAcrossAllLvls = -Double.MAX_VALUE;
            for (i = 0; i < levelBucket.size(); i++) {

                levelVec = (Vector) levelBucket.elementAt(i);
                enumeration = levelVec.elements();

                while (enumeration.hasMoreElements()) {
                    EllipticalLayoutNode curNode = (
                        EllipticalLayoutNode) enumeration.
                        nextElement();
                    double curNodeWidth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
                        zoomFactor, Boolean.FALSE);
                    double curNodeHeight = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,
                        zoomFactor, Boolean.FALSE);
                    double curNodeFullWidth = curNode.myNodeDesc.getMeasurement(
                        NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor, Boolean.FALSE);
                    double curNodeFullHeight = curNode.myNodeDesc.getMeasurement(
                        NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor, Boolean.FALSE);
                    outerNorth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor, Boolean.FALSE);
                    outerWest = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor, Boolean.FALSE);

                    xCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYWIDTH) - 0d) /2d +
                        (curNode.level * layoutD.getHorzLevelSpacing() *
                         Math.cos(UtilFunctions.toRadians(curNode.theta)));
                    xCoord = (int) xCoord;
                    yCoord = (topD.getMeasurement(TopologyDesc.MEASUREMENT_TOPOLOGYHEIGHT) - 0d) /
                        2d +
                        (curNode.level *
                         layoutD.getVertLevelSpacing() *
                         Math.sin(UtilFunctions.toRadians(curNode.theta)));
                    yCoord = (int) yCoord;
                    xCoord = xCoord - (curNodeWidth / 2d);
                    yCoord = yCoord - (curNodeHeight / 2d);

                    curNode.setCoords(xCoord, yCoord);
                    linkNodeCoord = xCoord - outerWest;
                    if (linkNodeCoord < minXAcrossAllLvls) {
                        minXAcrossAllLvls = linkNodeCoord;
                    }
                    linkNodeCoord += curNodeFullWidth;
                    if ( (linkNodeCoord) > maxXAcrossAllLvls) {
                        maxXAcrossAllLvls = linkNodeCoord;
                    }
                    linkNodeCoord = yCoord - outerNorth;
                    if (linkNodeCoord < minYAcrossAllLvls) {
                        minYAcrossAllLvls = linkNodeCoord;
                    }
                    linkNodeCoord = linkNodeCoord + curNodeFullHeight;
                    if (linkNodeCoord > maxYAcrossAllLvls) {
                        maxYAcrossAllLvls = linkNodeCoord;
                    }
                }
            }
          }
        }

        retNodeC.setZoomFactor(zoomFactor);
        boundingRect.x = minXAcrossAllLvls;
        boundingRect.y = minYAcrossAllLvls;
        boundingRect.width = maxXAcrossAllLvls - minXAcrossAllLvls;
        boundingRect.height = maxYAcrossAllLvls - minYAcrossAllLvls;
        retNodeC.setBoundingRect(boundingRect);
        return retNodeC;
    }

    private void printLevelBucket(Vector levelBucket) {
      EllipticalLayoutNode ln = null;
      for (int i=0; i<levelBucket.size(); i++) {
        log("Level "+i);
        Vector lev = (Vector) levelBucket.elementAt(i);
        Enumeration enumeration = lev.elements();
        while (enumeration.hasMoreElements()) {
          ln = (EllipticalLayoutNode) enumeration.nextElement();
          log("-> id = "+ln.getVizId()+", level = "+ln.level);
        }
      }
    }

    private void printSubtreeSizes(Vector levelBucket) {
      EllipticalLayoutNode ln = null;
      for (int i=0; i<levelBucket.size(); i++) {
                log("Level "+i);
                Vector lev = (Vector) levelBucket.elementAt(i);
                Enumeration enumeration = lev.elements();
                while (enumeration.hasMoreElements()) {
                  ln = (EllipticalLayoutNode) enumeration.nextElement();
                  log("-> id = "+ln.getVizId()+", subtreesize = "+
                      ln.subtreeSize);
                }
        log("=== after subtree calculation ===");
      }
    }

    /**
     * Counts from the bottom up. Deepest-level nodes and nodes with no out-links count 1. Any
     * other node sums the sizes of the deeper nodes it links to that no earlier parent has
     * claimed. Levels run from the outside in, so each child's size is final before its parent
     * reads it. Example: a focus with two children, each having one leaf, gets 2.
     */
    private void getRadialSubtreeSize(Vector levelBucket, NodeContainer nodeC,
                                    LayoutNodeContainer lNodeC,
                                    Hashtable alreadyProcessed,
                                    Hashtable placed) {
        int height = levelBucket.size();
        int numLevels = height - 1;

        Object linkNodeId = null;
        EllipticalLayoutNode curNode = null;
        EllipticalLayoutNode linkNode = null;
        Object[] linkInfo = null;
        Enumeration enumeration = null;
        Enumeration linkInfoEnum = null;
        Vector lev = null;
        boolean hadChildren = false;
        // go in reverse order.
        lev = (Vector) levelBucket.elementAt(numLevels);
        enumeration = lev.elements();

        while (enumeration.hasMoreElements()) {
        	curNode = (EllipticalLayoutNode) enumeration.nextElement();
            curNode.subtreeSize = 1;
        }

        for (int i = numLevels - 1; i >= 0; i--) {
            lev = (Vector) levelBucket.elementAt(i);
            enumeration = lev.elements();

            while (enumeration.hasMoreElements()) {
                curNode = (EllipticalLayoutNode) enumeration.nextElement();

                // link out
                linkNodeId = null;
                linkInfoEnum = lNodeC.getVizLinksOut(curNode.getVizId());
                hadChildren = false;

                while (linkInfoEnum.hasMoreElements()) {
                    hadChildren = true;
                    linkInfo = (Object[]) linkInfoEnum.nextElement();
                    linkNodeId = linkInfo[NodeContainer.VIZID];
                    linkNode = (EllipticalLayoutNode) lNodeC.getLayoutNode(
                        linkNodeId);

                    // Links to the same or an inner level add nothing to the size.
                    if ( (linkNode.level > curNode.level)) {
                        // an outgoing link
                    	if (!linkNode.subtreePlaced) {
                    		linkNode.subtreePlaced = true;
	                       	curNode.subtreeSize += linkNode.subtreeSize;
                    	}
                    }
                }
                // Once every link is seen, a node whose links added nothing counts 1.
                if (curNode.subtreeSize == 0) {
                	curNode.subtreeSize = 1;
                }
                // A node with no out-links at all counts 1.
                if (!hadChildren)
                	curNode.subtreeSize = 1;
            }
        }
    }

    /**
     * Determine whether the buffer to draw for the canvas
     * will be anti-aliased.
     */
    public boolean setDrawBufferAntiAlias() {
        // Returns the ring anti-alias flag and changes nothing.
        return layoutD.getAntiAliasRings();
    }

    /**
     * Pass in a boolean to indicate whether the buffer to draw for the canvas
     * will be anti-aliased.
     */
    public void setDrawBufferAntiAlias(boolean antiAlias) {
        layoutD.setAntiAliasRings(antiAlias);
    }

    public static class EllipticalLayoutDesc extends LayoutDesc {
        boolean antiAliasRings = false;
        Color ringColor = new Color(125, 125, 125);
        protected int betweenHorzLevelSpacing = 20;
        protected int betweenVertLevelSpacing = 20;
        boolean autoAdjustRadii = false;
        boolean drawRings = true;
        int autoRadiusNotCount = 0;

        /**
         * Starts centre-aligned instead of the LayoutDesc default of point alignment.
         */
        EllipticalLayoutDesc() {
            setAlignment(ALIGN_CENTER);
        }

        /**
         * Set the number of rings from outermost ring inwards will not
         * be counted when resizing rings to occupy the full visible
         * topology display area.
         * Only takes effect if setAutoAdjustRadii is passed with a value
         * of true.
         * The default value is 0.
         */
        public void setAutoRadiusNotCount(int autoRadiusNotCount) {
            // Not checked. layoutNodes raises the counted rings to at least 1, so any value at or
            // above the ring count acts like counting one ring.
            this.autoRadiusNotCount = autoRadiusNotCount;
        }

        /**
         * Get the number of rings not counted
         * when resizing rings to occupy the full visible
         * topology display area.
         */
        public int getAutoRadiusNotCount() {
            return autoRadiusNotCount;
        }

        /**
         * Set whether rings will be drawn.
         */
        public void setDrawRings(boolean drawRings) {
            this.drawRings = drawRings;
        }

        /**
         * Get whether rings will be drawn.
         */
        public boolean getDrawRings() {
            return drawRings;
        }

        /**
         * Set whether rings will be anti-aliased.
         */
        public void setAntiAliasRings(boolean antiAliasRings) {
            this.antiAliasRings = antiAliasRings;
        }

        /**
         * Get whether rings will be anti-aliased.
         */
        public boolean getAntiAliasRings() {
            return antiAliasRings;
        }

        /**
         * Set the ring colour.
         */
        public void setRingColor(Color ringColor) {
            this.ringColor = ringColor;
        }

        /**
         * Get the ring colour.
         */
        public Color getRingColor() {
            return ringColor;
        }

        /**
         * Set the horizontal spacing between the different levels of rings.
         */
        public void setHorzLevelSpacing(int horzSpacing) {
            // Also overwritten by layoutNodes when auto-adjust is on.
            betweenHorzLevelSpacing = horzSpacing;
        }

        /**
         * Get the horizontal spacing between the different levels of rings.
         */
        public int getHorzLevelSpacing() {
            return betweenHorzLevelSpacing;
        }

        /**
         * Set the vertical spacing between the different levels of rings.
         */
        public void setVertLevelSpacing(int vertSpacing) {
            betweenVertLevelSpacing = vertSpacing;
        }

        /**
         * Get the vertical spacing between the different levels of rings.
         */
        public int getVertLevelSpacing() {
            return betweenVertLevelSpacing;
        }

        /**
         * Set whether the rings radii will be automatically adjusted to better
         * make full use of the topology canvas area.
         */
        public void setAutoAdjustRadii(boolean autoAdjustRadii) {
            this.autoAdjustRadii = autoAdjustRadii;
        }

        /**
         * Get whether the rings radii will be automatically adjusted to better
         * make full use of the topology canvas area.
         */
        public boolean getAutoAdjustRadii() {
            return autoAdjustRadii;
        }
    }
}

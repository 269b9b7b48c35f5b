/*
 * Lays out a directed graph as a levelled tree that grows from the container's focus node, in one
 * of four orientations. layoutNodes runs the steps in a fixed order. levelizeNodes walks out-links
 * depth first to give each node a level. addDummies pushes nodes below their deepest parent and
 * splits long links with dummy nodes. computeRootRelativePos fixes each level's position along the
 * level axis, createExtents and mergeExtents pack subtrees side by side to give each node an
 * offset across that axis, and computeCoordsFromExtent combines the two into coordinates. Each
 * step reads HierarchicalLayoutNode fields and level-keyed Hashtables filled by the earlier steps,
 * so reordering the calls breaks the layout.
 */
package oracle.viz.iview.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

/**
 * Apart from the settings held in layoutD, dummyId is the only field of this class that keeps
 * changing from one call of layoutNodes to the next.
 */
public class HierarchicalLayout extends LayoutManager
{
  
  private static final boolean debug = false;

  /**
   * Hides the superclass field of the same name, so the constructor points both fields at one
   * object; settings made through either field then reach both this class and the superclass.
   */
  HierarchicalLayoutDesc layoutD; 
  
  /**
   * Counter for dummy node ids. It is decremented after each use, so ids run Dummy-1, Dummy-2 and
   * so on, and it is never reset between layouts.
   */
  int dummyId = -1;

  public HierarchicalLayout(TopologyDesc topD)
  {
    super(topD);
    // Create the subclass descriptor first, then share it with the superclass field below.
    layoutD = new HierarchicalLayoutDesc();
    super.layoutD = layoutD;
  }

  /**
   * Debug output helper that writes to standard output; the print methods at the end of the class
   * use it.
   */
  private void log(String s)
  {
    System.out.println("HierarchicalLayout: "+s);
  }

  /**
   * Returns a container of layout nodes with coordinates for the subtree reachable from the focus
   * node by out-links; nodes not reachable that way get no layout node from this method. A
   * container without a focus is returned unchanged. The steps must stay in this order, because
   * each one reads levels, offsets or per-level maxima written by the step before it.
   */
  public LayoutNodeContainer layoutNodes(NodeContainer nodeC)
  {  
    // Each table maps an Integer level to a Double. computeRootRelativePos and
    // fillInMaxNodeWidthHeight fill them, and createExtents and computeCoordsFromExtent read them.
    Hashtable levelToInitialXValue = new Hashtable();
    Hashtable levelToInitialYValue = new Hashtable();
    Hashtable levelToMaxNodeWidths = new Hashtable();
    Hashtable levelToMaxInnerNodeWidths = new Hashtable();
    Hashtable levelToMaxNodeHeights = new Hashtable();
    Hashtable levelToMaxInnerNodeHeights = new Hashtable();
    Hashtable levelToMaxNodeOuter = new Hashtable();
    
    LayoutNodeContainer retNodeC = new LayoutNodeContainer(topD,nodeC);
    Object focusVizId = retNodeC.getFocus();
    
    // Without a focus there is no root to levelize from, so no positions are computed.
    if(focusVizId == null)
      return retNodeC;
    
    Rectangle2D.Double startingBox = new Rectangle2D.Double();

    Vector levelBucket = new Vector(); // This represents the vector index by level, that contains a set of sorted nodes (by level).
    NodeDesc defNodeD = topD.getDefaultNodeDesc();
    // Keeps the default node descriptor's CALLOUT_LN_FOR_DIMS attribute equal to
    // constantNodeWidthInLevel, writing it only when the two differ. The attribute is cast to
    // Boolean and unboxed here, so it must already hold a Boolean.
    Boolean oldCalloutVal = (Boolean)defNodeD.getAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS);
    boolean newCalloutVal = layoutD.getConstantNodeWidthInLevel();
    if(oldCalloutVal.booleanValue() != newCalloutVal)
    {     
      if(newCalloutVal)
        oldCalloutVal = Boolean.TRUE;
      else
        oldCalloutVal = Boolean.FALSE;
      
      defNodeD.setAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS,oldCalloutVal);  
    }

    //Step 1: Determine level of nodes, and order them properly for drawing.
    levelizeNodes(nodeC, retNodeC, levelBucket);

    //Step 2: Add dummy nodes (if specified)
    if(layoutD.getGenerateDummies())
    {
      // When dummies are off, links may span more than one level. createExtents then reads the
      // level just below a parent, expecting it to hold that parent's children.
      addDummies(retNodeC, levelBucket);
    }

    //Step 3: Compute initial nodes relative positions (top-left corner)
    computeRootRelativePos(levelBucket, levelToInitialXValue, levelToInitialYValue, levelToMaxNodeWidths, levelToMaxNodeHeights, levelToMaxNodeOuter, levelToMaxInnerNodeWidths, levelToMaxInnerNodeHeights);
    
    //Step 4: Check Parent-Child adjecency, and center them vertically (between parent and children)
    Extent bigExtent = createBigExtent(nodeC, retNodeC, levelToMaxNodeWidths);

    // Must run after createBigExtent, which sets the offsets it adjusts, and before
    // computeCoordsFromExtent, which turns those offsets into coordinates.
    centerLeafNodesBetweenExtents(((HierarchicalLayoutNode)retNodeC.getLayoutNode(focusVizId)),retNodeC, levelToMaxNodeWidths, levelToMaxNodeHeights);
    
    //Step 5: Compute final node relative position from extent (top-left corner)
    computeCoordsFromExtent(bigExtent, levelToInitialXValue, levelToInitialYValue, levelToMaxNodeWidths, levelToMaxNodeHeights, levelToMaxNodeOuter,levelToMaxInnerNodeWidths, levelToMaxInnerNodeHeights);
        
    //Step 5: Set ln coords in and out
    setInOutLinkCoords();
  
    // Step 6: update zoom factor, resetting it to 1.0 first
    retNodeC.setZoomFactor(1.0);
    retNodeC.setZoomFactor(topD.getZoomFactor());  
    
    return retNodeC;
  }

  /**
   * Settings for this layout. The four LAYOUT_ constants double as indexes into the link location
   * arrays. setLayoutStyle also sets the axis and the alignment, so those are changed only through
   * the style.
   */
  public static class HierarchicalLayoutDesc extends LayoutDesc
  {
    public static final int LAYOUT_HORIZONTAL_FROM_LEFT = 0;
    public static final int LAYOUT_HORIZONTAL_FROM_RIGHT = 1;
    public static final int LAYOUT_VERTICAL_FROM_TOP = 2;
    public static final int LAYOUT_VERTICAL_FROM_BOTTOM = 3;
    
    /**
     * On AXIS_HORIZONTAL, levels advance along x and siblings stack along y, so extents measure
     * node heights; on AXIS_VERTICAL it is the reverse, and extents measure widths.
     */
    protected static final int AXIS_HORIZONTAL = 0;
    protected static final int AXIS_VERTICAL = 1;

    // Layout parameters
    boolean constantNodeWidthInLevel;  
    int betweenLevelSpacing;
    int betweenNodeSpacing;
    int betweenClusterSpacing;
    boolean generateDummies;
    boolean clusterLeafNodes;
    int clusterLeafNodesMaxWidth;
    boolean isCompact;
    int axis;
    int layoutStyle;
    /**
     * One entry per layout style, index 0 to 3, read by setInOutLinkCoords for the current style.
     */
    protected Integer linkSourceLocs[];
    protected Integer linkDestLocs[];
    boolean alignNodesTowardsPreviousLevel;
    
    /**
     * clusterLeafNodes is not set here and so starts false. setLayoutStyle resets the alignment
     * chosen by setAlignment on the line above.
     */
    protected HierarchicalLayoutDesc()
    {
      setNodeSpacing(5);
      setClusterSpacing(10);
      setAlignment(ALIGN_LEFT);
      setGenerateDummies(true);
      setBetweenLevelSpacing(40);
      setClusterLeafNodesMaxWidth(200); 
      setCompact(false);
      setLayoutStyle(LAYOUT_HORIZONTAL_FROM_LEFT);
      setConstantNodeWidthInLevel(false);
      setAlignNodesTowardsPreviousLevel(true);
      
      // Each style joins a parent's side facing the next level to the child's side facing the
      // previous level; for example, left-to-right links leave at the right centre and arrive at
      // the left centre.
      linkSourceLocs = new Integer[4];
      linkSourceLocs[0] = LayoutManager.LOC_RIGHT_CENTER_INNERHEIGHT;
      linkSourceLocs[1] = LayoutManager.LOC_LEFT_CENTER_INNERHEIGHT;
      linkSourceLocs[2] = LayoutManager.LOC_BOTTOM_CENTER_INNERWIDTH;
      linkSourceLocs[3] = LayoutManager.LOC_TOP_CENTER_INNERWIDTH;
      
      linkDestLocs = new Integer[4];
      linkDestLocs[0] = LayoutManager.LOC_LEFT_CENTER_INNERHEIGHT;
      linkDestLocs[1] = LayoutManager.LOC_RIGHT_CENTER_INNERHEIGHT;
      linkDestLocs[2] = LayoutManager.LOC_TOP_CENTER_INNERWIDTH;
      linkDestLocs[3] = LayoutManager.LOC_BOTTOM_CENTER_INNERWIDTH;
    }
    
    // The setLinkSourceLocation and setLinkDestLocation methods set the default location used for the link source
    // and the link destination, one value for each layout style (0-3).
    public void setLinkSourceLocation(int orientation, Integer sourceLoc)
    {
      // Orientations outside 0 to 3 are ignored without any error.
      if((orientation >= 0) && (orientation <= 3))
        linkSourceLocs[orientation]= sourceLoc;
    }
    
    public void setLinkDestLocation(int orientation, Integer destLoc)
    {
      if((orientation >= 0) && (orientation <= 3))
        linkDestLocs[orientation]= destLoc;
    } 
    
    public void setNodeSpacing(int betweenNodeSpacing)
    { 
      // Negative values are ignored and the previous value stays, so the defaults of 5, 10 and 40
      // survive a bad call; the same holds for the other spacing setters.
      if(betweenNodeSpacing >= 0)
        this.betweenNodeSpacing = betweenNodeSpacing;
    }

    public void setClusterSpacing(int betweenClusterSpacing)
    { 
      if(betweenClusterSpacing >= 0)
        this.betweenClusterSpacing = betweenClusterSpacing;
    }
    
    public void setConstantNodeWidthInLevel(boolean constNodeWidth)
    {
      constantNodeWidthInLevel = constNodeWidth;
    }

    public void setGenerateDummies(boolean generateDummies)
    {
      this.generateDummies = generateDummies;
    }
    
    public void setBetweenLevelSpacing(int betweenLevelSpacing)
    {
      if(betweenLevelSpacing >= 0)
        this.betweenLevelSpacing = betweenLevelSpacing;
    }
    
    /**
     * Each known style sets the alignment, the style and the axis together. An unknown value
     * leaves all three as they were.
     */
    public void setLayoutStyle(int layoutStyle) 
    {
      switch(layoutStyle) 
      {
        case LAYOUT_HORIZONTAL_FROM_LEFT:
          setAlignment(ALIGN_LEFT);
          this.layoutStyle = layoutStyle;
          this.axis = AXIS_HORIZONTAL;
          break;
        case LAYOUT_HORIZONTAL_FROM_RIGHT:
          setAlignment(ALIGN_RIGHT);
          this.layoutStyle = layoutStyle;
          this.axis = AXIS_HORIZONTAL;
          break;
        case LAYOUT_VERTICAL_FROM_TOP:
          setAlignment(ALIGN_TOP);
          this.layoutStyle = layoutStyle;
          this.axis = AXIS_VERTICAL;
          break;
        case LAYOUT_VERTICAL_FROM_BOTTOM:
          setAlignment(ALIGN_BOTTOM);
          this.layoutStyle = layoutStyle;
          this.axis = AXIS_VERTICAL;
          break;
        default:
          break;
      }
    }
       
    public void setClusterLeafNodes(boolean enabled)
    {
      clusterLeafNodes = enabled;
    }
    
    /**
     * Unlike the spacing setters this accepts any value. mergeExtents multiplies it by the zoom
     * factor to get the row limit for clustered leaves.
     */
    public void setClusterLeafNodesMaxWidth(int width)
    {
      clusterLeafNodesMaxWidth = width; 
    }

    public void setCompact(boolean isCompact)
    {
      this.isCompact = isCompact;
    }
    
    public void setAlignNodesTowardsPreviousLevel(boolean alignNodesTowardsPreviousLevel)
    {
      this.alignNodesTowardsPreviousLevel = alignNodesTowardsPreviousLevel;
    }
        
    /**
     * Returns null for an orientation outside 0 to 3, and so does getLinkDestLocation.
     */
    public Integer getLinkSourceLocation(int orientation)
    {
      if((orientation >= 0) && (orientation <= 3))
        return linkSourceLocs[orientation];
      else
        return null;
    }
    
    public Integer getLinkDestLocation(int orientation)
    {
      if((orientation >= 0) && (orientation <= 3))
        return linkDestLocs[orientation];
      else
        return null;
    }
    
    public boolean getClusterLeafNodes()
    {
      return clusterLeafNodes;
    }
    
    public int getNodeSpacing()
    {
      return betweenNodeSpacing;
    }
    
    public int getClusterSpacing()
    {
      return betweenClusterSpacing;
    }
    
    public boolean getConstantNodeWidthInLevel()
    {
      return constantNodeWidthInLevel;
    }
    
    public boolean getGenerateDummies()
    {
      return generateDummies;
    }
    
    public int getBetweenLevelSpacing()
    {
      return betweenLevelSpacing;
    }
    
    public int getLayoutStyle() 
    {
      return layoutStyle;
    }


    public int getClusterLeafNodesMaxWidth() { return clusterLeafNodesMaxWidth; }

    public boolean isCompact() { return isCompact; }

    protected int getAxis() { return axis; }
    
    public boolean getAlignNodesTowardsPreviousLevel()
    {
      return alignNodesTowardsPreviousLevel;
    }
    
  }

  /**
   * Packed placement of one subtree across the level axis. For each level it stores the span the
   * subtree covers there and the nodes on that level. A node's position across the axis is
   * leftEdge[level] + offset.
   */
  private class Extent
  {
    /**
     * Edges are rounded ints in zoomed units. They start at 0 and grow as mergeExtents places more
     * extents to the right.
     */
    int leftEdge[];
    int rightEdge[];
    /**
     * Indexed by absolute level rather than by depth below the subtree root, so every level above
     * the root stays empty.
     */
    Vector[] nodes;
    int maxNodesInExtentRow;
    /**
     * intermediateRightEdge, maxRightEdge, lastRowNum and hasMoreRows are written only by the
     * leaf-clustering branch of mergeExtents. createExtents reads hasMoreRows and maxRightEdge to
     * centre a parent over several rows.
     */
    int intermediateRightEdge;
    int maxRightEdge;
    int lastRowNum;
    boolean hasMoreRows;

    /**
     * A leaf at level L gets an Extent of size L + 1, with only nodes[L] filled.
     */
    public Extent(int maxDepthOfExtent)
    {
      leftEdge = new int[maxDepthOfExtent];
      rightEdge = new int[maxDepthOfExtent];
      nodes = new Vector[maxDepthOfExtent];
      maxNodesInExtentRow = 3;
      lastRowNum = 0;
      hasMoreRows = false;
      for(int i=0; i < maxDepthOfExtent; i++)
      {
        nodes[i] = new Vector();
      }
    }

    public String toString()
    {
      return "Extent(lvl="+leftEdge.length+","+hashCode()+")";
    }
  }

  /**
   * Per-node layout state that the layout steps share.
   */
  private static class HierarchicalLayoutNode extends LayoutNode
  {
    boolean hasChildren;
    /**
     * Index into levelBucket and into the per-level tables. addDummies may raise it after
     * levelizeNodes has set it.
     */
    int level;
    /**
     * Highest level among the parents found so far that are not descendants of this node. It stays
     * -1 for the root, which has no parent.
     */
    int highestParentLevel;
    /**
     * Viz ids on the path by which the node was first reached, with dummies added by
     * addDummyInBetween. assignLevels uses them to ignore links that point back to an ancestor.
     */
    Set ancestors;
    /**
     * Distance across the level axis from leftEdge of this node's level in the extent that holds
     * it. mergeExtents and centerLeafNodesBetweenExtents change it.
     */
    int offset;
    /**
     * Set once createExtents places the node. It stops a node reached from several parents from
     * being placed twice.
     */
    boolean inExtent;
    /**
     * Row index for clustered leaves. Row 0 is the first row; higher rows are moved along the
     * level axis by computeCoordsFromExtent.
     */
    int clusterRowNum;
    
    private final HierarchicalLayout outer;
    
    public HierarchicalLayoutNode(HierarchicalLayout outer, LayoutNodeContainer lnodeC, Node dataNode, Object vizId)
    {
      super(lnodeC,dataNode,vizId);
      this.outer = outer; 
      offset = 0;
      inExtent = false;
      clusterRowNum = 0;
      level = 0;
      highestParentLevel = -1;
      // Becomes false only when createExtents finds no out-links at all.
      hasChildren = true;
      ancestors = Collections.synchronizedSet(new HashSet());
    }
  }
   
  /**
   * Sets the default link descriptor's end points from the pair stored for the current layout
   * style, so links follow the orientation.
   */
  private void setInOutLinkCoords()
  {
    topD.getDefaultLinkDesc().setAttribute(LayoutManager.SRCLOC,
         layoutD.getLinkSourceLocation(layoutD.getLayoutStyle()));
    topD.getDefaultLinkDesc().setAttribute(LayoutManager.DESTLOC,
         layoutD.getLinkDestLocation(layoutD.getLayoutStyle()));
  }
  
  /**
   * Measurements in this class are taken at the current zoom factor, so they are in the same units
   * as the spacings, which are also multiplied by the zoom.
   */
  private double getWestOuterWidth(HierarchicalLayoutNode n)
  {
    double zoomFactor = topD.getZoomFactor();
    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH,
         zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
  
  private double getNorthOuterHeight(HierarchicalLayoutNode n)
  {
    double zoomFactor = topD.getZoomFactor();
    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT,
         zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
    
  /**
   * In constant-width mode this returns the widest full width on the node's level. That needs
   * levelToMaxNodeWidths to be filled already, so it must only be called after
   * computeRootRelativePos.
   */
  private double getNodeWidth(HierarchicalLayoutNode n, Hashtable levelToMaxNodeWidths)
  {  
    double zoomFactor = topD.getZoomFactor();
    
    if(layoutD.getConstantNodeWidthInLevel())
      return ((Double)levelToMaxNodeWidths.get(new Integer(n.level))).doubleValue();
    else 
      return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }
  
  private double getNodeHeight(HierarchicalLayoutNode n)
  { 
    double zoomFactor = topD.getZoomFactor();
    return n.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE,Boolean.FALSE);
  }

  /**
   * Scans each level of levelBucket and records the largest full width, full height, inner width,
   * inner height and one outer margin. The results go into the tables, keyed by level index.
   */
  private void fillInMaxNodeWidthHeight(Vector levelBucket, Hashtable levelToMaxNodeWidths, Hashtable levelToMaxNodeHeights, Hashtable levelToMaxNodeOuter, Hashtable levelToMaxInnerNodeWidths, Hashtable levelToMaxInnerNodeHeights)
  {
    double zoomFactor = topD.getZoomFactor();
    double measurement = 0;
    double width;
    double height;
    double innerwidth;
    double innerheight;
    double maxMeasurement = 0;
    int outerKey = 0;
    NodeDesc maxWidthNodeD;

    
    // Picks which outer margin to measure: the one on the side facing the previous level when
    // aligning toward it, otherwise the opposite side. The keys 2, 3, 6 and 7 are the NodeDesc
    // measurement kinds named in the comments beside them.
    if (layoutD.getAlignNodesTowardsPreviousLevel())
    {
        switch(layoutD.getLayoutStyle())
        {
          case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT):
            outerKey = 2; // west outer width
            break;
          case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT):
            outerKey = 3; // east outer width
            break;
          case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP):
            outerKey = 6; // north outer height
            break;
          case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM):
            outerKey = 7; // south outer height
            break;
          default:
            break;   
        }
    }
    else{
          switch(layoutD.getLayoutStyle())
        {
          case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT):
            outerKey = 3;
            break;
          case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT):
            outerKey = 2;
            break;
          case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP):
            outerKey = 7;
            break;
          case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM):
            outerKey = 6;
            break;
          default:
            break;   
        }
    }  //end setting outerKey

    // An empty level records zeros and leaves maxWidthNodeD null.
    for(int i = 0; i < levelBucket.size(); i++)
    {
        double maxWidth = 0;
        double maxHeight = 0;
        double maxInnerWidth = 0;
        double maxInnerHeight = 0;
        maxMeasurement = 0;
        maxWidthNodeD = null;
        HierarchicalLayoutNode ln;

        Vector sortedLevel = (Vector)levelBucket.elementAt(i);

        Iterator iter = sortedLevel.iterator();
        while(iter.hasNext())
        {
          ln = (HierarchicalLayoutNode)iter.next();
          width = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          height = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          innerwidth = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          innerheight = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          // The comparison is strict, so with equal widths the first node in the level keeps the
          // widest-node slot.
          if(width > maxWidth)
          { 
            maxWidth = width;
            maxWidthNodeD = ln.myNodeDesc;
          }

          if(height > maxHeight) { maxHeight = height; }
          if(innerwidth > maxInnerWidth) { maxInnerWidth = innerwidth; }
          if(innerheight > maxInnerHeight) { maxInnerHeight = innerheight; }

          measurement = ln.myNodeDesc.getMeasurement(outerKey, zoomFactor,Boolean.FALSE, Boolean.FALSE);
          if(measurement > maxMeasurement) { maxMeasurement = measurement; } //max outer measurement of the level

        }

        Integer newInt = new Integer(i);
        levelToMaxNodeWidths.put(newInt,new Double(maxWidth));
        levelToMaxNodeHeights.put(newInt,new Double(maxHeight));
        levelToMaxInnerNodeWidths.put(newInt,new Double(maxInnerWidth));
        levelToMaxInnerNodeHeights.put(newInt,new Double(maxInnerHeight));
        levelToMaxNodeOuter.put(newInt,new Double(maxMeasurement));

        // In constant-width mode every node on the level takes the widest node's descriptor for
        // its dimensions, so they all measure alike.
        if(layoutD.getConstantNodeWidthInLevel())
        {
          iter = sortedLevel.iterator();
          while(iter.hasNext())
          {
            ln = (HierarchicalLayoutNode)iter.next();
            ln.myNodeDesc.setAttribute(LayoutManager.USE_THIS_NODED_FOR_DIMS,maxWidthNodeD);
          }
        }
    }
  }


  /**
   * Builds the root layout node at level 0 and assigns levels to everything reachable from it. It
   * then fills levelBucket so that element i is a Vector of the level-i nodes.
   */
  private void levelizeNodes(NodeContainer nodeC, LayoutNodeContainer retNodeC, Vector levelBucket) 
  {
    int curLevel = 0;
    Hashtable nodesToAdd;
    Object rootVizId = nodeC.getFocus();
    Node rootDataNode = nodeC.getDataNodeByVizId(rootVizId);
    HierarchicalLayoutNode root = new HierarchicalLayoutNode(this, retNodeC, rootDataNode, rootVizId);
    root.level = curLevel;
    
    retNodeC.addLayoutNode(root);
    
    nodesToAdd = new Hashtable();
    // Collects nodes in a level hash and copies them into levelBucket once at the end, in
    // ascending level order.
    this.addNodeIntoLevelHash(nodesToAdd, 0, root);
    
    assignLevels(curLevel+1, root, nodeC, retNodeC, nodesToAdd);
    addNodesToLevelBucket(levelBucket, nodesToAdd);
  }

  
  
  /**
   * Depth-first walk over out-links. A node's level is one more than the level of the parent that
   * first reaches it. Each layout node is created once, so the recursion stops even on cycles.
   */
  private void assignLevels(int curLevel, HierarchicalLayoutNode n, NodeContainer nodeC, LayoutNodeContainer retNodeC, Hashtable nodesToAdd)
  {
    HierarchicalLayoutNode linkNode = null;
    Node linkDataNode = null;
    Object vizId = n.getVizId();
    Object linkVizId = null;

    Enumeration linksOutEnum = retNodeC.getVizLinksOut(vizId);
    
    while(linksOutEnum.hasMoreElements()) {
      Object[] linkInfo = (Object[])linksOutEnum.nextElement();
      linkVizId = linkInfo[NodeContainer.VIZID];
      linkDataNode = retNodeC.getDataNodeByVizId(linkVizId);
      linkNode = (HierarchicalLayoutNode) retNodeC.getLayoutNode(linkVizId);
      
      // First time this target is reached: n becomes its parent, n's path becomes its ancestors,
      // and the walk continues below it.
      if(linkNode == null) { 
        linkNode = new HierarchicalLayoutNode(this, retNodeC , linkDataNode, linkVizId);
        linkNode.highestParentLevel = n.level;
        linkNode.level = curLevel;
        linkNode.ancestors.addAll(n.ancestors);
        linkNode.ancestors.add(vizId);
        retNodeC.addLayoutNode(linkNode);
        addNodeIntoLevelHash(nodesToAdd, curLevel, linkNode);
        assignLevels(curLevel+1, linkNode, nodeC, retNodeC, nodesToAdd);
      } else {
        // Target reached again from another parent. Only a parent that is deeper and is not a
        // descendant of the target raises highestParentLevel, so back links in cycles cannot push
        // a node down. For example, with links A to C, A to B and B to C visited in that order, C
        // starts at level 1 and B's link raises C's highestParentLevel to 1.
        if((n.level > linkNode.highestParentLevel) && (!n.ancestors.contains(linkVizId)))
        {
          linkNode.highestParentLevel = n.level;
        }
      }
    }
  }
  /**
   * For each node in the final extent, sets coordinates by combining its level's position along
   * the level axis with leftEdge plus offset across that axis. The outer north or west margin is
   * added so that margin stays inside the space the extent reserved.
   */
  private void computeCoordsFromExtent(Extent ext, Hashtable levelToInitialXValue, Hashtable levelToInitialYValue, Hashtable levelToMaxNodeWidths, Hashtable levelToMaxNodeHeights, Hashtable levelToMaxNodeOuter, Hashtable levelToMaxInnerNodeWidths, Hashtable levelToMaxInnerNodeHeights)
  {
    HierarchicalLayoutNode curNode;
    Vector nodeVect;
    double x;
    double y;
    double zoomFactor = topD.getZoomFactor();
    
    int leftEdge;
    // ext.nodes.length is the depth of the whole tree, because the root's extent holds every
    // level.
    for(int i=0; i<ext.nodes.length; i++)
    {
      leftEdge = ext.leftEdge[i];
      
      nodeVect = ext.nodes[i];
      for(int j = 0; j < nodeVect.size(); j++)
      {        
        curNode = (HierarchicalLayoutNode)nodeVect.elementAt(j);
        double xmin = 0, xmax = 0, ymin = 0, ymax = 0;
        double outerWest, outerNorth, nodeWidth, nodeWidthInner, nodeHeight, nodeWidthFull, nodeHeightInner, nodeHeightFull;
        
        switch(layoutD.getLayoutStyle())
        {
        case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT):
          //follows Left-Right alignment per offset for x and Top alignment per y and then offset
          x = ((Double)levelToInitialXValue.get(new Integer(curNode.level))).doubleValue();
          
          nodeWidthFull = getNodeWidth(curNode, levelToMaxNodeWidths);
          nodeWidthInner = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          // Horizontal styles stack siblings vertically, so the extent position goes into y and
          // the level position into x.
          y = leftEdge+curNode.offset;
          y += getNorthOuterHeight(curNode);
          // When aligning away from the previous level, subtracting the inner width makes x plus
          // inner width the same for every node on the level. Clustered leaves on the last level
          // subtract the level's widest full width instead, so their columns share a common start.
          if (!layoutD.getAlignNodesTowardsPreviousLevel()){
              if(layoutD.getClusterLeafNodes() && curNode.level == levelToMaxNodeWidths.size()-1)
                  x = x - ((Double)levelToMaxNodeWidths.get(new Integer(curNode.level))).doubleValue();
              else
                  x = x - nodeWidthInner;
          }
          
          // Clustered leaves beyond the first row become extra columns, each one full node width
          // further along the level axis.
          if(curNode.clusterRowNum > 0)
          {
            x = x + curNode.clusterRowNum * nodeWidthFull;
          }
          curNode.setCoords(x,y);
          
          break;
        case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT):
          //follows Right-Left alignment per offset for x and Top alignment per y and then offset
          
          outerWest = getWestOuterWidth(curNode);
          outerNorth = getNorthOuterHeight(curNode);
          
          // In constant-width mode the level's widest inner width is used, so every node on the
          // level lines up on the same x.
          if(layoutD.getConstantNodeWidthInLevel())
            nodeWidth = ((Double)levelToMaxInnerNodeWidths.get(new Integer(curNode.level))).doubleValue();
          else 
            nodeWidth = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          x = ((Double)levelToInitialXValue.get(new Integer(curNode.level))).doubleValue();
          y = leftEdge + curNode.offset; 
          y += outerNorth; 
          // Growing leftwards, so aligning toward the previous level subtracts the width to keep
          // each node's right side at the level's x.
          if (layoutD.getAlignNodesTowardsPreviousLevel()){ 
              x = x - nodeWidth;  //remove offset by nodeWidth 
          }
          
          if(curNode.clusterRowNum > 0)
          {
            x = x - curNode.clusterRowNum * nodeWidth;
          }
          curNode.setCoords(x,y);
          
          break;
        case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP):
          //follows Top-Down alignment per x (our offset) and Left-Right alignment per y 
          outerWest = getWestOuterWidth(curNode);
          outerNorth = getNorthOuterHeight(curNode);
          nodeHeightFull = getNodeHeight(curNode);
          nodeHeightInner = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          // Vertical styles reverse the roles: the extent position goes into x and the level
          // position into y.
          x = leftEdge + curNode.offset;
          x += outerWest;
          y = ((Double)levelToInitialYValue.get(new Integer(curNode.level))).doubleValue();
          if (!layoutD.getAlignNodesTowardsPreviousLevel()){
            if(layoutD.getClusterLeafNodes() && curNode.level == levelToMaxNodeHeights.size()-1){
                y = y - ((Double)levelToMaxNodeHeights.get(new Integer(curNode.level))).doubleValue();

            }                       
            else
                y = y - nodeHeightInner;     
          }           
          
          if(curNode.clusterRowNum > 0)
          {
            y = y + curNode.clusterRowNum * nodeHeightFull;
          }
          curNode.setCoords(x,y);
          break;
        case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM):
          //follows Down-Up alignment per x (our offset) and Left-Right alignment per y 
          outerWest = getWestOuterWidth(curNode);
          outerNorth = getNorthOuterHeight(curNode);
          nodeHeight = curNode.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_HEIGHT,zoomFactor,Boolean.FALSE,Boolean.FALSE);
          x = leftEdge + curNode.offset;
          x += outerWest;
          y = ((Double)levelToInitialYValue.get(new Integer(curNode.level))).doubleValue();
          // Mirrors LAYOUT_HORIZONTAL_FROM_RIGHT along y: nodes grow upward from the level's y.
          if (layoutD.getAlignNodesTowardsPreviousLevel())
            y = y - nodeHeight;
                        
          if(curNode.clusterRowNum > 0)
          {
            y = y - curNode.clusterRowNum * nodeHeight;
          }
          curNode.setCoords(x,y);
          break;  
        default:
          break;
        }
      }
    }
  }

  /**
   * Fills levelToInitialXValue (horizontal styles) or levelToInitialYValue (vertical styles) with
   * one position per level along the level axis. Level 0 is at 0 and each later level is placed
   * from the previous one using its maximum size, the outer margins and the zoomed level spacing.
   */
  private void computeRootRelativePos(Vector levelBucket, Hashtable levelToInitialXValue, Hashtable levelToInitialYValue, Hashtable levelToMaxNodeWidths, Hashtable levelToMaxNodeHeights, Hashtable levelToMaxNodeOuter, Hashtable levelToMaxInnerNodeWidths, Hashtable levelToMaxInnerNodeHeights)
  {
    //Fills in the X/Y values of the top left corner per level
    int minSpaceBetweenLevels = (int) Math.round(layoutD.getBetweenLevelSpacing() * topD.getZoomFactor());
    int YPad = (int) Math.round(layoutD.getNodeSpacing() * topD.getZoomFactor());
    int XPad = (int) Math.round(layoutD.getNodeSpacing() * topD.getZoomFactor());
    int clusterPad = (int) Math.round(layoutD.getClusterSpacing() * topD.getZoomFactor()); 

    // Must run before the switch, because every loop below reads the per-level maxima it computes.
    fillInMaxNodeWidthHeight(levelBucket, levelToMaxNodeWidths, levelToMaxNodeHeights, levelToMaxNodeOuter, levelToMaxInnerNodeWidths, levelToMaxInnerNodeHeights);

    switch(layoutD.getLayoutStyle())
    {
    case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_LEFT):
      // Worked example, aligning toward the previous level: with level 0 at 0, a level 0 max width
      // of 100, a level 0 outer margin of 10, a level 1 outer margin of 5 and 40 level spacing,
      // level 1 starts at 0 + 100 - 10 + 40 + 5 = 135.
      levelToInitialXValue.put(new Integer(0),new Double(0.0));  //first level starts at 0
      if (layoutD.getAlignNodesTowardsPreviousLevel()){
        for(int w = 1; w < levelToMaxNodeWidths.size(); w++)
        {
          levelToInitialXValue.put(new Integer(w), new Double(minSpaceBetweenLevels + ((Double)levelToMaxNodeWidths.get(new Integer(w - 1))).doubleValue() - ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() +((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue() + ((Double)levelToInitialXValue.get(new Integer(w-1))).doubleValue()));
        }
      }
      else{
          // Here the level's own max width is added, because computeCoordsFromExtent then
          // subtracts inner widths from this value.
          for(int w = 1; w < levelToMaxNodeWidths.size(); w++)    //align away from previous level w/stretch
          {
          levelToInitialXValue.put(new Integer(w), new Double(((Double)levelToInitialXValue.get(new Integer(w-1))).doubleValue() + ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() + minSpaceBetweenLevels + ((Double)levelToMaxNodeWidths.get(new Integer(w))).doubleValue() - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()));
          }
      }
      break;
    case(HierarchicalLayoutDesc.LAYOUT_HORIZONTAL_FROM_RIGHT):
      levelToInitialXValue.put(new Integer(0),new Double(0.0));  //first level starts at 0
      // Positions decrease for each deeper level, and computeCoordsFromExtent subtracts the node
      // width from these values.
      if (layoutD.getAlignNodesTowardsPreviousLevel()){
        for(int w = 1; w < levelToMaxNodeWidths.size(); w++)
        {
          levelToInitialXValue.put(new Integer(w), new Double(((Double)levelToInitialXValue.get(new Integer(w-1))).doubleValue() + ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() -  ((Double)levelToMaxNodeWidths.get(new Integer(w-1))).doubleValue()-  minSpaceBetweenLevels - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue() ));
        }
      }
      else{
         for(int w = 1; w < levelToMaxNodeWidths.size(); w++)    //align away from previous level w/stretch
          {
          levelToInitialXValue.put(new Integer(w), new Double(((Double)levelToInitialXValue.get(new Integer(w-1))).doubleValue() - ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() - minSpaceBetweenLevels - ((Double)levelToMaxNodeWidths.get(new Integer(w))).doubleValue() + ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()));
          }
      }
     break;
    case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_TOP):
      levelToInitialYValue.put(new Integer(0),new Double(0.0));  //first level starts at 0
      // Same arithmetic as the left-to-right case, with heights in place of widths and y in place
      // of x.
      if (layoutD.getAlignNodesTowardsPreviousLevel()){ 
        for(int w = 1; w < levelToMaxNodeHeights.size(); w++)
        {
           levelToInitialYValue.put(new Integer(w), new Double(minSpaceBetweenLevels + ((Double)levelToMaxNodeHeights.get(new Integer(w - 1))).doubleValue() - ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() +((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue() + ((Double)levelToInitialYValue.get(new Integer(w-1))).doubleValue()));
        }
     }
        
    else{
         for(int w = 1; w < levelToMaxNodeHeights.size(); w++)
        {
         levelToInitialYValue.put(new Integer(w), new Double(((Double)levelToInitialYValue.get(new Integer(w-1))).doubleValue() + ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() + minSpaceBetweenLevels + ((Double)levelToMaxNodeHeights.get(new Integer(w))).doubleValue() - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()));
        }
 
    }
      
      
      break;
    case(HierarchicalLayoutDesc.LAYOUT_VERTICAL_FROM_BOTTOM):
      levelToInitialYValue.put(new Integer(0),new Double(0.0));  //first level starts at 0
      // Same arithmetic as the right-to-left case, with heights and y, so levels move upward.
      if (layoutD.getAlignNodesTowardsPreviousLevel()){ 
        for(int w = 1; w < levelToMaxNodeHeights.size(); w++)
        {
          levelToInitialYValue.put(new Integer(w), new Double(((Double)levelToInitialYValue.get(new Integer(w-1))).doubleValue() + ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() - ((Double)levelToMaxNodeHeights.get(new Integer(w-1))).doubleValue() - minSpaceBetweenLevels - ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()));
        }
      }
      else{
          for(int w = 1; w < levelToMaxNodeHeights.size(); w++)
      {
        levelToInitialYValue.put(new Integer(w), new Double(((Double)levelToInitialYValue.get(new Integer(w-1))).doubleValue() - ((Double)levelToMaxNodeOuter.get(new Integer(w-1))).doubleValue() - minSpaceBetweenLevels - ((Double)levelToMaxNodeHeights.get(new Integer(w))).doubleValue() + ((Double)levelToMaxNodeOuter.get(new Integer(w))).doubleValue()));
      }}
      break;    
    default:
      break;
    } 
  } 

  /**
   * Builds the extent of the whole tree from the focus node's layout node. It marks every
   * reachable node inExtent and fixes its offset.
   */
  private Extent createBigExtent(NodeContainer nodeC, LayoutNodeContainer retNodeC, Hashtable levelToMaxNodeWidths)
  {
    int curLevel = 0;
    Object rootVizId = nodeC.getFocus();
    Node rootDataNode = nodeC.getDataNodeByVizId(rootVizId);
    HierarchicalLayoutNode root = (HierarchicalLayoutNode) retNodeC.getLayoutNode(rootVizId);
    return createExtents(curLevel + 1, root, nodeC, retNodeC, levelToMaxNodeWidths);
  }

  /**
   * Post-order build: first the extents of n's unplaced deeper children, merged in out-link order,
   * then n placed relative to the child level. A node with no out-links becomes a one-node extent.
   * Returns an extent of size n.level + 1 or more.
   */
  private Extent createExtents(int curLevel,HierarchicalLayoutNode n, NodeContainer nodeC, LayoutNodeContainer retNodeC, Hashtable levelToMaxNodeWidths)
  {
    Vector children = new Vector();
    Extent myExtent = null;
    Object nodeVizId = null;
    Node dataNode = null;
    Set nodeSet = null;
    Iterator iter = null;
        
    Extent myChildExtent = null;

    Enumeration linkInfoEnum =  retNodeC.getVizLinksOut(n.getVizId());
    
    if(linkInfoEnum.hasMoreElements()) 
    {
      while(linkInfoEnum.hasMoreElements()) 
      {
        Object[] linkInfo = (Object[])linkInfoEnum.nextElement();
        
        nodeVizId = linkInfo[NodeContainer.VIZID];
        dataNode = nodeC.getDataNodeByVizId(nodeVizId);
        HierarchicalLayoutNode linkNode = (HierarchicalLayoutNode) retNodeC.getLayoutNode(nodeVizId);
              
        //Only process those nodes that are not already in an extent.
        if((linkNode.inExtent == false) && (linkNode.level > n.level))
        {
          // Links to a node on the same or a higher level are skipped, so back links never
          // recurse. Each child's extent is merged to the right of the extents built before it.
          Extent tempExtent = createExtents(curLevel+1, linkNode, nodeC, retNodeC, levelToMaxNodeWidths);
 
          myChildExtent = mergeExtents(myChildExtent, tempExtent);
        } 
      }     
      // Since it doesn't have any children that haven't been processed yet, we'll process it.
      // create an Extent from me, and merge it with the extent that is already created for you. 
      
      if (myChildExtent == null)
      {
              
        // Every out-link led to a node that was already placed or not deeper, so n is placed like
        // a leaf. Unlike the no-link branch below, hasChildren stays true, which
        // centerLeafNodesBetweenExtents reads.
        myChildExtent = new Extent(n.level+1);
     
        myChildExtent.nodes[n.level].addElement(n); 
        n.inExtent = true;
       
        myChildExtent.leftEdge[n.level] = 0;
        int westOuterWidth = 0;
        switch(layoutD.getAxis())
        {
          case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
            myChildExtent.rightEdge[n.level] = (int) Math.round(getNodeHeight(n));
            break;
          case HierarchicalLayoutDesc.AXIS_VERTICAL:
            myChildExtent.rightEdge[n.level] = (int) Math.round(getNodeWidth(n, levelToMaxNodeWidths));
            break;
        }

        myExtent = myChildExtent;
        return myExtent;
        
      } else { //Adjust leftPad
        // Places n above its children, on level n.level + 1, which must hold at least one node
        // here.
        myChildExtent.nodes[n.level].addElement(n); 
        n.inExtent = true;
       
        // Several children: centre n over the child level's span. Example: children spanning 0 to
        // 60 and a node 20 high give leftEdge 30 - 10 = 20 and rightEdge 40.
        if(myChildExtent.nodes[n.level+1].size() > 1)
        {
          myChildExtent.leftEdge[n.level] = (int) Math.round((myChildExtent.rightEdge[n.level+1] + myChildExtent.leftEdge[n.level+1])/2.0);
          // If the deepest level holds several rows of clustered leaves, centre over left +
          // maxRightEdge / 2, the widest row, instead of the span.
          if (myChildExtent.hasMoreRows && myChildExtent.nodes.length == n.level+2)
          {
            myChildExtent.leftEdge[n.level] = (int) Math.round((myChildExtent.leftEdge[n.level+1]+ myChildExtent.maxRightEdge
            + myChildExtent.leftEdge[n.level+1])/2.0);
          }
     
          switch(layoutD.getAxis())
          { 
            case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
              myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level] - (int) Math.round(getNodeHeight(n)/2.0);
              break;
            case HierarchicalLayoutDesc.AXIS_VERTICAL:
              myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level] - (int) Math.round((getNodeWidth(n, levelToMaxNodeWidths)/2.0));
              break;
          }
        } else {
            
          // One child: align the centres. Example: a child at 10 that is 20 wide, under a parent
          // 40 wide, gives leftEdge 10 - 10 = 0.
          HierarchicalLayoutNode childNode = (HierarchicalLayoutNode) myChildExtent.nodes[n.level+1].elementAt(0); 
          switch(layoutD.getAxis())
          {
            case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
              myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level+1] - (int) Math.round((getNodeHeight(n) - getNodeHeight(childNode))/2.0);
              break;
            case HierarchicalLayoutDesc.AXIS_VERTICAL:
                myChildExtent.leftEdge[n.level] = myChildExtent.leftEdge[n.level+1] - (int) Math.round(((getNodeWidth(n, levelToMaxNodeWidths) - getNodeWidth(childNode, levelToMaxNodeWidths))/2.0));
                // A negative left edge is shifted to 0 by moving this level and every deeper level
                // by delta. Offsets are relative to leftEdge, so the nodes move with it. Example:
                // a parent 60 wide over a child 20 wide at 0 gives -20, so each of these levels
                // moves by 20.
                if (myChildExtent.leftEdge[n.level]<0){
                    int delta = -1* myChildExtent.leftEdge[n.level];                    
                    for (int i = n.level; i<myChildExtent.leftEdge.length; i++){
                        myChildExtent.leftEdge[i] = myChildExtent.leftEdge[i]+delta;
                        myChildExtent.rightEdge[i] = myChildExtent.rightEdge[i]+delta;                       
                    }
                }
              break;
          }          
        }
        // The right edge always follows from the left edge and n's size across the axis.
        switch(layoutD.getAxis())
        {
          case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
            myChildExtent.rightEdge[n.level] = myChildExtent.leftEdge[n.level] + (int) Math.round(getNodeHeight(n));
            break;
          case HierarchicalLayoutDesc.AXIS_VERTICAL:
            myChildExtent.rightEdge[n.level] = myChildExtent.leftEdge[n.level] + (int) Math.round(getNodeWidth(n, levelToMaxNodeWidths));
            break;
        }
        
        myExtent = myChildExtent;
        return myExtent;
      }     
    } else { //There are no pending links out, so process
      // No out-links at all: a single-node extent at offset 0, marked as having no children.
      myExtent = new Extent(n.level+1);
      myExtent.nodes[n.level].addElement(n); 
      n.inExtent = true;
      n.hasChildren = false;
      myExtent.leftEdge[n.level] = 0;
      int westOuterWidth = 0;
      switch(layoutD.getAxis())
      {
        case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
          myExtent.rightEdge[n.level] = (int) Math.round(getNodeHeight(n));
          break;
        case HierarchicalLayoutDesc.AXIS_VERTICAL:
          myExtent.rightEdge[n.level] = (int) Math.round(getNodeWidth(n, levelToMaxNodeWidths));
          break;
      }
      
      return myExtent;
    }
  }

  /**
   * Respaces childless nodes that sit between two nodes with children below lnSource, then
   * recurses into each node with children. Only out-link targets with lnSource among their
   * ancestors are handled, which skips back links and links from other branches.
   */
  private void centerLeafNodesBetweenExtents(HierarchicalLayoutNode lnSource, LayoutNodeContainer lNodeC, Hashtable levelToMaxNodeWidths, Hashtable levelToMaxNodeHeights)
  {
    Enumeration linkInfoEnum =  lNodeC.getVizLinksOut(lnSource.getVizId());
    Set processQueue = Collections.synchronizedSet(new HashSet());    
    List fixUpQueue = Collections.synchronizedList(new ArrayList());  
    int areaStart = -1, areaEnd = -1, areaBetween = -1, areaBetweenEachNode = -1;
    int XPad = (int) Math.round(layoutD.getNodeSpacing() * topD.getZoomFactor());    
    int spaceNodesToBeFixedTakeUp = 0;
    
    while(linkInfoEnum.hasMoreElements()) {

      // go through the loop, process = all the nodes with children. fixup = the ones without children
      
      Object[] linkInfo = (Object[])linkInfoEnum.nextElement();
      Object linkNodeId = linkInfo[NodeContainer.VIZID];
      HierarchicalLayoutNode lnDest = (HierarchicalLayoutNode) lNodeC.getLayoutNode(linkNodeId);
      //Only nodes that descend from lnSource
      if (lnDest.ancestors.contains(lnSource.getVizId()))
      {
        
        // A node with children closes the current run of queued childless nodes. Childless nodes
        // before the first such node are never queued, and neither are those after the last one,
        // so they keep their offsets.
        if(lnDest.hasChildren) {
          processQueue.add(lnDest);
          
          if(fixUpQueue.size() > 0) {
            // Spreads the queued nodes evenly between the first one's offset minus the padding and
            // this node's offset. Example: with two queued nodes 20 high, the first at offset 40,
            // padding 5 and this node at offset 100, the area is 65, each gap is (65 - 40) / 3 = 8
            // by integer division, and the nodes move by 3 and 6.
            areaStart = ((HierarchicalLayoutNode)fixUpQueue.get(0)).offset - XPad; 
            areaEnd = lnDest.offset;
            areaBetween = areaEnd - areaStart;
            areaBetweenEachNode = (areaBetween - spaceNodesToBeFixedTakeUp)/(fixUpQueue.size()+1);
          }  
          for(int i = 0; i < fixUpQueue.size(); i++)
          {
            HierarchicalLayoutNode ln = (HierarchicalLayoutNode)fixUpQueue.get(i); 
            ln.offset += (i+1) *(areaBetweenEachNode - XPad);
          }
          fixUpQueue.clear();
          spaceNodesToBeFixedTakeUp = 0;
          
        } else if(processQueue.size() > 0) {
          //Adjust the offset so it is nicer
          fixUpQueue.add(lnDest);
          // Adds up the size across the axis of the queued nodes, which is subtracted from the
          // area before it is split into gaps.
          switch (layoutD.getAxis()) {
            case HierarchicalLayoutDesc.AXIS_HORIZONTAL:
              spaceNodesToBeFixedTakeUp += (int) Math.round(getNodeHeight(lnDest));
              break; 
            case HierarchicalLayoutDesc.AXIS_VERTICAL:
              spaceNodesToBeFixedTakeUp += (int) Math.round(getNodeWidth(lnDest, levelToMaxNodeWidths));
              break;
          }        
        }
      }
    } 
    //Process the queue
    Iterator iter =  processQueue.iterator();
    // processQueue is a HashSet, so the subtrees are visited in the set's iteration order rather
    // than in link order.
    while(iter.hasNext()) {
      centerLeafNodesBetweenExtents((HierarchicalLayoutNode)iter.next(), lNodeC, levelToMaxNodeWidths,levelToMaxNodeHeights);
    }
  }

  /**
   * Places ext2 to the right of ext1 across the level axis and returns a new combined extent. Only
   * the offsets of ext2's nodes are changed, so that they are measured from the result's left
   * edges. If either input is null, the other is returned as it is.
   */
  private Extent mergeExtents(Extent ext1, Extent ext2)
  {
    if(ext1 == null)
      return ext2;
    if(ext2 == null)
      return ext1;
    
    int XPad = (int) Math.round(layoutD.getNodeSpacing() * topD.getZoomFactor()); 
    int clusterPad = (int) Math.round(layoutD.getClusterSpacing() * topD.getZoomFactor());
     
    // The result is as deep as the deeper input.
    int maxDepth = ext1.nodes.length;
    if(ext2.nodes.length > maxDepth)
      maxDepth = ext2.nodes.length;

    Extent result = new Extent(maxDepth);

    int tempShift = 0;
    int rightShift = 0;

    // Leaf clustering applies only when clustering is on and both extents hold nodes on their last
    // level only, for example two single leaves or a run of leaves merged before.
    if(layoutD.getClusterLeafNodes() &&(ext1.nodes[ext1.nodes.length-1].size() > 0) && ((ext1.nodes.length == 1) || 
    (ext1.nodes[ext1.nodes.length-2].size() == 0)) && (ext2.nodes[ext2.nodes.length-1].size() > 0) &&
    ((ext2.nodes.length == 1) || (ext2.nodes[ext2.nodes.length-2].size() == 0)))
    {
      // The row limit for clustered leaves, in zoomed units.
      int maxWidthPerExtentRow = (int) Math.round(layoutD.getClusterLeafNodesMaxWidth() * topD.getZoomFactor());
        
      //Special case to allow clustering of leaf nodes on the last level.
      if(ext1.rightEdge[ext1.nodes.length-1] > ext2.leftEdge[ext2.nodes.length-1]) {
        // Overlap of ext1's last level past ext2's left edge. With no row break, this becomes the
        // shift that places ext2 after ext1.
        tempShift = ext1.rightEdge[ext1.nodes.length-1] - ext2.leftEdge[ext2.nodes.length-1];
        if(tempShift > rightShift)
          rightShift = tempShift;
      }
      result.leftEdge[maxDepth-1] = ext1.leftEdge[ext1.nodes.length-1];
      result.rightEdge[maxDepth-1] = ext2.rightEdge[ext2.nodes.length-1] + rightShift;
      result.intermediateRightEdge = ext1.intermediateRightEdge;
      result.maxRightEdge = ext1.maxRightEdge;
      result.lastRowNum = ext1.lastRowNum;
      // Starts a new row when ext2's width would push the current row past the limit. Example:
      // with a limit of 200 and leaves 20 wide, row 0 takes offsets 0 to 180, and the eleventh
      // leaf starts row 1 at offset 0.
      if((result.intermediateRightEdge + 
      (ext2.rightEdge[ext2.nodes.length-1] - ext2.leftEdge[ext2.nodes.length-1])) >
      maxWidthPerExtentRow) {
        result.lastRowNum ++;
      }
      for(int j = 0; j < ext1.nodes[ext1.nodes.length-1].size(); j ++) {
        result.nodes[maxDepth-1].addElement(ext1.nodes[ext1.nodes.length-1].elementAt(j));
      }
      for(int j = 0; j < ext2.nodes[ext2.nodes.length-1].size(); j ++) {
        HierarchicalLayoutNode node = (HierarchicalLayoutNode)ext2.nodes[ext2.nodes.length-1].elementAt(j); 
        // After a row break every later leaf sits in row lastRowNum. Its shift is the current
        // row's end, which is reset to 0 when this leaf opens a new row.
        if(result.lastRowNum > 0){
          result.hasMoreRows = true;
          int temp = result.intermediateRightEdge + 
          (ext2.rightEdge[ext2.nodes.length-1] - ext2.leftEdge[ext2.nodes.length-1]);
          if((result.intermediateRightEdge + 
          (ext2.rightEdge[ext2.nodes.length-1] - ext2.leftEdge[ext2.nodes.length-1])) >
          maxWidthPerExtentRow) {
            result.intermediateRightEdge = 0;
          }
          rightShift = result.intermediateRightEdge;
          node.clusterRowNum = result.lastRowNum;
        }
        // A shift of 0 leaves the offset as it is, so the first leaf of a new row sits at the row
        // start.
        if(rightShift == 0) {
          node.offset = node.offset;
        } else{
          node.offset = node.offset + rightShift + ext2.leftEdge[ext2.nodes.length-1] - 
                        ext1.leftEdge[ext1.nodes.length-1]; 
        }
        // The current row ends at this leaf's far edge; maxRightEdge keeps the widest row seen so
        // far.
        result.intermediateRightEdge = node.offset + 
        (ext2.rightEdge[ext2.nodes.length-1] - ext2.leftEdge[ext2.nodes.length-1]);       
        if(result.intermediateRightEdge > result.maxRightEdge) {
          result.maxRightEdge = result.intermediateRightEdge;
        }
        result.nodes[maxDepth-1].addElement(node);
      }
      // The last level spans the widest row, not the sum of all rows.
      result.rightEdge[maxDepth-1] = result.leftEdge[maxDepth-1] + result.maxRightEdge;
      return result;
    } else {
      int maxRightEdgeOfExt1 = 0;
    
      // The non-compact mode clears ext1's widest level, so subtrees never interleave across the
      // axis.
      if(!layoutD.isCompact())
      {
        for(int i = 0; i < ext1.nodes.length; i++)
          if(ext1.rightEdge[i] > maxRightEdgeOfExt1)
            maxRightEdgeOfExt1 = ext1.rightEdge[i];
      }
    
     
      boolean afterFirstLevel = false;

      for(int i = 0; i < maxDepth; i++)
      {
        // Compact mode looks only at levels where both extents have nodes. It needs node spacing
        // at the first such level and node plus cluster spacing at deeper ones, and keeps the
        // largest shift required.
        if(layoutD.isCompact() && ext1.nodes.length > i && ext1.nodes[i].size() > 0 && (ext2.nodes.length > i) && (ext2.nodes[i].size() > 0))
        {
          int spacing = XPad;
          if(afterFirstLevel)
            spacing += clusterPad;
          // Example: with spacing 5, ext1 ending at 30 and ext2 starting at 50, the shift is 5 -
          // 20 = -15, which moves ext2 15 closer.
          tempShift = spacing - (ext2.leftEdge[i] - ext1.rightEdge[i]);
        
          if(tempShift >= 0)
          {
            if (tempShift > rightShift ) 
              rightShift = tempShift;
          } else if(rightShift <= 0) {
            // Negative shifts are kept only while no positive shift is needed. Among them the one
            // closest to zero wins, so no level ends up closer than its spacing.
            tempShift = ext1.rightEdge[i] - ext2.leftEdge[i] + spacing;
            if ((tempShift < 0) && ((tempShift > rightShift) || (rightShift == 0)))
              rightShift = tempShift;
          }
          if(!afterFirstLevel)
            afterFirstLevel = true;
        } else if(!layoutD.isCompact() && (ext2.nodes.length > i) && (ext2.nodes[i].size() > 0))
        {
          // The shift is ext1's widest right edge plus the padding, with cluster padding added
          // after the first level where ext2 has nodes.
          if(maxRightEdgeOfExt1 > ext2.leftEdge[i])
          {
            tempShift = maxRightEdgeOfExt1 + XPad;
            if(afterFirstLevel && ext1.nodes.length > i && ext1.nodes[i].size() > 0)
              tempShift += clusterPad;
            if(tempShift > rightShift)
              rightShift = tempShift;
          }
          if(!afterFirstLevel)
            afterFirstLevel = true;
        }
      }
            
      // Builds the result level by level. Where both inputs have nodes it keeps ext1's left edge;
      // where only one does, it keeps that extent's edges, shifted if they belong to ext2.
      for(int i = 0; i < maxDepth; i++)
      {
        if((ext2.nodes.length > i) && (ext2.nodes[i].size() > 0) && (ext1.nodes.length > i) && (ext1.nodes[i].size() > 0))
        {
          result.leftEdge[i] = ext1.leftEdge[i];
          result.rightEdge[i] = ext2.rightEdge[i] + rightShift;
          for(int j = 0; j < ext1.nodes[i].size(); j ++) {
            result.nodes[i].addElement(ext1.nodes[i].elementAt(j));
          }

          for(int j = 0; j < ext2.nodes[i].size(); j ++) {
            HierarchicalLayoutNode node = (HierarchicalLayoutNode)ext2.nodes[i].elementAt(j); 
            // Offsets are rebased from ext2's left edge to ext1's. Example: with ext1 at 0, ext2
            // at 10 and a shift of 35, offset 0 becomes 45.
            node.offset = node.offset + rightShift + ext2.leftEdge[i] - ext1.leftEdge[i]; 
            result.nodes[i].addElement(node);
          }
        } else if((ext2.nodes.length > i) && (ext2.nodes[i].size() > 0))
        {
          // With no ext1 nodes on this level, the left edge itself moves, so the offsets stay
          // relative to it.
          result.leftEdge[i] = ext2.leftEdge[i] + rightShift;
          result.rightEdge[i] = ext2.rightEdge[i] + rightShift;
          for(int j = 0; j < ext2.nodes[i].size(); j ++) {
            HierarchicalLayoutNode node = (HierarchicalLayoutNode) ext2.nodes[i].elementAt(j); 
            node.offset = node.offset;
            result.nodes[i].addElement(node);
          }
        } else if((ext1.nodes.length > i) && (ext1.nodes[i].size() > 0))
        {
          result.leftEdge[i] = ext1.leftEdge[i];
          result.rightEdge[i] = ext1.rightEdge[i];
          for(int j = 0; j < ext1.nodes[i].size(); j ++) {
            result.nodes[i].addElement(ext1.nodes[i].elementAt(j));
          }
        } 
      }
      return result;
    }
  }

  /**
   * Removes, level by level, the nodes held in a level hash from levelBucket.
   */
  private void removeNodesFromLevelBucket(Vector levelBucket, Hashtable levelToSortedSet)
  {   
    Enumeration levelEnum = levelToSortedSet.keys();
    Integer level = null;
    Set sortedNodes = null;

    while(levelEnum.hasMoreElements())
    {
      level = (Integer) levelEnum.nextElement();
      sortedNodes = (Set) levelToSortedSet.get(level);
      removeNodesFromLevelBucket(levelBucket, sortedNodes, level.intValue());
    }
  }
  
  /**
   * Takes out the vector at this level, removes the nodes and puts the vector back at the same
   * index. A level outside levelBucket is skipped without any error.
   */
  private void removeNodesFromLevelBucket(Vector levelBucket, Set nodesToRemove, int level)
  {
    Vector v = null;
    try
    {
      v = (Vector) levelBucket.remove(level);
    } catch(Exception e) { return; }

    Iterator nodesIter = nodesToRemove.iterator();
    HierarchicalLayoutNode n = null;

    while(nodesIter.hasNext())
    {
      n = (HierarchicalLayoutNode) nodesIter.next();
      v.remove(n);
    }
    levelBucket.add(level,v);
  }

  /**
   * Merges a level hash into levelBucket, draining keys 0, 1, 2 and so on until the hash is empty.
   * Levels must therefore be non-negative and added from low to high.
   */
  private void addNodesToLevelBucket(Vector levelBucket, Hashtable levelToSortedSet)
  {
    // "levelToSortedSet" is a Hashtable with {integer level} => a set of HierarchicalLayoutNodes
    Integer level = null;
    Set sortedNodes = null;
    boolean keep_going = true;
    
    // Ascending order matters: Vector.add at an index only works up to the current size, so each
    // new level can be at most one past the end.
    for(int i=0; i<Integer.MAX_VALUE && levelToSortedSet.size()>0;i++) {
        sortedNodes = (Set) levelToSortedSet.remove(new Integer(i));
        if(sortedNodes != null)
            addNodesToLevelBucket(levelBucket,sortedNodes,i);
    }
  }
  
  // Add nodesToAdd to the nodes currently on "level", so the union.
  // add this vector back to the "levelBucket"
  private void addNodesToLevelBucket(Vector levelBucket, Set nodesToAdd, int level)
  {
    // A level past the end makes Vector.remove throw, and that case starts an empty vector for the
    // level.
    Vector v = null;
    try
    {
      v = (Vector) levelBucket.remove(level);
    } catch(Exception e) 
    {
      v = new Vector();
    }

    // Takes the union of the existing and new nodes, so duplicates collapse. The level's order
    // becomes the set's iteration order, and nodesToAdd is changed in place.
    nodesToAdd.addAll(v);
    v.clear();
    v.addAll(nodesToAdd);
    levelBucket.add(level,v);
  }

  /**
   * Adds ln to the set for its level in the hash, creating the set on first use.
   */
  private void addNodeIntoLevelHash(Hashtable lvlToSortedSet, int level, HierarchicalLayoutNode ln)
  {
    // Essentially, you add ln to the Hashtable "lvlToSortedSet" so you have:
    //   {integer level} => set of ln
    Set nodeSet = null;
    nodeSet = (Set) lvlToSortedSet.get(new Integer(level));

    if(nodeSet == null)
    {
      nodeSet = new HashSet(); 
      lvlToSortedSet.put(new Integer(level),nodeSet);
    }
    nodeSet.add(ln);
  }

  /**
   * Two passes over levelBucket. The first moves every node to one level below its deepest parent.
   * The second replaces each link that spans k levels with a chain of k - 1 dummy nodes. Both
   * passes record changes in hashes and apply them after the loops, so levelBucket is not changed
   * while it is being iterated.
   */
  private void addDummies(LayoutNodeContainer retNodeC, Vector levelBucket)
  {
    Set reSortNodes;
    HierarchicalLayoutNode lnSource = null;
    HierarchicalLayoutNode lnSourceParent = null;
    HierarchicalLayoutNode lnDest = null;
    Enumeration typeEnum = null;
    Enumeration idEnum = null;
    Hashtable idHash = null;
    Object linkNodeId = null;
    Hashtable linksOut = null;

    // the Hashtables nodesToRemove and nodesToAdd map an {integer level} => set of HierarchicalLayoutNodes 
    Hashtable nodesToAdd = new Hashtable();
    // Both tables map an Integer level to a set of nodes, and are applied to levelBucket between
    // the passes.
    Hashtable nodesToRemove = new Hashtable();   
    
    // first pass, synchronize levels from parent->child, ignore dupes

    // outer loop loops thru all of the nodes, inner loop the links from the node
    // assigns node levels based on levels of parent node
    for(int i = 0; i < levelBucket.size(); i++)
    {
      Object[] linkInfo;
      Vector sortedLevel = (Vector)levelBucket.elementAt(i);  //vector indexed by level, each has a vector of nodes, which is sorted
      Iterator iter = sortedLevel.iterator();
      while(iter.hasNext())
      {
        lnSource = (HierarchicalLayoutNode)iter.next();
         
        // Example: a node at level 1 whose highestParentLevel is 1 moves to level 2.
        if (lnSource.level <= lnSource.highestParentLevel) {
          addNodeIntoLevelHash(nodesToRemove,lnSource.level,lnSource);
          lnSource.level = lnSource.highestParentLevel + 1;
          addNodeIntoLevelHash(nodesToAdd, lnSource.level, lnSource);
            
          Enumeration linkInfoEnum =  retNodeC.getVizLinksOut(lnSource.getVizId());
          while(linkInfoEnum.hasMoreElements()) 
          {
            linkInfo = (Object[])linkInfoEnum.nextElement();
            linkNodeId = linkInfo[NodeContainer.VIZID];
            lnDest = (HierarchicalLayoutNode) retNodeC.getLayoutNode(linkNodeId);
            // Raises each child's highestParentLevel to the moved node's new level, so a child on
            // a later level of this loop moves down in turn.
            if (lnDest.highestParentLevel <= lnSource.level) {
              lnDest.highestParentLevel = lnSource.level;
            }
          }            
        }
      }
    }

    // clean up..
    removeNodesFromLevelBucket(levelBucket, nodesToRemove);
    // Removal has to come first; otherwise the added nodes would also be taken out of their new
    // level.
    addNodesToLevelBucket(levelBucket, nodesToAdd);
    
    nodesToAdd.clear();
    nodesToRemove.clear();
    
    reSortNodes = new HashSet();
    
    // second pass, go from child->parent if the level difference is greater than 1; insert dummies on each level for that link
    lnSource = null;
    lnDest = null;
    HierarchicalLayoutNode curNode = null;
    HierarchicalLayoutNode dummyLayoutNode = null;
    LinkType linkType = null;
    typeEnum = null;
    idEnum = null;
    idHash = null;
    linkNodeId = null;   
    linksOut = null;
    Link link = null;
    
    for(int j = 0; j < levelBucket.size(); j++)
    {
      Object[] linkInfo;
      Vector sortedLevel = (Vector)levelBucket.elementAt(j);
      Iterator iter = sortedLevel.iterator();
      while(iter.hasNext())
      {
        lnSource = (HierarchicalLayoutNode)iter.next();
        
        Enumeration linkInfoEnum =  retNodeC.getVizLinksOut(lnSource.getVizId());
        while(linkInfoEnum.hasMoreElements()) 
        {
          linkInfo = (Object[])linkInfoEnum.nextElement();
          linkNodeId = linkInfo[NodeContainer.VIZID];
          link = (Link) linkInfo[NodeContainer.LINK];
          lnDest = (HierarchicalLayoutNode) retNodeC.getLayoutNode(linkNodeId);

          // Example: a link from level 1 to level 4 needs 2 dummies, at levels 2 and 3, chained as
          // source, dummy at 2, dummy at 3, destination.
          if((lnDest.level - lnSource.level) > 1) {
            int numDummiesNeeded = lnDest.level - lnSource.level - 1;
            curNode = lnSource;       
            
            for(int i = 0; i < numDummiesNeeded; i++) {
              // A dummy carries the destination's data node but gets its own viz id from dummyId.
              dummyLayoutNode = new HierarchicalLayoutNode(this, retNodeC, lnDest.getDataNode(), "Dummy" + dummyId );
              dummyId--;
              dummyLayoutNode.level = lnSource.level + i + 1;       
              dummyLayoutNode.setDummy(true);
              addNodeIntoLevelHash(nodesToAdd,dummyLayoutNode.level,dummyLayoutNode);
              retNodeC.addLayoutNode(dummyLayoutNode);
              
              // Each call splits the current link into two. The next dummy then splits the link
              // from this dummy to the destination.
              addDummyInBetween(retNodeC, curNode, dummyLayoutNode, lnDest,link);
              
              // Each node that gained a link to a dummy has its out-links sorted once after the
              // pass.
              reSortNodes.add(curNode);
              curNode = dummyLayoutNode;
            }           
          } 
        }
      }
    }
    // add new nodes
    addNodesToLevelBucket(levelBucket, nodesToAdd);
    // Dummies join levelBucket only here, so the loop above never treats a dummy as a source.
    Iterator nodeIter = reSortNodes.iterator();
    
    while (nodeIter.hasNext()) {
      curNode = (HierarchicalLayoutNode) nodeIter.next();
      InternalLayoutUtil.sortLinksFromNode(retNodeC, curNode.getVizId());
    } 
  }




  /**
   * Rewires src to dest into src to dummy to dest, reusing the same Link object. It also updates
   * the ancestors, so that ancestor checks in later steps still see dest as a descendant of src
   * through the dummy.
   */
  private void addDummyInBetween(LayoutNodeContainer lNodeC, HierarchicalLayoutNode src,
  HierarchicalLayoutNode dummy, HierarchicalLayoutNode dest, Link link)
  {
    lNodeC.addVizLink(src.getVizId(), dummy.getVizId(), link);
    lNodeC.addVizLink(dummy.getVizId(), dest.getVizId(), link);
    lNodeC.deleteVizLink(src.getVizId(), dest.getVizId(), link);
    
    dest.ancestors.add(dummy.getVizId());
    dummy.ancestors.addAll(src.ancestors);
    dummy.ancestors.add(src.getVizId());    
  }
  
  
  

  /**
   * Debug dump of every level's nodes and dummy flags.
   */
  private void printLevelBucket(Vector levelBucket)
  {
    log("Print Level Bucket");
    for(int i = 0; i < levelBucket.size(); i++)
    {
      log("Level "+i);
      Vector sortedLevel = (Vector)levelBucket.elementAt(i);
      Iterator iter = sortedLevel.iterator();
      while(iter.hasNext())
      {
        HierarchicalLayoutNode ln = (HierarchicalLayoutNode) iter.next();
        log("-> id = "+ln.getVizId()+", level = "+ln.level); 
        log("isDummy:"+ln.isDummy());
      } 
    } 
  }

  /**
   * Like printLevelBucket, but also prints the data node and its timestamp for each node that is
   * not a dummy.
   */
  private void printLevelBucket2(Vector levelBucket)
  {
    log("Print Level Bucket 2");
    for(int i = 0; i < levelBucket.size(); i++)
    {
      log("Level "+i);
      log("-------");
      Vector sortedLevel = (Vector)levelBucket.elementAt(i);
      Iterator iter = sortedLevel.iterator();
      while(iter.hasNext())
      {
        HierarchicalLayoutNode ln = (HierarchicalLayoutNode) iter.next();
        log("-> id = "+ln.getVizId()+", level = "+ln.level);
        log("isDummy:"+ln.isDummy());
        if(!ln.isDummy())
        {
          log("   with name:"+ln.getDataNode());
          log("   and timestamp:"+ln.getDataNode().getAttribute(DataSource.TIMESTAMP_KEY));
        }
      }
    }
  }

  /**
   * Debug dump of an extent's edges and of each node's offset and label, level by level.
   */
  private void printExtent(Extent ext)
  {
    log("***** printExtents: "+ext);

    if (ext == null)
      return;

    for (int i=0; i<ext.nodes.length; i++)
    {
      log("Level "+i);
      log("-------");
      log("  leftEdge:"+ext.leftEdge[i]);
      log("  rightEdge:"+ext.rightEdge[i]);
      log("  nodes");
      Vector nodeVect = ext.nodes[i];
      for (int j=0; j<nodeVect.size(); j++)
      {
        HierarchicalLayoutNode curNode = (HierarchicalLayoutNode)nodeVect.elementAt(j);
        NodeDesc nodeD = curNode.getNodeDesc();
        log("    node idx:"+j+" has offset:"+curNode.offset);
        log("     name:"+nodeD.getAttribute(ContentType.getContentKey(ContentType.LABEL)));
        int finalCoord = ext.leftEdge[i] + curNode.offset;
      }
    }
    log("end printExtents");
  }

}

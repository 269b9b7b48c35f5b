/*
 * Lays out a directed graph around its focus node as a grid whose rows are Layers and whose
 * columns are grid indexes. The focus goes to row 0, column 0, and the best-scoring simple path
 * out of it fills the rest of row 0. A breadth-first queue of placed BoardNodes then places every
 * unplaced outgoing neighbor, and a node flagged as first in its row can start another path to its
 * right. Paths are ranked by computePathValue, which lowers a path's length for nodes in its loops
 * or shortcuts that have loose ends. After placement, same-row links that skip columns are routed
 * through dummy nodes in an inserted row, the grid is mirrored, reversed or transposed per the
 * FlowLayoutDesc style, and row heights and column widths become coordinates in the
 * LayoutNodeContainer.
 */
package oracle.viz.iview.layout;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.iview.util.IntIterator;
import oracle.viz.iview.util.NonNullArrayIndexIterator;
import oracle.viz.iview.util.NonNullArrayIterator;
import oracle.viz.iview.util.Queue;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * Board and Layer are inner classes that build BoardNodes with FlowLayout.this as owner, so each
 * Board belongs to the layout that created it.
 */
public class FlowLayout extends LayoutManager
{
  /**
   * Writes diagnostic text to standard output with a class prefix; print is its only caller here.
   */
  private void log(String msg)
  {
    System.out.println("FlowLayout: " + msg);
  }

  /**
   * Fraction of the vertical spacing used next to a row made only of dummy nodes, so dummy routing
   * rows sit close to their neighbors.
   */
  protected static final double DUMMY_LAYER_MULTIPLIER = 0.2;
  /**
   * Refreshed from the topology at the start of every layoutNodes call and applied to all
   * measurements and spacings of that run.
   */
  protected double        zoomFactor = 1.0;

  /**
   * Holds the same descriptor as super.layoutD, as the constructor shows, so the style and
   * spacings read here are the ones callers set through the superclass.
   */
  protected FlowLayoutDesc layoutD = null;

  // CONSTANTS

  protected static int dummyVizId = 0;
  /**
   * Declared but not read by any code in this class.
   */
  protected static final boolean LONGEST_OF_SHORTEST = false;
  /**
   * Passed as rightSpacesAvailable for the focus path, which puts computeLongestOptimalPath in its
   * no-limit branch.
   */
  protected static final int NUMBER_OF_PATHS_TO_SAVE = -1;
  /**
   * Declared but not read by any code in this class.
   */
  protected static final boolean COMPUTE_VALUE = true;

  public FlowLayout(TopologyDesc topD)
  {
    super(topD);
    layoutD = new FlowLayoutDesc();
    // Both fields must refer to the one FlowLayoutDesc, or style changes made through the
    // superclass would not reach layoutNodes.
    super.layoutD = layoutD;
  }

  /**
   * Logs each element of v under a header naming x; a null vector logs only the word NULL.
   */
  protected void print(Object x, Vector v)
  {
    if(v == null)
    {
      log("NULL");
      return;
    }
    log("@@@@@@@@@neigh of " + x + " @@@@@@@@@@@@");
    for(int i=0; i<v.size(); i++)
      log(v.elementAt(i) + "");
    log("@@@@@@@@@@@@@@@@@@@@@");
  }

  /**
   * Runs the whole layout for one NodeContainer: place the focus and its best path, breadth-first
   * placement of the rest, dummy routing, orientation transforms, then coordinates. With no focus
   * it returns the container without placing anything.
   */
  public LayoutNodeContainer layoutNodes(NodeContainer nc)
  {
    // Read before any measurement so every size and spacing in this run uses the same zoom.
    zoomFactor = topD.getZoomFactor();
    
    LayoutNodeContainer lNodeC = new LayoutNodeContainer(topD, nc);
    Object vizId = lNodeC.getFocus(); // ok to be null -- this would be a User Error

    if(vizId == null)
      return lNodeC; // return empty container

    LinkDesc defLinkD = topD.getDefaultLinkDesc();
    // Both link endpoints on the default link description are set to LOC_CENTER_INNER before any
    // node is placed.
    defLinkD.setAttribute(LayoutManager.SRCLOC, LayoutManager.LOC_CENTER_INNER);
    defLinkD.setAttribute(LayoutManager.DESTLOC, LayoutManager.LOC_CENTER_INNER);

    // The board holds the grid and the queue drives the breadth-first pass; every fillUpLayer call
    // enqueues the nodes it places.
    Board b = new Board();
    Queue q = new Queue();
    
    // Kept so the loop below can recognise the focus and skip starting a second path from it.
    Node startNode = nc.getDataNodeByVizId(vizId);

    // Places the focus at row 0, column 0 with the first flag set and enqueues it, which starts
    // the loop below.
    b.populateLayerB(lNodeC, q, 0, 0, vizId, startNode, true);

    // Compute the longest path we can in the graph
    Vector longestPath = computeLongestOptimalPath(b, vizId, nc, NUMBER_OF_PATHS_TO_SAVE);
    
    // Layout the longest path (a descending tree)
    b.populateLayerA(lNodeC, nc, q, 0, 1, longestPath, false);

    // Do a breadth first search on the entire graph using
    // the BoardNodes in the Queue q
    while(q.isNotEmpty())
    {
      // Nodes come off the queue in the order they were placed, so rows fill roughly in placement
      // order.
      BoardNode bn = (BoardNode)q.deQueue();
      vizId = bn.getVizId();
      int ret_layerIdx = -1;
      
      // The focus is excluded because its path was laid out before the loop started.
      if(bn.isFirst() && bn.getNode() != startNode)
      {
        // For the first node on each layer, we compute the largest 
        // connected graph (idea: begin another descending tree on a
        // new layer a grid space over).
        int rightSpaceAvailable = b.findRightSpaceAvailable(vizId, bn.getLayerIndex());
        // The limit is the gap to the next occupied column on the right; -1 means nothing is to
        // the right and no limit applies.
        longestPath = computeLongestOptimalPath(b, vizId, nc, rightSpaceAvailable);
        // A null path means the node had no unplaced continuation of at least one step, so no
        // extra row is started.
        if (longestPath != null)
          ret_layerIdx = b.populateLayerA(lNodeC, nc, q, bn.getLayerIndex(), bn.getGridIndex()+1, longestPath, false);
      }

      // Outgoing neighbors only; a neighbor reached through several links appears once per link.
      Vector neighbors = getNeighbors(vizId, nc);

      // A node with no outgoing links has nothing more to place.
      if(neighbors != null)
      {
        // if vizId is the first of a descending tree (on a new layer, or on the same layer) 
        // and if there are neighbors to process, remove the children on the tree to avoid 
        // drawing the links twice.
        if (bn.isFirst() && longestPath != null && longestPath.size() > 0)
        {
          // For the focus this is the path computed before the loop; its first node is already
          // placed beside the parent and must not be placed again.
          Object singularTreeRootId = longestPath.elementAt(0);
          neighbors.remove(singularTreeRootId);
        }

        // When a new path pushed itself to a lower row, neighbors are stacked below that row
        // rather than below the dequeued node's own row.
        int layerIndex = 0;

        // Now go through each neighbor node and check
        // if any neighbor node is connected to a node from a layer 
        // vertically down ---> therefore
        // this neighbor node and its descending tree
        // can be inserted in that layer (never insert in front (previous 
        // layer or space).
        if (ret_layerIdx > -1)
          layerIndex = ret_layerIdx;
        else
          layerIndex = bn.getLayerIndex();

        // Each neighbor takes one of three routes: already placed, linking back to a placed node,
        // or fresh.
        for(int i=0; i<neighbors.size(); i++)
        {
          // The loop reuses vizId, so after it the variable no longer names the dequeued node.
          vizId = neighbors.elementAt(i);
          Node linkNode = nc.getDataNodeByVizId(vizId);
          // Placed neighbors are left where they are; their links are drawn from their existing
          // cells.
          if(b.isInBoard(vizId))
          { // no-op
          }
          else if(b.connectsTo(vizId, nc))
          {
            // The row holding the most nodes reachable from this neighbor; ties go to the highest
            // row.
            int maxConnectedLayerIdx = b.findMaxConnectionLayer(vizId, nc);

            // These are the nodes in that row the neighbor can reach, used to pick a column near
            // them.
            Vector vizIdVect = b.findGridConnectivityVizIds(vizId, maxConnectedLayerIdx, nc);
            
            // The neighbor goes one row below, in a free column between or beside the reachable
            // nodes.
            b.insertNodeInlayer(lNodeC, q, vizId, nc, maxConnectedLayerIdx+1, vizIdVect);
          }
          else
          {
            // This node has no connections with any other
            b.populateLayerB(lNodeC, q, layerIndex+1, bn.getGridIndex()+1, vizId, linkNode, true);
            // Each further unconnected neighbor goes one row lower than the last, in the same
            // column.
            layerIndex++;
          }
        }
      }
    }

    // Runs before the orientation transforms so dummy rows are inserted using the unmirrored,
    // unreversed row indexes.
    handleDummies(lNodeC, b, nc);

    // Determine if the layout direction is different and
    // transform if we need to.  If the style has ORIENT_LEFT_TO_RIGHT_TRANSFORM
    // set, then we are performing the layout from the top-right and
    // moving toward the left.  By inverting the grid positions we end
    // up with the node laid out in the proper position.
    if((layoutD.getLayoutStyle() & FlowLayoutDesc.ORIENT_LEFT_TO_RIGHT_TRANSFORM) != 0)
      rightToLeftTransform(b);
    
    // the grid looks like this
    //    0  1  2  3  ...
    // l0 n  x  x  x
    // l1 x  x  n  x
    // l2 x  n  x  x
    // l3 n  x  x  x
    // l4 x  x  x  x
    //
    // Determine if the layout direction is different and reverse the 
    // layers.
    if((layoutD.getLayoutStyle() & FlowLayoutDesc.ORIENT_TOP_TO_BOTTOM_TRANSFORM) != 0)
      b.reverseOrderOfLayers();

    // Transposing swaps the roles of rows and columns when coordinates are assigned, which turns
    // the horizontal styles into the vertical ones.
    boolean transpose = (layoutD.getLayoutStyle() & FlowLayoutDesc.ORIENT_NEEDS_TRANSPOSED) != 0;
    // Reads rows and columns in the board's current order, so any mirroring or reversal above is
    // already reflected.
    transformBoardToCoords(b, lNodeC, transpose);

    // Records the zoom used so the container matches the sizes computed here.
    lNodeC.setZoomFactor(zoomFactor);
    return lNodeC;
  }

  /**
   * Turns grid cells into pixel positions: each column is as wide as its widest node and each row
   * as tall as its tallest, with spacing between them, and every node is centered in its cell.
   */
  protected void transformBoardToCoords(Board b, LayoutNodeContainer lNodeC, boolean transpose)
  {
    // measurement selectors for getMeasurement(); swapped when transposing
    int widthMeasure = 1;
    // The two selectors are passed to getMeasurement as opaque values and trade places when
    // transposing.
    int heightMeasure = 5;

    // When transposed, what is measured across a column is the other dimension, because columns
    // end up vertical.
    if(transpose)
    {
      widthMeasure = 5;
      heightMeasure = 1;
    }

    // Compute the widths and heights
    int numRows = b.getLayerCount();
    // Columns run to the highest occupied grid index, so an empty board gives zero columns and no
    // nodes are placed.
    int numColumns = b.getMaxGridIndex()+1;
    // Index i holds the widest node seen in column i; entries start at zero, so an empty column
    // adds only spacing.
    double[] maxColWidth = new double[numColumns];
    double[] maxRowHeight = new double[numRows];
    // One extra entry so the loop below can look at the row after the last one without a bounds
    // check.
    boolean[] dummyLayer = new boolean[numRows+1];

    int layerIdx = -1;
    Layer l;
    BoardNode bn;
    IntIterator gridIdxIter;
    int gridIdx;
    double measure;
    // The row index is counted from iteration order, not from each BoardNode's layerIndex, so
    // reversing the layer vector takes effect here.
    Iterator layerIter = b.layerIterator();
    while(layerIter.hasNext())
    {
      l = (Layer)layerIter.next();
      layerIdx++;
      // An empty row also counts as all-dummy, since isAllDummyNodes finds no real node in it.
      dummyLayer[layerIdx] = isAllDummyNodes(l);
      gridIdxIter = l.getGridIndexIter();
      while(gridIdxIter.hasNext())
      {
        gridIdx = gridIdxIter.next();
        bn = (BoardNode)l.getNodeForIndex(gridIdx);
        // Column indexes come from the occupied cells, so every gridIdx is below numColumns.
        measure = bn.getNodeDesc().getMeasurement(widthMeasure, zoomFactor, Boolean.FALSE);
        if(measure > maxColWidth[gridIdx])
          maxColWidth[gridIdx] = measure;
        measure = bn.getNodeDesc().getMeasurement(heightMeasure, zoomFactor, Boolean.FALSE);
        if(measure > maxRowHeight[layerIdx])
          maxRowHeight[layerIdx] = measure;
      }
    }

    // The sentinel row is never dummy, so the last real row's spacing depends only on itself.
    dummyLayer[numRows] = false;

    // Compute positions for these widths and heights
    double[] columnXCoords = new double[numColumns];
    // Each entry is the vertical center of a row, not its top.
    double[] rowYCoords = new double[numRows];

    // Compute the Y positions
    double vertSpacing = layoutD.getVertLevelSpacing() * zoomFactor;
    // Both spacings come from the descriptor in unzoomed units and are scaled here.
    double horzSpacing = layoutD.getHorzLevelSpacing() * zoomFactor;
    double yCoord;
    double xCoord = yCoord = 0.0;
    double halfMeasure;
    // Reset on every row; it shrinks the gap after a row whenever that row or the next one is all
    // dummies.
    double dummyMultiplier = 1.0;
    int consecutiveDummyLayers = 0;

    // Example with heights 40 and 20, spacing 70, zoom 1: row 0 centers at 20, then y becomes
    // 20+20+70=110 and row 1 centers at 120; if row 1 were all dummies, the gap would be 14 and
    // row 1 would center at 64.
    for(int i=0; i<numRows; i++)
    {
      halfMeasure = maxRowHeight[i] / 2.0;
      yCoord += halfMeasure;
      rowYCoords[i] = yCoord;

      // Either side being a dummy row counts, so the gap both before and after a dummy row is
      // shortened.
      if(dummyLayer[i] || dummyLayer[i+1])
      {
        // dummy layer
        dummyMultiplier = DUMMY_LAYER_MULTIPLIER;
      }
      else
      {
        // real layer
        dummyMultiplier = 1.0;
      }

      // Moves y past the bottom half of this row and the gap to the next row.
      yCoord = yCoord + halfMeasure + dummyMultiplier*vertSpacing;
    }

    // Compute the X positions
    for(int i=0; i<numColumns; i++)
    {
      // Same accumulation as for rows: with widths 60 and 30 and spacing 70, centers are 30 and
      // 30+30+70+15=145.
      halfMeasure = maxColWidth[i] / 2.0;
      xCoord += halfMeasure;
      columnXCoords[i] = xCoord;
      xCoord = xCoord + halfMeasure + horzSpacing;
    }

    // Now with these rows[numRows] and columns[numColumns], populate the graph
    layerIdx = -1;
    // A second pass is needed because cell centers are known only after every row and column is
    // measured.
    layerIter = b.layerIterator();
    while(layerIter.hasNext())
    {
      l = (Layer)layerIter.next();
      // Go through each node and place it in the layer
      layerIdx++;
      gridIdxIter = l.getGridIndexIter();
      while(gridIdxIter.hasNext())
      {
        gridIdx = gridIdxIter.next();

        bn = (BoardNode)l.getNodeForIndex(gridIdx);

        // these values are center positions
        halfMeasure = bn.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_WIDTH, zoomFactor, Boolean.FALSE);
        halfMeasure /= 2.0;
        // Column centers minus half the node's own width give its left edge, so narrower nodes are
        // centered in wider columns.
        xCoord = columnXCoords[gridIdx] - halfMeasure;

        // these values are center positions
        halfMeasure = bn.getNodeDesc().getMeasurement(NodeDesc.MEASUREMENT_HEIGHT, zoomFactor, Boolean.FALSE);
        halfMeasure /= 2.0;
        // Same centering vertically: the row center minus half the node's own height gives its top
        // edge.
        yCoord = rowYCoords[layerIdx] - halfMeasure;
            
        // Transposing swaps the two coordinates, turning rows into columns on screen.
        if(transpose)
          bn.setCoords(yCoord, xCoord);
        else
          bn.setCoords(xCoord, yCoord);
        // Passes the board-level dummy flag to the layout node's own setter so the container can
        // tell dummy nodes apart.
        bn.setDummy(bn.isDummy);

        // Only nodes still on the board reach the container; dummies are added here alongside real
        // nodes.
        lNodeC.addLayoutNode(bn);
      }
    }
  }
  
  /**
   * True when no real node is in the layer, including when the layer has no nodes at all.
   */
  protected boolean isAllDummyNodes(Layer l)
  {
    Iterator nodeIter = l.getNodeIter();
    BoardNode bn;
    while(nodeIter.hasNext())
    {
      bn = (BoardNode)nodeIter.next();
      if(!bn.isDummy)
        return false;
    }
    return true;
  }

  /**
   * Returns the highest occupied grid index over all layers, or -1 when the board has no nodes.
   */
  protected int getBoardWidth(Board b)
  {
    int largestWidth = -1;
    if(b.layers != null)
    {
      for(int i=0; i<b.layers.size(); i++)
      {
        Layer l = (Layer)b.layers.elementAt(i);
        IntIterator gridIdxIter = l.getGridIndexIter();
        while(gridIdxIter.hasNext())
        {
          int gridIdx = gridIdxIter.next();
          if(gridIdx > largestWidth)
            largestWidth = gridIdx;
        }
      }
    }
    return largestWidth;
  }

  /**
   * Mirrors every layer about the board's widest column, so column 0 trades places with the last
   * occupied column; BoardNode gridIndex fields are not updated.
   */
  protected void rightToLeftTransform(Board b)
  {
    if(b.layers == null)
      return;
    // All layers use one shared maximum, so columns stay aligned across rows after mirroring.
    int maxGridIdx = b.getMaxGridIndex();
    for(int i=0; i<b.layers.size(); i++)
    {
      Layer l = (Layer)b.layers.elementAt(i);
      l.reverseLayer(maxGridIdx);
    }
  }

  /**
   * Reroutes links between non-adjacent nodes of the same row through dummy nodes in a newly
   * inserted row, so such links do not run across the nodes between them.
   */
  protected void handleDummies(LayoutNodeContainer lNodeC, Board b, NodeContainer nc)
  {
    // Nodes are collected before any change, so dummies and rows inserted below are not visited by
    // the loop.
    Vector boardNodes = new Vector();
    Layer layer;
    Iterator nodeIter;
    if(b.layers != null)
    {
      for(int i=0; i<b.layers.size(); i++)
      {
        layer = (Layer)b.layers.elementAt(i);
        nodeIter = layer.getNodeIter();
        while(nodeIter.hasNext())
        {
          boardNodes.add(nodeIter.next());
        }
      }
    }

    int j;
    int layerIdx;
    BoardNode bn;
    Vector bnLinkNodes;
    // Each node is checked against its current row, which may have moved since collection.
    for(j=0; j<boardNodes.size(); j++)
    {
      bn = (BoardNode)boardNodes.elementAt(j);
      // Read at loop time because pushLayersDown increments layerIndex on every node in the rows
      // it shifts.
      layerIdx = bn.getLayerIndex();
      // Only nodes with at least one skipping same-row link get dummies; adjacent links stay
      // straight.
      if(hasSameLayerConnection(bn, b, layerIdx, nc))
      {
        bnLinkNodes = findConnectingNodes(bn, b, layerIdx, nc);
        insertDummyNodes(lNodeC, nc, bn, bnLinkNodes, b, layerIdx);
      }
    }
  }

  // true if this node links to a node in the same layer that is not directly beside it
  protected boolean hasSameLayerConnection(BoardNode bn, Board b, int layerIndex, NodeContainer nc)
  {
    // A link to a node in the same row counts only when the target is not one column to either
    // side.
    int node_gridIdx = bn.getGridIndex();
    Object linkVizId;
    int link_gridIdx;
    Object[] linkInfo;

    Enumeration linksOutEnum = nc.getVizLinksOut(bn.getVizId());
    while(linksOutEnum.hasMoreElements())
    {
      linkInfo = (Object[])linksOutEnum.nextElement();
      linkVizId = linkInfo[NodeContainer.VIZID];

      // Only outgoing links are checked, so each same-row link is found once, from its source.
      if(isInLayer(b, layerIndex, linkVizId))
      {
        // The target is known to be in this layer, so getBoardNode cannot return null here.
        link_gridIdx = getBoardNode(b, layerIndex, linkVizId).getGridIndex();
        // If the link goes to the next or previous grid index, we can draw a straight link
        if(node_gridIdx+1 == link_gridIdx || node_gridIdx-1 == link_gridIdx)
        {
          // Adjacent targets need no rerouting, and the scan moves on to the next link.
          continue;
        }
        // Returns on the first skipping link; the rest are gathered by findConnectingNodes.
        return true;
      }
    }
    return false;
  }
    
  /**
   * Linear scan of one layer; layerIndex must be a valid row, and null is returned when the vizId
   * is not in it.
   */
  protected BoardNode getBoardNode(Board b, int layerIndex, Object vizId)
  {
    // An index outside the layer vector throws here rather than returning null.
    Layer l = (Layer)b.layers.elementAt(layerIndex);    
    Iterator nodeIter = l.getNodeIter();
    BoardNode bn;
    while(nodeIter.hasNext())
    {
      bn = (BoardNode)nodeIter.next();
      if(vizId.equals(bn.getVizId()))
        return bn;
    }
    return null; // not found
  }

  /**
   * Same scan as getBoardNode, reporting only presence.
   */
  protected boolean isInLayer(Board b, int layerIndex, Object vizId)
  {
    Layer l = (Layer)b.layers.elementAt(layerIndex);    
    Iterator nodeIter = l.getNodeIter();
    BoardNode bn;
    while(nodeIter.hasNext())
    {
      bn = (BoardNode)nodeIter.next();
      if(vizId.equals(bn.getVizId()))
        return true;
    }
    return false;
  }

  /**
   * Collects, for each outgoing link of bn that skips columns in its row, the link together with
   * its target BoardNode; null when there are none.
   */
  protected Vector findConnectingNodes(BoardNode bn, Board b, int layerIndex, NodeContainer nc)
  {
    Vector linkNodeVect = null;
    int node_gridIdx = bn.getGridIndex();
    Object linkVizId;
    BoardNode linkNode;
    int link_gridIdx;
    LinkBoardNode linkBoardNode;
    Link link;
    Object[] linkInfo;

    Enumeration linksOutEnum = nc.getVizLinksOut(bn.getVizId());
    while(linksOutEnum.hasMoreElements())
    {
      linkInfo = (Object[])linksOutEnum.nextElement();
      linkVizId = linkInfo[NodeContainer.VIZID];

      if(isInLayer(b, layerIndex, linkVizId))
      {
        linkNode = getBoardNode(b, layerIndex, linkVizId);
        link_gridIdx = linkNode.getGridIndex();
        // If the link goes to the next or previous grid index, we can draw a straight link
        if(node_gridIdx+1 == link_gridIdx || node_gridIdx-1 == link_gridIdx)
        {
          continue;
        }
        // The link object is kept so the rerouted segments can carry it and the original can be
        // deleted.
        link = (Link)linkInfo[NodeContainer.LINK];
        linkBoardNode = new LinkBoardNode(link, linkNode);
        if(linkNodeVect == null)
          linkNodeVect = new Vector();
  
        linkNodeVect.add(linkBoardNode);
      }
    }
    // Non-null whenever hasSameLayerConnection returned true, since both use the same test.
    return linkNodeVect;
  }

  /**
   * Inserts one new row next to bn's row, puts a source dummy under or over bn and one destination
   * dummy per target column, then replaces each original link with three segments.
   */
  protected void insertDummyNodes(LayoutNodeContainer lNodeC, NodeContainer nc, BoardNode bn, Vector bnLinkNodes, Board b, int layerIndex)
  {
    // Above row 0 the new row goes just below bn's row; for row 0 it is inserted at index 0, so it
    // sits above and bn's row moves to 1.
    if(layerIndex != 0)
      layerIndex++;

    // create a new layer just below this one
    b.pushLayersDown(layerIndex);

    BoardNode srcDummy = null;
    BoardNode dstDummy = null;

    // Dummies carry the focus node's data node, since a BoardNode needs one and they have none of
    // their own.
    Object rootId = nc.getFocus();
    Node rootDataNode = nc.getDataNodeByVizId(rootId);

    // Reroute each link through dummy nodes: origin -> source dummy ->
    // destination dummy -> destination node.
    Layer layer = (Layer)b.layers.elementAt(layerIndex);

    // The source dummy shares bn's column, so the segment from bn to it is straight.
    srcDummy = new BoardNode(this, lNodeC, genVizId(), rootDataNode, false, layerIndex, bn.getGridIndex());
    srcDummy.setDummy();
    // The new row was just inserted and is empty, so this cell is free.
    layer.putNodeInGrid(new Integer(bn.getGridIndex()), srcDummy);

    for(int i=0; i<bnLinkNodes.size(); i++)
    {
      LinkBoardNode linkBoardNode = (LinkBoardNode)bnLinkNodes.elementAt(i);
      BoardNode destBn = linkBoardNode.node;
      Link link = linkBoardNode.link;
      
      // Parallel links to one target share its destination dummy, which holds the column.
      dstDummy = (BoardNode)layer.getNodeForIndex(destBn.getGridIndex());
      if(dstDummy == null)
      {
        dstDummy = new BoardNode(this, lNodeC, genVizId(), rootDataNode, false, layerIndex, destBn.getGridIndex());
        dstDummy.setDummy();
        layer.putNodeInGrid(new Integer(destBn.getGridIndex()), dstDummy);
      }

      // Only one link from bn to its source dummy is added, however many links are rerouted.
      if(i==0)
        lNodeC.addVizLink(bn.getVizId(), srcDummy.getVizId(), link);

      // This segment runs along the dummy row from bn's column to the target's column.
      lNodeC.addVizLink(srcDummy.getVizId(), dstDummy.getVizId(), link);
      // Go link dstDummy to the real descendent and remove the old link
      lNodeC.addVizLink(dstDummy.getVizId(), destBn.getVizId(), link);

      // Deleting the original link leaves only the routed segments to be drawn.
      lNodeC.deleteVizLink(bn.getVizId(), destBn.getVizId(), link);
    }
  }
  
  /**
   * Returns "dummy$" followed by the next value of a counter shared by all FlowLayout instances.
   */
  protected synchronized Object genVizId()
  {
    dummyVizId++;
    return "dummy$"+dummyVizId;
  }

  /**
   * Returns the column of the first occurrence of vId, scanning rows top to bottom, or -1 when it
   * is not on the board.
   */
  protected int findColumn(Board b, Object vId)
  {
    for(int i = 0; i < b.layers.size(); i++)
    {
      Layer l = (Layer)b.layers.elementAt(i);
      IntIterator iter = l.getGridIndexIter();
      while(iter.hasNext())
      {
        int columnIndex = iter.next();
        Object v = ((BoardNode)l.getNodeForIndex(columnIndex)).getVizId();
        if(vId.equals(v))
          return columnIndex;
      }
    }
    return -1; // not found
  }

  // null if none
  protected Vector getNeighbors(Object vizId, NodeContainer nc)
  { 
    // Stays null when there are no outgoing links, which is the value callers check for.
    Vector v = null;
    Object linkVizId;
    Object[] linkInfo;

    Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
    while(linksOutEnum.hasMoreElements())
    {
      linkInfo = (Object[])linksOutEnum.nextElement();
      linkVizId = linkInfo[NodeContainer.VIZID];

      if(v == null)
        v = new Vector();

      // Duplicates are kept, one entry per link.
      v.add(linkVizId);
    }
    return v;
  }
  
  /**
   * Picks the path to lay out to the right of rootId: its best path, or within a space limit a
   * neighbor's best path prefixed with rootId. Returns the path without rootId, or null when fewer
   * than two nodes remain.
   */
  protected Vector computeLongestOptimalPath(Board b, Object rootId, NodeContainer nc, int rightSpacesAvailable)
  {
    Hashtable seenParents = new Hashtable();

    // What is the longest path from this node... it's neighbors .. etc..
    Vector allPaths = computeLongestPath(rootId, nc, seenParents, b);

    if(allPaths == null)
      return null;

    // reorder them now, best first
    orderPaths(allPaths, nc, b);

    // orderPaths has put the highest-ranked path first.
    Path optimalPath = (Path)allPaths.elementAt(0); // 0 => the most optimal path
    
    // -1 comes from the focus call or from findRightSpaceAvailable when no cell to the right is
    // occupied.
    if(rightSpacesAvailable == -1)
    {
      // No space limit: just remove the root node and we are done
    } 
    else
    {
      // Let's look at all of this node's neighbors and find the best path 
      // for them.
      // If our own path does not fit in rightSpacesAvailable, use the
      // neighbor's best path when it is longer than rightSpacesAvailable.
      // Otherwise use the neighbor's best path only if it is better.
      Hashtable neighbors = getNeighborVizIds(nc, rootId);
      // Neighbors are visited in Hashtable key order; on equal rank the first one found is kept.
      Enumeration allNeighborsE = neighbors.keys();

      Path bestPath = null;
      Object nVizId;
      while(allNeighborsE.hasMoreElements())
      {
        nVizId = allNeighborsE.nextElement();
        // Neighbors already placed cannot start a new path.
        if(!b.isInBoard(nVizId)) // skip the nodes that are already taken
        {
          // A fresh seen-set starts each neighbor's search, so rootId is not excluded from its
          // paths.
          Hashtable ht = new Hashtable();
          Vector tPaths = computeLongestPath(nVizId, nc, ht, b);
          if(tPaths != null)
          {
            orderPaths(tPaths, nc, b); // order these neighbor's paths
            Path tOptimalPath = (Path)tPaths.elementAt(0); // best of the neighbor's paths 

            if(bestPath == null)
            {
              bestPath = tOptimalPath;
            }
            else if(comparePaths(tOptimalPath, bestPath, nc, b) > 0)
            {
              bestPath = tOptimalPath;
            }
          }
        }
      }

      // If no neighbor paths, we already know that its not better. 
      if(bestPath != null)
      {
        // size-1 is our path's length without rootId. Example with 3 free columns: our path of 5
        // nodes needs 4, so a neighbor's best path of 4 nodes is taken and, with rootId in front,
        // becomes 5 nodes.
        if(optimalPath.size()-1 > rightSpacesAvailable)
        {
          // more space taken up by just us
          if(bestPath.size() > rightSpacesAvailable) // bestPath is more than (us)rightSpacesAvailable
          {
            // Inserting rootId resets the cached value, and it is removed again before returning.
            bestPath.insertElementAt(rootId, 0); // so now its us + bestPath 
            optimalPath = bestPath;             // use bestPath instead of us
                                                // else use us.
          }
        }
        else 
        {
          // When our path fits, a neighbor's path replaces it only when it is both longer than the
          // gap and ranked higher.
          if(bestPath.size() > rightSpacesAvailable && comparePaths(bestPath, optimalPath, nc, b) > 0)
          {
            bestPath.insertElementAt(rootId, 0); // so now its us + bestPath 
            optimalPath = bestPath;             // use bestPath instead of us
          }
        }
      }
    }

    // A path of rootId alone has nothing to lay out.
    if(optimalPath.size() < 2)
      return null; // child node alone is too big

    // rootId is already on the board, so only the nodes after it are returned.
    optimalPath.removeElementAt(0); // no need to keep myself in the path
    return optimalPath.getPath();
  }

  /**
   * Marks path nodes covered by a link that skips ahead along the path or jumps back to an earlier
   * node; the Hashtable is used as a set keyed by vizId.
   */
  protected Hashtable getNodesInCycle(Path path, NodeContainer nc)
  {
    int size = path.size();
    if(size < 2)
      return new Hashtable();
    Hashtable nodesInCycle= new Hashtable();
    Object startingVizId;
    Object endingVizId;
    Hashtable neighbors;
    int j;
    int k;
    Vector actualPath = path.getPath();
    // For each start i only the farthest match j is used, and everything from i to j inclusive is
    // marked.
    for(int i=0; i<actualPath.size()-1; i++)
    {
      startingVizId = actualPath.elementAt(i);
      // deepest-first
      neighbors = getNeighborVizIds(nc,startingVizId);
      // j starts at the end and stops above i+1, so the ordinary link to the next node is never
      // counted.
      for(j=actualPath.size()-1; j>i+1; j--)
      {
        endingVizId = actualPath.elementAt(j);
        if(neighbors.containsKey(endingVizId))
        {
          // Example: path A,B,C,D with a link from A to C marks A, B and C.
          for(k=i; k<=j; k++)
            nodesInCycle.put(actualPath.elementAt(k), "TRUE");
          break; // to get out of compute the nodesInCycle starting at i
        }
      }
    }

    // Second pass, using incoming links, marks spans where a later node links back into an earlier
    // one.
    for(int i=0; i<actualPath.size()-1; i++)
    {
      startingVizId = actualPath.elementAt(i);
      // deepest-first
      neighbors = getNeighborVizIdsIn(nc, startingVizId);
      for(j=actualPath.size()-1; j>i+1; j--)
      {
        endingVizId = actualPath.elementAt(j);
        // Same farthest-first rule as the first pass, so overlapping spans simply mark their
        // union.
        if(neighbors.containsKey(endingVizId))
        {
          for(k=i; k<=j; k++)
            nodesInCycle.put(actualPath.elementAt(k), "TRUE");
          break; // to get out of compute the nodesInCycle starting at i
        }
      }
    }

    return nodesInCycle;
  }

  /**
   * Returns the distinct vizIds reported by vizId's outgoing links as keys; parallel links
   * collapse to one key.
   */
  protected Hashtable getNeighborVizIds(NodeContainer nc, Object vizId)
  {
    Hashtable toRet = new Hashtable();
    Object[] linkInfo;

    Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
    while(linksOutEnum.hasMoreElements())
    {
      linkInfo = (Object[])linksOutEnum.nextElement();
      toRet.put(linkInfo[NodeContainer.VIZID], "TRUE");
    }
    return toRet;
  }

  /**
   * Same as getNeighborVizIds for the entries of incoming links.
   */
  protected Hashtable getNeighborVizIdsIn(NodeContainer nc, Object vizId)
  {
    Hashtable toRet = new Hashtable();
    Object[] linkInfo;

    Enumeration linksInEnum = nc.getVizLinksIn(vizId);
    while(linksInEnum.hasMoreElements())
    {
      linkInfo = (Object[])linksInEnum.nextElement();
      toRet.put(linkInfo[NodeContainer.VIZID], "TRUE");
    }
    return toRet;
  }

  /**
   * Sorts allPaths in place, best first: each position i takes the best of the remaining paths by
   * swapping whenever a later one ranks higher.
   */
  protected void orderPaths(Vector allPaths, NodeContainer nc, Board b)
  {
    Vector sortedPaths = new Vector();
    Path bestPath = null;
    Path tPath;
    for(int i = 0; i < allPaths.size(); i++)
    {
      bestPath = (Path)allPaths.elementAt(i);
      for(int j = i+1; j < allPaths.size(); j++)
      {
        tPath = (Path)allPaths.elementAt(j);
        // Each comparison caches path values, so every path is scored at most once until it is
        // changed.
        if(comparePaths(tPath, bestPath, nc, b) > 0)
        {
          allPaths.setElementAt(tPath, i);
          allPaths.setElementAt(bestPath, j);
          bestPath = tPath;
        }
      }
    }
  }

  //   1 -> thisPath is better than anotherPath
  //  -1 -> thisPath is worse than anotherPath
  // equal values are decided by compareEqualPaths
  protected int comparePaths(Path thisPath, Path anotherPath, NodeContainer nc, Board b)
  {
    // A value of -1 means not yet computed; Path resets it to -1 whenever nodes are added or
    // removed.
    int thisPathValue = thisPath.getValue();
    int anotherPathValue = anotherPath.getValue();
    // Computed values are stored back so repeated comparisons in orderPaths do not rescan the
    // graph.
    if (thisPathValue == -1)
    {
       thisPathValue = computePathValue(thisPath, nc, b);
       thisPath.setValue(thisPathValue);
    }
    if (anotherPathValue == -1)
    {
       anotherPathValue = computePathValue(anotherPath, nc, b);
       anotherPath.setValue(anotherPathValue);
    }
            
    // Higher value wins; equal values fall through to the length and timestamp rules.
    if (thisPathValue > anotherPathValue)
      return 1;
       
    else if (thisPathValue == anotherPathValue)
      return compareEqualPaths(thisPath, anotherPath, nc);
       
    return -1;
  }
  // 1 ==> thisPath is shorter, or its first differing node has the older timestamp
  // -1 ==> otherwise
  int compareEqualPaths(Path thisPath, Path anotherPath, NodeContainer nc)
  {
    Vector tpath = thisPath.getPath();
    Vector apath = anotherPath.getPath();

    Node tnode;
    Node anode;

    // Among equal values the shorter path ranks higher.
    if (tpath.size() < apath.size())
      return 1;
    if (tpath.size() == apath.size())
    {
      // Same-length paths are compared node by node; the first position whose data nodes differ
      // decides.
      for (int i=0; i<tpath.size(); i++)
      {
        tnode = nc.getDataNodeByVizId(tpath.elementAt(i));
        anode = nc.getDataNodeByVizId(apath.elementAt(i));
          
        // Compares data node references, so two vizIds mapped to the same data node count as
        // equal.
        if (tnode != anode)
        {
          // Requires an Integer timestamp attribute on both differing nodes; the older, smaller
          // timestamp wins.
          if(((Integer)tnode.getAttribute(DataSource.TIMESTAMP_KEY)).intValue() < 
              ((Integer)anode.getAttribute(DataSource.TIMESTAMP_KEY)).intValue())
          {
            return 1;
          } 
          return -1;
        }
      }
      // if nodes are same 
      System.err.println("flow.compareEqualPaths() should not be here..");
      // Identical paths rank as better, so the one being compared wins the tie.
      return 1;
    }
    // Reached only when this path is longer than the other.
    return -1;
  }
  
  /**
   * Scores a path as its node count minus one for each node covered by a loop or shortcut that has
   * a loose end or a crossing loop. Example: in A,B,C,D with a link A to C, if B has an incoming
   * link from an unplaced node outside the path, the value is 3.
   */
  protected int computePathValue(Path p, NodeContainer nc, Board b)
  {
    int size = p.size();
    // Paths of one node have no loops, so their value is their size.
    if (p.size() < 2)
      return size;
    
    Vector path = p.getPath();
    int numberToDeduct = 0;
    Object vizId;
    Object nextVizId;
    Hashtable linksInNodes;
    Hashtable linksOutNodes;
    // Nodes outside every marked span are never deducted.
    Hashtable nodesInCycle = getNodesInCycle(p, nc);
    boolean shouldDeduct;
    for (int i=0; i<path.size(); i++)
    {
      shouldDeduct=false;
      vizId = path.elementAt(i);
      nextVizId = null;
      // Only marked nodes go on to the checks below; the rest are skipped.
      if (nodesInCycle.containsKey(vizId))
      {
        if(i+1<path.size())
          nextVizId = path.elementAt(i+1);
      }
      else
        // node is not part of a cycle
        continue;
      
      // Check if we should deduct 1 from our "size":
      // incoming links first
      linksInNodes = getNeighborVizIdsIn(nc, vizId);
      Object tVizId;
      for (Enumeration e = linksInNodes.keys(); e.hasMoreElements();)
      {
        tVizId = e.nextElement();
        if (b.isInBoard(tVizId))
          continue;
        if (isInPath(p, tVizId)) 
          continue;
        
        // a neighbor neither in the path nor in the board
        shouldDeduct=true;
        break;
      }
      // At most one deduction per node, so the outgoing and crossing checks are skipped once this
      // one hits.
      if(shouldDeduct)
      {
        numberToDeduct++;
        continue;
      }

      // then outgoing links
      linksOutNodes = getNeighborVizIds(nc, vizId);
      // Outgoing neighbors are tested the same way: one that is neither on the board nor in the
      // path causes a deduction.
      for(Enumeration e = linksOutNodes.keys(); e.hasMoreElements();)
      {
        tVizId = e.nextElement();
        if(b.isInBoard(tVizId))
          continue;
        if(isInPath(p, tVizId)) 
          continue;

        // a neighbor neither in the path nor in the board
        shouldDeduct = true;
        break;
      }
      if (shouldDeduct)
      {
        numberToDeduct++;
        continue;
      }      
       
      // Deduct the nodes whose cycle intersects another cycle of the path
      if (cycleIntersection(p, nc, b, vizId, i))
      {
          // A marked node whose neighbors are all placed or in the path is still deducted when one
          // of its spans crosses another.
          numberToDeduct++;
      }
    }

    // The value is never above the path length and can reach zero.
    return size - numberToDeduct;
  }
  
  /**
   * True when a span starting or ending at index is crossed by another span that starts before it
   * and ends inside it. Example: spans [1,3] and [0,2] at index 1 give 0<1<2<3, so true.
   */
  protected boolean cycleIntersection(Path p, NodeContainer nc, Board b, Object vizId, int index)
  {
    // Spans are rebuilt on every call, once per marked node scored.
    Vector v = getAllCycles(p, nc);
    
    int[] aPath;
    int[] tempPath;
    for(int i = 0; i < v.size(); i++)
    {
      aPath = (int[])v.elementAt(i);
      
      // Only spans with an end at this node are tested.
      if(aPath[0] == index || aPath[1] == index)
      {
    	// for each cycle [a,b] touching index:
        // does any [k,l] have k < a && a < l && l < b ?
    	for(int j = 0; j < v.size(); j++)
    	{
    	  tempPath = (int[])v.elementAt(j);
          // The second test repeats part of the first; together they require k < a < l < b.
          if(tempPath[0] < aPath[0] && tempPath[1] > aPath[0])
          {
        	if(tempPath[1] > aPath[0] && tempPath[1] < aPath[1])
        	{
        	  // One crossing is enough.
        	  return true;
        	}
          }
    	}
      }
    }
    
    return false;
  }
  
  // Returns the [a,b] cycles as path index pairs
  protected Vector getAllCycles(Path path, NodeContainer nc)
  {
    // Fewer than two nodes cannot hold a span.
    int size = path.size();
    if (size < 2)
    {
      return new Vector();
    }
    Object startingVizId;
    Object endingVizId;
    Hashtable neighbors;
    int j;
    Vector actualPath = path.getPath();
    Vector allCycles = new Vector();
    // Same forward and backward scans as getNodesInCycle, but each match is kept as an index pair
    // {i, j} instead of marking nodes.
    for(int i=0; i<actualPath.size()-1; i++)
    {
      startingVizId = actualPath.elementAt(i);
      // deepest-first
      neighbors = getNeighborVizIds(nc,startingVizId);
      for(j=actualPath.size()-1; j>i+1; j--)
      {
        endingVizId = actualPath.elementAt(j);
        // Only the farthest j per i is recorded in each pass, so there are at most two pairs per
        // start index.
        if(neighbors.containsKey(endingVizId))
        {
          int[] aPath = new int[2];
          aPath[0] = i;
          aPath[1] = j;
          allCycles.add(aPath);
          break; 
        }
      }
    }

    // Backward pass; a pair found in both passes appears twice.
    for(int i=0; i<actualPath.size()-1; i++)
    {
      startingVizId = actualPath.elementAt(i);
      // deepest-first
      neighbors = getNeighborVizIdsIn(nc, startingVizId);
      for(j=actualPath.size()-1; j>i+1; j--)
      {
        endingVizId = actualPath.elementAt(j);
        if(neighbors.containsKey(endingVizId))
        {
          int[] aPath = new int[2];
          aPath[0] = i;
          aPath[1] = j;
          allCycles.add(aPath);
          break;
        }
      }
    }
    // Each element is an int array of length two: start index, end index.
    return allCycles;
  }
  
  /**
   * Linear search by equals over the path's vizIds.
   */
  protected boolean isInPath(Path p, Object vizId)
  {
    Vector path = p.getPath();
    for (int i=0; i<path.size(); i++)
    {
      if (vizId.equals(path.elementAt(i)))
        return true;
    }
    return false;  
  }
  
  /**
   * Depth-first enumeration of every simple path from vizId along outgoing links, skipping nodes
   * on the current branch or on the board. Each returned Path starts with vizId. Example: with A
   * to B, A to C and B to C it returns A,B,C and A,C.
   */
  protected Vector computeLongestPath(Object vizId, NodeContainer nc, Hashtable seenParents, Board b)
  {
    Vector allPaths = null;
    Object linkVizId;
    boolean trailingNode = true;
    Path aPath; // A path for a neighbor of this node -- thus starting at that neighbor
    Vector tempLongestPath;
    Object[] linkInfo;

    // A copy per call, so sibling branches see only their own ancestors and may reuse each other's
    // nodes.
    Hashtable mySeenParents = new Hashtable(seenParents);
    // Adding vizId stops the search from walking back into it, which keeps paths acyclic.
    mySeenParents.put(vizId, vizId);

    // The number of paths can grow exponentially with branching; every leaf yields one path.
    Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
    while(linksOutEnum.hasMoreElements())
    {
      linkInfo = (Object[])linksOutEnum.nextElement();
      linkVizId = linkInfo[NodeContainer.VIZID];

      // Set for any outgoing link but not read afterwards.
      trailingNode = false;

      // already on this path or already placed on the board
      if(mySeenParents.containsKey(linkVizId) || b.isInBoard(linkVizId))
        continue;

      // Each child's paths already begin with the child; the parent is prepended below.
      tempLongestPath = computeLongestPath(linkVizId, nc, mySeenParents, b);

      if(tempLongestPath != null)
      {
        if(allPaths == null)
          allPaths = new Vector();
           
        // The child's Path objects are reused, not copied, and changed in place.
        for(int i = 0; i < tempLongestPath.size(); i++)
          allPaths.add(tempLongestPath.elementAt(i));
      }
    }
    Vector pathsToReturn = new Vector();
    if(allPaths != null)
    {
      for(int i = 0; i < allPaths.size(); i++)
      {
        aPath = (Path)allPaths.elementAt(i);
        // Prepending resets each path's cached value.
        aPath.insertElementAt(vizId, 0);
      }
      pathsToReturn = allPaths;
    }
    else
    {
      // child node 
      Vector pathNodes = new Vector();
      // No followable link makes vizId a leaf: the result is a single one-node path, never null.
      pathNodes.add(vizId);
      Path p = new Path(pathNodes);
      pathsToReturn.add(p);
    }
    return pathsToReturn;
  }

  /*
   * A Path is a list of vizIds with a cached value
   */
  protected class Path
  {
    /**
     * Declared but not read; size() uses the vector's size.
     */
    protected int size = -1;
    protected int numberOfFowardCycles = 0;
    protected int numberOfReverseCycles = 0;
    protected Vector path = null;
    /**
     * Cached score; -1 marks it as not yet computed.
     */
    protected int value = -1;

    /**
     * Wraps the given vector without copying; changes to either are shared.
     */
    protected Path(Vector path)
    {
      this.path = path;
    }
    
    /**
     * Every edit through Path resets the cached value so the next comparison rescores.
     */
    protected void insertElementAt(Object vizId, int index)
    {
      path.insertElementAt(vizId, index);
      // Reset needed because computePathValue depends on every node in the path.
      value = -1;
    }

    protected void removeElementAt(int index)
    {
      path.removeElementAt(index);
      value = -1;
    }

    protected int size()
    {
      return path.size();
    }
  
    /**
     * Returns the backing vector itself; edits made through it skip the cached value reset.
     */
    protected Vector getPath()
    {
      return path;
    }
  
    protected int getValue()
    {
      return value;
    }
    
    protected void setValue(int value)
    {
      this.value = value;
    }
  }
  
  /**
   * A node placed in one grid cell, holding its vizId, data node, row, column and whether it
   * starts a run in its row.
   */
  protected static class BoardNode extends LayoutNode
  {
    protected Object vizId = null;
    protected Node   node = null;
    /**
     * Set for the first node of a placed run; the breadth-first loop starts a new path from such
     * nodes.
     */
    protected boolean isFirstChildInNewLayer = false;
    /**
     * Column at placement; mirroring moves the node in its Layer without updating this field.
     */
    protected int gridIndex = -1; // column
    /**
     * Row index; pushLayersDown increments it directly so it follows the node's layer position.
     */
    protected int layerIndex = -1; // row
    /**
     * Marks routing nodes added by insertDummyNodes; it affects row spacing and is passed to the
     * layout node.
     */
    protected boolean isDummy = false;
    /**
     * Set once in the constructor.
     */
    private final FlowLayout owner;

    public String toString()
    {
      // Dereferences the data node, so it needs a non-null one; dummies carry the focus node's
      // data node.
      return "BoardNode(dId=" + node.getDataId() + ", vId=" + vizId + ", 1stChild=" + isFirstChildInNewLayer + ", gIdx=" + gridIndex + ", lIdx=" + layerIndex + ", isDummy=" + isDummy + ")";
    }
    
    protected void setDummy()
    {
      isDummy = true;
    }

    /**
     * The owner, container, vizId and data node are given; row and column come from the cell the
     * caller places it in.
     */
    protected BoardNode(FlowLayout owner, LayoutNodeContainer lNodeC, Object vId, Node dataNode, boolean isFirst, int lI, int gI)
    {
      super(lNodeC, dataNode, vId);
      this.owner = owner;
      vizId = vId;
      node = dataNode;
      isFirstChildInNewLayer = isFirst;
      layerIndex = lI;
      gridIndex = gI;
    }

    protected boolean isFirst()
    {
      return isFirstChildInNewLayer;
    }

    public Object getVizId()
    {
      return vizId;
    }

    protected Node getNode()
    {
      return node;
    }

    protected int getLayerIndex()
    {
      return layerIndex;
    }

    protected int getGridIndex()
    {
      return gridIndex;
    }
  }

  /**
   * One row of the grid as a sparse array indexed by column; null entries are empty cells.
   */
  protected class Layer
  {
    private static final int INITIAL_ARRAY_SIZE = 10;
    /**
     * Grows on demand in putNodeInGrid; its length may exceed the highest occupied column.
     */
    private Object[] nodeArr = new Object[INITIAL_ARRAY_SIZE];
    /**
     * Counts puts into empty cells; mirroring leaves it unchanged.
     */
    private int nodeSize = 0;

    /**
     * Node at column i moves to maxGridIdx-i; maxGridIdx must be at least the highest occupied
     * column here, or the store goes out of bounds.
     */
    public void reverseLayer(int maxGridIdx)
    {
      // The new array is exactly maxGridIdx+1 long, so spare capacity is dropped.
      Object[] newNodeArr = new Object[maxGridIdx+1];
      Object o;
      for(int i=0; i<nodeArr.length; i++)      
      {
        o = nodeArr[i];
        if(o != null)
          newNodeArr[maxGridIdx-i] = o;
      }
      // The old array is dropped, so earlier references from getNodeArray no longer track this
      // layer.
      nodeArr = newNodeArr;
    }

    /**
     * Callers cast and dereference each result, so they rely on only occupied cells being
     * returned.
     */
    public Iterator getNodeIter()
    {
      return new NonNullArrayIterator(nodeArr);
    }

    /**
     * Yields the column of each occupied cell; callers pair it with getNodeForIndex.
     */
    public IntIterator getGridIndexIter()
    {
      return new NonNullArrayIndexIterator(nodeArr);
    }
    
    /**
     * Columns past the array read as empty rather than throwing; a negative column throws.
     */
    public Object getNodeForIndex(int gridIdx)
    {
      if(gridIdx < nodeArr.length) 
        return nodeArr[gridIdx];
      else
        return null;
    }

    /**
     * Writes the cell, replacing any occupant; callers such as populateLayerA check occupancy
     * first.
     */
    public void putNodeInGrid(int gridIdx, Object o)
    {
      if(gridIdx >= nodeArr.length)
      {
        // Grows by twice the shortfall: length 10 and column 12 give 2*3+10=16 slots.
        int newSize = 2*((gridIdx-nodeArr.length)+1)+nodeArr.length;
        Object[] newNodeArr = new Object[newSize];
        System.arraycopy(nodeArr, 0, newNodeArr, 0, nodeArr.length);
        nodeArr = newNodeArr;
      }
      // Only a first write to an empty cell is counted, so replacing a node keeps the count.
      if(nodeArr[gridIdx] == null)
        nodeSize++;
      nodeArr[gridIdx] = o;
    }

    public Object getNodeForIndex(Integer gridIndex)
    {
      return getNodeForIndex(gridIndex.intValue());
    }

    public void putNodeInGrid(Integer gridIndex, Object o)
    {
      int gridIdx = gridIndex.intValue();
      putNodeInGrid(gridIdx, o);
    }

    public int getNodeSize()
    {
      return nodeSize;
    }

    public Object[] getNodeArray()
    {
      return nodeArr;
    }

    /**
     * Replaces array and count as given; nothing checks that the count matches the array.
     */
    public void setNodeArray(Object[] nodeArr, int nodeSize)
    {
      this.nodeArr = nodeArr;
      this.nodeSize = nodeSize;
    }

    protected void _print()
    {
      System.out.println("    Layer:");
      IntIterator gridIdxIter = getGridIndexIter();
      int idx;
      Object o;
      while(gridIdxIter.hasNext())
      {
        idx = gridIdxIter.next();
        o = getNodeForIndex(idx);
        System.out.println("      (" + idx + ") => " + o);
      }
    }
  }

  /**
   * Holds the flow layout's orientation style and spacing. The low three bits of a style mean
   * mirror columns (0x01), reverse rows (0x02) and transpose (0x04).
   */
  public static class FlowLayoutDesc extends LayoutDesc
  {
    protected FlowLayoutDesc()
    {
      // Default style: no mirroring, no reversal, no transpose, aligned north-west.
      setLayoutStyle(HORIZONTAL_FROM_TOPLEFT);
    }

    /**
     * Spacing between rows in unzoomed units; transformBoardToCoords multiplies it by the zoom.
     */
    protected int vertSpacing = 70;
    protected int horzSpacing = 70;

    /**
     * Bit masks tested against the style value in layoutNodes.
     */
    protected static final byte ORIENT_LEFT_TO_RIGHT_TRANSFORM  = 0x01;
    protected static final byte ORIENT_TOP_TO_BOTTOM_TRANSFORM  = 0x02;
    protected static final byte ORIENT_NEEDS_TRANSPOSED         = 0x04;

    /**
     * Only the eight values accepted by setLayoutStyle are ever stored.
     */
    protected int layoutStyle;
    // note these are mutually exclusive
    public static final int HORIZONTAL_FROM_TOPLEFT     = 0x00;
    /**
     * Mirroring alone starts the rows from the right.
     */
    public static final int HORIZONTAL_FROM_TOPRIGHT    = 0x01;
    public static final int HORIZONTAL_FROM_BOTTOMLEFT  = 0x02;
    public static final int HORIZONTAL_FROM_BOTTOMRIGHT = 0x03;

    /**
     * Transpose alone turns rows into columns starting top-left.
     */
    public static final int VERTICAL_FROM_TOPLEFT     = 0x04;
    /**
     * 0x06 is row reversal plus transpose; after transposing, reversed rows become columns running
     * from the right.
     */
    public static final int VERTICAL_FROM_TOPRIGHT    = 0x06;
    public static final int VERTICAL_FROM_BOTTOMLEFT  = 0x05;
    public static final int VERTICAL_FROM_BOTTOMRIGHT = 0x07;


    public int getLayoutStyle()
    {
      return layoutStyle;
    }

    /**
     * Accepts only the eight style values and sets the matching corner alignment; any other value
     * leaves style and alignment unchanged.
     */
    public void setLayoutStyle(int layoutStyle)
    {
      switch(layoutStyle)
      {
        // these are the valid inputs
      case HORIZONTAL_FROM_TOPLEFT:
      case VERTICAL_FROM_TOPLEFT:
        this.layoutStyle = layoutStyle;
        setAlignment(ALIGN_NORTHWEST);
        break;
      
      case HORIZONTAL_FROM_TOPRIGHT:
      case VERTICAL_FROM_TOPRIGHT:
        this.layoutStyle = layoutStyle;
        setAlignment(ALIGN_NORTHEAST);
       break;
      
      case HORIZONTAL_FROM_BOTTOMLEFT:
      case VERTICAL_FROM_BOTTOMLEFT:
        this.layoutStyle = layoutStyle;
        setAlignment(ALIGN_SOUTHWEST);
      break;
      
      case HORIZONTAL_FROM_BOTTOMRIGHT:
      case VERTICAL_FROM_BOTTOMRIGHT:
        this.layoutStyle = layoutStyle;
        setAlignment(ALIGN_SOUTHEAST);
      break;

      // Unknown values leave the previous style in force.
      default:
        // unknown styles are ignored
        break;
      }
    }

    /**
     * Negative values are ignored, keeping the previous spacing.
     */
    public void setHorzLevelSpacing(int horzSpacing)
    {
      // Zero is accepted and puts columns edge to edge.
      if (horzSpacing >= 0)
        this.horzSpacing = horzSpacing;
    }

    public int getHorzLevelSpacing()
    {
      return horzSpacing;
    }

    /**
     * Unlike the horizontal setter this one stores any value, including negative ones.
     */
    public void setVertLevelSpacing(int vertSpacing)
    {
      this.vertSpacing = vertSpacing;
    }

    public int getVertLevelSpacing()
    {
      return vertSpacing;
    }
  }

  /**
   * The grid being built: a vector of Layers whose positions are row indexes, with helpers to find
   * free cells, insert rows and test reachability between nodes.
   */
  protected class Board
  {
    // Each layer is a level where one of those is really connected to
    // a node in the upper layer
    protected Vector layers = new Vector(); // vector of layers

    protected void _print()
    {
      if(layers != null)
      {
        System.out.println("Board._print(): layers.size() = " + layers.size());
        for(int i=0; i<layers.size(); i++)
        {
          Object l = layers.elementAt(i);
          System.out.println("  layers[" + i + "]: " + l);
          ((Layer)l)._print();
        }
      }
      else
        System.out.println("Board._print(): layers is null");
    }

    /**
     * Swaps rows end for end; BoardNode layerIndex fields are not updated, and coordinate
     * assignment relies on vector order instead.
     */
    public void reverseOrderOfLayers()
    {
      if(layers != null)
      {
        int j = layers.size()-1;
        for(int i=0; i<j; i++,j--)
        {
          Object tmp = layers.elementAt(i);
          layers.setElementAt(layers.elementAt(j), i);
          layers.setElementAt(tmp, j);
        }
      }
    }

    protected Iterator layerIterator()
    {
      return layers.iterator();
    }

    /**
     * Highest occupied column over all rows, or -1 for an empty board.
     */
    protected int getMaxGridIndex()
    {
      Layer l;
      int size;
      int max = -1;
      Iterator layerIter = layers.iterator();
      while(layerIter.hasNext())
      {
        l = (Layer)layerIter.next();
        // The highest occupied column, which in a sparse layer exceeds the node count.
        IntIterator gridIdxIter = l.getGridIndexIter();
        while(gridIdxIter.hasNext())
        {
          size = gridIdxIter.next();
          max = Math.max(size, max);
        }
      }
      return max;
    }

    protected int getLayerCount()
    {
      return layers.size();
    }

    /**
     * Returns the distance from vizId's column to the nearest occupied column to its right in the
     * same row, or -1 when none; occupied columns 0, 2 and 5 with the node at 2 give 3.
     */
    protected int findRightSpaceAvailable(Object vizId, int layerIndex)
    {
      int min = -1;
      Layer l = (Layer)layers.elementAt(layerIndex);
      IntIterator iter = l.getGridIndexIter();
      int index = 0;
      while(iter.hasNext())
      {
        index = iter.next();
        // If vizId is not in the row, index ends at the last occupied column, or 0 for an empty
        // row.
        if(vizId.equals(((BoardNode)l.getNodeForIndex(index)).getVizId()))
          break;
      }
      // A second pass is needed because the first stopped at the node's column.
      iter = l.getGridIndexIter();
      int curIdx; // current index
      while(iter.hasNext())
      {
        curIdx = iter.next();
        // Columns at or left of the node are ignored.
        if(curIdx <= index)
          continue;
        if(min == -1)
          min = curIdx-index;
        else
        {
          curIdx -= index;
          min = Math.min(min, curIdx);
        }
      }
      // -1 is read by computeLongestOptimalPath as no space limit.
      return min;
    }

    /**
     * Tests only the single cell at gridIndex; a row past the end of the board counts as free.
     */
    protected boolean isLeftOccupied(int layerIndex, int gridIndex)
    {
      if(layers != null && layerIndex < layers.size())
      {
        Layer layer = (Layer)layers.elementAt(layerIndex);
        return layer.getNodeForIndex(gridIndex) != null;
      }
      else
      {
        return false;
      }
    }

    /**
     * Tests cells gridIndex through gridIndex+length-1; a length of 0 or a row past the board
     * gives false.
     */
    protected boolean isRightOccupied(int layerIndex, int gridIndex, int length)
    {
      if(layers != null && layerIndex < layers.size())
      {
        Layer layer = (Layer)layers.elementAt(layerIndex);
        int endIdx = gridIndex + length;
        for(int i=gridIndex; i<endIdx; i++)
          if(layer.getNodeForIndex(i) != null)
            return true;
      }
      else
      {
        return false;
      }
      return false;
    }
      
    // gridIndex should be 1 to the right of the node being connected
    protected int populateLayerA(LayoutNodeContainer lNodeC, NodeContainer nc, Queue q, int layerIndex, int gridIndex, Vector vizIds, boolean isFirst)
    {
      int size = 0;
      if(vizIds != null)
        size = vizIds.size();
      // When any target cell is taken, an empty row is inserted just below and the run goes there;
      // that row is empty, so the recursion goes one level deep.
      if(isRightOccupied(layerIndex, gridIndex, size))
      {
        // Inserting shifts every lower row down and updates their nodes' row indexes.
        pushLayersDown(layerIndex+1);
        return populateLayerA(lNodeC, nc, q, layerIndex+1, gridIndex, vizIds, isFirst);
      }
      else
      {
        fillUpLayerA(lNodeC, nc, q, layerIndex, gridIndex, vizIds, isFirst);
        // The row actually used is returned so the caller can stack neighbors beneath it.
        return layerIndex;
      }
    }

    // no error checking for valid indexes ... check the populate code above to anticipate and avoid
    protected void fillUpLayerA(LayoutNodeContainer lNodeC, NodeContainer nc, Queue q, int layerIndex, int gridIndex, Vector vizIds, boolean isFirst)
    {
      // Adds at most one row at the end, so layerIndex may be at most one past the last row.
      if(layers.size() <= layerIndex)
        layers.add(new Layer());
      if(vizIds != null)
      {
        BoardNode bn = null;
        Layer l = (Layer)layers.elementAt(layerIndex);
        // The first node takes the caller's first flag; the rest of the run is never marked first.
        Object vizId = vizIds.elementAt(0); // top priority
        bn = new BoardNode(FlowLayout.this, lNodeC, vizId, nc.getDataNodeByVizId(vizId), isFirst, layerIndex, gridIndex);
        l.putNodeInGrid(new Integer(gridIndex), bn);
        // Nodes are enqueued unless the queue already holds them, so each is expanded by the
        // breadth-first loop.
        if(!q.isInQueue(bn))
          q.enQueue(bn);
  
        // The run occupies consecutive columns starting at gridIndex.
        gridIndex++;
        for(int i=1; i<vizIds.size(); i++)
        {
          vizId = vizIds.elementAt(i); // all non-primary objects
          bn = new BoardNode(FlowLayout.this, lNodeC, vizId, nc.getDataNodeByVizId(vizId), false, layerIndex, gridIndex);
          l.putNodeInGrid(new Integer(gridIndex), bn);
          gridIndex++;
          if(!q.isInQueue(bn))
            q.enQueue(bn);
        } 
      }
    }

    // gridIndex should be at the node grid position being connected. If this level already
    // has a node at that position, we create a new layer at layerIndex.
    protected void populateLayerB(LayoutNodeContainer lNodeC, Queue q, int layerIndex, int gridIndex, Object vizId, Node node, boolean isFirst)
    {
      // When the cell is taken, a new row is inserted at layerIndex and the node goes in it, above
      // the row that held the conflict.
      if(isLeftOccupied(layerIndex, gridIndex))
      {
        // The occupied row and all below it move down one, with their nodes' row indexes updated.
        pushLayersDown(layerIndex);
        fillUpLayerB(lNodeC, q, layerIndex, gridIndex, vizId, node, isFirst);
      }
      else if(isRightOccupied(layerIndex, gridIndex, 1))
        populateLayerB(lNodeC, q, layerIndex+1, gridIndex, vizId, node, isFirst);
      else
        fillUpLayerB(lNodeC, q, layerIndex, gridIndex, vizId, node, isFirst);
    }

    /**
     * Places one node and always enqueues it; like fillUpLayerA it adds at most one row at the
     * end.
     */
    protected void fillUpLayerB(LayoutNodeContainer lNodeC, Queue q, int layerIndex, int gridIndex, Object vizId, Node node, boolean isFirst)
    {
      if(layers.size() <= layerIndex)
        layers.add(new Layer());
      Layer l = (Layer)layers.elementAt(layerIndex);
      BoardNode bn = null;
      bn = new BoardNode(FlowLayout.this, lNodeC, vizId, node, isFirst, layerIndex, gridIndex);
      l.putNodeInGrid(new Integer(gridIndex), bn);

      // No duplicate check here, unlike fillUpLayerA.
      q.enQueue(bn);
    }

    /**
     * Inserts an empty row at layerIndex, which must be between 0 and the row count, and renumbers
     * the nodes of every row after it.
     */
    protected void pushLayersDown(int layerIndex)
    {
      layers.add(layerIndex, new Layer());
      // correct all the layer indexes for the BoardNodes from  (layerIndex LAYER+1 to end)
      Iterator nodeIter;
      Layer l;
      // Starts after the new row, since it holds no nodes yet.
      for(int i=layerIndex+1; i<layers.size(); i++)
      {
        l = (Layer)layers.elementAt(i);
        nodeIter = l.getNodeIter();
        while(nodeIter.hasNext())
        {
          BoardNode bn = ((BoardNode)nodeIter.next());
          bn.layerIndex++;
        }
      }
    }

    /**
     * Returns the row with the most nodes reachable from vizId along outgoing links, the highest
     * one on ties; -1 only when the board has no rows.
     */
    protected int findMaxConnectionLayer(Object vizId, NodeContainer nc)
    {
      int maxConnections = -1;
      int maxLayer = -1;
      int numConnections = 0;
      Layer l;
      BoardNode bn;
      Iterator nodeIter;
      for(int i=0; i<layers.size(); i++)
      {
        numConnections = 0;
        l = (Layer)layers.elementAt(i);
        nodeIter = l.getNodeIter();
        while(nodeIter.hasNext())
        {
          bn = (BoardNode)nodeIter.next();
          if(isConnected(vizId, bn.getVizId(), nc))
            numConnections++;
        }
        // Strict comparison keeps the highest row among equals, and row 0 always beats the initial
        // -1.
        if(numConnections > maxConnections)
        {
          maxConnections = numConnections;
          maxLayer = i;
        }
      }
      // With rows present this is at least 0, so the insert below never targets a negative row.
      return maxLayer;
    }

    /**
     * Puts vizId in the first free cell of layerIndex near the columns vizIdVect holds in the row
     * above, trying between them first, then leftward, then rightward.
     */
    protected void insertNodeInlayer(LayoutNodeContainer lNodeC, Queue q, Object vizId, NodeContainer nc, int layerIndex, Vector vizIdVect)
    {
      int min, max;
      // The reference nodes are looked up one row above the target row, where
      // findGridConnectivityVizIds found them.
      int[] minMaxArr = findMinMaxGridIndex(vizIdVect, layerIndex-1);
      min = minMaxArr[0];
      max = minMaxArr[1];
      boolean inserted = false;
      int i = -1;

      // Adds rows until the target row exists.
      while(layers.size() <= layerIndex)
        layers.add(new Layer()); 
      // With a span of columns, free cells between the reference nodes are preferred.
      if(max-min >= 1)
      {
        for(i=min; i<=max && !inserted; i++)
        {
          if(isEmpty(layerIndex, i))
          {
            fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
            inserted = true;
          }
        }
        // Then leftward from just before the span down to column 0.
        for(i=min-1; i>=0 && !inserted; i--)
        {
          if(isEmpty(layerIndex, i))
          {
            fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
            inserted = true;
          }
        }
        // Finally rightward without bound; cells past a row's array read as empty, so this always
        // ends.
        i=max+1;
        while(!inserted)
        {
          if(isEmpty(layerIndex, i))
          {
            fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
            inserted = true;
          }
          i++;
        }
      }
      else if(max == min)
      {
        // For a single column the search starts at that column and goes left, so the cell directly
        // below is tried first.
        for(i=min; i>=0 && !inserted; i--)
        {
          if(isEmpty(layerIndex, i))
          {
            fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
            inserted = true;
          }
        }
        // With no reference nodes min and max are both -1, the leftward loop is skipped, and the
        // search starts at column 0.
        i=max+1;
        while(!inserted)
        {
          if(isEmpty(layerIndex, i))
          {
            fillUpLayerB(lNodeC, q, layerIndex, i, vizId, nc.getDataNodeByVizId(vizId), true);
            inserted = true;
          }
          i++;
        }
      }
    }

    /**
     * True for an empty cell; the row index must exist, since the vector lookup throws past its
     * end.
     */
    protected boolean isEmpty(int layerIndex, int gridIndex)
    {
      Layer l = (Layer)layers.elementAt(layerIndex);
      if(l == null)
        return true;
      return (l.getNodeForIndex(gridIndex) == null);
    }

    // returns -1 for non-existing
    protected int findGridIndex(Object vizId, int layerIndex)
    {
      // A row past the board reports not found rather than throwing.
      if(layerIndex >= layers.size())
        return -1;
      Layer l = (Layer)layers.elementAt(layerIndex);
      IntIterator gridIdxIter = l.getGridIndexIter();
      int gridIdx;
      BoardNode bn;
      while(gridIdxIter.hasNext())
      {
        gridIdx = gridIdxIter.next();
        bn = (BoardNode)l.getNodeForIndex(gridIdx);
        if(vizId.equals(bn.getVizId()))
          return gridIdx;
      }
      return -1;
    }

    // returns {min, max} grid index of the given vizIds in the layer, {-1, -1} if none
    protected int[] findMinMaxGridIndex(Vector vizIdVect, int layerIndex)
    {
      int min = -1;
      int max = -1;
      int curr; // current
      int[] retArr;
      retArr = new int[2];
      retArr[0] = -1;
      retArr[1] = -1;
      // A null list yields {-1, -1}, which insertNodeInlayer treats as a search from column 0.
      if(vizIdVect == null)
        return retArr;

      for(int i=0; i<vizIdVect.size(); i++)
      {
        curr = findGridIndex(vizIdVect.elementAt(i), layerIndex);
        if(min == -1)
        {
          min = curr;
          max = curr;
        }
        else
        {
          if(curr < min)
            min = curr;
          if(curr > max)
            max = curr;
        }
      }

      retArr = new int[2];
      retArr[0] = min;
      retArr[1] = max;
      return retArr;
    }

    // null if none
    protected Vector findGridConnectivityVizIds(Object vizId, int layerIndex, NodeContainer nc)
    {
      if(layerIndex < 0 || layerIndex > layers.size())
        return null;
      Vector vizIdVect = null;
      Layer l = (Layer)layers.elementAt(layerIndex);
      Iterator nodeIter = l.getNodeIter();
      BoardNode bn;
      while(nodeIter.hasNext())
      {
        bn = (BoardNode)nodeIter.next();
        // Reachability, not a direct link, decides membership.
        if(isConnected(vizId, bn.getVizId(), nc))
        {
          if(vizIdVect == null)
            vizIdVect = new Vector();
          vizIdVect.add(bn.getVizId());
        }
      }
      return vizIdVect;
    }

    // true if vizId links directly to a node already on the board
    protected boolean connectsTo(Object vizId, NodeContainer nc)
    {
      Layer l;
      BoardNode bn;
      Iterator nodeIter;
      // All placed vizIds are collected first so each outgoing link is tested in constant time.
      Set nodesInLayers = new HashSet();
      for(int i=0; i<layers.size(); i++)
      {
        l = (Layer)layers.elementAt(i);
        nodeIter = l.getNodeIter();
        while(nodeIter.hasNext())
        {
          bn = (BoardNode)nodeIter.next();
          nodesInLayers.add(bn.vizId);
        }
      }
      // Only direct outgoing links count; a placed node reachable through unplaced ones does not.
      Enumeration linksOutEnum = nc.getVizLinksOut(vizId);
      Object linkVizId;
      Object[] linkInfo;
      while(linksOutEnum.hasMoreElements())
      {
        linkInfo = (Object[])linksOutEnum.nextElement();
        linkVizId = linkInfo[NodeContainer.VIZID];
        if(nodesInLayers.contains(linkVizId))
          return true;
      }
      return false;
    }
    
    /**
     * Breadth-first search along outgoing links from srcVizId; true when dstVizId is reached.
     * srcVizId equal to dstVizId counts only if a path leads back to it.
     */
    protected boolean isConnected(Object srcVizId, Object dstVizId, NodeContainer nc)
    {
      Vector tobeProcessed = new Vector();
      tobeProcessed.add(srcVizId);
      
      Object vizId;
      Enumeration linksOutEnum;
      Object[] linkInfo;
      Object linkVizId;
      // The list grows while it is scanned, serving as both queue and visited set.
      for(int i=0; i<tobeProcessed.size(); i++)
      {
        vizId = tobeProcessed.elementAt(i);
        linksOutEnum = nc.getVizLinksOut(vizId);
        while(linksOutEnum.hasMoreElements())
        {
          linkInfo = (Object[])linksOutEnum.nextElement();
          linkVizId = linkInfo[NodeContainer.VIZID];
          // The target is tested when reached through a link, so the start node alone never
          // matches.
          if(linkVizId.equals(dstVizId))
            return true;
          // Each vizId is added once, which keeps loops in the graph from repeating work.
          if(!inQueue(linkVizId, tobeProcessed))
            tobeProcessed.add(linkVizId);
        }
      }
      return false;
    }
 
    /**
     * Linear equality search over the list.
     */
    protected boolean inQueue(Object vizId, Vector queue)
    {
      for(int i=0; i<queue.size(); i++)
        if(queue.elementAt(i).equals(vizId))
          return true;
      return false;
    }

    /**
     * Scans every row, so each call costs time in the number of placed nodes.
     */
    protected boolean isInBoard(Object vizId)
    {
      Layer layer;
      Iterator boardNodeIter;
      BoardNode bn;
      if(layers != null)
      {
        for(int i=0; i<layers.size(); i++)
        {
          layer = (Layer)layers.elementAt(i);
          boardNodeIter = layer.getNodeIter();
          while(boardNodeIter.hasNext())
          {
            bn = (BoardNode)boardNodeIter.next();
            if(vizId.equals(bn.getVizId()))
              return true;
          }
        }
      }
      return false;
    }
  }

  /**
   * Pairs a link with the BoardNode at its far end; findConnectingNodes builds these and
   * insertDummyNodes reroutes each one.
   */
  protected class LinkBoardNode
  {
    Link link = null;
    BoardNode node = null;

    LinkBoardNode(Link link, BoardNode bnode)
    {
      this.link = link;
      this.node = bnode;
    }
  }
}

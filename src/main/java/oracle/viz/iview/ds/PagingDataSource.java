package oracle.viz.iview.ds;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.TopologyObject;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.events.TopologyEventAdapter;
import oracle.viz.iview.events.TopologyEventListener;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.GlyphAttribute;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.InternalNetUtil;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;
import oracle.viz.util.iview.InternalInteger;

/** 
 * This data source limits the number of nodes displayed on the first level of expansion to
 * the value of the <code>PageSize</code> property, and allows the user to scroll through the sets
 * of nodes.<p>
 * There are two styles supported by the PagingDataSource.  The default is to put up and
 * down arrow buttons on the nodes to page through the children.  You can enable this style
 * by calling <code>setPagingArrowStyle(PagingDataSource.ARROWS_ON_NODE)</code>.<p>
 * The other style is to add up and down arrow nodes on the top and bottom of the visible set
 * of children, and to not add these buttons to the source nodes.  Use this style by calling
 * <code>setPagingArrowStyle(PagingDataSource.ARROWS_ON_CHILDREN)</code>.
 */
public class PagingDataSource extends DefaultDataSource {

  /**
   * Attribute key under which an arrow node stores its parent node.
   */
  public static Object PARENT = new InternalInteger(0);

  // Paging Arrow Styles
  /**
   * Indicates that paging arrow nodes should be added to the data source.
   */
  public static final int ARROWS_ON_CHILDREN = 0;

  /**
   * Indicates that paging arrow buttons should be placed on the source node.
   */
  public static final int ARROWS_ON_NODE = 1;

  // User attributes
  protected static Object CURRENT_PAGE = new InternalInteger(1);

  // Internal attributes
  /**
   * Attribute key under which an arrow node stores its glyph.
   */
  protected static Object ARROW_NODE_GLYPH = new InternalInteger(2);

  protected Set nodesWithArrowsAdded = new HashSet(1);
  protected int arrowStyle = ARROWS_ON_NODE;
  protected int pageSize = 10;

  protected Vector upArrowNodes = new Vector(1);
  protected Vector upArrowLinks = new Vector(1);
  protected Vector downArrowNodes = new Vector(1);
  protected Vector downArrowLinks = new Vector(1);

  protected int upArrowIndex = 0;
  protected int downArrowIndex = 0;

  /**
   * This class represents the data ID of the paging arrow nodes.
   */
  public static class ArrowNodeIdType {
      private int num;
      private boolean upArrow;

    /**
     * Constructs an identifier for an arrow node.
     */
    protected ArrowNodeIdType(boolean upArrow, int num) {
      this.num = num;
      this.upArrow = upArrow;
    }

    /**
     * Returns <code>true</code> if this is an up arrow node.
     */
    public boolean isUpArrow() {
      return upArrow;
    }

    public String toString() {
      return "ARROWNODE(up=" + upArrow + ",num=" + num + ")";
    }
  }

  /**
   * Creates an empty PagingDataSource.
   */
  public PagingDataSource() {
    super();
    // Replaces the inherited util so that getNodeLinkIterator() hands out the paging iterator.
    dataSourceUtil = new DataSourceUtil();
  }

  /**
   * Creates a PagingDataSource using the specified DataProvider.
   */
  public PagingDataSource(DataProvider dp) {
    super(dp);
    dataSourceUtil = new DataSourceUtil();
  }

  /**
   * An extension of the default DataSourceUtil.
   */
  public class DataSourceUtil extends DefaultDataSource.DataSourceUtil {
    /**
     * Constructor.
     */
    protected DataSourceUtil() {
      super();
    }

    public Iterator getNodeLinkIterator(Node node) {
      // The parent iterator is requested twice so that counting the links does not use up the
      // iterator that returns them.
      return new PagingNodeLinkIterator(pageSize, node, super.getNodeLinkIterator(node),
                                        super.getNodeLinkIterator(node));
    }
  }

  /**
   * Helper function to create up and down arrow links.
   *
   */
  protected Link createArrowLink(boolean up, boolean more, Node parentNode) {
    Vector nodeVect, linkVect;
    int idx;

    if (up) {
      nodeVect = upArrowNodes;
      linkVect = upArrowLinks;
      idx = upArrowIndex;
    } else {
      nodeVect = downArrowNodes;
      linkVect = downArrowLinks;
      idx = downArrowIndex;
    }
    Node arrowNode;
    Link arrowLink;
    // get or create the node
    if (idx < nodeVect.size()) {
      arrowNode = (Node) nodeVect.elementAt(idx);
      arrowLink = (Link) linkVect.elementAt(idx);
    } else {
      arrowNode = createNode(new ArrowNodeIdType(up, idx));
      arrowLink = InternalNetUtil.createLink(null, arrowNode, defLinkType, this);
      nodeVect.addElement(arrowNode);
      linkVect.addElement(arrowLink);
    }
    NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, arrowNode);
    nodeD.setAttribute(NodeAttribute.STYLE, NodeAttribute.STYLE_NO_BORDER);
    // Down arrows use the north location and up arrows the south one, the same locations the
    // ARROWS_ON_NODE style uses for back and forward.
    int location = NodeDesc.LOCATION_NORTH;
    if (up)
        location = NodeDesc.LOCATION_SOUTH;
    Integer glyph = GlyphAttribute.GLYPH_POINTEDEMPTY;
    if (more)
        glyph = GlyphAttribute.GLYPH_POINTEDPLUS;
    nodeD.setAttribute(location, NodeDesc.LOCATION_INSIDE, GlyphAttribute.GLYPH, glyph);
    arrowNode.setAttribute(PARENT, parentNode);
    // The listener reads this glyph back and only acts on GLYPH_POINTEDPLUS, so an arrow with
    // GLYPH_POINTEDEMPTY does nothing when clicked.
    arrowNode.setAttribute(ARROW_NODE_GLYPH, glyph);
    if (up)
        upArrowIndex++;
    else
        downArrowIndex++;
    return arrowLink;
  }

  /**
   * Returns an iterator for the links from the specified source node.<p>
   * The number elements returned depends on the paging arrow style and the paging state
   * of the source node.  Optionally the up and down paging arrow links will be inserted.
   */
  protected Iterator getNodeLinkIterator(Node node) {
    return ((DataSourceUtil) dataSourceUtil).getNodeLinkIterator(node);
  }

  protected class PagingNodeLinkIterator implements Iterator {
    Iterator nodeLinkIter;
    int pageSize, curIndex;
    boolean returnedUp=false, returnedDown=false, hasArrows=false;
    int page;
    Node parentNode;

    /**
     * Takes two independent iterators over the same links; countIter is only used up to test the
     * size, so nodeLinkIter still starts at the first link.
     */
    PagingNodeLinkIterator(int pageSize, Node node, Iterator iter, Iterator countIter) {
      this.pageSize = pageSize;
      curIndex = 0;
      nodeLinkIter = iter;
      parentNode = node;

      // test to see if there are enough children to create paging arrows
      int i=0;
      while (i<pageSize && countIter.hasNext()) {
        i++;
        countIter.next();
      }
      // Arrows are needed only when there are more than pageSize links. With pageSize 10, ten
      // links give no arrows and eleven do.
      hasArrows = countIter.hasNext();
      countIter = null;
      i=0;

      if (hasArrows) {
        // find out what page we are on
        page = getPageNumber(node);
        // This is the number of links to skip before the current page. For page 2 with pageSize
        // 10, links 0 to 19 are skipped. A page past the end skips every link and leaves none to
        // return.
        int total = page * pageSize;

        if (arrowStyle==ARROWS_ON_NODE) {
          nodesWithArrowsAdded.add(parentNode);
          Integer glyphToAdd = GlyphAttribute.GLYPH_POINTEDPLUS;
          if (page == 0)
            glyphToAdd = GlyphAttribute.GLYPH_POINTEDEMPTY;
          NodeDesc nodeD = InternalTopUtil.getNodeDesc(PagingDataSource.this,
                                                       defaultNodeDesc, parentNode);
          // The north location is the back control. Its glyph is active only when an earlier page exists,
          // which matches the down arrow link in ARROWS_ON_CHILDREN.
          nodeD.setAttribute(NodeDesc.LOCATION_NORTH, NodeDesc.LOCATION_OUTSIDE, GlyphAttribute.GLYPH, glyphToAdd);

          // skip up and down arrow nodes
          returnedUp=true;
          returnedDown=true;
        } else if (arrowStyle==ARROWS_ON_CHILDREN) {
          returnedUp = false;
          returnedDown = false;
        }

        // skip the nodes from previous pages
        while (nodeLinkIter.hasNext() && i < total) {
          i++;
          nodeLinkIter.next();
        }
      } else {
        // skip the paging arrow nodes 'cause we don't need em
        returnedUp = true;
        returnedDown = true;
      }
    }

    /**
     * In ARROWS_ON_CHILDREN with arrows, the order is the down arrow first, then up to pageSize
     * links, then the up arrow last.
     */
    public boolean hasNext() {

      // test for down paging arrow
      if (!returnedDown) return true;

      if (arrowStyle==ARROWS_ON_NODE) {
        boolean iterHasMore = nodeLinkIter.hasNext();
        if (curIndex < pageSize && iterHasMore) {
          return true;
        } else {
          if (hasArrows) {
            Integer glyphToAdd = GlyphAttribute.GLYPH_POINTEDEMPTY;
            if (iterHasMore)
              glyphToAdd = GlyphAttribute.GLYPH_POINTEDPLUS;
            NodeDesc nodeD = InternalTopUtil.getNodeDesc(PagingDataSource.this,
                                                         defaultNodeDesc, parentNode);
            nodeD.setAttribute(NodeDesc.LOCATION_SOUTH, NodeDesc.LOCATION_OUTSIDE, GlyphAttribute.GLYPH, glyphToAdd);
          }
          return false;
        }
      } else if (arrowStyle==ARROWS_ON_CHILDREN) {
        if (hasArrows) {
          // elements remain until the up arrow has been returned
          return !returnedUp;
        } else
          return nodeLinkIter.hasNext();
      }
      return false;
    }

    public Object next() {
      // test for the down paging arrow
      if (!returnedDown && hasArrows) {
        returnedDown = true;
        // The down arrow is active only when there is an earlier page to go back to.
        return createArrowLink(false, page>0, parentNode);
      }
      // test for next element in the nodeLinkIterator
      if (nodeLinkIter.hasNext() && curIndex < pageSize) {
        // curIndex counts the links returned on this page and caps them at pageSize.
        curIndex++;
        return nodeLinkIter.next();
      }
      // test for the up paging arrow
      if (arrowStyle==ARROWS_ON_CHILDREN && hasArrows) {
        returnedUp = true;
        // The up arrow is active only when links remain beyond this page.
        return createArrowLink(true, nodeLinkIter.hasNext(), parentNode);
      }
      // we're done, toss the exception
      throw new NoSuchElementException();
    }

    public void remove() {
      // Removal is not supported by this iterator.
      throw new IllegalStateException();
    }
  };


  /**
   * Gets the current page for the specified source node.  The page number is an integer
   * greater than or equal to zero.
   */
  public int getPageNumber(Node node) {
    // A node that has never been paged is on page 0.
    Integer curPage = (Integer) node.getAttribute(CURRENT_PAGE);
    if (curPage != null)
      return curPage.intValue();
    else
      return 0;
  }

  /**
   * Sets the current page number for the specified source node.<p>
   * The page number is an integer greater than or equal to zero.
   */
  public void setPageNumber(Node node, int page) {
    // Negative pages are clamped to 0. There is no upper limit here; going forward is only offered
    // while more links remain.
    if (page < 0)
    {
      page=0;
    }
    node.setAttribute(CURRENT_PAGE, new Integer(page));
  }

  /**
   * Returns the current maximum page size.
   */
  public int getPageSize() {
    return pageSize;
  }

  /**
   * Sets the maximum number of nodes displayed on a page.  The page size must be a positive integer.
   */
  public void setPageSize(int pageSize) {
    // Values of zero or less are ignored, so the page size always stays positive.
    if (pageSize > 0)
      this.pageSize = pageSize;
  }

  /**
   * Sets the buttons style.
   *
   * @see PagingDataSource#PagingDataSource
   */
  public void setPagingArrowStyle(int arrowStyle) {
    this.arrowStyle = arrowStyle;
  }

  /**
   * Gets the buttons style.
   *
   * @see PagingDataSource#PagingDataSource
   */
  public int getPagingArrowStyle() {
    return arrowStyle;
  }

  /**
   * Returns <code>true</code> if paging arrows are on the specified source node.
   */
  public boolean hasPagingArrowsAdded(Node node) {
    return nodesWithArrowsAdded.contains(node);
  }

  /**
   * Overrides the parent method.  Removes the paging arrows from the source nodes and
   * resets the arrow node counters before collecting the nodes.
   *
   * @see PagingDataSource#PagingDataSource
   * @see PagingDataSource#setPagingArrowStyle
   */
  protected NodeContainer getNodes() {
    // clear up all the paging arrows from their nodes
    if (nodesWithArrowsAdded.size() > 0) {
      Iterator nodeIter = nodesWithArrowsAdded.iterator();
      while (nodeIter.hasNext()) {
        NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, (Node) nodeIter.next());
        nodeD.setActiveNodeContent(ContentType.EMPTY, 2, false);
        nodeD.setActiveNodeContent(ContentType.EMPTY, 6, false);
      }
      nodesWithArrowsAdded.clear();
    }
    // Resetting the counters lets createArrowLink() reuse existing arrow nodes instead of creating
    // new ones.
    upArrowIndex = 0;
    downArrowIndex = 0;

    if (duplicateNodes)
      return getNodesWithDuplicates();
    else
      return getNodesPQ();
  }

  public TopologyEventListener createTopologyListener(TopologyObject top) {
    return new PagingDSListener(top);
  }

  protected class PagingDSListener extends TopologyEventAdapter
  {
    private static final boolean debug = false;
  
  
    private void log(String s)
    {
      System.err.print("PagDSList: ");
      System.err.println(s);
    }
  
    private TopologyObject topObj;
  
  
    protected PagingDSListener(TopologyObject top)
    {
      topObj = top;
    }
  
  
    /**
     * Transform node clicks into page changes.
     */
    public void nodeClicked(TopologyEvent event)
    {
      Object vizId = event.getVizId();
      Object dataId = event.getDataId();
  
      PagingDataSource pageDS = PagingDataSource.this;
      Node node = pageDS.getNodeById(dataId);
  
      if (pageDS.getPagingArrowStyle() == PagingDataSource.ARROWS_ON_CHILDREN)
      {
        // check if the click was on a paging arrow node
        if (dataId instanceof ArrowNodeIdType)
        {
          // only respond if the arrow is active
          Integer glyph = (Integer) node.getAttribute(ARROW_NODE_GLYPH);
          // This compares by reference. It works because the stored value is the GlyphAttribute
          // constant itself.
          if (glyph == GlyphAttribute.GLYPH_POINTEDPLUS)
          {
            // scroll up or down?
            Node parentNode = (Node) node.getAttribute(PARENT);
            ArrowNodeIdType arrowId = (ArrowNodeIdType) dataId;
            int pageNum = pageDS.getPageNumber(parentNode);
            // Following the code, the up arrow moves to the next page and the down arrow moves
            // back.
            if (arrowId.isUpArrow())
              pageNum++;
            else
              pageNum--;
            pageDS.setPageNumber(parentNode, pageNum);
            topObj.redraw();
          }
  
          // consume the event
          event.consume();
        }
      }
      else if (pageDS.getPagingArrowStyle() == PagingDataSource.ARROWS_ON_NODE)
      {
        // if up or down arrows were added, did we click on one?
        if (pageDS.hasPagingArrowsAdded(node))
        {
          // offset from the top-left of the node
          Point lnPoint = topObj.getNodeCoords(vizId);
          int xpos = event.getMouseEvent().getX();
          int ypos = event.getMouseEvent().getY();
  
          // More / Up Arrow
          NodeDesc nodeD = topObj.getNodeDesc(node);
          double zoomFactor = topObj.getTopologyDesc().getZoomFactor();
          // The rectangle is relative to the node's top-left corner, so the node's coordinates are
          // added before the bounds are tested. Both edges count as hits.
          Rectangle2D.Double locationRect = InternalDescUtil.getLocationRect(nodeD,
                                            NodeDesc.LOCATION_SOUTH, NodeDesc.LOCATION_OUTSIDE, zoomFactor, true);
          Integer glyph;
          double startX, startY;
          if (locationRect != null)
          {
            glyph = (Integer) nodeD.getAttribute(NodeDesc.LOCATION_SOUTH, NodeDesc.LOCATION_OUTSIDE,
                                                 GlyphAttribute.GLYPH);
            startX = locationRect.getX() + lnPoint.getX();
            startY = locationRect.getY() + lnPoint.getY();
            // The forward arrow at the south location is tested first. A hit returns at once, so
            // the north location test only runs on a miss.
            if (xpos >= startX && xpos <= startX + locationRect.getWidth() &&
                ypos >= startY && ypos <= startY + locationRect.getHeight())
            {
              // click was within the up arrow
              if (glyph == GlyphAttribute.GLYPH_POINTEDPLUS)
              {
                pageDS.setPageNumber(node, pageDS.getPageNumber(node) + 1);
                topObj.redraw();
              }
              // stop the event
              event.consume();
              return;
            }
          }
  
          // Less / Down Arrow
          locationRect = InternalDescUtil.getLocationRect(nodeD,
                                            NodeDesc.LOCATION_NORTH, NodeDesc.LOCATION_OUTSIDE, zoomFactor, true);
          if (locationRect != null)
          {
            glyph = (Integer) nodeD.getAttribute(NodeDesc.LOCATION_NORTH, NodeDesc.LOCATION_OUTSIDE,
                                                 GlyphAttribute.GLYPH);
            startX = locationRect.getX() + lnPoint.getX();
            startY = locationRect.getY() + lnPoint.getY();
            if (xpos >= startX && xpos <= startX + locationRect.getWidth() &&
                ypos >= startY && ypos <= startY + locationRect.getHeight())
            {
              // click was within the scrollback arrow
              if (glyph == GlyphAttribute.GLYPH_POINTEDPLUS)
              {
                pageDS.setPageNumber(node, pageDS.getPageNumber(node) - 1);
                topObj.redraw();
              }
              // stop the event
              event.consume();
              return;
            }
          }
        }
      }
    }
  }
};

package oracle.viz.iview.ds;

import java.awt.Image;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.InternalTopUtil;
import oracle.viz.iview.types.ContentType;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.util.InternalUtilUtil;
import oracle.viz.nodenet.InternalNetUtil;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
 * Default in-memory implementation of the DataSource.
 * This DataSource supports caching and lazy-loading of data through the use of a DataProvider instance.  
 * The DataProvider provides lazy-loading of data on an individual node level.  When the DefaultDataSource
 * needs to know about a node's connectivity, or content, it can call the method <i>getNodeNeighborInfo</i>
 * that will populate the DefaultDataSource with the relationships around a particular node.
 */

public class DefaultDataSource extends DataSource {


  private static final boolean debug = false;
  protected void log(String s) { System.out.println("defaultDS: " + s); }


  public DefaultDataSource() { 
    nodes = new Hashtable();
    linkTypes = new Hashtable();
    nodeTypes = new Hashtable();
    dataSourceUtil = new DataSourceUtil();
  }


  /**
   * Shares the node, link type and node type tables by reference, so creating or deleting in
   * either data source is seen by both, and clearAllData on one empties both. Root, depth,
   * filters, format plugin and counters are not copied and start at their defaults. The new
   * DataSourceUtil reads this instance's own filters.
   */
  public DefaultDataSource(DefaultDataSource sharedDS) { 
    nodes      = sharedDS.nodes;
    linkTypes  = sharedDS.linkTypes;
    nodeTypes  = sharedDS.nodeTypes;
    dataProvider = sharedDS.dataProvider;
    dataSourceUtil = new DataSourceUtil();
  }


  public DefaultDataSource(DataProvider provider) { 
    nodes = new Hashtable();
    linkTypes = new Hashtable();
    nodeTypes = new Hashtable();
    dataProvider = provider;
    dataSourceUtil = new DataSourceUtil();
  }


  /**
   * Maps the two generic descriptor keys to this instance's prefixed keys. Any other key yields
   * the bare instance id string, e.g. "3", whatever the argument was. genericKey must not be null.
   */
  public String getSpecificKey(String genericKey) {
    if (genericKey.equals(NODEDESC_KEY))
      return my_nodedesc_key;
    if (genericKey.equals(LINKDESC_KEY))
      return my_linkdesc_key;
    // for otherwise non-conforming keys
    return my_unique_id_str;
  }


  /**
   * Set the <code>FormatPlugin</code> used to format this DefaultDataSource.
   *
   * @param fmtPlugin The <code>FormatPlugin</code> used to format this
   *                  DefaultDataSource.
   *
   * @see oracle.viz.iview.ds.FormatPlugin
   */
  public void setFormatPlugin(FormatPlugin fmtPlugin) {
    this.formatPlugin = fmtPlugin;
  }



  /**
   * Get the <code>FormatPlugin</code> associated with this DefaultDataSource.
   *
   * @returns The <code>FormatPlugin</code> associated with this
   *          DefaultDataSource.
   *
   * @see oracle.viz.iview.ds.FormatPlugin
   */
  public FormatPlugin getFormatPlugin() {
    return formatPlugin;
  }



  /**
   * Set the ID of the root node.
   *
   * @param nodeId ID of the root node used for rendering the viz. This method will not autoload the node.
   *
   *
   * @see oracle.viz.iview.ds.FormatPlugin
   *
   */
  public void setRoot(Object nodeId) {
    rootId = nodeId;
  }


  /**
   * Set the root node.
   *
   * @param node The root node used for rendering the viz.
   *
   * @see oracle.viz.iview.ds.FormatPlugin
   *
   */
  public void setRoot(Node node) {
    if (node == null)
      rootId = null;
    else
      rootId = node.getDataId();
  }


  /**
   * Get the ID of the node used for the root of the viz.
   *
   * @returns The node Id of the root node.
   */
  public Object getRoot() {
    return rootId;
  }



  /**
   * Set the max levels deep that this DefaultDataSource should retrieve when 
   * it obtains the node hierarchy depending on the active root node.
   * Levels of -1 indicate you want the full DataSource.
   *
   * @param depth  The max levels deep that this DefaultDataSource should retrieve from
   *               the active root node.  -1 can be used for full model.
   */
  // @levels >= 0, or -1 for full data source
  public void setDepth(int depth) {
    // Any negative depth is stored as ALL_LEVELS; for example -5 becomes -1.
    if (depth < 0)
      levels = ALL_LEVELS;
    else
      levels = depth;
  }



  /**
   * Get the max levels deep that this DefaultDataSource retrieves from the root node.
   *
   * @returns The max depth or -1 if all of the levels are displayed.
   */
  public int getDepth() {
    return levels;
  }


  /**
   * Get a node from the DataSource by its Id. Will not automatically load the node.
   *
   * @param nodeId Id of the node being queried.
   *
   * @returns The node named.
   */
  public Node getNodeById(Object nodeId) {
    return getNodeById(nodeId,false);
  }



  /**
   * Get a node from the DataSource by its Id. May automatically load the node.
   *
   * @param nodeId  Id of the node being queried.
   * @param autoLoad  Inform the data source to go get data specific to this node.
   *
   * @returns The node named.
   */
  public Node getNodeById(Object nodeId, boolean autoLoad) {
    if (nodeId == null) return null;
    // The provider is asked before the lookup, so a node it adds is returned by this same call.
    if (autoLoad && dataProvider != null)
      dataProvider.getNodeNeighborInfo(this, nodeId);
    return (Node)nodes.get(nodeId);
  }


  /**
   * Set the nested value of this DefaultDataSource.  
   *
   * @param duplicateNodes Are nested nodes duplicated?
   */
  public void setDuplicateNodes(boolean duplicateNodes) {
    this.duplicateNodes = duplicateNodes;
  }


  /**
   * Get the nested value of this DefaultDataSource.
   *
   * @returns Returns whether nested nodes are duplicated or not.
   */
  public boolean getDuplicateNodes() {
    return duplicateNodes;
  }


  /**
   * Set the expand value of all nodes.  
   *
   * @param expand The expand state applied to every existing node.
   */
  public void setAllExpandNode(boolean expand) {
    // Only nodes already in the table change. Later nodes take defaultExpandNode.
    Enumeration nodesEnum = nodes.elements();
    while (nodesEnum.hasMoreElements()) {
      Node n = (Node)nodesEnum.nextElement();
      setExpandNode(n, expand);
    }
  }


  /**
   * Set the expand behaviour of new nodes.  This does not change
   * the current expand behaviour of any existing nodes.
   * Must be called BEFORE nodes are created to take effect.
   *
   * @param expand The default expand behaviour for subsequently created nodes.
   */
  public void setDefaultExpandNode(boolean expand) {
    defaultExpandNode = expand;
  }


  /**
   * Get the default expand behaviour for subsequently created nodes.
   *
   * @returns Boolean The default expand value for nodes.
   */
  public boolean getDefaultExpandNode() {
    return defaultExpandNode;
  }



  /**
   * Get a set of Link filters currently in place for the DataSource.
   *
   * @returns The set of filters currently in place, or null if none are in place.
   */
  public Set getLinkFilters() {
    return linkFilterSet;
  }


  /**
   * Set a set of LinkType filters for the DataSource.
   * A link 'passes' the filter if its LinkType or one of that
   * type's ancestor types is in the set of filters.
   *
   * @param linkFilters the filtered set of LinkTypes to be returned when
   *                    getNodeLinkIterator() is queried.
   */
  public void setLinkFilters(Set linkFilters) {
    this.linkFilterSet = linkFilters;
  }

  /**
   * Delete the parent child relationship contained in the link.
   *
   * @param link Link being deleted
   */
  public void deleteLink(Link link) {
    if (link == null)
      return;
    Node srcNode=link.getSrcNode();
    Node dstNode=link.getDestNode();
    if (srcNode == null || dstNode == null)
      return;
    Object srcId = srcNode.getDataId();

    Object dstId = dstNode.getDataId();
    // Looks the endpoints up again by id, so a link whose nodes are no longer in this data source
    // is ignored.
    srcNode = (Node)nodes.get(srcId);
    dstNode = (Node)nodes.get(dstId);
    if (srcNode == null || dstNode == null) return;

    // Same flag pairing as createLink: LINK_OUT for the source's outgoing list, LINK_IN for the
    // destination's incoming list.
    InternalNetUtil.removeLink(srcNode, link, InternalNetUtil.LINK_OUT);
    InternalNetUtil.removeLink(dstNode, link, InternalNetUtil.LINK_IN);
    // set the must recalc flag on the src node
    NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, srcNode);
    InternalDescUtil.setMustRecalc(nodeD);
  }


  /**
   * Delete a node from the DataSource. Deletes the node and all the links
   * at the top level.
   *
   *
   * @param node Node being deleted
   */
  public void deleteNode(Node node) {
    if (node == null || node.getDataId() == null) return;
    Object nodeId = node.getDataId();
    // Works on the stored node for the id, not on the argument, so a different Node object with
    // the same id deletes the stored one.
    Node getNode = (Node)nodes.get(nodeId);
    if (getNode == null) return;
    InternalTopUtil.obtainWriteLock();
    try {
      // The node leaves the table first, and its links are torn down while the write lock is held;
      // finally always releases the lock. Any exception is printed and swallowed, so the node
      // stays out of the table even if link removal stopped part way.
      nodes.remove(nodeId);
      // 1) clear node attributes
      InternalDescUtil.clearAttributes(InternalTopUtil.getNodeDesc(this, getDefaultNodeDesc(), getNode));
      // 2) clear any links associated with the node which are
      // pointing into it.
      Iterator nodeIter = getNode.getLinksInIterator();
      // Each incoming link is removed from its source's outgoing list (true is the side createLink
      // uses for outgoing links). This node's own lists are cleared only after each loop, so the
      // iterator never walks a list this loop changes.
      while (nodeIter.hasNext()) {
        Link link = (Link)nodeIter.next();
        Node otherNode = link.getSrcNode();
        // set the must recalc flag on the src node
        NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, otherNode);
        InternalDescUtil.setMustRecalc(nodeD);
        InternalNetUtil.removeLink(otherNode, link, InternalNetUtil.LINK_OUT);
      }
      InternalNetUtil.removeAllLinks(getNode, InternalNetUtil.LINK_IN);
      // 3) clear any links associated with the node which are
      // pointing out of it.
      nodeIter = getNode.getLinksOutIterator();
      while (nodeIter.hasNext()) {
        Link link = (Link)nodeIter.next();
        Node otherNode = link.getDestNode();
        InternalNetUtil.removeLink(otherNode, link, InternalNetUtil.LINK_IN);
      }
      InternalNetUtil.removeAllLinks(getNode, InternalNetUtil.LINK_OUT);
    }
    catch (Exception e) {e.printStackTrace();}
    finally { InternalTopUtil.releaseWriteLock(); }
  }
  



  /**
   * Create and return Node without any associated meta-model information.
   * There is still some path for data association.
   *
   * @return Node created
   */
  public Node createNode() {
    return _createNode(null, null, null, null);
  }


  /**
   * Create and return a Node having a label as associated content.
   *
   * @param label The string content for the node.
   *
   * @return Node created
   */
  public Node createNode(String label) {
    return _createNode(null, null, label, ContentType.LABEL);
  }


  /**
   * Create and return a Node having an image as associated content.
   *
   * @param image The image content for the node.
   *
   * @return Node created
   */
  public Node createNode(Image image) {
    return _createNode(null, null, image, ContentType.IMAGE);
  }


  /**
   * Create and return a Node having a given NodeType association, but
   * without any associated content.
   *
   * @return Node created
   */
  public Node createNode(NodeType nodeType) {
    return _createNode(null, nodeType, null, null);
  }

  /**
   * Create and return a Node having a given Id association, but
   * without any associated content.
   *
   * @param nodeId The associated node's Id.
   *
   * @return Node created
   */
  public Node createNode(Object nodeId) {
    return _createNode(nodeId, null, null, null);
  }


  /**
   * Create and return a Node having an Id association and string content.
   *
   * @param nodeId The associated node's Id.
   * @param label The string content for the node.
   *
   * @return Node created
   */
  public Node createNode(Object nodeId, String label) {
    return _createNode(nodeId, null, label, ContentType.LABEL);
  }






  /**
   * Create and return a Node having an Id association and image content.
   *
   * @param nodeId The associated node's Id.
   * @param image The image content for the node.
   *
   * @return Node created
   */
  public Node createNode(Object nodeId, Image image) {
    return _createNode(nodeId, null, image, ContentType.IMAGE);
  }


  /**
   * Create and return a Node with associated string content and meta-model
   * information.
   *
   * @param nodeType The NodeType associated with the node.
   * @param label The string content for the node.
   *
   * @return Node created
   */
  public Node createNode(NodeType nodeType, String label) {
    return _createNode(null, nodeType, label, ContentType.LABEL);
  }


  /**
   * Create and return a Node with an associated content image and meta-model
   * information.
   *
   * @param nodeType The NodeType associated with the node.
   * @param image The image content for the node.
   *
   * @return Node created
   */
  public Node createNode(NodeType nodeType, Image image) {
    return _createNode(null, nodeType, image, ContentType.IMAGE);
  }


  /**
   * Create and return a Node with associated string contect, a given ID and meta-model information.
   *
   * @param nodeId The associated node's Id.
   * @param nodeType The associated NodeType.
   * @param label The string content for the node.
   *
   * @return Node created
   */
  public Node createNode(Object nodeId, NodeType nodeType, String label) {
    return _createNode(nodeId, nodeType, label, ContentType.LABEL);
  }



  /**
   * Create and return a Node with an associated content image, a given ID and meta-model information.
   *
   * @param nodeId The associated node's Id.
   * @param nodeType The associated NodeType.
   * @param image The image content for the node.
   *
   * @return Node created
   */
  public Node createNode(Object nodeId, NodeType nodeType, Image image) {
    return _createNode(nodeId, nodeType, image, ContentType.IMAGE);
  }


  /**
   * Internal method to create a Node, store internal information with the Node and bind the 
   * node to a generic piece of data.
   *
   * @param nodeId The associated node's Id.
   * @param nodeType The associated NodeType.
   * @param content The associated content for the node.
   * @param contentType The content type of the associated content.
   *
   * @return Node created
   */
  protected Node _createNode(Object nodeId, NodeType nodeType, 
                             Object content, ContentType contentType) {
    // create or accept the ID; an existing node with that ID is returned as is.
    if (nodeId == null)
      nodeId = InternalUtilUtil.createSysGeneratedId(internalNodeId++);
    // An existing id returns the stored node unchanged. nodeType and content of this call are then
    // ignored and no timestamp is taken.
    Node n = (Node)nodes.get(nodeId);
    if (n == null)  {    
      n = InternalNetUtil.createNode(nodeId, nodeType, this);
      // Timestamps count up only for new nodes, so they give creation order: the first node gets
      // 0.
      n.setAttribute(TIMESTAMP_KEY, new Integer(internalNodeTimeStampId++)); 
      // set the default on the node
      setExpandNode(n, defaultExpandNode);
      // Content is stored only when both content and its type are given. For example,
      // createNode(nodeId) adds none.
      if (contentType != null && content != null) {  // content on node
        NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
        nodeD.setAttribute(ContentType.getContentKey(contentType), content);
      }
      // The node goes into the table last, after its expand flag and content are set.
      nodes.put(nodeId, n);
      return n;
    }
    else
      return n;
  }



  /**
   * Create and return a NodeType instance with no parent
   * information.
   *
   * @return NodeType created
   */
  public NodeType createNodeType() {
    return createNodeType(null, null);
  }

  /**
   * Create and return a NodeType instance with specified parent
   * information.
   *
   * @param parentNodeType The NodeType for the parent of the created NodeType.
   *
   * @return NodeType created
   */
  public NodeType createNodeType(NodeType parentNodeType) {
    return createNodeType(null, parentNodeType);
  }


  /**
   * Create and return a NodeType instance with the given ID and no parent
   * information.
   *
   * @param nodeTypeId The Id of the created NodeType.
   *
   * @return NodeType created
   */
  public NodeType createNodeType(Object nodeTypeId) {
    return createNodeType(nodeTypeId, null);
  }


  /**
   * Create and return a NodeType instance with specified parent
   * information and ID.
   *
   * @param nodeTypeId The Id of the created NodeType.
   * @param parentNodeType The NodeType for the parent of the created NodeType.
   *
   * @return NodeType created
   */
  public NodeType createNodeType(Object nodeTypeId, NodeType parentNodeType) {
    NodeType nodeType;
    if (nodeTypeId == null)
      nodeTypeId = InternalUtilUtil.createSysGeneratedId(internalNodeTypeId++);
    nodeType = InternalNetUtil.createNodeType(nodeTypeId, parentNodeType, this);
    // An existing id is replaced in the table, unlike _createNode, which returns the existing
    // node.
    nodeTypes.put(nodeTypeId, nodeType);
    return nodeType;
  }



  /**
   * Create a link between two nodes that has no associated model information.
   *
   * @param fromNode The source node.
   * @param toNode The destination node.
   *
   * @return created Link instance
   */
  public Link createLink(Node fromNode, Node toNode) {
    return createLink(fromNode, toNode, null, null);
  }


  /**
   * Create a link between two nodes having a label.
   *
   * @param fromNode The source node.
   * @param toNode The destination node.
   * @param label The label string for the link.
   *
   * @return created Link instance.
   */
  public Link createLink(Node fromNode, Node toNode, String label) {
    return createLink(fromNode, toNode, null, label);
  }


  /**
   * Create a link between two nodes having associated model information.  This method can be used to create nested
   * links.
   *
   * @param fromNode The source node.
   * @param toNode The destination node.
   * @param linkType The model information for the link.
   *
   * @return created Link instance
   */
  public Link createLink(Node fromNode, Node toNode, LinkType linkType) {
    return createLink(fromNode, toNode, linkType, null);
  }



  /**
   * Create a link between two nodes having associated model information. Internally all links are 
   * defaulted to the same LinkType instance if the caller passes null to this method.
   *
   * @param fromNode The source node.
   * @param toNode The destination node.
   * @param linkType The model information for the link.
   * @param label The label string for the link.
   *
   * @return Link created
   */
  public Link createLink(Node fromNode, Node toNode, LinkType linkType, String label) {

    if (fromNode == null || toNode == null) return null;
    // A null type uses one shared default LinkType, created on first use and kept for every later
    // such link.
    if (linkType == null) {
      if (defLinkType == null)
        defLinkType = createLinkType();
      linkType = defLinkType;
    }
    
    // Each call makes a new link, so repeating a call for the same pair gives parallel links.
    Link newLink = InternalNetUtil.createLink(fromNode, toNode, linkType, this);
    newLink.setAttribute(TIMESTAMP_KEY, new Integer(internalLinkTimeStampId++));
    InternalNetUtil.addLink(fromNode, newLink, InternalNetUtil.LINK_OUT);
    InternalNetUtil.addLink(toNode, newLink, InternalNetUtil.LINK_IN);
    // set the must recalc flag on the src node
    NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, fromNode);
    // Only the source is marked for recalc. The destination's descriptor is left as it is.
    InternalDescUtil.setMustRecalc(nodeD);
    if (label != null)
      (InternalTopUtil.getLinkDesc(this, defaultLinkDesc, newLink)).setAttribute(LinkAttribute.LABEL, label);
    return newLink;
  }
  



  /**
   * Create and return a LinkType instance with a generated ID, no parent and no label.
   *
   * @return LinkType created.
   */
  public LinkType createLinkType() {
    return createLinkType(null, null, null);
  }



  /**
   * Create and return a LinkType instance with no parent and a given label.
   *
   * @param linkLabel The label for the LinkType.
   *
   * @return LinkType created.
   */
  public LinkType createLinkType(String linkLabel) {
    return createLinkType(null, null, linkLabel);
  }


  /**
   * Create and return a LinkType instance having a given ID.
   *
   * @param linkTypeId The Id of the LinkType.
   *
   * @return LinkType created
   */
  public LinkType createLinkType(Object linkTypeId) {
    return createLinkType(linkTypeId, null, null);
  }


  /**
   * Create and return a LinkType instance having a given parent LinkType.
   *
   * @param linkType The parent LinkType.
   *
   * @return LinkType created
   */
  public LinkType createLinkType(LinkType linkType) {
    return createLinkType(null, linkType, null);
  }


  /**
   * Create and return a LinkType instance having a given ID and a given label.
   *
   * @param linkTypeId The Id of the LinkType being created.
   * @param linkLabel The label of the LinkType being created.
   *
   * @return LinkType created
   */
  public LinkType createLinkType(Object linkTypeId, String linkLabel) {
    return createLinkType(linkTypeId, null, linkLabel);
  }



  /**
   * Create and return a LinkType instance having a given label and a given parent LinkType.
   *
   * @param linkType The parent LinkType.
   * @param linkLabel The label of the LinkType being created.
   *
   * @return LinkType created
   */
  public LinkType createLinkType(LinkType linkType, String linkLabel) {
    return createLinkType(null, linkType, linkLabel);
  }



  /**
   * Create and return a LinkType instance having a given label, parent LinkType and an ID.
   *
   * @param linkTypeId The Id of the LinkType being created.
   * @param parLinkType The parent LinkType.
   * @param linkLabel The label for the LinkType.
   *
   * @return LinkType created
   */
  public LinkType createLinkType(Object linkTypeId, LinkType parLinkType, String linkLabel) {
    LinkDesc parLinkDesc = null;
    if (parLinkType == null){
      parLinkDesc = defaultLinkDesc;}
    else {
      parLinkDesc=(LinkDesc)parLinkType.getAttribute(my_linkdesc_key);
    }
    if (linkTypeId == null)
      linkTypeId = InternalUtilUtil.createSysGeneratedId(internalLinkTypeId++);
    LinkType lt = InternalNetUtil.createLinkType(linkTypeId, parLinkType, this);
    lt.setAttribute(TIMESTAMP_KEY, new Integer(internalLinkTypeTimeStampId++));
    if (linkLabel != null)
      (InternalTopUtil.getLinkDesc(this, defaultLinkDesc, lt)).setAttribute(LinkAttribute.LABEL, linkLabel);
    // An existing id is replaced in the table, as for node types.
    linkTypes.put(linkTypeId, lt);
    return lt;
  }




  /**
   * Performs a case sensitive search inside and outside the node rectangle using the default
   * inside and outside locations.  See the 
   * {@link #searchForLabel(String, boolean, int[], int[]) searchForLabel}  method for more information on customizing which 
   * areas get searched.  
   *
   * @param searchTerm the string being searched on in the node content
   *
   * @returns an array of node ids for the matched nodes, nest level is ignored
   *
   * @see #searchForLabel(String, boolean, int[], int[])
   */

  public Object[] searchForLabel(String searchTerm) {
    return searchForLabel(searchTerm, true, null, null);
  }



  /**
   * Performs a search inside and outside the node rectangle using the default
   * inside and outside locations.  See the 
   * {@link #searchForLabel(String, boolean, int[], int[]) searchForLabel}  method for more information on customizing which 
   * areas get searched.  
   *
   * @param searchTerm the string being searched on in the node content
   * @param caseSensitive      if true the search is case sensitive
   *
   * @returns an array of node ids for the matched nodes, nest level is ignored
   *
   * @see #searchForLabel(String, boolean, int[], int[])
   */

   
  public Object[] searchForLabel(String searchTerm, boolean caseSensitive) {
    return searchForLabel(searchTerm, caseSensitive, null, null);
  }

 

  
  /**
   * Performs a search inside and outside the node rectangle at the given locations.
   * If a location array is null, a default set of locations is searched.
   *
   * @param searchTerm the string being searched on in the node content
   * @param caseSensitive      if true the search is case sensitive
   * @param insideLocs the array of integer locs to search for string. the enumerated values valid in this
   *                   array can be found at {@link oracle.viz.iview.types.NodeContentLoc NodeContentLoc}.
   * @param outsideLocs the array of integer locs to search for string. the enumerated values valid in this
   *                    array can be found at {@link oracle.viz.iview.types.NodeContentLoc NodeContentLoc}.
   *
   * @returns an array of node ids for the matched nodes, nest level is ignored
   *
   * @see oracle.viz.iview.types.NodeContentLoc
   */
  public Object[] searchForLabel(String searchTerm, boolean caseSensitive,
                                 int[] insideLocs, int[] outsideLocs) {
    // some default positions.
    if (insideLocs == null) {
      insideLocs = new int[9];
      insideLocs[0] = 1;
      insideLocs[1] = 2;
      insideLocs[2] = 3;
      insideLocs[3] = 4;
      insideLocs[4] = 5;
      insideLocs[5] = 6;
      insideLocs[6] = 7;
      insideLocs[7] = 8;
      insideLocs[8] = 9;
    }
    if (outsideLocs == null) {
      outsideLocs = new int[8];
      outsideLocs[0] = 2;
      outsideLocs[1] = 3;
      outsideLocs[2] = 4;
      outsideLocs[3] = 5;
      outsideLocs[4] = 6;
      outsideLocs[5] = 7;
      outsideLocs[6] = 8;
      outsideLocs[7] = 9;
    }
    Vector nodeIds = new Vector();
    // searchTerm must not be null, since it is dereferenced before the loop.
    Enumeration nodesEnum = nodes.elements();
    searchTerm.toUpperCase();
    while (nodesEnum.hasMoreElements()) {
      Node n = (Node)nodesEnum.nextElement();
      NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
      boolean matched = false;
      // handle the inner positions
      for (int i=0; !matched && i<insideLocs.length; i++) {
        ContentType activeContent = nodeD.getActiveNodeContent(insideLocs[i], true);
        if (activeContent == ContentType.LABEL ||
            activeContent == ContentType.ATTRIBUTEDLABEL ||
            activeContent == ContentType.NAMEVALUEMAP
            )
          matched = activeContent.contains(nodeD, insideLocs[i], true, caseSensitive, searchTerm);
      }
      // handle the outer positions
      for (int i=0; !matched && i<outsideLocs.length; i++) {
        ContentType activeContent = nodeD.getActiveNodeContent(outsideLocs[i], false);
        if (activeContent == ContentType.LABEL ||
            activeContent == ContentType.ATTRIBUTEDLABEL ||
            activeContent == ContentType.NAMEVALUEMAP
            )
          matched = activeContent.contains(nodeD, outsideLocs[i], false, caseSensitive, searchTerm);
      }
      if (matched)
        nodeIds.add(n.getDataId());
    }
    // Ids come in Hashtable enumeration order, which is not sorted. Nothing matching gives an
    // empty array.
    return nodeIds.toArray();
  }


  /**
   * Get the NodeType instance associated with the DataSource using the given ID.
   *
   * @param nodeTypeId ID of the desired nodeType instance.
   *
   * @returns The associated NodeType instance or null if the given ID is null or the Id is not bound to a NodeType instance.
   */
  public NodeType getNodeType(Object nodeTypeId) {
    if (nodeTypeId == null)
      return null;
    return (NodeType)nodeTypes.get(nodeTypeId);
  }


  /**
   * Get the LinkType instance associated with the DataSource using the given ID.
   *
   * @param linkTypeId ID of the desired linkType instance.
   *
   * @returns The associated LinkType instance or null if the given ID is null or the Id is not bound to a LinkType instance.
   */
  public LinkType getLinkType(Object linkTypeId) {
    if (linkTypeId == null)
      return null;
    return (LinkType)linkTypes.get(linkTypeId);
  }
  


  /**
   * Get the nodes for processing by the format plugin.
   *
   * @returns The NodeContainer that has the correct set of nested node instances set up, etc.
   */
  protected NodeContainer getNodes() {
    // A format plugin, when set, decides the node set, and duplicateNodes is then not consulted.
    if (formatPlugin == null) {
      if (duplicateNodes)
        return getNodesWithDuplicates();
      else
        return getNodesPQ();
    }
    else {
      return formatPlugin.getNodes(this);
    }
  }


  /**
   * Collects the nodes reachable from the root, each node added once.
   */
  // a priority queue keyed on level drives a breadth-first traversal
  protected NodeContainer getNodesPQ() {
    // Each data id gets exactly one viz node. A link to a node already added reuses its viz id, so
    // cycles and shared children add extra links but no extra nodes.
    NodeContainer nodeC = new NodeContainer();
    Object rootId = getRoot();
    if (rootId == null)
      return nodeC;
    Node n = getNodeById(rootId, true);
    if (n == null) return nodeC;
    // maps data Ids to the viz Ids already added to the container
    Hashtable dataIdToVizId = new Hashtable();
    // Request the root node
    Object vizNodeId = nodeC.addVizNode(n);
    dataIdToVizId.put(n.getDataId(), vizNodeId);
    // Set the focus (in this case there is only one node...)
    nodeC.setFocus(vizNodeId);
    // Collect all the data in an iterative approach, backed by a PQ
    int curLevel = -1;
    PriorityQueue pq = new PriorityQueue(DEFAULT_CAPACITY);
    PQElement pqe = new PQElement(n, 0);
    // specialInsert keeps every id in its map even after removeMin, so a node that was queued or
    // expanded once is never queued again. This is what ends the loop on cyclic graphs. Levels
    // leave the heap in non-decreasing order, so each node is expanded at its shortest distance
    // from the root.
    pq.specialInsert(pqe);
    while (!pq.isEmpty()) {
      pqe = pq.removeMin();
      n = pqe.n;
      curLevel = pqe.priorityValue;
      // if we are going to expand this node OR are before the level limit then add the children.
      boolean showChildren = getExpandNode(n);
      // With the default levels of 0, only nodes whose expand flag is set show children. -1
      // expands everything reachable, and a depth of 2 always expands the root and its children.
      if (showChildren || levels == ALL_LEVELS || curLevel < levels) {
        if (dataProvider != null)
          dataProvider.getNodeNeighborInfo(this, n.getDataId());
        // parent node may have changed with the node neighbor load... get it back out of hash
        vizNodeId = dataIdToVizId.get(n.getDataId());
        Iterator linksOutIter = getNodeLinkIterator(n);
        while (linksOutIter.hasNext()) {
          Link thisLink = (Link)linksOutIter.next();
          Object linkNodeId = thisLink.getDestNode().getDataId();
          Object linkVizId = dataIdToVizId.get(linkNodeId);
          if (linkVizId == null) {
            linkVizId = nodeC.addVizNode(thisLink.getDestNode());
            dataIdToVizId.put(linkNodeId, linkVizId);
          }
          nodeC.addVizLink(vizNodeId, linkVizId, thisLink);
          pqe = new PQElement(thisLink.getDestNode(), curLevel+1);
          pq.specialInsert(pqe);
        }
      }
    }
    // curLevel is the level of the last node removed, which is the deepest level reached,
    // including leaves that were added but not expanded. A root with two children and levels 1
    // gives depth 1.
    nodeC.setDepth(curLevel);
    return nodeC;
  }



  /**
   * Set the expand state of a particular node.
   * setDefaultExpandNode() controls the default expand state 
   * of nodes subsequently created.
   *
   * @param n The node to be modified.
   * @param expand The node's desired expand state.
   */
  public void setExpandNode(Node n, boolean expand) {
    if (n != null) {
      NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
      if (expand)
        nodeD.setAttribute(InternalDescUtil.NODE_EXPAND, Boolean.TRUE);
      else
        nodeD.setAttribute(InternalDescUtil.NODE_EXPAND, Boolean.FALSE);
    }
  }



  /**
   * Get the expand state for a particular node.
   *
   * @param n The node to be queried.
   *
   * @return The node's expand state.
   */
  public boolean getExpandNode(Node n) {
    if (n != null) {
      NodeDesc nodeD = InternalTopUtil.getNodeDesc(this, defaultNodeDesc, n);
      // Relies on NODE_EXPAND being set, which _createNode always does for the nodes it creates.
      Boolean expandBool = (Boolean)nodeD.getAttribute(InternalDescUtil.NODE_EXPAND);
      return expandBool.booleanValue();
    }
    return false;
  }



  /**
   * Determine whether a particular node has children.
   *
   * @param n The node to be queried.
   *
   * @return Whether the node has children.
   */
  public boolean getHasChildren(Node n) {
    // Counts every outgoing link and ignores the link filters.
    return n != null && n.getLinksOutCount() > 0;
  }


  /**
   * A helper function that is needed for formats which create nested duplicate 
   * nodes.
   */
  protected NodeContainer getNodesWithDuplicates() {
    // Create the node container and insert the root node.
    NodeContainer nodeC = new NodeContainer();
    // Unlike getNodesPQ, every link adds a new viz node, so a node reached along two paths appears
    // twice with different viz ids. Only the first copy of each data id is expanded, which keeps
    // cycles from looping forever.
    Object rootId = getRoot();
    if (rootId == null) return nodeC;
    Node n = getNodeById(rootId, true);
    if (n == null) return nodeC;
    Object vizRootId = nodeC.addVizNode(n);
    nodeC.setFocus(vizRootId);
    // Collect all the data level by level
    Vector thisLevel = new Vector();
    Vector nextLevel = new Vector();
    // duplicate nodes (with different viz IDs for the same dataId) should only get expanded once
    HashSet expandedChildren = new HashSet();
    thisLevel.addElement(vizRootId);
    Iterator linksOutIter = null;
    int curLevel = -1;
    // Each pass handles one level. curLevel is 0 for the root and ends as the index of the last
    // non-empty level.
    while (thisLevel.size() > 0) {
      curLevel++;
      for (int i=0; i<thisLevel.size(); i++) {
        Object vizNodeId = thisLevel.elementAt(i);
        n = nodeC.getVizNode(vizNodeId);
        Object nodeId = n.getDataId();
        // no need to expand nodes encountered twice
        if (!expandedChildren.contains(nodeId) && 
	    (levels == ALL_LEVELS || curLevel < levels || getExpandNode(n))) {
          expandedChildren.add(nodeId);
          if (dataProvider != null)
            dataProvider.getNodeNeighborInfo(this, n.getDataId());
          linksOutIter = getNodeLinkIterator(n);
          while (linksOutIter.hasNext()) {
            Link thisLink = (Link)linksOutIter.next();
            thisLink.getDestNode().getDataId();
            Object linkVizId = nodeC.addVizNode(thisLink.getDestNode());
            nodeC.addVizLink(vizNodeId, linkVizId, thisLink);
            nextLevel.addElement(linkVizId);
          }
        }
      }
      // The two vectors swap roles and the old one is cleared for reuse, so no new Vector is made
      // per level.
      Vector tempVec = thisLevel;
      thisLevel = nextLevel;
      nextLevel = tempVec;
      nextLevel.clear();
    }
    nodeC.setDepth(curLevel);
    return nodeC;
  }
    



  /**
   * The active format plugin for this DataSource.
   */
  protected FormatPlugin formatPlugin = null;
  /**
   * @see oracle.viz.iview.ds.DataProvider
   */
  protected DataProvider dataProvider = null;


  public DataSource.DataSourceUtil getDataSourceUtil() {
    return dataSourceUtil;
  }


  /**
   * Remove all nodes, types and settings from this DataSource.
   */
  public void clearAllData() {
    boolean got_local_lock = false;
    // only take the write lock if the caller doesn't already hold it
    if (!InternalTopUtil.hasWriteLock()) {
      InternalTopUtil.obtainWriteLock();
      got_local_lock = true;
    }
    try {
      // With tables shared through the copy constructor, this also empties the other data source.
      // Counters and defLinkType are kept, so generated ids continue from their last values.
      nodes.clear();
      linkTypes.clear();
      nodeTypes.clear();
      InternalDescUtil.clearAttr(InternalDescUtil.getTopologyDescInstance());
      dataProvider = null;
      formatPlugin = null;
      linkFilterSet = null;
      rootId = null;
      // Depth goes back to 0, not -1, so afterwards only expanded nodes show children.
      levels = 0;
    }
    catch (Exception e) {e.printStackTrace();}
    finally {
      if (got_local_lock)
        InternalTopUtil.releaseWriteLock();
    }
  }


  protected Iterator getNodeLinkIterator(Node n) {
    return dataSourceUtil.getNodeLinkIterator(n);
  }


  protected DataSourceUtil dataSourceUtil = null;
  public class DataSourceUtil extends DataSource.DataSourceUtil {
    protected DataSourceUtil() { super(); }
    public void loadNodes() {
      getNodes();
    }

    public Iterator getNodeIterator() {
      return nodes.keySet().iterator();
    }

    public Iterator getNodeTypeIterator() {
      return nodeTypes.keySet().iterator();
    }



    /**
     * A null filter set returns every outgoing link. A non-null set filters, and an empty one
     * returns none.
     */
    public Iterator getNodeLinkIterator(Node n) {
      Set filterSet = getLinkFilters();
      if (filterSet != null) {
        return new NodeLinkFilterIterator(n, filterSet);
      }
      else {
        return n.getLinksOutIterator();
      }
    }

    public Vector getNodesInLevel(int depth) {
      // Starts from the root, loading it through the provider when there is one. A null root gives
      // null.
      Object rootId = getRoot();
      Node n = getNodeById(rootId, true);
      return getNodesInLevel(n, depth);
    }

    public Vector getNodesInLevel(Node n, int depth) {
      if (n == null) return null;
      // Stays null, not an empty Vector, when no node is at the requested depth or depth is
      // negative.
      Vector res = null;
     int curLevel = -1;
      PriorityQueue pq = new PriorityQueue(DEFAULT_CAPACITY);
      PQElement pqe = new PQElement(n, 0);
      pq.specialInsert(pqe);
      while (!pq.isEmpty()) {
        pqe = pq.removeMin();
        n = pqe.n;
        curLevel = pqe.priorityValue;
        if (curLevel == depth) {
          if (res == null)
            res = new Vector();
          res.add(n);
        }
        // only expanded nodes above the requested depth contribute children
        if (curLevel < depth && getExpandNode(n)) { 
          // The levels setting is not used here; only expand flags decide. A node is counted only
          // at its shortest distance, since ids stay in the queue's map.
          if (dataProvider != null)
            dataProvider.getNodeNeighborInfo(DefaultDataSource.this, n.getDataId());
          Iterator nodeLinkIter = dataSourceUtil.getNodeLinkIterator(n);
          while (nodeLinkIter.hasNext()) {
            Link thisLink = (Link)nodeLinkIter.next();
            pqe = new PQElement(thisLink.getDestNode(), curLevel+1);
            pq.specialInsert(pqe);
          }
        }
      }
      return res;
    }

  }


  /**
   * Iterates a node's outgoing links, skipping those whose type fails the filter. It keeps one
   * passing link ready ahead of time, so hasNext only checks nextLink.
   */
  protected class NodeLinkFilterIterator implements Iterator {
    Iterator nodeIter;
    Link nextLink = null;
    Set linkFilters = null;
    NodeLinkFilterIterator(Node n, Set linkFilters) {
      this.linkFilters = linkFilters;
      nodeIter = n.getLinksOutIterator();
      nextLink = null;
      // Primes the first passing link so hasNext is right before next is ever called.
      while (nextLink == null && nodeIter.hasNext()) {
        nextLink = (Link)nodeIter.next();
        if (!passFilter(nextLink.getType()))
          nextLink = null;
      }
    }
    
    /**
     * A type passes if it or any ancestor is in the set, found by walking getParentType to the
     * top. An empty set lets nothing pass.
     */
    private boolean passFilter(LinkType linkType) {
      if (linkFilters.contains(linkType))
        return true;
      else {
        LinkType ltParent = linkType.getParentType();
        if (ltParent != null) {
          return passFilter(ltParent);
        }
        else
          return false;
      }
    }
    

    /**
     * Removal is not supported, and calling it always throws.
     */
    public void remove() {
      throw new IllegalStateException();
    }
    public boolean hasNext() {
      return nextLink != null;
    }
    /**
     * Returns null rather than throwing once the links are used up.
     */
    public Object next() {
      Link ret = nextLink;
      nextLink = null;
      while (nextLink == null && nodeIter.hasNext()) {
        nextLink = (Link)nodeIter.next();
        if (!passFilter(nextLink.getType()))
          nextLink = null;
      }
      return ret;
    }
  }
      


  // Collections
  protected Hashtable nodes = null;
  protected Hashtable linkTypes = null;
  protected Hashtable nodeTypes = null;

  // Manipulation/creation vars
  protected int internalLinkTypeId = 0;
  protected int internalNodeTypeId = 0;
  protected int internalNodeId = 0;
  protected int internalNodeTimeStampId = 0;
  protected int internalLinkTypeTimeStampId = 0;
  protected int internalLinkTimeStampId = 0;
  protected boolean defaultExpandNode = false;

  protected boolean duplicateNodes = false;
  protected LinkType defLinkType = null;

  protected Object rootId = null;

  protected int levels = 0;

  // initial priority queue capacity
  protected int DEFAULT_CAPACITY = 10;

  private static int global_id_counter = 0;
  /**
   * Each instance takes the next value of a static counter at construction: the first gets 0, the
   * next 1. The counter is never reset.
   */
  private int my_unique_id = global_id_counter++;
  private String my_unique_id_str = String.valueOf(my_unique_id);
  /**
   * Descriptor keys are prefixed with the instance id so several data sources can keep descriptors
   * on shared nodes without clashing. Instance 3 uses "3viz$linkdesc" and "3viz$nodedesc".
   */
  private String my_linkdesc_key = my_unique_id_str + LINKDESC_KEY;
  private String my_nodedesc_key = my_unique_id_str + NODEDESC_KEY;


  // -- The Current Filter being used by the DefaultDataSource--
  protected Set linkFilterSet = null;



  protected static class PQElement {
    public Node n = null;
    public int priorityValue = -1;
    public int index = -1;
    public Object extraInformation = null;
    public PQElement(Node node, int pValue) { n=node; priorityValue = pValue; }
    public void setExtraInformation(Object obj) {  extraInformation = obj; }
    public Object getExtraInformation() { return extraInformation; }
    /**
     * Equality is by data id only; priority and index are ignored.
     */
    public boolean equals(Object obj) {
      if (!(obj instanceof PQElement)) return false;
      return ((PQElement)obj).n.getDataId().equals(n.getDataId());
    }
    public int getValue() { return priorityValue; }
    public Object getID() { return n.getDataId(); }
    public int getIndex() { return index; }
    void setIndex(int index) { this.index = index; }
    /**
     * The index is not copied, so the target keeps its heap position.
     */
    void copyInto(PQElement pqe) {
      pqe.n = n;
      pqe.priorityValue = priorityValue;
    }
  }

  /**
   * Map priority queue.
   */
  protected static class PriorityQueue {
    /**
     * Binary min-heap in heap[1..size]. Slot 0 is unused, so the parent of i is i/2 and its
     * children are 2i and 2i+1. idToElementMap lets specialInsert find an element by data id.
     */
    private PQElement heap[];
    private int size;
    private Map idToElementMap;
    private int defaultInitialCapacity = 10;

    public PriorityQueue(int initialCapacity) {
      if (initialCapacity < 1) {
        initialCapacity = defaultInitialCapacity;
      }
      size = 0;
      // One extra slot covers the unused index 0, so a capacity of 10 gives an array of 11. The
      // map below is sized ceil(10 / 0.75) = 14, so ten ids fit before it rehashes.
      heap = new PQElement[initialCapacity + 1];
      // 0.75 is the default HashMap load factor
      idToElementMap =
        new HashMap(
          (int)Math.ceil(initialCapacity / 0.75),
          0.75f);
    }
 
    /**
     * Insert an element only if no element with its ID is in the PQ;
     * otherwise lower the existing element's priority if the new one is smaller.
     */
    public void specialInsert(PQElement element) {
      Object id = element.getID();
      PQElement existingElement = (PQElement)idToElementMap.get(id);
      if (existingElement == null) {
        // When slots 1..size are all used the array doubles. An array of 11 holding 10 becomes 22,
        // holding up to 21.
        if (size == heap.length - 1) {
          PQElement[] newHeap = new PQElement[2 * heap.length];
          System.arraycopy(heap, 1, newHeap, 1, size);
          heap = newHeap;
        }
        // Ids are never removed from this map, not even by removeMin, so an id once inserted
        // counts as present for the life of the queue.
        idToElementMap.put(id, element);
        size++;
        heap[size] = element;
        element.setIndex(size);
        promote(size);
      }
      else {
        if (element.getValue() < existingElement.getValue()) {
          // Only the node and priority are copied. The existing element keeps its heap index, and
          // promote moves it up from there.
          element.copyInto(existingElement);
          promote(existingElement.getIndex());
        }
      }
    }


    /**
     * Unlike specialInsert, this does not record the id in idToElementMap, so specialInsert cannot
     * later find elements added here.
     */
    public void insert(PQElement element) {
      if (size == heap.length - 1) {
        PQElement[] newHeap = new PQElement[2 * heap.length];
        System.arraycopy(heap, 1, newHeap, 1, size);
        heap = newHeap;
      }
      size++;
      heap[size] = element;

      element.setIndex(size);

      promote(size);
    }

    public PQElement removeMin() {
      PQElement removed = null;
      // An empty queue yields null.
      if (size == 0) {
        return removed;
      }
      removed = heap[1];
      // The last element moves to the root and sifts down. With a single element it overwrites
      // itself and is then nulled, leaving the queue empty.
      heap[1] = heap[size];
      heap[1].setIndex(1);
      heap[size] = null;
      size--;
      heapify(1);
      return removed;
    }

    public boolean isEmpty() {
      return size == 0;
    }

    private void swap(int index1, int index2) {
      PQElement temp = heap[index1];
      heap[index1] = heap[index2];
      heap[index2] = temp;

      heap[index1].setIndex(index1);
      heap[index2].setIndex(index2);
    }

    private void promote(int index) {
      int parent_index = index / 2;
      int current_index = index;

      while (parent_index != 0 && 
             heap[parent_index].getValue() > heap[current_index].getValue()) {
        swap(parent_index, current_index);
        current_index = parent_index;
        parent_index /= 2;
      }
    }

    private void heapify(int index) {
      // index == size is the last element and has no children.
      if (index >= size) {
        return;
      }
      int left_index = index << 1;
      // This is 2i+1: the shift leaves the low bit clear and the or sets it.
      int right_index = (index << 1) | 0x00000001;

      if (left_index > size) {
        // no children
        return;
      }
      if (right_index > size) {
         if (heap[left_index].getValue() < heap[index].getValue()) {
           swap(left_index, index);
         }
       return; //done
      }

      int left_value = heap[left_index].getValue();
      int right_value = heap[right_index].getValue();
      int parent_value = heap[index].getValue();

      // On equal values the parent stays in place, and between equal children the left one is
      // taken.
      if (parent_value <= left_value && parent_value <= right_value) {
        // parent is smaller. done.
        return;
      }
      if (left_value <= right_value) {
          swap(index, left_index);
          heapify(left_index);
      }
      else {
        swap(index, right_index);
        heapify(right_index);
      }
    }
  }
}

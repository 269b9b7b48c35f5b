package oracle.viz.iview.ds;

import java.awt.Image;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
 * Base class for all DataSources.
 */
public abstract class DataSource {

   /**
    * special parameter to setDepth() (-1 means no specific depth limit, but can be used to
    * represent otherwise).
    */
   public static final int ALL_LEVELS = -1;

   /**
    * Attribute key to the creation timestamp of a node.
    */
   public static final String TIMESTAMP_KEY = "ds$timestamp";
   
   /**
    * Attribute key to the NodeDesc object for a node. (Attribute values may
    * not be set until viz attribute code is fixed if the node is not in a Context).
    */
   public static final String NODEDESC_KEY = "viz$nodedesc";
   
   /**
    * Attribute key to the LinkDesc object for a link. (Attribute values may
    * not be set until viz attribute code is fixed if the link is not in a Context).
    */
   public static final String LINKDESC_KEY = "viz$linkdesc";
   
   /**
    * Attribute key to DataSource pointer from a node or link.
    */
   public static final String DS_PTR_KEY = "ds$dsPtr";
   
   /**
    * For setting of style, color, and other graphics attributes.
    *
    * @see #getDefaultNodeDesc
    * @see #getDefaultLinkDesc
    */
   protected NodeDesc defaultNodeDesc = null;
   /**
    * Set by the constructor. Only the node desc is given the attribute hashes and default values
    * there; the link desc is left as created.
    */
   protected LinkDesc defaultLinkDesc = null;

   /**
    * Both tables start empty and are handed to the default node desc by the constructor.
    * setVizAttrs swaps these fields for other tables but does not hand the new ones to that desc,
    * so after a swap the desc and these fields can refer to different tables.
    */
   protected Hashtable nodeAttrHash = new Hashtable(); // key=name, value=Attribute
   protected Hashtable locAttrHash = new Hashtable(); // "

   /**
    * Sets up node and link defaults.
    * To be called by specific data source ctrs.
    */
   public DataSource() {
      // Both descs are created from null.
      defaultNodeDesc = InternalDescUtil.createNodeDesc(null);
      defaultLinkDesc = InternalDescUtil.createLinkDesc(null);

      // give it attribute hashes for defaults (may be replaced via setVizAttrs)
      InternalDescUtil.setTopDescAndAttrs(defaultNodeDesc, null, nodeAttrHash, locAttrHash);
      // Order matters: setDefaults writes attribute values through the desc, so the tables must be
      // attached and set up before it runs.
      InternalDescUtil.setupHashtables(defaultNodeDesc);

      // use defaults for Tree / Organic / etc.
      // by setting attribute values of default desc and viz attributes
      InternalDescUtil.setDefaults(defaultNodeDesc);
      }

   /**
    * Return default node desc.
    * Use the attrs of the default descs to get at the
    * default styles, shapes, borders, etc.  (for the specific LayoutManager).
    */
   public NodeDesc getDefaultNodeDesc() {
      // The live object is returned, not a copy, so a caller changing its attributes changes this
      // data source's default node desc.
      return defaultNodeDesc;
      }

   /**
    * Return default Link desc.
    */
   public LinkDesc getDefaultLinkDesc() {
      // Returned uncopied, like the node desc.
      return defaultLinkDesc;
      }

   /**
    * Sets the root for this DataSource by id.
    */
   public abstract void setRoot(Object rootId);

   /**
    * Sets the root Node for this DataSource.
    *
    * @param rootNode Root node for the data in the DataSource.
    * Must be in this DataSource.
    */
   public abstract void setRoot(Node rootNode);

   /**
    * Returns the root of this DataSource.
    */
   public abstract Object getRoot();


   /**
    * Sets the depth.
    * This is useful for large tree sets, where one does not want past a certain level.
    * <p>
    * Guarenteed to be the "real" depth, not a specific "focus" depth.
    *
    * @param depth Depth of data to be shown.
    */
   public abstract void setDepth(int depth);

   /**
    * Returns the real DataSource depth.
    */
   public abstract int getDepth();


   /**
    * Returns the NodeContainer.
    *
    * @see InternalDSUtil#getNodes
    */
   protected abstract NodeContainer getNodes();

   /**
    * Sets whether Nodes without EXPAND attribute values default to being EXPANDed or not.
    *
    * @param defaultExpand true for EXPANDED, false for COLLAPSED
    */
   public abstract void setDefaultExpandNode(boolean defaultExpand);

   /**
    * Return whether Nodes without EXPAND attribute values default to being EXPANDed.
    *
    * @see #setDefaultExpandNode
    */
   public abstract boolean getDefaultExpandNode();


   /**
    * Overrides the default expand for this node.
    *
    * @see #getDefaultExpandNode
    * @see #setDefaultExpandNode
    */
   public abstract void setExpandNode(Node node, boolean expand);

   /**
    * Return whether this node's EXPAND attr is set to EXPANDED or, if not set,
    * the default expand for this node.
    *
    * @see #getDefaultExpandNode
    * @see #setDefaultExpandNode
    */
   public abstract boolean getExpandNode(Node node);


   /**
    * Create a node with default node type.
    * Adds node to ds.
    */
   public abstract Node createNode();

   /**
    * Create a node with default node type, but specific label.
    * Adds node to ds.
    */
   public abstract Node createNode(String label);

   /**
    * Create a node with default node type, but specific image.
    * Adds node to ds.
    */
   public abstract Node createNode(Image image);

   /**
    * Create a node, but specific node type.
    * Adds node to ds.
    */
   public abstract Node createNode(NodeType nodeType);

   /**
    * Create a node associated with a specific data object, but with
    * default node type.
    * Adds node to ds.
    */
   public abstract Node createNode(Object dataObj);

   /**
    * Create a node associated with a specific data object, and with
    * a specific label but with default node type.
    * Adds node to ds.
    */
   public abstract Node createNode(Object dataObj, String label);

   /**
    * Create a node associated with a specific data object, and with
    * a specific image but with default node type.
    * Adds node to ds.
    */
   public abstract Node createNode(Object dataObj, Image image);


   /**
    * Create a node with specific node type and label.
    * Adds node to ds.
    */
   public abstract Node createNode(NodeType nodeType, String label);

   /**
    * Create a node with specific node type and image.
    * Adds node to ds.
    */
   public abstract Node createNode(NodeType nodeType, Image image);


   /**
    * Create a node associated with a specific data object and a specific node type.
    * Adds node to ds.
    */
   public abstract Node createNode(Object dataObj, NodeType nodeType, String label);

   /**
    * Create a node associated with a specific data object, image, and a specific node type.
    * Adds node to ds.
    */
   public abstract Node createNode(Object dataObj, NodeType nodeType, Image image);

   /**
    * Will delete the link from the data source (and any viz links that were created as a result).
    */
   public abstract void deleteLink(Link link);

   /**
    * Will delete the node from the data source (and any viz links that were created as a result).
    */
   public abstract void deleteNode(Node node);

   /**
    * create a nodetype object. will have default style.
    */
   public abstract NodeType createNodeType();

   /**
    * create a node type object associated with a specific data object
    */
   public abstract NodeType createNodeType(Object dataObj);

   /**
    * create a nodetype object. use nodetype to set some properties of the new type
    * being created. do not modify nodetype.
    */
   public abstract NodeType createNodeType(NodeType nodeType);

   /**
    * create a nodetype object, associated with a specific data object.
    * use nodetype to set some properties of the new type
    * being created. do not modify nodetype in any way.
    */
   public abstract NodeType createNodeType(Object dataObj, NodeType nodeType);


   /**
    * Create a link with default link type.
    * Adds link to ds.
    */
   public abstract Link createLink(Node srcNode, Node destNode);

   /**
    * Create a link with specific link type.
    * Adds link to ds.
    */
   public abstract Link createLink(Node srcNode, Node destNode, LinkType linkType);

   /**
    * Create a link with default link type and specified source arrow style.
    * Adds link to ds.
    */
   public abstract Link createLink(Node srcNode, Node destNode, String srcArrow);

   /**
    * Make a link with a given link type and specified source arrow style.
    * Adds link to ds.
    */
   public abstract Link createLink(Node srcNode, Node destNode, LinkType linkType, String srcArrow);

   /**
    * create a linktype object. will have default style.
    */
   public abstract LinkType createLinkType();

   /**
    * create a link type object associated with a specific data object
    */
   public abstract LinkType createLinkType(Object dataObj);

   /**
    * create a linktype object. use linktype to set some properties of the new type
    * being created. do not modify linktype.
    */
   public abstract LinkType createLinkType(LinkType linkType);

   /**
    * Same as createLinkType() but with the given source arrow style.
    */
   public abstract LinkType createLinkType(String srcArrowType);

   /**
    * Associated with dataObj and given the source arrow style.
    */
   public abstract LinkType createLinkType(Object dataObj, String srcArrowType);

   /**
    * Takes properties from linkType, which must not be modified, and applies the given source
    * arrow style.
    */
   public abstract LinkType createLinkType(LinkType linkType, String srcArrowType);

   /**
    * create a linktype object, associated with a specific data object.
    * use linktype and arrowtype to set some properties of the new type
    * being created. do not modify linktype.
    */
   public abstract LinkType createLinkType(Object dataObj, LinkType linkType, String srcArrowType);

   /**
    * @return A two element Object[] containing a Node[] at
    *         index 0 and a Link[] at index 1.
    */
   public abstract Object[] searchForLabel(String label);

   /**
    * Return the node with specified Id or null if no such node found.
    */
   public abstract Node getNodeById(Object id);

   /**
    * Return the node type with specified Id.
    */
   public abstract NodeType getNodeType(Object id);

   /**
    * Return the link type with specified Id or null if no such link found.
    */
   public abstract LinkType getLinkType(Object id);

   /**
    * Each implementation supplies its own DataSourceUtil. Because that class is a non-static inner
    * class, every instance belongs to one enclosing DataSource.
    */
   public abstract DataSourceUtil getDataSourceUtil();

    /**
    * Support utility methods that may differ between data sources.
    */
   public abstract class DataSourceUtil {

      public abstract void loadNodes();

      public abstract Iterator getNodeIterator();

      public abstract Iterator getNodeTypeIterator();

      public abstract Iterator getNodeLinkIterator(Node n);

      /**
       * For tree data sources, uses focus node.
       * Returns a vector of Node objects.
       */
      public abstract Vector getNodesInLevel(int level);

      /**
       * Get vector of nodes going through source node.
       * Returns a vector of Node objects.
       */
      public abstract Vector getNodesInLevel(Node source, int depth);

      }


   /**
    * Returns the data source specific key for a general key.
    */
   public abstract String getSpecificKey(String generalKey);

   /**
    * Tell this DataSource to remove every node/link it has.
    */
   public abstract void clearAllData();

   // Restricted methods
   // these methods are out of the view of the user
   // user should never call these methods in their code

   protected void setVizAttrs(Hashtable nodeAttrHash, Hashtable locAttrHash) {
      // Stores the tables by reference, so the caller keeps sharing them. A null argument is
      // stored as is, and the getters then return null. The default node desc is not re-pointed
      // here.
      this.nodeAttrHash = nodeAttrHash;
      this.locAttrHash = locAttrHash;
      }

   /**
    * Returns the live table, so a caller's changes go straight into this data source.
    */
   protected Hashtable getNodeAttrHash() {
      return nodeAttrHash;
      }

   /**
    * Live table, as with getNodeAttrHash.
    */
   protected Hashtable getLocAttrHash() {
      return locAttrHash;
      }

   }

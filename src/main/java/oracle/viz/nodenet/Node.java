package oracle.viz.nodenet;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.util.EmptyIterator;

/**
 * A class representing a node (or vertex) in a graphical structure.  These
 * are returned from NodeContainer instances when requesting a Node by Id.
 * All Data creation must be done through {@link DataSource} instances or
 * in the abstract datasource layer.
 */
public class Node implements Serializable {

	/**
	 * The data provider for this node.  This array contains the pertinent
	 * information.
	 *
	 * <pre>
	 *	 INDEX	NAME					DESCRIPTION
	 *   0		dataId				The ID of this node
	 *	 1		linksOut				A Set of links out for this node.
	 *	 2		linksIn				A Set of links in for this node.
	 *   3		typeId				The NodeType of this node.
	 *   4		optionalAttr		A hashtable of optional attributes that
	 *                     this node may contain.
	 */
	protected Object[] data = null;


	/**
	 * All fields live in one array; these are the slot indices into it.
	 */
	static private final int DATAID       				= 0;
	static private final int LINKSOUT 					= 1;
	static private final int LINKSIN 					= 2;
	static private final int NODETYPE 					= 3;
	static private final int ATTRIBUTES 				= 4;

	/*
	 * Create the Data.  Only {@link DataSource} instances
	 * or classes in the abstract datasource layer should create
	 * Node instances.
	 *
	 * @param nodeId the id for the Node.
	 * @param nodeType NodeType of the Node.
	 * @param ds the DataSource instance to which the Node belongs.
	 */
	protected Node(Object nodeId, NodeType nodeType, DataSource ds) {
		// The link sets stay null until the first addLink in that direction. A node with no links
		// holds no sets.
		data = new Object[5];
		data[DATAID]	= nodeId;
		data[LINKSOUT] = null;
		data[LINKSIN]	= null;
		data[NODETYPE] = nodeType;
		data[ATTRIBUTES] = null;
		// The DataSource is stored as attribute DS_PTR_KEY. This always creates the attribute
		// table.
		setAttribute(DataSource.DS_PTR_KEY, ds);
	}


	/*
	 * Set the NodeType of the Node.
	 *
	 * @param nType The new NodeType
	 */
	protected void setType(NodeType nType) {
		data[NODETYPE] = nType;
	}

	/*
	 * Remove all links of the specified direction from the node.
	 *
	 * @param linkOut the direction of the link that should be removed
	 *    (Link Out = true, Link In = false)
	 */
	protected void removeAllLinks(boolean linkOut) {
		// Only this node's set is emptied. Each removed link still sits in the link set of the
		// node at its other end.
		Set linkSet;
		if (linkOut)
			linkSet = (Set)data[LINKSOUT];
		else
			linkSet = (Set)data[LINKSIN];

		if (linkSet!=null)
			linkSet.clear();
	}


	/**
	 * Remove a link from the node.
	 *
	 * @param link the link that should be removed.
	 * @param linkOut the direction of the link that should be removed
	 *    (Link Out = true, Link In = false)
	 * @return whether the link was removed.
	 */
	protected boolean removeLink(Link link, boolean linkOut) {
		Set linkSet;
		if (linkOut)
			linkSet = (Set)data[LINKSOUT];
		else
			linkSet = (Set)data[LINKSIN];

		// With no set yet, nothing is created and false is returned.
		if (linkSet==null)
			return false;

		// TreeSet finds the link through the comparator, so any link with the same three
		// timestamps matches, not only this instance.
		return linkSet.remove(link);
	}

	/**
	 * Add a link to the specified linkset of the node.
	 *
	 * @param link the link that should be added.
	 * @param linkOut the direction of the link that should be added
	 *    (Link Out = true, Link In = false)
	 */
	protected void addLink(Link link, boolean linkOut) {
		Set linkSet;
		if (linkOut) {
			linkSet = (Set)data[LINKSOUT];
			if (linkSet==null) {
				// Out links are sorted by destination node and in links by source node. Each set
				// is ordered on the far end of its links.
				linkSet = new TreeSet(InternalNetUtil.linkDestComparator);
				data[LINKSOUT] = linkSet;
			}
		} else {
			linkSet = (Set)data[LINKSIN];
			if (linkSet==null) {
				linkSet = new TreeSet(InternalNetUtil.linkSrcComparator);
				data[LINKSIN] = linkSet;
			}
		}

		// If the comparator finds an equal link already present, the set keeps the old one and
		// this add has no effect.
		linkSet.add(link);
	}

	/**
	 * Get the Iterator for the links in for this node.
	 *
	 * @return the Iterator for the links in for this node.
	 */
	public Iterator getLinksInIterator() {
		// With no set, the shared empty iterator is returned instead of null.
		Set linkSet = (Set)data[LINKSIN];
		if (linkSet!=null)
			return linkSet.iterator();
		else
			return EmptyIterator.getIterator();
	}

	/**
	 * Get the Iterator for the links out for this node.
	 *
	 * @return the Iterator for the links out for this node.
	 */
	public Iterator getLinksOutIterator() {
		Set linkSet = (Set)data[LINKSOUT];
		if (linkSet!=null)
			return linkSet.iterator();
		else
			return EmptyIterator.getIterator();
	}

	/**
	 * Get the count of links in for this node.
	 *
	 * @return the count of links in for this node.
	 */
	public int getLinksInCount() {
		// 0 when no link in has ever been added.
		Set linkSet = (Set)data[LINKSIN];
		if (linkSet!=null)
			return linkSet.size();
		else
			return 0;
	}

	/**
	 * Get the count of links out for this node.
	 *
	 * @return the count of links out for this node.
	 */
	public int getLinksOutCount() {
		Set linkSet = (Set)data[LINKSOUT];
		if (linkSet!=null)
			return linkSet.size();
		else
			return 0;
	}


	/**
	 * Return the data ID for this node.  This ID uniquely
	 * references this node.
	 *
	 * @return the dataId that will uniquely reference this node.
	 */
	public Object getDataId() {
		return data[DATAID];
	}

	/**
	 * Get the NodeType instance for this Node.
	 *
	 * @return the NodeType of this Node.
	 */
	public NodeType getType() {
		return (NodeType)data[NODETYPE];
	}

	/**
	 * Set an optional attribute for this Data.
	 *
	 * @param key the key of the attribute.
	 * @param value the value to be set for the attribute.
	 */
	public void setAttribute(Object key, Object value) {
		// A null key is ignored. A null value removes the key, since Hashtable accepts no null
		// values.
		if (key==null)
			return;

		if (data[ATTRIBUTES]==null)
			data[ATTRIBUTES] = new Hashtable();
		if (value!=null)
			((Hashtable)data[ATTRIBUTES]).put(key,value);
		else
			((Hashtable)data[ATTRIBUTES]).remove(key);
	}

	/**
	 * Get an optional attribute for this Data.  If the requested
	 * attribute is normally handled directly by view package objects
	 * but for some reason was overridden at the data provider layer
	 * then that value will be returned.
	 *
	 * If an attribute hasn't been set on the Data instance then
	 * null will be returned.
	 *
	 * @param key the key of the attribute.  Available keys are DataSource
	 * .ATTR_*
	 * @return the attribute that was overridden.
	 */
	public Object getAttribute(Object key) {
		Object retValue = null;
		// A null key, or no attributes yet, gives null.
		if (key!=null && data[ATTRIBUTES] != null) {
			retValue = ((Hashtable)data[ATTRIBUTES]).get(key);
		}
		return retValue;
	}

	/**
	 * Remove an optional attribute for this Data.
	 *
	 * @param key the key of the attribute that should be removed.
	 */
	public void removeAttribute(Object key) {
		if (key!=null && data[ATTRIBUTES]!=null) {
			((Hashtable)data[ATTRIBUTES]).remove(key);
		}
	}
}

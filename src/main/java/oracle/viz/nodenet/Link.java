package oracle.viz.nodenet;

import java.io.Serializable;
import java.util.Hashtable;

import oracle.viz.iview.ds.DataSource;

/**
 * A class representing a link (or edge) in a graphical structure.  These
 * are returned from {@link Node} instances when getting links out or
 * links in.  All link creation must be done through {@link DataSource}
 * instances or in the abstract datasource layer.
 */
public class Link implements Serializable {
	/**
	 * The data for the link.  This array contains the pertinent
	 * information.
	 *
	 * <pre>
	 *	 INDEX	NAME				DESCRIPTION
	 *   0		srcNode			The source data node of the link.
	 *	 1		destNode			The destination data node of the link.
	 *   2		linkType			The LinkType of the link.
	 *   3		optionalAttr	Optional attributes that may exist
	 *								for this link
	 */
	protected Object[] data = null;

	/**
	 * All fields live in one array; these are the slot indices into it.
	 */
	static private final int SRCNODE  					= 0;
	static private final int DESTNODE 					= 1;
	static private final int LINKTYPE 					= 2;
	static private final int ATTRIBUTES 				= 3;

	/*
	 * Create the Data.  Only {@link DataSource} instances
	 * or classes in the abstract datasource layer should create
	 * Link instances.
	 *
	 * @param srcNode source Node of the Data.
	 * @param destNode destination Node of the Data.
	 * @param linkType LinkType of the Link.
	 * @param ds the DataSource instance to which the Link belongs.
	 */
	protected Link(Node srcNode, Node destNode, LinkType linkType,
			DataSource ds) {
		// One slot per index above. Attributes stay null until setAttribute runs below.
		data = new Object[4];
		data[SRCNODE]  = srcNode;
		data[DESTNODE] = destNode;
		data[LINKTYPE] = linkType;
		data[ATTRIBUTES] = null;

		// The DataSource is stored as attribute DS_PTR_KEY. The table is created even for a null
		// ds, because setAttribute builds it before checking the value.
		setAttribute(DataSource.DS_PTR_KEY, ds);
	}

	/*
	 * Set the destination node of a Link.
	 *
	 * @param data the destination Node.
	 */
	protected void setDestNode(Node data) {
		// Only this field changes; neither node's link set is updated. Those sets sort on the link
		// ends and type, so remove the link from them before changing these and add it back after.
		this.data[DESTNODE] = data;
	}

	/*
	 * Set the source node of a Link.
	 *
	 * @param data the source Node.
	 */
	protected void setSrcNode(Node data) {
		this.data[SRCNODE] = data;
	}

	/*
	 * Set the LinkType of the Link.
	 *
	 * @param lType The new LinkType
	 */
	protected void setLinkType(LinkType lType) {
		data[LINKTYPE] = lType;
	}

	/**
	 * Get the destination node to which the link points.
	 *
	 * @return the destination Node to which the Link points.
	 */
	public Node getDestNode() {
		return (Node)this.data[DESTNODE];
	}

	/**
	 * Get the source node from which the link points.
	 *
	 * @return the source Node from which the Link originates.
	 */
	public Node getSrcNode() {
		return (Node)this.data[SRCNODE];
	}

	/**
	 * Get the LinkType instance for this Link.
	 *
	 * @return the LinkType of this Link.
	 */
	public LinkType getType() {
		return (LinkType)this.data[LINKTYPE];
	}

	/**
	 * Set an optional attribute for this Link.  Optional
	 * attributes at the Link level may include a string for a
	 * corresponding tooltip or the label to be displayed on
	 * the line between two nodes, etc.  A null value removes the
	 * attribute.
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
		// A null key or a missing table gives null.
		if (key!=null && data[ATTRIBUTES] != null) {
			retValue = ((Hashtable)data[ATTRIBUTES]).get(key);
		}
		return retValue;
	}

	/**
	 * Remove an optional attribute for this Link.
	 *
	 * @param key the key of the attribute that should be removed.
	 */
	public void removeAttribute(Object key) {
		if (key!=null && data[ATTRIBUTES]!=null) {
			((Hashtable)data[ATTRIBUTES]).remove(key);
		}
	}

}

package oracle.viz.nodenet;

import java.util.Hashtable;

import oracle.viz.iview.ds.DataSource;

/**
 * A class representing a node type (or vertex type) in a graphical
 * structure.  These are returned from {@link Node} instances when
 * getting the node type of a node.  All node type creation must be done
 * through {@link DataSource} instances or in the abstract datasource
 * layer.
 */
public class NodeType {

	/**
	 * The data for the nodeType.  This array contains the pertinent
	 * information.
	 *
	 * <pre>
	 *	 INDEX	NAME				DESCRIPTION
	 *   0		typeId			A descriptor of the IDs which are valid
	 *                     instances of this type.  This is generally
	 *                     a string.
	 *	 1		parentType		A reference to this type's parent type in the
	 *                     NodeType hierarchy.
	 *   2		optionalAttr	A hashtable of optional attributes that
	 *                     instances of this type may contain.
	 */
	protected Object[] data = null;

	/**
	 * All fields live in one array; these are the slot indices into it.
	 */
	static private final int TYPEID       				= 0;
	static private final int PARENTTYPE  				= 1;
	static private final int ATTRIBUTES 				= 2;


	/*
	 * Create the NodeType.  Only {@link DataSource} instances
	 * or classes in the abstract datasource layer should create
	 * NodeType instances.
	 *
	 * @param nodeTypeId the id Object that will uniquely identify this NodeType.
	 * @param ntParent Parent NodeType in the hierarchy.
	 * @param ds the DataSource instance to which the NodeType belongs.
	 */
	protected NodeType(Object nodeTypeId, NodeType ntParent, DataSource ds) {
		// One slot per index above. The attribute table is created by setAttribute below.
		data = new Object[3];
		data[TYPEID]		= nodeTypeId;
		data[ATTRIBUTES]	= null;
		data[PARENTTYPE]	= ntParent;

		// The DataSource is stored as attribute DS_PTR_KEY. The table is created even if ds is
		// null.
		setAttribute(DataSource.DS_PTR_KEY, ds);
	}

	/**
	 * Return the type ID of this NodeType.  This ID will uniquely reference
	 * this type as well as its parent types and is the id value that should be
	 * used in getValidNodeTypeIds() (possibly).
	 *
	 * @return the dataTypeId that will uniquely reference this NodeType.
	 */
	public Object getDataTypeId() {
		// Returns the id object passed to the constructor.
		return data[TYPEID];
	}

	/**
	 * Return the parent NodeType.
	 *
	 * @return the parent type of this NodeType or null if this type has no
	 * parent type.
	 */
	 public NodeType getParentType() {
		 // Null for a type created without a parent.
		 return (NodeType)data[PARENTTYPE];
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
	 * Remove an optional attribute for this Node Type.
	 *
	 * @param key the key of the attribute that should be removed.
	 */
	public void removeAttribute(Object key) {
		if (key!=null && data[ATTRIBUTES]!=null) {
			((Hashtable)data[ATTRIBUTES]).remove(key);
		}
	}


}

package oracle.viz.nodenet;

import java.io.Serializable;
import java.util.Hashtable;

import oracle.viz.iview.ds.DataSource;

/**
 * A class representing a link type (or edge type) in a graphical
 * structure.  These are returned from {@link Link} instances when
 * getting the link type of a link.  All link type creation must be done
 * through {@link DataSource} instances or in the abstract datasource
 * layer.
 */
public class LinkType implements Serializable {

	/**
	 * The data for the linktype.  This array contains the pertinent
	 * information.
	 *
	 * <pre>
	 *	 INDEX	NAME				DESCRIPTION
	 *   0		typeId			A descriptor of the IDs which are valid instances
	 *                     of this type.  This is generally a string.
	 *	 1		parentType		A reference to this type's parent type in the
	 *						LinkType hierarchy.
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
	 * Create the LinkType.  Only {@link DataSource} instances
	 * or classes in the abstract datasource layer should create
	 * LinkType instances.
	 *
	 * @param linkTypeId the id Object that will uniquely identify this LinkType.
	 * @param ltParent Parent LinkType in the hierarchy.
	 * @param ds the DataSource instance to which the LinkType belongs.
	 */
	protected LinkType(Object linkTypeId,LinkType ltParent,DataSource ds) {
		// The attribute slot starts null, and setAttribute below creates the table.
		data = new Object[3];
		data[TYPEID]		= linkTypeId;
		data[PARENTTYPE]	= ltParent;

		// The DataSource is stored as attribute DS_PTR_KEY. The table is created even if ds is
		// null.
		setAttribute(DataSource.DS_PTR_KEY, ds);
	}

	/**
	 * Return the type ID of this LinkType.  This ID will uniquely reference
	 * this type as well as its parent types and is the id value that should be
	 * used in getValidLinkTypeIds() (possibly).
	 *
	 * @return the dataTypeId that will uniquely reference this LinkType.
	 */
	public Object getLinkTypeId() {
		// Returns the id object passed to the constructor.
		return data[TYPEID];
	}

	/**
	 * Return the parent LinkType.
	 *
	 * @return the parent type of this LinkType or null if this type has no
	 * parent type.
	 */
	 public LinkType getParentType() {
		 // Null for a type created without a parent.
		 return (LinkType)data[PARENTTYPE];
	 }

	/**
	 * Set an optional attribute for this Link Type.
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
	 * Remove an optional attribute for this Link Type.
	 *
	 * @param key the key of the attribute that should be removed.
	 */
	public void removeAttribute(Object key) {
		if (key!=null && data[ATTRIBUTES]!=null) {
			((Hashtable)data[ATTRIBUTES]).remove(key);
		}
	}


}

package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import oracle.viz.iview.layout.LayoutManager;

/**
 * Stores link attributes in a local table and looks up missing values through the chain of
 * parents. Only a descriptor with no parent loads defaults.
 */
public class LinkDesc {
    LinkDesc parentLinkDesc = null;
    Hashtable properties = new Hashtable();
    private final static boolean debug = false;

    protected void log( String s ) {
        System.out.println("LinkDesc: " + s);
    }


    /**
     * Children get no defaults of their own. They inherit any value they do not set.
     */
    protected LinkDesc(LinkDesc parentLinkDesc) {
        this.parentLinkDesc = parentLinkDesc;
        if( this.parentLinkDesc == null )
            setDefaults();
    }

    /**
     * A value of the wrong type is dropped with no error. Null passes validation and removes the
     * local entry, which brings back the parent's value.
     */
    public void setAttribute( LinkAttribute attribute, Object value ) {
        if( LinkAttribute.isValidType(attribute, value) ) {
        // Some attributes cause others to changed.
        //  Do these side effects first.
            if( attribute == LinkAttribute.LABEL )  {
            // set the LABELS attribute instead of LABEL.
            String[] labels = new String[1];
            // A single label is stored as a one-element LABELS array and replaces any earlier
            // labels. For example, "A" is stored as {"A"}. Null removes the local labels.
            labels[0] = (String) value;
            value = value == null ? null : labels;
            attribute = LinkAttribute.LABELS;
            } else if( attribute == LinkAttribute.ARROWHEADSIZE
                || attribute == LinkAttribute.ARROWHEADINDENT ) {
            // setup style
            setAttribute( LinkAttribute.ARROWSTYLE, LinkAttribute.ARROWSTYLE_USER );
            } else if( attribute == LinkAttribute.LINKCOLOR ) {
            // Setting the link color also sets the label color, so a separate label color must be
            // set after LINKCOLOR.
            setAttribute( LinkAttribute.LABELCOLOR, value );
            }
            // Side effects run before the store. Setting ARROWHEADSIZE or ARROWHEADINDENT first
            // switches ARROWSTYLE to USER, so that the new value is the one read back.
            setProperty(attribute, value);
      }
    }

    public void setAllAntiAlias(boolean antiAlias) {
        Boolean antiAlias_bool = null;
        if (antiAlias == true) {
            antiAlias_bool = Boolean.TRUE;
        }
        else {
            antiAlias_bool = Boolean.FALSE;
        }
        // Writes both flags directly, with no type check and no side effects.
        setProperty(LinkAttribute.ANTIALIAS, antiAlias_bool);
        setProperty(LinkAttribute.LABELANTIALIAS, antiAlias_bool);
    }

    public Object getAttribute( LinkAttribute attribute ) {
        Object ret = null;
        if( attribute == LinkAttribute.LABEL ) {
            // Reading LABEL returns the first element of LABELS as resolved through the parents.
            // The root default is {""}; with no LABELS at all it is null.
            String[] labels = (String[]) getAttribute( LinkAttribute.LABELS );
            ret = labels == null ? null : labels[0];
        } else if( attribute == LinkAttribute.ARROWHEADSIZE ) {
            Integer arrowStyle = (Integer) getAttribute( LinkAttribute.ARROWSTYLE );
            // Compared by value, so an equal Integer counts as the style. A STYLE1 link reads
            // size 8 whatever size is stored.
            if( LinkAttribute.ARROWSTYLE_STYLE1.equals(arrowStyle) ) {
            ret = LinkAttribute.STYLE1_SIZE;
            } else if( LinkAttribute.ARROWSTYLE_STYLE2.equals(arrowStyle) ) {
            ret = LinkAttribute.STYLE2_SIZE;
            } else {
            ret = getProperty( LinkAttribute.ARROWHEADSIZE );
            }
        } else if( attribute == LinkAttribute.ARROWHEADINDENT ) {
            Integer arrowStyle = (Integer) getAttribute( LinkAttribute.ARROWSTYLE );
            if( LinkAttribute.ARROWSTYLE_STYLE1.equals(arrowStyle) ) {
            ret = LinkAttribute.STYLE1_INDENT;
            } else if( LinkAttribute.ARROWSTYLE_STYLE2.equals(arrowStyle) ) {
            ret = LinkAttribute.STYLE2_INDENT;
            } else
            ret = getProperty( LinkAttribute.ARROWHEADINDENT );
        } else
            ret = getProperty( attribute );
        return ret;
    }

    protected void setProperty( Attribute attribute, Object value ) {
        // Removing the entry, not storing null, is what lets getProperty fall back to the parent.
        if( value == null ) properties.remove(attribute);
            else properties.put( attribute, value );
    }
    protected Object getProperty( Attribute attribute ) {
        // Walks up the parents recursively until one holds a value. If none does, the result is
        // null.
        Object ret = properties.get( attribute );
        if( ret == null && parentLinkDesc != null )
            ret = parentLinkDesc.getProperty( attribute );
        return ret;
    }

    /**
     * Order matters. ARROWSTYLE is set to STYLE1, but the indent and size calls after it switch it
     * to USER, so a root ends as USER with indent 0.2 and size 8 stored.
     */
    protected void setDefaults() {
        setAttribute(LinkAttribute.ANTIALIAS, Boolean.TRUE);
        setAttribute(LinkAttribute.CURVEMANYLINKS, Boolean.TRUE);
        setAttribute(LinkAttribute.DRAWLABEL, Boolean.TRUE);
        setAttribute(LinkAttribute.FRAGMENTCONTAININGLABEL, LinkAttribute.LAST_FRAGMENT);
        setAttribute(LinkAttribute.LINKCOLOR, new Color(130, 130, 130));
        setAttribute(LinkAttribute.LABELFONT, new Font("sansserif", Font.PLAIN, 11));
        setAttribute(LinkAttribute.LABELANTIALIAS,  Boolean.TRUE);
        setAttribute(LinkAttribute.LABELROTATE,  Boolean.FALSE);
        setAttribute(LinkAttribute.THICKNESS, new Integer(1));
        String[] labels = new String[1];
        labels[0] = "";
        // Stored as an array directly, because going through LABEL would wrap the value again.
        setAttribute( LinkAttribute.LABELS, labels );
        setAttribute(LinkAttribute.DOTTED, Boolean.FALSE);
        setAttribute(LinkAttribute.DRAWARROW, Boolean.TRUE);
        setAttribute(LinkAttribute.ARROWSTYLE, LinkAttribute.ARROWSTYLE_STYLE1);
        setAttribute(LinkAttribute.ARROWHEADINDENT, LinkAttribute.STYLE1_INDENT);
        setAttribute(LinkAttribute.ARROWHEADSIZE, LinkAttribute.STYLE1_SIZE);
        setAttribute(LayoutManager.SRCLOC, LayoutManager.LOC_CENTER_FULL);
        setAttribute(LayoutManager.DESTLOC, LayoutManager.LOC_CENTER_FULL);
    }

    /**
     * Set a user specific link attribute. No error-checking is performed on the key or value.
     * Retrieve the attribute by passing the same key to getUserAttribute.
     *
     *
     * @param key Unique reference to map to value
     * @param value Value to map to key, or null to remove existing value
     */
    public void setUserAttribute(Object key, Object value) {
        // User keys share the table used by attributes, so a LinkAttribute passed here is stored
        // with no type check.
        if (key == null) return;
        if (value == null) removeUserAttribute(key);
        else properties.put(key, value);
    }

    /**
     * Retrieve a user specific link attribute. No error-checking is performed on the key.
     * If not found in the link descriptor, the parent descriptor will be queried.
     *
     *
     * @param key Unique reference to map to value
     *
     * @return The property or null if none specified
     */
    public Object getUserAttribute(Object key) {
        if (key == null) return null;
        Object ret = this.properties.get(key);
        if ((ret == null) && (this.parentLinkDesc != null)) {
            // Looks through the parents the same way getProperty does.
            ret = this.parentLinkDesc.getUserAttribute(key);
        }
        return ret;
    }

    /**
     * Remove a user specific link attribute. No error-checking is performed on the key.
     *
     *
     * @param key Unique reference to map to value
     *
     */
    public void removeUserAttribute(Object key) {
        if (key == null) return;
        properties.remove(key);
    }

}

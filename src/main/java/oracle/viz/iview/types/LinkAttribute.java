/*
 * Defines the keys for link descriptor properties, the Integer codes used with ARROWSTYLE and
 * FRAGMENTCONTAININGLABEL, and the arrow sizes and indents that the fixed styles imply.
 * isValidType checks a value's class for each key by identity, and it also treats the layout
 * manager's SRCLOC and DESTLOC keys as Integer-valued. LinkDesc calls isValidType before it stores
 * a value and reads the style constants when it resolves ARROWHEADSIZE and ARROWHEADINDENT.
 */
package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;

import oracle.viz.iview.layout.LayoutManager;

public class LinkAttribute extends Attribute {

    public static final LinkAttribute ANTIALIAS = new LinkAttribute(
        "AntiAlias");
    public static final LinkAttribute CURVEMANYLINKS = new LinkAttribute(
        "CurveManyLinks");
    public static final LinkAttribute DRAWLABEL = new LinkAttribute(
        "DrawLabel");
    public static final LinkAttribute FRAGMENTCONTAININGLABEL = new LinkAttribute(
        "FragmentContainingLabel");
    public static final LinkAttribute LINKCOLOR = new LinkAttribute(
        "LinkColor");
    public static final LinkAttribute LABEL = new LinkAttribute("Label");
    public static final LinkAttribute LABELS = new LinkAttribute(
        "Labels");
    public static final LinkAttribute LABELCOLOR = new LinkAttribute(
        "LabelColor");
    public static final LinkAttribute LABELFONT = new LinkAttribute(
        "LabelFont");
    public static final LinkAttribute LABELANTIALIAS = new LinkAttribute(
        "LabelAntiAlias");
    public static final LinkAttribute LABELROTATE = new LinkAttribute(
        "LabelRotate");
    public static final LinkAttribute THICKNESS = new LinkAttribute(
        "Thickness");
    public static final LinkAttribute DRAWARROW = new LinkAttribute(
        "DrawArrow");
    public static final LinkAttribute ARROWSTYLE = new LinkAttribute(
        "ArrowStyle");
    public static final LinkAttribute ARROWHEADINDENT = new LinkAttribute(
        "ArrowHeadIndent");
    public static final LinkAttribute ARROWHEADSIZE = new LinkAttribute(
        "ArrowHeadSize");

    /**
     * ARROWSTYLE codes. LinkDesc switches a link to ARROWSTYLE_USER whenever ARROWHEADSIZE or
     * ARROWHEADINDENT is set, so the stored size and indent are the ones used from then on.
     */
    public static final Integer ARROWSTYLE_USER = new Integer(0);
    public static final Integer ARROWSTYLE_STYLE1 = new Integer(1);
    public static final Integer ARROWSTYLE_STYLE2 = new Integer(2);

    /**
     * Values for FRAGMENTCONTAININGLABEL. The root LinkDesc default is LAST_FRAGMENT.
     */
    public static final Integer FIRST_FRAGMENT = new Integer(0);
    public static final Integer LAST_FRAGMENT = new Integer(1);
    public static final Integer EACH_FRAGMENT = new Integer(2);

    /**
     * Fixed arrow metrics that LinkDesc.getAttribute returns for STYLE1 and STYLE2 whatever size
     * or indent is stored. For example, a STYLE2 link reads size 10 and indent 0.35.
     */
    protected static final Integer STYLE1_SIZE = new Integer(8);
    protected static final Double STYLE1_INDENT = new Double(0.2);
    protected static final Integer STYLE2_SIZE = new Integer(10);
    protected static final Double STYLE2_INDENT = new Double(0.35);
    
    public static final LinkAttribute DOTTED = new LinkAttribute(
        "Dotted");

    protected String attributeKeyStr = null;

    protected LinkAttribute(String key) {
        attributeKeyStr = key;
    }

    /**
     * Null passes for every key, which lets LinkDesc remove a property by setting it to null.
     * LABEL takes a single String while LABELS takes a String[]. THICKNESS passes with new
     * Integer(2) but fails with the Double 2.0. Keys not listed here, including any built through
     * InternalDescUtil.createLinkAttribute, reject every non-null value.
     */
    public static boolean isValidType(LinkAttribute attribute, Object value) {
        if( value == null ) return true;
        if( attribute == ANTIALIAS ||
            attribute == LABELANTIALIAS ||
            attribute == LABELROTATE ||
            attribute == CURVEMANYLINKS ||
            attribute == DRAWLABEL ||
            attribute == DOTTED ||
            attribute == DRAWARROW
           ) {
            return value instanceof Boolean;
        } else if( attribute == THICKNESS ||
            attribute == ARROWSTYLE ||
            attribute == ARROWHEADSIZE ||
            attribute == FRAGMENTCONTAININGLABEL ||
            attribute == LayoutManager.SRCLOC ||
            attribute == LayoutManager.DESTLOC
           )
            return value instanceof Integer;
        else if( attribute == ARROWHEADINDENT )
            return value instanceof Double;
        else if( attribute == LABEL )
            return value instanceof String;
        else if( attribute == LABELS )
            return value instanceof String[];
        else if( attribute == LINKCOLOR ||
                 attribute == LABELCOLOR
           )
            return value instanceof Color;
        else if( attribute == LABELFONT )
            return value instanceof Font;
        return false;
    }

    /**
     * Equal to any LinkAttribute with the same key string, whichever instance it is.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LinkAttribute) {
            LinkAttribute na = (LinkAttribute) obj;
            return attributeKeyStr.equals(na.attributeKeyStr);
        }
        return false;
    }

    public String toString() {
        return "LinkAttr(" + attributeKeyStr + ")";
    }

}

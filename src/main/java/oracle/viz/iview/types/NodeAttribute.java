package oracle.viz.iview.types;

import java.awt.Color;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.layout.LayoutNode;

/** The set of Attribute keys for NodeDescs.
@see Attribute
*/
public class NodeAttribute extends Attribute {
	
	/** Anti-aliasing. Value should be {@link java.lang.Boolean}. */
	public static final NodeAttribute ANTIALIAS = 
	  new NodeAttribute("AntiAlias");

	/** Color of the node Background. Value can be a {@link java.awt.Color} object. */
	public static final NodeAttribute BACKGROUNDCOLOR = 
	  new NodeAttribute("BackgroundColor");

	/** Indicated rendering priority. Value should be {@link java.lang.Boolean}.
	*/
	public static final NodeAttribute DRAWONTOP = 
		new NodeAttribute("DrawOnTop");

	/** Color of node drop shadows. Value can be a {@link java.awt.Color} object. */
	public static final NodeAttribute DROPSHADOWCOLOR = 	
	  new NodeAttribute("DropShadowColor");

	/** Color of the outline when the node needs to be highlighted. 
	Value can be a {@link java.awt.Color} object. */
	public static final NodeAttribute HIGHLIGHTCOLOR =
	  new NodeAttribute("HighlightColor");

	/** Indicates whether the node should be highlighted. Value should be 
	{@link java.lang.Boolean}. */
	public static final NodeAttribute HIGHLIGHTED =
		new NodeAttribute("Highlighted");

	/** Color of the outline for this node. Value can be
	{@link java.awt.Color}. */
	public static final NodeAttribute OUTLINECOLOR = 
	  new NodeAttribute("OutlineColor");

	/** Width of the node's outline. Value can be
	{@link java.lang.Integer}
	*/
	public static final NodeAttribute OUTLINEWIDTH =
	  new NodeAttribute("OutlineWidth");

	/** Shape of the node. Value can be any of the SHAPE_* Integers */
	public static final NodeAttribute SHAPE =
	  new NodeAttribute("Shape");
	/** Values for the {@link #SHAPE SHAPE} attribute */
	public static final Integer SHAPE_RECT = new Integer(0);	
	/** Values for the {@link #SHAPE SHAPE} attribute */
	public static final Integer SHAPE_ROUNDRECT = new Integer(1);
	/** Values for the {@link #SHAPE SHAPE} attribute */
	public static final Integer SHAPE_OVAL = new Integer(2);

	/** Style of node border. Value can any of the STYLE_* Integers */
	public static final NodeAttribute STYLE =
	  new NodeAttribute("Style");
	/** Values for the {@link #STYLE STYLE} attribute */
	public static final Integer STYLE_DROP_SHADOW = new Integer(0);
	/** Values for the {@link #STYLE STYLE} attribute */
	public static final Integer STYLE_BASIC = new Integer(1);
	/** Values for the {@link #STYLE STYLE} attribute */
	public static final Integer STYLE_NO_BORDER = new Integer(2);

	//	instance stuff
	private String attributeKeyStr = null;

	/**
	 * The key string is the whole identity used by equals and shown by toString.
	 */
	protected NodeAttribute(String key) {
		this.attributeKeyStr = key;	
	}

	/** Returns true if the value is of a valid Class for this NodeAttribute.
	*/
	public static boolean isValidType(NodeAttribute attribute, Object value) {
		// A null value passes for every key, including unknown ones.
		if (value == null) {
			return true;
		}
		// Keys are compared by identity, not with equals, so only these shared constants match.
		// Another NodeAttribute built with the same key string is rejected here even though equals
		// calls the two equal.
		if (attribute == BACKGROUNDCOLOR ||
		    attribute == DROPSHADOWCOLOR ||
		    attribute == OUTLINECOLOR ||
		    attribute == HIGHLIGHTCOLOR) 
		{
			return value instanceof Color;
		} else if (
		    attribute == ANTIALIAS ||
		    attribute == DRAWONTOP ||
		    attribute == HIGHLIGHTED ||
		    attribute == InternalDescUtil.NODE_EXPAND ||
		    attribute == LayoutManager.CALLOUT_LN_FOR_DIMS ) 
		{
			return value instanceof Boolean;
		} else if (
		    attribute == SHAPE ||
		    attribute == OUTLINEWIDTH ||
		    attribute == STYLE ) 
		{
			return value instanceof Integer;
		} else if (
		    attribute == LayoutManager.LAYOUTNODE )
		{
			return value instanceof LayoutNode;
		} else if (
		    attribute == LayoutManager.USE_THIS_NODED_FOR_DIMS )
		{
			return value instanceof NodeDesc;
		}
		
		// Any key not listed above is rejected, including a constant newly added to this class. A
		// new attribute needs its own branch.
		return false;
	}
	
	/**
	 * Two instances are equal when their key strings match. The type must also be NodeAttribute,
	 * so a TopologyAttribute with the same key is never equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof NodeAttribute) {
			NodeAttribute na = (NodeAttribute) obj;
			return this.attributeKeyStr.equals(na.attributeKeyStr);
		}
		return false;
	}
	
	public String toString() {
		return "NodeAttr(" + attributeKeyStr + ")";
	}
}

package oracle.viz.iview.types;

import java.awt.Color;

/** The set of Attribute keys for TopologyDescs.
@see Attribute
*/
public class  TopologyAttribute extends Attribute {
	
	/** Color of the topology-wide background color. Value can be a {@link java.awt.Color} object. */
	public static final TopologyAttribute BACKGROUNDCOLOR = 
	  new TopologyAttribute("BackgroundColor");
	
	/** The margin for the bottom of the layout. Value can be an {@link java.lang.Integer}. */
	public static final TopologyAttribute MARGIN_BOTTOM = 
	  new TopologyAttribute("MarginBottom");
	  
	  /** The margin for the left of the layout. Value can be an {@link java.lang.Integer}. */
	public static final TopologyAttribute MARGIN_LEFT = 
	  new TopologyAttribute("MarginLeft");
	  
	 /** The margin for the right of the layout. Value can be an {@link java.lang.Integer}. */
	public static final TopologyAttribute MARGIN_RIGHT = 
	  new TopologyAttribute("MarginRight");
	
	/** The margin for the top of the layout. Value can be an {@link java.lang.Integer}. */
	public static final TopologyAttribute MARGIN_TOP = 
	  new TopologyAttribute("MarginTop");

	//	instance stuff
	private String attributeKeyStr = null;

	protected TopologyAttribute(String key) {
		this.attributeKeyStr = key;	
	}
	
	/** Returns true if the value is of a valid Class for this TopologyAttribute.
	*/
	public static boolean isValidType(TopologyAttribute attribute, Object value) {
		// A null value passes for every key. TopologyDesc.setAttribute relies on this to remove an
		// entry.
		if (value == null) {
			return true;
		}
		// As in NodeAttribute, keys are matched by identity, so only these constants are accepted.
		// Anything else falls through to false.
		if (attribute == BACKGROUNDCOLOR) 
		{
			return value instanceof Color;
		} else if (
		    attribute == MARGIN_BOTTOM ||
		    attribute == MARGIN_LEFT ||
		    attribute == MARGIN_RIGHT ||
		    attribute == MARGIN_TOP) 
		{
			return value instanceof Integer;
		}
		
		return false;
	}
	
	/**
	 * Equality uses only the key string, and only among TopologyAttributes.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof TopologyAttribute) {
			TopologyAttribute na = (TopologyAttribute) obj;
			return this.attributeKeyStr.equals(na.attributeKeyStr);
		}
		return false;
	}
	
	public String toString() {
		return "TopAttr(" + attributeKeyStr + ")";
	}
}

package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.iview.util.UtilFunctions;

/**
 *	<p>The main descriptor for Node appearance.
 *  NodeDesc has the following features:
 *  <ol>	
 *	<li> basic appearance properties such as color, shape, and style (valid for <code>NodeAttribute</code>s)</li>
 *	<li> ability to represent 8 locations around the node, 
 *		 plus a center location:
 *		 <code>LOCATION_NORTHWEST</code>, <code>LOCATION_NORTH</code>,
 *		 <code>LOCATION_NORTHEAST</code>, <code>LOCATION_WEST</code>,
 *		 <code>LOCATION_CENTER</code>, <code>LOCATION_EAST</code>,
 *		 <code>LOCATION_SOUTHWEST</code>, <code>LOCATION_SOUTH</code>,
 *		 <code>LOCATION_SOUTHEAST</code></li>
 *	<li> the ability to add inside and/or outside content to each of the 9 locations
 *		displayed in item 2.  The types of content have more attributes themselves.</li>
 *	<li> each node can be highlighted, in which case it is drawn with the highlight color.</li>
 *	<li> NodeAttribute values are inherited if not set in a particular NodeDesc;
 *		for example, if a specific NodeDesc does not have a DROPSHADOWCOLOR,
 *		maybe one of its parent NodeDescs does have a DROPSHADOWCOLOR attribute,
 *		then the specific NodeDesc will be drawn using the parent's DROPSHADOWCOLOR.
 *		The inheritance proceeds up the sequential ancestry of NodeDesc's.</li>
 *	<li> Setting an attribute that affects the node size marks the node for
 *		recalculation and redraw; other attributes (except
 *		<code>NodeAttribute.HIGHLIGHTED</code>, 
 *		<code>NodeAttribute.DRAWONTOP</code> and 
 *		<code>LayoutManager.LAYOUTNODE</code>) only mark the node for redraw.
 *		The recalculations and redraws are not done at the time the 
 *		method is called, but are postponed until they are needed.</li>
 *	<li> Setting a content attribute that changes the active content also updates
 *		the ACTIVE_CONTENT of the location.</li>
 *	<li> Each NodeDesc will get the Attribute values by looking in the hashtable
 *		associated with the Attribute and either getting the value directly or looking
 *		at the parent for the value, which return the result as an Object (so casting is
 *		required).  For content attributes, it will look at both the Hashtable of the
 *		specific location and the Hashtable of the default location.</li>
 *  </ol></p>
 */
public class NodeDesc
{
	//logging
	private static final boolean debug = false;
	private void log(String s)
	{
		System.out.println("NodeDesc: "+s);
	}
	
	//parent attribute information for inheritance
	NodeDesc parentNodeDesc = null;
	
	//redraw/recalc information
	int lastNormalRecalcTime = 0;
	int lastNormalRedrawTime = 0;
	int lastFullRecalcTime = 0;
	int lastFullRedrawTime = 0;
	boolean mustRecalcNormal = false;
	boolean mustRedrawNormal = false;
	boolean mustRecalcFull = false;
	boolean mustRedrawFull = false;
	//hashtables for storing node locations
	Hashtable locStores = new Hashtable();
	//the zoom at the last recalculation
	double lastZoomNormal = 0.0;
	/**
	 * Both start at 0.0, so the first layout at any other zoom triggers a recalculation.
	 */
	double lastZoomFull = 0.0;
	boolean lastCalloutNormal = false;
	boolean lastCalloutFull = false;
	//cached TopologyDesc
	TopologyDesc topD;
	//cached nodeAttrHash
	Hashtable nodeAttrHash;
	//cached locAttrHash
	Hashtable locAttrHash;
	
	//meta NodeAttributes
	protected static NodeAttribute LAST_CHANGE_REQUIRES_RECALC =
		new NodeAttribute("LastChangeRequiresRecalc");
	/**
	 * These internal attributes hold, per NodeDesc, the clock value of its last change needing a
	 * recalc or redraw. They are stored in nodeAttrHash and inherited like any NodeAttribute.
	 */
	protected static NodeAttribute LAST_CHANGE_REQUIRES_REDRAW =
		new NodeAttribute("LastChangeRequiresRedraw");
	
	//Images for drawing the cache image
	protected Image appearanceImageFull = null;
	protected Image appearanceImageNormal = null;
	
	//important sets
	protected static Set allLocations = new HashSet();
	protected static Set allNodeAttributes;
	protected static Set allContentAttributes;
	protected static Set noNeedRedraw;
	protected static Set affectsSizeAttr;
	
	//Integers used for arrays for locations
	protected static Integer[] intToInteger;
	
//*************************************************************************************************************
//Constructors/initialization	
//*************************************************************************************************************
	
	/**
	 *	Create a NodeDesc specifying a parent NodeDesc.
	 */
	protected NodeDesc(NodeDesc parentNodeDesc)
	{
		// A child shares its parent's TopologyDesc and attribute tables rather than owning its
		// own. A root must receive them through setTopDescAndAttrs before any get or set.
		this.parentNodeDesc = parentNodeDesc;
		if (this.parentNodeDesc != null)
		{
			topD = this.parentNodeDesc.topD;
			nodeAttrHash = this.parentNodeDesc.nodeAttrHash;
			locAttrHash = this.parentNodeDesc.locAttrHash;
		}
	}
	
	/**
	 *	Set the TopologyDesc and attribute hashtables
	 */
	protected void setTopDescAndAttrs(TopologyDesc topD, Hashtable nodeAttr, Hashtable locAttr)
	{
		// nodeAttr maps each attribute to a table of NodeDesc to value. locAttr maps each location
		// Integer 0 to 17 to a table of NodeDesc to a table of ContentAttribute to value. Every
		// NodeDesc built from this one shares these tables, so entries are keyed by the owning
		// NodeDesc.
		this.topD = topD;
		this.nodeAttrHash = nodeAttr;
		this.locAttrHash = locAttr;
	}
	
	/**
	 *	Set up the Hashtables for hold the NodeAttributes/locations
	 */
	protected void setupHashtables()
	{
		// Only empty tables are filled, so a second call on shared tables changes nothing. Every
		// attribute in allNodeAttributes and every location 0 to 17 needs an inner table before
		// any get or set, because lookups cast and use these tables without a null check.
		Iterator iter = null;
		if (nodeAttrHash.size() == 0) //use empty hashtables
		{
			iter = allNodeAttributes.iterator();
			while (iter.hasNext())
			{
				nodeAttrHash.put(iter.next(), new Hashtable(1));
			}
		}
		if (locAttrHash.size() == 0) 
		{
			iter = allLocations.iterator();
			while (iter.hasNext())
			{
				locAttrHash.put(iter.next(), new Hashtable(1));
			}
		}
	}
	
	/**
	 *	Clear all Attribute and location information.
	 */
	protected void clearAttributes()
	{
		// This drops only this node's entries, so every value falls back to the parent chain. Keys
		// added only through setUserAttribute are not in allNodeAttributes and stay in place.
		Iterator iter = null;
		
		//remove locations from hash Hashtables
		iter = allNodeAttributes.iterator();
		Hashtable h;
		while (iter.hasNext())
		{
			h = (Hashtable) nodeAttrHash.get(iter.next());
			h.remove(this);
		}
		iter = allLocations.iterator();
		while (iter.hasNext())
		{
			h = (Hashtable) locAttrHash.get(iter.next());
			h.remove(this);
		}
		//must recalc/redraw
		int curTime = 0;
		// The stamps are written after the removal above, which would otherwise delete them too.
		// Both variants are flagged because any value may now differ.
		if (topD != null) curTime = topD.getCurTime() + 1;
		updateTimeChangedRequiresRecalc(this, new Integer(curTime));
		updateTimeChangedRequiresRedraw(this, new Integer(curTime));
		if (topD != null) topD.setCurTime(curTime);
		mustRecalcFull = true;
		mustRecalcNormal = true;
		mustRedrawFull = true;
		mustRedrawNormal = true;
	}
	
	/**
	 *	Reset to the default values of Attributes and locations
	 */
	protected void setDefaults()
	{
		//default NodeAttribute values
		setAttribute(NodeAttribute.BACKGROUNDCOLOR, new Color(240,240,240));
		// Only the background color above goes through setAttribute, so the darker shadow and
		// outline colors are derived from it. The values below use _setAttribute and skip type
		// validation.
		_setAttribute(NodeAttribute.ANTIALIAS, Boolean.FALSE);
		_setAttribute(NodeAttribute.HIGHLIGHTCOLOR, new Color(0,204,255));
		_setAttribute(NodeAttribute.SHAPE, NodeAttribute.SHAPE_RECT);
		_setAttribute(NodeAttribute.STYLE, NodeAttribute.STYLE_DROP_SHADOW);
		_setAttribute(NodeAttribute.OUTLINEWIDTH, new Integer(1));
		_setAttribute(NodeAttribute.HIGHLIGHTED, Boolean.FALSE);
		_setAttribute(NodeAttribute.DRAWONTOP, Boolean.FALSE);
		_setAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS, Boolean.FALSE);
		_setAttribute(InternalDescUtil.NODE_EXPAND, Boolean.FALSE);
		
		//default location inside/outside ContentType
		_setAttribute(LOCATION_NORTHWEST, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_NORTH, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_NORTHEAST, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_WEST, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_CENTER, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_EAST, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_SOUTHWEST, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_SOUTH, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_SOUTHEAST, LOCATION_INSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);

		// Every slot starts EMPTY, so getActiveLocations and getCacheImageType see no content
		// until some is set. CENTER outside is the same slot as CENTER inside (index 1), so this
		// line repeats that default.
		_setAttribute(LOCATION_NORTHWEST, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_NORTH, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_NORTHEAST, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_WEST, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_CENTER, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_EAST, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_SOUTHWEST, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_SOUTH, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
		_setAttribute(LOCATION_SOUTHEAST, LOCATION_OUTSIDE, 
			ContentAttribute.ACTIVE_CONTENT, ContentType.EMPTY);
			
		//default LabelAttribute values
		_setAttribute(LOCATION_NONE, LabelAttribute.BACKGROUNDCOLOR, 
			LabelAttribute.BACKGROUNDCOLOR_NODECOLOR);
		// Label, glyph and image defaults go in LOCATION_NONE, so they apply to every location
		// unless a location sets its own value.
		_setAttribute(LOCATION_NONE, LabelAttribute.COLOR, new Color(0,0,0));
		_setAttribute(LOCATION_NONE, LabelAttribute.FONT, new Font("Lucida Sans Regular", Font.BOLD, 11));
		_setAttribute(LOCATION_NONE, LabelAttribute.SLICELENGTH, new Integer(13));
		_setAttribute(LOCATION_NONE, LabelAttribute.TRUNCLENGTH, new Integer(30));
		_setAttribute(LOCATION_NONE, LabelAttribute.TRUNCPOSITION, LabelAttribute.TRUNCPOSITION_SHOW_LEFT);
		_setAttribute(LOCATION_NONE, LabelAttribute.TRUNCATE, Boolean.TRUE);
		_setAttribute(LOCATION_NONE, LabelAttribute.SLICE, Boolean.TRUE);
		_setAttribute(LOCATION_NONE, LabelAttribute.ANTIALIAS, Boolean.TRUE);
		_setAttribute(LOCATION_NONE, LabelAttribute.MINFONTSIZE, new Integer(4));
		_setAttribute(LOCATION_NONE, LabelAttribute.NAMEVALUEDISTANCE, new Integer(20));
		
		//default GlyphAttribute values
		_setAttribute(LOCATION_NONE, GlyphAttribute.COLOR, new Color(0,0,0));
		
		//default ImageAttribute values
		_setAttribute(LOCATION_NONE, ImageAttribute.RESIZE_ON_ZOOM, Boolean.TRUE);
	}
	
//*************************************************************************************************************
//Get/Set	
//*************************************************************************************************************
	
	/**
	 *	Set specified ContentAttribute in this NodeDesc to the specified value
	 * 	@param location a valid location
	 * 	@param inside whether the location is inside or outside
	 * 	@param attribute the content attribute to set
	 * 	@param value the value to set
	 */
	private void _setAttribute(int location, boolean inside, 
		ContentAttribute attribute, Object value)
	{
		// Outside slots are stored at base + LOCATION_OUTER. NORTH outside is 2 + 8 = 10 and
		// NORTHWEST outside is 9 + 8 = 17. CENTER (1) and NONE (0) have no outside slot, so their inside
		// and outside forms share one index. The resulting index must be 0 to 17, or the
		// intToInteger lookup throws ArrayIndexOutOfBoundsException.
		if (!inside && location != LOCATION_CENTER && location != LOCATION_NONE)
		{
			location += LOCATION_OUTER;
		}
		_setAttribute(location, attribute, value);
	}
	
	/**
	 *	PRIVATE METHOD -- use setAttribute(int, boolean, ContentAttribute, Object) instead
	 *	Sets only the specified ContentAttribute in this NodeDesc to the specified value
	 * 	@param partIdx the location index to set this Attribute
	 * 	@param attribute the ContentAttribute to set
	 * 	@param value the value to set
	 */
	private void _setAttribute(int partIdx, 
		ContentAttribute attribute, Object value)
	{
		//store in hashtable for quick retrieval
		Integer partInteger = intToInteger[partIdx];
		Hashtable locHash = (Hashtable) locAttrHash.get(partInteger);
		Hashtable locInThisNode = (Hashtable) locHash.get(this);
		// The first content value for this node at this location creates its inner table.
		if (locInThisNode == null)
		{
			locInThisNode = new Hashtable();
			locHash.put(this, locInThisNode);
		}
		if (value == null)
		{
			locInThisNode.remove(attribute);
		}
		else
		{
			locInThisNode.put(attribute, value);
		}
		
		//change ACTIVE_CONTENT if should (ONLY if content)
		ContentType cType = attribute.getType();
		// A content attribute whose type switches the active content makes that type active at
		// this location. Clearing it removes the local ACTIVE_CONTENT, so the location falls back
		// to location 0 or the parent.
		if (cType != null)
		{
			if (cType.changesActiveContent(attribute))
			{
				if (value == null)
				{
					locInThisNode.remove(ContentAttribute.ACTIVE_CONTENT);
				}
				else
					locInThisNode.put(ContentAttribute.ACTIVE_CONTENT, attribute.getType());
			}
		}
		
		updatedAttribute(attribute);
	}
	
	/**
	 *	PRIVATE METHOD -- use setAttribute(NodeAttribute, Object) instead
	 *	Sets only the specified NodeAttribute in this NodeDesc to the specified value
	 * 	@param attribute the NodeAttribute to set (NodeAttribute.BACKGROUNDCOLOR, for 
			example)
	 * 	@param value the value to set
	 */
	private void _setAttribute(NodeAttribute attribute, Object value)
	{
		//store in hashtable for quick retrieval
		if (value == null)
		{
			((Hashtable) nodeAttrHash.get(attribute)).remove(this);
		}
		else ((Hashtable) nodeAttrHash.get(attribute)).put(this, value);
		updatedAttribute(attribute);
	}
	
	/**
	 *	Updates the cache images and size recalculation, if needed
	 *  @param attribute the necessary NodeAttribute (or related object as needed)
	 */
	protected void updatedAttribute(Attribute attribute)
	{
		// Changes fall into three tiers. Size-affecting attributes force a recalc and redraw of
		// both variants. Those in noNeedRedraw change nothing. All others force a redraw only.
		// Each change is stamped with the clock plus one and the clock is advanced, so the stamp
		// is newer than every recorded recalc or redraw time. Without a TopologyDesc the stamp
		// stays 0, which is never newer than a recorded time, so only the must flags trigger work.
		if (affectsSizeAttr.contains(attribute))
		{
			int curTime = 0;
			if (topD != null) curTime = topD.getCurTime() + 1;
			updateTimeChangedRequiresRecalc(this, new Integer(curTime));
			updateTimeChangedRequiresRedraw(this, new Integer(curTime));
			if (topD != null) topD.setCurTime(curTime);
			mustRecalcFull = true;
			mustRecalcNormal = true;
			mustRedrawFull = true;
			mustRedrawNormal = true;
		}
		else if (!noNeedRedraw.contains(attribute))
		{
			int curTime = 0;
			if (topD != null) curTime = topD.getCurTime() + 1;
			updateTimeChangedRequiresRedraw(this, new Integer(curTime));
			if (topD != null) topD.setCurTime(curTime);
			mustRedrawFull = true;
			mustRedrawNormal = true;
		}
	}
	
	/**
	 *	PRIVATE METHOD
	 *	Makes the NodeAttribute, LAST_CHANGE_REQUIRES_RECALC, 
		have the specified value for the specified NodeDesc
	 */
	private void updateTimeChangedRequiresRecalc(NodeDesc nd, Integer timeChanged)
	{
		Hashtable htable = (Hashtable) nodeAttrHash.get(LAST_CHANGE_REQUIRES_RECALC);
		htable.put(nd, timeChanged);
	}
	
	/**
	 *	PRIVATE METHOD
	 *	Makes the NodeAttribute, LAST_CHANGE_REQUIRES_REDRAW, 
		have the specified value for the specified NodeDesc
	 */
	private void updateTimeChangedRequiresRedraw(NodeDesc nd, Integer timeChanged)
	{
		Hashtable htable = (Hashtable) nodeAttrHash.get(LAST_CHANGE_REQUIRES_REDRAW);
		htable.put(nd, timeChanged);
	}
		
	/**
	 *	Set specified NodeAttribute in this NodeDesc to the specified value
	 * 	@param attribute the NodeAttribute to set (NodeAttribute.BACKGROUNDCOLOR, for 
			example)
	 * 	@param value the value to set
	 */
	public void setAttribute(NodeAttribute attribute, Object value)
	{
		// Values rejected by NodeAttribute.isValidType are dropped without notice.
		if (NodeAttribute.isValidType(attribute, value))
		{
			_setAttribute(attribute, value);
			//the background color also sets the drop shadow and outline
			//colors to a darker version of it
			if (attribute == NodeAttribute.BACKGROUNDCOLOR)
			{
				// Setting BACKGROUNDCOLOR overwrites DROPSHADOWCOLOR and OUTLINECOLOR on this
				// node, so those must be set after the background. The derived color is rebuilt
				// with the original alpha. A null background clears both.
				Color c = null;
				if (value != null)
				{
					c = ((Color) value).darker();
					c = new Color(c.getRed(),c.getGreen(),c.getBlue(),
						((Color) value).getAlpha());
				}
				_setAttribute(NodeAttribute.DROPSHADOWCOLOR, c);
				_setAttribute(NodeAttribute.OUTLINECOLOR, c);
			}
		}
	}
	
	/**
	 *	Set specified ContentAttribute in this NodeDesc to the specified value
	 * 	@param location a valid location
	 * 	@param inside whether the location is inside or outside
	 * 	@param attribute the ContentAttribute to set
	 * 	@param value the value to set
	 */
	public void setAttribute(int location, boolean inside, 
		ContentAttribute attribute, Object value)
	{
		if (ContentAttribute.isValidType(attribute, value))
		{
			_setAttribute(location, inside, attribute, value);
		}
	}
	
	/**
	 *	Set specified ContentAttribute in the <code>LOCATION_CENTER</code>
	 *	of this NodeDesc to the specified value
	 * 	@param attribute the content attribute to set
	 * 	@param value the value to set
	 */
	public void setAttribute(ContentAttribute attribute, Object value)
	{
		if (ContentAttribute.isValidType(attribute, value))
		{
			// Although outside=false is passed, CENTER is never shifted, so this is the same slot
			// as the inside center.
			_setAttribute(LOCATION_CENTER, LOCATION_OUTSIDE, attribute, value);
		}
	}
	
	/**
	 *	Get the current value of the specified ContentAttribute,
	 *	if set; otherwise, return null.
	 *  @param location a valid location
	 *  @param inside whether the location is inside or outside
	 *  @param content the ContentAttribute for the desired information
	 *  @return Object value for the specified ContentAttribute, null if not set
	 */
	protected Object _getAttribute(int location, boolean inside,
		ContentAttribute content)
	{
		if (!inside && location != LOCATION_CENTER && location != LOCATION_NONE)
		{
			location += LOCATION_OUTER;
		}
		return _getAttribute(location, content);
	}
	
	/**
	 *	Get the current value of the specified ContentAttribute for the
	 *	specified location index, if set; otherwise, return null.
	 *  @param partIdx the location index
	 *  @param attribute the ContentAttribute for the desired information
	 *  @return Object value for the specified Attribute, null if not set
	 */
	protected Object _getAttribute(int partIdx, ContentAttribute attribute)
	{
		Object result = null;
		Hashtable locInCurNodeHash = null;
		NodeDesc curNode;
		
		//get most specific hashtables for quick retrieval
		Hashtable locNoneSpecificHash = (Hashtable) locAttrHash.get(intToInteger[LOCATION_NONE]);
		Hashtable locSpecificHash = (Hashtable) locAttrHash.get(intToInteger[partIdx]);
		// Each ancestor is searched in this order: the location's own table, then location 0 (the
		// default for all locations), and only then its parent. A value this node sets at location
		// 0 therefore beats a value a parent sets at the exact location. Example: child FONT at 0
		// and parent FONT at NORTH give the child's font at NORTH.
		curNode = this;
		
		//look for specific implementation and inheritance
		while (result == null && curNode != null)
		{
			//look at specific implementation
			locInCurNodeHash = (Hashtable) locSpecificHash.get(curNode);
			if (locInCurNodeHash != null)
			{
				result = locInCurNodeHash.get(attribute);
				// A found value ends the loop through the while condition, so curNode is not
				// advanced.
				if (result != null) continue;
			}
			
			//look at none specific implementation
			locInCurNodeHash = (Hashtable) locNoneSpecificHash.get(curNode);
			if (locInCurNodeHash != null)
			{
				result = locInCurNodeHash.get(attribute);
				if (result != null) continue;
			}
			
			curNode = curNode.parentNodeDesc;
		}
		
		return result;
	}
	
	/**
	 *	Get the current value of the NodeAttribute for the specified NodeAttribute,
	 *	if set; otherwise, return null.  To see the keys that are available,
	 *	look at the ids in <code>NodeAttribute</code>.
	 *  @param attribute the NodeAttribute for the desired information
	 *  @return Object value for the specified Attribute, null if not set
	 */
	public Object getAttribute(NodeAttribute attribute)
	{
		Object result = null;
		NodeDesc curNode = this;
		Hashtable attrSpecificHash = (Hashtable) nodeAttrHash.get(attribute);
		while (result == null && curNode != null)
		{
			result = attrSpecificHash.get(curNode);
			curNode = curNode.parentNodeDesc;
		}
		return result;
	}
	
	/**
	 *	Get the current value of the specified ContentAttribute,
	 *	if set; otherwise, return null.
	 *  @param location a valid location
	 *  @param inside whether the location is inside the node or outside of the node
	 *  @param content the ContentAttribute for the desired information
	 *  @return Object value for the specified ContentAttribute, null if not set
	 */
	public Object getAttribute(int location, boolean inside, ContentAttribute content)
	{
		return _getAttribute(location, inside, content);
	}
	
	/**
	 *	Get the current value of the specified ContentAttribute
	 *	located in the center section of the node.
	 *  @param content the ContentAttribute for the desired information
	 *  @return Object value for the specified ContentAttribute, null if not set
	 */
	public Object getAttribute(ContentAttribute content)
	{
		return _getAttribute(LOCATION_CENTER, LOCATION_OUTSIDE, content);
	}
	
	/**
	 *	Get the current ContentType that is being rendered for the location
	 *	@return ContentType that is being rendered
	 */
	public ContentType getActiveNodeContent()
	{
		// CENTER is not shifted for outside, so this reads the single center slot that the inside
		// form also uses.
		return (ContentType) _getAttribute(LOCATION_CENTER, 
			LOCATION_OUTSIDE, ContentAttribute.ACTIVE_CONTENT);
	}
		
	/**
	 *	Get the current ContentType that is being rendered for the
	 * 	specified location.
	 *  @param location valid location constant
	 *	@return ContentType that is being rendered
	 */
	public ContentType getActiveNodeContent(int location, boolean inside)
	{
		// Returns null without a lookup when InternalDescUtil.isInside rejects the base location.
		if (!InternalDescUtil.isInside(location)) return null;
		return (ContentType) _getAttribute(location, inside,
			ContentAttribute.ACTIVE_CONTENT);
	}
	
	/**
	 *	Sets the current ContentType that is being rendered for that node
	 *
	 *  @param contentType the ContentType to render
	 */
	public void setActiveNodeContent(ContentType contentType)
	{
		_setAttribute(LOCATION_CENTER, LOCATION_OUTSIDE,
			ContentAttribute.ACTIVE_CONTENT, contentType);
	}
	
	/**   
		 *	Sets the current ContentType that is being rendered for that node
		 *  for a specific location.  
		 *
		 *  @param contentType the ContentType to render
		 *	@param location valid location constant
		 *	@param inside whether the location is inside or outside
		 */
	public void setActiveNodeContent(ContentType contentType,
		int location, boolean inside)
	{
		// The same check silently ignores rejected locations.
		if (!InternalDescUtil.isInside(location)) return;
		_setAttribute(location, inside,
			ContentAttribute.ACTIVE_CONTENT, contentType);
	}
	
	
	/**
	 *	Set all node antialiasing to the specified value
	 */
	public void setAllAntiAlias(boolean antiAlias)
	{
		Boolean antiAlias_bool;
		if (antiAlias) antiAlias_bool = Boolean.TRUE;
		else antiAlias_bool = Boolean.FALSE;
		setAttribute(NodeAttribute.ANTIALIAS, antiAlias_bool);
		// Label antialiasing is set at location 0, the default for every location. A location that
		// sets its own value keeps it.
		setAttribute(LOCATION_NONE, LOCATION_INSIDE, 
			LabelAttribute.ANTIALIAS, antiAlias_bool);
	}
	
	
	/**
	 *	Return the <code>Rectangle2D.Double</code> that describes the
	 *	width and height of the currently active ContentType for the 
	 *	specified location.
	 *	@param location a valid location
	 * 	@param inside whether the location is inside or outside
	 *  @param zoomFactor the current zoomFactor
	 *	@param drawFull whether full or normal
	 *  @return rect the <code>Rectangle2D.Double</code> measurements
	 */
	protected Rectangle2D.Double getLocationRect(int location, boolean inside,
		double zoomFactor, boolean drawFull)
	{
		if (!InternalDescUtil.isInside(location)) return null;
		// Outside locations other than CENTER shift to base + LOCATION_OUTER, as in _setAttribute.
		if (!inside && location != LOCATION_CENTER)
		{
			location += LOCATION_OUTER;
		}
		return _getLocationRect(location, zoomFactor, drawFull);
	}
	
	/**
	 *	PRIVATE HELPER
	 */
	private Rectangle2D.Double _getLocationRect(int partIdx, double zoomFactor,
		boolean drawFull)
	{
		int[] intMeasures;
		double[] dblMeasures;
		if (drawFull)
		{
			intMeasures = intMeasuresFull;
			dblMeasures = dblMeasuresFull;
		}
		else 
		{
			intMeasures = intMeasuresNormal;
			dblMeasures = dblMeasuresNormal;
		}
		// This brings the requested variant's layout up to date before its measures are read.
		recalculateIfNeeded(zoomFactor, new Boolean(drawFull), null);
		
		//create/add content for the specific location
		ContentType cType = 
			(ContentType) _getAttribute(partIdx, ContentAttribute.ACTIVE_CONTENT);
		// Inside content is centered in its cell.
		if (cType != null && cType != ContentType.EMPTY)
		{
			Rectangle2D.Double rect = null;
			double x = 0.0;
			double y = 0.0;
			double width = cType.getWidth(this, partIdx, drawFull);
			double height = cType.getHeight(this, partIdx, drawFull);
			
				
			//for inside locations,
			//translate the upper left corner to the correct coordinates
			if (InternalDescUtil.isInside(partIdx))
			{
				//update content for this location
				switch (partIdx)
				{
					case NodeDesc.LOCATION_CENTER :
					{
						x = dblMeasures[DBLMEAS_XCOL2];
						y = dblMeasures[DBLMEAS_YROW2];
						//align center/middle
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_NORTH :
					{
						x = dblMeasures[DBLMEAS_XCOL2];
						y = dblMeasures[DBLMEAS_YROW1];
						//align center/top
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW1]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_NORTHEAST :
					{
						x = dblMeasures[DBLMEAS_XCOL3];
						y = dblMeasures[DBLMEAS_YROW1];
						//align right/top
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL3]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW1]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_EAST :
					{
						x = dblMeasures[DBLMEAS_XCOL3];
						y = dblMeasures[DBLMEAS_YROW2];
						//align right/middle
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL3]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_SOUTHEAST :
					{
						x = dblMeasures[DBLMEAS_XCOL3];
						y = dblMeasures[DBLMEAS_YROW3];
						//align right/bottom
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL3]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW3]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_SOUTH :
					{
						x = dblMeasures[DBLMEAS_XCOL2];
						y = dblMeasures[DBLMEAS_YROW3];
						//align center/bottom
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL2]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW3]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_SOUTHWEST :
					{
						x = dblMeasures[DBLMEAS_XCOL1];
						y = dblMeasures[DBLMEAS_YROW3];
						//align left/bottom
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL1]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW3]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_WEST :
					{
						x = dblMeasures[DBLMEAS_XCOL1];
						y = dblMeasures[DBLMEAS_YROW2];
						//align left/middle
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL1]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW2]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_NORTHWEST :
					{
						x = dblMeasures[DBLMEAS_XCOL1];
						y = dblMeasures[DBLMEAS_YROW1];
						//align left/top
						x += (dblMeasures[DBLMEAS_MAXWIDTHCOL1]-width)/2.0;
						y += (dblMeasures[DBLMEAS_MAXHEIGHTROW1]-height)/2.0;
					}
					break;
				}
			}
			else //translate upper left corner to exterior space around node
			{
				// Outside rectangles are relative to the node's top-left corner, so west and north
				// content gets negative coordinates. North-side content sits one pixel above the
				// node.
				partIdx -= LOCATION_OUTER;
				switch (partIdx)
				{
					case NodeDesc.LOCATION_NORTH :
					{
						x = 0.0 + (dblMeasures[DBLMEAS_WIDTH]-width)/2.0;
						y = 0.0 - height - 1;
					}
					break;
					case NodeDesc.LOCATION_NORTHEAST :
					{
						x = 0.0 + dblMeasures[DBLMEAS_WIDTH];
						y = 0.0 - height - 1;
					}
					break;
					case NodeDesc.LOCATION_EAST :
					{
						x = 0.0 + dblMeasures[DBLMEAS_WIDTH];
						y = 0.0 + (dblMeasures[DBLMEAS_HEIGHT]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_SOUTHEAST :
					{
						x = 0.0 + dblMeasures[DBLMEAS_WIDTH];
						y = 0.0 + dblMeasures[DBLMEAS_HEIGHT];
					}
					break;
					case NodeDesc.LOCATION_SOUTH :
					{
						x = 0.0 + (dblMeasures[DBLMEAS_WIDTH]-width)/2.0;
						y = 0.0 + dblMeasures[DBLMEAS_HEIGHT];
					}
					break;
					case NodeDesc.LOCATION_SOUTHWEST :
					{
						x = 0.0 - width;
						y = dblMeasures[DBLMEAS_HEIGHT];
					}
					break;
					case NodeDesc.LOCATION_WEST :
					{
						x = 0.0 - width;
						y = 0.0 + (dblMeasures[DBLMEAS_HEIGHT]-height)/2.0;
					}
					break;
					case NodeDesc.LOCATION_NORTHWEST :
					{
						x = 0 - (int) Math.round(width) + 1;
						y = 0 - (int) Math.round(height) - 1;
					}
					break;
				}
			}
			
			return new Rectangle2D.Double(x, y, width, height);
		}
		return null;
	}
	
//*************************************************************************************************************
//Recalculation	
//*************************************************************************************************************
	
	double leftMargin = 2.0;
	double rightMargin = 2.0;
	double topMargin = 2.0;
	double bottomMargin = 2.0;
	double innerSpacingWidth = 1.0;
	double innerSpacingHeight = 1.0;
	
	public static final boolean LOCATION_INSIDE = true;
	public static final boolean LOCATION_OUTSIDE = false;
	public static final int LOCATION_NONE = 0;
	public static final int LOCATION_CENTER = 1;
	public static final int LOCATION_NORTH = 2;
	public static final int LOCATION_NORTHEAST = 3;
	public static final int LOCATION_EAST = 4;
	public static final int LOCATION_SOUTHEAST = 5;
	public static final int LOCATION_SOUTH = 6;
	public static final int LOCATION_SOUTHWEST = 7;
	public static final int LOCATION_WEST = 8;
	public static final int LOCATION_NORTHWEST = 9;
	protected static final int LOCATION_OUTER = 8;
	
	private static final int INTMEAS_WIDTH = 0;
	private static final int INTMEAS_HEIGHT = 1;
	private static final int INTMEAS_FULLWIDTH = 2;
	private static final int INTMEAS_FULLHEIGHT = 3;
	
	private static final int DBLMEAS_WIDTH = 0;
	private static final int DBLMEAS_HEIGHT = 1;
	private static final int DBLMEAS_FULLWIDTH = 2;
	private static final int DBLMEAS_FULLHEIGHT = 3;
	private static final int DBLMEAS_XCOL1 = 4;
	private static final int DBLMEAS_XCOL2 = 5;
	private static final int DBLMEAS_XCOL3 = 6;
	private static final int DBLMEAS_YROW1 = 7;
	private static final int DBLMEAS_YROW2 = 8;
	private static final int DBLMEAS_YROW3 = 9;
	private static final int DBLMEAS_MAXWIDTHCOL1 = 10;
	private static final int DBLMEAS_MAXWIDTHCOL2 = 11;
	private static final int DBLMEAS_MAXWIDTHCOL3 = 12;
	private static final int DBLMEAS_MAXHEIGHTROW1 = 13;
	private static final int DBLMEAS_MAXHEIGHTROW2 = 14;
	private static final int DBLMEAS_MAXHEIGHTROW3 = 15;
	private static final int DBLMEAS_OUTERLEFTSPACE = 16;
	private static final int DBLMEAS_OUTERRIGHTSPACE = 17;
	private static final int DBLMEAS_OUTERTOPSPACE = 18;
	private static final int DBLMEAS_OUTERBOTTOMSPACE = 19;
	private static final int DBLMEAS_BORDERLEFT = 20;
	private static final int DBLMEAS_BORDERRIGHT = 21;
	private static final int DBLMEAS_BORDERTOP = 22;
	private static final int DBLMEAS_BORDERBOTTOM = 23;
	double[] dblMeasuresNormal = new double[24];
	int[] intMeasuresNormal = new int[4];
	double[] dblMeasuresFull = new double[24];
	int[] intMeasuresFull = new int[4];
	
	/**
		 *	Recalculate the size of the node and the positions of
		 *	each location
		 *
		 *	@param curTime the time of this recalculation
		 *	@param zoomFactor what to zoom the image
		 *	@param drawFull whether to draw full or normal
		 *	@param calloutToLN_bool whether this node has been adjusted for a callout
		 */	
	protected void recalculate(int curTime, double zoomFactor, boolean drawFull,
		boolean calloutToLN_bool)
	{
		int[] intMeasures;
		double[] dblMeasures;
		if (drawFull)
		{
			intMeasures = intMeasuresFull;
			dblMeasures = dblMeasuresFull;
		}
		else 
		{
			intMeasures = intMeasuresNormal;
			dblMeasures = dblMeasuresNormal;
		}
			
		//first, calculate maximum widths and heights
		double maxWidthCol1 = 0d;
		double maxWidthCol2 = 0d;
		double maxWidthCol3 = 0d;
		double maxHeightRow1 = 0d;
		double maxHeightRow2 = 0d;
		double maxHeightRow3 = 0d;
			
		//outside space
		double outerLeftSpace = 0d;
		double outerRightSpace = 0d;
		double outerTopSpace = 0d;
		double outerBottomSpace = 0d;
		
		//other optimizations
		double O_NS_Width = 0d;
		double O_EW_Height = 0d;
			
		//Node attributes needed
		((Boolean) getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		
		//inside locations columns and rows
		Iterator locIter = allLocations.iterator();
		Integer locKey;
		int location;
		ContentType cType = null;
		while (locIter.hasNext())
		{
			locKey = (Integer) locIter.next();
			location = locKey;
			if (location == LOCATION_NONE) continue;
			if (InternalDescUtil.isOutside(location)) continue;
			cType = (ContentType) _getAttribute(location, 
				ContentAttribute.ACTIVE_CONTENT);
			if (cType == null || cType == ContentType.EMPTY) continue;
			cType.recalculate(this, location, zoomFactor, drawFull);
			
			if (location == LOCATION_NORTHWEST)
			{
				maxWidthCol1 = Math.max(maxWidthCol1, cType.getWidth(this, location, drawFull));
				maxHeightRow1 = Math.max(maxHeightRow1, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_NORTH)
			{
				maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
				maxHeightRow1 = Math.max(maxHeightRow1, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_NORTHEAST)
			{
				maxWidthCol3 = Math.max(maxWidthCol3, cType.getWidth(this, location, drawFull));
				maxHeightRow1 = Math.max(maxHeightRow1, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_WEST)
			{
				maxWidthCol1 = Math.max(maxWidthCol1, cType.getWidth(this, location, drawFull));
				maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_CENTER)
			{
				maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
				maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_EAST)
			{
				maxWidthCol3 = Math.max(maxWidthCol3, cType.getWidth(this, location, drawFull));
				maxHeightRow2 = Math.max(maxHeightRow2, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_SOUTHWEST)
			{
				maxWidthCol1 = Math.max(maxWidthCol1, cType.getWidth(this, location, drawFull));
				maxHeightRow3 = Math.max(maxHeightRow3, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_SOUTH)
			{
				maxWidthCol2 = Math.max(maxWidthCol2, cType.getWidth(this, location, drawFull));
				maxHeightRow3 = Math.max(maxHeightRow3, cType.getHeight(this, location, drawFull));
			}
			else if (location == LOCATION_SOUTHEAST)
			{
				maxWidthCol3 = Math.max(maxWidthCol3, cType.getWidth(this, location, drawFull));
				maxHeightRow3 = Math.max(maxHeightRow3, cType.getHeight(this, location, drawFull));
			}
		}
			
		//now calculate total size
		double innerWidth = leftMargin;
		boolean first = true;
		if (maxWidthCol1 > 0)
		{
			first = false;
			dblMeasures[DBLMEAS_XCOL1] = innerWidth;
			innerWidth += maxWidthCol1;
		}
		if (maxWidthCol2 > 0)
		{
			if (!first) innerWidth += innerSpacingWidth;
			else first = false;
			dblMeasures[DBLMEAS_XCOL2] = innerWidth;
			innerWidth += maxWidthCol2;
		}
		if (maxWidthCol3 > 0)
		{
			if (!first) innerWidth += innerSpacingWidth;
			dblMeasures[DBLMEAS_XCOL3] = innerWidth;
			innerWidth += maxWidthCol3;
		}
		innerWidth += rightMargin;
		// Rows follow the same rule as columns, starting at topMargin with innerSpacingHeight only
		// between non-empty rows.
		double innerHeight = topMargin;
		first = true;
		if (maxHeightRow1 > 0)
		{
			first = false;
			dblMeasures[DBLMEAS_YROW1] = innerHeight;
			innerHeight += maxHeightRow1;
		}
		if (maxHeightRow2 > 0)
		{
			if (!first) innerHeight += innerSpacingHeight;
			else first = false;
			dblMeasures[DBLMEAS_YROW2] = innerHeight;
			innerHeight += maxHeightRow2;
		}
		if (maxHeightRow3 > 0)
		{
			if (!first) innerHeight += innerSpacingHeight;
			dblMeasures[DBLMEAS_YROW3] = innerHeight;
			innerHeight += maxHeightRow3;
		}
		innerHeight += bottomMargin;
		Integer nodeStyle = (Integer) getAttribute(NodeAttribute.STYLE);
		Integer nodeShape = (Integer) getAttribute(NodeAttribute.SHAPE);
		// This adds room for the drop shadow that drawNodeBackground later takes back out: 1
		// pixel, plus 1 more once the already enlarged area reaches 400. Example: 20 by 19 becomes
		// 21 by 20 (area 420), then 22 by 21. A node with margins only (4 by 4) gets no shadow
		// room.
		if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW)
		{
			if (innerWidth > 5 && innerHeight > 5)
			{
				innerWidth += 1;
				innerHeight +=1;
				if (innerWidth * innerHeight >= 400)
				{
					innerWidth += 1;
					innerHeight +=1;
				}
			}
		}
		if (nodeStyle != NodeAttribute.STYLE_NO_BORDER)
		{
			Integer OutlineWidth = (Integer)
				this.getAttribute(NodeAttribute.OUTLINEWIDTH);
			// An outline width of 1 fits within the 2-pixel margins, so only the excess counts.
			// Width 3 adds 2 per side, 4 in all, and shifts every column and row start by 2.
			int outlineWidth = OutlineWidth.intValue() - 1;
			if (outlineWidth > 0)
			{
				int twiceOutline = 2*outlineWidth;
				innerWidth += twiceOutline;
				innerHeight += twiceOutline;
				
				//fix inside content components
				dblMeasures[DBLMEAS_XCOL1] += outlineWidth;
				dblMeasures[DBLMEAS_XCOL2] += outlineWidth;
				dblMeasures[DBLMEAS_XCOL3] += outlineWidth;
				dblMeasures[DBLMEAS_YROW1] += outlineWidth;
				dblMeasures[DBLMEAS_YROW2] += outlineWidth;
				dblMeasures[DBLMEAS_YROW3] += outlineWidth;
			}
		}
		if (nodeShape == NodeAttribute.SHAPE_OVAL)
		{
			// Ovals grow by OVAL_MULT of the current size on each side, and every column and row
			// start shifts by one side's share. Example: 40 by 20 becomes about 56.57 by 28.28,
			// and each column start moves right by 8.28.
			double adjustWidth = innerWidth * OVAL_MULT;
			double adjustHeight = innerHeight * OVAL_MULT;
			
			//adjust for oval
			dblMeasures[DBLMEAS_XCOL1] += adjustWidth;
			dblMeasures[DBLMEAS_XCOL2] += adjustWidth;
			dblMeasures[DBLMEAS_XCOL3] += adjustWidth;
			dblMeasures[DBLMEAS_YROW1] += adjustHeight;
			dblMeasures[DBLMEAS_YROW2] += adjustHeight;
			dblMeasures[DBLMEAS_YROW3] += adjustHeight;
			
			innerWidth += adjustWidth;
			innerWidth += adjustWidth;
			innerHeight += adjustHeight;
			innerHeight += adjustHeight;
		}
		
		//consider minimum width for a callout line
		double minimumWidth = -1;
		if (calloutToLN_bool)
		{
			// With callout sizing on, USE_THIS_NODED_FOR_DIMS must resolve to a NodeDesc. Its
			// normal-variant, no-callout width is the floor for this node's width.
			NodeDesc nodeDForDims = (NodeDesc) 
				getAttribute(LayoutManager.USE_THIS_NODED_FOR_DIMS);
			if (nodeDForDims == null) UtilFunctions.printStackTrace(System.out);
			minimumWidth = nodeDForDims.getMeasurement(NodeDesc.MEASUREMENT_WIDTH,
				zoomFactor, Boolean.FALSE, Boolean.FALSE);
		}
		// The node is widened to the other node's width, and the extra space is spread so the
		// content stays centered. A single column moves by half the extra. The middle column moves
		// by half and the right column by all of it. Example: minimum 60, inner 40, three columns:
		// XCOL2 +10, XCOL3 +20, innerWidth 60. With only columns 1 and 3, column 3 moves by the
		// full 20 and column 1 stays.
		if (minimumWidth > innerWidth)
		{
			double extraSpace = minimumWidth - innerWidth;
			int countCols = 0;
			boolean col1 = maxWidthCol1 > 0;
			boolean col2 = maxWidthCol2 > 0;
			boolean col3 = maxWidthCol3 > 0;
			if (col1) ++countCols;
			if (col2) ++countCols;
			if (col3) ++countCols;
			
			if (countCols == 1)
			{
				extraSpace = extraSpace/2.0;
				if (col1)
				{
					dblMeasures[DBLMEAS_XCOL1] += extraSpace;
				}
				else if (col2)
				{
					dblMeasures[DBLMEAS_XCOL2] += extraSpace;
				}
				else if (col3)
				{
					dblMeasures[DBLMEAS_XCOL3] += extraSpace;
				}
			}
			else if (countCols == 2)
			{
				if (col2) 
				{
					extraSpace = extraSpace/2.0;
					dblMeasures[DBLMEAS_XCOL2] += extraSpace;
					if (col3)
					{
						dblMeasures[DBLMEAS_XCOL3] = dblMeasures[DBLMEAS_XCOL3]+extraSpace+extraSpace;
					}
				}
				else dblMeasures[DBLMEAS_XCOL3] += extraSpace;
			}
			else if (countCols == 3)
			{
				extraSpace = extraSpace/2.0;
				dblMeasures[DBLMEAS_XCOL2] += extraSpace;
				dblMeasures[DBLMEAS_XCOL3] = dblMeasures[DBLMEAS_XCOL3]+extraSpace+extraSpace;
			}
			innerWidth = minimumWidth;
		}
		
		//save everything to the correct measurement variables
		dblMeasures[DBLMEAS_MAXWIDTHCOL1] = maxWidthCol1;
		dblMeasures[DBLMEAS_MAXWIDTHCOL2] = maxWidthCol2;
		dblMeasures[DBLMEAS_MAXWIDTHCOL3] = maxWidthCol3;
		dblMeasures[DBLMEAS_MAXHEIGHTROW1] = maxHeightRow1;
		dblMeasures[DBLMEAS_MAXHEIGHTROW2] = maxHeightRow2;
		dblMeasures[DBLMEAS_MAXHEIGHTROW3] = maxHeightRow3;
		// WIDTH and HEIGHT are stored before the outside pass, because that pass compares outer
		// content against them.
		dblMeasures[DBLMEAS_WIDTH] = innerWidth;
		dblMeasures[DBLMEAS_HEIGHT] = innerHeight;
		intMeasures[INTMEAS_WIDTH] = (int) Math.round(dblMeasures[DBLMEAS_WIDTH]);
		intMeasures[INTMEAS_HEIGHT] = (int) Math.round(dblMeasures[DBLMEAS_HEIGHT]);
			
		//outside locations rendering
		locIter = allLocations.iterator();
		cType = null;
		double tempDim;
		double outerLeftFromPart = 0d;
		double outerRightFromPart = 0d;
		double outerTopFromPart = 0d;
		double outerBottomFromPart = 0d;
		while (locIter.hasNext())
		{
			locKey = (Integer) locIter.next();
			location = locKey;
			if (location == LOCATION_NONE) continue;
			if (InternalDescUtil.isInside(location)) continue;
			cType = (ContentType) _getAttribute(location, 
				ContentAttribute.ACTIVE_CONTENT);
			if (cType == null || cType == ContentType.EMPTY) continue;
			cType.recalculate(this, location, zoomFactor, drawFull);
			int adjLocation = location - LOCATION_OUTER;
			
			if (adjLocation == LOCATION_NORTH)
			{
				O_NS_Width = Math.max(O_NS_Width, cType.getWidth(this, location, drawFull));
				outerTopSpace = Math.max(outerTopSpace, cType.getHeight(this, location, drawFull));
				// North and south content wider than the node overhangs equally on both sides.
				// Example: a 40-wide node with a 60-wide label overhangs 10 on each side.
				tempDim = cType.getWidth(this, location, drawFull);
				if (tempDim > dblMeasures[DBLMEAS_WIDTH])
				{
					tempDim = (tempDim-dblMeasures[DBLMEAS_WIDTH])/2.0;
					outerLeftFromPart = Math.max(outerLeftFromPart, tempDim);
					outerRightFromPart = Math.max(outerRightFromPart, tempDim);
				}
			}
			else if (adjLocation == LOCATION_NORTHEAST)
			{
				outerTopSpace = Math.max(outerTopSpace, cType.getHeight(this, location, drawFull));
				outerRightSpace = Math.max(outerRightSpace, cType.getWidth(this, location, drawFull));
			}
			else if (adjLocation == LOCATION_EAST)
			{
				O_EW_Height = Math.max(O_EW_Height, cType.getHeight(this, location, drawFull));
				outerRightSpace = Math.max(outerRightSpace, cType.getWidth(this, location, drawFull));
				// East and west content taller than the node overhangs half above and half below.
				tempDim = cType.getHeight(this, location, drawFull);
				if (tempDim > dblMeasures[DBLMEAS_HEIGHT])
				{
					tempDim = (tempDim-dblMeasures[DBLMEAS_HEIGHT])/2.0;
					outerTopFromPart = Math.max(outerTopFromPart, tempDim);
					outerBottomFromPart = Math.max(outerBottomFromPart, tempDim);
				}
			}
			else if (adjLocation == LOCATION_SOUTHEAST)
			{
				outerBottomSpace = Math.max(outerBottomSpace, cType.getHeight(this, location, drawFull));
				outerRightSpace = Math.max(outerRightSpace, cType.getWidth(this, location, drawFull));
			}
			else if (adjLocation == LOCATION_SOUTH)
			{
				O_NS_Width = Math.max(O_NS_Width, cType.getWidth(this, location, drawFull));
				outerBottomSpace = Math.max(outerBottomSpace, cType.getHeight(this, location, drawFull));
				tempDim = cType.getWidth(this, location, drawFull);
				if (tempDim > dblMeasures[DBLMEAS_WIDTH])
				{
					tempDim = (tempDim-dblMeasures[DBLMEAS_WIDTH])/2.0;
					outerLeftFromPart = Math.max(outerLeftFromPart, tempDim);
					outerRightFromPart = Math.max(outerRightFromPart, tempDim);
				}
			}
			else if (adjLocation == LOCATION_SOUTHWEST)
			{
				outerBottomSpace = Math.max(outerBottomSpace, cType.getHeight(this, location, drawFull));
				outerLeftSpace = Math.max(outerLeftSpace, cType.getWidth(this, location, drawFull));
			}
			else if (adjLocation == LOCATION_WEST)
			{
				O_EW_Height = Math.max(O_EW_Height, cType.getHeight(this, location, drawFull));
				outerLeftSpace = Math.max(outerLeftSpace, cType.getWidth(this, location, drawFull));
				tempDim = cType.getHeight(this, location, drawFull);
				if (tempDim > dblMeasures[DBLMEAS_HEIGHT])
				{
					tempDim = (tempDim-dblMeasures[DBLMEAS_HEIGHT])/2.0;
					outerTopFromPart = Math.max(outerTopFromPart, tempDim);
					outerBottomFromPart = Math.max(outerBottomFromPart, tempDim);
				}
			}
			else if (adjLocation == LOCATION_NORTHWEST)
			{
				outerTopSpace = Math.max(outerTopSpace, cType.getHeight(this, location, drawFull));
				outerLeftSpace = Math.max(outerLeftSpace, cType.getWidth(this, location, drawFull));
			}
		}
		
		//consider extra room if text to left of node extends above or
		//below the node
		//consider extra room if text to top or bottom of node extends to left or
		//right of node
		tempDim = O_NS_Width - innerWidth;
		double borderLeft;
		double borderRight;
		if (tempDim > 0)
		{
			tempDim = tempDim/2.0;
			borderLeft = tempDim;
			borderRight = tempDim+innerWidth;
		}
		else
		{
			borderLeft = 0;
			borderRight = innerWidth;
		}
		tempDim = O_EW_Height - innerHeight;
		double borderTop;
		double borderBottom;
		if (tempDim > 0)
		{
			tempDim = tempDim/2.0;
			borderTop = tempDim;
			borderBottom = tempDim+innerHeight;
		}
		else
		{
			borderTop = 0;
			borderBottom = innerHeight;
		}
		
		//now add outside space to the middle numbers as appropriate
		outerLeftSpace = Math.max(outerLeftSpace+borderLeft, outerLeftFromPart);
		outerRightSpace = Math.max(outerRightSpace+borderRight-innerWidth, outerRightFromPart);
		outerTopSpace = Math.max(outerTopSpace+borderTop, outerTopFromPart);
		outerBottomSpace = Math.max(outerBottomSpace+borderBottom-innerHeight, outerBottomFromPart);
		
		//save
		dblMeasures[DBLMEAS_OUTERLEFTSPACE] = outerLeftSpace;
		dblMeasures[DBLMEAS_OUTERRIGHTSPACE] = outerRightSpace;
		dblMeasures[DBLMEAS_OUTERTOPSPACE] = outerTopSpace;
		dblMeasures[DBLMEAS_OUTERBOTTOMSPACE] = outerBottomSpace;
		dblMeasures[DBLMEAS_BORDERLEFT] = borderLeft;
		dblMeasures[DBLMEAS_BORDERRIGHT] = borderRight;
		dblMeasures[DBLMEAS_BORDERTOP] = borderTop;
		dblMeasures[DBLMEAS_BORDERBOTTOM] = borderBottom;
		dblMeasures[DBLMEAS_FULLWIDTH] = innerWidth + outerLeftSpace + outerRightSpace;
		dblMeasures[DBLMEAS_FULLHEIGHT] = innerHeight + outerTopSpace + outerBottomSpace;
		intMeasures[INTMEAS_FULLWIDTH] = (int) Math.round(dblMeasures[DBLMEAS_FULLWIDTH]);
		intMeasures[INTMEAS_FULLHEIGHT] = (int) Math.round(dblMeasures[DBLMEAS_FULLHEIGHT]);
		
		// This records the inputs of the layout, so recalculateIfNeeded can tell when a new zoom,
		// callout state or a newer change stamp makes it stale. The full and normal layouts are
		// kept separately.
		if (drawFull)
		{
			lastFullRecalcTime = curTime;
			lastZoomFull = zoomFactor;
			lastCalloutFull = calloutToLN_bool;
			mustRecalcFull = false;
		}
		else
		{
			lastNormalRecalcTime = curTime;
			lastZoomNormal = zoomFactor;
			lastCalloutNormal = calloutToLN_bool;
			mustRecalcNormal = false;
		}
	}
	
//*************************************************************************************************************
//Rendering	
//*************************************************************************************************************
	
	/**
	 *	Returns whether the image needs to be redrawn
	 */
	protected boolean mustRedrawCacheImage(double zoomFactor, 
		Boolean drawFull)
	{
		boolean drawFull_bool;
		// A null drawFull lets the highlighted state choose the variant: highlighted nodes use the
		// full layout and image.
		if (drawFull == null) drawFull_bool = 
			((Boolean) getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		else drawFull_bool = drawFull.booleanValue();
		
		//calculate whether to redraw
		boolean mustRedraw = false;
		int lastRedrawTime;
		if (drawFull_bool)
		{
			mustRedraw = mustRedrawFull;
			lastRedrawTime = lastFullRedrawTime;
		}
		else
		{
			mustRedraw = mustRedrawNormal;
			lastRedrawTime = lastNormalRedrawTime;
		}
		int timeChanged = -1;
		NodeDesc curNode = this;
		// This uses the same ancestor walk as recalculateIfNeeded, but with the redraw stamps. At
		// least one node in the chain must hold a LAST_CHANGE_REQUIRES_REDRAW stamp.
		while (!mustRedraw && curNode != null)
		{
			timeChanged = ((Integer) curNode.getAttribute(
				LAST_CHANGE_REQUIRES_REDRAW)).intValue();
			if (timeChanged > lastRedrawTime)
			{
				mustRedraw = true;
			}
			curNode = curNode.parentNodeDesc;
		}
		
		// A pending recalculation of the same variant also counts as needing a redraw, and it is
		// carried out here as a side effect.
		return mustRedraw || recalculateIfNeeded(zoomFactor, drawFull, null);
	}

	
	/**
	 *	Draws the node on the specified buffer at the specified location.
		 *	
		 *	@param buffer the Graphics2D to use for rendering inside of
		 *	@param curTime the time that this redraw is taking place
		 *	@param leftX left coordinate to draw at
		 *	@param topY top coordinate to draw at
		 *	@param zoomFactor what to zoom the image
		 *	@param drawFull whether to draw full or normal
		 */	
	protected void drawNodeBackground(Graphics2D buffer, int curTime, int leftX,
		int topY, double zoomFactor, Boolean drawFull)
	{
		// The hint stays set on buffer for whatever draws on it next.
		Boolean antiAlias = (Boolean) getAttribute(NodeAttribute.ANTIALIAS);
		if (antiAlias.booleanValue())
		{
			buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		}
		else
		{
			buffer.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		
		Integer nodeStyle = (Integer) getAttribute(NodeAttribute.STYLE);
		Integer nodeShape = (Integer) getAttribute(NodeAttribute.SHAPE);
		
		boolean drawFull_bool;
		if (drawFull == null) drawFull_bool = 
			((Boolean) getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		else drawFull_bool = drawFull.booleanValue();
		int[] intMeasures;
		double[] dblMeasures;
		// This clears the must-redraw flag and records curTime for the variant. A later stamp
		// newer than curTime triggers the next redraw.
		if (drawFull_bool)
		{
			mustRedrawFull = false;
			lastFullRedrawTime = curTime;
			intMeasures = intMeasuresFull;
			dblMeasures = dblMeasuresFull;
		}
		else
		{
			lastNormalRedrawTime = curTime;
			mustRedrawNormal = false;
			intMeasures = intMeasuresNormal;
			dblMeasures = dblMeasuresNormal;
		}
		
		int boxWidth = intMeasures[INTMEAS_WIDTH];
		int boxHeight = intMeasures[INTMEAS_HEIGHT];
		// This mirrors the padding added in recalculate. The shadow is 2 pixels, or 1 when the
		// rounded box area is under 400. The body shrinks by that amount and the shadow is drawn
		// offset by it. Example: 22 by 21 (area 462) draws a 20 by 19 body with the shadow at
		// +2,+2.
		if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW)
		{	
			if (boxWidth > 5 && boxHeight > 5)
			{
				int dropShadowSize = 2;
				if (boxWidth * boxHeight < 400) dropShadowSize = 1;
				boxWidth -= dropShadowSize;
				boxHeight -= dropShadowSize;
				
				buffer.setColor((Color) getAttribute(NodeAttribute.DROPSHADOWCOLOR));
				if (nodeShape == NodeAttribute.SHAPE_RECT)
				{
					buffer.fillRect(leftX + dropShadowSize, topY + dropShadowSize,
						boxWidth, boxHeight);
				}
				else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT)
				{
					buffer.fillRoundRect(leftX + dropShadowSize, topY + dropShadowSize,
						boxWidth, boxHeight, boxWidth/3, boxHeight/3);
				}
				else if (nodeShape == NodeAttribute.SHAPE_OVAL)
				{
					buffer.fillOval(leftX + dropShadowSize, topY + dropShadowSize,
						boxWidth, boxHeight);
				}

			}
		}
		
		//draw node background
		//backgrounds should be a solid color
		boolean highlight = ((Boolean) getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		Color bgColor;
		if (highlight)
		{
			bgColor = ((Color) getAttribute(NodeAttribute.HIGHLIGHTCOLOR));
		}
		else
		{
			bgColor = ((Color) getAttribute(NodeAttribute.BACKGROUNDCOLOR));
		}
		
		if (nodeStyle == NodeAttribute.STYLE_NO_BORDER) //no border style
		{
			buffer.setColor(bgColor);
			if (nodeShape == NodeAttribute.SHAPE_RECT)
			{
				buffer.fillRect(leftX, topY, boxWidth, boxHeight);
			}
			else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT)
			{
				buffer.fillRoundRect(leftX, topY, boxWidth, boxHeight, 
					boxWidth/3, boxHeight/3);
			}
			else if (nodeShape == NodeAttribute.SHAPE_OVAL)
			{
				buffer.fillOval(leftX, topY, boxWidth, boxHeight);
			}
		}
		else //normal style
		{
			Color outlineColor = ((Color)
				this.getAttribute(NodeAttribute.OUTLINECOLOR));
			InternalDescUtil.getTopologyDescInstance().getRenderer();
			Integer OutlineWidth = (Integer)
				this.getAttribute(NodeAttribute.OUTLINEWIDTH);
			int outlineWidth = OutlineWidth.intValue();
			// Negative widths are clamped so the inset fill is never larger than the outline
			// shape.
			if (outlineWidth < 0) outlineWidth = 0;
			
			//draw top left part of outline (fill node)
			buffer.setColor(outlineColor);
			// The outline is drawn as a full shape in the outline color, then a second shape in
			// the fill color inset by outlineWidth on every side. Example: 30 by 20 with width 2
			// leaves a 26 by 16 fill at +2,+2. Width 0 covers the outline shape completely.
			if (nodeShape == NodeAttribute.SHAPE_RECT)
			{
				buffer.fillRect(leftX, topY, boxWidth, boxHeight);
				
				//draw right lower part of outline (fill node)
				leftX += outlineWidth;
				topY += outlineWidth;
				boxWidth = boxWidth-outlineWidth-outlineWidth;
				boxHeight = boxHeight-outlineWidth-outlineWidth;
				buffer.setColor(bgColor);
				buffer.fillRect(leftX, topY, boxWidth, boxHeight);
			}
			else if (nodeShape == NodeAttribute.SHAPE_ROUNDRECT)
			{
				
				buffer.fillRoundRect(leftX, topY, boxWidth, boxHeight,
					boxWidth/3, boxHeight/3);
				
				//draw right lower part of outline (fill node)
				leftX += outlineWidth;
				topY += outlineWidth;
				boxWidth = boxWidth-outlineWidth-outlineWidth;
				boxHeight = boxHeight-outlineWidth-outlineWidth;
				buffer.setColor(bgColor);
				buffer.fillRoundRect(leftX, topY, boxWidth, boxHeight, 
					boxWidth/3, boxHeight/3);
			}
			else if (nodeShape == NodeAttribute.SHAPE_OVAL)
			{
				buffer.fillOval(leftX, topY, boxWidth, boxHeight);

				//draw right lower part of outline (fill node)
				leftX += outlineWidth;
				topY += outlineWidth;
				boxWidth = boxWidth-outlineWidth-outlineWidth;
				boxHeight = boxHeight-outlineWidth-outlineWidth;
				buffer.setColor(bgColor);
				buffer.fillOval(leftX, topY, boxWidth, boxHeight);
			}
		}
	}
	
	/**
	 *	Draw a particular location in this node.  MUST be called after
	 * 	recalculate has been called for the correct information.
	 *	@param location the location to draw
	 *	@param inside whether inside or outside
	 *	@param buffer the Graphics2D to use for rendering
	 *	@param leftX left-most coordinate
	 *	@param topY top-most coordinate
	 *  @param zoomFactor the zoom factor
	 *	@param drawFull whether this node is in highlighted state and should draw appropriately
	 *		(null = use attribute to determine if full)
	 */
	protected void drawNodeLocation(int location, boolean inside, Graphics2D buffer, 
		int leftX, int topY, double zoomFactor, Boolean drawFull)
	{
		// cType must not be null. Outside locations arrive as base values, the form
		// getActiveLocations returns, and are shifted to base + LOCATION_OUTER below.
		ContentType cType = 
			(ContentType) _getAttribute(location, inside,
			ContentAttribute.ACTIVE_CONTENT);
		
		double drawX;
		double drawY;
		boolean drawFull_bool;
		if (drawFull == null) drawFull_bool = 
			((Boolean) getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		else drawFull_bool = drawFull.booleanValue();
		int[] intMeasures;
		double[] dblMeasures;
		if (drawFull_bool)
		{
			intMeasures = intMeasuresFull;
			dblMeasures = dblMeasuresFull;
		}
		else 
		{
			intMeasures = intMeasuresNormal;
			dblMeasures = dblMeasuresNormal;
		}
		
		//adjust for relative location inside node
		if (inside)
		{
				
			//update content for this location
			if (location == NodeDesc.LOCATION_CENTER)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL2];
				drawY = topY + dblMeasures[DBLMEAS_YROW2];
				//align center/middle
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL2]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW2]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_NORTH)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL2];
				drawY = topY + dblMeasures[DBLMEAS_YROW1];
				//align center/top
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL2]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW1]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_NORTHEAST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL3];
				drawY = topY + dblMeasures[DBLMEAS_YROW1];
				//align right/top
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL3]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW1]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_EAST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL3];
				drawY = topY + dblMeasures[DBLMEAS_YROW2];
				//align right/middle
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL3]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW2]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_SOUTHEAST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL3];
				drawY = topY + dblMeasures[DBLMEAS_YROW3];
				//align right/bottom
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL3]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW3]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_SOUTH)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL2];
				drawY = topY + dblMeasures[DBLMEAS_YROW3];
				//align center/bottom
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL2]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW3]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_SOUTHWEST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL1];
				drawY = topY + dblMeasures[DBLMEAS_YROW3];
				//align left/bottom
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL1]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW3]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_WEST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL1];
				drawY = topY + dblMeasures[DBLMEAS_YROW2];
				//align left/middle
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL1]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW2]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_NORTHWEST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_XCOL1];
				drawY = topY + dblMeasures[DBLMEAS_YROW1];
				//align left/top
				drawX += (dblMeasures[DBLMEAS_MAXWIDTHCOL1]-cType.getWidth(this, location, drawFull_bool))/2.0;
				drawY += (dblMeasures[DBLMEAS_MAXHEIGHTROW1]-cType.getHeight(this, location, drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					location, zoomFactor, drawFull_bool);
			}
		}
		else //draw outside of node
		{
			// Outside content is placed beyond the border span, so it clears any overhang of wider
			// north/south or taller east/west content. Example: borderRight 50 on a 40-wide node
			// puts east content 50 pixels right of leftX.
			int loc_adjusted = location + LOCATION_OUTER;
			if (location == NodeDesc.LOCATION_NORTH)
			{
				// North and south content is centered on the node body, not on the border span.
				drawX = leftX + (dblMeasures[DBLMEAS_WIDTH]-
					cType.getWidth(this, loc_adjusted,
					drawFull_bool))/2.0;
				drawY = topY - dblMeasures[DBLMEAS_BORDERTOP] -
					cType.getHeight(this, loc_adjusted, drawFull_bool);
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_NORTHEAST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_BORDERRIGHT];
				drawY = topY - dblMeasures[DBLMEAS_BORDERTOP] -
					cType.getHeight(this, loc_adjusted, drawFull_bool);
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_EAST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_BORDERRIGHT];
				drawY = topY + (dblMeasures[DBLMEAS_HEIGHT]-
					cType.getHeight(this, loc_adjusted,
					drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_SOUTHEAST)
			{
				drawX = leftX + dblMeasures[DBLMEAS_BORDERRIGHT];
				drawY = topY + dblMeasures[DBLMEAS_BORDERBOTTOM];
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_SOUTH)
			{
				drawX = leftX + (dblMeasures[DBLMEAS_WIDTH]-
					cType.getWidth(this, loc_adjusted,
					drawFull_bool))/2.0;
				drawY = topY + dblMeasures[DBLMEAS_BORDERBOTTOM];
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_SOUTHWEST)
			{
				drawX = leftX - dblMeasures[DBLMEAS_BORDERLEFT] -
					cType.getWidth(this, loc_adjusted, drawFull_bool);
				drawY = topY + dblMeasures[DBLMEAS_BORDERBOTTOM];
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_WEST)
			{
				drawX = leftX - dblMeasures[DBLMEAS_BORDERLEFT] -
					cType.getWidth(this, loc_adjusted, drawFull_bool);
				drawY = topY + (dblMeasures[DBLMEAS_HEIGHT]-
					cType.getHeight(this, loc_adjusted,
					drawFull_bool))/2.0;
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
			else if (location == NodeDesc.LOCATION_NORTHWEST)
			{
				drawX = leftX - dblMeasures[DBLMEAS_BORDERLEFT] -
					cType.getWidth(this, loc_adjusted, drawFull_bool);
				drawY = topY - dblMeasures[DBLMEAS_BORDERTOP] -
					cType.getHeight(this, loc_adjusted, drawFull_bool);
				cType.draw(buffer, (int) Math.round(drawX), (int) Math.round(drawY), this,
					loc_adjusted, zoomFactor, drawFull_bool);
			}
		}
	}
	
//*************************************************************************************************************
//Other	
//*************************************************************************************************************
	
	/**
	 *	Re-calculates and sets zoom/full if necessary
	 */
	protected boolean recalculateIfNeeded(double zoomFactor, Boolean drawFull,
		Boolean calloutToLN)
	{
		//get concerns
		NodeDesc curNode = this;
		int timeChanged = -1;
		boolean drawFull_bool;
		if (drawFull == null) drawFull_bool = 
			((Boolean) getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		else drawFull_bool = drawFull.booleanValue();
		boolean calloutToLN_bool;
		if (calloutToLN == null) calloutToLN_bool =
			((Boolean) getAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS)).booleanValue();
		else calloutToLN_bool = calloutToLN.booleanValue();
		
		//change based on parameters
		int lastRecalcTime;
		boolean mustRecalc;
		if (drawFull_bool)
		{
			lastRecalcTime = lastFullRecalcTime;
			// A change of zoom or callout state makes this variant's layout stale even with no
			// attribute change. The zoom is compared exactly, so any different value counts.
			mustRecalcFull = mustRecalcFull ||
				(zoomFactor != lastZoomFull || calloutToLN_bool != lastCalloutFull);
			mustRecalc = mustRecalcFull;
		}
		else
		{
			lastRecalcTime = lastNormalRecalcTime;
			mustRecalcNormal = mustRecalcNormal ||
				(zoomFactor != lastZoomNormal || calloutToLN_bool != lastCalloutNormal);
			mustRecalc = mustRecalcNormal;
		}
		// The parent chain is walked because a change stamped on any ancestor can alter inherited
		// values. getAttribute itself inherits, so a node with no stamp of its own reports the
		// nearest ancestor's stamp.
		while (!mustRecalc && curNode != null)
		{
			// Some node in the chain must hold a LAST_CHANGE_REQUIRES_RECALC stamp, set by
			// clearAttributes or a size-affecting change. Otherwise the unboxing throws
			// NullPointerException.
			timeChanged = ((Integer) curNode.getAttribute(
				LAST_CHANGE_REQUIRES_RECALC)).intValue();
			if (timeChanged > lastRecalcTime)
			{
				mustRecalc = true;
				if (drawFull_bool) mustRecalcFull = true;
				else mustRecalcNormal = true;
			}
			curNode = curNode.parentNodeDesc;
		}
		
		if (mustRecalc) 
		{
			int curTime = 0;
			// The current clock is used without advancing it, so any later change, stamped with
			// curTime + 1, is newer than this recalculation.
			if (topD != null) curTime = topD.getCurTime();
			recalculate(curTime, zoomFactor, drawFull_bool, calloutToLN_bool);
			// A new layout always forces a redraw of the same variant.
			if (drawFull_bool) mustRedrawFull = true;
			else mustRedrawNormal= true;
		}
		return mustRecalc;
	}
	
	/**
	 *	Measurement -- width of the node itself
	 */
	public static final int MEASUREMENT_WIDTH = 0;
	
	/**
	 *	Measurement -- width including the outer locations
	 */
	public static final int MEASUREMENT_FULL_WIDTH = 1;
	
	/**
	 *	Measurement -- space of the outer west side
	 */
	public static final int MEASUREMENT_OUTER_WEST_WIDTH = 2;
	
	/**
	 *	Measurement -- space of the outer east side
	 */
	public static final int MEASUREMENT_OUTER_EAST_WIDTH = 3;
	
	/**
	 *	Measurement -- height of the node itself
	 */
	public static final int MEASUREMENT_HEIGHT = 4;
	
	/**
	 *	Measurement -- height including the outer locations
	 */
	public static final int MEASUREMENT_FULL_HEIGHT = 5;
	
	/**
	 *	Measurement -- space of the outer north side
	 */
	public static final int MEASUREMENT_OUTER_NORTH_HEIGHT = 6;
	
	/**
	 *	Measurement -- space of the outer south side
	 */
	public static final int MEASUREMENT_OUTER_SOUTH_HEIGHT = 7;
	
	/**
	 *	Get a specified measurement
	 *	@param measurement which measurement you want
	 *	@param zoomFactor the zoom factor
	 *	@return the specified measurement
	 */
	public double getMeasurement(int measurement, double zoomFactor)
	{
		return getMeasurement(measurement, zoomFactor, null);
	}
	
	/**
	 *	Get a specified measurement
	 *	@param measurement which measurement you want
	 *	@param zoomFactor the zoom factor
	 *	@param drawFull whether this node is in highlighted state and should draw appropriately
	 *		(null = use attribute to determine if full)
	 *	@return the specified measurement
	 */
	public double getMeasurement(int measurement, double zoomFactor,
		Boolean drawFull)
	{
		return getMeasurement(measurement, zoomFactor, drawFull, null);
	}
	
	/**
	 *	Get a specified measurement
	 *	@param measurement which measurement you want
	 *	@param zoomFactor the zoom factor
	 *	@param drawFull whether this node is in highlighted state and should draw appropriately
	 *		(null = use attribute to determine if full)
	 *	@param calloutToLN whether this node is slated for a callout adjustmnent
	 *		(null = use attribute to determine)
	 *	@return the specified measurement
	 */
	public double getMeasurement(int measurement, double zoomFactor,
		Boolean drawFull, Boolean calloutToLN)
	{
		// -1 is returned for an unknown measurement id. The layout is first brought up to date for
		// the requested variant and callout state.
		double measure = -1;
		
		//updated content
		recalculateIfNeeded(zoomFactor, drawFull, calloutToLN);
		
		//calculate based on request
		boolean drawFull_bool;
		if (drawFull == null) drawFull_bool = ((Boolean) 
			getAttribute(NodeAttribute.HIGHLIGHTED)).booleanValue();
		else drawFull_bool = drawFull.booleanValue();
		double[] dblMeasures;
		if (drawFull_bool) dblMeasures = dblMeasuresFull;
		else dblMeasures = dblMeasuresNormal;
		
		if (measurement == MEASUREMENT_WIDTH)
		{
			measure = dblMeasures[DBLMEAS_WIDTH];
		}
		else if (measurement == MEASUREMENT_FULL_WIDTH)
		{
			measure = dblMeasures[DBLMEAS_FULLWIDTH];
		}
		else if (measurement == MEASUREMENT_OUTER_WEST_WIDTH)
		{
			measure = dblMeasures[DBLMEAS_OUTERLEFTSPACE];
		}
		else if (measurement == MEASUREMENT_OUTER_EAST_WIDTH)
		{
			measure = dblMeasures[DBLMEAS_OUTERRIGHTSPACE];
		}
		else if (measurement == MEASUREMENT_HEIGHT)
		{
			measure = dblMeasures[DBLMEAS_HEIGHT];
		}
		else if (measurement == MEASUREMENT_FULL_HEIGHT)
		{
			measure = dblMeasures[DBLMEAS_FULLHEIGHT];
		}
		else if (measurement == MEASUREMENT_OUTER_NORTH_HEIGHT)
		{
			measure = dblMeasures[DBLMEAS_OUTERTOPSPACE];
		}
		else if (measurement == MEASUREMENT_OUTER_SOUTH_HEIGHT)
		{
			measure = dblMeasures[DBLMEAS_OUTERBOTTOMSPACE];
		}
		
		return measure;
	}
	
	
	/**
	 * 	Remove a user attribute (see getUserAttribute)
	 * 	@param key the key to refer to the attribute
	 */
	public void removeUserAttribute(Object key)
	{
		// User attributes share nodeAttrHash with NodeAttributes, so a key equal to a
		// NodeAttribute addresses that attribute's table. Neither removal nor setUserAttribute
		// marks anything for recalc or redraw.
		Hashtable ht = (Hashtable) nodeAttrHash.get(key);
		if (ht != null)
		{
			ht.remove(this);
		}
	}
	
	/**
	 * 	Set a user attribute (see getUserAttribute)
	 * 	@param key the key to refer to the attribute
	 *	@param value the attribute value to set
	 */
	public void setUserAttribute(Object key, Object value)
	{
		// A null value removes the entry. The first use of a key creates its table.
		if (value == null)
		{
			removeUserAttribute(key);
		}
		else
		{
			Hashtable ht = (Hashtable) nodeAttrHash.get(key);
			if (ht == null) ht = new Hashtable();
			ht.put(this, value);
			nodeAttrHash.put(key, ht);
		}
	}
	
	/**
	 *	Get a user-defined Attribute, inherited from the parents if not set.
	 *
	 *  @param key the key to refer to the attribute
	 */
	public Object getUserAttribute(Object key)
	{
		Object result = null;
		NodeDesc curNode = this;
		Hashtable attrSpecificHash = (Hashtable) nodeAttrHash.get(key);
		// Returns null when no node has ever set the key.
		if (attrSpecificHash == null) return null;
		while (result == null && curNode != null)
		{
			result = attrSpecificHash.get(curNode);
			curNode = curNode.parentNodeDesc;
		}
		return result;
	}
	
	/**
	 *	Get the active locations that correspond to inside or !inside locations
	 *	@param inside whether to get inside or outside locations
	 *	@return array of active locations for inside or !inside
	 */
	protected int[] getActiveLocations(boolean inside)
	{
		// A location counts as active when its ACTIVE_CONTENT is anything but EMPTY, including
		// null. The order of the returned array follows HashSet iteration and is unspecified.
		HashSet activeLocsSet = new HashSet();
		Iterator iter = allLocations.iterator();
		while (iter.hasNext())
		{
			Integer curLocationInteger = (Integer) iter.next();
			int curLocation = curLocationInteger;
			if (inside && InternalDescUtil.isInside(curLocation))
			{
				if (_getAttribute(curLocation, ContentAttribute.ACTIVE_CONTENT) !=
					ContentType.EMPTY)
				{
					activeLocsSet.add(curLocationInteger);
				}
			}
			else if (!inside && InternalDescUtil.isOutside(curLocation))
			{
				if (_getAttribute(curLocation, ContentAttribute.ACTIVE_CONTENT) !=
					ContentType.EMPTY)
				{
					activeLocsSet.add(curLocationInteger);
				}
			}
		}
		
		//now return an integer array
		int[] activeLocs = new int[activeLocsSet.size()];
		iter = activeLocsSet.iterator();
		int i = 0;
		while (iter.hasNext())
		{
			// Outside indices are returned as base locations, the form drawNodeLocation expects
			// with inside=false.
			activeLocs[i] = ((Integer) iter.next()).intValue();
			//if outside, translate back to the base location
			if (InternalDescUtil.isOutside(activeLocs[i])) activeLocs[i] -= LOCATION_OUTER;
			i++;
		}
		return activeLocs;
	}
		
	/**
	 * 	Get the type of image that should appear in the cache for this node.
	 * 	@return 1 for a square image, 2 for a transparent image
	 */
	protected int getCacheImageType()
	{
		//get the shape, if the shape is not square, go straight for transparent
		Object nodeShape = getAttribute(NodeAttribute.SHAPE);
		// Oval and rounded shapes leave their corners unpainted, and a drop shadow leaves an
		// unpainted strip, so these need the transparent image type.
		if (nodeShape == NodeAttribute.SHAPE_OVAL ||
			nodeShape == NodeAttribute.SHAPE_ROUNDRECT)
		{
			return 2;
		}
			
		//get the style, if the style is drop shadow, go straight for transparent
		Object nodeStyle = getAttribute(NodeAttribute.STYLE);
		if (nodeStyle == NodeAttribute.STYLE_DROP_SHADOW)
		{
			return 2;
		}
		
		//if any outside location has content, transparent
		int[] impLocs = getActiveLocations(false);
		// Outside content lies beyond the node body, in space the body does not paint.
		if (impLocs.length > 0) return 2;
		
		//otherwise, square image only
		return 1;
	}
	
	/**
	 *	Set the appearance image
	 *	@param highlight determine which value should be set
	 */
	protected void setAppearanceImage(Boolean highlight, Image appearanceImage)
	{
		// highlight is unboxed, so a null argument throws NullPointerException. True selects the
		// full (highlighted) image.
		if (highlight) appearanceImageFull = appearanceImage;
		else appearanceImageNormal = appearanceImage;
	}
	
	/**
	 *	Get the appearance image
	 *	@param highlight determine which value should be returned
	 */
	protected Image getAppearanceImage(Boolean highlight)
	{
		if (highlight) return appearanceImageFull;
		else return appearanceImageNormal;
	}
	
	/**
	 *	Mark both cache images for redraw (but no recalc).
	 */
	protected void setMustRedraw()
	{
		mustRedrawNormal = true;
		mustRedrawFull = true;
	}
		
	/**
	 *	Mark the node for recalc and redraw.
	 */
	protected void setMustRecalc()
	{
		mustRecalcNormal = true;
		mustRedrawNormal = true;
		mustRecalcFull = true;
		mustRedrawFull = true;
	}
	
//*************************************************************************************************************
//Constants	
//*************************************************************************************************************
	
	static
	{
		//arrays
		//allLocations
		int maxLocation = LOCATION_OUTER + LOCATION_NORTHWEST + 1;
		// Locations run from 0 to 17. 0 is the default for all locations, 1 to 9 are the inside
		// slots, and 10 to 17 are the outside slots for NORTH to NORTHWEST. CENTER has no outside
		// slot, so 8 + 9 + 1 = 18 entries cover every index.
		for (int i=0;i<maxLocation;i++)
		{
			allLocations.add(new Integer(i));
		}
		
		//allNodeAttributes
		allNodeAttributes = new HashSet();
		allNodeAttributes.add(NodeAttribute.ANTIALIAS);
		allNodeAttributes.add(NodeAttribute.BACKGROUNDCOLOR);
		allNodeAttributes.add(NodeAttribute.DRAWONTOP);
		allNodeAttributes.add(NodeAttribute.DROPSHADOWCOLOR);
		allNodeAttributes.add(NodeAttribute.HIGHLIGHTCOLOR);
		allNodeAttributes.add(NodeAttribute.HIGHLIGHTED);
		allNodeAttributes.add(NodeAttribute.OUTLINECOLOR);
		allNodeAttributes.add(NodeAttribute.OUTLINEWIDTH);
		allNodeAttributes.add(NodeAttribute.SHAPE);
		allNodeAttributes.add(NodeAttribute.STYLE);
		allNodeAttributes.add(LAST_CHANGE_REQUIRES_RECALC);
		allNodeAttributes.add(LAST_CHANGE_REQUIRES_REDRAW);
		allNodeAttributes.add(LayoutManager.CALLOUT_LN_FOR_DIMS);
		allNodeAttributes.add(LayoutManager.USE_THIS_NODED_FOR_DIMS);
		allNodeAttributes.add(LayoutManager.LAYOUTNODE);
		allNodeAttributes.add(InternalDescUtil.NODE_EXPAND);
		
		//allContentAttributes
		allContentAttributes = new HashSet();
		allContentAttributes.add(ImageAttribute.IMAGE);
		allContentAttributes.add(ImageAttribute.IMAGE_SOURCE);
		allContentAttributes.add(ImageAttribute.RESIZE_ON_ZOOM);
		allContentAttributes.add(GlyphAttribute.COLOR);
		allContentAttributes.add(GlyphAttribute.GLYPH);
		allContentAttributes.add(LabelAttribute.ANTIALIAS);
		allContentAttributes.add(LabelAttribute.COLOR);
		allContentAttributes.add(LabelAttribute.BACKGROUNDCOLOR);
		allContentAttributes.add(LabelAttribute.FONT);
		allContentAttributes.add(LabelAttribute.LABEL);
		allContentAttributes.add(LabelAttribute.ATTRIBUTEDLABEL);
		allContentAttributes.add(LabelAttribute.NAMEVALUEMAP);
		allContentAttributes.add(LabelAttribute.NAMEVALUEDISTANCE);
		allContentAttributes.add(LabelAttribute.MINFONTSIZE);
		allContentAttributes.add(LabelAttribute.SLICE);
		allContentAttributes.add(LabelAttribute.SLICELENGTH);
		allContentAttributes.add(LabelAttribute.TRUNCATE);
		allContentAttributes.add(LabelAttribute.TRUNCLENGTH);
		allContentAttributes.add(LabelAttribute.TRUNCPOSITION);
		
		//noNeedRedraw
		noNeedRedraw = new HashSet();
		// Changes to these attributes set no flag at all. HIGHLIGHTED only switches between the
		// separately cached full and normal variants.
		noNeedRedraw.add(NodeAttribute.HIGHLIGHTED);
		noNeedRedraw.add(NodeAttribute.DRAWONTOP);
		noNeedRedraw.add(LayoutManager.LAYOUTNODE);
		
		//affectsSizeAttr
		affectsSizeAttr = new HashSet();
		// Changes to these attributes invalidate the layout as well as the image. Content
		// attributes not listed, such as label or glyph color, force a redraw only.
		affectsSizeAttr.add(NodeAttribute.ANTIALIAS);
		affectsSizeAttr.add(NodeAttribute.SHAPE);
		affectsSizeAttr.add(NodeAttribute.STYLE);
		affectsSizeAttr.add(NodeAttribute.OUTLINEWIDTH);
		affectsSizeAttr.add(ImageAttribute.IMAGE);
		affectsSizeAttr.add(ImageAttribute.RESIZE_ON_ZOOM);
		affectsSizeAttr.add(GlyphAttribute.GLYPH);
		affectsSizeAttr.add(LabelAttribute.ANTIALIAS);
		affectsSizeAttr.add(LabelAttribute.FONT);
		affectsSizeAttr.add(LabelAttribute.LABEL);
		affectsSizeAttr.add(LabelAttribute.ATTRIBUTEDLABEL);
		affectsSizeAttr.add(LabelAttribute.NAMEVALUEMAP);
		affectsSizeAttr.add(LabelAttribute.NAMEVALUEDISTANCE);
		affectsSizeAttr.add(LabelAttribute.MINFONTSIZE);
		affectsSizeAttr.add(LabelAttribute.SLICE);
		affectsSizeAttr.add(LabelAttribute.SLICELENGTH);
		affectsSizeAttr.add(LabelAttribute.TRUNCLENGTH);
		affectsSizeAttr.add(LabelAttribute.TRUNCPOSITION);
		affectsSizeAttr.add(LabelAttribute.TRUNCATE);
		affectsSizeAttr.add(LayoutManager.CALLOUT_LN_FOR_DIMS);
		affectsSizeAttr.add(LayoutManager.USE_THIS_NODED_FOR_DIMS);
		affectsSizeAttr.add(ContentAttribute.ACTIVE_CONTENT);
		
		//intToInteger
		intToInteger = new Integer[maxLocation];
		// Shared Integer keys for locAttrHash lookups, indexed by location number.
		for (int i=0; i<intToInteger.length;i++)
		{
			intToInteger[i] = new Integer(i);
		}
	}
	
	/**
	 * OVAL_MULT is about 0.2071. A w by h rectangle fits inside an ellipse of √2·w by √2·h, so
	 * adding OVAL_MULT·w to each side (2 × 0.2071 = 0.414 in all) keeps corner content inside the
	 * oval outline.
	 */
	private static final double OVAL_MULT = (Math.sqrt(2)-1)/2.0;
		
}

package oracle.viz.iview.types;

import java.awt.Color;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.viz.iview.RenderTopology;
import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.InternalDSUtil;
import oracle.viz.iview.layout.LayoutManager;
import oracle.viz.nodenet.Node;
import oracle.viz.nodenet.NodeType;

/**
A TopologyDesc  contains details that can be associated with the entire topology; this is all global info regarding display information for the topology.
This can be regarded as the "root" of the descriptor system.

These properties are both the attributes and various measurements.
*/
public class  TopologyDesc {
	private static final boolean debug = false;
	private void log(String s) {
		System.out.println("TopologyDesc: " + s);
	}
	
	
	/** Creates the TopologyDesc for the given data source. */
	protected TopologyDesc(DataSource ds) {
		// The most recently constructed TopologyDesc becomes the shared instance.
		setDefaults();
		setDataSource(ds);
		setInstance(this);		
	}
	
	/**
	 * Each margin defaults to 10 pixels. getMeasurement casts all four margins without a check, so
	 * they are expected to stay set.
	 */
	protected void setDefaults() {
		setAttribute(TopologyAttribute.BACKGROUNDCOLOR, Color.white);
		setAttribute(TopologyAttribute.MARGIN_LEFT, DEFAULT_MARGIN);
		setAttribute(TopologyAttribute.MARGIN_RIGHT, DEFAULT_MARGIN);
		setAttribute(TopologyAttribute.MARGIN_TOP, DEFAULT_MARGIN);
		setAttribute(TopologyAttribute.MARGIN_BOTTOM, DEFAULT_MARGIN);
	}
	
	/** The default margin on each side of the topology. */
	private static final Integer DEFAULT_MARGIN = new Integer(10);
	
	/** The dataSource refers to the DataSource that this Desc refers to */
	DataSource dataSource = null;
	/** The layoutManager for this topology. */
	LayoutManager layoutManager = null;
	/** The renderer for this topology. */
	RenderTopology renderer = null;
	
	double zoomFactor = 1.0d;
	boolean zoomBestFit = false;
	
	int horizontalOffset = 0;
	int verticalOffset = 0;
	
	int imageWidth = -1;
	int imageHeight = -1;
	
	int curTime = 0;
	/** This maintains a map of NodeAttributes to "shadow" HashTables.
	The shadow HashTables hold all the same mappings to values, as well as a mapping to the Default NodeDesc. */
	protected Hashtable nodeAttrHash = new Hashtable();
	
	/** This Hashtable maps locations to Hashtables which map NodeDescs to Hashtables of ContentAttribute values.
	<p>
	 The shadow HashTables hold all the same mappings to values, as well as a mapping to the Default NodeDesc. 
	 */
	protected Hashtable locAttrHash = new Hashtable();

	protected int getCurTime() {
		return curTime;
	}
	
	protected int setCurTime(int time) {
		curTime = time;
		return time;
	}
	
	/* ------------------------------------------------------------------------------------------------------
	SINGLETON
	*/
	
	private static TopologyDesc instance = null;
	
	protected static void setInstance(TopologyDesc topDInst) {
		instance = topDInst;
	}
	
	protected static TopologyDesc getInstance() {
		return instance;
	}
	
	/* ------------------------------------------------------------------------------------------------------
	PROPERTY ACCESSORS
	*/
	/** Sets the value of the TopologyAttribute.
	@param attribute The attribute to set.
	@param value The value to set for the attribute.
	*/
	public void setAttribute(TopologyAttribute attribute, Object value) {
		// A value of the wrong type is ignored without notice. A null value removes the entry.
		if (TopologyAttribute.isValidType(attribute, value) == true) {
			if (value == null) {
				properties.remove(attribute);
			} else {
				properties.put(attribute, value);
			}
		}
	}
	/** Retrieves the value of a Attribute.
	@param attribute The Attribute to get the value of.
	@return The Object value associated with the Attribute. 
	*/
	public Object getAttribute(TopologyAttribute attribute) {
		Object ret = null;
		
		ret = properties.get(attribute);
		
		return ret;
	}
	
	public void setAllAntiAlias(boolean antiAlias) {
		Boolean antiAlias_bool;
		if (antiAlias == true) {
			antiAlias_bool = Boolean.TRUE;
		} else {
			antiAlias_bool = Boolean.FALSE;
		}
		// Applies to the default link desc, the default node desc and the layout's draw buffer.
		// This may create the default layout manager; if that fails, there is no buffer to set.
		getDefaultLinkDesc().setAllAntiAlias(antiAlias);
		getDefaultNodeDesc().setAllAntiAlias(antiAlias);
		if (getLayoutManager() != null)
			getLayoutManager().setDrawBufferAntiAlias(antiAlias);
	}
	protected Hashtable properties = new Hashtable();
	
	/* ---
	 MEASUREMENT CONSTANTS 
	*/
	
	/** Constant key identifying the width of the image. */
	public static final int MEASUREMENT_IMAGEWIDTH = 0;
	/** Constant key identifying the height of the image. */
	public static final int MEASUREMENT_IMAGEHEIGHT = 1;
	/** Constant key identifying the width of the topology. Note that this is width of the image minus the left and right margins around the topology. */
	public static final int MEASUREMENT_TOPOLOGYWIDTH = 2;
	/** Constant key identifying the height of the topology. Note that this is height of the image minus the top and bottom margins around the topology. */
	public static final int MEASUREMENT_TOPOLOGYHEIGHT = 3;
	/** Constant key identifying the margin of the left-hand side of the topology. */
	public static final int MEASUREMENT_MARGINLEFT = 4;
	/** Constant key identifying the margin of the right-hand side of the topology. */
	public static final int MEASUREMENT_MARGINRIGHT = 5;
	/** Constant key identifying the margin of the top of the topology. */
	public static final int MEASUREMENT_MARGINTOP = 6;
	/** Constant key identifying the margin of the bottom of the topology. */
	public static final int MEASUREMENT_MARGINBOTTOM = 7;

	/** 
	@param measurement the MEASUREMENT_* constant to fetch.
	@return Returns the measurement specified, or -1 if the measurement is unknown. 
	*/
	public int getMeasurement(int measurement) {
		
		// -1 is returned for an unknown constant. It is also what the image sizes hold before
		// setImageSize.
		int measure = -1;
		
		if (measurement == MEASUREMENT_IMAGEWIDTH) {
			measure = imageWidth;
		} else if (measurement == MEASUREMENT_IMAGEHEIGHT) {
			measure = imageHeight;
		} else if (measurement == MEASUREMENT_TOPOLOGYWIDTH) {
			// With an 800 pixel image and the default 10 pixel margins, this gives 780. Before
			// setImageSize is called, the width is -1, so this gives -21.
			measure = imageWidth - ((Integer)properties.get(TopologyAttribute.MARGIN_LEFT)).intValue() - ((Integer)properties.get(TopologyAttribute.MARGIN_RIGHT)).intValue();
		} else if (measurement == MEASUREMENT_TOPOLOGYHEIGHT) {
			measure = imageHeight - ((Integer)properties.get(TopologyAttribute.MARGIN_TOP)).intValue() - ((Integer)properties.get(TopologyAttribute.MARGIN_BOTTOM)).intValue();
		} else if (measurement == MEASUREMENT_MARGINLEFT) {
			measure = ((Integer)properties.get(TopologyAttribute.MARGIN_LEFT)).intValue();
		} else if (measurement == MEASUREMENT_MARGINRIGHT) {
			measure = ((Integer)properties.get(TopologyAttribute.MARGIN_RIGHT)).intValue();
		} else if (measurement == MEASUREMENT_MARGINTOP) {
			measure = ((Integer)properties.get(TopologyAttribute.MARGIN_TOP)).intValue();
		} else if (measurement == MEASUREMENT_MARGINBOTTOM) {
			measure = ((Integer)properties.get(TopologyAttribute.MARGIN_BOTTOM)).intValue();
		}

		return measure;
	}
	
	/* ---
	METHODS 
	*/
	protected DataSource getDataSource() {
		return dataSource;
	}
	/**
	 * The order matters. First the current tables are written back to the old source and its
	 * NodeDescs are detached with a null desc. Then the new source's stored tables are adopted, or
	 * fresh empty ones if it has none. Then the source is given null tables and its NodeDescs are
	 * attached to this desc.
	 */
	protected synchronized void setDataSource(DataSource ds) {
		if (dataSource != null) {
			// merge data back to the old dataSource and detach us from its NodeDescs
			InternalDSUtil.setVizAttrs(dataSource, nodeAttrHash, locAttrHash);
			setTopDescAndAttrsOnAllNodes(dataSource, null, InternalDSUtil.getNodeAttrHash(dataSource), InternalDSUtil.getLocAttrHash(dataSource)); // null removes us from the NodeDescs
		}
		
		dataSource = ds;

		// NodeDesc extension hashtables
		nodeAttrHash = new Hashtable();
		locAttrHash = new Hashtable();
		
		if (InternalDSUtil.getNodeAttrHash(dataSource) != null) {
			nodeAttrHash = InternalDSUtil.getNodeAttrHash(dataSource);
		} 

			
		if (InternalDSUtil.getLocAttrHash(dataSource) != null) {
			locAttrHash = InternalDSUtil.getLocAttrHash(dataSource);
		} 
		
		// Tie us into the data source
		InternalDSUtil.setVizAttrs(dataSource, null, null);
		setTopDescAndAttrsOnAllNodes(dataSource, this, nodeAttrHash, locAttrHash);
		// see if we currently have any attribute tables, if not set one up
		if (nodeAttrHash.size() == 0 || locAttrHash.size() == 0) {
			System.err.println("TOPD WHOA WHOA WHOA WHOA WHAT?!@?!?");
			getDefaultNodeDesc().setupHashtables();
			getDefaultNodeDesc().setDefaults();
		} 
	}
	
	/** When a DataSource is set on a TopologyDesc, the dataSource's NodeDesc's need to be synched.
	*/
	private void setTopDescAndAttrsOnAllNodes(DataSource ds, TopologyDesc topD, Hashtable nodeAttr, Hashtable locAttr) {
		// The default NodeDesc comes first, then every node, then every node type. Only those
		// holding a NodeDesc under the viz$nodedesc key are updated. Passing null for topD
		// detaches them.
		ds.getDefaultNodeDesc().setTopDescAndAttrs(topD, nodeAttr, locAttr); 
		Iterator iter = ds.getDataSourceUtil().getNodeIterator();
		Object id;
		
		Object key = ds.getSpecificKey(DataSource.NODEDESC_KEY);
		NodeDesc nd;

		while (iter.hasNext()) {
			id = iter.next();
			Node n = ds.getNodeById(id); 
			
			if (n.getAttribute(key) != null) {
				nd = (NodeDesc)n.getAttribute(key);
				nd.setTopDescAndAttrs(topD, nodeAttr, locAttr);
			}
		}
	
		/* Node types may carry their own NodeDescs as well. */
		
		iter = ds.getDataSourceUtil().getNodeTypeIterator();
		// With no node type iterator, node types are skipped.
		if (iter != null) {
			// the node type iterator may be absent
			
			while (iter.hasNext()) {
				id = iter.next();
				NodeType nt = ds.getNodeType(id); 
      
				if (nt.getAttribute(key) != null) {
					nd = (NodeDesc)nt.getAttribute(key);
					nd.setTopDescAndAttrs(topD, nodeAttr, locAttr);
				}
			}
		}
	}
	
	/** Sets the size of the image for this TopologyDesc. 
	@param width The width of the image.
	@param height The height of the image.
	*/
	public void setImageSize(int width, int height) {
		imageWidth = width;
		imageHeight = height;
	}
	
	/** Sets the LayoutManager for this Topology.
	@param layoutManager The LayoutManager to be set.
	*/
	public void setLayoutManager(LayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}
	
	/** Returns the LayoutManager for this Topology, creating a HierarchicalLayout if none is set.
	@return The LayoutManager, or null if the default one could not be created.
	*/
	public LayoutManager getLayoutManager() {

		// Created lazily by class name. getConstructor matches parameter types exactly, so the
		// type asked for is TopologyDesc, which subclasses pass as. If creation fails, the trace is
		// printed and null is returned, and the next call tries again.
		if (layoutManager == null) {
			try {
				Class layoutManClass = Class.forName("oracle.viz.iview.layout.HierarchicalLayout");
				Class argtypes[] = new Class[1];
				argtypes[0] = TopologyDesc.class;
				Object args[] = new Object[1];
				args[0] = this;
				layoutManager = (LayoutManager) layoutManClass.getConstructor(argtypes).newInstance(args);
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
		return layoutManager;
	}
	
	/** Sets this TopologyD's indication of which RenderTopology will be used as the renderer for the graphics.
	@param renderer The RenderTopology that will be set.
	*/
	protected void setRenderer(RenderTopology renderer){
		this.renderer = renderer;
	}
	
	/** Gets this TopologyD's indication of which RenderTopology is being used for the graphics; may return null!
	@return The RenderTopology that is set.
	*/
	protected RenderTopology getRenderer(){
		return renderer;
	}
	
	public NodeDesc getDefaultNodeDesc() {
		return dataSource.getDefaultNodeDesc();
	}
	
	public LinkDesc getDefaultLinkDesc() {
		return dataSource.getDefaultLinkDesc();
	}

	/** Sets the relative zoom of the topology (i.e. 1.25 would be 125% of the default viewing size). Infinities are not accepted values. 
	this method alters the offset to the top-left hand corner should the zoom factor be altered. In effect, it keeps the same part of the image in the same portion of the window.
	*/
	public void setZoomFactor(double zoomFactor) {
		// An infinite factor leaves both the zoom and the offset unchanged.
		if (zoomFactor == Double.POSITIVE_INFINITY || zoomFactor == Double.NEGATIVE_INFINITY) {
		} else {
			double oldzoom = this.zoomFactor;
			this.zoomFactor = zoomFactor;
			double hOffset = (double)getHorizontalOffset();
			double vOffset = (double)getVerticalOffset();
			// The offset is rescaled so the same part of the image stays in place. For example,
			// offset 200 at zoom 2.0 is 100 at zoom 1.0, and becomes 150 at zoom 1.5. Each axis is
			// rounded to the nearest pixel.
			if (oldzoom != 1.0) {
				hOffset /= oldzoom;
				vOffset /= oldzoom;
			}
			hOffset *= zoomFactor;
			vOffset *= zoomFactor;
			setOffset((int)Math.round(hOffset), (int)Math.round(vOffset));
	
		}
	}
	
	/** Returns the relative zoom of the topology (i.e. 1.25 would be 125% of the default viewing size).
	*/
	public double getZoomFactor() {
		return zoomFactor;
	}

	/** Sets the offset to move the topology (for display purposes). Is in pixels.
	@param offset The horizontal and vertical offset.
	*/
	public void setOffset(Point offset) {
		setOffset(offset.x, offset.y);
	}
	
	/** Sets the offset to move the topology (for display purposes). Is in pixels.
	@param horizontalOffset The horizontal offset that must be traveled right to compensate for the topology being too big for the frame.
	@param verticalOffset The vertical offset that must be traveled to compensate for the topology being too big for the frame.
	*/
	public void setOffset(int horizontalOffset, int verticalOffset) {
		this.horizontalOffset = horizontalOffset;
		this.verticalOffset = verticalOffset;
	}
	
	/** Returns the distance from the top of the frame (in pixels) that must be traversed to compensate for the topology being too big for the frame.
	@return The distance from the top of the frame.
	*/ 
	public int getVerticalOffset() {
		return verticalOffset;
	} 

	/** Returns the distance from the left of the frame (in pixels) that must be traversed to compensate for the topology being too big for the frame.
	@return The distance from the left of the the frame.
	*/
	public int getHorizontalOffset() {
		return horizontalOffset;
	} 
	
	/** Returns the offset.
	@return The offset as a Point.
	*/
	public Point getOffset() {
		// A new Point is returned on each call, so changing it does not move the topology.
		return new Point(horizontalOffset, verticalOffset);
	}
	
	/** Sets whether the initial zoom should be zoomed on creation so the whole topology fits in the display window.
	@param zoomBestFit  Whether to zoom to a best fit display of the topology.
	*/
	public void setZoomBestFit(boolean zoomBestFit) {
		this.zoomBestFit = zoomBestFit;
	}
	
	/** Returns whether the initial zoom is zoomed so that the whole topology fits in the display window.
	@return  Whether the initial zoom is zoomed so that the whole topology fits in the display window
	*/
	public boolean getZoomBestFit() {
		return zoomBestFit;
	}
	
	
	/* ------------------------------------------------------------------------------------------------------
	Attribute handling routines
	*/
	
	/** Removes this NodeAttribute from all NodeDescs that have a defined (overridden) value for this NodeAttribute, so the topology will then use the value set on the default NodeDesc.
	Specifically, every NodeDesc other than the default NodeDesc in the shadow Hashtable registered in nodeAttrHash is notified and cleared, and only the default NodeDesc's value is kept. 
	@param attribute The NodeAttribute to remove from the NodeDescs.
	*/
	public void useDefaultAttributeValue(NodeAttribute attribute) {
		// Expects nodeAttrHash to already hold a shadow table for this attribute.
		Hashtable attrHash = (Hashtable)nodeAttrHash.get(attribute);
		NodeDesc defNodeD = dataSource.getDefaultNodeDesc();
		Object defaultValue = attrHash.get(defNodeD);
		
		Enumeration nodeDEnum = attrHash.keys();
		while (nodeDEnum.hasMoreElements()) {
			NodeDesc nodeD = (NodeDesc)nodeDEnum.nextElement();
			// Each overriding NodeDesc is notified before the shadow table is cleared.
			if (nodeD != defNodeD) {
				nodeD.updatedAttribute(attribute);
			}
		}
		
		// and then to make reality point to defaults
		attrHash.clear();
		attrHash.put(defNodeD, defaultValue);
	}
		
	/** Removes the overridden value of this ContentAttribute from all NodeDescs in every location, so the topology will then use the value set on the default NodeDesc.
	@param attribute The ContentAttribute to remove from the NodeDescs.
	*/

	public void useDefaultAttributeValue(ContentAttribute attribute) {

	  Iterator locIter = NodeDesc.allLocations.iterator();
		
		while (locIter.hasNext()) {
			useDefaultAttributeValue(((Integer)locIter.next()), attribute);
		}

	}
	
	/** Clears the ContentAttribute for all NodeDescs in a specified location.
	@param location The location to clear ContentAttributes from. 
	@param inside Whether this is from inside or outside the node.
	*/
	public void useDefaultAttributeValue(int location, boolean inside, ContentAttribute attribute) {

	  // For example, outside location 3 maps to index 11, while outside locations 0 and 1 keep
	  // their index.
	  if ( inside == false ) {
			// outside locations are offset by LOCATION_OUTER, except for NONE and CENTER
			if ( !(location == NodeDesc.LOCATION_CENTER || location == NodeDesc.LOCATION_NONE) ) {
				location = location + NodeDesc.LOCATION_OUTER;
			}
	  }
	  
		// A location outside the range of intToInteger throws ArrayIndexOutOfBoundsException.
		Integer partInteger = NodeDesc.intToInteger[location];
		useDefaultAttributeValue(partInteger, attribute);

	}


	/** Clears the ContentAttribute for all NodeDescs in a specified location.
	@param partIdx The location to clear ContentAttributes from. 
	*/
	protected void useDefaultAttributeValue(Integer partIdx, ContentAttribute attribute) {
		Hashtable locHash = (Hashtable)locAttrHash.get(partIdx);
		NodeDesc defNodeD = dataSource.getDefaultNodeDesc();
		// Unlike the NodeAttribute version, the default's entry is left in place. Only NodeDescs
		// that actually held a value are notified.
		Hashtable locInNode = (Hashtable)locHash.get(defNodeD);
		Object defaultValue = locInNode.get(attribute);
		
		Enumeration nodeDEnum = locHash.keys();
		while (nodeDEnum.hasMoreElements()) {
			NodeDesc nodeD = (NodeDesc)nodeDEnum.nextElement();
			if (nodeD != defNodeD) {
				// only notify NodeDescs that actually had a value for this attribute
				locInNode = (Hashtable)locHash.get(nodeD);
				if (locInNode.remove(attribute) != null) {
					nodeD.updatedAttribute(attribute);
				}
			}
		}
	}

	/** This method does nothing 
	*/
	public void useDefaultAttributeValue(LinkAttribute attribute) {
	}

	
	/** Resets the TopologyDesc to a clean state.
	*/
	protected void reset() {
		// Attributes are cleared and the source reattached before the view state returns to zoom
		// 1.0, no offset and time 0.
		clearAttr();

		zoomFactor = 1.0d;
		zoomBestFit = false;	
		
		horizontalOffset = 0;
		verticalOffset = 0;

		curTime = 0;
	}
	
	/** Clears all the attributes set within this TopologyDesc and re-attaches the current data source.
	 */
	protected void clearAttr() {
		// Clearing the tables and then reattaching the same source writes those same, now empty,
		// tables back to it. They are read back empty, so setDataSource rebuilds them through the
		// default NodeDesc.
		nodeAttrHash.clear();
		locAttrHash.clear();
		System.gc(); // hint to garbage collect
		setDataSource(getDataSource());
	}

}

/*
 * Base class for layout strategies. A subclass takes a node container in layoutNodes and returns a
 * LayoutNodeContainer, the type that holds a layout node with coordinates for each viz id. This
 * class keeps the topology description and one layout descriptor per manager. It also defines
 * shared attribute keys for nodes and links, and the Integer location-type codes. The hooks for
 * drawing before and after the nodes do nothing by default, so a subclass overrides only the ones
 * it needs.
 */
package oracle.viz.iview.layout;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.types.LinkAttribute;
import oracle.viz.iview.types.NodeAttribute;
import oracle.viz.iview.types.TopologyDesc;

/**
 * The Layout Manager is responsible for laying out the given data-set based on the topology description and the root node (focus).
 * It is also responsible for creating the LayoutType descriptor.
 */
public abstract class LayoutManager  {
     /**
      * Topology description passed to the constructor and stored as given, so it is null if the
      * caller passed null.
      */
     protected  TopologyDesc    topD                      = null;
     /**
      * Created in the constructor. getLayoutDesc returns this same object each time, so changes
      * made through the getter are seen here.
      */
     protected  LayoutDesc      layoutD                   = null;

     /**
      * Node attribute key. LayoutNodeContainer.insertVizNode sets it to Boolean.FALSE on every
      * node it inserts.
      */
     public static final NodeAttribute CALLOUT_LN_FOR_DIMS  = InternalDescUtil.createNodeAttribute("CalloutLNForDims");
     public static final NodeAttribute USE_THIS_NODED_FOR_DIMS  = InternalDescUtil.createNodeAttribute("UseThisNodeDForDims");
     public static final NodeAttribute LAYOUTNODE  = InternalDescUtil.createNodeAttribute("LayoutNode");

     /**
      * Link attribute keys created through InternalDescUtil in the same way as the node keys
      * above, one for each end of a link.
      */
     public static final LinkAttribute SRCLOC  = InternalDescUtil.createLinkAttribute("SourceLocation");
     public static final LinkAttribute DESTLOC  = InternalDescUtil.createLinkAttribute("DestinationLocation");


 	// Location Types. Every nodetype has to find a location based on the relative type and the relative to object,
 	// or a location type "by itself".
 	public static final Integer LOC_TOP_CENTER_FULLWIDTH = new Integer(0);
    /**
     * Each alias is assigned the same Integer object as the name it points to, so alias and
     * original are equal under both equals and ==. The codes made with new Integer are distinct
     * objects covering 0 to 44 with no value repeated, so two different codes never compare equal.
     */
    public static final Integer LOC_CENTERFULL_TOPFULL = LOC_TOP_CENTER_FULLWIDTH;
 	public static final Integer LOC_TOP_CENTER_INNERWIDTH = new Integer(1);
    /**
     * This is not an alias: it gets its own code 23. Code 1, the centered inner-width top code, is
     * reused below as LOC_CENTERINNER_TOPFULL.
     */
    public static final Integer LOC_CENTERFULL_TOPINNER = new Integer(23);
 	public static final Integer LOC_LEFT_CENTER_FULLHEIGHT = new Integer(2);
    public static final Integer LOC_LEFTFULL_CENTERFULL = LOC_LEFT_CENTER_FULLHEIGHT;
 	public static final Integer LOC_LEFT_CENTER_INNERHEIGHT = new Integer(3);
    public static final Integer LOC_LEFTFULL_CENTERINNER = LOC_LEFT_CENTER_INNERHEIGHT;
 	public static final Integer LOC_RIGHT_CENTER_FULLHEIGHT = new Integer(4);
    public static final Integer LOC_RIGHTFULL_CENTERFULL = LOC_RIGHT_CENTER_FULLHEIGHT;
 	public static final Integer LOC_RIGHT_CENTER_INNERHEIGHT = new Integer(5);
    public static final Integer LOC_RIGHTFULL_CENTERINNER = LOC_RIGHT_CENTER_INNERHEIGHT;
 	public static final Integer LOC_BOTTOM_CENTER_FULLWIDTH = new Integer(6);
    public static final Integer LOC_CENTERFULL_BOTTOMFULL = LOC_BOTTOM_CENTER_FULLWIDTH;
 	public static final Integer LOC_BOTTOM_CENTER_INNERWIDTH = new Integer(7);
    public static final Integer LOC_CENTERFULL_BOTTOMINNER = new Integer(25);

 	public static final Integer LOC_FULL_TOP_LEFT = new Integer(8);
	public static final Integer LOC_LEFTFULL_TOPFULL = LOC_FULL_TOP_LEFT;
 	public static final Integer LOC_FULL_TOP_RIGHT = new Integer(9);
	public static final Integer LOC_RIGHTFULL_TOPFULL = LOC_FULL_TOP_RIGHT;
 	public static final Integer LOC_FULL_BOTTOM_LEFT = new Integer(10);
	public static final Integer LOC_LEFTFULL_BOTTOMFULL = LOC_FULL_BOTTOM_LEFT;
 	public static final Integer LOC_FULL_BOTTOM_RIGHT = new Integer(11);
	public static final Integer LOC_RIGHTFULL_BOTTOMFULL = LOC_FULL_BOTTOM_RIGHT;

 	public static final Integer LOC_INNER_TOP_LEFT = new Integer(12);
	public static final Integer LOC_LEFTINNER_TOPINNER = LOC_INNER_TOP_LEFT;
	/**
	 * The _INNERONLY corner variants get their own codes (30, 34, 31, 35). These are separate from
	 * the plain inner corner codes 12 to 15, which are shared by the older and newer names.
	 */
	public static final Integer LOC_LEFTINNER_TOPINNER_INNERONLY = new Integer(30);
 	public static final Integer LOC_INNER_TOP_RIGHT = new Integer(13);
	public static final Integer LOC_RIGHTINNER_TOPINNER = LOC_INNER_TOP_RIGHT;
	public static final Integer LOC_RIGHTINNER_TOPINNER_INNERONLY = new Integer(34);
 	public static final Integer LOC_INNER_BOTTOM_LEFT = new Integer(14);
	public static final Integer LOC_LEFTINNER_BOTTOMINNER = LOC_INNER_BOTTOM_LEFT;
	public static final Integer LOC_LEFTINNER_BOTTOMINNER_INNERONLY = new Integer(31);
 	public static final Integer LOC_INNER_BOTTOM_RIGHT = new Integer(15);
	public static final Integer LOC_RIGHTINNER_BOTTOMINNER = LOC_INNER_BOTTOM_RIGHT;
	public static final Integer LOC_RIGHTINNER_BOTTOMINNER_INNERONLY = new Integer(35);

 	public static final Integer LOC_CENTER_FULL = new Integer(16);
	public static final Integer LOC_CENTERFULL_CENTERFULL = LOC_CENTER_FULL;
 	public static final Integer LOC_CENTER_INNER = new Integer(17);
	public static final Integer LOC_CENTERINNER_CENTERINNER = LOC_CENTER_INNER;
	public static final Integer LOC_CENTERINNER_CENTERINNER_INNERONLY = new Integer(38);

 	public static final Integer LOC_INNER_LEFT_CENTER_INNERHEIGHT = new Integer(18);
	/**
	 * Here the mapping is reversed. The older inner-height name maps to the _INNERONLY name, and
	 * the plain LEFTINNER_CENTERINNER form gets a new code, 28.
	 */
	public static final Integer LOC_LEFTINNER_CENTERINNER_INNERONLY = LOC_INNER_LEFT_CENTER_INNERHEIGHT;
	public static final Integer LOC_LEFTINNER_CENTERINNER = new Integer(28);
	public static final Integer LOC_LEFTINNER_CENTERFULL = new Integer(29);
 	public static final Integer LOC_INNER_RIGHT_CENTER_INNERHEIGHT = new Integer(19);
	public static final Integer LOC_RIGHTINNER_CENTERINNER_INNERONLY = LOC_INNER_RIGHT_CENTER_INNERHEIGHT;
	public static final Integer LOC_RIGHTINNER_CENTERINNER = new Integer(26);
	public static final Integer LOC_RIGHTINNER_CENTERFULL = new Integer(27);
 	public static final Integer LOC_INNER_TOP_CENTER_INNERWIDTH = new Integer(20);
	public static final Integer LOC_CENTERINNER_TOPINNER_INNERONLY = LOC_INNER_TOP_CENTER_INNERWIDTH;
	public static final Integer LOC_CENTERINNER_TOPINNER = new Integer(22);
	/**
	 * This points to code 1, the same object as LOC_TOP_CENTER_INNERWIDTH, and not to the
	 * inner-top code 22.
	 */
	public static final Integer LOC_CENTERINNER_TOPFULL = LOC_TOP_CENTER_INNERWIDTH;
 	public static final Integer LOC_INNER_BOTTOM_CENTER_INNERWIDTH = new Integer(21);
	public static final Integer LOC_CENTERINNER_BOTTOMINNER_INNERONLY = LOC_INNER_BOTTOM_CENTER_INNERWIDTH;
	public static final Integer LOC_CENTERINNER_BOTTOMINNER = new Integer(24);
	public static final Integer LOC_CENTERINNER_BOTTOMFULL = LOC_BOTTOM_CENTER_INNERWIDTH;

	public static final Integer LOC_LEFTINNER_TOPFULL = new Integer(32);
	public static final Integer LOC_LEFTINNER_BOTTOMFULL = new Integer(33);
	public static final Integer LOC_RIGHTINNER_TOPFULL = new Integer(36);
	public static final Integer LOC_RIGHTINNER_BOTTOMFULL = new Integer(37);

	public static final Integer LOC_CENTERINNER_CENTERFULL = new Integer(39);

	public static final Integer LOC_LEFTFULL_TOPINNER = new Integer(40);
	public static final Integer LOC_LEFTFULL_BOTTOMINNER = new Integer(41);
	public static final Integer LOC_RIGHTFULL_TOPINNER = new Integer(42);
	public static final Integer LOC_RIGHTFULL_BOTTOMINNER = new Integer(43);
	public static final Integer LOC_CENTERFULL_CENTERINNER = new Integer(44);

 	/**
 	 * Only stores the topology description and creates an empty layout descriptor. No layout work
 	 * happens until layoutNodes is called.
 	 */
 	public LayoutManager(TopologyDesc topD) {
         this.topD = topD;
         layoutD = new LayoutDesc();
 	}

    public LayoutDesc getLayoutDesc() {
        return layoutD;
    }

    /**
     * Subclasses do the layout here. The container they return is the one the buffer hooks below
     * receive as their layout argument.
     */
    public abstract LayoutNodeContainer layoutNodes(NodeContainer nodeC);

    /**
     * Returns null by default. It pairs with drawBufferBeforeNodes, which takes the same layout,
     * origin and scale arguments.
     */
    public Rectangle2D.Double getBoundingRectForBufferBeforeNodes(LayoutNodeContainer layout, int originX, int originY, double scaleFactor){
        return null;
    }
    public void drawBufferBeforeNodes(Graphics2D g, LayoutNodeContainer layout, int originX, int originY, double scaleFactor){
    }

    /**
     * Returns null by default. It pairs with drawBufferAfterNodes, which takes the same layout,
     * origin and scale arguments.
     */
    public Rectangle2D.Double getBoundingRectForBufferAfterNodes(LayoutNodeContainer layout, int originX, int originY, double scaleFactor){
        return null;
    }
    public void drawBufferAfterNodes(Graphics2D g, LayoutNodeContainer layout, int originX, int originY, double scaleFactor){
    }
    /**
     * This no-argument overload returns the antialias flag for the draw buffers, false by default.
     * The one-argument overload below ignores its value, so the result stays false unless a
     * subclass overrides both.
     */
    public boolean setDrawBufferAntiAlias(){
        return false;
    }
    public void setDrawBufferAntiAlias(boolean antialias){
    }

 }

/*
 * Offers static methods that pass calls through to NodeDesc and TopologyDesc operations, plus
 * factories for attribute keys and descriptors, so code outside the types package can use them.
 * Each delegating method passes its arguments through unchanged, except drawNodeBackground, which
 * also supplies the current time from the shared TopologyDesc instance. The class holds no state
 * of its own beyond two constants, and the only shared object it reaches for itself is the
 * TopologyDesc returned by getInstance.
 */
package oracle.viz.iview.types;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;

import oracle.viz.iview.RenderTopology;
import oracle.viz.iview.ds.DataSource;

public class InternalDescUtil {
// Helper class so that internal API classes can access methods protected in the types package.

    public static DataSource getDataSource(TopologyDesc topD) {
        return topD.getDataSource();
    }

    public static void setDataSource(TopologyDesc topD, DataSource dataSource) {
        topD.setDataSource(dataSource);
    }

    public static RenderTopology getRenderer(TopologyDesc topD) {
        return topD.getRenderer();
    }

    public static void setRenderer(TopologyDesc topD, RenderTopology renderTop) {
        topD.setRenderer( renderTop );
    }

    public static TopologyDesc getTopologyDescInstance() {
        return TopologyDesc.getInstance();
    }

    public static Rectangle2D.Double getLocationRect(NodeDesc nodeD, int location, boolean inside, double zoomFactor, boolean drawFull ) {
        return nodeD.getLocationRect(location, inside, zoomFactor, drawFull);
    }

    public static boolean mustRedrawCacheImage(NodeDesc nodeD, double zoomFactor, Boolean drawFull) {
        return nodeD.mustRedrawCacheImage( zoomFactor, drawFull );
    }

    public static int getCacheImageType(NodeDesc nodeD) {
        return nodeD.getCacheImageType();
    }

    /**
     * The time is read from the singleton TopologyDesc at call time, not from nodeD, so the
     * background is drawn for whatever time that shared instance currently holds.
     */
    public static void drawNodeBackground(NodeDesc nodeD, Graphics2D buffer, int leftX, int topY, double zoomFactor, Boolean drawFull) {
        nodeD.drawNodeBackground( buffer, TopologyDesc.getInstance().getCurTime(), leftX, topY, zoomFactor, drawFull );
    }

    public static int[] getActiveLocations(NodeDesc nodeD, boolean inside) {
        return nodeD.getActiveLocations( inside );
    }

    public static void drawNodeLocation(NodeDesc nodeD, int location, boolean inside, Graphics2D buffer, int leftX, int topY, double zoomFactor,
                                 Boolean drawFull) {
        nodeD.drawNodeLocation( location, inside, buffer, leftX, topY, zoomFactor, drawFull );
    }


    public static void setAppearanceImage( NodeDesc nodeD, Boolean highlight, Image appearanceImage ) {
        nodeD.setAppearanceImage( highlight, appearanceImage );
    }
    public static Image getAppearanceImage(NodeDesc nodeD, Boolean highlight ) {
        return nodeD.getAppearanceImage( highlight );
    }

    public static NodeAttribute createNodeAttribute(String key) {
        return new NodeAttribute( key );
    }

    /**
     * A new LinkAttribute equals an existing one with the same key string, but
     * LinkAttribute.isValidType matches keys by identity and so rejects any non-null value for it.
     */
    public static LinkAttribute createLinkAttribute(String key) {
        return new LinkAttribute( key );
    }

    /**
     * Passing a parent makes the new link descriptor fall back to that parent for properties it
     * has not set. Passing null gives a root descriptor that loads its own defaults.
     */
    public static LinkDesc createLinkDesc(LinkDesc linkD) {
        return new LinkDesc(linkD);
    }



    public static TopologyDesc createTopologyDesc(DataSource ds) {
        return new TopologyDesc(ds);
    }

    public static NodeDesc createNodeDesc(NodeDesc nodeD) {
        return new NodeDesc(nodeD);
    }

    public static final NodeAttribute NODE_EXPAND = new NodeAttribute("NodeExpand");

    public static void clearAttributes(NodeDesc nodeD) {
        nodeD.clearAttributes();
    }

    /**
     * Inside parts are the indices above LOCATION_NONE up to and including LOCATION_NORTHWEST, and
     * isOutside takes everything above LOCATION_NORTHWEST, so no index is ever both inside and
     * outside.
     */
    public static boolean isInside(int partIdx) {
        return partIdx > NodeDesc.LOCATION_NONE && partIdx <= NodeDesc.LOCATION_NORTHWEST;
    }

    public static boolean isOutside(int partIdx) {
        return partIdx > NodeDesc.LOCATION_NORTHWEST;
    }

    public static final int LOCATION_OUTER = 8;


    public static void reset(TopologyDesc topD) {
            topD.reset();
    }

    public static void clearAttr(TopologyDesc topD) {
            topD.clearAttr();
    }

    public static void setMustRedraw(NodeDesc nodeD) {
        nodeD.setMustRedraw();
    }

    public static void setMustRecalc(NodeDesc nodeD) {
        nodeD.setMustRecalc();
    }

    public static void setupHashtables(NodeDesc nodeD) {
        nodeD.setupHashtables();
    }

    public static void setDefaults(NodeDesc nodeD) {
        nodeD.setDefaults();
    }

    public static void setTopDescAndAttrs(NodeDesc nodeD, TopologyDesc topD, Hashtable nodeAttr, Hashtable locAttr) {
        nodeD.setTopDescAndAttrs(topD, nodeAttr, locAttr);
    }


}

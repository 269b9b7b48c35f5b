/*
 * Extends the node container with a table of layout nodes keyed by viz id, a zoom factor, and a
 * bounding rectangle that computeBoundingRect derives from those nodes. The viz data table is
 * taken from the source container at construction and used as is until the first change. The
 * overridden deleteVizLink, addVizLink, deleteVizNode and sortLinksFromNode each run copyVizData
 * first, which builds a private copy of the table and its link vectors. A flag makes this copy
 * happen at most once. insertVizNode and deleteVizNode keep the viz data and the layout node table
 * in step, and deleteVizNode also removes the deleted node from its neighbours' link lists.
 */
package oracle.viz.iview.layout;

import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.ds.InternalDSUtil;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
*       Node container that additionally keeps the layout nodes (by viz id) used by the layout manager and the renderer.
*       The viz data shared with the source container is copied before the first modification.
*/

public class LayoutNodeContainer extends NodeContainer {
    private final static boolean debug = false;

    /**
     * Scale passed to every node measurement in computeBoundingRect, 1.0 until setZoomFactor
     * changes it. Changing it does not recompute the rectangle.
     */
    double zoomfactor = 1.0;

    /**
     * Null until setBoundingRect or the first computeBoundingRect. Later computations update this
     * same object in place, so a reference returned by getBoundingRect sees the new values.
     */
    Rectangle2D.Double boundingRect = null;

    protected  TopologyDesc    topD                      = null;
    /**
     * Maps viz id to LayoutNode. Hashtable rejects null keys and values, so addLayoutNode needs a
     * node with a non-null viz id.
     */
    protected Hashtable layoutNodes = new Hashtable();

    /**
     * Filled through insertDataId and emptied by clearDataIdSet. It is created in the constructor,
     * so it is never null.
     */
    protected Set dataIdSet;

    /**
     * Writes the message with a class-name prefix to both standard output and standard error.
     */
    private void log(String s){
        System.out.println("LayoutNodeContainer: "+s);
        System.err.println("LayoutNodeContainer: "+s);
    }

    /**
     * With a null source nothing is taken over, so vizData, focus and depth keep whatever the
     * inherited construction set. Otherwise vizData refers to the table returned for the source
     * and stays shared until a mutating call copies it.
     */
    public LayoutNodeContainer(TopologyDesc topD, NodeContainer nodeC) {
        this.topD = topD;
        dataIdSet = new HashSet();
        if (nodeC != null) {
            vizData = InternalDSUtil.getVizData(nodeC);
            setFocus(nodeC.getFocus());
            setDepth(nodeC.getDepth());
        }
    }

    /**
     * Replaces any layout node already registered under the same viz id.
     */
    public void addLayoutNode(LayoutNode lNode){
        layoutNodes.put(lNode.getVizId(), lNode);
    }
    public LayoutNode getLayoutNode(Object vizId){
        // This guard is needed because Hashtable.get throws NullPointerException on a null key. A
        // null id simply yields no node.
        if (vizId == null){
            return null;
        }
        return (LayoutNode)layoutNodes.get(vizId);
    }

    /**
     * Set by copyVizData and never reset, so the table is copied at most once per container.
     */
    private boolean vizDataCopied = false;

    /**
     * Builds a private copy of the viz data table, so edits made here leave the table taken from
     * the source container untouched. Afterwards vizData points at the copy, and the flag stops
     * later calls from copying again.
     */
    private void copyVizData() {

        Hashtable newVizData = new Hashtable(vizData.size());
        Enumeration vizDataEnum = vizData.keys();
        while (vizDataEnum.hasMoreElements()) {
            Object vizId = vizDataEnum.nextElement();
            Object[] vizDataInfo = (Object[]) vizData.get(vizId);
            int length = vizDataInfo.length;
            Object[] newVizDataInfo = new Object[length];
            newVizData.put(vizId, newVizDataInfo);

            // Copy the information here.
            newVizDataInfo[0] = vizDataInfo[0];
            Vector newVect, oldVect;
            oldVect = (Vector) vizDataInfo[1];
            Object[] vectArr;
            Object[] oldLink;
            Object[] newLink;
            // Slot 1 holds the outgoing link records; addVizLink creates it on the source side. A
            // null vector stays null in the copy.
            if(oldVect != null) {
                newVect = new Vector(oldVect.size());
                newVizDataInfo[1] = newVect;
                vectArr = oldVect.toArray();
                for (int i = 0; i < vectArr.length; i++) {
                    oldLink = (Object[]) vectArr[i];
                    // Each link record gets a new array of the same length, with only slots 0 and
                    // 1 carried over by reference, so later slots are null. Removing or reordering
                    // records in the new vector no longer affects the source.
                    newLink = new Object[oldLink.length];
                    newLink[0] = oldLink[0];
                    newLink[1] = oldLink[1];
                    newVect.add(i, newLink);
                }
            }
            // Slot 2 holds the incoming link records and is copied the same way.
            oldVect = (Vector) vizDataInfo[2];
            if(oldVect != null) {
                newVect = new Vector(oldVect.size());
                newVizDataInfo[2] = newVect;
                vectArr = oldVect.toArray();
                for (int i = 0; i < vectArr.length; i++) {
                    oldLink = (Object[]) vectArr[i];
                    newLink = new Object[oldLink.length];
                    newLink[0] = oldLink[0];
                    newLink[1] = oldLink[1];
                    newVect.add(i, newLink);
                }
            }

        }
        vizData = newVizData;
        vizDataCopied = true;

    }

    /**
     * Copies the table before the inherited removal, so the link is dropped only from this
     * container's copy.
     */
    public void deleteVizLink(Object srcVizId, Object dstVizId, Link link){
       if (!vizDataCopied) {
          copyVizData();
       }
       super.deleteVizLink(srcVizId,dstVizId,link);
    }

    /**
     * The copy runs before the null check, so even a call that returns early leaves the container
     * working on its own table.
     */
    public void addVizLink(Object srcVizId, Object dstVizId, Link link) {
       if (!vizDataCopied) {
          copyVizData();
       }
       if (srcVizId == null || dstVizId == null || link == null) return;
       Object[] srcInfo = (Object[]) vizData.get(srcVizId);
       Object[] dstInfo = (Object[]) vizData.get(dstVizId);
       // A missing source gets a new three-slot entry with only its outgoing vector, and a missing
       // destination gets one with only its incoming vector. This gives the inherited addVizLink a
       // place to record each end; slot 0 of such entries stays null.
       if (srcInfo == null) {
           srcInfo = new Object[3];
           srcInfo[1] = new Vector(1);
           vizData.put(srcVizId, srcInfo);
       }
       if (dstInfo == null) {
           dstInfo = new Object[3];
           dstInfo[2] = new Vector(1);
           vizData.put(dstVizId, dstInfo);
       }
       super.addVizLink(srcVizId, dstVizId, link);
    }

    /**
     * Only stores the factor. Call computeBoundingRect again to get the rectangle at the new
     * scale.
     */
    public void setZoomFactor(double zoomfactor){
        this.zoomfactor = zoomfactor;
    }

    public void setBoundingRect(Rectangle2D.Double rect){
        this.boundingRect = rect;
    }

    public double getZoomFactor(){
        return zoomfactor;
    }

    public Rectangle2D.Double getBoundingRect(){
        return this.boundingRect;
    }

    /**
     * Unions the boxes of all layout nodes, starting from the focus node. Each box starts at the
     * node's coordinates moved up by its outer north height and left by its outer west width, both
     * rounded to whole units, and has the full width and height at the current zoom. Example: a
     * node at (100, 50), 80 by 40, with outer west 10 and north 5, spans 90..170 by 45..85. Adding
     * a node at (0, 0), 20 by 20, with no outer parts gives the rectangle (0, 0, 170, 85).
     */
    public void computeBoundingRect(){
        double zoomFactor  = getZoomFactor();
        double top, left, right, bottom;

        LayoutNode ln = null;
        ln = getLayoutNode(getFocus());

        if (boundingRect == null) boundingRect = new Rectangle2D.Double();

        // If the focus has no layout node, including when the focus is null, the result is an
        // empty rectangle at the origin and the loop is skipped.
        if (ln == null) {
            boundingRect.setRect(0,0,0,0);
            return;
        }

        // Measurements: 1 = width, 5 = height, 6 = outer north height, 2 = outer west width
        left = ln.getCoordX();
        double width = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor,  Boolean.FALSE);
        double height = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor,  Boolean.FALSE);
        right = ln.getCoordX() + width;
        top = ln.getCoordY();
        bottom = ln.getCoordY() + height;

        NodeDesc nodeD = ln.myNodeDesc;

        // Take the outer boundaries into account and adjust
        int outerNorthernHeight = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
        int outerWesternWidth = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));

        // Right and bottom move by the same offsets as left and top, so the box keeps its full
        // width and height. The loop below gets the same result by adding width and height to the
        // shifted corner.
        left -= outerWesternWidth;
        top  -= outerNorthernHeight;
        right -= outerWesternWidth;
        bottom -= outerNorthernHeight;

        Object nodeId = null;

        // Visits every viz id, including the focus again. Each id enumerated here needs a
        // registered layout node.
        Enumeration nodeIdEnum = getVizIdEnumeration();
        while (nodeIdEnum.hasMoreElements()){
            nodeId = nodeIdEnum.nextElement();
            ln = getLayoutNode(nodeId);
            double local_left = ln.getCoordX();
             width = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_WIDTH, zoomFactor,  Boolean.FALSE);
             height = ln.myNodeDesc.getMeasurement(NodeDesc.MEASUREMENT_FULL_HEIGHT, zoomFactor,  Boolean.FALSE);
            double local_right = ln.getCoordX() + width;
            double local_top = ln.getCoordY();
            double local_bottom = ln.getCoordY() + height;

            nodeD = ln.myNodeDesc;

            // Take the outer boundaries into account and adjust
            outerNorthernHeight = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_NORTH_HEIGHT, zoomFactor));
            outerWesternWidth = (int) Math.round(nodeD.getMeasurement(NodeDesc.MEASUREMENT_OUTER_WEST_WIDTH, zoomFactor));

            local_left -= outerWesternWidth;
            local_top  -= outerNorthernHeight;

            left = Math.min(local_left, left);
            right = Math.max(local_left + width, right);
            top = Math.min(local_top, top);
            bottom = Math.max(local_top + height, bottom);

        }

        boundingRect.setRect(left, top, (right - left), (bottom - top));
    }

    /**
     * Returns false for a null id, or for an id with no layout node; in that case the viz data is
     * left as is and not copied. Otherwise it removes the layout node, then the link records in
     * its neighbours' lists that point at this node, then the node's own entry.
     */
    public boolean deleteVizNode(Object vizId) {
       if (vizId == null) return false;

       Object ln = null;
       ln = layoutNodes.remove(vizId);
       if(ln == null) return false;
       if (!vizDataCopied) {
          copyVizData();
       }
       Object[] vizDataEntry = (Object[]) vizData.get(vizId);
       Set removedSet = new HashSet();
       Set linksToRemove = new HashSet();
       Vector linkVect = (Vector) vizDataEntry[1];
       Enumeration linkEnum;
       Object[] linkInfo;
       Object otherVizId;
       Object[] otherVizDataEntry;
       Vector otherLinkVect;
       Enumeration otherLinkEnum;
       Object[] otherLinkInfo;
       // Remove the back references held by the targets of the outgoing links
       if (linkVect != null) {
           linkEnum = linkVect.elements();
           while (linkEnum.hasMoreElements()) {
               linkInfo = (Object[]) linkEnum.nextElement();
               otherVizId = linkInfo[NodeContainer.VIZID];
               // removedSet makes sure each neighbour is cleaned only once, even when several
               // links go to it. Matches are collected first and removed with removeAll after the
               // walk, so the vector is not changed while it is being enumerated.
               if (removedSet.add(otherVizId)) {
                   otherVizDataEntry = (Object[]) vizData.get(otherVizId);
                   otherLinkVect = (Vector) otherVizDataEntry[2];
                   otherLinkEnum = otherLinkVect.elements();
                   while (otherLinkEnum.hasMoreElements()) {
                       otherLinkInfo = (Object[]) otherLinkEnum.nextElement();
                       if (otherLinkInfo[0].equals(vizId)) {
                           linksToRemove.add(otherLinkInfo);
                       }
                   }
                   otherLinkVect.removeAll(linksToRemove);
                   linksToRemove.clear();
               }
           }
       }
       // Cleared so that a neighbour which is both a target and a source of this node is visited
       // again in the second pass.
       removedSet.clear();
       // Remove the forward references held by the sources of the incoming links
       linkVect = (Vector) vizDataEntry[2];
       if (linkVect != null) {
           linkEnum = linkVect.elements();
           while (linkEnum.hasMoreElements()) {
               linkInfo = (Object[]) linkEnum.nextElement();
               otherVizId = linkInfo[NodeContainer.VIZID];
               if (removedSet.add(otherVizId)) {
                   otherVizDataEntry = (Object[]) vizData.get(otherVizId);
                   otherLinkVect = (Vector) otherVizDataEntry[1];
                   otherLinkEnum = otherLinkVect.elements();
                   while (otherLinkEnum.hasMoreElements()) {
                       otherLinkInfo = (Object[]) otherLinkEnum.nextElement();
                       if (otherLinkInfo[0].equals(vizId)) {
                           linksToRemove.add(otherLinkInfo);
                       }
                   }
                   otherLinkVect.removeAll(linksToRemove);
                   linksToRemove.clear();
               }
           }
       }
       vizData.remove(vizId);
       // The focus is compared by identity, so an equal but distinct id object leaves the focus
       // set.
       if (getFocus() == vizId) {
           setFocus(null);
       }
       return true;
    }

    /**
     * Registers the data node through the inherited addVizNode, then builds its layout node at the
     * given coordinates under the returned viz id, so both tables agree. The returned id is the
     * key for getLayoutNode and deleteVizNode.
     */
    public Object insertVizNode(Node dataNode, int coordX, int coordY) {
        Object vizId = addVizNode(dataNode);
        LayoutNode lNode = new LayoutNode(this, dataNode, vizId);
        lNode.setCoords(coordX, coordY);
        addLayoutNode(lNode);
        // Set a new node attribute for Callout Layout Node for dims
        lNode.getNodeDesc().setAttribute(LayoutManager.CALLOUT_LN_FOR_DIMS, Boolean.FALSE);
        return vizId;
    }

    protected void clearDataIdSet(){
        dataIdSet.clear();
    }
    /**
     * Returns false when the id was already in the set, so callers can tell a first sighting from
     * a repeat.
     */
    protected boolean insertDataId(Object dataId) {
        return  dataIdSet.add(dataId);
    }

    /**
     * Runs the copy first, like the other overrides, so the inherited sort works on this
     * container's own table.
     */
    protected void sortLinksFromNode(Object vizId) {
       if (!vizDataCopied) {
          copyVizData();
       }
       super.sortLinksFromNode(vizId);
    }

}

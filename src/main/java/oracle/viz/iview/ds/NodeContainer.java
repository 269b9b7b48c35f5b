package oracle.viz.iview.ds;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.viz.iview.util.EmptyEnumeration;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

/**
 * A small data structure class to provide access methods for
 * managing the VizData aka VizNodes aka VizLinks information
 * that describe the minimum about a viz node.
 * <ul>
 * <li>viz node desc -- Node
 * <li>links out -- Enumeration of &lt;destVizId, Link>
 * <li>links in -- Enumeration of &lt;srcVizId, Link>
 * </ul>
 * VizNodes do not reference each other directly.  have to
 * go through the nodes/links hashtable and get the vizid to vizid/link
 * <p>
 * VizData is hashtable of information where
 * <ul>
 * <li>key can be anything that is unique
 * <li>value array is
 *   <ul>
 *   <li>description of node
 *   <li>Vector[&lt;destVizId/link pair>]
 *   <li>Vector[&lt;srcVizId/link pair>]
 *   </ul>
 * </ul>
 */
public class NodeContainer {

   /**
    * Shared by every container, so ids handed out here are unique across containers, which is what
    * lets merge keep source ids. The first id is 0.
    */
   protected static int vizId = 0;
   protected Hashtable vizData = new Hashtable();

   /**
    * Slots of the Object[3] stored per node in vizData.
    */
   protected static final int NODE_INDEX     = 0;
   protected static final int LINKSOUT_INDEX = 1;
   protected static final int LINKSIN_INDEX  = 2;

   // index values for getXXX indices
   public static final int VIZID = 0;
   /**
    * Slots of the two-element pairs in the links-out and links-in vectors: the other end's vizid,
    * then the link.
    */
   public static final int LINK  = 1;

   protected static Object nextVizId() {
      return new Integer(vizId++);
      }

   protected Hashtable getVizData() {
      return vizData;
      }

   //
   // additional information for the data nodecontainers always use.
   // need this information to be in here so that things like layout
   // can determine what they are doing. but, they should not be set
   // by the apps... thats why they are hidden.
   //
   Object focusId = null;
   int depth = DataSource.ALL_LEVELS;

   public void setFocus(Object nodeId) {
      focusId = nodeId;
      }

   public Object getFocus() {
      return focusId;
      }

   public void setDepth(int depth) {
      this.depth = depth;
      }

   public int getDepth() {
      return depth;
      }


   // add new nodes. determines how the node is associated
   public Object addVizNode(Node dataNode) {
      Object vizId = nextVizId();
      addVizNode(vizId, dataNode);
      return vizId;
      }

   // private for a reason. don't do anything crazy. this
   // should only do what it needs to.
   private void addVizNode(Object vizId, Node dataNode) {
      // Re-adding the same node under its id keeps the existing entry and its links. A different
      // node under a used id replaces the entry and drops its link vectors.
      Object[] nodeInfo = (Object[])(vizData.get(vizId));
      if (nodeInfo != null && nodeInfo[NODE_INDEX] == dataNode) {
         return;
         }
      nodeInfo = new Object[3];
      nodeInfo[NODE_INDEX] = dataNode;
      // Link vectors stay null until addVizLink needs them; readers treat null as no links.
      nodeInfo[LINKSOUT_INDEX] = null;
      nodeInfo[LINKSIN_INDEX] = null;
      vizData.put(vizId, nodeInfo);
      }

   public Node getVizNode(Object vizId) {
      return getDataNodeByVizId(vizId);
      }

   public Node getDataNodeByVizId(Object vizId) {
      if (vizId != null) {
         Object[] nodeInfo = (Object[])(vizData.get(vizId));
         if (nodeInfo != null) {
            return (Node)(nodeInfo[NODE_INDEX]);
            }
         }
      return null;
      }

   // this is used to iterate and get the viz nodes
   public Enumeration getVizIdEnumeration() {
      return vizData.keys();
      }


   /**
    * Get the links going out from a source node.  Note-- might be back to the source.
    * @param srcVizId Source node to get the links going out from.
    * @return Enumeration of Object[] which is { Object destVizId, Link link}.
    */
   public Enumeration getVizLinksOut(Object srcVizId) {
      // Returns null for a null or unknown id, but an empty enumeration for a known node with no
      // links, so callers can tell the cases apart.
      if (srcVizId == null)
         return null;

      Object[] nodeInfo = (Object[])(vizData.get(srcVizId));
      if (nodeInfo == null) {
         return null;
         }

      if (nodeInfo[LINKSOUT_INDEX] == null) {
         return EmptyEnumeration.getEnumeration();
         }

      Vector linkVec = (Vector)(nodeInfo[LINKSOUT_INDEX]);
      return linkVec.elements();
      }


   /**
    * Get the links going in from a node.  Note-- might be from itself.
    * @param dstVizId Destination node to get the links coming into.
    * @return Enumeration of Object[] which is { Object srcVizId, Link link}.
    */
   public Enumeration getVizLinksIn(Object dstVizId) {
      // Same null and empty rules as getVizLinksOut.
      if (dstVizId == null)
         return null;

      Object[] nodeInfo = (Object[])(vizData.get(dstVizId));
      if (nodeInfo == null) {
         return null;
         }

      if (nodeInfo[LINKSIN_INDEX] == null) {
         return EmptyEnumeration.getEnumeration();
         }

      Vector linkVec = (Vector)(nodeInfo[LINKSIN_INDEX]);
      return linkVec.elements();
      }


   /**
    * Associate a link between two viz nodes.
    * @param srcVizId Source node of the link.
    * @param dstVizId Destination node of the link.
    * @param link The actual connectivity between the nodes.
    */
   public void addVizLink(Object srcVizId, Object dstVizId, Link link) {
      // Does nothing unless both ends were already added with addVizNode.
      if (srcVizId == null || dstVizId == null || link == null) {
         return;
         }

      Object[] srcInfo = (Object[])(vizData.get(srcVizId));
      Object[] dstInfo = (Object[])(vizData.get(dstVizId));

      if (srcInfo == null || dstInfo == null) {
         return;
         }

      Vector srcLinksOut = (Vector)(srcInfo[LINKSOUT_INDEX]);
      if (srcLinksOut == null) {
         srcLinksOut = new Vector();
         srcInfo[LINKSOUT_INDEX] = srcLinksOut;
         }
      Vector dstLinksIn = (Vector)(dstInfo[LINKSIN_INDEX]);
      if (dstLinksIn == null) {
         dstLinksIn = new Vector();
         dstInfo[LINKSIN_INDEX] = dstLinksIn;
         }

      // Each link is recorded twice, as a pair in the source's out list and in the destination's
      // in list; deleteVizLink removes one of each. Adding the same link again stores another pair
      // on each side.
      Object[] linksOutInfo = new Object[2];
      linksOutInfo[VIZID] = dstVizId;
      linksOutInfo[LINK] = link;

      Object[] linksInInfo = new Object[2];
      linksInInfo[VIZID] = srcVizId;
      linksInInfo[LINK] = link;

      // For a self-link both vectors sit on the same node entry.
      srcLinksOut.add(linksOutInfo);
      dstLinksIn.add(linksInInfo);
      }


   /**
    * Removes the first entry of the given link between the two viz nodes,
    * from both the source's links out and the destination's links in.
    */
   public void deleteVizLink(Object srcVizId, Object dstVizId, Link link) {
      if (srcVizId == null || dstVizId == null || link == null) {
         return;
         }

      Object[] srcInfo = (Object[])(vizData.get(srcVizId));
      Object[] dstInfo = (Object[])(vizData.get(dstVizId));

      if (srcInfo == null || dstInfo == null) {
         return;
         }

      // out-vector
      Vector srcLinksOut = (Vector)(srcInfo[LINKSOUT_INDEX]);
      Vector dstLinksIn = (Vector)(dstInfo[LINKSIN_INDEX]);

      // delete from output
      Object[] curLink;
      boolean found = false;
      int i;
      if (srcLinksOut != null) {
         // The for update runs once more after a match, so the match is at i - 1. Example: a match
         // at index 0 ends the loop with i = 1.
         for (i=0; !found && i< srcLinksOut.size(); i++) {
            curLink = (Object[])(srcLinksOut.elementAt(i));
            // Ids are compared with equals, links by identity, so only one entry for this Link
            // object is removed.
            if (   curLink[VIZID].equals(dstVizId)
                && curLink[LINK] == link) {
               found = true;
               }
            }
         if (found) {
            srcLinksOut.removeElementAt(i - 1);
            }
         }

      // delete from input
      found = false;
      if (dstLinksIn != null) {
         for (i=0; !found && i< dstLinksIn.size(); i++) {
            curLink = (Object[])(dstLinksIn.elementAt(i));
            if (   curLink[VIZID].equals(srcVizId)
                && curLink[LINK] == link) {
               found = true;
               }
            }
         if (found) {
            dstLinksIn.removeElementAt(i - 1);
            }
         }
      }


   /**
    * Merge the given node container into this one, keeping its vizids.
    */
   protected static Hashtable emptyMapping = null;
   /**
    * One shared empty table serves every call, which leaves all ids unchanged.
    */
   public void merge(NodeContainer src) {
      if (emptyMapping == null) {
         emptyMapping = new Hashtable(1); // !!! minimum size
         }
      merge(src, emptyMapping);
      }

   /**
    * Merge the given Node container, translating vizids through
    * the given mapping for both the source and destination of
    * each link. If a vizid is not in the hashtable, it stays the same.
    */
   public void merge(NodeContainer srcNodeC, Hashtable srcToThisVizId) {
      merge(srcNodeC, srcToThisVizId, srcToThisVizId);
      }

   /**
    * srcLinkMapping -- translated between a srcVizId
    *                   and a destVizId for the source
    *                   side of a link.
    *                   if not in mapping, then vizid
    *                   stays the same.
    * destLinkMapping -- translated between a destVizId
    *                    (from srcLinksOut) and this
    *                    nodeContainer's vizid.
    *                    if not in mapping, then vizid
    *                    stays the same.
    */
   public void merge(NodeContainer srcNodeC, Hashtable srcLinkMapping, Hashtable destLinkMapping) {
      Node srcNode;
      Link link;

      Enumeration srcVizIdEnum = srcNodeC.getVizIdEnumeration();
      while (srcVizIdEnum.hasMoreElements()) {
         Object linkSrcVizId = srcVizIdEnum.nextElement();
         // A mapped id only gains a node if this container has none there; an existing node at
         // that id is kept.
         Object mappedVizId = srcLinkMapping.get(linkSrcVizId);

         // if its not in mapping, just use srcvizid
         if (mappedVizId == null) {
            // An unmapped id is kept as is. If this container already holds the same node there,
            // its entry and links are kept; otherwise the entry is replaced.
            mappedVizId = linkSrcVizId;
            srcNode = srcNodeC.getDataNodeByVizId(linkSrcVizId);
            addVizNode(linkSrcVizId, srcNode);
            }

         // add the datanode from the source here
         if (getDataNodeByVizId(mappedVizId) == null) {
            // dont need to copy node stuff.. just
            // like a setDesc() call
            addVizNode(mappedVizId, srcNodeC.getDataNodeByVizId(linkSrcVizId));
            }

         // Not null, since the id was just read from srcNodeC's own keys.
         Enumeration linksOutEnum = srcNodeC.getVizLinksOut(linkSrcVizId);
         while (linksOutEnum.hasMoreElements()) {
            Object[] linkInfo = (Object[])(linksOutEnum.nextElement());
            Object linkVizId = linkInfo[VIZID];

            Object mappedLinkVizId = destLinkMapping.get(linkVizId);
            if (mappedLinkVizId == null) {
               mappedLinkVizId = linkVizId;
               }
            // Destinations can be added here before the outer loop reaches their id; addVizNode
            // keeps the entry, with its links, when the same node comes again.
            if (getDataNodeByVizId(mappedLinkVizId) == null) {
               // dont need to copy node stuff..  just
               // like a setDesc() call
               addVizNode(mappedLinkVizId, srcNodeC.getDataNodeByVizId(linkVizId));
               }
            link = (Link)(linkInfo[LINK]);
            // Links are appended, never matched against existing ones, so merging the same
            // container twice doubles each pair.
            addVizLink(mappedVizId, mappedLinkVizId, link);
            }
         }

      }


   //
   // protected for a reason. don't do anything crazy. it
   // should only do what it needs to.
   //

   /**
    * Sorts them in ascending timestamp order (order nodes were created).
    */
   protected void sortLinksFromNode(Object vizId) {
      if (vizId == null)
         return;

      Object[] nodeInfo = (Object[])(vizData.get(vizId));
      if (nodeInfo == null) {
         return;
         }

      Vector linkVect = (Vector)(nodeInfo[LINKSOUT_INDEX]);
      if (linkVect == null) {
         return;
         }

      // Only the out list is sorted; in lists keep insertion order. Collections.sort is stable, so
      // equal timestamps keep their order.
      Collections.sort(linkVect, linkInfoComparator);
      }


   // used in sorting
   protected static Comparator linkInfoComparator = new LinkInfoComparator();

   protected static class LinkInfoComparator implements Comparator {

      public int compare(Object o1, Object o2) {
         Object[] linkInfo1 = (Object[])o1;
         Object[] linkInfo2 = (Object[])o2;

         Link link1 = (Link)(linkInfo1[LINK]);
         Link link2 = (Link)(linkInfo2[LINK]);

         // The key is the timestamp of each link's destination node, which must hold an Integer
         // under TIMESTAMP_KEY; a missing one throws NullPointerException.
         Node destNode1 = link1.getDestNode();
         Node destNode2 = link2.getDestNode();

         int t1 = ((Integer)(destNode1.getAttribute(DataSource.TIMESTAMP_KEY))).intValue();
         int t2 = ((Integer)(destNode2.getAttribute(DataSource.TIMESTAMP_KEY))).intValue();

         // Negative when the first link's destination was created earlier, giving ascending
         // creation order. Example: timestamps 3 and 7 give -4.
         return t1 - t2;
         }

      public boolean equals(Object o1, Object o2) {
         return compare(o1, o2) == 0;
         }

      }

}

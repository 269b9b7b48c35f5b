package oracle.viz.iview.ds;

import java.util.Hashtable;

/**
 * Used by the JViewer to do internal DataSource operations.
 * Things in here should not affect that layout of the graph.
 */
public class InternalDSUtil {

   /**
    * Gives the viewer access, from outside DataSource, to the protected node container of any data
    * source.
    */
   public static NodeContainer getNodes(DataSource ds) {
      return ds.getNodes();
      }

   public static Hashtable getVizData(NodeContainer nodeC) {
      return nodeC.getVizData();
      }

   /**
    * Sorts them in ascending timestamp order (order nodes were created).
    */
   public static void sortLinksFromNode(NodeContainer nodeC, Object vizId) {
      nodeC.sortLinksFromNode(vizId);
      }


   /**
    * Sets the node and link attr hashtables with the given hashtable.
    */
   public static void setVizAttrs(DataSource ds, Hashtable nodeAttrHash, Hashtable locAttrHash) {
      // Swaps the tables by reference; the default node desc keeps the tables it was given at
      // construction.
      ds.setVizAttrs(nodeAttrHash, locAttrHash);
      }


   public static Hashtable getNodeAttrHash(DataSource ds) {
      return ds.getNodeAttrHash();
      }

   
   public static Hashtable getLocAttrHash(DataSource ds) {
      return ds.getLocAttrHash();
      }
   }

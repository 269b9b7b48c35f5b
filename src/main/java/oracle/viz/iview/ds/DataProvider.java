package oracle.viz.iview.ds;

/**
 * Lazily loads data into a DefaultDataSource, one node at a time. The DefaultDataSource calls
 * getNodeNeighborInfo before it needs a node's links, and the provider adds the node's neighbours
 * and links to the data source.
 */
public interface DataProvider {

   /**
    * Populates the data source with the relationships around a node.
    *
    * @param ds The data source to add nodes and links to.
    * @param nodeId The data id of the node whose neighbours are needed.
    */
   public void getNodeNeighborInfo(DefaultDataSource ds, Object nodeId);
   }

package oracle.viz.iview.ds;

/**
 * Decides the set of nodes a DefaultDataSource shows. When one is set with
 * DefaultDataSource.setFormatPlugin, the node container it returns is what gets laid out.
 */
public interface FormatPlugin {

   /**
    * Builds the node container to show for the given data source.
    */
   public NodeContainer getNodes(DefaultDataSource ds);
   }

package oracle.viz.iview;

import java.awt.Point;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Node;

/**
 * What a drawn topology offers to actions and listeners: Topology and TopologyComponent.
 */
public interface TopologyObject {

  /** Returns the data source that is drawn. */
  public DataSource getDataSource();

  /** Returns the layout node with the given viz id in the shown layout, or null. */
  public LayoutNode getLayoutNodeByVizId(Object vizId);

  /** Returns the TopologyDesc of the topology. */
  public TopologyDesc getTopologyDesc();

  /** Returns the top-left corner of the node's inner box, in image pixels. */
  public Point getNodeCoords(Object vizId);

  /** Gets fresh data from the data source, lays it out and draws it. */
  public void redraw();

  /** Returns the NodeDesc of a data node. */
  public NodeDesc getNodeDesc(Node n);
}

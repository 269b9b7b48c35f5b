package oracle.viz.iview.util;

import java.awt.Point;

import oracle.viz.iview.TopologyObject;
import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.iview.types.TopologyDesc;
import oracle.viz.nodenet.Node;

/**
 * Utility for performing different types of actions.
 */
public class ActionUtil {
	// action commands
	/**
	 * Action command indicating no action should be taken.
	 */
	public static final int ACTION_NONE = 0;

	/**
	 * Action command that causes a node to become the new focus.
	 */
	public static final int ACTION_FOCUS_NODE = 1;

	/**
	 * Action command that causes a node to be expanded.
	 */
	public static final int ACTION_EXPAND_NODE = 2;

	/**
	 * Action command that causes a node to be contracted.
	 */
	public static final int ACTION_CONTRACT_NODE = 3;

	/**
	 * Action command that toggles the expanded/contracted state of a node.
	 */
	public static final int ACTION_TOGGLE_EXPAND_NODE = 4;

	/**
	 * Action command that centers the view on a node.
	 */
	public static final int ACTION_CENTER_NODE = 5;

	private ActionUtil() {
		// DO NOT ALLOW INSTANTIATION OF THIS CLASS
	}

	/**
	 * Perform an action.
	 *
	 * @param vizId the vizID of the VizNode that the action is being performed
	 *              on.
	 * @param n The VizNode that the action is being performed on.
	 * @param actionCommand The action to be performed.
	 * @param topObj The TopologyObject that is displaying <code>n</code>
	 * @return a boolean indicating whether or not the TopologyObject needs to
	 *         redraw.
	 */
	public static boolean doAction(Object vizId, Node n,
									int actionCommand,
									TopologyObject topObj) {
		// Any other command, ACTION_NONE included, changes nothing and returns false.
		boolean redraw = false;
		DataSource ds = topObj.getDataSource();

		if (actionCommand==ACTION_FOCUS_NODE) {
			ds.setRoot(n);
			redraw = true;
		}
		else if (actionCommand==ACTION_EXPAND_NODE ||
				 actionCommand==ACTION_CONTRACT_NODE) {
			// EXPAND passes true and CONTRACT passes false, so one call covers both commands.
			ds.setExpandNode(n, actionCommand==ACTION_EXPAND_NODE);
			redraw = true;
		}
		else if (actionCommand==ACTION_TOGGLE_EXPAND_NODE) {
			// The current state is read back and its inverse is stored.
			ds.setExpandNode(n, !ds.getExpandNode(n));
			redraw = true;
		}
		else if (actionCommand==ACTION_CENTER_NODE && vizId!=null) {
			// Centering needs a vizId and a layout node for it. Otherwise the offset is left as it
			// was and false is returned.
			LayoutNode ln = topObj.getLayoutNodeByVizId(vizId);
			if (ln!=null) {
				NodeDesc nodeD = ln.getNodeDesc();
				TopologyDesc topD = topObj.getTopologyDesc();
				int imageWidth = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEWIDTH)/2;
				// These hold half the topology size, the point the node's centre is moved to.
				int imageHeight = topD.getMeasurement(TopologyDesc.MEASUREMENT_IMAGEHEIGHT)/2;
				// The node size is taken at the current zoom factor, so it matches the node
				// coordinates read below.
				double nodeWidth = nodeD.getMeasurement(
												NodeDesc.MEASUREMENT_WIDTH,
												topD.getZoomFactor());
				double nodeHeight = nodeD.getMeasurement(
												NodeDesc.MEASUREMENT_HEIGHT,
												topD.getZoomFactor());

				// set offset to 0, 0 so the topology doesn't move during
				// the calculation
				topD.setOffset(0, 0);

				// get the coordinates for the node
				Point lnPoint = topObj.getNodeCoords(vizId);

				// CALCULATE THE OFFSET FOR THE X AND Y COORDINATES
				int offsetX = imageWidth - (int)(lnPoint.getX()+nodeWidth/2);
				// Example: topology 800x600 gives 400,300; a node at 100,50 sized 50x20 has its
				// centre at 125,60, so the offset is 275,240.
				int offsetY = imageHeight -(int)(lnPoint.getY()+nodeHeight/2);

				// set the new offset for the topology
				topD.setOffset(offsetX,offsetY);

				// redraw the topoplogy after changing the offset
				redraw = true;
			}
		}

		return redraw;
	}
}

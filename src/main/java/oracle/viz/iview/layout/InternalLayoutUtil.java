package oracle.viz.iview.layout;

import java.awt.Point;

/**
 * This class provides useful methods which external classes
 * can use to help with layout creation.
 *
 * <p>These utils give access to layout members whose
 * access has been restricted.
 */
public class InternalLayoutUtil {

    /**
     * Get default node alignment
     */
    public static int getAlignment(LayoutDesc layoutD) {
        // Public wrappers for protected LayoutDesc methods, reachable because this class shares
        // its package.
        return layoutD.getAlignment();
    }

    /**
     * Get default alignment point
     */
    public static Point getAlignmentPoint(LayoutDesc layoutD) {
        // Returns the descriptor's own Point, so changing it moves the alignment point.
        return layoutD.getAlignmentPoint();
    }

    /**
     * Sort the links from a node in a layout node container
     */
    public static void sortLinksFromNode(LayoutNodeContainer lNodeC,
                                         Object vizId) {
        lNodeC.sortLinksFromNode(vizId);
    }
}

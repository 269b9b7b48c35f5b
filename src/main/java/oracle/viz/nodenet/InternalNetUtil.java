package oracle.viz.nodenet;

import java.util.Comparator;

import oracle.viz.iview.ds.DataSource;

/**
 * This class provides access to some of Data's package protected methods
 * to elements in the view package.
 */
public class InternalNetUtil {

	/**
	 * These are the linkOut flag values taken by the Node link methods below.
	 */
	public static final boolean LINK_OUT	= true;
	public static final boolean LINK_IN		= false;

	/**
	 * Orders links in by source node timestamp, then link type timestamp, then link timestamp.
	 * Each compared object must carry an Integer TIMESTAMP_KEY. A missing one throws
	 * NullPointerException.
	 */
	protected static class LinkSrcComparator implements Comparator {
		public int compare(Object o1, Object o2)  {
			int diff;
			int t1, t2;
			LinkType lType1, lType2;
			Link link1 = (Link)o1;
			Link link2 = (Link)o2;
			Node srcNode1 = link1.getSrcNode();
			Node srcNode2 = link2.getSrcNode();
			t1 = ((Integer)srcNode1.getAttribute(DataSource.TIMESTAMP_KEY)).
									intValue();
			t2 = ((Integer)srcNode2.getAttribute(DataSource.TIMESTAMP_KEY)).
									intValue();
			diff = t1-t2;
			if (diff==0) {
				lType1 = link1.getType();
				lType2 = link2.getType();
				// The same LinkType instance counts as equal without reading its timestamp.
				if (lType1!=lType2) {
					t1 = ((Integer)lType1.
									getAttribute(DataSource.TIMESTAMP_KEY)).
									intValue();
					t2 = ((Integer)lType2.
									getAttribute(DataSource.TIMESTAMP_KEY)).
									intValue();
					diff = t1-t2;
				}
				else
					diff = 0;

				// A TreeSet treats a result of 0 as a duplicate, so links equal on all three
				// timestamps count as one element.
				if (diff==0) {
					t1 = ((Integer)link1.
						getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
					t2 = ((Integer)link2.
						getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
					diff = t1-t2;
				}
			}
			return diff;
		}


		/**
		 * This is an overload taking two arguments, not Comparator.equals(Object), so it plays no
		 * part in comparator equality.
		 */
		public boolean equals(Object o1, Object o2)  {
			return compare(o1, o2) == 0;
		}
	}
	/**
	 * Node.addLink sorts every in-link set with this shared instance. Every out-link set uses
	 * linkDestComparator.
	 */
	public static Comparator linkSrcComparator = new LinkSrcComparator();

	/**
	 * Same ordering as LinkSrcComparator, but keyed on the destination node. Used for links out.
	 */
	protected static class LinkDestComparator implements Comparator {
		public int compare(Object o1, Object o2)  {
			int diff;
			int t1, t2;
			LinkType lType1, lType2;
			Link link1 = (Link)o1;
			Link link2 = (Link)o2;
			Node destNode1 = link1.getDestNode();
			Node destNode2 = link2.getDestNode();

			t1 = ((Integer)destNode1.getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
			t2 = ((Integer)destNode2.getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
			diff = t1-t2;
			if (diff==0) {
				lType1 = link1.getType();
				lType2 = link2.getType();
				if (lType1!=lType2) {
					t1 = ((Integer)lType1.getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
					t2 = ((Integer)lType2.getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
					diff = t1-t2;
				}
				else
					diff = 0;

				if (diff==0) {
					t1 = ((Integer)link1.getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
					t2 = ((Integer)link2.getAttribute(DataSource.TIMESTAMP_KEY)).intValue();
					diff = t1-t2;
				}
			}
			return diff;
		}


		public boolean equals(Object o1, Object o2)  {
			return compare(o1, o2) == 0;
		}
	}
	public static Comparator linkDestComparator = new LinkDestComparator();

	/**
	 * Method to get around protected/public access problem.
	 */
	public static Node createNode(Object nodeId,NodeType nodeType,DataSource ds) {
		// These public wrappers expose the protected constructors and mutators to classes outside
		// this package.
		return new Node(nodeId,nodeType,ds);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static void removeAllLinks(Node node,boolean linkOut) {
		node.removeAllLinks(linkOut);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static void removeLink(Node node,Link link,boolean linkOut) {
		node.removeLink(link,linkOut);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static void addLink(Node node,Link link,boolean linkOut) {
		node.addLink(link,linkOut);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static Link createLink(Node srcNode,Node destNode,LinkType linkType,DataSource ds) {
		return new Link(srcNode,destNode,linkType,ds);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static void setLinkType(Link link,LinkType linkType) {
		link.setLinkType(linkType);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static void setDestNode(Link link,Node data) {
		link.setDestNode(data);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static void setSrcNode(Link link,Node data) {
		link.setSrcNode(data);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static NodeType createNodeType(Object nodeTypeId,NodeType ntParent,DataSource ds) {
		return new NodeType(nodeTypeId,ntParent,ds);
	}

	/**
	 * Method to get around protected/public access problem.
	 */
	public static LinkType createLinkType(Object linkTypeId,LinkType ltParent,DataSource ds) {
		return new LinkType(linkTypeId,ltParent,ds);
	}
}

package oracle.viz.iview;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.types.LinkDesc;
import oracle.viz.iview.types.NodeDesc;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.LinkType;
import oracle.viz.nodenet.Node;

/**
 * Gives the other viewer packages access to Topology's internal services: the one lock that
 * guards the topology data in this JVM, and the node and link descs kept on the data.
 */
public class InternalTopUtil {

  /**
   * One read-write lock for the JVM. Both sides are re-entrant and held per thread; a thread that
   * holds the write lock may also take the read lock.
   */
  private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  public static boolean hasWriteLock() {
    return lock.isWriteLockedByCurrentThread();
  }

  public static void obtainWriteLock() {
    lock.writeLock().lock();
  }

  public static void releaseWriteLock() {
    lock.writeLock().unlock();
  }

  public static boolean hasReadLock() {
    return lock.getReadHoldCount() > 0;
  }

  /**
   * Returns how many times the current thread holds the read lock.
   */
  public static int getNumReadLocks() {
    return lock.getReadHoldCount();
  }

  public static void obtainReadLock() {
    lock.readLock().lock();
  }

  public static void releaseReadLock() {
    lock.readLock().unlock();
  }

  /**
   * Returns the desc kept on the node, creating it on first use.
   */
  public static NodeDesc getNodeDesc(DataSource ds, NodeDesc defaultNodeDesc, Node n) {
    return Topology.getNodeDesc(ds, defaultNodeDesc, n);
  }

  /**
   * Returns the desc kept on the link, creating it on first use.
   */
  public static LinkDesc getLinkDesc(DataSource ds, LinkDesc defaultLinkDesc, Link link) {
    return Topology.getLinkDesc(ds, defaultLinkDesc, link);
  }

  /**
   * Returns the desc kept on the link type, creating it on first use.
   */
  public static LinkDesc getLinkDesc(DataSource ds, LinkDesc defaultLinkDesc, LinkType linkType) {
    return Topology.getLinkDesc(ds, defaultLinkDesc, linkType);
  }
}

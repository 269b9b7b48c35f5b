/*
 * Animates a topology view from one computed layout to the next. redraw and redrawNoNewData have
 * the renderer compute a new layout into newPicLNC, then preanimate, under the write lock, matches
 * its nodes to those of curPicLNC and fills animateDestHash with a destination for every current
 * node. Nodes only in the new layout are inserted into curPicLNC, shrunk and placed at a nearby
 * node so they fly in; nodes only in the old layout get a nearby destination so they fly out. A
 * daemon AnimateThread calls animate every 100 ms while animating is true; each step moves nodes,
 * zoom and view offset a fraction closer, and the last step makes newPicLNC current. The listener
 * ignores drags that start during an animation.
 */
package oracle.viz.iview;

import java.awt.Point;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.viz.iview.ds.DataSource;
import oracle.viz.iview.ds.NodeContainer;
import oracle.viz.iview.events.TopologyEvent;
import oracle.viz.iview.layout.LayoutNode;
import oracle.viz.iview.layout.LayoutNodeContainer;
import oracle.viz.iview.types.InternalDescUtil;
import oracle.viz.iview.util.UtilFunctions;
import oracle.viz.nodenet.Link;
import oracle.viz.nodenet.Node;

public class AnimateTopology extends TopologyComponent
{
  private static final boolean debug = false;
  /**
   * Prints to standard output whatever debug says; animate calls it on the last step for a node
   * without a destination.
   */
  private void log(String s) 
  { System.out.println("AnimateGraph: " + s); }

  /**
   * The thread that runs the steps. AnimateThread keeps looping only while it is the object held
   * here, so replacing or clearing this field ends that thread.
   */
  Thread animator = null;
  /**
   * Set by setVarsToStartAnimation and cleared on the last step of animate; the animation thread
   * and the event listener both read it.
   */
  boolean animating = false;
  /**
   * The container being drawn and moved; during an animation it is the old layout plus the
   * inserted fly-in nodes.
   */
  LayoutNodeContainer curPicLNC = null;
  /**
   * The layout most recently computed by the renderer; it becomes curPicLNC when an animation ends
   * or when nothing has to move.
   */
  LayoutNodeContainer newPicLNC = null;
  /**
   * animate decrements stepleft before moving, so a run from 10 makes 9 calls (stepleft 9 down to
   * 1), about 0.9 s at 100 ms each.
   */
  int maxsteps = 10;
  /**
   * Divisor for each step: moving 1/stepleft of the remaining distance lands exactly on the
   * destination when it reaches 1.
   */
  int stepleft = 0;
  int totalsteps = 0;
  /**
   * Alignment adjustment taken before the renderer recomputes the layout; preanimate compares it
   * with the current image's alignment.
   */
  Point savedAlign;

  /**
   * The start offsets are restored when the animation ends; the view pans towards the dest offsets
   * during it.
   */
  int startHorzOffset = 0, startVertOffset = 0, destHorzOffset = 0, destVertOffset = 0;

  private static final double SMALLEST_ZOOM = 0.25; // start zoomed out at 25% of normal size

  // Final coordinates ({x, y}) of each node of the current image, keyed by its vizId.
  Hashtable animateDestHash = new Hashtable();

  // Boolean.TRUE for nodes flying in, Boolean.FALSE for nodes flying out, keyed by vizId.
  Hashtable appearDisappearNodes = new Hashtable();

    /**
     * Builds the component without a data source.
     */
    public AnimateTopology()
    {
	this(null);
    }

    public AnimateTopology(DataSource ds)
    {
        super(ds);
        setOutOfMemoryHandler(this);
        // The thread is started here and runs until the component leaves its window (removeNotify),
        // animating only while animating is true.
        startAnimator();

        // Swaps the default listener for one that blocks drags during an animation.
        removeTopologyEventListener(getDefaultEventListener());
        defEventListener = new AnimateTopEventListener();
        addTopologyEventListener(defEventListener);
    }

    private void preanimate()
    // Maps the nodes of the current image onto the nodes of the new image, records
    // where each current node has to go and computes the start and destination
    // offsets of the view. If there is no usable current image, the new image
    // simply replaces it.
    {
        // cur is the image before the animation, new is the image after it.
      LayoutNodeContainer curLNodeC = curPicLNC;
      LayoutNodeContainer newLNodeC = newPicLNC;
      
      // First image: nothing to animate from.
      if(curLNodeC == null)
	{ curPicLNC = newPicLNC; return; } // Don't animate a nonexistent prior image

      LayoutNode curFocusNode = curLNodeC.getLayoutNode(curLNodeC.getFocus());
      if (curFocusNode == null) {
        curPicLNC = newPicLNC;
        return;
      }

      // Outside an animation the fly-in/fly-out flags are stale. During one they stay, and
      // figureOutWhereNodesGo removes the flags of nodes it matches again.
      if (!animating) {
          appearDisappearNodes.clear();
      }
      
      // Current-to-new and new-to-current viz id maps, filled by figureOutWhereNodesGo.
      Hashtable curVizToNewViz = new Hashtable();
      Hashtable newVizToCurViz = new Hashtable();

      Object curRootVizId = curLNodeC.getFocus();
      Object newRootVizId = newLNodeC.getFocus();
      LayoutNode curRootNode = curLNodeC.getLayoutNode(curRootVizId);
      LayoutNode newRootNode = newLNodeC.getLayoutNode(newRootVizId);

      // Returns without touching curPicLNC, so the old image stays drawn.
      if(curRootNode == null || newRootNode == null) return;

      boolean mustAnimate = false;

      // Data ids are compared by reference. With the same focus data, the two focus nodes are
      // matched directly.
      if(curRootNode.getDataNode().getDataId()
	 ==
	 newRootNode.getDataNode().getDataId()
	 )
	{
	  // Record determined coordinate mappings.
	  
	  mustAnimate = figureOutWhereNodesGo(curLNodeC, newLNodeC,
		       /* incoming vizId of focus node to match */
                                              curRootVizId, newRootVizId,
					      curVizToNewViz, newVizToCurViz);

	  // Also restarts the step counters when an animation is already running, so a new image
	  // arriving mid-animation gets a full set of steps from the current positions. With nothing
	  // to animate, the new image replaces the current one at once.
	  if(mustAnimate || animating)
	    setVarsToStartAnimation();
	  else
	    curPicLNC = newPicLNC;

	    // Example: savedAlign.x 10, curAlign.x 30, newAlign.x 50, view offset 100. The view is set
	    // to 80, so the old image stays where it was drawn. The dest offset is 100 + (50 - 30) =
	    // 120, and the final step restores 100.
	    Point curAlign = Topology.getAlignAdjust(curLNodeC, topD);
	      Point newAlign = Topology.getAlignAdjust(newLNodeC, topD);

	      startHorzOffset = topD.getHorizontalOffset();
	      startVertOffset = topD.getVerticalOffset();

	      topD.setOffset(startHorzOffset - (int)Math.round(curAlign.getX() - savedAlign.getX()),
	                     startVertOffset - (int)Math.round(curAlign.getY() - savedAlign.getY()));
	      
	      destHorzOffset = ((int)Math.round(newAlign.getX() - curAlign.getX())) + startHorzOffset;
	      destVertOffset = ((int)Math.round(newAlign.getY() - curAlign.getY())) + startVertOffset;
	}
      else
	{
	      // The focus data changed: look for a node with the new focus's data id in the current
	      // image and start matching from it. If there is none, a null new root leaves nothing
	      // matched, so every new node flies in and every current node flies out.
	      LayoutNode[] ln = Topology.getLayoutNodesByDataId(
             newRootNode.getDataNode().getDataId(),
             curLNodeC);
	      if (ln.length > 0) {
	          curRootNode = ln[0];
	          curRootVizId = curRootNode.getVizId();
      } else {
              newRootVizId = null;
      }
	  // Record determined coordinate mappings.
	  mustAnimate = figureOutWhereNodesGo(curLNodeC, newLNodeC,
		       /* incoming vizId of focus node to match */
                                              curRootVizId, newRootVizId,
					      curVizToNewViz, newVizToCurViz);

	  if(mustAnimate || animating)
	    setVarsToStartAnimation();
	  else
	    curPicLNC = newPicLNC;

	    // Same offset computation as in the branch above.
	    Point curAlign = Topology.getAlignAdjust(curLNodeC, topD);
	      Point newAlign = Topology.getAlignAdjust(newLNodeC, topD);

	      startHorzOffset = topD.getHorizontalOffset();
	      startVertOffset = topD.getVerticalOffset();

	      topD.setOffset(startHorzOffset - (int)Math.round(curAlign.getX() - savedAlign.getX()),
	                     startVertOffset - (int)Math.round(curAlign.getY() - savedAlign.getY()));
	      
	      destHorzOffset = ((int)Math.round(newAlign.getX() - curAlign.getX())) + startHorzOffset;
	      destVertOffset = ((int)Math.round(newAlign.getY() - curAlign.getY())) + startVertOffset;
	}
    }

    /**
     * Restarting from maxsteps makes each step cover an equal share of the remaining distance.
     * Offscreen redraw and object refresh stay off until the last step of animate turns them back
     * on.
     */
    private void setVarsToStartAnimation()
    {
      stepleft = maxsteps;
      totalsteps = maxsteps;
      animating = true;
      offscreenRedrawAllowed = false;
      setRefreshRedrawableObjects(false);
    }

    // Maps the nodes of @curLNodeC onto the nodes of @newLNodeC, starting at the focus
    // nodes and following outgoing links to nodes with the same data id. Nodes only in
    // the new image are inserted into @curLNodeC so they can fly in; nodes only in the
    // current image get a destination so they can fly out. The destination of every
    // current node is stored in @animateDestHash.
    // Returns whether anything has to be animated.
      private boolean figureOutWhereNodesGo
	  (
	   LayoutNodeContainer curLNodeC,
	   LayoutNodeContainer newLNodeC,
	   Object curRootVizId,
	   Object newRootVizId,
	   Hashtable curVizToNewViz,
	   Hashtable newVizToCurViz
	   )
      {
          // Ids still in these sets are unmatched; once the matching ends, the rest exist in only
          // one image.
          Set curVizIdSet = UtilFunctions.getSetFromEnum(curLNodeC.getVizIdEnumeration());
          Set newVizIdSet = UtilFunctions.getSetFromEnum(newLNodeC.getVizIdEnumeration());

	      Node newNode;
	      Object curVizId, newVizId;
	      Object curOtherVizId, newOtherVizId;
	      boolean newRootWasNotInOldPic = false;

	      // A null new root means there is no matched pair to start the breadth-first matching
	      // from.
	      if(newRootVizId == null) newRootWasNotInOldPic = true;
	      if(!newRootWasNotInOldPic)
		{
            curVizToNewViz.put(curRootVizId, newRootVizId);
            newVizToCurViz.put(newRootVizId, curRootVizId);
            curVizIdSet.remove(curRootVizId);
            newVizIdSet.remove(newRootVizId);
		}
	      
	      // Works as a breadth-first queue: each matched current node is appended and its outgoing
	      // links are examined in turn.
	      Vector matchedCurVizIds = new Vector();
	      if(!newRootWasNotInOldPic)
		{ matchedCurVizIds.add(curRootVizId); }

	      // Watch out, matchedCurVizIds.size() is going to change.
	      for(int mcviIdx=0; mcviIdx<matchedCurVizIds.size(); mcviIdx++)
		{
		  curVizId = matchedCurVizIds.elementAt(mcviIdx);
		  newVizId = curVizToNewViz.get(curVizId);
		  // A matched node neither appears nor disappears, so any flag left from a running
		  // animation is dropped.
		  appearDisappearNodes.remove(curVizId);
		  
          // Each link entry is an Object[] whose element 0 is the viz id at the other end.
          Set curLinksOut = UtilFunctions.getSetFromEnum(curLNodeC.getVizLinksOut(curVizId));
          Set newLinksOut = UtilFunctions.getSetFromEnum(newLNodeC.getVizLinksOut(newVizId));

		  Object[] curLinkInfo, newLinkInfo;
		  Object curOtherDataId, newOtherDataId;

          // Each current target is paired with the first new target that has the same data id (by
          // reference) where both are still unmatched. The inner loop stops once newOtherVizId is
          // non-null, so the else resets it to keep searching. Example: current A links to B and
          // C, new A' links to B' and D'. B pairs with B', C will fly out, D' will fly in.
          for (Iterator curLinksIter = curLinksOut.iterator(); curLinksIter.hasNext();) {
			  curLinkInfo = (Object[]) curLinksIter.next();
			  curOtherVizId = curLinkInfo[0];
			  curOtherDataId = curLNodeC.getLayoutNode(curOtherVizId).getDataNode().getDataId();
                          newOtherVizId = null;
              for (Iterator newLinksIter=newLinksOut.iterator();
		       (newOtherVizId == null) && newLinksIter.hasNext();) { 
				  newLinkInfo = (Object[]) newLinksIter.next();
				  newOtherVizId = newLinkInfo[0];
			      newOtherDataId = newLNodeC.getLayoutNode(newOtherVizId).getDataNode().getDataId();
				  if(newOtherDataId == curOtherDataId && 
				     curVizIdSet.contains(curOtherVizId) && newVizIdSet.contains(newOtherVizId))
				      {
			          curVizToNewViz.put(curOtherVizId, newOtherVizId);
			          newVizToCurViz.put(newOtherVizId, curOtherVizId);
				  curVizIdSet.remove(curOtherVizId); newVizIdSet.remove(newOtherVizId);
				  // Queued so that B's own outgoing links are matched later.
				  matchedCurVizIds.add(curOtherVizId);
      }
      else
				      {
                      newOtherVizId = null;
      }
    }
  }
  }

  boolean mustAnimate = false;
  // Refill animateDestHash with the destinations of all nodes, including the ones
  // which fly in or out.
      animateDestHash.clear();

      // Nodes only in the new image fly in, so they have to be added to the current image.
      if(newVizIdSet.size()>0)
	{
	    // And we'll need to animate
	    mustAnimate = true;

	  // Track all of the new curVizIds for new nodes.
	  Set addedCurVizIdSet = new HashSet(newVizIdSet.size());

          Iterator setIter;
	  // Insert new nodes into curLNC, shrunk to the smallest zoom.
          for(setIter=newVizIdSet.iterator();
	      setIter.hasNext();)
	    {
		newVizId = setIter.next();
		newNode = newLNodeC.getLayoutNode(newVizId).getDataNode();

		// Leave the nodes at -100,-100 so that they don't conflict with anything.
		curVizId = curLNodeC.insertVizNode(newNode, -100, -100);

		LayoutNode curLn = curLNodeC.getLayoutNode(curVizId);
		  curLn.setZoomFactor(SMALLEST_ZOOM);
          appearDisappearNodes.put(curVizId, Boolean.TRUE);

		  curVizToNewViz.put(curVizId, newVizId);
		  newVizToCurViz.put(newVizId, curVizId);
          addedCurVizIdSet.add(curVizId);
    }

          // Links are copied in a second pass so that a link between two new nodes finds both ends
          // already inserted. Every new id is in newVizToCurViz by now, matched or inserted.
          for(setIter=newVizIdSet.iterator();
	      setIter.hasNext();)
	    {
		newVizId = setIter.next();
		curVizId = newVizToCurViz.get(newVizId);

		// Copy the incoming links of the new node into curLNC.
                for(Enumeration linksEnum = newLNodeC.getVizLinksIn(newVizId); linksEnum.hasMoreElements();)
		  {
		      Object[] linkInfo = (Object[])linksEnum.nextElement();
		      newOtherVizId = linkInfo[NodeContainer.VIZID];
		      Link link = (Link)linkInfo[NodeContainer.LINK];

		      curOtherVizId = newVizToCurViz.get(newOtherVizId);
		      curLNodeC.addVizLink(curOtherVizId, curVizId, link);
    }
    }

	  // At this point, @curLNC has links for all of the new nodes.
	  Hashtable sourceLocs = new Hashtable(newVizIdSet.size());

	  // Each inserted node gets as its source the first node reached over links that was not just
	  // inserted, or the current focus if none is reached.
	  findAnimSourceLocs(
			     addedCurVizIdSet, sourceLocs, 
	                     curLNodeC, curLNodeC.getFocus()
			     );

          Enumeration srcEnum = sourceLocs.keys();

	  // Start each new node at the position of its source node.
	  boolean obtainedLock = false;
	  // Takes the write lock only if it is not already held, and releases only a lock taken here.
	  if (!InternalTopUtil.hasWriteLock())
	    { 
	      InternalTopUtil.obtainWriteLock();
	      obtainedLock = true;
	    }

	  try{

	      while(srcEnum.hasMoreElements())
		{
		    curVizId = srcEnum.nextElement();
		    curOtherVizId = sourceLocs.get(curVizId);

		    LayoutNode ln = curLNodeC.getLayoutNode(curVizId);
		    LayoutNode srcLn = curLNodeC.getLayoutNode(curOtherVizId);
		    // With no layout node for the source id, the node starts at 0,0.
		    if(srcLn == null)
			{
			    ln.setCoords(0,0);
			}
		    else
		    ln.setCoords(srcLn.getCoordX(), srcLn.getCoordY());
		}
	    }
	    catch(Exception e)
		{ e.printStackTrace(); }
	    finally
		{ if(obtainedLock) InternalTopUtil.releaseWriteLock(); }
	}

      // Nodes only in the current image fly out towards a related node of the new image.
      if(curVizIdSet.size()>0)
	{
	    mustAnimate = true;

	  Hashtable destLocs = new Hashtable(curVizIdSet.size());

	  // Each departing node gets the first reachable node outside the departing set, or the new
	  // image's focus as the default.
	  findAnimDestLocs(
			   curVizIdSet, destLocs,
			   curLNodeC, newLNodeC.getFocus()
			   );

          Iterator setIter;
          for (setIter=curVizIdSet.iterator(); setIter.hasNext();) {
		curVizId = setIter.next();
		appearDisappearNodes.put(curVizId, Boolean.FALSE);
		newVizId = destLocs.get(curVizId);
		// A found id belongs to the current image and is translated to its new-image id. The
		// default is already a new-image id, and an id with no entry is used as it is.
		Object mappedVizId = curVizToNewViz.get(newVizId);
		if(mappedVizId != null) newVizId = mappedVizId;
              LayoutNode newLn = newLNodeC.getLayoutNode(newVizId);
		double[] loc = new double[2];
		loc[0] = newLn.getCoordX();
                loc[1] = newLn.getCoordY();

                animateDestHash.put(curVizId, loc);
            }
            }

        // Matched and inserted nodes head for their coordinates in the new layout.
        for (Enumeration ids = curVizToNewViz.keys(); ids.hasMoreElements();) {
            curVizId = ids.nextElement();
            newVizId = curVizToNewViz.get(curVizId);
            LayoutNode newLn = newPicLNC.getLayoutNode(newVizId);
	      double[] loc = new double[2];
	      loc[0] = newLn.getCoordX();
              loc[1] = newLn.getCoordY();
              animateDestHash.put(curVizId, loc);

              // With nothing flying in or out, an animation is needed only if some node's exact
              // coordinates changed.
              if(!mustAnimate) {
                  LayoutNode curLn = curPicLNC.getLayoutNode(curVizId);
                  if(newLn.getCoordX() != curLn.getCoordX()
                     ||
                     newLn.getCoordY() != curLn.getCoordY()) {
                      mustAnimate = true; }
		}
	  }

      return mustAnimate;
  }

      /**
       * Every node visited during one search goes into sameDest and gets the same destination.
       * Example: departing C and E, C→E, A→C with A staying. The search from E finds only C,
       * recurses into it, and reaches A, so both C and E go towards A.
       */
      private void findAnimDestLocs(
                                Collection dstIdSet, Hashtable animDests,                                // Inputs and outputs
                                LayoutNodeContainer curLNodeC, Object defaultDstId                             // Correlative Info

	  )
	  {
              Set sameDest = new HashSet();

              for (Iterator idIter = dstIdSet.iterator(); idIter.hasNext(); ) {
		  Object curVizId = idIter.next();
	          if(animDests.containsKey(curVizId)) continue;
		  
		  sameDest.add(curVizId);
		  Object dstVizId = _findAnimDestLocs(
						      curVizId, dstIdSet, animDests,
						      curLNodeC, sameDest
						      );
		  if(dstVizId == null)
		      dstVizId = defaultDstId;

                  for (Iterator setDestIter = sameDest.iterator();
		       setDestIter.hasNext();) {
		      curVizId = setDestIter.next();
		      animDests.put(curVizId, dstVizId);
		  }
		  sameDest.clear();
	      }
	}

      /**
       * Returns a neighbour outside the set or an existing destination. Incoming links are tried
       * first, then unvisited set members over incoming links recursively, then the same over
       * outgoing links. sameDest stops cycles. Returns null when no path leaves the set.
       */
      private Object _findAnimDestLocs(
                                   Object nodeId0, Collection dstIdSet, Hashtable animDests,                                 // Inputs and outputs
                                   LayoutNodeContainer lNodeC, Set sameDest                           // Correlative Info
                                 )
	  {
              Object dstVizId = animDests.get(nodeId0);
	    if(dstVizId != null)
		return dstVizId;



              Vector linkedList = null;
              Object[] linkedArr = null;

              Object[] linkInfo;
              Object linkDstVizId;

                  for(Enumeration linksInEnum = lNodeC.getVizLinksIn(nodeId0);
		  (dstVizId == null) &&
		  linksInEnum.hasMoreElements();)
		    {
                      linkInfo = (Object[])linksInEnum.nextElement();
                      linkDstVizId = linkInfo[NodeContainer.VIZID];
	              if(dstIdSet.contains(linkDstVizId))
			{
				  // A set member that already has a destination passes it on; one without is
				  // queued unless visited.
				  dstVizId = animDests.get(linkDstVizId);
				  if( (dstVizId == null) &&
				      (!sameDest.contains(linkDstVizId))
				      )
				      {
					  if(linkedList == null)
					      linkedList = new Vector();
				      linkedList.addElement(linkDstVizId);
			      }
		      }
		      else
				  dstVizId = linkDstVizId;
		    }

			if(dstVizId != null) return dstVizId;

	          if (linkedList != null) {
                  linkedArr = linkedList.toArray();
                  linkedList.clear(); linkedList = null;

                  for (int i=0; (dstVizId == null) && (i<linkedArr.length); i++) {
                      linkDstVizId = linkedArr[i];
	          
	          if(sameDest.add(linkDstVizId)) // True if addition succeeded without
	                                       // duplicates.
		      dstVizId = _findAnimDestLocs(
                                                   linkDstVizId, dstIdSet, animDests,
						   lNodeC, sameDest
						   );
	      }
				 
			    if(dstVizId != null) return dstVizId;
				linkedArr = null;
			}

                  for(Enumeration linksOutEnum = lNodeC.getVizLinksOut(nodeId0);
		  (dstVizId == null) &&
		  linksOutEnum.hasMoreElements();)
		    {
                      linkInfo = (Object[])linksOutEnum.nextElement();
                      linkDstVizId = linkInfo[NodeContainer.VIZID];
	              if(dstIdSet.contains(linkDstVizId))
		      {
				  dstVizId = animDests.get(linkDstVizId);
				  if( (dstVizId == null) &&
				      (!sameDest.contains(linkDstVizId))
				      )
				      {
					  if(linkedList == null)
					      linkedList = new Vector();
					  linkedList.addElement(linkDstVizId);
				      }
		      }
		      else
			  dstVizId = linkDstVizId;
		    }
			
			if(dstVizId != null) return dstVizId;
			
			if(linkedList != null)
			{
	          linkedArr = linkedList.toArray();
			  linkedList.clear(); linkedList = null;

	          for(int i=0; (dstVizId == null) && (i<linkedArr.length); i++)
		    {
	              linkDstVizId = linkedArr[i];
	          
	              if(sameDest.add(linkDstVizId)) // True if addition succeeded without
	                                           // duplicates.
			  dstVizId = _findAnimDestLocs(
	                                               linkDstVizId, dstIdSet, animDests,
						       lNodeC, sameDest
						       );
	                              
		    }
				 
			    if(dstVizId != null) return dstVizId;
				linkedArr = null;
			}

	    return dstVizId;
	}

      /**
       * Mirror of findAnimDestLocs for the inserted nodes. Sources are current-container ids, and
       * the current focus is the default.
       */
      private void findAnimSourceLocs(
                                Collection addedSrcIdSet, Hashtable animSrcs,                                 // Inputs and outputs
                                LayoutNodeContainer curLNodeC, Object defaultSrcId                             // Correlative Info

	  )
	  {
              Set sameSrc = new HashSet();

              Iterator idIter;
              for (idIter = addedSrcIdSet.iterator(); idIter.hasNext(); ) {
		  Object curVizId = idIter.next();
		  if(animSrcs.containsKey(curVizId)) continue;

		  sameSrc.add(curVizId);
		  Object srcVizId = _findAnimSourceLocs(
		                                        curVizId, addedSrcIdSet, animSrcs,
						      curLNodeC, sameSrc
						      );

		  if(srcVizId == null) 
		      srcVizId = defaultSrcId;

                  for (Iterator setSrcIter = sameSrc.iterator(); setSrcIter.hasNext();) {
		      curVizId = setSrcIter.next();
		      animSrcs.put(curVizId, srcVizId);
		  }
		  sameSrc.clear();
	      }
	    }

      /**
       * Same search as _findAnimDestLocs over the inserted-node set: incoming, then outgoing, and
       * recursion into unvisited members.
       */
      private Object _findAnimSourceLocs(
                                   Object nodeId0, Collection addedSrcIdSet, Hashtable animSrcs,                              // Inputs and outputs
                                   LayoutNodeContainer lNodeC, Set sameSrc                                // Correlative Info
                                 )
	  {
              Object srcVizId = animSrcs.get(nodeId0);
	    if(srcVizId != null)
		return srcVizId;


              Vector linkedList = null;
              Object[] linkedArr = null;

              Object[] linkInfo;
              Object linkSrcVizId;

              for (Enumeration linksInEnum = lNodeC.getVizLinksIn(nodeId0);
		  (srcVizId == null) &&
		  linksInEnum.hasMoreElements();)
		    {
                      linkInfo = (Object[])linksInEnum.nextElement();
                      linkSrcVizId = linkInfo[NodeContainer.VIZID];
	              if(addedSrcIdSet.contains(linkSrcVizId))
			{
				  srcVizId = animSrcs.get(linkSrcVizId);
				  if( (srcVizId == null) &&
				      (!sameSrc.contains(linkSrcVizId))
				      )
				      {
					  if(linkedList == null)
					      linkedList = new Vector();
				      linkedList.addElement(linkSrcVizId);
			      }
		      }
		      else
				  srcVizId = linkSrcVizId;
		    }

			if(srcVizId != null) return srcVizId;

	          if (linkedList != null) {
                  linkedArr = linkedList.toArray();
                  linkedList.clear(); linkedList = null;

                  for (int i=0; (srcVizId == null) && (i<linkedArr.length); i++) {
                      linkSrcVizId = linkedArr[i];
	          
	          if(sameSrc.add(linkSrcVizId)) // True if addition succeeded without
	                                       // duplicates.
		      srcVizId = _findAnimSourceLocs(
                                                     linkSrcVizId, addedSrcIdSet, animSrcs,
						     lNodeC, sameSrc
						     );
	      }
				 
			    if(srcVizId != null) return srcVizId;
				linkedArr = null;
			}

              for (Enumeration linksOutEnum = lNodeC.getVizLinksOut(nodeId0);
		  (srcVizId == null) &&
		  linksOutEnum.hasMoreElements();)
		    {
                      linkInfo = (Object[])linksOutEnum.nextElement();
                      linkSrcVizId = linkInfo[NodeContainer.VIZID];
	              if(addedSrcIdSet.contains(linkSrcVizId))
		      {
				  srcVizId = animSrcs.get(linkSrcVizId);
				  if( (srcVizId == null) &&
				      (!sameSrc.contains(linkSrcVizId))
				      )
				      {
					  if(linkedList == null)
					      linkedList = new Vector();
					  linkedList.addElement(linkSrcVizId);
				      }
		      }
		      else
			  srcVizId = linkSrcVizId;
		    }
			
			if(srcVizId != null) return srcVizId;
			
			if(linkedList != null)
			{
	          linkedArr = linkedList.toArray();
			  linkedList.clear(); linkedList = null;

	          for(int i=0; (srcVizId == null) && (i<linkedArr.length); i++)
		    {
	              linkSrcVizId = linkedArr[i];
	          
	              if(sameSrc.add(linkSrcVizId)) // True if addition succeeded without
	                                           // duplicates.
			  srcVizId = _findAnimSourceLocs(
	                                                 linkSrcVizId, addedSrcIdSet, animSrcs,
						         lNodeC, sameSrc
						         );
	                              
		    }
				 
			    if(srcVizId != null) return srcVizId;
				linkedArr = null;
			}

	    return srcVizId;
	}

    /**
     * One step. It runs on the animation thread and takes the write lock itself for the node
     * moves.
     */
    private void animate()
    {
      stepleft--;

      // Example with maxsteps 10: at stepleft 9 the zoom is 1 - 0.75*9/10 = 0.325, and at stepleft
      // 1 it is 0.925.
      double newAppearZoom = 1.0 - SMALLEST_ZOOM;
      newAppearZoom = newAppearZoom * stepleft;
      newAppearZoom = newAppearZoom / maxsteps;
      newAppearZoom = 1 - newAppearZoom;
      // newAppearZoom grows from just above SMALLEST_ZOOM up to a non-zoomed-out 1.0.
      double newDisappearZoom = stepleft;
      newDisappearZoom = newDisappearZoom / maxsteps;
      boolean obtainedLock = false;
	  if (!InternalTopUtil.hasWriteLock())
	  { 
	      InternalTopUtil.obtainWriteLock();
	      obtainedLock = true;
	  }
	  if(curPicLNC == null)
	  {
	      if(obtainedLock) InternalTopUtil.releaseWriteLock();
	      return;
	  }
        Enumeration nodeIdEnum = curPicLNC.getVizIdEnumeration();
	    try{
        while (nodeIdEnum.hasMoreElements())
	{
          LayoutNode ln = curPicLNC.getLayoutNode(nodeIdEnum.nextElement());

          double[] destLoc = (double[]) animateDestHash.get(ln.getVizId());
          
          // A node without a destination is pulled towards the origin by 1/stepleft of its
          // coordinates.
          if (destLoc == null) {
			  if (stepleft == 1)
		    log(" no destination for node '" +
		        ln.getVizId() + "'");
		    ln.setCoords(ln.getCoordX() - ln.getCoordX()/stepleft,
	                   ln.getCoordY() - ln.getCoordY()/stepleft);
		}
	  else
	    {
                  Boolean appear = (Boolean) appearDisappearNodes.get(ln.getVizId());
		
                  if (appear == Boolean.TRUE) {
                      ln.setZoomFactor(newAppearZoom);
		}
	      else
	      {
                  if (appear == Boolean.FALSE) {
                      ln.setZoomFactor(newDisappearZoom);
                  }
		} ;
		// Equal steps: x 0 towards 90 gives 10 at stepleft 9, 20 at stepleft 8, and exactly 90 at
		// stepleft 1.
		ln.setCoords(ln.getCoordX() + (destLoc[0]-ln.getCoordX())/stepleft,
                         ln.getCoordY() + (destLoc[1]-ln.getCoordY())/stepleft);

	    }
	}
	    }
	    catch(Exception e)
		{ e.printStackTrace(); }
	    finally
		{ if(obtainedLock) InternalTopUtil.releaseWriteLock(); }

      // Integer division; at stepleft 1 the offset reaches the destination exactly.
      int horzOffset = topD.getHorizontalOffset();
      int vertOffset = topD.getVerticalOffset();
      topD.setOffset(horzOffset + (destHorzOffset - horzOffset)/stepleft,
                     vertOffset + (destVertOffset - vertOffset)/stepleft);

    if(stepleft == 1)
      {
	  // The new image is drawn with its own alignment, so the offset from before the pan applies
	  // again.
	  topD.setOffset(startHorzOffset, startVertOffset);
	  curPicLNC = newPicLNC;
	  fixEventMouseVariables(curPicLNC);
        // From here on the renderer draws the new layout without the inserted or departing nodes.
        gr.setLayoutNodeContainer(curPicLNC);

	  setRefreshRedrawableObjects(true);
        animating = false;
	  offscreenRedrawAllowed = true;
        offscreenStatusObj.setRedrawNeeded();
        }

      // Repaints the moved nodes without computing a new layout.
      redrawNoLayout();
    }

    public void handleOutOfMemoryError() {
        // Releases the held locks, discards all data and starts over from an
        // empty root node.
        if (InternalTopUtil.hasReadLock())
        {
            // Releases as many read locks as getNumReadLocks reports before asking for the write
            // lock.
            for (int i = InternalTopUtil.getNumReadLocks(); i > 0; i--)
                    InternalTopUtil.releaseReadLock();
        }

        boolean obtainedLock = false;

        if (!InternalTopUtil.hasWriteLock())
        {
            InternalTopUtil.obtainWriteLock();
            obtainedLock = true;
        }

	  try{

 	      // Free up all the memory which we can as soon as possible.
	      getDataSource().clearAllData();
	      gr.lastNodeContainer = null; gr.lastLayoutNodeContainer = null;
	     
	      offscreenRedrawAllowed = false;
	      // With both containers null, animate returns at its null check.
	      newPicLNC = null; curPicLNC = null;
	      InternalDescUtil.reset(topD);

	     System.gc();

	    // Gives the data source a fresh, empty root node.
	    Node n = getDataSource().createNode();
	    getDataSource().setRoot(n);

	    redraw();
		}
	    catch(Exception e)
		{ e.printStackTrace(); }
	    finally
		{ if(obtainedLock) InternalTopUtil.releaseWriteLock(); }

	  // Runs after the lock taken above is released.
	  redraw();  // Try this over again and see if things work out.
    }

    /**
     * Order matters: the alignment is saved before gr.redraw changes the layout. After preanimate
     * the renderer is pointed back at curPicLNC, which during an animation is still the old image,
     * so the thread moves on from there.
     */
    public void redraw()
    {
	  try{
	      savedAlign = gr.getAlignAdjust();
		gr.redraw();
	      newPicLNC = gr.getLastLayoutNodeContainer();
	      preanimateLocked();
        fixEventMouseVariables(curPicLNC);
        gr.setLayoutNodeContainer(curPicLNC);
          if (getTopologyBackgroundRenderer() != null) {
              getTopologyBackgroundRenderer().drawBackground(buffer3);
          }
		gr.paint(buffer);
	      repaint();
        offscreenStatusObj.setRedrawNeeded();
	  }
	  catch(java.lang.OutOfMemoryError oomErr)
	  {
		// Out-of-memory errors go to the renderer's handler.
		gr.getOutOfMemoryHandler().handleOutOfMemoryError();
        }
    }
    
    public void redrawNoNewData()
    {
	  try{
	      // Without a previous layout, the earlier savedAlign is kept.
	      if(gr.getLastLayoutNodeContainer() != null)
		  savedAlign = gr.getAlignAdjust();
		gr.redrawNoNewData();
	      newPicLNC = gr.getLastLayoutNodeContainer();
	      preanimateLocked();
        fixEventMouseVariables(curPicLNC);
        gr.setLayoutNodeContainer(curPicLNC);
          if (getTopologyBackgroundRenderer() != null) {
              getTopologyBackgroundRenderer().drawBackground(buffer3);
          }
		gr.paint(buffer);
	      repaint();
		  offscreenStatusObj.setRedrawNeeded();
	  }
	  catch(java.lang.OutOfMemoryError oomErr)
	  {
		gr.getOutOfMemoryHandler().handleOutOfMemoryError();
        }
    }

    /**
     * Used by animate for each step because it does not recompute the layout or run preanimate.
     */
    public void redrawNoLayout()
    {
        super.redrawNoLayout();
    }

    /**
     * Restarts the animation thread when the component comes back into a window.
     */
    public void addNotify()
    {
        super.addNotify();
        // The constructor already started one; a new thread is needed only after removeNotify
        // cleared the field.
        if (animator == null)
            startAnimator();
    }

    /**
     * Starts a new animation thread, a daemon so that it does not keep the program running.
     */
    private void startAnimator()
    {
        animator = new AnimateThread(this);
        animator.setDaemon(true);
        animator.start();
    }

    /**
     * Runs preanimate under the write lock, which keeps the animator thread out while the current
     * image and the destinations change.
     */
    private void preanimateLocked()
    {
        boolean obtainedLock = false;
        // Released only if taken here, so a caller that already holds the write lock keeps it.
        if (!InternalTopUtil.hasWriteLock())
        { InternalTopUtil.obtainWriteLock(); obtainedLock = true; }
        try { preanimate(); }
        finally { if (obtainedLock) InternalTopUtil.releaseWriteLock(); }
    }

    /**
     * Stops the animation thread when the component leaves its window.
     */
    public void removeNotify()
    {
        // The thread sees the cleared field at its next check, at most one sleep later, and exits.
        animator = null;
        super.removeNotify();
    }

    /**
     * Forwards presses and releases unchanged and drops drags while animating.
     */
    public class AnimateTopEventListener extends DefaultTopEventListener
    {
        private static final boolean debug = false;
        private void log(String s) {System.err.print("AnimTopEvtList: "); System.err.println(s); }

        public AnimateTopEventListener()
        { super(); }

        // Drags which begin during an animation are ignored until the button is released.
        boolean pressedWhileAnimating = false;

        public void nodePressed(TopologyEvent event)
        {
            if(animating) pressedWhileAnimating = true;
	        super.nodePressed(event);
        }
      
        public void nodeReleased(TopologyEvent event)
        {
            pressedWhileAnimating = false;
            super.nodeReleased(event);
        }
      
        public void canvasPressed(TopologyEvent event)
        {
            if(animating) pressedWhileAnimating = true;
            super.canvasPressed(event);
        }
      
        public void canvasReleased(TopologyEvent event)
        {
            pressedWhileAnimating = false;
            super.canvasReleased(event);
        }
      
        public void nodeDragged(TopologyEvent event)
        {
            // Skips drags during an animation, and afterwards until release if the press came
            // during one.
            if(!animating && !pressedWhileAnimating)
                super.nodeDragged(event);
            }
        
        public void canvasDragged(TopologyEvent event)
        {
            if(!animating && !pressedWhileAnimating)
                super.canvasDragged(event);
        }
    }

  // Performs one animation step every 100 ms while an animation is running.
  protected static class AnimateThread extends Thread {    
      private final AnimateTopology outer;
      protected AnimateThread(AnimateTopology outer) {
          this.outer = outer;
      }
      public void run()
      {
          // Compares against outer.animator on every pass, so a replaced thread ends.
          Thread me = Thread.currentThread();
          
          while(me == outer.animator)
          {
              // Steps happen only after preanimate has set animating.
              if(outer.animating)
                  outer.animate();
              try
              { Thread.sleep(100); }
              catch (InterruptedException e) { break; }
          }
  }
  }
}

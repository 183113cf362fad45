/*
 * Improves an existing layout by trying position swaps between pairs of nodes in the same group. A
 * swap is kept unless it raises the weighted link-length and link-crossing potential of the two
 * nodes' links. The constructor stores each node's incident links as that node's info, and step
 * reads them back. Each step performs rounds of swap attempts until a count of at least 100 is
 * reached.
 */
package com.qualara.vis.graphLayout;

import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.Random;

public class SwapLayout extends GraphLayout {
	/**
	 * Built once from the nodes in the constructor; step visits these groups rather than the full
	 * node array.
	 */
	private final Node[][] groups;

	public SwapLayout(Node[] nodes, 
					  Link[] links, 
					  Rectangle2D dimensions, 
					  Random random, 
					  boolean respectGroups) {
		super("Swap", nodes, links, random, dimensions, null);
		setRespectGroups(respectGroups);
		// Only link length (weight 1) and link crossings (weight 10) count, since these are the
		// only two terms potential reads.
		LINK_LENGTH_POTENTIAL = 1;
		INTERSECTING_SHAPE_POTENTIAL = 0;
		NODE_NODE_POTENTIAL = 0;
		LINK_LINK_POTENTIAL = 10;
		OUTSIDE_POTENTIAL = 0;
		
		// nodeLinks[i] holds the links of nodes[i]; step casts getInfo back to Link[], so info
		// must not be replaced afterwards.
		Link[][] nodeLinks = makeNodeLinkArray(nodes, links);
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].setInfo(nodeLinks[i]);
		}
		this.groups = makeGroups(nodes);
	}

	@Override
	public void step() {
		Log.finer("SwapLayout", "step", "Iterating");
		int totalAttempts = 0;
		// The count is checked only after a full pass over all groups, so one step may go well
		// past 100 attempts.
		while (totalAttempts < 100) {
			for (int g = 0; g < groups.length; g++) {
				Node[] nodes = groups[g];
				if (nodes.length < 3) {
					// groups with fewer than three nodes are skipped
					totalAttempts++;
					continue;
				}
				Log.finer("SwapLayout", "step", "Iterating group " + g + " of size " + nodes.length);
				for (int i = 0; i < nodes.length; i++) {
					// pick one at random.
					totalAttempts++;
					Node a = nodes[i];
					// The partner may be a itself, in which case the swap changes nothing.
					Node b = nodes[random.nextInt(nodes.length)];
					Rectangle2D ab = a.getBounds();
					Rectangle2D bb = b.getBounds();
					Link[] alinks = (Link[]) a.getInfo();
					Link[] blinks = (Link[]) b.getInfo();
					// evaluate intial state
					double before = potential(alinks) + potential(blinks);
					// try swapping
					a.moveTo(bb.getCenterX(), bb.getCenterY());
					b.moveTo(ab.getCenterX(), ab.getCenterY());
					// evaluate swapped state
					double after = potential(alinks) + potential(blinks);
					// Ties keep the swap; for example, before 12 and after 12 leaves the nodes
					// exchanged.
					if (after > before) {
						// undo
						a.moveTo(ab.getCenterX(), ab.getCenterY());
						b.moveTo(bb.getCenterX(), bb.getCenterY());
					}
				}
			}
		}

	}

	/**
	 * Only the given links are scored. A link joining a and b appears in both arrays, so it is
	 * counted twice both before and after the swap.
	 */
	private double potential(Link[] links) {
		double result = 0;
		if (LINK_LENGTH_POTENTIAL > 0) {
			result += LINK_LENGTH_POTENTIAL * linkLength(links);
		}
		if (LINK_LINK_POTENTIAL > 0 && !ignoreLinkCrossings) {
			result += LINK_LINK_POTENTIAL * linkCrossings(links);
		}
		return result;
	}

}

/*
 * Improves a layout by trading positions between nodes of the same group. Each step visits every
 * node of each group with at least three members and swaps its center with a random partner's. It
 * undoes the swap if the potential of the two nodes' links rose. Only link length and link
 * crossings are weighted, and each node's links sit in its info slot.
 */
package com.qualara.vis.graphLayout;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.Random;

/**
 * A very dumb algorithm that simply tries swapping each node with
 * a random node of its group. Can be done for any initial layout.
 */
@Copyright ( "\r\n\r\n" +
		"Licensed Materials - Property of IBM\r\n\r\n" +
		"IBM SPSS Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public class SwapLayout extends GraphLayout {
	private final Node[][] groups;

	public SwapLayout(Node[] nodes, Link[] links, Rectangle2D region, Random random, boolean respectGroups) {
		super("Swap", nodes, links, random, region, null);
		this.setRespectGroups(respectGroups);

		LINK_LENGTH_POTENTIAL = 1.0;
		
		INTERSECTING_SHAPE_POTENTIAL = 0.0;
		NODE_NODE_POTENTIAL = 0.0;
		LINK_LINK_POTENTIAL = 10.0;
		OUTSIDE_POTENTIAL = 0.0;
		
		Link[][] nodeLinkArray = makeNodeLinkArray(nodes, links);

		for (int i = 0; i < nodes.length; i++)
			nodes[i].setInfo(nodeLinkArray[i]);

		groups = makeGroups(nodes);
	}

	@Override
	public void step() {
		Log.finer("Iterating");
		int count = 0;

		// count rises once per node visited and once per skipped small group. Passes repeat until
		// it reaches 100, so a single group of 30 nodes takes four passes.
		while (count < 100) {
			for (int g = 0; g < groups.length; g++) {
				Node[] group = groups[g];

				if (group.length < 3) {
					count++; // Counts as one step
					continue;
				}

				Log.finer("Iterating group " + g + " of size " + group.length);

				for (int c = 0; c < group.length; c++) {
					count++;

					Node node1 =  group[c];
					// The partner may be node1 itself, and then the swap moves nothing.
					Node node2 =  group[random.nextInt(group.length)];

					Rectangle2D r1 = node1.getBounds();
					Rectangle2D r2 = node2.getBounds();
					Link[] links1 = (Link[]) node1.getInfo();
					Link[] links2 = (Link[]) node2.getInfo();

					// Only the links of the two nodes are scored, since no other link moves.
					double Pcur = potential(links1) + potential(links2);

					node1.moveTo(r2.getCenterX(), r2.getCenterY());
					node2.moveTo(r1.getCenterX(), r1.getCenterY());

					double Pnew = potential(links1) + potential(links2);

					// An equal potential keeps the swap.
					if (Pnew > Pcur) {
						// Swap them back
						node1.moveTo(r1.getCenterX(), r1.getCenterY());
						node2.moveTo(r2.getCenterX(), r2.getCenterY());
					}
				}
			}
		}
	}

	// Scores only the given links. The crossings term is left out when ignoreLinkCrossings is set.
	private double potential(Link[] links) {
		double P = 0;

		if (LINK_LENGTH_POTENTIAL > 0)
			P += LINK_LENGTH_POTENTIAL * linkLength(links);

		if (LINK_LINK_POTENTIAL > 0 && !ignoreLinkCrossings)
			P += LINK_LINK_POTENTIAL * linkCrossings(links);

		return P;
	}
}

/*
 * Improves a graph layout by local search. For each node that has links, step tries a set of short
 * moves and keeps the one that lowers that node's potential most. It then stretches that move with
 * a doubling line search and a parabola fit before moving the node. The constructor stores each
 * node's links in its info slot. D is multiplied by factor after every step.
 */
package com.qualara.vis.graphLayout;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.Random;

/**
 * A very simple minded algorithm that tries to reduce the layout potential by moving
 * each node in the potential minimizing direction (rotating around). 
 */
@Copyright ( "\r\n\r\n" +
		"Licensed Materials - Property of IBM\r\n\r\n" +
		"IBM SPSS Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public class MoveLayout extends GraphLayout {

	/** How many step directions to try for each node */
	private final int DIRS;
	private final double factor;
	// D is the current step length: step times the larger side of the bounds, or step itself when
	// there are no bounds.
	private double D;
	private final Node[][] groups; 
	
	public MoveLayout(Node[] nodes, Link[] links, double step, double factor, Random random, RectangleTree rectangleTree, boolean respectGroups) {
		super("Move", nodes, links, random, rectangleTree.getBounds(), rectangleTree);
		this.setRespectGroups(respectGroups);

		this.factor = factor;
		D = step * (bounds == null ? 1 : Math.max(bounds.getWidth(), bounds.getHeight()));

		// Bigger graphs get fewer directions so a step costs less. DIRS is always even, which
		// getGroupSteps needs for its direction pairs. Example: 2000 nodes gives 2 + 2 * 2 = 6,
		// and 4001 to 8000 nodes gives 4000 / n = 0, so DIRS = 2.
		if (nodes.length < 1000) 
			DIRS = 10;
		else if (nodes.length > 8000)
			DIRS = 4;
		else
			DIRS = 2 + 2 * (4000 / nodes.length);

		Link[][] nodeLinkArray = makeNodeLinkArray(nodes, links);

		// step reads each node's link array back from its info slot and skips nodes whose entry is
		// null.
		for (int i = 0; i < nodes.length; i++)
			nodes[i].setInfo(nodeLinkArray[i]);

		groups = makeGroups(nodes);

		LINK_LENGTH_POTENTIAL = 1.0;
		NODE_NODE_POTENTIAL = 1.0;
		LINK_LINK_POTENTIAL = 5.0;
		SMALL_LINKS_BAD = true;
		
		// Only the above potentials are used for moving
		INTERSECTING_SHAPE_POTENTIAL = 0;
		OUTSIDE_POTENTIAL = 0;
	}
	
	@Override
	public void step() {
		// Try moving each node in several directions until enough nodes are done, then reduce the step size

		double[][] steps = makeSteps();
		// count rises once per node visited, so passes repeat until at least 100 visits; 30 nodes
		// take four passes (30, 60, 90, 120).
		int count = 0;
		
		// With no groups or only empty groups the count never rises, so the loop stops after one pass.
		while (count < 100) {
			for (int g = 0; g < groups.length; g++) {
				Node[] group = groups[g];

				for (int c = 0; c < group.length; c++) {
					count++;
                    if ((count % 1000) == 0)
                    	Log.finer("Iterating node # " + count);

					Node node = group[c];
					Link[] links = (Link[]) node.getInfo();
					
					if (links == null)
						continue; // Skip nodes with no links
					
					// A direction wins only if it is strictly lower than Pcur. Otherwise
					// betterStep stays -1 and the node stays where it is.
					double Pcur = potential(node, links);
					double Pmin = Pcur;
					int betterStep = -1;

					double[][] groupSteps = getGroupSteps(node, group, steps);
					for (int s = 0; s < groupSteps.length; s++) {
						double P = calculatePotential(groupSteps[s][0], groupSteps[s][1], node, links);
						
						if (P < Pmin) {
							Pmin = P;
							betterStep = s;
						}
					}
					
					if (betterStep < 0)
						continue;
					
					double xStep = groupSteps[betterStep][0];
					double yStep = groupSteps[betterStep][1];

					// This is a line search in multiples t of the winning step: t=0 is the current
					// spot and t=1 the tried step. t doubles while the potential keeps falling,
					// which leaves a bracket whose middle point is lowest.
					double tx1 = 0.0, ty1 = Pcur;
					double tx2 = 1.0, ty2 = Pmin;
					double tx3 = 2.0;
					double ty3 = calculatePotential(tx3 * xStep, tx3 * yStep, node, links);

					while (ty2 > ty3) {
						tx1 = tx2;
						tx2 = tx3;
						tx3 *= 2.0;
						ty1 = ty2;
						ty2 = ty3;
						ty3 = calculatePotential(tx3 * xStep, tx3 * yStep, node, links);
					}
					
					double tMin;

					// A flat tail gives no curvature to fit, so the farthest point is used. The
					// parabola vertex is kept only if it beats the middle point.
					if (Math.abs(ty2-ty3) < 1.e-6)
						tMin = tx3;
					else {
						tMin = minimizeQuadraticFit(tx1, ty1, tx2, ty2, tx3, ty3);
						double Phat = calculatePotential(tMin * xStep, tMin * yStep, node, links);

						if (Phat > ty2)
							tMin = tx2;
					}

					moveNode(node, tMin * xStep, tMin * groupSteps[betterStep][1]);
				}
			}
			if (count == 0) break;
		}
		
		D *= factor;
	}

	// With groups ignored, every node uses the shared directions. A node alone in its group gets
	// only left and right moves of length D. Otherwise each of the DIRS / 2 pairs points toward
	// and away from a randomly drawn other member.
	private double[][] getGroupSteps(Node node, Node[] group, double[][] steps) {
		if (!respectGroups)
			return steps;

		if (group.length == 1) {
			double[][] localSteps = new double[2][2];
			
			localSteps[0][0] = -D;
			localSteps[0][1] = 0;
			localSteps[1][0] = D;
			localSteps[1][1] = 0;
			
			return localSteps;
		}

		double[][] localSteps = new double[DIRS][2];
		
		for (int i = 0; i < DIRS / 2; i++) {
			Node node2;
			
			// Pick another node of the group
			for (node2 = group[random.nextInt(group.length)]; 
					(node2 == node); 
					node2 = group[random.nextInt(group.length)])
				;

			Rectangle2D bounds1 = node.getBounds();
			Rectangle2D bounds2 = node2.getBounds();
			double theta = Math.atan2(bounds1.getCenterY() - bounds2.getCenterY(), 
						bounds1.getCenterX() - bounds2.getCenterX());
			
			localSteps[2*i][0] = D * Math.cos(theta);
			localSteps[2*i][1] = D * Math.sin(theta);
			localSteps[2*i+1][0] = - localSteps[2*i][0];
			localSteps[2*i+1][1] = - localSteps[2*i][1];
		}
		
		return localSteps;
	}
	
	// Probes a trial offset: it moves the node, measures, then applies the opposite offset so the
	// layout is as before.
	private double calculatePotential(double x, double y, Node node, Link[] links) {
		moveNode(node, x, y);
		double P = potential(node, links);
		moveNode(node, -x, -y);
		return P;
	}

	// Builds DIRS directions 2π / DIRS apart, e.g. 36 degrees for 10, scaled to length D. One
	// random offset rotates them so that successive steps try different angles.
	private double[][] makeSteps() {
		double[][] steps = new double[DIRS][2];
		double offset = 2 * Math.PI * random.nextDouble();
		
		for (int i = 0; i < steps.length; i++) {
			double theta = 2 * Math.PI * i / DIRS + offset;
			steps[i][0] = D * Math.cos(theta);
			steps[i][1] = D * Math.sin(theta);
		}
		
		return steps;
	}
	
	// Returns where the parabola through the three points is lowest. mz1 and mz2 are its slopes at
	// the two interval midpoints, and its slope is zero between them. Example: (1, 8), (2, 7), (4,
	// 9) gives mz1 = -1, mz2 = 1, x = 1.5 + 0.75 = 2.25.
	private double minimizeQuadraticFit(double x1, double y1, double x2, double y2, double x3, double y3) {
		assert x1 < x2 && x2 < x3;
		assert y1 > y2 && y3 > y2;

		double mz1 = (y2 - y1) / (x2 - x1);
		double mz2 = (y3 - y2) / (x3 - x2);
		double x = (x1 + x2) / 2.0 - (mz1 * (x3 - x1) / 2.0) / (mz2 - mz1);

		assert x >= (x1 + x2) / 2.0 && x <= (x2 + x3) / 2.0;

		return x;
	}
}

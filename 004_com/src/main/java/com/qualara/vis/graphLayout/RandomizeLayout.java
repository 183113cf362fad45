/*
 * Looks for a lower-potential layout by handing the existing node positions out at random. Each
 * step records where every node is and tries shuffled assignments of those positions until one
 * beats the current potential. If none does, it restores the recorded layout. Only link length and
 * link crossings are weighted.
 */
package com.qualara.vis.graphLayout;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Each step just randomizes the node locations. 
 */
@Copyright ( "\r\n\r\n" +
		"Licensed Materials - Property of IBM\r\n\r\n" +
		"IBM SPSS Products: Visualization Platform\r\n\r\n" +
		"(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n")
public class RandomizeLayout extends GraphLayout {
	
	/** The number of randomizations tried in a step before giving up on reducing the potential */
	private final int stoppingCount;
	// This is the potential of the layout last accepted, which potential() returns instead of
	// recomputing.
	private double basePotential;
	
	public RandomizeLayout(Node[] nodes, Link[] links, Random random, int stopCriterion) {
		super("Randomize", nodes, links, random, null, null);
		this.stoppingCount = stopCriterion;

		LINK_LENGTH_POTENTIAL = 1.0;
		
		INTERSECTING_SHAPE_POTENTIAL = 0.0;
		NODE_NODE_POTENTIAL = 0.0;
		LINK_LINK_POTENTIAL = 10.0;
		OUTSIDE_POTENTIAL = 0.0;
	}

	@Override
	public void step() {
		Log.finer("Iterating");
		basePotential = super.potential();

		// Stores each node's bounds in its info slot. Every attempt draws positions from this
		// snapshot, so attempts do not build on each other.
		for (int i = 0; i < nodes.length; i++)
			nodes[i].setInfo(nodes[i].getBounds());

		for (int n = 0; n < stoppingCount; n++) {
			// The shuffle works on a copy, so nodes keeps its order and nodes[c] still holds the
			// c-th snapshot position. Node c of the shuffled list gets that position.
			List<Node> nodeList = Arrays.asList((Node[]) nodes.clone());
			Collections.shuffle(nodeList, random);

			int c = 0;
			for (Node node : nodeList) {
				Rectangle2D pos = (Rectangle2D) nodes[c++].getInfo();
				setLocation(node, pos);
			}
			
			double P = super.potential();

			// The first improvement is accepted and left in place.
			if (P < basePotential) {
				basePotential = P;
				return;
			}
		}

		// No attempt was lower, so every node goes back to its snapshot position.
		for (int i = 0; i < nodes.length; i++) {
			Rectangle2D pos = (Rectangle2D) nodes[i].getInfo();
			setLocation(nodes[i], pos);
		}
	}
	
	@Override
	public double potential() {
		return basePotential;
	}
	
	private void setLocation(Node node, Rectangle2D r) {
		node.moveTo(r.getCenterX(), r.getCenterY());
	}
}

/*
 * Each step moves every node to a uniformly random position inside a square whose side grows with
 * the square root of node count.
 */
package com.qualara.vis.graphLayout;

import java.util.Random;

public class RandomLayout extends GraphLayout {

	public RandomLayout(Node[] nodes, Random random) {
		super("random placement", nodes, null, random, null, null);
	}
	
	public void step() {
		// Side is sqrt(n-1): 101 nodes give a 10 by 10 square, and a single node always lands at
		// the origin.
		double r = Math.sqrt(nodes.length-1);
		for (int i = 0; i < nodes.length; ++i) {
			Node node = nodes[i];
			node.moveTo(r*random.nextDouble(), r*random.nextDouble());
		}
	}
}

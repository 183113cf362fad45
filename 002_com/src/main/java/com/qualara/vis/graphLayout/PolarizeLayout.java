package com.qualara.vis.graphLayout;

import com.qualara.vis.util.Range;

import java.awt.geom.Rectangle2D;

public class PolarizeLayout extends GraphLayout {

	public PolarizeLayout(Node[] nodes, Link[] links) {
		super("Swap", nodes, links, null, null, null);
	}
	
	public void step() {
		// find the range of x centers of all nodes
		Range r = Range.EMPTY;
		// Range.EMPTY is extended by each center so every node maps into it; an empty node array
		// leaves it empty.
		for (int i = 0; i < nodes.length; ++i) {
			Node node = nodes[i];
			Rectangle2D bounds = node.getBounds();
			r = r.union(bounds.getCenterX());
		}

		// map x to an angle and y to a radius
		for (int i = 0; i < nodes.length; ++i) {
			Node node = nodes[i];
			Rectangle2D bounds = node.getBounds();
			double x = r.toZeroOne(bounds.getCenterX());
			double y = bounds.getCenterY();
			// The x range is wrapped to a full turn, so nodes at the two x extremes land on the
			// same angle; y becomes the radius.
			node.moveTo(y*Math.cos(2*Math.PI*x), y*Math.sin(2*Math.PI*x));
		}
	}
}

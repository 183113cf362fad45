package com.qualara.vis.autovis.scagnostics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A vertex of the triangulation: the center of one filled bin. Its neighbors are the edges of the
 * minimum spanning tree that end at it.
 */
class Node
{
	final double x, y;
	// number of points in the bin
	final int count;
	int index;	// position in the triangulation's node list
	Edge anEdge = null;	// an edge that starts at this node
	boolean onMST = false,
		isOutlier = false;
	private final List<Edge> neighbors = new ArrayList<Edge>();

	Node(double x, double y, int count)
	{
		this.x = x;
		this.y = y;
		this.count = count;
	}

	/**
	 * Adds a spanning tree edge that ends at this node.
	 */
	void addNeighbor(Edge e)
	{
		neighbors.add(e);
		// A node counts as on the tree once it has one tree edge.
		onMST = true;
	}

	/**
	 * The spanning tree edges that end at this node.
	 */
	Iterator<Edge> getNeighborIterator()
	{
		return neighbors.iterator();
	}

	int getMSTDegree()
	{
		return neighbors.size();
	}

	double distance(Node p)
	{
		final double dx = p.x - x;
		final double dy = p.y - y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Counts the nodes of the spanning tree that can be reached from this node over edges shorter
	 * than cutoff, this node included. The longest edge crossed is stored in maxLength[0].
	 */
	int getMSTChildren(double cutoff, double[] maxLength)
	{
		// Reset before the walk, so a node with no edge under the cutoff reports 0.
		maxLength[0] = 0;
		return getMSTChildren(cutoff, maxLength, null);
	}

	private int getMSTChildren(double cutoff, double[] maxLength, Node from)
	{
		// This node counts itself.
		int reached = 1;
		for (Edge e : neighbors) {
			final Node other = e.otherNode(this);
			// Skipping the edge back to the caller is enough to avoid revisiting, as the tree has
			// no cycles; an edge at or over the cutoff ends the cluster.
			if (other == from || e.weight >= cutoff) continue;
			if (e.weight > maxLength[0]) maxLength[0] = e.weight;
			reached += other.getMSTChildren(cutoff, maxLength, this);
		}
		return reached;
	}
}

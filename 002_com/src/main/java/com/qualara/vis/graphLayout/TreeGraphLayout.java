/*
 * Lays out a graph as a tree with integer depth as y. The constructor first turns the links into
 * tree form when needed, then tags each node with its array index and groups the links per node.
 * step takes the node with the largest subtree as root. It then recursively gives each child a
 * horizontal slice of its parent's span in proportion to subtree size. Finally, x is scaled by the
 * widest level's node count.
 */
package com.qualara.vis.graphLayout;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.IntList;

import java.util.Arrays;

public class TreeGraphLayout extends GraphLayout {
	private static final double FACTOR = 0.5;
	private final Link[][] nodeLinks;

	/**
	 * Throws BadParameterException when rootNode is given but no node id matches. With a non-null
	 * rootNode every node is cast to GraphNode. Links are returned unchanged only when their count
	 * fits a tree and no root is named.
	 */
	private static Link[] modifyLinks(Node[] nodes, Link[] links, String rootNode) throws BadParameterException {
		Node root = null;
		if (rootNode != null) {
			for (int i = 0; i < nodes.length; i++) {
				GraphNode node = (GraphNode) nodes[i];
				if (rootNode.equals(node.id)) {
					root = node;
					break;
				}
			}
			if (root == null) {
				throw new BadParameterException("root", rootNode);		
			}
		}
		if (!notTree(nodes, links) && root == null) {
			return links;
		}
		return GraphLayoutUtility.makeTreeLike(nodes, links, root);
	}

	/**
	 * Only counts are compared: a tree on n nodes has n-1 links, so 5 nodes with 4 links pass
	 * whatever their arrangement.
	 */
	private static boolean notTree(Node[] nodes, Link[] links) {
		return nodes.length != links.length + 1;
	}

	public TreeGraphLayout(Node[] nodes, 
						   Link[] links, 
						   String rootNode) throws BadParameterException {
		super("tree", nodes, modifyLinks(nodes, links, rootNode), null, null, null);
		for (int i = 0; i < nodes.length; i++) {
			nodes[i].setInfo(new Info(i));
		}
		// Uses this.links, the possibly rebuilt set from modifyLinks, not the constructor
		// argument.
		this.nodeLinks = makeNodeLinkArray(nodes, this.links);
	}

	// Lay things out on a discrete (y, x) grid.
	// (x may be fractional however, and information about size is used in
	// computing x.)
	// There will be no overlap in x at each level, but there may be overlap in
	// y (in the sense that two or more nodes might be at different x but
	// the same y.)
	// The node with the largest subtree is used as the root.
	public void step() {
		// Ties keep the lower index. Calling getSize on every node also fills subTreeSize
		// everywhere before linearLayout reads it directly.
		int root = 0;
		for (int i = 1; i < nodes.length; i++) {
			if (getSize(i) > getSize(root)) {
				root = i;
			}
		}
		IntList countAtDepth = new IntList();
		linearLayout(root, 0, 0, 1, countAtDepth);
		rescaleLinearLayout(countAtDepth);
	}

	/**
	 * Memoised in subTreeSize, where 0 means not yet computed. Children are link targets whose
	 * source is this node. Leaves count as 1, so the size is the number of leaves: a node with two
	 * leaf children gets 2.
	 */
	private int getSize(int node) {
		Info info = (Info) nodes[node].getInfo();
		if (info.subTreeSize > 0) {
			return info.subTreeSize;
		}
		int t = 0;
		Link[] edges = nodeLinks[node];
		for (int i = 0; i < edges.length; i++) {
			if (edges[i].getFrom() == nodes[node]) {
				Info childInfo = (Info) edges[i].getTo().getInfo();
				t += getSize(childInfo.index);
			}
		}
		info.subTreeSize = Math.max(t, 1);
		return info.subTreeSize;
	}

	/**
	 * Centres the node in [left, left+width] at depth y. It appends the depth to the node's group
	 * and counts the node in countAtDepth.
	 */
	private void linearLayout(int node, int y, double left, double width, IntList countAtDepth) {
		Node n = nodes[node];
		n.moveTo(left + width / 2, y);
		if (n.getGroup() == null) {
			n.setGroup(Integer.toString(y));
		} else {
			n.setGroup(n.getGroup() + "-" + Integer.toString(y));
		}
		if (countAtDepth.size() <= y) {
			countAtDepth.add(1);
		} else {
			countAtDepth.set(y, countAtDepth.get(y) + 1);
		}
		Link[] edges = sort(nodeLinks[node]);
		// True when nothing has yet been placed below this depth. Children then get padding: half
		// a unit per link, including incoming ones, with 0.25 before the first child and 0.5 after
		// each child. For size 2 with two links, totalSize is 3 and the children start at 0.25/3
		// and 1.75/3 of the width.
		boolean justAboveLeaf = y == countAtDepth.size() - 1;
		double totalSize = getSize(node);
		double t = 0;
		if (justAboveLeaf) {
			totalSize += edges.length / 2.0;
			t += 0.25;
		}
		for (int i = 0; i < edges.length; i++) {
			if (edges[i].getFrom() == n) {
				Node child = edges[i].getTo();
				Info childInfo = (Info) child.getInfo();
				linearLayout(childInfo.index, y + 1, left + (width * t) / totalSize, width * childInfo.subTreeSize
						/ totalSize, countAtDepth);
				t += childInfo.subTreeSize;
				if (justAboveLeaf) {
					t += 0.5;
				}
			}
		}
	}

	/**
	 * x starts within [0,1]; with at most 4 nodes on any level it is multiplied by 0.5*4 = 2.
	 */
	private void rescaleLinearLayout(IntList countAtDepth) {
		int[] counts = countAtDepth.asArray();
		int width = 1;
		for (int i = 0; i < counts.length; i++) {
			width = Math.max(width, counts[i]);
		}
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			double x = node.getBounds().getCenterX();
			double y = node.getBounds().getCenterY();
			node.moveTo(x * FACTOR * width, y);
		}
	}

	private static class Info {
		private Info(int index) {
			this.index = index;
		}

		int index;
		private int subTreeSize;
	}

	/**
	 * Sorts the node's own array in place, then spreads the sorted links out from the middle. For
	 * length 4 the order becomes base[3], base[1], base[0], base[2], so the earliest sorted links
	 * sit at the centre.
	 */
	private Link[] sort(Link[] base) {
		Arrays.sort(base);
		Link[] result = new Link[base.length];
		for (int i = 0; i < base.length; i++) {
			int index = base.length / 2;
			if (i % 2 == 0) {
				result[index + i / 2] = base[i];
			} else {
				result[index - i / 2 - 1] = base[i];
			}
		}
		return result;
	}

}

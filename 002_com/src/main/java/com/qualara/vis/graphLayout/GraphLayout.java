/*
 * Base for graph layouts that score a placement with a weighted potential, which subclasses lower
 * by moving nodes. potential() sums weighted terms over the whole layout: nodes outside the
 * bounds, overlapping node rectangles, overlong links, node crowding and link crossings.
 * potential(Node, Link[]) computes the same terms for one node and the given links. A
 * RectangleTree of node shapes answers the overlap and nearest-shape queries, so moveNode keeps
 * the tree in step with node positions.
 */
package com.qualara.vis.graphLayout;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class GraphLayout {

	final Node nodes[];
	final Rectangle2D bounds;
	/**
	 * Random is read only by makeRandomOrder.
	 */
	final Random random;
	final Link links[];
	/**
	 * The tree may be null; moveNode then just moves the node.
	 */
	private final RectangleTree tree;
	private final String name;

	protected GraphLayout(String name, Node[] nodes, Link[] links, Random random, Rectangle2D bounds, RectangleTree tree) {
		this.name = name;
		this.nodes = nodes;
		this.links = links;
		this.bounds = bounds;
		this.random = random;
		this.tree = tree;
	}

	public String getName() {
		return name;
	}

	/**
	 * Oneshot graph layouts override this method to return true.  Subclasses will determine the graph layout
	 * by calling the constructor.  The step method will not be called.
	 * @return false (time-consuming graph placements return false)
	 */
	public boolean isOneStep() {
		return false;
	}

    public void setIgnoreLinkCrossings(boolean ignorelinkcrossings) {
        this.ignoreLinkCrossings = ignorelinkcrossings;
    }

    public void setRespectGroups(boolean respectGroups) {
        this.respectGroups = respectGroups;
    }

	/**
	 * A term is added only when its weight is positive, so node distance and link crossings are
	 * off by default. A node outside the bounds adds 1,000,000.
	 */
	double OUTSIDE_POTENTIAL = 1000000.0;
    double INTERSECTING_SHAPE_POTENTIAL = 1.0;
    double LINK_LENGTH_POTENTIAL = 0.5;
    double NODE_NODE_POTENTIAL = 0.0;
	double LINK_LINK_POTENTIAL = 0.0;
	boolean SMALL_LINKS_BAD = false;
    /**
     * When set, this suppresses the link-crossing term even if its weight is positive.
     */
    boolean ignoreLinkCrossings;

    protected boolean respectGroups;

	public double potential() {
		double result = 0.0;
		if (OUTSIDE_POTENTIAL > 0.0)
			result += (OUTSIDE_POTENTIAL * ((double) nodesOutsideCount()));

		if (INTERSECTING_SHAPE_POTENTIAL > 0.0)
			result += INTERSECTING_SHAPE_POTENTIAL * nodeNodeIntersectionsCountTotal();

		if (LINK_LENGTH_POTENTIAL > 0.0)
			result += LINK_LENGTH_POTENTIAL * linkLengthTotal();

		if (NODE_NODE_POTENTIAL > 0.0)
			result += NODE_NODE_POTENTIAL * nodeNodeDistanceTotal();

		if (LINK_LINK_POTENTIAL > 0.0 && !ignoreLinkCrossings)
			result += LINK_LINK_POTENTIAL * linkCrossingsTotal();

		return result;
	}

	/**
	 * Step must place at least one node on the graph layout unless there are no free nodes.  Step may elect to place
	 * all nodes.  Step may do nothing if there are no free nodes to place.
	 */
	public abstract void step();

	/**
	 * For each given link, counts the layout's links that cross it, skipping only the same object.
	 * A pair where both links are in the argument is counted twice, once from each side. A null
	 * argument gives 0.
	 */
	protected double linkCrossings(Link[] links) {
		if (links == null)
			return 0.0;
		double numLinkCrossings = 0.0;
		for (int i = 0; i < links.length; ++i) {
			Link link = links[i];
			Line2D line = link.getLine();
			for (int j = 0; j < this.links.length; ++j) {
				Link link2 = this.links[j];
				if (link2 != link && link2.getLine().intersectsLine(line)) {
					numLinkCrossings += 1.0;
				}
			}
		}
		return numLinkCrossings;
	}

    /**
     * Without respectGroups, all nodes form one group. Otherwise nodes are bucketed by getGroup,
     * with null acting as its own key. Groups come out in HashMap order, while nodes within a
     * group keep their input order.
     */
    protected Node[][] makeGroups(Node[] nodes) {
        if (!respectGroups) {
            return new Node[][]{nodes};
        }

        Map map = new HashMap();
        for (int i = 0; i < nodes.length; ++i) {
            Node node = nodes[i];
            List lst = (List) map.get(node.getGroup());
            if (lst == null) {
                lst = new LinkedList();
                map.put(node.getGroup(), lst);
            }
            lst.add(node);
        }

        Node[][] result = new Node[map.size()][];
        int index = 0;
        for (Iterator it = map.values().iterator(); it.hasNext();) {
            List lst = (List) it.next();
            result[index++] = (Node[]) lst.toArray(new Node[lst.size()]);
        }
        return result;
    }

	double countIntersectionsWithNodes(Rectangle2D r) {
		return tree.calculateTotalIntersection(r);
	}

	/**
	 * Calculates the square of how far the ratio between the actual length of a link and an acceptable length
	 * for the link exceeds one.  Links shorter than their acceptable length count as zero unless
	 * SMALL_LINKS_BAD is set.
	 */
	private double getLinkLengthFactor(Link link) {
		Line2D line = link.getLine();
		double totalSize = line.getP1().distance(line.getP2());
		// For example, length 15 against an acceptable 10 gives ratio 0.5 and a factor of 0.25.
		// Length 5 gives -0.5, which counts as 0.25 only when SMALL_LINKS_BAD is set.
		double ratio = totalSize / link.getAcceptableSize() - 1.0;
		if (ratio > 0.0 || SMALL_LINKS_BAD) {
			return ratio * ratio;
		} else {
			return 0.0;
		}

	}

	/**
	 * Counts the crossings between every pair of links.
	 */
	private double linkCrossingsTotal() {
		double numLinkCrossings = 0.0;
		for (int i = 0; i < links.length; ++i) {
			Link currentLink = links[i];
			Line2D currentLine = currentLink.getLine();
			// j starts at i+1, so each unordered pair is tested once.
			for (int j = i + 1; j < links.length; ++j) {
				Link otherLink = links[j];
				if (otherLink.getLine().intersectsLine(currentLine)) {
					numLinkCrossings += 1.0;
				}
			}
		}
		return numLinkCrossings;
	}

	/**
	 * Sums length factors for the given links only; a null argument gives 0.
	 */
	double linkLength(Link[] links) {
		if (links == null)
			return 0.0;
		double result = 0.0;
		for (int linkIndex = 0; linkIndex < links.length; ++linkIndex) {
			result += getLinkLengthFactor(links[linkIndex]);
		}
		return result;
	}

	private double linkLengthTotal() {
		double result = 0.0;
		for (int linkIndex = 0; linkIndex < links.length; ++linkIndex) {
			result += getLinkLengthFactor(links[linkIndex]);
		}
		return result;
	}

	/**
	 * The result is parallel to nodes. Entry i holds the non-self-loop links touching free node i;
	 * fixed nodes and free nodes with no such links get null. A link between two free nodes
	 * appears in both entries.
	 */
	Link[][] makeNodeLinkArray(Node[] nodes, Link[] links) {
		Map nodeLinks = new HashMap();
		for (int nodeIndex = 0; nodeIndex < nodes.length; ++nodeIndex) {
			Node node = nodes[nodeIndex];
			if (!node.isFixed())
				nodeLinks.put(node, new LinkedList());
		}
		for (int linkIndex = 0; linkIndex < links.length; ++linkIndex) {
			Link link = links[linkIndex];
			if (link.getFrom() != link.getTo()) {
				if (!link.getFrom().isFixed()) {
					List lst = (List)nodeLinks.get(link.getFrom());
					lst.add(link);
				}
				if (!link.getTo().isFixed()) {
					List lst = (List)nodeLinks.get(link.getTo());
					lst.add(link);
				}
			}
		}
		Link[][] result = new Link[nodes.length][];
		for (int nodeIndex = 0; nodeIndex < nodes.length; ++nodeIndex) {
			List lst = (List)nodeLinks.get(nodes[nodeIndex]);
			if (lst != null && lst.size() > 0) {
				result[nodeIndex] = (Link[])lst.toArray(new Link[lst.size()]);
			}
		}
		return result;
	}

	/**
	 * Performs a Fisher-Yates shuffle of 0..length-1, where position i swaps with a uniformly
	 * chosen index in [i, length). random must be non-null.
	 */
	int[] makeRandomOrder(int length) {
		int[] order = new int[length];
		for (int i = 0; i < order.length; ++i)
			order[i] = i;

		for (int i = 0; i < order.length - 1; ++i) {
			int other = i + random.nextInt(order.length - i);
			int temp = order[i];
			order[i] = order[other];
			order[other] = temp;
		}
		return order;
	}

	/**
	 * Returns (1 - d)^2 for the distance d to the nearest other shape, plus a tiny offset. For
	 * example, d = 0 gives about 1 and d = 1 gives about 0, so below 1 closer neighbours cost
	 * more.
	 */
	private double minNodeNodeDistance(Node node) {
		Rectangle2D area = node.getBounds();

		Point2D center = new Point2D.Double(area.getCenterX(), area.getCenterY());
		// The node's own shape is removed before the query so it cannot be its own closest shape,
		// and it is re-added right after.
		tree.removeShape(node.getShape());


		Shape closestNearNode = tree.getClosest(center);
		tree.add(node.getShape());

		double dist = tree.getDistance(closestNearNode, center);

		dist += 0.000001;
		return (1.0 - dist) * (1.0 - dist);
	}

	/**
	 * The shape is removed before the move and added back after it, so the tree indexes the node
	 * at its new position.
	 */
	void moveNode(Node node, double dx, double dy) {
		if (tree != null) {
			tree.removeShape(node.getShape());
		}
		node.moveBy(dx, dy);
		if (tree != null) {
			tree.add(node.getShape());
		}

	}

	private double nodeNodeDistanceTotal() {
		double result = 0.0;
		for (int nodeIndex = 0; nodeIndex < nodes.length; ++nodeIndex) {
			Node node = nodes[nodeIndex];
			if (!node.isFixed())
				result += minNodeNodeDistance(node);
		}
		return result;
	}

	/**
	 * Zero-width or zero-height rectangles are skipped. Each remaining node adds its tree
	 * intersection total minus one, and the sum is halved because every pair of nodes is visited
	 * from both sides.
	 */
	private double nodeNodeIntersectionsCountTotal() {
		double result = 0.0;
		for (int nodeIndex = 0; nodeIndex < nodes.length; ++nodeIndex) {
			Rectangle2D rect = nodes[nodeIndex].getBounds();
			if (rect.getWidth() > 0 && rect.getHeight() > 0) {
				result += countIntersectionsWithNodes(rect) - 1.0;
			}
		}
		return result / 2.0;
	}

	/**
	 * Only free nodes whose bounds are not wholly inside the layout bounds count; fixed nodes
	 * never do.
	 */
	private int nodesOutsideCount() {
		int count = 0;
		for (int i = 0; i < nodes.length; ++i)
			if (!nodes[i].isFixed() && !bounds.contains(nodes[i].getBounds()))
				count++;
		return count;
	}

	/**
	 * This is the per-node version. Unlike the whole-layout total, the intersection term is
	 * neither reduced by one nor halved, and link length and crossings cover only the given links.
	 */
	double potential(Node node, Link[] links) {
		double result = 0.0;
		if (OUTSIDE_POTENTIAL > 0.0 && !bounds.contains(node.getBounds()))
			result += OUTSIDE_POTENTIAL;

		if (INTERSECTING_SHAPE_POTENTIAL > 0.0) {
			double intersections = countIntersectionsWithNodes(node.getBounds());
			result += INTERSECTING_SHAPE_POTENTIAL * intersections;
		}
		if (LINK_LENGTH_POTENTIAL > 0.0)
			result += LINK_LENGTH_POTENTIAL * linkLength(links);

		if (NODE_NODE_POTENTIAL > 0.0)
			result += NODE_NODE_POTENTIAL * minNodeNodeDistance(node);

		if (LINK_LINK_POTENTIAL > 0.0 && !ignoreLinkCrossings)
			result += LINK_LINK_POTENTIAL * linkCrossings(links);
		return result;
	}

}

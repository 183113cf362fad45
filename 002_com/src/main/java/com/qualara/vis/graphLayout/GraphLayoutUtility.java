/*
 * Splits a graph of nodes and links into connected components, arranges those components side by
 * side as circles, and turns a spanning set of links into a tree directed away from a chosen root.
 * Component finding and tree building share a forest routine that grows clumps of node indices
 * while each node's info slot holds the index of its clump's root entry. Many routines overwrite
 * the info slot of every node they touch, so anything a caller stored there is lost. Placement
 * works on the centers of node bounds and moves nodes through moveTo.
 */
package com.qualara.vis.graphLayout;

import com.qualara.vis.util.IntList;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Utility routines for manipulating graph layouts into predetermined topologies.
 */
public class GraphLayoutUtility {

    /** Given a graph, split into disconnected components according to topology. */
    public static Node[][] splitIntoConnectedComponents(Node[] nodes, Link[] links) {
        // first, find all connections between the nodes using links
        IntList[] forest = new IntList[nodes.length];
        // The returned count includes isolated nodes. Afterwards forest holds member index lists
        // only at root slots, and each node's info holds its root slot index.
        int clumpCount = combineNodesUsingLinksIntoForest(nodes, links, forest, null);

        Node[][] result = new Node[clumpCount][];
        int index = 0;
        for (int i=0; i < forest.length; i++) {
            IntList clump = forest[i];
            // A null slot is either a root that was merged away or an isolated node; isolated
            // nodes are picked up in the second pass below.
            if (clump == null) continue;

            int[] indices = clump.asArray();
            result[index] = new Node[indices.length];
            for (int j=0; j < indices.length; j++) {
                result[index][j] = nodes[indices[j]];
            }

            // Only the first node is checked, so the whole component is assumed to share one
            // comparable type, and the sort uses that type's natural ordering.
            if (result[index][0] instanceof Comparable) {
                // sort by node names.
                Arrays.sort(result[index]);
            }

            index++;
        }

        // Fewer filled entries than the clump count means some nodes took part in no joining link.
        if (index != clumpCount) {
            // need to add in unconnected nodes.
            for (int i=0; i < nodes.length; i++) {
                Node node = nodes[i];
                // An isolated node still holds its own index in info and never got a forest list,
                // so a null slot identifies it. Members of larger clumps point at a root whose
                // slot is filled.
                if (forest[((Integer)node.getInfo()).intValue()] == null) {
                    result[index++] = new Node[]{node};
                }
            }
        }
        // The assertion checks that every counted clump received one entry. The size sort below is
        // stable for object arrays, so equally sized components keep their forest order.
        assert index == clumpCount;

        // sort components in descending order to size
        Arrays.sort(result, new ComponentSizeComparator());

        return result;
    }

    /** Given disconnected components, split the links into groups appropriate for those components. */
    public static Link[][] splitLinks(Node[][] componentNodes, Link[] links) {
        // Each link goes to the component of its from node. A link whose ends fall in different
        // components trips the assertion when assertions are on; otherwise it joins the from side.
        int N = componentNodes.length;
        Map map = new HashMap(); // map nodes to the component number
        for (int index=0; index<N; ++index) {
            Integer value = new Integer(index);
            Node[] nodes = componentNodes[index];
            for (int i=0; i<nodes.length; ++i) {
                map.put(nodes[i], value);
            }
        }
        List[] components = new LinkedList[N]; // List<Link>
        for (int i=0; i<N; ++i) {
            components[i] = new LinkedList();
        }
        for (int i=0; i<links.length; ++i) {
            Link link = links[i];
            Integer fromIndexInt = (Integer) map.get(link.getFrom());
            Integer toIndexInt = (Integer) map.get(link.getTo());
            // A link with an end that appears in no component, including a null end, is logged and
            // skipped rather than failing the split.
            if (fromIndexInt == null || toIndexInt == null) {
                Log.warning("GraphLayoutUtility", "splitLinks", "Bad Link detected and ignored: " + link);
                continue;
            }
            int index = fromIndexInt.intValue();
            assert index == toIndexInt.intValue() : "Link " + link + " spanned components but shouldn't";
            components[index].add(link);
        }
        Link[][] result = new Link[N][];
        for (int i=0; i<N; ++i) {
            // Each group keeps the order the links had in the input array, because the lists
            // preserve insertion order.
            result[i] = (Link[]) components[i].toArray(new Link[components[i].size()]);
        }
        return result;
    }

    /**
     * Places components as non-overlapping circles. The first is centered at the origin, and each
     * later one is positioned by placeCircle against all circles placed before it, after which its
     * nodes are translated there. With fewer than two components nothing moves, not even to the
     * origin. Components are taken in array order, so passing the size-sorted output of
     * splitIntoConnectedComponents puts the largest at the center.
     */
    public static void combineComponentsIntoSingleLayout(Node[][] comps) {
        int N = comps.length;
        if (N < 2) return;
        Point2D[] centers = new Point2D[N];
        double[] radii = new double[N];

        Point2D bestLoc = new Point2D.Double(0, 0);
        relocate(comps[0], bestLoc.getX(), bestLoc.getY());

        // now start the rest.
        double[] distances = new double[360];

        // distances records, for each whole degree around the origin, how far out the placed
        // circles reach. It starts at the first circle's radius in every direction and is raised
        // by updateDistances after each placement.
        centers[0] = bestLoc;
        radii[0] = getRadius(comps[0]);
        Arrays.fill(distances, radii[0]);

        for (int i=1; i<N; ++i) {
            Node[] comp = comps[i];

            // centers and radii are filled only up to index i-1 when placeCircle reads them, so it
            // sees only the circles already placed.
            radii[i] = getRadius(comp);

            // Try to fit it in the collection of other circles somewhere
            Point2D desiredLocation = placeCircle(radii[i], radii, i, centers);

            Log.finer("GraphLayoutUtility", "combineComponentsIntoSingleLayout",
                    "Placing component " + i + " at " + desiredLocation + ", r=" + radii[i]);
            
            relocate(comp, desiredLocation.getX(), desiredLocation.getY());

            updateDistances(distances, desiredLocation, radii[i]);

            centers[i] = desiredLocation;
        }
    }

    /**
     * Returns half the larger side of the box around the node centers, padded by twenty percent or
     * a quarter unit, whichever is more. A span of 2 gives r=1 and max(1.2, 1.25)=1.25, while a
     * span of 20 gives max(12, 10.25)=12; a single node gives 0.25. Node sizes are ignored, and an
     * empty array throws.
     */
    private static double getRadius(Node[] comp) {
        Rectangle2D t = new Rectangle2D.Double(comp[0].getBounds().getCenterX(), comp[0].getBounds().getCenterY(), 0, 0);
        for (int j=1; j<comp.length; ++j) {
            t.add(comp[j].getBounds().getCenterX(), comp[j].getBounds().getCenterY());
        }
        double r = Math.max(t.getWidth(), t.getHeight()) / 2.0;
        return Math.max(r * 1.2, r + 0.25);
    }

    private static void updateDistances(double[] distances, Point2D center, double radius) {
        // find the modification from 0.0 that this node introduces into each angle
        for (int i = 0; i < 360; ++i) {
            // Sample k sits at k degrees, converted to radians, so the 360 samples cover the full
            // circle.
            double angle = i * Math.PI / 180.0;
            distances[i] = modifyDistance(angle, distances[i], center, radius);
        }
    }

    /**
     * Measures how close the circle's center lies to the ray from the origin at this angle, using
     * a segment 100000 units long in place of the ray. If the ray misses the circle, the stored
     * distance is kept. Otherwise the result is at least the center's distance from the origin
     * plus the half-chord. For example, center (5,0), radius 2 and angle 0 give d=0 and a
     * half-chord of 2, so the result is at least 7.
     */
    private static double modifyDistance(double angle, double distance, Point2D center, double radius) {
        // treat line as infinitely long.
        double d = Line2D.ptSegDist(0, 0, 100000 * Math.cos(angle), 100000 * Math.sin(angle), center.getX(), center.getY());
        if (d > radius) return distance;
        // something is MIN away from node at angle.
        double x =  Math.sqrt(radius * radius - d * d);
        return Math.max(distance, center.distance(0, 0) + x);
    }

    /**
     * Moves node centers into the unit square by mapping each axis range of the centers through
     * Range.toZeroOne. With preserveMetric, the shorter range is widened around its own center to
     * the longer one's span, so both axes share one scale.
     */
    public static void rescaleToZeroOne(Node[] nodes, boolean preserveMetric) {
        Range X = Range.EMPTY;
        Range Y = Range.EMPTY;
        for (int i=0; i<nodes.length; ++i) {
            Rectangle2D loc = nodes[i].getBounds();
            X = X.union(loc.getCenterX());
            Y = Y.union(loc.getCenterY());
        }
        if (preserveMetric) {
            if (X.getRange() > Y.getRange()) {
                Y = new Range(Y.getCenter() - X.getRange()/2, Y.getCenter() + X.getRange()/2);
            } else {
                X = new Range(X.getCenter() - Y.getRange()/2, X.getCenter() + Y.getRange()/2);
            }
        }
        for (int i=0; i<nodes.length; ++i) {
            Rectangle2D loc = nodes[i].getBounds();
            nodes[i].moveTo(X.toZeroOne(loc.getCenterX()), Y.toZeroOne(loc.getCenterY()));
        }
    }

    /**
     * M is the number of circles already placed, held in the first M entries of centers and radii.
     * The second circle touches the first on the positive x axis. Circles three to five are tucked
     * against both the first circle and the previous one. From the sixth circle on, a grid search
     * is used.
     */
    private static Point2D placeCircle(double radius, double[] radii /* including current radius */, int M, Point2D[] centers) {

        if (M == 1) {
            return new Point2D.Double(radii[0] + radius, 0);
        }
        if (M < 6) {

            // try to place so it just fits with the last center.
            double a = radii[0] + radii[M-1],
                    b = radii[0] + radius,
                    c = radii[M-1] + radius;
            // Applies the law of cosines to the triangle formed by the first center, the previous
            // center and the new center, assuming each touches the first. With all radii 1,
            // a=b=c=2 and C=acos(0.5), which is 60 degrees, so a previous center at angle 0 puts
            // the new one at -60 degrees, near (1, -1.732).
            double C = Math.acos((a * a + b * b - c * c) / (2 * a * b));
            double angleToPrevious = Math.atan2(centers[M-1].getY(), centers[M-1].getX());
            double angleToThis = angleToPrevious - C;
            return new Point2D.Double(b*Math.cos(angleToThis), b*Math.sin(angleToThis));
        }

        // This bounding box of all placed circles is the search area, and its center is the target
        // that the score rewards being close to.
        Range X = Range.EMPTY;
        Range Y = Range.EMPTY;
        for (int i=0; i<M; ++i) {
            X = X.union(centers[i].getX() - radii[i]);
            X = X.union(centers[i].getX() + radii[i]);
            Y = Y.union(centers[i].getY() - radii[i]);
            Y = Y.union(centers[i].getY() + radii[i]);
        }
        // Candidates form a 20 by 20 grid starting at the box's lower corner. bestScore starts at
        // 0, so only non-overlapping candidates, which always score above zero, can be chosen.
        int N = 20;
        Point2D bestPoint = null;
        double bestScore = 0;
        for (int i=0; i<N; ++i) {
            for (int j=0; j<N; ++j) {
                double x = X.getMin() + i*X.getRange()/N;
                double y = Y.getMin() + j*Y.getRange()/N;
                double score = getScore(x, y, radius, centers, radii, M, X, Y);
                if (score > bestScore) {
                    bestScore = score;
                    bestPoint = new Point2D.Double(x,y);
                }
            }
        }
        if (bestPoint != null) {
            return bestPoint;
        }
        // couldn't fit it in. Need to expand out the sides.

        int out = 1;
        // Each pass tests one row just below and one just above the box, and one column just left
        // and one just right of it, each a further grid step out than in the last pass. It returns
        // as soon as any candidate fits.
        while (true) {
            for (int i=0; i<N; ++i) {
                double x = X.getMin() + i*X.getRange()/N;
                double y = Y.getMin() - out * Y.getRange()/N;
                double score = getScore(x, y, radius, centers, radii, M, X, Y);
                if (score > bestScore) {
                    bestScore = score;
                    bestPoint = new Point2D.Double(x,y);
                }
            }
            for (int i=0; i<N; ++i) {
                double x = X.getMin() + i*X.getRange()/N;
                double y = Y.getMax() + out * Y.getRange()/N;
                double score = getScore(x, y, radius, centers, radii, M, X, Y);
                if (score > bestScore) {
                    bestScore = score;
                    bestPoint = new Point2D.Double(x,y);
                }
            }
            for (int i=0; i<N; ++i) {
                double x = X.getMin() - out * X.getRange()/N;
                double y = Y.getMin() + i*Y.getRange()/N;
                double score = getScore(x, y, radius, centers, radii, M, X, Y);
                if (score > bestScore) {
                    bestScore = score;
                    bestPoint = new Point2D.Double(x,y);
                }
            }
            for (int i=0; i<N; ++i) {
                double x = X.getMax() + out * X.getRange()/N;
                double y = Y.getMin() + i*Y.getRange()/N;
                double score = getScore(x, y, radius, centers, radii, M, X, Y);
                if (score > bestScore) {
                    bestScore = score;
                    bestPoint = new Point2D.Double(x,y);
                }
            }
            if (bestPoint != null) {
                return bestPoint;
            }
            out += 1;
        }
    }

    /**
     * Returns -1 as soon as the candidate circle would overlap any placed circle. Otherwise it
     * returns the reciprocal of the candidate's distance to the box center, so nearer points score
     * higher. A candidate exactly at the box center scores positive infinity.
     */
    private static double getScore(double x, double y, double radius, Point2D[] centers, double[] radii, int M, Range xr, Range yr) {
        double closest = Double.POSITIVE_INFINITY;
        for (int i=0; i<M; ++i) {
            Point2D center = centers[i];
            double space = Point2D.distance(x, y, center.getX(), center.getY()) - radius - radii[i];
            if (space < 0) {
                return -1;
            }
            closest = Point2D.distance(x, y, xr.getCenter(), yr.getCenter());
        }
        return 1/closest;
    }

    /** Find the smallest distance past min that r can fit in. */
    static double findJustOutsideDistance(double min, double angle, double radius, double[] distances) {
        // Bisects along the given angle between min and an upper bound one radius past the
        // farthest recorded distance, which the assertion requires to fit. It stops when the
        // bracket is narrower than radius/20 and returns the fitting end, so the answer lies
        // outward of the boundary by less than that tolerance.
        double maxD = 0;
        for (int i=0; i < distances.length; ++i) {
            maxD = Math.max(maxD, distances[i]);
        }
        double max = maxD + radius;
        assert fitsOK(max, angle, radius, distances);

        while (max - min > radius/20) {
            double x = (max + min)/2;
            if (fitsOK(x, angle, radius, distances)) {
                max = x;
            } else {
                min = x;
            }
        }
        return max;
    }

    /**
     * Tests whether a circle of the given radius, centered at distance d along angle, stays at
     * least radius away from every boundary sample. Sample i lies at distances[i] along angle
     * i*2*pi/length. Only the sample points are checked, not the arcs between them.
     */
    static boolean fitsOK(double d, double angle, double radius, double[] distances) {
        double x = d*Math.cos(angle);
        double y = d*Math.sin(angle);
        for (int i=0; i<distances.length; ++i) {
            double a = i*2*Math.PI/distances.length;
            if (Point2D.distance(x, y, distances[i]*Math.cos(a), distances[i]*Math.sin(a)) < radius) {
                return false;
            }
        }
        return true;
    }

    /**
     * Translates all nodes rigidly so that the center of the box around their centers lands on
     * (cX, cY); the spacing between nodes is unchanged.
     */
    private static void relocate(Node[] nodes, double cX, double cY) {
        // first find center
        Range X = Range.EMPTY;
        Range Y = Range.EMPTY;
        for (int i=0; i<nodes.length; ++i) {
            Rectangle2D loc = nodes[i].getBounds();
            X = X.union(loc.getCenterX());
            Y = Y.union(loc.getCenterY());
        }
        double dx = cX - X.getCenter(), dy = cY - Y.getCenter();
        for (int i=0; i<nodes.length; ++i) {
            Rectangle2D loc = nodes[i].getBounds();
            nodes[i].moveTo(loc.getCenterX() + dx, loc.getCenterY() + dy);
        }
    }

    /**
     * @return the number of clumps.
     */
    private static int combineNodesUsingLinksIntoForest(Node[] nodes, Link[] links, IntList[] forest, Link[] treeLinks) {
        // When treeLinks is given, each link that joins two clumps is recorded, which yields a
        // spanning forest. Sorting a copy uses Link's natural ordering and leaves the caller's
        // array unchanged.
        if (treeLinks != null) {
            // sort a copy so that tree links are taken in link order
            links = links.clone();
            Arrays.sort(links);
        }


        // Each node's info starts as its own index and later holds the root slot index of its
        // clump. forest[root] lists every member index, including the root itself, and every other
        // slot is null.
        indexNodes(nodes);

        // Every node starts as its own clump, and the count drops by one per joining link. For
        // nodes 0, 1, 2 with links 0-1 and 1-2, the first link creates forest[1]={1,0} and sets
        // node 0's info to 1, leaving a count of 2. The second link finds node 2 unclumped, adds
        // it to forest[1] and sets its info to 1, leaving a count of 1.
        int clumpCount = nodes.length;
        int treeLinksIndex = 0;

        for (int i=0; i<links.length; ++i) {
            Node a = links[i].getFrom();
            Node b = links[i].getTo();

            if (a == null || b == null) continue;

            Integer indexA = (Integer) a.getInfo();
            Integer indexB = (Integer) b.getInfo();

            // Equal root indices mean the link closes a cycle inside one clump, so it neither
            // merges clumps nor counts as a tree link.
            if (indexA.intValue() == indexB.intValue()) {
                // already in the same clump.
                continue;
            }
            clumpCount -= 1;
            if (treeLinks != null) {
                treeLinks[treeLinksIndex++] = links[i];
            }

            IntList clumpA = forest[indexA.intValue()];
            IntList clumpB = forest[indexB.intValue()];

            // A null slot at a node's root index means the node is still a singleton, because
            // members of larger clumps hold a root whose slot is filled.
            if (clumpA == null) {
                a.setInfo(indexB);

                if (clumpB == null) {
                    clumpB = new IntList();
                    forest[indexB.intValue()] = clumpB;
                    clumpB.add(indexB.intValue());
                    clumpB.add(indexA.intValue());
                } else {
                    clumpB.add(indexA.intValue());
                }

            } else if (clumpB == null) {

                b.setInfo(indexA);
                clumpA.add(indexB.intValue());

            } else {
                // need to merge
                int[] bNodes = clumpB.asArray();
                // Clump B is folded into A: each member is repointed at A's root and appended to
                // A's list, then B's slot is cleared so that each clump keeps one root.
                for (int j = 0; j < bNodes.length; j++) {
                    nodes[bNodes[j]].setInfo(indexA);
                    clumpA.add(bNodes[j]);
                }
                forest[indexB.intValue()] = null;
            }
        }
        return clumpCount;
    }

    /** Given a set of Links, remove some links if necessary to form a tree with no cycles. */
    public static Link[] makeTreeLike(Node[] nodes, Link[] links, Node rootNode) {
        // A link count one less than the node count is taken as already forming a tree, without
        // checking. In that case the caller's array itself is returned and redirected in place.
        // Otherwise a spanning tree is collected by the forest routine, which expects the links to
        // connect every node.
        Link[] mst;

        // find a spanning tree. That is, throw out any superfluous links this layout has.
        if (links.length == nodes.length - 1) {
           mst = links;
        } else {
            IntList[] forest = new IntList[nodes.length];
            mst = new Link[nodes.length - 1];
            int clumpCount = combineNodesUsingLinksIntoForest(nodes, links, forest, mst);
            assert clumpCount == 1;
        }

        if (rootNode != null) {
            // easy case, we have been assigned a root node.
            // in this case, all links must be directed away from the root

            redirectLinksWithRoot(rootNode, nodes, mst);
            return mst;
        }

        // Now, we need to place an order on the mst.
        // use a node furthest from the leaves as the root.
        int max = indexNodesByMinDistanceToLeaves(nodes, mst);

        // now find the node with this much exfoliation.
        for (int i=0; i < nodes.length; i++) {
            // Picks the first node, in array order, whose level equals the maximum, that is, a
            // node as far as possible from every leaf.
            Node node = nodes[i];
            int depth = ((Integer)node.getInfo()).intValue();
            if (depth == max) {
                redirectLinksWithRoot(node, nodes, mst);
                return mst;
            }
        }
        // This is reached only if no node holds the reported maximum level.
        throw new IllegalStateException("Could not find node with alleged max depth of " + max);
    }

    /**
     * Directs every tree link away from root. Each node's info is first replaced by the list of
     * indices of its incident links. A depth-first walk from root then reverses any link whose to
     * end is the current node and whose from end is unvisited, storing a new Link with the same
     * acceptable size at the same index. Setting info to null marks a node as visited, so parents
     * are not pushed again. Links not reachable from root are left as given.
     */
    private static void redirectLinksWithRoot(Node root, Node[] nodes, Link[] links) {
        for (int i=0; i < nodes.length; i++) {
            nodes[i].setInfo(new IntList());
        }
        for (int i=0; i < links.length; i++) {
            Link link = links[i];
            ((IntList)link.getFrom().getInfo()).add(i);
            ((IntList)link.getTo().getInfo()).add(i);
        }

        // do a stack-based depth first search to direct all links away from the root.
        Stack remaining = new Stack();
        remaining.push(root);
        while (remaining.size() > 0) {
            Node node = (Node) remaining.pop();
            IntList nodeLinks = (IntList) node.getInfo();
            for (int i = 0; i < nodeLinks.size(); i++) {
                int linkIndex = nodeLinks.get(i);
                Link link = links[linkIndex];
                if (link.getTo() == node) {
                    // A visited from end is the parent reached earlier, so the link already points
                    // the right way.
                    if (link.getFrom().getInfo() != null) {
                        remaining.add(link.getFrom());
                        links[linkIndex] = new Link(node, link.getFrom(), link.getAcceptableSize());
                    }
                } else {
                    if (link.getTo().getInfo() != null) {
                        remaining.add(link.getTo());
                    }
                }
            }
            node.setInfo(null);
        }
    }

    /**
     * Labels each node with a level. Leaves and unlinked nodes get 0; then each round gives level
     * k to unlabelled nodes joined to a node of level k-1, peeling the tree inward. Links with
     * both ends labelled are dropped, and the loop ends when none remain. It returns the highest
     * level given, or 0 if no link labelled anything. On the path A-B-C-D-E, A and E get 0, B and
     * D get 1, C gets 2, and 2 is returned.
     */
    private static int indexNodesByMinDistanceToLeaves(Node[] nodes, Link[] links) {
        // find an initial set of leaf nodes by finding nodes with only one link.
        for (int i=0; i < nodes.length; i++) {
            nodes[i].setInfo(null);
        }
        for (int i=0; i < links.length; i++) {
            Node a = links[i].getFrom();
            Node b = links[i].getTo();
            // The first link sets TRUE and any further link sets FALSE, so TRUE marks degree one
            // and FALSE marks degree two or more.
            a.setInfo(a.getInfo() == null ? Boolean.TRUE : Boolean.FALSE);
            b.setInfo(b.getInfo() == null ? Boolean.TRUE : Boolean.FALSE);
        }
        // mark leaves and unlinked nodes with level 0 and clear every other node
        Integer level =  new Integer(0);
        for (int i=0; i < nodes.length; i++) {
            nodes[i].setInfo(nodes[i].getInfo() == null || Boolean.TRUE.equals(nodes[i].getInfo()) ? level : null);
        }

        Collection remaining = new HashSet(Arrays.asList(links));
        Integer lastLevel = level;
        Integer highest = null;
        while (remaining.size() > 0) {
            level = new Integer(level.intValue() + 1);
            for (Iterator iterator = remaining.iterator(); iterator.hasNext();) {
                Link link = (Link) iterator.next();
                Node a = link.getFrom();
                Node b = link.getTo();
                // Comparing against lastLevel rather than the current level stops a node labelled
                // this round from labelling its neighbors in the same round, whatever order the
                // set iterates in.
                if (lastLevel.equals(a.getInfo()) && b.getInfo() == null) {
                    b.setInfo(level);
                    highest = level;
                    iterator.remove();
                    continue;
                }
                if (a.getInfo() == null && lastLevel.equals(b.getInfo())) {
                    a.setInfo(level);
                    highest = level;
                    iterator.remove();
                    continue;
                }
                if (a.getInfo() != null && b.getInfo() != null) {
                    iterator.remove();
                }
            }
            lastLevel = level;
        }
        if (highest == null) return 0;
        return highest.intValue();
    }

    /**
     * Stores each node's array position in its info, which serves as its starting clump index.
     */
    private static void indexNodes(Node[] nodes) {
        for (int i=0; i<nodes.length; ++i) {
            nodes[i].setInfo(new Integer(i));
        }
    }

    /**
     * Orders components largest first.
     */
    private static final class ComponentSizeComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Node[] a = (Node[]) o1;
            Node[] b = (Node[]) o2;
            return b.length - a.length;
        }
    }

}

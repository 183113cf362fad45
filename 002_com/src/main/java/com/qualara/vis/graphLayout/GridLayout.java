/*
 * Lays nodes out on a triangular lattice: a square grid whose odd rows are shifted half a step
 * right and whose rows are sqrt(3)/2 apart. Nodes are taken in descending order of link count.
 * Each goes to a random free cell and then pulls its still-unplaced neighbors into the nearest
 * free cells around it. A node's info holds its incident links until the node is placed and null
 * afterwards, which is how placement status is tracked.
 */
package com.qualara.vis.graphLayout;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Random;

/**
 * Places the nodes in a grid such that connected nodes are placed as close as
 * possible.  Generates an approximation to the input graph around the
 * triangular lattice.
 */
public class GridLayout extends GraphLayout {

    public GridLayout(Node[] nodes, Link[] links, Random random) {
        super("grid placement", nodes, links, random, null, null);

        // store links by node info
        Link[][] nodeLinks = makeNodeLinkArray(nodes, links);
        // Entry i of the array from makeNodeLinkArray is taken as the links of nodes[i].
        for (int i=0; i<nodes.length; i++) {
            nodes[i].setInfo(nodeLinks[i]);
        }
    }

    public void step() {
        // nodes sorted by number of connections
        LinkedList nodesToPlace = new LinkedList();
        for (int i=0; i<nodes.length; i++)
            nodesToPlace.add(nodes[i]);
        Collections.sort(nodesToPlace, new SortNodesByInfo());

        // The grid side is the rounded-up square root of the node count, so there are always
        // enough cells; 10 nodes give a 4 by 4 grid with 16 cells.
        int N = (int) Math.ceil(Math.sqrt(nodes.length));
        LinkedList openGridPoints = makeAvailableGridPoints(N);
        boolean[][] grid = new boolean[N][N];  // todo: could use bit set

        while (nodesToPlace.size() > 0) {
            Node node = (Node)nodesToPlace.removeFirst();
            Point point = (Point)openGridPoints.removeFirst();
            placeNode(node, point, grid);

            Link[] links = (Link[]) node.getInfo();
            for (int i=0; i<links.length; i++) {
                Link link = links[i];
                assert (link.getFrom() == node || link.getTo() == node);
                Node other = (link.getFrom()==node ? link.getTo() : link.getFrom());
                // Non-null info means the neighbor is not placed yet. If no free cell lies within
                // reach, it stays queued and is placed later in its own turn.
                if (other.getInfo() != null) {
                    Point p = findClosestEmpty(point, grid, N);
                    if (p != null) {
                        placeNode(other, p, grid);
                        nodesToPlace.remove(other);
                        openGridPoints.remove(p);
                        other.setInfo(null);
                    }
                }
            }

            node.setInfo(null);
        }
    }

    private Point findClosestEmpty(Point base, boolean[][] grid, int N) {
        // Searches a window reaching D cells before base and D-1 cells after it on each axis,
        // clipped to the grid, where D is the rounded-up square root of the side; with N=4, D=2.
        // Distance is measured in lattice coordinates, so the shifted rows are taken into account.
        int D = (int) Math.ceil(Math.sqrt(N));
        Point result = null;
        double bestD = Double.POSITIVE_INFINITY;
        for (int i=Math.max(0,base.x-D); i<base.x+D && i<N; i++) {
            for (int j=Math.max(0,base.y-D); j<base.y+D && j<N; j++) {
                if (!grid[i][j]) {
                    double d = Point2D.distanceSq(getGridX(base.x, base.y), getGridY(base.y),
                            getGridX(i, j), getGridY(j));
                    if (d < bestD) {
                        bestD = d;
                        result = new Point(i, j);
                    }
                }
            }
        }
        return result;
    }

    private double getGridX(int x, int y) {
        return x + (y%2==1 ? 0.5 : 0.0);
    }

    private double getGridY(int j) {
        return j*Math.sqrt(3.0)/2.0;
    }

    private LinkedList makeAvailableGridPoints(int n) {
        LinkedList points = new LinkedList();
        for (int i=0; i<n; i++)
            for (int j=0; j<n; j++)
                points.addLast(new Point(i,j));
        Collections.shuffle(points, random);
        return points;
    }

    private void placeNode(Node node, Point p, boolean[][] grid) {
        node.moveTo(getGridX(p.x,p.y), getGridY(p.y));
        grid[p.x][p.y] = true;
    }

    private class SortNodesByInfo implements Comparator {
        public int compare(Object o1, Object o2) {
            Link[] v1 = (Link[]) ((Node)o1).getInfo();
            Link[] v2 = (Link[]) ((Node)o2).getInfo();
            return v2.length - v1.length;
        }
    }

}

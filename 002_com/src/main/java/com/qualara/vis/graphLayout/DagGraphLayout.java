/*
 * Lays out a directed graph in one pass. The constructor sorts the nodes by weight before handing
 * them to the base class. Each step then runs LeesDagLayout over all nodes and links, moves every
 * node to its computed coordinates and tags its group with its y value. Each node's info is
 * overwritten with a Double weight, and the comparator depends on that type.
 */
package com.qualara.vis.graphLayout;

import java.util.Arrays;
import java.util.Comparator;

public class DagGraphLayout extends GraphLayout {
    public DagGraphLayout(Node[] nodes, Link[] links) {
        super("DAG Layout", sortByOutDegree(nodes, links), links, null, null, null);
    }

    /**
     * The weight is the out-degree plus 0.00001 per incoming link, so in-degree only breaks ties.
     * For example, 2 outgoing and 3 incoming links give 2.00003. The caller's array is sorted in
     * place and returned.
     */
    private static Node[] sortByOutDegree(Node[] nodes, Link[] links) {
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            node.setInfo(new Double(0.0));
        }

        for (int i = 0; i < links.length; i++) {
            Node from = links[i].getFrom();
            Node to = links[i].getTo();
            from.setInfo(new Double(((Double) from.getInfo()).doubleValue() + 1.0));
            to.setInfo(new Double(((Double) to.getInfo()).doubleValue() + 0.00001));
        }

        // The sort is by descending weight, because the comparator compares d2 against d1.
        Arrays.sort(nodes, new WeightComparator());
        return nodes;
    }

    public void step() {
        LeesDagLayout leesDagLayout = new LeesDagLayout(nodes, links);
        leesDagLayout.digraphLayout();

        double[][] coords = leesDagLayout.getCoords();

        // coords[i] is paired with nodes[i] by index.
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            node.moveTo(coords[i][0], coords[i][1]);
            // The y coordinate is appended after any existing group with a hyphen, so each later
            // step lengthens the label further.
            if (node.getGroup() == null) {
                node.setGroup(Double.toString(coords[i][1]));
            } else {
                node.setGroup(node.getGroup() + "-" + Double.toString(coords[i][1]));
            }
        }
    }

    final private static class WeightComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            java.lang.Double d1 = (java.lang.Double) ((Node) o1).getInfo();
            java.lang.Double d2 = (java.lang.Double) ((Node) o2).getInfo();
            return d2.compareTo(d1);
        }
    }
}

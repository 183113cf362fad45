/*
 * Places every node on a circle around the origin in a single step, with nodes spaced by equal
 * angles.
 */
package com.qualara.vis.graphLayout;

public class CircleLayout extends GraphLayout {
    public CircleLayout(Node[] nodes) {
        super("circle placement", nodes, null, null, null, null);
    }

    public void step() {
        int N = nodes.length;
        // The radius grows as sqrt(N-1); for example, 5 nodes sit on radius 2, and a single node
        // sits at the origin.
        double r = Math.sqrt(N - 1);
        for (int i = 0; i < nodes.length; ++i) {
            Node node = nodes[i];
            double angle = 2 * Math.PI * i / N;
            node.moveTo(r * Math.cos(angle), r * Math.sin(angle));
        }
    }
}

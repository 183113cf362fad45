package com.qualara.vis.graphLayout;

import java.awt.geom.Rectangle2D;
import java.util.Random;

/**
 * This goes through the network and attempts to perturb nodes to better positions.
 *
 */
public class PerturbLayout extends GraphLayout {

    private Link[][] nodeLinks;
    private final double dx;
    private final double dy;

    public PerturbLayout(Node[] nodes, Link[] links, Rectangle2D bounds, Random random, RectangleTree tree, double amount) {
        super("Perturb-"+Double.toString(amount*100)+"%" , nodes, links, random, bounds, tree);
        // it's easy to overlap shapes with this algorithm, so add an extra kick here
        INTERSECTING_SHAPE_POTENTIAL = 100.0;

        // Probe offsets are a fixed fraction of the bounds, e.g. amount 0.05 on a 400 by 200 area
        // gives 20 and 10; bounds must not be null.
        dx = amount*bounds.getWidth();
        dy = amount*bounds.getHeight();
        nodeLinks = makeNodeLinkArray(nodes, links);
    }

    public void step() {
        // loop through the nodes, and try to move each one in one of four directions
        for (int i = 0; i < nodes.length; ++i) {
            Node node = nodes[i];
            Link[] links = nodeLinks[i];
            if (links != null) {
                // determine the best direction to go
                // do something simple: try each of four directions, and choose the best one
                double currentPotential = potential(node, links);
                // Lowering the bar means a move must improve the potential by more than 1e-6,
                // which stops nodes jittering between equal positions.
                currentPotential -= 0.000001; // need a slightly better potential

                double up = calculatePotential(0.0, -dy, node, links);
                double down = calculatePotential(0.0, dy, node, links);
                double left = calculatePotential(-dx, 0, node, links);
                double right = calculatePotential(dx, 0, node, links);
                
                // Ties favour up, then down, then right, then left.
                if (up < currentPotential && up <= down && up <= left && up <= right){
                    move(0.0,-dy,node,links, up);
                }else if (down < currentPotential && down <= left && down <= right){
                    move(0.0,dy,node,links, down);
                }else if (right < currentPotential && right <= left){
                    move(dx, 0.0, node,links,right);
                }else if (left < currentPotential){
                    move( -dx, 0.0,node,links,left);
                }
            }
        }
    }
    
    private void move( double dx, double dy, Node node, Link[] links, double potential) {
    	// try a few step factors and keep the one that minimizes the potential
        double bestD = 1.0;
        double bestPotential = potential;
        // step factors 1/2, 1 and 3/2
        for (int i = 2; i <= 6; i+=2) {
        	if( i==4) continue; // skip 1, its potential is already known
            double d = i/4.0;
            double p = calculatePotential( d*dx, d*dy, node, links);
            if( p<bestPotential){
                bestPotential = p;
                bestD = d;
            }
        }
        // bestD stays 1 when neither other multiplier beats the passed potential, so the full unit
        // step is taken in that case.
        moveNode(node, bestD*dx, bestD*dy);
    }

    private double calculatePotential(double dx, double dy, Node node, Link[] links) {
        // move node to the new location
        moveNode(node, dx, dy);

        // calculate potential
        double p = potential(node, links);

        // move node back
        moveNode(node, -dx, -dy);
        
        return p;
    }

}

/*
 * Runs in one step and pulls every non-fixed node that lies partly outside bounds back inside.
 * Each axis gets the smallest shift that brings the node back in, and nodes already inside are
 * left untouched.
 */
package com.qualara.vis.graphLayout;

import java.awt.geom.Rectangle2D;
import java.util.Random;

/**
* Moves nodes to the interior of the viewable region
*/
public class MoveInsideLayout
extends GraphLayout
{

    public MoveInsideLayout(Node[] nodes, Link[] links, Rectangle2D bounds, Random random, RectangleTree tree){
        super("Move to Interior", nodes, links, random, bounds, tree);
    }
    
    
    public double potential() {
        return Double.POSITIVE_INFINITY;
    }

    public boolean isOneStep() {
        return true;
    }

    public void step() {
        for(int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];

            if(!node.isFixed()){
                Rectangle2D nodeBounds = node.getBounds();

                double dx = 0, dy = 0;

                if(!bounds.contains(nodeBounds)){
                    // The max side is tested first. If a node is wider than bounds, it ends flush
                    // with the max edge. Example: with bounds x from 0 to 100 and a node from 90
                    // to 110, dx is -10 and the node moves to 80 to 100.
                    if(nodeBounds.getMaxX() > bounds.getMaxX()){
                        dx = bounds.getMaxX() - nodeBounds.getMaxX();
                    } else if(nodeBounds.getMinX() < bounds.getMinX()) {
                        dx = bounds.getMinX() - nodeBounds.getMinX();
                    }

                    if(nodeBounds.getMaxY() > bounds.getMaxY()){
                        dy = bounds.getMaxY() - nodeBounds.getMaxY();
                    } else if(nodeBounds.getMinY() < bounds.getMinY()){
                        dy = bounds.getMinY() - nodeBounds.getMinY();
                    }
                    moveNode(node, dx, dy);
                }
            }
        }
    }
}

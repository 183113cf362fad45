package com.qualara.vis.graphLayout;

import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * This is a fun test layout.  Basically:  randomly permute the positions of all nodes.  Continue permuting
 * until the total potential drops below the potential before the step, or the stopping count is reached.
 * If no better permutation is found, move back to the original layout
 * 
 */
public class RandomizeLayout extends GraphLayout {

    private final int stoppingCount;
    private double basePotential;

    public RandomizeLayout(Node[] nodes, Link[] links, Random random, int stoppingCount) {
        super("Randomize", nodes, links, random, null, null);
        this.stoppingCount = stoppingCount;
        LINK_LENGTH_POTENTIAL           =   1.0;
        INTERSECTING_SHAPE_POTENTIAL    =   0.0;
        NODE_NODE_POTENTIAL             =   0.0;
        LINK_LINK_POTENTIAL             =   10.0;
        OUTSIDE_POTENTIAL               =   0.0;
    }

    public void step(){
        Log.finer("RandomizeLayout", "step", "Iterating");
        // swap some nodes and test to see if we've improved
        basePotential = super.potential();
        // remember each node's bounds to restore positions
        for (int i = 0; i < nodes.length; ++i) {
            // Saved bounds in each node's info are the slots the shuffle assigns, and the fallback
            // when no permutation improves.
            nodes[i].setInfo(nodes[i].getBounds());
        }

        // now continue swapping until we get a better potential or stoppingCountReached
        for (int i = 0; i < stoppingCount; ++i) {
            // make a copy of the nodes and permute
            // do it the hard way: copy nodes to a List, permute list, and update positions if better
            List shuffled = Arrays.asList(nodes.clone());
            Collections.shuffle(shuffled, random);

            int n = 0;
            for (Iterator iter = shuffled.iterator(); iter.hasNext();) {
                Node node = (Node)iter.next();
                Rectangle2D r = (Rectangle2D)nodes[n++].getInfo();
                setLocation(node, r);
            }

            // calculate potential.  If better, replace basePotential and return
            double newPotential = super.potential();
            if (newPotential < basePotential) {
                basePotential = newPotential;
                // Returning early keeps the improved layout and caches its potential for
                // potential().
                return;
            }
        }
        
        // reset all of the nodes
        for (int i = 0; i < nodes.length; ++i) {
            Rectangle2D r = (Rectangle2D)nodes[i].getInfo();
            setLocation(nodes[i], r);
        }
    }
    
    /**
     * Only valid after step() has run; before then this returns 0.
     */
    public double potential() {
        // cached potential
        return basePotential;
    }

    private void setLocation(Node node, Rectangle2D r) {
        node.moveTo(r.getCenterX(), r.getCenterY());
    }
}

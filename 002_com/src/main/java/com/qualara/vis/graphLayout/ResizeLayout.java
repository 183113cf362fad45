package com.qualara.vis.graphLayout;

import java.awt.geom.Rectangle2D;

/**
 * This is a simple layout.  It just scales the graph until the total potential stops improving
 * 
 *
 */
public class ResizeLayout extends GraphLayout {

    public ResizeLayout(Node[] nodes, Link[] links) {
        super("Resize", nodes, links, null, null, null);
        // only link lengths count towards the potential
        LINK_LENGTH_POTENTIAL = 1.0;
        INTERSECTING_SHAPE_POTENTIAL = 0.0;
        NODE_NODE_POTENTIAL = 0.0;
        LINK_LINK_POTENTIAL = 0.0;
        OUTSIDE_POTENTIAL = 0;
    }
    
    public void step() {
        // find the scaling direction that improves the potential,
        // then keep scaling that way for up to 100 steps
        double best = potential();
        // Tries growing by 1.2 first; if that does not improve, the next resize of 1/1.2 undoes it
        // and the loop shrinks instead.
        double stepDelta = 1.2f;
        resize(stepDelta);
        double p = potential();
        if( p<best)
            best = p;
        else {
            // start the other way
            stepDelta = 1/stepDelta;
            resize(stepDelta);
        }
        for(int i=0; i<100; ++i) {
            resize(stepDelta);
            p = potential();
            // The !(p<best) test also stops on NaN; the last scale is undone so the layout ends at
            // the best potential found.
            if( !(p<best)) {
                // getting worse.  Back up and exit 
                resize( 1/stepDelta);
                return;
            }
            best = p;
        }
    }

    private void resize(double v){
        for(int i=0; i<nodes.length; ++i) {
            Node node = nodes[i];
            Rectangle2D bounds = node.getBounds();
            // Scaling is about the origin, not the layout center, so the picture also shifts
            // unless centered at 0.
            node.moveTo( bounds.getCenterX()*v, bounds.getCenterY()*v );
        }

    }
}

/*
 * Holds an immutable directed pair of nodes with an acceptable size. getLine joins the centres of
 * the two nodes' current bounds, so it follows the nodes as they move. compareTo orders links by
 * size and then by the text of their endpoints.
 */
package com.qualara.vis.graphLayout;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
* Directed link between two nodes with an acceptable size
*/

public class Link
implements Comparable
{

    private final Node from;
    private final Node to;
    private final double acceptableSize;

    public Link(Node from, Node to, double acceptableSize){
        this.from = from;
        this.to = to;
        this.acceptableSize = acceptableSize;
    }

    public double getAcceptableSize(){
        return acceptableSize;
    }

    public Node getFrom(){
        return from;
    }

    public Node getTo(){
        return to;
    }

    public Line2D getLine(){
        Rectangle2D fromBounds = from.getBounds();
        Rectangle2D toBounds = to.getBounds();

        return new Line2D.Double(fromBounds.getCenterX(), fromBounds.getCenterY(),
                                 toBounds.getCenterX(), toBounds.getCenterY());
    }

    public String toString(){
        String fromName = from == null ? "NULL" : from.toString();
        String   toName =   to == null ? "NULL" :   to.toString();
        return "<" + fromName + "," + toName + ">";
    }


    /**
     * Order links by acceptable size, then by the names of the from and to nodes
     */
    public int compareTo(Object o) {
        Link other = (Link)o;

        // Smaller sizes sort first, for example 2.0 before 3.5. On a tie the from-node texts
        // decide, and then the to-node texts.
        int d = Double.compare(acceptableSize, other.acceptableSize);

        if(d != 0) return d;

        d = getFrom().toString().compareTo(other.getFrom().toString());
        if(d != 0) return d;

        return getTo().toString().compareTo(other.getTo().toString());
    }

}

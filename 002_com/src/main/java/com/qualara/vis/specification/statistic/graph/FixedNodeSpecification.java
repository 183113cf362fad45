package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * A graph node held at a fixed x/y position
 */
public final class FixedNodeSpecification extends AbstractSpecification {
    
    private static final String NODE = "node"; //$NON-NLS-1$
    private static final String X_POSITION = "x";    //$NON-NLS-1$
    private static final String Y_POSITION = "y";    //$NON-NLS-1$

    /**
     * Default constructor
     */
    public FixedNodeSpecification() {}
    
    /**
     * Create a new FixedNodeSpecification
     * @param node
     * @param x
     * @param y
     */
    public FixedNodeSpecification(String node, double x, double y) {
        // Boxes the primitives so both constructors share the setters in the Double overload.
        this(node, new Double(x), new Double(y));
    }

    /**
     * Create a new FixedNodeSpecification
     * @param node
     * @param x
     * @param y
     */
    public FixedNodeSpecification(String node, Double x, Double y) {
        // Null arguments leave the matching attribute unset.
        setNode(node);
        setX(x);
        setY(y);
    }
    
    /** get the node ID */
    public String getNode() { return getAttributeAsString(NODE); }
    
    /** set the node ID */
    public void setNode(String nodeID) { setAttribute(NODE, nodeID); }
    
    /** get the X position */
    public Double getX() { return getAttributeAsDouble(X_POSITION); }
    
    /** set the X position */
    public void setX(Double x) { setAttribute(X_POSITION, x); }
    
    /** get the Y position */
    public Double getY() { return getAttributeAsDouble(Y_POSITION); }
    
    /** set the Y position */
    public void setY(Double y) { setAttribute(Y_POSITION, y); }
}

package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class GraphLayoutStatisticSpecification extends StatisticSpecification {

    private static final String NODES = "nodes";    //$NON-NLS-1$
    private static final String X = "x";    //$NON-NLS-1$
    private static final String Y = "y";    //$NON-NLS-1$
    private static final String EDGE_FROM = "from"; //$NON-NLS-1$
    private static final String EDGE_TO = "to"; //$NON-NLS-1$
    private static final String NODE = "node";  //$NON-NLS-1$
    private static final String GROUP  = "group"; //$NON-NLS-1$
    /**
     * Every variable attribute, including group and the x/y locations, is listed as a reference.
     */
    private static final Collection REFERENCES = 
    Arrays.asList(new String[] {NODE, EDGE_FROM, EDGE_TO, NODES, GROUP, X, Y});
    
    /**
     * Default constructor
     */
    public GraphLayoutStatisticSpecification() {
        // With all nulls the spec starts with no nodes or edge variables.
        this(null, null, null);
    }
    
    /**
     * Create a new GraphLayoutStatisticSpecification
     * @param edgeFrom
     * @param edgeTo
     */
    public GraphLayoutStatisticSpecification(VariableSpecification edgeFrom, VariableSpecification edgeTo) {
        this(null, edgeFrom, edgeTo);
    }
    
    public GraphLayoutStatisticSpecification(VariableSpecification nodes, VariableSpecification edgeFrom, VariableSpecification edgeTo) {
        super(REFERENCES);
        // Edges are set before the nodes variable; each setter writes its own attributes, so the
        // order has no effect on the result.
        setEdgeVariables(edgeFrom, edgeTo);
        setNodesVariable(nodes);
    }
    
    public VariableSpecification getEdgeFromVariable() {
        return (VariableSpecification) getAttributeAsSpecification(EDGE_FROM);
    }
    
    public VariableSpecification getEdgeToVariable() {
        return (VariableSpecification) getAttributeAsSpecification(EDGE_TO);
    }
    
    public FixedNodeSpecification[] getFixedNodes() { 
        return getChildrenAsArray(FixedNodeSpecification.class); 
    }
    
    public ImproveSpecification[] getImprovementSpecifications() { 
        return getChildrenAsArray(ImproveSpecification.class); 
    }
    
    public void setHideSingleNodesChild(HideSingleNodesSpecification hideSingleNodes) {
        // Removes the current child first so at most one hide-single-nodes child exists; passing
        // null only removes it.
        remove(getHideSingleNodesChild());
        add(hideSingleNodes);
    }
    
    public HideSingleNodesSpecification getHideSingleNodesChild() {
        return getChild(HideSingleNodesSpecification.class);
    }
    
    /** Get the initial layout specification, if any */
    public InitialSpecification getInitialLayoutChild() { 
        return getChild(InitialSpecification.class); 
    }
    
    /**
     * Set the initial layout specification.  Only a single child element is allowed so
     * any existing specification will be removed before adding spec
     * @param spec specification to make the initial specification
     */
    public void setInitialLayoutChild(InitialSpecification spec) {
        // Same replace rule as hide-single-nodes: at most one initial layout child.
        remove(getInitialLayoutChild());
        add(spec);
    }
    
    /** 
     * @return nodes variable 
     */
    public VariableSpecification getNodesVariable() {
        return (VariableSpecification) getAttributeAsSpecification(NODES);
    }
 
    /** 
     * Convenience method to return the X variable of the node locations
     */
    public VariableSpecification getNodeLocationsX() {
        return (VariableSpecification) getAttributeAsSpecification(X);
    }

    /** 
     * Convenience method to return the Y variable of the node locations
     */
    public VariableSpecification getNodeLocationsY() {
        return (VariableSpecification) getAttributeAsSpecification(Y);
    }

    /** 
     * Set the nodes variable.
     * @param variable should be categorical
     */
    public void setNodesVariable(VariableSpecification variable) { 
        setAttribute(NODES, variable); 
    }

    /** 
     * Convenience method to set the node locations (X and Y ranges will be 0-1)
     * @param x
     * @param y
     */
    public void setNodeLocatuons(VariableSpecification x, VariableSpecification y) { 
        // Both coordinates are written together; passing nulls clears both.
        setAttribute(X, x);
        setAttribute(Y, y);
    }
    
    /**
     * Add a fixed node
     * @param spec
     */
    public void addFixedNode(FixedNodeSpecification spec) {
        // Fixed nodes and improve specs accumulate; no duplicate check is made.
        add(spec);
    }
    
    public void addImproveSpecification(ImproveSpecification spec) {
        add(spec);
    }
    
    public void removeFixedNode(FixedNodeSpecification spec) {
        remove(spec);
    }

    public void removeImproveSpecification(ImproveSpecification spec) {
        remove(spec);
    }
    
    /**
     * @param from
     * @param to
     */
    public void setEdgeVariables(VariableSpecification from, VariableSpecification to) {
        setAttribute(EDGE_FROM, from);
        setAttribute(EDGE_TO, to);
    }

    /*
     * (non-Javadoc)
     * @see com.qualara.vis.specification.AbstractSpecification#addChildren(org.w3c.dom.Element, org.w3c.dom.Document)
     */
    protected void addChildren(Element e, Document doc) {
        // Fixes the serialized child order: initial, hide-single-nodes, improve specs, then fixed
        // nodes, regardless of the order they were added.
        addChildren(getMatchingChildren(InitialSpecification.class), e, doc);
        addChildren(getMatchingChildren(HideSingleNodesSpecification.class), e, doc);
        addChildren(getMatchingChildren(ImproveSpecification.class), e, doc);
        addChildren(getMatchingChildren(FixedNodeSpecification.class), e, doc);
    }

    /**
     * Set the group variable
     * @param variable should be non-continuous and have a relation with the nodes
     * 
     * @throws SpecificationException
     */
    public void setGroupVariable(VariableSpecification variable) {
        //we only allow non-continuous group variables
        if (variable.getCategorical()) {
            // Only categorical variables are accepted; a continuous one throws and leaves any
            // existing group unchanged. A null variable throws NullPointerException here.
            setAttribute(GROUP, variable);
        }
        else {
            throw new SpecificationException("The group variable must be non-continuous"); //$NON-NLS-1$
        }
    }
    
    public VariableSpecification getGroupVariable() {
        return (VariableSpecification) getAttributeAsSpecification(GROUP);
    }

}

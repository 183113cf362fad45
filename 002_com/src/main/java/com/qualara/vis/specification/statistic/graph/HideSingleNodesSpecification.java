package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * HideSingleNodesSpecification is an optional child of the GraphLayoutStatisticSpecification
 */
public class HideSingleNodesSpecification extends AbstractSpecification {
    
    /**
     * Optional child of the graph layout spec; the setter on the parent keeps at most one.
     */
    private static final String WHEN_EDGES_HIDDEN = "whenEdgesHidden"; //$NON-NLS-1$
    
    /**
     * Default constructor
     */
    public HideSingleNodesSpecification() {}
    
    /** 
     * @return true if node positions should include all nodes when they are
     * recalculated after hiding edges 
     */
    public Boolean getWhenEdgesHidden() {
        // Returns null when unset, so callers need to handle the unset case as well as true and
        // false.
        return getAttributeAsBoolean(WHEN_EDGES_HIDDEN);
    }
    
    /**
     * Set whether node positions should completely recalculated when edges are hidden
     * @param edgesHidden
     */
    public void setWhenEdgesHidden(Boolean edgesHidden) {
        setAttribute(WHEN_EDGES_HIDDEN, edgesHidden);
    }
}

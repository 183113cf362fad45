/*
 * Sets the facet layout method on each graph it is applied to, creating and attaching a
 * FacetLayoutSpecification child when the graph has none.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;

/**
 * A class that can set the 'layout' method for facets on a graph specification.
 */
public class SetFacetLayoutAction extends SpecificationAction
{
    
    private final FacetMethodType type;
    
    /**
     * Constructor.
     * @param type the method to set
     */
    public SetFacetLayoutAction(FacetMethodType type)
    {
        super(ACTS_ON_MULTIPLE_GRAPHS);
        this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException
    {
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        if(layout == null)
        {
            layout = new FacetLayoutSpecification();
            graph.setFacetLayoutChild(layout);
        }
        else
        {
            // The same method is already set, so it returns null to report no change; the
            // comparison uses ==.
            if(layout.getMethod() == type)
            {
                return null;
            }
        }
        // A new or existing layout gets the method, and the layout is returned as the changed
        // specification.
        layout.setMethod(type);
        return layout;
    }
}

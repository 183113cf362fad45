package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.PanAndZoomSpecification;

/**
 * Apply pan and zoom to the graphs on the current viz spec.
 * 
 */
public class AddPanAndZoomAction extends SpecificationAction {
    public AddPanAndZoomAction()
    {
        super(ACTS_ON_MULTIPLE_GRAPHS);
    }

    /**
     * Each graph gets at most one pan and zoom; the search covers the whole specification, not
     * only this graph.
     */
    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException 
    {
        // does the current graph already have pan and zoom?
        PanAndZoomSpecification[] panAndZoomSpecifications = spec.findDescendantsOfType(PanAndZoomSpecification.class);
        for (int i = 0; i < panAndZoomSpecifications.length; i++) 
            if (panAndZoomSpecifications[i].getTarget() == graph) return null;

        // add the ones we want
        PanAndZoomSpecification specification = new PanAndZoomSpecification();
        specification.setTarget(graph);
        spec.addInteraction(specification);
        
        return specification;
    }
}

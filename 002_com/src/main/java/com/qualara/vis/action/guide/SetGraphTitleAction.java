package com.qualara.vis.action.guide;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

// Class that modifies the title of a graph
public class SetGraphTitleAction extends SetTitleAction {
    // creates new graph title action object
    public SetGraphTitleAction(String replaceText, LabelPurposeType labelPurpose) {
        // The title is applied to one graph at a time, and replaceText is passed on to
        // SetTitleAction as the text to use.
        super(ACTS_ON_SINGLE_GRAPH, labelPurpose, replaceText);
    }

    @Override
    public Specification modifyGraph(GraphSpecification graphSpec, VisualizationSpecification visualizationSpec) {
        // Sets the label on the graph itself; the visualization is not used here.
        return setLabel(graphSpec);
    }
}

package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * After two visualizations are merged, makes the variables of a data source that is equivalent
 * to an earlier one use the earlier one, and removes it, so both parts read one source and
 * brushing links them.
 */
class MergeSourcesAction extends SpecificationAction {

    @Override
    public Specification modifyWhole(VisualizationSpecification visualization) throws VisualizationException {
        Specification result = null;
        DataSpecification[] sources = visualization.getDataSpecifications();
        // The variables are collected once, before any source is removed.
        VariableSpecification[] variables =
                visualization.findDescendantsOfType(VariableSpecification.class);
        // Each later source is compared with every earlier one, so it joins the first equivalent
        // source before it.
        for (int j = 1; j < sources.length; j++) {
            for (int i = 0; i < j; i++) {
                // The parent check skips an earlier source that is no longer in the tree.
                if (sources[i].getParent() != null && sources[j].equivalent(sources[i])) {
                    for (VariableSpecification variable : variables) {
                        if (variable.getSource() == sources[j]) {
                            variable.setSource(sources[i]);
                        }
                    }
                    visualization.remove(sources[j]);
                    result = visualization;
                    // Source j has been removed, so it is not compared again.
                    break;
                }
            }
        }
        return result;
    }
}

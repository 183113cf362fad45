/*
 * Labels the facet axes of a single graph with the variable assigned to each facet level. After
 * canonicalizing the graph's faceting, it pairs the layout's facet levels with the faceting
 * variables by position. Existing axis labels are overwritten only when the action was built with
 * the replace flag.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.facet.AbstractFacetVariableAction;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor\r\n\r\n" +
        "Example Vendor Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright Example Vendor 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class SetFacetLabelAction extends SpecificationAction {

    /**
     * When true, axes that already carry a label get the generated one instead; when false, only
     * unlabeled axes are filled.
     */
    private boolean replaceExistingLabels;

    public SetFacetLabelAction(boolean replaceExistingLabels) {
        super(ACTS_ON_SINGLE_GRAPH);
        this.replaceExistingLabels = replaceExistingLabels;
    }

    @Override
    public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification visualization) throws VisualizationException {
        AbstractFacetVariableAction.canonicalizeGraph(graph, false);
        FacetLayoutSpecification facetLayoutChild = graph.getFacetLayoutChild();
        if (facetLayoutChild != null) {
            FacetingSpecification facetingChild = graph.getFacetingChild();
            if(facetingChild == null){
                // A layout without a faceting child yields null rather than the graph; a graph
                // with no layout falls through and is returned unchanged.
                return null;
            }
            FacetDimensionAssignment assignment = new FacetDimensionAssignment(facetingChild);
            int facetCount = assignment.getFacetCount();
            FacetLevelSpecification[] facetLevels = facetLayoutChild.getFacetLevels();
            // Only levels that have both a layout entry and a facet variable are labeled; with 3
            // levels and 2 facets, the third level's axes keep their labels.
            int levelCount = Math.min(facetLevels.length, facetCount);
            // Facet indices are 1-based for facetIndexToVariable, so the layout array is read at i
            // - 1.
            for (int i = 1; i <= levelCount; i++) {
                AxisSpecification[] axes = facetLevels[i - 1].getAxis();
                // One label object is built per level and the same instance is set on every axis
                // of that level.
                LabelSpecification labelSpec = ActionHelper.makeLabelSpecForVariable(assignment.facetIndexToVariable(i), null);
                for (AxisSpecification axis : axes) {
                    LabelSpecification label = axis.getLabel();
                    if (label != null && replaceExistingLabels) {
                        // The old label is removed before the new one is set.
                        axis.remove(label);
                        axis.setLabel(labelSpec);
                    } else if (label == null) {
                        axis.setLabel(labelSpec);
                    }
                }
            }
        }
        return graph;
    }
}

/*
 * Places a chosen variable onto each targeted element and then resets the settings of the
 * dimension it landed on. modifyElement picks a slot in a fixed order: an extra position if the
 * element already uses positions; otherwise z alone when the graph holds a map statistic;
 * otherwise the first free slot of x, y and z, with y skipped when a statistic already produces
 * it; otherwise a new position. The slot index chooses which dimension of the graph's first
 * coordinates gets its domain, margins and axis settings cleared. After that, statistics,
 * dimensions, back planes and axis scales are repaired across the visualization.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.action.axis.AxisScaleHelper;
import com.qualara.vis.action.statistic.AddNecessaryStatisticToAestheticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.MinorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

/**
 * This action will add the target variable to the graph as a dimension.
 * It'll try to be smart about which coordinates the variable is added at.
 */
public class AddVariableAsDimensionAction extends SpecificationActionOnVariable {

    public AddVariableAsDimensionAction() {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
    }

    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification vizSpec) throws VisualizationException {

        // Built from vizSpec before the element is changed; it is only used at the very end.
        AxisScaleHelper helper = new AxisScaleHelper(vizSpec);
        VariableSpecification variable = getVariable(vizSpec);

        PositionSpecification[] positions = element.getPositions();
        // Computed from the element's statistics before the variable is placed, so it reflects the
        // element as it was.
        boolean statisticCreatesY = statisticCreatesY(element.getStatistics());
        // Holds 0 for x, 1 for y and 2 for z; it stays -1 when the variable becomes a position or
        // is not placed at all, and then no dimension settings are reset.
        int dimensionIndex = -1;

        if (positions.length > 0) {

            // If we use a <position> tag, we're all good, just add to the list.
            element.addPosition(new PositionSpecification(variable));

        } else if (element.findAncestorOfType(GraphSpecification.class).findDescendantsOfType(MapStatisticSpecification.class).length > 0) {
            // If we have a map statistic, we're going to put positions on x and y, which means
            // we need to put this variable in z (if it's not already occupied).

            // It'd be kinda weird to have something that has a map statistic but has
            // z reserved for something else and an open y, so I'm leaving that
            // case alone.
            if (element.getZ() == null) {
                // When z is already taken in the map case, the variable is not added anywhere.
                element.setZ(variable);
                dimensionIndex = 2;
            }
        } else if (element.getX() == null) {
            element.setX(variable);
            dimensionIndex = 0;

        } else if (element.getY() == null && !statisticCreatesY) {
            // For example, if x is set and the element has a density statistic, y is passed over
            // and the variable goes to z if z is free.
            element.setY(variable);
            dimensionIndex = 1;

        } else if (element.getZ() == null) {
            element.setZ(variable);
            dimensionIndex = 2;

        } else {
            // Reached only when x, y and z are all taken, or y is taken or produced and z is
            // taken.
            element.addPosition(new PositionSpecification(variable));
        }

        // we need to reset the dimensions' settings
        DimensionSpecification[] dimensionSpecifications = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications();
        // Needs at least one coordinates specification on the graph; the length check skips the
        // reset when, say, the variable went to z (index 2) but the coordinates have only two
        // dimensions.
        if (dimensionIndex >= 0 && dimensionSpecifications.length > dimensionIndex) {
            dimensionSpecifications[dimensionIndex].setDomain((DomainSpecification) null);
            dimensionSpecifications[dimensionIndex].setLowerMargin(null);
            dimensionSpecifications[dimensionIndex].setUpperMargin(null);
            dimensionSpecifications[dimensionIndex].setNiceLowerMapping(null);
            dimensionSpecifications[dimensionIndex].setNiceUpperMapping(null);
            // Axis labels and tick spacing are cleared too; tick children may be absent, hence the
            // null checks.
            for (AxisSpecification axis : dimensionSpecifications[dimensionIndex].getAxisSpecifications()) {
                axis.setLabel((LabelSpecification) null);
                MajorTicksSpecification majorTickChild = axis.getMajorTickChild();
                if (majorTickChild != null) {
                    majorTickChild.setDelta(null);
                    majorTickChild.setBase(null);
                }
                MinorTicksSpecification minorTickChild = axis.getMinorTickChild();
                if (minorTickChild != null) {
                    minorTickChild.setNumber(null);
                }
            }
        }

        new AddNecessaryStatisticToAestheticAction().modify(vizSpec);

        // The cast requires the element's direct parent to be a graph.
        GraphSpecification parent = (GraphSpecification) element.getParent();
        ActionHelper.ensureStatisticMatchesVariable(element);
        ActionHelper.ensureCorrectDimensions(parent);
        ActionHelper.handleBackPlanes(parent);
        helper.fixForPossibleDimensionChange(vizSpec);


        return element;
    }

    /**
     * Returns true at the first distribution or density statistic, or at the first summary
     * statistic whose method adds a dimension; an empty array gives false.
     */
    private boolean statisticCreatesY(StatisticSpecification[] statistics) {
        for (StatisticSpecification statistic : statistics) {

            if (statistic instanceof DistributionStatisticSpecification) {
                return true;

            } else if (statistic instanceof DensityStatisticSpecification) {
                return true;

            } else if (statistic instanceof SummaryStatisticSpecification) {
                if (((SummaryStatisticSpecification) statistic).getMethod().addsDimension()) {
                    return true;
                }
            }
        }
        return false;
    }
}

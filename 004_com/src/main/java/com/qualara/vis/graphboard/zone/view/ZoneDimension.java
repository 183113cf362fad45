/*
 * Builds a zone for one spatial dimension from either a variable or a summary type, drawn
 * vertically for dimension 1 and horizontally otherwise.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.zone.model.ZoneDimensionModel;
import com.qualara.vis.graphboard.zone.model.ZoneModelContainer;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.geom.Rectangle2D;

/**
 * Zone representing a spatial dimension of an element of a graph specification.
 */
final class ZoneDimension extends Zone<ZoneDimensionModel>
{
    public ZoneDimension(final Rectangle2D region, final int dimension, final VariableSpecification dimensionSpecification,
                         final ZoneModelContainer container)
    {
        super(region, getAngle(dimension), new ZoneDimensionModel(dimension, dimensionSpecification, container));
    }

    public ZoneDimension(final Rectangle2D region, final int dimension, final SummaryType summaryType, final ZoneModelContainer container)
    {
        super(region, getAngle(dimension), new ZoneDimensionModel(dimension, summaryType, container));
    }

    /**
     * dimension % 2 yields 0 for dimensions 0 and 2 and -π/2 for dimension 1, so only the Y zone
     * is rotated.
     */
    private static double getAngle(final int dimension)
    {
        return -Math.PI/2*(dimension%2);
    }
}

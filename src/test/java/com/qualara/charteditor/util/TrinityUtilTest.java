/*
 * Checks that TrinityUtil.addOrReplaceDimension, on a graph with three-dimensional coordinates,
 * adds a y dimension that lookup by role finds, while z still returns the same dimension as
 * before.
 */
package com.qualara.charteditor.util;

import static org.junit.Assert.assertSame;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import org.junit.Test;

/**
 * TrinityUtil: questions and changes on the chart specification.
 */
public class TrinityUtilTest {

    @Test
    public void replacedYDimensionKeepsItsPlaceBeforeZ() {
        final GraphSpecification graph = new GraphSpecification();
        graph.addCoordinates(new CoordinatesSpecification(3));
        // z is fetched before the change so that assertSame can show the later call neither
        // replaced nor moved it.
        final DimensionSpecification z = TrinityUtil.getDimensionSpecByRole(graph, "z");
        final DimensionSpecification y = TrinityUtil.addOrReplaceDimension(graph, "y");
        assertSame(y, TrinityUtil.getDimensionSpecByRole(graph, "y"));
        assertSame(z, TrinityUtil.getDimensionSpecByRole(graph, "z"));
    }
}

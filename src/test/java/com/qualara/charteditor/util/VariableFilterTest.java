/*
 * Checks VariableFilter for the point markers of a line: the filter made for the point in its
 * graph must accept $COUNT with the colour variable a.
 */
package com.qualara.charteditor.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.qualara.charteditor.TestCharts;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;

/**
 * VariableFilter offers the variables that suit the chart of the selected element.
 */
public class VariableFilterTest {

    @Test
    public void theMarkersOfALineOfferTheirColourVariable() throws Exception {
        // The line and the point share the colour variable a, so the point is the markers of the
        // line.
        final VisualizationSpecification vis = TestCharts.withElements(
                "<line><color variable=\"a\"/><x variable=\"b\"/><y variable=\"c\"/></line>"
                + "<point><color variable=\"a\"/><x variable=\"b\"/><y variable=\"c\"/></point>");
        // The first point in the graph is the one the filter is built for.
        final PointSpecification point = vis.findDescendantsOfType(PointSpecification.class)[0];
        final VariableFilter filter = VariableFilter.create(point, vis.findDescendantsOfType(GraphSpecification.class)[0]);
        // The call must return true for $COUNT together with variable a.
        assertTrue(filter.include("$COUNT", (VariableSpecification) vis.getSpecification("a")));
    }
}

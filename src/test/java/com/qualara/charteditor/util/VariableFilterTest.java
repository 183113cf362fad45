package com.qualara.charteditor.util;

import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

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
        final VisualizationSpecification vis = new VisualizationSpecification(new StringReader(
                "<visualization version=\"2.2\">"
                + "<embeddedSource id=\"data\"><names>a;b;c</names><types>string;string;int</types>"
                + "<row>A;Male;5</row><row>B;Female;2</row></embeddedSource>"
                + "<sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>"
                + "<sourceVariable id=\"b\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>"
                + "<sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>"
                + "<graph><coordinates><dimension><axis/></dimension><dimension><axis/></dimension></coordinates>"
                + "<line><color variable=\"a\"/><x variable=\"b\"/><y variable=\"c\"/></line>"
                + "<point><color variable=\"a\"/><x variable=\"b\"/><y variable=\"c\"/></point>"
                + "</graph></visualization>"));
        final PointSpecification point = vis.findDescendantsOfType(PointSpecification.class)[0];
        final VariableFilter filter = VariableFilter.create(point, vis.findDescendantsOfType(GraphSpecification.class)[0]);
        assertTrue(filter.include("$COUNT", (VariableSpecification) vis.getSpecification("a")));
    }
}

package com.qualara.charteditor;

import java.io.StringReader;

import com.qualara.vis.specification.VisualizationSpecification;

/**
 * The small chart the chart editor's tests start from: categories a and b, numbers c.
 */
public final class TestCharts {

    private TestCharts() {
    }

    /**
     * @return a visualization whose one graph holds the given elements
     */
    public static VisualizationSpecification withElements(String elements) throws Exception {
        return new VisualizationSpecification(new StringReader(
                "<visualization version=\"2.2\">"
                + "<embeddedSource id=\"data\"><names>a;b;c</names><types>string;string;int</types>"
                + "<row>A;Male;5</row><row>B;Female;2</row></embeddedSource>"
                + "<sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>"
                + "<sourceVariable id=\"b\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>"
                + "<sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>"
                + "<styleCycle id=\"styleCycleRepository\"/>"
                + "<graph><coordinates><dimension><axis/></dimension><dimension><axis/></dimension></coordinates>"
                + elements
                + "</graph></visualization>"));
    }
}

/*
 * Checks that a default AggregateStatisticSpecification survives an XML round trip. The statistic
 * is attached to a point element inside a graph inside a VisualizationSpecification, because
 * writing, reading and the equivalence check all work on the whole visualization.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.TestCase;

/**
 * Test cases for the <code>AggregateStatisticSpecification</code>.
 */
public class AggregateStatisticSpecificationTest extends TestCase
{
    public void testSerialization() throws Exception
    {
        XmlSerialization xmlSerialization = new XmlSerialization();

        AggregateStatisticSpecification spec = new AggregateStatisticSpecification();

        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);

        PointSpecification pointSpec = new PointSpecification();
        graphSpec.addElement(pointSpec);
        pointSpec.addStatistic(spec);

        StringWriter writer = new StringWriter();
        // The XML is written to a string, validated, parsed back into a second
        // VisualizationSpecification and compared with equivalent rather than equals.
        xmlSerialization.write(visSpec, writer);
        String xml = writer.getBuffer().toString();
        xmlSerialization.validate(xml);

        VisualizationSpecification visSpec2 =
            new VisualizationSpecification(new StringReader(xml));
        assertTrue(visSpec2.equivalent(visSpec));
    }
}

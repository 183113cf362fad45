/*
 * Tests for AnimationSpecification. The constructor and the start, end and delta setters are read
 * back through their getters. Two XML round trips are written, validated, parsed and compared for
 * equivalence with the original VisualizationSpecification: one sets the isFilter flag, the other
 * sets start, end and delta.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class AnimationSpecificationTest extends TestCase {

    /**
     * These fixtures are shared by every test. JUnit 3 rebuilds them in setUp before each test
     * method, so no test sees another test's changes.
     */
    DataSpecification dataSpec;
    GraphSpecification graphSpec;

    @Override
    public void setUp() {
        dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        graphSpec = new GraphSpecification();
    }

    public void testConstructor() {
        // The three-argument constructor calls setTargetFrame, setSource and setSourceColumnName,
        // and the asserts below read those values back.
        AnimationSpecification spec = new AnimationSpecification(dataSpec, graphSpec, "LEADER");

        assertEquals("LEADER", spec.getSourceColumnName());
        assertEquals(dataSpec, spec.getSource());
        assertEquals(graphSpec, spec.getTargetFrame());
    }

    public void testStartEndAndDelta() {
        AnimationSpecification spec = new AnimationSpecification(dataSpec, graphSpec, "LEADER");

        DataValue start = new DataValue(10.0);
        DataValue end = new DataValue(100.0);
        DataValue delta = new DataValue(5.0);

        spec.setStart(start);
        // assertEquals relies on DataValue.equals. Start, end and delta are stored under separate
        // attribute keys, so setting one does not overwrite another.
        assertEquals(start, spec.getStart());

        spec.setEnd(end);
        assertEquals(end, spec.getEnd());

        spec.setDelta(delta);
        assertEquals(delta, spec.getDelta());
    }

    public void testSerialization() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        // Both the frame and the data source are added to visSpec. The animation's target and
        // source are declared as reference attributes, and they point at these same objects.
        visSpec.addFrame(graphSpec);
        
        AnimationSpecification spec = new AnimationSpecification(dataSpec, graphSpec, "LEADER");
        spec.setIsFilter(Boolean.TRUE);
        visSpec.addData(dataSpec);
        visSpec.addInteraction(spec);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);

        String xml = writer.toString();

        // The XML string is validated before it is parsed back into a DOM.
        xmlSerialization.validate(xml);

        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);

        assertTrue(visSpec.equivalent(visSpec2));
    }

    public void testSerialization2() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification();
        visSpec.addFrame(graphSpec);

        AnimationSpecification spec = new AnimationSpecification(dataSpec, graphSpec, "LEADER");
        DataValue start = new DataValue(10.0);
        DataValue end = new DataValue(100.0);
        DataValue delta = new DataValue(5.0);

        // This test covers the DataValue attributes that testSerialization leaves unset; here
        // isFilter is never set.
        spec.setStart(start);
        spec.setEnd(end);
        spec.setDelta(delta);

        visSpec.addData(dataSpec);
        visSpec.addInteraction(spec);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);

        String xml = writer.toString();

        xmlSerialization.validate(xml);

        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);

        assertTrue(visSpec.equivalent(visSpec2));
    }
}

/*
 * Checks that three coordinate transforms each survive an XML round trip when added to a
 * scatterplot built from a template. Each test serializes the whole specification to a string and
 * parses it as a DOM to count the transform's element. It then reads the same string back into a
 * new VisualizationSpecification and compares it with equivalent. JUnit calls setUp before every
 * test method, so the transform added by one test is not present in the next. The oblique test
 * also inspects the attributes written for its element.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tests for coordinate transform specifications.
 */
public class CoordinateTransformSpecificationTest extends TestCase {

    /**
     * Rebuilt by setUp for each test; each test mutates it by adding a transform and then compares
     * the reread copy against it.
     */
    private VisualizationSpecification scatter;

    @Override
    public void setUp() throws VisualizationException {
        DataSpecification dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);
        // Keys "x" and "y" are what makeSpecification receives; both source variables point at the
        // same file source.
        HashMap varMap = new HashMap();
        varMap.put("x", new SourceVariableSpecification("whatever", dataSpec));
        varMap.put("y", new SourceVariableSpecification("whatever2", dataSpec));
        scatter = TemplateFactory.getInstance().getTemplate("scatterplot").makeSpecification(varMap);
    }

    /**
     * Transpose
     * @throws Exception
     */
    public void testTranspose() throws Exception {
        TransposeCoordinateSpecification transpose = new TransposeCoordinateSpecification();
        // Only the first graph and its first coordinates are used, so the template's specification
        // must contain at least one of each or the index throws.
        GraphSpecification graph = this.getGraphSpecifications(scatter)[0];
        CoordinatesSpecification cspec = graph.getCoordinatesSpecifications()[0];
        cspec.addCoordinateTransform(transpose);
        String results = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);
        Document docResults = new XmlSerialization().parse(new ByteArrayInputStream(results.getBytes()));
        // Exactly one element with this tag must appear, showing the transform was written once
        // and under this element name.
        NodeList list = docResults.getElementsByTagName("transposeTransform");
        assertEquals(1, list.getLength());
        // Reading back the very string just checked and comparing with equivalent shows that
        // parsing restores the transform too, not only that it was written.
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(results.getBytes()));
        assertTrue(readSpec.equivalent(scatter));
    }
    
    /**
     * Polar
     * @throws Exception
     */
    public void testPolar() throws Exception {
        PolarTransformSpecification polar = new PolarTransformSpecification();
        GraphSpecification graph = this.getGraphSpecifications(scatter)[0];
        CoordinatesSpecification cspec = graph.getCoordinatesSpecifications()[0];
        cspec.addCoordinateTransform(polar);
        String results = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);
        Document docResults = new XmlSerialization().parse(new ByteArrayInputStream(results.getBytes()));
        NodeList list = docResults.getElementsByTagName("polarTransform");
        assertEquals(1, list.getLength());
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(results.getBytes()));
        assertTrue(readSpec.equivalent(scatter));
    }
    
    /**
     * Oblique
     * @throws Exception
     */
    public void testOblique() throws Exception {
        ObliqueCoordinateSpecification oblique = new ObliqueCoordinateSpecification();
        // The getter must return what the setter stored; the 0.001 tolerance absorbs
        // floating-point differences.
        oblique.setTheta(new Double(.3));
        assertEquals(0.3, oblique.getTheta().doubleValue(), .001);
        GraphSpecification graph = this.getGraphSpecifications(scatter)[0];
        CoordinatesSpecification cspec = graph.getCoordinatesSpecifications()[0];
        cspec.addCoordinateTransform(oblique);
        String results = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);
        Document docResults = new XmlSerialization().parse(new ByteArrayInputStream(results.getBytes()));
        NodeList list = docResults.getElementsByTagName("obliqueTransform");
        assertEquals(1, list.getLength());
        Element e = (Element) list.item(0);
        NamedNodeMap list2 = e.getAttributes();
        // Two attributes are expected: theta, set above, and id, which is present although this
        // test never sets it.
        assertEquals(2, list2.getLength());
        Map attrs = new HashMap();
        for (int i = 0; i < list2.getLength(); i++) {
            Node p = list2.item(i);
            attrs.put(p.getNodeName(), p.getNodeValue());
        }
        // Compared as text, so the Double 0.3 must be written as exactly "0.3".
        assertEquals("0.3", attrs.get("theta"));
        assertNotNull(attrs.get("id"));
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(results.getBytes()));
        assertTrue(readSpec.equivalent(scatter));
    }
    
    /**
     * Shared by the three tests, which each take element 0 of the returned array.
     */
    private GraphSpecification[] getGraphSpecifications(
            VisualizationSpecification visSpec) {
        return visSpec.findDescendantsOfType(GraphSpecification.class);
    }
}

/*
 * Parses small XML visualizations and checks the resulting tree of graphs, coordinates, dimensions
 * and elements. It also checks that validation rejects a line whose variable is never declared and
 * accepts one whose variable is declared, that a document rooted at graph still validates, and
 * that two parses of the same text are equivalent. Three tests end with checkClone, which checks
 * referential integrity before and after cloning. It then walks the original and the clone in
 * step, comparing child ids and requiring every specification-valued attribute on the clone to
 * report the clone as its top.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Iterator;

import junit.framework.TestCase;

public class VisualizationSpecificationTest extends TestCase {

    private XmlSerialization serialization = new XmlSerialization();
    /**
     * One graph with a single x dimension, then a point and an area; testA relies on this document
     * order for the element indices.
     */
    private String xmlA = "<visualization>" +
                          "<graph>" +
                          "<coordinates>" +
                          "<dimension role='x'/>" +
                          "</coordinates>" +
                          "<point/>" +
                          "<area/>" +
                          "</graph>" +
                          "</visualization>";
    /**
     * Two graphs, the second empty; the first has two dimensions and a line that names no
     * variable.
     */
    private String xmlB = "<visualization>" +
                          "<graph>" +
                          "<coordinates>" +
                          "<dimension role='x'/>" +
                          "<dimension role='y'/>" +
                          "</coordinates>" +
                          "<line/>" +
                          "</graph>" +
                          "<graph/>" +
                          "</visualization>";
    /**
     * Same shape as xmlB, but the line's x refers to a variable 'x' that nothing in the document
     * declares, so checkValid must throw.
     */
    private String xmlC = "<visualization>" +
                          "<graph>" +
                          "<coordinates>" +
                          "<dimension role='x'/>" +
                          "<dimension role='y'/>" +
                          "</coordinates>" +
                          "<line> " +
                          "<x variable='x'/>" +
                          "</line>" +
                          "</graph>" +
                          "<graph/>" +
                          "</visualization>";
    /**
     * Declares a file source, the variables v1 and varA and a categorical domain, so the line's
     * reference to v1 can be resolved.
     */
    private String xmlD = "<visualization id=\"visualization_20315\" version=\"2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.0.xsd\">\n" +
            "    <delimitedFileSource id='a' fileName='a.txt' header='true' delimiter=','/>\n" +
            "    <sourceVariable id='v1' source='a' sourceName='sssXXX'/>\n" +
            "    <sourceVariable id='varA' source='a' sourceName='foo' domain='aDomain' categorical='true'/>\n" +
            "    <categoricalDomain id='aDomain'>\n" +
            "        <variableReference ref='varA'/>\n" +
            "        <categories>A;B</categories>\n" +
            "    </categoricalDomain>\n" +
            "    <graph>\n" +
            "        <coordinates>\n" +
            "            <dimension/>\n" +
            "            <dimension/>\n" +
            "        </coordinates>\n" +
            "        <line>\n" +
            "            <x variable='v1'/>\n" +
            "        </line>\n" +
            "    </graph>\n" +
            "    <graph/>\n" +
            "</visualization>";

    /**
     * Root element is graph with a frame and label rather than visualization; it is parsed through
     * the Reader constructor, not XmlSerialization.
     */
    private String xmlVersion1 = "<?xml version=\"1.0\"?>\n" +
                                 "<graph xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                                 "    xmlns=\"http://xml.qualara.com/visualization\"  xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-1.3.xsd\">\n" +
                                 "    <frame id=\"base\">\n" +
                                 "        <label id=\"sampleLabel1\">&#x212b;</label>\n" +
                                 "    </frame>\n" +
                                 "</graph>";

    public void testA() throws Exception {
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlA.getBytes());
        VisualizationSpecification spec = new VisualizationSpecification(serialization.parse(stream));
        GraphSpecification[] frameSpecs = getGraphSpecifications(spec);
        assertEquals(1, frameSpecs.length);
        CoordinatesSpecification[] coordSpecs = frameSpecs[0].getCoordinatesSpecifications();
        assertEquals(1, coordSpecs.length);
        DimensionSpecification[] dimSpecs = coordSpecs[0].getDimensionSpecifications();
        assertEquals(1, dimSpecs.length);
        ElementSpecification[] elementSpecs = frameSpecs[0].getElementSpecifications();
        // Elements come back in document order, so index 0 is the point and index 1 the area.
        assertEquals(2, elementSpecs.length);
        assertTrue(elementSpecs[0] instanceof PointSpecification);
        assertTrue(elementSpecs[1] instanceof AreaSpecification);

        checkClone(spec);
    }

    public void testB() throws Exception {
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlB.getBytes());
        VisualizationSpecification spec = new VisualizationSpecification(serialization.parse(stream));
        GraphSpecification[] frameSpecs = getGraphSpecifications(spec);
        // The empty second graph still counts, giving two.
        assertEquals(2, frameSpecs.length);
        CoordinatesSpecification[] coordSpecs = frameSpecs[0].getCoordinatesSpecifications();
        assertEquals(1, coordSpecs.length);
        DimensionSpecification[] dimSpecs = coordSpecs[0].getDimensionSpecifications();
        assertEquals(2, dimSpecs.length);
        ElementSpecification[] elementSpecs = frameSpecs[0].getElementSpecifications();
        assertEquals(1, elementSpecs.length);
        assertTrue(elementSpecs[0] instanceof LineSpecification);

        checkClone(spec);
    }

    public void testVariablesUnDefined() throws Exception {
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlC.getBytes());
        VisualizationSpecification spec = new VisualizationSpecification(serialization.parse(stream));
        try {
            spec.checkValid();
            // Reached only if checkValid returns normally; any exception other than
            // SpecificationException propagates and errors the test instead of passing it.
            fail("Should fail because variables are missing");
        }
        catch (SpecificationException e) {
            // expected
        }
    }

    public void testVariablesDefined() throws Exception {
        ByteArrayInputStream stream = new ByteArrayInputStream(xmlD.getBytes());
        VisualizationSpecification spec = new VisualizationSpecification(serialization.parse(stream));
        spec.checkValid();
        // getX yields the declared variable's specification, so the id v1 shows the string
        // reference was linked to the sourceVariable.
        assertEquals("v1", getGraphSpecifications(spec)[0].getElementSpecifications()[0].getX().getId());
        // Looks the variable up by id across the whole visualization; the cast assumes a
        // sourceVariable element becomes a SourceVariableSpecification.
        SourceVariableSpecification variableSpecification = (SourceVariableSpecification)spec.getSpecification("v1");
        assertEquals("v1", variableSpecification.getId());
        assertEquals("sssXXX", variableSpecification.getSourceName());
    }

    public void testVizml1X() throws Exception {
        VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(xmlVersion1));
        visSpec.checkValid();
        checkClone(visSpec);
    }

    public void testEquivalent() throws Exception {
        // Two separate streams are needed because parsing consumes a stream; equivalence is
        // asserted in both directions so an asymmetric implementation fails.
        ByteArrayInputStream streamA = new ByteArrayInputStream(xmlD.getBytes());
        ByteArrayInputStream streamB = new ByteArrayInputStream(xmlD.getBytes());
        VisualizationSpecification specA = new VisualizationSpecification(serialization.parse(streamA));
        VisualizationSpecification specB = new VisualizationSpecification(serialization.parse(streamB));
        assertTrue(specA.equivalent(specB));
        assertTrue(specB.equivalent(specA));
    }

    /**
     * findDescendantsOfType returns an array typed to the class passed in.
     */
    private GraphSpecification[] getGraphSpecifications(VisualizationSpecification visSpec) {
        return visSpec.findDescendantsOfType(GraphSpecification.class);
    }

    public static void checkClone(VisualizationSpecification spec) {
        // The original is checked first, so a broken source tree is reported before the clone is
        // blamed.
        spec.checkReferentialIntegrity();
        VisualizationSpecification clone = spec.clone();
        clone.checkReferentialIntegrity();
        checkClonedSpec(spec, clone, spec, clone);
    }

    /**
     * Recurses over children by index using the original's count, so the clone must have at least
     * as many children at each level, with matching ids in the same order.
     */
    private static void checkClonedSpec(AbstractSpecification spec, AbstractSpecification clone, VisualizationSpecification orig, VisualizationSpecification visClone) {
        Specification[] children = spec.getChildren();
        Specification[] cloneChildren = clone.getChildren();
        for (int i = 0; i < children.length; i++) {
            assertEquals(children[i].getId(), cloneChildren[i].getId());
            checkClonedSpec((AbstractSpecification)children[i], (AbstractSpecification)cloneChildren[i], orig, visClone);
        }
        // Attributes are checked on every node of the clone, including the root, after its
        // subtree.
        checkAttributes(clone, visClone);
    }

    private static void checkAttributes(AbstractSpecification specification, VisualizationSpecification top) {
        // Names come from the stringified attribute map; each is re-fetched as a typed Attribute,
        // and a specification-valued one must have the clone as its top, not the original tree.
        for (Iterator iterator = specification.getAttributesStringified().keySet().iterator(); iterator.hasNext();) {
            String name = (String)iterator.next();
            Attribute a = specification.getAttribute(name);
            if (a != null && a.isSpecification()) {
                AbstractSpecification spec = (AbstractSpecification)a.asSpecification();
                assertEquals(top, spec.getTop());
            }
        }
    }

}

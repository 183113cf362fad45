package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

/**
 * Checks that a drag-element interaction survives an XML round trip. A point element maps two iris
 * source variables to x and y and sits in a graph with coordinates. The drag interaction targets
 * that point, and the rebuilt visualization must be equivalent to the original.
 */
public class DragElementSpecificationTest extends TestCase {

    private DelimitedFileSourceSpecification dataSpec;
    private PointSpecification ptSpec;
    private VariableSpecification species;
    private VariableSpecification sepalWidth;

    /**
     * Runs before each test, so every test method gets a fresh data source, fresh variables and a
     * fresh point.
     */
    @Override
    public void setUp() {

        dataSpec = new DelimitedFileSourceSpecification("../data/iris.csv");
        // Both variables are bound to the same dataSpec that the test later adds to the
        // visualization.
        species = new SourceVariableSpecification("SPECIES", dataSpec, true);
        sepalWidth = new SourceVariableSpecification("SEPALWID", dataSpec, false);
        ptSpec = new PointSpecification();
    }

    public void testSerialization() throws Exception {

        // create the DragElement specification
        DragElementSpecification dragSpec = new DragElementSpecification();
        // setTarget only stores the point under the target reference attribute. The point gets its
        // x and y mappings and its place in the graph later, on this same object.
        dragSpec.setTarget(ptSpec);

        // create a visualization, graph, and coordinates specs
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();
        visSpec.addFrame(graphSpec);

        CoordinatesSpecification coordSpec = new CoordinatesSpecification(2, false);
        graphSpec.addCoordinates(coordSpec);

        // create data and mappings for the species and sepal width variables
        visSpec.addData(dataSpec);
        ptSpec.setX(species);
        ptSpec.setY(sepalWidth);
        // Adding the point to graphSpec makes the object that the drag target refers to part of
        // the graph that is written out.
        graphSpec.addElement(ptSpec);

        // add the drag element spec
        visSpec.addInteraction(dragSpec);

        // write, validate, and parse to a document
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);
        // The string has already been validated; here it is parsed from its default-charset bytes.
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));

        // recreate the visualization specification and compare to the original one
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
    }
}

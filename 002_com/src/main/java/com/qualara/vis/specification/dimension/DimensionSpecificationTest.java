/*
 * Round-trip tests for the attributes and children of a dimension. setUp builds a scatterplot
 * specification from a template and a CSV source. Each test changes the first dimension of the
 * first graph's first coordinates, serializes the whole visualization to XML, validates the text,
 * parses it back and requires the result to be equivalent to the changed original. JUnit 3 runs
 * setUp before every test method, so each test starts from a fresh scatter and dataSpec.
 */
package com.qualara.vis.specification.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Unit tests for the DimensionSpecification class
 */

public class DimensionSpecificationTest extends TestCase {

    /**
     * Rebuilt by setUp before every test; tests change it in place and then compare the parsed
     * copy against it.
     */
    private VisualizationSpecification scatter;

    /**
     * Source for the two axis variables and for any extra variable a test creates, such as the
     * cluster variable.
     */
    private DataSpecification dataSpec;

    public void setUp() {
        dataSpec = new DelimitedFileSourceSpecification("../data/ourworld.csv", ",", true);

        // The keys x and y go with the source variables to the scatterplot template's
        // makeSpecification; the values name columns of dataSpec.
        Map dataMapping = new HashMap();
        dataMapping.put("x", new SourceVariableSpecification("Birth_rt", dataSpec));
        dataMapping.put("y", new SourceVariableSpecification("Death_rt", dataSpec));
        
        // A VisualizationException is only printed, so scatter stays null and each test then fails
        // at its first use of it rather than in setUp.
        try {
            TemplateFactory factory = TemplateFactory.getInstance();
            scatter = factory.getTemplate("scatterplot").makeSpecification(dataMapping);
        } catch (VisualizationException exc) {
            exc.printStackTrace();
        }
    }

    public void testClusterVariable() throws Exception {

        GraphSpecification graphSpec = getGraphSpecifications(scatter)[0];
        // dims[0] is the first dimension of the first coordinates of the first graph found below
        // the visualization.
        DimensionSpecification[] dims =
                graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications();

        // clusterVariable is one of the reference attributes that DimensionSpecification passes to
        // its base constructor, as is domain.
        VariableSpecification clusterVar = new SourceVariableSpecification("GOV", dataSpec);

        dims[0].setClusterVariable(clusterVar);

        String spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        Document doc = new XmlSerialization().parse(new ByteArrayInputStream(spec.getBytes()));

        // Counting the dimension elements in the parsed document checks that setting a cluster
        // variable added no dimension: the scatterplot must still have exactly two.
        NodeList dimensions = doc.getElementsByTagName("dimension");

        assertEquals(2, dimensions.getLength());

        new XmlSerialization().validate(spec);

        VisualizationSpecification spec2 =
                new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        // After every round trip the check is equivalent, not equals, since the parsed copy is a
        // new object tree.
        assertTrue(spec2.equivalent(scatter));
    }

    public void testDomainSpecification() throws Exception {

        GraphSpecification graphSpec = getGraphSpecifications(scatter)[0];
        DimensionSpecification[] dims =
                graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications();

        // Uses the DomainSpecification overload of setDomain; the VariableSpecification overload,
        // which throws for an expression variable, is not exercised here.
        DomainSpecification domain = new CategoricalDomainSpecification();
        dims[0].setDomain(domain);

        String spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        new XmlSerialization().validate(spec);

        VisualizationSpecification spec2 =
                new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));
    }

    public void testMapping() throws Exception {

        GraphSpecification graphSpec = getGraphSpecifications(scatter)[0];
        DimensionSpecification[] dims =
                graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications();

        // Each flag is set to FALSE and then TRUE so that both explicit values must survive
        // serialization; only this first case is also validated.
        dims[0].setNiceLowerMapping(Boolean.FALSE);
        String spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        new XmlSerialization().validate(spec);

        VisualizationSpecification spec2 =
                new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        dims[0].setNiceLowerMapping(Boolean.TRUE);
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        // niceUpperMapping changes while niceLowerMapping stays TRUE, so the later round trips
        // carry both attributes.
        dims[0].setNiceUpperMapping(Boolean.FALSE);
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        dims[0].setNiceUpperMapping(Boolean.TRUE);
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));
    }

    public void testMargins() throws Exception {

        GraphSpecification graphSpec = getGraphSpecifications(scatter)[0];
        DimensionSpecification[] dims =
                graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications();

        // The float-and-unit overload wraps the pair in a Length and goes through the same setter
        // as the Length overload used next, including the margin-sum check.
        dims[0].setLowerMargin(4, UnitType.PX);
        String spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        new XmlSerialization().validate(spec);

        VisualizationSpecification spec2 =
                new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        // Each setter replaces the previous margin on its side, so the last round trip holds a
        // lower margin of 3 mm and an upper margin of 0.2 in.
        dims[0].setLowerMargin(new Length(3, UnitType.MM));
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);
        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        dims[0].setUpperMargin(5, UnitType.CM);
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        dims[0].setUpperMargin(new Length(0.2f, UnitType.IN));
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);
        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));
    }

    public void testScaleSpecification() throws Exception {

        GraphSpecification graphSpec = getGraphSpecifications(scatter)[0];
        DimensionSpecification[] dims =
                graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications();

        // The method is LOG for the first setScaleChild and is then changed to POWER on this same
        // object.
        ScaleSpecification scale = new ScaleSpecification();
        scale.setMethod(ScaleMethodType.LOG);
        dims[0].setScaleChild(scale);

        String spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        new XmlSerialization().validate(spec);

        VisualizationSpecification spec2 =
                new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        scale.setMethod(ScaleMethodType.POWER);
        // setScaleChild removes the current scale child before adding, so passing the same object
        // again leaves one scale child that carries the new method.
        dims[0].setScaleChild(scale);
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));
    }

    public void testUnionDomain() throws Exception {

        GraphSpecification graphSpec = getGraphSpecifications(scatter)[0];
        DimensionSpecification[] dims =
                graphSpec.getCoordinatesSpecifications()[0].getDimensionSpecifications();

        dims[0].setUnionDomain(Boolean.TRUE);
        String spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);

        new XmlSerialization().validate(spec);

        VisualizationSpecification spec2 =
                new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));

        // Unlike testMapping, this test validates the serialized text for both values of
        // unionDomain.
        dims[0].setUnionDomain(Boolean.FALSE);
        spec = SpecificationTestUtilities.convertVisualizationSpecificationToString(scatter);
        new XmlSerialization().validate(spec);


        spec2 = new VisualizationSpecification(new ByteArrayInputStream(spec.getBytes()));

        assertTrue(spec2.equivalent(scatter));
    }

    /**
     * findDescendantsOfType searches below the visualization; every test takes element 0, the
     * first graph found.
     */
    private GraphSpecification[] getGraphSpecifications(VisualizationSpecification spec) {
        return spec.findDescendantsOfType(GraphSpecification.class);
    }
}

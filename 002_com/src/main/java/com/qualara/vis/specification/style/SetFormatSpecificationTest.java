/*
 * Tests SetFormatSpecification in two ways. One test checks that a new spec starts with no format
 * child and no defines reference, and then returns exactly what it was given. The other parses a
 * visualization from an inline XML string and builds a set-cell-properties rule holding a format
 * spec. It attaches that rule to the graph's facet layout, writes the tree out, parses and
 * validates the text, and compares the reloaded tree with the original. One shared
 * XmlSerialization does all the parsing, writing and validating.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class SetFormatSpecificationTest extends TestCase {


    /**
     * JUnit 3 creates a fresh TestCase instance for each test method, so this serializer carries
     * no state from one test to the next.
     */
    private XmlSerialization serialization = new XmlSerialization();

    /**
     * Test basic spec functionality.
     *
     */
    public void testSpec() {
        SetFormatSpecification spec = new SetFormatSpecification();
        // A new spec has neither the attribute nor the child set, and the test expects null for
        // both, not a default.
        assertNull(spec.getDefinesReference());
        assertNull(spec.getFormatChild());

        FormatSpecification format = new StringFormatSpecification();
        // Goes through setFormatChild, which removes whatever getFormatChild currently returns
        // before it adds the new format.
        spec.setFormatChild(format);
        spec.setDefinesReference("Reference here");
        // The child read back must equal the very format object that was just added.
        assertTrue(format.equals(spec.getFormatChild()));
        assertTrue(spec.getDefinesReference().equals("Reference here"));

    }

    /**
     * Test saving and reloading.
     *
     * @throws IOException
     * @throws VisualizationException
     *
     * @throws Exception
     */
    public void testSerialization() throws IOException, VisualizationException, Exception {

     // parse xml from a string
        String xml = getXml();
        // getVisSpec fails the test when it meets a VisualizationException, so visSpec is non-null
        // from here on.
        VisualizationSpecification visSpec = getVisSpec(xml);

        // find facet layout specs
        FacetLayoutSpecification[] facetLayoutSpecs = visSpec.findDescendantsOfType(
                FacetLayoutSpecification.class);
        // The inline XML holds exactly one facetLayout element, so the rule below is attached at
        // index 0.
        assertEquals(1, facetLayoutSpecs.length);

        // build the set cell properties spec
        VariableSpecification varSpec = (VariableSpecification)visSpec.getSpecification("leader");
        // Cell tags handed to WhereSpecification together with the variable whose id is leader.
        // The SetCellPropertiesSpecification then wraps that where spec.
        String[] cellTag = {"Islamic", "Protestant"};
        WhereSpecification whereSpec = new WhereSpecification(varSpec, cellTag);
        SetCellPropertiesSpecification spec = new SetCellPropertiesSpecification(whereSpec);

        // The format spec gets both a child element and an attribute, so the round trip exercises
        // both kinds of content.
        SetFormatSpecification formatSpec = new SetFormatSpecification();
        formatSpec.setFormatChild(new StringFormatSpecification());

        formatSpec.setDefinesReference("New Reference");
        spec.addCellProperty(formatSpec);
        // Attaches the rule inside the parsed tree, so the write that follows includes it along
        // with the original content.
        facetLayoutSpecs[0].addSetCellProperties(spec);

        // write out and read back in to compare
        StringWriter writer = new StringWriter();
        // Serializes the modified tree, new rule included, into the string writer.
        serialization.write(visSpec, writer);
        // get the written xml
        xml = writer.toString();
        // Parses the written text rather than reusing the in-memory tree, so anything lost while
        // writing shows up in the later comparison.
        Document document = serialization.parse(new ByteArrayInputStream(xml.getBytes()));
    	// The result of validate is not checked here, so it can only affect the test by throwing.
    	serialization.validate(xml);
        // Builds a second, independent tree from the parsed document.
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);

        // Compares the modified original with the reloaded tree using equivalent.
        assertTrue(visSpec.equivalent(visSpec2));


    }

    /**
     * Parses the string with the shared serializer and wraps the resulting document. On a
     * VisualizationException, fail throws, so the null initial value is never returned.
     */
    private VisualizationSpecification getVisSpec(String xml) {
        VisualizationSpecification spec = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        try {
            spec = new VisualizationSpecification(serialization.parse(inputStream));
        } catch (VisualizationException e) {
            fail(e.getMessage());
        }
        return spec;
    }


    /**
     * Returns a fixed visualization document. It has one delimited file source, four source
     * variables including leader, and a graph with two axes. The graph uses dot faceting on leader
     * and gdp, a two-level facetLayout and one point element. It also defines every style the
     * elements reference by id.
     */
    private String getXml() {

        return "<?xml version=\"1.0\"?>\n" +
                        "\n" +
                        "<visualization style=\"visualizationStyle\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
                        "  <!-- Data -->\n" +
                        "  <delimitedFileSource id=\"delimitedFileSource_85\" fileName=\"../data/ourworld.csv\"/>\n" +
                        "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"GDP\"/>\n" +
                        "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"POP_1983\"/>\n" +
                        "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"BIRTH_RT\"/>\n" +
                        "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"LEADER\"/>\n" +
                        "  <!-- Structure -->\n" +
                        "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" +
                        "    <coordinates>\n" +
                        "      <dimension>\n" +
                        "        <axis>\n" +
                        "          <label style=\"labelStyle\">\n" +
                        "            <text>BIRTH_RT</text>\n" +
                        "          </label>\n" +
                        "          <majorTicks markStyle=\"majorTicksStyle5\" style=\"majorTicksStyle\"/>\n" +
                        "        </axis>\n" +
                        "      </dimension>\n" +
                        "      <dimension>\n" +
                        "        <axis>\n" +
                        "          <label style=\"labelStyle2\">\n" +
                        "            <text>POP_1983</text>\n" +
                        "          </label>\n" +
                        "          <majorTicks markStyle=\"majorTicksStyle6\" style=\"majorTicksStyle2\"/>\n" +
                        "        </axis>\n" +
                        "      </dimension>\n" +
                        "    </coordinates>\n" +
                        "    <faceting method=\"dot\">\n" +
                        "      <dot>\n" +
                        "        <variableReference ref=\"leader\"/>\n" +
                        "        <variableReference ref=\"gdp\"/>\n" +
                        "      </dot>\n" +
                        "    </faceting>\n" +
                        "    <facetLayout>\n" +
                        "      <facetLevel gap=\"20px\" level=\"1\">\n" +
                        "        <axis style=\"axisStyle\">\n" +
                        "          <majorTicks markStyle=\"majorTicksStyle7\" style=\"majorTicksStyle3\"/>\n" +
                        "        </axis>\n" +
                        "      </facetLevel>\n" +
                        "      <facetLevel gap=\"20px\" level=\"2\">\n" +
                        "        <axis style=\"axisStyle2\">\n" +
                        "          <majorTicks markStyle=\"majorTicksStyle8\" style=\"majorTicksStyle4\"/>\n" +
                        "        </axis>\n" +
                        "      </facetLevel>\n" +
                        "    </facetLayout>\n" +
                        "    <point dot=\"true\" style=\"pointStyle\">\n" +
                        "      <x variable=\"birth\"/>\n" +
                        "      <y variable=\"population\"/>\n" +
                        "    </point>\n" +
                        "  </graph>\n" +
                        "  <!-- Styles -->\n" +
                        "  <style id=\"pointStyle\" color=\"red\" color2=\"black\" font-family=\"Arial\" opacity=\"1\" size=\"5pt\"/>\n" +
                        "  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
                        "  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
                        "  <style id=\"graphStyle\" font-family=\"Arial\"/>\n" +
                        "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>\n" +
                        "  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>\n" +
                        "  <style id=\"majorTicksStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
                        "  <style id=\"majorTicksStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
                        "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
                        "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
                        "  <style id=\"axisStyle\" color=\"transparent\"/>\n" +
                        "  <style id=\"axisStyle2\" color=\"transparent\"/>\n" +
                        "  <style id=\"majorTicksStyle5\" color=\"black\" stroke-width=\"1px\"/>\n" +
                        "  <style id=\"majorTicksStyle6\" color=\"black\" stroke-width=\"1px\"/>\n" +
                        "  <style id=\"majorTicksStyle7\" color=\"transparent\" stroke-width=\"1px\"/>\n" +
                        "  <style id=\"majorTicksStyle8\" color=\"transparent\" stroke-width=\"1px\"/>\n" +
                        "</visualization>";
    }

}

/*
 * Tests for PositionLegendAction. Each test parses an inline XML document into a
 * VisualizationSpecification, takes the first GraphSpecification in it, runs the action's modify
 * with BOTTOM as the requested part, and then checks the graph's location entries. A shared helper
 * turns each fixture string into a byte stream for parsing. Every test builds its own
 * specification, so no state carries from one test to another. The three fixtures cover a graph
 * with no legend, a graph attached on its right to a container holding two legends, and a legend
 * placed directly under the root with no container.
 */
package com.qualara.vis.action.legend;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

/**
 * Extends the JUnit 3 TestCase, so each public void method whose name starts with test runs as a
 * separate test on a fresh instance of this class.
 */
public class PositionLegendActionTest extends TestCase {

    /**
     * Checks that modify leaves the graph's locations unchanged when the document holds no legend
     * element at all. The location array is read before and after the call and compared entry by
     * entry.
     */
    public void testNoLegend() throws VisualizationException {
        VisualizationSpecification visSpec = getVisualizationSpecification(getNoLegendGraphXml());
        // BOTTOM is passed to the constructor as the part the legend should end up on; all three
        // tests use this same value.
        PositionLegendAction action = new PositionLegendAction(LocationPartType.BOTTOM);
        // Index 0 picks the first graph found, and each fixture has exactly one graph element. If
        // no graph were found, the empty array would make this line throw
        // ArrayIndexOutOfBoundsException.
        GraphSpecification graphSpec = visSpec.findDescendantsOfType(GraphSpecification.class)[0];
        LocationSpecification[] locations = graphSpec.getLocations();
        // modify changes visSpec in place, and graphSpec is read again afterwards from the same
        // object rather than looked up anew. The assertions therefore see whatever the action did
        // to this graph.
        action.modify(visSpec);
        LocationSpecification[] locations2 = graphSpec.getLocations();

        // Lengths are compared first, so the loop cannot index past the end of locations2 if
        // entries were removed, and an added entry still fails here.
        assertEquals(locations.length, locations2.length);
        for (int i=0; i < locations.length; i++) {
            // Entries are compared with equals in matching positions, so a reordering of the same
            // entries also fails the test.
            assertEquals(locations[i], locations2[i]);
        }
    }
    
    /**
     * Starts from a graph whose RIGHT location attaches to the container that holds both legends,
     * and expects modify to swap that for an attached BOTTOM location.
     */
    public void testWith2Legends() throws VisualizationException {
        VisualizationSpecification visSpec = getVisualizationSpecification(getGraphWith2LegendsXml());
        GraphSpecification graphSpec = 
            visSpec.findDescendantsOfType(GraphSpecification.class)[0];

        //First, determine that RIGHT is attached and BOTTOM isn't
        assertNotNull(graphSpec.getLocation(LocationPartType.RIGHT).getAttachedTo());
        // getLocation returns null for a part the graph has no location entry for. Absence is
        // asserted this way both here and after modify.
        assertNull(graphSpec.getLocation(LocationPartType.BOTTOM));

        //Move the legend to the bottom and inspect results
        PositionLegendAction action = new PositionLegendAction(LocationPartType.BOTTOM);
        // The index is set before modify so that it is in place when the action is applied to
        // visSpec.
        action.setTargetGraphIndex(1);
        action.modify(visSpec);
        // If the action added no BOTTOM entry, getLocation returns null and this line fails with a
        // NullPointerException rather than an assertion failure.
        assertNotNull(graphSpec.getLocation(LocationPartType.BOTTOM).getAttachedTo());
        // Both sides are checked, so a state that keeps the old RIGHT entry pointing at
        // container_208 next to the new BOTTOM one would fail.
        assertNull(graphSpec.getLocation(LocationPartType.RIGHT));
    }

    /**
     * Covers a legend that is a direct child of the visualization rather than sitting inside a
     * container. Before the action runs, the graph has only a fixed LEFT location and no RIGHT
     * entry.
     */
    public void testWithUncontainedLegends() throws VisualizationException {
        VisualizationSpecification visSpec = getVisualizationSpecification(getGraphWithUncontainedLegendXml());
        GraphSpecification graphSpec = 
            visSpec.findDescendantsOfType(GraphSpecification.class)[0];

        // setTargetGraphIndex is never called here, so whatever default the action holds applies
        // to this call.
        new PositionLegendAction(LocationPartType.BOTTOM).modify(visSpec);
        // As in the two-legend test, a missing BOTTOM entry makes this line throw
        // NullPointerException before any assertion is evaluated.
        assertNotNull(graphSpec.getLocation(LocationPartType.BOTTOM).getAttachedTo());
        // RIGHT was already absent in this fixture, so this line only confirms that the action did
        // not add one.
        assertNull(graphSpec.getLocation(LocationPartType.RIGHT));
    }

    /**
     * Parses the XML from an in-memory stream built with getBytes, which uses the platform default
     * charset. The fixtures contain only ASCII characters, so the choice of charset does not
     * change the bytes that are parsed.
     */
    private VisualizationSpecification getVisualizationSpecification(String xml) {
        try {
            return new VisualizationSpecification(
                new ByteArrayInputStream(xml.getBytes()));
        } catch (VisualizationException e) {
            // A parse failure becomes null here, so a malformed fixture shows up as a
            // NullPointerException at the test's first call on visSpec, not as the
            // VisualizationException itself.
            return null;
        }
    }

    /**
     * Fixture with one graph, graph_12, which holds a point element over leader and health and has
     * no location children. The only other structure is a labelFrame whose top attaches to
     * graph_12, and no legend element appears anywhere.
     */
    private String getNoLegendGraphXml() {
        // Each XML line is joined with a newline character, so the document parses as laid out.
        // Only its element structure matters to the test.
        return "<?xml version=\"1.0\"?>\n" +
            "\n" +
            "<visualization id=\"visualization_1\" version=\"2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.1.xsd\">\n" +
            "  <!--  Data  -->\n" +
            "  <delimitedFileSource id=\"delimitedFileSource_9\" fileName=\"../data/ourworld.csv\" header=\"true\"/>\n" +
            "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_9\" sourceName=\"LEADER\"/>\n" +
            "  <sourceVariable id=\"health\" categorical=\"false\" source=\"delimitedFileSource_9\" sourceName=\"HEALTH\"/>\n" +
            "  <!--  Structure  -->\n" +
            "  <graph id=\"graph_12\">\n" +
            "    <coordinates id=\"coordinates_2\">\n" +
            "      <dimension id=\"dimension_3\"/>\n" +
            "      <dimension id=\"dimension_6\"/>\n" +
            "    </coordinates>\n" +
            "    <point id=\"point_13\" dot=\"true\">\n" +
            "      <summaryStatistic id=\"summaryStatistic_14\" method=\"mean\"/>\n" +
            "      <x variable=\"leader\"/>\n" +
            "      <y variable=\"health\"/>\n" +
            "    </point>\n" +
            "  </graph>\n" +
            "  <labelFrame id=\"labelFrame_15\">\n" +
            "    <!--  Size  -->\n" +
            "    <location id=\"location_18\" method=\"sizeToContent\" part=\"height\"/>\n" +
            "    <location id=\"location_19\" method=\"attach\" part=\"top\" target=\"graph_12\"/>\n" +
            "    <location id=\"location_20\" method=\"fixed\" part=\"top\" value=\"0%\"/>\n" +
            "    <label id=\"label_16\">\n" +
            "      <text id=\"text_17\">Graph 1</text>\n" +
            "    </label>\n" +
            "  </labelFrame>\n" +
            "</visualization>";
    }

    /**
     * Fixture for the two-legend case. The graph fixes its LEFT at 0% and attaches its RIGHT to
     * container_208. That container fixes its own right edge at 100% and holds two legends stacked
     * vertically, with the second attached to the top of legend_202.
     */
    private String getGraphWith2LegendsXml() {
            // The legends target color_196 and patternAesthetic_197, the color and pattern
            // aesthetics on the graph's interval element. The style and styleCycle entries further
            // down are referenced by the graph, labels and aesthetics but play no part in the
            // assertions, which read only the graph's RIGHT and BOTTOM locations.
            return "<?xml version=\"1.0\"?>\n" +
            "\n" +
            "<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
            "  <!-- Data -->\n" +
            "  <delimitedFileSource id=\"delimitedFileSource_176\" fileName=\"../data/ourworld.csv\"/>\n" +
            "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_176\" sourceName=\"GDP\"/>\n" +
            "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_176\" sourceName=\"GOV\"/>\n" +
            "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_176\" sourceName=\"LEADER\"/>\n" +
            "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_176\" sourceName=\"POP_1983\"/>\n" +
            "  <intervalDomain id=\"intervalDomain_187\">\n" +
            "    <range exact=\"true\" min=\"0\"/>\n" +
            "  </intervalDomain>\n" +
            "  <!-- Structure -->\n" +
            "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" +
            "    <!-- Size -->\n" +
            "    <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n" +
            "    <location method=\"attach\" part=\"right\" target=\"container_208\"/>\n" +
            "    <coordinates>\n" +
            "      <dimension clusterVariable=\"gdp\">\n" +
            "        <axis>\n" +
            "          <label style=\"labelStyle\">\n" +
            "            <text>LEADER</text>\n" +
            "          </label>\n" +
            "          <majorTicks style=\"majorTicksStyle\"/>\n" +
            "        </axis>\n" +
            "      </dimension>\n" +
            "      <dimension domain=\"intervalDomain_187\" niceLowerMapping=\"false\">\n" +
            "        <scale method=\"linear\"/>\n" +
            "        <axis>\n" +
            "          <label style=\"labelStyle2\">\n" +
            "            <text>Population (1983) in millions</text>\n" +
            "          </label>\n" +
            "          <majorTicks style=\"majorTicksStyle2\"/>\n" +
            "        </axis>\n" +
            "      </dimension>\n" +
            "    </coordinates>\n" +
            "    <interval dot=\"true\" positionModifier=\"stack\" style=\"intervalStyle\">\n" +
            "      <summaryStatistic method=\"sum\"/>\n" +
            "      <color id=\"color_196\" affect=\"main\" clamp=\"true\" cycle=\"cycle\" variable=\"gov\"/>\n" +
            "      <pattern id=\"patternAesthetic_197\" clamp=\"true\" cycle=\"cycle2\" variable=\"leader\"/>\n" +
            "      <x variable=\"leader\"/>\n" +
            "      <y variable=\"population\"/>\n" +
            "    </interval>\n" +
            "  </graph>\n" +
            "  <container id=\"container_208\">\n" +
            "    <!-- Size -->\n" +
            "    <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
            "    <location method=\"sizeToContent\" part=\"width\"/>\n" +
            "    <location method=\"sizeToContent\" part=\"height\"/>\n" +
            "    <location method=\"fixed\" part=\"top\" value=\"0%\"/>\n" +
            "    <location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
            "    <legend id=\"legend_202\" tickTextStyle=\"legendStyle\">\n" +
            "      <!-- Size -->\n" +
            "      <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n" +
            "      <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
            "      <location method=\"sizeToContent\" part=\"height\"/>\n" +
            "      <location method=\"fixed\" part=\"top\" value=\"8%\"/>\n" +
            "      <label style=\"labelStyle3\">\n" +
            "        <text>GOV</text>\n" +
            "      </label>\n" +
            "      <legendTarget target=\"color_196\"/>\n" +
            "    </legend>\n" +
            "    <legend tickTextStyle=\"legendStyle2\">\n" +
            "      <!-- Size -->\n" +
            "      <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n" +
            "      <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
            "      <location method=\"sizeToContent\" part=\"height\"/>\n" +
            "      <location method=\"attach\" part=\"top\" target=\"legend_202\"/>\n" +
            "      <label style=\"labelStyle4\">\n" +
            "        <text>LEADER</text>\n" +
            "      </label>\n" +
            "      <legendTarget target=\"patternAesthetic_197\"/>\n" +
            "    </legend>\n" +
            "  </container>\n" +
            "  <!-- Styles -->\n" +
            "  <style id=\"intervalStyle\" color=\"#0268CB\" color2=\"black\" depth=\"80%\" font-family=\"Verdana\" opacity=\"1\" opacity2=\"1\" size=\"80%\"/>\n" +
            "  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
            "  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
            "  <style id=\"labelStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n" +
            "  <style id=\"labelStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n" +
            "  <style id=\"graphStyle\" font-family=\"Verdana\"/>\n" +
            "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
            "  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
            "  <style id=\"legendStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\"/>\n" +
            "  <style id=\"legendStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\"/>\n" +
            "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
            "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
            "  <!-- Style Cycles -->\n" +
            "  <styleCycle id=\"cycle\">\n" +
            "    <cycle>\n" +
            "      <style color=\"#5573b7\"/>\n" +
            "      <style color=\"#ffd75d\"/>\n" +
            "      <style color=\"#76b142\"/>\n" +
            "      <style color=\"#f26521\"/>\n" +
            "      <style color=\"#aa5faf\"/>\n" +
            "      <style color=\"#b8cddf\"/>\n" +
            "      <style color=\"#ee105a\"/>\n" +
            "      <style color=\"#ffb50a\"/>\n" +
            "      <style color=\"#0b499d\"/>\n" +
            "      <style color=\"#fe4e11\"/>\n" +
            "      <style color=\"#019069\"/>\n" +
            "      <style color=\"#7fced9\"/>\n" +
            "      <style color=\"#e21c8b\"/>\n" +
            "      <style color=\"#0076a4\"/>\n" +
            "      <style color=\"#ff9e7c\"/>\n" +
            "      <style color=\"#00736a\"/>\n" +
            "      <style color=\"#99cc99\"/>\n" +
            "      <style color=\"#f16d7e\"/>\n" +
            "      <style color=\"#914193\"/>\n" +
            "      <style color=\"#498dc8\"/>\n" +
            "      <style color=\"#c69c6d\"/>\n" +
            "      <style color=\"#bc1a78\"/>\n" +
            "      <style color=\"#c6df9c\"/>\n" +
            "      <style color=\"#7da7d9\"/>\n" +
            "      <style color=\"#ce2f4c\"/>\n" +
            "      <style color=\"#605ca8\"/>\n" +
            "      <style color=\"#e89cc9\"/>\n" +
            "      <style color=\"#8596aa\"/>\n" +
            "      <style color=\"#fbe081\"/>\n" +
            "      <style color=\"#004c8d\"/>\n" +
            "    </cycle>\n" +
            "  </styleCycle>\n" +
            "  <styleCycle id=\"cycle2\">\n" +
            "    <cycle>\n" +
            "      <style pattern=\"0\"/>\n" +
            "      <style pattern=\"26\"/>\n" +
            "      <style pattern=\"1\"/>\n" +
            "      <style pattern=\"12\"/>\n" +
            "      <style pattern=\"3\"/>\n" +
            "      <style pattern=\"29\"/>\n" +
            "      <style pattern=\"6\"/>\n" +
            "      <style pattern=\"14\"/>\n" +
            "      <style pattern=\"7\"/>\n" +
            "      <style pattern=\"18\"/>\n" +
            "      <style pattern=\"17\"/>\n" +
            "      <style pattern=\"22\"/>\n" +
            "      <style pattern=\"9\"/>\n" +
            "      <style pattern=\"20\"/>\n" +
            "      <style pattern=\"10\"/>\n" +
            "      <style pattern=\"21\"/>\n" +
            "      <style pattern=\"27\"/>\n" +
            "      <style pattern=\"19\"/>\n" +
            "      <style pattern=\"23\"/>\n" +
            "      <style pattern=\"24\"/>\n" +
            "      <style pattern=\"4\"/>\n" +
            "      <style pattern=\"25\"/>\n" +
            "      <style pattern=\"28\"/>\n" +
            "      <style pattern=\"5\"/>\n" +
            "      <style pattern=\"15\"/>\n" +
            "      <style pattern=\"2\"/>\n" +
            "      <style pattern=\"24\"/>\n" +
            "      <style pattern=\"11\"/>\n" +
            "      <style pattern=\"16\"/>\n" +
            "      <style pattern=\"8\"/>\n" +
            "    </cycle>\n" +
            "  </styleCycle>\n" +
            "</visualization>";
}

    /**
     * Fixture for the uncontained case. legend_202 sits directly under the visualization with its
     * own fixed and sizeToContent locations. The graph carries only a fixed LEFT location and a
     * single color aesthetic, color_196, which the legend targets.
     */
    private String getGraphWithUncontainedLegendXml() {
            // Unlike the two-legend fixture, there is no container element, no pattern aesthetic
            // and no styleCycle entry. The graph has no RIGHT location that the action could
            // replace.
            return "<?xml version=\"1.0\"?>\n" +
            "\n" +
            "<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
            "  <!-- Data -->\n" +
            "  <delimitedFileSource id=\"delimitedFileSource_176\" fileName=\"../data/ourworld.csv\"/>\n" +
            "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_176\" sourceName=\"GDP\"/>\n" +
            "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_176\" sourceName=\"GOV\"/>\n" +
            "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_176\" sourceName=\"LEADER\"/>\n" +
            "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_176\" sourceName=\"POP_1983\"/>\n" +
            "  <intervalDomain id=\"intervalDomain_187\">\n" +
            "    <range exact=\"true\" min=\"0\"/>\n" +
            "  </intervalDomain>\n" +
            "  <!-- Structure -->\n" +
            "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" +
            "    <!-- Size -->\n" +
            "    <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n" +
            "    <coordinates>\n" +
            "      <dimension clusterVariable=\"gdp\">\n" +
            "        <axis>\n" +
            "          <label style=\"labelStyle\">\n" +
            "            <text>LEADER</text>\n" +
            "          </label>\n" +
            "          <majorTicks style=\"majorTicksStyle\"/>\n" +
            "        </axis>\n" +
            "      </dimension>\n" +
            "      <dimension domain=\"intervalDomain_187\" niceLowerMapping=\"false\">\n" +
            "        <scale method=\"linear\"/>\n" +
            "        <axis>\n" +
            "          <label style=\"labelStyle2\">\n" +
            "            <text>Population (1983) in millions</text>\n" +
            "          </label>\n" +
            "          <majorTicks style=\"majorTicksStyle2\"/>\n" +
            "        </axis>\n" +
            "      </dimension>\n" +
            "    </coordinates>\n" +
            "    <interval dot=\"true\" positionModifier=\"stack\" style=\"intervalStyle\">\n" +
            "      <summaryStatistic method=\"sum\"/>\n" +
            "      <color id=\"color_196\" affect=\"main\" clamp=\"true\" variable=\"gov\"/>\n" +
            "      <x variable=\"leader\"/>\n" +
            "      <y variable=\"population\"/>\n" +
            "    </interval>\n" +
            "  </graph>\n" +
            "    <legend id=\"legend_202\" tickTextStyle=\"legendStyle\">\n" +
            "      <!-- Size -->\n" +
            "      <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n" +
            "      <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
            "      <location method=\"sizeToContent\" part=\"height\"/>\n" +
            "      <location method=\"fixed\" part=\"top\" value=\"8%\"/>\n" +
            "      <label style=\"labelStyle3\">\n" +
            "        <text>GOV</text>\n" +
            "      </label>\n" +
            "      <legendTarget target=\"color_196\"/>\n" +
            "    </legend>\n" +
            "  <!-- Styles -->\n" +
            "  <style id=\"intervalStyle\" color=\"#0268CB\" color2=\"black\" depth=\"80%\" font-family=\"Verdana\" opacity=\"1\" opacity2=\"1\" size=\"80%\"/>\n" +
            "  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
            "  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
            "  <style id=\"labelStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n" +
            "  <style id=\"labelStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"bold\" margin=\"3px\" padding=\"2px\"/>\n" +
            "  <style id=\"graphStyle\" font-family=\"Verdana\"/>\n" +
            "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
            "  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" +
            "  <style id=\"legendStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\"/>\n" +
            "  <style id=\"legendStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"9pt\" font-weight=\"regular\"/>\n" +
            "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
            "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
            "</visualization>";
        }
}

/*
 * Checks TableLayerManager against a visualization parsed from inline XML whose embedded source
 * has two filters: URBAN with domain "domain" and GNP with domain "domain2". The single test lists
 * the layers, reads the current layer, runs a mock graphics processor, switches the layer and runs
 * again. Its steps must stay in this order, because the second text count depends on
 * setCurrentLayer having fired its change event before the rerun.
 */
package com.qualara.vis.processors.table;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.io.StringReader;
import java.util.List;

/**
 * Holds one fixture, the xml string, used by its single test method.
 */
public class TableLayerManagerTest extends ExtendedTestCase
{

	/**
	 * Eight semicolon-separated columns have types listed in the same order; GNP is the second
	 * field and URBAN the sixth, and several rows leave GNP empty. The two categorical domains
	 * each hold one category, rural and D, which is the starting layer. The graph facets by gov
	 * crossed with leader, crossed again with gdp, and draws dotted intervals labelled with
	 * pop_1983. The label frame writes "Layers:" followed by each filter's variable and domain.
	 */
	String xml = "<?xml version=\"1.0\"?>\n" +
	             "\n" +
	             "<visualization version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
	             "  <embeddedSource id=\"embeddedSource_30318\">\n" +
	             "    <filter domain=\"domain\" sourceName=\"URBAN\"/>\n" +
	             "    <filter domain=\"domain2\" sourceName=\"GNP\"/>\n" +
	             "    <names>DEATH_RT;GNP;BIRTH_RT;GDP;LEADER;URBAN;GOV;POP_1983</names>\n" +
	             "    <types>double;string;double;string;string;string;string;double</types>\n" +
	             "    <row>9.0;D;15.0;Developed;Catholic;city;Democracy;3.4</row>\n" +
	             "    <row>18.0;U;48.0;Emerging;Islamic;rural;Democracy;0.7</row>\n" +
	             "    <row>11.0;D;12.0;Developed;Catholic;city;Democracy;7.5</row>\n" +
	             "    <row>11.0;D;12.0;Developed;Catholic;city;Democracy;10.2</row>\n" +
	             "    <row>11.0;D;12.0;Developed;Protestant;city;Democracy;5.1</row>\n" +
	             "    <row>10.0;D;13.0;Developed;Protestant;city;Democracy;4.8</row>\n" +
	             "    <row>9.0;D;14.0;Developed;Catholic;city;Democracy;54.4</row>\n" +
	             "    <row>9.0;D;11.0;Developed;Protestant;city;Democracy;9.9</row>\n" +
	             "    <row>9.0;D;12.0;Developed;Protestant;city;Democracy;6.5</row>\n" +
	             "    <row>8.0;D;11.0;Developed;Catholic;city;Democracy;38.2</row>\n" +
	             "    <row>11.0;D;14.0;Developed;Protestant;city;Democracy;56.3</row>\n" +
	             "    <row>9.0;D;10.0;Developed;Catholic;city;Democracy;57.5</row>\n" +
	             "    <row>11.0;D;13.0;Developed;Protestant;city;Democracy;8.3</row>\n" +
	             "    <row>10.0;D;12.0;Developed;Catholic;rural;Democracy;10.1</row>\n" +
	             "    <row>8.0;D;13.0;Developed;Protestant;city;Democracy;14.4</row>\n" +
	             "    <row>11.0;D;11.0;Developed;Protestant;city;Democracy;61.4</row>\n" +
	             "    <row>11.0;D;14.0;Developed;Protestant;city;Democracy;4.1</row>\n" +
	             "    <row>9.0;;14.0;Developed;Marxist;city;OneParty;36.6</row>\n" +
	             "    <row>13.0;D;12.0;Developed;Marxist;city;OneParty;10.7</row>\n" +
	             "    <row>12.0;;12.0;Developed;Marxist;city;OneParty;16.7</row>\n" +
	             "    <row>11.0;;14.0;Developed;Marxist;city;OneParty;15.4</row>\n" +
	             "    <row>7.0;;46.0;Emerging;Islamic;city;OneParty;14.5</row>\n" +
	             "    <row>22.0;U;47.0;Emerging;Islamic;rural;Military;5.4</row>\n" +
	             "    <row>6.0;D;29.0;Developed;Islamic;rural;Democracy;15.1</row>\n" +
	             "    <row>14.0;U;44.0;Emerging;Islamic;rural;Democracy;6.1</row>\n" +
	             "    <row>21.0;U;51.0;Emerging;Islamic;rural;OneParty;7.5</row>\n" +
	             "    <row>7.0;D;37.0;Developed;Islamic;city;Military;3.3</row>\n" +
	             "    <row>15.0;U;47.0;Emerging;Islamic;rural;OneParty;5.3</row>\n" +
	             "    <row>18.0;;44.0;Emerging;Islamic;rural;OneParty;17.2</row>\n" +
	             "    <row>14.0;U;44.0;Emerging;Islamic;rural;Democracy;20.0</row>\n" +
	             "    <row>8.0;D;29.0;Emerging;Islamic;city;Military;48.7</row>\n" +
	             "    <row>9.0;D;37.0;Developed;Islamic;city;OneParty;21.0</row>\n" +
	             "    <row>9.0;D;20.0;Developed;Catholic;city;Democracy;28.0</row>\n" +
	             "    <row>8.0;D;18.0;Developed;Protestant;city;OneParty;0.3</row>\n" +
	             "    <row>7.0;D;26.0;Developed;Catholic;city;Democracy;131.1</row>\n" +
	             "    <row>7.0;D;14.0;Developed;Protestant;city;Democracy;24.9</row>\n" +
	             "    <row>6.0;D;21.0;Emerging;Catholic;city;Military;11.7</row>\n" +
	             "    <row>5.0;D;27.0;Emerging;Catholic;city;Democracy;27.5</row>\n" +
	             "    <row>4.0;D;28.0;Emerging;Catholic;city;Democracy;2.4</row>\n" +
	             "    <row>4.0;D;28.0;Developed;Catholic;city;Democracy;17.3</row>\n" +
	             "    <row>7.0;D;28.0;Emerging;Catholic;city;Democracy;6.4</row>\n" +
	             "    <row>10.0;D;17.0;Developed;Catholic;city;Democracy;3.0</row>\n" +
	             "    <row>7.0;D;30.0;Emerging;Catholic;city;Democracy;8.8</row>\n" +
	             "    <row>7.0;U;34.0;Emerging;Catholic;rural;Military;5.2</row>\n" +
	             "    <row>5.0;D;21.0;Emerging;Protestant;city;OneParty;2.3</row>\n" +
	             "    <row>9.0;U;37.0;Emerging;Catholic;rural;Military;7.9</row>\n" +
	             "    <row>7.0;U;37.0;Emerging;Catholic;rural;Military;4.1</row>\n" +
	             "    <row>6.0;D;28.0;Developed;Protestant;city;Democracy;1.2</row>\n" +
	             "    <row>8.0;D;28.0;Emerging;Catholic;city;Democracy;19.2</row>\n" +
	             "    <row>5.0;D;26.0;Emerging;Catholic;city;Military;2.1</row>\n" +
	             "    <row>7.0;;18.0;Emerging;Marxist;city;OneParty;9.9</row>\n" +
	             "  </embeddedSource>\n" +
	             "  <sourceVariable id=\"birth_rt\" categorical=\"false\" source=\"embeddedSource_30318\" sourceName=\"BIRTH_RT\"/>\n" +
	             "  <sourceVariable id=\"death_rt\" categorical=\"false\" source=\"embeddedSource_30318\" sourceName=\"DEATH_RT\"/>\n" +
	             "  <sourceVariable id=\"pop_1983\" categorical=\"false\" source=\"embeddedSource_30318\" sourceName=\"POP_1983\"/>\n" +
	             "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"embeddedSource_30318\" sourceName=\"LEADER\"/>\n" +
	             "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"embeddedSource_30318\" sourceName=\"GOV\"/>\n" +
	             "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"embeddedSource_30318\" sourceName=\"GDP\"/>\n" +
	             "  <categoricalDomain id=\"domain\">\n" +
	             "    <categories>rural</categories>\n" +
	             "  </categoricalDomain>\n" +
	             "  <categoricalDomain id=\"domain2\">\n" +
	             "    <categories>D</categories>\n" +
	             "  </categoricalDomain>\n" +
	             "  <!-- Structure -->\n" +
	             "  <container>\n" +
	             "    <!-- Size -->\n" +
	             "    <location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
	             "    <graph>\n" +
	             "      <!-- Size -->\n" +
	             "      <location method=\"attach\" part=\"top\" target=\"labelFrame\"/>\n" +
	             "      <coordinates/>\n" +
	             "      <faceting>\n" +
	             "        <cross>\n" +
	             "          <cross>\n" +
	             "            <variableReference ref=\"gov\"/>\n" +
	             "            <variableReference ref=\"leader\"/>\n" +
	             "          </cross>\n" +
	             "          <variableReference ref=\"gdp\"/>\n" +
	             "        </cross>\n" +
	             "      </faceting>\n" +
	             "      <interval dot=\"true\">\n" +
	             "        <labeling variable=\"pop_1983\"/>\n" +
	             "      </interval>\n" +
	             "    </graph>\n" +
	             "    <labelFrame id=\"labelFrame\">\n" +
	             "      <!-- Size -->\n" +
	             "      <location method=\"sizeToContent\" part=\"height\"/>\n" +
	             "      <location method=\"fixed\" part=\"top\" value=\"0px\"/>\n" +
	             "      <label>\n" +
	             "        <text>Layers:</text>\n" +
	             "        <descriptionGroup separator=\", \" target=\"embeddedSource_30318\">\n" +
	             "          <description name=\"filterVariable\"/>\n" +
	             "          <text>=</text>\n" +
	             "          <description name=\"filterDomain\"/>\n" +
	             "        </descriptionGroup>\n" +
	             "      </label>\n" +
	             "    </labelFrame>\n" +
	             "  </container>\n" +
	             "</visualization>";

	/**
	 * Exercises getLayers, getCurrentLayer and setCurrentLayer together, checking both the
	 * reported values and that a processor run draws different text after a layer change.
	 */
	public void testReportLayers() throws Exception
	{
		// Parsing the string yields the specification whose filter elements the manager finds.
		VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
		// The factory builds the runnable visualization that the manager reads sources from and
		// that later receives the layer change event.
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
		// The assertions below rely on the embedded source being a FilteredSource with URBAN and
		// GNP as filter columns, in that order.
		TableLayerManager manager = new TableLayerManager(vis);
		// getLayers declares VisualizationException, which this test passes on through its throws
		// clause.
		List<String[]> layers = manager.getLayers();
		// Scanning all rows gives three distinct URBAN/GNP pairs. For this count to hold, the rows
		// with an empty GNP field must not form a layer; getLayers' null check gives that when
		// such fields read as null.
		assertEquals(3, layers.size());
		// The order follows first appearance: the first row is city/D, the second rural/U, and
		// rural/D first appears in the fourteenth row.
		assertEquals(new String[] { "city", "D" }, layers.get(0));
		assertEquals(new String[] { "rural", "U" }, layers.get(1));
		assertEquals(new String[] { "rural", "D" }, layers.get(2));
		// Before any change, the current layer comes from the domains' single categories, rural
		// and D, not from the first listed layer.
		assertEquals(new String[] { "rural", "D" }, manager.getCurrentLayer());

		// Run the visualization, just to get a baseline
		MockGraphicsProcessor processor = new MockGraphicsProcessor();
		// This run draws the rural/D layer, which has only two data rows, to give a baseline text
		// count before the layer changes.
		vis.runProcessor(processor);
		// Three texts are expected for this layer; the rerun below is compared against this
		// number.
		assertEquals(3, processor.getTextDrawn().size());

		// layer change 
		manager.setCurrentLayer(new String[] { "city", "D" });
		// setCurrentLayer replaced each domain's category, so reading back returns the new pair in
		// filter order.
		assertEquals(new String[] { "city", "D" }, manager.getCurrentLayer());

		// run again to make sure the layer changes 
		vis.runProcessor(processor);
		// The same processor runs again over the city/D layer, which has 34 data rows. The
		// expected count rises from 3 to 14, showing the change event reached the visualization
		// before this run.
		assertEquals(14, processor.getTextDrawn().size());

	}

}

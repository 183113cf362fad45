/*
 * Exercises the tooltip action against two parsed XML fixtures and checks the popup interactions
 * it adds. Each test parses its own VisualizationSpecification through
 * getVisualizationSpecification and builds an AddToolTipsAction from variable ids,
 * DefineSourceVariableAction instances or a custom pattern. It calls modify once, then reads
 * getInteractionSpecifications and casts entries to PopupSpecification to check the output
 * template and token mapping count. getXml supplies four graphs with nine elements over one
 * delimited file source, and getGraphLayoutXml supplies a network layout with one point element
 * and one edge element over two embedded sources.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * JUnit 3 style: each public void method whose name starts with test runs as a test, and it fails
 * through assertEquals, fail or an exception escaping the method.
 */
public class AddTooltipsActionTest extends TestCase {

	/**
	 * The nine expected popups match the nine elements in getXml: point, interval, line and path
	 * in graphA, schema in graphB, point, link and area in graphC, and polygon in graphD. Ids x
	 * and y are passed, but the labels read X and Y, which are the sourceName values of those
	 * variables. Tokens are numbered from 1 in array order, so two variables give two token
	 * mappings. Only the first popup is inspected.
	 */
	public void testSpecificVariables() throws IOException, VisualizationException {
		// Get a simple xml to get a spec from
		String xml = getXml();
		// Get a spec from that xml
		VisualizationSpecification visSpec = getVisualizationSpecification(xml);
		// Create an tooltips action based on 2 variables we want to be a part of tooltips
		AddToolTipsAction action = new AddToolTipsAction(new String[] { "x", "y" });
		// Modify the test spec
		action.modify(visSpec);
		// Get all interactions
		InteractionSpecification[] interactionSpecifications = visSpec.getInteractionSpecifications();
		// If we get more spec's thant expected fail
		assertEquals(9, interactionSpecifications.length);
		// Get the interaction spec
		PopupSpecification popupSpecification = (PopupSpecification) interactionSpecifications[0];
		// Check the localized output template
		assertEquals("X = $[1]$\nY = $[2]$", popupSpecification.getOutputTemplate());
		// Check that there are the correct number of used tokens
		assertEquals(2, popupSpecification.getTokenMappings().length);
	}

	/**
	 * Uses the no-argument constructor and replaces the generated template through setPattern. The
	 * loop then requires every resulting interaction to be a PopupSpecification carrying exactly
	 * that pattern, so a non-popup entry would raise ClassCastException and error the test. The
	 * count is not checked here, so an empty result would also pass.
	 */
	public void testPattern() throws IOException, VisualizationException {
		// Get a simple xml to get a spec from
		String xml = getXml();
		// Get a spec from that xml
		VisualizationSpecification visSpec = getVisualizationSpecification(xml);
		// Two placeholders, $[1]$ and $[2]$, joined by a newline, in the same placeholder form the
		// generated templates use in the other tests.
		String pattern = "$[1]$\n$[2]$";
		//Create a tooltip action with a custom pattern
		AddToolTipsAction action = new AddToolTipsAction();
		// Set before modify is called, because the assertions below expect the popups that modify
		// builds to carry this pattern.
		action.setPattern(pattern);
		// Modify the test spec adding the new interactions
		action.modify(visSpec);
		// Get all interactions
		InteractionSpecification[] interactionSpecifications = visSpec.getInteractionSpecifications();
		// Loop through all of the interaction specs
		for (int i = 0; i < interactionSpecifications.length; i++) {
			// Get the interaction spec
			PopupSpecification popupSpecification = (PopupSpecification) interactionSpecifications[i];
			// Check the localized output template
			assertEquals(pattern, popupSpecification.getOutputTemplate());
		}
	}

	/**
	 * An undefined variable id is expected to make modify throw SpecificationException. The catch
	 * takes only that type, so any other exception escapes through the throws clause and errors
	 * the test instead of passing it.
	 */
	public void testNoVariable() throws IOException, VisualizationException {
		// Get a simple xml to get a spec from
		String xml = getXml();
		// Get a spec from that xml
		VisualizationSpecification visSpec = getVisualizationSpecification(xml);
		// The specification is parsed outside the try, so a parsing failure errors the test rather
		// than being taken for the expected exception.
		try {
			// Create a tooltip thats wants to see a variable that wont exist
			AddToolTipsAction action = new AddToolTipsAction(new String[] { "bobo" });
			// Modify the test spec adding the new interactions
			// This should fail becuase the variable isn't defined
			action.modify(visSpec);
			// Reached only when modify returns normally, which turns the missing exception into a
			// test failure; the empty catch below is the passing path.
			fail();
		} catch (SpecificationException ex) {
		}
	}

	/**
	 * No sourceVariable in getXml declares B, since its variables map only columns X, Y and A, so
	 * the test expects the DefineSourceVariableAction to supply it. Nine popups are still
	 * expected, one per element. The first carries the label B with the single token $[1]$.
	 */
	public void testVariableNotInGraph() throws IOException, VisualizationException {
		// Get a simple xml to get a spec from
		String xml = getXml();
		// Get a spec from that xml
		VisualizationSpecification visSpec = getVisualizationSpecification(xml);
		// Create a tooltips action based on a variable we want to be a part of tooltips
		AddToolTipsAction action = new AddToolTipsAction(new DefineSourceVariableAction[] { new DefineSourceVariableAction("B", Boolean.TRUE) });
		// Modify the test spec adding the new interactions
		action.modify(visSpec);
		// Get all interactions
		InteractionSpecification[] interactionSpecifications = visSpec.getInteractionSpecifications();
		// If we get more spec's thant expected fail
		assertEquals(9, interactionSpecifications.length);
		// Get the interaction spec
		PopupSpecification popupSpecification = (PopupSpecification) interactionSpecifications[0];
		// Check the localized output template
		assertEquals("B = $[1]$", popupSpecification.getOutputTemplate());
		// Check that there are the correct number of used tokens
		assertEquals(1, popupSpecification.getTokenMappings().length);
	}

	/**
	 * The layout fixture has two elements: the point laid out from embeddedSource_659, and the
	 * edge positioned by variables on embeddedSource_660. That gives two popups. Each popup gets
	 * only the variable from its own source: index 0, the point, gets ID as token 1, and index 1,
	 * the edge, gets TYPE as token 1. TYPE comes first in the array, so token numbers restart for
	 * each popup instead of following array position.
	 */
	public void testVariableNotInGraphAndVariableInGraph() throws IOException, VisualizationException {
		// Get a simple xml to get a spec from
		String xml = getGraphLayoutXml();
		// Get a spec from that xml
		VisualizationSpecification visSpec = getVisualizationSpecification(xml);
		// Create a tooltips action based on 2 variables we want to be a part of tooltips
		// One will be the id of a node one will be the type that is an edge variable
		AddToolTipsAction action = new AddToolTipsAction(new DefineSourceVariableAction[] { new DefineSourceVariableAction("TYPE", Boolean.TRUE, "embeddedSource_660"),
				new DefineSourceVariableAction("ID", Boolean.TRUE, "embeddedSource_659") });
		// Modify the test spec adding the new interactions
		action.modify(visSpec);
		// Get all interactions
		InteractionSpecification[] interactionSpecifications = visSpec.getInteractionSpecifications();
		// If we get more spec's thant expected fail
		assertEquals(2, interactionSpecifications.length);
		// Get the interaction spec
		PopupSpecification popupSpecification = (PopupSpecification) interactionSpecifications[0]; // first one is the node
		// Check the localized output template
		assertEquals("ID = $[1]$", popupSpecification.getOutputTemplate());
		// Check that there is only one token
		assertEquals(1, popupSpecification.getTokenMappings().length);
		// Get the interaction spec - second one is the edges
		popupSpecification = (PopupSpecification) interactionSpecifications[1];
		// The edge popup's template holds no ID entry, since ID belongs to the node source.
		assertEquals("TYPE = $[1]$", popupSpecification.getOutputTemplate());
		// Check that there is only one token
		assertEquals(1, popupSpecification.getTokenMappings().length);
	}

	/**
	 * A is the sourceName of the already declared variable a, which schemaA and polygonD use.
	 * Defining it again is expected to leave no duplicate token, giving one mapping and the
	 * template A = $[1]$ on the first of the nine popups.
	 */
	public void testVariableInGraphButTryToDefineAnyways() throws IOException, VisualizationException {
		// Get a simple xml to get a spec from
		String xml = getXml();
		// Get a spec from that xml
		VisualizationSpecification visSpec = getVisualizationSpecification(xml);
		// Create a tooltips action based on a variable we want to be a part of tooltips
		AddToolTipsAction action = new AddToolTipsAction(new DefineSourceVariableAction[] { new DefineSourceVariableAction("A", Boolean.TRUE) });
		// Modify the test spec adding the new interactions
		action.modify(visSpec);
		// Get all interactions
		InteractionSpecification[] interactionSpecifications = visSpec.getInteractionSpecifications();
		// If we get more spec's thant expected fail
		assertEquals(9, interactionSpecifications.length);
		// Get the interaction spec
		PopupSpecification popupSpecification = (PopupSpecification) interactionSpecifications[0];
		// Check the localized output template
		assertEquals("A = $[1]$", popupSpecification.getOutputTemplate());
		// Check that there are the correct number of used tokens
		assertEquals(1, popupSpecification.getTokenMappings().length);
	}

	/**
	 * Only TYPE, from the edge source, is requested, yet two popups are still expected, so the
	 * point element gets a popup even with no requested variable from its source. Index 1 is the
	 * edge popup, which follows the point-then-edge order of elements in getGraphLayoutXml. Index
	 * 0 is not inspected.
	 */
	public void testGraphLayout() throws IOException, VisualizationException {
		// Get a file with layouts
		String xml = getGraphLayoutXml();
		// Get a spec from that xml
		VisualizationSpecification visSpec = getVisualizationSpecification(xml);
		// Create an tooltips action based on a variable from a layout
		AddToolTipsAction action = new AddToolTipsAction(new DefineSourceVariableAction[] { new DefineSourceVariableAction("TYPE", Boolean.TRUE, "embeddedSource_660") });
		// Modify the test spec
		action.modify(visSpec);
		// Get all interactions
		InteractionSpecification[] interactionSpecifications = visSpec.getInteractionSpecifications();
		// If we get more spec's thant expected fail
		assertEquals(2, interactionSpecifications.length);
		// Get the interaction spec that will handle the interactions with edges
		PopupSpecification popupSpecification = (PopupSpecification) interactionSpecifications[1];
		// Check the localized output template
		assertEquals("TYPE = $[1]$", popupSpecification.getOutputTemplate());
		// Check that there are the correct number of used tokens
		assertEquals(1, popupSpecification.getTokenMappings().length);
	}

	/**
	 * Wraps the XML text in a StringReader and hands it to the VisualizationSpecification
	 * constructor, so the specification text is read from memory. Failures surface as the declared
	 * IOException or VisualizationException.
	 */
	static VisualizationSpecification getVisualizationSpecification(String xml) throws IOException, VisualizationException {
		Reader reader = new StringReader(xml);
		// A newly constructed specification is returned on every call, so changes one test makes
		// through modify cannot reach another test.
		return new VisualizationSpecification(reader);
	}

	/**
	 * Holds one comma-delimited file source named data with a header row, source variables x, y
	 * and a mapped to columns X, Y and A, and a derived variable ytrans with value 1/(y+2). The
	 * container holds four graphs, each 50% wide and 50% high and placed at the four combinations
	 * of 0% and 50% left and top. Their elements number nine, as the tests count: four in graphA,
	 * one schema over a and ytrans in graphB, three in graphC and one polygon in graphD.
	 */
	static String getXml() {
		// Every fragment after the leading empty string ends in a newline except the closing
		// visualization tag, so the joined text reads as one XML document line by line. The
		// element2Style style nests a second style, element2StyleSemi, inside it.
		return ""
				+

				"<?xml version=\"1.0\"?>\n"
				+
				"\n"
				+
				"<visualization id=\"visualization_20315\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+
				"    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n"
				+
				"    <location part=\"width\" value=\"400px\"/>\n"
				+
				"    <location part=\"height\" value=\"300px\"/>\n"
				+
				"\n"
				+
				"    <delimitedFileSource fileName=\"../data/IMAGETEST_DATA.csv\" id=\"data\" delimiter=\",\" header=\"true\"/>\n"
				+
				"    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n"
				+
				"    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n"
				+
				"    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\"/>\n"
				+
				"    <derivedVariable id=\"ytrans\" categorical=\"false\" source=\"data\" value=\"1/(y+2)\"/>\n"
				+
				"\n"
				+
				"    <container id=\"graphContainer\" style=\"containerStyle\">\n"
				+
				"        <location part=\"bottom\" method=\"attach\" target=\"explanationFrame\"/>\n"
				+
				"\n"
				+
				"        <graph id=\"graphA\" style=\"graphStyle\">\n"
				+
				"            <location part=\"width\" value=\"50%\"/>\n"
				+
				"            <location part=\"height\" value=\"50%\"/>\n"
				+
				"            <location part=\"left\" value=\"0%\"/>\n"
				+
				"            <location part=\"top\" value=\"0%\"/>\n"
				+
				"            <coordinates id=\"coordsA\">\n"
				+
				"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n"
				+
				"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
				+
				"            </coordinates>\n"
				+
				"            <point id=\"pointA\" zOrder=\"10\">\n"
				+
				"                <x variable=\"x\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </point>\n"
				+
				"            <interval id=\"intervalA\"  zOrder=\"2\">\n"
				+
				"                <x variable=\"x\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </interval>\n"
				+
				"            <line id=\"lineA\"  zOrder=\"4\">\n"
				+
				"                <x variable=\"x\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </line>\n"
				+
				"            <path id=\"pathB\"  zOrder=\"5\">\n"
				+
				"                <x variable=\"x\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </path>\n"
				+
				"        </graph>\n"
				+
				"        <graph id=\"graphB\" style=\"graphStyle\">\n"
				+
				"            <location part=\"width\" value=\"50%\"/>\n"
				+
				"            <location part=\"height\" value=\"50%\"/>\n"
				+
				"            <location part=\"left\" value=\"50%\"/>\n"
				+
				"            <location part=\"top\" value=\"0%\"/>\n"
				+
				"            <coordinates id=\"coordsB\">\n"
				+
				"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
				+
				"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
				+
				"            </coordinates>\n"
				+
				"            <schema id=\"schemaA\"  zOrder=\"5\">\n"
				+
				"                <tukeyStatistic/>\n"
				+
				"                <labeling variable=\"ytrans\"/>\n"
				+
				"                <x variable=\"a\"/>\n"
				+
				"                <y variable=\"ytrans\"/>\n"
				+
				"            </schema>\n"
				+
				"        </graph>\n"
				+
				"        <graph id=\"graphC\" style=\"graphStyle\">\n"
				+
				"            <location part=\"width\" value=\"50%\"/>\n"
				+
				"            <location part=\"height\" value=\"50%\"/>\n"
				+
				"            <location part=\"left\" value=\"0%\"/>\n"
				+
				"            <location part=\"top\" value=\"50%\"/>\n"
				+
				"            <coordinates id=\"coordsC\">\n"
				+
				"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n"
				+
				"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
				+
				"            </coordinates>\n"
				+
				"            <point id=\"pointC\" zOrder=\"10\">\n"
				+
				"                <x variable=\"x\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </point>\n"
				+
				"            <link id=\"linkA\" zOrder=\"10\">\n"
				+
				"                <linkStatistic x=\"centroid\" y=\"origin\"/>\n"
				+
				"                <x variable=\"x\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </link>\n"
				+
				"            <area id=\"areaC\"  zOrder=\"2\">\n"
				+
				"                <x variable=\"x\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </area>\n"
				+
				"\n"
				+
				"        </graph>\n"
				+
				"        <graph id=\"graphD\" style=\"graphStyle\">\n"
				+
				"            <location part=\"width\" value=\"50%\"/>\n"
				+
				"            <location part=\"height\" value=\"50%\"/>\n"
				+
				"            <location part=\"left\" value=\"50%\"/>\n"
				+
				"            <location part=\"top\" value=\"50%\"/>\n"
				+
				"            <coordinates id=\"coordsD\">\n"
				+
				"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n"
				+
				"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
				+
				"            </coordinates>\n"
				+
				"            <polygon id=\"polygonD\"  zOrder=\"2\">\n"
				+
				"                <collectRowsStatistic/>\n"
				+
				"                <x variable=\"a\"/>\n"
				+
				"                <y variable=\"y\"/>\n"
				+
				"            </polygon>\n"
				+
				"        </graph>\n"
				+
				"    </container>\n"
				+
				"\n"
				+
				"    <labelFrame id=\"explanationFrame\">\n"
				+
				"        <location part=\"height\" value=\"40pt\"/>\n"
				+
				"        <location part=\"bottom\" value=\"100%\"/>\n"
				+
				"        <label id=\"explanation\" style=\"explanationStyle\">\n"
				+
				"        </label>\n"
				+
				"    </labelFrame>\n"
				+
				"\n"
				+
				"    <style id=\"element1Style\" color2=\"red\"  size=\"5%\"/> \n"
				+
				"    <style id=\"element2Style\"  color2=\"black\" width=\"1cm\">\n"
				+
				"    <style id=\"element2StyleSemi\" opacity=\"0.25\"/>\n"
				+
				"    </style>\n"
				+
				"    <style id=\"element3Style\" color2=\"black\" stroke-width=\"2px\"  />\n"
				+
				"    <style id=\"element4Style\"  stroke-width=\"2px\" stroke-dasharray=\"2px,3px\"/>\n"
				+
				"    <style id=\"graphStyle\" color=\"beige\" color2=\"navy\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n"
				+
				"    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n"
				+
				"    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\" padding-bottom=\"2px\"/>\n" +
				"</visualization>";
	}

	/**
	 * An instance method, unlike getXml. embeddedSource_659 lists 20 node ids in column ID.
	 * embeddedSource_660 lists 26 edges in columns TYPE (double, 1.0 or 2.0), TO and FROM, with
	 * fields split by semicolons. The point element places nodes through a graphLayoutStatistic
	 * over node, from and to. The edge attaches to point_563 by the node key and is positioned by
	 * expressionVariable_580, the from+to expression. These two elements are why the layout tests
	 * expect exactly two interactions.
	 */
	public String getGraphLayoutXml() {
		// The three styleCycle blocks repeat the same color list, and only the last has an id. The
		// graph's top attaches to labelFrame_590, whose top attaches to labelFrame_585, which is
		// fixed at top 0%.
		return ""
				+

				"<?xml version=\"1.0\"?>\n"
				+
				"\n"
				+
				"<visualization style=\"style_838\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n"
				+
				"  <!-- Data -->\n"
				+
				"  <embeddedSource id=\"embeddedSource_659\">\n"
				+
				"    <names>ID</names>\n"
				+
				"    <types>string</types>\n"
				+
				"    <row>A</row>\n"
				+
				"    <row>B</row>\n"
				+
				"    <row>C</row>\n"
				+
				"    <row>D</row>\n"
				+
				"    <row>B1</row>\n"
				+
				"    <row>B2</row>\n"
				+
				"    <row>B3</row>\n"
				+
				"    <row>B4</row>\n"
				+
				"    <row>B5</row>\n"
				+
				"    <row>D1</row>\n"
				+
				"    <row>D2</row>\n"
				+
				"    <row>E</row>\n"
				+
				"    <row>E1</row>\n"
				+
				"    <row>E2</row>\n"
				+
				"    <row>F</row>\n"
				+
				"    <row>F1</row>\n"
				+
				"    <row>F2</row>\n"
				+
				"    <row>F3</row>\n"
				+
				"    <row>F4</row>\n"
				+
				"    <row>F5</row>\n"
				+
				"  </embeddedSource>\n"
				+
				"  <embeddedSource id=\"embeddedSource_660\">\n"
				+
				"    <names>TYPE;TO;FROM</names>\n"
				+
				"    <types>double;string;string</types>\n"
				+
				"    <row>1.0;B;A</row>\n"
				+
				"    <row>1.0;C;A</row>\n"
				+
				"    <row>1.0;D;A</row>\n"
				+
				"    <row>1.0;B1;B</row>\n"
				+
				"    <row>1.0;B1;B1</row>\n"
				+
				"    <row>1.0;B2;B</row>\n"
				+
				"    <row>1.0;B3;B</row>\n"
				+
				"    <row>1.0;B4;B</row>\n"
				+
				"    <row>1.0;B5;B</row>\n"
				+
				"    <row>2.0;D1;D</row>\n"
				+
				"    <row>2.0;D2;D</row>\n"
				+
				"    <row>2.0;D2;B5</row>\n"
				+
				"    <row>2.0;D2;D1</row>\n"
				+
				"    <row>2.0;E1;E</row>\n"
				+
				"    <row>1.0;E2;E</row>\n"
				+
				"    <row>1.0;F1;F</row>\n"
				+
				"    <row>1.0;F2;F</row>\n"
				+
				"    <row>1.0;F3;F</row>\n"
				+
				"    <row>1.0;F4;F</row>\n"
				+
				"    <row>1.0;F2;F1</row>\n"
				+
				"    <row>1.0;F3;F1</row>\n"
				+
				"    <row>1.0;F4;F1</row>\n"
				+
				"    <row>2.0;F3;F2</row>\n"
				+
				"    <row>2.0;F4;F2</row>\n"
				+
				"    <row>2.0;F4;F3</row>\n"
				+
				"    <row>1.0;F5;F4</row>\n"
				+
				"  </embeddedSource>\n"
				+
				"  <sourceVariable id=\"node\" categorical=\"true\" source=\"embeddedSource_659\" sourceName=\"ID\"/>\n"
				+
				"  <sourceVariable id=\"from\" categorical=\"true\" source=\"embeddedSource_660\" sourceName=\"FROM\"/>\n"
				+
				"  <sourceVariable id=\"to\" categorical=\"true\" source=\"embeddedSource_660\" sourceName=\"TO\"/>\n"
				+
				"  <expressionVariable id=\"expressionVariable_580\" categorical=\"true\" expression=\"from+to\"/>\n"
				+
				"  <!-- Structure -->\n"
				+
				"  <graph cellStyle=\"style_840\" style=\"style_834\">\n"
				+
				"    <!-- Size -->\n"
				+
				"    <location method=\"attach\" part=\"top\" target=\"labelFrame_590\"/>\n"
				+
				"    <coordinates>\n"
				+
				"      <dimension/>\n"
				+
				"      <dimension/>\n"
				+
				"    </coordinates>\n"
				+
				"    <point id=\"point_563\" dot=\"true\" style=\"style_824\">\n"
				+
				"      <graphLayoutStatistic from=\"from\" nodes=\"node\" to=\"to\">\n"
				+
				"        <initial type=\"grid\"/>\n"
				+
				"        <swap/>\n"
				+
				"        <move/>\n"
				+
				"      </graphLayoutStatistic>\n"
				+
				"    </point>\n"
				+
				"    <edge dot=\"true\" style=\"style_828\">\n"
				+
				"      <attach target=\"point_563\" targetKey=\"node\"/>\n"
				+
				"      <position variable=\"expressionVariable_580\"/>\n"
				+
				"    </edge>\n"
				+
				"  </graph>\n"
				+
				"  <labelFrame id=\"labelFrame_585\">\n"
				+
				"    <!-- Size -->\n"
				+
				"    <location method=\"sizeToContent\" part=\"height\"/>\n"
				+
				"    <location method=\"fixed\" part=\"top\" value=\"0%\"/>\n"
				+
				"    <label style=\"style_830\">\n"
				+
				"      <text>Network layout</text>\n"
				+
				"    </label>\n"
				+
				"  </labelFrame>\n"
				+
				"  <labelFrame id=\"labelFrame_590\">\n"
				+
				"    <!-- Size -->\n"
				+
				"    <location method=\"sizeToContent\" part=\"height\"/>\n"
				+
				"    <location method=\"attach\" part=\"top\" target=\"labelFrame_585\"/>\n"
				+
				"    <label style=\"style_832\">\n"
				+
				"      <text>Edges color=FROM</text>\n"
				+
				"    </label>\n"
				+
				"  </labelFrame>\n"
				+
				"  <!-- Styles -->\n"
				+
				"  <style id=\"style_824\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" opacity=\"1\" size=\"5pt\" symbol=\"square\"/>\n"
				+
				"  <style id=\"style_826\" color=\"transparent\" color2=\"transparent\" font-family=\"Verdana\"/>\n"
				+
				"  <style id=\"style_828\" font-family=\"Verdana\" width=\"1px\"/>\n"
				+
				"  <style id=\"style_830\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"1px\" padding=\"1px\"/>\n"
				+
				"  <style id=\"style_832\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"1px\" padding=\"1px\"/>\n"
				+
				"  <style id=\"style_834\" font-family=\"Verdana\"/>\n"
				+
				"  <style id=\"style_838\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
				+
				"  <style id=\"style_840\" color=\"#EBEBEB\" color2=\"black\"/>\n"
				+
				"  <style id=\"style_842\" color=\"transparent\" color2=\"transparent\"/>\n"
				+
				"  <!-- Style Cycles -->\n"
				+
				"  <styleCycle>\n"
				+
				"    <cycle>\n"
				+
				"      <style color=\"#5573b7\"/>\n"
				+
				"      <style color=\"#ffd75d\"/>\n"
				+
				"      <style color=\"#76b142\"/>\n"
				+
				"      <style color=\"#f26521\"/>\n"
				+
				"      <style color=\"#aa5faf\"/>\n"
				+
				"      <style color=\"#b8cddf\"/>\n"
				+
				"      <style color=\"#ee105a\"/>\n"
				+
				"      <style color=\"#ffb50a\"/>\n"
				+
				"      <style color=\"#0b499d\"/>\n"
				+
				"      <style color=\"#fe4e11\"/>\n"
				+
				"      <style color=\"#019069\"/>\n"
				+
				"      <style color=\"#7fced9\"/>\n"
				+
				"      <style color=\"#e21c8b\"/>\n"
				+
				"      <style color=\"#0076a4\"/>\n"
				+
				"      <style color=\"#ff9e7c\"/>\n"
				+
				"      <style color=\"#00736a\"/>\n"
				+
				"      <style color=\"#99cc99\"/>\n"
				+
				"      <style color=\"#f16d7e\"/>\n"
				+
				"      <style color=\"#914193\"/>\n"
				+
				"      <style color=\"#498dc8\"/>\n"
				+
				"      <style color=\"#c69c6d\"/>\n"
				+
				"      <style color=\"#bc1a78\"/>\n"
				+
				"      <style color=\"#c6df9c\"/>\n"
				+
				"      <style color=\"#7da7d9\"/>\n"
				+
				"      <style color=\"#ce2f4c\"/>\n"
				+
				"      <style color=\"#605ca8\"/>\n"
				+
				"      <style color=\"#e89cc9\"/>\n"
				+
				"      <style color=\"#8596aa\"/>\n"
				+
				"      <style color=\"#fbe081\"/>\n"
				+
				"      <style color=\"#004c8d\"/>\n"
				+
				"    </cycle>\n"
				+
				"  </styleCycle>\n"
				+
				"  <styleCycle>\n"
				+
				"    <cycle>\n"
				+
				"      <style color=\"#5573b7\"/>\n"
				+
				"      <style color=\"#ffd75d\"/>\n"
				+
				"      <style color=\"#76b142\"/>\n"
				+
				"      <style color=\"#f26521\"/>\n"
				+
				"      <style color=\"#aa5faf\"/>\n"
				+
				"      <style color=\"#b8cddf\"/>\n"
				+
				"      <style color=\"#ee105a\"/>\n"
				+
				"      <style color=\"#ffb50a\"/>\n"
				+
				"      <style color=\"#0b499d\"/>\n"
				+
				"      <style color=\"#fe4e11\"/>\n"
				+
				"      <style color=\"#019069\"/>\n"
				+
				"      <style color=\"#7fced9\"/>\n"
				+
				"      <style color=\"#e21c8b\"/>\n"
				+
				"      <style color=\"#0076a4\"/>\n"
				+
				"      <style color=\"#ff9e7c\"/>\n"
				+
				"      <style color=\"#00736a\"/>\n"
				+
				"      <style color=\"#99cc99\"/>\n"
				+
				"      <style color=\"#f16d7e\"/>\n"
				+
				"      <style color=\"#914193\"/>\n"
				+
				"      <style color=\"#498dc8\"/>\n"
				+
				"      <style color=\"#c69c6d\"/>\n"
				+
				"      <style color=\"#bc1a78\"/>\n"
				+
				"      <style color=\"#c6df9c\"/>\n"
				+
				"      <style color=\"#7da7d9\"/>\n"
				+
				"      <style color=\"#ce2f4c\"/>\n"
				+
				"      <style color=\"#605ca8\"/>\n"
				+
				"      <style color=\"#e89cc9\"/>\n"
				+
				"      <style color=\"#8596aa\"/>\n"
				+
				"      <style color=\"#fbe081\"/>\n"
				+
				"      <style color=\"#004c8d\"/>\n"
				+
				"    </cycle>\n"
				+
				"  </styleCycle>\n"
				+
				"  <styleCycle id=\"styleCycle_845\">\n"
				+
				"    <cycle>\n"
				+
				"      <style color=\"#5573b7\"/>\n"
				+
				"      <style color=\"#ffd75d\"/>\n"
				+
				"      <style color=\"#76b142\"/>\n"
				+
				"      <style color=\"#f26521\"/>\n"
				+
				"      <style color=\"#aa5faf\"/>\n"
				+
				"      <style color=\"#b8cddf\"/>\n"
				+
				"      <style color=\"#ee105a\"/>\n"
				+
				"      <style color=\"#ffb50a\"/>\n"
				+
				"      <style color=\"#0b499d\"/>\n"
				+
				"      <style color=\"#fe4e11\"/>\n"
				+
				"      <style color=\"#019069\"/>\n"
				+
				"      <style color=\"#7fced9\"/>\n"
				+
				"      <style color=\"#e21c8b\"/>\n"
				+
				"      <style color=\"#0076a4\"/>\n"
				+
				"      <style color=\"#ff9e7c\"/>\n"
				+
				"      <style color=\"#00736a\"/>\n"
				+
				"      <style color=\"#99cc99\"/>\n"
				+
				"      <style color=\"#f16d7e\"/>\n"
				+
				"      <style color=\"#914193\"/>\n"
				+
				"      <style color=\"#498dc8\"/>\n"
				+
				"      <style color=\"#c69c6d\"/>\n"
				+
				"      <style color=\"#bc1a78\"/>\n"
				+
				"      <style color=\"#c6df9c\"/>\n"
				+
				"      <style color=\"#7da7d9\"/>\n"
				+
				"      <style color=\"#ce2f4c\"/>\n"
				+
				"      <style color=\"#605ca8\"/>\n"
				+
				"      <style color=\"#e89cc9\"/>\n"
				+
				"      <style color=\"#8596aa\"/>\n"
				+
				"      <style color=\"#fbe081\"/>\n"
				+
				"      <style color=\"#004c8d\"/>\n"
				+
				"    </cycle>\n"
				+
				"  </styleCycle>\n"
				+
				"</visualization>";
	}
}

/*
 * Tests style sheet statements that address a named part of an element. These statements are
 * written as a parent tag, a part name and '=' in front of the braced assignments. Each test
 * builds one such statement from alternating name/value pairs and hands it, with a base XML
 * document, to testPart. testPart applies a StyleSheetAction to a VisualizationSpecification built
 * from that XML, serializes the result, and passes the parent tags and all style tags to
 * StyleSheetActionTest for checking. Base documents come from StyleSheetActionTest, except the
 * legend document, which is built locally.
 */
package com.qualara.vis.action.stylesheet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.IOException;

import junit.framework.TestCase;

/**
 * JUnit 3 TestCase subclass, so every public no-argument method whose name starts with test is run
 * on its own.
 */
public class StyleSheetPartTest extends TestCase {
	
	/**
	 * The expected target attribute is the part name with "Style" appended, so fence is checked
	 * through fenceStyle on schema tags; the same mapping holds for every test below.
	 */
	public void testSchemaFence() throws Exception {
		String[] attributeNames = {"color","saddlebrown","color2", "orange", "stroke-width", "3px" };
		String statementPart = "schema fence={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		// The parent word in the statement and the parentElement argument must name the same tag,
		// here schema, or the tags searched would not be the ones the statement targets.
		testPartOnElementXml(statementPart, attributeNames, "schema", "fenceStyle");
	}

	public void testSchemaHinge() throws Exception {
		String[] attributeNames = {"color","saddlebrown","color2", "blue" };
		// There are spaces on both sides of '=' here, while fence uses none, so the part separator
		// is exercised with surrounding whitespace.
		String statementPart = "schema hinge = {" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnElementXml(statementPart, attributeNames, "schema", "hingeStyle");
	}

	public void testSchemaMedian() throws Exception {
		String[] attributeNames = {"color","saddlebrown", "stroke-width", "3px" };
		// The only space falls after '='; outlier below puts it before '=' instead.
		String statementPart = "schema median= {" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnElementXml(statementPart, attributeNames, "schema", "medianStyle");
	}

	public void testSchemaOutlier() throws Exception {
		String[] attributeNames = {"color","saddlebrown","color2", "blue", "symbol", "star" };
		String statementPart = "schema outlier ={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnElementXml(statementPart, attributeNames, "schema", "outlierStyle");
	}

	public void testSchemaExtreme() throws Exception {
		String[] attributeNames = {"color","saddlebrown","color2", "blue", "symbol", "star" };
		// A long run of spaces between '=' and '{' is covered here, unlike the single spaces in
		// the tests above.
		String statementPart = "schema extreme =      {" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnElementXml(statementPart, attributeNames, "schema", "extremeStyle");
	}

	/**
	 * This is the only test whose parent is graph, and its first pair is padding rather than a
	 * colour, so a non-colour aesthetic is carried through to cellStyle.
	 */
	public void testGraphCell() throws Exception {
		String[] attributeNames = {"padding", "20px","color2", "blue" };
		String statementPart = "graph cell={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnElementXml(statementPart, attributeNames, "graph", "cellStyle");
	}
	
	public void testLabelingTextFrame() throws Exception {
		String[] attributeNames = {"color","oldLace","color2", "blue", "stroke-width", "2px" };
		String statementPart = "labeling textFrame={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnElementXml(statementPart, attributeNames, "labeling", "textFrameStyle");
	}
	
	/**
	 * The pairs and target are the same as in testLabelingTextFrame; only the parent tag differs,
	 * label instead of labeling, so each parent name is exercised on its own against the same
	 * element document.
	 */
	public void testLabelTextFrame() throws Exception {
		String[] attributeNames = {"color","oldLace","color2", "blue", "stroke-width", "2px" };
		String statementPart = "label textFrame={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnElementXml(statementPart, attributeNames, "label", "textFrameStyle");
	}
	
	/**
	 * Runs against getLegendXml, whose single legend tag carries no tickFrameStyle attribute; in
	 * that document tickFrameStyle appears only on majorTicks inside the axis.
	 */
	public void testLegendTickFrame() throws Exception {
		String[] attributeNames = {"color","oldLace","color2", "blue", "stroke-width", "2px" };
		String statementPart = "legend tickFrame={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnLegendXml(statementPart, attributeNames, "legend", "tickFrameStyle");
	}
	
	/**
	 * The pairs are the same as for tickFrame, but the target is tickTextStyle, an attribute that
	 * occurs nowhere in the legend document.
	 */
	public void testLegendTickText() throws Exception {
		String[] attributeNames = {"color","oldLace","color2", "blue", "stroke-width", "2px" };
		String statementPart = "legend tickText={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnLegendXml(statementPart, attributeNames, "legend", "tickTextStyle");
	}
	
	
	/**
	 * Runs against the axes document with majorTicks as the parent; the part mark maps to
	 * markStyle.
	 */
	public void testMajorTicksMark() throws VisualizationException, IOException {
		String[] attributeNames = {"stoke-width", "22px", "color", "blue" };
		String statementPart = "majorTicks mark={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnAxesXml(statementPart, attributeNames, "majorTicks", "markStyle");
	}

	/**
	 * Uses a single name/value pair, the shortest list in this file. It shares the tickFrame part
	 * name with testLegendTickFrame but has a different parent tag.
	 */
	public void testMajorTicksTickFrame() throws VisualizationException, IOException {
		String[] attributeNames = {"color", "blue" };
		String statementPart = "majorTicks tickFrame={" + StyleSheetActionTest.buildAttributeString(attributeNames) + "}";
		
		testPartOnAxesXml(statementPart, attributeNames, "majorTicks", "tickFrameStyle");
	}


	
	// HELPER METHODS
	private void testPartOnElementXml(String styleSheetStatement, String[] attributes, String parentElement, String targetElement)throws VisualizationException, IOException {
		// The three wrappers differ only in which base document they load; note that testPart
		// takes baseXml second and moves attributes after parentElement.
		String xml = StyleSheetActionTest.getElementXml();
		testPart(styleSheetStatement, xml, parentElement, attributes, targetElement);
	}

	private void testPartOnLegendXml(String styleSheetStatement, String[] attributes, String parentElement, String targetElement)throws VisualizationException, IOException {
		String xml = getLegendXml();
		testPart(styleSheetStatement, xml, parentElement, attributes, targetElement);
	}

	private void testPartOnAxesXml(String styleSheetStatement, String[] attributes, String parentElement, String targetElement)throws VisualizationException, IOException {
		String xml = StyleSheetActionTest.getAxesXml();
		testPart(styleSheetStatement, xml, parentElement, attributes, targetElement);
	}

	
	/**
	 * modify must run before toXml, because only the serialized, altered XML is searched; reading
	 * tags from baseXml would show none of the action's changes.
	 */
	private void testPart(String styleSheetStatement, String baseXml, String parentElement, String[] attributes, String targetElement) throws VisualizationException, IOException{
		StyleSheetAction action = new StyleSheetAction(styleSheetStatement);
		VisualizationSpecification visSpec = StyleSheetActionTest.getVisualizationSpecification(baseXml);
		action.modify(visSpec);

		String alteredXml = visSpec.toXml();

		// finding the parent elements and collecting their associated style ids
		String[] axesTags = StyleSheetActionTest.findTags(parentElement, alteredXml);
		// Style tags are taken from the whole altered document, so a style id named by
		// targetElement on any parent tag can be looked up among them.
		String[] styleTags = StyleSheetActionTest.findTags("style", alteredXml);
		// axesTags holds the tags for whatever parentElement names (schema, graph, label,
		// labeling, legend or majorTicks), not only axes.
		StyleSheetActionTest.verifyAttributesMatchAllStylesForList(axesTags, styleTags, attributes, targetElement);
	}

	
	/**
	 * Builds a complete visualization document with nine rows of embedded string data and three
	 * source variables. It has one graph whose area element is coloured by variable4, with a y
	 * axis carrying a label and majorTicks, and one legend whose legendTarget points at
	 * colorSplit. Nested styles under the root style tag are referenced by id from those tags; the
	 * legend's own label uses style_1678 and textFrameStyle style_1676.
	 */
	private String getLegendXml(){
		return  "<?xml version=\"1.0\"?>\n"
			+	"\n"
			+	"<visualization lang=\"en-US\" style=\"frame_graph_1s\" version=\"2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.0.xsd\">\n"
			+	"  <!--  Extension  -->\n"
			+	"  <!--  Size  -->\n"
			+	"  <location method=\"fixed\" part=\"bottom\" value=\"500px\"/>\n"
			+	"  <location method=\"fixed\" part=\"top\" value=\"0px\"/>\n"
			+	"  <location method=\"fixed\" part=\"left\" value=\"0px\"/>\n"
			+	"  <location method=\"fixed\" part=\"right\" value=\"625px\"/>\n"
			+	"  <!--  Data  -->\n"
			+	"  <embeddedSource id=\"source0\">\n"
			+	"    <names>V5;V15;$COUNT;V4;V12</names>\n"
			+	"    <types>string;string;string;string;string</types>\n"
			+	"    <row>1;1;1;1;1</row>\n"
			+	"    <row>1;1;1;2;1</row>\n"
			+	"    <row>2;1;1;3;1</row>\n"
			+	"    <row>2;1;1;3;3</row>\n"
			+	"    <row>1;2;1;1;3</row>\n"
			+	"    <row>1;2;1;3;3</row>\n"
			+	"    <row>1;3;1;1;3</row>\n"
			+	"    <row>2;3;1;1;3</row>\n"
			+	"    <row>2;3;1;2;3</row>\n"
			+	"  </embeddedSource>\n"
			+	"  <sourceVariable id=\"variable4\" categorical=\"true\" creator=\"external_datasource\" key=\"false\" label=\"Package design\" shortLabel=\"package\" source=\"source0\" sourceName=\"V4\" weight=\"false\">\n"
			+	"    <stringFormat>\n"
			+	"      <relabel from=\"1\" to=\"A*\"/>\n"
			+	"      <relabel from=\"2\" to=\"B*\"/>\n"
			+	"      <relabel from=\"3\" to=\"C*\"/>\n"
			+	"    </stringFormat>\n"
			+	"  </sourceVariable>\n"
			+	"  <sourceVariable id=\"variable12\" categorical=\"true\" creator=\"external_datasource\" key=\"false\" label=\"Brand name\" shortLabel=\"Brand name\" source=\"source0\" sourceName=\"V12\" weight=\"false\"/>\n"
			+	"  <sourceVariable id=\"variable13\" categorical=\"false\" creator=\"internal_aggregate\" key=\"false\" label=\"Count\" shortLabel=\"Count\" source=\"source0\" sourceName=\"$COUNT\" weight=\"false\"/>\n"
			+	"  <!--  Structure  -->\n"
			+	"  <graph cellStyle=\"facetLabel_data_1s\" style=\"frame_data_1s\">\n"
			+	"    <!--  Size  -->\n"
			+	"    <location method=\"fixed\" part=\"left\" value=\"2%\"/>\n"
			+	"    <location method=\"fixed\" part=\"right\" value=\"75%\"/>\n"
			+	"    <location method=\"fixed\" part=\"top\" value=\"2.5%\"/>\n"
			+	"    <location method=\"fixed\" part=\"bottom\" value=\"97.5%\"/>\n"
			+	"    <coordinates>\n"
			+	"      <dimension clusterGap=\"15%\" lowerMargin=\"5%\" unionDomain=\"false\" upperMargin=\"5%\"/>\n"
			+	"      <dimension unionDomain=\"true\" upperMargin=\"5%\">\n"
			+	"        <axis combineAxisLabels=\"true\" repeat=\"never\" style=\"axis_axisy_1s\">\n"
			+	"          <label style=\"label_axisy_1s\" textFrameStyle=\"style_1627\">\n"
			+	"            <text>Count</text>\n"
			+	"          </label>\n"
			+	"          <majorTicks base=\"0\" labelAngle=\"0\" markStyle=\"majorTicks_axis_axisy_1markStyle\" stagger=\"false\" style=\"style_1634\" tickFrameStyle=\"majorTicks_axis_axisy_1tickLabelStyle\"/>\n"
			+	"        </axis>\n"
			+	"      </dimension>\n"
			+	"    </coordinates>\n"
			+	"    <area id=\"element_simplearea_1\" dot=\"false\" labelCollisionHandling=\"none\" name=\"element_simplearea_1\" positionModifier=\"stackInterpolating\" showCollidingLabels=\"true\" style=\"element_simplearea_1s\">\n"
			+	"      <color id=\"colorSplit\" variable=\"variable4\"/>\n"
			+	"      <x variable=\"variable12\"/>\n"
			+	"      <y variable=\"variable13\"/>\n"
			+	"    </area>\n"
			+	"  </graph>\n"
			+	"  <legend reverse=\"false\">\n"
			+	"    <!--  Size  -->\n"
			+	"    <location method=\"fixed\" part=\"left\" value=\"75%\"/>\n"
			+	"    <location method=\"fixed\" part=\"right\" value=\"98%\"/>\n"
			+	"    <location method=\"fixed\" part=\"top\" value=\"2.5%\"/>\n"
			+	"    <location method=\"fixed\" part=\"bottom\" value=\"97.5%\"/>\n"
			+	"    <label style=\"style_1678\" textFrameStyle=\"style_1676\">\n"
			+	"      <text>Price</text>\n"
			+	"    </label>\n"
			+	"    <legendTarget target=\"colorSplit\"/>\n"
			+	"  </legend>\n"
			+	"  <!--  Styles  -->\n"
			+	"  <style font-family=\"Arial,SansSerif\" font-size=\";6pt;\" lineMissingValuesOption=\"wings\" pattern=\"0\" size=\"5pt\" stroke-linecap=\"butt\" stroke-width=\"1pt\" symbol=\"circle\" text-fit=\"true\">\n"
			+	"    <style id=\"frame_graph_1s\" fill=\"white\" stroke=\"transparent\"/>\n"
			+	"    <style id=\"frame_data_1s\" color=\"transparent\" color2=\"transparent\"/>\n"
			+	"    <style id=\"facetLabel_data_1s\" fill=\"#F0F0F0\" stroke=\"black\" stroke-width=\"0.5pt\"/>\n"
			+	"    <style id=\"element_simplearea_1s\" color=\"#D3CE97\" color2=\"black\" pattern=\"0\"/>\n"
			+	"    <style id=\"axis_axisy_1s\" stroke=\"black\" stroke-width=\"1pt\"/>\n"
			+	"    <style id=\"majorTicks_axis_axisy_1markStyle\" stroke=\"black\" stroke-width=\"1pt\"/>\n"
			+	"    <style id=\"majorTicks_axis_axisy_1tickLabelStyle\" visible=\"false\"/>\n"
			+	"    <style id=\"label_axisy_1s\" fill=\"transparent\" font-size=\"11pt;7pt;\" font-weight=\"bold\" labelLocationHorizontal=\"center\" labelLocationVertical=\"center\" margin=\"2px\" padding=\"1px\" stroke=\"black\"/>\n"
			+	"    <style id=\"style_1627\" visible=\"false\"/>\n"
			+	"    <style id=\"style_1634\" fill=\"transparent\" font-size=\"8pt;6pt;\" font-weight=\"regular\" margin=\"1px\" padding=\"1px\" stroke=\"black\" stroke-width=\"1pt\"/>\n"
			+	"    <style id=\"style_1676\" color=\"transparent\" color2=\"transparent\" visible=\"false\"/>\n"
			+	"    <style id=\"style_1678\" fill=\"transparent\" font-size=\"10pt;;\" font-weight=\"regular\" labelLocationHorizontal=\"center\" labelLocationVertical=\"center\" stroke=\"black\"/>\n"
			+	"  </style>\n"
			+	"  <!--  Style Cycles  -->\n"
			+	"</visualization>";
	}
}

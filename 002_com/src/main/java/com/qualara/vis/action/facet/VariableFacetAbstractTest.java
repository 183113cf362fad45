/*
 * Supplies three fixed visualization XML documents as strings to the JUnit 3 facet tests that
 * extend this abstract TestCase. The class holds no fields and declares no test methods. Each
 * getter builds a fresh string by concatenation, so they share no state and can be called in any
 * order. The documents differ in faceting: a cross of two nests backed by embedded rows, a cross
 * of two plain variables backed by a delimited file, and a facet layout with no faceting element.
 */
package com.qualara.vis.action.facet;

import junit.framework.TestCase;

/**
 * Base class for facet tests, supplying sample visualization XML documents.
 */
public abstract class VariableFacetAbstractTest extends TestCase
{

	/**
	 * Get the XML for a table layout with nested faceting and cell properties
	 */
	protected String getXml()
	{

		// Each fragment after the first begins with "\n" so the XML declaration stays at offset
		// zero, which the XML standard requires. The embedded source holds eleven rows of
		// cell;dimension0categories;dimension1categories, and the relabels turn them into labels:
		// row "258;1;0" reads as Male by Frequency. The Total category (2) has rows only for
		// dimension1 values 0 to 2. The two nests hold 2 and 5 variable references, and the seven
		// facetLevel elements number levels 1 to 7. Levels 1 and 2 set opposite="true" on their
		// axis.
		return  "<?xml version=\"1.0\"?>"+
		"\n"+
		"\n<visualization creator=\"150100\" date=\"2007-01-26\" lang=\"en-US\" name=\"Gender\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">"+
		"\n  <!-- Data -->"+
		"\n  <embeddedSource id=\"tableData\">"+
		"\n    <names>cell;dimension0categories;dimension1categories</names>"+
		"\n    <types>string;string;string</types>"+
		"\n    <row>216;0;0</row>"+
		"\n    <row>45.56962025316456;0;1</row>"+
		"\n    <row>45.56962025316456;0;2</row>"+
		"\n    <row>45.56962025316456;0;3</row>"+
		"\n    <row>258;1;0</row>"+
		"\n    <row>54.43037974683544;1;1</row>"+
		"\n    <row>54.43037974683544;1;2</row>"+
		"\n    <row>100;1;3</row>"+
		"\n    <row>474;2;0</row>"+
		"\n    <row>100;2;1</row>"+
		"\n    <row>100;2;2</row>"+
		"\n  </embeddedSource>"+
		"\n  <derivedVariable id=\"dimension0\" categorical=\"true\" value=\"constant(Gender)\"/>"+
		"\n  <sourceVariable id=\"dimension0categories\" categorical=\"true\" label=\"Gender\" source=\"tableData\" sourceName=\"dimension0categories\">"+
		"\n    <stringFormat>"+
		"\n      <relabel from=\"0\" to=\"Female\"/>"+
		"\n      <relabel from=\"1\" to=\"Male\"/>"+
		"\n      <relabel from=\"2\" to=\"Total\"/>"+
		"\n    </stringFormat>"+
		"\n  </sourceVariable>"+
		"\n  <derivedVariable id=\"dimension0group0map\" categorical=\"true\" value=\"map(dimension0group0)\">"+
		"\n    <stringFormat>"+
		"\n      <relabel from=\"0\" to=\"Valid\"/>"+
		"\n    </stringFormat>"+
		"\n    <valueMapEntry from=\"0\" to=\"0\"/>"+
		"\n  </derivedVariable>"+
		"\n  <derivedVariable id=\"dimension0group1map\" categorical=\"true\" value=\"map(dimension0group1)\">"+
		"\n    <stringFormat>"+
		"\n      <relabel from=\"0\" to=\"0\"/>"+
		"\n    </stringFormat>"+
		"\n    <valueMapEntry from=\"0\" to=\"0\"/>"+
		"\n  </derivedVariable>"+
		"\n  <derivedVariable id=\"dimension0group2map\" categorical=\"true\" value=\"map(dimension0group2)\">"+
		"\n    <stringFormat>"+
		"\n      <relabel from=\"0\" to=\"1\"/>"+
		"\n    </stringFormat>"+
		"\n    <valueMapEntry from=\"0\" to=\"0\"/>"+
		"\n  </derivedVariable>"+
		"\n  <derivedVariable id=\"dimension1\" categorical=\"true\" value=\"constant(Statistics)\"/>"+
		"\n  <sourceVariable id=\"dimension1categories\" categorical=\"true\" label=\"Statistics\" source=\"tableData\" sourceName=\"dimension1categories\">"+
		"\n    <stringFormat>"+
		"\n      <relabel from=\"0\" to=\"Frequency\"/>"+
		"\n      <relabel from=\"1\" to=\"Percent\"/>"+
		"\n      <relabel from=\"2\" to=\"Valid Percent\"/>"+
		"\n      <relabel from=\"3\" to=\"Cumulative Percent\"/>"+
		"\n    </stringFormat>"+
		"\n  </sourceVariable>"+
		"\n  <derivedVariable id=\"dimension0group0\" categorical=\"true\" value=\"constant(0)\"/>"+
		"\n  <derivedVariable id=\"dimension0group1\" categorical=\"true\" value=\"constant(0)\"/>"+
		"\n  <derivedVariable id=\"dimension0group2\" categorical=\"true\" value=\"constant(0)\"/>"+
		"\n  <sourceVariable id=\"cell\" categorical=\"true\" source=\"tableData\" sourceName=\"cell\">"+
		"\n    <stringFormat>"+
		"\n      <relabel from=\"-1.797693134862316e+308\" to=\".\"/>"+
		"\n    </stringFormat>"+
		"\n  </sourceVariable>"+
		"\n  <!-- Structure -->"+
		"\n  <graph id=\"graph\">"+
		"\n    <!-- Size -->"+
		"\n    <location method=\"attach\" part=\"top\" target=\"title\"/>"+
		"\n    <coordinates/>"+
		"\n    <faceting>"+
		"\n      <cross>"+
		"\n        <nest>"+
		"\n          <variableReference ref=\"dimension1categories\"/>"+
		"\n          <variableReference ref=\"dimension1\"/>"+
		"\n        </nest>"+
		"\n        <nest>"+
		"\n          <variableReference ref=\"dimension0categories\"/>"+
		"\n          <variableReference ref=\"dimension0group2map\"/>"+
		"\n          <variableReference ref=\"dimension0group1map\"/>"+
		"\n          <variableReference ref=\"dimension0group0map\"/>"+
		"\n          <variableReference ref=\"dimension0\"/>"+
		"\n        </nest>"+
		"\n      </cross>"+
		"\n    </faceting>"+
		"\n<facetLayout><tableLayout>"+
		"\n      <label>"+
		"\n        <text></text>"+
		"\n      </label></tableLayout>"+
		"\n      <facetLevel gap=\"0pt\" level=\"1\">"+
		"\n        <axis opposite=\"true\">"+
		"\n          <majorTicks labelAngle=\"0\" length=\"0\"/>"+
		"\n        </axis>"+
		"\n      </facetLevel>"+
		"\n      <facetLevel gap=\"0pt\" level=\"2\">"+
		"\n        <axis opposite=\"true\">"+
		"\n          <majorTicks labelAngle=\"0\" length=\"0\"/>"+
		"\n        </axis>"+
		"\n      </facetLevel>"+
		"\n      <facetLevel gap=\"0pt\" level=\"3\">"+
		"\n        <axis>"+
		"\n          <majorTicks labelAngle=\"0\" length=\"0\"/>"+
		"\n        </axis>"+
		"\n      </facetLevel>"+
		"\n      <facetLevel gap=\"0pt\" level=\"4\">"+
		"\n        <axis>"+
		"\n          <majorTicks labelAngle=\"0\" length=\"0\"/>"+
		"\n        </axis>"+
		"\n      </facetLevel>"+
		"\n      <facetLevel gap=\"0pt\" level=\"5\">"+
		"\n        <axis>"+
		"\n          <majorTicks labelAngle=\"0\" length=\"0\"/>"+
		"\n        </axis>"+
		"\n      </facetLevel>"+
		"\n      <facetLevel gap=\"0pt\" level=\"6\">"+
		"\n        <axis>"+
		"\n          <majorTicks labelAngle=\"0\" length=\"0\"/>"+
		"\n        </axis>"+
		"\n      </facetLevel>"+
		"\n      <facetLevel gap=\"0pt\" level=\"7\">"+
		"\n        <axis>"+
		"\n          <majorTicks labelAngle=\"0\" length=\"0\"/>"+
		"\n        </axis>"+
		"\n      </facetLevel>"+
		"\n      <setCellProperties id=\"setCellProperties_0\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_0\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"0\" maximumIntegerDigits=\"39\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"0\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"0\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_1\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_1\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"0\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"1\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_2\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_2\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"0\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"2\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_3\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_3\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"0\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"3\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_4\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_4\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"0\" maximumIntegerDigits=\"39\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"1\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"0\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_5\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_5\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"1\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"1\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_6\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_6\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"1\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"2\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_7\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_7\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"1\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"3\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_8\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_8\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"0\" maximumIntegerDigits=\"39\" minimumFractionDigits=\"0\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"2\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"0\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_9\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_9\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"2\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"1\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n      <setCellProperties id=\"setCellProperties_10\">"+
		"\n        <setMetaData key=\"cellPropId\" target=\"graph\" value=\"setCellProperties_10\"/>"+
		"\n        <setFormat target=\"labeling\">"+
		"\n          <numberFormat maximumFractionDigits=\"1\" maximumIntegerDigits=\"38\" minimumFractionDigits=\"1\" minimumIntegerDigits=\"0\" scientific=\"false\" useGrouping=\"false\"/>"+
		"\n        </setFormat>"+
		"\n        <union>"+
		"\n          <intersect>"+
		"\n            <where variable=\"dimension0group2\" include=\"2\"/>"+
		"\n            <where variable=\"dimension0group0\" include=\"2\"/>"+
		"\n          </intersect>"+
		"\n        </union>"+
		"\n      </setCellProperties>"+
		"\n    </facetLayout>"+
		"\n    <interval>"+
		"\n      <labeling id=\"labeling\" variable=\"cell\"/>"+
		"\n    </interval>"+
		"\n  </graph>"+
		"\n  <labelFrame id=\"title\">"+
		"\n    <!-- Size -->"+
		"\n    <location method=\"fixed\" part=\"top\" value=\"0%\"/>"+
		"\n    <location method=\"sizeToContent\" part=\"height\"/>"+
		"\n    <label purpose=\"title\">"+
		"\n      <text>Gender</text>"+
		"\n    </label>"+
		"\n  </labelFrame>"+
		"\n</visualization>";
	}

	/**
	 * Get the XML for a crossed layout
	 */
	protected String getCrossedXml()
	{
		// This document crosses the categorical variables govern and leader directly, with no
		// nest, and defines three facetLevel elements. Its three coordinate dimensions carry the
		// continuous variables birth, health and death, mapped through x, y and z on the interval.
		// Only the second dimension uses a log scale and the shared interval domain with
		// unionDomain="true". The interval bins two dimensions, listed as "3;1", starting at 0
		// with width 5, and summarizes each bin by its mean. Styles are defined at the end and
		// referenced by id, so renaming one means changing both places.
		return
		"<?xml version=\"1.0\"?>" +
		"\n" +
		"\n<visualization style=\"visualizationStyle\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">" +
		"\n  <!-- Data -->" +
		"\n  <delimitedFileSource id=\"delimitedFileSource_7\" fileName=\"../data/ourworld.csv\"/>" +
		"\n  <sourceVariable id=\"health\" categorical=\"false\" source=\"delimitedFileSource_7\" sourceName=\"HEALTH\"/>" +
		"\n  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_7\" sourceName=\"DEATH_RT\"/>" +
		"\n  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_7\" sourceName=\"BIRTH_RT\"/>" +
		"\n  <sourceVariable id=\"govern\" categorical=\"true\" source=\"delimitedFileSource_7\" sourceName=\"GOVERN\"/>" +
		"\n  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_7\" sourceName=\"LEADER\"/>" +
		"\n  <sourceVariable id=\"urban\" categorical=\"true\" source=\"delimitedFileSource_7\" sourceName=\"URBAN\"/>" +
		"\n  <intervalDomain id=\"intervalDomain_19\">" +
		"\n    <range/>" +
		"\n  </intervalDomain>" +
		"\n  <!-- Structure -->" +
		"\n  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">" +
		"\n    <coordinates>" +
		"\n      <dimension>" +
		"\n        <axis>" +
		"\n          <label style=\"labelStyle\">" +
		"\n            <text>birth</text>" +
		"\n          </label>" +
		"\n          <majorTicks markStyle=\"majorTicksStyle7\" style=\"majorTicksStyle\"/>" +
		"\n        </axis>" +
		"\n      </dimension>" +
		"\n      <dimension domain=\"intervalDomain_19\" unionDomain=\"true\">" +
		"\n        <scale method=\"log\"/>" +
		"\n        <axis>" +
		"\n          <label style=\"labelStyle2\">" +
		"\n            <text>health</text>" +
		"\n          </label>" +
		"\n          <majorTicks markStyle=\"majorTicksStyle8\" style=\"majorTicksStyle2\"/>" +
		"\n        </axis>" +
		"\n      </dimension>" +
		"\n      <dimension>" +
		"\n        <axis>" +
		"\n          <label style=\"labelStyle3\">" +
		"\n            <text>death</text>" +
		"\n          </label>" +
		"\n          <majorTicks markStyle=\"majorTicksStyle9\" style=\"majorTicksStyle3\"/>" +
		"\n        </axis>" +
		"\n      </dimension>" +
		"\n    </coordinates>" +
		"\n      <faceting>" +
		"\n        <cross>" +
		"\n           <variableReference ref=\"govern\"/>" +
		"\n           <variableReference ref=\"leader\"/>" +
		"\n        </cross>" +
		"\n       </faceting>" +
		"\n    <facetLayout>" +
		"\n      <facetLevel level=\"1\">" +
		"\n        <axis style=\"axisStyle\">" +
		"\n          <majorTicks markStyle=\"majorTicksStyle10\" style=\"majorTicksStyle4\"/>" +
		"\n        </axis>" +
		"\n      </facetLevel>" +
		"\n      <facetLevel level=\"2\">" +
		"\n        <axis style=\"axisStyle2\">" +
		"\n          <majorTicks markStyle=\"majorTicksStyle11\" style=\"majorTicksStyle5\"/>" +
		"\n        </axis>" +
		"\n      </facetLevel>" +
		"\n      <facetLevel level=\"3\">" +
		"\n        <axis style=\"axisStyle3\">" +
		"\n          <majorTicks markStyle=\"majorTicksStyle12\" style=\"majorTicksStyle6\"/>" +
		"\n        </axis>" +
		"\n      </facetLevel>" +
		"\n    </facetLayout>" +
		"\n    <interval dot=\"true\" style=\"intervalStyle\">" +
		"\n      <binStatistic binStart=\"0.0;0.0\" binWidth=\"5.0;5.0\" dimensions=\"3;1\" gridType=\"square\"/>" +
		"\n      <summaryStatistic convertIntervalToSingleValue=\"true\" method=\"mean\"/>" +
		"\n      <x variable=\"birth\"/>" +
		"\n      <y variable=\"health\"/>" +
		"\n      <z variable=\"death\"/>" +
		"\n    </interval>" +
		"\n  </graph>" +
		"\n  <!-- Styles -->" +
		"\n  <style id=\"intervalStyle\" brightness2=\"0.89999998\" color=\"green\" color2=\"green\" depth=\"80%\" font-family=\"Arial\" opacity=\"1\" opacity2=\"1\"/>" +
		"\n  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>" +
		"\n  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>" +
		"\n  <style id=\"labelStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>" +
		"\n  <style id=\"graphStyle\" font-family=\"Arial\"/>" +
		"\n  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>" +
		"\n  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>" +
		"\n  <style id=\"majorTicksStyle3\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>" +
		"\n  <style id=\"majorTicksStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>" +
		"\n  <style id=\"majorTicksStyle5\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>" +
		"\n  <style id=\"majorTicksStyle6\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>" +
		"\n  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>" +
		"\n  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>" +
		"\n  <style id=\"axisStyle\" color=\"transparent\"/>" +
		"\n  <style id=\"axisStyle2\" color=\"transparent\"/>" +
		"\n  <style id=\"axisStyle3\" color=\"transparent\"/>" +
		"\n  <style id=\"majorTicksStyle7\" color=\"black\" stroke-width=\"1px\"/>" +
		"\n  <style id=\"majorTicksStyle8\" color=\"black\" stroke-width=\"1px\"/>" +
		"\n  <style id=\"majorTicksStyle9\" color=\"black\" stroke-width=\"1px\"/>" +
		"\n  <style id=\"majorTicksStyle10\" color=\"transparent\" stroke-width=\"1px\"/>" +
		"\n  <style id=\"majorTicksStyle11\" color=\"transparent\" stroke-width=\"1px\"/>" +
		"\n  <style id=\"majorTicksStyle12\" color=\"transparent\" stroke-width=\"1px\"/>" +
		"\n</visualization>";

	}


	/**
	 * Get the XML for a layout with no faceting
	 */
	protected String getNoFacetingXml()
	{

		// This document has a facetLayout with three levels but no faceting element, so tests can
		// check how facet levels behave when nothing is faceted. Unlike the other two strings,
		// each fragment ends with "\n" instead of starting with one, and the declaration names
		// UTF-8 encoding. The point element maps categorical LEADER to x and URBAN to y, while
		// every element carries an explicit id.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
"<visualization id=\"visualization_1\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\"\n" +
"               xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
"               xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
"    <!--  Data  -->\n" +
"    <delimitedFileSource fileName=\"C:\\Views\\trinity\\trinity\\data\\ourworld.csv\" id=\"delimitedFileSource_710\"/>\n" +
"    <sourceVariable categorical=\"true\" id=\"y\" source=\"delimitedFileSource_710\" sourceName=\"URBAN\"/>\n" +
"    <sourceVariable categorical=\"true\" id=\"x\" source=\"delimitedFileSource_710\" sourceName=\"LEADER\"/>\n" +
"    <sourceVariable categorical=\"true\" id=\"govern\" source=\"delimitedFileSource_710\" sourceName=\"GOVERN\"/>\n" +
"    <sourceVariable categorical=\"true\" id=\"gnp\" source=\"delimitedFileSource_710\" sourceName=\"GNP\"/>\n" +
"    <sourceVariable categorical=\"true\" id=\"group\" source=\"delimitedFileSource_710\" sourceName=\"GROUP\"/>\n" +
"    <!--  Structure  -->\n" +
"    <graph id=\"graph_717\">\n" +
"        <coordinates id=\"coordinates_718\">\n" +
"            <dimension id=\"dimension_719\" lowerMargin=\"3%\" niceLowerMapping=\"false\" niceUpperMapping=\"false\"\n" +
"                       upperMargin=\"3%\">\n" +
"                <axis id=\"axis_720\">\n" +
"                    <majorTicks id=\"majorTicks_721\"/>\n" +
"                </axis>\n" +
"            </dimension>\n" +
"            <dimension id=\"dimension_722\" lowerMargin=\"3%\" niceLowerMapping=\"false\" niceUpperMapping=\"false\"\n" +
"                       upperMargin=\"3%\">\n" +
"                <axis id=\"axis_723\">\n" +
"                    <majorTicks id=\"majorTicks_724\"/>\n" +
"                </axis>\n" +
"            </dimension>\n" +
"        </coordinates>\n" +
"        <facetLayout id=\"facetLayout_729\">\n" +
"            <facetLevel id=\"facetLevel_730\" level=\"1\">\n" +
"                <axis id=\"axis_731\">\n" +
"                    <majorTicks id=\"majorTicks_732\"/>\n" +
"                </axis>\n" +
"            </facetLevel>\n" +
"            <facetLevel id=\"facetLevel_733\" level=\"2\">\n" +
"                <axis id=\"axis_734\">\n" +
"                    <majorTicks id=\"majorTicks_735\"/>\n" +
"                </axis>\n" +
"            </facetLevel>\n" +
"            <facetLevel id=\"facetLevel_736\" level=\"3\">\n" +
"                <axis id=\"axis_737\">\n" +
"                    <majorTicks id=\"majorTicks_738\"/>\n" +
"                </axis>\n" +
"            </facetLevel>\n" +
"        </facetLayout>\n" +
"        <point id=\"point_739\">\n" +
"            <x variable=\"x\"/>\n" +
"            <y variable=\"y\"/>\n" +
"        </point>\n" +
"    </graph>\n" +
"</visualization>";
	}
}

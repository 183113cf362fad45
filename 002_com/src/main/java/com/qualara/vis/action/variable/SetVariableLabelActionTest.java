/*
 * Exercises SetVariableLabelAction against a visualization specification parsed from the XML
 * string built in getXml. Each test parses its own copy, applies an action to it, and then reads
 * the label back through findVariable, which scans only the top-level variable list. The cases
 * cover a source variable, a derived variable, clearing a label with null, and an id that matches
 * no variable. In that last case the spec must stay equivalent to a second, untouched parse. The
 * static helpers keep no state, so every call to getVisualizationSpecification yields a new,
 * independent specification.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Extends the JUnit 3 TestCase, so each public method whose name starts with "test" runs on its
 * own instance, with no shared fixture between tests.
 */
public class SetVariableLabelActionTest extends TestCase {

  /**
   * Sets a label on source variable x and checks it. It then applies a second action with a null
   * label to the same spec, which shows that a null label clears the label rather than being
   * ignored.
   */
  public void testVariableLabelAction() throws IOException,
      VisualizationException {
    String xml = getXml();
    // A new specification is parsed in every test, so a label set in one test cannot leak into
    // another.
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);
    final String LABEL = "a label";
    String variable = "x";
    SetVariableLabelAction action = new SetVariableLabelAction(variable, LABEL);
    // modify changes visSpec in place, and the lookup on the next line reads from that same
    // object.
    action.modify(visSpec);
    assertEquals(findVariable(visSpec, variable).getLabel(), LABEL);
    (new SetVariableLabelAction(variable, null)).modify(visSpec);
    assertNull(findVariable(visSpec, variable).getLabel());
  }

  /**
   * Same flow as the source-variable test, but ytrans is declared as a derivedVariable, computed
   * from y. The action must find and label derived variables in the same top-level list that
   * findVariable scans.
   */
  public void testDerivedVariableLabelAction() throws IOException,
      VisualizationException {
    String xml = getXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);
    final String LABEL = "a label";
    String variable = "ytrans";

    SetVariableLabelAction action = new SetVariableLabelAction(variable, LABEL);
    action.modify(visSpec);
    assertEquals(LABEL, findVariable(visSpec, variable).getLabel());
  }

  /**
   * An id that appears nowhere in the XML must leave the spec unchanged, and the call must return
   * normally instead of throwing.
   */
  public void testWrongVariable() throws IOException, VisualizationException {
    String xml = getXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);
    // A second parse of the same XML serves as the baseline that has never been touched by any
    // action.
    VisualizationSpecification visSpec2 = getVisualizationSpecification(xml);
    final String LABEL = "a label";
    String variable = "bobo";

    SetVariableLabelAction action = new SetVariableLabelAction(variable, LABEL);
    action.modify(visSpec);
    // The two specs are separate objects, so this comparison relies on equivalent. It passes only
    // if the action changed nothing in visSpec.
    assertTrue(visSpec.equivalent(visSpec2));
  }

  /**
   * Return the first variable in the top spec that matches the string variable
   * id.
   */
  static VariableSpecification findVariable(VisualizationSpecification visSpec,
      String variable) {
    // Linear scan in declaration order; if two variables share an id, the earlier one is returned.
    VariableSpecification[] varSpecs = visSpec.getVariableSpecifications();
    for (int i = 0; i < varSpecs.length; i++)
      if (varSpecs[i].getId().equals(variable))
        return varSpecs[i];
    // Callers call getLabel on the result without checking it, so a missing variable makes those
    // tests fail with a NullPointerException rather than an assertion message.
    return null;
  }

  static VisualizationSpecification getVisualizationSpecification(String xml)
      throws IOException, VisualizationException {
    // The specification constructor reads from a Reader, so the in-memory XML is wrapped in a
    // StringReader and no file is needed.
    Reader reader = new StringReader(xml);
    // Parse failures come out as IOException or VisualizationException and fail the calling test,
    // which declares both.
    return new VisualizationSpecification(reader);
  }

  /**
   * Returns the same literal on every call; the tests never change the string, only the
   * specifications parsed from it.
   */
  static String getXml() {
    // The document declares source variables x, y and a from one delimited-file source, plus
    // derived ytrans. Graph elements in a container then reference these variables. The whole
    // document is parsed, so every element has to be accepted by the spec constructor, even though
    // only x and ytrans are relabelled.
    return "<?xml version=\"1.0\"?>\n" + 
      "\n" + 
      "<visualization id=\"visualization_20315\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" + 
      "    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
      "    <location part=\"width\" value=\"400px\"/>\n" + 
      "    <location part=\"height\" value=\"300px\"/>\n" + 
      "\n" + 
      "    <delimitedFileSource fileName=\"../data/IMAGETEST_DATA.csv\" id=\"data\" delimiter=\",\" header=\"true\"/>\n" + 
      "    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n" + 
      "    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n" + 
      "    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\"/>\n" + 
      "    <derivedVariable id=\"ytrans\" categorical=\"false\" source=\"data\" value=\"1/(y+2)\"/>\n" + 
      "\n" + 
      "    <container id=\"graphContainer\" style=\"containerStyle\">\n" + 
      "        <location part=\"bottom\" method=\"attach\" target=\"explanationFrame\"/>\n" + 
      "\n" + 
      "        <graph id=\"graphA\" style=\"graphStyle\">\n" + 
      "            <location part=\"width\" value=\"50%\"/>\n" + 
      "            <location part=\"height\" value=\"50%\"/>\n" + 
      "            <location part=\"left\" value=\"0%\"/>\n" + 
      "            <location part=\"top\" value=\"0%\"/>\n" + 
      "            <coordinates id=\"coordsA\">\n" + 
      "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" + 
      "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" + 
      "            </coordinates>\n" + 
      "            <point id=\"pointA\" zOrder=\"10\">\n" + 
      "                <x variable=\"x\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </point>\n" + 
      "            <interval id=\"intervalA\"  zOrder=\"2\">\n" + 
      "                <x variable=\"x\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </interval>\n" + 
      "            <line id=\"lineA\"  zOrder=\"4\">\n" + 
      "                <x variable=\"x\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </line>\n" + 
      "            <path id=\"pathB\"  zOrder=\"5\">\n" + 
      "                <x variable=\"x\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </path>\n" + 
      "        </graph>\n" + 
      "        <graph id=\"graphB\" style=\"graphStyle\">\n" + 
      "            <location part=\"width\" value=\"50%\"/>\n" + 
      "            <location part=\"height\" value=\"50%\"/>\n" + 
      "            <location part=\"left\" value=\"50%\"/>\n" + 
      "            <location part=\"top\" value=\"0%\"/>\n" + 
      "            <coordinates id=\"coordsB\">\n" + 
      "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" + 
      "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" + 
      "            </coordinates>\n" + 
      "            <schema id=\"schemaA\"  zOrder=\"5\">\n" + 
      "                <tukeyStatistic/>\n" + 
      "                <labeling variable=\"ytrans\"/>\n" + 
      "                <x variable=\"a\"/>\n" + 
      "                <y variable=\"ytrans\"/>\n" + 
      "            </schema>\n" + 
      "        </graph>\n" + 
      "        <graph id=\"graphC\" style=\"graphStyle\">\n" + 
      "            <location part=\"width\" value=\"50%\"/>\n" + 
      "            <location part=\"height\" value=\"50%\"/>\n" + 
      "            <location part=\"left\" value=\"0%\"/>\n" + 
      "            <location part=\"top\" value=\"50%\"/>\n" + 
      "            <coordinates id=\"coordsC\">\n" + 
      "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" + 
      "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" + 
      "            </coordinates>\n" + 
      "            <point id=\"pointC\" zOrder=\"10\">\n" + 
      "                <x variable=\"x\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </point>\n" + 
      "            <link id=\"linkA\" zOrder=\"10\">\n" + 
      "                <linkStatistic x=\"centroid\" y=\"origin\"/>\n" + 
      "                <x variable=\"x\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </link>\n" + 
      "            <area id=\"areaC\"  zOrder=\"2\">\n" + 
      "                <x variable=\"x\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </area>\n" + 
      "\n" + 
      "        </graph>\n" + 
      "        <graph id=\"graphD\" style=\"graphStyle\">\n" + 
      "            <location part=\"width\" value=\"50%\"/>\n" + 
      "            <location part=\"height\" value=\"50%\"/>\n" + 
      "            <location part=\"left\" value=\"50%\"/>\n" + 
      "            <location part=\"top\" value=\"50%\"/>\n" + 
      "            <coordinates id=\"coordsD\">\n" + 
      "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" + 
      "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" + 
      "            </coordinates>\n" + 
      "            <polygon id=\"polygonD\"  zOrder=\"2\">\n" + 
      "                <collectRowsStatistic/>\n" + 
      "                <x variable=\"a\"/>\n" + 
      "                <y variable=\"y\"/>\n" + 
      "            </polygon>\n" + 
      "        </graph>\n" + 
      "    </container>\n" + 
      "\n" + 
      "    <labelFrame id=\"explanationFrame\">\n" + 
      "        <location part=\"height\" value=\"40pt\"/>\n" + 
      "        <location part=\"bottom\" value=\"100%\"/>\n" + 
      "        <label id=\"explanation\" style=\"explanationStyle\">\n" + 
      "        </label>\n" + 
      "    </labelFrame>\n" + 
      "\n" + 
      "    <style id=\"element1Style\" color2=\"red\"  size=\"5%\"/> \n" + 
      "    <style id=\"element2Style\"  color2=\"black\" width=\"1cm\">\n" + 
      "    <style id=\"element2StyleSemi\" opacity=\"0.25\"/>\n" + 
      "    </style>\n" + 
      "    <style id=\"element3Style\" color2=\"black\" stroke-width=\"2px\"  />\n" + 
      "    <style id=\"element4Style\"  stroke-width=\"2px\" stroke-dasharray=\"2px,3px\"/>\n" + 
      "    <style id=\"graphStyle\" color=\"beige\" color2=\"navy\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" + 
      "    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" + 
      "    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\" padding-bottom=\"2px\"/>\n" + 
      "</visualization>";
  }
}

/*
 * Tests DefineSourceVariableAction against a visualization specification parsed from an inline XML
 * document. Each test builds a fresh specification from getGraphLayoutXml through
 * getVisualizationSpecification, so one test's changes never reach the other. The first test
 * checks that asking for an unused column of a known data source adds exactly one variable, and
 * that the variable is bound to that source. The second checks that naming a data source id absent
 * from the document makes modify return null instead of throwing. findVariable looks the returned
 * variable up again by id, so the test proves it was stored in the specification and not only
 * returned.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

public class DefineSourceVariableActionTest extends TestCase {

  /**
   * Asks for column TYPE of embeddedSource_660. The fixture has no source variable for TYPE, so
   * the action has to create one rather than find an existing variable.
   */
  public void testGraphLayout() throws IOException, VisualizationException {
    String xml = getGraphLayoutXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);
    // modify changes visSpec in place and returns a result whose primary specification is the
    // affected variable. Both assertions below read visSpec after this call.
    SpecificationActionResult sar = new DefineSourceVariableAction("TYPE", Boolean.TRUE, "embeddedSource_660").modify(visSpec);
    // The fixture declares four variables: node, from, to and expressionVariable_580. Five proves
    // exactly one was added; reusing an existing variable would leave four, and adding a duplicate
    // would give six.
    assertEquals(5, visSpec.getVariableSpecifications().length); // +1
    // The primary specification is cast to VariableSpecification. Its id is then searched for in
    // visSpec, so a variable that was returned but never added fails the lookup.
    String id = ((VariableSpecification) sar.getPrimarySpecification()).getId();
    VariableSpecification varSpec = findVariable(visSpec, id);
    // Index 1 is the second embeddedSource in document order, embeddedSource_660. The assertion
    // holds only while getDataSpecifications keeps that order.
    assertEquals(varSpec.getSource(), visSpec.getDataSpecifications()[1]);
  }
  
  /**
   * No data source in the fixture has the id "bobo", so the action finds no column to bind. The
   * Make*VariableForAction classes in this package turn that null result into an
   * UnknownColumnException, and this test checks the null that they rely on.
   */
  public void testBogusSource() throws IOException, VisualizationException {
    String xml = getGraphLayoutXml();
    VisualizationSpecification visSpec = getVisualizationSpecification(xml);
    assertNull(new DefineSourceVariableAction("TYPE", Boolean.TRUE, "bobo").modify(visSpec));
  }

  /**
   * Delegates to ActionHelper.getVariableByID. It is static, so it needs no test instance.
   */
  static VariableSpecification findVariable(VisualizationSpecification visSpec, String variable) {
    return ActionHelper.getVariableByID(visSpec, variable);
  }

  /**
   * Parses the XML from a StringReader through the VisualizationSpecification constructor. Parse
   * or I/O errors propagate out of the calling test and fail it.
   */
  static VisualizationSpecification getVisualizationSpecification(String xml) throws IOException, VisualizationException {
    Reader reader = new StringReader(xml);
    return new VisualizationSpecification(reader);
  }

  /**
   * Builds the fixture as one string. It has a node table with a single string column ID, and an
   * edge table with columns TYPE (double), TO and FROM (strings). Source variables node, from and
   * to point into these tables, and the expression variable combines from and to. A graph holds a
   * point element laid out by graphLayoutStatistic over node, from and to, plus an edge element
   * attached to those points by node. Two stacked label frames, styles and three identical style
   * cycles follow; only the last cycle has an id, and the point's color references it. TYPE is the
   * only column without a variable, which testGraphLayout depends on.
   */
  public String getGraphLayoutXml() {
    // Each row lists its values separated by semicolons, in the order of the names element. For
    // example, the edge row 1.0;B;A means TYPE 1.0, TO B and FROM A.
    return "<?xml version=\"1.0\"?>\n\n<visualization style=\"style_838\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n"
        + "  <!-- Data -->\n"
        + "  <embeddedSource id=\"embeddedSource_659\">\n"
        + "    <names>ID</names>\n"
        + "    <types>string</types>\n"
        + "    <row>A</row>\n"
        + "    <row>B</row>\n"
        + "    <row>C</row>\n"
        + "    <row>D</row>\n"
        + "    <row>B1</row>\n"
        + "    <row>B2</row>\n"
        + "    <row>B3</row>\n"
        + "    <row>B4</row>\n"
        + "    <row>B5</row>\n"
        + "    <row>D1</row>\n"
        + "    <row>D2</row>\n"
        + "    <row>E</row>\n"
        + "    <row>E1</row>\n"
        + "    <row>E2</row>\n"
        + "    <row>F</row>\n"
        + "    <row>F1</row>\n"
        + "    <row>F2</row>\n"
        + "    <row>F3</row>\n"
        + "    <row>F4</row>\n"
        + "    <row>F5</row>\n"
        + "  </embeddedSource>\n"
        + "  <embeddedSource id=\"embeddedSource_660\">\n"
        + "    <names>TYPE;TO;FROM</names>\n"
        + "    <types>double;string;string</types>\n"
        + "    <row>1.0;B;A</row>\n"
        + "    <row>1.0;C;A</row>\n"
        + "    <row>1.0;D;A</row>\n"
        + "    <row>1.0;B1;B</row>\n"
        + "    <row>1.0;B1;B1</row>\n"
        + "    <row>1.0;B2;B</row>\n"
        + "    <row>1.0;B3;B</row>\n"
        + "    <row>1.0;B4;B</row>\n"
        + "    <row>1.0;B5;B</row>\n"
        + "    <row>2.0;D1;D</row>\n"
        + "    <row>2.0;D2;D</row>\n"
        + "    <row>2.0;D2;B5</row>\n"
        + "    <row>2.0;D2;D1</row>\n"
        + "    <row>2.0;E1;E</row>\n"
        + "    <row>1.0;E2;E</row>\n"
        + "    <row>1.0;F1;F</row>\n"
        + "    <row>1.0;F2;F</row>\n"
        + "    <row>1.0;F3;F</row>\n"
        + "    <row>1.0;F4;F</row>\n"
        + "    <row>1.0;F2;F1</row>\n"
        + "    <row>1.0;F3;F1</row>\n"
        + "    <row>1.0;F4;F1</row>\n"
        + "    <row>2.0;F3;F2</row>\n"
        + "    <row>2.0;F4;F2</row>\n"
        + "    <row>2.0;F4;F3</row>\n"
        + "    <row>1.0;F5;F4</row>\n"
        + "  </embeddedSource>\n"
        + "  <sourceVariable id=\"node\" categorical=\"true\" source=\"embeddedSource_659\" sourceName=\"ID\"/>\n"
        + "  <sourceVariable id=\"from\" categorical=\"true\" source=\"embeddedSource_660\" sourceName=\"FROM\"/>\n"
        + "  <sourceVariable id=\"to\" categorical=\"true\" source=\"embeddedSource_660\" sourceName=\"TO\"/>\n"
        + "  <expressionVariable id=\"expressionVariable_580\" categorical=\"true\" expression=\"from+to\"/>\n"
        + "  <!-- Structure -->\n"
        + "  <graph cellStyle=\"style_840\" style=\"style_834\">\n"
        + "    <!-- Size -->\n"
        + "    <location method=\"attach\" part=\"top\" target=\"labelFrame_590\"/>\n"
        + "    <coordinates>\n"
        + "      <dimension/>\n"
        + "      <dimension/>\n"
        + "    </coordinates>\n"
        + "    <point id=\"point_563\" dot=\"true\" style=\"style_824\">\n"
        + "      <graphLayoutStatistic from=\"from\" nodes=\"node\" to=\"to\">\n"
        + "        <initial type=\"grid\"/>\n"
        + "        <swap/>\n"
        + "        <move/>\n"
        + "      </graphLayoutStatistic>\n"
        + "      <color affect=\"main\" clamp=\"true\" cycle=\"styleCycle_845\" variable=\"node\"/>\n"
        + "      <labeling clamp=\"true\" style=\"style_826\" textFrameStyle=\"style_842\" variable=\"node\"/>\n"
        + "    </point>\n"
        + "    <edge dot=\"true\" style=\"style_828\">\n"
        + "      <attach target=\"point_563\" targetKey=\"node\"/>\n"
        + "      <position variable=\"expressionVariable_580\"/>\n"
        + "    </edge>\n"
        + "  </graph>\n"
        + "  <labelFrame id=\"labelFrame_585\">\n"
        + "    <!-- Size -->\n"
        + "    <location method=\"sizeToContent\" part=\"height\"/>\n"
        + "    <location method=\"fixed\" part=\"top\" value=\"0%\"/>\n"
        + "    <label style=\"style_830\">\n"
        + "      <text>Network layout</text>\n"
        + "    </label>\n"
        + "  </labelFrame>\n"
        + "  <labelFrame id=\"labelFrame_590\">\n"
        + "    <!-- Size -->\n"
        + "    <location method=\"sizeToContent\" part=\"height\"/>\n"
        + "    <location method=\"attach\" part=\"top\" target=\"labelFrame_585\"/>\n"
        + "    <label style=\"style_832\">\n"
        + "      <text>Edges color=FROM</text>\n"
        + "    </label>\n"
        + "  </labelFrame>\n"
        + "  <!-- Styles -->\n"
        + "  <style id=\"style_824\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" opacity=\"1\" size=\"5pt\" symbol=\"square\"/>\n"
        + "  <style id=\"style_826\" color=\"transparent\" color2=\"transparent\" font-family=\"Verdana\"/>\n"
        + "  <style id=\"style_828\" font-family=\"Verdana\" width=\"1px\"/>\n"
        + "  <style id=\"style_830\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"1px\" padding=\"1px\"/>\n"
        + "  <style id=\"style_832\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"1px\" padding=\"1px\"/>\n"
        + "  <style id=\"style_834\" font-family=\"Verdana\"/>\n"
        + "  <style id=\"style_838\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
        + "  <style id=\"style_840\" color=\"#EBEBEB\" color2=\"black\"/>\n"
        + "  <style id=\"style_842\" color=\"transparent\" color2=\"transparent\"/>\n"
        + "  <!-- Style Cycles -->\n"
        + "  <styleCycle>\n"
        + "    <cycle>\n"
        + "      <style color=\"#5573b7\"/>\n"
        + "      <style color=\"#ffd75d\"/>\n"
        + "      <style color=\"#76b142\"/>\n"
        + "      <style color=\"#f26521\"/>\n"
        + "      <style color=\"#aa5faf\"/>\n"
        + "      <style color=\"#b8cddf\"/>\n"
        + "      <style color=\"#ee105a\"/>\n"
        + "      <style color=\"#ffb50a\"/>\n"
        + "      <style color=\"#0b499d\"/>\n"
        + "      <style color=\"#fe4e11\"/>\n"
        + "      <style color=\"#019069\"/>\n"
        + "      <style color=\"#7fced9\"/>\n"
        + "      <style color=\"#e21c8b\"/>\n"
        + "      <style color=\"#0076a4\"/>\n"
        + "      <style color=\"#ff9e7c\"/>\n"
        + "      <style color=\"#00736a\"/>\n"
        + "      <style color=\"#99cc99\"/>\n"
        + "      <style color=\"#f16d7e\"/>\n"
        + "      <style color=\"#914193\"/>\n"
        + "      <style color=\"#498dc8\"/>\n"
        + "      <style color=\"#c69c6d\"/>\n"
        + "      <style color=\"#bc1a78\"/>\n"
        + "      <style color=\"#c6df9c\"/>\n"
        + "      <style color=\"#7da7d9\"/>\n"
        + "      <style color=\"#ce2f4c\"/>\n"
        + "      <style color=\"#605ca8\"/>\n"
        + "      <style color=\"#e89cc9\"/>\n"
        + "      <style color=\"#8596aa\"/>\n"
        + "      <style color=\"#fbe081\"/>\n"
        + "      <style color=\"#004c8d\"/>\n"
        + "    </cycle>\n"
        + "  </styleCycle>\n"
        + "  <styleCycle>\n"
        + "    <cycle>\n"
        + "      <style color=\"#5573b7\"/>\n"
        + "      <style color=\"#ffd75d\"/>\n"
        + "      <style color=\"#76b142\"/>\n"
        + "      <style color=\"#f26521\"/>\n"
        + "      <style color=\"#aa5faf\"/>\n"
        + "      <style color=\"#b8cddf\"/>\n"
        + "      <style color=\"#ee105a\"/>\n"
        + "      <style color=\"#ffb50a\"/>\n"
        + "      <style color=\"#0b499d\"/>\n"
        + "      <style color=\"#fe4e11\"/>\n"
        + "      <style color=\"#019069\"/>\n"
        + "      <style color=\"#7fced9\"/>\n"
        + "      <style color=\"#e21c8b\"/>\n"
        + "      <style color=\"#0076a4\"/>\n"
        + "      <style color=\"#ff9e7c\"/>\n"
        + "      <style color=\"#00736a\"/>\n"
        + "      <style color=\"#99cc99\"/>\n"
        + "      <style color=\"#f16d7e\"/>\n"
        + "      <style color=\"#914193\"/>\n"
        + "      <style color=\"#498dc8\"/>\n"
        + "      <style color=\"#c69c6d\"/>\n"
        + "      <style color=\"#bc1a78\"/>\n"
        + "      <style color=\"#c6df9c\"/>\n"
        + "      <style color=\"#7da7d9\"/>\n"
        + "      <style color=\"#ce2f4c\"/>\n"
        + "      <style color=\"#605ca8\"/>\n"
        + "      <style color=\"#e89cc9\"/>\n"
        + "      <style color=\"#8596aa\"/>\n"
        + "      <style color=\"#fbe081\"/>\n"
        + "      <style color=\"#004c8d\"/>\n"
        + "    </cycle>\n"
        + "  </styleCycle>\n"
        + "  <styleCycle id=\"styleCycle_845\">\n"
        + "    <cycle>\n"
        + "      <style color=\"#5573b7\"/>\n"
        + "      <style color=\"#ffd75d\"/>\n"
        + "      <style color=\"#76b142\"/>\n"
        + "      <style color=\"#f26521\"/>\n"
        + "      <style color=\"#aa5faf\"/>\n"
        + "      <style color=\"#b8cddf\"/>\n"
        + "      <style color=\"#ee105a\"/>\n"
        + "      <style color=\"#ffb50a\"/>\n"
        + "      <style color=\"#0b499d\"/>\n"
        + "      <style color=\"#fe4e11\"/>\n"
        + "      <style color=\"#019069\"/>\n"
        + "      <style color=\"#7fced9\"/>\n"
        + "      <style color=\"#e21c8b\"/>\n"
        + "      <style color=\"#0076a4\"/>\n"
        + "      <style color=\"#ff9e7c\"/>\n"
        + "      <style color=\"#00736a\"/>\n"
        + "      <style color=\"#99cc99\"/>\n"
        + "      <style color=\"#f16d7e\"/>\n"
        + "      <style color=\"#914193\"/>\n"
        + "      <style color=\"#498dc8\"/>\n"
        + "      <style color=\"#c69c6d\"/>\n"
        + "      <style color=\"#bc1a78\"/>\n"
        + "      <style color=\"#c6df9c\"/>\n"
        + "      <style color=\"#7da7d9\"/>\n"
        + "      <style color=\"#ce2f4c\"/>\n"
        + "      <style color=\"#605ca8\"/>\n"
        + "      <style color=\"#e89cc9\"/>\n"
        + "      <style color=\"#8596aa\"/>\n"
        + "      <style color=\"#fbe081\"/>\n"
        + "      <style color=\"#004c8d\"/>\n"
        + "    </cycle>\n"
        + "  </styleCycle>\n" + "</visualization>";
  }

}

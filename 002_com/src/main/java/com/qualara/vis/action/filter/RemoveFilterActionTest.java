/*
 * Checks that filters can be removed from a data source one at a time, by the filter's sourceName.
 * The test loads a visualization specification from inline XML and counts its FilterSpecification
 * descendants. It applies a RemoveFilterAction twice to the same data specification and expects
 * the count to fall from 2 to 1 to 0. It then writes the modified tree back to XML and runs
 * validation on it, so each removal must leave a tree that can still be serialized.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.TestCase;

/**
 * JUnit 3 style: the runner finds test methods by their "test" name prefix, so no annotations are
 * needed.
 */
public class RemoveFilterActionTest extends TestCase {

  /**
   * Tests removing the filters of a data source one by one and
   * validating the resulting specification
   * @throws Exception
   */
  public void testRemoveFilter() throws Exception
  {
    // Parses the fixture XML into the specification tree; every later lookup and change works on
    // this one in-memory tree.
    VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(getXml()));
    // The fixture has exactly two filter elements, both under the single delimitedFileSource. The
    // stringFormat and relabel children nested in the GNP filter are not counted, which is why the
    // expected starting count is 2.
    FilterSpecification[] filters = visSpec.findDescendantsOfType(FilterSpecification.class);
    assertEquals(2,filters.length);
    // Only index 0 is used later, so the test relies on the first DataSpecification found being
    // the one that owns both filters; delimitedFileSource is the first data element in the
    // fixture.
    DataSpecification[] dataSpecifications = visSpec.findDescendantsOfType(DataSpecification.class);
    // The action is keyed by sourceName. "URBAN" matches the first filter, the one with no nested
    // content.
    RemoveFilterAction action = new RemoveFilterAction("URBAN");
    // The target must be set before modify, because the action removes the named filter from this
    // data specification.
    action.setTargetSpec(dataSpecifications[0]);
    // modify changes visSpec in place. The filters array from before still holds the removed
    // filter, so it is fetched again below instead of being reused.
    action.modify(visSpec);
    
    filters = visSpec.findDescendantsOfType(FilterSpecification.class);
    // 2 - 1 = 1: only the URBAN filter is gone, and the GNP filter with its stringFormat child is
    // still attached.
    assertEquals(1,filters.length);
    
    // A new action is built for the second name; the filter name is given only through the
    // constructor.
    action = new RemoveFilterAction("GNP");
    // The same data specification is still the filters' owner, because the first removal only
    // detached a child from it.
    action.setTargetSpec(dataSpecifications[0]);
    action.modify(visSpec);
    
    filters = visSpec.findDescendantsOfType(FilterSpecification.class);
    // 1 - 1 = 0: removing the GNP filter also takes its nested stringFormat subtree with it, since
    // that subtree hangs below the removed node.
    assertEquals(0,filters.length);
    
    StringWriter writer = new StringWriter();
    XmlSerialization xmlSerialization = new XmlSerialization();
    // Serializes the tree after both removals; a tree left inconsistent by the removals would fail
    // here before validation is reached.
    xmlSerialization.write(visSpec, writer);
    String xml = writer.toString();
    // A fresh XmlSerialization instance is used for validation. The return value of validate is
    // not checked, so this line can only fail the test by throwing.
    xmlSerialization = new XmlSerialization();
    xmlSerialization.validate(xml);
  }
  
  
  /**
   * Builds the fixture document. Its two categoricalDomain elements are referenced only by the
   * filters, so after both removals they remain with nothing pointing at them. A label's
   * descriptionGroup also targets delimitedFileSource and describes filterVariable and
   * filterDomain. The last step therefore checks that serialization and validation still succeed
   * with those leftovers in place.
   */
  private String getXml( )
  {

    // Only the delimitedFileSource block and the domains matter to the filter counts. The graph,
    // faceting, labels, styles and layerController give a full document for the write-and-validate
    // step, so removing filters is exercised inside a realistic tree rather than a minimal one.
    return "<?xml version=\"1.0\"?>\n" +
        "\n" +
        "<visualization style=\"visualizationStyle\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n" +
        "  <!-- Size -->\n" +
        "  <location method=\"fixed\" part=\"width\" value=\"400px\"/>\n" +
        "  <location method=\"fixed\" part=\"height\" value=\"300px\"/>\n" +
        "  <!-- Data -->\n" +
        "  <delimitedFileSource id=\"delimitedFileSource\" fileName=\"../data/ourworld.csv\">\n" +
        "    <filter domain=\"domain\" sourceName=\"URBAN\"/>\n" +
        "    <filter domain=\"domain2\" sourceName=\"GNP\">\n" +
        "      <stringFormat>\n" +
        "        <relabel from=\"D\" to=\"Developed\"/>\n" +
        "        <relabel from=\"U\" to=\"Undeveloped\"/>\n" +
        "      </stringFormat>\n" +
        "    </filter>\n" +
        "  </delimitedFileSource>\n" +
        "  <sourceVariable id=\"birth_rt\" categorical=\"false\" source=\"delimitedFileSource\" sourceName=\"BIRTH_RT\"/>\n" +
        "  <sourceVariable id=\"death_rt\" categorical=\"false\" source=\"delimitedFileSource\" sourceName=\"DEATH_RT\"/>\n" +
        "  <sourceVariable id=\"pop_1983\" categorical=\"false\" source=\"delimitedFileSource\" sourceName=\"POP_1983\"/>\n" +
        "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource\" sourceName=\"LEADER\"/>\n" +
        "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource\" sourceName=\"GOV\"/>\n" +
        "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource\" sourceName=\"GDP\"/>\n" +
        "  <categoricalDomain id=\"domain\">\n" +
        "    <categories>city</categories>\n" +
        "  </categoricalDomain>\n" +
        "  <categoricalDomain id=\"domain2\">\n" +
        "    <categories>D</categories>\n" +
        "  </categoricalDomain>\n" +
        "  <!-- Structure -->\n" +
        "  <container id=\"container_29249\">\n" +
        "    <!-- Size -->\n" +
        "    <location method=\"attach\" part=\"bottom\" target=\"labelFrame_29412\"/>\n" +
        "    <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" +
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
        "      <facetLayout>\n" +
        "        <tableLayout/>\n" +
        "        <facetLevel gap=\"0px\" level=\"1\">\n" +
        "          <axis style=\"axisStyle\">\n" +
        "            <majorTicks markStyle=\"majorTicksStyle6\" style=\"majorTicksStyle\"/>\n" +
        "          </axis>\n" +
        "        </facetLevel>\n" +
        "        <facetLevel gap=\"0px\" level=\"2\">\n" +
        "          <axis style=\"axisStyle2\">\n" +
        "            <majorTicks markStyle=\"majorTicksStyle7\" style=\"majorTicksStyle2\"/>\n" +
        "          </axis>\n" +
        "        </facetLevel>\n" +
        "        <facetLevel gap=\"10px\" level=\"3\">\n" +
        "          <axis style=\"axisStyle3\">\n" +
        "            <majorTicks markStyle=\"majorTicksStyle8\" style=\"majorTicksStyle3\"/>\n" +
        "          </axis>\n" +
        "        </facetLevel>\n" +
        "        <facetLevel level=\"4\">\n" +
        "          <axis style=\"axisStyle4\">\n" +
        "            <majorTicks markStyle=\"majorTicksStyle9\" style=\"majorTicksStyle4\"/>\n" +
        "          </axis>\n" +
        "        </facetLevel>\n" +
        "        <facetLevel level=\"5\">\n" +
        "          <axis style=\"axisStyle5\">\n" +
        "            <majorTicks markStyle=\"majorTicksStyle10\" style=\"majorTicksStyle5\"/>\n" +
        "          </axis>\n" +
        "        </facetLevel>\n" +
        "      </facetLayout>\n" +
        "      <interval dot=\"true\" style=\"intervalStyle\">\n" +
        "        <collectRowsStatistic/>\n" +
        "        <labeling id=\"labeling\" style=\"labelingStyle\" textFrameStyle=\"labelingStyle2\" variable=\"pop_1983\">\n" +
        "          <summaryStatistic method=\"percent\" summaryAcrossPanels=\"true\"/>\n" +
        "          <numberFormat maximumFractionDigits=\"1\" suffix=\"%\"/>\n" +
        "        </labeling>\n" +
        "      </interval>\n" +
        "    </graph>\n" +
        "    <labelFrame id=\"labelFrame\" style=\"labelFrameStyle\">\n" +
        "      <!-- Size -->\n" +
        "      <location method=\"sizeToContent\" part=\"height\"/>\n" +
        "      <location method=\"fixed\" part=\"top\" value=\"0px\"/>\n" +
        "      <label id=\"label\" style=\"labelStyle\" textFrameStyle=\"labelStyle3\">\n" +
        "        <text>Layers:</text>\n" +
        "        <descriptionGroup separator=\", \" target=\"delimitedFileSource\">\n" +
        "          <description name=\"filterVariable\"/>\n" +
        "          <text>=</text>\n" +
        "          <description name=\"filterDomain\"/>\n" +
        "        </descriptionGroup>\n" +
        "      </label>\n" +
        "    </labelFrame>\n" +
        "  </container>\n" +
        "  <labelFrame id=\"labelFrame_29412\" style=\"labelFrameStyle2\">\n" +
        "    <!-- Size -->\n" +
        "    <location method=\"sizeToContent\" part=\"height\"/>\n" +
        "    <location method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n" +
        "    <location method=\"same\" part=\"left\" target=\"container_29249\"/>\n" +
        "    <location method=\"same\" part=\"right\" target=\"container_29249\"/>\n" +
        "    <label purpose=\"footnote\" style=\"labelStyle2\" textFrameStyle=\"labelStyle4\">\n" +
        "      <text usesReference=\"ref_a\">a: Military&#10;</text>\n" +
        "      <text usesReference=\"ref_b\">b: Democracy&#10;</text>\n" +
        "      <text usesReference=\"ref_c\">c: One Party&#10;</text>\n" +
        "    </label>\n" +
        "  </labelFrame>\n" +
        "  <!-- Styles -->\n" +
        "  <style id=\"intervalStyle\" color=\"#fff799\" color2=\"black\" depth=\"80%\" font-family=\"Verdana\" opacity=\"1\"/>\n" +
        "  <style id=\"labelingStyle\" font-family=\"Verdana\" font-size=\"10px\"/>\n" +
        "  <style id=\"labelStyle\" color=\"navy\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" margin=\"3px\" padding=\"1px\" textAlignment=\"left\"/>\n" +
        "  <style id=\"labelStyle2\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"regular\" labelLocationVertical=\"positive\" margin=\"2px\" padding=\"1px\" textAlignment=\"left\"/>\n" +
        "  <style id=\"graphStyle\" font-family=\"Verdana\"/>\n" +
        "  <style id=\"majorTicksStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"7pt\" font-weight=\"regular\" padding=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle5\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
        "  <style id=\"labelStyle3\" color=\"beige\" color2=\"black\" opacity2=\"1\"/>\n" +
        "  <style id=\"labelStyle4\" color=\"beige\" color2=\"black\" opacity2=\"1\"/>\n" +
        "  <style id=\"labelFrameStyle\" margin-bottom=\"5px\" padding=\"0px\" shadow-color=\"grey\" shadow-dx=\"4\" shadow-opacity=\"0.5\"/>\n" +
        "  <style id=\"labelFrameStyle2\" margin-bottom=\"5px\" padding=\"0px\" shadow-color=\"grey\" shadow-dx=\"4\" shadow-opacity=\"0.5\"/>\n" +
        "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.1in\"/>\n" +
        "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
        "  <style id=\"axisStyle\" color=\"transparent\"/>\n" +
        "  <style id=\"axisStyle2\" color=\"transparent\"/>\n" +
        "  <style id=\"axisStyle3\" color=\"transparent\"/>\n" +
        "  <style id=\"axisStyle4\" color=\"transparent\"/>\n" +
        "  <style id=\"axisStyle5\" color=\"transparent\"/>\n" +
        "  <style id=\"majorTicksStyle6\" color=\"transparent\" stroke-width=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle7\" color=\"transparent\" stroke-width=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle8\" color=\"transparent\" stroke-width=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle9\" color=\"transparent\" stroke-width=\"1px\"/>\n" +
        "  <style id=\"majorTicksStyle10\" color=\"transparent\" stroke-width=\"1px\"/>\n" +
        "  <style id=\"labelingStyle2\" color=\"transparent\" color2=\"transparent\" opacity=\"0\" opacity2=\"0\"/>\n" +
        "  <!-- Interactivity -->\n" +
        "  <layerController target=\"label\"/>\n" +
        "</visualization>"; 
  }

}

/*
 * Unit tests for SetCellPropertiesSpecification. The constructors and the union and cell-property
 * accessors are checked on bare objects. A full round trip attaches a where-filtered style rule to
 * the facet layout of a parsed visualization, writes it to XML, validates and re-parses that text,
 * and compares the two trees. The round trip relies on getVisSpec and getXml for a base
 * visualization that has exactly one facetLayout element and a categorical source variable with id
 * leader.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class SetCellPropertiesSpecificationTest extends TestCase {
  
  /**
   * Parser used only by getVisSpec; testSerialization creates its own XmlSerialization instances
   * for writing, validating and parsing.
   */
  private XmlSerialization serialization = new XmlSerialization();
  
  public void testUnionConstructor() {
    UnionSpecification unionSpec = new UnionSpecification();
    // This constructor goes through setUnionChild, so the given union becomes the union child and
    // getUnionChild must hand back that same instance.
    SetCellPropertiesSpecification scpSpec = new SetCellPropertiesSpecification(unionSpec);
    assertEquals(unionSpec, scpSpec.getUnionChild());
  }
  
  public void testWhereConstructor() {
    WhereSpecification whereSpec = new WhereSpecification();
    // The where constructor wraps the where in a new UnionSpecification. The assertion expects the
    // where three levels down, as the first where of the first intersect of that union.
    SetCellPropertiesSpecification scpSpec = new SetCellPropertiesSpecification(whereSpec);
    assertEquals(whereSpec, scpSpec.getUnionChild().getIntersectSpecifications()[0].getWhereSpecifications()[0]);
  }
  
  public void testStyle() {
    SetStyleSpecification styleSpec = new SetStyleSpecification();
    // The no-argument constructor adds no union child.
    SetCellPropertiesSpecification scpSpec = new SetCellPropertiesSpecification();
    scpSpec.addCellProperty(styleSpec);
    // With no union child, getChildrenAsArray yields an empty array, so getUnionChild takes its
    // early branch and returns null even though a cell property was added.
    assertNull(scpSpec.getUnionChild());
    CellPropertySpecification[] cellProperties = scpSpec.getCellProperties();
    // SetStyleSpecification is a CellPropertySpecification, so getCellProperties, which collects
    // children of that class, finds exactly the one added.
    assertEquals(1, cellProperties.length);
    assertEquals(styleSpec, cellProperties[0]);
  }
  
  public void testSerialization() throws IOException, VisualizationException, Exception {
    // Create base spec
    VisualizationSpecification visSpec = getVisSpec(getXml());

    // Create set cell properties spec
    FacetLayoutSpecification[] facetLayoutSpecs = visSpec.findDescendantsOfType(FacetLayoutSpecification.class);
    // The base XML declares a single facetLayout, so index 0 below is the layout the new rule is
    // attached to.
    assertEquals(1, facetLayoutSpecs.length);
    
    String[] categories = new String[] {"Islamic", "Protestant"};
    // The lookup by id returns a general specification, so it is cast to the VariableSpecification
    // the where constructor needs; leader is declared categorical in getXml.
    VariableSpecification varSpec = (VariableSpecification)visSpec.getSpecification("leader");
    WhereSpecification whereSpec = new WhereSpecification(varSpec, categories);
    SetCellPropertiesSpecification spec = new SetCellPropertiesSpecification(whereSpec);
    // Setting this Boolean attribute gives the round trip an attribute value to carry in addition
    // to the child elements.
    spec.setApplyToConverse((Boolean.FALSE));
    SetStyleSpecification setStyleSpec = new SetStyleSpecification();
    StyleSpecification style = new StyleSpecification();
    style.setColor(Color.blue);
    setStyleSpec.setStyle(style );
    // The blue style, wrapped in a SetStyleSpecification, becomes the only cell property;
    // addChildren writes cell properties before the union child.
    spec.addCellProperty(setStyleSpec);
    // The finished rule becomes part of the parsed visualization, so writing visSpec below
    // serializes it too.
    facetLayoutSpecs[0].addSetCellProperties(spec);

    // Do serialization
    StringWriter writer = new StringWriter();
    XmlSerialization xmlSerialization = new XmlSerialization();
    // The whole visualization, including the added rule, is written to text.
    xmlSerialization.write(visSpec, writer);
    String xml = writer.toString();
    // The written text is parsed back into a DOM and validated separately; either step failing
    // throws out of the test.
    Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
    new XmlSerialization().validate(xml);
    // A new specification tree is built from the parsed DOM, so the final check compares content,
    // not object identity.
    VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
    
    // Check serialization
    assertTrue(visSpec.equivalent(visSpec2));
  }
  
  /**
   * Parses the given XML into a VisualizationSpecification. A VisualizationException fails the
   * test with its message, and because fail throws, the null initial value is never returned.
   */
  private VisualizationSpecification getVisSpec(String xml) {
    VisualizationSpecification spec = null;
    ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
    try {
      spec = new VisualizationSpecification(serialization.parse(stream));
    } catch (VisualizationException e) {
      fail(e.getMessage());
    }
    return spec;
  }
  
  /**
   * Base visualization: one delimited file source with four source variables, a graph faceted by
   * leader and gdp with a two-level facetLayout, a point element plotting birth against
   * population, and the styles those elements reference by id.
   */
  private String getXml() {
    return 
        "<?xml version=\"1.0\"?>\n"
        + "\n"
        + "<visualization style=\"visualizationStyle\" version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.4.xsd\">\n"
        + "  <!-- Data -->\n"
        + "  <delimitedFileSource id=\"delimitedFileSource_85\" fileName=\"../data/ourworld.csv\"/>\n"
        + "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"GDP\"/>\n"
        + "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"POP_1983\"/>\n"
        + "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"BIRTH_RT\"/>\n"
        + "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"LEADER\"/>\n"
        + "  <!-- Structure -->\n"
        + "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n"
        + "    <coordinates>\n"
        + "      <dimension>\n"
        + "        <axis>\n"
        + "          <label style=\"labelStyle\">\n"
        + "            <text>BIRTH_RT</text>\n"
        + "          </label>\n"
        + "          <majorTicks markStyle=\"majorTicksStyle5\" style=\"majorTicksStyle\"/>\n"
        + "        </axis>\n"
        + "      </dimension>\n"
        + "      <dimension>\n"
        + "        <axis>\n"
        + "          <label style=\"labelStyle2\">\n"
        + "            <text>POP_1983</text>\n"
        + "          </label>\n"
        + "          <majorTicks markStyle=\"majorTicksStyle6\" style=\"majorTicksStyle2\"/>\n"
        + "        </axis>\n"
        + "      </dimension>\n"
        + "    </coordinates>\n"
        + "    <faceting method=\"dot\">\n"
        + "      <dot>\n"
        + "        <variableReference ref=\"leader\"/>\n"
        + "        <variableReference ref=\"gdp\"/>\n"
        + "      </dot>\n"
        + "    </faceting>\n"
        + "    <facetLayout>\n"
        + "      <facetLevel gap=\"20px\" level=\"1\">\n"
        + "        <axis style=\"axisStyle\">\n"
        + "          <majorTicks markStyle=\"majorTicksStyle7\" style=\"majorTicksStyle3\"/>\n"
        + "        </axis>\n"
        + "      </facetLevel>\n"
        + "      <facetLevel gap=\"20px\" level=\"2\">\n"
        + "        <axis style=\"axisStyle2\">\n"
        + "          <majorTicks markStyle=\"majorTicksStyle8\" style=\"majorTicksStyle4\"/>\n"
        + "        </axis>\n"
        + "      </facetLevel>\n"
        + "    </facetLayout>\n"
        + "    <point dot=\"true\" style=\"pointStyle\">\n"
        + "      <x variable=\"birth\"/>\n"
        + "      <y variable=\"population\"/>\n"
        + "    </point>\n"
        + "  </graph>\n"
        + "  <!-- Styles -->\n"
        + "  <style id=\"pointStyle\" color=\"red\" color2=\"black\" font-family=\"Arial\" opacity=\"1\" size=\"5pt\"/>\n"
        + "  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
        + "  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
        + "  <style id=\"graphStyle\" font-family=\"Arial\"/>\n"
        + "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>\n"
        + "  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>\n"
        + "  <style id=\"majorTicksStyle3\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
        + "  <style id=\"majorTicksStyle4\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n"
        + "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
        + "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n"
        + "  <style id=\"axisStyle\" color=\"transparent\"/>\n"
        + "  <style id=\"axisStyle2\" color=\"transparent\"/>\n"
        + "  <style id=\"majorTicksStyle5\" color=\"black\" stroke-width=\"1px\"/>\n"
        + "  <style id=\"majorTicksStyle6\" color=\"black\" stroke-width=\"1px\"/>\n"
        + "  <style id=\"majorTicksStyle7\" color=\"transparent\" stroke-width=\"1px\"/>\n"
        + "  <style id=\"majorTicksStyle8\" color=\"transparent\" stroke-width=\"1px\"/>\n"
        + "</visualization>"; 
    }
  
}

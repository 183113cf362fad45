/*
 * Tests for SetPageBreakSpecification, on its own and inside a facet layout. testSpecOnly drives
 * the getter and setter directly. The two serialization tests build a
 * SetCellPropertiesSpecification filtered on the leader variable and give it both a style and a
 * page-break cell property. They attach it to the single facetLayout of the base visualization and
 * check that writing, validating, re-parsing and rebuilding gives an equivalent specification. The
 * two differ only in the page-break type they set.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class SetPageBreakSpecificationTest extends TestCase {
  
  public void testSpecOnly() {
    SetPageBreakSpecification spec = new SetPageBreakSpecification();
    // A fresh spec has no type attribute, so the enumerated getter returns null.
    PageBreakType type = spec.getPageBreakType();
    assertTrue(type == null);
    spec.setPageBreakType(PageBreakType.BELOW);
    // Types are compared through their toString values.
    assertTrue(spec.getPageBreakType().toString().equals(PageBreakType.BELOW.toString()));    
    // A second set must overwrite the first, so the next assertion sees KEEP_TOGETHER_TOP and not
    // BELOW.
    spec.setPageBreakType(PageBreakType.KEEP_TOGETHER_TOP);
    assertTrue(spec.getPageBreakType().toString().equals(PageBreakType.KEEP_TOGETHER_TOP.toString()));
  }
  
  /**
   * Round trip with the RIGHT page-break type.
   */
  public void testSerialization() throws Exception {
    // Create base spec
    VisualizationSpecification visSpec = getVisSpec(getXml());

    // Create set cell properties spec
    FacetLayoutSpecification[] facetLayoutSpecs = visSpec.findDescendantsOfType(FacetLayoutSpecification.class);
    // The base XML declares one facetLayout, so index 0 is the layout the rule attaches to.
    assertEquals(1, facetLayoutSpecs.length);
    
    // set cell property to the facet layout
    String[] categories = new String[] {"Islamic", "Protestant"};
    // The where is built from the leader variable, which getXml declares categorical, and two of
    // its category values; the cast is needed because lookup by id returns a general
    // specification.
    WhereSpecification whereSpec = new WhereSpecification((VariableSpecification)visSpec.getSpecification("leader"), categories);
    // The where constructor wraps the where in a union child, which addChildren writes after all
    // cell properties.
    SetCellPropertiesSpecification spec = new SetCellPropertiesSpecification(whereSpec);
    
    // An explicit FALSE gives the round trip an attribute value to carry as well as the child
    // elements.
    spec.setApplyToConverse((Boolean.FALSE));
    
    // add a set style spec under the set cell properties
    SetStyleSpecification setStyleSpec = new SetStyleSpecification();
    StyleSpecification style = new StyleSpecification();
    style.setColor(Color.blue);
    setStyleSpec.setStyle(style );
    // The style is the first cell property of the rule.
    spec.addCellProperty(setStyleSpec);
    
    // add the page break to the set cell properties spec
    SetPageBreakSpecification pbSpec = new SetPageBreakSpecification();
    pbSpec.setPageBreakType(PageBreakType.RIGHT);
    // The page break is a second CellPropertySpecification child of the same rule, so the rule now
    // holds two cell properties beside its union child.
    spec.addCellProperty(pbSpec);
    
    // add the set cell properties spec to the facet layout
    facetLayoutSpecs[0].addSetCellProperties(spec);

    // Do serialization
    StringWriter writer = new StringWriter();
    XmlSerialization xmlSerialization = new XmlSerialization();
    // The whole visualization, including the new rule with both cell properties, is written to
    // text.
    xmlSerialization.write(visSpec, writer);
    String xml = writer.toString();
    
    // The written text is validated and then parsed; any failure propagates because the test
    // declares throws Exception.
    new XmlSerialization().validate(xml);
    Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
    
    // A new tree is built from the parsed DOM, so the equivalence check compares content, not
    // identity.
    VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
    
    // Check serialization
    assertTrue(visSpec.equivalent(visSpec2));
  }
  
  /**
   * Same flow as testSerialization but with a keep-together page-break type instead of a
   * directional one.
   */
  public void testSerializationForKeepTogether() throws Exception {
    // Create base spec
    VisualizationSpecification visSpec = getVisSpec(getXml());

    // Create set cell properties spec
    FacetLayoutSpecification[] facetLayoutSpecs = visSpec.findDescendantsOfType(FacetLayoutSpecification.class);
    assertEquals(1, facetLayoutSpecs.length);
    
    // set cell property to the facet layout
    String[] categories = new String[] {"Islamic", "Protestant"};
    WhereSpecification whereSpec = new WhereSpecification((VariableSpecification)visSpec.getSpecification("leader"), categories);
    SetCellPropertiesSpecification spec = new SetCellPropertiesSpecification(whereSpec);
    
    spec.setApplyToConverse((Boolean.FALSE));
    
    // add a set style spec under the set cell properties
    SetStyleSpecification setStyleSpec = new SetStyleSpecification();
    StyleSpecification style = new StyleSpecification();
    style.setColor(Color.blue);
    setStyleSpec.setStyle(style );
    spec.addCellProperty(setStyleSpec);
    
    // add the page break to the set cell properties spec
    SetPageBreakSpecification pbSpec = new SetPageBreakSpecification();
    // KEEP_TOGETHER_LEFT is the only value that differs from testSerialization.
    pbSpec.setPageBreakType(PageBreakType.KEEP_TOGETHER_LEFT);
    spec.addCellProperty(pbSpec);
    
    // add the set cell properties spec to the facet layout
    facetLayoutSpecs[0].addSetCellProperties(spec);

    // Do serialization
    StringWriter writer = new StringWriter();
    XmlSerialization xmlSerialization = new XmlSerialization();
    xmlSerialization.write(visSpec, writer);
    String xml = writer.toString();
    
    // Validation and parsing use the same written string.
    new XmlSerialization().validate(xml);
    Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
    
    VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
    
    // Check serialization
    assertTrue(visSpec.equivalent(visSpec2));
  }
  
  
  private VisualizationSpecification getVisSpec(String xml) {
    // Echoes the input XML to standard output before parsing.
    System.out.println(xml);
    VisualizationSpecification spec = null;
    ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
    try {
      // A new XmlSerialization is created on each call, since this class keeps no shared parser.
      spec = new VisualizationSpecification(new XmlSerialization().parse(stream));
    } catch (VisualizationException e) {
      // fail throws, so the null initial value is never returned.
      fail(e.getMessage());
    }
    return spec;
  }
  
  /**
   * Base visualization: one file source with four variables, a graph faceted by leader and gdp
   * with a two-level facetLayout, a point element, and the styles referenced by id.
   */
  private String getXml() {
    return  "<?xml version=\"1.0\"?>\n"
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

/*
 * Exercises AddLegendForAestheticAction on visualizations parsed from inline XML and checks how
 * many legends and legend targets exist afterwards. Each test counts legends and targets before
 * running the action, runs it through modify on the whole specification, and counts again. The
 * tests cover three paths: a color aesthetic that shares its variable with an already legended
 * shape joins that legend, and a different variable forces a second legend. A nested color inside
 * a labeling is also legended, and turning titles off yields a legend without a title child. Three
 * XML builders supply the fixtures; the first two differ only in the variable of the shape.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class AddLegendForAestheticActionTest extends TestCase {

  /**
   * In the first fixture, color and shape both use leader and the single legend targets only
   * shape1. The color aesthetic therefore matches that legend on graph, variable and domain, and
   * the target count goes from 1 to 2 with still one legend.
   */
  public void testAddSameVariableSameLegend() throws VisualizationException {
    VisualizationSpecification visSpec = getVisualizationSpecification(getXml());
    LegendSpecification[] legends =
      visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(1, legends.length);
    LegendTargetSpecification[] targets = legends[0].getLegendTargetSpecifications();
    assertEquals( 1, targets.length );
    // COLOR restricts the action to color aesthetics, so the shape, x and y aesthetics are never
    // candidates.
    AddLegendForAestheticAction action = new AddLegendForAestheticAction( AestheticType.COLOR );
    action.modify( visSpec );
    legends =
      visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(1, legends.length);
    targets = legends[0].getLegendTargetSpecifications();
    assertEquals( 2, targets.length );
  }
  
  /**
   * The third fixture has no legend, so the action must create one; with addTitle false the new
   * legend ends with exactly one target and a null title child.
   */
  public void testNoTitleRequested() throws VisualizationException {
    VisualizationSpecification visSpec = getVisualizationSpecification(getXml3());
    LegendSpecification[] legends =
    visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(0, legends.length);
    AddLegendForAestheticAction action = new AddLegendForAestheticAction( AestheticType.COLOR, false );
    action.modify( visSpec );
    legends =
    visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(1, legends.length);
    LegendTargetSpecification[] targets = legends[0].getLegendTargetSpecifications();
    assertEquals( 1, targets.length );
    assertNull(legends[0].getTitleChild());
  }
  
  /**
   * Adds a labeling on variable index 1 that carries its own color aesthetic, then expects both
   * color aesthetics to join the existing legend. That gives 1 original target, plus the point's
   * color, plus the labeling's nested color, for 3.
   */
  public void testAddsForLabelings() throws VisualizationException {
    VisualizationSpecification visSpec = getVisualizationSpecification(getXml());
    // Takes the first element of the first graph, which in this fixture is the point element.
    ElementSpecification element = visSpec.findDescendantsOfType(GraphSpecification.class)[0].getElementSpecifications()[0];
    // Index 1 follows the declaration order in getXml, so this selects the same variable that the
    // color and shape already use; that is what lets the nested color join the same legend.
    VariableSpecification v1 = visSpec.getVariableSpecifications()[1];
    LabelingSpecification labeling = new LabelingSpecification( v1 );
    labeling.addAesthetic(new ColorAestheticSpecification(v1));
    // Added after parsing, so the nested color is found only because the action searches all
    // descendants of the element, not just its direct aesthetics.
    element.addAesthetic( labeling);
    LegendSpecification[] legends =
      visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(1, legends.length);
    LegendTargetSpecification[] targets = legends[0].getLegendTargetSpecifications();
    assertEquals( 1, targets.length );
    AddLegendForAestheticAction action = new AddLegendForAestheticAction( AestheticType.COLOR );
    action.modify( visSpec );
    legends =
      visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(1, legends.length);
    targets = legends[0].getLegendTargetSpecifications();
    assertEquals( 3, targets.length );
  }
  
  /**
   * In the second fixture the shape uses gov while color uses leader, so the variable check fails.
   * A second legend is created, and each of the two legends ends with one target.
   */
  public void testAddNotSameVariableSameLegend() throws VisualizationException {
    VisualizationSpecification visSpec = getVisualizationSpecification(getXml2());
    LegendSpecification[] legends =
      visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(1, legends.length);
    LegendTargetSpecification[] targets = legends[0].getLegendTargetSpecifications();
    assertEquals( 1, targets.length );
    AddLegendForAestheticAction action = new AddLegendForAestheticAction( AestheticType.COLOR );
    action.modify( visSpec );
    legends =
      visSpec.findDescendantsOfType(LegendSpecification.class);
    assertEquals(2, legends.length);
    for (int i = 0; i < legends.length; i++) {
      targets = legends[i].getLegendTargetSpecifications();
      assertEquals( 1, targets.length );
    }
  }
  


  /**
   * A parse failure yields null instead of an exception, so a broken fixture shows up as a
   * NullPointerException at the first use in a test.
   */
  private VisualizationSpecification getVisualizationSpecification(String xml) {
    try {
      // getBytes uses the platform default charset, which is harmless here because the fixtures
      // are plain ASCII.
      return new VisualizationSpecification( new ByteArrayInputStream( xml.getBytes()));
    } catch (VisualizationException e) {
      return null;
    }
  }

  /**
   * Fixture with four source variables and one point element whose color and shape (id shape1)
   * both use leader. The graph's right edge is attached to legend_80, which targets shape1 only,
   * so the color starts out unlegended.
   */
  private String getXml() {
    return
      "<?xml version=\"1.0\"?>\n"
      + "<visualization version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" 
      + "  <!--  Data  -->\n" 
      + "  <delimitedFileSource id=\"delimitedFileSource_49\" fileName=\"../data/ourworld.csv\"/>\n" 
      + "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_49\" sourceName=\"GOV\"/>\n" 
      + "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_49\" sourceName=\"LEADER\"/>\n" 
      + "  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_49\" sourceName=\"POP_1983\"/>\n" 
      + "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_49\" sourceName=\"BIRTH_RT\"/>\n" 
      + "  <!--  Structure  -->\n" 
      + "  <graph>\n" 
      + "    <!--  Size  -->\n" 
      + "    <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n" 
      + "    <location method=\"attach\" part=\"right\" target=\"legend_80\"/>\n" 
      + "    <location method=\"sizeToContent\" part=\"width\"/>\n" 
      + "    <coordinates>\n" 
      + "      <dimension />\n" 
      + "      <dimension />\n" 
      + "    </coordinates>\n" 
      + "    <point dot=\"true\" style=\"style_68\">\n" 
      + "      <color affect=\"main\"  variable=\"leader\"/>\n" 
      + "      <shape id=\"shape1\" variable=\"leader\"/>\n" 
      + "      <x variable=\"birth\"/>\n" 
      + "      <y variable=\"pop\"/>\n" 
      + "    </point>\n" 
      + "  </graph>\n" 
      + "  <legend id=\"legend_80\">\n" 
      + "    <!--  Size  -->\n" 
      + "    <location method=\"sizeToContent\" part=\"width\"/>\n" 
      + "    <location method=\"sizeToContent\" part=\"height\"/>\n" 
      + "    <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n" 
      + "    <location method=\"fixed\" part=\"top\" value=\"8%\"/>\n" 
      + "    <legendTarget target=\"shape1\"/>\n" 
      + "  </legend>\n" 
      + "  <!--  Styles  -->\n" 
      + "  <style id=\"style_68\" opacity=\"1\"/>\n" 
      + "</visualization>"; 
  }
  
  
  /**
   * Same as getXml except that shape1 uses gov, so no legend target shares the color's variable.
   */
  private String getXml2() {
    return
      "<?xml version=\"1.0\"?>\n"
      + "<visualization version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" 
      + "  <!--  Data  -->\n" 
      + "  <delimitedFileSource id=\"delimitedFileSource_49\" fileName=\"../data/ourworld.csv\"/>\n" 
      + "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_49\" sourceName=\"GOV\"/>\n" 
      + "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_49\" sourceName=\"LEADER\"/>\n" 
      + "  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_49\" sourceName=\"POP_1983\"/>\n" 
      + "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_49\" sourceName=\"BIRTH_RT\"/>\n" 
      + "  <!--  Structure  -->\n" 
      + "  <graph>\n" 
      + "    <!--  Size  -->\n" 
      + "    <location method=\"fixed\" part=\"left\" value=\"0%\"/>\n" 
      + "    <location method=\"attach\" part=\"right\" target=\"legend_80\"/>\n" 
      + "    <location method=\"sizeToContent\" part=\"width\"/>\n" 
      + "    <coordinates>\n" 
      + "      <dimension />\n" 
      + "      <dimension />\n" 
      + "    </coordinates>\n" 
      + "    <point dot=\"true\" style=\"style_68\">\n" 
      + "      <color affect=\"main\"  variable=\"leader\"/>\n" 
      + "      <shape id=\"shape1\" variable=\"gov\"/>\n" 
      + "      <x variable=\"birth\"/>\n" 
      + "      <y variable=\"pop\"/>\n" 
      + "    </point>\n" 
      + "  </graph>\n" 
      + "  <legend id=\"legend_80\">\n" 
      + "    <!--  Size  -->\n" 
      + "    <location method=\"sizeToContent\" part=\"width\"/>\n" 
      + "    <location method=\"sizeToContent\" part=\"height\"/>\n" 
      + "    <location method=\"fixed\" part=\"right\" value=\"100%\"/>\n" 
      + "    <location method=\"fixed\" part=\"top\" value=\"8%\"/>\n" 
      + "    <legendTarget target=\"shape1\"/>\n" 
      + "  </legend>\n" 
      + "  <!--  Styles  -->\n" 
      + "  <style id=\"style_68\" opacity=\"1\"/>\n" 
      + "</visualization>";
  }
  
  /**
   * Fixture with no legend at all and a point element colored by leader through a style cycle,
   * plus axis labels and styles that the action does not read.
   */
  private String getXml3() {
    return
      "<?xml version=\"1.0\"?>\n" 
      + "\n" 
      + "<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" 
      + "  <!-- Data -->\n" 
      + "  <delimitedFileSource id=\"delimitedFileSource_85\" fileName=\"../data/ourworld.csv\"/>\n" 
      + "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"BIRTH_RT\"/>\n" 
      + "  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_85\" sourceName=\"DEATH_RT\"/>\n" 
      + "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"LEADER\"/>\n" 
      + "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_85\" sourceName=\"GOV\"/>\n" 
      + "  <!-- Structure -->\n" 
      + "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" 
      + "    <coordinates>\n" 
      + "      <dimension>\n" 
      + "        <axis>\n" 
      + "          <label style=\"labelStyle\">\n" 
      + "            <text>BIRTH_RT</text>\n" 
      + "          </label>\n" 
      + "          <majorTicks style=\"majorTicksStyle\"/>\n" 
      + "        </axis>\n" 
      + "      </dimension>\n" 
      + "      <dimension>\n" 
      + "        <axis>\n" 
      + "          <label style=\"labelStyle2\">\n" 
      + "            <text>DEATH_RT</text>\n" 
      + "          </label>\n" 
      + "          <majorTicks style=\"majorTicksStyle2\"/>\n" 
      + "        </axis>\n" 
      + "      </dimension>\n" 
      + "    </coordinates>\n" 
      + "    <point dot=\"true\" style=\"pointStyle\">\n" 
      + "      <color cycle=\"cycle\" variable=\"leader\"/>\n" 
      + "      <x variable=\"birth\"/>\n" 
      + "      <y variable=\"death\"/>\n" 
      + "    </point>\n" 
      + "  </graph>\n" 
      + "  <!-- Styles -->\n" 
      + "  <style id=\"pointStyle\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" size=\"5pt\"/>\n" 
      + "  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" 
      + "  <style id=\"labelStyle2\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" 
      + "  <style id=\"graphStyle\" font-family=\"Verdana\"/>\n" 
      + "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" 
      + "  <style id=\"majorTicksStyle2\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" 
      + "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" 
      + "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" 
      + "  <!-- Style Cycles -->\n" 
      + "  <styleCycle id=\"cycle\">\n" 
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
      + "</visualization>"; 
  }
}

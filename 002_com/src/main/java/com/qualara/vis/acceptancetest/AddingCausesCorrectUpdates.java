/*
 * Parses a bar-chart specification from inline XML, then adds a variable, a style aesthetic and a
 * style cycle in code, and checks that the specification reports the added cycle. The parsed
 * specification is the shared state: the element and the source are fetched from it by id, the new
 * variable is registered on it, and the final count is read from it. The aesthetic is attached to
 * the element before its cycle is set, so the test depends on the cycle becoming visible through
 * the specification after that attachment.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

public class AddingCausesCorrectUpdates extends TestCase {

  /**
   * The XML describes a fixed 500 by 500 pixel visualization whose embedded source source0 has
   * three string columns and three rows. Only the first row has a value in
   * variable4_exceptions_col; the other two leave it empty. Two source variables read this source:
   * variable4 is categorical and relabels 1 to 3 as category names, and variable5 holds counts.
   * Interval element element_bar_1 plots them on x and y. The style-cycles section is empty, so
   * the specification starts with no style cycle.
   */
  private final String xml = "<?xml version=\"1.0\"?>\n" +
  "\n" +
  "<visualization date=\"2006-03-30\" description=\"Bar of count by jobcat\" lang=\"en-US\" style=\"frame_graph_1s\" type=\"150000\" version=\"1.4\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
  "  <!--  Extension  -->\n" +
    "  <!--  Size  -->\n" +
    "  <location method=\"fixed\" part=\"right\" value=\"500px\"/>\n" +
    "  <location method=\"fixed\" part=\"bottom\" value=\"500px\"/>\n" +
    "  <location method=\"fixed\" part=\"left\" value=\"0px\"/>\n" +
    "  <location method=\"fixed\" part=\"top\" value=\"0px\"/>\n" +
    "  <!--  Data  -->\n" +
    "  <embeddedSource id=\"source0\">\n" +
    "    <names>$COUNT;V4;variable4_exceptions_col</names>\n" +
    "    <types>string;string;string</types>\n" +
    "    <row>363;1;0</row>\n" +
    "    <row>27;2;</row>\n" +
    "    <row>84;3;</row>\n" +
    "  </embeddedSource>\n" +
    "  <sourceVariable id=\"variable4\" categorical=\"true\" creator=\"external_datasource\" key=\"false\" label=\"Employment Category\" shortLabel=\"Employment Category\" source=\"source0\" sourceName=\"V4\" weight=\"false\">\n" +
    "    <stringFormat>\n" +
    "      <relabel from=\"1\" to=\"Clerical\"/>\n" +
    "      <relabel from=\"2\" to=\"Custodial\"/>\n" +
    "      <relabel from=\"3\" to=\"Manager\"/>\n" +
    "    </stringFormat>\n" +
    "  </sourceVariable>\n" +
    "  <sourceVariable id=\"variable5\" categorical=\"false\" creator=\"internal_aggregate\" key=\"false\" label=\"Count\" shortLabel=\"Count\" source=\"source0\" sourceName=\"$COUNT\" weight=\"false\"></sourceVariable>\n" +
    "  <intervalDomain id=\"domain7\" date=\"false\">\n" +
    "    <range exact=\"false\" max=\"0\" min=\"0\"/>\n" +
    "  </intervalDomain>\n" +
    "  <!--  Structure  -->\n" +
    "  <graph cellStyle=\"facetLabel_data_1s\" style=\"frame_data_1s\">\n" +
    "    <!--  Size  -->\n" +
    "    <location method=\"fixed\" part=\"left\" value=\"2%\"/>\n" +
    "    <location method=\"fixed\" part=\"right\" value=\"98%\"/>\n" +
    "    <location method=\"fixed\" part=\"top\" value=\"2.5%\"/>\n" +
    "    <location method=\"fixed\" part=\"bottom\" value=\"97.5%\"/>\n" +
    "    <coordinates>\n" +
    "      <dimension lowerMargin=\"5%\" upperMargin=\"5%\">\n" +
    "        <axis combineAxisLabels=\"true\" repeat=\"never\" style=\"axis_axisx_1s\">\n" +
    "          <label style=\"style_507\" textFrameStyle=\"style_505\">\n" +
    "            <text>Employment Category</text>\n" +
    "          </label>\n" +
    "          <majorTicks base=\"0\" labelAngle=\"0\" markStyle=\"majorTicks_axis_axisx_1markStyle\" stagger=\"false\" style=\"style_512\" tickFrameStyle=\"style_510\"/>\n" +
    "        </axis>\n" +
    "      </dimension>\n" +
    "      <dimension domain=\"domain7\" unionDomain=\"true\" upperMargin=\"5%\">\n" +
    "        <axis combineAxisLabels=\"true\" repeat=\"never\" style=\"axis_axisy_1s\">\n" +
    "          <label style=\"style_520\" textFrameStyle=\"style_518\">\n" +
    "            <text>Count</text>\n" +
    "          </label>\n" +
    "          <majorTicks base=\"0\" labelAngle=\"0\" markStyle=\"majorTicks_axis_axisy_1markStyle\" stagger=\"false\" style=\"style_525\" tickFrameStyle=\"style_523\"/>\n" +
    "        </axis>\n" +
    "      </dimension>\n" +
    "    </coordinates>\n" +
    "    <facetLayout topDown=\"false\"/>\n" +
    "    <interval id=\"element_bar_1\" dot=\"false\" labelCollisionHandling=\"none\" name=\"element_bar_1\" showCollidingLabels=\"true\" style=\"element_bar_1s\">\n" +
    "      <x variable=\"variable4\"/>\n" +
    "      <y variable=\"variable5\"/>\n" +
    "    </interval>\n" +
    "  </graph>\n" +
    "  <!--  Styles  -->\n" +
    "  <style font-family=\"Arial\" font-size=\"8pt;6pt\" stroke-linecap=\"butt\" text-fit=\"true\">\n" +
    "    <style id=\"frame_graph_1s\" color=\"white\" color2=\"transparent\"/>\n" +
    "    <style id=\"frame_data_1s\" color=\"transparent\" color2=\"transparent\"/>\n" +
    "    <style id=\"facetLabel_data_1s\" color=\"#F0F0F0\" color2=\"black\"/>\n" +
    "    <style id=\"element_bar_1s\" color=\"#D3CE97\" color2=\"black\" depth=\"75%\" pattern=\"0\" width=\"75%\"/>\n" +
    "    <style id=\"axis_axisx_1s\" color=\"black\" stroke-width=\"0.5pt\"/>\n" +
    "    <style id=\"majorTicks_axis_axisx_1markStyle\" color=\"black\" stroke-width=\"1pt\"/>\n" +
    "    <style id=\"axis_axisy_1s\" color=\"black\" stroke-width=\"0.5pt\"/>\n" +
    "    <style id=\"majorTicks_axis_axisy_1markStyle\" color=\"black\" stroke-width=\"1pt\"/>\n" +
    "    <style id=\"style_505\" visible=\"false\"/>\n" +
    "    <style id=\"style_507\" color=\"black\" color2=\"transparent\" font-size=\"11pt;7pt\" font-weight=\"bold\" margin=\"2px\" padding=\"1px\"/>\n" +
    "    <style id=\"style_510\" visible=\"false\"/>\n" +
    "    <style id=\"style_512\" color=\"black\" font-size=\"8pt;6pt\"/>\n" +
    "    <style id=\"style_518\" visible=\"false\"/>\n" +
    "    <style id=\"style_520\" color=\"black\" color2=\"transparent\" font-size=\"11pt;7pt\" font-weight=\"bold\" margin=\"2px\" padding=\"1px\"/>\n" +
    "    <style id=\"style_523\" visible=\"false\"/>\n" +
    "    <style id=\"style_525\" color=\"black\" font-size=\"8pt;6pt\"/>\n" +
    "  </style>\n" +
    "  <!--  Style Cycles  -->\n" +
    "</visualization>";

  /**
   * The whole scenario is built in one method, and each step works on objects taken from or
   * registered in the same parsed specification.
   */
  public void testSettings() throws IOException, VisualizationException {
    // Any exception from reading or parsing propagates and fails the test, since the method
    // declares both checked types.
    VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(xml));

    // The element is looked up by the id attribute given in the XML, and the cast assumes that id
    // names an element.
    ElementSpecification elem = (ElementSpecification)visSpec.getSpecification("element_bar_1");

    //source0: embedded string source
    EmbeddedSourceSpecification sourceSpec = (EmbeddedSourceSpecification) visSpec.getSpecification("source0");

    // Creates a variable over the third source column, which none of the variables declared in the
    // XML reads. It refers to the parsed source object rather than to its id.
    VariableSpecification var = new SourceVariableSpecification("variable4_exceptions_col", sourceSpec, true);
    // The variable is registered on the specification before any aesthetic refers to it.
    visSpec.addVariable(var);

    // The cycle holds a single style whose only setting is the color yellow.
    CycleSpecification cycleSpec = new CycleSpecification();
    StyleSpecification styleSpec = new StyleSpecification();
    styleSpec.setColor(Color.yellow);
    cycleSpec.addStyle(styleSpec);

    // Binds the aesthetic to the new variable.
    StyleAestheticSpecification styleBy = new StyleAestheticSpecification(var);

    // The aesthetic is attached before it has a cycle, so the cycle set below can reach the
    // specification only through an aesthetic already in place.
    elem.addAesthetic(styleBy);

    // Wraps the single cycle in the style-cycle container that the aesthetic accepts.
    StyleCycleSpecification styleCycle = new StyleCycleSpecification();
    styleCycle.addCycleChild(cycleSpec);
    styleBy.setStyleCycle(styleCycle);

    // The XML declares no cycle, so a count of exactly one means the specification reports the
    // cycle set on the aesthetic. Zero would mean it was missed, and two would mean it was
    // registered twice.
    assertEquals(1, visSpec.getStyleCycleSpecifications().length);

  }

}

/*
 * Exercises AutoTitleAction against visualization specifications parsed from inline XML, and
 * checks the axis labels and legend titles it leaves behind. Each test builds a
 * VisualizationSpecification from a string through getVisualizationSpecification and may first
 * change it with other actions. It then calls modify on an AutoTitleAction and walks every
 * AxisSpecification and LegendSpecification found below the root, comparing the first text of each
 * label. getXml supplies three untitled graphs with two color legends, and getAlreadyTitledXml
 * supplies one graph whose axes and legend already carry hand-written titles. Together the tests
 * expect a title to come from a variable's label when one is set, otherwise from its source column
 * name, and existing titles to be kept unless replace is true.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.action.variable.SetVariableLabelAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

// Tests the AutoTitleAction class
public class AutoTitleActionTest extends TestCase {
    /**
     * The XML has no label elements on any axis or legend, so every title checked here must have
     * been created by the action. The expected texts are the sourceName values of the bound
     * variables, not their ids. In all three graphs x binds life (LIFE_EXP) and y binds death
     * (DEATH_RT), and the two legends target colors bound to gov (GOV) and gdp (GDP).
     */
    public void testAutoTitle() throws IOException, VisualizationException {
        // get and parse XML to build elements
        String xml = AutoTitleActionTest.getXml();
        // A parse failure surfaces as IOException or VisualizationException and ends the test as
        // an error rather than an assertion failure.
        VisualizationSpecification visSpec = AutoTitleActionTest.getVisualizationSpecification(xml);

        // run AutoTitleAction
        (new AutoTitleAction()).modify(visSpec);

        // check axis labels
        AxisSpecification[] axisSpecs = visSpec.findDescendantsOfType(AxisSpecification.class);
        // Unlabeled axes are skipped, so this loop only constrains axes the action did title; it
        // does not require every axis to get one.
        for (int i = 0; i < axisSpecs.length; i++) {
            if (axisSpecs[i].getLabel() != null) {
                // Only the first text specification of a label is read, so a label with an empty
                // text array would throw here instead of failing an assertion.
                String text = axisSpecs[i].getLabel().getTextSpecifications()[0].getText();
                // Either name is accepted on any axis, so this check does not pin which dimension
                // gets which title. Any other text fails, including a facet variable name such as
                // URBAN or LEADER if the search returns a labeled facet-level axis.
                assertTrue(text.equals("DEATH_RT") || text.equals("LIFE_EXP"));
            }
        }

        // check legend labels
        LegendSpecification[] legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
        // Neither legend in getXml has a label, so this loop requires the action to add a title
        // child to each legend it finds.
        for (int i = 0; i < legendSpecs.length; i++) {
            // Checked before dereferencing, so a missing title is reported as an assertion failure
            // rather than as a NullPointerException on the next line.
            assertNotNull(legendSpecs[i].getTitleChild());
            String text = legendSpecs[i].getTitleChild().getTextSpecifications()[0].getText();
            // legend_102189 targets color_102150, which is bound to gov, and legend_102197 targets
            // color_102172, which is bound to gdp, giving GOV and GDP.
            assertTrue(text.equals("GDP") || text.equals("GOV"));
        }
    }

    /**
     * Runs three AutoTitleAction passes on the same specification in turn: the no-argument
     * constructor, then an explicit FALSE, then TRUE. Each pass sees the titles left by the one
     * before it, so the order matters. Moving the TRUE pass earlier would make the later checks
     * for hand-written text fail.
     */
    public void testAutoTitleWithReplace() throws IOException, VisualizationException {
        // get and parse XML to build elements
        String xml = AutoTitleActionTest.getAlreadyTitledXml();
        // Every axis and the legend in this XML already carry a label whose text differs from the
        // variable's source name.
        VisualizationSpecification visSpec = AutoTitleActionTest.getVisualizationSpecification(xml);

        // run AutoTitleAction
        (new AutoTitleAction()).modify(visSpec);

        // check axis labels
        AxisSpecification[] axisSpecs = visSpec.findDescendantsOfType(AxisSpecification.class);
        for (int i = 0; i < axisSpecs.length; i++) {
            // The interval graph's three dimension axes are all labeled in the fixture, so none
            // should be skipped here.
            if (axisSpecs[i].getLabel() != null) {
                String text = axisSpecs[i].getLabel().getTextSpecifications()[0].getText();
                // Getting the hand-written texts back shows that the no-argument action keeps
                // existing titles instead of overwriting them.
                assertTrue(text.equals("Leader") || text.equals("Government") || text.equals("Percent of Population"));
            }
        }

        // check legend labels
        LegendSpecification[] legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
        for (int i = 0; i < legendSpecs.length; i++) {
            // The legend already had a label in the fixture, so a null here would mean a pass
            // removed the title.
            assertNotNull(legendSpecs[i].getTitleChild());
            String text = legendSpecs[i].getTitleChild().getTextSpecifications()[0].getText();
            // The only legend, over the color bound to gov, keeps its existing title Gov.
            assertTrue(text.equals("Gov"));
        }

        // run AutoTitleAction with replace = false
        (new AutoTitleAction(Boolean.FALSE)).modify(visSpec);

        // check axis labels
        axisSpecs = visSpec.findDescendantsOfType(AxisSpecification.class);
        // The expectations after the explicit FALSE pass are the same as after the default pass,
        // so on titled input the test treats FALSE and the no-argument form alike.
        for (int i = 0; i < axisSpecs.length; i++) {
            if (axisSpecs[i].getLabel() != null) {
                String text = axisSpecs[i].getLabel().getTextSpecifications()[0].getText();
                // Same accepted set as before, so the FALSE pass must leave every hand-written
                // axis title untouched.
                assertTrue(text.equals("Leader") || text.equals("Government") || text.equals("Percent of Population"));
            }
        }

        // check legend labels
        legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
        for (int i = 0; i < legendSpecs.length; i++) {
            assertNotNull(legendSpecs[i].getTitleChild());
            String text = legendSpecs[i].getTitleChild().getTextSpecifications()[0].getText();
            // Gov still present after the FALSE pass confirms that legend titles follow the same
            // keep rule as axis titles.
            assertTrue(text.equals("Gov"));
        }

        // run AutoTitleAction with replace = true
        (new AutoTitleAction(Boolean.TRUE)).modify(visSpec);

        // check axis labels
        axisSpecs = visSpec.findDescendantsOfType(AxisSpecification.class);
        // With replace set to TRUE, every existing title is rebuilt from the data.
        for (int i = 0; i < axisSpecs.length; i++) {
            if (axisSpecs[i].getLabel() != null) {
                String text = axisSpecs[i].getLabel().getTextSpecifications()[0].getText();
                // Worked case: the y axis binds the variable id population, whose sourceName is
                // POP_1983, so the new text is POP_1983 and not population. The x axis gives
                // LEADER from leader, and the z axis gives GOV from gov.
                assertTrue(text.equals("LEADER") || text.equals("GOV") || text.equals("POP_1983"));
            }
        }

        // check legend labels
        legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
        // The axis and legend arrays are fetched again after each pass rather than reusing the
        // earlier ones.
        for (int i = 0; i < legendSpecs.length; i++) {
            assertNotNull(legendSpecs[i].getTitleChild());
            String text = legendSpecs[i].getTitleChild().getTextSpecifications()[0].getText();
            // The old title Gov and the new GOV differ only in case, and equals is case-sensitive,
            // so this check tells the replaced title apart from the old one.
            assertTrue(text.equals("GOV"));
        }
    }

    /**
     * Sets labels on four variables by id before titling, so the action must prefer a variable's
     * label over its sourceName. The label actions run first so the labels already exist when the
     * titles are derived.
     */
    public void testAutoTitleUsingLabels() throws IOException, VisualizationException {
        // get and parse XML to build elements
        String xml = AutoTitleActionTest.getXml();
        VisualizationSpecification visSpec = AutoTitleActionTest.getVisualizationSpecification(xml);

        // add labels
        (new SetVariableLabelAction("death", "Death Rate")).modify(visSpec);
        (new SetVariableLabelAction("life", "Life Expectancy")).modify(visSpec);
        (new SetVariableLabelAction("gdp", "Gross Domestic Product")).modify(visSpec);
        (new SetVariableLabelAction("gov", "Government")).modify(visSpec);

        // run AutoTitleAction
        (new AutoTitleAction()).modify(visSpec);

        // check axis labels
        AxisSpecification[] axisSpecs = visSpec.findDescendantsOfType(AxisSpecification.class);
        // Same traversal as testAutoTitle, over the same untitled fixture, so any difference in
        // text comes only from the variable labels.
        for (int i = 0; i < axisSpecs.length; i++) {
            if (axisSpecs[i].getLabel() != null) {
                String text = axisSpecs[i].getLabel().getTextSpecifications()[0].getText();
                // death and life were labeled Death Rate and Life Expectancy, and these texts take
                // the place of DEATH_RT and LIFE_EXP from the first test.
                assertTrue(text.equals("Death Rate") || text.equals("Life Expectancy"));
            }
        }

        // check legend labels
        LegendSpecification[] legendSpecs = visSpec.findDescendantsOfType(LegendSpecification.class);
        // Both legends must again receive a title, now taken from the labels.
        for (int i = 0; i < legendSpecs.length; i++) {
            assertNotNull(legendSpecs[i].getTitleChild());
            String text = legendSpecs[i].getTitleChild().getTextSpecifications()[0].getText();
            // The labels set on gdp and gov become the two legend titles.
            assertTrue(text.equals("Gross Domestic Product") || text.equals("Government"));
        }
    }

    /**
     * Package-private helper that parses a VizML document held in a String. Wrapping the string in
     * a StringReader lets the VisualizationSpecification constructor read it as a character
     * stream, and any exception the constructor throws passes straight to the calling test.
     */
    static VisualizationSpecification getVisualizationSpecification(String xml) throws IOException, VisualizationException {
        Reader reader = new StringReader(xml);
        return new VisualizationSpecification(reader);
    }

    /**
     * Package-private fixture, so it can be called from other classes in this package. Its leading
     * XML comment lists, as GPL statements, the data and graph definitions that the markup below
     * spells out.
     */
    static String getXml() {
        // The first graph has no color and so no legend. The second colors by gov and attaches to
        // legend_102189 on its right. The third colors by gdp, is faceted by urban and leader with
        // an axis for each facet level, and attaches to legend_102197.
        return "<?xml version=\"1.0\"?>\n" +
                "\n" +
                "<!--\n" +
                "COMMENT: GPL\n" +
                "SOURCE: world = csvSource(file(\"../data/ourworld.csv\"))\n" +
                "DATA: gov = col(source(world), name(\"GOV\"), unit.category())\n" +
                "DATA: gdp = col(source(world), name(\"GDP\"), unit.category())\n" +
                "DATA: leader = col(source(world), name(\"LEADER\"), unit.category())\n" +
                "DATA: urban = col(source(world), name(\"URBAN\"), unit.category())\n" +
                "DATA: pop1983 = col(source(world), name(\"POP_1983\"))\n" +
                "DATA: birth = col(source(world), name(\"BIRTH_RT\"))\n" +
                "DATA: death = col(source(world), name(\"DEATH_RT\"))\n" +
                "DATA: life = col(source(world), name(\"LIFE_EXP\"))\n" +
                "\n" +
                "GRAPH: begin(origin(0.0px, 0px), scale(120.0px, 120.0px))\n" +
                "ELEMENT: point(position(life*death))\n" +
                "GRAPH: end()\n" +
                "\n" +
                "GRAPH: begin(origin(0.0px, 160px), scale(120.0px, 120.0px))\n" +
                "ELEMENT: point(position(life*death), color(gov))\n" +
                "GRAPH: end()\n" +
                "\n" +
                "GRAPH: begin(origin(200px, 0px), scale(200.0px, 200.0px))\n" +
                "ELEMENT: point(position(life*death*urban*leader), color(gdp))\n" +
                "GRAPH: end()\n" +
                "-->\n" +
                "\n" +
                "<visualization id=\"visualization_102121\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
                "  <!--  Data  -->\n" +
                "  <delimitedFileSource id=\"delimitedFileSource_102122\" fileName=\"../data/ourworld.csv\"/>\n" +
                "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_102122\" sourceName=\"GOV\"/>\n" +
                "  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource_102122\" sourceName=\"GDP\"/>\n" +
                "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_102122\" sourceName=\"LEADER\"/>\n" +
                "  <sourceVariable id=\"urban\" categorical=\"true\" source=\"delimitedFileSource_102122\" sourceName=\"URBAN\"/>\n" +
                "  <sourceVariable id=\"pop1983\" categorical=\"false\" source=\"delimitedFileSource_102122\" sourceName=\"POP_1983\"/>\n" +
                "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_102122\" sourceName=\"BIRTH_RT\"/>\n" +
                "  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_102122\" sourceName=\"DEATH_RT\"/>\n" +
                "  <sourceVariable id=\"life\" categorical=\"false\" source=\"delimitedFileSource_102122\" sourceName=\"LIFE_EXP\"/>\n" +
                "  <!--  Structure  -->\n" +
                "  <graph id=\"graph_102138\" axesOutside=\"true\">\n" +
                "    <!--  Size  -->\n" +
                "    <location id=\"location_102177\" method=\"fixed\" part=\"left\" value=\"0px\"/>\n" +
                "    <location id=\"location_102178\" method=\"fixed\" part=\"right\" value=\"120px\"/>\n" +
                "    <location id=\"location_102179\" method=\"fixed\" part=\"top\" value=\"160px\"/>\n" +
                "    <location id=\"location_102180\" method=\"fixed\" part=\"bottom\" value=\"280px\"/>\n" +
                "    <coordinates id=\"coordinates_102131\">\n" +
                "      <dimension id=\"dimension_102132\">\n" +
                "        <axis id=\"axis_102133\">\n" +
                "          <majorTicks id=\"majorTicks_102134\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "      <dimension id=\"dimension_102135\">\n" +
                "        <axis id=\"axis_102136\">\n" +
                "          <majorTicks id=\"majorTicks_102137\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "    </coordinates>\n" +
                "    <point id=\"point_102139\" dot=\"true\">\n" +
                "      <x variable=\"life\"/>\n" +
                "      <y variable=\"death\"/>\n" +
                "    </point>\n" +
                "  </graph>\n" +
                "  <graph id=\"graph_102147\" axesOutside=\"true\">\n" +
                "    <!--  Size  -->\n" +
                "    <location id=\"location_102181\" method=\"fixed\" part=\"left\" value=\"0px\"/>\n" +
                "    <location id=\"location_102182\" method=\"fixed\" part=\"right\" value=\"120px\"/>\n" +
                "    <location id=\"location_102183\" method=\"fixed\" part=\"top\" value=\"0px\"/>\n" +
                "    <location id=\"location_102184\" method=\"fixed\" part=\"bottom\" value=\"120px\"/>\n" +
                "    <location id=\"location_102196\" method=\"attach\" part=\"right\" target=\"legend_102189\"/>\n" +
                "    <coordinates id=\"coordinates_102140\">\n" +
                "      <dimension id=\"dimension_102141\">\n" +
                "        <axis id=\"axis_102142\">\n" +
                "          <majorTicks id=\"majorTicks_102143\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "      <dimension id=\"dimension_102144\">\n" +
                "        <axis id=\"axis_102145\">\n" +
                "          <majorTicks id=\"majorTicks_102146\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "    </coordinates>\n" +
                "    <point id=\"point_102148\" dot=\"true\" style=\"style_102149\">\n" +
                "      <color id=\"color_102150\" affect=\"main\" clamp=\"true\" variable=\"gov\"/>\n" +
                "      <x variable=\"life\"/>\n" +
                "      <y variable=\"death\"/>\n" +
                "    </point>\n" +
                "  </graph>\n" +
                "  <graph id=\"graph_102169\" axesOutside=\"true\">\n" +
                "    <!--  Size  -->\n" +
                "    <location id=\"location_102185\" method=\"fixed\" part=\"left\" value=\"200px\"/>\n" +
                "    <location id=\"location_102186\" method=\"fixed\" part=\"right\" value=\"400px\"/>\n" +
                "    <location id=\"location_102187\" method=\"fixed\" part=\"top\" value=\"80px\"/>\n" +
                "    <location id=\"location_102188\" method=\"fixed\" part=\"bottom\" value=\"280px\"/>\n" +
                "    <location id=\"location_102204\" method=\"attach\" part=\"right\" target=\"legend_102197\"/>\n" +
                "    <coordinates id=\"coordinates_102151\">\n" +
                "      <dimension id=\"dimension_102152\">\n" +
                "        <axis id=\"axis_102153\">\n" +
                "          <majorTicks id=\"majorTicks_102154\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "      <dimension id=\"dimension_102155\">\n" +
                "        <axis id=\"axis_102156\">\n" +
                "          <majorTicks id=\"majorTicks_102157\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "    </coordinates>\n" +
                "    <faceting id=\"faceting_102159\" method=\"dot\">\n" +
                "      <dot id=\"dot_102158\">\n" +
                "        <variableReference ref=\"urban\"/>\n" +
                "        <variableReference ref=\"leader\"/>\n" +
                "      </dot>\n" +
                "    </faceting>\n" +
                "    <facetLayout id=\"facetLayout_102162\">\n" +
                "      <facetLevel id=\"facetLevel_102165\" gap=\"20px\" level=\"1\">\n" +
                "        <axis id=\"axis_102163\">\n" +
                "          <majorTicks id=\"majorTicks_102164\"/>\n" +
                "        </axis>\n" +
                "      </facetLevel>\n" +
                "      <facetLevel id=\"facetLevel_102168\" gap=\"20px\" level=\"2\">\n" +
                "        <axis id=\"axis_102166\">\n" +
                "          <majorTicks id=\"majorTicks_102167\"/>\n" +
                "        </axis>\n" +
                "      </facetLevel>\n" +
                "    </facetLayout>\n" +
                "    <point id=\"point_102170\" dot=\"true\" style=\"style_102171\">\n" +
                "      <color id=\"color_102172\" affect=\"main\" clamp=\"true\" variable=\"gdp\"/>\n" +
                "      <x variable=\"life\"/>\n" +
                "      <y variable=\"death\"/>\n" +
                "    </point>\n" +
                "  </graph>\n" +
                "  <legend id=\"legend_102189\">\n" +
                "    <!--  Size  -->\n" +
                "    <location id=\"location_102192\" method=\"fixed\" part=\"left\" value=\"120px\"/>\n" +
                "    <location id=\"location_102193\" method=\"sizeToContent\" part=\"width\"/>\n" +
                "    <location id=\"location_102194\" method=\"sizeToContent\" part=\"height\"/>\n" +
                "    <location id=\"location_102195\" method=\"fixed\" part=\"top\" value=\"0px\"/>\n" +
                "    <legendTarget id=\"legendTarget_102190\" target=\"color_102150\"/>\n" +
                "  </legend>\n" +
                "  <legend id=\"legend_102197\">\n" +
                "    <!--  Size  -->\n" +
                "    <location id=\"location_102200\" method=\"fixed\" part=\"left\" value=\"400px\"/>\n" +
                "    <location id=\"location_102201\" method=\"sizeToContent\" part=\"width\"/>\n" +
                "    <location id=\"location_102202\" method=\"sizeToContent\" part=\"height\"/>\n" +
                "    <location id=\"location_102203\" method=\"fixed\" part=\"top\" value=\"80px\"/>\n" +
                "    <legendTarget id=\"legendTarget_102198\" target=\"color_102172\"/>\n" +
                "  </legend>\n" +
                "  <!--  Styles  -->\n" +
                "  <style id=\"style_102149\" opacity=\"1\"/>\n" +
                "  <style id=\"style_102171\" opacity=\"1\"/>\n" +
                "</visualization>";
    }

    /**
     * Private fixture holding one interval graph whose three dimension axes already read Leader,
     * Percent of Population and Government, and whose one legend already reads Gov. The y
     * variable's id, population, differs from its sourceName, POP_1983, which lets the replace
     * pass show that titles come from sourceName.
     */
    private static String getAlreadyTitledXml() {
        // The interval binds both its z axis and its color to gov, and legend_27 targets that
        // color through color_25, so after replacement the z axis title and the legend title both
        // become GOV.
        return "<?xml version=\"1.0\"?>\n" +
                "\n" +
                "<visualization id=\"visualization_1\" style=\"style_41\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
                "  <!--  Data  -->\n" +
                "  <delimitedFileSource id=\"delimitedFileSource_2\" fileName=\"../data/ourworld.csv\"/>\n" +
                "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_2\" sourceName=\"GOV\"/>\n" +
                "  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource_2\" sourceName=\"LEADER\"/>\n" +
                "  <sourceVariable id=\"population\" categorical=\"false\" source=\"delimitedFileSource_2\" sourceName=\"POP_1983\"/>\n" +
                "  <!--  Structure  -->\n" +
                "  <graph id=\"graph_22\" cellStyle=\"style_44\">\n" +
                "    <!--  Size  -->\n" +
                "    <location id=\"location_30\" method=\"fixed\" part=\"left\" value=\"0%\"/>\n" +
                "    <location id=\"location_34\" method=\"attach\" part=\"right\" target=\"legend_27\"/>\n" +
                "    <location id=\"location_35\" method=\"sizeToContent\" part=\"width\"/>\n" +
                "    <coordinates id=\"coordinates_6\">\n" +
                "      <dimension id=\"dimension_7\">\n" +
                "        <axis id=\"axis_8\">\n" +
                "          <label id=\"label_9\">\n" +
                "            <text id=\"text_10\">Leader</text>\n" +
                "          </label>\n" +
                "          <majorTicks id=\"majorTicks_11\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "      <dimension id=\"dimension_12\">\n" +
                "        <axis id=\"axis_13\">\n" +
                "          <label id=\"label_14\">\n" +
                "            <text id=\"text_15\">Percent of Population</text>\n" +
                "          </label>\n" +
                "          <majorTicks id=\"majorTicks_16\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "      <dimension id=\"dimension_17\">\n" +
                "        <axis id=\"axis_18\">\n" +
                "          <label id=\"label_19\">\n" +
                "            <text id=\"text_20\">Government</text>\n" +
                "          </label>\n" +
                "          <majorTicks id=\"majorTicks_21\"/>\n" +
                "        </axis>\n" +
                "      </dimension>\n" +
                "    </coordinates>\n" +
                "    <interval id=\"interval_23\" dot=\"true\" style=\"style_24\">\n" +
                "      <summaryStatistic id=\"summaryStatistic_26\" method=\"percent\" summaryBase=\"coordinate\" summaryIndex=\"3\"/>\n" +
                "      <color id=\"color_25\" affect=\"main\" clamp=\"true\" split=\"false\" variable=\"gov\"/>\n" +
                "      <x variable=\"leader\"/>\n" +
                "      <y variable=\"population\"/>\n" +
                "      <z variable=\"gov\"/>\n" +
                "    </interval>\n" +
                "  </graph>\n" +
                "  <legend id=\"legend_27\">\n" +
                "    <!--  Size  -->\n" +
                "    <location id=\"location_31\" method=\"sizeToContent\" part=\"width\"/>\n" +
                "    <location id=\"location_32\" method=\"sizeToContent\" part=\"height\"/>\n" +
                "    <location id=\"location_33\" method=\"fixed\" part=\"right\" value=\"100%\"/>\n" +
                "    <location id=\"location_36\" method=\"fixed\" part=\"top\" value=\"8%\"/>\n" +
                "    <label id=\"label_37\">\n" +
                "      <text id=\"text_38\">Gov</text>\n" +
                "    </label>\n" +
                "    <legendTarget id=\"legendTarget_28\" target=\"color_25\"/>\n" +
                "  </legend>\n" +
                "  <!--  Styles  -->\n" +
                "  <style id=\"style_24\" color=\"purple\" color2=\"black\" opacity=\"1\" opacity2=\"1\" size=\"30%\"/>\n" +
                "  <style id=\"style_41\" padding=\"20px\"/>\n" +
                "  <style id=\"style_44\" color=\"cyan\" color2=\"black\"/>\n" +
                "</visualization>";
    }
}

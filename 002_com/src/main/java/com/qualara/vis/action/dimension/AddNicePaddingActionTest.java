/*
 * Exercises AddNicePaddingAction on three kinds of parsed visualization: a scatter of points with
 * a sum statistic, a binned count histogram, and an interval or area element that carries only a y
 * variable and no statistic. Each test parses its XML through getVisualizationSpec and checks that
 * no dimension starts with a lower or upper margin. It then runs modify on the whole specification
 * and reads the dimensions again. The expected margin in every assert is the shared pad field, so
 * its value fixes what the action must write.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import java.io.StringReader;

import junit.framework.TestCase;

public class AddNicePaddingActionTest extends TestCase
{
    /**
     * Expected margin of 4 percent, compared by equals against what the action sets on each padded
     * side; changing it changes the expectation for all four tests.
     */
    Length pad = new Length(4f, UnitType.PERCENT);

    /**
     * For points with a sum statistic, every dimension must receive the pad on both sides; the
     * loop covers however many dimensions the XML yields, which here is two.
     */
    public void testScatter() throws VisualizationException
    {
        VisualizationSpecification visSpec = getVisualizationSpec(getPointsXml());
        DimensionSpecification[] dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        for (int i = 0; i < dimSpecs.length; i++)
        {
            assertNull(dimSpecs[i].getLowerMargin());
            assertNull(dimSpecs[i].getUpperMargin());
        }

        AddNicePaddingAction action = new AddNicePaddingAction();
        action.modify(visSpec);
        // The dimensions are looked up again after the action rather than reusing the earlier
        // array, so any dimension object the action adds or replaces is also checked.
        dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        for (int i = 0; i < dimSpecs.length; i++)
        {
            assertEquals(pad, dimSpecs[i].getLowerMargin());
            assertEquals(pad, dimSpecs[i].getUpperMargin());
        }

    }

    /**
     * The histogram bins x and counts into the second dimension; the asserts require both margins
     * on the first dimension, but only an upper margin on the second, whose lower margin must stay
     * null.
     */
    public void testHistogram() throws VisualizationException
    {
        VisualizationSpecification visSpec = getVisualizationSpec(getHistogramXml());
        DimensionSpecification[] dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        for (int i = 0; i < dimSpecs.length; i++)
        {
            assertNull(dimSpecs[i].getLowerMargin());
            assertNull(dimSpecs[i].getUpperMargin());
        }

        AddNicePaddingAction action = new AddNicePaddingAction();
        action.modify(visSpec);
        dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        // The fixed indexes assume the lookup returns the two declared dimensions in the order
        // they appear in the XML: first the binned one, then the one labelled Count.
        assertEquals(pad, dimSpecs[0].getLowerMargin());
        assertEquals(pad, dimSpecs[0].getUpperMargin());
        assertNull(dimSpecs[1].getLowerMargin());
        assertEquals(pad, dimSpecs[1].getUpperMargin());
    }

    /**
     * An interval with only a y variable and no statistic must be padded like the histogram: both
     * sides on the first dimension, the upper side only on the second.
     */
    public void testIntervalNoStatistic() throws VisualizationException
    {
        VisualizationSpecification visSpec = getVisualizationSpec(getElementNoStatXml("interval"));
        DimensionSpecification[] dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        for (int i = 0; i < dimSpecs.length; i++)
        {
            assertNull(dimSpecs[i].getLowerMargin());
            assertNull(dimSpecs[i].getUpperMargin());
        }

        AddNicePaddingAction action = new AddNicePaddingAction();
        action.modify(visSpec);
        dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        assertEquals(pad, dimSpecs[0].getLowerMargin());
        assertEquals(pad, dimSpecs[0].getUpperMargin());
        assertNull(dimSpecs[1].getLowerMargin());
        assertEquals(pad, dimSpecs[1].getUpperMargin());
    }

    /**
     * The same template with an area element must give exactly the same margins as the interval
     * case, so both element kinds are held to one expectation when no statistic is present.
     */
    public void testAreaNoStatistic() throws VisualizationException
    {
        VisualizationSpecification visSpec = getVisualizationSpec(getElementNoStatXml("area"));
        DimensionSpecification[] dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        for (int i = 0; i < dimSpecs.length; i++)
        {
            assertNull(dimSpecs[i].getLowerMargin());
            assertNull(dimSpecs[i].getUpperMargin());
        }

        AddNicePaddingAction action = new AddNicePaddingAction();
        action.modify(visSpec);
        dimSpecs = visSpec
                .findDescendantsOfType(DimensionSpecification.class);
        assertEquals(pad, dimSpecs[0].getLowerMargin());
        assertEquals(pad, dimSpecs[0].getUpperMargin());
        assertNull(dimSpecs[1].getLowerMargin());
        assertEquals(pad, dimSpecs[1].getUpperMargin());
    }

    /**
     * Parses the XML into a specification, and any exception fails the test at once; because
     * fail() throws, the trailing null return is never reached.
     */
    private VisualizationSpecification getVisualizationSpec(String xml)
    {
        try
        {
            return new VisualizationSpecification(new StringReader(xml));
        }
        catch (Exception e)
        {
            fail();
        }
        return null;
    }

    /**
     * Two dimensions, the second tied to an interval domain with a union flag and a linear scale,
     * under a point element with a sum statistic over x and y; neither dimension declares a
     * margin.
     */
    private String getPointsXml()
    {
        return "<?xml version=\"1.0\"?>\n"
                + "\n"
                + "<visualization version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"
                + "  <!--  Data  -->\n"
                + "  <delimitedFileSource id=\"delimitedFileSource_63\" fileName=\"../data/ourworld.csv\"/>\n"
                + "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_63\" sourceName=\"GOV\"/>\n"
                + "  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_63\" sourceName=\"POP_1983\"/>\n"
                + "  <sourceVariable id=\"birth\" categorical=\"false\" source=\"delimitedFileSource_63\" sourceName=\"BIRTH_RT\"/>\n"
                + "  <intervalDomain id=\"intervalDomain_71\">\n"
                + "    <range/>\n"
                + "  </intervalDomain>\n"
                + "  <!--  Structure  -->\n"
                + "  <graph>\n"
                + "    <coordinates>\n"
                + "      <dimension/>\n"
                + "      <dimension domain=\"intervalDomain_71\" unionDomain=\"true\">\n"
                + "        <scale method=\"linear\"/>\n"
                + "      </dimension>\n"
                + "    </coordinates>\n"
                + "    <point dot=\"true\" style=\"style_75\">\n"
                + "      <summaryStatistic method=\"sum\"/>\n"
                + "      <x variable=\"birth\"/>\n"
                + "      <y variable=\"pop\"/>\n"
                + "    </point>\n"
                + "  </graph>\n"
                + "  <!--  Styles  -->\n"
                + "  <style id=\"style_75\" symbol=\"star\"/>\n"
                + "</visualization>";
    }

    /**
     * The first dimension has an axis with major ticks every 1 unit, and the second has a linear
     * scale and a Count label; the interval bins x at width 0.4 and counts, so only x is given a
     * variable.
     */
    private String getHistogramXml()
    {
        return "<?xml version=\"1.0\"?>\n"
                + "<visualization version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"
                + "  <!--  Data  -->\n"
                + "  <delimitedFileSource id=\"delimitedFileSource_436\" fileName=\"../data/iris.csv\"/>\n"
                + "  <sourceVariable id=\"species\" categorical=\"true\" source=\"delimitedFileSource_436\" sourceName=\"SPECIES\"/>\n"
                + "  <sourceVariable id=\"sepalwidth\" categorical=\"false\" source=\"delimitedFileSource_436\" sourceName=\"SEPALWID\"/>\n"
                + "  <!--  Structure  -->\n"
                + "  <graph>\n"
                + "    <coordinates>\n"
                + "      <dimension>\n"
                + "        <axis>\n"
                + "          <label>\n"
                + "            <text>Population</text>\n"
                + "          </label>\n"
                + "          <majorTicks delta=\"1\"/>\n"
                + "        </axis>\n"
                + "      </dimension>\n"
                + "      <dimension>\n"
                + "        <scale method=\"linear\"/>\n"
                + "        <axis>\n"
                + "          <label>\n"
                + "            <text>Count</text>\n"
                + "          </label>\n"
                + "          <majorTicks/>\n"
                + "        </axis>\n"
                + "      </dimension>\n"
                + "    </coordinates>\n"
                + "    <interval dot=\"true\" style=\"style_465\">\n"
                + "      <binStatistic binWidth=\"0.4\" gridType=\"square\"/>\n"
                + "      <summaryStatistic method=\"count\"/>\n"
                + "      <x variable=\"sepalwidth\"/>\n"
                + "    </interval>\n"
                + "  </graph>\n"
                + "  <!--  Styles  -->\n"
                + "  <style id=\"style_465\" opacity=\".5\"/>\n"
                + "</visualization>";
    }

    /**
     * The element argument becomes both the opening and the closing tag name, so "area" yields an
     * area element; it holds only a y variable and no statistic, and the second dimension carries
     * the axis.
     */
    private String getElementNoStatXml(String element)
    {
        return "<?xml version=\"1.0\"?>\n"
                + "\n"
                + "<visualization style=\"visualizationStyle\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"
                + "  <!-- Data -->\n"
                + "  <delimitedFileSource id=\"delimitedFileSource\" fileName=\"../data/ourworld.csv\"/>\n"
                + "  <sourceVariable id=\"birth_rt\" categorical=\"false\" source=\"delimitedFileSource\" sourceName=\"BIRTH_RT\"/>\n"
                + "  <!-- Structure -->\n"
                + "  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n"
                + "    <coordinates>\n"
                + "      <dimension/>\n"
                + "      <dimension>\n"
                + "        <axis>\n"
                + "          <majorTicks style=\"majorTicksStyle\"/>\n"
                + "        </axis>\n"
                + "      </dimension>\n"
                + "    </coordinates>\n"
                + "    <"
                + element
                + "  dot=\"true\" style=\"intervalStyle\">\n"
                + "      <y variable=\"birth_rt\"/>\n"
                + "    </"
                + element
                + ">\n"
                + "  </graph>\n"
                + "  <!-- Styles -->\n"
                + "  <style id=\"intervalStyle\" color=\"#0268CB\" color2=\"black\" depth=\"80%\" font-family=\"Arial\" size=\"12px\"/>\n"
                + "  <style id=\"graphStyle\" font-family=\"Arial\"/>\n"
                + "  <style id=\"majorTicksStyle\" color=\"black\" font-family=\"Arial\" font-size=\"8pt\"/>\n"
                + "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n"
                + "  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" + "</visualization>";
    }
}

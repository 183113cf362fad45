/*
 * Exercises SetBinParametersAction on a scatterplot specification parsed from inline XML whose
 * point element holds a two-dimensional bin statistic. Each scenario parses a specification,
 * applies one or more actions through modify, then finds the bin statistic with
 * findDescendantsOfType and checks its per-variable arrays of count, width and start. The variable
 * argument is one-based, so variable 1 lands in array slot 0 and variable 3 in slot 2. A null
 * parameter restores that parameter's default. When no variable keeps a non-default value, the
 * test expects the whole array to become null. A second XML with no bin statistic checks that
 * modify then returns null.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

public class SetBinParametersActionTest extends TestCase
{
    
    /**
     * Covers the bin-count forms of the action, (variable, count) and (variable, count, start),
     * including resets made with null arguments.
     */
    public void testBinCount() throws IOException, VisualizationException {

        // Only the first scenario uses this copy. Later scenarios call getXml again and parse a
        // new specification, so counts set in one scenario cannot leak into the next one's
        // assertions.
        String xml = getXml();

        VisualizationSpecification visSpec;
        BinStatisticSpecification binStat[];
        
        // Set bin count for first variable
        visSpec = getVisualizationSpecification(xml);
        // Variable 1 with a count of 25 is expected in slot 0, so the action turns the one-based
        // variable number into a zero-based array index.
        new SetBinParametersAction( new Integer(1), new Integer(25) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( 25, binStat[0].getBinCount()[0] );

        // Set bin count for second variable
        visSpec = getVisualizationSpecification(getXml());
        // Variable 2 is expected to land in slot 1 of the count array.
        new SetBinParametersAction( new Integer(2), new Integer(25) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( 25, binStat[0].getBinCount()[1] );

        // Set bin count for third variable
        visSpec = getVisualizationSpecification(getXml());
        // The XML binds only x and y, yet the assertion reads slot 2. The count array must
        // therefore reach at least three entries when variable 3 is set.
        new SetBinParametersAction( new Integer(3), new Integer(25) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( 25, binStat[0].getBinCount()[2] );

        // Set bin count for first and second variable on same graph
        visSpec = getVisualizationSpecification(getXml());
        // Both actions modify the same specification, so the second call must keep the first
        // variable's count rather than rebuilding the array from scratch.
        new SetBinParametersAction( new Integer(1), new Integer(25) ).modify(visSpec);
        new SetBinParametersAction( new Integer(2), new Integer(25) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( 25, binStat[0].getBinCount()[0] );
        assertEquals( 25, binStat[0].getBinCount()[1] );
        
        // Set bin count for the first variable back to default (which is zero)
        new SetBinParametersAction( new Integer(1), (Integer) null ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        // After the null reset, slot 0 is expected to hold 0 rather than the array vanishing,
        // because variable 2 still holds 25 in slot 1. The (Integer) cast above selects the count
        // constructor over the width one.
        assertEquals( 0, binStat[0].getBinCount()[0] );

        // Set bin count and start value for a variable
        visSpec = getVisualizationSpecification(getXml());
        // The three-argument form sets count and start together; the start of 12.0 is expected in
        // slot 0 of the start array as a DataValue.
        new SetBinParametersAction( new Integer(1), new Integer(25), new DataValue(12.0) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( 25, binStat[0].getBinCount()[0] );
        // A delta of 0.0 demands exact equality; 12.0 is exactly representable as a double, so the
        // stored start must round-trip unchanged.
        assertEquals( 12.0, binStat[0].getBinStart()[0].toDouble(), 0.0 );

        // Set bin count and start value for a variable to default values
        new SetBinParametersAction( new Integer(1), (Integer) null, null ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        // This step reuses the specification from the previous step, where only variable 1 had
        // values. Resetting both count and start leaves no variable with a non-default value, so
        // both arrays are expected to be null rather than holding zero or null slots.
        assertNull( binStat[0].getBinStart() );
        assertNull( binStat[0].getBinCount() );
    }
    
    /**
     * Mirrors testBinCount for the width forms of the action. There the value is a DataValue and a
     * reset slot is expected to hold null rather than zero.
     */
    public void testBinWidth() throws IOException, VisualizationException {

        String xml = getXml();

        VisualizationSpecification visSpec;
        BinStatisticSpecification binStat[];
        
        // Set bin width for first variable
        visSpec = getVisualizationSpecification(xml);
        // A DataValue second argument selects bin width instead of bin count. The assertion
        // compares against a separately created DataValue of 25.0.
        new SetBinParametersAction( new Integer(1), new DataValue(25.0) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( new DataValue(25.0), binStat[0].getBinWidth()[0] );

        // Set bin width for second variable
        visSpec = getVisualizationSpecification(getXml());
        new SetBinParametersAction( new Integer(2), new DataValue(25.0) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( new DataValue(25.0), binStat[0].getBinWidth()[1] );

        // Set bin width for third variable
        visSpec = getVisualizationSpecification(getXml());
        new SetBinParametersAction( new Integer(3), new DataValue(25.0) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( new DataValue(25.0), binStat[0].getBinWidth()[2] );

        // Set bin width for first and second variable on same graph
        visSpec = getVisualizationSpecification(getXml());
        // As in the count test, the second action must leave the width already set for variable 1
        // in place.
        new SetBinParametersAction( new Integer(1), new DataValue(25.0) ).modify(visSpec);
        new SetBinParametersAction( new Integer(2), new DataValue(25.0) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( new DataValue(25.0), binStat[0].getBinWidth()[0] );
        assertEquals( new DataValue(25.0), binStat[0].getBinWidth()[1] );
        
        // Set bin width for the first variable back to default (which is null)
        new SetBinParametersAction( new Integer(1), (DataValue) null ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        // Slot 0 is expected to be null while the array itself survives, because variable 2 still
        // holds a width of 25. The (DataValue) cast above selects the width constructor.
        assertNull( binStat[0].getBinWidth()[0] );

        // Set bin width and start value for a variable
        visSpec = getVisualizationSpecification(getXml());
        // Width and start are set together for variable 1, landing in slot 0 of their respective
        // arrays.
        new SetBinParametersAction( new Integer(1), new DataValue(25.0), new DataValue(12.0) ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertEquals( new DataValue(25.0), binStat[0].getBinWidth()[0] );
        assertEquals( 12.0, binStat[0].getBinStart()[0].toDouble(), 0.0 );

        // Set bin width and start value for a variable to default values
        new SetBinParametersAction( new Integer(1), (DataValue) null, null ).modify(visSpec);
        binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
        assertNull( binStat[0].getBinStart() );
        // As in the count case, clearing the only variable that had values is expected to null out
        // both the width and the start arrays.
        assertNull( binStat[0].getBinWidth() );
    }
    
    /**
     * Checks the case where the parsed specification contains nothing that bins its data.
     */
    public void testWithNoBinning() throws IOException, VisualizationException {
        String xml;
        VisualizationSpecification visSpec;

        xml = getXmlNoBinning();

        visSpec = getVisualizationSpecification(xml);

        // With no binStatistic element in the XML, the action is expected to find nothing to
        // change and return null from modify instead of adding a statistic.
        assertNull( (new SetBinParametersAction( new Integer(1), new Integer(25) ).modify(visSpec)) );
    }
    
    /**
     * Creates a VisualizationSpecification from an xml string.
     */
    static VisualizationSpecification getVisualizationSpecification(String xml)
            throws IOException, VisualizationException {
        Reader reader;
        VisualizationSpecification visSpec;

        reader = new StringReader(xml);
        // Parses the XML through the reader-based constructor. Any IOException or
        // VisualizationException propagates to the calling test, which JUnit then reports as an
        // error.
        visSpec = new VisualizationSpecification(reader);
        
        return visSpec;
    }
    
    /**
     * Get XML string with bin statistic on scatterplot
     */
    static String getXml() {
        // The single binStatistic element, with two dimensions and a square grid, sits inside the
        // point element next to the x and y variable bindings. The tests read it as index 0 of the
        // array returned by findDescendantsOfType.
        String xml = 
        
            "<?xml version=\"1.0\"?>\n" + 
            "\n" +
            "<visualization style=\"style_665\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
            "  <!-- Data -->\n" + 
            "  <delimitedFileSource id=\"delimitedFileSource_634\" fileName=\"../data/ourworld.csv\"/>\n" + 
            "  <sourceVariable id=\"health\" categorical=\"false\" source=\"delimitedFileSource_634\" sourceName=\"HEALTH\"/>\n" + 
            "  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_634\" sourceName=\"DEATH_RT\"/>\n" + 
            "  <!-- Structure -->\n" + 
            "  <graph cellStyle=\"style_667\" style=\"style_657\">\n" + 
            "    <coordinates>\n" + 
            "      <dimension>\n" + 
            "        <axis>\n" + 
            "          <label style=\"style_653\">\n" + 
            "            <text>HEALTH</text>\n" + 
            "          </label>\n" + 
            "          <majorTicks style=\"style_659\"/>\n" + 
            "        </axis>\n" + 
            "      </dimension>\n" + 
            "      <dimension>\n" + 
            "        <axis>\n" + 
            "          <label style=\"style_655\">\n" + 
            "            <text>DEATH_RT</text>\n" + 
            "          </label>\n" + 
            "          <majorTicks style=\"style_661\"/>\n" + 
            "        </axis>\n" + 
            "      </dimension>\n" + 
            "    </coordinates>\n" + 
            "    <point dot=\"true\" style=\"style_651\">\n" + 
            "      <binStatistic dimensions=\"2\" gridType=\"square\"/>\n" + 
            "      <x variable=\"health\"/>\n" + 
            "      <y variable=\"death\"/>\n" + 
            "    </point>\n" +
            "  </graph>\n" + 
            "  <!-- Styles -->\n" + 
            "  <style id=\"style_651\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" size=\"5pt\"/>\n" + 
            "  <style id=\"style_653\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" + 
            "  <style id=\"style_655\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" + 
            "  <style id=\"style_657\" font-family=\"Verdana\"/>\n" + 
            "  <style id=\"style_659\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" + 
            "  <style id=\"style_661\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" + 
            "  <style id=\"style_665\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" + 
            "  <style id=\"style_667\" color=\"#EBEBEB\" color2=\"black\"/>\n" + 
            "</visualization>";

        return xml;
    }

    /**
     * Get XML string with no summarization attempted
     */
    static String getXmlNoBinning() {
        // Same structure as getXml except that the point element has no binStatistic child.
        String xml = 
            "<?xml version=\"1.0\"?>\n" + 
            "\n" + 
            "<visualization style=\"style_751\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
            "  <!-- Data -->\n" + 
            "  <delimitedFileSource id=\"delimitedFileSource_721\" fileName=\"../data/ourworld.csv\"/>\n" + 
            "  <sourceVariable id=\"health\" categorical=\"false\" source=\"delimitedFileSource_721\" sourceName=\"HEALTH\"/>\n" + 
            "  <sourceVariable id=\"death\" categorical=\"false\" source=\"delimitedFileSource_721\" sourceName=\"DEATH_RT\"/>\n" + 
            "  <!-- Structure -->\n" + 
            "  <graph cellStyle=\"style_753\" style=\"style_743\">\n" + 
            "    <coordinates>\n" + 
            "      <dimension>\n" + 
            "        <axis>\n" + 
            "          <label style=\"style_739\">\n" + 
            "            <text>HEALTH</text>\n" + 
            "          </label>\n" + 
            "          <majorTicks style=\"style_745\"/>\n" + 
            "        </axis>\n" + 
            "      </dimension>\n" + 
            "      <dimension>\n" + 
            "        <axis>\n" + 
            "          <label style=\"style_741\">\n" + 
            "            <text>DEATH_RT</text>\n" + 
            "          </label>\n" + 
            "          <majorTicks style=\"style_747\"/>\n" + 
            "        </axis>\n" + 
            "      </dimension>\n" + 
            "    </coordinates>\n" + 
            "    <point dot=\"true\" style=\"style_737\">\n" + 
            "      <x variable=\"health\"/>\n" + 
            "      <y variable=\"death\"/>\n" + 
            "    </point>\n" + 
            "  </graph>\n" + 
            "  <!-- Styles -->\n" + 
            "  <style id=\"style_737\" color=\"transparent\" color2=\"black\" font-family=\"Verdana\" size=\"5pt\"/>\n" + 
            "  <style id=\"style_739\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" + 
            "  <style id=\"style_741\" color=\"black\" color2=\"transparent\" font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" + 
            "  <style id=\"style_743\" font-family=\"Verdana\"/>\n" + 
            "  <style id=\"style_745\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" + 
            "  <style id=\"style_747\" color=\"black\" font-family=\"Verdana\" font-size=\"8pt\"/>\n" + 
            "  <style id=\"style_751\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" + 
            "  <style id=\"style_753\" color=\"#EBEBEB\" color2=\"black\"/>\n" + 
            "</visualization>";
        
        return xml;
    }
}

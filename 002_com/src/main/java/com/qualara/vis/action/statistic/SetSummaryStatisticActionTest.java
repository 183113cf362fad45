/*
 * Tests SetSummaryStatisticAction on a parsed visualization specification, covering the two
 * outcomes of modifyElement: an element that already has a summary statistic, and one that has
 * none. Each test parses the same XML text again through getVisualizationSpecification, finds one
 * element with findDescendantsOfType, checks its starting summary statistics, runs the action
 * directly and then looks the statistics up again. Each test builds its own specification, so one
 * test's change cannot reach the other, and the tests need no set-up, tear-down or fixed run
 * order. Only the one-argument constructor is used, so the single-value flag passed on to the
 * statistic is null in both cases.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * In the JUnit 3 style, each public void method whose name starts with "test" is found and run on
 * its own; a false assertTrue fails that test alone.
 */
public class SetSummaryStatisticActionTest extends TestCase {
	
	// Set the summary stat method for a pre-existing summary statistic
	public void testExistingSummaryStatistic() throws VisualizationException, IOException {
		// A fresh parse here keeps the MEAN change made below out of the other test's document.
		VisualizationSpecification visSpec = getVisualizationSpecification(getXml());
		// The SUM assertion below can only hold for the fourth graph, graphD, whose interval
		// carries a summaryStatistic with method sum, so this index relies on graphs coming back
		// in document order.
		GraphSpecification[] graphs = visSpec.findDescendantsOfType(GraphSpecification.class);
		// graphD holds a single element, the interval, so index 0 is the element that owns the sum
		// statistic.
		ElementSpecification[] elements = graphs[3].findDescendantsOfType(ElementSpecification.class);
		// Every summary statistic below the element is collected, not only those from
		// getStatistics, so a stray extra statistic would still show up in the count.
		SummaryStatisticSpecification[] stats = elements[0].findDescendantsOfType(SummaryStatisticSpecification.class);
		// The precondition is exactly one statistic, so a second one wrongly added by the action
		// would show up afterwards as a length of 2.
		assertTrue(stats.length==1);
		// Starting from SUM means the MEAN check after the action proves the method was really
		// changed and was not already MEAN.
		assertTrue(stats[0].getMethod().equals(SummaryType.SUM));
		// The one-argument constructor passes null for the single-value flag, so the reused
		// statistic also gets setConvertIntervalToSingleValue(null).
		SetSummaryStatisticAction action = new SetSummaryStatisticAction(SummaryType.MEAN);
		// The returned statistic is ignored; the test reads the result back from the element. Here
		// the loop in modifyElement finds the summary statistic, sets MEAN on it and returns
		// before the code that adds a new one.
		action.modifyElement(elements[0], graphs[3], visSpec);
		// look up the summary stat specs of the element again
		stats = elements[0].findDescendantsOfType(SummaryStatisticSpecification.class);
		// A count still at 1 shows the existing statistic was reused and not joined by a new one.
		assertTrue(stats.length==1);
		// The one statistic now reports MEAN, so setMethod changed the object in place inside the
		// element.
		assertTrue(stats[0].getMethod().equals(SummaryType.MEAN));
	}

	// Set the summary stat method for an element that doesn't use summary stats
	public void testNonExistingSummaryStatistic() throws VisualizationException, IOException {
		// A separate parse; the element changed in the first test is not part of this document.
		VisualizationSpecification visSpec = getVisualizationSpecification(getXml());
		// Same lookup as above; order matters because graphs[0] must be graphA.
		GraphSpecification[] graphs = visSpec.findDescendantsOfType(GraphSpecification.class);
		// graphA's only element is a point with just x and y children and no statistics, which
		// gives the case of an element without a summary statistic.
		ElementSpecification[] elements = graphs[0].findDescendantsOfType(ElementSpecification.class);
		// Collecting every summary statistic below the element checks that it starts with none at
		// all.
		SummaryStatisticSpecification[] stats = elements[0].findDescendantsOfType(SummaryStatisticSpecification.class);
		// The precondition of zero means any summary statistic found later was added by the
		// action.
		assertTrue(stats.length==0);
		// MAX is a value this element cannot already hold, so the later method check proves the
		// new statistic was built with the given type.
		SetSummaryStatisticAction action = new SetSummaryStatisticAction(SummaryType.MAX);
		// The loop in modifyElement finds no summary statistic and falls through; the type is
		// non-null, so a new SummaryStatisticSpecification is built and appended with
		// addStatistic.
		action.modifyElement(elements[0], graphs[0], visSpec);
		// look up the summary stat specs of the element again
		stats = elements[0].findDescendantsOfType(SummaryStatisticSpecification.class);
		// Exactly one afterwards: the new statistic is reachable from the element, and only one
		// was added.
		assertTrue(stats.length==1);
		// The appended statistic carries the type given to the constructor.
		assertTrue(stats[0].getMethod().equals(SummaryType.MAX));
	}

    /**
     * This package-private static helper lets other tests in the package build a specification
     * from an XML string without touching the file system. Parse errors come out as IOException or
     * VisualizationException and make the calling test fail with an error.
     */
    static VisualizationSpecification getVisualizationSpecification(String xml) throws IOException, VisualizationException {
        // A StringReader reads from memory, so the IOException here can only come from the
        // specification constructor.
        Reader reader = new StringReader(xml);
        // The whole document is parsed into the specification tree that the tests then search.
        return new VisualizationSpecification(reader);
    }
    
    /**
     * The document has four graphs in one container, then a label frame and styles. The tests use
     * only graphA, the first graph, and graphD, the last one. graphB has a count statistic nested
     * under size, and graphC has none; neither is touched. Reordering or adding graph elements
     * would shift the indices the tests rely on.
     */
    private String getXml() {
    	// The text is built by concatenating lines, each ending in \n, and returns the same string
    	// on every call, so both tests parse the same input.
    	return           "<?xml version=\"1.0\"?>\n" +
    	"\n" +
    	"<visualization id=\"visualization_20315\" version=\"2.3\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
    	"    <location part=\"width\" value=\"400px\"/>\n" +
    	"    <location part=\"height\" value=\"300px\"/>\n" +
    	"    <delimitedFileSource id=\"data\" delimiter=\",\" fileName=\"../data/IMAGETEST_DATA.csv\" header=\"true\"/>\n" +
    	"    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n" +
    	"    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n" +
    	"    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\" domain=\"aDomain\"/>\n" +
    	"    <sourceVariable id=\"b\" categorical=\"true\" source=\"data\" sourceName=\"B\">\n" +
    	"        <stringFormat>\n" +
    	"            <relabel from=\"male\" to=\"~female\"/>\n" +
    	"        </stringFormat>\n" +
    	"    </sourceVariable>\n" +
    	"    <categoricalDomain id=\"aDomain\">\n" +
    	"        <variableReference ref=\"a\"/>\n" +
    	"        <simpleSort method=\"custom\"><categoryOrder>green;red;blue</categoryOrder></simpleSort>\n" +
    	"    </categoricalDomain>\n" +
    	"    <sourceVariable id=\"date\" categorical=\"true\" inputDateFormatPattern=\"M/d/y\" source=\"data\" sourceName=\"DATE\">\n" +
    	"        <dateTimeFormat baseFormat=\"date\"/>\n" +
    	"    </sourceVariable>\n" +
    	"    <sourceVariable id=\"time\" categorical=\"false\" inputDateFormatPattern=\"hh:mm\" source=\"data\" sourceName=\"TIME\">\n" +
    	"        <dateTimeFormat baseFormat=\"time\"/>\n" +
    	"    </sourceVariable>\n" +
    	"    <sourceVariable id=\"elapsed\" categorical=\"false\" inputDateFormatPattern=\"hh'h'mm'm'\" source=\"data\" sourceName=\"ELAPSED\">\n" +
    	"        <elapsedTimeFormat pattern=\"HH hours\"/>\n" +
    	"    </sourceVariable>\n" +
    	"    <container id=\"graphContainer\" style=\"containerStyle\">\n" +
    	"        <location method=\"attach\" part=\"bottom\" target=\"explanationFrame\"/>\n" +
    	"        <graph id=\"graphA\" cellStyle=\"cellStyle\" clip=\"false\" style=\"graphStyle\">\n" +
    	"            <location part=\"width\" value=\"50%\"/>\n" +
    	"            <location part=\"height\" value=\"50%\"/>\n" +
    	"            <location part=\"left\" value=\"0%\"/>\n" +
    	"            <location part=\"top\" value=\"0%\"/>\n" +
    	"            <coordinates id=\"coordsA\">\n" +
    	"                <dimension lowerMargin=\"20%\">\n" +
    	"                    <axis id=\"axisA1\" style=\"line1Style\">\n" +
    	"                        <majorTicks id=\"majorA1\" base=\"0.5\" delta=\"1.75\" length=\"30px\" markStyle=\"line2Style\" style=\"text1Style\"/>\n" +
    	"                    </axis>\n" +
    	"                </dimension>\n" +
    	"                <dimension>\n" +
    	"                    <axis id=\"axisA2\">\n" +
    	"                        <label id=\"titleA\">\n" +
    	"                            <text>Simple Title</text>\n" +
    	"                        </label>\n" +
    	"                        <majorTicks id=\"majorA2\" labelFrequency=\"2\" markStyle=\"line1Style\" style=\"text2Style\">\n" +
    	"                            <numberFormat minimumFractionDigits=\"2\" prefix=\"$\"/>\n" +
    	"                        </majorTicks>\n" +
    	"                    </axis>\n" +
    	"                </dimension>\n" +
    	"            </coordinates>\n" +
    	"            <point id=\"pointA\" style=\"elementStyle\">\n" +
    	"                <x variable=\"x\"/>\n" +
    	"                <y variable=\"y\"/>\n" +
    	"            </point>\n" +
    	"        </graph>\n" +
    	"        <graph id=\"graphB\" cellStyle=\"cellStyleB\" clip=\"false\" style=\"graphStyle\">\n" +
    	"            <location part=\"width\" value=\"50%\"/>\n" +
    	"            <location part=\"height\" value=\"50%\"/>\n" +
    	"            <location part=\"left\" value=\"50%\"/>\n" +
    	"            <location part=\"top\" value=\"0%\"/>\n" +
    	"            <coordinates id=\"coordsB\">\n" +
    	"                <dimension lowerMargin=\"20%\" upperMargin=\"20%\">\n" +
    	"                    <axis id=\"axisB1\">\n" +
    	"                        <majorTicks id=\"majorB1\" length=\"8px\">\n" +
    	"                            <stringFormat suffix=\"ish\"/>\n" +
    	"                        </majorTicks>\n" +
    	"                        <minorTicks id=\"minorB1\" length=\"5px\" markStyle=\"line2Style\" number=\"2\" position=\"cross\">\n" +
    	"                            <gridline id=\"gridB1\" style=\"line1Style\"/>\n" +
    	"                        </minorTicks>\n" +
    	"                    </axis>\n" +
    	"                </dimension>\n" +
    	"                <dimension>\n" +
    	"                    <axis id=\"axisB2\" maxSize=\"40%\">\n" +
    	"                        <label id=\"titleB\">\n" +
    	"                            <text>A title&#10;on two lines</text>\n" +
    	"                        </label>\n" +
    	"                        <majorTicks id=\"majorB2\" labelAngle=\"-90\" style=\"text1Style\"/>\n" +
    	"                    </axis>\n" +
    	"                </dimension>\n" +
    	"            </coordinates>\n" +
    	"            <point id=\"pointB\" style=\"elementStyle\">\n" +
    	"                <binStatistic method=\"aggregate\" />\n" +
    	"                <size high=\"25px\" low=\"10px\" variable=\"a\">\n" +
    	"                    <summaryStatistic method=\"count\"/>\n" +
    	"                </size>\n" +
    	"                <x variable=\"a\"/>\n" +
    	"                <y variable=\"b\"/>\n" +
    	"            </point>\n" +
    	"        </graph>\n" +
    	"        <graph id=\"graphC\" cellStyle=\"cellStyle\" clip=\"false\" style=\"graphStyle\">\n" +
    	"            <location part=\"width\" value=\"50%\"/>\n" +
    	"            <location part=\"height\" value=\"50%\"/>\n" +
    	"            <location part=\"left\" value=\"0%\"/>\n" +
    	"            <location part=\"top\" value=\"50%\"/>\n" +
    	"            <coordinates id=\"coordsC\">\n" +
    	"                <dimension>\n" +
    	"                    <axis id=\"axisC1\" maxSize=\"50%\">\n" +
    	"                        <majorTicks id=\"majorC1\" labelAngle=\"90\" style=\"text1Style\">\n" +
    	"                            <gridline style=\"line1Style\"/>\n" +
    	"                            <dateTimeFormat baseFormat=\"date\" monthFormat=\"short\" showDay=\"true\" showMonth=\"true\" showYear=\"false\"/>\n" +
    	"                        </majorTicks>\n" +
    	"                    </axis>\n" +
    	"                </dimension>\n" +
    	"                <dimension>\n" +
    	"                    <axis id=\"axisC2\" maxSize=\"80%\">\n" +
    	"                        <label style=\"angled\"><text>Times</text></label>\n" +
    	"                        <majorTicks id=\"majorC2\" length=\"4px\" style=\"text1Style\">\n" +
    	"                            <gridline style=\"line1Style\"/>\n" +
    	"                        </majorTicks>\n" +
    	"                        <minorTicks id=\"minorC2\" length=\"2px\"/>\n" +
    	"                    </axis>\n" +
    	"                </dimension>\n" +
    	"            </coordinates>\n" +
    	"            <point id=\"pointC\" style=\"elementStyle\">\n" +
    	"                <x variable=\"date\"/>\n" +
    	"                <y variable=\"time\"/>\n" +
    	"            </point>\n" +
    	"        </graph>\n" +
    	"        <graph id=\"graphD\" cellStyle=\"cellStyle\" clip=\"false\" style=\"graphStyle\">\n" +
    	"            <location part=\"width\" value=\"50%\"/>\n" +
    	"            <location part=\"height\" value=\"50%\"/>\n" +
    	"            <location part=\"left\" value=\"50%\"/>\n" +
    	"            <location part=\"top\" value=\"50%\"/>\n" +
    	"            <coordinates id=\"coordsD\">\n" +
    	"                <dimension niceUpperMapping=\"false\">\n" +
    	"                    <axis id=\"axisD1\">\n" +
    	"                        <majorTicks id=\"majorD1\" style=\"text1Style\" delta=\"72000\" labelAngle=\"0\"/>\n" +
    	"                        <minorTicks id=\"minorD1\"  number=\"4\" />\n" +
    	"                    </axis>\n" +
    	"                </dimension>\n" +
    	"                <insetTransform y-max=\"0.30\"/>\n" +
    	"                <polarTransform/>\n" +
    	"            </coordinates>\n" +
    	"            <interval id=\"pointD\" positionModifier=\"stack\" >\n" +
    	"                <summaryStatistic method=\"sum\"/>\n" +
    	"                <color variable=\"a\">\n" +
    	"                    <colorMapping from=\"red\" to=\"red\"/>\n" +
    	"                    <colorMapping from=\"green\" to=\"green\"/>\n" +
    	"                    <colorMapping from=\"blue\" to=\"blue\"/>\n" +
    	"                </color>\n" +
    	"                <x variable=\"elapsed\"/>\n" +
    	"            </interval>\n" +
    	"        </graph>\n" +
    	"    </container>\n" +
    	"    <labelFrame id=\"explanationFrame\">\n" +
    	"        <location part=\"height\" value=\"40pt\"/>\n" +
    	"        <location part=\"bottom\" value=\"100%\"/>\n" +
    	"        <label id=\"explanation\" style=\"explanationStyle\">\n" +
    	"            <text>A: Styled, auto-layout, x={0.5,2.25,4.0}, y={$0.00,$4.00,$8.00,$12.00}.&#10;</text>\n" +
    	"            <text>B: Re-labeled and suffixed, minor ticks (1 per) on x axis with gridlines&#10;</text>\n" +
    	"            <text>C: Dates (categories) re-formated, Default time format&#10;</text>\n" +
    	"            <text>D: Polar axes with ticks every twenty and 4 minor divisions per major&#10;</text>\n" +
    	"        </label>\n" +
    	"    </labelFrame>\n" +
    	"    <style id=\"angled\" color=\"red\" labelAngle=\"0\"/>\n" +
    	"    <style id=\"line1Style\" color=\"red\" stroke-dasharray=\"3px\"/>\n" +
    	"    <style id=\"line2Style\" color=\"green\" stroke-linecap=\"butt\" stroke-width=\"4px\"/>\n" +
    	"    <style id=\"text1Style\" color=\"black\" font-size=\"9px\" margin-bottom=\"1px\" margin-left=\"1px\" margin-right=\"1px\" margin-top=\"1px\"/>\n" +
    	"    <style id=\"text2Style\" color=\"blue\" font-size=\"10pt\" font-style=\"italic\"/>\n" +
    	"    <style id=\"elementStyle\" color=\"red\" symbol=\"star\" size=\"12%\"/>\n" +
    	"    <style id=\"cellStyle\" color=\"#ffa\" color2=\"transparent\"/>\n" +
    	"    <style id=\"cellStyleB\" color=\"cyan\" color2=\"navy\" pattern=\"3\"/>\n" +
    	"    <style id=\"graphStyle\" color=\"transparent\" color2=\"transparent\" margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\"/>\n" +
    	"    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\"/>\n" +
    	"    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-bottom=\"2px\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\"/>\n" +
    	"</visualization>";
    }

}

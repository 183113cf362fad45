/*
 * JUnit 3 tests for SetAxisLabelAction, run against visualization specifications parsed from
 * inline XML. Each test parses a spec from one of two documents and builds an action for a
 * dimension type and a graph index. It reads the axis array of that dimension in the graph's first
 * coordinates spec, calls modify, looks the graph up again and asserts the axis count and the
 * label text. One document has no axis elements at all and the other declares an axis on every
 * dimension, so the tests cover both creating a new axis and labeling an existing one. The tests
 * read X results from dimension index 0 and Y results from dimension index 1.
 */
package com.qualara.vis.action.axis;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * JUnit 3 runs each public void method whose name starts with test. Every method here parses its
 * own spec, so no state carries from one test to another and they can run in any order.
 */
public class SetAxisLabelActionTest extends TestCase {


    /**
     * Checks that a Y label can be added after the graph at index 1 has been paneled by variable
     * b. The panel action runs first, so the label action sees the paneled spec. Dimension 1 of
     * the first coordinates spec must go from zero axes to one.
     */
    public void testPaneledAxis() throws IOException, VisualizationException {


        // The element document has no axis element in any graph, so every dimension starts with an
        // empty axis array. The zero-count baselines below rely on that.
        VisualizationSpecification visSpec = getVisualizationSpecification( getElementXml());

        // The panel action is applied straight to visSpec and its return value is ignored, so
        // anything it changes must be in visSpec itself before the label action runs.
        PanelByVariableAction pvaction = new PanelByVariableAction("b");
        // Uses the same graph index as the label action below, so both actions work on one graph.
        pvaction.setTargetGraphIndex( 1 );
        pvaction.modify( visSpec );


        // The label text is not checked in this test; only the axis count on dimension 1, the Y
        // dimension, is asserted.
        SetAxisLabelAction action = new SetAxisLabelAction( DimensionType.Y, "Test X");

        action.setTargetGraphIndex(1 );

        // The graph is looked up by index through the same helper the action is given the index
        // for, and the lookup drills into the first coordinates spec.
        GraphSpecification graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        AxisSpecification[] axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[1]
              .getAxisSpecifications();
        // This baseline proves that any axis found on dimension 1 afterwards was created by the
        // label action, not carried over from the document or the paneling.
        assertEquals( 0, axes.length );

        action.modify( visSpec);

        // The graph is fetched again after modify instead of reusing the earlier reference, so the
        // check reads whatever the spec holds now.
        graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[1]
              .getAxisSpecifications();
        // Exactly one axis: the action created a single axis to carry the label, not one per
        // request or per panel.
        assertEquals( 1, axes.length );

        // Writes the modified spec as XML to standard output for manual inspection; nothing is
        // asserted on that output.
        System.out.println( visSpec.toXml() );

    }


    /**
     * Covers creating axes on a graph that has none. First an X label goes on dimension 0, then a
     * Y label goes on dimension 1 of the same graph, and the axis count and stored label text are
     * checked after each step.
     */
    public void testSimpleNoAxis() throws IOException, VisualizationException {


        String xml = getElementXml();
        VisualizationSpecification visSpec = getVisualizationSpecification( xml );

        // The X action is read back from dimension index 0 below.
        SetAxisLabelAction action = new SetAxisLabelAction( DimensionType.X, "Test X");

        // The graph index must be set before modify so that the action and the assertions address
        // the same graph.
        action.setTargetGraphIndex(1 );

        GraphSpecification graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        AxisSpecification[] axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        // Starts from zero axes, so the single axis expected after modify can only come from the
        // action.
        assertEquals( 0, axes.length );

        // modify changes visSpec in place; its result is not used here, and its effect is read
        // back through a fresh lookup.
        action.modify( visSpec );

        graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        assertEquals( 1, axes.length );
        // The axis must now hold a label object, not just exist; a null label would make the text
        // lookup below throw.
        assertTrue( axes[0].getLabel() != null );

        // A label keeps its text as an array of text specifications; the first entry holds the
        // string passed to the action.
        TextSpecification[] texts = axes[0].getLabel().getTextSpecifications();
        assertEquals( "Test X", texts[0].getText() );

        // re-run on same graph
        action = new SetAxisLabelAction( DimensionType.Y, "YYYYY");
        // The graph index is set per action instance, so the new Y action needs it set again;
        // without this call it would not target graph 1.
        action.setTargetGraphIndex(1 );
        action.modify( visSpec );

        graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[1]
              .getAxisSpecifications();
        // Dimension 1 started with no axis in this document, so one axis here means labeling Y
        // created an axis of its own.
        assertEquals( 1, axes.length );
        assertTrue( axes[0].getLabel() != null );

        texts = axes[0].getLabel().getTextSpecifications();
        // The Y label carries its own text, independent of the X label set earlier on dimension 0.
        assertEquals( "YYYYY", texts[0].getText() );
    }

    /**
     * Sends two X label requests in a row to the same axis of graph 1. The second must replace the
     * first: the axis count stays at one, a single LabelSpecification remains under the axis, and
     * its text is the newer value.
     */
    public void testSimpleNoAxisMultiLabelRequests() throws IOException, VisualizationException {


        String xml = getElementXml();
        VisualizationSpecification visSpec = getVisualizationSpecification( xml );

        SetAxisLabelAction action = new SetAxisLabelAction( DimensionType.X, "Test X");

        action.setTargetGraphIndex(1 );

        GraphSpecification graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        AxisSpecification[] axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        // Zero axes before the first request, as in the other tests on this document.
        assertEquals( 0, axes.length );

        // The first request creates both the axis and its label.
        action.modify( visSpec );

        graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        assertEquals( 1, axes.length );

        // Counts every LabelSpecification anywhere below the axis, not only its direct label, so a
        // second label nested elsewhere under the axis would also fail the check.
        LabelSpecification[] labels = axes[0].findDescendantsOfType(LabelSpecification.class);
        // After the first request the axis holds exactly one label.
        assertEquals( 1, labels.length );

        // The label found by getLabel must exist, so the text check below can index into it.
        assertTrue( axes[0].getLabel() != null );


        TextSpecification[] texts = axes[0].getLabel().getTextSpecifications();
        assertEquals( "Test X", texts[0].getText() );

        // re-run on same axis
        action = new SetAxisLabelAction( DimensionType.X, "YYYYY");
        // Same dimension type and graph index as the first request, so this run reaches the axis
        // that the first run created.
        action.setTargetGraphIndex(1 );
        // The second modify works on the spec already changed by the first; nothing is re-parsed
        // in between.
        action.modify( visSpec );

        graph =  ActionHelper.findGraph( visSpec, new Integer(1));
        axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        // Still one axis: the repeated request did not add a second axis to the dimension.
        assertEquals( 1, axes.length );

        labels = axes[0].findDescendantsOfType(LabelSpecification.class);
        // Still one label below the axis: the second request did not add a label beside the first.
        assertEquals( 1, labels.length );




        // The axis still has a label after the second request.
        assertTrue( axes[0].getLabel() != null );

        texts = axes[0].getLabel().getTextSpecifications();
        // The label now reads the second value, so the latest request wins.
        assertEquals( "YYYYY", texts[0].getText() );



    }

    /**
     * Asks for a Z label on a spec whose graphs each declare only two dimension elements.
     * setTargetGraphIndex is not called in this test.
     */
    public void testOutOfRangeDimNoAxis() throws IOException, VisualizationException {


        String xml = getElementXml();
        VisualizationSpecification visSpec = getVisualizationSpecification( xml );

        // DimensionType.Z has no matching dimension element in the element document.
        SetAxisLabelAction action = new SetAxisLabelAction( DimensionType.Z, "Test X");

        // a dimension that does not exist yields null
        assertNull( action.modify( visSpec ) );


    }



    /**
     * Uses the axis document, where the graph at index 3 already has an axis on dimension 0. It
     * checks that labeling reuses that axis instead of adding a second one, then labels dimension
     * 1 the same way.
     */
    public void testSimpleWithAxis() throws IOException, VisualizationException {


        // In the axis document every dimension element already contains an axis with ticks, and
        // two of the dimension 1 axes already carry a title label.
        String xml = getAxisXml();
        VisualizationSpecification visSpec = getVisualizationSpecification( xml );

        // The fully qualified name refers to the same GraphSpecification type that is imported
        // above.
        com.qualara.vis.specification.GraphSpecification graph = ActionHelper.findGraph( visSpec, new Integer( 3));
        AxisSpecification[] axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        // Baseline of one: the existing axis is present before the action runs.
        assertEquals( 1, axes.length );


        SetAxisLabelAction action = new SetAxisLabelAction( DimensionType.X, "Test X");

        // Index 3 is used for both the action and the lookups, so they address the same graph.
        action.setTargetGraphIndex(3 );
        action.modify( visSpec );

        graph =  ActionHelper.findGraph( visSpec, new Integer( 3));
        axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        // Still one axis after modify: the action did not add a second axis next to the existing
        // one.
        assertEquals( 1, axes.length );
        // The existing axis now has a label, since dimension 0 axes in this document start without
        // one.
        assertTrue( axes[0].getLabel() != null );


        TextSpecification[] texts = axes[0].getLabel().getTextSpecifications();
        // The first text entry holds the requested string.
        assertEquals( "Test X", texts[0].getText() );

        // re-run on another
        action = new SetAxisLabelAction( DimensionType.Y, "YYYY");

        // The index is set again on the new action instance, to the same graph.
        action.setTargetGraphIndex(3 );
        action.modify( visSpec );

        graph =  ActionHelper.findGraph( visSpec, new Integer( 3));
        axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[1]
              .getAxisSpecifications();
        // Dimension 1 likewise keeps a single axis after the Y label is applied.
        assertEquals( 1, axes.length );
        assertTrue( axes[0].getLabel() != null );


        texts = axes[0].getLabel().getTextSpecifications();
        // The first text entry on the dimension 1 axis now holds the new string.
        assertEquals( "YYYY", texts[0].getText() );
    }


    /**
     * Runs the X label action on the graph at index 3 of the axis document, which already has one
     * axis on dimension 0. After modify the graph is looked up again but no assertion follows, so
     * beyond the baseline count the test relies on modify and the lookup completing without an
     * exception.
     */
    public void testClusterAxis() throws IOException, VisualizationException {


        String xml = getAxisXml();
        VisualizationSpecification visSpec = getVisualizationSpecification( xml );

        com.qualara.vis.specification.GraphSpecification graph = ActionHelper.findGraph( visSpec, new Integer( 3));
        AxisSpecification[] axes = graph.getCoordinatesSpecifications()[0].getDimensionSpecifications()[0]
              .getAxisSpecifications();
        // The baseline is the same single existing axis as in testSimpleWithAxis.
        assertEquals( 1, axes.length );


        SetAxisLabelAction action = new SetAxisLabelAction( DimensionType.X, "Test X");

        action.setTargetGraphIndex(3 );
        // Applies the label to the graph that already holds an axis on the X dimension.
        action.modify( visSpec );

        graph =  ActionHelper.findGraph( visSpec, new Integer( 3));
    }

       /**
        * Parses XML text into a specification through the VisualizationSpecification constructor
        * that takes a Reader. Both checked exceptions pass through unchanged, so a malformed or
        * invalid document surfaces as a test error rather than an assertion failure. It is static
        * and keeps no state.
        */
       static VisualizationSpecification getVisualizationSpecification( String xml )
          throws IOException, VisualizationException {
       
          // The StringReader holds only the in-memory string, so nothing is released by closing it
          // and it is left open.
          Reader reader = new StringReader( xml );
          return new VisualizationSpecification( reader );
       }




    /**
     * Returns a document with four graphs under one container. Each graph's coordinates contain
     * two dimension elements with margins but no axis, and each graph holds one or more elements
     * that map variables to x and y. This gives the label tests empty axis arrays to start from.
     */
    static String getElementXml() {
        // Data comes from a delimited file source with source variables x, y and a, plus one
        // derived variable. The graphs sit in a container attached above a label frame, and the
        // styles at the end are referenced by id from the container, graphs and label. Graphs B
        // and D map the categorical variable a to x.
        return "<?xml version=\"1.0\"?>\n\n<visualization id=\"visualization_20315\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                    "    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
                    "    <location part=\"width\" value=\"400px\"/>\n" +
                    "    <location part=\"height\" value=\"300px\"/>\n" +
                    "\n" +
                    "    <delimitedFileSource fileName=\"../data/IMAGETEST_DATA.csv\" id=\"data\" delimiter=\",\" header=\"true\"/>\n" +
                    "    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n" +
                    "    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n" +
                    "    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\"/>\n" +
                    "    <derivedVariable id=\"ytrans\" categorical=\"false\" source=\"data\" value=\"1/(y+2)\"/>\n" +
                    "\n" +
                    "    <container id=\"graphContainer\" style=\"containerStyle\">\n" +
                    "        <location part=\"bottom\" method=\"attach\" target=\"explanationFrame\"/>\n" +
                    "\n" +
                    "        <graph id=\"graphA\" style=\"graphStyle\">\n" +
                    "            <location part=\"width\" value=\"50%\"/>\n" +
                    "            <location part=\"height\" value=\"50%\"/>\n" +
                    "            <location part=\"left\" value=\"0%\"/>\n" +
                    "            <location part=\"top\" value=\"0%\"/>\n" +
                    "            <coordinates id=\"coordsA\">\n" +
                    "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
                    "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
                    "            </coordinates>\n" +
                    "            <point id=\"pointA\" zOrder=\"10\">\n" +
                    "                <x variable=\"x\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </point>\n" +
                    "            <interval id=\"intervalA\"  zOrder=\"2\">\n" +
                    "                <x variable=\"x\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </interval>\n" +
                    "            <line id=\"lineA\"  zOrder=\"4\">\n" +
                    "                <x variable=\"x\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </line>\n" +
                    "            <path id=\"pathB\"  zOrder=\"5\">\n" +
                    "                <x variable=\"x\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </path>\n" +
                    "        </graph>\n" +
                    "        <graph id=\"graphB\" style=\"graphStyle\">\n" +
                    "            <location part=\"width\" value=\"50%\"/>\n" +
                    "            <location part=\"height\" value=\"50%\"/>\n" +
                    "            <location part=\"left\" value=\"50%\"/>\n" +
                    "            <location part=\"top\" value=\"0%\"/>\n" +
                    "            <coordinates id=\"coordsB\">\n" +
                    "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
                    "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
                    "            </coordinates>\n" +
                    "            <schema id=\"schemaA\"  zOrder=\"5\">\n" +
                    "                <tukeyStatistic/>\n" +
                    "                <labeling variable=\"ytrans\"/>\n" +
                    "                <x variable=\"a\"/>\n" +
                    "                <y variable=\"ytrans\"/>\n" +
                    "            </schema>\n" +
                    "        </graph>\n" +
                    "        <graph id=\"graphC\" style=\"graphStyle\">\n" +
                    "            <location part=\"width\" value=\"50%\"/>\n" +
                    "            <location part=\"height\" value=\"50%\"/>\n" +
                    "            <location part=\"left\" value=\"0%\"/>\n" +
                    "            <location part=\"top\" value=\"50%\"/>\n" +
                    "            <coordinates id=\"coordsC\">\n" +
                    "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
                    "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
                    "            </coordinates>\n" +
                    "            <point id=\"pointC\" zOrder=\"10\">\n" +
                    "                <x variable=\"x\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </point>\n" +
                    "            <link id=\"linkA\" zOrder=\"10\">\n" +
                    "                <linkStatistic x=\"centroid\" y=\"origin\"/>\n" +
                    "                <x variable=\"x\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </link>\n" +
                    "            <area id=\"areaC\"  zOrder=\"2\">\n" +
                    "                <x variable=\"x\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </area>\n" +
                    "\n" +
                    "        </graph>\n" +
                    "        <graph id=\"graphD\" style=\"graphStyle\">\n" +
                    "            <location part=\"width\" value=\"50%\"/>\n" +
                    "            <location part=\"height\" value=\"50%\"/>\n" +
                    "            <location part=\"left\" value=\"50%\"/>\n" +
                    "            <location part=\"top\" value=\"50%\"/>\n" +
                    "            <coordinates id=\"coordsD\">\n" +
                    "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
                    "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
                    "            </coordinates>\n" +
                    "            <polygon id=\"polygonD\"  zOrder=\"2\">\n" +
                    "                <collectRowsStatistic/>\n" +
                    "                <x variable=\"a\"/>\n" +
                    "                <y variable=\"y\"/>\n" +
                    "            </polygon>\n" +
                    "        </graph>\n" +
                    "    </container>\n" +
                    "\n" +
                    "    <labelFrame id=\"explanationFrame\">\n" +
                    "        <location part=\"height\" value=\"40pt\"/>\n" +
                    "        <location part=\"bottom\" value=\"100%\"/>\n" +
                    "        <label id=\"explanation\" style=\"explanationStyle\">\n" +
                    "        </label>\n" +
                    "    </labelFrame>\n" +
                    "\n" +
                    "    <style id=\"element1Style\" color2=\"red\"  size=\"5%\"/> \n" +
                    "    <style id=\"element2Style\"  color2=\"black\" width=\"1cm\">\n" +
                    "    <style id=\"element2StyleSemi\" opacity=\"0.25\"/>\n" +
                    "    </style>\n" +
                    "    <style id=\"element3Style\" color2=\"black\" stroke-width=\"2px\"  />\n" +
                    "    <style id=\"element4Style\"  stroke-width=\"2px\" stroke-dasharray=\"2px,3px\"/>\n" +
                    "    <style id=\"graphStyle\" color=\"beige\" color2=\"navy\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" +
                    "    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" +
                    "    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\" padding-bottom=\"2px\"/>\n" +
                    "</visualization>";
    }

    /**
     * Returns a four-graph document in which every dimension element already has an axis with
     * major ticks, used to test labeling when axes exist. Unlike the other two helpers it is an
     * instance method, so it can only be called through a test instance.
     */
    private String getAxisXml() {
        // Graphs A to C each have two dimensions with one axis per dimension. The dimension 1 axes
        // of graphs A and B already hold a title label, and no dimension 0 axis has one. Graph D
        // declares a single dimension with inset and polar transforms and an interval element that
        // maps only x.
        String xml =
              "<?xml version=\"1.0\"?>\n" +
                    "\n" +
                    "<visualization id=\"visualization_20315\" version=\"2.1\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.1.xsd\">\n" +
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
                    "                    <axis id=\"axisC2\">\n" +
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
        // The string is rebuilt by concatenation on each call. It declares categorical variables
        // with relabeling and a custom category order, and date, time and elapsed-time variables
        // with their own input patterns and formats. Its label frame carries four text lines
        // describing graphs A to D.
        return xml;
    }



   
}

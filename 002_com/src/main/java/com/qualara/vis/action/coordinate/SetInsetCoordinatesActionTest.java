/*
 * Exercises SetInsetCoordinatesAction against a visualization parsed from an inline XML document
 * that holds four graphs, each with its own coordinates element. Each test parses a fresh
 * specification, applies actions with modify, and then counts InsetTransformSpecification nodes
 * found by findDescendantsOfType. An action built with four non-null values is expected to add an
 * inset transform. Without a target it adds one to every coordinates element, and after
 * setTargetSpec it adds one only for the target. An action built with four nulls and no target is
 * expected to remove every inset, and applying a second non-null action is expected to replace the
 * existing inset rather than stack a new one.
 */
package com.qualara.vis.action.coordinate;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Follows JUnit 3 conventions: each public void method whose name starts with test runs as its own
 * case, and there is no shared fixture, so every test rebuilds its specification from
 * getElementXml.
 */
public class SetInsetCoordinatesActionTest extends TestCase {

    /**
     * Checks the untargeted path: with no setTargetSpec call, modify is expected to reach all four
     * coordinates elements, so each must end up with an inset transform, and then with none after
     * the all-null action runs.
     */
    public void testAddInsets() throws IOException, VisualizationException {
        final String xml = getElementXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        SetInsetCoordinatesAction inset = new SetInsetCoordinatesAction(new Double(0.2), new Double(0.2), new Double(0.2), new Double(0.2));
        // An action with all four insets null serves as the removal case here, not as an inset of
        // zero.
        SetInsetCoordinatesAction insetNull = new SetInsetCoordinatesAction(null, null, null, null);
        inset.modify(visSpec);
        // Four matches are expected because the XML defines exactly four coordinates elements, one
        // per graph.
        CoordinatesSpecification[] coords = visSpec.findDescendantsOfType(CoordinatesSpecification.class);
        assertEquals(4, coords.length);
        for(int i = 0 ; i < coords.length; i++) {
            CoordinateTransformSpecification[] coordTransforms = coords[i].getCoordinateTransformSpecifications();
            boolean found  = false;
            // Scans the whole transform list rather than one fixed slot, so the check does not
            // depend on where modify placed the inset among other transforms.
            for(int j = 0 ; j < coordTransforms.length; j++) {
                if(coordTransforms[j] instanceof InsetTransformSpecification) {
                    found = true;
                }
            }
            assertTrue(found);
        }
        // Runs on the specification that already carries insets, so this checks that existing
        // transforms are removed, not merely that nothing new was added.
        insetNull.modify(visSpec);
        coords = visSpec.findDescendantsOfType(CoordinatesSpecification.class);
        assertEquals(4, coords.length);
        for(int i = 0 ; i < coords.length; i++) {
            CoordinateTransformSpecification[] coordTransforms = coords[i].getCoordinateTransformSpecifications();
            boolean found  = false;
            for(int j = 0 ; j < coordTransforms.length; j++) {
                if(coordTransforms[j] instanceof InsetTransformSpecification) {
                    found = true;
                }
            }
            // Each coordinates element must have lost its inset; the other transforms in the list
            // are not checked.
            assertTrue(!found);
        }
    }
    
    /**
     * Targets a single graph, so exactly one inset is expected out of the four coordinates
     * elements available, and the count must stay at one when the action is repeated.
     */
    public void testAddUsingGraph() throws IOException, VisualizationException {
        final String xml = getElementXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        SetInsetCoordinatesAction inset = new SetInsetCoordinatesAction(new Double(0.2), new Double(0.2), new Double(0.2), new Double(0.2));
        SetInsetCoordinatesAction insetNull = new SetInsetCoordinatesAction(null, null, null, null);
        GraphSpecification[] frames = visSpec.findDescendantsOfType(GraphSpecification.class);
        // With a target set, modify is expected to limit its change to the coordinates that belong
        // to that spec.
        inset.setTargetSpec(frames[0]);
        inset.modify(visSpec);
        InsetTransformSpecification[] insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        assertEquals(1, insets.length);
        // A second run with the same target must still leave one inset, so the action has to
        // replace an existing inset rather than append another.
        inset.modify(visSpec);
        insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        assertEquals(1, insets.length);
        // insetNull has no target, so it applies to the whole specification and is expected to
        // clear the one remaining inset.
        insetNull.modify(visSpec);
        insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        assertEquals(0, insets.length);
    }

    /**
     * Follows the same sequence as testAddUsingGraph, but the target is an element rather than a
     * graph; the expected counts are the same, one after each targeted run and zero after the null
     * run.
     */
    public void testAddUsingElement() throws IOException, VisualizationException {
        final String xml = getElementXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        SetInsetCoordinatesAction inset = new SetInsetCoordinatesAction(new Double(0.2), new Double(0.2), new Double(0.2), new Double(0.2));
        SetInsetCoordinatesAction insetNull = new SetInsetCoordinatesAction(null, null, null, null);
        // element[0] is whichever ElementSpecification findDescendantsOfType returns first; the
        // test relies only on the XML holding at least one element.
        ElementSpecification[] element = visSpec.findDescendantsOfType(ElementSpecification.class);
        inset.setTargetSpec(element[0]);
        inset.modify(visSpec);
        InsetTransformSpecification[] insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        assertEquals(1, insets.length);
        inset.modify(visSpec);
        insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        assertEquals(1, insets.length);
        insetNull.modify(visSpec);
        insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        assertEquals(0, insets.length);
    }

    /**
     * Checks that re-applying with new values updates the inset: after applying 0.2 and then 0.3,
     * four insets remain rather than eight, and the first one reads 0.3.
     */
    public void testChangeInset() throws IOException, VisualizationException {
        final String xml = getElementXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        SetInsetCoordinatesAction inset = new SetInsetCoordinatesAction(new Double(0.2), new Double(0.2), new Double(0.2), new Double(0.2));
        SetInsetCoordinatesAction inset2 = new SetInsetCoordinatesAction(new Double(0.3), new Double(0.3), new Double(0.3), new Double(0.3));
        inset.modify(visSpec);
        InsetTransformSpecification[] insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        // One inset per coordinates element, so four in total after an untargeted run.
        assertEquals(4, insets.length);
        // Only getMaxX of the first inset is compared; because all four constructor values are
        // equal, the check does not depend on which argument maps to maxX.
        assertEquals(insets[0].getMaxX(), new Double(0.2));
        inset2.modify(visSpec);
        insets = visSpec.findDescendantsOfType(InsetTransformSpecification.class);
        // Still four: the second action must replace each 0.2 inset instead of adding a 0.3 one
        // beside it.
        assertEquals(4, insets.length);
        assertEquals(insets[0].getMaxX(), new Double(0.3));
    }

    /**
     * Static and package-private, so other tests in this package can reuse it; a parse failure
     * surfaces as IOException or VisualizationException and fails the calling test.
     */
    static VisualizationSpecification getVisualizationSpecification(final String xml) throws IOException, VisualizationException {
        Reader reader = new StringReader(xml);
        return new VisualizationSpecification(reader);
    }

    /**
     * Builds the fixture: a fixed-size visualization with a container of four graphs in a
     * two-by-two layout, each 50% wide and high. Each graph holds one coordinates element with two
     * dimension entries and at least one element, and the document also has a label frame and
     * styles. The four coordinates elements here set the counts asserted above, so adding or
     * removing a graph changes those assertions.
     */
    static String getElementXml() {
        return "<?xml version=\"1.0\"?>\n\n"
        +"<visualization id=\"visualization_20315\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
        +"    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n"
        +"    <location part=\"width\" value=\"400px\"/>\n"
        +"    <location part=\"height\" value=\"300px\"/>\n"
        +"\n"
        +"    <delimitedFileSource fileName=\"../data/IMAGETEST_DATA.csv\" id=\"data\" delimiter=\",\" header=\"true\"/>\n"
        +"    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n"
        +"    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n"
        +"    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\"/>\n"
        +"    <derivedVariable id=\"ytrans\" categorical=\"false\" source=\"data\" value=\"1/(y+2)\"/>\n"
        +"\n"
        +"    <container id=\"graphContainer\" style=\"containerStyle\">\n"
        +"        <location part=\"bottom\" method=\"attach\" target=\"explanationFrame\"/>\n"
        +"\n"
        +"        <graph id=\"graphA\" style=\"graphStyle\">\n"
        +"            <location part=\"width\" value=\"50%\"/>\n"
        +"            <location part=\"height\" value=\"50%\"/>\n"
        +"            <location part=\"left\" value=\"0%\"/>\n"
        +"            <location part=\"top\" value=\"0%\"/>\n"
        +"            <coordinates id=\"coordsA\">\n"
        +"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n"
        +"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
        +"            </coordinates>\n"
        +"            <point id=\"pointA\" zOrder=\"10\">\n"
        +"                <x variable=\"x\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </point>\n"
        +"            <interval id=\"intervalA\"  zOrder=\"2\">\n"
        +"                <x variable=\"x\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </interval>\n"
        +"            <line id=\"lineA\"  zOrder=\"4\">\n"
        +"                <x variable=\"x\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </line>\n"
        +"            <path id=\"pathB\"  zOrder=\"5\">\n"
        +"                <x variable=\"x\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </path>\n"
        +"        </graph>\n"
        +"        <graph id=\"graphB\" style=\"graphStyle\">\n"
        +"            <location part=\"width\" value=\"50%\"/>\n"
        +"            <location part=\"height\" value=\"50%\"/>\n"
        +"            <location part=\"left\" value=\"50%\"/>\n"
        +"            <location part=\"top\" value=\"0%\"/>\n"
        +"            <coordinates id=\"coordsB\">\n"
        +"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
        +"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
        +"            </coordinates>\n"
        +"            <schema id=\"schemaA\"  zOrder=\"5\">\n"
        +"                <tukeyStatistic/>\n"
        +"                <labeling variable=\"ytrans\"/>\n"
        +"                <x variable=\"a\"/>\n"
        +"                <y variable=\"ytrans\"/>\n"
        +"            </schema>\n"
        +"        </graph>\n"
        +"        <graph id=\"graphC\" style=\"graphStyle\">\n"
        +"            <location part=\"width\" value=\"50%\"/>\n"
        +"            <location part=\"height\" value=\"50%\"/>\n"
        +"            <location part=\"left\" value=\"0%\"/>\n"
        +"            <location part=\"top\" value=\"50%\"/>\n"
        +"            <coordinates id=\"coordsC\">\n"
        +"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n"
        +"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
        +"            </coordinates>\n"
        +"            <point id=\"pointC\" zOrder=\"10\">\n"
        +"                <x variable=\"x\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </point>\n"
        +"            <link id=\"linkA\" zOrder=\"10\">\n"
        +"                <linkStatistic x=\"centroid\" y=\"origin\"/>\n"
        +"                <x variable=\"x\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </link>\n"
        +"            <area id=\"areaC\"  zOrder=\"2\">\n"
        +"                <x variable=\"x\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </area>\n"
        +"\n"
        +"        </graph>\n"
        +"        <graph id=\"graphD\" style=\"graphStyle\">\n"
        +"            <location part=\"width\" value=\"50%\"/>\n"
        +"            <location part=\"height\" value=\"50%\"/>\n"
        +"            <location part=\"left\" value=\"50%\"/>\n"
        +"            <location part=\"top\" value=\"50%\"/>\n"
        +"            <coordinates id=\"coordsD\">\n"
        +"                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n"
        +"                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n"
        +"            </coordinates>\n"
        +"            <polygon id=\"polygonD\"  zOrder=\"2\">\n"
        +"                <collectRowsStatistic/>\n"
        +"                <x variable=\"a\"/>\n"
        +"                <y variable=\"y\"/>\n"
        +"            </polygon>\n"
        +"        </graph>\n"
        +"    </container>\n"
        +"\n"
        +"    <labelFrame id=\"explanationFrame\">\n"
        +"        <location part=\"height\" value=\"40pt\"/>\n"
        +"        <location part=\"bottom\" value=\"100%\"/>\n"
        +"        <label id=\"explanation\" style=\"explanationStyle\">\n"
        +"        </label>\n"
        +"    </labelFrame>\n"
        +"\n"
        +"    <style id=\"element1Style\" color2=\"red\"  size=\"5%\"/> \n"
        +"    <style id=\"element2Style\"  color2=\"black\" width=\"1cm\">\n"
        +"    <style id=\"element2StyleSemi\" opacity=\"0.25\"/>\n"
        +"    </style>\n"
        +"    <style id=\"element3Style\" color2=\"black\" stroke-width=\"2px\"  />\n"
        +"    <style id=\"element4Style\"  stroke-width=\"2px\" stroke-dasharray=\"2px,3px\"/>\n"
        +"    <style id=\"graphStyle\" color=\"beige\" color2=\"navy\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n"
        +"    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n"
        +"    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\" padding-bottom=\"2px\"/>\n"
        +"</visualization>";
    }

}

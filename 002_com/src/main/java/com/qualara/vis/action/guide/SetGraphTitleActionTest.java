/*
 * Checks SetGraphTitleAction against a small parsed visualization that starts with no labels. Each
 * test parses a fresh specification, applies actions one after another to that same object, then
 * queries it with findDescendantsOfType. The queries check how many labels or label frames exist,
 * which index holds which text, and that repeating a purpose replaces text instead of adding a
 * label. Actions change the specification in place, so each assertion depends on every action
 * applied before it.
 */
package com.qualara.vis.action.guide;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

public class SetGraphTitleActionTest extends TestCase {


    /**
     * Sets a title, then a footnote, on one specification; the footnote must be added beside the
     * title rather than replace it.
     */
    public void testSimpleSetNoExistingTitleUsingType() throws IOException, VisualizationException {

        String xml = getSimpleXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetGraphTitleAction action = new SetGraphTitleAction("Test test test", LabelPurposeType.TITLE);
        action.modify(visSpec);

        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        // Exactly one label, because the parsed XML declares none and the title action adds one.
        assertTrue(labels.length == 1);

        assertEquals(labels[0].getTextSpecifications()[0].getText(), "Test test test");

        action = new SetGraphTitleAction("Footnote one", LabelPurposeType.FOOTNOTE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        // Title and footnote are different purposes, so the footnote gets its own label, at index
        // 1 in the order findDescendantsOfType returns.
        assertTrue(labels.length == 2);

        assertEquals(labels[1].getTextSpecifications()[0].getText(), "Footnote one");

    }



    /**
     * Runs the same title-then-footnote sequence as the test above, passing the same purpose
     * types, and expects the same counts and texts.
     */
    public void testSimpleSetNoExistingTitleNoType() throws IOException, VisualizationException {

        String xml = getSimpleXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetGraphTitleAction action = new SetGraphTitleAction("Test test test", LabelPurposeType.TITLE);
        action.modify(visSpec);

        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertTrue(labels.length == 1);

        assertEquals(labels[0].getTextSpecifications()[0].getText(), "Test test test");

        action = new SetGraphTitleAction("Footnote one", LabelPurposeType.FOOTNOTE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertTrue(labels.length == 2);

        assertEquals(labels[1].getTextSpecifications()[0].getText(), "Footnote one");

    }

    /**
     * Adds purposes out of rank order: sub-title, then title, then sub-sub-title, to show that a
     * label's position follows its purpose, not the order it was added.
     */
    public void testMultipleAdds() throws IOException, VisualizationException {

        final String xml = getSimpleXml();

        final VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        (new SetGraphTitleAction("sub", LabelPurposeType.SUB_TITLE)).modify(visSpec);
        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        // A sub-title alone gives one LabelSpecification, so any frames made for other purposes
        // hold no label yet.
        assertEquals(1, labels.length);
        assertEquals("sub", labels[0].getTextSpecifications()[0].getText());

        (new SetGraphTitleAction("title", LabelPurposeType.TITLE)).modify(visSpec);
        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertEquals(2, labels.length);
        assertEquals("sub", labels[0].getTextSpecifications()[0].getText());
        assertEquals("title", labels[1].getTextSpecifications()[0].getText());

        (new SetGraphTitleAction("subsub", LabelPurposeType.SUB_SUB_TITLE)).modify(visSpec);
        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertEquals(3, labels.length);
        // After all three actions the order is subsub, sub, title, so the last-added sub-sub-title
        // lands ahead of the two labels that already existed.
        assertEquals("subsub", labels[0].getTextSpecifications()[0].getText());
        assertEquals("sub", labels[1].getTextSpecifications()[0].getText());
        assertEquals("title", labels[2].getTextSpecifications()[0].getText());
    }

    /**
     * Applies the TITLE purpose twice; the second text must replace the first in the same label.
     */
    public void testRepeatingTitleWithType() throws IOException, VisualizationException {

        final String xml = getSimpleXml();
        final VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetGraphTitleAction action = new SetGraphTitleAction("First Title", LabelPurposeType.TITLE);
        action.modify(visSpec);

        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertTrue(labels.length == 1);
        assertEquals(labels[0].getTextSpecifications()[0].getText(), "First Title");

        action = new SetGraphTitleAction("Replacement First Title", LabelPurposeType.TITLE);
        action.modify(visSpec);

        // Reads the array fetched before the second action, so the new text is seen through the
        // same label object.
        assertTrue(labels.length == 1);
        assertEquals(labels[0].getTextSpecifications()[0].getText(), "Replacement First Title");
    }


    /**
     * Counts LabelFrameSpecification rather than LabelSpecification, so frames that hold no label
     * are visible too.
     */
    public void testComplexWithType() throws IOException, VisualizationException {

        String xml = getSimpleXml();
        final VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetGraphTitleAction action = new SetGraphTitleAction("Third Footnote", LabelPurposeType.SUB_SUB_FOOTNOTE);
        action.modify(visSpec);

        LabelFrameSpecification[] labels =
                visSpec.findDescendantsOfType(LabelFrameSpecification.class);

        // Worked case: one SUB_SUB_FOOTNOTE gives three label frames; indexes 0 and 1 have no
        // label child and only index 2 carries the text.
        assertEquals(3, labels.length);

        assertNull(labels[0].getLabelChild());
        assertNull(labels[1].getLabelChild());
        assertEquals("Third Footnote", labels[2].getLabelChild().getTextSpecifications()[0].getText());


        action = new SetGraphTitleAction("Second Title", LabelPurposeType.SUB_TITLE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelFrameSpecification.class);

        // SUB_TITLE raises the count from 3 to 5: index 3 gets the text and index 4 stays empty,
        // while frames 0 to 2 are unchanged.
        assertEquals(5, labels.length);

        assertNull(labels[0].getLabelChild());
        assertNull(labels[1].getLabelChild());
        assertEquals("Third Footnote", labels[2].getLabelChild().getTextSpecifications()[0].getText());
        assertNull(labels[4].getLabelChild());
        assertEquals("Second Title", labels[3].getLabelChild().getTextSpecifications()[0].getText());


        action = new SetGraphTitleAction("Title", LabelPurposeType.TITLE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelFrameSpecification.class);

        // The count stays at 5: TITLE fills the empty frame at index 4 instead of adding a new
        // one.
        assertEquals(5, labels.length);

        assertEquals("Third Footnote", labels[2].getLabelChild().getTextSpecifications()[0].getText());
        assertNull(labels[1].getLabelChild());
        assertNull(labels[0].getLabelChild());
        assertEquals("Title", labels[4].getLabelChild().getTextSpecifications()[0].getText());
        assertEquals("Second Title", labels[3].getLabelChild().getTextSpecifications()[0].getText());
    }

    /**
     * Parses the string through a StringReader; read or parse failures surface as the declared
     * exceptions and fail the test.
     */
    private static VisualizationSpecification getVisualizationSpecification(final String xml) throws IOException, VisualizationException {
        final Reader reader = new StringReader(xml);

        return new VisualizationSpecification(reader);
    }

    /**
     * Fixed input with a data source, two variables, one graph and a style, and no label elements,
     * so every label counted was made by the actions under test.
     */
    private static String getSimpleXml() {
        return "<?xml version=\"1.0\"?>\n" +
        "\n" +
        "<visualization style=\"style_118\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
        "  <!-- Data -->\n" +
        "  <delimitedFileSource id=\"delimitedFileSource_104\" fileName=\"../data/ourworld.csv\"/>\n" +
        "  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource_104\" sourceName=\"GOV\"/>\n" +
        "  <sourceVariable id=\"pop\" categorical=\"false\" source=\"delimitedFileSource_104\" sourceName=\"POP_1983\"/>\n" +
        "  <!-- Structure -->\n" +
        "  <graph>\n" +
        "    <coordinates>\n" +
        "      <dimension>\n" +
        "        <axis>\n" +
        "          <majorTicks/>\n" +
        "        </axis>\n" +
        "      </dimension>\n" +
        "      <dimension>\n" +
        "        <axis>\n" +
        "          <majorTicks/>\n" +
        "        </axis>\n" +
        "      </dimension>\n" +
        "    </coordinates>\n" +
        "    <point dot=\"true\">\n" +
        "      <x variable=\"gov\"/>\n" +
        "      <y variable=\"pop\"/>\n" +
        "    </point>\n" +
        "  </graph>\n" +
        "  <!-- Styles -->\n" +
        "  <style id=\"style_118\" margin=\"10px\"/>\n" +
        "</visualization>";
    }

}

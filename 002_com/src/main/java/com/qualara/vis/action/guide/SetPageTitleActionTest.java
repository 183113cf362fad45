/*
 * Checks SetPageTitleAction with the same sequences used for the graph-level title action. Each
 * test parses a fresh specification, applies one or more page actions to it in order, and then
 * inspects labels or label frames through findDescendantsOfType. That search goes through
 * descendants, so labels placed under a container frame are still found. Because every action
 * changes the same object, each assertion reflects the whole history of actions before it.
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

public class SetPageTitleActionTest extends TestCase {


    /**
     * A title followed by a footnote must give two separate labels, the footnote second in query
     * order.
     */
    public void testSimpleSetNoExistingTitleUsingType() throws IOException, VisualizationException {

        String xml = getSimpleXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetPageTitleAction action = new SetPageTitleAction("Test test test", LabelPurposeType.TITLE);
        action.modify(visSpec);

        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        // One label, since the parsed XML has none and the title action creates one.
        assertTrue(labels.length == 1);

        assertEquals(labels[0].getTextSpecifications()[0].getText(), "Test test test");

        action = new SetPageTitleAction("Footnote one", LabelPurposeType.FOOTNOTE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        // The footnote has its own purpose, so it adds a second label instead of overwriting the
        // title.
        assertTrue(labels.length == 2);

        assertEquals(labels[1].getTextSpecifications()[0].getText(), "Footnote one");

    }



    /**
     * Repeats the title-then-footnote case with the same purpose types and the same expected
     * counts.
     */
    public void testSimpleSetNoExistingTitleNoType() throws IOException, VisualizationException {

        String xml = getSimpleXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetPageTitleAction action = new SetPageTitleAction("Test test test", LabelPurposeType.TITLE);
        action.modify(visSpec);

        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertTrue(labels.length == 1);

        assertEquals(labels[0].getTextSpecifications()[0].getText(), "Test test test");

        action = new SetPageTitleAction("Footnote one", LabelPurposeType.FOOTNOTE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertTrue(labels.length == 2);

        assertEquals(labels[1].getTextSpecifications()[0].getText(), "Footnote one");

    }

    /**
     * Applies sub-title, title and sub-sub-title out of rank order to check that each label is
     * placed by its purpose.
     */
    public void testMultipleAdds() throws IOException, VisualizationException {

        final String xml = getSimpleXml();

        final VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        (new SetPageTitleAction("sub", LabelPurposeType.SUB_TITLE)).modify(visSpec);
        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        // One label after the sub-title, so frames for other purposes hold no LabelSpecification
        // yet.
        assertEquals(1, labels.length);
        assertEquals("sub", labels[0].getTextSpecifications()[0].getText());

        (new SetPageTitleAction("title", LabelPurposeType.TITLE)).modify(visSpec);
        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        // The title follows the sub-title even though it was added later.
        assertEquals(2, labels.length);
        assertEquals("sub", labels[0].getTextSpecifications()[0].getText());
        assertEquals("title", labels[1].getTextSpecifications()[0].getText());

        (new SetPageTitleAction("subsub", LabelPurposeType.SUB_SUB_TITLE)).modify(visSpec);
        labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertEquals(3, labels.length);
        // The sub-sub-title, added last, comes first: order is subsub, sub, title.
        assertEquals("subsub", labels[0].getTextSpecifications()[0].getText());
        assertEquals("sub", labels[1].getTextSpecifications()[0].getText());
        assertEquals("title", labels[2].getTextSpecifications()[0].getText());
    }

    /**
     * A second TITLE must replace the first title's text rather than add a label.
     */
    public void testRepeatingTitleWithType() throws IOException, VisualizationException {

        final String xml = getSimpleXml();
        final VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetPageTitleAction action = new SetPageTitleAction("First Title", LabelPurposeType.TITLE);
        action.modify(visSpec);

        LabelSpecification[] labels = visSpec.findDescendantsOfType(LabelSpecification.class);

        assertTrue(labels.length == 1);
        assertEquals(labels[0].getTextSpecifications()[0].getText(), "First Title");

        action = new SetPageTitleAction("Replacement First Title", LabelPurposeType.TITLE);
        action.modify(visSpec);

        // Uses the array read before the second action, so the change is seen on the same label
        // object.
        assertTrue(labels.length == 1);
        assertEquals(labels[0].getTextSpecifications()[0].getText(), "Replacement First Title");
    }


    /**
     * Counts label frames, including empty ones, to show the slots made for purposes not yet set.
     */
    public void testComplexWithType() throws IOException, VisualizationException {

        String xml = getSimpleXml();
        final VisualizationSpecification visSpec = getVisualizationSpecification(xml);

        SetPageTitleAction action = new SetPageTitleAction("Third Footnote", LabelPurposeType.SUB_SUB_FOOTNOTE);
        action.modify(visSpec);

        LabelFrameSpecification[] labels =
                visSpec.findDescendantsOfType(LabelFrameSpecification.class);

        // One SUB_SUB_FOOTNOTE gives three frames; only index 2 holds text, while indexes 0 and 1
        // have no label child.
        assertEquals(3, labels.length);

        assertNull(labels[0].getLabelChild());
        assertNull(labels[1].getLabelChild());
        assertEquals("Third Footnote", labels[2].getLabelChild().getTextSpecifications()[0].getText());


        action = new SetPageTitleAction("Second Title", LabelPurposeType.SUB_TITLE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelFrameSpecification.class);

        // SUB_TITLE adds two frames, 3 to 5, with text at index 3 and an empty frame at index 4.
        assertEquals(5, labels.length);

        assertNull(labels[0].getLabelChild());
        assertNull(labels[1].getLabelChild());
        assertEquals("Third Footnote", labels[2].getLabelChild().getTextSpecifications()[0].getText());
        assertNull(labels[4].getLabelChild());
        assertEquals("Second Title", labels[3].getLabelChild().getTextSpecifications()[0].getText());


        action = new SetPageTitleAction("Title", LabelPurposeType.TITLE);
        action.modify(visSpec);

        labels = visSpec.findDescendantsOfType(LabelFrameSpecification.class);

        // Still 5 frames: TITLE fills the empty frame at index 4 instead of adding one.
        assertEquals(5, labels.length);

        assertEquals("Third Footnote", labels[2].getLabelChild().getTextSpecifications()[0].getText());
        assertNull(labels[1].getLabelChild());
        assertNull(labels[0].getLabelChild());
        assertEquals("Title", labels[4].getLabelChild().getTextSpecifications()[0].getText());
        assertEquals("Second Title", labels[3].getLabelChild().getTextSpecifications()[0].getText());
    }

    /**
     * Parses the XML string; read or parse errors propagate and fail the test.
     */
    private static VisualizationSpecification getVisualizationSpecification(final String xml) throws IOException, VisualizationException {
        final Reader reader = new StringReader(xml);

        return new VisualizationSpecification(reader);
    }

    /**
     * Input with data sources, variables, one graph and a style but no labels, so every label the
     * tests count comes from the actions.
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

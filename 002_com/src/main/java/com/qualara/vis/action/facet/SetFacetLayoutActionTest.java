/*
 * Tests SetFacetLayoutAction on a visualization parsed from inline XML that holds a single graph.
 * modify returns a non-null result when it changes the specification and null when the requested
 * method is already in place. Every step acts on the same specification object, so each assertion
 * depends on the steps before it.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;

import java.io.StringReader;

import junit.framework.Assert;
import junit.framework.TestCase;

public class SetFacetLayoutActionTest extends TestCase
{
    /**
     * The graph element starts with no facet layout, so the first STRUCTURED request counts as a
     * change.
     */
    private final String xml = "<?xml version=\"1.0\"?>\n\n" +
            "<visualization style=\"style_118\" version=\"2.2\"" +
            " xmlns=\"http://xml.qualara.com/visualization\"" +
            " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
            " xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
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

    /**
     * Tests for basic functionality
     */
    public void testBasic() throws Exception
    {
        // Parsed once and then mutated in place; reordering the steps below changes which calls
        // must return null.
        VisualizationSpecification vis = new VisualizationSpecification(
                new StringReader(xml));

        // change
        Assert.assertNotNull(new SetFacetLayoutAction(
                FacetMethodType.STRUCTURED).modify(vis));

        // Reads the method back from the first graph's facet layout child to prove modify wrote
        // it, not just reported it.
        Assert.assertEquals(FacetMethodType.STRUCTURED,
                getGraphSpecs(vis)[0].getFacetLayoutChild().getMethod());

        // no change
        Assert.assertNull(new SetFacetLayoutAction(
                FacetMethodType.STRUCTURED).modify(vis));

        // no change effect
        Assert.assertEquals(FacetMethodType.STRUCTURED,
                getGraphSpecs(vis)[0].getFacetLayoutChild().getMethod());

        // change
        Assert.assertNotNull(new SetFacetLayoutAction(
                FacetMethodType.TRANSPOSED).modify(vis));

        // STRUCTURED to TRANSPOSED differs from the stored value, so modify reports a change and
        // overwrites it.
        Assert.assertEquals(FacetMethodType.TRANSPOSED,
                getGraphSpecs(vis)[0].getFacetLayoutChild().getMethod());

        // change
        Assert.assertNotNull(new SetFacetLayoutAction(null).modify(vis));
        // A null method clears the stored value, and clearing a set value counts as a change.
        Assert.assertNull(getGraphSpecs(vis)[0].getFacetLayoutChild().getMethod());

        // no change
        Assert.assertNull(new SetFacetLayoutAction(null).modify(vis));
        // The second null request finds nothing to clear, so modify returned null and the method
        // stays null.
        Assert.assertNull(getGraphSpecs(vis)[0].getFacetLayoutChild().getMethod());
    }

    /**
     * The assignment relies on findDescendantsOfType returning an array typed to the requested
     * class; the tests read only index 0.
     */
    private GraphSpecification[] getGraphSpecs(
            VisualizationSpecification visSpec)
    {
        GraphSpecification[] specs =
                        visSpec.findDescendantsOfType(
                                GraphSpecification.class);

        // Index 0 is the XML's only graph element.
        return specs;
    }
}

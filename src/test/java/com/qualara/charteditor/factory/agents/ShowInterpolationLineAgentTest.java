package com.qualara.charteditor.factory.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * An interpolation line takes over the subgroup aesthetics of the element it is drawn for.
 */
public class ShowInterpolationLineAgentTest {

    @Test
    public void theSubgroupColorIsCopiedWhenAnotherAestheticComesFirst() throws Exception {
        // Labeling comes before color on the point. The copy must still find the color aesthetic
        // behind it.
        final VisualizationSpecification vis = new VisualizationSpecification(new StringReader(
                "<visualization version=\"2.2\">"
                + "<embeddedSource id=\"data\"><names>a;b;c</names><types>string;string;int</types>"
                + "<row>A;Male;5</row><row>B;Female;2</row></embeddedSource>"
                + "<sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>"
                + "<sourceVariable id=\"b\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>"
                + "<sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>"
                + "<styleCycle id=\"styleCycleRepository\"/>"
                + "<graph><coordinates><dimension><axis/></dimension><dimension><axis/></dimension></coordinates>"
                + "<point><labeling variable=\"c\"/><color variable=\"a\"/><x variable=\"b\"/><y variable=\"c\"/></point>"
                + "</graph></visualization>"));
        final ElementSpecification point = vis.findDescendantsOfType(ElementSpecification.class)[0];
        // Only the color aesthetic is copied; labeling and the x and y position variables are not.
        final Vector copied = new ShowInterpolationLineAgent(null).copyStyleAestheticSpec(point, 0);
        // Exactly one entry means nothing else was copied alongside the color.
        assertEquals(1, copied.size());
        assertTrue(copied.get(0) instanceof ColorAestheticSpecification);
    }
}

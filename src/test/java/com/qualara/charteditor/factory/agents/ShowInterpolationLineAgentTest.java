/*
 * Calls copyStyleAestheticSpec on an element whose aesthetics list a labeling before its colour,
 * and checks that only the colour is copied.
 */
package com.qualara.charteditor.factory.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.qualara.charteditor.TestCharts;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * An interpolation line takes over the subgroup aesthetics of the element it is drawn for.
 */
public class ShowInterpolationLineAgentTest {

    @Test
    public void theSubgroupColorIsCopiedWhenAnotherAestheticComesFirst() throws Exception {
        // The labeling comes first, so the copy must look past the first aesthetic to find the
        // subgroup colour.
        final VisualizationSpecification vis = TestCharts.withElements(
                "<point><labeling variable=\"c\"/><color variable=\"a\"/><x variable=\"b\"/><y variable=\"c\"/></point>");
        final ElementSpecification point = vis.findDescendantsOfType(ElementSpecification.class)[0];
        // The agent is made with null, which is enough for this call; 0 is passed as the second
        // argument.
        final Vector copied = new ShowInterpolationLineAgent(null).copyStyleAestheticSpec(point, 0);
        // One copy only: the labeling is not a subgroup aesthetic and is left behind.
        assertEquals(1, copied.size());
        // The copied entry is the colour aesthetic itself.
        assertTrue(copied.get(0) instanceof ColorAestheticSpecification);
    }
}

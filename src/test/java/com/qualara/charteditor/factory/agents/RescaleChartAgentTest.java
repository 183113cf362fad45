package com.qualara.charteditor.factory.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The rescale tool keeps the categories between the two ends of a drag on a categorical axis
 * (run under Xvfb: the agent makes its cursor).
 */
public class RescaleChartAgentTest {

    @Test
    public void aDragAgainstTheCategoryOrderKeepsTheCategoriesBetweenItsEnds() {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final Vector include = new Vector(Arrays.asList("A", "B", "C", "D"));
        final Vector exclude = new Vector();
        // dragged right to left, from C to A
        new RescaleChartAgent(null).modifyIncludeExclude(new String[] { "C", "A", null, null }, include, exclude, "x");
        // The kept categories come out in category order even though the drag ran from C to A.
        assertEquals(Arrays.asList("A", "B", "C"), include);
        assertEquals(Arrays.asList("D"), exclude);
    }
}

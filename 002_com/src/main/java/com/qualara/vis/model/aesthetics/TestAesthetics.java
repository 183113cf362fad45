/*
 * Checks that an Aesthetics collection finds renderer aesthetics by id and that each renderer
 * aesthetic picks its own column of a two-dimensional varset. Both tests build the same position,
 * color and labeling aesthetics. They differ only in the color renderer's splitting flags and in
 * the purpose given to the second mock varset. Both expect the labeling aesthetic on index 0 and
 * the color aesthetic on index 1.
 */
package com.qualara.vis.model.aesthetics;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import junit.framework.TestCase;

public class TestAesthetics extends TestCase {
    /**
     * Tests the assign dimensions case where the displayable is the shader.
     * @throws IncompatibleVariablesException   if the varsets cannot be combined.
     */
    public void testAssignDimensionsShader() throws IncompatibleVariablesException {
        PositionAesthetic position = new PositionAesthetic(new ScaleModel[] { new ScaleModel(), new ScaleModel() }, Identity.INSTANCE, null, new BaseCoordinates(2));
        RendererAesthetic color = new RendererAesthetic(new ScaleModel(), Renderers.makeColor("id1234", null, null, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle()), null);
        // The color renderer is made non-splitting here while the labeling renderer below is
        // splitting, which is the contrast with the splitter test.
        color.getRendererPrototype().setSplitting(false, false);
        RendererAesthetic text = new RendererAesthetic(new ScaleModel(), Renderers.makeLabeling(0, Style.getDefaultStyle(), null, false, new Length("0")), null);
        text.getRendererPrototype().setSplitting(true, true);
        Aesthetics aesthetics = new Aesthetics();
        aesthetics.setPosition(position);
        aesthetics.addAesthetic(color);
        aesthetics.addAesthetic(text);
        // Lookup is by renderer id: the color aesthetic is found under the id passed to makeColor
        // and the labeling one under "labeling".
        assertEquals(color, aesthetics.getAesthetic("id1234"));
        assertEquals(text, aesthetics.getAesthetic("labeling"));
        // An id with no registered aesthetic yields null rather than an exception.
        assertEquals(null, aesthetics.getAesthetic("hue"));
        // Crossing A and B gives a varset with two columns, both carrying the shader purpose.
        VarSet varset = MockVarSets.makeA(Purpose.SHADER_AESTHETIC).cross(MockVarSets.makeB(Purpose.SHADER_AESTHETIC));
        // These assertions fix the column each aesthetic reads: labeling takes column 0 and color
        // takes column 1 of the crossed varset.
        assertEquals(0, text.getVarsetIndex(varset));
        assertEquals(1, color.getVarsetIndex(varset));
    }

    /**
     * Tests the assign dimensions case where the displayable is the splitter.
     * @throws IncompatibleVariablesException   if the varsets cannot be combined.
     */
    public void testAssignDimensionsSplitter() throws IncompatibleVariablesException {
        PositionAesthetic position = new PositionAesthetic(new ScaleModel[] { new ScaleModel(), new ScaleModel() }, Identity.INSTANCE, null, new BaseCoordinates(2));
        RendererAesthetic color = new RendererAesthetic(new ScaleModel(), Renderers.makeColor("id1234", null, null, null, ColorAffectType.FILL, false, StyleCycle.getColorDefaultCycle()), null);
        // Unlike the shader test, both renderers are splitting here.
        color.getRendererPrototype().setSplitting(true, true);
        RendererAesthetic text = new RendererAesthetic(new ScaleModel(), Renderers.makeLabeling(0, Style.getDefaultStyle(), null, false, new Length("0")), null);
        text.getRendererPrototype().setSplitting(true, true);
        Aesthetics aesthetics = new Aesthetics();
        aesthetics.setPosition(position);
        aesthetics.addAesthetic(color);
        aesthetics.addAesthetic(text);
        assertEquals(color, aesthetics.getAesthetic("id1234"));
        assertEquals(text, aesthetics.getAesthetic("labeling"));
        assertEquals(null, aesthetics.getAesthetic("hue"));
        // Only B carries the splitter purpose, so the crossed varset mixes a shader column with a
        // splitter column.
        VarSet varset = MockVarSets.makeA(Purpose.SHADER_AESTHETIC).cross(MockVarSets.makeB(Purpose.SPLITTER_AESTHETIC));
        // The expected indices are the same as in the shader test, so for this pair the assignment
        // must not depend on the splitting flags or the column purposes.
        assertEquals(0, text.getVarsetIndex(varset));
        assertEquals(1, color.getVarsetIndex(varset));
    }
}

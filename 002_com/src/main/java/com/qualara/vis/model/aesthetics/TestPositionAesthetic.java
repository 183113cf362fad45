/*
 * Checks how a PositionAesthetic derives scales from mock varsets. It expects one continuous scale
 * per scale model, with ranges taken from the data or, under the stack modifier, from stacked
 * values. Scales come from getScales(varset, 1.0) on demand, so repeated calls on one aesthetic
 * are also checked for the same result. The second test reaches the aesthetic through
 * Aesthetics.getPosition and uses one Identity statistic object for all three setups.
 */
package com.qualara.vis.model.aesthetics;

import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.statistics.Identity;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.util.Range;

import junit.framework.TestCase;

public class TestPositionAesthetic extends TestCase {
    /**
     * Tests the dynamic calculation of scales based on data.
     *
     * @throws Exception   if anything goes wrong
     */
    public void testScales() throws Exception {
        // A single scale model with two-dimensional base coordinates; the result below still has
        // just one scale.
        PositionAesthetic aesthetic = new PositionAesthetic(new ScaleModel[] { new ScaleModel() }, Identity.INSTANCE, null, new BaseCoordinates(2));
        VarSet v = MockVarSets.makeSPLOM();
        assertEquals(1, aesthetic.getScales(v, 1.0).length);
        Scale scale = aesthetic.getScales(v, 1.0)[0];
        assertEquals(false, scale.isCategorical());
        // getDataRange must give the span of the SPLOM mock data, 1 to 2.
        assertEquals(new Range(1.0, 2.0), scale.getDataRange());

        // A second call must give the same count and range, so whatever the first call leaves
        // behind may not change the result.
        assertEquals(1, aesthetic.getScales(v, 1.0).length);
        scale = aesthetic.getScales(v, 1.0)[0];
        assertEquals(false, scale.isCategorical());
        assertEquals(new Range(1.0, 2.0), scale.getDataRange());

        // With two scale models the same varset yields two scales, and getRange on each must span
        // 1 to 2 within 0.0001.
        aesthetic = new PositionAesthetic(new ScaleModel[] { new ScaleModel(), new ScaleModel() }, Identity.INSTANCE, null, new BaseCoordinates(2));
        Scale[] scales = aesthetic.getScales(v, 1.0);
        assertEquals(2, scales.length);
        assertEquals(false, scales[0].isCategorical());
        assertEquals(false, scales[1].isCategorical());
        assertEquals(1, scales[0].getRange().getMin(), .0001);
        assertEquals(2, scales[0].getRange().getMax(), .0001);
        assertEquals(1, scales[1].getRange().getMin(), .0001);
        assertEquals(2, scales[1].getRange().getMax(), .0001);
    }

    /**
     * Tests the domain of scales from actual data
     */
    public void testGetScales() throws Exception {
        Aesthetics aesthetics = new Aesthetics();
        PositionStatistic positionStatistic = Identity.INSTANCE;
        aesthetics.setPosition(new PositionAesthetic(new ScaleModel[] { new ScaleModel(), new ScaleModel() }, positionStatistic, null, new BaseCoordinates(2)));
        // With the AB mock and coordinate purpose, both scales are expected to span 0.5 to 2.5
        // within 0.005.
        Scale[] scales = aesthetics.getPosition().getScales(MockVarSets.makeAB(Purpose.COORDINATE), 1.0);
        assertEquals(.5, scales[0].getRange().getMin(), .005);
        assertEquals(2.5, scales[0].getRange().getMax(), .005);
        assertEquals(.5, scales[1].getRange().getMin(), .005);
        assertEquals(2.5, scales[1].getRange().getMax(), .005);

        aesthetics = new Aesthetics();
        // One dimension with the stack modifier; for the female mock the scale is expected to run
        // from 0 to 100.
        aesthetics.setPosition(new PositionAesthetic(new ScaleModel[] { new ScaleModel() }, positionStatistic, PositionModifierType.STACK, new BaseCoordinates(1)));
        // This changes the object held in Identity.INSTANCE itself, so the third setup below also
        // runs with Y dimension 0.
        positionStatistic.setYDimension(0);
        scales = aesthetics.getPosition().getScales(MockVarSets.makeFemale(), 1.0);
        assertEquals(0, scales[0].getRange().getMin(), .005);
        assertEquals(100, scales[0].getRange().getMax(), .005);

        aesthetics = new Aesthetics();
        aesthetics.setPosition(new PositionAesthetic(new ScaleModel[] { new ScaleModel() }, positionStatistic, PositionModifierType.STACK, new BaseCoordinates(1)));
        // Same stacked setup on the F mock, expected to span 0 to 12.
        scales = aesthetics.getPosition().getScales(MockVarSets.makeF(Purpose.COORDINATE), 1.0);
        assertEquals(0, scales[0].getRange().getMin(), .005);
        assertEquals(12, scales[0].getRange().getMax(), .005);
    }

}

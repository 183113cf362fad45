/*
 * Checks DodgeModifier without centering on ten points stacked at (0.5, 1) with a special Y scale.
 * Because the Y scale is special, dodging runs along Y and each new Y is the dodge offset itself.
 * The original Y of 1 therefore disappears, while x and the cases stay unchanged.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.styles.Style;

public class DodgeModifierTest extends ExtendedTestCase {

    private DodgeModifier dodgeModifier;
    private ElementSubTable[] tables;
    private Scale[] scales;
    private int[] cases;

//----------------------------------------------------------------------------
    protected void setUp() throws Exception {
        super.setUp();
        dodgeModifier = new DodgeModifier(false);
        tables = new ElementSubTable[1];
        float[][] points = {
            {0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F},
            {1,    1,    1,    1,    1,    1,    1,    1,    1,    1}
        };
        cases = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        tables[0] = new MockSubTable(points, cases, false);
        scales = new Scale[2];
        Range dataRange = new Range(0, 1);
        scales[0] = ScaleFactory.makeZeroOne();
        scales[1] = ScaleFactory.createSpecial();
    }

//----------------------------------------------------------------------------
    public void testWhenPointsFit() throws VisualizationException {
        Style style = new Style("size", "100%");
        dodgeModifier.setAppearanceInformation(style, new DoubleDimension2D(500, 100), 5);
        dodgeModifier.apply(tables, scales, false);
        CasedPointArray cpa = tables[0].getPositions();
        assertEquals(Cases.makeCasesForExactMapping(cases), cpa.getCases());
        float[] x ={0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F};
        assertEquals(x, cpa.getPoints().getColumn(0));
        float[] y = {0.025F, 0.075F, 0.125F, 0.175F, 0.225F, 0.275F, 0.325F, 0.375F, 0.425F, 0.475F};
        assertEquals(y, cpa.getPoints().getColumn(1), 0.0001F);
    }

//----------------------------------------------------------------------------
    public void testWhenPointsDontFit() throws VisualizationException {
        Style style = new Style("size", "55px");
        dodgeModifier.setAppearanceInformation(style, new DoubleDimension2D(500, 100), 50);
        dodgeModifier.apply(tables, scales, false);
        CasedPointArray cpa = tables[0].getPositions();
        assertEquals(Cases.makeCasesForExactMapping(cases), cpa.getCases());
        float[] x ={0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F};
        assertEquals(x, cpa.getPoints().getColumn(0));
        float[] y = {0.275F, 0.325F, 0.375F, 0.425F, 0.475F, 0.525F, 0.575F, 0.625F, 0.675F, 0.725F};
        assertEquals(y, cpa.getPoints().getColumn(1), 0.0001F);

    }

}

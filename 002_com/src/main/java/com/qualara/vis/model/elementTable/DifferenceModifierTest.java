/*
 * Checks DifferenceModifier on two continuous groups of four paired intervals, one at x = 1..4 and
 * one at x = 0.5..3.5. After apply, both groups carry sixteen points on the merged x values. Each
 * low end holds the original low plus the other group's interval length at that x.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

//=========================================================
  public class DifferenceModifierTest extends ExtendedTestCase {
//=========================================================

  private ElementSubTable[] tables;
  private Scale[] scales;

//---------------------------------------------------------------------------------------------------------------------
//========== SETUP ===================================================================================================
//---------------------------------------------------------------------------------------------------------------------
  protected void setUp() throws Exception {
    super.setUp();
    tables = new ElementSubTable[2];
    float[][] points1 = {
      {1, 1, 2f, 2f, 3f, 3f, 4f, 4f},
      {0, 1, 0, 2, 0,  3, 0, 4}
    };
    float[][] points2 = {
      {0.5f, 0.5f, 1.5f, 1.5f, 2.5f, 2.5f, 3.5f, 3.5f},
      {0,   4, 0, 3, 0,  2, 0, 4}
    };
    int[] cases = {0, 0, 1, 1, 2, 2, 3, 3};
    tables[0] = new MockSubTable(points1, cases, true);
    tables[1] = new MockSubTable(points2, cases, true);
    scales = new Scale[2];
    Range dataRange = new Range(0, 4);
    scales[0] = ScaleFactory.makeZeroOne();
    scales[1] = ScaleFactory.makeZeroOne();
  }

//---------------------------------------------------------------------------------------------------------------------
//========== TESTS ===================================================================================================
//---------------------------------------------------------------------------------------------------------------------
  public void testContinuous() throws VisualizationException {
    DifferenceModifier modifier = new DifferenceModifier();
    assertEquals(false, modifier.allowNegativeIntervals());
    modifier.apply(tables, scales, false);

    CasedPointArray positions0 = tables[0].getPositions();
    PointArray pa0 = positions0.getPoints();
    float[] x = {0.5f, 0.5f, 1f, 1f, 1.5f, 1.5f, 2f, 2f, 2.5f, 2.5f, 3f, 3f, 3.5f, 3.5f, 4f, 4f};
    assertEquals(x, pa0.getColumn(0));
    // At x=1 table 0's (0, 1) gets the other group's length 3.5 and becomes (3.5, 1). At x=3 both
    // groups span (0, 3), so the pair becomes (3, 3). The NaN pairs at x=0.5 and x=4 are where
    // only one group has data.
    assertEquals(
      new float[] {Float.NaN, Float.NaN, 3.5f, 1f, 3f, 1.5f, 2.5f, 2f, 2f, 2.5f, 3f, 3f, 4f, 3.5f, Float.NaN, Float.NaN},
      pa0.getColumn(1));

    CasedPointArray positions1 = tables[1].getPositions();
    PointArray pa1 = positions1.getPoints();
    assertEquals(x, pa1.getColumn(0));
    // Mirror of the above: at x=1 table 1's (0, 3.5) gets table 0's length 1 and becomes (1, 3.5).
    assertEquals(
      new float[] {Float.NaN, Float.NaN, 1f, 3.5f, 1.5f, 3f, 2f, 2.5f, 2.5f, 2f, 3f, 3f, 3.5f, 4f, Float.NaN, Float.NaN},
      pa1.getColumn(1));
  }


}

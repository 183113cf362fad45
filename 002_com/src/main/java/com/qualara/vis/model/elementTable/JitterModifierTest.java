/*
 * Checks JitterModifier in joint mode (built with true) and conditional mode (built with false) by
 * running apply on one two-row MockSubTable and asserting each coordinate with zero tolerance.
 * Randomness comes from MockRandomPairSource, which replays 0.5, -0.5, 0.25, 0.25 in order, so row
 * 0 sees the tuple (0.5, -0.5) and row 1 sees (0.25, 0.25). The helper scales choose the linear,
 * special or categorical case for each dimension. setUp gives both modifiers a 100 by 100 size and
 * a 1.0 factor, and some tests replace that setting before applying.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Test cases for the jitter modifier.
 */
public class JitterModifierTest extends ExtendedTestCase {

  /**
   * Number format used by the numeric data access in makeSpecialScale and makeLinearScale.
   */
  private Format defaultNumber;

  private JitterModifier jointJitter;

  private JitterModifier conditionalJitter;

  /**
   * Holds two scales by default; the one-dimensional tests replace it with a one-element array.
   */
  private Scale[] scales;

  /**
   * One slot; each apply test stores its MockSubTable in slot 0 and reads the changed points back
   * from it.
   */
  private ElementSubTable[] tables;

  private Style style;

  protected void setUp() throws Exception {
    super.setUp();
    defaultNumber = new Format(Locale.US);
    // Consumed two at a time, one tuple per row: (0.5, -0.5) for row 0, then (0.25, 0.25) for row
    // 1.
    float[] randomNumbers = new float[] {
      0.5f, -0.5f,
      0.25f, 0.25f
    };
    // Each modifier has its own source with its own position; only the float array is shared, and
    // the source only reads it.
    jointJitter = new JitterModifier(true, new MockRandomPairSource(randomNumbers));
    conditionalJitter = new JitterModifier(false, new MockRandomPairSource(randomNumbers));
    scales = new Scale[2];
    tables = new ElementSubTable[1];
    style = new Style(Collections.EMPTY_MAP);
    jointJitter.setAppearanceInformation(style, new DoubleDimension2D(100, 100), 1.0f);
    conditionalJitter.setAppearanceInformation(style, new DoubleDimension2D(100, 100), 1.0f);
  }

  /**
   * test apply jitter on 1-dimension of joint coordinates
   *
   * @throws Exception
   */
  public void testJoint1D() throws Exception {
    // The outer index is the dimension and the inner index is the row, as get(dimension, row)
    // shows: dimension 0 holds 0.9 and 0.2, and dimension 1 holds 0.5 and 0.5.
    tables[0] = new MockSubTable(new float[][] { { 0.9f, 0.2f },
      { 0.5f, 0.5f } }, new int[] { 0, 1 }, false);
    scales = new Scale[1];
    scales[0] = makeLinearScale();

    jointJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // Expected shifts follow the replayed tuples: 0.5 and 0.25 times 0.1 in dimension 0 (+0.05,
    // +0.025), and -0.5 and 0.25 times 0.3 in dimension 1 (-0.15, +0.075).
    assertEquals(0.95f, pointArray.get(0, 0), 0);
    assertEquals(0.35f, pointArray.get(1, 0), 0);
    // Written with float rounding because the comparison allows no tolerance.
    assertEquals(0.22500001f, pointArray.get(0, 1), 0);
    assertEquals(0.575f, pointArray.get(1, 1), 0);
  }

  /**
   * test apply jitter on 1-dimension of conditional coordinates
   *
   * @throws Exception
   */
  public void testConditional1D() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 0.9f, 0.2f },
      { 0.5f, 0.5f } }, new int[] { 0, 1 }, false);
    scales = new Scale[1];
    scales[0] = makeLinearScale();

    conditionalJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // Conditional mode shifts dimension 0 as joint mode does but leaves dimension 1 at 0.5.
    assertEquals(0.95f, pointArray.get(0, 0), 0);
    assertEquals(0.5f, pointArray.get(1, 0), 0);
    assertEquals(0.22500001f, pointArray.get(0, 1), 0);
    assertEquals(0.5f, pointArray.get(1, 1), 0);
  }

  /**
   * test the scale factors computed for linear and special scales
   *
   * @throws VisualizationException
   */
  public void testGetScaleFactors() throws VisualizationException {
    scales[0] = makeLinearScale();
    scales[1] = makeLinearScale();
    // With an equal 100 by 100 size both factors are 1.
    assertEquals(new float[] { 1.0f, 1.0f }, jointJitter.getScaleFactors(scales), 0.0001f);
    jointJitter.setAppearanceInformation(style, new DoubleDimension2D(200, 100), 0.1f);
    // Doubling the width to 200 halves the factor for dimension 0 only.
    assertEquals(new float[] { 0.5f, 1.0f }, jointJitter.getScaleFactors(scales), 0.0001f);
    Scale[] scales3 = new Scale[3];
    scales3[0] = makeLinearScale();
    scales3[1] = makeLinearScale();
    scales3[2] = makeLinearScale();
    // Three linear scales give a factor of 1 in every dimension at the same 200 by 100 size.
    assertEquals(new float[] { 1.0f, 1.0f, 1.0f }, jointJitter.getScaleFactors(scales3), 0.0001f);
    scales[1] = makeSpecialScale();
    // Making dimension 1 special brings dimension 0 back to a factor of 1 as well.
    assertEquals(new float[] { 1.0f, 1.0f }, jointJitter.getScaleFactors(scales), 0.0001f);
  }

  /**
   * test apply jitter on 2-dimension of joint coordinates
   *
   * @throws Exception
   */
  public void testJoint2D() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 0.99f, 0.2f },
      { 0.01f, 0.4f } }, new int[] { 0, 1 }, false);
    scales[0] = makeLinearScale();
    scales[1] = makeLinearScale();

    jointJitter.setAppearanceInformation(style, new DoubleDimension2D(200, 100), 0.1f);
    jointJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // Row 0 would leave the unit range (0.99 + 0.025 and 0.01 - 0.05), and the expected values
    // stop at 1.0 and 0.0; row 1 moves by +0.0125 and +0.025.
    assertEquals(1.0f, pointArray.get(0, 0), 0);
    assertEquals(0.0f, pointArray.get(1, 0), 0);
    assertEquals(0.2125f, pointArray.get(0, 1), 0);
    assertEquals(0.425f, pointArray.get(1, 1), 0);
  }

  /**
   * test apply jitter on an out of bounds joint coordinates
   *
   * @throws Exception
   */
  public void testOutOfBounds() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 1.05f, -0.2f },
      { -0.01f, 1.4f } }, new int[] { 0, 1 }, false);
    scales[0] = makeLinearScale();
    scales[1] = makeLinearScale();

    jointJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // Points that already lie outside 0 to 1 are expected to keep their values.
    assertEquals(1.05f, pointArray.get(0, 0), 0);
    assertEquals(-0.01f, pointArray.get(1, 0), 0);
    assertEquals(-0.2f, pointArray.get(0, 1), 0);
    assertEquals(1.4f, pointArray.get(1, 1), 0);
  }

  /**
   * test apply jitter on joint special coordinates
   *
   * @throws Exception
   */
  public void testJointSpecial() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 0.75f, 0.2f },
      { 0.5f, 0.5f } }, new int[] { 0, 1 }, false);
    scales[0] = makeLinearScale();
    scales[1] = makeSpecialScale();

    jointJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // A special scale in dimension 1 gives the same shifts as testJoint1D: +0.05, -0.15, +0.025,
    // +0.075.
    assertEquals(0.8f, pointArray.get(0, 0), 0);
    assertEquals(0.35f, pointArray.get(1, 0), 0);
    assertEquals(0.22500001f, pointArray.get(0, 1), 0);
    assertEquals(0.575f, pointArray.get(1, 1), 0);
  }

  /**
   * test apply jitter on joint categorical coordinates
   *
   * @throws Exception
   */
  public void testJointCategorical() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 0.75f, 0.25f },
      { 0.5f, 0.5f } }, new int[] { 0, 1 }, false);
    scales[0] = makeCategoricalScale();
    scales[1] = makeLinearScale();

    jointJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // With a categorical dimension 0 the expected shifts are +0.1 and +0.05 there, and -0.05 and
    // +0.025 in dimension 1.
    assertEquals(0.85f, pointArray.get(0, 0), 0);
    assertEquals(0.45f, pointArray.get(1, 0), 0);
    assertEquals(0.3f, pointArray.get(0, 1), 0);
    assertEquals(0.525f, pointArray.get(1, 1), 0);
  }

  /**
   * test apply jitter on 2-dimension of conditional coordinates
   *
   * @throws Exception
   */
  public void testConditional2D() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 0.99f, 0.2f },
      { 0.01f, 0.4f } }, new int[] { 0, 1 }, false);
    scales[0] = makeLinearScale();
    scales[1] = makeLinearScale();

    conditionalJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // With two linear scales, conditional mode leaves dimension 0 alone; dimension 1 rises from
    // 0.4 to 0.425, and 0.01 stops at 0.0.
    assertEquals(0.99f, pointArray.get(0, 0), 0);
    assertEquals(0.0f, pointArray.get(1, 0), 0);
    assertEquals(0.2f, pointArray.get(0, 1), 0);
    assertEquals(0.425f, pointArray.get(1, 1), 0);
  }

  /**
   * test apply jitter on conditional special coordinates
   *
   * @throws Exception
   */
  public void testConditionalSpecial() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 0.75f, 0.2f },
      { 0.5f, 0.5f } }, new int[] { 0, 1 }, false);
    scales[0] = makeLinearScale();
    scales[1] = makeSpecialScale();

    conditionalJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // The special dimension 1 is left alone here, and dimension 0 is shifted as in joint mode.
    assertEquals(0.8f, pointArray.get(0, 0), 0);
    assertEquals(0.5f, pointArray.get(1, 0), 0);
    assertEquals(0.22500001f, pointArray.get(0, 1), 0);
    assertEquals(0.5f, pointArray.get(1, 1), 0);
  }

  /**
   * test apply jitter on conditional categorical coordinates
   *
   * @throws Exception
   */
  public void testConditionalCategorical() throws Exception {
    tables[0] = new MockSubTable(new float[][] { { 0.75f, 0.25f },
      { 0.5f, 0.5f } }, new int[] { 0, 1 }, false);
    scales[0] = makeCategoricalScale();
    scales[1] = makeLinearScale();

    conditionalJitter.apply(tables, scales, false);

    PointArray pointArray = tables[0].getPoints();
    // With a categorical dimension 0, conditional mode keeps 0.75 and 0.25 and shifts dimension 1
    // exactly as the joint case does.
    assertEquals(0.75f, pointArray.get(0, 0), 0);
    assertEquals(0.45f, pointArray.get(1, 0), 0);
    assertEquals(0.25f, pointArray.get(0, 1), 0);
    assertEquals(0.525f, pointArray.get(1, 1), 0);
  }

  /**
   * Categorical scale over five labels, A to E, with exact nice ranges; unlike the linear helper,
   * its first boolean flag is true.
   */
  private Scale makeCategoricalScale() throws VisualizationException {
    List categories = Arrays.asList(new String[] { "A", "B", "C", "D", "E" });
    return new Scale(ScaleMethodFactory.makeLinear(), DataAccess
      .makeCategoricalScaleDataAccess(categories, new Format(Locale.US)), 0,
      0, "A", NiceRange.EXACT, NiceRange.EXACT, true, false, false);
  }

  /**
   * Same as makeLinearScale except for the range 0 to 1 and a true first boolean flag; the tests
   * use it as the special case.
   */
  private Scale makeSpecialScale() throws VisualizationException {
    var specialRange = new Range(0, 1);
    return new Scale(ScaleMethodFactory.makeLinear(), DataAccess.makeNumericScaleDataAccess(specialRange, specialRange, defaultNumber), 0, 0, "0", NiceRange.EXACT, NiceRange.EXACT, true, false, false);
  }

  /**
   * Numeric linear scale over 1 to 2 with exact nice ranges and all three boolean flags false.
   */
  private Scale makeLinearScale() throws VisualizationException {
    var range = new Range(1, 2);
    return new Scale(ScaleMethodFactory.makeLinear(), DataAccess.makeNumericScaleDataAccess(range, range, defaultNumber), 0, 0, "0", NiceRange.EXACT, NiceRange.EXACT, false, false, false);
  }

  /**
   * mock output of a jitter generator
   */
  private static class MockRandomPairSource implements RandomPairSource {
    /**
     * Index of the next value to hand out; initialize rewinds it to 0.
     */
    int position = 0;
    float[] value;

    public MockRandomPairSource(float[] value) {
      this.value = value;
    }

    public void initialize() {
      position = 0;
    }

    /**
     * Returns the next length values in order without wrapping, so drawing more than four floats
     * between initialize calls runs past the array and throws ArrayIndexOutOfBoundsException.
     */
    public float[] nextTuple(int length) {
      float[] result = new float[length];
      for (int i = 0; i < result.length; i++)
        result[i] = value[position++];
      return result;
    }
  }
}

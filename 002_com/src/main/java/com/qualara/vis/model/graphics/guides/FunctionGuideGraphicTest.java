/*
 * Unit tests that build FunctionGuideGraphic objects directly, mostly with a null guide, scale
 * manager and cell, and call its package-level sampling and evaluation methods. Four tests check
 * that a date-based linear expression gives the same values whether or not a date base is set and
 * whatever the calendar locale. The others check 3D evaluation, the layout of the triangle mesh,
 * and that addScalesTo widens the y range of a cell.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.MockScale;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.DateBaseSynchronization;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import junit.framework.TestCase;

public class FunctionGuideGraphicTest extends TestCase {

  //
  // Test methods for class FunctionGuideGraphic
  //

  public void testBaseTime() throws VisualizationException {
    // given a date base
    DateBaseSynchronization dateBaseSync = new DateBaseSynchronization();
    Date base = new Date(-1217448000000L);
    Calendar calendar = new GregorianCalendar();
    // The base is set on a calendar in the default locale; testBaseTimeLocaleGermany differs only
    // in the calendar's locale.
    dateBaseSync.setBase(calendar, base, true);

    // A linear expression in x with a small negative slope, so the expected values fall slowly as
    // x grows.
    String expression = "-7.275839079413468e-010 / 1000 * (x-datetodouble(\"1582-10-14T00:00:00.000\") )+ " +
            "9.322695933597924";
    // when function graphic is created
    FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, null, null, expression, null, dateBaseSync, false);

    // then the result matches in US locale:
    Double[] values = {new Double(5909958.5),
                       new Double("33918032"),
                       new Double("155286336.0"),
                       new Double("288658112.0"),
                       new Double("422029888.0"),
                       new Double("555401660.0")};
    float[] expected = new float[]{9.314688f, 9.314667f, 9.314579f, 9.314482f, 9.314384f, 9.314287f};

    for (int i = 0; i < values.length; i++) {
      // The 0.001 tolerance is wider than the gaps between neighbouring expected values (9.314688
      // against 9.314667), so the assertion cannot tell those neighbours apart.
      assertEquals(expected[i], graphic.computeY(values[i]), 0.001);
    }
  }

  /**
   * The last two expressions use y where the first two use z; all four must give the same mesh,
   * because computeY feeds the z value into both variables.
   */
  public void test3DCompute() throws VisualizationException {
    assert3Dexpression("x * z + 1");
    assert3Dexpression("1 + z * x");
    assert3Dexpression("y * x + 1");
    assert3Dexpression("x * y + 1");
  }

  private void assert3Dexpression(String expression) throws VisualizationException {
    // With numPoints = 10, the mesh has 11 by 11 vertices, with x in 0..10 (step 1) and z in 5..25
    // (step 2).
    FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, null, null, expression,
                                                            new Integer(10), new DateBaseSynchronization(), false);
    Scale scale1 = new MockScale(new Range(0, 10));
    Scale scale2 = new MockScale(new Range(5, 25));
    PointArray[] result = graphic.compute3DPolygons(new Scale[]{scale1, scale1, scale2});
    // 2 * 10 * 10 = 200 triangles.
    assertEquals(200, result.length);
    // x=0, y=1, z=2
    PointArray p = result[0];
    assertEquals(3, p.dimensionCount());
    // triangle x/z plane with 3 points:
    assertEquals(3, p.length());

    // The first triangle of cell (0,0) has vertices (x=0, z=5), (0, 7) and (1, 7), and y = x*z + 1
    // gives 1, 1 and 8. The expected values equal these raw numbers, so the check relies on the
    // mock scales passing values through unchanged.
    assertEquals(0f, p.get(0, 0), 0.001f);
    assertEquals(5f, p.get(2, 0), 0.001f);
    assertEquals(1f, p.get(1, 0), 0.001f);

    assertEquals(0f, p.get(0, 1), 0.001f);
    assertEquals(7f, p.get(2, 1), 0.001f);
    assertEquals(1f, p.get(1, 1), 0.001f);

    assertEquals(1f, p.get(0, 2), 0.001f);
    assertEquals(7f, p.get(2, 2), 0.001f);
    assertEquals(8f, p.get(1, 2), 0.001f);
  }

  public void test3DExpression() throws VisualizationException {
    String expression = "x * z + 1";
    FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, null, null, expression,
                                                            null, new DateBaseSynchronization(), false);
    Double[][] values = {{new Double(1), new Double(2), new Double(3)},
                         {new Double(3), new Double(7), new Double(8)}};
    // Each column of values is one (x, z) pair: 1*3+1 = 4, 2*7+1 = 15 and 3*8+1 = 25.
    float[] expected = new float[]{4f, 15f, 25f};

    for (int i = 0; i < values[0].length; i++) {
      assertEquals(expected[i], graphic.computeY(values[0][i], values[1][i]), 0.001);
    }
  }


  /**
   * check if y-range includes the y-values.
   *
   * @throws com.qualara.vis.exception.VisualizationException if the graphic cannot be created.
   */
  public void testRanges() throws VisualizationException {
    // given function expression:
    String expression = "x * x";

    ScaleModel[] scalemodels = new ScaleModel[] { new ScaleModel(), new ScaleModel() };
    ScaleSystemManager coordinateSystem = new ScaleSystemManager(scalemodels);
    Cell cell = new Cell(MockVarSets.makeC(Purpose.COORDINATE), new HashMap(), false);
    Scale xScale = new MockScale(new Range(2, 5));
    // Only an x scale is given for the cell; the y slot is null, and its range is expected to come
    // from the graphic.
    coordinateSystem.addScales(cell, new Scale[]{xScale, null}, new boolean[2]);
    // when function graphic is created and the scale added
    FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, coordinateSystem, cell, expression, null,
                                                            new DateBaseSynchronization(), false);
    Aesthetics aesthetics = new Aesthetics();
    aesthetics.setPosition(new PositionAesthetic(scalemodels, null, null, new BaseCoordinates(2)));
    graphic.setAesthetics(aesthetics);
    // Called directly, because the graphic was built with affectsRange false and is not registered
    // with the manager.
    graphic.addScalesTo();
    // Default numPoints is 15*15;
    // then both ranges are OK:
    Range[] ranges = coordinateSystem.getDataRanges(cell);
    assertEquals(2, ranges.length);
    assertEquals(new Range(2, 5), ranges[0]);
    // x*x rises over x in 2..5, so the first sample, x = 2, gives 4, and the last one, x = 2 + 224
    // * 3/224 = 5, gives 25.
    assertEquals(new Range(4, 25), ranges[1]);
  }
  /**
   * test compute y with base time in germany
   * @throws com.qualara.vis.exception.VisualizationException
   */
  public void testBaseTimeLocaleGermany() throws VisualizationException {
    // given a date base
    DateBaseSynchronization dateBaseSync = new DateBaseSynchronization();
    Date base = new Date(-1217448000000L);
    // Same check as testBaseTime but with a German calendar; the expected values do not change.
    Calendar calendar = new GregorianCalendar(Locale.GERMANY);
    dateBaseSync.setBase(calendar, base, true);

    String expression = "-7.275839079413468e-010 / 1000 * (x-datetodouble(\"1582-10-14T00:00:00.000\") )+ " +
            "9.322695933597924";
    // when function graphic is created
    FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, null, null, expression, null, dateBaseSync, false);

    // then the result matches in US locale:
    Double[] values = {new Double(5909958.5),
                       new Double("33918032"),
                       new Double("155286336.0"),
                       new Double("288658112.0"),
                       new Double("422029888.0"),
                       new Double("555401660.0")};
    float[] expected = new float[]{9.314688f, 9.314667f, 9.314579f, 9.314482f, 9.314384f, 9.314287f};

    for (int i = 0; i < values.length; i++) {
      assertEquals(expected[i], graphic.computeY(values[i]), 0.001);
    }
  }

  /**
   * test compute y with base time not set
   * @throws com.qualara.vis.exception.VisualizationException
   */
  public void testBaseTimeNoBase() throws VisualizationException {
    // given no date base
    DateBaseSynchronization dateBaseSync = new DateBaseSynchronization();

    // No setBase call is made here, yet the expected values are the same as when a base is set.
    String expression = "-7.275839079413468e-010 / 1000 * (x-datetodouble(\"1582-10-14T00:00:00.000\") )+ " +
            "9.322695933597924";
    // when function graphic is created
    FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, null, null, expression, null, dateBaseSync, false);

    // then the result matches in US locale:
    Double[] values = {new Double(5909958.5),
                       new Double("33918032"),
                       new Double("155286336.0"),
                       new Double("288658112.0"),
                       new Double("422029888.0"),
                       new Double("555401660.0")};
    float[] expected = new float[]{9.314688f, 9.314667f, 9.314579f, 9.314482f, 9.314384f, 9.314287f};

    for (int i = 0; i < values.length; i++) {
      assertEquals(expected[i], graphic.computeY(values[i]), 0.001);
    }
  }

  /**
   * test compute y with base time not set
   * @throws com.qualara.vis.exception.VisualizationException
   */
  public void testBaseTimeLocaleGermanyNoBase() throws VisualizationException {
    // given no date base
    DateBaseSynchronization dateBaseSync = new DateBaseSynchronization();

    // Repeats the no-base evaluation with the same expression and the same expected values.
    String expression = "-7.275839079413468e-010 / 1000 * (x-datetodouble(\"1582-10-14T00:00:00.000\") )+ " +
            "9.322695933597924";
    // when function graphic is created
    FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, null, null, expression, null, dateBaseSync, false);

    // then the result matches in US locale:
    Double[] values = {new Double(5909958.5),
                       new Double("33918032"),
                       new Double("155286336.0"),
                       new Double("288658112.0"),
                       new Double("422029888.0"),
                       new Double("555401660.0")};
    float[] expected = new float[]{9.314688f, 9.314667f, 9.314579f, 9.314482f, 9.314384f, 9.314287f};

    for (int i = 0; i < values.length; i++) {
      assertEquals(expected[i], graphic.computeY(values[i]), 0.001);
    }
  }
}

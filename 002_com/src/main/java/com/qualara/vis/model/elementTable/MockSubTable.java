/*
 * Wraps a given point array in an ElementSubTable that has two coordinate variables, constant data
 * arrays, a null filter and a wide continuous domain, so modifier tests can read and change the
 * points through getPoints. pairedPositionCoordinates reports back the pairing flag given to the
 * constructor.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.util.HashMap;

/**
 * a mock SubTable generates mock CasedPointArray
 */
public class MockSubTable extends ElementSubTable {
  /**
   * Two coordinate variables, matching the two dimensions the tests put in values.
   */
  private static final VariableInfo[] INFO = new VariableInfo[] {
    new VariableInfo("a", Purpose.COORDINATE, false),
    new VariableInfo("b", Purpose.COORDINATE, false)
  };

  private static final DataArray[] DATA = new DataArray[] {
    DataArrays.createConstantArray(1, 4, null, false),
    DataArrays.createConstantArray(1, 4, null, false)
  };

  /**
   * Receives values[0].length, the number of rows in the first dimension.
   */
  private static TableFilter makeFilter(int length) {
    return new TableFilter.NullFilter(length);
  }

  /**
   * Both dimensions span -10000 to 10000, which holds every test coordinate, including those
   * outside 0 to 1.
   */
  private static final Domain DOMAIN = Domains.cross(
    Domains.continuous(new Range(-10000,10000)),
    Domains.continuous(new Range(-10000,10000)));

  private boolean pointsInPairs;

  public MockSubTable(float[][] values, int[] cases, boolean pointsInPairs) {

    // The filter length comes from values[0].length, and the indexing size from cases.length; the
    // tests give one case per row, so the two agree.
    super(makeTable(), makePoints(values, cases), makeFilter(values[0].length), null, new SummaryStatistic[0], null,
      new HashMap(), null, null, Cases.makeIndexing(cases.length));
    this.pointsInPairs = pointsInPairs;
  }

  public boolean pairedPositionCoordinates() {
    return pointsInPairs;
  }

  private static CasedPointArray makePoints(float[][] values, int[] cases) {
    return new CasedPointArray(
      new PointArray(values),
      Cases.makeCasesForExactMapping(cases));
  }

  private static ElementTable makeTable() {
    return new ElementTable(GeometryType.AS_POINTS, Cases.makeNull(), DATA,
      DOMAIN, INFO, null);
  }
}

/*
 * Checks the mean confidence band of a straight-line fit on four symmetric points, where the
 * fitted line is flat at zero, so the band is symmetric about the x axis.
 */
package com.qualara.vis.util.stats;

import com.qualara.vis.specification.statistic.RegionModelType;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.util.Range;

import junit.framework.TestCase;

public class RegionTest extends TestCase {

  public void testCIForLinearRegression() throws Exception {
    double[][] data =
            {{-2,-1,1,2},
            { 1,-1,-1,1}};

    Range[] ranges = {new Range(-2,2), new Range(-1,1)};
    int[] caseIDs = {0,1,2,3};
    RegionStatisticSpecification specification = new RegionStatisticSpecification();
    specification.setAlpha(new Double(0.95));
    specification.setRegionType(RegionModelType.LINEAR);
    specification.setSegments(new Integer(19));
    specification.setPredictIndividuals(Boolean.FALSE);
    Region region = new Region(specification);
    StatResults results = region.run(data, null, caseIDs, ranges, ranges);

    double[][] coords =  results.getCoordinates();
    // 19 segments give 20 x values, each with a lower and an upper point.
    assertEquals(4*10, coords[0].length);
    // 4 cases minus 2 coefficients leave 2 df; the 0.975 t quantile for 2 df is about 4.30.
    double tCrit95 = 4.3;
    for(int i=0;i<20;++i) {
      double x = coords[0][2*i];
      double y = coords[1][2*i+1];
      assertEquals(x, coords[0][2*i+1], .01);
      assertEquals(y, -coords[1][2*i], .01);
      // Slope and mean are zero, mse is 4/2 = 2 and ssx is 10, so s = 4.3·√(2(1/4 + x²/10)) =
      // 4.3·√(0.5 + x²/5).
      assertEquals(tCrit95 * Math.sqrt(0.5+(x*x)/5), y, .01);
    }
  }
}

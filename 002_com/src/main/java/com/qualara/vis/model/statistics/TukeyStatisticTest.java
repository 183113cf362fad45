/*
 * Exercises TukeyStatistic end to end by building a two-row data array (x in row 0, y in row 1)
 * with case ids and optional weights. Each test wraps the array in a DataSubset, computes a
 * SubGraph against the two zero-one scales made in setUp, and checks the schema it produces. Every
 * box is expected as five points sharing the group's cases: median, lower hinge, upper hinge,
 * lower whisker end and upper whisker end. After all boxes come the outliers, one point each
 * carrying only its own case. The statistic data is 0 for box points and nonzero for outliers.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.ExtendedTestCase;

public class TukeyStatisticTest extends ExtendedTestCase {
    private Scale[] scales;
    private ScaleSystem coordinateSystem;

    @Override
    public void setUp() throws Exception {
        // One zero-one scale object serves both axes.
        Scale mockInterval = ScaleFactory.makeZeroOne();
        scales = new Scale[] {mockInterval, mockInterval};
        coordinateSystem = new ScaleSystem();
        coordinateSystem.addScales(scales, true);
    }

    public void testSimple2D() throws Exception {
        // Row 0 is all 1, so everything falls in one box. Row 1 sorted is 662, 828, 892, 900, 924,
        // 932, 956, 1024, 1064, giving median 924 and hinges 892 and 956, the third value from
        // each end.
        double[][] data = new double[][] { 
            new double[] { 1,  1,  1,    1,  1,  1,    1,  1,  1 },
            new double[] { 924d, 1064d, 900d,   956d, 828d, 1024d,  892d, 932d, 662d} };

        // Case ids map one to one onto data columns, so case 3 is 1064 and case 23 is 662.
        int[] casesArray = new int[] {2, 3, 5, 7, 11, 13, 17, 19, 23};
        Cases cases = Cases.makeCasesForExactMapping(casesArray);

        DataSubset datasubset = new DataSubset(data, null, cases);
        TukeyStatistic f = new TukeyStatistic();
        SubGraph s = f.compute(datasubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        
        // The hinge spread 956 - 892 = 64 gives inner limits 796 and 1052, so the whiskers stop at
        // 828 and 1024 and only 1064 and 662 lie outside.
        int[][] requiredCases = {
            casesArray, // median
            casesArray, // 2 hinges
            casesArray,
            casesArray, // 2 whiskers
            casesArray,
            new int[] {3}, // outlier
            new int[] {23}, // outlier
        };
        CasedPointArray result = s.getSchema(scales);
        
        assertEquals(Cases.makeOneToManyCases(requiredCases), result.getCases());
        
        // Check positions, ignoring statistic
        assertEquals(new float[] {1, 1, 1, 1, 1, 1, 1}, result.getPoints().getColumn(0), 0.1F);
        // The expected y order is median, lower hinge, upper hinge, lower whisker, upper whisker,
        // then the outliers for cases 3 and 23.
        assertEquals(new float[] {924, 892, 956, 828, 1024, 1064, 662}, result.getPoints().getColumn(1), 0.1F);

        // The outer fences are 892 - 192 = 700 and 956 + 192 = 1148. 1064 lies between the inner
        // and outer limits and is expected as 1, while 662 lies below 700 and is expected as 2.
        assertEquals(new double[] {0, 0, 0, 0, 0, 1, 2}, s.getComputedStatisticData(), 0.1F);
    }

    // Weighted test
    public void testWeighted2D() throws Exception {
        // There are two boxes, at x = 1 and x = 2, and each holds one weight-1 value far from two
        // heavily weighted ones.
        double[][] data = new double[][] { 
            new double[] { 1,  1,  1,   2, 2, 2  },
            new double[] { 2,  1,  30,  3,  2, -30 } };

        int[] casesArray = new int[] { 7, 11, 13, 17, 19, 23};
        // Weights line up with columns, so the weight of 1 on 30 and -30 barely moves the median
        // and hinges, yet cases 13 and 23 still belong to their box's case lists.
        double[] weights = new double[] { 100d, 90d, 1, 90d, 100d, 1d};
        Cases cases = Cases.makeCasesForExactMapping(casesArray);

        DataSubset datasubset = new DataSubset(data, weights, cases);
        TukeyStatistic f = new TukeyStatistic();
        SubGraph s = f.compute(datasubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        
        int[] g1 = new int[] {7, 11, 13};
        int[] g2 = new int[] {17, 19, 23};
        // Both boxes come before any outlier, so each outlier is listed at the end rather than
        // after its own box.
        int[][] expectedCases = {
            g1, g1, g1, g1, g1, // first box
            
            g2, g2, g2, g2, g2,  // second box

            // outliers, each in its own group
            new int[] {13},
            new int[] {23},
            
        };
        CasedPointArray result = s.getSchema(scales);
        
        assertEquals(Cases.makeOneToManyCases(expectedCases), result.getCases());
        
        // Check positions, ignoring statistic
        assertEquals(new float[] {1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 2}, result.getPoints().getColumn(0), 0.1F);
        // Box one expects median 2, hinges 1 and 2 and whiskers 1 and 2; box two expects median 2,
        // hinges 2 and 3 and whiskers 2 and 3.
        assertEquals(new float[] {2, 1, 2, 1, 2, 2, 2, 3, 2, 3, 30, -30}, result.getPoints().getColumn(1), 0.1F);

        // Both outliers are expected as 2: with a hinge spread of 1, box one's outer upper fence
        // is 2 + 3 = 5, far below 30, and box two's outer lower fence is 2 - 3 = -1, far above
        // -30.
        assertEquals(new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2}, s.getComputedStatisticData(), 0.1F);
    }

    // Test multiple statistics in same data set
    public void testMultiple2DExtremesWithDuplicateOutlier() throws Exception {
        // Group x = 2 sorted is 420, 420, 828, 892, 900, 924, 932, 956, 1024, 1064, 1065. By the
        // depth rule TukeyTest checks, its hinges are 860 and 1044, the spread is 184 and the
        // inner limits are 584 and 1320. So only the two 420s fall outside, while 1064 and 1065
        // stay in the box.
        double[][] data = new double[][] { 
            new double[] { 1,  1,  1,    1,  1,  1,    1,  1,  1,    2, 2, 2, 2, 2, 2, 2, 2, 2, 2 , 2 },
            new double[] { 924d, 1064d, 900d,   956d, 828d, 1024d,  892d, 932d, 662d, 924d, 1065d, 1064d, 900d,   956d, 420d, 828d, 1024d,  892d, 932d, 420d } };

        // The last id, 4, pairs with the second 420, so the two equal outliers get cases 47 and 4.
        int[] cases = new int[] {2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 30, 31, 37, 43, 47, 53, 54, 55, 56, 4};

        TukeyStatistic f = new TukeyStatistic();
        DataSubset datasubset = new DataSubset(data, null, Cases.makeCasesForExactMapping(cases));
        SubGraph s = f.compute(datasubset, coordinateSystem.getScales(), coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());
        int[] g1 = new int[] { 2, 3, 5, 7, 11, 13, 17, 19, 23};
        int[] g2 = new int[] {29, 30, 31, 37, 43, 47, 53, 54, 55, 56, 4};
        int[][] expectedCases = {
                g1, g1, g1, g1, g1, // first box
                g2, g2, g2, g2, g2, // second box
    
                // outliers of the first box
                new int[] {3},
                new int[] {23},
    
                // outliers of the second box, duplicate values kept apart
                new int[] {47},
                new int[] {4},
    
            };
        CasedPointArray result = s.getSchema(scales);
        
        // Only the case grouping is asserted here; positions and statistic values are not checked.
        assertEquals(Cases.makeOneToManyCases(expectedCases), result.getCases());
    }
}

/*
 * Checks Tukey's summary values directly: each test passes values (row 1) and weights (row 0) to
 * the constructor and asserts the median, hinges, inner fences and outer fences. The asserted
 * inner fences are the most extreme data values within 1.5 hinge spreads of the hinges, while the
 * outer fences are the computed limits three spreads out. The weighted cases expect the median at
 * the first value whose cumulative weight passes half the total, averaged with the next value when
 * the cumulative weight lands exactly on half.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

public class TukeyTest extends ExtendedTestCase {

    public void testSimpleExtremes() {
        double[][] data = new double[][] { 
                new double[] { 1,  1,  1,    1,  1,  1,    1,  1,  1,    1,  1,  1,    1,  1,  1,    1,  1,  1,    1,  1,  1,    1,  1,  1,    1,  1,  1,    1,  1,  1 }, 
                new double[] { 48, 67, 73, 81, 83, 86, 92, 93, 94, 94, 94, 95, 97, 98, 98, 99, 100, 101, 102, 102, 103, 105, 106, 107, 108, 115, 117, 123, 134, 149 } 
            };

        // Values come first, then weights; the third argument is null here.
        Tukey tukey = new Tukey(data[1], data[0], null);
        
        // Hinges 93 and 106 give a spread of 13, and 93 - 39 = 54 and 106 + 39 = 145.
        Range range = tukey.getOuterFences();
        assertEquals(54.0, range.getMin(), .01);
        assertEquals(145, range.getMax(), .01);
        
        // With 30 values the median is the mean of the 15th and 16th, (98 + 99) / 2.
        assertEquals(98.5, tukey.getMedian(), .01);

        // Each hinge is the median of its half of 15 values, the 8th from either end.
        range = tukey.getHinges();
        assertEquals(93, range.getMin(), .01);
        assertEquals(106, range.getMax(), .01);

        // 1.5 x 13 = 19.5 gives limits of 73.5 and 125.5; the nearest data inside them, 81 and
        // 123, are what is expected.
        range = tukey.getInnerFences();
        assertEquals(81, range.getMin(), .01);
        assertEquals(123, range.getMax(), .01);
    }

    public void testFractionWeights() {
        double[][] data1 = new double[][] { 
                new double[] { .1,  1 }, 
                new double[] { 1, 2 }
            };
        
        double[][] data2 = new double[][] { 
            new double[] { .9,  1 }, 
            new double[] { 1, 2 }
        };
        
        double[][] data3 = new double[][] { 
            new double[] { 1.1,  1 }, 
            new double[] { 1, 2 }
        };
            
        double[][] data4 = new double[][] { 
            new double[] { .3,  1.2, .8 }, 
            new double[] { 1, 2, 3 }
        };
        
        double[][] data5 = new double[][] { 
            new double[] { .2,  .4, 1 }, 
            new double[] { 1, 2, 3 }
        };


        
        double[][] data6 = new double[][] { 
            new double[] { .5,  .5, 1 }, 
            new double[] { 1, 2, 3 }
        };
                
        // The total weight is 1.1 and half is 0.55; value 1 carries only 0.1, so the median is 2.
        Tukey tukey = new Tukey(data1[1], data1[0], null);
        assertEquals(2.0, tukey.getMedian(), .01);

        // The total is 1.9 and half is 0.95; 0.9 stays short of it, so the median is still 2.
        tukey = new Tukey(data2[1], data2[0], null);
        assertEquals(2.0, tukey.getMedian(), .01);

        // The total is 2.1 and half is 1.05; value 1 alone carries 1.1, so the median drops to 1.
        tukey = new Tukey(data3[1], data3[0], null);
        assertEquals(1.0, tukey.getMedian(), .01);

        // The total is 2.3 and half is 1.15; the cumulative weight goes 0.3 then 1.5, so the
        // median is 2.
        tukey = new Tukey(data4[1], data4[0], null);
        assertEquals(2.0, tukey.getMedian(), .01);

        // The total is 1.6 and half is 0.8; the cumulative weight goes 0.2, 0.6, 1.6, so the
        // median is 3.
        tukey = new Tukey(data5[1], data5[0], null);
        assertEquals(3.0, tukey.getMedian(), .01);
        
        Range range = tukey.getHinges();
        assertEquals(2.0, range.getMin(), .01);
        assertEquals(3.0, range.getMax(), .01);


        // The total is 2 and half is 1; the cumulative weight reaches exactly 1 at value 2, so the
        // median averages 2 and 3.
        tukey = new Tukey(data6[1], data6[0], null);
        assertEquals(2.5, tukey.getMedian(), .01);

        range = tukey.getHinges();
        assertEquals(1.5, range.getMin(), .01);
        assertEquals(3.0, range.getMax(), .01);
    }

    public void testSimpleCases() {
        double[][] data4 = new double[][] { 
            new double[] { 1, 1, 1, 1 }, 
            new double[] { 1, 2, 3, 4 }
        };
    
        double[][] data5 = new double[][] {
            new double[] { 1, 1, 1, 1, 1 }, 
            new double[] { 1, 2, 3, 4, 5 }
        };
        
        double[][] data6 = new double[][] {
            new double[] { 1, 1, 1, 1, 1, 1 }, 
            new double[] { 1, 2, 3, 4, 5, 6 }
        };
        
        double[][] data7 = new double[][] {
            new double[] { 1, 1, 1, 1, 1, 1, 1 }, 
            new double[] { 1, 2, 3, 4, 5, 6, 7 }
        };
    
    
        // With four equal weights the median falls between 2 and 3 and each hinge between a pair,
        // 1 and 2 or 3 and 4.
        Tukey tukey = new Tukey(data4[1], data4[0], null);
        assertEquals(2.5, tukey.getMedian(), .01);
        
        Range range = tukey.getHinges();
        assertEquals(1.5, range.getMin(), .01);
        assertEquals(3.5, range.getMax(), .01);
        
        // A spread of 2 gives limits of -1.5 and 6.5, which enclose all the data, so the fences
        // are the extremes 1 and 4.
        range = tukey.getInnerFences();
        assertEquals(1.0, range.getMin(), .01);
        assertEquals(4.0, range.getMax(), .01);
    
        
        tukey = new Tukey(data5[1], data5[0], null);
        assertEquals(3.0, tukey.getMedian(), .01);
        range = tukey.getHinges();
        assertEquals(2.0, range.getMin(), .01);
        assertEquals(4, range.getMax(), .01);

        range = tukey.getInnerFences();
        assertEquals(1.0, range.getMin(), .01);
        assertEquals(5.0, range.getMax(), .01);

        
        tukey = new Tukey(data6[1], data6[0], null);
        assertEquals(3.5, tukey.getMedian(), .01);
        // With six values the median depth is 3.5 and the hinge depth is 2, so the hinges are the
        // exact values 2 and 5.
        range = tukey.getHinges();
        assertEquals(2.0, range.getMin(), .01);
        assertEquals(5.0, range.getMax(), .01);

        
        tukey = new Tukey(data7[1], data7[0], null);
        assertEquals(4.0, tukey.getMedian(), .01);
        // With seven values the median depth is 4 and the hinge depth is 2.5, so each hinge
        // averages a pair: 2 and 3, and 5 and 6.
        range = tukey.getHinges();
        assertEquals(2.5, range.getMin(), .01);
        assertEquals(5.5, range.getMax(), .01);

        range = tukey.getInnerFences();
        assertEquals(1.0, range.getMin(), .01);
        assertEquals(7.0, range.getMax(), .01);
    }

    public void testIntegerWeights() {
        double[][] data1 = new double[][] { 
            new double[] { 1, 2, 2, 3 }, 
            new double[] { 1, 2, 3, 4 }
        };
        
        double[][] data2 = new double[][] { 
            new double[] { 2, 1, 2, 1, 3 }, 
            new double[] { 1, 2, 3, 4, 5 }
        };

        // Weights 1, 2, 2, 3 total 8, half 4; the cumulative weight 1, 3, 5 first passes 4 at
        // value 3.
        Tukey tukey = new Tukey(data1[1], data1[0], null);
        assertEquals(3.0, tukey.getMedian(), .01);
        
        Range range = tukey.getHinges();
        assertEquals(2.0, range.getMin(), .01);
        assertEquals(4.0, range.getMax(), .01);

        // The total is 9 and half is 4.5; the cumulative weight 2, 3, 5 first passes 4.5 at value
        // 3.
        tukey = new Tukey(data2[1], data2[0], null);
        assertEquals(3.0, tukey.getMedian(), .01);
        range = tukey.getHinges();
        assertEquals(2.0, range.getMin(), .01);
        assertEquals(5.0, range.getMax(), .01);
    }
}

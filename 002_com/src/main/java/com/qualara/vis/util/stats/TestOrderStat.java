/*
 * Checks OrderStat.letterValues on sorted samples of six, five and one values, with NaN padding
 * absent, at the end, or at the start. The expected results do not change with the padding, so NaN
 * entries are skipped wherever they sit, even though the call is given the whole array length as
 * its end bound.
 */
package com.qualara.vis.util.stats;

import junit.framework.TestCase;

public class TestOrderStat extends TestCase
{
    public void testLetterValues()
    {
        // Test with even number of data points.
        double[] evenData = {1, 2, 3, 4, 5, 6};
        // result[0][0] is the median: the mean of the 3rd and 4th of six values, (3 + 4) / 2 =
        // 3.5; result[0][1] and result[1][1] are the second value from the low and high ends, 2
        // and 5.
        double[][] result = OrderStat.letterValues(evenData, null, 0, evenData.length, 2);
        assertEquals(3.5, result[0][0], 0.001);
        assertEquals(2, result[0][1], 0.001);
        assertEquals(5, result[1][1], 0.001);
        
        // Test with odd number of data points.
        double[] oddData = {1, 2, 3, 4, 5};
        // With five values the median is the 3rd, 3, and the pair is again taken second from each
        // end, 2 and 4.
        result = OrderStat.letterValues(oddData, null, 0, oddData.length, 2);
        assertEquals(3, result[0][0], 0.001);
        assertEquals(2, result[0][1], 0.001);
        assertEquals(4, result[1][1], 0.001);
        
        // Test with single data point.
        double[] oneData = {5};
        // A single value fills every checked slot with itself.
        result = OrderStat.letterValues(oneData, null, 0, oneData.length, 2);
        assertEquals(5, result[0][0], 0.001);
        assertEquals(5, result[0][1], 0.001);
        assertEquals(5, result[1][1], 0.001);
    }

    public void testLetterValuesWithMissingAtEnd()
    {
        // Test with even number of data points.
        double[] evenData = {1, 2, 3, 4, 5, 6, Double.NaN, Double.NaN};
        // The two trailing NaNs leave eight entries in the range but only six numbers, so the
        // results match the unpadded case.
        double[][] result = OrderStat.letterValues(evenData, null, 0, evenData.length, 2);
        assertEquals(3.5, result[0][0], 0.001);
        assertEquals(2, result[0][1], 0.001);
        assertEquals(5, result[1][1], 0.001);
        
        // Test with odd number of data points.
        double[] oddData = {1, 2, 3, 4, 5, Double.NaN, Double.NaN};
        result = OrderStat.letterValues(oddData, null, 0, oddData.length, 2);
        assertEquals(3, result[0][0], 0.001);
        assertEquals(2, result[0][1], 0.001);
        assertEquals(4, result[1][1], 0.001);
        
        // Test with single data point.
        double[] oneData = {5, Double.NaN, Double.NaN};
        result = OrderStat.letterValues(oneData, null, 0, oneData.length, 2);
        assertEquals(5, result[0][0], 0.001);
        assertEquals(5, result[0][1], 0.001);
        assertEquals(5, result[1][1], 0.001);
    }

    public void testLetterValuesWithMissingAtBeginning()
    {
        // Test with even number of data points.
        double[] evenData = {Double.NaN, Double.NaN, 1, 2, 3, 4, 5, 6};
        // Leading NaNs must not shift the positions used for the median and the pair.
        double[][] result = OrderStat.letterValues(evenData, null, 0, evenData.length, 2);
        assertEquals(3.5, result[0][0], 0.001);
        assertEquals(2, result[0][1], 0.001);
        assertEquals(5, result[1][1], 0.001);
        
        // Test with odd number of data points.
        double[] oddData = {Double.NaN, Double.NaN, 1, 2, 3, 4, 5};
        result = OrderStat.letterValues(oddData, null, 0, oddData.length, 2);
        assertEquals(3, result[0][0], 0.001);
        assertEquals(2, result[0][1], 0.001);
        assertEquals(4, result[1][1], 0.001);
        
        // Test with single data point.
        double[] oneData = {Double.NaN, Double.NaN, 5};
        result = OrderStat.letterValues(oneData, null, 0, oneData.length, 2);
        assertEquals(5, result[0][0], 0.001);
        assertEquals(5, result[0][1], 0.001);
        assertEquals(5, result[1][1], 0.001);
    }
}

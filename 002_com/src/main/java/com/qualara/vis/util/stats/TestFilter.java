/*
 * Unit tests for Filter, which drops each case (a column across every variable row) that holds a
 * NaN or a weight of zero or below. numValidData reports the total weight of the kept cases, and
 * copyValidData fills caller-supplied arrays with the kept values, weights and original case
 * indices, so the tests size those arrays from that total before the copy.
 */
package com.qualara.vis.util.stats;

import java.util.Arrays;

import junit.framework.TestCase;

public class TestFilter extends TestCase
{
    public void testEmptyFilter()
    {
        double[][] data = {{}};
        double[] weight = {};
        
        Filter filter = new Filter(data, weight);
        assertEquals(0.0, filter.numValidData(), 0.001);
    }

    public void testValidData()
    {
        double[][] data = {{0, 1}, {1, 2}};
        // The valid total is a weighted sum, not a count: 1.5 + 1 = 2.5.
        double[] weight = {1.5, 1};
        
        Filter filter = new Filter(data, weight);
        assertEquals(2.5, filter.numValidData(), 0.001);
    
        int[] completeCaseID = new int[2];
        double[][] completeData = new double[2][2];
        double[] completeWeights = new double[2];

        filter.copyValidData(completeData, completeWeights, completeCaseID);
        
        assertTrue(Arrays.equals(data[0], completeData[0]));
        assertTrue(Arrays.equals(data[1], completeData[1]));
        assertTrue(Arrays.equals(weight, completeWeights));
        assertTrue(Arrays.equals(new int[]{0, 1}, completeCaseID));
    }

    public void testInvalidData()
    {
        double[][] data = {{0, 1, 3}, {1, 2, Double.NaN}};
        // Each case fails: case 0 has weight -1, case 1 weight 0, and case 2 a NaN in the second
        // variable, so the total is 0 and the destination arrays have length zero.
        double[] weight = {-1, 0, 1};
        
        Filter filter = new Filter(data, weight);
        assertEquals(0.0, filter.numValidData(), 0.001);
        
        int[] completeCaseID = new int[0];
        double[][] completeData = new double[2][0];
        double[] completeWeights =new double[0];
        filter.copyValidData(completeData, completeWeights, completeCaseID);
        assertTrue(Arrays.equals(new double[0], completeData[0]));
        assertTrue(Arrays.equals(new double[0], completeData[1]));
        assertTrue(Arrays.equals(new double[0], completeWeights));
        assertTrue(Arrays.equals(new int[0], completeCaseID));
    }
    
    public void testNullWeight()
    {
        // Without weights each kept case adds 1; case 1 holds a NaN, leaving cases 0 and 2 for a
        // total of 2.
        double[][] data = {{0, 1, 3}, {1, Double.NaN, 2}};
        
        Filter filter = new Filter(data, null);
        assertEquals(2.0, filter.numValidData(), 0.001);
        
        int[] completeCaseID = new int[2];
        double[][] completeData = new double[2][2];

        filter.copyValidData(completeData, null, completeCaseID);
        
        assertTrue(Arrays.equals(new double[]{0,3}, completeData[0]));
        assertTrue(Arrays.equals(new double[]{1,2}, completeData[1]));
        // Case IDs are the original column positions of the kept cases, so the skipped index 1 is
        // absent.
        assertTrue(Arrays.equals(new int[]{0, 2}, completeCaseID));
    }
}

/*
 * Exercises Percentiles on fixed data rows. A single value must come back for every percent, a 50
 * percent request must match Median, and a set of percents on the 14-value row must give known
 * interpolated results. Empty input and percents outside the accepted range must yield NaN, or 0
 * under the ZERO augment.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;

import junit.framework.TestCase;

public class PercentilesTest extends TestCase{
	/**
	 * There are three data rows: 14 values with repeats (42000 three times, 41000 and 60000
	 * twice), the first four of them, and a single value.
	 */
	double[][] data = new double[][] { 
		{ 60000, 40400, 41000,42000, 45000, 43000, 40300, 25000, 31000, 
		  35000, 60000, 42000, 42000, 41000 }, 
		{60000, 40400, 41000, 42000 },
		{60000}};
	
	public void testComputeData() throws VisualizationException{
		// Percents above 1 are divided by 100, so 10 means 0.1. With one value, every percent,
		// including 0 and 100, must return that value.
		double[] percents={0,10,25,30,50,60,70,100};
		for (double p:percents){
			SummaryStatistic ptile = new Percentiles(p, AugmentType.NONE);
	    	int[] cases = new int[]{0};
	     	SummaryStatisticResult ptileResult = ptile.compute(data[2], null, 0, cases, null);
			assertEquals(ptileResult.getValues()[0],60000d,0.0001);
		}
	}
	
	public void testComputeMedian() throws VisualizationException{
		SummaryStatistic ptile = new Percentiles(50, AugmentType.NONE);
		SummaryStatistic median = new Median(AugmentType.NONE);
		for (double[] testData:data){
	    	int[] cases = new int[]{0};
	     	SummaryStatisticResult ptileResult = ptile.compute(testData, null, 0, cases, null);
			SummaryStatisticResult medianResult = median.compute(testData, null, 0, new int[]{}, new double[]{});
			assertEquals(ptileResult.getValues()[0],medianResult.getValues()[0],0.0001);
		}
	}
	
	public void testComputePercent() throws VisualizationException{
		double[] percents={0,1,0.78, 0.111, 25,43,50,70,99,100};
		// For 0.78, the target position is 14 * 0.78 = 10.92. This falls between the cumulative
		// midpoints 10.5 for 43000 and 11.5 for 45000, so R is 0.42 and the result is 0.58 * 43000
		// + 0.42 * 45000 = 43840. A percent of 0 returns the first sorted value, 25000.
		double[] results={25000d,60000d,43840d,31216d,40300d,41008d,41500d,42650d,60000d,60000d};
		for (int i=0;i<percents.length;i++){
			double p=percents[i];
			SummaryStatistic ptile= new Percentiles(p, AugmentType.NONE);
	    	int[] cases = new int[]{0};
	     	SummaryStatisticResult ptileResult = ptile.compute(data[0], null, 0, cases, null);
			assertEquals(ptileResult.getValues()[0],results[i],0.0001);
		}
		
	}
	
	public void testEmpty() throws VisualizationException{
		SummaryStatistic ptile= new Percentiles(0.5, AugmentType.NONE);
        double[] emptydata = new double[]{};
		int[] cases = new int[]{};
     	SummaryStatisticResult ptileResult = ptile.compute(emptydata, null, 0, cases, null);
		assertEquals( Double.NaN,ptileResult.getValues()[0]);
		
		// The ZERO augment turns the empty-data result into 0, while NONE and MISSING give NaN.
		ptile= new Percentiles(0.5, AugmentType.ZERO);
        ptileResult = ptile.compute(emptydata, null,0, cases, null);
		assertEquals(0d,ptileResult.getValues()[0],0.0001d);
		
		ptile= new Percentiles(0.5, AugmentType.MISSING);
        ptileResult = ptile.compute(emptydata, null,0, cases, null);
		assertEquals(Double.NaN,ptileResult.getValues()[0]);

		// -1 and -100 stay negative and 1000 scales to 10, all outside 0 to 1, so NaN is expected.
		double[] percents={-1,1000,-100};
		for (double p:percents){
			ptile=new Percentiles(p, AugmentType.NONE);        
	     	ptileResult = ptile.compute(data[0], null,0, cases, null);
			assertEquals(Double.NaN,ptileResult.getValues()[0]);
		}
		
	}
	
}

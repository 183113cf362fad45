/*
 * Checks the interval of the mean plus or minus one standard deviation for full data, for data
 * with a NaN, and for a single remaining value.
 */
package com.qualara.vis.model.statistics.summary;

public class StdDevTest extends SummaryStatisticAbstractTest  {

	
	public void testSD() throws Exception{
		double [] data = new double [] {1.0, 2.0, 6.0};
		SummaryStatistic sd = new StdDev(null, false, new Double (1.0));
		assertRangeValueResult(0.35425, 5.64575, sd.compute(data, null, 0, new int[0], new double [0]));
		
		// With the NaN left out, mean 4 and SD sqrt(8)≈2.828 give 1.172 to 6.828; the next case,
		// with one remaining value, gives NaN bounds.
		data = new double [] {2.0, Double.NaN, 6.0};
		assertRangeValueResult(1.17157, 6.82843, sd.compute(data, null, 0, new int[0], new double [0]));
		
		data = new double [] {Double.NaN, 2.0, Double.NaN};
		assertRangeValueResult(Double.NaN, Double.NaN, sd.compute(data, null, 0, new int[0], new double [0]));
		
		assertNoDataYieldsNoRange(sd);
	}
}

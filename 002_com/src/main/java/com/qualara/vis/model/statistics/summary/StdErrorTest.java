/*
 * Checks the interval of the mean plus or minus one standard error, including input with NaN
 * entries and input with no usable data.
 */
package com.qualara.vis.model.statistics.summary;

public class StdErrorTest extends SummaryStatisticAbstractTest  {

	
	public void testSE() throws Exception{
		double [] data = new double [] {1.0, 2.0, 6.0};
		SummaryStatistic sd = new StdError(false, null, new Double (1.0));
		assertRangeValueResult(1.47247, 4.52753, sd.compute(data, null, 0, new int[0], new double [0]));
		
		// Dropping the NaN leaves {2, 6}: an SD of about 2.828 divided by sqrt(2) is exactly 2, so
		// the bounds are the mean 4 plus or minus 2.
		data = new double [] {2.0, Double.NaN, 6.0};
		assertRangeValueResult(2.0, 6.0, sd.compute(data, null, 0, new int[0], new double [0]));
		
		data = new double [] {Double.NaN, 2.0, Double.NaN};
		assertRangeValueResult(Double.NaN, Double.NaN, sd.compute(data, null, 0, new int[0], new double [0]));
		
		assertNoDataYieldsNoRange(sd);
	}
}

/*
 * Checks that Sum skips NaN values, returns zero when there is no data and does not allow
 * categorical output.
 */
package com.qualara.vis.model.statistics.summary;

public class SumTest extends SummaryStatisticAbstractTest {

	
	public void testSum() throws Exception{
		SummaryStatistic sum = new Sum(null);
		double [] data = new double [] {1.0, 2.0, 6.0};
		assertSingleValueResult(9.0, sum.compute(data, null, 0, new int[0], new double [0]));
		
		// The NaN is skipped, so 2 + 6 gives 8.
		data = new double [] {2.0, Double.NaN, 6.0};
		assertSingleValueResult(8.0, sum.compute(data, null, 0, new int[0], new double [0]));
	
		assertNoDataIsZero(sum);
	}

   
    public void testAllowsCategorical() {
        SummaryStatistic stat = new Sum(null);
        assertFalse(stat.allowsCategoricalOutput());
    }
	
	
}

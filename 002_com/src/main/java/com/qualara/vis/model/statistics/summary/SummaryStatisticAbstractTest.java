package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.util.ExtendedTestCase;

public abstract class SummaryStatisticAbstractTest extends ExtendedTestCase {
	
	double [][] data;
	private static final double TOLERANCE = .001;
	static final double[] NO_DATA = new double [0];
	/**
	 * Two NaN values check that all-missing input is treated like empty input.
	 */
	static final double[] TWO_MISSING = new double [] {Double.NaN, Double.NaN};
	
	@Override
	public void setUp () throws Exception{
		super.setUp();
		
		data = new double [][] {
			{1.0, 2.0, 3.0, 4.0, 5.0, 5.0},
			{1.0, 1.0, 1.0, 1.0, 2.0, 2.0},
			{1.0, 1.0, 2.0, 2.0, 3.0, 3.0} };
	}
	
    /**
     * Verify that no data yields Double.NaN when asking for a single value.
     * @param statistic the statistic to verify
     * @throws VisualizationException
     */
    static void assertNoDataIsNaN(SummaryStatistic statistic) throws VisualizationException {
        // Each of these checks expects exactly one result value, so it fails for an interval
        // statistic.
        assertSingleValueResult(Double.NaN, statistic.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
        assertSingleValueResult(Double.NaN, statistic.compute(NO_DATA, null, 0, new int[0], new double[0]));
    }
    
    static void assertNoDataIsZero(SummaryStatistic statistic) throws VisualizationException {
        assertSingleValueResult(0.0, statistic.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
        assertSingleValueResult(0.0, statistic.compute(NO_DATA, null, 0, new int[0], new double[0]));
        
    }
    
    /**
     * Verify that no data yields Double.NaN,Double.NaN when asking for a range result.
     * @param statistic the statistic to verify
     * @throws VisualizationException
     */
    static void assertNoDataYieldsNoRange (SummaryStatistic statistic)  throws VisualizationException {
        // Only all-missing input is checked here, because an empty array is treated differently by
        // each statistic.
        assertRangeValueResult(Double.NaN, Double.NaN, statistic.compute(TWO_MISSING, null, 0, new int[0], new double[0]));
    }
	
	/**
	 * Verify that a function returns a range value result with the two provided values.
	 * @param low expected low value
	 * @param high expected high value
	 * @param result the result to check
	 */
	static void assertRangeValueResult(double low, double high, SummaryStatisticResult result) {
		double[] values = result.getValues();
		assertEquals(2, values.length);
		assertDouble(low, values[0]);
		assertDouble(high, values[1]);
	}
	
	/**
	 * Verify that a function returns a single value result.
	 * @param expected the expected value
	 * @param result the result to check
	 */
	static void assertSingleValueResult(double expected, SummaryStatisticResult result) {
		double[] values = result.getValues();
		assertEquals(1, values.length);
		assertDouble(expected, values[0]);
	}
	
	private static void assertDouble(double e, double a) {
		// NaN is never equal to itself, so an expected NaN is matched with isNaN instead of
		// assertEquals.
		if (Double.isNaN(e)) {
			assertTrue("Expected Double.Nan but got " + a, Double.isNaN(a));
		} else {
			assertEquals(e, a, TOLERANCE);
		}
	}

}

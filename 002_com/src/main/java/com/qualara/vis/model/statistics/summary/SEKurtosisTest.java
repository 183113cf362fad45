/*
 * Checks SEKurtosis on five-value samples, where two different sets of values both give 2.0 and
 * NaN entries shrink the count of usable values. It also checks that the statistic refuses
 * categorical output.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * Unit tests for {@link SEKurtosis}
 * 
 */
public class SEKurtosisTest extends ExtendedTestCase {

	public void testSeKurtosis() throws VisualizationException {
		SummaryStatistic statistic = new SEKurtosis(null);
		SummaryStatisticResult summaryStatisticResult = statistic.compute(
				new double[] { 1.165, 0.6268, 0.0751, 0.3516, -0.6965 }, null, 0, new int[0],
				new double[0]);
		// Five values give 2.0, and the second, different set of five gives the same, because the
		// standard error of kurtosis depends only on the sample size.
		assertEquals(new double[] { 2.0 }, summaryStatisticResult.getValues(),
				0.001);

		summaryStatisticResult = statistic.compute(new double[] { -0.3600,
				-0.1356, -1.3493, -1.2704, 0.9846 }, null, 0,
				new int[0],new double[0]);
		assertEquals(new double[] { 2.0 }, summaryStatisticResult.getValues(),
				0.001);

		summaryStatisticResult = statistic.compute(new double[] { 1.165,
				0.6268, 0.0751, Double.NaN, 0.0591 }, null, 0,
				new int[0],new double[0]);
		// One NaN leaves four values, and the error rises to about 2.619.
		assertEquals(new double[] { 2.619 }, summaryStatisticResult.getValues(),
				0.001);

		summaryStatisticResult = statistic.compute(new double[] { -0.3600,
				Double.NaN, Double.NaN, -1.2704, 0.9846 }, null, 0,
				new int[0],new double[0]);
		// Two NaNs leave three values, and the expected result is positive infinity.
		assertEquals(new double[] { Double.POSITIVE_INFINITY },
						summaryStatisticResult.getValues());
	}

	public void testAllowsCategorical() {
		SummaryStatistic stat = new SEKurtosis(null);
		assertFalse(stat.allowsCategoricalOutput());
	}

}

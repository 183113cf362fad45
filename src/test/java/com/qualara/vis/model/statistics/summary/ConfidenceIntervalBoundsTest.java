/*
 * Checks the two bounds that a confidence-of-mean summary returns for the values 1 to 10.
 */
package com.qualara.vis.model.statistics.summary;

import static org.junit.Assert.assertArrayEquals;

import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import org.junit.Test;

public class ConfidenceIntervalBoundsTest {

	/** A 95% interval of the mean is two-sided: mean 5.5 plus or minus 1.96 standard errors. */
	@Test
	public void aNinetyFivePercentIntervalOfTheMeanIsTwoSided() throws Exception {
		SummaryStatisticSpecification spec = new SummaryStatisticSpecification(SummaryType.CONFI_OF_MEAN);
		SummaryStatistic statistic = SummaryStatistic.getInstance(spec);

		double[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
		// The sample variance of 1 to 10 is 82.5 / 9 = 55/6. Its square root over sqrt(10) gives a
		// standard error near 0.957, and times the normal quantile 1.959964 that is about 1.877.
		// The bounds are therefore about 3.62 and 7.38.
		double halfWidth = 1.959964 * Math.sqrt(55.0 / 6) / Math.sqrt(10);
		assertArrayEquals(new double[] {5.5 - halfWidth, 5.5 + halfWidth},
				statistic.compute(values, null, 0, new int[0], new double[0]).getValues(), 1e-4);
	}
}

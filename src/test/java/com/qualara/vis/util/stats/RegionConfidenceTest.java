/*
 * Runs Region with a normal confidence-interval specification on one group of five y values and
 * checks the lower and upper y bounds of the result.
 */
package com.qualara.vis.util.stats;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.specification.statistic.RegionModelType;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.util.Range;

import org.junit.Test;

public class RegionConfidenceTest {

	@Test
	public void confidenceIntervalOfAGroupUsesTheTwoSidedQuantile() throws Exception {
		// y = 1..5 has mean 3 and standard error sqrt(2.5/5); the 95% interval is 3 -+ 1.96 * SE.
		double[][] data = {{1, 1, 1, 1, 1}, {1, 2, 3, 4, 5}};
		Range[] ranges = {new Range(0, 2), new Range(0, 6)};
		RegionStatisticSpecification specification = new RegionStatisticSpecification();
		specification.setRegionType(RegionModelType.CONFI);
		specification.setDistribution(DistributionType.NORMAL);
		// Every x is 1, so rows 0 to 4 form one group. coords[1] is expected to hold the y bounds,
		// about 3 - 1.386 = 1.614 and 3 + 1.386 = 4.386.
		double[][] coords = new Region(specification).run(data, null, new int[] {0, 1, 2, 3, 4}, ranges, ranges).getCoordinates();
		assertEquals(3 - 1.96 * Math.sqrt(0.5), coords[1][0], .001);
		assertEquals(3 + 1.96 * Math.sqrt(0.5), coords[1][1], .001);
	}
}

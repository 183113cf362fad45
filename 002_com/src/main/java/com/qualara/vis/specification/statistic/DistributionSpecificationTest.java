/*
 * Smoke test that the default distribution statistic, whose no-argument constructor selects the
 * normal type, constructs without error.
 */
package com.qualara.vis.specification.statistic;

import junit.framework.TestCase;

public class DistributionSpecificationTest extends TestCase {

	public void testNormalOperation() {

		DistributionStatisticSpecification spec = new DistributionStatisticSpecification();
		assertTrue(spec != null);

	}

}

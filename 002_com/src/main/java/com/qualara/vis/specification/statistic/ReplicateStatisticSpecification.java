/*
 * Statistic specification whose makeName always returns the fixed name "replicate".
 */
package com.qualara.vis.specification.statistic;

public class ReplicateStatisticSpecification extends StatisticSpecification {

	@Override
	protected String makeName() {
		return "replicate";
	}
}

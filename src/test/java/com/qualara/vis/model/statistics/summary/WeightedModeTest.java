package com.qualara.vis.model.statistics.summary;

import static org.junit.Assert.assertArrayEquals;

import com.qualara.vis.specification.statistic.AugmentType;

import org.junit.Test;

public class WeightedModeTest {

	/** Each value keeps its own weight when the data is sorted: 2 weighs 4, each 3 only 1. */
	@Test
	public void unsortedValuesKeepTheirWeights() throws Exception {
		assertArrayEquals(new double[] {2}, new Mode(AugmentType.NONE).compute(new double[] {3, 1, 3, 2},
				new double[] {1, 1, 1, 4}, 0, new int[0], null).getValues(), 0);
	}

	/** A heaviest value that is the largest and appears once is the mode. */
	@Test
	public void aSingleLastValueCanBeTheMode() throws Exception {
		assertArrayEquals(new double[] {2}, new Mode(AugmentType.NONE).compute(new double[] {1, 2},
				new double[] {1, 5}, 0, new int[0], null).getValues(), 0);
	}
}

/*
 * Checks three things about the first statistic: that it returns the value at index 0 whatever the
 * order of the values, how an empty group is reported under each augment, and that categorical
 * output is allowed.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.ExtendedTestCase;

public class FirstTest extends ExtendedTestCase {
	
	public void test() throws VisualizationException {
		SummaryStatistic first = new First(AugmentType.NONE);
		int[] cases = new int[]{1,2,3};	
		// Given 3, 2, 1 the result is 3, and given 1, 2, 3 it is 1, so the value is taken by
		// position, not by size.
		SummaryStatisticResult stat = first.compute(new double[]{3.0, 2.0, 1.0},null,0,cases,null);
		assertEquals(new double[]{3.0}, stat.getValues());
		stat = first.compute(new double[]{1.0, 2.0, 3.0},null,0,cases,null);
		assertEquals(new double[]{1.0}, stat.getValues());
	}
	
	public void testEmpty() throws VisualizationException {
		SummaryStatistic first = new First(AugmentType.NONE);
		double[] values = new double[0];
		int[] cases = new int[0];
		SummaryStatisticResult stat = first.compute(values,null,0,cases,null);
		assertEquals(new double[]{Double.NaN}, stat.getValues());
		
		// Only the ZERO augment turns an empty group into 0.0. NONE and MISSING both give NaN.
		first = new First(AugmentType.ZERO);
		stat = first.compute(values,null,0,cases,null);
		assertEquals(new double[]{0.0}, stat.getValues());
		
		first = new First(AugmentType.MISSING);
		stat = first.compute(values,null,0,cases,null);
		assertEquals(new double[]{Double.NaN}, stat.getValues());	
	}
	
	public void testAllowsCategorical() {
		SummaryStatistic first = new First(AugmentType.NONE);	
		assertTrue(first.allowsCategoricalOutput());
	}
}

/*
 * Checks confidence bounds computed from a beta distribution for a single weighted value against a
 * fixed base. A mock reporter always returns statistics over the same data and weights, whose
 * weights sum to 90. The value with weight 30 is therefore a count of 30 out of 90. The expected
 * bounds are recomputed here from the same beta quantiles the statistic uses, and are scaled as a
 * count, a fraction and a percent.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.BasicStats;
import com.qualara.vis.util.stats.Distribution;

import junit.framework.TestCase;

public class FractionConfidenceIntervalTest extends TestCase {
	
	/**
	 * The second data row holds this value three times, and each test passes its first entry with
	 * the first weight.
	 */
	private double UNASSIGNED_VALUE = 0.5;
	private double[][] data = {{1,2,3},
			{UNASSIGNED_VALUE,UNASSIGNED_VALUE,UNASSIGNED_VALUE}};
	
	/**
	 * The zero third weight leaves the total at 90, which gives a base count of 90 and a remainder
	 * of 90 - 30 = 60.
	 */
	private double[] weight = { 30, 60, 0 };
	private double sumWeights = SMath.sum(this.weight); 
	/**
	 * ALPHA is a confidence level, so the statistic uses 1 - 0.95 = 0.05 and takes the 0.025 and
	 * 0.975 quantiles.
	 */
	private final static double ALPHA = 0.95, TOLERANCE = 0.00001;
	/**
	 * This is added to each beta shape parameter, giving Beta(30 + 0.5, 60 + 0.5) here.
	 */
	private final static double HALF_DEGREE_OF_FREEDOM = 0.5;

	public void testCount() throws VisualizationException {
		SummaryBaseType base = SummaryBaseType.GLOBAL;
		Integer pad = null;
		AugmentType augment = null;
		boolean across = true;

		CountConfidenceInterval fraction = new CountConfidenceInterval(ALPHA, base, pad, across, augment);
		fraction.setBaseReporter(new MockBaseReporter());
		SummaryStatisticResult stat = fraction.compute(new double[] {this.data[1][0]}, new double[] {this.weight[0]},0,new int[0],new double[0]);
		assertEquals( true, stat.isRange() );
		double[] val = stat.getValues();
		assertEquals(2, val.length);
		// The count bounds are expected to be the fraction bounds multiplied by the total weight
		// of 90.
		assertEquals( 90.0 * Distribution.BETA.cdfinv( (1 - ALPHA)/2 , this.weight[0] + HALF_DEGREE_OF_FREEDOM, 
				this.sumWeights - this.weight[0] + HALF_DEGREE_OF_FREEDOM) , val[0], TOLERANCE);  //lower
		assertEquals( 90.0 * Distribution.BETA.cdfinv(1-(1 - ALPHA)/2, this.weight[0] + HALF_DEGREE_OF_FREEDOM, 
				this.sumWeights - this.weight[0] + HALF_DEGREE_OF_FREEDOM), val[1], TOLERANCE); // upper
	}
	
	public void testFraction() throws VisualizationException {
		SummaryBaseType base = SummaryBaseType.GLOBAL;
		Integer pad = null;
		AugmentType augment = null;
		boolean across = true;
		// A multiplier of 1 leaves the bounds as probabilities between 0 and 1.
		int multiplier = 1;
		FractionConfidenceInterval fraction = new FractionConfidenceInterval(ALPHA, multiplier, base, pad, across, augment);
		fraction.setBaseReporter(new MockBaseReporter());
		SummaryStatisticResult stat = fraction.compute(new double[] {this.data[1][0]}, new double[] {this.weight[0]},0,new int[0],new double[0]);
		assertEquals( true, stat.isRange() );
		double[] val = stat.getValues();
		assertEquals(2, val.length);

		assertEquals( Distribution.BETA.cdfinv( (1 - ALPHA)/2 , this.weight[0] + HALF_DEGREE_OF_FREEDOM, 
				this.sumWeights - this.weight[0] + HALF_DEGREE_OF_FREEDOM) , val[0], TOLERANCE);  //lower
		assertEquals( Distribution.BETA.cdfinv(1-(1 - ALPHA)/2 , this.weight[0] + HALF_DEGREE_OF_FREEDOM, 
				this.sumWeights - this.weight[0] + HALF_DEGREE_OF_FREEDOM) , val[1], TOLERANCE); // upper
	}
	
	public void testPercent() throws VisualizationException {
		SummaryBaseType base = SummaryBaseType.GLOBAL;
		Integer pad = null;
		AugmentType augment = null;
		boolean across = true;
		// A multiplier of 100 expresses the same bounds as percents.
		int multiplier = 100;
		FractionConfidenceInterval fraction = new FractionConfidenceInterval(ALPHA, multiplier, base, pad, across, augment);
		fraction.setBaseReporter(new MockBaseReporter());
		SummaryStatisticResult stat = fraction.compute(new double[] {this.data[1][0]}, new double[] {this.weight[0]},0,new int[0],new double[0]);
		assertEquals( true, stat.isRange() );
		double[] val = stat.getValues();
		assertEquals(2, val.length);
		double expectedValue1 = multiplier * Distribution.BETA.cdfinv( (1 - ALPHA)/2 , this.weight[0] + HALF_DEGREE_OF_FREEDOM, 
				this.sumWeights - this.weight[0] + HALF_DEGREE_OF_FREEDOM);
		assertEquals( expectedValue1 , val[0], TOLERANCE);  //lower
		double expectedValue2 = multiplier * Distribution.BETA.cdfinv( 1 - (1 - ALPHA)/2 , this.weight[0] + HALF_DEGREE_OF_FREEDOM, 
				this.sumWeights - this.weight[0] + HALF_DEGREE_OF_FREEDOM);
		assertEquals( expectedValue2 , val[1], TOLERANCE); // upper
	}
	
	/**
	 * Ignores its arguments and returns the same base for every row. getDataTables gives no
	 * tables, and each row maps to the case with the same index.
	 */
	class MockBaseReporter implements SummaryBaseReporter {

		public BasicStats getBase(SummaryBaseType base, Integer pad, boolean across, int selectedRow) throws VisualizationException {
			return new BasicStats(data, weight);
		}
		
		public DataSubset[] getDataTables(int selectedRow, Scale[] scales, SummaryBaseType base, Integer pad, boolean across) {
			return new DataSubset[0];
		}

		@Override
		public int getCaseForRow(int row) {
			return row;
		}
		
	}
}

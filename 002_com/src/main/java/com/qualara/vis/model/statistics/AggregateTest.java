/*
 * Checks Aggregate on six items with three numeric columns, strings only in the third, uneven case
 * lists (one empty, one repeating case 5) and weights dominated by the first item. Each test feeds
 * a different mix of these columns and reads back data, strings, cases and weights.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.ExtendedTestCase;

public class AggregateTest extends ExtendedTestCase {

	private double[][] data;
	private Cases cases;
	private double[] weights;
	private String[][] strings;

	protected void setUp() throws Exception {
		
		// Column 0 holds all-distinct values, column 2 holds two runs of equal values, and columns
		// 1 and 2 together form five distinct pairs.
		data = new double[][] {
				new double[] {0d, 1d, 4d, 5d, 6d, 10d },
				new double[] {1d, 1d, 4d, 4d, 9d, 10d },
				new double[] {1d, 1d, 1d, 2d, 2d, 2d }
		};
		strings = new String[][] {
				null, 
				null, 
				new String[] { "1", "1", "1", "b", "b", "b" }
		};
		int[][] casesArray = new int[][] {
				new int[] { 0 },
				new int[] { 1 },
				new int[0],
				new int[] { 3, 4 },
				new int[] { 5 },
				new int[] { 6, 5, 8 }
		};
		cases = Cases.makeOneToManyCases(casesArray);
		
		weights = new double[] { 99d, 1d, 1d, 1d, 0d, 1d };
		
	}
	
	public void test0DunweightedBehavior() throws Exception {
		// With no dimensions every item matches every other, so all cases join into one item. With
		// no weights given, the output weights stay null.
		DataSubset input = new DataSubset(new double[0][], null, cases);
		PositionStatistic ps = new Aggregate();
		SubGraph sg = ps.compute(input,  new Scale[0], null, Cases.makeNull());
		double[][] data = sg.getData();
		String[][] strings = sg.getStrings();
		Cases cases = sg.getCases();
		double[] weights = sg.getWeights();
		assertEquals(new double[0][], data);
		assertEquals(null, strings);
		assertEquals(null, weights);
		assertEquals(Cases.makeCasesForSingleItem(new int[]{ 0,1,3,4,5,6,5,8 }), cases);
	}

	public void test0DweightedBehavior() throws Exception {
		DataSubset input = new DataSubset(new double[0][], new String[0][], weights, cases);
		PositionStatistic ps = new Aggregate();
		SubGraph sg = ps.compute(input, null, null, Cases.makeNull());
		double[][] data = sg.getData();
		String[][] strings = sg.getStrings();
		Cases cases = sg.getCases();
		double[] weights = sg.getWeights();
		assertEquals(new double[0][], data);
		assertEquals(new String[0][], strings);
		assertEquals(Cases.makeCasesForSingleItem(new int[]{ 0,1,3,4,5,6,5,8 }), cases);
		// All six items merge, so the weight is 99 + 1 + 1 + 1 + 0 + 1 = 103.
		assertEquals(new double[] { 103 }, weights);
	}

	public void test1DcontinuousBehavior() throws Exception {
		DataSubset input = new DataSubset(new double[][] {
				data[0]
		}, weights, cases);
		PositionStatistic ps = new Aggregate();
		SubGraph sg = ps.compute(input, null, null, Cases.makeNull());
		double[][] data = sg.getData();
		String[][] strings = sg.getStrings();
		Cases cases = sg.getCases();
		double[] weights = sg.getWeights();
		assertEquals(1, data.length);
		// Distinct values leave every item alone, so data, cases and weights come back as given.
		assertEquals(this.data[0], data[0]);
		assertEquals(null, strings);
		assertEquals(this.cases, cases);
		assertEquals(this.weights, weights);
	}

	public void test1DcategoricalBehavior() throws Exception {
		DataSubset input = new DataSubset(new double[][] {
				data[2]
		}, new String[][] { strings[2] }, weights, cases);
		PositionStatistic ps = new Aggregate();
		SubGraph sg = ps.compute(input, null, null, Cases.makeNull());
		double[][] data = sg.getData();
		String[][] strings = sg.getStrings();
		Cases cases = sg.getCases();
		double[] weights = sg.getWeights();
		assertEquals(1, data.length);
		assertEquals(new double[] { 1d, 2d }, data[0]);
		assertEquals(new String[] { "1", "b" }, strings[0]);
		assertEquals(Cases.makeOneToManyCases(new int[][] {
				new int[] { 0, 1 },
				new int[] { 3, 4, 5, 6, 5, 8 }
		}), cases);
		// Items 0 to 2 (value 1) sum to 99 + 1 + 1 = 101 and items 3 to 5 (value 2) sum to 1 + 0 +
		// 1 = 2. Their cases join as 0, 1 and as 3, 4, 5, 6, 5, 8.
		assertEquals(new double[] { 101, 2 }, weights);
	}
	
	public void test2DBehavior() throws Exception {
		DataSubset input = new DataSubset(new double[][] {
				data[1], data[2]
		}, new String[][] { strings[1], strings[2] }, weights, cases);
		PositionStatistic ps = new Aggregate();
		SubGraph sg = ps.compute(input, null, null, Cases.makeNull());
		double[][] data = sg.getData();
		String[][] strings = sg.getStrings();
		Cases cases = sg.getCases();
		double[] weights = sg.getWeights();
		assertEquals(2, data.length);
		// The pairs are (1,1), (1,1), (4,1), (4,2), (9,2) and (10,2). Only the first two merge,
		// giving weight 99 + 1 = 100 and cases 0, 1.
		assertEquals( new double[] { 1,4,4,9,10 }, data[0]);
		assertEquals( new double[] { 1,1,2,2,2 }, data[1]);
		// A null string column in the input stays null in the output.
		assertEquals(null, strings[0]);
		assertEquals(new String[] { "1", "1", "b", "b", "b" }, strings[1]);
		assertEquals(Cases.makeOneToManyCases(new int[][] {
				new int[] { 0,1 },
				new int[] { },
				new int[] { 3,4 },
				new int[] { 5 },
				new int[] { 6, 5, 8 }
		}), cases);
		assertEquals(new double[] { 100, 1, 1, 0, 1 }, weights);
	}
	
}

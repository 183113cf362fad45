/*
 * Tests a histogram built by chaining a Bin statistic into a COUNT summary. The expected points
 * put x at the bin centre and y at the bin's count, or its summed weight when weights are given.
 * Each test builds the chain, calls initialize before compute on the same subset and scales, and
 * then checks the resulting points, area or description.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.statistics.bin.Bin;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.PointArray;

import java.util.Map;

import junit.framework.TestCase;

public class ChainedBinSumForHistogramTest extends TestCase {

	private Scale[] scales;
	private SummaryPositionStatistic count;

	protected void setUp() throws Exception {
		scales = new Scale[] { 
			ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()
		};
		// setUp rebuilds this COUNT statistic before each test, and every chain in that test uses
		// it.
		count = new SummaryPositionStatistic(
				SummaryStatistic.getInstance(new SummaryStatisticSpecification(SummaryType.COUNT)), null);
	}
	
	public void testExplicitHistogram() throws Exception {
		
		BinStatisticSpecification s = new BinStatisticSpecification();
		s.setBinCount(new int[] { 2 });
		
		PositionStatistic ps = new ChainedStatistic(new Bin(s), count);
		// The chain adds one dimension, the count.
		assertEquals(1, ps.getAddedDimensionCount());

		double[][] data = new double[][] {
			{ 1d, 1.1d, 0.6d, 2d, 2.4d },
			{ 1d, 1d,   1d,   1d, 1d },
		};
		DataSubset subset = new DataSubset(data, null, Cases.makeIndexing(data[0].length));
		
		ps.initialize(subset, scales);

		SubGraph sg = ps.compute(subset, scales, null, Cases.makeNull());
		// Two bins over 0.6 to 2.4 put 0.6, 1 and 1.1 in the bin centred at 1 (count 3), and 2 and
		// 2.4 in the bin centred at 2 (count 2).
		checkPoints(sg, 1f, 3f, 2f, 2f);
	}

	public void testExplicitHistogramWidth() throws Exception {
		
		BinStatisticSpecification s = new BinStatisticSpecification();
		s.setBinWidth(new DataValue[] { new DataValue(1d) }); // bin width of 1
		
		PositionStatistic ps = new ChainedStatistic(new Bin(s), count);
		
		double[][] data = new double[][] {
				{ 1d, 1.1d, 0.6d, 2d, 2.4d },
				{ 1d, 1d,   1d,   1d, 1d },
		};
		DataSubset subset = new DataSubset(data, null, Cases.makeIndexing(data[0].length));
		
		ps.initialize(subset, scales);
		
		SubGraph sg = ps.compute(subset, scales, null, Cases.makeNull());
		// For this data a width of 1 yields the same two bins and counts as a bin count of 2.
		checkPoints(sg, 1f, 3f, 2f, 2f);
	}

	private void checkPoints(SubGraph sg, float x1, float y1, float x2, float y2) {
		// get takes the dimension first and the point index second.
		PointArray arr = sg.getPoints(scales).getPoints();
		assertEquals(2, arr.dimensionCount());
		assertEquals(2, arr.length());
		assertEquals(x1, arr.get(0, 0), 0.001);
		assertEquals(y1, arr.get(1, 0), 0.001);
		assertEquals(x2, arr.get(0, 1), 0.001);
		assertEquals(y2, arr.get(1, 1), 0.001);
	}

	public void testExplicitWeightedHistogram() throws Exception {
		
		BinStatisticSpecification s = new BinStatisticSpecification();
		s.setBinCount(new int[] { 2 });
		
		PositionStatistic ps = new ChainedStatistic(new Bin(s), count);

		double[][] data = new double[][] {
				{ 1d, 1.1d, 0.6d, 2d, 2.4d },
				{ 1d, 1d,   1d,   1d, 1d },
			};
		double[] weights = { 1, 2, 1, 3, 1.2 };
		DataSubset subset = new DataSubset(data, weights, Cases.makeIndexing(data[0].length));

		ps.initialize(subset, scales);
		SubGraph sg = ps.compute(subset, scales, null, Cases.makeNull());
		// Weights replace counts: 1 + 2 + 1 = 4 for the first bin and 3 + 1.2 = 4.2 for the
		// second.
		checkPoints(sg, 1f, 4f, 2f, 4.2f);
		
	}

	public void testArea() throws Exception {
	
		BinStatisticSpecification s = new BinStatisticSpecification();
		s.setBinCount(new int[] { 2 });
		
		PositionStatistic ps = new ChainedStatistic(new Bin(s), count);
		DataSubset subset = MockVarSets.makeFFG().getPositionStatisticsData();

		ps.initialize(subset, scales);
		SubGraph sg = ps.compute(subset, scales, null, Cases.makeNull());
		Double a = sg.getAreaUnderCurve();
		assertEquals(4.2, a.doubleValue(), 0.001);
		
	}

	public void testStart() throws Exception {
		
		BinStatisticSpecification s = new BinStatisticSpecification();
		s.setBinWidth(new DataValue[] { new DataValue(0.5) });
		s.setBinStart(new DataValue[] { new DataValue(0d) });
		
		PositionStatistic ps = new ChainedStatistic(new Bin(s), count);
		double[][] data = new double[][] {
				{ 1d, 1.1d, 0.6d, 2d, 2.4d },
				{ 1d, 1d,   1d,   1d, 1d },
			};
		DataSubset subset = new DataSubset(data, null, Cases.makeIndexing(data[0].length));
		ps.initialize(subset, scales);
		SubGraph sg = ps.compute(subset, scales, null, Cases.makeNull());
		
		Scale xScale = ScaleFactory.makeZeroOne();
		Scale yScale = ScaleFactory.makeZeroOne();
		// These fresh scales shadow the field and are used only to read the points.
		Scale[] scales = { xScale, yScale };
		PointArray arr = sg.getPoints(scales).getPoints();
		assertEquals(2, arr.dimensionCount());
		// Bins of 0.5 aligned to 0 give [0.5,1), [1,1.5), [1.5,2) and [2,2.5). The empty middle
		// bin is still emitted with count 0, and the value 2 falls in the bin starting at 2. No
		// bin is emitted below the one holding the smallest value.
		assertEquals(4, arr.length());
		assertEquals(0.75, arr.get(0, 0), 0.001);
		assertEquals(1.25, arr.get(0, 1), 0.001);
		assertEquals(1.75, arr.get(0, 2), 0.001);
		assertEquals(2.25, arr.get(0, 3), 0.001);
		assertEquals(1d, arr.get(1, 0), 0.001);
		assertEquals(2d, arr.get(1, 1), 0.001);
		assertEquals(0d, arr.get(1, 2), 0.001);
		assertEquals(2d, arr.get(1, 3), 0.001);
		
	}
	
	public void testDescription() throws Exception {
		
		BinStatisticSpecification s = new BinStatisticSpecification();
		s.setBinWidth(new DataValue[] { new DataValue(0.5) });
		s.setBinStart(new DataValue[] { new DataValue(0.01) });
		
		Bin bin = new Bin(s);
		PositionStatistic ps = new ChainedStatistic(bin, count);
		ps.setYDimension(0);
		double[][] data = new double[][] {
				{ 1d, 1.1d, Double.NaN, 0.6d, 2d, 2.4d, Double.NaN },
			};
		DataSubset subset = new DataSubset(data, null, Cases.makeIndexing(data[0].length));
		ps.initialize(subset, new Scale[] { scales[0]});
		SubGraph sg = ps.compute(subset, new Scale[] { scales[0]}, null, Cases.makeNull());
		Map description = sg.getDescription();
		// The expected start 0.51 is the last edge 0.01 + k × 0.5 not above the minimum 0.6. Four
		// bins of width 0.5 from there reach 2.51, past the maximum 2.4.
		assertEquals("0.51", description.get("start"));
		assertEquals("0.5", description.get("bin-width").toString());
		assertEquals("4.0", description.get("bin-count").toString());
		assertEquals("1.42", description.get("mean").toString());		
		
	}

	
	
}

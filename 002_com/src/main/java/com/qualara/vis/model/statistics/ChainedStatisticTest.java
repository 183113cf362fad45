/*
 * Tests ChainedStatistic, which feeds the output of one position statistic into a second: a bin
 * into a count or sum, or a count or sum into a percent. Each test builds the two statistics,
 * wraps them, calls initialize and then compute, and checks the resulting sub-graph's data
 * columns, merged cases, weights, mesh spacing or result ranges. The percent tests also attach an
 * ElementTableBaseReporter and a Y dimension. They vary whether percentages are taken within a
 * panel or across panels, and whether the base is global or per coordinate.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.UnityVarSet;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.ElementTable;
import com.qualara.vis.model.elementTable.ElementTableBaseReporter;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.statistics.bin.Bin;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;

public class ChainedStatisticTest extends ExtendedTestCase {
	private DataSubset unweighted2D;
	private DataSubset weighted3D;
	private BinStatisticSpecification binSpec;
	private SummaryStatisticSpecification countSpec;
	private SummaryStatisticSpecification sumSpec;

	/**
	 * Rebuilds the fixtures before each test. Both subsets share the same six rows and one-to-many
	 * cases, but only weighted3D has weights and the constant middle column.
	 */
	protected void setUp() throws Exception {
		double[] d1 = {0, 1, 4, 5, 6, 10};
		double[] d2 = {1, 1, 4, 4, 9, 10};
		double[] unity = {.5, .5, .5, .5, .5, .5};
		// Row 2 maps to no cases and rows 3 and 5 map to several. Case 5 belongs to both row 4 and
		// row 5, so merged case lists in different bins can repeat it.
		int[][] casesArray = {{0}, {1}, {}, {3, 4}, {5}, {6, 5, 8}};
		Cases cases = Cases.makeOneToManyCases(casesArray);
		double[] weights = {99, 1, 0, 1, 1, 1};

		binSpec = new BinStatisticSpecification();
		sumSpec = new SummaryStatisticSpecification(SummaryType.SUM);
		countSpec = new SummaryStatisticSpecification(SummaryType.COUNT);
		unweighted2D = new DataSubset(new double[][]{d1, d2}, null, cases);
		weighted3D = new DataSubset(new double[][]{d1, unity, d2}, weights, cases);
	}

	/**
	 * Bins the weighted set on a hexagonal 3 by 2 grid and counts each bin. The counts land in the
	 * middle column, the one that held the constant 0.5.
	 */
	public void testBinCountHex3D() throws Exception {
		binSpec.setBinCount(new int[]{3, 2});
		binSpec.setLocation(BinLocationType.GRID);
		binSpec.setMethod(BinMethodType.NOT_RESPONSE);
		binSpec.setGridType(GridType.HEX);

		PositionStatistic bin = new Bin(binSpec);
		PositionStatistic sum = new SummaryPositionStatistic(
				SummaryStatistic.getInstance(countSpec), null);
		PositionStatistic chained = new ChainedStatistic(bin, sum);
		Scale[] scales = {ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};

		chained.initialize(weighted3D, scales);

		SubGraph result = chained.compute(weighted3D, scales, null, Cases.makeNull());

		double[][] data = result.getData();
		Cases cases = result.getCases();
		double[] weights = result.getWeights();

		double[] meshSpacing = result.getMesh().getSpacing();
        assertEquals(new double[]{1.3333, 5.0, 5.0, 8.66666}, data[0], 0.001);
		// Counts add weights, not rows: the first bin holds rows 0 and 1, so 99 + 1 = 100.
		assertEquals(new double[]{100, 1, 1, 1}, data[1], 0.001);
        assertEquals(new double[]{1.75, 4.25, 9.25, 11.75}, data[2], 0.001);

		// Cases of rows that share a bin are joined, giving {0, 1} for the first bin, while the
		// other three bins keep the case lists of rows 3, 4 and 5.
		assertEquals(Cases.makeOneToManyCases(new int[][]{{0, 1}, {3, 4}, {5}, {6, 5, 8}}), cases);
		// The chained result carries no weights even though weighted3D had them.
		assertNull(weights);

        assertEquals(new double[]{4.234, 0.0, 5}, meshSpacing, 0.01);
	}

	/**
	 * Sorts x into three equal bins placed at their centroids and sums y within each bin. With x =
	 * {0, 1, 4, 5, 6, 10}, rows 0-1, rows 2-4 and row 5 fall into separate bins.
	 */
	public void testBinSum() throws Exception {
		binSpec.setBinCount(new int[]{3});
		binSpec.setLocation(BinLocationType.CENTROID);
		binSpec.setMethod(BinMethodType.NOT_RESPONSE);

		PositionStatistic bin = new Bin(binSpec);
		PositionStatistic sum = new SummaryPositionStatistic(
				SummaryStatistic.getInstance(sumSpec), null);
		PositionStatistic chained = new ChainedStatistic(bin, sum);
		Scale[] scales = {ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};

		chained.initialize(unweighted2D, scales);

		SubGraph result = chained.compute(unweighted2D, scales, null, Cases.makeNull());

		double[][] data = result.getData();
		Cases cases = result.getCases();
		double[] weights = result.getWeights();
		double[] meshSpacing = result.getMesh().getSpacing();

		// Centroids are the mean x in each bin: (0 + 1) / 2 = 0.5, (4 + 5 + 6) / 3 = 5, and 10.
		assertEquals(new double[]{.5, 5, 10}, data[0], .001);
		// Sums of y per bin: 1 + 1 = 2, 4 + 4 + 9 = 17, and 10.
		assertEquals(new double[]{2, 17, 10}, data[1], .001);

		// Row 2 has no cases, so the middle bin joins only {3, 4} and {5}.
		assertEquals(Cases.makeOneToManyCases(new int[][]{{0, 1}, {3, 4, 5}, {6, 5, 8}}), cases);
		assertNull(weights);

		// The bin width of 4 becomes the spacing of dimension 0, and the summed dimension reports
		// NaN.
		assertEquals(new double[]{4, Double.NaN}, meshSpacing);


		assertEquals(result.getDescription().get("bin-count"), new Double(3));
		assertEquals(result.getDescription().get("bin-width"), new Double(4));
	}


	/**
	 * Checks the ranges the chain reports before any compute call: three bins of width 4 span 0 to
	 * 12 on x, and the largest bin sum, 17, bounds y.
	 */
	public void testChainingRangesAndAreas() throws Exception {
		binSpec.setBinCount(new int[]{3});
		binSpec.setLocation(BinLocationType.CENTROID);
		binSpec.setMethod(BinMethodType.NOT_RESPONSE);

		PositionStatistic bin = new Bin(binSpec);
		PositionStatistic sum = new SummaryPositionStatistic(
				SummaryStatistic.getInstance(sumSpec), null);
		PositionStatistic chained = new ChainedStatistic(bin, sum);
		Scale[] scales = {ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};

		chained.initialize(unweighted2D, scales);

		ResultDomain[] ranges = chained.getResultRange(unweighted2D, 0, scales);

		assertEquals(new Range(0, 12), ranges[0].getRange());
		assertEquals(new Range(0, 17), ranges[1].getRange());

		assertTrue(chained.calculatesAreas());
	}


	/**
	 * Counts rows per x value and turns the counts into percentages of the total: four rows at x =
	 * 1 and three at x = 2 give 4 / 7 = 57.14 and 3 / 7 = 42.86.
	 */
	public void testCountPercent() throws Exception {

		VarSet a = MockVarSets.makeA(Purpose.COORDINATE);
		UnityVarSet unity = new UnityVarSet(Purpose.COORDINATE);
		ElementTable table = ElementTable.create(a.cross(unity), GeometryType.AS_POINTS);

		PositionStatistic chained = makeChainedStatistic(SummaryType.COUNT, SummaryType.PERCENT, table, false);

		Scale[] scales = {ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};

		double[][] basedata = {{1, 1, 1, 1, 2, 2, 2},
									 {.5, .5, .5, .5, .5, .5, .5}};
		DataSubset subset = new DataSubset
				(basedata, null, Cases.makeIndexing(7));

		chained.initialize(subset, scales);

        SubGraph result = chained.compute(subset, scales, null, Cases.makeNull());

		double[][] data = result.getData();
		Cases cases = result.getCases();
		double[] weights = result.getWeights();

		assertEquals(new double[]{1, 2}, data[0], .001);
        assertEquals(new double[]{57.142857142857146, 42.857142857142854}, data[1], .01);

		assertEquals(Cases.makeOneToManyCases(new int[][]{{0, 1, 2, 3}, {4, 5, 6}}), cases);
		assertNull(weights);
	}


	/**
	 * Across panels, each window's counts are divided by the total of all seven rows: 2 / 7 =
	 * 28.57 and 1 / 7 = 14.29.
	 */
	public void testCountPercentAcrossPanels() throws Exception {
		testPaneledCountPercent(true,
				new double[]{28.571428571428573, 28.571428571428573},
				new double[]{28.571428571428573, 14.285714285714286}
		);
	}

	/**
	 * Initializes the chain once on all seven rows, then computes it on two windows whose
	 * exact-mapped cases split those rows four and three. It checks each window's x values, its
	 * percentages to within 0.5, its cases and its weights.
	 */
	private void testPaneledCountPercent(boolean acrossPanels, double[] expected1, double[] expected2) throws VisualizationException {
		VarSet a = MockVarSets.makeA(Purpose.COORDINATE);
		VarSet coordinateVarSet = a.cross(new UnityVarSet(Purpose.COORDINATE));
		VarSet paneledVarSet = coordinateVarSet.cross(MockVarSets.makeB(Purpose.FACET));
		ElementTable table = ElementTable.create(paneledVarSet, GeometryType.AS_POINTS);

		PositionStatistic chained = makeChainedStatistic(SummaryType.COUNT, SummaryType.PERCENT, table, acrossPanels);

		Scale[] scales = {ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne()};

		double[][] basedata = {{1, 1, 1, 1, 2, 2, 2},
									 {.5, .5, .5, .5, .5, .5, .5}};
		double[][] basedata1 = {{1, 1, 2, 2},
									 {.5, .5, .5, .5}};
		double[][] basedata2 = {{1, 1, 2},
									 {.5, .5, .5}};
		DataSubset subset = new DataSubset
				(basedata, null, Cases.makeIndexing(7));

		chained.initialize(subset, scales);

		// Summarize an even window.
		DataSubset subset1 = new DataSubset(basedata1, null,
				Cases.makeCasesForExactMapping(new int[]{0, 1, 4, 5}));
		SubGraph result1 = chained.compute(subset1, scales, null, Cases.makeNull());

		assertEquals(new double[]{1, 2}, result1.getData()[0], .001);
		// The even window has two rows at each x value.
		assertEquals(expected1, result1.getData()[1], .5);
		assertEquals(Cases.makeOneToManyCases(new int[][]{{0, 1}, {4, 5}}),
				result1.getCases());
		assertNull(result1.getWeights());

		// Summarize an odd window.
		DataSubset subset2 = new DataSubset(basedata2, null,
				Cases.makeCasesForExactMapping(new int[]{2, 3, 6}));
		SubGraph result2 = chained.compute(subset2, scales, null, Cases.makeNull());

		assertEquals(new double[]{1, 2}, result2.getData()[0], .001);
		// The odd window has two rows at x = 1 and one at x = 2.
		assertEquals(expected2, result2.getData()[1], .5);
		assertEquals(Cases.makeOneToManyCases(new int[][]{{2, 3}, {6}}),
				result2.getCases());
		assertNull(result2.getWeights());
	}


	/**
	 * Chains a first summary into a second of the given types, and only the second gets the
	 * across-panels flag. It attaches the table through a base reporter and makes dimension 1 the
	 * Y dimension, so callers need only initialize and compute.
	 */
	private PositionStatistic makeChainedStatistic(SummaryType firstType, SummaryType secondType, ElementTable table, boolean acrossPanels) {
		SummaryStatisticSpecification firstSpec = new SummaryStatisticSpecification(firstType);
		SummaryStatistic	firstSummary = SummaryStatistic.getInstance(firstSpec);
		SummaryPositionStatistic first = new SummaryPositionStatistic(firstSummary, null);
		SummaryStatisticSpecification  secondSpec = new SummaryStatisticSpecification(secondType);
		secondSpec.setSummarizeAcrossPanels(acrossPanels);
		SummaryStatistic	secondSummary = SummaryStatistic.getInstance(secondSpec);
		SummaryPositionStatistic second = new SummaryPositionStatistic(secondSummary, null);
		PositionStatistic chained = new ChainedStatistic(first, second);

		chained.setBaseReporter(new ElementTableBaseReporter(table, 1, true));
		chained.setYDimension(1);
		return chained;
	}


	/**
	 * Sums y per (x, z) cell, then takes a global percent across panels. The cells hold (1, 1) =
	 * 1, (1, 2) = 2, (2, 1) = 0 because it is empty, and (2, 2) = 3 + 4 = 7; the total of 10 gives
	 * 10, 20, 0 and 70.
	 */
	public void testGlobalChainingAcrossPanels() throws Exception {
		SummaryPositionStatistic secondStatistic = makeSummary(SummaryType.PERCENT, SummaryBaseType.GLOBAL, null, Boolean.TRUE);
		double[][] result = runChainedAfterSum(secondStatistic);
		assertEquals(new double[]{1.0, 1.0, 2.0, 2.0}, result[0]);
		assertEquals(new double[]{10, 20, 0, 70}, result[1]);
		assertEquals(new double[]{1.0, 2.0, 1.0, 2.0}, result[2]);
	}

	/**
	 * The facet puts row 0 alone in panel 1 and rows 1 to 3 in panel 2. compute sees only case 0,
	 * at x = 1 with y = 1.
	 */
	public void testGlobalChainingWithinPanels() throws Exception {
		SummaryPositionStatistic secondStatistic = makeSummary(SummaryType.PERCENT, SummaryBaseType.GLOBAL, null, Boolean.FALSE);

		PositionStatistic first = makeSummary(SummaryType.SUM, null, null, Boolean.TRUE);
		ChainedStatistic stat = new ChainedStatistic(first, secondStatistic);
		double[][] data = {
				{1, 1, 2, 2},
				{1, 2, 3, 4},
		};
		DataSubset subset = new DataSubset(data, null, Cases.makeIndexing(4));
		Scale[] scales = {ScaleFactory.makeSimpleCategories(2), ScaleFactory.makeZeroOne()};
		stat.setYDimension(1);
		stat.initialize(subset, scales);

		VarSet position = MockVarSets.makeCrossing(data, Purpose.COORDINATE);
		VarSet facet = MockVarSets.makeCrossing(new double[][]{{1, 2, 2, 2}}, Purpose.FACET);
		VarSet varset = position.cross(facet);
		ElementTable table = ElementTable.create(varset, GeometryType.AS_POINTS);
		stat.setBaseReporter(new ElementTableBaseReporter(table, 1, true));

		double[][] catData = {{1}, {1}};
		DataSubset panelCat = new DataSubset(catData, null, Cases.makeCasesForExactMapping(new int[]{0}));
		SubGraph subGraph = stat.compute(panelCat, scales, null, Cases.makeNull());

		double[][] result = subGraph.getData();
		assertEquals(new double[]{1, 2}, result[0]);
		// Within the panel the single sum of 1 is the whole total, so x = 1 gets 100 and x = 2,
		// which has no data, gets 0.
		assertEquals(new double[]{100, 0}, result[1]);
	}



	/**
	 * With a coordinate base over all dimensions, each cell with data becomes 100 and the empty
	 * (2, 1) cell stays 0.
	 */
	public void testCoordinateChainingAcrossAllDimensions() throws Exception {
		SummaryPositionStatistic secondStatistic = makeSummary(SummaryType.PERCENT, SummaryBaseType.COORDINATE, null, Boolean.TRUE);
		double[][] result = runChainedAfterSum(secondStatistic);
		assertEquals(new double[]{1.0, 1.0, 2.0, 2.0}, result[0]);
		assertEquals(new double[]{100, 100, 0, 100}, result[1]);
		assertEquals(new double[]{1.0, 2.0, 1.0, 2.0}, result[2]);
	}


	/**
	 * With base index 1, percentages add to 100 within each x value: 1 / 3 and 2 / 3 for x = 1,
	 * then 0 and 7 / 7 for x = 2.
	 */
	public void testCoordinateChainingForSingleDimension() throws Exception {
		SummaryPositionStatistic secondStatistic = makeSummary(SummaryType.PERCENT, SummaryBaseType.COORDINATE, new Integer(1), Boolean.TRUE);
		double[][] result = runChainedAfterSum(secondStatistic);
		assertEquals(new double[]{1.0, 1.0, 2.0, 2.0}, result[0]);
		assertEquals(new double[]{33.333333333333336, 66.66666666666667, 0, 100}, result[1]);
		assertEquals(new double[]{1.0, 2.0, 1.0, 2.0}, result[2]);
	}


	/**
	 * Runs a per-cell SUM, summed across panels, ahead of the given statistic on four rows. The
	 * rows have a two-category x, a summed y and a two-category z. The element table is attached
	 * after initialize and before compute.
	 */
	private static double[][] runChainedAfterSum(PositionStatistic secondStatistic) throws VisualizationException {
		PositionStatistic first = makeSummary(SummaryType.SUM, null, null, Boolean.TRUE);
		ChainedStatistic stat = new ChainedStatistic(first, secondStatistic);
		double[][] data = {
				{1, 1, 2, 2},
				{1, 2, 3, 4},
				{1, 2, 2, 2},
		};
		DataSubset subset = new DataSubset(data, null, Cases.makeIndexing(4));
		Scale[] scales = {ScaleFactory.makeSimpleCategories(2), ScaleFactory.makeZeroOne(), ScaleFactory.makeSimpleCategories(2)};
		stat.setYDimension(1);
		stat.initialize(subset, scales);

		ElementTable table = ElementTable.create(makeVarSet(data), GeometryType.AS_POINTS);
		stat.setBaseReporter(new ElementTableBaseReporter(table, 1, true));

		SubGraph subGraph = stat.compute(subset, scales, null, Cases.makeNull());

		return	subGraph.getData();
	}

	private static VarSet makeVarSet(double[][] data) {
		return MockVarSets.makeCrossing(data, Purpose.COORDINATE);
	}


	/**
	 * Passes the type, base, base index and across-panels flag straight to the specification;
	 * callers pass null for settings they leave unset.
	 */
	private static SummaryPositionStatistic makeSummary(SummaryType type, SummaryBaseType summaryBase,
			Integer index, Boolean acrossPanels) {
		SummaryStatisticSpecification specification = new SummaryStatisticSpecification(type);
		specification.setBase(summaryBase);
		specification.setSummaryBaseIndex(index);
		specification.setSummarizeAcrossPanels(acrossPanels);
		SummaryStatistic statistic = SummaryStatistic.getInstance(specification);
		return new SummaryPositionStatistic(statistic, null);
	}
}

/*
 * Exercises ElementTable built from crossed mock variable sets. The first test checks that two
 * coordinate sets give two position dimensions, even with a facet and a splitter crossed in, and
 * that the cases are a plain indexing of seven rows. The second runs a count summary over a
 * polygon table on zero-one scales and checks that the single split table's cases gather three
 * source rows into the last summary row.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.statistics.SummaryPositionStatistic;
import com.qualara.vis.model.statistics.summary.SummaryStatistic;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.ExtendedTestCase;

/**
 * Tests for the element tables.
 */
public class ElementTableTest extends ExtendedTestCase {

	/**
	 * Empty because each test builds its own variable sets and table.
	 */
	protected void setUp() throws Exception {
	}

	public void testBasicConstruction() throws Exception {
		VarSet gender = MockVarSets.makeA(Purpose.COORDINATE);
		VarSet values = MockVarSets.makeF(Purpose.COORDINATE);
		VarSet panel = MockVarSets.makeB(Purpose.FACET);
		VarSet splitter = MockVarSets.makeC(Purpose.SPLITTER_AESTHETIC);
		// The facet and splitter-aesthetic sets are crossed in as well, but only the two
		// coordinate sets count toward getPositionCount.
		VarSet varset = gender.cross(values).cross(panel.cross(splitter));
		ElementTable table = ElementTable.create(varset, GeometryType.AS_POINTS);
		assertEquals(2, table.getPositionCount());

		assertEquals(Cases.makeIndexing(7), table.getCases());
	}

	public void testPolygonOutAfterSummary() throws Exception {
		VarSet f = MockVarSets.makeF(Purpose.COORDINATE);
		VarSet g = MockVarSets.makeG(Purpose.COORDINATE);
		VarSet varset = f.cross(g);

		ElementTable table = ElementTable.create(varset, GeometryType.AS_POLYGONS);
		SummaryStatistic summary = SummaryStatistic.getInstance(new SummaryStatisticSpecification(SummaryType.COUNT));
		SummaryPositionStatistic positionStatistic = new SummaryPositionStatistic(summary, AugmentType.NONE);

		ScaleSystem scaleSystem = new ScaleSystem();
		Scale scale = ScaleFactory.makeZeroOne();
		scaleSystem.addScales(new Scale[] {scale, scale}, false);

		// Called with no aesthetic statistics and null for the other optional arguments, so only
		// the count position statistic shapes the result.
		ElementSubTable[] splitTables = table.getSplitTables(null,
				positionStatistic,
				new SummaryStatistic[0],
				scaleSystem,
				(double[][])null,
				null);

		assertEquals(1, splitTables.length);

		ElementSubTable sub = splitTables[0];
		// Rows 0 to 3 each keep one source case, while cases 4, 5 and 6 are merged into the fifth
		// summarized row.
		assertEquals(Cases.makeOneToManyCases(new int[][] { {0}, {1}, {2}, {3}, {4, 5, 6}, }), sub.getCases());
	}

}

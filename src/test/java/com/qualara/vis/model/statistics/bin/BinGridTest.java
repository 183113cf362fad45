package com.qualara.vis.model.statistics.bin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import org.junit.Test;

public class BinGridTest {

	/** A point near the x minimum falls in hex column -1, which must be shifted as an odd column. */
	@Test
	public void hexBinningTakesAPointInColumnMinusOne() throws Exception {
		BinStatisticSpecification spec = new BinStatisticSpecification();
		spec.setBinCount(new int[] { 2, 2 });
		spec.setMethod(BinMethodType.ALL_DIMENSIONS);
		spec.setGridType(GridType.HEX);
		double[][] points = { { 0, 10, 0, 1 }, { 0, 0, 10, 1 } };
		DataSubset subset = new DataSubset(points, null, null, Cases.makeIndexing(4));
		Scale[] scales = { ScaleFactory.makeZeroOne(), ScaleFactory.makeZeroOne() };

		Bin bin = new Bin(spec);
		bin.initialize(subset, scales);

		assertEquals(4, bin.compute(subset, scales, null, Cases.makeNull()).getLength());
	}

	/** Dot binning per facet must not reorder the data column it bins, which other columns follow. */
	@Test
	public void dotBinningKeepsTheDataOrder() throws Exception {
		BinStatisticSpecification spec = new BinStatisticSpecification();
		spec.setGridType(GridType.DOT);
		Bin bin = new Bin(spec);
		bin.setFacetsShareSpec(false);
		DataSubset subset = new DataSubset(new double[][] { { 5, 1, 3 } }, null, Cases.makeIndexing(3));

		bin.compute(subset, new Scale[] { ScaleFactory.makeZeroOne() }, null, Cases.makeNull());

		assertArrayEquals(new double[] { 5, 1, 3 }, subset.getData()[0], 0);
	}

	/** A zero weight on the first case of a bin must not make the bin centroid NaN, in either Bin. */
	@Test
	public void zeroWeightFirstCaseKeepsTheCentroid() throws Exception {
		BinStatisticSpecification spec = new BinStatisticSpecification();
		spec.setBinCount(new int[] { 1 });
		spec.setLocation(BinLocationType.CENTROID);
		spec.setMethod(BinMethodType.ALL_DIMENSIONS);
		DataSubset subset = new DataSubset(new double[][] { { 1, 2 } }, new double[] { 0, 1 },
				Cases.makeIndexing(2));
		Scale[] scales = { ScaleFactory.makeZeroOne() };

		Bin bin = new Bin(spec);
		bin.initialize(subset, scales);
		com.qualara.vis.model.statistics.Bin older = new com.qualara.vis.model.statistics.Bin(spec);
		older.initialize(subset, scales);

		assertArrayEquals(new double[] { 2, 2 },
				bin.compute(subset, scales, null, Cases.makeNull()).getData()[0], 0);
		assertArrayEquals(new double[] { 2, 2 },
				older.compute(subset, scales, null, Cases.makeNull()).getData()[0], 0);
	}
}

/*
 * Tests LinkByDimensionStatistic on five points over two exact 0 to 10 interval scales, checking
 * link endpoints for the ORIGIN, CENTROID and MIDRANGE link types. setUp builds a new subset and
 * scale system before each test. Each test sets a specification, computes the subgraph and reads
 * the scaled endpoint columns from its links. Points come in pairs per case: the link target
 * first, then the data point, both scaled by a tenth.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkToType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.format.Format;

import java.util.Arrays;
import java.util.Locale;

import junit.framework.TestCase;

public class LinkByDimensionStatisticTest extends TestCase
{
	private DataSubset dataSubset;
	private ScaleSystem coordinateSystem;

	private double[] x;
	private double[] y;

	@Override
	protected void setUp() throws Exception
	{
		// Each of the five points gets its own case ID, 0 to 4.
		Cases cases = Cases.makeCasesForExactMapping(new int[] { 0, 1, 2, 3, 4 });

		x = new double[] { 1, 1, 1, 2, 9 };
		y = new double[] { 1, 2, 2, 2, 3 };

		// The subset holds x as dimension 0 and y as dimension 1, so the X link type acts on x and
		// Y on y.
		dataSubset = new DataSubset(new double[][] { x, y }, null, cases);

		coordinateSystem = new ScaleSystem();

		Scale scale1 = ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(0, 10), NiceRange.EXACT,
			NiceRange.EXACT, 0, 0, new Format(Locale.US), null);

		// The second scale differs only in its last argument, "5"; testBothOrigin expects y ORIGIN
		// links to end at 0.5, which is 5 on this 0 to 10 scale, while x ORIGIN links end at 0.
		Scale scale2 = ScaleFactory.createInterval(new NiceRange(0, 10), new NiceRange(0, 10), NiceRange.EXACT,
			NiceRange.EXACT, 0, 0, new Format(Locale.US), "5");

		coordinateSystem.addScales(new Scale[] { scale1, scale2 }, false);
	}

	public void testOneOrigin()
	{
		LinkStatisticSpecification spec = new LinkStatisticSpecification();
		spec.setX(LinkToType.ORIGIN);

		LinkByDimensionStatistic stat = new LinkByDimensionStatistic(spec);
		SubGraph s = stat.compute(dataSubset, coordinateSystem.getScales(),
			coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());

		PointArray p = s.getLinks(coordinateSystem.getScales()).getPoints();
		// Column 0 alternates link target and point: the origin 0, then x / 10, for each of the
		// five points.
		assertTrue(Arrays.equals(
			new float[] { 0, 0.1f, 0, 0.1f, 0, 0.1f, 0, 0.2f, 0, 0.9f }, 
			p.getColumn(0)));
		// Y has no link type, so both ends of each link keep the point's own y / 10.
		assertTrue(Arrays.equals(new float[] {0.1f, 0.1f, 0.2f, 0.2f, 0.2f, 0.2f,
				0.2f, 0.2f, 0.3f, 0.3f},
				p.getColumn(1)));
	}

	public void testBothOrigin()
	{
		LinkStatisticSpecification spec = new LinkStatisticSpecification();
		spec.setX(LinkToType.ORIGIN);
		spec.setY(LinkToType.ORIGIN);

		LinkByDimensionStatistic stat = new LinkByDimensionStatistic(spec);
		SubGraph s = stat.compute(dataSubset, coordinateSystem.getScales(),
			coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());

		PointArray p = s.getLinks(coordinateSystem.getScales()).getPoints();
		assertTrue(Arrays.equals(new float[] { 0, 0.1f, 0, 0.1f, 0, 0.1f, 0, 0.2f, 0, 0.9f }, p.getColumn(0)));
		// With y also linked to the origin, each y target is 0.5 rather than 0, following the
		// second scale.
		assertTrue(Arrays.equals(new float[] { 0.5f, 0.1f, 0.5f, 0.2f, 0.5f, 0.2f, 0.5f, 0.2f, 0.5f, 0.3f }, p.getColumn(1)));
	}

	public void testOneMean()
	{
		LinkStatisticSpecification spec = new LinkStatisticSpecification();
		spec.setX(LinkToType.CENTROID);

		LinkByDimensionStatistic stat = new LinkByDimensionStatistic(spec);
		SubGraph s = stat.compute(dataSubset, coordinateSystem.getScales(),
			coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());

		PointArray p = s.getLinks(coordinateSystem.getScales()).getPoints();
		// The mean of x, (1 + 1 + 1 + 2 + 9) / 5 = 2.8, is scaled to 0.28 and starts every link.
		assertTrue(Arrays.equals(new float[] { 0.28f, 0.1f, 0.28f, 0.1f, 0.28f, 0.1f, 0.28f, 0.2f, 0.28f, 0.9f },
			p.getColumn(0)));
		assertTrue(Arrays.equals(new float[] {0.1f, 0.1f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.3f, 0.3f},
			p.getColumn(1)));
	}

	public void testRange()
	{
		LinkStatisticSpecification spec = new LinkStatisticSpecification();
		spec.setX(LinkToType.MIDRANGE);

		LinkByDimensionStatistic stat = new LinkByDimensionStatistic(spec);
		SubGraph s = stat.compute(dataSubset, coordinateSystem.getScales(),
			coordinateSystem.getAverageAreaUnderCurve(), Cases.makeNull());

		PointArray p = s.getLinks(coordinateSystem.getScales()).getPoints();

		// The midrange of x, (1 + 9) / 2 = 5, is scaled to 0.5 and starts every link, while the y
		// column is unchanged.
		assertTrue(Arrays.equals(new float[] { 0.5f, 0.1f, 0.5f, 0.1f, 0.5f, 0.1f, 0.5f, 0.2f, 0.5f, 0.9f },
			p.getColumn(0)));
		assertTrue(Arrays.equals(new float[] {0.1f, 0.1f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f, 0.3f, 0.3f},
			p.getColumn(1)));
	}
}

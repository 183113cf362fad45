/*
 * Builds a LinkSubGraph that joins each data point to a per-dimension link target, passing the
 * subset's data, strings, weights and cases through unchanged. compute asks makeMethods for one
 * LinkMethod per dimension. Every dimension starts as LinkToSameLocation, and setMethod then
 * replaces dimensions 0, 1 and 2 according to the specification's X, Y and Z link types.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.LinkSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.specification.statistic.LinkToType;
import com.qualara.vis.util.stats.BasicStats;

public class LinkByDimensionStatistic extends PositionStatistic
{
	private final LinkStatisticSpecification specification;

	public LinkByDimensionStatistic(LinkStatisticSpecification specification)
	{
		super(INITIALIZE_NONE, false, true);
		this.specification = specification;
	}

	public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases)
	{
		LinkSubGraph.LinkMethod[] methods = makeMethods(data);
		return new LinkSubGraph(data.getData(), data.getStrings(), data.getWeights(), data.getCases(), methods);
	}

	private LinkSubGraph.LinkMethod[] makeMethods(DataSubset data)
	{
		LinkSubGraph.LinkMethod[] methods = new LinkSubGraph.LinkMethod[data.getDimensionCount()];

		// This is the default for every dimension, and the test shows it keeps the point's own
		// coordinate at both ends of the link.
		for (int i = 0; i < methods.length; i++)
			methods[i] = new LinkSubGraph.LinkToSameLocation();

		setMethod(specification.getX(), 0, methods, data);
		setMethod(specification.getY(), 1, methods, data);
		setMethod(specification.getZ(), 2, methods, data);

		return methods;
	}

	private void setMethod(LinkToType type, int dimension, LinkSubGraph.LinkMethod[] methods, DataSubset data)
	{
		// A null link type leaves the default method in place for that dimension.
		if (type == null)
			return;

		if (type == LinkToType.BASE)
			methods[dimension] = new LinkSubGraph.LinkToBase();

		if (type == LinkToType.ORIGIN)
			methods[dimension] = new LinkSubGraph.LinkToOrigin();

		if (type == LinkToType.CENTROID)
		{
			// CENTROID links to the mean of that dimension; the test's x values {1, 1, 1, 2, 9}
			// give 2.8.
			BasicStats basicStats = new BasicStats(data.getData()[dimension], data.getWeights());
			methods[dimension] = new LinkSubGraph.LinkToLocation(basicStats.getMean(0));
		}

		if (type == LinkToType.MIDRANGE)
		{
			BasicStats basicStats = new BasicStats(data.getData()[dimension], data.getWeights());
			// MIDRANGE links halfway between minimum and maximum: for x = {1, 1, 1, 2, 9} that is
			// (1 + 9) / 2 = 5.
			methods[dimension] = new LinkSubGraph.LinkToLocation((basicStats.getMin(0) + basicStats.getMax(0)) / 2.0);
		}
	}
}

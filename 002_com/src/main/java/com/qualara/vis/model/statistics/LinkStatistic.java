/*
 * Turns the edges found by a GeometricGraph into geometry: each edge becomes two consecutive rows
 * holding its endpoints' values in every dimension, and both rows carry the merged case IDs of the
 * two endpoints. The graph is built once from the specification in the constructor. compute asks
 * it for edges, and makeSubGraph then chooses a single polygon, a mesh of six-row polygons, or
 * plain points, depending on what the graph reports.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.statistics.link.GeometricGraph;
import com.qualara.vis.model.statistics.link.GeometricGraphFactory;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.LinkStatisticSpecification;
import com.qualara.vis.util.ArrayUtilities;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * LinkStatistic creates graphs and meshes.
 */
public class LinkStatistic extends PositionStatistic
{
	/**
	 * The geometric graph used to create the links.
	 */
	private GeometricGraph geometricGraph;

	/**
	 * Create a link statistic based on the specification.
	 * 
	 * @param specification Link statistic specification.
	 * @throws VisualizationException 
	 */
	public LinkStatistic(LinkStatisticSpecification specification) throws VisualizationException
	{
		super(INITIALIZE_NONE, false, false);
		geometricGraph = GeometricGraphFactory.makeGeometricGraph(specification);		
	}

	/**
	 * Create a subgraph containing the links.
	 */
	public SubGraph compute(DataSubset subset, Scale[] scales, Double areaUnderCurve, Cases originalCases)
		throws VisualizationException
	{
		// Each edge is an int pair of row indices into the subset.
		List links = geometricGraph.findEdges(subset);

		double[][] baseData = subset.getData();
		Cases baseCases = subset.getCases();

		// Two output rows per edge; with no edges the arrays are empty.
		int size = links.size() * 2;
		double[][] data = new double[baseData.length][size];
		int[][] cases = new int[size][];

		int n = 0;
		for (Iterator iterator = links.iterator(); iterator.hasNext(); )
		{
			int[] link = (int[]) iterator.next();

			for (int i = 0; i < data.length; i++)
			{
				data[i][n] = baseData[i][link[0]];
				data[i][n + 1] = baseData[i][link[1]];
			}

			// Both rows of an edge share one merged case array, so an edge from row 3 to row 7 is
			// tagged with the cases of both rows.
			cases[n] = ArrayUtilities.mergeArrays(baseCases.getCases(link[0]), baseCases.getCases(link[1]));
			cases[n + 1] = cases[n];
			n += 2;
		}

		return makeSubGraph(data, cases);
	}

	private SubGraph makeSubGraph(double[][] data, int[][] cases)
	{
		// A single polygon takes every row as one outline.
		if (geometricGraph.createsSinglePolygon())
			return new PolygonSubGraph(data, null, Cases.makeOneToManyCases(cases), 1);
		else if (geometricGraph.createsTriangleMesh())
		{		
			// Each mesh polygon takes six consecutive rows, i.e. three edges: 24 rows give 4
			// polygons of size 6.
			int polygonCount = data[0].length / 6;
			int[] polygonSizes = new int[polygonCount];
			Arrays.fill(polygonSizes, 6);
						
 			return new PolygonSubGraph(data, null, Cases.makeOneToManyCases(cases), polygonSizes);
		}
		else 
			return new PointSubGraph(data, null, Cases.makeOneToManyCases(cases));
	}	
	
	/**
	 * Reports that case mapping is needed to interpret results.
	 */
	public boolean reportsMatchedCases()
	{
		return true;
	}
}

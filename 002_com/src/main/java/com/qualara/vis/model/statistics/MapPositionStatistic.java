/*
 * Places map polygons as geometry: the last dimension of the subset holds region IDs as strings,
 * and a PolygonParser reads the outlines for those IDs from a map source. The constructor resolves
 * the source once: a bundled resource for "us" or "world", otherwise a readable file, then a URL,
 * then a bundled map resource. getResultRange and compute both go through getParser, which reuses
 * a parser held in static fields when the specification object and ID array match the previous
 * build. compute emits every polygon in the map when showAll holds, otherwise only polygons for
 * the given IDs, with polygon counts telling how many points belong to each.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.mapio.MapFile;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.MapSourceFormatType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MapPositionStatistic extends PositionStatistic
{
	private final MapStatisticSpecification specification;
	private URL mapDataURL;
	private File mapDataFile;
	private PolygonParser polygonParser;

	/**
	 * Shared by all instances: the parser built most recently and the specification and IDs it was
	 * built for, all written in getParser.
	 */
	private static PolygonParser lastPolygonParser;
	private static MapStatisticSpecification lastMapStatisticSpecification;
	private static String[] lastIDs;

	public MapPositionStatistic(MapStatisticSpecification specification) throws VisualizationException
	{
		super(INITIALIZE_NONE, false, false);
		this.specification = specification;

		String sourceName = specification.getSource();
		// A missing source name fails at construction, before any reading is tried.
		if (sourceName == null) 
			throw new BadParameterException("mapFile", null, "MapStatisticSpecification");
		// Backslashes become forward slashes, so the name also works as a resource path or URL.
		sourceName = sourceName.replace('\\', '/');

		if (sourceName.equals("us") || sourceName.equals("world"))
		{
			try
			{
				mapDataURL = MapPositionStatistic.class.getResource("resource/" + sourceName + ".smz");
			}
			catch (Exception ex)
			{
				throw new VisualizationIOException(ex);
			}
		}
		else
		{
			try
			{
				File file = new File(sourceName);

				// A name that is not readable as given is retried relative to the working
				// directory.
				if (!file.canRead())
					file = new File(System.getProperty("user.dir"), sourceName);

				mapDataFile = file.getAbsoluteFile();
			}
			catch (Exception ex)
			{
				mapDataFile = null;
			}

			// Without a readable file the name is tried as a URL; a malformed URL falls back to a
			// resource under maps/ beside MapFile.
			if (mapDataFile == null || !mapDataFile.canRead())
			{
				try
				{
					mapDataURL = new URL(sourceName);
				}
				catch (Exception ex)
				{
					try
					{
						mapDataURL = MapFile.class.getResource("maps/" + sourceName);
					}
					catch (Exception ex1)
					{
						throw new VisualizationIOException(ex1);
					}
				}
			}
		}
	}

	public ResultDomain[] getResultRange(DataSubset data, double areaUnderCurve, Scale[] scales)
		throws VisualizationException
	{
		// The base ranges are computed first; only dimensions 0 and 1 are replaced by the map's x
		// and y extent.
		ResultDomain[] ranges = super.getResultRange(data, areaUnderCurve, scales);
		try
		{
			String[] ids = data.getStrings()[data.getDimensionCount() - 1];
			if (ids == null)
				ids = new String[0];

			PolygonParser parser = getParser(ids);
			ranges[0] = new ResultDomain(parser.getXRange(), false);
			ranges[1] = new ResultDomain(parser.getYRange(), false);
		}
		catch (Exception exception)
		{
			// Any failure to read the map leaves x and y with empty ranges instead of propagating
			// the error.
			ranges[0] = new ResultDomain(Range.EMPTY, false);
			ranges[1] = new ResultDomain(Range.EMPTY, false);
		}

		return ranges;
	}

	public int getAddedDimensionCount()
	{
		return 2;
	}

	public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases)
		throws VisualizationException
	{
		// The ID strings sit in the last dimension of the subset.
		String[] idArray = data.getStrings()[data.getDimensionCount() - 1];
		double[][] baseData = data.getData();

		int coordCount = baseData.length;
		// Without IDs the parser gets an empty ID list; with IDs the ID dimension is dropped, so
		// four input dimensions give three output coordinates.
		if (idArray == null)
			idArray = new String[0];
		else
			coordCount--;

		PolygonParser parser = getParser(idArray);

		double[][] resultData;
		int[][] resultCases;
		int[] polygonCounts;

		if (showAll())
		{
			int length = parser.getTotalPointCount();
			resultData = new double[coordCount][length];
			resultCases = new int[length][];

			int index = 0;
			List ids = new LinkedList(parser.getAllIDs());
			polygonCounts = new int[ids.size()];

			int n = 0;
			for (Iterator it = ids.iterator(); it.hasNext(); )
			{
				String id = (String) it.next();
				List points = parser.get(id);

				if (points != null)
				{
					polygonCounts[n++] = points.size();

					// Each point of a polygon shares the cases of the first row whose ID matches;
					// a region with no data row gets an empty case array.
					int[] cases = getMatchingCases(id, idArray, data.getCases());
					for (Iterator it2 = points.iterator(); it2.hasNext(); )
					{
						Point2D point = (Point2D) it2.next();

						resultData[0][index] = point.getX();
						resultData[1][index] = point.getY();

						for (int d = 2; d < coordCount; d++) // Values for non matched cases
							resultData[d][index] = Double.NaN;

						// All points of one polygon share the same case array object.
						resultCases[index] = cases;
						index++;
					}
				}
			}
		}
		else
		{
			// The first pass counts points and found IDs so the arrays can be sized; unknown IDs
			// are logged and skipped.
			int length = 0;
			int validCount = 0;
			List[] points = new List[idArray.length];
			for (int i = 0; i < idArray.length; i++)
			{
				points[i] = parser.get(idArray[i]);
				if (points[i] == null)
					Log.fine("MapPositionStatistic", "compute", "Cannot find " + idArray[i]);
				else
				{
					length += points[i].size();
					validCount++;
				}
			}

			resultData = new double[coordCount][length];
			resultCases = new int[length][];
			int coordIndex = 0;
			int rowIndex = 0;

			polygonCounts = new int[validCount];
			for (int i = 0; i < idArray.length; i++)
			{
				if (points[i] == null)
					continue;

				// rowIndex counts only found IDs, so polygonCounts holds no gaps for missing ones.
				polygonCounts[rowIndex] = points[i].size();
				for (Iterator it2 = points[i].iterator(); it2.hasNext(); )
				{
					Point2D point = (Point2D) it2.next();

					resultData[0][coordIndex] = point.getX();
					resultData[1][coordIndex] = point.getY();

					// Extra dimensions repeat the row's value at every point of its polygon: a
					// value 7 on a region of 12 points appears 12 times.
					for (int d = 2; d < coordCount; d++)
						resultData[d][coordIndex] = baseData[d][i];

					// Unlike the showAll branch, cases come straight from row i rather than an ID
					// search.
					resultCases[coordIndex] = data.getCases().getCases(i);
					coordIndex++;
				}

				rowIndex++;
			}
		}

		return new PolygonSubGraph(resultData, data.getWeights(), Cases.makeOneToManyCases(resultCases),
			polygonCounts);
	}

	private int[] getMatchingCases(String id, String[] idArray, Cases cases)
	{
		for (int i = 0; i < idArray.length; i++)
		{
			if (idArray[i].equals(id))
				return cases.getCases(i);
		}

		// With duplicate IDs the first matching row wins; an ID with no row yields no cases.
		return new int[0];
	}

	protected synchronized PolygonParser getParser(String[] ids) throws VisualizationException
	{
		// Arrays.equals compares contents and treats two nulls as equal, so a new but equal ID
		// array still matches.
		boolean idsMatch = Arrays.equals(ids, lastIDs);
		// This instance already holds the parser last built for these IDs.
		if (polygonParser != null && idsMatch && polygonParser == lastPolygonParser)
			return polygonParser;

		// use cached parser if same specification and same ids
		if (lastMapStatisticSpecification == specification && idsMatch)
		{
			polygonParser = lastPolygonParser;
			return polygonParser;
		}

		// The constructor left either a URL or a file; a URL takes precedence when set.
		if (mapDataURL != null)
		{
			try
			{
				// TEXT sources go to SimplePolygonParser with the IDs as a list and the showAll
				// flag; other formats go to TrinityPolygonParser with the specification.
				if (specification.getSourceFormat() == MapSourceFormatType.TEXT)
					polygonParser = new SimplePolygonParser(new InputStreamReader(mapDataURL.openStream()), Arrays
						.asList(ids), showAll());
				else
					polygonParser = new TrinityPolygonParser(mapDataURL.openStream(), ids, specification);
			}
			catch (IOException e)
			{
				throw new VisualizationIOException(e);
			}
		}
		else
		{
			try
			{
				if (specification.getSourceFormat() == MapSourceFormatType.TEXT)
					polygonParser = new SimplePolygonParser(new FileReader(mapDataFile), Arrays
						.asList(ids), showAll());
				else
					polygonParser = new TrinityPolygonParser(new FileInputStream(mapDataFile), ids, specification);

			}
			catch (IOException e)
			{
				throw new VisualizationIOException(e);
			}
		}

		// Recorded so a later call with the same specification object and IDs can reuse this
		// parser, even from another instance.
		lastPolygonParser = polygonParser;
		lastMapStatisticSpecification = specification;
		lastIDs = ids;

		return polygonParser;
	}

	private boolean showAll()
	{
		// The second argument, true when no key variable is set, is passed to ParameterUtil.get
		// together with the specification's showAll setting.
		return ParameterUtil.get(specification.getShowAll(), specification.getKeyVariable() == null);
	}
}

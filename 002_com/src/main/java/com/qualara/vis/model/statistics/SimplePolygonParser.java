/*
 * Reads polygons from text, where each id line is followed by "x,y" point lines up to a line
 * without a comma or the end of input. A polygon is stored only if showAll is set or its trimmed
 * id is in idSet. Lines of skipped polygons are each tested as ids in turn. Stored points update
 * the total point count and the x and y ranges.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.DataUnsuitableException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SimplePolygonParser implements PolygonParser
{

	private final Map idToPolygons;
	private int totalPointCount = 0;
	private Range xRange;
	private Range yRange;
	
	
	public SimplePolygonParser(Reader base, Collection idSet, boolean showAll) throws IOException, VisualizationException
	{
		idToPolygons = new HashMap(idSet.size());
		LineNumberReader reader = new LineNumberReader(base);
		while (reader.ready())
		{
			String line = reader.readLine();
			if (line == null)
			{
				break;
			}
			line = line.trim();
			if (showAll || idSet.contains(line))
			{
				List value = readPolygon(reader);
				// A repeated id replaces the earlier list, but the earlier points stay in
				// totalPointCount.
				idToPolygons.put(line, value);
				totalPointCount += value.size();
			}
		}
	}

	private List readPolygon(LineNumberReader reader) throws IOException, VisualizationException
	{
		List list = new LinkedList();
		while (reader.ready())
		{
			String line = reader.readLine();
			if (line == null)
			{
				break; // end of file
			}
			int commaPosition = line.indexOf(',');
			if (commaPosition < 0)
			{
				// The comma-free line is consumed here, so it is not read as the next id.
				break; // end of polygon
			}
			String xString = line.substring(0, commaPosition);
			String yString = line.substring(commaPosition + 1);
			Point2D p = null;
			try
			{
				// Double.parseDouble ignores surrounding whitespace, so points like " 12 , 34 "
				// still parse.
				p = new Point2D.Double(Double.parseDouble(xString), Double.parseDouble(yString));
				modifyRanges(p);
			}
			catch (NumberFormatException e)
			{
				throw new DataUnsuitableException("map file",
						"Expected point in form '123,456', found " + line + "(Line "
								+ reader.getLineNumber() + ")");
			}
			list.add(p);
		}
		return list;
	}

	/**
	 * Both ranges stay null until the first stored point and then grow to cover each later point.
	 */
	private void modifyRanges(Point2D p)
	{
		if (xRange == null)
		{
			xRange = new Range(p.getX(), p.getX());
		}
		else
		{
			xRange = xRange.union(p.getX());
		}
		if (yRange == null)
		{
			yRange = new Range(p.getY(), p.getY());
		}
		else
		{
			yRange = yRange.union(p.getY());
		}
	}

	public int getTotalPointCount()
	{
		return totalPointCount;
	}


	public List get(String id)
	{
		// Returns null for any id that was not stored.
		return (List) idToPolygons.get(id);
	}

	public Range getXRange()
	{
		return xRange;
	}
	
	public Range getYRange()
	{
		return yRange;
	}

	public Collection getAllIDs()
	{
		return idToPolygons.keySet();
	}

}

package com.qualara.vis.model.statistics;

import com.qualara.vis.util.Range;

import java.util.Collection;
import java.util.List;

/**
 * An object that will read a file or other data source to extract polygons that define regions on a map.  It provides information
 * about the parsed data in various forms so that the necessary visualization can be calculated.
 * 
 */
public interface PolygonParser {

	/**
	 * Return the total number of points in all polygons defined within the data source.
	 * 
	 * @return the total number of points.
	 */
	int getTotalPointCount();
	
	/**
	 * Return an ordered list of java.awt.geom.Point2D objects representing the points in one polygon.
	 * 
	 * @param key The ID of the polygon to retrieve.
	 * @return a list of Point2D objects.
	 */
	List get(String key);

	/**
	 * Return the Range containing the maxima and minima along the x-axis of all polygons in the data source.
	 * 
	 * @return the x range.
	 */
	Range getXRange();

	/**
	 * Return the Range containing the maxima and minima along the y-axis of all polygons in the data source.
	 * 
	 * @return the y range.
	 */
	Range getYRange();
	
	/**
	 * Return a collection containing all the IDs that can be used as keys to refer to polygons held in the data source.
	 * 
	 * @return the collection of region IDs available in the map.
	 */
	Collection getAllIDs();

}

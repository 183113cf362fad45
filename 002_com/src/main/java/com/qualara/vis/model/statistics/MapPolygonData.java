package com.qualara.vis.model.statistics;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that contains polygon data for the geographic areas of a map,
 * keyed by the ID of the area they represent.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class MapPolygonData {

    /**
     * A private copy of the map passed in, so later changes to that map are not seen here; the
     * point lists themselves are shared.
     */
    private final Map<String, List<Point2D>> idToPolygons =
            new HashMap<String, List<Point2D>>();

    MapPolygonData(Map<String, List<Point2D>> polygons) {
        idToPolygons.putAll(polygons);
    }

    /**
     * Sums the sizes of all polygons; an empty map gives zero.
     */
    int getTotalPointCount() {
        int pointCount = 0;
        for (List<Point2D> polygon : idToPolygons.values()) {
            pointCount += polygon.size();
        }
        return pointCount;
    }

    /**
     * Get the list of points representing the polygon for the geographic area
     * identified by <tt>id</tt>.
     *
     * @param id The ID of the geographic area to reference
     * @return an unmodifiable view of the points, or null if the ID is unknown
     */
    List<Point2D> get(String id) {
        final List<Point2D> points = idToPolygons.get(id);
        if (points == null) {
            return null;
        }
        return Collections.unmodifiableList(points);
    }


    Range getXRange() {
        // Starts from the empty range, so a map with no points returns an empty range rather than
        // null.
        Range result = Range.EMPTY;
        for (List<Point2D> polygon : idToPolygons.values()) {
            for (Point2D point : polygon) {
                result = result.union(point.getX());
            }
        }
        return result;
    }

    Range getYRange() {
        Range result = Range.EMPTY;
        for (List<Point2D> polygon : idToPolygons.values()) {
            for (Point2D point : polygon) {
                result = result.union(point.getY());
            }
        }
        return result;
    }

    Collection<String> getAllIDs() {
        return Collections.unmodifiableCollection(idToPolygons.keySet());
    }
}

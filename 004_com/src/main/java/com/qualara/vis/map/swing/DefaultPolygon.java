/*
 * Holds the ordered vertices of one polygon shape and keeps a bounding rectangle that grows as
 * vertices are added. Callers build it with addPoint, may call close to repeat the first vertex at
 * the end, and read it back through the MapShape accessors; delete drops the owner and the
 * vertices.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.map.model.Feature;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class DefaultPolygon
    implements MapShape
{

    private LinkedList<Point> points = new LinkedList<>();
    /**
     * Starts as an all-NaN rectangle so no real area is implied; the first addPoint replaces it
     * outright rather than merging into it.
     */
    private Rectangle2D bounds = new Rectangle2D.Double(Double.NaN, Double.NaN,
                                                        Double.NaN, Double.NaN);
    private Feature owner;

    public DefaultPolygon(Feature owner)
    {
        this.owner = owner;
    }

    public void setOwner(Feature owner)
    {
        this.owner = owner;
    }

    @Override
    public int getPointCount()
    {
        return points.size();
    }

    @Override
    public Feature getOwner()
    {
        return owner;
    }

    @Override
    public void delete()
    {
        owner = null;
        points.clear();
    }

    /**
     * The given bounds are kept only until the first addPoint, which replaces them with a
     * zero-size rectangle at that vertex.
     */
    public DefaultPolygon(Feature owner, Rectangle2D.Double bounds)
    {
        this.owner = owner;
        this.bounds = bounds;
    }

    @Override
    public Point getPosition()
    {
        // Throws IndexOutOfBoundsException when there are no points, which includes after delete.
        return points.get(0);
    }

    @Override
    public Rectangle2D getBounds()
    {
        return bounds;
    }

    @Override
    public MapType getType()
    {
        return MapType.polygon;
    }

    public void addPoint(double x,
                         double y)
    {
        // For example, adding (1,2) gives bounds (1,2,0,0); adding (4,-1) then widens them to x
        // 1..4 and y -1..2, that is (1,-1,3,3).
        if(points.size() == 0)
            this.bounds = new Rectangle2D.Double(x, y, 0, 0);
        else
            this.bounds.add(x, y);
        points.add(new DefaultPoint(x, y));
    }

    @Override
    public List<Point> getPoints()
    {
        // Read-only view over the live list, so later addPoint or close calls show through it.
        return Collections.unmodifiableList(points);
    }

    public void close()
    {
        // The repeated vertex counts in getPointCount and leaves bounds unchanged; calling close
        // twice appends it twice.
        if(points.size() > 0)
            points.add(points.get(0));
    }

    @Override
    public String toString()
    {
        return "Polygon{" + "points=" + points + '}';
    }

}

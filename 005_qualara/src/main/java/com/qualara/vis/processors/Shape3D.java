/*
 * Holds a polygon or polyline as 3D point arrays, one for filling and one for stroking. It derives
 * 2D shapes, axis extents and a plane normal from those arrays on first request and caches each
 * result. Factories build polygons, constant-value planes, lines and rectangle outlines, and most
 * queries read the fill points when present and fall back to the stroke points. Rows with NaN or
 * infinite coordinates act as breaks: buildShape starts new subpaths at them, and the normal
 * search and point counts skip them. The dual and containment methods compare x and y only, with a
 * one-unit tolerance for matching edges.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SGeometry;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.ShapeIntersection;
import com.qualara.vis.util.ShapePointArray;
import com.qualara.vis.view.transform.Transform;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * A shape given by 3D fill and stroke points, whose 2D
 * shapes are built lazily from those points.
 */
public class Shape3D
{

    /**
     * Either array may be null, but makePolygon never builds a shape with both null; getPoints
     * reads fillPoints first.
     */
    private final PointArray fillPoints;
    private final PointArray strokePoints;

    //extents
    private Range xextent, yextent, zextent;

    /**
     * Cached by getNormal. Nothing clears this field or the built shapes and extents, so the point
     * arrays must not change after first use.
     */
    private double[] normal;
    
    private Shape builtFill;
    private Shape builtStroke;

    private Shape3D(PointArray fillPoints, PointArray strokePoints)
    {
        this.fillPoints = fillPoints;
        this.strokePoints = strokePoints;
    }

    /**
     * Creates a polygon. Points must be in transformed (device coordinate)
     * space.  Returns null if both args are null or if there are
     * fewer than three fill points.
     */
    public static Shape3D makePolygon(PointArray fillPoints, PointArray strokePoints)
    {
        if (fillPoints == null && strokePoints == null)
            return null;
            
        if (fillPoints != null && fillPoints.length() < 3)
            return null;

        return new Shape3D(fillPoints, strokePoints);
    }

    public static Shape3D makePolygon(PointArray fillPoints) 
    {
        return makePolygon(fillPoints, fillPoints);
    }

    /**
     * Returns a shape3D that is composed only of a constant plane,
     * with the given axis set to c.
     */
    public static Shape3D makeShapeAtConstantValue(PointArray pointsToFill, float c, Transform transform, boolean canStartAtZero, boolean mirrorAtZero, int axis)
    {
        if (pointsToFill.dimensionCount() < 2)
            return null;

        PointArray filled;
        if (pointsToFill.dimensionCount() > 2)
        {
            filled = (PointArray)pointsToFill.clone();
        }
        else
        {
            filled = new PointArray(new float[][]{pointsToFill.getColumn(0),
                                                  pointsToFill.getColumn(1),
                                                     new float[pointsToFill.length()]});
        }

        Arrays.fill(filled.getColumn(axis), c);

        return makePolygon(transform.transform((PointArray)filled.clone(), mirrorAtZero, canStartAtZero));
    }
    

    /**
     * The NaN third row makes the array three points long, so buildShape traces a path instead of
     * returning a Line2D, and the NaN row closes the subpath at that point.
     */
    public static Shape3D makeLine(float x1, float y1, float z1, float x2, float y2, float z2)
    {
        PointArray line = new PointArray(
            new float[][]{{x1,x2,Float.NaN},
                         {y1,y2, Float.NaN},
                         {z1,z2, Float.NaN}});

        return new Shape3D(null, line);
    }

    /** Outline of the rectangle at depth z, as a stroke-only shape. */
    public static Shape3D makeRectangle(Rectangle2D rect, float z)
    {
        float minX = (float)rect.getMinX();
        float maxX = (float)rect.getMaxX();
        float minY = (float)rect.getMinY();
        float maxY = (float)rect.getMaxY();

        // The fifth point repeats the first so that the outline returns to its start.
        PointArray outline = new PointArray(
            new float[][]{{minX, maxX, maxX, minX, minX},
                         {minY, minY, maxY, maxY, minY},
                         {z, z, z, z, z}});

        return new Shape3D(null, outline);
    }

    /**
     * Returns the unit cross product of u and v; for u=(1,0,0) and v=(0,1,0) it gives (0,0,1).
     * Parallel vectors would give zero length and NaN components, which the caller avoids by
     * requiring non-collinear points.
     */
    private static double[] getNormalToPlane(float[] u, float[] v)
    {
        double newx = u[1]*v[2] - u[2]*v[1];
        double newy = u[2]*v[0] - u[0]*v[2];
        double newz = u[0]*v[1] - u[1]*v[0];

        double den = Math.sqrt(newx*newx + newy*newy + newz*newz);
        
        double[] normal = new double[3];
        normal[0] = newx / den;
        normal[1] = newy / den;
        normal[2] = newz / den;

        return normal;
    }
    
    public float getZ()
    {
        Range z = getZextent();

        if (z == null)
            return Float.NaN;

        return (float)z.getMin();
    }

    /**
     * Returns 1, as for a plane facing the viewer, when no normal can be found.
     */
    public float getScaledZNormal(double xScale, double yScale)
    {
        double[] zn = getNormalToPlane(xScale, yScale);
        if (zn==null)
            return 1;
        
        return (float)Math.abs(zn[2]);
    }
    
    public boolean isValid()
    {
        return getShape() != null;
    }

    /**
     * Unlike getScaledZNormal, this returns NaN when there is no normal.
     */
    public float getZNormal()
    {
        double[] n = getNormal();
        if (n == null)
            return Float.NaN;

        return (float)Math.abs(n[2]);
    }

    /**
     * A null result is not cached, so it is computed again on each call.
     */
    public double[] getNormal()
    {
        if (normal == null)
            normal = getNormalToPlane(1, 1);
        
        return normal;
    }

    /** Does NOT fill in xextent, yextent, or zextent.
     * They're not used very often; so let them be
     * lazy.  Will return null for invalid points.
     */
    double[] getNormalToPlane(double xScale, double yScale)
    {
        // Picks the first valid row p0, then the next valid row u that differs from p0, then the
        // next valid row v not collinear with them. Returns null if the rows run out or there is
        // no z dimension.
        PointArray polygon = getPoints();
        if (polygon.dimensionCount() < 3)
            return null;
            
        int i = 0;
        float[] p0 = polygon.getRow(i);
        while(!valid(p0))
        {
            i++;
            if (i >= polygon.length())
                return null;
            p0 = polygon.getRow(i);
        }

        i++;
        float[] u = polygon.getRow(i);
        while(!valid(u) || Arrays.equals(p0, u))
        {
            i++;
            if (i >= polygon.length())
                return null;
            u = polygon.getRow(i);
        }
        
        float[] v;

        i++;
        if (i >= polygon.length())
            return null;
            
        v = polygon.getRow(i);
        while(!valid(v) || SGeometry.collinear(p0, u, v))
        {
            i++;
            if (i >= polygon.length())
                return null;
            v = polygon.getRow(i);
        }

        // The edge vectors are made relative to p0, and their x and y are divided by the scales.
        // For example, p0=(0,0,0), u=(2,0,0), v=(0,2,1) with xScale 2 and yScale 1 gives
        // u=(1,0,0), v=(0,2,1) and a normal of (0,-0.447,0.894).
        for(int j=0; j<polygon.dimensionCount(); j++)
        {
            u[j] -= p0[j];
            v[j] -= p0[j];
        }

        u[0] /= xScale;
        v[0] /= xScale;

        u[1] /= yScale;
        v[1] /= yScale;

        return getNormalToPlane(u, v);
    }

    /** Gets points as a PointArray.  Tries to get fill points first,
     * and falls back to stroke. */
    public PointArray getPoints()
    {
        if (fillPoints != null)
            return fillPoints;
        return strokePoints;
    }

    public String toString()
    {
        String msg = "fill:" + fillPoints + " stroke:" + strokePoints;
        return msg;
    }

    public double getAverageZ()
    {
        // Needs a z dimension and at least one point, because getZextent returns null otherwise.
        return getZextent().getCenter();
    }

    public Range getZextent()
    {
        if (zextent==null)
            zextent = findExtent(getPoints(), 2);
        return zextent;
    }

    public Range getXextent()
    {
        if (xextent==null)
            xextent = findExtent(getPoints(), 0);
        return xextent;
    }

    public Range getYextent()
    {
        if (yextent==null)
            yextent = findExtent(getPoints(), 1);
        return yextent;
    }

    /**
     * Returns null when the axis is absent or there are no points. NaN values are skipped, so NaN,
     * 3, 1 gives a range of 1 to 3, while infinite values do widen the range.
     */
    private Range findExtent(PointArray cp, int n)
    {
        if (n >= cp.dimensionCount())
            return null;
        
        if (cp.length() == 0)
            return null;

        // The first value seeds min and max; a NaN seed is replaced by the first valid value.
        double min = cp.get(n, 0);
        double max = min;

        for(int i=1; i<cp.length(); i++)
        {
            float cur = cp.get(n, i);
            if (Double.isNaN(cur))
                continue;
            
            min = Double.isNaN(min) ? cur : Math.min(min, cur);
            max = Double.isNaN(max) ? cur : Math.max(max, cur);
        }

        return new Range(min, max);
    }

    public Shape getFillShape()
    {
        if (builtFill == null)
            builtFill = buildShape(fillPoints);
            
        return builtFill;
    }
    
    public Shape getStrokeShape()
    {
        if (builtStroke == null)
            builtStroke = buildShape(strokePoints);
            
        return builtStroke;
    }

    /**
     * Two points give a Line2D, and a ShapePointArray supplies its own shape; any other array is
     * traced as an even-odd path over x and y.
     */
    private Shape buildShape(PointArray ps)
    {
        if (ps == null || ps.length() < 2)
            return null;

        if (ps.length() == 2)
            return makeLine(ps);

        if (ps instanceof ShapePointArray)
            return ((ShapePointArray)ps).getShape();
            
        GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        boolean modeIsMove = true;
        boolean hasNoPoints = true;
        boolean canClose = true;

        // A NaN row closes the current subpath. An infinite coordinate starts a new subpath
        // without closing the current one and also blocks the final close. E.g.
        // (0,0),(10,0),(10,10),NaN,(20,20),(30,20),(30,30) gives two closed triangles.
        for(int i=0; i<ps.length(); i++)
        {
            float x = ps.get(0, i);
            float y = ps.get(1, i);
            if (SMath.isValid(x+y))
            {
                if (modeIsMove)
                {
                    gp.moveTo(x,y);
                    modeIsMove = false;
                }
                else
                {
                    gp.lineTo(x,y);
                    hasNoPoints = false;
                }
            }
            else if (Double.isInfinite(x) || Double.isInfinite(y))
            {
                modeIsMove = true;
                canClose = false;
            }
            else
            {
                if (!modeIsMove)
                    gp.closePath();
                modeIsMove = true;
            }
        }

        // If no valid point ever followed another, the path holds only moveTo calls and no
        // segments, so the method returns null.
        if (hasNoPoints)
            return null;

        if (canClose && !modeIsMove)
            gp.closePath();

        return gp;
    }

    private Shape makeLine(final PointArray ps)
    {
        float x1 = ps.get(0, 0);
        float y1 = ps.get(1, 0);
        float x2 = ps.get(0, 1);
        float y2 = ps.get(1, 1);

        return new Line2D.Double(x1, y1, x2, y2);
    }

    /**
     * Compares only the two point arrays, allowing for null. Cached shapes, extents and the normal
     * are ignored, which matches hashCode.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
            
        if (o==null || getClass() != o.getClass())
            return false;

        Shape3D s3 = (Shape3D)o;
        if (fillPoints==null)
        {
            if (s3.fillPoints != null)
                return false;
        }
        else if (!fillPoints.equals(s3.fillPoints))
            return false;

        if (strokePoints==null)
        {
            return (s3.strokePoints==null);
        }
        else return strokePoints.equals(s3.strokePoints);
    }
    
    public int hashCode()
    {
        return
            31*(fillPoints != null ? fillPoints.hashCode() : 0) +
            (strokePoints != null ? strokePoints.hashCode() : 0);
    }

    public PointArray getStrokePoints()
    {
        return strokePoints;
    }

    public PointArray getFillPoints()
    {
        return fillPoints;
    }

    /**
     * Walks the edges of getPoints as a closed loop, beginning with the edge from last to first.
     * It keeps each edge that matches no stroke edge, i.e. the polygon edges the stroke leaves
     * undrawn. Edges with an invalid end are skipped, and the result is null when no edge remains.
     */
    public Shape getDualOfStrokeShape()
    {
        if (strokePoints instanceof ShapePointArray)
            return null;

        GeneralPath dual = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        boolean dualIsEmpty = true;

        PointArray loop = getPoints();
        int len = loop.length();

        float ux = loop.get(0, len-1);
        float uy = loop.get(1, len-1);

        for(int i=0; i < len; i++)
        {
            float vx = loop.get(0, i);
            float vy = loop.get(1, i);

            if (!SMath.isValid(vx+vy+ux+uy))
            {
                ux = vx;
                uy = vy;
                continue;
            }

            if (!isContained(vx, vy, ux, uy, strokePoints))
            {
                dual.moveTo(ux, uy);
                dual.lineTo(vx, vy);
                dualIsEmpty = false;
            }

            ux = vx;
            uy = vy;
        }

        if (dualIsEmpty)
            return null;
        
        return dual;
    }

    /**
     * An edge matches when both its ends lie within one unit of a ps edge's ends, in either
     * direction. ps is treated as closed, so its last-to-first edge also counts.
     */
    private boolean isContained(float dualFromX, float dualFromY, float dualToX, float dualToY, PointArray ps)
    {
        if (ps==null || ps.length() < 2)
            return false;
            
        int len = ps.length();

        float origFromX = ps.get(0, len-1);
        float origFromY = ps.get(1, len-1);

        for(int i=0; i < len; i++)
        {
            float origToX = ps.get(0, i);
            float origToY = ps.get(1, i);

            if ((Point2D.distance(origFromX, origFromY, dualFromX, dualFromY) < 1 &&
                    Point2D.distance(origToX, origToY, dualToX, dualToY) < 1) ||
                (Point2D.distance(origFromX, origFromY, dualToX, dualToY) < 1 &&
                    Point2D.distance(origToX, origToY, dualFromX, dualFromY) < 1))
            {
                return true;
            }

            origFromX = origToX;
            origFromY = origToY;
        }

        return false;
    }

    /**
     * An empty child counts as contained, and a parent with fewer than three valid points contains
     * nothing. The x and y extents give a quick rejection. After that, the first child point must
     * lie inside the parent's shape, and the two boundaries must not cross.
     */
    public boolean isProjectionContainedBy(Shape3D parent)
    {
        PointArray child = getPoints();
        int size = child.length();
        if (size < 1)
            return true;

        if (parent.getValidPointCount() < 3)
            return false;

        Range px = parent.getXextent();
        Range py = parent.getYextent();

        for(int i=0; i<size; i++)
        {
            float x = child.get(0, i);
            float y = child.get(1, i);

            if (!Double.isNaN(x) && !px.contains(x))
                return false;
            if (!Double.isNaN(y) && !py.contains(y))
                return false;
        }

        Shape parentShape = parent.getShape();

        if (!parentShape.contains(child.get(0,0), child.get(1, 0)))
            return false;

        if (!ShapeIntersection.boundariesIntersect(getShape(), parentShape))
            return true;

        return false;
    }

    private int getValidPointCount()
    {
        int validPoints = 0;
        PointArray ps = getPoints();
        for(int i=0; i < ps.length(); i++)
        {
            if (valid(ps.getRow(i)))
                validPoints++;
        }
        return validPoints;
    }

    /**
     * An empty row counts as valid.
     */
    private boolean valid(float[] row)
    {
        for(float v: row)
            if (Double.isNaN(v) || Double.isInfinite(v))
                return false;
        return true;
    }

    /**
     * Uses the fill shape first and falls back to the stroke shape when no fill shape can be
     * built.
     */
    private Shape getShape()
    {
        Shape s = getFillShape();
        if (s==null)
            return getStrokeShape();
        return s;
    }
}

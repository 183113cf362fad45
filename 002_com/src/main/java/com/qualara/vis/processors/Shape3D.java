/*
 * Holds a flat polygon or polyline in 3D as two point arrays, one for the filled area and one for
 * the outline, and derives what a 3D item needs from them. Points are read as columns x, y and z.
 * Only x and y go into the java.awt shapes, so every built shape is the projection onto the x-y
 * plane. Extents, the unit normal and the fill shape are computed on first request and then
 * cached, which relies on the point arrays not changing afterwards. Extents, normals and
 * containment read getPoints(), which prefers the fill points and falls back to the stroke points.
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
import java.util.Arrays;

public class Shape3D
{
    /**
     * Null for an outline-only shape such as one made by makeLine; when makePolygon sets it, it
     * has at least three points.
     */
    private final PointArray fillPoints;
    /**
     * May be null when only fill points were given; infinite coordinates split the outline into
     * separate pieces when it is built.
     */
    private final PointArray strokePoints;

    /**
     * Lazily filled caches; an extent that comes out null, because the dimension is missing or
     * there are no points, is recomputed on every call.
     */
    private Range xextent, yextent, zextent;

    /**
     * Normal at unit x and y scale, kept once a non-null result is found.
     */
    private double[] normal;
    /**
     * Caches the fill shape only; stroke shapes are rebuilt on each getStrokeShape call.
     */
    private Shape builtShape;

    private Shape3D(PointArray fillPoints, PointArray strokePoints)
    {
        this.fillPoints = fillPoints;
        this.strokePoints = strokePoints;
    }

    /**
     * Returns null when both arrays are null or when the fill points can't form a polygon (fewer
     * than three); stroke points have no minimum length.
     */
    public static Shape3D makePolygon(PointArray fillPoints, PointArray strokePoints)
    {
        if (fillPoints==null && strokePoints==null) return null;
        if (fillPoints!=null && fillPoints.length()<3) return null;
        return new Shape3D(fillPoints, strokePoints);
    }

    /**
     * One array serves as both fill and outline, so every fill edge is also stroked.
     */
    public static Shape3D makePolygon(PointArray points)
    {
        return makePolygon(points, points);
    }

    /**
     * Builds an outline-only two-point shape; its fill shape is null and buildShape turns the
     * stroke into a Line2D.
     */
    public static Shape3D makeLine(float x1, float y1, float z1, float x2, float y2, float z2)
    {
        PointArray points = new PointArray(new float[][]{{x1,x2},{y1,y2},{z1,z2}});
        return new Shape3D(null, points);
    }

    /**
     * Pins one coordinate of every point to value, for example onto the plane z = value when
     * dimension is 2, then maps the points through transform. Input with fewer than two columns
     * gives null. Two-column input first gets a zero third column, so dimension may be 0 to 2. The
     * result is also null when the transformed array has fewer than three points.
     */
    public static Shape3D makeShapeAtConstantValue(PointArray points, float value, Transform transform, boolean closed, boolean boundary, int dimension)
    {
        if (points.dimensionCount()<2) return null;
        final PointArray p;
        if (points.dimensionCount()>2)
        {
            p = (PointArray)points.clone();
        }
        else
        {
            p = new PointArray(new float[][]{points.getColumn(0), points.getColumn(1), new float[points.length()]});
        }
        Arrays.fill(p.getColumn(dimension), value);
        return makePolygon(transform.transform(p, boundary, closed));
    }

    /**
     * Null when the points don't define a plane, in which case the search is repeated on each
     * call.
     */
    public double[] getNormal()
    {
        if (normal==null)
        {
            normal = getNormalToPlane(1,1);
        }
        return normal;
    }

    public Range getXextent()
    {
        if (xextent==null)
        {
            xextent = findExtent(getPoints(), 0);
        }
        return xextent;
    }

    public Range getYextent()
    {
        if (yextent==null)
        {
            yextent = findExtent(getPoints(), 1);
        }
        return yextent;
    }

    public Range getZextent()
    {
        if (zextent==null)
        {
            zextent = findExtent(getPoints(), 2);
        }
        return zextent;
    }

    /**
     * Returns null when the dimension is missing or there are no points; if every value is NaN the
     * range runs from NaN to NaN.
     */
    private Range findExtent(PointArray points, int dimension)
    {
        if (dimension>=points.dimensionCount()) return null;
        if (points.length()==0) return null;
        // The first value seeds min and max; a NaN seed is replaced by the first valid value, and
        // later NaNs are skipped.
        double min = points.get(dimension, 0);
        double max = min;
        for (int i = 1; i < points.length(); i++)
        {
            float value = points.get(dimension, i);
            if (Double.isNaN(value)) continue;
            min = Double.isNaN(min) ? value : Math.min(min, value);
            max = Double.isNaN(max) ? value : Math.max(max, value);
        }
        return new Range(min, max);
    }

    public Shape getFillShape()
    {
        if (builtShape==null)
        {
            builtShape = buildShape(fillPoints);
        }
        return builtShape;
    }

    public Shape getStrokeShape()
    {
        return buildShape(strokePoints);
    }

    /**
     * Turns the x and y of the points into a path. The result is null for fewer than two points,
     * and also when no valid point ever follows another, since then no segment is drawn.
     */
    private Shape buildShape(PointArray points)
    {
        if (points == null || points.length() < 2 ) return null;

        // Two points become a plain segment without the validity checks below.
        if (points.length()==2) {
            return makeLine(points);
        }

        // A ShapePointArray carries a ready-made shape, which is returned as is.
        if (points instanceof ShapePointArray)
        {
            return ((ShapePointArray) points).getShape();
        }
        // Even-odd winding makes a closed subpath lying inside another show as a hole.
        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        // needMove means the next valid point starts a new subpath; invalid stays true until a
        // lineTo is emitted; any infinite break clears close so the last subpath stays open.
        // Example: (0,0),(4,0),(4,3) gives moveTo, two lineTo and a final closePath, which is a
        // triangle.
        boolean needMove = true;
        boolean invalid = true;
        boolean close = true;
        for (int j = 0; j < points.length(); j++)
        {
            float x = points.get(0, j);
            float y = points.get(1, j);
            if (SMath.isValid(x+y))
            {
                if (needMove)
                {
                    p.moveTo(x, y);
                    needMove = false;
                }
                else
                {
                    p.lineTo(x, y);
                    invalid = false;
                }
            }
            else if (Double.isInfinite(x+y))
            {
                // infinite coordinates break the path without closing it
                needMove = true;
                close = false;
            }
            else
            {
                // Any other invalid value closes the current subpath before the next one starts.
                if (!needMove) p.closePath();
                needMove = true;
            }
        }
        if (invalid) return null;
        // The last subpath is closed only if no infinite break occurred anywhere in the points.
        if (close && !needMove) p.closePath();
        return p;
    }

    private Shape makeLine(PointArray points)
    {
        float x1 = points.get(0, 0);
        float y1 = points.get(1, 0);
        float x2 = points.get(0, 1);
        float y2 = points.get(1, 1);
        return new Line2D.Double(x1, y1,x2,y2);
    }

    /**
     * Returns the smallest z among the points, or NaN when there is no z column or there are no
     * points.
     */
    public float getZ()
    {
        Range range = getZextent();
        if (range==null) return Float.NaN;
        return (float)range.getMin();
    }

    /**
     * Size of the normal's z part: 0 for a plane seen edge-on, 1 for a plane parallel to x-y, NaN
     * when no normal exists.
     */
    public float getZNormal()
    {
        double[] normal = getNormal();
        if (normal==null) return Float.NaN;
        return (float)Math.abs(normal[2]);
    }

    /**
     * Takes p1 as the first point, p2 as the next point not equal to it, and p3 as the next point
     * after p2 that isn't collinear with p1 and p2. Returns null if the points run out or there is
     * no z column.
     */
    double[] getNormalToPlane(double xscale, double yscale)
    {
        PointArray points = getPoints();
        if (points.dimensionCount()<3) return null;
        float[] p1 = points.getRow(0);
        int i = 1;
        float[] p2 = points.getRow(i);
        while (Arrays.equals(p1, p2))
        {
            i++;
            if (i>=points.length()) return null;
            p2 = points.getRow(i);
        }
        i++;
        if (i>=points.length()) return null;
        float[] p3 = points.getRow(i);
        while (SGeometry.collinear(p1, p2, p3))
        {
            i++;
            if (i>=points.length()) return null;
            p3 = points.getRow(i);
        }
        for (int d = 0; d < points.dimensionCount(); d++)
        {
            p2[d]-=p1[d];
            p3[d]-=p1[d];
        }
        // Offsets are divided by the scales before the cross product. Example: p1=(0,0,0),
        // p2=(4,0,1), p3=(0,2,0) with xscale 2 give u=(2,0,1) and v=(0,2,0), so the normal is
        // (-2,0,4)/√20 ≈ (-0.447,0,0.894).
        p2[0] /= xscale;
        p3[0] /= xscale;
        p2[1] /= yscale;
        p3[1] /= yscale;
        return getNormalToPlane(p2, p3);
    }

    /**
     * Extents, normals, containment and the dual edges all read this array.
     */
    public PointArray getPoints()
    {
        if (fillPoints!=null) return fillPoints;
        return strokePoints;
    }

    /**
     * Unit cross product u × v. Example: u=(1,0,0), v=(0,1,0) give nx=0, ny=0, nz=1.
     */
    private static double[] getNormalToPlane(float[] u, float[] v)
    {
		double nx = u[1]*v[2] - u[2]*v[1];
		double ny =-u[0]*v[2] + u[2]*v[0];
		double nz = u[0]*v[1] - u[1]*v[0];
		
        double size = Math.sqrt(nx*nx+ny*ny+nz*nz);
        return new double[]{nx/size, ny/size, nz/size};
    }

    public String toString()
    {
        return "fill:"+fillPoints+" stroke:"+strokePoints;
    }

    public double getAverageZ()
    {
        return getZextent().getCenter();
    }

    /**
     * Checks that this shape's x-y projection lies inside other's. First every point is tested
     * against other's bounding box, which rejects cheaply. Then the first point is tested against
     * other's actual outline, and finally the two outlines must not cross. An empty shape counts
     * as contained, and an other with fewer than three points contains nothing.
     */
    public boolean isProjectionContainedBy(Shape3D other)
    {
        PointArray points = getPoints();
        if (points.length()<1) return true;
        if (other.getPoints().length()<3) return false;
        Range otherExtentX = other.getXextent();
        Range otherExtentY = other.getYextent();
        for (int i = 0; i < points.length(); i++)
        {
            if (!otherExtentX.contains(points.get(0, i))) return false;
            if (!otherExtentY.contains(points.get(1, i))) return false;
        }
        Shape outer = other.getShape();
        if (!outer.contains(points.get(0, 0), points.get(1, 0))) return false;
        Shape inner = getShape();
        return !ShapeIntersection.boundariesIntersect(inner, outer);
    }

    /**
     * Fill shape if one can be built, else the stroke shape.
     */
    private Shape getShape()
    {
        Shape shape = getFillShape();
        if (shape==null)
        {
            return getStrokeShape();
        }
        return shape;
    }

    /**
     * Unlike getZNormal, this returns 1 when no plane can be found, and it isn't cached because
     * the result depends on the scales.
     */
    public float getScaledZNormal(double xRange, double yRange)
    {
        double[] normal = getNormalToPlane(xRange, yRange);
        if (normal==null) return 1;
        return (float)Math.abs(normal[2]);
    }

    /**
     * Valid when either the fill or the stroke yields a drawable path.
     */
    public boolean isValid()
    {
        return getShape()!=null;
    }

    public PointArray getFillPoints()
    {
        return fillPoints;
    }

    /**
     * Compares both point arrays and treats two nulls as equal.
     */
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Shape3D that = (Shape3D) o;

        if (fillPoints == null)
        {
            if (that.fillPoints != null) return false;
        }
        else if (!fillPoints.equals(that.fillPoints)) return false;
        if (strokePoints == null)
        {
            return that.strokePoints == null;
        }
        else return strokePoints.equals(that.strokePoints);
    }

    /**
     * Returns the same value for every instance, which stays consistent with equals whatever the
     * points are.
     */
    public int hashCode()
    {
        int result;
        result = 42;
        return result;
    }

    public PointArray getStrokePoints()
    {
        return strokePoints;
    }

    /**
     * Builds the edges of getPoints(), including the closing edge from the last point back to the
     * first, that don't appear in the stroke outline. An edge is dropped when isContained finds a
     * matching stroke edge, so with stroke equal to fill the result is null. The result is also
     * null when strokePoints is a ShapePointArray.
     */
    public Shape getDualOfStrokeShape()
    {
        if (strokePoints instanceof ShapePointArray) return null;
        GeneralPath result = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        boolean invalid = true;
        PointArray points = getPoints();
        int N = points.length();
        float prevX = points.get(0, N- 1), prevY = points.get(1, N- 1);
        for (int i = 0; i < N; i++)
        {
            float x = points.get(0, i);
            float y = points.get(1, i);
            // Both ends must be valid; an edge touching an invalid point is skipped, but its end
            // still becomes prev for the next edge.
            if (SMath.isValid(x + y + prevX + prevY))
            {
                boolean contained = isContained(x, y, prevX, prevY, strokePoints);
                if (!contained)
                {
                    result.moveTo(prevX, prevY);
                    result.lineTo(x,y);
                    invalid = false;
                }
            }
            prevX = x;
            prevY = y;
        }
        if (invalid) return null;
        return result;
    }

    /**
     * True when some edge of array, including its closing edge, matches the given edge in either
     * direction with each end less than 1 unit away. Example: edge (0,0)-(10,0) matches array edge
     * (10.5,0)-(0.2,0.3) in reverse, with distances 0.5 and about 0.36.
     */
    private boolean isContained(float x1, float y1, float x2, float y2, PointArray array)
    {
        if (array==null || array.length()<2) return false;
        int N = array.length();
        float prevX = array.get(0, N- 1), prevY = array.get(1, N- 1);
        for (int i = 0; i < N; i++)
        {
            float x = array.get(0, i);
            float y = array.get(1, i);
            if ((Point2D.distance(prevX, prevY, x1, y1)<1 && Point2D.distance(x, y, x2, y2)<1)
                || (Point2D.distance(prevX,prevY, x2, y2)<1 && Point2D.distance(x,y, x1, y1)<1))
            {
                return true;
            }
            prevX = x;
            prevY = y;
        }
        return false;
    }
}

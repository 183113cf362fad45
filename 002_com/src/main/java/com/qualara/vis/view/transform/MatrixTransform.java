package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;

/**
 * <p>This class implements 2D and 3D projection transformations as a
 * 4x4 homogeneous matrix.</p>
 *
 * <p>It can be constructed as a 2D projection, with defaults for the 3D camera
 * parameters, or with camera parameters for a 3D projection. The
 * three camera parameters are phi, theta and zeta, the rotations about
 * the y, x and z axes respectively.</p>
 */
public class MatrixTransform extends Transform {
    
    /**
     * A full revolution, 2&pi; radians.
     */
    static private double REVOLUTION = 2.0 * Math.PI;
    
    private double a11;
    private double a12;
    private double a13;
    private double a14;
    private double a21;
    private double a22;
    private double a23;
    private double a24;
    private double a31;
    private double a32;
    private double a33;
    private double a34;
    private double a41;
    private double a42;
    private double a43;
    private double a44;

    private double phi;
    private double theta;
    private double zeta;
    
    private double projectionDistance = Double.POSITIVE_INFINITY;
    
    static private final float SCALING_FACTOR = (float) (1.0 / (2.0 * Math.sqrt(3)));
    
    /**
     * Maps the centred cube [-1, 1]^3 back into [0, 1]^3 for any rotation: its half-diagonal is
     * sqrt(3), and sqrt(3) * SCALING_FACTOR = 0.5, so adding 0.5 keeps every corner in [0, 1].
     */
    static private final MatrixTransform BASE_CAMERA_POST_TRANSFORM = multiply(makeScale(SCALING_FACTOR),
            makeTranslate(0.5, 0.5, 0.5));
    /**
     * Scales by 2 and then shifts by -1, taking [0, 1] to [-1, 1] so that rotations turn about the
     * centre of the domain.
     */
    static private final MatrixTransform BASE_CAMERA_PRE_TRANSFORM = multiply(makeScale(2), 
            makeTranslate(-1, -1, -1));

    /**
     * Returns a copy of this transform.
     * @return the copied transform.
     */
    @Override
    public Object clone() {
        MatrixTransform result = new MatrixTransform();
        result.set(this);
        return result;
    }
    
    
    private MatrixTransform() {
        // identity transform
        a44 = 1;
        a33 = 1;
        a22 = 1;
        a11 = 1;
   }

    /**
     * Factory for camera viewing transforms.
     *
     * @param phi	 Rotation, in radians, about the y axis.
     * @param theta	 Rotation, in radians, about the x axis.
     * @param zeta	 Rotation, in radians, about the z axis.
     * @param distance Distance from "camera" focal point from central model domain .
     * @param xscale X scale multiplier
     * @param yscale Y scale multiplier
     * @param zscale Z scale multiplier
     * @param projectionDistance Distance to view projection point from scene domain center
     * @return A transformation matrix that projects the specified view into a NDC space.
     */
    static public MatrixTransform makeCameraView(double phi, double theta, double zeta, double distance, 
            double xscale, double yscale, double zscale,
            double projectionDistance) {

        MatrixTransform transform;

        // Set new scale
        double s = 1 / distance;
        // Scaling by 1/distance enlarges the scene as the distance shrinks.
        transform = makeScale(s);

        // Multiply by camera orientation rotation (Ry * Rx * Rz)
        transform = multiply(transform, multiply(multiply(makeRy(phi), makeRx(theta)), makeRz(zeta)));

        // Apply the dimensional scaling
        transform = multiply(makeScale(xscale, yscale, zscale), transform);

        // Apply the perspective projection around the base camera pre and post transforms
        transform = multiply(makePerspective(projectionDistance), 
                multiply(BASE_CAMERA_PRE_TRANSFORM, multiply(transform, BASE_CAMERA_POST_TRANSFORM)));
        return transform;
    }

    
    /**
     * Factory for a oblique view matrix, where depth in the third 
     * dimension is presented with a shear vector, with a flattening 
     * along one axis.   
     * 
     * @param foreshorteningFactor foreshortening factor, for example, 0.3
     * @param alpha direction of foreshortening, for example, pi/4
     * @param distance Distance from "camera" focal point from central model domain. 
     * @param xscale X scale multiplier
     * @param yscale Y scale multiplier
     * @return oblique view transform 
     */
    static public MatrixTransform makeObliqueTransform(double foreshorteningFactor, double alpha, double distance,
            double xscale, double yscale) {
        
        MatrixTransform result, pre, post;

        result = makeScale(1.0 / distance);
        // Shrinks x and y so that the shear still fits in the view. For example, a factor of 0.3
        // at pi/4 gives a shear of about 0.212 per axis, so each scale is divided by about 1.212.
        xscale = xscale / (1 + Math.abs(foreshorteningFactor * Math.cos(alpha)));
        yscale = yscale / (1 + Math.abs(foreshorteningFactor * Math.sin(alpha)));
        // Shear terms: each unit of depth moves x and y by -f*cos(alpha) and -f*sin(alpha).
        result.a13 = -foreshorteningFactor * Math.cos(alpha);
        result.a23 = -foreshorteningFactor * Math.sin(alpha);
        result = multiply(makeScale(xscale, yscale, 1), result);
        pre = multiply(makeScale(2), makeTranslate(-1, -1, -1));
        // No rotation is applied here, so halving [-1, 1] and shifting by 0.5 is enough, and the
        // rotation-safe SCALING_FACTOR is not used.
        post = multiply(makeScale(.5), makeTranslate(0.5, 0.5, 0.5));
        return multiply(pre, multiply(result, post));
    }
    
    @Override
	public int getMinimumInputCoordinateCount(int outputDimensions)
	{
		// Depth is always needed, so at least three input coordinates are required.
		return Math.max(outputDimensions, 3);
	}

    
    /**
     * Multiplies two transforms together.
     *
     * @param x a transform.
     * @param y a transform.
     * @return the product x*y.
     */
    static public MatrixTransform multiply(MatrixTransform x, MatrixTransform y) {
        MatrixTransform m = new MatrixTransform();
        m.a11 = x.a11 * y.a11 + x.a21 * y.a12 + x.a31 * y.a13 + x.a41 * y.a14;
        m.a21 = x.a11 * y.a21 + x.a21 * y.a22 + x.a31 * y.a23 + x.a41 * y.a24;
        m.a31 = x.a11 * y.a31 + x.a21 * y.a32 + x.a31 * y.a33 + x.a41 * y.a34;
        m.a41 = x.a11 * y.a41 + x.a21 * y.a42 + x.a31 * y.a43 + x.a41 * y.a44;
        m.a12 = x.a12 * y.a11 + x.a22 * y.a12 + x.a32 * y.a13 + x.a42 * y.a14;
        m.a22 = x.a12 * y.a21 + x.a22 * y.a22 + x.a32 * y.a23 + x.a42 * y.a24;
        m.a32 = x.a12 * y.a31 + x.a22 * y.a32 + x.a32 * y.a33 + x.a42 * y.a34;
        m.a42 = x.a12 * y.a41 + x.a22 * y.a42 + x.a32 * y.a43 + x.a42 * y.a44;
        m.a13 = x.a13 * y.a11 + x.a23 * y.a12 + x.a33 * y.a13 + x.a43 * y.a14;
        m.a23 = x.a13 * y.a21 + x.a23 * y.a22 + x.a33 * y.a23 + x.a43 * y.a24;
        m.a33 = x.a13 * y.a31 + x.a23 * y.a32 + x.a33 * y.a33 + x.a43 * y.a34;
        m.a43 = x.a13 * y.a41 + x.a23 * y.a42 + x.a33 * y.a43 + x.a43 * y.a44;
        m.a14 = x.a14 * y.a11 + x.a24 * y.a12 + x.a34 * y.a13 + x.a44 * y.a14;
        m.a24 = x.a14 * y.a21 + x.a24 * y.a22 + x.a34 * y.a23 + x.a44 * y.a24;
        m.a34 = x.a14 * y.a31 + x.a24 * y.a32 + x.a34 * y.a33 + x.a44 * y.a34;
        m.a44 = x.a14 * y.a41 + x.a24 * y.a42 + x.a34 * y.a43 + x.a44 * y.a44;
        // The camera angles are added up alongside the matrices and wrapped back into [-2pi, 2pi].
        m.phi = normalize(x.phi + y.phi);
        m.theta = normalize(x.theta + y.theta);
        m.zeta = normalize(x.zeta + y.zeta);
        // A finite distance from makePerspective outweighs the default of POSITIVE_INFINITY, so a
        // product keeps the perspective.
        m.projectionDistance = Math.min(x.projectionDistance, y.projectionDistance);
        return m;
    }

    /**
     *
     * @param theta radian angle of rotation
     * @return new transform
     */
    static private MatrixTransform makeRx(double theta) {
        double sin = Math.sin(theta);
        double cos = Math.cos(theta);
        MatrixTransform m = new MatrixTransform();
        m.a32 = sin;
        m.a23 = -sin;
        m.a22 = cos;
        m.a33 = cos;
        m.theta = theta;
        return m;
    }

    /**
     *
     * @param phi radian angle of rotation
     * @return new transform
     */
    static public MatrixTransform makeRy(double phi) {
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        MatrixTransform m = new MatrixTransform();
        m.a31 = -sin;
        m.a13 = sin;
        m.a11 = cos;
        m.a33 = cos;
        m.phi = phi;
        return m;
    }

    /**
     *
     * @param zeta radian angle of rotation
     * @return new transform
     */
    static private MatrixTransform makeRz(double zeta) {
        double sin = Math.sin(zeta);
        double cos = Math.cos(zeta);
        MatrixTransform m = new MatrixTransform();
        m.a21 = sin;
        m.a12 = -sin;
        m.a11 = cos;
        m.a22 = cos;
        m.zeta = zeta;
        return m;
    }

    /**
     * Makes a perspective projection, with t as the axis of depth.
     * @param projD distance to the projection point
     * @return new transform
     */
    static private MatrixTransform makePerspective(double projD) {
        MatrixTransform result;
        result = new MatrixTransform();
        result.a43 = -1.0 / projD;
        result.projectionDistance = projD;
        return result;
    }

    /**
     * Make a scaling transform
     *
     * @param x x scale, > 0
     * @param y y scale, > 0
     * @param z z scale, > 0
     * @return new transform
     */
    static private MatrixTransform makeScale(double x, double y, double z) {
        MatrixTransform result = new MatrixTransform();
        result.a11 = x;
        result.a22 = y;
        result.a33 = z;
        return result;
    }

    /**
     * Make a uniform scaling transform through the homogeneous coordinate.
     *
     * @param s scale factor, > 0
     * @return new transform
     */
    static private MatrixTransform makeScale(double s) {
        MatrixTransform m = new MatrixTransform();
        m.a44 = 1 / s;
        return m;
    }

    /**
     * Make a shift transform.
     *
     * @param x u shift magnitude
     * @param y v shift magnitude
     * @param z t shift magnitude
     * @return the new shift transform
     */
    static public MatrixTransform makeTranslate(double x, double y, double z) {
        MatrixTransform m = new MatrixTransform();
        m.a14 = x;
        m.a24 = y;
        m.a34 = z;
        return m;
    }

    public double getPhi() {
        return phi;
    }

    public double getTheta() {
        return theta;
    }

    public double getZeta() {
        return zeta;
    }

    /**
     * Adds the given angles to the current camera rotation and
     * replaces this transform with the resulting camera view.
     *
     * @param phi angle in radians
     * @param theta angle in radians
     * @param zeta angle in radians
     */
    public void rotate(double phi, double theta, double zeta) {
        // The result is a fresh camera view built from the summed angles at unit distance and
        // scale, and it keeps the current projection distance.
        phi = normalize(this.phi + phi);
        theta = normalize(this.theta + theta);
        zeta = normalize(this.zeta + zeta);
        set(makeCameraView(phi, theta, zeta, 1., 1., 1., 1., this.projectionDistance));
    }

     
    @Override
    public PointArray transformArray(PointArray points, boolean boundary, boolean closed) {
        float[] transformedPoint = new float[3];
        
        int numColumns = Math.max(3, points.dimensionCount());
        PointArray result = new PointArray(numColumns, points.length());
        
        for (int i = 0; i < points.length(); i++) {
            // default z
            float z = (points.dimensionCount() < 3) ? 0.5f : points.get(2, i);
            transformRow(points.get(0, i), points.get(1, i), z, transformedPoint);
            result.set(0, i, transformedPoint[0]);
            result.set(1, i, transformedPoint[1]);
            result.set(2, i, transformedPoint[2]);
            // Dimensions beyond the third bypass the matrix and are copied as they are.
            for (int j = 3; j < result.dimensionCount(); j++) {
                // remaining dimensions are copied unchanged
                result.set(j, i, points.get(j, i));
            }
        }
        return result;
    }

    @Override
    protected Shape transformShape(Shape shape, PointArray points) {
    	
		GeneralPath result = new GeneralPath();
        
        float[] p = new float[6];
        float[] t = new float[3];
        float[] t1 = new float[3];
        float[] t2 = new float[3];
        float z;
        
        // One depth is used for the whole shape; two-dimensional input sits at 0.5, the same
        // default that transformArray uses.
        if(points.dimensionCount() < 3)
        {
        	z = .5f;
        }
        else
        {
        	z = points.get(2, 0);
        
	        // make sure all points are at the same Z position, otherwise, forget it:
	        for(int i = 1; i < points.length(); i++)
	        {
	        	// A flat path cannot represent points at different depths under perspective, so
	        	// null is returned when depths differ by more than 1e-6.
	        	if(Math.abs(points.get(2, i) - z) > 1e-6)
	        	{
	        		return null;
	        	}
	        }
        }
       
        PathIterator it = shape.getPathIterator(null);
        
        while(!it.isDone())
        {
        	int type = it.currentSegment(p);
        	
        	if(type == PathIterator.SEG_CLOSE)
        	{
        		result.closePath();
        	}
        	else if(type == PathIterator.SEG_MOVETO)
        	{
        		transformRow(p[0], p[1], z, t);
        		result.moveTo(t[0], t[1]);
        	}
        	else if(type == PathIterator.SEG_LINETO)
        	{
        		transformRow(p[0], p[1], z, t);        		
        		result.lineTo(t[0], t[1]);
        	}        	
        	else if(type == PathIterator.SEG_QUADTO)
	        {
	       		// Both the control point and the end point go through the full projection,
	       		// including the divide by the weight.
	       		transformRow(p[0], p[1], z, t);
	       		transformRow(p[2], p[3], z, t1);
	       		result.quadTo(t[0], t[1], t1[0], t1[1]);
	        }
	        else if(type == PathIterator.SEG_CUBICTO)
	        {
	        	transformRow(p[0], p[1], z, t);
	       		transformRow(p[2], p[3], z, t1);
	       		transformRow(p[4], p[5], z, t2);
	       		result.curveTo(t[0], t[1], t1[0], t1[1], t2[0], t2[1]);
	        }
	        
        	it.next();
        }
        
        return result;
    }

    @Override
    public PointArray inverseTransform(PointArray points) throws NoninvertibleTransformException {
        return inverse().transformArray(points, false, false);
    }

    
    private Transform inverse() throws NoninvertibleTransformException {
        double determinant = determinant();
        // 2.2e-16 is about the double machine epsilon; a smaller determinant is treated as
        // singular.
        if (Math.abs(determinant) < 2.2e-16) {
            throw new NoninvertibleTransformException("Cannot isInverted: " + this);
        }
        
        MatrixTransform transform = new MatrixTransform();

        // Each entry is a cofactor of the transposed matrix (the adjugate); scaling by
        // 1/determinant afterwards gives the inverse.
        transform.a11 = a23 * a34 * a42 - a24 * a33 * a42 + 
                a24 * a32 * a43 - a22 * a34 * a43 - 
                a23 * a32 * a44 + a22 * a33 * a44;

        transform.a12 = a14 * a33 * a42 - a13 * a34 * a42 - 
                a14 * a32 * a43 + a12 * a34 * a43 + 
                a13 * a32 * a44 - a12 * a33 * a44;

        transform.a13 = a13 * a24 * a42 - a14 * a23 * a42 + 
                a14 * a22 * a43 - a12 * a24 * a43 - 
                a13 * a22 * a44 + a12 * a23 * a44;

        transform.a14 = a14 * a23 * a32 - a13 * a24 * a32 - 
                a14 * a22 * a33 + a12 * a24 * a33 + 
                a13 * a22 * a34 - a12 * a23 * a34;

        transform.a21 = a24 * a33 * a41 - a23 * a34 * a41 - 
                a24 * a31 * a43 + a21 * a34 * a43 + 
                a23 * a31 * a44 - a21 * a33 * a44;

        transform.a22 = a13 * a34 * a41 - a14 * a33 * a41 + 
                a14 * a31 * a43 - a11 * a34 * a43 - 
                a13 * a31 * a44 + a11 * a33 * a44;

        transform.a23 = a14 * a23 * a41 - a13 * a24 * a41 - 
                a14 * a21 * a43 + a11 * a24 * a43 + 
                a13 * a21 * a44 - a11 * a23 * a44;

        transform.a24 = a13 * a24 * a31 - a14 * a23 * a31 + 
                a14 * a21 * a33 - a11 * a24 * a33 - 
                a13 * a21 * a34 + a11 * a23 * a34;

        transform.a31 = a22 * a34 * a41 - a24 * a32 * a41 + 
                a24 * a31 * a42 - a21 * a34 * a42 - 
                a22 * a31 * a44 + a21 * a32 * a44;

        transform.a32 = a14 * a32 * a41 - a12 * a34 * a41 - 
                a14 * a31 * a42 + a11 * a34 * a42 + 
                a12 * a31 * a44 - a11 * a32 * a44;

        transform.a33 = a12 * a24 * a41 - a14 * a22 * a41 + 
                a14 * a21 * a42 - a11 * a24 * a42 - 
                a12 * a21 * a44 + a11 * a22 * a44;

        transform.a34 = a14 * a22 * a31 - a12 * a24 * a31 - 
                a14 * a21 * a32 + a11 * a24 * a32 + 
                a12 * a21 * a34 - a11 * a22 * a34;

        transform.a41 = a23 * a32 * a41 - a22 * a33 * a41 - 
                a23 * a31 * a42 + a21 * a33 * a42 + 
                a22 * a31 * a43 - a21 * a32 * a43;

        transform.a42 = a12 * a33 * a41 - a13 * a32 * a41 + 
                a13 * a31 * a42 - a11 * a33 * a42 - 
                a12 * a31 * a43 + a11 * a32 * a43;

        transform.a43 = a13 * a22 * a41 - a12 * a23 * a41 - 
                a13 * a21 * a42 + a11 * a23 * a42 + 
                a12 * a21 * a43 - a11 * a22 * a43;

        transform.a44 = a12 * a23 * a31 - a13 * a22 * a31 + 
                a13 * a21 * a32 - a11 * a23 * a32 - 
                a12 * a21 * a33 + a11 * a22 * a33;

        transform.scale(1 / determinant);
        
        return transform;
    }

    /**
     * Wraps an angle into [-2pi, 2pi] one turn at a time; for example, 7.0 becomes about 0.717.
     */
    static private double normalize(double d) {
        if (d > REVOLUTION) {
            return normalize(d - REVOLUTION);
        } else if (d < -REVOLUTION) {
            return normalize(d + REVOLUTION);
        }
        return d;
    }

    static private double normalizeX(double d) {
        if (d > Math.PI) {
            return normalizeX(d - Math.PI);
        } else if (d < -Math.PI) {
            return normalizeX(d + Math.PI);
        }
        return d;
    }


    private void scale(double s) {
        a11 *= s;
        a12 *= s;
        a13 *= s;
        a14 *= s;
        a21 *= s;
        a22 *= s;
        a23 *= s;
        a24 *= s;
        a31 *= s;
        a32 *= s;
        a33 *= s;
        a34 *= s;
        a41 *= s;
        a42 *= s;
        a43 *= s;
        a44 *= s;
    }

    private double determinant() {
        return a14 * a23 * a32 * a41 - a13 * a24 * a32 * a41
                - a14 * a22 * a33 * a41 + a12 * a24 * a33 * a41 + a13 * a22 * a34 * a41
                - a12 * a23 * a34 * a41 - a14 * a23 * a31 * a42 + a13 * a24 * a31 * a42
                + a14 * a21 * a33 * a42 - a11 * a24 * a33 * a42 - a13 * a21 * a34 * a42
                + a11 * a23 * a34 * a42 + a14 * a22 * a31 * a43 - a12 * a24 * a31 * a43
                - a14 * a21 * a32 * a43 + a11 * a24 * a32 * a43 + a12 * a21 * a34 * a43
                - a11 * a22 * a34 * a43 - a13 * a22 * a31 * a44 + a12 * a23 * a31 * a44
                + a13 * a21 * a32 * a44 - a11 * a23 * a32 * a44 - a12 * a21 * a33 * a44
                + a11 * a22 * a33 * a44;
    }

    private void transformRow(float x, float y, float z, float[] vector) {
        // This is the homogeneous weight; each output coordinate is divided by it to give the
        // projected point.
        double s = a41 * x + a42 * y + a43 * z + a44;
        vector[0] = (float) ((a11 * x + a12 * y + a13 * z + a14) / s);
        vector[1] = (float) ((a21 * x + a22 * y + a23 * z + a24) / s);
        vector[2] = (float) ((a31 * x + a32 * y + a33 * z + a34) / s);
    }

    /**
     * Sets the matrix to another matrix.
     * @param o the values to get in the matrix
     */
    public void set(MatrixTransform o) {
        this.phi = o.phi;
        this.theta = o.theta;
        this.zeta = o.zeta;
        this.projectionDistance = o.projectionDistance;
        this.a11 = o.a11;
        this.a12 = o.a12;
        this.a13 = o.a13;
        this.a14 = o.a14;
        this.a21 = o.a21;
        this.a22 = o.a22;
        this.a23 = o.a23;
        this.a24 = o.a24;
        this.a31 = o.a31;
        this.a32 = o.a32;
        this.a33 = o.a33;
        this.a34 = o.a34;
        this.a41 = o.a41;
        this.a42 = o.a42;
        this.a43 = o.a43;
        this.a44 = o.a44;
    }
}

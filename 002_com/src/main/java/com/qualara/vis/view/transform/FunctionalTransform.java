package com.qualara.vis.view.transform;

import com.qualara.vis.util.PointArray;

import static java.lang.Math.PI;
import static java.lang.Math.acos;
import static java.lang.Math.pow;

/**
 * This class allows the user to change the "look" or scale of a plot
 * by applying an arbitrary function such as power or logarithmic.
 */
public class FunctionalTransform extends Transform {
    public static final String METHOD_POWER = "power";
    public static final String METHOD_TRIGONOMETRIC = "cosine";
    public static final String METHOD_LOG = "log";

    private final String method;
    private final int dimension;
    private final double x;


    /**
     * Apply the function transform using either the power, trigonometric
     * or log function.The value of x is used by only the power and log function.
     * For the trigonometric function, a value of x will be ignored.
     *
     * @param method One of the supported methods
     * @param dimension The dimension to apply the transform to
     * @param x The value to apply (may be ignored)
     */
    public FunctionalTransform(String method, int dimension, double x) {
        this.method = method;
        this.dimension = dimension;
        this.x = x;
    }

    /**
     * Transform the array of values provided, but assume the x,y transform to
     * point as equivalent
     * @param points An array of values to apply the transform to
     * @param boundary The points describe a boundary
     * @param closed Points are the endpoints of a closed shape
     */
    public PointArray transformArray(PointArray points, boolean boundary, boolean closed) {
        // Changes only the configured dimension and writes the results back into the given array,
        // which is also returned.
        for (int i=0; i < points.length(); i++) {
            float value = points.get(dimension, i);
            points.set(dimension, i, (float)transformValue(value));
        }
        return points;
    }

    /**
     * Apply the function transformation to the value provided
     * @param value The value to apply the transform to
     * @return The transformed value
     */
    double transformValue(double value) {
        // Any method other than the METHOD_ names leaves values unchanged.
        if (METHOD_POWER.equals(method)) {
            if (x > 0) {
                return pow(value, x);
            } else if (x < 0) { // invert the curve
                // Scaled so that 0 maps to 0 and 1 maps to 1; e.g. x = -1 maps 1 to (1 - 0.5)/(1 -
                // 0.5) = 1.
                return (1 - pow(1+value, x)) / (1 - pow(2, x));
            }
            return .5; // x == 0, so every value maps to the midpoint
        } else if (METHOD_TRIGONOMETRIC.equals(method)) {
            // Maps 0 to 0 and 1 to 1: acos(0) = PI/2, so the result is 2*(PI/2)/PI = 1.
            return (2 * acos(1.0 - value))/PI;
        } else if (METHOD_LOG.equals(method)) {
            // Divided by log(1 + x) so that 1 maps to 1; x = 0 gives 0/0 and x <= -1 gives NaN.
            return Math.log(1 + x * value) / Math.log(1 + x);
        }
        return value;
    }

}

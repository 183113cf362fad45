package com.qualara.vis.extendable;

import java.awt.geom.NoninvertibleTransformException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A class that makes it simpler to implement {@link Transforming} types.  Simply put the parameters of the
 * transform in instance fields and implement <code>setParameter</code> and a method to set and read the
 * parameter values, and write a subclass with the specified <code>transformRow</code>.
 */
public abstract class TransformingAdaptor implements Transforming {

    /**
     * @return the minimum number of coordinates required as input for the transform.
     */
    public abstract int getMinimumInputCoordinateCount();

    /**
     * Maps one point, given as one value per dimension, to its transformed coordinates; it is
     * called once per input point and more often on curved lines.
     */
    protected abstract float[] transformRow(float[] coordinates);

    /**
     * The default is not invertible; subclasses that can invert must override this.
     */
    public float[][] inverseTransform(float[][] coordinates) throws NoninvertibleTransformException {
        throw new NoninvertibleTransformException("Unimplemented");
    }

    public boolean isSquare() {
        return false;
    }

    /**
     * Set a parameter on this transform.
     *
     * @param parameter the name of the parameter
     * @param value the value of the parameter
     * @throws IllegalArgumentException if the parameter is not recognized or the value cannot be parsed.
     */
    public abstract void setParameter(String parameter, String value) throws IllegalArgumentException;

    /**
     * Transform a complete set of values.  This method transforms each row of the input data separately.
     * Subclasses should implement transformRow to do the actual transforms.
     *
     * @param values The input data.
     * @param isLine true if the input data represents points in a line being plotted, false if the points
     *               are separated.
     */
    public float[][] transform(float[][] values, boolean isLine) {
        // Values are column-major: values[dim][point]. The curved path needs at least one point,
        // and the in-place path reads values[0], so it needs at least one dimension.
        if (isLine && isCurved()) {
            // Subdivide each segment until the transformed points are close together
            List lst = new LinkedList();
            // The first point is always kept; later points are added by addValues as segment ends.
            float[] lastp = getRow(values, 0);
            lst.add(transformRow(lastp));
            for (int i = 1; i < values[0].length; ++i) {
                float[] p = getRow(values, i);
                addValues(lastp, p, lst);
                lastp = p;
            }
            // The output width follows lastp, which is the input dimension, so transformRow must
            // return as many values as it receives.
            float[][] newvals = new float[lastp.length][lst.size()];
            ListIterator liter = lst.listIterator();
            while (liter.hasNext()) {
                float[] row = (float[]) liter.next();
                putRow(row, newvals, liter.previousIndex());
            }
            return newvals;
        } else {
            // The straight path overwrites the caller's array and returns that same array.
            for (int i = 0; i < values[0].length; ++i) {
                float[] row = transformRow(getRow(values, i));
                putRow(row, values, i);
            }
            return values;
        }
    }

    /**
     * Recursively halves the segment in input space until its transformed ends differ by at most
     * 0.01 in summed absolute difference, then adds the end. The start is never added, so no point
     * is duplicated. If a transform never converges, for example across a discontinuity, the
     * recursion does not stop.
     */
    private void addValues(float[] p0, float[] p1, List lst) {
        float[] start = transformRow(p0);
        float[] end = transformRow(p1);
        if (farApart(start, end)) {
            float[] mid = midpoint(p0, p1);
            addValues(p0, mid, lst);
            addValues(mid, p1, lst);
        } else {
            lst.add(end);
        }
    }

    protected boolean isCurved() {
        return true;
    }

    private String formatRow(float[] row) {
        String result = "[";
        for (int i = 0; i < row.length; ++i) {
            if (i > 0) {
                result += ' ';
            }
            result += row[i];
        }
        result += "]";
        return result;
    }

    /**
     * Manhattan distance. For (0,0) and (0.006,0.005) the sum is 0.011, so the points count as far
     * apart.
     */
    private boolean farApart(float[] p0, float[] p1) {
        double delta = 0;
        for (int i = 0; i < p0.length; ++i) {
            delta += Math.abs(p0[i] - p1[i]);
        }
        return delta > 0.01;
    }

    private float[] midpoint(float[] p0, float[] p1) {
        float[] mid = new float[p0.length];
        for (int i = 0; i < mid.length; ++i) {
            mid[i] = (p0[i] + p1[i]) / 2;
        }
        return mid;
    }

    /**
     * Writes one point into column index of the column-major array.
     */
    private void putRow(float[] row, float[][] values, int index) {
        for (int i = 0; i < row.length; ++i) {
            values[i][index] = row[i];
        }
    }

    private float[] getRow(float[][] values, int index) {
        float[] row = new float[values.length];
        for (int i = 0; i < row.length; ++i) {
            row[i] = values[i][index];
        }
        return row;
    }
}

/*
 * Stacks the y values of several sub-tables so that each row sits on the running total of earlier
 * tables at the same non-y position, with positive and negative amounts kept in separate stacks.
 * apply reverses the table order when y is dimension 1 and builds a PointsInterpolation whose map
 * holds one Value of running totals per row key ignoring y. It optionally interpolates area-like
 * elements, then walks every table in order and changes its points in place. Because the totals
 * live in that shared map, the table order decides which table ends up lowest.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.RowKeyIgnoringY;

final class StackModifier extends PositionModifier {

    /**
     * When true, rows without cases keep whatever y interpolateTables gave them; when false, their
     * y is set to the zero baseline before stacking.
     */
    private final boolean interpolate;

    StackModifier(boolean interpolate) {
        this.interpolate = interpolate;
    }

    @Override
    public void apply(ElementSubTable[] source, Scale[] scales, boolean yDimFree) throws VisualizationException {

        int yDimension = ScaleSystem.getYDimension(scales);

        ElementSubTable[] tables = source;
        // Only a y dimension of 1 reverses the stacking order; reverse works on a clone, so the
        // caller's array keeps its order.
        if (yDimension == 1) {
            tables = reverse(source);
        }

        // The baseline passed in is the canonical coordinate of data value 0 on the y scale;
        // stackSingle measures each height from it.
        PointsInterpolation interpolation =
                makeInterpolation (
                    tables,
                    scales,
                    scales[yDimension].toCanonicalCoordinates(0.0)
                );

        // if to be stacked, areas and ribbons
        // need to be interpolated

        if(tables[0].getType().requiresInterpolationForStacking()) {

            interpolateTables(tables, interpolation);

            if (!interpolate) {
            	setValuesWithNoCasesToZero(tables, interpolation);
            } 
        }

        // loop through the elements of the all points table, getting the previous stacking for
        // below and above; positive values are stacked upwards, negative ones downwards
        // individual stacking - just add intervals to current stack
        // and increment stack point

        for (int i = 0; i < tables.length; i++) {
            GeometryTable table = tables[i];
            boolean inPairs = table.pairedPositionCoordinates();

            PointArray points = table.getPositions().getPoints();

            // Paired tables store each interval as two consecutive rows, with the low end at j and
            // the high end at j+1, so only even rows are visited and the key comes from the low
            // row.
            if (inPairs) {
                for (int j = 0; j < points.length();j += 2) {
                    RowKeyIgnoringY key = new RowKeyIgnoringY(points, interpolation.dimY, j);
                    Value value = (Value) interpolation.map.get(key);
                    stackPair(points, j, value, interpolation.dimY, interpolation.zero);
                }
            } else {
                for (int j = 0; j < points.length();++j) {
                    RowKeyIgnoringY key = new RowKeyIgnoringY(points, interpolation.dimY, j);
                    Value value = (Value) interpolation.map.get(key);
                    stackSingle(points, j, value, interpolation.dimY, interpolation.zero);
                }
            }
        }
    }

    private ElementSubTable[] reverse(ElementSubTable[] source) {
        ElementSubTable[] tables = source.clone();
        for (int i = 0; i < tables.length / 2; i++) {
            ElementSubTable tmp = tables[i];
            tables[i] = tables[tables.length - i - 1];
            tables[tables.length - i - 1] = tmp;
        }
        return tables;
    }

    private void stackPair(
        PointArray points,
        int index,
        Value value,
        int dimY,
        float zero
        ) {

            // The interval height is high minus low, and a NaN endpoint leaves the pair and both
            // stacks untouched. Example: low 2, high 5 and a positive stack of 10 rewrite the pair
            // as 10..13 and leave the stack at 13.
            float y = points.get(dimY, index + 1) - points.get(dimY, index);
            if (Float.isNaN(y)) {
                return;
            }

            int sign = getSign(y, points, index, dimY, zero);
            if (sign >= 0) {
                points.set(dimY, index, value.stackPositive);
                value.stackPositive += y;
                points.set(dimY, index + 1, value.stackPositive);
            } else {
                points.set(dimY, index, value.stackNegative);
                value.stackNegative += y;
                points.set(dimY, index + 1, value.stackNegative);
            }
        }

    /**
     * A nonzero height returns its own sign. For a zero height it searches outward, checking
     * index-step before index+step, for the first row whose y differs from zero and takes that
     * row's sign. It returns 0 once both sides run out, which the callers treat as positive. For
     * pairs, index+1 is the pair's own high row.
     */
    private int getSign(float y, PointArray points, int index, int dimY, float zero) {
        int sign = Float.compare(y, 0.0f);
        // if the interval is zero, we take the sign of the nearest neighbouring
        // point that is not located at zero - this the case if we stack an item
        // that used to be located on the horizontal axis
        if (sign != 0) {
            return sign;
        }
        int step = 1;
        while (sign == 0) {
            if (index - step >= 0) {
                sign = Float.compare(points.get(dimY,index - step),zero);
                if (sign == 0 && index + step < points.length()) {
                    sign = Float.compare(points.get(dimY,index + step),zero);
                }
            } else
            if (index + step < points.length()) {
                sign = Float.compare(points.get(dimY,index + step),zero);
            } else {
                // can't decide, everything's equal, it's all zero, so return zero
                return sign;
            }
            ++step;
        }
        return sign;
    }

    private void stackSingle(
        PointArray points,
        int index,
        Value value,
        int dimY,
        float zero
        ) {
            // A single row's height is y minus the baseline, and the new stack top is stored as
            // its y. Example: zero 0.5, y 0.8 and a positive stack at 1.0 add 0.3 and store 1.3.
            float y = points.get(dimY, index) - zero;
            if (Float.isNaN(y)) {
                return;
            }

            int sign = getSign(y, points, index, dimY, zero);
            if (sign >= 0) {
                value.stackPositive += y;
                points.set(dimY, index, value.stackPositive);
            } else {
                value.stackNegative += y;
                points.set(dimY, index, value.stackNegative);
            }

        }

    /**
     * Holds the running tops of the positive and negative stacks for one position; both start at
     * the given value and are advanced by stackPair and stackSingle as tables are visited.
     */
    static class Value {
        private float stackPositive;
        private float stackNegative;

        Value(float initial) {
            stackNegative = stackPositive = initial;
        }
    }


}

package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.util.DoubleDimension2D;

/**
 * This util provide methods to generate the offsets for rectangular coordinates.
 *
 */
public class RectangularCoordinatesUtil {

    /**
     * Determine the offset that will be used if the offset defaults to unspecified
     */
    static DoubleDimension2D getDefaultOffset(RectangularCoordinateSpecification spec,
                                              Coordinates defaultCoordinates) {

        // Coordinates with inside axes never get an offset, whatever ticks the parent declares.
        if (defaultCoordinates.requiresInsideAxes()) {
            return DoubleDimension2D.ZERO;
        }

        Specification parent = spec.getParent();
        if (parent instanceof CoordinatesSpecification) {
            // Only a coordinates parent carries the dimension specs that decide the offset; any
            // other parent gives no offset.
            return getDefaultOffset((CoordinatesSpecification) parent);
        } else {
            return DoubleDimension2D.ZERO;
        }
    }

    /**
     * Static computation of the default offset given the container specification  
     */
    public static DoubleDimension2D getDefaultOffset(CoordinatesSpecification spec) {
        // A null spec means no axes, so the result is a zero offset.
        boolean x = false, y = false, z = false;

        if (spec != null) {
            DimensionSpecification[] dims = spec.getDimensionSpecifications();
            x = hasMajorTicks(dims, 0);
            y = hasMajorTicks(dims, 1);
            z = hasMajorTicks(dims, 2);
        }

        double yOffset = 0, xOffset = 0;
        // X or z ticks take vertical room, giving a 0.1 y offset; y ticks take horizontal room,
        // giving a 0.05 x offset.
        if (x || z) {
            yOffset = .1;
        }
        if (y) {
            xOffset = .05;
        }

        return new DoubleDimension2D(xOffset, yOffset);
    }

    // A missing dimension, or one without axes, has no major ticks
    static boolean hasMajorTicks(DimensionSpecification[] dims, int i) {
        if (dims.length > i) {
            AxisSpecification[] axes = dims[i].getAxisSpecifications();
            // Only the first axis of a dimension is checked for major ticks.
            return axes.length > 0 ? axes[0].getMajorTickChild() != null : false;
        }
        return false;
    }
}

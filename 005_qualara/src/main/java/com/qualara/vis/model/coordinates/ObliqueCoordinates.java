package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.view.transform.MatrixTransform;

import java.awt.geom.Dimension2D;

/**
 * An  oblique coordinate system.
 */
public class ObliqueCoordinates extends Coordinates3D {

    /**
     * All projection parameters are fixed at construction; unset spec values fall back to 45
     * degrees, 0.5, 1.25 and unit scales.
     */
    private final double theta, foreShortening, distance, xscale, yscale;

    // If this is true, the x and y scale values are adjusted for the aspect ratio of the graph area.
    // Otherwise there is no adjustment.  It is true when the chained coordinates do not keep square.
    private final boolean canAdjust;

    private final static DoubleDimension2D DEFAULT_OUTSIDE_AXES = new DoubleDimension2D(.05, .05);

    ObliqueCoordinates(Coordinates chained, ObliqueCoordinateSpecification spec) {
        // Outside axes get a 5% margin in each direction unless the chained coordinates require
        // axes drawn inside.
        super(chained, spec, chained.requiresInsideAxes() ? DoubleDimension2D.ZERO : DEFAULT_OUTSIDE_AXES);

        canAdjust = !chained.keepSquare();

        // Theta arrives in degrees (default 45) and is kept in radians for the transform.
        theta = Math.toRadians(ParameterUtil.get(spec.getTheta(), 45d));
        foreShortening = ParameterUtil.get(spec.getForeShortening(), .5d);
        distance = ParameterUtil.get(spec.getDistance(), 1.25d);
        xscale = ParameterUtil.get(spec.getXScale(), 1d);
        yscale = ParameterUtil.get(spec.getYScale(), 1d);
    }

    protected MatrixTransform makeBasicTransform(Dimension2D graphAreaSize) {
        double adjustedXScale = xscale;
        double adjustedYScale = yscale;

        // Scale along the longer side of the graph area by its aspect ratio
        if (canAdjust) {
            // Only the longer side is stretched: a 400x200 area turns an x scale of 1 into 2. A
            // zero height or width gives an infinite scale.
            if (graphAreaSize.getWidth() > graphAreaSize.getHeight()) {
                // then, we need to increase the x scale
                adjustedXScale = (adjustedXScale * graphAreaSize.getWidth()) / graphAreaSize.getHeight();
            } else {
                // otherwise increase the y scale
                adjustedYScale = (adjustedYScale * graphAreaSize.getHeight()) / graphAreaSize.getWidth();
            }
        }

        // The small change to theta keeps the projection from collapsing into a straight line on
        // the y axis
        return MatrixTransform.makeObliqueTransform(foreShortening, theta + .000001, distance, adjustedXScale, adjustedYScale);
    }

    /**
     * Always true, so coordinates chained onto this one never adjust for aspect ratio.
     */
    public boolean keepSquare() {
        return true;
    }

    public boolean requiresInsideAxes() {
        return true;
    }

    @Override
    public boolean projectsInto2D() {
        return true;
    }

    @Override
    public int getNumDimensions() {
        // At least three dimensions, since the oblique projection needs a depth axis even over 2D
        // chained coordinates.
        return Math.max(3, getChained().getNumDimensions());
    }

    public double getTheta() {
        return theta;
    }
}

/*
 * Adds an oblique projection step that turns a chain into a 2D drawing by multiplying an oblique
 * matrix with a translation. The angle, foreshortening, distance, scales and offsets come from the
 * specification, with defaults. The chained node's keepSquare answer, read at construction,
 * decides whether one scale is later stretched to the label's aspect ratio.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.MatrixTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

class ObliqueCoordinates extends Coordinates {

    ObliqueCoordinates(Coordinates chained, ObliqueCoordinateSpecification spec) {
        super(chained);
        // Read once here, so a predecessor that keeps itself square turns off the aspect stretch
        // in getBaseTransform for the node's whole life.
        this.canAdjust = !chained.keepSquare();
        // The angle is given in degrees, with a default of 45, and stored in radians.
        this.theta = Math.toRadians( ParameterUtil.get(spec.getTheta(), 45.0));
        this.foreShortening = ParameterUtil.get(spec.getForeShortening(), 0.5);
        this.distance = ParameterUtil.get(spec.getDistance(), 1.25);
        this.xscale = ParameterUtil.get(spec.getXScale(), 1.0);
        this.yscale = ParameterUtil.get(spec.getYScale(), 1.0);
        this.dx = ParameterUtil.get(spec.getDx(), 0.0);
        this.dy = ParameterUtil.get(spec.getDy(), 0.0);
    }
    @Override
    public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
        double usex = xscale;
        double usey = yscale;
        // Only the scale of the longer side grows, by the ratio of the two sides. A 200 by 100
        // label with xscale 1 gives usex 2 and leaves usey at yscale. A square label stretches y
        // by a ratio of 1.
        if (canAdjust) {
            if (labelSize.getWidth() > labelSize.getHeight())
                usex = xscale * labelSize.getWidth() / labelSize.getHeight();
            else
                usey = yscale * labelSize.getHeight() / labelSize.getWidth();
        }
        MatrixTransform basic = MatrixTransform.makeObliqueTransform(foreShortening, theta+1.0e-6, distance, usex, usey);
        // The offset moves only x and y; the z shift is zero.
        MatrixTransform move = MatrixTransform.makeTranslate(dx, dy, 0.0);
        return MatrixTransform.multiply(basic, move);
    }

    @Override
    public boolean keepSquare() {
        return true;
    }

    @Override
    public boolean requiresInsideAxes() {
        return true;
    }

    public boolean projectsInto2D() {
        return true;
    }

    /**
     * Reports at least three dimensions, so a 2D predecessor is treated as three-dimensional here.
     */
    @Override
    public int getNumDimensions() {
        return Math.max(3, getChained().getNumDimensions());
    }

    private final double theta, foreShortening, distance, xscale, yscale, dx, dy;
    private final boolean canAdjust;
}

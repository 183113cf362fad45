package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.SameRatioTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

/**
 * Fixes the aspect ratio of the graph element so that the x and y scales
 * have the same ratio. The resulting area is optionally centered.
 */
public class SameRatioCoordinates extends Coordinates {
    /**
     * Whether the equal-ratio area is centered in the cell; an absent specification value means
     * false.
     */
    private final boolean center;

    public SameRatioCoordinates(final Coordinates chained, final SameRatioCoordinateSpecification spec) {
        super(chained);
        center = ParameterUtil.get(spec.getCentered(), false);
    }

    /** {@inheritDoc} */
    @Override
    public Transform getBaseTransform(final Dimension2D cellSize, final Range xScaleRange, final Range yScaleRange) {
        // Only two dimensions are handled; a 3D chain fails when the transform is built, not at
        // construction.
        if (getNumDimensions() != 2) {
            throw new UnsupportedOperationException("3D not implemented for Same Coordinates yet.");
        }
        return new SameRatioTransform(cellSize, xScaleRange.getRange(), yScaleRange.getRange(), center);
    }

    /** {@inheritDoc} */
    @Override
    public Double getPreferredAspectRatio(final double xScaleRange, final double yScaleRange) {
        // Height over width of the scale ranges, e.g. x range 200 and y range 100 give 0.5; a zero
        // x range yields infinity or NaN.
        return new Double(yScaleRange / xScaleRange);
    }
}

package com.qualara.vis.model.coordinates;

import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.Transform;
import com.qualara.vis.view.transform.TriangularTransform;

import java.awt.geom.Dimension2D;

/**
 * The triangular coordinates take a 3-d cartesian space and flatten it onto a plane.
 */
class TriangularCoordinates extends Coordinates {
    /**
     * Create triangular coordinates.
     * 
     * @param chained the coordinates to chain.
     */
    TriangularCoordinates(final Coordinates chained) {
        super(chained);

        // Input must be three-dimensional; this is only checked when assertions are enabled.
        assert chained.getNumDimensions() == 3;
    }

    /** {@inheritDoc} */
    @Override
    public Transform getBaseTransform(final Dimension2D cellSize, final Range xScaleRange, final Range yScaleRange) {
        return new TriangularTransform();
    }

    /** {@inheritDoc} */
    @Override
    public int getNumDimensions() {
        // Three input dimensions are flattened onto a plane, so two are reported.
        return 2;
    }

    /** {@inheritDoc} */
    @Override
    public boolean keepSquare() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public Double getPreferredAspectRatio(final double xScaleRange, final double yScaleRange) {
        // Height to width of an equilateral triangle, about 0.866, independent of the scale
        // ranges.
        return new Double(Math.sqrt(3) / 2);
    }

    /** {@inheritDoc} */
    @Override
    public boolean requiresInsideAxes() {
        return true;
    }

}

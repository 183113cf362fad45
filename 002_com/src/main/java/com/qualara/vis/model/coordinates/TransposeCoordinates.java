package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.Transform;
import com.qualara.vis.view.transform.TransposeTransform;

import java.awt.geom.Dimension2D;

/**
 * The transpose coordinates transforms an n-dimensional vector by swapping two of
 * its axes.
 */
class TransposeCoordinates extends Coordinates {
    /**
     * The transform that swaps the two axes.
     */
    private TransposeTransform transform;

    /**
     * Create transpose coordinates.
     * 
     * @param chained    the chained coordinate to transpose.
     * @param spec the transpose coordinate specification.
     */
    TransposeCoordinates(final Coordinates chained, final TransposeCoordinateSpecification spec) {
        super(chained);
        // The specification supplies exactly the two axes to swap, counted from 1.
        final int[] axes = spec.getDimensionsToSwap();
        transform = new TransposeTransform(axes[0], axes[1]);
    }

    /**
     * Create transpose coordinates. By default the X and Y axes are swapped.
     * 
     * @param chained the chained coordinate to transpose.
     */
    TransposeCoordinates(final Coordinates chained) {
        super(chained);
        // Axes 1 and 2 mean x and y.
        transform = new TransposeTransform(1, 2);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isXYTransposed() {
        // Transposes compose by toggling: an x/y swap here inverts whatever the chain reports, so
        // two swaps cancel.
        boolean isTransposed = super.isXYTransposed();
        if (isTransposed) {
            isTransposed = !transform.isTransposeXy();
        } else {
            isTransposed = transform.isTransposeXy();
        }
        return isTransposed;
    }

    /**
     * Passes a cell size with width and height swapped on to the chained coordinates.
     * 
     * {@inheritDoc}
     */
    @Override
    protected Transform getChainedTransform(final Dimension2D cellSize, final Range xScaleRange, final Range yScaleRange, final AlternatingContext context) {
        // The chained coordinates see the cell with width and height exchanged, because this
        // transform swaps the axes after them.
        DoubleDimension2D transposedCellSize = new DoubleDimension2D(cellSize.getHeight(), cellSize.getWidth());
        return super.getChainedTransform(transposedCellSize, xScaleRange, yScaleRange, context);
    }

    /** {@inheritDoc} */
    @Override
    public Transform getBaseTransform(final Dimension2D cellSize, final Range xScaleRange, final Range yScaleRange) {
        // The same transform instance is returned on every call; cell size and ranges do not
        // affect a swap.
        return transform;
    }
    
    
    /** {@inheritDoc} */
    @Override
    public Double getPreferredAspectRatio(final double xScaleRange, final double yScaleRange) {
        // Swapped axes invert the chained ratio, e.g. 0.5 becomes 2; null means no preference and
        // stays null.
        Double result = getChained().getPreferredAspectRatio(xScaleRange, yScaleRange);
        if (result != null) {
            result = new Double(1.0 / result.doubleValue());
        }
        return result;
    } 
}

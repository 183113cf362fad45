package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;

/**
 * A copy of a canonical scale with a transformed modified coordinate range
 * It allows different values to be drawn at the original canonical coordinates
 */
public class DerivedScaleCanonical extends ScaleCanonical {
    /**
     * The derived method wraps the source scale's method, so the new scale keeps the source's
     * origin. Inverting, clustering and the special flag are all reset to false.
     */
    public DerivedScaleCanonical(ScaleCanonical scale, ScaleTransform transform, Range coordinateRange) throws VisualizationException {
        super(new ScaleMethodDerived(scale.method, transform, coordinateRange),
                scale.dataAccess, scale.lowerMargin, scale.upperMargin,
                scale.dataAccess.getCanonicalLabel(scale.method.getOrigin()),
                scale.lowerMethod, scale.upperMethod, false, false, false);
    }
}

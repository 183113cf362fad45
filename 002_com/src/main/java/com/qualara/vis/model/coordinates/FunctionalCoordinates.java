/*
 * Adds a single-axis functional distortion step to a coordinate chain. The constructor maps the
 * specification's dimension to an axis index and its method to a lowercase name. getBaseTransform
 * then hands both, together with the exponent, to a new FunctionalTransform on each call.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.FunctionalTransformSpecification;
import com.qualara.vis.specification.coordinate.FunctionalTransformType;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.FunctionalTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

class FunctionalCoordinates extends Coordinates {
    FunctionalCoordinates(Coordinates chained, FunctionalTransformSpecification spec) {
        super(chained);
        // X, Y and Z map to indices 0, 1 and 2. Any other value, including null, falls back to 0,
        // the x axis.
        if ( spec.getDimension() == DimensionType.X) {
            this.dimension = 0;
        } else if ( spec.getDimension() == DimensionType.Y) {
            this.dimension = 1;
        } else if ( spec.getDimension() == DimensionType.Z) {
            this.dimension = 2;
        } else {
            this.dimension = 0;
        }

        // POWER, LOG and COSINE become power, log and cosine. Any other value, including null, is
        // treated as power.
        if (spec.getMethod() == FunctionalTransformType.POWER) {
            this.method = "power";
        } else if (spec.getMethod() == FunctionalTransformType.LOG) {
            this.method = "log";
        } else if (spec.getMethod() == FunctionalTransformType.COSINE) {
            this.method="cosine";
        } else {
            this.method="power";
        }
        // The exponent defaults to 0.5 and is passed as the one parameter whatever the method is.
        parameter = ParameterUtil.get( spec.getExponent(), 0.5 );
    }


    /**
     * Always true, whatever the chained node answers.
     */
    @Override
    public boolean requiresInsideAxes() {
        return true;
    }

    @Override
    public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
    	// The label size and ranges are ignored, so every call builds a transform from the same
    	// three values.
    	return new FunctionalTransform(method, dimension, parameter);
    }

    private final String method;
    private final int dimension;
    private final double parameter;
}

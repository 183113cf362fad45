/*
 * Adds a rotation step to a coordinate chain. The angle is read from the specification in degrees,
 * with a default of 90, and stored in radians. The transform rotates about the point (0.5, 0.5).
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.RotationTransformSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.OurAffineTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

public class RotateCoordinates extends Coordinates {
    public RotateCoordinates(Coordinates chained, RotationTransformSpecification spec) {
        super(chained);
        // A missing dimension becomes Z.
        this.dimension = spec.getDimension() == null ? DimensionType.Z :  spec.getDimension();
        this.angle = Math.toRadians( spec.getAngle() == null ? 90.0 :  spec.getAngle() );
    }
    @Override
    public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
        // The label size and ranges are ignored, so only the stored angle varies the result.
        return OurAffineTransform.getRotateInstance(angle, 0.5, 0.5);
    }
    /**
     * Both this and requiresInsideAxes are always true, whatever the chained node answers.
     */
    @Override
    public boolean keepSquare() {
        return true;
    }

    @Override
    public boolean requiresInsideAxes() {
        return true;
    }

    private final DimensionType dimension;
    private final double angle;

}

package com.qualara.vis.action;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;

/**
 * Adds a PolarTransformSpecification as a child to a GraphSpecification.<br>
 */
public class PolarAction extends AddCoordinatesAction {

    /**
     * @see com.qualara.vis.action.AddCoordinatesAction#makeSpecification()
     * @return a new PolarTransformSpecification.
     */
    protected CoordinateTransformSpecification makeSpecification() {
        // Each call builds a new instance, so graphs never share one transform object.
        return new PolarTransformSpecification();
    }


}

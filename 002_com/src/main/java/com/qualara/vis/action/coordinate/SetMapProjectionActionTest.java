/*
 * Runs the shared CoordinatesActionTestCase checks for SetMapProjectionAction with the LAMBERT
 * type.
 */
package com.qualara.vis.action.coordinate;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionType;

public class SetMapProjectionActionTest extends CoordinatesActionTestCase {
    

    /**
     * Builds the expected transform through the no-argument constructor and setType, a different
     * route from the type constructor that the action uses.
     */
    @Override
    protected CoordinateTransformSpecification getExpected() {
        MapProjectionSpecification mapProjectionSpecification = new MapProjectionSpecification();
        mapProjectionSpecification.setType(MapProjectionType.LAMBERT);
        return mapProjectionSpecification;
    }

    /**
     * Passes LAMBERT explicitly to match getExpected, instead of relying on the MERCATOR default.
     */
    @Override
    protected CoordinatesAction makeAction() {
        return new SetMapProjectionAction(MapProjectionType.LAMBERT);
    }

}

/*
 * Supplies the CoordinatesAction base with a map projection transform of a chosen type, naming
 * MapProjectionSpecification as the class to remove and building a new one on each request.
 */
package com.qualara.vis.action.coordinate;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionType;

public class SetMapProjectionAction extends CoordinatesAction {

    /**
     * Projection type given to every MapProjectionSpecification this action builds, fixed at
     * construction.
     */
    private final MapProjectionType type;

    /**
     * Falls back to MERCATOR when no type is given.
     */
    public SetMapProjectionAction() {
        this(MapProjectionType.MERCATOR);
    }
    public SetMapProjectionAction(MapProjectionType type) {
        this.type = type;
    }

    /**
     * Tells the base action which transform class to remove.
     */
    @Override
    protected Class getCoordinateClassToRemove() {
        return MapProjectionSpecification.class;
    }

    /**
     * Returns a new specification on each call, carrying the stored type.
     */
    @Override
    protected CoordinateTransformSpecification makeSpecification() {
        return new MapProjectionSpecification(type);
    }
}

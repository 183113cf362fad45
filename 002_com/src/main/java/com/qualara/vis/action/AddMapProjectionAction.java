/*
 * Supplies a map projection transform to AddCoordinatesAction. That class's modify calls
 * makeSpecification once per coordinates specification, so each one gets its own
 * MapProjectionSpecification carrying this action's projection type.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionType;

public class AddMapProjectionAction extends AddCoordinatesAction {

    private MapProjectionType type;

    public AddMapProjectionAction(MapProjectionType type) {
        this.type = type;
    }

    public AddMapProjectionAction(String type) {
        // The name is resolved once, here, through MapProjectionType.get, and every specification
        // built later reuses the resolved type.
        this.type = MapProjectionType.get(type);
    }

    protected CoordinateTransformSpecification makeSpecification() {
        MapProjectionSpecification mapProjSpec =
            new MapProjectionSpecification();
        mapProjSpec.setType(type);
        return mapProjSpec;
    }

    public MapProjectionType getType() {
        return type;
    }

    public String toString() {
        return new StringBuffer().append("Add map projection '").append(
            type).append("'").toString();
    }
}

/*
 * Gives zone models the element they edit, the other zone models and the available values, and
 * holds a replaceable drop filter.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.specification.element.ElementSpecification;

import java.util.Set;

public interface ZoneModelContainer {
    ElementSpecification getElement();

    ZoneDimensionModel getNextZoneDimensionModel();

    ZoneVariable[] getAvailableValues();

    // presentation layer
    ZoneDropFilter getZoneDropFilter();

    Set<? extends ZoneModel> getAllZoneModels();

    void setZoneDropFilter(ZoneDropFilter filter);
}

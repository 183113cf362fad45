package com.qualara.vis.graphboard.zone.model.filter;

import com.qualara.vis.graphboard.zone.model.PublicZoneModel;
import com.qualara.vis.graphboard.zone.model.PublicZoneModelContainer;

import java.util.Arrays;
import java.util.Collection;

/**
 * Controls filtering of coordinate components.
 */
public final class NoOtherCoordinateFilter extends UsedVariableFilter {

    /**
     * Names of zones that contain coordinates.
     */
    private static final Collection<String> coordinates = Arrays.asList("X", "Y", "Z");

    public NoOtherCoordinateFilter(PublicZoneModelContainer model) {
        super(model);
    }

    /**
     * A zone is protected if it is a coordinate zone.
     */
    @Override
    boolean isZoneProtected(PublicZoneModel target) {
        String title = target.getTitle();
        // Title matching is exact and case-sensitive; a null title is never a coordinate.
        return coordinates.contains(title);
    }

}

package com.qualara.vis.graphboard.zone.model.filter;

import com.qualara.vis.graphboard.zone.model.PublicZoneModel;
import com.qualara.vis.graphboard.zone.model.PublicZoneModelContainer;

/**
 * Prevents dropping a variable onto a zone when that variable is already on
 * another zone within the given ZoneModelContainer.
 */
final class NoOtherZoneFilter extends UsedVariableFilter {

    /**
     * Creates a new NoOtherZoneFilter.
     *
     * @param model is the ZoneModelContainer whose zones are checked for
     * variables already in use.
     */
    NoOtherZoneFilter(PublicZoneModelContainer model) {
        // Because every zone is protected, a variable may sit on at most one zone of the
        // container.
        super(model);
    }

    /**
     * Every zone is protected.
     *
     * @param target is a destination ZoneModel.
     * @return always true.
     */
    @Override
    protected boolean isZoneProtected(PublicZoneModel target) {
        // All zones are protected. Don't allow drag-and-drop between any zones.
        return true;
    }

}

package com.qualara.vis.graphboard.zone.model.filter;

import com.qualara.vis.graphboard.zone.model.PublicZoneModel;
import com.qualara.vis.graphboard.zone.model.PublicZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneDropFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Prevents a zone from becoming empty by dragging all components off of it.
 */
final class NotEmptyFilter extends ZoneDropFilter {

    /**
     * Names of zones the users cannot empty.
     */
    private final Collection<String> nonEmptyZones;

    /**
     * Creates a NotEmptyFilter.
     *
     * @param nonEmptyZones are the names of zones the user cannot empty.
     */
    NotEmptyFilter(String...nonEmptyZones) {
        // The list wraps the varargs array; with no names given no zone is protected.
        this.nonEmptyZones = Arrays.asList(nonEmptyZones);
    }

    /**
     * Returns false if the drop would empty target.
     */
    @Override
    public boolean canDrop(List<? extends PublicZoneVariable> variables, PublicZoneModel target) {
        if (isProtected(target)) {
            // A protected zone may receive a drop only when the new variable list is non-empty,
            // since the drop replaces its content.
            return !variables.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Returns false if either protected zone would become empty.
     */
    @Override
    public boolean canSwap(PublicZoneModel a, PublicZoneModel b) {
        // After a swap a receives b's variables, so a protected a must not take an empty b; the
        // next check is the mirror case.
        if (isProtected(a) && b.getVariablesOnZone().isEmpty()) {
            return false;
        }
        if (isProtected(b) && a.getVariablesOnZone().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if target must not be emptied.
     */
    private boolean isProtected(PublicZoneModel target) {
        String title = target.getTitle();
        return nonEmptyZones.contains(title);
    }

}

package com.qualara.vis.graphboard.zone.model.filter;

import com.qualara.vis.graphboard.zone.model.PublicZoneModel;
import com.qualara.vis.graphboard.zone.model.PublicZoneModelContainer;
import com.qualara.vis.graphboard.zone.model.PublicZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneDropFilter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Prevents dropping variables onto a protected zone when any of those variables
 * is already on another protected zone in the PublicZoneModelContainer.
 *
 * Drops onto non-protected zones are always allowed.
 */
abstract class UsedVariableFilter extends ZoneDropFilter {

    private final PublicZoneModelContainer zoneController;

    /**
     * Creates a new UsedVariableFilter.
     *
     * @param model is the ZoneModelContainer whose protected zones must not
     * share variables.
     */
    public UsedVariableFilter(PublicZoneModelContainer model) {
        // Checked only when assertions are enabled; a null container otherwise fails later in
        // canDrop.
        assert model != null;
        this.zoneController = model;
    }

    /**
     * Returns false if target is protected and another protected zone already
     * contains at least one of the given variables.
     *
     * @param variables are the variables being dropped.
     * @param target is a destination ZoneModel.
     * @return True iff the drop is allowed.
     */
    @Override
    public final boolean canDrop(List<? extends PublicZoneVariable> variables, PublicZoneModel target) {
        assert target != null;
        assert target.getTitle() != null;
        if (!this.isZoneProtected(target)) {
            // Dropping a variable on a non-protected zone is always valid.
            return true;
        }
        // Look up other zones in the container. If other zones are not protected,
        // then dropping a variable onto a protected zone is okay.
        for (PublicZoneModel source : this.zoneController.getAllZones()) {
            // The target is skipped, so re-dropping variables it already holds is not treated as a
            // duplicate.
            if (source == target) {
                continue;
            }
            if (!this.isZoneProtected(source)) {
                continue;
            }
            // One shared variable is enough to refuse the whole drop.
            if (containsAny(source, variables)) {
                // Cannot drop a variable from another protected zone onto a protected zone.
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the contents of zones a and b may be swapped.
     * @param a is one zone of the swap.
     * @param b is the other zone of the swap.
     * @return True iff the swap is allowed.
     */
    @Override
    public final boolean canSwap(PublicZoneModel a, PublicZoneModel b) {
        assert a != null;
        assert a.getTitle() != null;
        assert b != null;
        assert b.getTitle() != null;
        // These two early returns leave only the case where exactly one zone is protected.
        if (!isZoneProtected(b) && !isZoneProtected(a)) {
            // Swapping two non-protected variables is no problem.
            return true;
        }
        if (isZoneProtected(b) && isZoneProtected(a)) {
            // Protected zones can always swap variables.
            return true;
        }
        // Of the two zones, which is the protected one?
        final PublicZoneModel targetZone;
        final PublicZoneModel sourceZone;
        if (isZoneProtected(b)) {
            targetZone = b;
            sourceZone = a;
        } else {
            targetZone = a;
            sourceZone = b;
        }
        // The swap moves the variables of the non-protected zone onto the
        // protected one, so apply the drop rule to them.
        List<? extends PublicZoneVariable> variables = sourceZone.getVariablesOnZone();
        // An empty source would leave the protected zone empty, but that rule belongs to
        // NotEmptyFilter, not this one.
        if (variables.isEmpty()) {
            // Cannot have duplicates if source zone is empty.
            return true;
        }
        // The protected zone's own variables leave it in the swap, and canDrop skips the target,
        // so only other protected zones are compared.
        return canDrop(variables, targetZone);
    }

    /**
     * Returns true if the "usedness" filter must apply to this zone.
     */
    abstract boolean isZoneProtected(PublicZoneModel target);

    /**
     * Returns true only if target contains at least one of the given variables.
     *
     * @param target is the ZoneModel to check.
     * @param variables are the variables to look for.
     * @return True iff target contains any of the variables.
     */
    private static boolean containsAny(PublicZoneModel target, Collection<? extends PublicZoneVariable> variables) {
        // Set-ify the variables, for fast lookup.
        Set<PublicZoneVariable> filter = new HashSet<>(variables);
        // Keep only the variables that are also on the target.
        filter.retainAll(target.getVariablesOnZone());
        // Overlap relies on the equals and hashCode of the zone variables, not on identity.
        return !filter.isEmpty();
    }

}

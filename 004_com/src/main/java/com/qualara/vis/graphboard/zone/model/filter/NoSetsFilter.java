package com.qualara.vis.graphboard.zone.model.filter;

import com.qualara.vis.graphboard.zone.model.PublicZoneModel;
import com.qualara.vis.graphboard.zone.model.PublicZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneDropFilter;
import com.qualara.vis.model.data.source.VariableType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drops and swaps are forbidden if they involve variables of type SET.
 */
final class NoSetsFilter extends ZoneDropFilter {

    /**
     * Returns false if variables contains a set.
     */
    @Override
    public boolean canDrop(List<? extends PublicZoneVariable> variables, PublicZoneModel target) {
        // An empty drop list yields no types and so is allowed.
        Set<VariableType> types = getVariableTypes(variables);
        return !types.contains(VariableType.SET);
    }

    /**
     * Returns false if either a or b contain a set variable.
     */
    @Override
    public boolean canSwap(PublicZoneModel a, PublicZoneModel b) {
        // Either zone holding a SET variable blocks the swap, because that variable would move to
        // the other zone.
        if (getVariableTypes(a.getVariablesOnZone()).contains(VariableType.SET)) {
            return false;
        }
        if (getVariableTypes(b.getVariablesOnZone()).contains(VariableType.SET)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a set containing the unique types that exist in variables.
     */
    private static Set<VariableType> getVariableTypes(Collection<? extends PublicZoneVariable> variables) {
        Set<VariableType> types = new HashSet<>(variables.size());
        for (PublicZoneVariable v : variables) {
            types.add(v.getVariableType());
        }
        return types;
    }

}

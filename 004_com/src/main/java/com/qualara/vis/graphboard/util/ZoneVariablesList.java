package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.zone.model.ZoneVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The zone variables dragged from the variables palette, as the transfer data of
 * {@link GraphboardDND#variablesDataFlavor}.
 */
public class ZoneVariablesList {
    private final List<ZoneVariable> variables;

    public ZoneVariablesList(ZoneVariable[] variables) {
        // Copied into a list of its own, so later changes to the array do not show here.
        this.variables = new ArrayList<ZoneVariable>(Arrays.asList(variables));
    }

    /**
     * @return the dragged variables, in their order
     */
    public List<ZoneVariable> getVariables() {
        // The list itself, not a copy: changing it changes this object.
        return variables;
    }
}

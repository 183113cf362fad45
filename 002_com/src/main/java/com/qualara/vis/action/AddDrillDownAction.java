/*
 * Builds an on-click drill-down interaction aimed at the visualization's first element, binds its
 * "variable" reference to the variable name given at construction, and returns it wrapped in a
 * SpecificationActionResult.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.VisualizationTemplateHelper;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;

public class AddDrillDownAction extends SpecificationAction {
    /**
     * Variable name passed unchanged to setVariableReference each time modify runs.
     */
    private final String variable;

    public AddDrillDownAction(String variable) {
        this.variable = variable;
    }

    public SpecificationActionResult modify(VisualizationSpecification visualization) {
        DrillDownSpecification drillDown = new DrillDownSpecification();
        drillDown.setInteractionType(DrillDownType.ON_CLICK);
        drillDown.setTarget(getFirstElementSpecification(visualization));
        VisualizationTemplateHelper.setVariableReference(
            drillDown,
            "variable",
            variable);
        
        return new SpecificationActionResult(drillDown);
    }
}

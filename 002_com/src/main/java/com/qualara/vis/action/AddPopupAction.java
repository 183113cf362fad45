/*
 * Builds a popup interaction aimed at the visualization's first element and binds its "variable"
 * reference to the variable name given at construction. The popup is then registered on the
 * visualization with addInteraction and returned.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.VisualizationTemplateHelper;
import com.qualara.vis.specification.interaction.PopupSpecification;

public class AddPopupAction extends SpecificationAction {
    private final String variable;

    public AddPopupAction(String variable) {
        this.variable = variable;
    }

    public SpecificationActionResult modify(VisualizationSpecification visualization) {
        PopupSpecification popup = new PopupSpecification();
        popup.setTarget(getFirstElementSpecification(visualization));
        VisualizationTemplateHelper.setVariableReference(
            popup,
            "variable",
            variable);

        visualization.addInteraction(popup);

        return new SpecificationActionResult(popup);
    }
}

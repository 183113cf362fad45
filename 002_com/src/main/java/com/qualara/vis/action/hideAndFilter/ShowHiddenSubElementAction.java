/*
 * Removes every visibility aesthetic under the root, whatever its expression, so all hides made by
 * HideSubElementAction are undone at once.
 */
package com.qualara.vis.action.hideAndFilter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;

/**
 * Un-does hiding of a sub-element.
 */
public class ShowHiddenSubElementAction extends SpecificationAction {

    public SpecificationActionResult modify(VisualizationSpecification rootSpecification) throws VisualizationException {
        SpecificationActionResult result = null;

        // The aesthetics are collected into an array before any removal, so removing nodes does
        // not disturb the loop.
        VisibilityAestheticSpecification[] visArray = rootSpecification.findDescendantsOfType(VisibilityAestheticSpecification.class);
        for (int i = 0; i < visArray.length; i++) {
            ((AbstractSpecification)visArray[i].getParent()).remove(visArray[i]);
            // Replaced on each pass, so the result is built from the last removed aesthetic's
            // getParent(); it is null when none exist.
            result = new SpecificationActionResult(visArray[i].getParent());
        }

        return result;
    }


}

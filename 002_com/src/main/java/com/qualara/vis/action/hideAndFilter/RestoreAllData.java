/*
 * Clears every hide and filter in the tree. It first removes all visibility aesthetics through
 * ShowHiddenSubElementAction, discarding that result, and then removes every FilterSpecification
 * found under the root.
 */
package com.qualara.vis.action.hideAndFilter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.FilterSpecification;

public class RestoreAllData extends SpecificationAction {

    public SpecificationActionResult modify(VisualizationSpecification rootSpecification) throws VisualizationException {
        // Undo hidden sub-elements
        new ShowHiddenSubElementAction().modify(rootSpecification);

        SpecificationActionResult result = null;
        FilterSpecification[] filters = rootSpecification.findDescendantsOfType(FilterSpecification.class);
        for (int i = 0; i < filters.length; i++) {
            filters[i].getParent().remove(filters[i]);
            // The result is rebuilt for each filter, so it reflects the last one removed; it is
            // null when the tree has no filters.
            result = new SpecificationActionResult(filters[i].getParent());
        }

        return result;
    }


}

/*
 * Sets the label collision handling on each element the base action visits. It returns the element
 * when the value changed and null when the element already had the requested value.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;

public class SetLabelCollisionHandlingAction extends SpecificationAction {
    
    private LabelCollisionHandlingType type;
    
    public SetLabelCollisionHandlingAction(LabelCollisionHandlingType type) {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        this.type = type;
    }

    public Specification modifyElement(ElementSpecification targetElement, GraphSpecification graph, VisualizationSpecification spec) 
            throws VisualizationException {
        // This is an identity comparison, so a null type also works: passing null sets the value
        // to null, and elements already holding null report no change.
        if (targetElement.getLabelCollisionHandling() == type) {
            return null;
        } else {
            targetElement.setLabelCollisionHandling(type);
            return targetElement;
        }
    }
    
}

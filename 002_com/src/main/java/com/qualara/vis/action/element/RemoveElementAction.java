/*
 * Deletes, from each element the base action visits, those whose class matches the ElementType
 * given at construction. It returns the removed element, or null when the element does not match.
 */
package com.qualara.vis.action.element;

import com.qualara.vis.action.AbstractRemoveAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.ElementType;

public class RemoveElementAction extends AbstractRemoveAction {

    private final Class classToRemove;

    public RemoveElementAction(ElementType type) {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        // A throwaway element from makeElement supplies the class, so an unmapped type removes
        // PointSpecification instances. isInstance also matches subclasses.
        this.classToRemove = AddElementAction.makeElement(type).getClass();
    }

    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
        // Remove the element if it is an instance of the expected class
        if (classToRemove.isInstance(element)) {
            delete(element, spec);
            return element;
        }
        return null;
    }
}

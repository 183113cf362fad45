package com.qualara.vis.action;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionModifierType;

public class JitterAction extends SpecificationAction {

    /**
     * Jitter is always the joint uniform kind; removal only clears this exact modifier.
     */
    private PositionModifierType jitter = PositionModifierType.JITTER_JOINT_UNIFORM;
    private boolean isAdd;

    /**
     * Constructor remembers if we are jittering or not.
     *
     * @param add true if we are jittering, false if we are turning jitter off
     */
    public JitterAction(boolean add) {
        this.isAdd = add;
    }

    public SpecificationActionResult modify(VisualizationSpecification spec)
            throws VisualizationException {

        // Jitter can be applied to all graphs.
        GraphSpecification[] graphs = spec.getGraphSpecifications();
        SpecificationActionResult result = null;

        // The result reports only the last graph that had an element, or null if none had.
        for (int g=0; g < graphs.length; g++) {
            // Just apply to the first element in each graph
            ElementSpecification[] elements = graphs[g].getElementSpecifications();
            if (elements.length > 0) {
                result = modify(spec, graphs[g], elements[0]);
            }
        }
        return result;
    }

    public SpecificationActionResult modify(VisualizationSpecification spec,
                                            GraphSpecification graph,
                                            ElementSpecification element)
            throws VisualizationException
    {
        if (element == null) {
            throw new IllegalStateException("This action requires a specification with an element");
        }

        if (isAdd) {
            // turn it on
            element.setPositionModifier(jitter);

        } else {
            // turn it off if it is on
            PositionModifierType pos_mod = element.getPositionModifier();
            // Any other position modifier is left untouched when turning jitter off.
            if ((pos_mod != null) && (pos_mod == jitter)) {
                element.setPositionModifier(null);
            }
        }
        // The element is returned whether or not anything changed.
        return new SpecificationActionResult(element);
    }
}

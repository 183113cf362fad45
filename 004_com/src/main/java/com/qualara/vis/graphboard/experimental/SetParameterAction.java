/*
 * Action that writes one named attribute of a target specification as a string through
 * SpecificationConverter.setAttribute. ParameterController creates one per slider move, with the
 * value already formatted.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * Set a parameter on a specification.
 */
public class SetParameterAction extends SpecificationAction
{

    private final String parameter;

    private final String value;

    public SetParameterAction(AbstractSpecification target, 
            String parameter, String value)
    {
        // The target is fixed here at construction, and modifyTarget receives it when the model
        // applies the action.
        super(ACTS_ON_TARGET);
        setTargetSpec(target);
        this.parameter = parameter;
        this.value = value;
    }

    public Specification modifyTarget(AbstractSpecification target,
            VisualizationSpecification visSpec) throws VisualizationException
    {
        SpecificationConverter.setAttribute(target, parameter,
                value);
        // The same target object is returned after being changed in place.
        return target;
    }
}

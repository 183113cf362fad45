/*
 * Gives the wrapped variable action a constant variable when it still needs one: setVariable runs
 * a DefineConstantVariableAction with value 1 and stores the resulting variable's ID on base.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.AbstractVariableSpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Copyright;

/**
 * A convenience AbstractAction wrapping AbstractVariableSpecificationAction.
 * This action hooks up the target variable specification using it's own constant variable.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class MakeConstantVariableForAction extends AbstractMakeVariableAction {

    public MakeConstantVariableForAction(AbstractVariableSpecificationAction base) {
        super(base);
    }
    
    @Override
    protected void setVariable(VisualizationSpecification vizSpec, ElementSpecification element) throws VisualizationException {
        if (base.needsVariable()) {
            //Add a new imputed constant
            DefineConstantVariableAction constantAction = new DefineConstantVariableAction(1);
            // This action's own target takes precedence over the element; neither is required,
            // since DefineConstantVariableAction acts on the whole spec.
            if (getTargetSpec() != null) {
                constantAction.setTargetSpec(getTargetSpec());
            } else if (element != null) {
                constantAction.setTargetSpec(element);
            }
            // An existing derived variable with value "constant(1.0)" is returned instead of a new
            // one, so repeated calls can share one ID; the cast assumes the primary specification
            // is a VariableSpecification.
            VariableSpecification constVar = (VariableSpecification) constantAction.modify(vizSpec).getPrimarySpecification();
            base.setVariableID(constVar.getId());
        }
    }
}

package com.qualara.vis.action.variable;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * A spec action to define a constant variable.  This always works on the whole and doesn't use the target spec.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DefineConstantVariableAction extends SpecificationAction {
    
    private final double value;

    public DefineConstantVariableAction(double value) {
        super(ACTS_ON_WHOLE);
        this.value=value;
    }

    @Override
    public Specification modifyWhole(VisualizationSpecification vizSpec) throws VisualizationException {
        // The lookup key uses Java's double formatting, so value 1 gives "constant(1.0)"; an
        // existing variable with that value is reused instead of adding a duplicate.
        DerivedVariableSpecification existingAlmostMatch = ActionHelper.findDerivedVariableWithValue(vizSpec, "constant("+value+')');
        if (existingAlmostMatch!=null) {
            //Return an existing one with the same, label, id
            return existingAlmostMatch;
        }
        //Make a new one as necessary
        VariableSpecification variable = new DerivedVariableSpecification(Double.toString(value), false);
        // A constant is numeric, so it is made ratio-level and non-categorical, whatever other
        // variables look like.
        variable.setMeasurementLevel(MeasurementLevel.ratio);
        variable.setCategorical(false);
        vizSpec.addVariable(variable);
        return variable;
    }

}

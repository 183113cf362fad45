/*
 * Marks a variable as a weight; when its weight flag is already true it changes nothing and
 * returns false.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.specification.data.VariableSpecification;

public class SetVariableAsWeightAction
extends SetVariableAttributesAction
{

    protected boolean modifyVariable(VariableSpecification varSpec)
    {
        if (Boolean.TRUE.equals(varSpec.getWeight()))
            return false;
        varSpec.setWeight(Boolean.TRUE);
        return true;
    }
}

/*
 * Base for actions that change attributes of a single variable specification. modifyTarget first
 * prunes useless domains from the spec, then finds the variable by id, or falls back to the target
 * passed in, and hands it to the subclass hook modifyVariable. That hook's boolean decides whether
 * the variable or null is returned.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Log;

abstract class SetVariableAttributesAction
extends SpecificationActionOnVariable
{

    protected SetVariableAttributesAction()
    {
        super(ACTS_ON_TARGET);
    }

    protected SetVariableAttributesAction(String variableId)
    {
        super(ACTS_ON_TARGET);
        setVariableID(variableId);
    }

    public void setTargetSpec(Specification targetSpec)
    {
        // Targets that are not variables are rejected only while the action acts on its target; a
        // null target is passed through.
        if (targetSpec != null && getTargetType() == ACTS_ON_TARGET && !(targetSpec instanceof VariableSpecification))
            throw new IllegalArgumentException((new StringBuilder()).append("Must target a variable in this action: ").append(this).toString());
        else
            super.setTargetSpec(targetSpec);
    }

    public Specification modifyTarget(AbstractSpecification target, VisualizationSpecification spec)
    throws VisualizationException
    {
        // Pruning runs before the lookup, so the variable is resolved in the already pruned spec.
        ActionHelper.stripUselessDomains(spec);
        VariableSpecification varSpec = getVariable(spec);
        // Fall back to the target when no variable is found by id
        if (varSpec == null)
            varSpec = (VariableSpecification)target;
        if (varSpec == null)
        {
            Log.warning("SetVariableAttributesAction", "modifyTarget", "No such variable");
            return null;
        }
        // A false result from the hook means nothing changed, and null is returned in that case.
        if (modifyVariable(varSpec))
            return varSpec;
        else
            return null;
    }

    protected abstract boolean modifyVariable(VariableSpecification varSpec);
}

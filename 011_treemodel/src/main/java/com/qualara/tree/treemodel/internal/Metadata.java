/*
 * Holds the variables of one model in the order they were added, with at most one remembered as
 * the target; the reader adds each mining field and marks the predicted one.
 */
package com.qualara.tree.treemodel.internal;

import com.qualara.tree.treemodel.IMetadata;
import com.qualara.tree.treemodel.IVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * The variables of a tree model.
 */
public class Metadata implements IMetadata {

    private final List mVariables = new ArrayList();
    private IVariable mTarget = null;

    /**
     * A later call with isTarget true replaces the earlier target; the variable is added to the
     * list either way.
     */
    public void addVariable(IVariable variable, boolean isTarget) {
        mVariables.add(variable);
        if (isTarget) {
            mTarget = variable;
        }
    }

    public IVariable getTarget() {
        return mTarget;
    }

    public List getVariables() {
        return mVariables;
    }

    /**
     * Linear scan where the first variable with an equal name wins and an unknown name gives null.
     */
    public IVariable getVariable(String name) {
        for (int i = 0; i < mVariables.size(); i++) {
            IVariable variable = (IVariable) mVariables.get(i);
            if (variable.getName().equals(name)) {
                return variable;
            }
        }
        return null;
    }
}

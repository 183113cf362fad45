package com.qualara.tree.treemodel;

import java.util.List;

/**
 * The variables of a tree model, from its mining schema and data dictionary.
 */
public interface IMetadata {

    /**
     * @return the predicted (target) variable
     */
    public IVariable getTarget();

    /**
     * @return all variables (IVariable) of the mining schema, in model order
     */
    public List getVariables();

    /**
     * @param name a variable name
     * @return the variable of that name, or null
     */
    public IVariable getVariable(String name);
}

package com.qualara.vis.action.variable;

import com.qualara.vis.specification.data.VariableSpecification;

/**
 * Action which changes a variable display name.
 */
public class SetVariableLabelAction extends SetVariableAttributesAction
{
    /**
     * Construct an action for any variable.
     * 
     * @param label the new label, or null.
     */
    public SetVariableLabelAction(String label)
    {
        // The no-ID constructor relies on a wrapping action to supply the variable.
        this.label = label;
    }
    
    /**
     * Construct the action for a specific variable.
     * 
     * @param variableId identifies the variable whose label shall be changed.
     * @param label the new label, or null for default.
     */
    public SetVariableLabelAction(String variableId,String label)
    {
        // Binds the action to a single variable ID.
        super(variableId);
        this.label = label;
    }

    /**
     * The new label, or null for default-i.e. to clear the label.
     */
    private String label;
    
    /**
     * A null label is stored as is, which clears the label back to the default.
     */
    @Override
    protected boolean modifyVariable(VariableSpecification varSpec)
    {
        // Applied to every variable kind, so this always reports a change.
        varSpec.setLabel(label);
        return true;
    }
}

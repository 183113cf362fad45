/*
 * Mutable record for one variable: its name, actions, class of field, predictive power and usage
 * type, all filled in through setters after the no-argument constructor.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.util.ArrayList;
import java.util.List;

public class VariableInfo
{        
    private String variableName;
    /**
     * Created up front so addAction never meets null. getActions hands out this same list, so a
     * caller that changes it changes the record.
     */
    private List<Action> actions = new ArrayList<Action>();
    private ClassOfField classOfField;
    /**
     * Defaults to 0.0 until set, so an unset value cannot be told apart from a real zero.
     */
    private double predictivePower; 
    private String usageType;
     
    public String getVariableName() 
    {
        return variableName;
    }

    public void setVariableName(String variableName) 
    {
        this.variableName = variableName;
    }

    public List<Action> getActions()
    {
        return actions;
    }

    /**
     * Appends without a null or duplicate check, so the same action can appear twice.
     */
    public void addAction(Action action )
    {
        actions.add(action);
    }

    public ClassOfField getClassOfField() 
    {
        return classOfField;
    }
 
    public void setClassOfField(ClassOfField classOfField) 
    {
        this.classOfField = classOfField;
    }

    public double getPredictivePower()
    {
        return predictivePower;
    }

    public void setPredictivePower(double predictivePower)
    {
        this.predictivePower = predictivePower;
    }

    public String getUsageType()
    {
    	return usageType;
    }
    
    public void setUsageType(String usageType)
    {
    	this.usageType = usageType;
    }
}

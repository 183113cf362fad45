/*
 * Sets or clears the input date format pattern on a source variable as one variable-attribute
 * action. modifyVariable casts the variable to SourceVariableSpecification and stores the held
 * pattern, or null to clear it, and then returns true. Any other kind of variable is logged and
 * rejected by returning false.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.util.Log;

public class SetVariableInputFormatAction extends SetVariableAttributesAction {
	public SetVariableInputFormatAction(String inputPattern) {
		super();
		this.inputPattern = inputPattern;
	}
    public SetVariableInputFormatAction(String variableId,String inputPattern) throws SpecificationException 
    {
    	super(variableId);
    	this.inputPattern = inputPattern;
    }
    
    
	/**
	 * The pattern given at construction; null clears the variable's stored pattern instead of
	 * setting one.
	 */
	private String inputPattern;
	
    @Override
    protected boolean modifyVariable(VariableSpecification varSpec)
    {
        // Only source variables carry an input date format
        if(!(varSpec instanceof SourceVariableSpecification))
        {
            Log.warning("SetVariableInputFormatAction","modifyVariable","Cannot sort a continuous variable");
            return false;
        }
        
        // The cast is safe because of the instanceof check above.
        SourceVariableSpecification sourceVar = (SourceVariableSpecification)varSpec;
        if( inputPattern != null ) {
        	sourceVar.setInputDateFormatPattern(inputPattern);
        }  else {
        	sourceVar.setInputDateFormatPattern(null);
        }
        
        return true;
    }
	

}

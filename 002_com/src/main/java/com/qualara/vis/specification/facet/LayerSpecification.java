package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Arrays;

/**
 * Part of a facet specification defines a layer. The slice is then defined for the graphic.
 * 
 */
public class LayerSpecification extends AbstractSpecification {
	
    public static final String VARIABLE = "variable";
    public static final String VALUE = "value";
    
	/**
     * Create a layer specification. It contains elements (generally variables) whose value is used to
     * determine how the facets are layered.
     */
    public LayerSpecification() {
    	// The key list handed to the base constructor holds "variable", the key that is stored as
    	// a specification, so the layer writes that attribute as the variable's id.
    	super(Arrays.asList(new String[]{VARIABLE}));
    }
    /**
     * Create a layer specification.
     * 
     * @param variable Layered object.
     * @param value Layer value.
     */
    public LayerSpecification( VariableSpecification variable, String value ) {
    	// Calls the no-argument constructor first so the variable key is in place before
    	// setVariable runs.
    	this();
    	setVariable(variable);
    	setValue(value);
    }

    /**
     * Get the value of the layer specification.
     * 
     * @return Value of the layer.
     */
    public String getValue() {
        return getAttributeAsString( VALUE );
    }

    
    /**
     * Set the value of the layer specification.
     * 
     * @param value Layer value.
     */
    public final void setValue(String value) {
        setAttribute( VALUE, value );
    }
    
    /**
     * Get the variable of the layer specification.
     * 
     * @return Variable of the layer.
     */
    public VariableSpecification getVariable() {
        return (VariableSpecification) getAttributeAsSpecification(VARIABLE);
    }

    
    /**
     * Set the variable of the layer specification.
     * 
     * @param variableSpecification Layer variable.
     */
    public final void setVariable(VariableSpecification variableSpecification) {
        setAttribute( VARIABLE, variableSpecification );
    }
    

}

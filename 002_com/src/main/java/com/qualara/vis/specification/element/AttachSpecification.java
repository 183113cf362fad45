package com.qualara.vis.specification.element;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

import java.util.Arrays;
import java.util.Collection;

/**
 * Attaches this element to a target element, optionally matched by a target key variable.
 */

public class AttachSpecification extends StatisticSpecification {
	
    private static final String TARGET = "target";
        
    private static final String TARGET_KEY = "targetKey";
        
    /**
     * These names mark attributes whose values are other specifications rather than plain strings,
     * so the superclass handles them as references.
     */
    private static final Collection referenceAttributes=Arrays.asList(new String[]{TARGET_KEY, TARGET});
    /**
     * Creates an instance of AttachSpecification
     */
    public AttachSpecification() {
        // The reference names are passed up so the target and key are stored as specification
        // links and not as text.
        super(referenceAttributes);
    }     
    
    /**
     * Get the target element to connect to
     * 
     * @return the target element (may be null if not set)
     */
    public ElementSpecification getTarget() {
        // Returns null when the target has not been set.
        return (ElementSpecification) getAttributeAsSpecification(TARGET);
    }
    
    /**
     * Set the target element to connect to
     * 
     * @param element
     */
    public void setTarget(ElementSpecification element) {
        // Passing null unsets the target, as with the other attribute setters.
        setAttribute(TARGET, element);
    }
        
    /**
     * Get the target key variables
     * 
     * @return the target key variables (may be null if not set)
     */
    public VariableSpecification getTargetKey() {
        // Returns null when the key has not been set.
        return (VariableSpecification) getAttributeAsSpecification(TARGET_KEY);
    }
    
    /**
     * Set the target key variables
     * 
     * @param variables
     */
    public void setTargetKey(VariableSpecification variables) {
        setAttribute(TARGET_KEY, variables);
    }    
    
}

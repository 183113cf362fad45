/*
 * Holds one optional variable for an element's position, stored as an attribute under the key
 * "variable"; the setter and getter both use that key.
 */
package com.qualara.vis.specification.element;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.Collections;

/**
 * PositionSpecification is the coordinate specification for a particular {@link ElementSpecification} element
 * 
 * 
 */
public class PositionSpecification extends AbstractSpecification {
    private static final String VARIABLE = "variable";


    /**
     * PositionSpecification Default Constructor
     */
    public PositionSpecification() {
        // Delegating with null leaves the variable unset until setVariable is called.
        this(null);
    }


    public PositionSpecification(VariableSpecification variable) {
        // The superclass receives a set whose only entry is VARIABLE.
        super(Collections.singleton(VARIABLE));
        setVariable(variable);
    }


    public void setVariable(VariableSpecification variable) {
        setAttribute(VARIABLE, variable);
    }


    public VariableSpecification getVariable() {
        // Whatever specification is stored under VARIABLE is cast to VariableSpecification.
        return (VariableSpecification) getAttributeAsSpecification(VARIABLE);
    }
}

/*
 * Concrete Function whose constructors fill in defaults and pass everything to Function.
 */
package com.qualara.gpl.syntax.function;

import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;

/**
 * A OrdinaryFunction is a plain Function defined by its argument definitions and an optional validator.
 */
public final class OrdinaryFunction extends Function {

    /**
     * Defaults to a single NamedArgumentDefinition and no validator.
     */
    public OrdinaryFunction(String name, Type returnType) {
        this(name, returnType, new ArgumentDefinition[] {new NamedArgumentDefinition()});
    }

    /**
     * Wraps the single definition in a one-element array and uses no validator.
     */
    public OrdinaryFunction(String name, Type returnType, ArgumentDefinition argumentDefinition) {
        this(name, returnType, new ArgumentDefinition[] {argumentDefinition});
    }

    public OrdinaryFunction(String name, Type returnType, ArgumentDefinition[] argumentDefinitions) {
    	this(name, returnType, argumentDefinitions, null);
    }
    /**
     * A null validator means only the argument definitions decide acceptance.
     */
    public OrdinaryFunction(String name, Type returnType, ArgumentDefinition[] argumentDefinitions, FunctionValidator functionValidator) {
        super(name, returnType, argumentDefinitions, functionValidator);
    }

}

/*
 * Describes a named function with a return type, an ordered list of at least one argument
 * definition and an optional extra validator. An argument is accepted by trying the definitions in
 * order: the first definition that accepts it, provided the argument also passes the validator, is
 * returned; otherwise the first failure is rethrown. Functions compare equal by name alone.
 */
package com.qualara.gpl.syntax.function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Function {
    private final String name;
    private final Type returnType;
    private final List<ArgumentDefinition> argDefs;
    public final Debugger debugger = new Debugger();
    private final FunctionValidator functionValidator;

    public Function(String name, Type returnType, ArgumentDefinition[] argDefs, FunctionValidator functionValidator) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        this.functionValidator = functionValidator;
        this.name = name;
        if (returnType == null) {
            throw new NullPointerException("ReturnType is null");
        }
        this.returnType = returnType;
        if (argDefs == null) {
            throw new NullPointerException("ArgDef is null");
        }
        if (argDefs.length == 0) {
            throw new IllegalArgumentException("Argument definition list is empty");
        }
        // The array is copied into a list, so later changes to the caller's array do not affect
        // this function.
        this.argDefs = new ArrayList<ArgumentDefinition>(argDefs.length);
        for (int i = 0; i < argDefs.length; i++) {
            this.argDefs.add(argDefs[i]);
        }
    }

    public final String getName() {
        return name;
    }

    public final Type getReturnType() {
        return returnType;
    }

    /**
     * Callers get a read-only view of the definitions.
     */
    public final List<? extends ArgumentDefinition> getArgumentDefinitions() {
        return Collections.unmodifiableList(argDefs);
    }

    final ArgumentDefinition validateArgument(Argument arg) throws ArgumentException {
        ArgumentException rete = null;
        for (ArgumentDefinition ad : argDefs) {
            try {
                ad.validateArgument(arg);
                // The validator runs again for each definition tried, and its failure moves on to
                // the next definition instead of ending the search.
                if (functionValidator != null) {
                    functionValidator.validateFunction(this, arg);
                }
                return ad;
            } catch (ArgumentException ae) {
                if (rete == null) rete = ae;
            }
        }
        // The constructor forbids an empty list, so reaching here means every definition threw and
        // rete holds the first exception.
        assert rete != null; // cannot continue here with rete = null
        throw rete;
    }

    @Override
    public final String toString() {
        return name;
    }

    @Override
    public final int hashCode() {
        return 53 + name.hashCode();
    }

    /**
     * Two Functions are equal if they have the same name.
     *
     * @param o the object to compare against
     * @return true if o is a Function with the same name
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Function)) return false;

        Function that = (Function) o;
        return this.name.equals(that.name);
    }

    /**
     * Exposes the package-private validateArgument through a public method.
     */
    public final class Debugger {
        public ArgumentDefinition validateArgument(Argument arg) throws ArgumentException {
            return Function.this.validateArgument(arg);
        }
    }
}

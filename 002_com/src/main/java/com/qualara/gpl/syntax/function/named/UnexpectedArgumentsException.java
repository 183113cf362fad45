/*
 * Raised by NamedArgumentDefinition.validateArgument when parameters have return types the
 * definition neither requires nor allows as optional; it keeps those calls so callers can inspect
 * them.
 */
package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * The exception thrown by a {@link NamedArgumentDefinition} when the
 * arguments are different than what was expected.
 */
public final class UnexpectedArgumentsException extends ArgumentException {

    /**
     * Held by reference identity, so two distinct calls that compare equal are both kept.
     */
    private final Set<FunctionCall> functionCalls;

    UnexpectedArgumentsException(
            Collection<? extends FunctionCall> unexpectedArguments,
            ArgumentDefinition definition,
            NamedArgument arg) {
        // super must run first, so the message is built before the emptiness check; an empty
        // collection therefore ends in IllegalArgumentException.
        super(createMessage(definition, unexpectedArguments), definition, arg);
        if (unexpectedArguments.isEmpty()) {
            throw new IllegalArgumentException(
                "FunctionCalls must be specified");
        }
        Collection<? extends FunctionCall> collection = unexpectedArguments;
        this.functionCalls = new IdentitySet<FunctionCall>(collection);
    }

    /**
     * Callers get a read-only view of the identity copy made at construction.
     */
    public Set<? extends FunctionCall> getUnexpectedArguments() {
        return Collections.unmodifiableSet(functionCalls);
    }

    private static String createMessage(
            ArgumentDefinition definition,
            Collection<? extends FunctionCall> fcs){
        if (fcs.size() == 1) {
            return "Argument " + fcs + " is unexpected by " + definition;
        } else {
            return "Arguments " + fcs + " are unexpected by " + definition;
        }
    }

    
}

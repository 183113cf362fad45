/*
 * Raised by NamedArgumentDefinition.validateArgument when a non-repeatable type has more than one
 * parameter; the message lists every offending call and the definition.
 */
package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;

import java.util.Set;

public final class RepeatedArgumentsException extends ArgumentException {

    public RepeatedArgumentsException(
            NamedArgumentDefinition definition,
            Set<? extends FunctionCall> arguments,
            NamedArgument parent) {
        super(buildMessage(definition, arguments), definition, parent);
    }

    private static String buildMessage(
            ArgumentDefinition definition,
            Set<? extends FunctionCall> arguments) {
        StringBuilder sb = new StringBuilder("Parameter");
        // Wording follows the count: one call gives "Parameter [x] is repeated", several give
        // "Parameters [x, y] are repeated".
        if (arguments.size() == 1) {
            sb.append(" " + arguments + " is");
        } else {
            sb.append("s " + arguments + " are");
        }
        sb.append(" repeated for argument definition " + definition);
        return sb.toString();
    }
    
}

package com.qualara.gpl.syntax.function.named;

import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.Type;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The exception thrown by a {@link NamedArgumentDefinition} when required
 * arguments are missing.  The {@link NamedArgumentDefinition} signals
 * all missing arguments in a single message, rather than throwing and
 * exception for each missing argument.
 */
public final class MissingArgumentsException extends ArgumentException {

    private final Set<Type> missingArguments;

    /**
     * The set is copied in iteration order, so later changes to the caller's set do not affect
     * getMissingArguments.
     */
    MissingArgumentsException(
            ArgumentDefinition definition,
            Set<? extends Type> missingArguments,
            Argument argument) {
        super(buildMessage(definition, missingArguments), definition, argument);
        this.missingArguments = new LinkedHashSet<Type>(missingArguments);
    }

    public Set<? extends Type> getMissingArguments() {
        return Collections.unmodifiableSet(missingArguments);
    }

    /**
     * Builds a singular or plural message; an empty set takes the plural form.
     */
    private static String buildMessage(
            ArgumentDefinition definition,
            Set<? extends Type> missingArguments) {
        StringBuilder sb = new StringBuilder("Required parameter");
        if (missingArguments.size() == 1) {
            sb.append(" " + missingArguments + " is");
        } else {
            sb.append("s " + missingArguments + " are");
        }
        sb.append(" missing for argument definition " + definition);
        return sb.toString();
    }
    
}

package com.qualara.gpl.syntax.function;

import com.qualara.gpl.syntax.GplSyntaxException;

public abstract class ArgumentException extends GplSyntaxException {
    private final ArgumentDefinition definition;
    private final Argument args;

    protected ArgumentException(String msg, ArgumentDefinition definition, Argument args) {
        super(msg);
        // Both checks run after super, so a null argument or definition fails as
        // NullPointerException rather than as this exception.
        if (args == null) {
            throw new NullPointerException("Arguments is null");
        }
        this.args = args;
        if (definition == null) {
            throw new NullPointerException("Definition is null");
        }
        this.definition = definition;
    }

    /**
     * Used when no single definition is to blame; getArgumentDefinition then returns null.
     */
    protected ArgumentException(String msg, Argument args) {
        super(msg);
        if (args == null) {
            throw new NullPointerException("Arguments is null");
        }
        this.args = args;
        this.definition = null;
    }

    /**
     * Returns the ArgumentDefinition that caused this exception or null if unknown.
     *
     * @return the ArgumentDefinition that caused this exception or null if unknown.
     */
    public final ArgumentDefinition getArgumentDefinition() {
        return definition;
    }

    /**
     * Returns the Argument that this exception was thrown for.
     *
     * @return the Argument that this exception was thrown for.
     */
    public final Argument getArgument() {
        return args;
    }
}

package com.qualara.gpl.parser;

import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.Function;

/**
 * Thrown when the arguments written for a function fit none of its argument definitions.
 */
public final class BadArgumentException extends GplParsingException {
    /** The function whose arguments are bad. */
    public final Function function;
    /** The definition the arguments were checked against, or null. */
    public final ArgumentDefinition definition;

    BadArgumentException(final Exception cause, final String badText, final Function function,
                         final ArgumentDefinition definition) {
        // "Expected" is added only when a definition is known.
        super("Bad argument for " + function + ": " + badText
                + (definition == null ? "" : ". Expected " + definition), cause, badText);
        this.function = function;
        this.definition = definition;
    }

    protected String getMessageKey() {
        return "BadArgumentException";
    }

    protected Object[] getMessageData() {
        // Null parts become empty strings. The order must match the placeholders of the
        // BadArgumentException message.
        return new Object[]{getBadText(), function == null ? "" : function.getName(),
                definition == null ? "" : definition.toString()};
    }
}

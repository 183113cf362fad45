/*
 * Parsing error raised when a statement label is not defined in the library; it keeps the name
 * that was looked up and the original undefined-lookup cause.
 */
package com.qualara.gpl.parser;

import com.qualara.gpl.semantics.UndefinedException;

public final class UndefinedFunctionException extends GplParsingException {
    /**
     * The unresolved label text as written, before any lookup.
     */
    public final String functionName;

    UndefinedFunctionException(final String funcName, final UndefinedException cause, final String source) {
        super("Undefined function: " + source, cause, source);
        this.functionName = funcName;
    }

    protected String getMessageKey() {
        return "UndefinedFunctionException";
    }

    /**
     * Supplies the offending source text as the only message argument.
     */
    protected Object[] getMessageData() {
        return new Object[]{getBadText()};
    }
}

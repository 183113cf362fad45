package com.qualara.gpl.parser;

import com.qualara.gpl.GplException;

/**
 * Base class of the errors found while parsing GPL text. It keeps the text that could not be
 * parsed and, where known, the line and column of that text in the source (both -1 otherwise).
 */
public abstract class GplParsingException extends GplException {
    /**
     * Null when the failure has no bad text, as for InternalParserException.
     */
    private final String badText;
    private final int line;
    private final int column;

    /**
     * Without a cause the position is unknown, so line and column are both -1.
     */
    protected GplParsingException(final String message, final String badText) {
        super(message);
        this.badText = badText;
        this.line = -1;
        this.column = -1;
    }

    /**
     * A cause but no position also leaves line and column at -1.
     */
    protected GplParsingException(final String message, final Throwable cause, final String badText) {
        this(message, cause, badText, -1, -1);
    }

    protected GplParsingException(final String message, final Throwable cause, final String badText,
                                  final int line, final int column) {
        super(message, cause);
        this.badText = badText;
        this.line = line;
        this.column = column;
    }

    /**
     * The GPL text that could not be parsed, or null.
     */
    public String getBadText() {
        return badText;
    }

    /**
     * The zero-based line of the bad text in the source, or -1 if unknown.
     */
    public int getLine() {
        return line;
    }

    /**
     * The zero-based column of the bad text in its line, or -1 if unknown.
     */
    public int getColumn() {
        return column;
    }
}

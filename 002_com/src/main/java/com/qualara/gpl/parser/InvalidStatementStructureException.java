package com.qualara.gpl.parser;

/**
 * Thrown when PAGE or GRAPH begin and end statements do not nest properly.
 */
public final class InvalidStatementStructureException extends GplParsingException {

    InvalidStatementStructureException(final String message) {
        // The message doubles as the bad text, so getBadText() returns the same message.
        super(message, message);
    }

    protected String getMessageKey() {
        return "InvalidStatementStructureException";
    }

    protected Object[] getMessageData() {
        return new Object[]{getMessage()};
    }
}

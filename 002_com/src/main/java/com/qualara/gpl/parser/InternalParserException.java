package com.qualara.gpl.parser;

/**
 * Wraps an unexpected failure inside the parser; the cause carries the detail.
 */
public final class InternalParserException extends GplParsingException {

    InternalParserException(final Throwable cause) {
        // No bad text is kept, so getBadText() returns null. The message carries the cause's
        // toString().
        super("Internal parser error: " + cause, cause, null);
    }

    protected String getMessageKey() {
        return "InternalParserException";
    }

    protected Object[] getMessageData() {
        // String.valueOf turns a missing cause into the text "null" rather than failing.
        return new Object[]{String.valueOf(getCause())};
    }
}

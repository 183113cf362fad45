/*
 * Parsing error for text that could not be understood; each constructor prefixes the message and
 * keeps the bad text for the message data.
 */
package com.qualara.gpl.parser;

/**
 * Thrown to indicate problem when parsing a specification and expression.
 */
public final class UnparseableTextException extends GplParsingException {
    private final static String PARSE_MSG = "Could not parse text: ";

    public UnparseableTextException(final String text) {
        super(PARSE_MSG + text, text);
    }

    UnparseableTextException(final String text, final Exception cause) {
        super(PARSE_MSG + text, cause, text);
    }

    UnparseableTextException(final String text, final Exception cause, final int org, final int dest) {
        super(PARSE_MSG + text, cause, text, org, dest);
    }

    /**
     * Builds its message from the reason, including the source only when it is short.
     */
    UnparseableTextException(final String source, final String reason) {
        super(buildMessage(source, reason), source);
    }

    protected String getMessageKey() {
        return "UnparseableTextException";
    }

    protected Object[] getMessageData() {
        return new Object[]{getBadText()};
    }

    private final static String buildMessage(final String source, final String reason) {
        // Sources of 60 or more characters are left out of the message, so a 70-character source
        // produces only the prefix and the reason.
        if (source.length() < 60) {
            return "Could not parse text: " + source + ". Reason: " + reason;
        } else {
            return "Could not parse text: " + " " + reason;
        }

    }
}

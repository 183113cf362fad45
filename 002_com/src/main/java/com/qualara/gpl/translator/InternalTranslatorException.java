package com.qualara.gpl.translator;

/**
 * Wraps an unexpected failure inside the translator; the cause carries the detail.
 */
public final class InternalTranslatorException extends GplTranslationException {

    public InternalTranslatorException(final Throwable cause) {
        // The message includes the cause's toString, which is its class name followed by its
        // message.
        super("Internal translator error: " + cause, cause);
    }

    protected String getMessageKey() {
        return "InternalTranslatorException";
    }
}

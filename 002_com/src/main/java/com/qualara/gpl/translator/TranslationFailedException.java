package com.qualara.gpl.translator;

/**
 * Thrown when the GPL cannot be translated, for example because it names an undefined variable
 * or source.
 */
public final class TranslationFailedException extends GplTranslationException {

    public TranslationFailedException(final Throwable cause) {
        // A cause without a message gives the text "null". A null cause throws
        // NullPointerException.
        super(String.valueOf(cause.getMessage()), cause);
    }

    protected String getMessageKey() {
        return "TranslationFailedException";
    }
}

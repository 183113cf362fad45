package com.qualara.gpl.translator;

/**
 * Thrown when the GPL is valid but asks for something the translator does not support.
 */
public final class UnsupportedFeatureException extends GplTranslationException {

    /**
     * Use this form when there is no underlying exception; the other form keeps one as the cause.
     */
    public UnsupportedFeatureException(final String message) {
        super(message);
    }

    public UnsupportedFeatureException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected String getMessageKey() {
        return "UnsupportedFeatureException";
    }
}

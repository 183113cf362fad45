package com.qualara.gpl.translator;

import com.qualara.gpl.GplException;

/**
 * Base class of the errors found while translating a GPL specification into a visualization.
 */
public abstract class GplTranslationException extends GplException {

    protected GplTranslationException(final String message) {
        super(message);
    }

    protected GplTranslationException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * The arguments used to format the message; by default this is just the message text, at index
     * 0.
     */
    protected Object[] getMessageData() {
        return new Object[]{getMessage()};
    }
}

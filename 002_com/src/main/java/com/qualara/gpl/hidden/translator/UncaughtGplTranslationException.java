package com.qualara.gpl.hidden.translator;

/**
 * This exception is thrown when an uncaught exception is thrown during the
 * translation.
 */
public final class UncaughtGplTranslationException extends Exception {

   /**
    * Constructor.
    *
    * @param cause The uncaught exception that was thrown.
    */
   public UncaughtGplTranslationException(final Throwable cause) {
      // Wraps the cause with a fixed message; the cause is kept for chaining.
      super("Uncaught exception during translation", cause);
   }
}

package com.qualara.gpl.hidden.translator;

/**
 * This exception is thrown when a GPL expression can not be translated to
 * Trinity
 */
public final class TranslationFailureException extends Exception {

  /**
   * Create a new TranslationFailureException with a given string as its message
   * @param msg The message
   */
  public TranslationFailureException(String msg) {
    // Used when a GPL expression cannot be translated to Trinity.
    super(msg);
  }

  /**
   * Create a new TranslationFailureException with a given string as its message
   * and a pointer to the initial exception (for chaining)
   * @param msg The message
   * @param e A pointer to the nested exception
   */
  public TranslationFailureException(String msg, Throwable e) {
    super(msg, e);
  }
}

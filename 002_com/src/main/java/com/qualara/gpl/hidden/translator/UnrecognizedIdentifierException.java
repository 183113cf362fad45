package com.qualara.gpl.hidden.translator;

/**
 * This exception is thrown when an attempt is made to resolve an identifier that is unrecognized.
 */
public final class UnrecognizedIdentifierException extends Exception {

   /**
    * Constructor
    *
    * @param identifier The unrecognized identifier.
    */
   public UnrecognizedIdentifierException(final Object identifier) {
      // A null identifier throws NullPointerException here because of getClass().
      super(
         "Could not resolve identifier: " + identifier 
            + " (" + identifier.getClass().getName() + ")");
   }
}

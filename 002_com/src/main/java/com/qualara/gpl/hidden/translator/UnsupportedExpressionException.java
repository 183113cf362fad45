package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.expressions.Expression;

/**
 * This exception is thrown when an unsupported expression is encountered.
 */
public final class UnsupportedExpressionException extends Exception {

   /**
    * The bad expression
    */
   private final Expression badExpression;

   /**
    * Constructor
    *
    * @param badExp The bad expression.
    */
   public UnsupportedExpressionException(final Expression badExp) {
      // The message is null here, so getMessage returns null; callers should read
      // getBadExpression.
      this(null, badExp);
   }


   /**
    * Constructor
    *
    * @param message A message describing the error.
    * @param badExp The bad expression.
    */
   public UnsupportedExpressionException(
                                          final String message,
                                          final Expression badExp) {
      super(message);
      // Kept so handlers can report the failing expression.
      this.badExpression = badExp;
   }


   /**
    *
    * @return The unsupported expression.
    */
   public Expression getBadExpression() {
      return this.badExpression;
   }
}

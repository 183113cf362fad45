package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.function.FunctionCall;

/**
 * An exception that is thrown to indicate that a function call has an argument
 * type that can not be translated into Trinity.
 */
public final class UnsupportedArgumentTypeException extends Exception {

   /**
    * Create a new instance of UnsupportedArgumentTypeException
    * @param call The offending FunctionCall
    */
   public UnsupportedArgumentTypeException(FunctionCall call) {
      // The call's string form forms the message; no cause is chained.
      super(
         "Function call " + call 
         + " has an unsupported argument type");
   }

   /**
    * Create a new instance of UnsupportedArgumentTypeException
    * @param call The function that has the argument
    * @param msg A message to explain what type of failure occurred
    * during translation
    */
   public UnsupportedArgumentTypeException(FunctionCall call, String msg) {
      // The message is appended after the call, separated by a space.
      super(
         "Function call " + call
         + " " + msg);
   }
}

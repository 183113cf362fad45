package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.function.Function;

/**
 * An exception that is thrown when an unsupported function is used in a FunctionCall
 */
public final class UnsupportedFunctionException extends Exception {
  private final Function function;

  /**
   * Create an UnsupportedFunctionException for the given function
   * @param function The unsupported function
   */
  public UnsupportedFunctionException(Function function) {
    // The function's string form appears in the message; getFunction returns the object itself.
    super("Function " + function + " could not be converted to Trinity");
    this.function = function;
  }

  public Function getFunction() {
    return function;
  }
}

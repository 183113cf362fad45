package com.qualara.gpl.syntax.function;

public final class ArgumentMismatchException extends ArgumentException {
    private final Function function;

    public ArgumentMismatchException(Function function, Argument args) {
        // The function is stored as given and may be null; the message then reads "Function null".
        super("Function " + function + " does not accept argument " + args, args);
        this.function = function;
    }

    /**
     * Returns the Function that caused this exception
     *
     * @return the Function that caused this exception
     */
    public Function getFunction() {
        return function;
    }
}

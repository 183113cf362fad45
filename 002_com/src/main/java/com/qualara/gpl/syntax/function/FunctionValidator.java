package com.qualara.gpl.syntax.function;

public interface FunctionValidator {
    public void validateFunction(Function function, Argument arg) throws ArgumentMismatchException;
}

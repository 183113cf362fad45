/*
 * Base for definitions that accept an argument or throw ArgumentException.
 */
package com.qualara.gpl.syntax.function;

public abstract class ArgumentDefinition {
    public abstract void validateArgument(Argument arg) throws ArgumentException;
}

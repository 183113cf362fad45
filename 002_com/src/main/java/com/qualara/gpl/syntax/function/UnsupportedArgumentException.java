package com.qualara.gpl.syntax.function;

/**
 * Use this exception if your ArgumentDefinition does not support the given Argument type.
 *
 */
public final class UnsupportedArgumentException extends ArgumentException {
    public UnsupportedArgumentException(ArgumentDefinition definition, Argument args) {
	    // Reports the argument's runtime class, which is what the definition rejected.
	    super("ArgumentDefinition " + definition + " does not support Argument type " + args.getClass(), definition, args);
    }
}

package com.qualara.gpl.syntax.primitive;

/**
 * User-defined (non-system-reserved) named variable
 *
 */
public final class UserVariableName extends VariableName {
    /**
     * Creates a new variable.
     *
     * @param name identifier with which this variable will be referred to
     */
    public UserVariableName(final String name) {

        super(name);
        // Validation runs after the superclass constructor has stored the name, since checkValid
        // works on that stored name.
        checkValid();
    }
}

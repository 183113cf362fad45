/*
 * Defines the two reserved variable names, 1 and null, as fixed shared instances that the private
 * constructor keeps from being added to.
 */
package com.qualara.gpl.syntax.primitive;

/**
 * System-reserved named variable
 *
 */
public final class SystemVariableName extends VariableName implements SystemName {

    /**
     * The {@code 1} variable.
     */
    public static final SystemVariableName UNITY = new SystemVariableName("1");

    /**
     * The {@code null} variable.
     */
    public static final SystemVariableName NULL = new SystemVariableName("null");

    private SystemVariableName(final String name) {
        super(name);
        // The name 1 skips the checkValid step that null and every user name go through.
        if (! name.equals("1")) {
            checkValid();
        }
    }
}

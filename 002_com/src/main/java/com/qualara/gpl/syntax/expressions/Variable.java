/*
 * Expression component naming a user variable: it builds a UserVariableName from a non-null string
 * and compares, hashes and prints through that name.
 */
package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.syntax.primitive.UserVariableName;

/**
 * A Variable is the dependency encapsulation of the UserVariableName Primitive.
 */
public final class Variable extends ExpressionComponent {
    public final UserVariableName variableName;

    /**
     * A null name fails here, before any UserVariableName is constructed.
     */
    public Variable(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        variableName = new UserVariableName(name);
    }

    @Override
    public String toString() {
        return variableName.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Variable)) return false;

        Variable variable = (Variable) o;

        if (!variableName.equals(variable.variableName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Derived only from the wrapped name, so variables that are equal by name hash alike.
        return 13 + 29*variableName.hashCode();
    }

    /**
     * Return the encapsulated VariableName
     *
     * @return the variableName
     */
    public UserVariableName getVariableName() {
        return variableName;
    }

    /**
     * The ordinal is ignored: a Variable holds a single name, returned for every position.
     */
    @Override
    public UserVariableName getVariableName(int ordinal) {
        return variableName;
    }
}

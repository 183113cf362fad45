package com.qualara.gpl.syntax.expressions;

/**
 * A quoted value in an expression, such as "Total" in position("Total"*sales); it stands for a
 * single category of that name.
 */
public final class UserConstant extends ExpressionComponent {

    /**
     * The single category that a counted dimension without a variable is plotted against.
     */
    public static final UserConstant COUNTED = new UserConstant("");

    private final String value;

    /**
     * Null is rejected here, so equals and hashCode can use value without a check.
     */
    public UserConstant(String value) {
        if (value == null) {
            throw new NullPointerException("Value is null");
        }
        this.value = value;
    }

    /**
     * The value without quotes.
     */
    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by value alone, so two separately built constants with the same text are
        // interchangeable as map keys.
        return o instanceof UserConstant && value.equals(((UserConstant) o).value);
    }

    @Override
    public int hashCode() {
        return 17 + 37 * value.hashCode();
    }
}

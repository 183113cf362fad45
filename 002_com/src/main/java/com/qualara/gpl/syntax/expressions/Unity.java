package com.qualara.gpl.syntax.expressions;

/**
 *
 * The constant 1 as an expression component.
 *
 */
public final class Unity extends ExpressionComponent {

    /**
     * shared package-private instance
     */
    static final Unity INSTANCE = new Unity();

    @Override
    public String toString() { return "1"; }

    /**
     * Any Unity equals any other, matching the constant hashCode below even if more than the
     * shared instance exist.
     */
    @Override
    public boolean equals(Object o) { return o instanceof Unity; }

    @Override
    public int hashCode() { return 31; }
}

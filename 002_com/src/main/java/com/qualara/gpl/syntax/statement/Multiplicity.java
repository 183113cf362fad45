package com.qualara.gpl.syntax.statement;

/**
 * How many names a statement label takes before its "=", from a minimum to a maximum.
 */
public final class Multiplicity {
    /** No names. */
    public static final Multiplicity NONE = new Multiplicity(0, 0);
    /** Exactly one name. */
    public static final Multiplicity ONE = new Multiplicity(1, 1);
    /** An optional name. */
    public static final Multiplicity OPTIONAL = new Multiplicity(0, 1);

    private final int min;
    private final int max;

    /**
     * The constructor is private and equals is not overridden, so NONE, ONE and OPTIONAL are the
     * only instances and compare by identity.
     */
    private Multiplicity(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public String toString() {
        // For example, OPTIONAL prints as [0,1].
        return "[" + min + "," + max + "]";
    }
}

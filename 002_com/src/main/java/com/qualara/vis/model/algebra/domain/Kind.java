/*
 * Defines the three kinds a domain component can have and the rules for combining them. EITHER
 * works as a wildcard that matches any kind and gives way to it, while two concrete kinds combine
 * only when they are equal.
 */
package com.qualara.vis.model.algebra.domain;

/**
 * Identifies the type of a domain component.
 */
public class Kind
{

    public static final Kind CATEGORICAL = new Kind("CATEGORICAL");

    public static final Kind CONTINUOUS = new Kind("CONTINUOUS");

    public static final Kind EITHER = new Kind("EITHER");

    private final String myName;

    private Kind(String name)
    {
        myName = name;
    }

    @Override
    public String toString()
    {
        return myName;
    }

    /**
     * Returns whichever argument is not EITHER. For example, mergeKinds(EITHER, CONTINUOUS) gives
     * CONTINUOUS, and CATEGORICAL with CONTINUOUS throws.
     */
    static Kind mergeKinds(final Kind a, final Kind b)
    {
        if (a == EITHER) return b;
        else if (b == EITHER) return a;
        else if (a.equals(b)) return a;
        else
            throw new IllegalStateException("Cannot combine different categorical and continuous");
    }

    public static boolean isCommonType(final Kind a, final Kind b)
    {
        return a == EITHER || b == EITHER || a.equals(b);
    }
}

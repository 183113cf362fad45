/*
 * Abstract package-private base listing what a range implementation must supply: endpoints, exact
 * and tolerant containment, equality with or without an epsilon, hashing and text.
 */
package com.qualara.vis.util;

@Copyright("Copyright Example Corp.")
abstract class RangeImpl {
    abstract double getMin();
    
    abstract double getMax();
    
    abstract boolean contains(double x);

    abstract boolean containsTolerantly(final double x);

    @Override
    public abstract boolean equals(Object obj);

    abstract boolean equals(Object obj, double eps);
    
    /**
     * Abstract alongside equals, so each subclass must supply a hash that matches its own
     * equality.
     */
    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();

}

package com.qualara.vis.util.format;

/**
 * An abbreviation rule specifies how an abbreviated number should be
 * formatted based on its order of magnitude
 * <p>
 * The rule is applicable if its factor is less than or equal to the
 * absolute value of the number being abbreviated. The fields prefix
 * and suffix are meant to be prepended respectively appended to the
 * formatted number.
 */
class AbbreviationRule implements Comparable {

    private final double factor;
    private final String prefix;
    private final String suffix;

    AbbreviationRule(double factor, String prefix, String suffix) {
        this.factor = factor;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public int compareTo(Object o) {
        // The order is reversed, largest factor first, so a sorted list puts the rules with the
        // biggest magnitude ahead of the rest.
        return Double.compare(((AbbreviationRule)o).factor, factor);
    }

    public double getFactor() {
        return factor;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
    /**
     * The bound is inclusive, so with a factor of 1000 the values 1000 and -1000 are both covered.
     */
    public boolean isApplicable(double value) {
        return Math.abs(value) >= factor;
    }
}

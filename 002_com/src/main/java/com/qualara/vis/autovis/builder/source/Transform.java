package com.qualara.vis.autovis.builder.source;

/**
 * The scale a numeric variable is shown on: the one that makes its distribution least skewed.
 */
public enum Transform {
    /**
     * The names match the scales that VariableInfo gives its dimension.
     */
    LINEAR, ROOT, LOG;

    /**
     * Maps a value onto this scale.
     */
    public double apply(double d) {
        // ROOT gives NaN below zero. LOG gives negative infinity at zero and NaN below it.
        switch (this) {
            case ROOT:
                return Math.sqrt(d);
            case LOG:
                return Math.log(d);
            default:
                return d;
        }
    }

    /**
     * Maps a value on this scale back to the data.
     */
    public double invert(double d) {
        switch (this) {
            case ROOT:
                // This undoes apply only for values at or above zero; ROOT never gives anything
                // below zero.
                return d * d;
            case LOG:
                return Math.exp(d);
            default:
                return d;
        }
    }
}

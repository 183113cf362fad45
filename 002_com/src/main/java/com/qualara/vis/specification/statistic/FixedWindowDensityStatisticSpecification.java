package com.qualara.vis.specification.statistic;

/**
 * Density estimate whose window is a fraction of the total cases.
 */
public class FixedWindowDensityStatisticSpecification extends DensityStatisticSpecification {
    private final static String PROPORTION = "proportion";

    /**
     * The cast picks the Double constructor, which leaves proportion unset instead of giving it a
     * default.
     */
    public FixedWindowDensityStatisticSpecification() {
        this((Double) null);
    }

    public FixedWindowDensityStatisticSpecification(double proportion) {
        this(new Double(proportion));
    }

    public FixedWindowDensityStatisticSpecification(Double proportion) {
        super();
        setProportion(proportion);
    }

    /**
     * @return The proportion of cases vs. total cases to use as a window (must be between 0 and 1 inclusive)
     */
    public Double getProportion() {
        return getAttributeAsDouble(PROPORTION);
    }

    /**
     * @param proportion The proportion of cases vs. total cases to use as a window (must be between 0 and 1 inclusive)
     * @throws IllegalArgumentException Proportion is not between 0 and 1 inclusive
     */
    public void setProportion(Double proportion) {
        if (proportion != null && (!(proportion.doubleValue() >= 0.) ||
            !(proportion.doubleValue() <= 1.))) {
            throw new IllegalArgumentException("The value for proportion is " + proportion +
                                               ", but it must be between 0 and 1 inclusive");
        }
        setAttribute(PROPORTION, proportion);
    }
}

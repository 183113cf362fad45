package com.qualara.vis.specification.statistic;

/**
 * Shared base for density statistics. Every property is stored as a named attribute, and a null
 * getter result means the attribute is not set.
 */
public abstract class DensityStatisticSpecification extends StatisticSpecification {
    private final static String KERNEL = "kernel";
    private final static String SEGMENTS = "segments";
    private final static String SCALED_TO_DATA = "scaledToData";
    private final static String BOUNDED = "bounded";
    private final static String MARRON = "marron";

    /**
     * @return True if the kernel is bounded, False if it is unbounded
     */
    public Boolean getBounded() {
        return getAttributeAsBoolean(BOUNDED);
    }

    /**
     * @param bounded True if the kernel is bounded, False if it is unbounded
     */
    public void setBounded(Boolean bounded) {
        setAttribute(BOUNDED, bounded);
    }

    /**
     * @return The kernel to use in density generation
     */
    public KernelType getKernel() {
        return getAttributeAsEnumerated(KERNEL, KernelType.class);
    }

    /**
     * @param kernel The kernel to use in density generation
     */
    public void setKernel(KernelType kernel) {
        setAttribute(KERNEL, kernel);
    }

    /**
     * @return Whether Marron and Nolan correction is on or off
     */
    public Boolean getMarron() {
        return getAttributeAsBoolean(MARRON);
    }

    /**
     * @param marron Whether Marron and Nolan correction is on or off
     */
    public void setMarron(Boolean marron) {
        setAttribute(MARRON, marron);
    }

    /**
     * @return the number of segments to use to approximate the density function
     */
    public Integer getSegments() {
        return getAttributeAsInt(SEGMENTS);
    }

    /**
     * @param segments The number of segments to use to approximate the density function
     * @throws IllegalArgumentException Segments is not greater than 0
     */
    public void setSegments(Integer segments) {
        if (segments != null && segments.intValue() <= 0) {
            throw new IllegalArgumentException("The value for segments is " + segments +
            ", but it must be greater than 0");
        }
        setAttribute(SEGMENTS, segments);
    }

    /**
     * @param scaled whether the density is scaled to the counts of the data rather than to an
     *            area of one
     */
    public void setScaledToData(boolean scaled) {
        setAttribute(SCALED_TO_DATA, scaled);
    }
}

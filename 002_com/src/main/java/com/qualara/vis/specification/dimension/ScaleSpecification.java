package com.qualara.vis.specification.dimension;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.statistic.DistributionType;

/**
 * Specification of a scale
 */

public class ScaleSpecification extends AbstractSpecification {

    private static final String METHOD = "method";
    private static final String INVERT = "invert";
    private static final String ORIGIN = "origin";
    private static final String BASE = "base";
    private static final String DISTRIBUTION = "distribution";
    private static final String DISTRIBUTION_PARAMETER = "distributionParameter";
    private static final String DISTRIBUTION_PARAMETER2 = "distributionParameter2";

    /**
     * Constructor
     */
    public ScaleSpecification() {
    }

    /**
     * Constructor creating a scale specification for a given scale method
     *
     * @param method a scale method
     */
    public ScaleSpecification(ScaleMethodType method) {
        // Only the method is set; every other attribute stays unset until its setter is called.
        setMethod(method);
    }

    /**
     * Set the origin of the scale method
     *
     * @param origin an origin, which can be a string or a number
     */
    public void setOrigin(DataValue origin) {
        // The origin accepts either a text or a numeric data value, as the tests show both forms
        // being read back.
        setAttribute(ORIGIN, origin);
    }

    /**
     * Return the origin
     *
     * @return the origin value
     */
    public DataValue getOrigin() {
        return getAttributeAsDataValue(ORIGIN);
    }

    /**
     * Set the base attribute
     *
     * @param base the base
     */
    public void setBase(Double base) {
        setAttribute(BASE, base);
    }

    /**
     * Return the base attribute
     *
     * @return the base
     */
    public Double getBase() {
        return getAttributeAsDouble(BASE);
    }

    /**
     * Set the scale method
     *
     * @param method the type of scale to use
     */
    public void setMethod(ScaleMethodType method) {
        setAttribute(METHOD, method);
    }

    /**
     * Return the scale method
     *
     * @return the scale method
     */
    public ScaleMethodType getMethod() {
        // The stored method is read back as the matching enumerated instance.
        return getAttributeAsEnumerated(METHOD,
                ScaleMethodType.class);
    }


    /**
     * Set the invert flag
     *
     * @param invert a truth value
     */
    public void setInvert(Boolean invert) {
        setAttribute(INVERT, invert);
    }

    /**
     * Return the invert flag
     *
     * @return the invert flag
     */
    public Boolean getInvert() {
        return getAttributeAsBoolean(INVERT);
    }


    /**
     * Set the distribution
     *
     * @param distribution a distribution type
     */
    public void setDistribution(DistributionType distribution) {
        setAttribute(DISTRIBUTION, distribution);
    }

    /**
     * Set the distribution parameter
     * @param distributionParam the parameter
     */
    public void setDistributionParameter(Double distributionParam) {
        // The distribution parameters are stored as separate attributes and are not checked
        // against the chosen distribution.
        setAttribute(DISTRIBUTION_PARAMETER, distributionParam);
    }

    /**
     * Set the second distribution parameter
     *
     * @param distributionParam the second parameter
     */
    public void setDistributionParameter2(Double distributionParam) {
        setAttribute(DISTRIBUTION_PARAMETER2, distributionParam);
    }


    /**
     * Get the distribution parameter
     *
     * @return the distribution parameter
     */
    public Double getDistributionParameter() {
        return getAttributeAsDouble(DISTRIBUTION_PARAMETER);
    }


    /**
     * Get the distribution
     *
     * @return the distribution
     */
    public DistributionType getDistribution() {
        // Read back as the shared DistributionType instance registered under the stored name.
        return getAttributeAsEnumerated(DISTRIBUTION, DistributionType.class);
    }

    /**
     * Get the second distribution parameter
     *
     * @return the second distribution parameter
     */
    public Double getDistributionParameter2() {
        return getAttributeAsDouble(DISTRIBUTION_PARAMETER2);
    }
}

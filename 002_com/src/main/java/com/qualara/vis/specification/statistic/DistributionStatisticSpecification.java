package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.DataValue;

/**
 * Describes a theoretical distribution. The no-argument constructor selects NORMAL.
 */
public class DistributionStatisticSpecification extends StatisticSpecification {
	
	public DistributionStatisticSpecification() {
		this(DistributionType.NORMAL);
	}
	
	public DistributionStatisticSpecification(DistributionType type) {
		super();
		setDistributionType(type);
	}
	/**
	 * @return Returns the type.
	 */
	public DistributionType getDistributionType() {
		return getAttributeAsEnumerated("distribution", DistributionType.class);
	}

	/**
	 * @param type
	 *            The distribution to compute
	 */
	public void setDistributionType(DistributionType type) {
		setAttribute("distribution", type);
	}

	/**
	 * @return Returns the distribution parameter.
	 */
	public DataValue getParameter() {
		return getAttributeAsDataValue("parameter");
	}

	/**
	 * @param parameter
	 *            The distribution parameter
	 */
	public void setParameter(DataValue parameter) {

		setAttribute("parameter", parameter);
	}
	
	/**
	 * Optional second parameter, stored under its own attribute, for distributions that need two.
	 */
	public DataValue getSecondaryParameter() {
		return getAttributeAsDataValue("secondaryParameter");
	}
	
	public void setSecondaryParameter(DataValue parameter) {
		setAttribute("secondaryParameter", parameter);
	}
    /**
     * @return the number of segments to use to approximate the density function
     */
    public Integer getSegments() {
        return getAttributeAsInt("segments");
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
        setAttribute("segments", segments);
    }

    /**
     * @param scaled whether the distribution is scaled to the counts of the data rather than to
     *            an area of one
     */
    public void setScaledToData(boolean scaled) {
        setAttribute("scaledToData", scaled);
    }
}

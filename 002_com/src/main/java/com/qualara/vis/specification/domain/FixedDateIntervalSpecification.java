package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;

import java.util.Date;

/**
 * Specification for a fixed interval between two dates.
 */
public class FixedDateIntervalSpecification extends AbstractSpecification {

    private static final String MIN = "min";
    private static final String MAX = "max";
    private static final String EXACT = "exact";

    /**
     * Constructor for the class
     */
    public FixedDateIntervalSpecification() {
    }

    /**
     * Constructor for the class
     * @param min the minimum date value for the fixed interval
     * @param max the maximum date value for the fixed interval
     */
    public FixedDateIntervalSpecification(Date min, Date max) {
        setMin(min);
        setMax(max);
    }

    /**
     * {@inheritDoc}
     */
    protected String makeName() {
        // Sets the element name used for this interval in the XML.
        return "dateInterval";
    }

    /**
     * Get the current minimum value set for this specification
     * @return a Date value
     */
    public Date getMin() {
        // Either bound can be null when no date was given.
        return getAttributeAsDate(MIN);
    }

    /**
     * Set the minimum value of this interval.
     * @param  min a Date value to use as the minimum
     */
    public void setMin(Date min) {
        setAttribute(MIN, min);
    }

    /**
     * Get the current maximum value set for this specification
     * @return a Date value
     */
    public Date getMax() {
        return getAttributeAsDate(MAX);
    }

    /**
     * Set the maximum value of this interval.
     * @param max the Date value to set as the maximum
     */
    public void setMax(Date max) {
        setAttribute(MAX, max);
    }

    /**
     * Marks the interval as exact.
     */
	public void setExact() {
		 // Sets the flag to true only; there is no way here to set false or clear it.
		 setAttribute(EXACT, true);		
	}

	/**
	 * Determines whether the range is exact.
	 * @return null if there has not been anything specified
	 */
	public Boolean getExact() {
		// Null means the flag was never set, not that the range is inexact.
		return  getAttributeAsBoolean(EXACT);
	}	
}

/*
 * Defines two confidence interval kinds, "individual" and "ofmean", as singleton EnumeratedType
 * instances.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

/**
 * The different confidence interval types.
 */
public class ConfidenceIntervalType extends EnumeratedType
{
    public static final ConfidenceIntervalType INDIVIDUAL = new ConfidenceIntervalType("individual");
    public static final ConfidenceIntervalType OF_MEAN = new ConfidenceIntervalType("ofmean");


    /**
     * Private, so the two constants are the only instances.
     */
    private ConfidenceIntervalType(String name)
    {
        super(name);
    }


    /**
     * Reports whether name matches one of the two constants, using EnumeratedType's lookup.
     */
    public static boolean contains(String name)
    {
        return EnumeratedType.contains(ConfidenceIntervalType.class, name);
    }
}

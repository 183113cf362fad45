/*
 * Defines three binning method values, "aggregate", "allDimensions" and "notResponse", as
 * singleton EnumeratedType instances that BinStatisticSpecification stores under its method
 * attribute.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

/**
 * lays out the different methods that are potentially associated with the binning statistic
 */
public class BinMethodType extends EnumeratedType
{
    public static final BinMethodType AGGREGATE = new BinMethodType("aggregate");
    public static final BinMethodType ALL_DIMENSIONS = new BinMethodType("allDimensions");
    public static final BinMethodType NOT_RESPONSE = new BinMethodType("notResponse");


    /**
     * Resolves a stored name such as "notResponse" back to its constant through EnumeratedType.
     */
    public static BinMethodType get(String value)
    {
        return EnumeratedType.get(value, BinMethodType.class);
    }


    /**
     * Private, so the three constants are the only instances.
     */
    private BinMethodType(String name)
    {
        super(name);
    }

    /**
     * Reports whether name matches one of the three constants.
     */
    public static boolean contains(String name)
    {
        return EnumeratedType.contains(BinMethodType.class, name);
    }
}

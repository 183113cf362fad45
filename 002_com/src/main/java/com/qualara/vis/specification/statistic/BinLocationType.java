/*
 * Defines two bin location values, "grid" and "centroid", as singleton EnumeratedType instances
 * that BinStatisticSpecification stores under its location attribute.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

/**
 *lays out the type of location that is used in the binning statistic.
 */
public class BinLocationType extends EnumeratedType
{
    public static final BinLocationType GRID = new BinLocationType("grid");
    public static final BinLocationType CENTROID = new BinLocationType("centroid");


    /**
     * Private, so these two constants are the only instances.
     */
    private BinLocationType(String name)
    {
        super(name);
    }


    /**
     * Looks up the constant whose name equals value through EnumeratedType.
     */
    public static BinLocationType get(String value)
    {
        return EnumeratedType.get(value, BinLocationType.class);
    }


    /**
     * Reports whether name matches one of the two constants.
     */
    public static boolean contains(String name)
    {
        return EnumeratedType.contains(BinLocationType.class, name);
    }
}

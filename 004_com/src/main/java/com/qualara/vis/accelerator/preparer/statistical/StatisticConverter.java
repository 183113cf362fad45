/*
 * Maps a SummaryType to the StatisticType of the same name by a chain of equals checks, one for
 * each of the eight handled constants, returning on the first match. Any other summary type ends
 * in an IllegalArgumentException, and a null type fails with a NullPointerException at the first
 * comparison.
 */
package com.qualara.vis.accelerator.preparer.statistical;

import com.qualara.vis.accelerator.StatisticType;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

/**
 * Converts {@link SummaryType} to {@link StatisticType}.
 */
@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of IBM\r\n" +
        "\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
        "\r\n")
public final class StatisticConverter
{
    /**
     * Private constructor: the class is used only through its static method.
     */
    private StatisticConverter()
    {
    }

    /**
     * Returns the {@link StatisticType} for the specified {@link SummaryType}.
     *
     * @param type the summary type
     * @return the corresponding statistic type
     * @throws IllegalArgumentException if there is no matching statistic type
     */
    public static StatisticType getStatistic(SummaryType type)
    {
        // The checks are independent, so their order does not change the result: each handled
        // constant matches exactly one branch.
        if (type.equals(SummaryType.MEAN))
        {
            return StatisticType.MEAN;
        }
        if (type.equals(SummaryType.SUM))
        {
            return StatisticType.SUM;
        }
        if (type.equals(SummaryType.MEDIAN))
        {
            return StatisticType.MEDIAN;
        }
        if (type.equals(SummaryType.MAX))
        {
            return StatisticType.MAX;
        }
        if (type.equals(SummaryType.MIN))
        {
            return StatisticType.MIN;
        }
        if (type.equals(SummaryType.COUNT))
        {
            return StatisticType.COUNT;
        }
        if (type.equals(SummaryType.SD))
        {
            return StatisticType.SD;
        }
        if (type.equals(SummaryType.MODE))
        {
            return StatisticType.MODE;
        }
        // Reached for every summary type outside the eight mapped above, so a caller that adds a
        // new summary type gets this exception until a branch is added here.
        throw new IllegalArgumentException("Unrecognized summary type: " + type);
    }
}

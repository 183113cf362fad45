/*
 * Statistic specification subtype that adds no members of its own.
 */
package com.qualara.vis.specification.statistic;

public class ParetoAcceptanceStatisticSpecification extends StatisticSpecification {
}

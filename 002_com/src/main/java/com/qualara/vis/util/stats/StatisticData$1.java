/*
 * Declares an empty package-private class holding no fields or methods.
 */
package com.qualara.vis.util.stats;

class StatisticData$1 {
}

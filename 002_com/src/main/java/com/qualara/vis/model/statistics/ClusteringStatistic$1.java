/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.model.statistics;

class ClusteringStatistic$1 { }

/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qualara.vis.modelviewer.view.cluster;

class ClusterComparisonView$1 {}

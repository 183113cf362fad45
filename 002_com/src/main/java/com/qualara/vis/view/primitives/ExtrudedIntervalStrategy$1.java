/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.qualara.vis.view.primitives;

class ExtrudedIntervalStrategy$1 {}

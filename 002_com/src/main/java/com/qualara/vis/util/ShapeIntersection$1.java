/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package com.qualara.vis.util;

class ShapeIntersection$1 {}

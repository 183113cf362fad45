/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package com.qualara.vis.action.axis;

class AxisScaleHelper$1
{
}

/*
 * Maps each value to a percentage of the largest absolute bound of the data range, so setDataRange
 * must be called before transforming. It accepts no parameters.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.Range;

class ScaleTransformPercent extends ScaleTransform {
    private double value100Percent;

    public double transform(final double value) {
        return value / value100Percent * 100.0D;
    }

    public double inverseTransform(final double coordinate) {
        return coordinate * value100Percent / 100.0D;
    }

    public boolean isInverted() {
        return false;
    }

    public void setParameter(final String key, final String value) throws
        BadParameterException
    {
        throw new BadParameterException("key", key);
    }

    void setDataRange(final Range dataRange) {
        // Example: a range of -50 to 20 gives 50, so transform(25) returns 50 and
        // inverseTransform(50) returns 25.
        value100Percent = Math.max(Math.abs(dataRange.getMin()), Math.abs(dataRange.getMax()));
    }

    public String toString() {
        return super.toString() + "[value100Percent=" + value100Percent + "]";
    }
}

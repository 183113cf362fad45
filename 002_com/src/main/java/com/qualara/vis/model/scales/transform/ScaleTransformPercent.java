package com.qualara.vis.model.scales.transform;

import com.qualara.vis.util.Range;

/**
 * Transforms data values into percent coordinates, where 100 percent is the
 * largest absolute value of the data range. The transformed values lie
 * between -100 and 100.
 */
public class ScaleTransformPercent implements ScaleTransform {

    /**
     * This field is 0 until setDataRange is called. A range of all zeros also keeps it 0, and then
     * transform returns NaN or an infinity.
     */
    private double value100Percent;

    public double transform( final double value ) {
        return value / value100Percent * 100.0;
    }
    
    public double inverseTransform( final double value ) {
        return value * value100Percent /100.0;
    }

    public boolean isInverted() {
        return false;
    }

    public void setDataRange( final Range range ) {
        // The larger absolute end sets 100 percent, so on a range of -162 to 81, the value -162
        // maps to -100.
        value100Percent = Math.max(
                Math.abs( range.getMin() ), Math.abs( range.getMax() ) );
    }

    @Override
    public String toString() {
        return super.toString() + "[value100Percent="
                + value100Percent + "]";
    }

}

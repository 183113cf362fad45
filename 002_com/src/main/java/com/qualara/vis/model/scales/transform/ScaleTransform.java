package com.qualara.vis.model.scales.transform;

import com.qualara.vis.util.Range;

/**
 * A ScaleTransform specifies how to transform data values into transformed
 * coordinates and back into data values.
 */
public interface ScaleTransform {

    /**
     * Transforms that depend on the data range read it here, and they need it before transform is
     * called.
     */
    public void setDataRange( final Range dataRange );
    /**
     * Transforms a data value.
     *
     * @param value -- The data value to transform
     * @return The transformed value.
     */
    public double transform( final double value );

    /**
     * Returns the data value for a transformed value.
     *
     * @param value -- The transformed value.
     * @return The value in data coordinates.
     */
    public double inverseTransform( final double value );

    /**
     * Returns <code>true</code> if this transform is inverted.
     *
     * @return <code>true</code> if this transform is inverted
     */
    public boolean isInverted();
}

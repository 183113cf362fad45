/*
 * Declares a pluggable coordinate transform: string parameters configure it, transform maps
 * coordinate arrays forward, and inverseTransform maps them back or fails when no inverse exists.
 */
package com.qualara.vis.extendable;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringConstants;

import java.awt.geom.NoninvertibleTransformException;

@Copyright(StringConstants.COPYRIGHT)
public interface Transforming {

    public int getMinimumInputCoordinateCount();

    /**
     * Signals a rejected parameter name or value by throwing IllegalArgumentException.
     */
    public void setParameter(String name, String value)
            throws IllegalArgumentException;

    public float[][] transform(float coords[][], boolean isGraphicDataFiltered);

    public float[][] inverseTransform(float coords[][])
            throws NoninvertibleTransformException;

    public boolean isSquare();
}

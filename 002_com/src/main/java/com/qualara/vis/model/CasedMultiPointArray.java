/*
 * Holds several point arrays that share one Cases mapping. The first array, or null when the array
 * is empty, serves the inherited single-array accessors. clone clones each non-null element into a
 * new array and keeps the same Cases object.
 */
package com.qualara.vis.model;

import com.qualara.vis.util.PointArray;

public class CasedMultiPointArray extends CasedPointArray {

    private final PointArray[] multiPoints;

    public CasedMultiPointArray(PointArray[] multiPoints, Cases cases) {
        // With an empty array the inherited points field is null.
        super(multiPoints.length > 0 ? multiPoints[0] : null, cases);
        this.multiPoints = multiPoints;
    }

    public PointArray[] getMultiPoints() {
        return multiPoints;
    }

    @Override
    public Object clone() {
        return new CasedMultiPointArray(cloneArray(multiPoints), getCases());
    }

    private static PointArray[] cloneArray(PointArray[] array) {
        PointArray[] result = new PointArray[array.length];
        for ( int i = 0; i < result.length; i++ ) {
            if (array[i] != null) {
                result[i] = (PointArray) array[i].clone();
            }
        }
        return result;
    }
}

/*
 * Builds a transform that moves points back by offset along offsetVector. It returns a
 * MatrixTransform translate for three components, an OurAffineTransform translate for two, and a
 * new plain OurAffineTransform for a null vector, a zero offset or any other length.
 */
package com.qualara.vis.view.transform;

public class TransformFactory {
    public static Transform makeReverseOffsetTransform(float[] offsetVector, float offset) {
        if (offset==0 || offsetVector==null) {
            return new OurAffineTransform();
        }
        // The offset is negated, so each axis shifts by -offset*v. For example, vector {1,1} with
        // offset 0.5 moves (1,1) to (0.5,0.5).
        offset = -offset;

        if (offsetVector.length == 3) {
            return MatrixTransform.makeTranslate(offset * offsetVector[0], offset * offsetVector[1], offset * offsetVector[2]);
        } else if (offsetVector.length == 2) {
            OurAffineTransform transform = new OurAffineTransform();
            transform.translate(offset * offsetVector[0], offset * offsetVector[1]);
            return transform;
        }
        return new OurAffineTransform();
    }
}

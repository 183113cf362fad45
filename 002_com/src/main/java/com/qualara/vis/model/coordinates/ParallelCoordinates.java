/*
 * Adds a parallel-coordinates step that maps every dimension of the chained system onto a 2D
 * plane.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.ParallelTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

public class ParallelCoordinates extends Coordinates {

    public ParallelCoordinates(Coordinates chained) {
        super(chained);
    }

    @Override
    public Transform getBaseTransform(Dimension2D labelSize, Range yminmax, Range xminmax) {
        // The transform is sized by the predecessor's dimension count, while this node itself
        // reports exactly two.
        return new ParallelTransform( getChained().getNumDimensions() );
    }

    @Override
    public int getNumDimensions() {
        return 2;
    }

    /**
     * Always true, like projectsInto2D below, whatever the chained node answers.
     */
    @Override
    public boolean requiresInsideAxes() {
        return true;
    }

    @Override
    public boolean projectsInto2D() {
        return true;
    }
}

/*
 * Base for 3D drawing objects that lie at one depth z and have x and y extents fixed when they are
 * built. Such an object is never cut by a clipping plane: it is either kept whole or dropped.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.Range;

abstract class ConstantZGraphics3DObject extends Graphics3DObject {

    private Range xExtent;

    private Range yExtent;

    protected ConstantZGraphics3DObject(GraphicsState state, float z, int index, ItemInfo currentInfo,
            Range xExtent, Range yExtent) {
        super(state, z, index, currentInfo);
        this.xExtent = xExtent;
        this.yExtent = yExtent;
    }

    @Override
    protected Range getXExtent() {
        return xExtent;
    }

    @Override
    protected Range getYExtent() {
        return yExtent;
    }

    @Override
    public boolean isSplittable() {
        return false;
    }

    @Override
    public Graphics3DObject split(ClippingPlane clippingPlane) {
        // The object is kept whole if any of its points at depth z lies inside the plane.
        // Otherwise null is returned, which drops it.
        if (clippingPlane.someInside(getPoints(), z)) {
            return this;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return super.toString() + "X:" + xExtent.toString() + "Y:" + yExtent.toString() + "Z:" + z;
    }
}

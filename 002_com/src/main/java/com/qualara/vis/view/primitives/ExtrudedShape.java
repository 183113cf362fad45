package com.qualara.vis.view.primitives;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.view.renderers.RendererContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Associates all parts that comprise an
 * extruded interval.
 */
class ExtrudedShape {

    private Shape3D front;
    private Shape3D back;
    /**
     * The side shapes are copied into this class's own list, so later changes to the caller's
     * collection do not affect it.
     */
    private Collection extruded = new LinkedList();

    ExtrudedShape(Shape3D front, Shape3D back, Collection extruded) {
        this.back = back;
        this.front = front;
        this.extruded.addAll(extruded);
    }

    public Shape3D getFront() {
        return front;
    }

    public void setFront(Shape3D front) {
        this.front = front;
    }

    public Shape3D getBack() {
        return back;
    }

    public void setBack(Shape3D back) {
        this.back = back;
    }

    public Collection getExtruded() {
        return Collections.unmodifiableCollection(extruded);
    }

    public void addExtruded(Collection shapes) {
        this.extruded.addAll(shapes);
    }

    /**
     * Draw the item on the given processor, using the given
     * renderer context.  The front and back faces are filled
     * and stroked first, then the extruded side shapes are
     * filled and stroked with pattern index 0.
     */
    public void draw(GraphicsProcessor g, RendererContext context, ItemInfo info, IntervalPrimitive intervalPrimitive) {
        // The front is drawn before the part key is set, so it keeps whatever part the caller put
        // in the info.
        intervalPrimitive.fillAndStroke(g, front, context, info);

        if (info!=null) {
            info.put(ItemInfo.PART_KEY, "back");
        }
        intervalPrimitive.fillAndStroke(g, back, context, info);

        if (extruded!=null) {
            if (info!=null) {
                info.put(ItemInfo.PART_KEY, "side");
            }
            // Side shapes are drawn with pattern 0, and the caller's pattern index is restored
            // afterwards.
            int oldPattern = context.getPatternIndex();
            context.setPatternIndex(0);
            for (Iterator iterator = extruded.iterator(); iterator.hasNext();) {
                Shape3D shape = (Shape3D) iterator.next();
                intervalPrimitive.fillAndStroke(g, shape, context, info);
            }
            context.setPatternIndex(oldPattern);
        }
    }
}

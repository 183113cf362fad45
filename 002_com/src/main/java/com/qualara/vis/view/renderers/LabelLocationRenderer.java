/*
 * Places a label along one axis. apply converts the value to a canonical position, clamps it to
 * [0,1] when pegged, and stores it as the x position when role is "x" and as the y position for
 * any other role. A position still outside the unit range sets that coordinate to NaN instead.
 * Both methods cast the context to LabelRendererContext, so they need one.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Range;

import java.util.Collections;
import java.util.Map;

final class LabelLocationRenderer extends Renderer {
    private final String role;

    public LabelLocationRenderer(String name,String role, boolean peg) {
        super(name, peg,null, false);
        this.role = role;
    }

    public void apply(double value, String string, RendererContext context) {
        float v = getScale().toCanonical(value, string);
        if(peg && v < 0)
            v = 0;
        if(peg && v > 1) 
            v = 1;
        if (!Range.UNIT.contains(v)) {
            applyDefault(context);
            return;       
        }
        LabelRendererContext labelContext = (LabelRendererContext)context;
        if(role.equals("x")) {
            labelContext.setXPosition(v);
        }
        else {
            labelContext.setYPosition(v);
        }
    }

    public boolean needsValueAsString() {
        return getScale().isCategorical();
    }

    protected void applyDefault(RendererContext context) {
        LabelRendererContext labelContext = (LabelRendererContext)context;
        if(role.equals("x")) {
            labelContext.setXPosition(Double.NaN);
        }
        else {
            labelContext.setYPosition(Double.NaN);
        }
    }

    /**
     * Returns an empty map, because positions come straight from the scale and this class does no
     * category lookup.
     */
    Map makeCategoriesMap() {
        return Collections.EMPTY_MAP;
    }
}

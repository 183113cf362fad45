/*
 * Turns a scale value into a rotation angle on the renderer context. The canonical value is
 * clamped to the unit range when pegging is on, interpolated between low and high degrees, and
 * converted to radians. A value outside the unit range falls back to the missing angle, or to
 * zero.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.util.Collections;
import java.util.Map;

/**
 * Makes rotations out of interval values.
 */
final class RotationRenderer extends Renderer {

    private double low = 0;
    private double high = 360;
    private final Double missing;

    RotationRenderer(String id, double low, double high, Double missing, boolean stabilizeOutput) {
        super(id, stabilizeOutput, null, false);
        this.low = low;
        this.high = high;
        this.missing = missing;
    }

    public void apply(double dval, String sval, RendererContext ctx) {
        double v = getScale().toCanonical(dval, sval);
        if (peg && v < 0) {
            v = 0d;
        }
        if (peg && v > 1d) {
            v = 1d;
        }
        if (!Range.UNIT.contains(v)) {
            applyDefault(ctx);
            return;
        }
        // convert degrees to radians
        float angle = (float) (Math.PI * SMath.interpolate(v, low, high) / 180.0);
        ctx.setRotation(angle);
    }

    public boolean needsValueAsString() {
        return getScale().isCategorical();
    }

    /**
     * The missing value is converted from degrees to radians, as in apply.
     */
    protected void applyDefault(RendererContext ctx) {
        ctx.setRotation((missing == null) ? 0f : (float) (Math.PI * missing.doubleValue() / 180.0));
    }

    /**
     * Rotation keeps no category table, so an empty map is returned.
     */
    Map makeCategoriesMap() {
        return Collections.EMPTY_MAP;
    }
}

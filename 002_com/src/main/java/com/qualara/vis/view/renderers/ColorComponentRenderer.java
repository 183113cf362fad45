/*
 * Sets a single color component in the rendering context, selected by component, rather than a
 * whole color. The value comes from the categories map on a categorical scale, or from the
 * canonical position combined with the low and high values otherwise. When the value is missing,
 * each affected target gets the configured missing number, or NaN when none was given.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.SMath;

//renders a single color component instead of a whole color

final class ColorComponentRenderer extends ColorRenderer {
    private final int component;
    private final Double missing;
    private float[] c = {1, 1, 1, 1};
    private float[] d = {1, 1, 1, 1};

    ColorComponentRenderer(String name, int component, Double low, Double high, Double missing, ColorAffectType affects,
                           boolean peg) {
        super(name, low, high, affects, peg, null);
        this.component = component;
        this.missing = missing;
        //for the hue component, unset low/high values default to the hues of the low/high colors
        if (component == 0) {
            if (low == null)
                setLowValue(getHue(getLowColor()));
            if (high == null)
                setHighValue(getHue(getHighColor()));
        }
    }

    /**
     * On categorical scales the canonical value is ignored and the string is looked up in the
     * categories map, whose entries are Doubles. On other scales, the canonical position that
     * apply passes in goes to SMath.interpolate along with lowValue and highValue.
     */
    protected void applyColor(float doubleValue, String stringValue, RendererContext context, ColorAffectType type) {
        float v;

        if (getScale().isCategorical()) {
            v = ((Double) getCategoriesMap().get(stringValue)).floatValue();
        } else {
            v = SMath.interpolate(doubleValue, getLowValue(), getHighValue());
        }
        context.setColorComponent(type, component, v);
    }

    /**
     * Fill and stroke are checked independently, so a renderer that affects BOTH writes the
     * missing value into both targets.
     */
    protected void applyDefault(RendererContext context) {
        if (affectsFill(context)) {
            if (missing != null)
                context.setColorComponent(ColorAffectType.FILL, component, missing.floatValue());
            else
                context.setColorComponent(ColorAffectType.FILL, component, Float.NaN);
        }
        if (affectsStroke(context)) {
            if (missing != null)
                context.setColorComponent(ColorAffectType.STROKE, component, missing.floatValue());
            else
                context.setColorComponent(ColorAffectType.STROKE, component, Float.NaN);
        }
    }


    public String toString() {
        return "HSBRenderer{" +
                "component=" + component +
                ", c=" + c +
                ", d=" + d +
                '}';
    }

}

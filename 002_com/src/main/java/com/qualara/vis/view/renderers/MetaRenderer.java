package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.interaction.DrillDownType;

import java.util.Collections;
import java.util.Map;

/**
 * Used for tooltips and dynamic linking, a MetaRenderer
 * merely adds a specified meta value to the RendererContext.
 */
final class MetaRenderer extends Renderer {
    private final DrillDownType type; // defaults to ON_CLICK
    private final String function;
    MetaRenderer(String name, DrillDownType type, String function, boolean peg) {
        super(name, peg, null, false);
        // A null drill-down type falls back to ON_CLICK, so the meta key is never null.
        this.type = type == null ? DrillDownType.ON_CLICK : type;
        this.function = function;
    }
    public void apply(String label, RendererContext context) {
        apply(Double.NaN, label, context);
    }
    protected void apply(double value, String string, RendererContext context) {
        context.addMeta(type.toString(), string);
        // The function is stored under the type name plus "_function", e.g. "ON_CLICK_function".
        if(function!=null) context.addMeta(type.toString()+"_function",function);
    }
    protected void applyDefault(RendererContext context) {
        // Missing data still records the key, with a null value.
        context.addMeta(type.toString(),null);
    }

    public boolean needsValueAsString() {
        return true;
    }

    /**
     * Has no categories map.
     */
    Map makeCategoriesMap() {
        return Collections.EMPTY_MAP;
    }

}

package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Range;

import java.util.Collections;
import java.util.Map;

/**
 * Renders a contribution to the offset vector of a rendering context.
 */
final class OffsetRenderer extends Renderer {

    private Length low = new Length("1px");// In pixels or any other unit, inch, cm, mm for example
    private Length high = new Length("10px");// In pixels or any other unit, inch, cm, mm for example
    private final Length missing;

    /**
     * @param low  Can be null => default 1px
     * @param high Can be null => default 10px
     */
    OffsetRenderer(String name, Length low, Length high,Length missing, boolean peg) {
        super(name, peg, null, true);
        this.missing=missing;
        if (low != null) this.low = low;
        if (high != null) this.high = high;
    }

    public void apply(double value, String string, RendererContext context) {
        double v = getScale().toCanonical(value, string);
        if (peg) {
            // When pegged, out-of-range values are clamped to 0..1; otherwise the values outside
            // the unit range are dropped below.
            if(v < 0) v = 0.0d;
            if(v > 1) v = 1.0d;
        }
	    if(!Range.UNIT.contains(v)) return;

        // Both ends are converted against the context's 100% width before interpolation.
        double lowValue = low.getValueAsFraction(context.getValue100percentX());
        double highValue = high.getValueAsFraction(context.getValue100percentX());
        // Linear interpolation: v=0.5 with the defaults 1px and 10px gives 5.5px.
        context.offset((float) (v * highValue + (1 - v) * lowValue));
    }

    protected void applyDefault(RendererContext context) {
        if(missing!=null) {
            // With no missing length set, missing data adds no offset.
            context.offset((float) missing.getValueAsFraction(context.getValue100percentX()));
        }
    }

    public boolean needsValueAsString() {
        return getScale().isCategorical();
    }

    public boolean needsOffsetVector() {
        return true;
    }

    /**
     * @return An empty map.
     */
    Map makeCategoriesMap() {
        return Collections.EMPTY_MAP;
    }
}

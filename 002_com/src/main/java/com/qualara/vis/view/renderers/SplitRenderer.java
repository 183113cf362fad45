/*
 * A renderer that only carries a split-by field: it applies nothing to the context, requires
 * categorical data passed as strings, and returns an empty categories map.
 */
package com.qualara.vis.view.renderers;

import java.util.Collections;
import java.util.Map;

public final class SplitRenderer extends Renderer {

    public SplitRenderer(final String splitBy) {
        super(splitBy, false, null, false);
    }

    public void apply() {}

    public void apply(double value, String category, RendererContext context) {}

    protected void applyDefault(RendererContext context) {}

    public boolean mustBeCategorical() {
        return true;
    }

    public boolean needsValueAsString() {
        return true;
    }

    Map makeCategoriesMap() {
        return Collections.EMPTY_MAP;
    }
}

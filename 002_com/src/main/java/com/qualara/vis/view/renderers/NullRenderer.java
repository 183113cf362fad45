/*
 * Stands in for an inactive renderer: its apply, splitter and shader methods do nothing, it needs
 * no range and no string value, and its categories map is empty, so any context passed through it
 * comes back unchanged.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.elementTable.GeometryTable;

import java.util.Collections;
import java.util.Map;

/**
 * Renderer used for inactive renderers.
 */
final class NullRenderer extends Renderer {
    NullRenderer() {
        super("null", false, null, false);
    }

    public void apply() {
    }

    public void apply(double value, String string, RendererContext context) {
    }

    protected void applyDefault(RendererContext context) {

    }

    public void applySplittersToContext(GeometryTable table, int column, RendererContext context) throws VisualizationException {

    }

    public void applyShadersToContext(GeometryTable table, int column, int row, RendererContext context) throws VisualizationException {

    }


    public boolean needsRange() {
        return false;
    }

    boolean needsValueAsString() {
        return false;
    }

    Map makeCategoriesMap() {
        return Collections.EMPTY_MAP;
    }
}

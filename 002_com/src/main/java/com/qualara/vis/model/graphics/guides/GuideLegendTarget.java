/*
 * Legend entry that stands for a guide. It keeps its own identifier and link string and forwards
 * bounds, fixed-glyph sizing, style, ticks, glyphs, fill and line flags, and 100% sizing to the
 * wrapped Guide. Variable glyphs, size effects, two colours and renderers are turned off here.
 * Because its createCombinedLegend returns null, as an existing entry in a LegendGraphic it never
 * absorbs a new entry.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.view.primitives.Legendable;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class GuideLegendTarget implements Legendable {
    private final Identifier targetItem;
    private final String link;
    /**
     * Must not be null: the forwarding methods dereference it without checking.
     */
    private final Guide guideSpec;

    public GuideLegendTarget(Identifier targetItem, String link, Guide graphic) {
        this.targetItem = targetItem;
        this.link = link;
        this.guideSpec = graphic;
    }

    public Rectangle2D getTargetBounds() {
        return guideSpec.getTargetBounds();
    }

    /**
     * Returns the target identifier given to the constructor, not the wrapped guide's identifier.
     */
    public Identifier getIdentifier() {
        return targetItem;
    }

    public boolean isFixedGlyphSize() {
        return guideSpec.isFixedGlyphSize();
    }

    public String getLink() {
        return link;

    }

    public Style getStyle() {
        return guideSpec.getStyle();
    }

    public String getStylePartName() {
        return null;
    }

    /**
     * Through Guide.getTicks, this is always the single tick built from the guide's name.
     */
    public List getTicks() throws VisualizationException {
        return guideSpec.getTicks();
    }

    public boolean isFillable() {
        return guideSpec.isFillable();
    }

    public boolean isLine() {
        return guideSpec.isLine();
    }

    public void set100percentSize(RendererContext context) {
        guideSpec.set100percentSize(context);
    }

    public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
        return guideSpec.getGlyphs(lineStyle, fillStyle);
    }

    public boolean isVariableGlyph() {
        return false;
    }

    public Legendable createCombinedLegend(Legendable target) {
        return null;
    }

    public boolean isSizeAffecting() {
        return false;
    }

    public void applyRenderers(double dataValue, String stringValue, RendererContext symbolContext) {
    }

    public boolean isUsingTwoColors() {
        return false;
    }
}

/*
 * Lists what a legend needs from an element to show an entry for it. That covers its identity,
 * style and glyph shapes, the hooks that apply data values to a RendererContext, the ticks to
 * list, and flags for glyph size, color count, line form and filling.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A Legendable object is one which may be included within a legend
 *
 *
 */
public interface Legendable {
	public boolean isUsingTwoColors();
	public void applyRenderers(double dataValue, String stringValue, RendererContext symbolContext) throws VisualizationException;
	public boolean isSizeAffecting();
	public boolean isFixedGlyphSize();
	public Identifier getIdentifier();
	public void set100percentSize(RendererContext context);
	public Style getStyle();
	public boolean isLine();
	public Shape [] getGlyphs(Style lineStyle, Style fillStyle);
	public String getStylePartName();
	public boolean isVariableGlyph();
	public Legendable createCombinedLegend(Legendable other);
	public boolean isFillable();
	public List getTicks() throws VisualizationException;
    Rectangle2D getTargetBounds();
}

/*
 * Presents a single element graphic as a legend entry. It reports the graphic's style, fill and
 * line flags and glyphs, and gives one tick labelled with the element's name or identifier. It
 * never combines with another legendable.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.geometry.AreaGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.IntervalGraphic;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.graphics.geometry.PolygonGraphic;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.primitives.ElementPrimitive;
import com.qualara.vis.view.primitives.Legendable;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ElementLegendTarget implements Legendable {
	private final Identifier identifier;
	final ElementGraphic target;
	
	public ElementLegendTarget(Identifier identifier, 
			ElementGraphic target) {
		super();
		this.identifier = identifier;
		this.target = target;
	}

	public Rectangle2D getTargetBounds(){
		Rectangle2D bounds = target.getBounds();

		// Falls back to a 1000 by 1000 rectangle at the origin when the graphic has no bounds.
		return bounds == null ? new Rectangle(0, 0, 1000, 1000) : bounds; 
	}
	
	public boolean isFixedGlyphSize()
	{
		// Interval, polygon and area graphics have a fixed glyph size; every other element type,
		// points included, does not.
		if (!(target instanceof IntervalGraphic)&&
			!(target instanceof PolygonGraphic)&&
			!(target instanceof AreaGraphic)){
			return false;
		}
		return true;
	}
	
	public Identifier getIdentifier() {
		return identifier;
	}

	public Style getStyle() {
		return target.getLegendStyle();
	}

	public String getStylePartName() {
		return null;
	}

	public List getTicks() throws VisualizationException {
		String textOfElement =target.getName();
		// A null name falls back to the identifier's id.
		if(textOfElement==null)
			textOfElement=target.getIdentifier().getId();
		//just pick the top of the bounds, since we don't know what they are after the transform
		return Collections.singletonList(new Tick(0, 0.5f, new AString(textOfElement)));
	}

	public boolean isFillable() {
		return target.isFillable();
	}

	public boolean isLine() {
		return target.isLine();
	}

	public void applyRenderers(double min, String label,
			RendererContext context) throws VisualizationException {
		//ignored
	}

	public void set100percentSize(RendererContext context) {
		List primitives = target.getPrimitives();
		// A graphic with no primitives is left unchanged, and primitives that are not element
		// primitives are skipped.
		if(primitives==null) return;
		for (Iterator iter = primitives.iterator(); iter.hasNext();) {
			Primitive primitive = (Primitive) iter.next();
			if(primitive instanceof ElementPrimitive){
				((ElementPrimitive)primitive).apply100PercentSizes(context);
			}
		}

	}

	public Shape[] getGlyphs(Style preferredLineStyle, Style preferredFillStyle) {
		return target.getGlyphs(preferredLineStyle, preferredFillStyle);
	}
	public boolean isVariableGlyph() {
		return false;
	}
	public boolean isSizeAffecting() {
		// Only point graphics count as affecting size.
		return target instanceof PointGraphic;
	}
	public boolean isUsingTwoColors() {
		return false;
	}
	
	public Legendable createCombinedLegend(Legendable l) {
		// Always null, so this target never merges; CombinedAestheticLegendTarget also returns
		// null when given one.
		return null;
	}
	
	
}

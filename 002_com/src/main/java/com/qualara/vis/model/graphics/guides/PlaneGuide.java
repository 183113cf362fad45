/*
 * Describes a plane guide whose only parameter is "normal", which must be "x", "y" or "z".
 * createBaseGraphic uses "z" when no normal was set and hands the value to a PlaneGuideGraphic.
 * Its legend glyph is a square fill shape with no line shape, and isFixedGlyphSize reports true.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;

public class PlaneGuide extends Guide {
	public PlaneGuide(Identifier id) {
		super(id, null);
	}

	protected void checkParameter(String name, String value) throws BadParameterException {
		// Any other parameter name is rejected first, so the value check below only ever sees a
		// "normal" value.
		if (!name.equals("normal"))
			throw new BadParameterException("name", name);
		if (!value.equals("x") && !value.equals("y") && !value.equals("z"))
			throw new BadParameterException(name, value);
	}

	public GuideGraphic createBaseGraphic(ScaleSystemManager coordinateSystem, Cell rootCell) {
		String normal = "z";
		if (parameters.containsKey("normal"))
			normal = (String) parameters.get("normal");
		return new PlaneGuideGraphic(this, coordinateSystem, rootCell, normal);
	}

	public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
		return new Shape[] { null, SymbolMaker.make("square", 4, 0, 1) };
	}

	public boolean isFixedGlyphSize() {
		return true;
	}
}

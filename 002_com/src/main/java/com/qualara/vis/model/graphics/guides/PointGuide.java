/*
 * Collects the parameters of a reference point and builds a PointGuideGraphic from its x, y and z
 * values, any of which may be missing. checkParameter accepts only the listed names and sets no
 * rules between them. The graphic gets the guide's z order, and the legend glyph is a circle made
 * with the fill style.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.util.Arrays;
import java.util.List;

public class PointGuide extends Guide {
	/**
	 * "coordinates" passes the check but is not passed on by createBaseGraphic.
	 */
	private final static List validParameters = Arrays.asList(new String[] { "x", "y", "z", "coordinates" });


	public PointGuide(Identifier id, AString name) {
		super(id, name);
	}

	protected void checkParameter(String name, String value) throws BadParameterException {
		if (!validParameters.contains(name))
			throw new BadParameterException("name", name);
	}

	public GuideGraphic createBaseGraphic(ScaleSystemManager coordinateSystem, Cell rootCell) {
		String x, y;
		// Parameters that were never set come back as null here, and the graphic then places the
		// point at canonical 0.5 on that axis.
		x = (String) parameters.get("x");
		y = (String) parameters.get("y");
		String z = (String) parameters.get("z");
		PointGuideGraphic pointGuideGraphic = new PointGuideGraphic(this, coordinateSystem, rootCell, x, y, z);
		pointGuideGraphic.setZDrawOrder(getZOrder());
		return pointGuideGraphic;
	}

	public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
		return new Shape[] { null, SymbolMaker.getInstance(fillStyle, "circle").makeShape() };
	}

	public boolean isFixedGlyphSize() {
		return false;
	}
}

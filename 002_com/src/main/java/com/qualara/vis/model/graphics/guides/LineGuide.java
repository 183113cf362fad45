/*
 * Holds the parameters of a straight reference line and turns them into a LineGuideGraphic.
 * checkParameter accepts only the listed names and rejects combinations that pin the same axis
 * twice. createBaseGraphic then copies a single "x" or "y" into both ends of the line and builds
 * the graphic with the guide's z order.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.Arrays;
import java.util.List;

public class LineGuide extends Guide {
	/**
	 * "coordinates" passes the check but is never read by createBaseGraphic.
	 */
	private final static List validParameters = Arrays.asList(new String[] { "x1", "y1", "x2", "y2", "x", "y", "z", "coordinates" });
	/**
	 * Passed to the graphic. When it is true, the graphic registers itself with the scale system
	 * so that its end values can widen the axis ranges.
	 */
	private final boolean affectsRange;

	public LineGuide(Identifier id, AString name, boolean affectsRange) {
		super(id, name);
		this.affectsRange = affectsRange;
	}

	protected void checkParameter(String name, String value) throws BadParameterException {
		if (!validParameters.contains(name))
			throw new BadParameterException("name", name);
		// Catches "x" set after either end value, and an end value set after "x", so the order of
		// the calls does not matter; the check for y below works the same way.
		if (name.equals("x") && (parameters.containsKey("x1") || parameters.containsKey("x2")) || parameters.containsKey("x") && (name.equals("x1") || name.equals("x2")))
			throw new BadParameterException(name, value);
		if (name.equals("y") && (parameters.containsKey("y1") || parameters.containsKey("y2")) || parameters.containsKey("y") && (name.equals("y1") || name.equals("y2")))
			throw new BadParameterException(name, value);
		// "x" and "y" together would fix both ends to a single point, so they exclude each other.
		if (name.equals("y") && parameters.containsKey("x") || name.equals("x") && parameters.containsKey("y"))
			throw new BadParameterException(name, value);
	}

	public boolean isFixedGlyphSize() {
		return false;
	}

	public GuideGraphic createBaseGraphic(ScaleSystemManager coordinateSystem, Cell rootCell) {
		String x1 = (String) parameters.get("x1");
		String x2 = (String) parameters.get("x2");
		String y1 = (String) parameters.get("y1");
		String y2 = (String) parameters.get("y2");
		String z = (String) parameters.get("z");

		if (parameters.containsKey("x"))
			x1 = x2 = (String) parameters.get("x");
		if (parameters.containsKey("y"))
			y1 = y2 = (String) parameters.get("y");

		LineGuideGraphic lineGuideGraphic = new LineGuideGraphic(this, coordinateSystem, rootCell, x1, y1, x2, y2, z, affectsRange);
		lineGuideGraphic.setZDrawOrder(getZOrder());
		return lineGuideGraphic;
	}

	public boolean isLine() {
		return true;
	}

	public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {

		// Legend glyph: a unit-long horizontal segment centred on the origin, with no fill shape.
		return new Shape[] { new Line2D.Double(-.5, 0, .5, 0), null };
	}
}

/*
 * Defines a rectangle guide that accepts only the parameters x1, y1, x2, y2 and coordinates, and
 * checkParameter rejects any other name with BadParameterException. createBaseGraphic later reads
 * the four corner values from the inherited parameters map. It hands them, with the guide's z
 * order, to a RectangleGuideGraphic, while getGlyphs supplies a fill glyph only.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

/**
 * Model for rectangles in a facet.
 * 
 */
public class RectangleGuide extends Guide
{
	/**
	 * Names are matched exactly and case-sensitively by contains, so "X1" is rejected.
	 */
	private static final List validParameters = Arrays.asList(new String[]{
			"x1", "y1", "x2", "y2", "coordinates"});
	
	public RectangleGuide(Identifier id, AString name)
	{
		super(id, name);
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.qualara.vis.model.graphics.guides.Guide#checkParameter(java.lang.String, java.lang.String)
	 */
	protected void checkParameter(String name, String value) throws BadParameterException
	{
		if(!validParameters.contains(name))
		{
			throw new BadParameterException("name", name);
		}
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.qualara.vis.model.graphics.guides.Guide#createBaseGraphic(com.qualara.vis.model.scales.ScaleSystemManager, com.qualara.vis.model.facets.Cell)
	 */
	public GuideGraphic createBaseGraphic(ScaleSystemManager coordinateSystem, Cell rootCell)
	{
		// A parameter that was never set comes back as null and is passed on unchanged to the
		// graphic.
		String x1 = (String)parameters.get("x1");
		String x2 = (String)parameters.get("x2");
		String y1 = (String)parameters.get("y1");
		String y2 = (String)parameters.get("y2");
		// The constructor takes x1, y1, x2, y2, which is not the order the values are read in
		// above.
		RectangleGuideGraphic rectGuideGraphic = new RectangleGuideGraphic(this, coordinateSystem, rootCell, x1, y1, x2, y2);
		rectGuideGraphic.setZDrawOrder(getZOrder());
		return rectGuideGraphic;
	}
	
	/**
	 * Returns the glyphs for this guide: no line glyph and a small rectangle glyph.
	 */
	public Shape[] getGlyphs(Style lineStyle, Style fillStyle)
	{
		Shape lineGlyph = null;
		// The arguments are x, y, width and height.
		Shape rectGlyph = new Rectangle2D.Double(-.5, -.5, .5, .5);
		return new Shape[]{lineGlyph, rectGlyph};
	}
	
	/**
	 * (non-Javadoc)
	 * @see com.qualara.vis.model.facets.Cell.GlyphGenerator#isFixedGlyphSize()
	 */
	public boolean isFixedGlyphSize() { return true; }
}

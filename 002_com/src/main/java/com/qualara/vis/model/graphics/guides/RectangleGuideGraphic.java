package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.ShapePrimitive;

import java.awt.geom.Rectangle2D;

/**
 * The graphic for a rectangle guide.
 * 
 */
public class RectangleGuideGraphic extends GuideGraphic
{
	
	private final String x1;
	private final String x2;
	private final String y1;
	private final String y2;
	
	/**
	 * Constructor for RectangleGuideGraphic.
	 * @param guide The guide
	 * @param coordinateSystem The scale system manager for this graphic
	 * @param cell The parent cell
	 * @param x1 The lower x value
	 * @param y1 The lower y value
	 * @param x2 The upper x value
	 * @param y2 The upper y value
	 */
	public RectangleGuideGraphic(Guide guide, ScaleSystemManager coordinateSystem, Cell cell,
		String x1, String y1, String x2, String y2)
	{
		super(guide, coordinateSystem, cell);
		setLabelCollisionHandling(LabelCollisionHandlingType.FAST, true);
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
	
	/**
	 * Creates the primitive for this guide graphic
	 * @param cell
	 * @return Primitive
	 */
	protected Primitive createPrimitive(Cell cell)
	{
		Rectangle2D bounds = cell.getBounds(true);
		Identifier identifier = getIdentifier();
		PointArray points = getRectanglePoints(cell);
		return new ShapePrimitive(identifier, points, bounds, label, getLabelStyle());
	}
	
	/**
	 * Converts the rectangle coordinates in scale space to points around its perimeter.
	 * @param cell
	 * @return PointArray
	 */
	private PointArray getRectanglePoints(Cell cell)
	{
		//Get scales for the first two position dimensions
		Scale[] scales = getPositionScales(cell);
		// At least two position scales are needed, one for x and one for y.
		if(scales.length < 2)
		{ throw new UnsupportedOperationException(); }
		//Simple way to choose an x scale.
		int xScaleIndex = 0;
		Aesthetics aesthetics = getAesthetics();
		PositionAesthetic position = aesthetics.getPosition();
		// When there are more scales than output dimensions, the last scale serves as x instead of
		// the first.
		if(scales.length > position.getOutputDimensions())
		{
			xScaleIndex = scales.length - 1;
		}
		Scale xscale = scales[xScaleIndex];
		Scale yscale = scales[1];
		//Initialize the transformed parameter values
		float tx1 = xscale.getTransformedCanonicalValue(this.x1, 0.0f);
		float tx2 = xscale.getTransformedCanonicalValue(this.x2, 1.0f);
		float ty1 = yscale.getTransformedCanonicalValue(this.y1, 0.0f);
		float ty2 = yscale.getTransformedCanonicalValue(this.y2, 1.0f);
		//Make sure rectangle is on top of categories if categorical
		if(xscale.isCategorical())
		{
			// Widen by half a category on each side so the rectangle covers whole categories, e.g.
			// interval 0.2 moves 0.3..0.5 to 0.2..0.6.
			float halfInterval = xscale.getFullIntervalWidth() / 2;
			tx1 -= halfInterval;
			tx2 += halfInterval;
		}
		if(yscale.isCategorical())
		{
			float halfInterval = yscale.getFullIntervalWidth() / 2;
			// Widen by half a category on each side, the same as x.
			ty1 -= halfInterval;
			ty2 += halfInterval;
		}
		// Passes a corner plus a width and height; the extents can be negative if the upper value
		// is below the lower.
		return ShapePrimitive.makePointsAroundPerimeter(new float[]{tx1, ty1}, new float[]{tx2 - tx1, ty2 - ty1});
	}
	
	/**
	 * Sets a label on the graphic without using default rules.
	 * @param label
	 * @param labelIdentifier
	 */
	public void setLabel(AString label, Identifier labelIdentifier)
	{
		super.setLabel(label, labelIdentifier);
		// Also stored locally so createPrimitive uses this label directly rather than one chosen
		// by default rules.
		this.label = label;
		this.labelIdentifier = labelIdentifier;
	}
}

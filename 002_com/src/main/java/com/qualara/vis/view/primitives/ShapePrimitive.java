/*
 * Draws one shape built from a single point array and can attach one text label to it. makeShape
 * transforms the points through the primitive's transform on first use and caches the result;
 * setShape can replace that cache and unprepare clears it. draw and drawLabels both call makeShape
 * first and do nothing when it yields null. Both push a cell clip before drawing and pop it in a
 * finally block, so the clip is restored even when drawing throws.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.MovableTextInfo;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

/**
 * A Primitive that consists of a single shape and its properties (style,
 * element, etc.) Note: the renderers related to this primitive
 * are all applied at index 0.
 */
public class ShapePrimitive extends Primitive
{
	/**
	 * Untransformed points, converted once by makeShape.
	 */
	protected PointArray points;
	protected Shape shape;
	private final AString label;
	private final Style labelStyle;

	/**
	* Returns a PointArray approximating the perimeter of a rectangle.
	*/
	public static PointArray makePointsAroundPerimeter(float[] lowerLeft, float[] dims)
	{
		float minX = lowerLeft[0];
		float maxX = minX + dims[0];
		float minY = lowerLeft[1];
		float maxY = minY + dims[1];
		// Five points trace the rectangle from its lower-left corner back to that corner;
		// lowerLeft (0, 0) with dims (4, 2) gives (0,0), (4,0), (4,2), (0,2), (0,0).
		float[][] points = new float[][] { { minX, maxX, maxX, minX, minX },
										{ minY, minY, maxY, maxY, minY } };
		return new PointArray(points);
	}

	public ShapePrimitive(Identifier id, PointArray singleCasePoints, Rectangle2D bounds, AString label, Style labelStyle)
	{
		super(id, bounds);
		this.points = singleCasePoints;
		this.label = label;
		this.labelStyle = labelStyle;
	}

	public Shape getShape()
	{
		return this.shape;
	}

	protected Shape makeShape(Rectangle2D bounds) throws VisualizationException
	{
		// bounds is not used; a shape already set through setShape or an earlier call is reused
		// without transforming the points again.
		if(shape == null)
		{
			PointArray casedPoints = transform.transform(points, true, true);
			shape = ShapeUtilities.makeShape(casedPoints, true );
		}
		return shape;
	}

	@Override
	protected void unprepare()
	{
		shape = null;
	}

	public void setShape(Shape s)
	{
		this.shape = s;
	}

	public final RendererContext makeRendererContext(Rectangle2D bounds)
		throws VisualizationException
	{
		// Without bounds, the 100 percent size defaults to 1000.
		float dim = bounds == null ? 1000 : RectangleUtilities.get100PercentSize(bounds);

		return new RendererContext(getStyle(),
			dim, Collections.EMPTY_LIST,
			getAutoLabelLocation(),
			isFillable(), getFacet(),
			useStrokeWidthForWidth);
	}

	public void draw(GraphicsProcessor g, Rectangle2D bounds) throws VisualizationException
	{
		// Invisible styles are skipped unless the graphics processor asks for invisible items, and
		// visibility is checked again on the built context.
		if (! getStyle().isVisible() && !g.needsInvisibles())
			return;

		makeShape(bounds);
		if (shape != null)
		{
			RendererContext r = makeRendererContext(bounds);
			if (r.isVisible() || g.needsInvisibles())
			{
				pushCellClip(g);
				try
				{
					drawShape(g, shape, r, getItemInfo(g, r, shape));
				}
				finally
				{
					popCellClip(g);
				}
			}
		}
	}

	public void drawLabels(GraphicsProcessor g, Rectangle2D bounds)
		throws VisualizationException
	{
		// A label needs a label text plus visible main and label styles.
		if (label == null || !getStyle().isVisible() || !labelStyle.isVisible())
			return;

		// makeShape sits outside the try, so its exceptions reach the caller, while any failure
		// after the clip push is only logged as a warning.
		makeShape(bounds);
		if (shape == null)
			return;
		pushCellClip(g);
		try
		{
			RendererContext rcontext = makeRendererContext(bounds);
			ItemInfo info = getItemInfo(g, rcontext, shape);
			TextUtility util = new TextUtility(getStyle().getLabelLocation(), getAutoLabelLocation());
			g.setZ(rcontext.getZ());
			g.setPaint(labelStyle.getColor(Style.MAIN, Style.STROKE));
			g.setInfo(info);
			util.drawAttachedToShape(info, g, label, shape, labelStyle, null, MovableTextInfo.FIXED);
		}
		catch(Exception ex)
		{
			Log.warning("SingleCasePrimitive", "drawLabels", "Exception in labeling: " + ex.toString());
		}
		finally
		{
			popCellClip(g);
		}
	}

	@Override
	protected LabelLocation getAutoLabelLocation()
	{
		return LabelLocation.CENTERED_INSIDE;
	}

}

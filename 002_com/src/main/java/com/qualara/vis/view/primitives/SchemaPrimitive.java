/*
 * Draws schemas from a geometry table whose positions come in groups of five: a median point, two
 * hinge ends and two fence ends. prepare turns each group into three parts, either 2D shapes
 * (median segment, hinge glyph, fence glyph) or, in 3D, extruded Shape3D collections held in a
 * Schema3D. setPartStyles must run before prepare, because part widths and glyphs come from the
 * part styles. drawItem paints only at the first item of each group, fences first and median last,
 * chaining each part's overrides onto the base style and applying the renderers again.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.ExtrudedShape3D;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;
import com.qualara.vis.view.transform.Transform;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SchemaPrimitive extends ElementPrimitive
{
	/**
	 * For each group, index 0 is the median, 1 the hinge and 2 the fence; built by prepare in 2D
	 * mode and null until then.
	 */
	private Shape[][] shapes;
	/**
	 * Part names indexed like shapes and styles, used for the item info part key and the style
	 * part name.
	 */
	private static final String[] parts = new String[] { "median", "hinge", "fence" };
	/**
	 * One style per part in the same order, set by setPartStyles, which rewrites element 0.
	 */
	private Style[] styles;
	/**
	 * Captured in prepare and used as the parent that each part's overrides are chained onto while
	 * drawing.
	 */
	private Style baseStyle;
	/**
	 * Element 0 is the interval's share of the category width; every later element scales the
	 * category width, and element 1 is also the 3D depth.
	 */
	private final float[] fullIntervalWidth;
	private final boolean areBarsHorizontal;
	/**
	 * Built by prepare in 3D mode, with one Schema3D for each group of five items.
	 */
	protected List<Schema3D> shapes3D;

	/**
	 * Keeps fullIntervalWidth by reference; prepare reads element 0 and, in 3D, element 1, so it
	 * needs one element in 2D and two in 3D.
	 */
	public SchemaPrimitive(Identifier id, Renderer[] prs, GeometryTable table,
		float[] fullIntervalWidth, Rectangle2D bounds, boolean areBarsHorizontal)
	{
		super(id, prs, table, bounds);
		this.fullIntervalWidth = fullIntervalWidth;
		this.areBarsHorizontal = areBarsHorizontal;
	}

	@Override
	protected LabelLocation getAutoLabelLocation()
	{
		return new LabelLocation(1,
			1, 600, null, false);
	}

	@Override
	protected Shape getShape(int item, RendererContext r)
	{
		// Only a group's first item carries a shape, the median; the other four items get null,
		// and item 10 maps to shapes[2][0].
		if (item % 5 != 0)
			return null;

		item /= 5;
		return shapes[item][0];
	}

	@Override
	protected void drawItem(GraphicsProcessor g, int item, RendererContext r)
		throws VisualizationException
	{
		if (is3D())
		{
			// z is set for every item, before the check below skips the four non-leading items of
			// a group.
			r.setZ(getItemZ(item, false));
		}

		if (item % 5 != 0)
			return;
		item /= 5;

		resetStatistics();
		if (is3D())
		{
			Collection<Shape3D> part;
			ItemInfo itemInfo;
			Schema3D shape = shapes3D.get(item);
			for (int i = 2; i >= 0; --i) // order is 2-fences, 1-hinges, 0-median
			{
				// Item info is fetched for each part at the group's first item and tagged with
				// that part's name.
				itemInfo = getItemInfo(g, r, 5 * item, null);
				if (itemInfo != null)
					itemInfo.put(ItemInfo.PART_KEY, parts[i]);

				part = shape.get(i);
				for (Shape3D shape3D : part)
				{
					// Each shape gets a newly built context; the returned r is reused on the next
					// call only for its 100 percent value.
					r = applyStyleForShape(i, r, item);
					fillAndStroke(g, shape3D, r, itemInfo);
				}
			}
		}
		else // not 3D
		{
			ItemInfo itemInfo;
			// Drawn in reverse of storage order (median, hinge, fence), so the median ends up
			// on top in 2D.
			for (int i = shapes[item].length - 1; i >= 0; --i)
			{
				Shape shape = shapes[item][i];
				itemInfo = getItemInfo(g, r, 5 * item, shape);
				if (itemInfo != null)
					itemInfo.put(ItemInfo.PART_KEY, parts[i]);

				r = applyStyleForShape(i, r, item);

				drawShape(g, shape, r, itemInfo);

			}
		}
	}


	/**
	 * Copies the part's overrides into a new map and chains them onto baseStyle. It then builds a
	 * new context with the caller's 100 percent value, names the style part (for example
	 * "hingeStyle") and applies the renderers at the group's first item, 5 * item.
	 */
	private RendererContext applyStyleForShape(int i, RendererContext r, int item)
		throws VisualizationException
	{
		HashMap<String,String> toApply = new HashMap<String, String>(styles[i].getOverrides());
		Style chained = new Style(baseStyle, toApply);
		r = new RendererContext(chained, r.getValue100percentX(), true, getFacet(), true);
		r.setStylePartName(parts[i] + "Style" );
		applyRenderers(5 * item, r, false);
		return r;
	}

	@Override
	protected void prepare(RendererContext r) throws VisualizationException
	{
		// Returns at once when either cache exists, so repeated prepares reuse the built parts
		// until they are cleared.
		if(shapes != null || shapes3D != null)
			return;
		this.baseStyle = getStyle();

		CasedPointArray positions = getTable().getPositions();
		PointArray points = positions.getPoints();

		// The category runs across the bars: the bounds height for horizontal bars, the width
		// otherwise, scaled by every later fullIntervalWidth element. For example, width 400 with
		// {0.5, 0.25} gives 100.
		float fullCategoryWidth = (float)(areBarsHorizontal ?
			getBounds().getHeight() :
			getBounds().getWidth());
		for (int i = 1; i < fullIntervalWidth.length; ++i)
			fullCategoryWidth *= fullIntervalWidth[i];

		// The style may replace the default interval width, which is 0.5 * 100 = 50 in that
		// example; NaN falls back to the default.
		float intervalWidth = getStyle().getWidth(fullIntervalWidth[0] * fullCategoryWidth);
		if(Float.isNaN(intervalWidth))
			intervalWidth = fullIntervalWidth[0] * fullCategoryWidth;

		resetStatistics();
		if (is3D())
		{
			shapes3D = new ArrayList<Schema3D>();
			Schema3D schema3D;
			// Integer division, so any items after the last full group of five are ignored.
			int numSchema = positions.getItemCount() / 5;
			float depth = fullIntervalWidth[1];
			for (int i=0; i < numSchema; ++i)
			{
				// Reset for each group because applyRenderers may have changed the context width
				// for the previous group.
				r.setWidth(intervalWidth); // reset the full width of the bar
				int item = 5 * i;
				applyRenderers(item, r, false);
				schema3D = new Schema3D();

				// Turns the rendered width into a fraction of the category width, for example 50 /
				// 100 = 0.5, which becomes the 100 percent value for each part's width.
				double width100percent = r.getWidth() / fullCategoryWidth;

				PointArray shape = makeSchemaShape(points, item, 0, (float)width100percent);
				// Each part is extruded to slightly less than its computed depth: 0.99 for the
				// median and 0.98 for the hinge and fence.
				float myDepth = calculateDepth(this.styles[0], depth);
				schema3D.setMedian(ExtrudedShape3D.makeExtrudedShapes(shape, this.transform, myDepth * .99f, true, false));

				shape = makeSchemaShape(points, item + 1, item + 2, 1, (float)width100percent);
				myDepth = calculateDepth(this.styles[1], depth) * .98f;
				Collection<Shape3D> hinges = new LinkedList<Shape3D>();
				// The hinge's front and back faces sit half the depth on either side of the first
				// boundary point's z.
				float z = shape.get(2,0);
				hinges.add(Shape3D.makeShapeAtConstantValue(shape, z + myDepth / 2f, this.transform, false, false, 2)); // front of hinge
				hinges.add(Shape3D.makeShapeAtConstantValue(shape, z - myDepth / 2f, this.transform, false, false, 2)); // back of hinge
				hinges.addAll(ExtrudedShape3D.makeExtrudedShapes(shape, this.transform, myDepth, true, false)); // top and bottom of hinge
				schema3D.setHinges(hinges);

				shape = makeSchemaShape(points, item + 3, item + 4, 2, (float)width100percent);
				myDepth = calculateDepth(this.styles[2], depth) * .98f;
				schema3D.setFences(makeExtrudedSchemaIbeam(shape, this.transform, myDepth));

				shapes3D.add(schema3D);
			}
		}
		else // not 3D
		{
			shapes = new Shape[positions.getItemCount() / 5][3];
			for (int i=0; i < shapes.length; ++i)
			{
				r.setWidth(intervalWidth); // reset the full width of the bar
				int item = 5 * i;
				applyRenderers(item, r, false);

				double width100percent = r.getWidth() / fullCategoryWidth;
				PointArray shape = makeSchemaShape(points, item, 0, (float)width100percent);
				// Each part is transformed to display space and then turned into a Shape; its
				// index matches parts and styles.
				shapes[i][0] = ShapeUtilities.makeShape(getTransform().transform(shape, false, false), true);

				shape = makeSchemaShape(points, item + 1, item + 2, 1, (float)width100percent);
				shapes[i][1] = ShapeUtilities.makeShape(getTransform().transform(shape, false, false), true);

				shape = makeSchemaShape(points, item + 3, item + 4, 2, (float)width100percent);
				shapes[i][2] = ShapeUtilities.makeShape(getTransform().transform(shape, false, false), true);

			}
		}
	}

	/**
	 * Scales depth by the style's width at 1 only when the style makes depth relative to width and
	 * that width is a number. Depth 0.3 with getWidth(1) = 0.5 gives 0.15, while a null style
	 * keeps 0.3.
	 */
	private float calculateDepth(Style s, float depth)
	{
		if(s == null || ! s.isDepthRelativeToWidth() || Float.isNaN(s.getWidth(1f)))
				return depth;
		return depth * s.getWidth(1f);
	}

	@Override
	protected void unprepare()
	{
		// Dropping the 2D cache is enough for the next prepare to rebuild in 2D mode, where
		// shapes3D stays null.
		shapes = null;
	}


	/**
	 * Builds the hinge or fence as the part's glyph (square by default, ibeam for the fence)
	 * inside a rectangle that spans the two points along the bar and is width thick across it.
	 * Horizontal points (10, 5) and (30, 5) with width 4 give x 10, y 3, size 20 by 4.
	 */
	private PointArray makeSchemaShape(PointArray points, int firstPoint, int secondPoint, int partIndex, float pixelWidth)
	{
		Style partStyle = styles[partIndex];
		String glyph = partStyle.getGlyph(partIndex == 2 ? "ibeam" : "square");
		float width = getPartWidth(partIndex, pixelWidth);
		if(Float.isNaN(width))
			width = pixelWidth;
		float[][] p;
		if(areBarsHorizontal)
		{
			float x1 = points.get(0, firstPoint);
			float x2 = points.get(0, secondPoint);
			float y = points.get(1, firstPoint);
			Rectangle2D r = new Rectangle2D.Double(x1,
				y - width / 2f, x2 - x1, width);
			p = SymbolMaker.make2DShapePoints(r, glyph, true);
		}
		else
		{
			float x = points.get(0, firstPoint);
			float y1 = points.get(1, firstPoint);
			float y2 = points.get(1, secondPoint);
			Rectangle2D r = new Rectangle2D.Double(x - width / 2f,
				y1, width, y2 - y1);
			p = SymbolMaker.make2DShapePoints(r, glyph, false);
		}

		// When there are more than two dimensions, each output point copies the first point's row,
		// keeping z and the other coordinates, then takes the glyph's x and y.
		if(points.dimensionCount() == 2)
			return new PointArray(p);
		PointArray retval = new PointArray(points.dimensionCount(), p[0].length);
		for(int i = 0; i < retval.length(); ++i)
		{
			retval.copyRow(i, points, firstPoint);
			retval.set(0, i, p[0][i]);
			retval.set(1, i, p[1][i]);
		}
		return retval;
	}

	/**
	 * Builds the median as a two-point segment across the bar through the first point; vertical
	 * bars with a median at (50, 120) and width 20 give (40, 120) to (60, 120).
	 */
	private PointArray makeSchemaShape(PointArray points, int firstPoint, int partIndex, float barWidth)
	{
		// partIndex 0 => median 1 => hinge
		float width = getPartWidth(partIndex, barWidth);
		if(Float.isNaN(width))
			width = barWidth;

		PointArray r = new PointArray(points.dimensionCount(),2);
		for(int i = 0; i < r.length(); ++i)
		{
			// Copying the whole row keeps any coordinates beyond x and y, such as z in 3D.
			r.copyRow(i, points, firstPoint);
		}

		int xIndex = areBarsHorizontal ? 1 : 0;
		int yIndex = areBarsHorizontal ? 0 : 1;

		float x = r.get(xIndex, 0);
		float y = points.get(yIndex, firstPoint);
		r.set(xIndex, 0, x - width / 2f);
		r.set(xIndex, 1, x + width / 2f);
		r.set(yIndex, 0, y);
		r.set(yIndex, 1, y);

		return r;
	}

	private	float getPartWidth(int index, float value100percent)
	{
		// May return NaN, which each caller replaces with the width it passed in.
		return styles[index].getWidth(value100percent);
	}


	/**
	 * Expects styles in median, hinge, fence order and keeps the given array, so replacing element
	 * 0 also changes the caller's array. Example: color=red and opacity=0.5 become color2=red and
	 * opacity2=0.5; an absent color removes color2.
	 */
	public void setPartStyles(Style[] partStyles)
	{
		this.styles = partStyles;
		// the median's color and opacity become its color2/opacity2; its own fill is made transparent
		Map<String,String> medianOverrides = this.styles[0].getOverrides();
		String color1 = medianOverrides.get("color");
		String opacity1 = medianOverrides.get("opacity");
		Map<String,String> newMedianOverrides = new HashMap<String,String>(medianOverrides);
		if(color1 == null)
			newMedianOverrides.remove("color2");
		else
			newMedianOverrides.put("color2", color1);
		if(opacity1 == null)
			newMedianOverrides.remove("opacity2");
		else
			newMedianOverrides.put("opacity2", opacity1);
		newMedianOverrides.put("color", "transparent");
		newMedianOverrides.put("opacity", "0");
		this.styles[0] = new Style(this.styles[0].getChained(), newMedianOverrides);
	}

	// 7*------* 6
	//	 |\    |Highest value side
	//	 | * 5 |
	// 4*  *----*
	//   /0    1|
	//  / *-----* 2
	// 3*
	private static Collection<Shape3D> makeExtrudedSchemaIbeam(PointArray points, Transform t,
		float depth)
	{
		// With fewer than two points there is no side to extrude, so an empty list comes back.
		if(points.length() < 2)
			return Collections.emptyList();
		LinkedList<Shape3D> r = new LinkedList<Shape3D>();
		depth *= .998f;
		PointArray p;
		Shape3D s;
		int numFaces;
		PointArray transformedBoundary;
		// Sides join consecutive points, so drawing side 7 needs at least nine points.
		int n = points.length() - 1; // n is the number of boundary sides to do
		for (int i = 0; i < n; ++i)
		{
			if(points.isValid(i) && points.isValid( (i+1) % points.length()) &&
				(i == 1 || i == 3 || i == 7) ) // currently only draw side facing the eye
			{
				// Side 1 is extruded to 1% of the depth; sides 3 and 7 use the full depth, already
				// scaled by 0.998.
				float myDepth = i == 1 ? depth * .01f : depth;
				p = ExtrudedShape3D.makeExtrudedSegment(points, i, myDepth, true);
				if(p != null)
				{
					transformedBoundary = t.transform(p, true, false);
					// The face count is taken as (length - 2) / 2, so 4 boundary points make one
					// face; only single-face results become polygons.
					numFaces = (transformedBoundary.length() - 2) / 2;
					if(numFaces == 1)
					{
						s = Shape3D.makePolygon(transformedBoundary);
						if(s != null)
							r.addFirst(s); // show the front side for last
					}
				}
			}
		}
		return r;
	}

	/** wrapper class. groups a 3D shape with hinges */
	private class Schema3D
	{
		Collection<Shape3D> median;
		Collection<Shape3D> hinges;
		Collection<Shape3D> fences;

		/**
		 * Sets the median.
		 * @param median The median to set
		 */
		private void setMedian(Collection<Shape3D> median)
		{
			this.median = median;
		}

		/**
		 * Sets the fences.
		 * @param fences The fences to set
		 */
		private void setFences(Collection<Shape3D> fences)
		{
			this.fences = fences;
		}

		/**
		 * Sets the hinges.
		 * @param hinges The hinges to set
		 */
		private void setHinges(Collection<Shape3D> hinges)
		{
			this.hinges = hinges;
		}

		/**
		 * Maps 0, 1 and 2 to median, hinges and fences, matching the parts order; any other index
		 * gives null.
		 */
		private Collection<Shape3D> get(int part)
		{
			Collection<Shape3D> retval = null;
			switch (part)
			{
				case 0: retval = median; break;
				case 1: retval = hinges; break;
				case 2: retval = fences; break;
			}
			return retval;
		}
	}
}

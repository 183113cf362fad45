package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * MultiCasePrimitive performs common tasks for subclass Prims that handle many
 * various styled shapes for many cases.
 */
public abstract class MultiCasePrimitive extends Primitive
{

	/**
	 * Creates the primitive with the given set of data elements.
	 */
	protected MultiCasePrimitive(Identifier id,
		Renderer[] renderers, GeometryTable table, Rectangle2D cellBounds)
	{
		super (id, renderers, table, cellBounds, null);
	}

	/**
	 * Prepares this element for the creation of subclass partitions.
	 * @throws BadParameterException from inheritors.
	 */
	protected abstract void prepare(RendererContext context)
		throws VisualizationException;

	public final void draw(GraphicsProcessor graphics, Rectangle2D cellBounds)
		throws VisualizationException
	{
		Log.finest ("MultiCasePrimitive", "draw", "Starting Draw");

		// The clip is popped in finally so an exception or an early return for an invisible
		// context still restores the graphics state.
		pushCellClip(graphics);
		try
		{
			// we set up the style, then call drawItem for each part
			RendererContext context = makeRendererContext(cellBounds);

			if (!context.isVisible ())
				return;

			prepare(context);

			// Height and width are captured before the loop because renderers change them per
			// case; every case is reset back to these values.
			final float height = context.getHeight();
			final float width = context.getWidth();

			Log.finest ("MultiCasePrimitive", "draw", "Iterating through shapes");
			Cases elementCases = getCases();

			resetStatistics();

			Style origStyle = context.getStyle();
			for (int oldIndex=0; oldIndex<elementCases.getItemCount(); ++oldIndex)
			{
				// Checks for an interrupt every 1000 cases so long draws can be cancelled without
				// checking on every item.
				if ((oldIndex % 1000) == 0)
				{
					Utilities.checkInterrupted(
						"MultiCasePrimitive.build (drew " + oldIndex + " items)", Utilities.MINOR);
				}

				// reset to 100% values
				context.resetStyle(origStyle);
				context.setHeight(height);
				context.setWidth(width);
				apply100PercentSizes(context);

				applyRenderers(oldIndex, context);	// apply renderer logic
				drawItem(graphics, oldIndex, context);	// and draw!
			}
			Log.finest ("MultiCasePrimitive", "draw", "done Iterating through shapes");

		}
		finally
		{
			popCellClip(graphics);
		}

		Log.finest ("MultiCasePrimitive", "draw", "Finished Draw");
	}


	public boolean isVisible () throws VisualizationException
	{
		if (getRenderContext () == null)
		{
			// With no context yet, a 100x100 placeholder cell is used only to decide visibility;
			// the bounds do not affect the answer stored in the context.
			makeRendererContext (new Rectangle2D.Double (0, 0, 100, 100));
			if (getRenderContext () == null)
				return false;
		}
		return getRenderContext ().isVisible ();
	}

	/**
	 * Drawing an item gets the shape for the current case and, if it is
	 * visible, draws it with its item information.
	 */
	void drawItem (GraphicsProcessor graphics, int oldIndex, RendererContext context)
		throws VisualizationException
	{
		Shape shape = getShape(oldIndex, context);

		// Both checks are needed: getShape can return null, and renderers may make one case
		// invisible.
		if (shape != null && context.isVisible())
		{
			ItemInfo itemInfo = getItemInfo(graphics, context, oldIndex, shape);

			if (is3D())
			{
				context.setZ(getItemZ(oldIndex, false));
			}

			drawShape(graphics, shape, context, itemInfo);
		}
	}


	ItemInfo getItemInfo(GraphicsProcessor graphics, RendererContext context, int oldIndex, Shape shape)
		throws VisualizationException
	{

		ItemInfo itemInfo = super.getItemInfo(graphics, context, oldIndex, shape);
		if (itemInfo != null)
		{
			itemInfo.put(ItemInfo.PART_KEY, "main");
			if (context.getMeta() != null)
				((Map)itemInfo.get(ItemInfo.META_KEY)).putAll(context.getMeta());
		}
		return itemInfo;
	}

	protected abstract Shape getShape(int oldIndex, RendererContext context);

	/**
	 * apply100PercentSizes gives subclass a chance to change the height and width
	 * settings in RendererContext derived from the Style settings.
	 * If no changes are made, the default implementation is to do nothing.
	 */
	public void apply100PercentSizes(RendererContext context) { }

	/**
	 * Draws the labels for this Primitive.  The percent settings in the
	 * Style should reset to 100% for this time.
	 */
	public final void drawLabels (GraphicsProcessor graphics, Rectangle2D cellBounds)
		throws VisualizationException
	{
		startLabelDrawing();

		// startLabelDrawing runs even when there are no labels; finishLabelDrawing is then
		// skipped.
		if (!hasLabels())
			return;

		pushCellClip(graphics);
		try
		{
			makeRendererContext (cellBounds);
			RendererContext context = getRenderContext();

			prepare(context);

			Map itemInfoMap = new HashMap ();
			itemInfoMap.put(ItemInfo.BACKGROUND_COLOR_KEY,
				getBackgroundColor ());
			ItemInfo itemInfo = ItemInfo.makeItemInfo(getIdentifier(), itemInfoMap);

			final float height = context.getHeight();
			final float width = context.getWidth();

			Style origStyle = context.getStyle();
			for (int oldIndex=0; oldIndex < getCases().getItemCount(); ++oldIndex)
			{
				context.resetStyle(origStyle);
				context.setHeight(height);
				context.setWidth(width);
				apply100PercentSizes(context);

				applyRenderers(oldIndex, context);	// apply renderer logic
				Shape origShape = getLabelShape(oldIndex, context);
				if(origShape != null)
				{
					if (is3D())
					{
						context.setZ(getItemZ(oldIndex, true));
					}

					if (graphics.needsInfo())
					{
						// Case details are attached only when the graphics processor asks for item
						// info, and the one itemInfo is reused, with its cases overwritten on each
						// loop.
						itemInfo.put (ItemInfo.CASES_KEY, getCases().getCases(oldIndex));
						drawLabels(graphics, itemInfo, context, origShape, oldIndex);
					}
					else
						drawLabels(graphics, null, context, origShape, oldIndex);
				}
			}

		}
		finally
		{
			popCellClip(graphics);
		}

		finishLabelDrawing();
	}

	/**
	 * Returns the shape used by a label that needs this shape.
	 */
	Shape getLabelShape(int caseNumber, RendererContext context)
	{
		return getShape(caseNumber, context);
	}

	public RendererContext makeRendererContext (Rectangle2D cellBounds)
	throws VisualizationException
	{
		// do it once, just to get the scales
		PointArray square = new PointArray(new float[][]{{0, 1}, {1, 0}});
		square = getCellTransform().transform(square, false, false);
		float minX = square.get (0,0);
		float minY = square.get (1,0);
		float width = square.get (0, 1) - square.get (0, 0);
		float height = square.get (1, 1) - square.get (1, 0);

		// The smaller cell dimension is the base for percentage sizes in the style.
		float minDimension = ShapeUtilities.getMinimumDimension(
			new Rectangle2D.Double (minX, minY, width, height));

		RendererContext context = new RendererContext(getStyle(),
			minDimension, getLabelingStyleList(), getAutoLabelLocation(),
			isFillable());

		setRenderContext (context);
		resetStatistics();

		return context;
	}

	ElementGraphic attachTarget;
	String[][] attachmentValues;
	public void setAttachments(ElementGraphic graphic, String[][] attachmentValues)
	{
		this.attachTarget = graphic;
		this.attachmentValues = attachmentValues;
	}

}
